package mobi.rennovik.ezweather.widget.mul_store.data;

import java.util.List;

/**
 * The store's answer for the top widgets.
 */
public class WidgetResponse {
    private List<WidgetData> themes;

    public List<WidgetData> getThemes() {
        return themes;
    }
}

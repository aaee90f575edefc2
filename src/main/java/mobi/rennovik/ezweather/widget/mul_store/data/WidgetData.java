package mobi.rennovik.ezweather.widget.mul_store.data;

import com.google.gson.annotations.SerializedName;

/**
 * One of the store's top widgets, as the store sends it and as it is cached.
 */
public class WidgetData {
    private String id;
    @SerializedName("real_package_name")
    private String realPackageName;
    @SerializedName("promotion_image_url")
    private String promotionImageUrl;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getRealPackageName() {
        return realPackageName;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}

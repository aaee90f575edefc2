package mobi.rennovik.ezweather.widget.mul_store.lwp;

/**
 * The choice of where a live wallpaper goes: home screen, lock screen or both.
 */
public class LwpSelectDialog {

    public interface OnSelectListener {
        void onHomeScreenSelected();

        void onLockerScreenSelected();

        void onHomeAndLockerSelected();
    }
}

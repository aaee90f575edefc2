/*
 * Callbacks that the store screen and its presenter exchange.
 */
package mobi.rennovik.ezweather.widget.mul_store.store;

public interface StoreContract {

    interface BaseView {
        void showCheckAdIcon();
    }

    interface Presenter {
        void getGpVersionName();
    }
}

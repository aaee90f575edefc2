/*
 * Keyboard tab of the store; the shared base fragment does all the work once initFragment sets its
 * type.
 */
package mobi.rennovik.ezweather.widget.mul_store.lwp;

import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreBaseFragment;

/**
 * The store's keyboard tab.
 */
public class KeyboradFragment extends StoreBaseFragment {

    @Override
    public void initFragment() {
        mFragmentType = TYPE_KEYBOARD;
    }
}

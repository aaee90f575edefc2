/*
 * Launcher-theme tab of the store; the shared base fragment does the work once initFragment sets
 * its type.
 */
package mobi.rennovik.ezweather.widget.mul_store.lwp;

import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreBaseFragment;

/**
 * The store's launcher-theme tab.
 */
public class LauncherFragment extends StoreBaseFragment {

    @Override
    public void initFragment() {
        mFragmentType = TYPE_LAUNCHER;
    }
}

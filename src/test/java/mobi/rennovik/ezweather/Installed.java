/*
 * Registers a package with Robolectric's package manager, together with optional application
 * meta-data, so code that looks up another app finds it installed; null leaves the meta-data
 * unset.
 */
package mobi.rennovik.ezweather;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Installs another app on the test device.
 */
public final class Installed {

    public static void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}

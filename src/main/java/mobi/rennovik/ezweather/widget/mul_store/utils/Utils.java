package mobi.rennovik.ezweather.widget.mul_store.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import com.renrafen.amberutils.ToolUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver.PackageReceiver;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;

/**
 * Store helpers: installed apps, the live wallpaper in use, sizes.
 */
public class Utils {

    public static boolean isAppExist(Context context, String packageName) {
        return ToolUtils.isAppExist(context, packageName);
    }

    /**
     * Whether the live wallpaper in use belongs to packageName.
     */
    public static boolean isWallpaperUsed(Context context, String packageName) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && info.getPackageName().equals(packageName);
    }

    /**
     * The installed live wallpapers of this family: packages with a wallpaper service whose
     * meta-data carries IS_AMBER_LWP.
     */
    public static ArrayList<ItemData> getInstalledLWPForStore(Context context) {
        ArrayList<ItemData> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            String packageName = info.serviceInfo.packageName;
            ApplicationInfo app = ToolUtils.getMetaDataApplicationInfo(context, packageName);
            if (app != null && app.metaData.getBoolean(PackageReceiver.LWP_METADATA_KEY) && seen.add(packageName)) {
                ItemData itemData = new ItemData();
                itemData.setPackageName(packageName);
                itemData.setReal_package_name(packageName);
                itemData.setName(app.loadLabel(pm).toString());
                list.add(itemData);
            }
        }
        return list;
    }

    public static int getInstalledLwpCount(Context context) {
        return getInstalledLWPForStore(context).size();
    }

    public static int dip2px(Context context, int dpValue) {
        return ToolUtils.dip2px(context, dpValue);
    }

    /**
     * The screen width in pixels, sent to the store so that it picks image sizes.
     */
    public static int getWidthDimen(Context context) {
        return ToolUtils.getScreenWidth(context);
    }

    /**
     * The package whose theme is in use: the live wallpaper's, or this app's when no live
     * wallpaper runs.
     */
    public static String getUsingThemeByConfig(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info == null ? context.getPackageName() : info.getPackageName();
    }
}

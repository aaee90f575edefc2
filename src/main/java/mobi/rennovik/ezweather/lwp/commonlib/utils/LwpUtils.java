/*
 * Static helpers for this app's live wallpaper: checking whether the active wallpaper comes from
 * this package, sending the user to the system screen that sets it, building the wallpaper's view
 * by reflection, and checking for a gyroscope. The two launch methods share one fallback chain. It
 * tries a preview intent aimed at a service named by manifest meta-data or by a fixed default
 * class, then the generic chooser, then a toast alone. Both launch methods use
 * MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE as the request code so the caller's onActivityResult
 * can react. The two view getters rely on a class named LwpHelper in the context's package that
 * exposes a public method taking a Context. No state is kept between calls.
 */
package mobi.rennovik.ezweather.lwp.commonlib.utils;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renrafen.amberutils.ToolUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mobi.rennovik.ezweather.widget.mul_store.lwp.MyLWPFragment;

public class LwpUtils {

    /**
     * Service class used in the launch intents when the manifest gives no ENGINE_SERVICE_NAME
     * meta-data; it is paired with a package name in a ComponentName, so that package has to
     * contain this service for the preview to open.
     */
    public static final String COMMON_LWP_SERVICE_NAME = "mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaper";

    /**
     * Manifest meta-data key whose value, when non-empty, replaces COMMON_LWP_SERVICE_NAME as the
     * wallpaper service class.
     */
    public static final String ENGINE_NAME_KEY = "ENGINE_SERVICE_NAME";

    /**
     * Whether the current live wallpaper belongs to this package.
     */
    public static boolean isWallpaperUsed(Context context) {
        try {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
            String packageName;
            String contextPackageName;
            // getWallpaperInfo returns null when the current wallpaper is not a live one, so that
            // case and empty package names fall through to false; any exception is logged and also
            // gives false.
            if (wallpaperInfo != null) {
                packageName = wallpaperInfo.getPackageName();
                contextPackageName = context.getPackageName();
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(contextPackageName)) {
                    return packageName.equals(contextPackageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tries three steps in order. First it opens the preview for this package's wallpaper service.
     * If no activity handles that, it opens the generic live wallpaper chooser with a hint toast.
     * If that also fails, it only shows a toast telling the user to set the wallpaper by hand.
     * MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE comes back in onActivityResult.
     */
    public static void launchWallpaperChooserOld(Activity activity) {
        // The meta-data value wins when present; an empty or missing value selects
        // COMMON_LWP_SERVICE_NAME.
        String engineServiceName = ToolUtils.getMetaDataByKey(activity, activity.getPackageName(), ENGINE_NAME_KEY);
        String wallpaperServcie;
        if (!TextUtils.isEmpty(engineServiceName)) {
            wallpaperServcie = engineServiceName;
        } else {
            wallpaperServcie = COMMON_LWP_SERVICE_NAME;
        }

        try {
            ComponentName component = new ComponentName(activity.getPackageName(),
                            wallpaperServcie);
            Intent setWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            setWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
            setWallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(setWallpaperIntent, MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                // The hint is built before the launch but shown only after startActivityForResult
                // returns, so it never appears when the chooser is missing too.
                Toast secondHint = Toast.makeText(activity,
                        "Choose Parallax\n in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);
                Intent setWallpaperIntent = new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                setWallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(setWallpaperIntent, MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE);
                secondHint.show();
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                // Last resort: nothing is launched here, so this call produces no
                // SET_WALL_PAPER_SUCCESS_CODE result.
                Toast thirdHint = Toast.makeText(activity,
                        "Please go to your system settings or long press on your homescreen to set Live Wallpaper",
                        Toast.LENGTH_LONG);
                thirdHint.show();
            }
        }

    }

    /**
     * Same three-step fallback as launchWallpaperChooserOld, except that the meta-data is looked
     * up for pkgName and the component targets pkgName rather than the activity's package. The
     * result is delivered to the fragment's onActivityResult instead of the activity's.
     */
    public static void launchWallpaperChooseOld(Fragment fragment, String pkgName) {
        String engineServiceName = ToolUtils.getMetaDataByKey(fragment.getActivity(), pkgName, ENGINE_NAME_KEY);
        String wallpaperServcie;
        if (!TextUtils.isEmpty(engineServiceName)) {
            wallpaperServcie = engineServiceName;
        } else {
            wallpaperServcie = COMMON_LWP_SERVICE_NAME;
        }

        try {
            ComponentName component = new ComponentName(pkgName,
                    wallpaperServcie);
            Intent setWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            setWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
            setWallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivityForResult(setWallpaperIntent, MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Toast secondHint = Toast.makeText(fragment.getActivity(),
                        "Choose Parallax\n in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);
                Intent setWallpaperIntent = new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                setWallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.startActivityForResult(setWallpaperIntent, MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE);
                secondHint.show();
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                Toast thirdHint = Toast.makeText(fragment.getActivity(),
                        "Please go to your system settings or long press on your homescreen to set Live Wallpaper",
                        Toast.LENGTH_LONG);
                thirdHint.show();
            }
        }
    }

    /**
     * <h2>
     * To get the instance of live wallpaper's view.
     * </h2>
     *
     * @param functionName the name of the LwpHelper method that creates the view
     * @return the instance of live wallpaper's view
     */
    public static SurfaceView getLwpSurfacView(Context context, String functionName) {
        SurfaceView view = null;
        ClassLoader parentClassLoader = context.getClassLoader();
        try {
            // Builds the helper class name from the package, e.g. package com.example.app gives
            // com.example.app.LwpHelper; the class needs a public no-argument constructor for
            // newInstance.
            Class<?> cls = parentClassLoader.loadClass(context.getPackageName() + ".LwpHelper");
            Object object = cls.newInstance();
            // getMethod finds only public methods, and the single parameter must be declared
            // exactly as Context, not a subclass.
            Method method = cls.getMethod(functionName, new Class[]{Context.class});
            view = (SurfaceView) method.invoke(object, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Null whenever a reflective step fails: missing class or method, access denied, failed
        // construction, or an exception thrown inside the helper method; callers have to handle a
        // null view.
        return view;
    }

    /**
     * <h2>
     * To get the instance of GL Live Wallpaper's view.
     * </h2>
     *
     * @param functionName the name of the LwpHelper method that creates the view
     * @return the instance of live wallpaper's view
     */
    public static GLSurfaceView getLwpGlSurface(Context context, String functionName) {
        GLSurfaceView view = null;
        ClassLoader parentClassLoader = context.getClassLoader();
        try {
            // Same lookup as getLwpSurfacView; the helper method's result must be a GLSurfaceView
            // for the cast to succeed.
            Class<?> cls = parentClassLoader.loadClass(context.getPackageName() + ".LwpHelper");
            Object object = cls.newInstance();
            Method method = cls.getMethod(functionName, new Class[]{Context.class});
            view = (GLSurfaceView) method.invoke(object, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Null on any of the caught reflective failures, as in getLwpSurfacView.
        return view;
    }

    /**
     * <h2>
     * To detect the device has gyroscope or not
     * </h2>
     *
     * @return the device has gyroscope or not
     */
    public static boolean isHaveGyroScope(Context context) {
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no gyroscope, which is the only thing
        // tested here.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        return (sensor != null);
    }

}

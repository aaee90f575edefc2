package mobi.rennovik.ezweather.lwplib.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * A wallpaper drawn with GL: the custom GL engine renders it and passes it visibility and touches.
 */
public abstract class BaseGlSurface extends GLSurfaceView implements GLWallpaperService.Renderer {

    public BaseGlSurface(Context context) {
        super(context);
    }

    public void onCustomVisibilityChanged(boolean visible) {
    }

    public void onCustomTouchEvent(MotionEvent event) {
    }
}

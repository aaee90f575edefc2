package mobi.rennovik.ezweather.lwplib.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A wallpaper drawn on a canvas. The custom-surface engine hands it the wallpaper's surface and
 * asks it to redraw (surfaceChanged) every getRefeshTime() ms while shown.
 */
public abstract class BaseCustomSurface extends SurfaceView implements SurfaceHolder.Callback {

    public BaseCustomSurface(Context context) {
        super(context);
    }

    /**
     * The redraw period in ms; 0 leaves the engine's default.
     */
    public long getRefeshTime() {
        return 0;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void onCustomTouchEvent(MotionEvent event) {
    }
}

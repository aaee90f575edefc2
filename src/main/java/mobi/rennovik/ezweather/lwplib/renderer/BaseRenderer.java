package mobi.rennovik.ezweather.lwplib.renderer;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Base of the wallpaper's GL renderers.
 */
public abstract class BaseRenderer implements GLWallpaperService.Renderer {

    /**
     * Set once the opening zoom has played out.
     */
    public boolean animationEnd;

    /**
     * Frees the renderer's bitmaps, textures and listeners.
     */
    public void release() {
    }
}

/*
 * Stand-in for GLWallpaperService (Robert Green's GL live-wallpaper host, not served here). There
 * is no EGL in this host: an engine keeps its renderer and passes its life on (shown -> onResume,
 * hidden -> onPause); the renderers themselves are driven on a GL10 by whoever holds one.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_WHEN_DIRTY = 0;
        public static final int RENDERMODE_CONTINUOUSLY = 1;

        private Renderer renderer;
        private int renderMode = RENDERMODE_CONTINUOUSLY;

        public GLEngine() {
            super();
        }

        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
        }

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
            super.onVisibilityChanged(visible);
        }

        public void onResume() {
        }

        public void onPause() {
        }
    }

    public interface Renderer extends GLSurfaceView.Renderer {
    }
}

/*
 * Provides two full-screen views of the first wallpaper layer, one painted onto a canvas and one
 * drawn every frame as a GL texture. Both decode the same asset through firstLayer when they are
 * built, and keep a null bitmap if that fails. The GL version loads its texture in
 * onSurfaceCreated, sets a pixel projection in onSurfaceChanged and draws one surface-sized quad
 * per frame.
 */
package mobi.rennovik.ezweather.lwplib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.gl.Capabilities;
import mobi.rennovik.ezweather.lwplib.gl.Quad;
import mobi.rennovik.ezweather.lwplib.gl.TextureLoader;
import mobi.rennovik.ezweather.lwplib.view.BaseCustomSurface;
import mobi.rennovik.ezweather.lwplib.view.BaseGlSurface;

/**
 * This app's custom wallpapers, loaded by LwpUtils by name: both draw the wallpaper's first layer
 * over the whole screen.
 */
public class LwpHelper {

    public BaseCustomSurface getCustomSurface(Context context) {
        return new LayerSurface(context);
    }

    public BaseGlSurface getGlSurface(Context context) {
        return new LayerGlSurface(context);
    }

    /**
     * Returns null when the asset cannot be opened, and decodeStream also gives null for data it
     * cannot decode, so both callers must cope with a null bitmap.
     */
    static Bitmap firstLayer(Context context) {
        try (InputStream in = context.getAssets().open(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static class LayerSurface extends BaseCustomSurface {
        private final Bitmap layer;

        LayerSurface(Context context) {
            super(context);
            layer = firstLayer(context);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // lockCanvas returns null when no canvas is available; then nothing is drawn or
            // posted.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                if (layer != null) {
                    // A null source rect takes the whole bitmap, which is stretched to the canvas
                    // without keeping its aspect ratio.
                    canvas.drawBitmap(layer, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                }
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    static class LayerGlSurface extends BaseGlSurface {
        private final Bitmap layer;
        private final TextureLoader textureLoader;
        private final Capabilities capabilities = new Capabilities();
        private final Quad quad;

        LayerGlSurface(Context context) {
            super(context);
            layer = firstLayer(context);
            textureLoader = new TextureLoader(capabilities);
            quad = new Quad(context);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The size limit is read from this context before loading, because upload clamps the
            // texture sides to it.
            capabilities.reload(gl);
            textureLoader.clear(gl);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            try {
                // loadTexture throws IOException when layer is null; the quad then keeps no
                // texture and Quad.draw returns without drawing.
                quad.setTexture(textureLoader.loadTexture(gl, layer));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Top and bottom are swapped so y grows downward from the top-left corner, matching
            // the pixel coordinates Quad draws in.
            gl.glOrthof(0, width, height, 0, -100, 100);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            quad.setScreenWidth(width);
            quad.setScreenHeight(height);
            // With width equal to the screen width, Quad's page-offset shift is -(width - width) *
            // offset = 0, and its default index of 0 keeps the scale at 1, so the layer exactly
            // fills the screen.
            quad.setWidth(width);
            quad.setHeight(height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            quad.draw(gl);
        }
    }
}

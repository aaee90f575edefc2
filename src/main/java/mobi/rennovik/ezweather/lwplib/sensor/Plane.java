package mobi.rennovik.ezweather.lwplib.sensor;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import mobi.rennovik.ezweather.lwplib.gl.Capabilities;
import mobi.rennovik.ezweather.lwplib.gl.Quad;
import mobi.rennovik.ezweather.lwplib.gl.TextureLoader;

/**
 * One textured layer of the sensor wallpaper, centred in GL units. The renderer sets its shift
 * (x, y) and tilt (rx, ry, degrees); sens scales the shift, so layers move by different amounts.
 * tx and ty damp the shift the renderer computes.
 */
public class Plane {
    public float x, y, rx, ry, tx, ty;

    private final FloatBuffer vertices;
    private final float depth;
    private final float sens;
    private Bitmap bitmap;
    private int textureId;

    public Plane(float width, float height, float tx, float ty, float depth, float sens) {
        this.tx = tx;
        this.ty = ty;
        this.depth = depth;
        this.sens = sens;
        vertices = Quad.floats(-width / 2, height / 2, -width / 2, -height / 2, width / 2, height / 2, width / 2, -height / 2);
    }

    /**
     * Keeps the bitmap; it goes into GL memory on the first draw.
     */
    public void loadBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void draw(GL10 gl) {
        if (textureId == 0) {
            if (bitmap == null) {
                return;
            }
            Capabilities capabilities = new Capabilities();
            capabilities.reload(gl);
            textureId = TextureLoader.upload(gl, bitmap, Math.min(capabilities.getMaxTextureSize(), 2048));
        }
        gl.glTranslatef(x * sens, y * sens, -depth);
        gl.glRotatef(rx, 1, 0, 0);
        gl.glRotatef(ry, 0, 1, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Quad.TEXTURE_COORDS);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void unloadTexture(GL10 gl) {
        if (gl != null && textureId != 0) {
            gl.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = 0;
    }
}

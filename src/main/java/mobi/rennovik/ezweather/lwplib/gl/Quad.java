package mobi.rennovik.ezweather.lwplib.gl;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One textured layer of the parallax wallpaper, drawn in pixel coordinates (origin top-left). It
 * scrolls with the launcher's page offset, shifts by the sensor offsets while it may move, and
 * zooms by delta times its layer index, so front layers zoom more.
 */
public class Quad {
    /**
     * Texture corners for a strip drawn top-left, bottom-left, top-right, bottom-right.
     */
    public static final FloatBuffer TEXTURE_COORDS = floats(0, 0, 0, 1, 1, 0, 1, 1);

    private final float density;
    private Texture texture;
    private int index;
    private boolean move = true;
    private float delta;
    private float offsetX;
    private float offsetY;
    private int screenWidth;
    private int screenHeight;
    private float width;
    private float height;
    private float xPageOffset;

    public Quad(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    /**
     * Sensor offsets, in dp.
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * The launcher's page offset, 0 (first page) to 1 (last page).
     */
    public void setxPageOffset(float xPageOffset) {
        this.xPageOffset = xPageOffset;
    }

    public void draw(GL10 gl) {
        if (texture == null) {
            return;
        }
        float left = -(width - screenWidth) * xPageOffset;
        float top = (screenHeight - height) / 2;
        if (move) {
            left += offsetX * density;
            top += offsetY * density;
        }
        float scale = 1 + delta * index;
        gl.glPushMatrix();
        gl.glTranslatef(left + width / 2, top + height / 2, 0);
        gl.glScalef(scale, scale, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getId());
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floats(-width / 2, -height / 2, -width / 2, height / 2,
                width / 2, -height / 2, width / 2, height / 2));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE_COORDS);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}

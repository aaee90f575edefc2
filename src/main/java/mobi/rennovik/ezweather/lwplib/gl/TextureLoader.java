package mobi.rennovik.ezweather.lwplib.gl;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads bitmaps into GL memory as textures and deletes them again.
 */
public class TextureLoader {
    private final Capabilities capabilities;
    private final List<Integer> textureIds = new ArrayList<>();

    public TextureLoader(Capabilities capabilities) {
        this.capabilities = capabilities;
    }

    public Texture loadTexture(GL10 gl, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to load");
        }
        int id = upload(gl, bitmap, capabilities.getMaxTextureSize());
        textureIds.add(id);
        return new Texture(id, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Deletes every texture loaded so far; without a GL context there is nothing to delete.
     */
    public void clear(GL10 gl) {
        if (gl != null && !textureIds.isEmpty()) {
            int[] ids = new int[textureIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = textureIds.get(i);
            }
            gl.glDeleteTextures(ids.length, ids, 0);
        }
        textureIds.clear();
    }

    /**
     * Puts the bitmap into a new texture, scaled to power-of-two sides no larger than maxSize, and
     * returns its id. The pixels go up through glTexImage2D as RGBA bytes.
     */
    public static int upload(GL10 gl, Bitmap bitmap, int maxSize) {
        int width = powerOfTwo(bitmap.getWidth(), maxSize);
        int height = powerOfTwo(bitmap.getHeight(), maxSize);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int argb : pixels) {
            rgba.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        }
        rgba.position(0);

        int[] id = new int[1];
        gl.glGenTextures(1, id, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE, rgba);
        return id[0];
    }

    private static int powerOfTwo(int size, int maxSize) {
        int side = 1;
        while (side < size && side < maxSize) {
            side *= 2;
        }
        return side;
    }
}

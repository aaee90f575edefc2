/*
 * Caches GL_MAX_TEXTURE_SIZE from the context given to reload; until reload runs, or if the query
 * yields zero or less, 1024 is used.
 */
package mobi.rennovik.ezweather.lwplib.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the GL hardware allows: the largest texture side.
 */
public class Capabilities {

    private int maxTextureSize = 1024;

    public void reload(GL10 gl) {
        int[] value = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, value, 0);
        if (value[0] > 0) {
            maxTextureSize = value[0];
        }
    }

    public int getMaxTextureSize() {
        return maxTextureSize;
    }
}

package mobi.rennovik.ezweather.lwplib.gl;

/**
 * A texture in GL memory, with the size of the bitmap it was made from.
 */
public class Texture {
    private final int id;
    private final int bitmapWidth;
    private final int bitmapHeight;

    public Texture(int id, int bitmapWidth, int bitmapHeight) {
        this.id = id;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    public int getId() {
        return id;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }
}

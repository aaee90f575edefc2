/*
 * Host fix, not app code: Robolectric has no android.graphics.Movie, whose decoding is native.
 * This shadow, named in robolectric.properties, plays a GIF as its first frame (decoded with
 * javax.imageio): width, height, a duration of 0 and drawing at a point.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

@Implements(Movie.class)
public class HostMovie {
    private Bitmap frame;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try {
            BufferedImage image = ImageIO.read(is);
            if (image == null) {
                return null;
            }
            int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ((HostMovie) Shadow.extract(movie)).frame =
                    Bitmap.createBitmap(argb, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            return movie;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
    }

    @Implementation
    protected int width() {
        return frame.getWidth();
    }

    @Implementation
    protected int height() {
        return frame.getHeight();
    }

    @Implementation
    protected int duration() {
        // Always 0, where Android's Movie gives the GIF's length in milliseconds.
        return 0;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // Ignores the time and keeps the first frame, where Android's Movie moves to that time.
        return false;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawBitmap(frame, x, y, paint);
    }
}

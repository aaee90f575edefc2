/*
 * Checks that a wallpaper engine from BaseWallpaper draws a bright red-and-green, low-blue image
 * at a touch point while the rest of the frame keeps one exact background colour. A proxy
 * SurfaceHolder gives each lockCanvas call a Canvas over the same in-memory bitmap, so anything
 * the engine draws can be read back by pixel. The static engine-type code is saved when the test
 * instance is built and restored after each test.
 */
package mobi.rennovik.ezweather.lwplib.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEngineTest {
    /**
     * Read before the test body overwrites the static, so tearDown can put the earlier value back
     * for other tests.
     */
    private final int engineType = LwpConstants.ENGINE_TYPE_CODE;

    @After
    public void tearDown() {
        LwpConstants.ENGINE_TYPE_CODE = engineType;
    }

    @Test
    public void theGifIsDrawnAtTheFingerOverTheBackground() {
        final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // Each lockCanvas call wraps the same screen bitmap, so every frame drawn lands in one
        // place; every other holder method returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("lockCanvas") ? new Canvas(screen) : null;
                    }
                });
        // Set before onCreateEngine, so the engine is created while the static holds 7.
        LwpConstants.ENGINE_TYPE_CODE = 7;
        WallpaperService.Engine engine = org.robolectric.Robolectric.buildService(BaseWallpaper.class).create().get().onCreateEngine();
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);

        long t = SystemClock.uptimeMillis();
        // The touch at (300, 400) in the 320x470 bitmap is near the lower right corner, far from
        // the (10, 10) pixel checked for background.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0);
        engine.onTouchEvent(down);

        int atFinger = screen.getPixel(300, 400);
        // The pixel's hex value is the failure message; the thresholds accept a range of colours
        // rather than one exact value.
        assertTrue(Integer.toHexString(atFinger), Color.red(atFinger) > 0xF0 && Color.green(atFinger) > 0xE0 && Color.blue(atFinger) < 0x50);
        assertEquals(Color.rgb(0x00, 0x69, 0x5C), screen.getPixel(10, 10));
        // The engine is hidden, then destroyed, so it stops drawing before the test returns.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}

/*
 * The start command (the host's part, not app code): runs the app in Robolectric the way the
 * launcher does. It starts the store stand-in and points the proxy at it, mounts external storage,
 * starts SplashActivity from a launcher intent, follows the activity it starts, idles the main
 * looper until the first page of live wallpapers shows, then writes a screenshot of that screen to
 * target/start-screen.png and prints the texts on it. Run: mvn -q test -Dtest=StartApp
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import example.store.StoreServer;
import mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreServer.useAsProxy();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();

        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 200 && firstPageItems(root) < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame starts the images' fade-in; the screenshot is the frame after it.
        root.draw(new Canvas(shot));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        root.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + ", screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    /** Items shown by the first list on screen (the live-wallpaper tab). */
    private static int firstPageItems(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return ((RecyclerView) view).getChildCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int items = firstPageItems(((ViewGroup) view).getChildAt(i));
                if (items > 0) return items;
            }
        }
        return 0;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

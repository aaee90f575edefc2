/*
 * Checks BaseWallpaper and the engine it creates for each value of the static
 * LwpConstants.ENGINE_TYPE_CODE. engine() sets the code, builds the service and walks a new engine
 * through create, surface creation and a 320x480 surface change; end() tears it down in reverse
 * order. Tests then toggle visibility, send touches or broadcasts, and read engine fields, some
 * through reflection. This shows that renderers, the camera, the media player and sensor listeners
 * follow the engine's lifecycle. Because the code is global, tearDown restores the value read when
 * the test object was built.
 */
package mobi.rennovik.ezweather.lwplib.wallpaper;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.MediaPlayers;
import mobi.rennovik.ezweather.RecordingGl;
import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwp.commonlib.time.TimeReceiver;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.renderer.NewParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.sensor.SensorWallpaperRender;
import mobi.rennovik.ezweather.lwplib.view.BaseGlSurface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseWallpaperTest {
    /**
     * Captured at construction so tearDown can undo the changes that engine() makes to the shared
     * static.
     */
    private final int engineType = LwpConstants.ENGINE_TYPE_CODE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Analytics.reset();
    }

    @After
    public void tearDown() {
        LwpConstants.ENGINE_TYPE_CODE = engineType;
    }

    static WallpaperService.Engine engine(int type) {
        // As the tests below use it, code 1 gives the parallax engine, 2 a camera view, 3 video, 4
        // the sensor-driven parallax engine, 5 a custom surface and 6 the custom GL engine.
        LwpConstants.ENGINE_TYPE_CODE = type;
        WallpaperService.Engine engine = Robolectric.buildService(BaseWallpaper.class).create().get().onCreateEngine();
        // The engine's lifecycle callbacks are called by hand, in the order create, surface
        // created, surface changed.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 480);
        return engine;
    }

    static void end(WallpaperService.Engine engine) {
        // The surface goes first, then the engine, reversing the order used in engine().
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    public static void useThisWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the wallpaper component needs this permission; afterwards the wallpaper manager
        // reports BaseWallpaper as the current wallpaper.
        Shadows.shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, BaseWallpaper.class));
    }

    @Test
    public void onCreateReportsTheGyroscopeRegistersTheTickAndStartsTheHeartbeat() {
        Robolectric.buildService(BaseWallpaper.class).create();
        // No gyroscope sensor is added in this test, so haveGyro is false.
        assertEquals(Arrays.asList("gyroscope {haveGyro=false}"), Analytics.umeng());
        assertEquals(LwpHeartService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        boolean tick = false;
        // Scans the registered receivers for a TimeReceiver whose filter includes
        // ACTION_TIME_TICK.
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            tick |= wrapper.broadcastReceiver instanceof TimeReceiver && wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(tick);
        // A tick delivered by hand starts the heartbeat service again.
        new TimeReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(LwpHeartService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aliveDailyGoesOnceADayWhileThisWallpaperIsInUse() throws Exception {
        WallpaperService.Engine engine = engine(4);
        engine.onVisibilityChanged(true);
        // The wallpaper becomes current only after the first show. Across the three visibility
        // changes, exactly one Alive_daily with dayCode=1 is expected.
        useThisWallpaper();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);

        List<String> alive = new ArrayList<>();
        for (String event : Analytics.umeng()) if (event.startsWith("Alive_daily")) alive.add(event);
        assertEquals(Arrays.asList("Alive_daily {dayCode=1}"), alive);
    }

    @Test
    public void theParallaxEngineTakesALongPressThenAMoveAsAutoZoom() throws Exception {
        BaseWallpaper.ParallaxEngine engine = (BaseWallpaper.ParallaxEngine) engine(1);
        engine.onVisibilityChanged(true);
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger lifts before the wait, so the later move must not start auto zoom.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        // This sleeps real time, so the long-press timing here runs on the wall clock.
        Thread.sleep(2200);
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 102, 102, 0));
        assertFalse(engine.renderer.autoScalf);

        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // This time the finger stays down for 2200 ms before moving, and that move must start auto
        // zoom.
        Thread.sleep(2200);
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 102, 102, 0));
        assertTrue(engine.renderer.autoScalf);

        end(engine);
        // Ending the engine drops its renderer.
        assertNull(engine.renderer);
    }

    @Test
    public void theCameraEngineOpensTheCameraWhileShown() {
        // Registers camera 0, so the engine has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        WallpaperService.Engine engine = engine(2);
        // The camera lives in the engine's private view field, which is read through reflection.
        Object view = ReflectionHelpers.getField(engine, "view");

        engine.onVisibilityChanged(true);
        Camera camera = ReflectionHelpers.getField(view, "camera");
        assertTrue(Shadows.shadowOf(camera).isPreviewing());
        engine.onVisibilityChanged(false);
        assertTrue(Shadows.shadowOf(camera).isReleased());
        end(engine);
    }

    @Test
    public void theVideoEnginePlaysMutedPausesWhenHiddenAndTakesTheVolumeBroadcast() {
        // Players created by the engine show up in this list; the first one is the wallpaper's.
        List<MediaPlayer> players = MediaPlayers.collect();
        WallpaperService.Engine engine = engine(3);
        ShadowMediaPlayer player = Shadows.shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        // A left volume of 0 means the video starts muted.
        assertEquals(0f, player.getLeftVolume(), 0f);

        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Action 111 unmutes and 110 mutes again. Idling the main looper delivers each broadcast
        // to the engine's receiver before the volume is read.
        app.sendBroadcast(new Intent("com.zhy.livewallpaper").putExtra("action", 111));
        ShadowLooper.idleMainLooper();
        assertEquals(1f, player.getLeftVolume(), 0f);
        app.sendBroadcast(new Intent("com.zhy.livewallpaper").putExtra("action", 110));
        ShadowLooper.idleMainLooper();
        assertEquals(0f, player.getLeftVolume(), 0f);

        end(engine);
        // Ending the engine leaves the player in the END state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void theSensorEngineUsesTheGyroscopeRendererOnlyWithAGyroscopeAndPassesPauseAndResumeOn() {
        BaseWallpaper.NewParallaxEngine plain = (BaseWallpaper.NewParallaxEngine) engine(4);
        // Without a gyroscope, the engine uses the sensor renderer and leaves renderer null; with
        // one, as built next, the reverse holds.
        assertNull(plain.renderer);
        assertNotNull(plain.sensorRender);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        BaseWallpaper.NewParallaxEngine gyro = (BaseWallpaper.NewParallaxEngine) engine(4);
        NewParallaxWallpaperRenderer renderer = gyro.renderer;
        assertNull(gyro.sensorRender);

        // Showing the engine registers its renderer as a sensor listener, and hiding it removes
        // the listener, so sensors are idle while the wallpaper is not seen.
        gyro.onVisibilityChanged(true);
        assertTrue(Shadows.shadowOf(sensors).hasListener(renderer));
        gyro.onVisibilityChanged(false);
        assertFalse(Shadows.shadowOf(sensors).hasListener(renderer));

        SensorWallpaperRender sensorRender = plain.sensorRender;
        plain.onVisibilityChanged(true);
        assertTrue(Shadows.shadowOf(sensors).hasListener(sensorRender));
        plain.onVisibilityChanged(false);
        assertFalse(Shadows.shadowOf(sensors).hasListener(sensorRender));
        end(gyro);
        end(plain);
    }

    @Test
    public void theCustomSurfaceRedrawsOnItsPeriodUntilHidden() {
        WallpaperService.Engine engine = engine(5);
        engine.onVisibilityChanged(true);
        ShadowLooper looper = Shadows.shadowOf(android.os.Looper.getMainLooper());
        looper.idle();
        // After idling, the next redraw is due 5000 ms from now.
        assertEquals(Duration.ofMillis(5000), looper.getNextScheduledTaskTime().minus(Duration.ofMillis(SystemClock.uptimeMillis())));

        engine.onVisibilityChanged(false);
        // Duration.ZERO here means no task is left scheduled once the wallpaper is hidden.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        end(engine);
    }

    @Test
    public void theCustomGlEngineRendersThisAppsGlSurface() {
        BaseWallpaper.CustomGlEngine engine = (BaseWallpaper.CustomGlEngine) engine(6);
        BaseGlSurface surface = engine.renderer;
        RecordingGl recording = new RecordingGl();
        surface.onSurfaceCreated(recording.gl, null);
        surface.onSurfaceChanged(recording.gl, 320, 480);
        surface.onDrawFrame(recording.gl);
        // This app's GL surface uploads one texture and draws once per frame.
        assertEquals(1, recording.named("glTexImage2D").size());
        assertEquals(1, recording.named("glDrawArrays").size());
        end(engine);
    }
}

/*
 * Renders frames of three wallpaper renderers into RecordingGl, which logs GL calls as text such
 * as "glRotatef(0.0,0.0,1.0,0.0)". The tests check how sensor events and page offsets move the
 * drawn layers. sense() feeds a built SensorEvent straight to a listener and idles the main
 * looper, so posted work runs before the next draw. The parallax test reads layer positions from
 * the last three glTranslatef calls, and the other two renderers share tiltsAndPages through small
 * hooks.
 */
package mobi.rennovik.ezweather.lwplib;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import mobi.rennovik.ezweather.RecordingGl;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.renderer.NewParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.renderer.ParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.sensor.SensorWallpaperRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RenderersTest {
    private Application app;
    private RecordingGl recording;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        recording = new RecordingGl();
    }

    static void sense(SensorEventListener listener, int type, long nanos, float... values) {
        Sensor sensor = ShadowSensor.newInstance(type);
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(nanos).build());
        // Running queued main-looper work makes whatever the listener posted take effect before
        // the next frame.
        ShadowLooper.idleMainLooper();
    }

    /** The x of the glTranslatef that places each of the three layers in the last frame. */
    private float[] layerXs() {
        List<String> moves = recording.named("glTranslatef");
        float[] xs = new float[3];
        for (int i = 0; i < 3; i++) {
            // The last three translations in the log belong to the three layers of the frame just
            // drawn.
            String move = moves.get(moves.size() - 3 + i);
            // The x value is the text between '(' and the first ','.
            xs[i] = Float.parseFloat(move.substring(move.indexOf('(') + 1, move.indexOf(',')));
        }
        return xs;
    }

    private float[] frame(ParallaxWallpaperRenderer renderer) {
        // Clearing first makes the draw count and layer positions refer to this frame only.
        recording.calls.clear();
        renderer.onDrawFrame(recording.gl);
        assertEquals(3, recording.named("glDrawArrays").size());
        return layerXs();
    }

    @Test
    public void theParallaxRendererDrawsThreeLayersThatFollowTheGyroscopeAndThePage() {
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The gyroscope has to exist before construction, because the assertion below expects the
        // renderer to be a listener straight after it is built.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        ParallaxWallpaperRenderer renderer = new ParallaxWallpaperRenderer(app);
        assertTrue(sensors.hasListener(renderer));
        renderer.onSurfaceCreated(recording.gl, null);
        assertEquals(3, recording.named("glTexImage2D").size());
        renderer.onSurfaceChanged(recording.gl, 640, 480);
        float[] still = frame(renderer);

        sense(renderer, Sensor.TYPE_GYROSCOPE, 1, 0, 0, 0);
        // The two events are 100,000,000 ns (0.1 s) apart, and the second has a y rate of 1,
        // giving a 0.1 rad turn; the first event has zero rates.
        sense(renderer, Sensor.TYPE_GYROSCOPE, 100_000_001L, 0, 1f, 0);
        float[] turned = frame(renderer);
        // 0.1 rad is about 5.73 degrees, scaled by LwpConstants.sens and the display density to
        // get the front layer's shift. The other two layers scale that shift by resents and
        // resents2.
        float angle = (float) Math.toDegrees(0.1) * LwpConstants.sens * app.getResources().getDisplayMetrics().density;
        assertEquals(angle, turned[0] - still[0], 0.01);
        assertEquals(angle * LwpConstants.resents, turned[1] - still[1], 0.01);
        assertEquals(angle * LwpConstants.resents2, turned[2] - still[2], 0.01);

        renderer.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        float[] paged = frame(renderer);
        // Paging to offset 1 with a step of 0.25 must move the front layer by more than 1 unit.
        assertNotEquals(turned[0], paged[0], 1);
        renderer.release();
        // After release() the renderer is no longer a sensor listener.
        assertFalse(sensors.hasListener(renderer));
    }

    /**
     * Lets tiltsAndPages drive visibility and paging on either renderer class through one
     * interface.
     */
    interface SensorRenderer {
        void visible();

        void page(float offset);
    }

    private void tiltsAndPages(net.rbgrn.android.glwallpaperservice.GLWallpaperService.Renderer renderer,
                               SensorEventListener listener, SensorRenderer hooks) {
        renderer.onSurfaceCreated(recording.gl, null);
        renderer.onSurfaceChanged(recording.gl, 320, 480);
        hooks.visible();
        renderer.onDrawFrame(recording.gl);
        assertEquals(3, recording.named("glTexImage2D").size());
        assertEquals(3, recording.named("glDrawArrays").size());
        // Index 1 is the second rotation of the frame; before any tilt it turns zero degrees about
        // the y axis.
        assertEquals("glRotatef(0.0,0.0,1.0,0.0)", recording.named("glRotatef").get(1));

        sense(listener, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f, 0);
        // Between the two accelerometer readings the x value steps from 0 to 1.5, which must
        // change that rotation.
        sense(listener, Sensor.TYPE_ACCELEROMETER, 1, 1.5f, 9.8f, 0);
        hooks.page(0.5f);
        recording.calls.clear();
        renderer.onDrawFrame(recording.gl);
        assertNotEquals("glRotatef(0.0,0.0,1.0,0.0)", recording.named("glRotatef").get(1));
        // At page offset 0.5, the first translation starts at x -0.25 and y -0.015. Only the first
        // 26 characters are compared, which leaves z open.
        assertEquals("glTranslatef(-0.25,-0.015,", recording.named("glTranslatef").get(0).substring(0, 26));
    }

    @Test
    public void theGyroscopeRendererTiltsItsPlanesAndFollowsThePage() {
        final NewParallaxWallpaperRenderer renderer = new NewParallaxWallpaperRenderer(app);
        // The renderer is both the GL renderer and the sensor listener, so it is passed twice.
        tiltsAndPages(renderer, renderer, new SensorRenderer() {
            public void visible() {
                renderer.setVisibile(true);
            }

            public void page(float offset) {
                renderer.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
            }
        });
    }

    @Test
    public void theSensorRendererTiltsItsPlanesAndFollowsThePage() {
        final SensorWallpaperRender renderer = new SensorWallpaperRender(app);
        tiltsAndPages(renderer, renderer, new SensorRenderer() {
            public void visible() {
                renderer.setVisibile(true);
            }

            public void page(float offset) {
                renderer.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
            }
        });
    }
}

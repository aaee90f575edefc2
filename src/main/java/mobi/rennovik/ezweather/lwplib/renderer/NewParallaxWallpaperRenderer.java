/*
 * Renders a live-wallpaper parallax scene of up to three textured image layers with OpenGL ES 1.x,
 * tilting and shifting each layer from smoothed accelerometer readings. The GL surface callbacks
 * set up state and build the layers from image paths in LwpConstants, either from files or from
 * app assets; onDrawFrame then paces frames, runs a short opening zoom and draws layers 0 to 2 in
 * order. Sensor callbacks write the smoothed values that each frame reads, and onResume, onPause
 * and release register, unregister and free the sensor listener and textures.
 */
package mobi.rennovik.ezweather.lwplib.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.renrafen.amberutils.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.sensor.Plane;

public class NewParallaxWallpaperRenderer extends BaseRenderer implements
		SensorEventListener {
	public static int MAX_TEXTURE_SIZE;
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	float[] accelFilter = new float[3];
	static float ALPHA = 0.2f;
	private float c_x;
	private float c_y;
	private float c_z;
	private int planesCnt = 5;
	private boolean isCalibrate = false;
	Context context;
	private Plane[] planes;
	private float xOffset;
	private float xOffsetStep;
	private boolean initState;
	public static final long Standard_Time = 16;
	private long startTime;
	private long endTime;
	private long dt;
	Bitmap texture = null, texture2 = null, texture3 = null;
	float tmp_trans = 0;
	float tmp_tilt;
	private GL10 myGl;

	Plane plane;
	private float smooth_sensor_x, smooth_sensor_y;

	private int TILT_LEVEL, TRANSLATE_LEVEL;
	private boolean isLandscape;
	private boolean reloadBackground;
	private boolean automove;
	private float delta = 0.05F;
	private boolean visibile = true;
	private boolean offsetChangedWorking = false;

	/**
	 * The context is used for assets, dp conversion and the sensor service; with a null context no
	 * layer bitmaps load and no listener is registered.
	 */
	public NewParallaxWallpaperRenderer(Context context) {
		this.context = context;
	}

	/**
	 * Sleeps to keep frames about 16 ms apart: if the last frame started 10 ms ago it sleeps 6 ms,
	 * and a gap of 0 or 16 ms and over gets no sleep. Nothing is drawn while not visible.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		this.endTime = System.currentTimeMillis();
		if (visibile) {
			this.dt = (this.endTime - this.startTime);
			if ((this.dt > 0L) && (this.dt < Standard_Time)) {
				try {
					Thread.sleep(Standard_Time - this.dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.startTime = System.currentTimeMillis();
			gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			if (offsetChangedWorking)
				gl.glTranslatef(this.xOffset, -0.015f, delta);
			else
				gl.glTranslatef(0.0F, 0.000F, delta);

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// Delta starts at 0.05 and drops 0.001 per frame, so the opening zoom lasts about 50
			// frames, roughly 0.8 s at 16 ms pacing, before it is pinned to 0.
			if (automove) {
				if (delta > 0) {
					delta -= 0.001f;
				} else {
					delta = 0f;
					automove = false;
				}
			}

			if (initState) {
				initState = false;
				smooth_sensor_x = smooth_sensor_y = 0;
			}

			// With both levels at 200, as onSurfaceCreated sets them, tilt = 200 / 57 ≈ 3.51 and
			// trans = 278 - 200 = 78; the zero guard keeps the later divisions by trans finite.
			tmp_tilt = (256.0f - (256.0f - TILT_LEVEL)) / 57.0f;
			tmp_trans = 278 - (TRANSLATE_LEVEL);
			if (tmp_trans == 0)
				tmp_trans = 1;

			if (planes != null) {
				if (isLandscape) {

					if (Math.abs(smooth_sensor_y * (tmp_tilt / 2)) < 7.0f) {
						plane.ry = -smooth_sensor_y * (tmp_tilt / 2);
						plane.x = smooth_sensor_y / tmp_trans;
					}

					if (Math.abs(smooth_sensor_x * (tmp_tilt / 2)) < 10.0f) {
						plane.rx = -smooth_sensor_x * (tmp_tilt / 2);
						plane.y = -smooth_sensor_x / tmp_trans;
					}
				} else {

					// Example: smooth x of 2 gives a rotation of 2 × 3.51 ≈ 7.0, under the cap of
					// 15, and a shift of 2 / (78 × tx). From about 4.3 up, the layers keep their
					// last values rather than clamping.
					if (Math.abs(smooth_sensor_x * tmp_tilt) < 15.0f)
						for (int i = 0; i < 3; i++) {
							if (planes[i] != null) {
								planes[i].ry = smooth_sensor_x * tmp_tilt;
								planes[i].x = smooth_sensor_x
										/ (tmp_trans * planes[i].tx);
							}
						}

					if (Math.abs(smooth_sensor_y * tmp_tilt) < 15.0f)
						for (int i = 0; i < 3; i++) {
							if (planes[i] != null) {
								planes[i].rx = -smooth_sensor_y * tmp_tilt;
								planes[i].y = -0.022f - smooth_sensor_y
										/ (tmp_trans * planes[i].ty);
							}
						}
				}

				// Each layer resets the model view and applies the same page offset and depth
				// before its own scale, so transforms never build up across layers.
				for (int i = 0; i < 3; i++) {
					gl.glLoadIdentity();

					if (offsetChangedWorking)
						gl.glTranslatef(this.xOffset, -0.015f, delta);
					else
						gl.glTranslatef(0.0F, 0.000F, delta);

					autoMoveScale(gl, i);
					if (planes[i] != null)
						planes[i].draw(gl);
				}

			}
			// AnimationEnd is inherited; it turns true once delta is under 0.001, which includes
			// the frame where the zoom reaches 0.
			if (delta - 0.001 < 0) {
				animationEnd = true;
			}

		}
	}

	/**
	 * Layer 0 always scales by 1.15. During the zoom, layers 1 and 2 add sin(delta) and
	 * 2·sin(delta): at delta 0.05 they scale about 1.200 and 1.250, and at rest all three sit at
	 * 1.15, so nearer layers shrink back faster.
	 */
	private void autoMoveScale(GL10 gl, int index) {
		if (automove) {
			if (index == 0)
				gl.glScalef((float) (1.15f - Math.sin(0)), (float) (1.15f - Math
						.sin(0)), 1.0f);
			if (index == 1)
				gl.glScalef((float) (1.15f + Math.sin(delta)), (float) (1.15f + Math
						.sin(delta)), 1.0f);
			if (index == 2)
				gl.glScalef((float) (1.15f + Math.sin(delta) * 2), (float) (1.15f + Math
						.sin(delta) * 2), 1.0f);
		} else {
			if (index == 0)
				gl.glScalef((float) (1.15f - Math.sin(0)), (float) (1.15f - Math
						.sin(0)), 1.0f);
			if (index == 1)
				gl.glScalef((float) (1.15f + Math.sin(0)), (float) (1.15f + Math
						.sin(0)), 1.0f);
			if (index == 2)
				gl.glScalef((float) (1.15f + Math.sin(0) * 2), (float) (1.15f + Math
						.sin(0) * 2), 1.0f);
		}
	}

	/**
	 * The viewport starts xInitOffset dp left of and 50 dp below the origin and is a square of
	 * height plus 50 dp per side, so its size follows the height only.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		gl.glViewport(-ToolUtils.dip2px(context, (int) LwpConstants.xInitOffset), -ToolUtils
				.dip2px(context, 50), ToolUtils.dip2px(context, 50) + height,
				ToolUtils.dip2px(context, 50) + height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		if (isLandscape) {
			reloadBackground = true;
		}
		// Clearing the calibration flag makes the next accelerometer event the new zero point.
		isLandscape = false;
		isCalibrate = false;
	}

	/**
	 * Planes are unloaded through the GL object kept from the last onSurfaceCreated, and the
	 * sensor manager is nulled so a later initListeners registers again.
	 */
	public void release() {

		if (texture != null)
			texture.recycle();
		if (texture2 != null)
			texture2.recycle();
		if (texture3 != null)
			texture3.recycle();

		if (planes != null) {
			for (int i = 0; i < planes.length; i++) {
				if (planes[i] != null) {
					planes[i].unloadTexture(myGl);
				}
			}
		}

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		myGl = gl;
		automove = true;
		delta = 0.05F;
		int[] textureSize = new int[1];
		// The driver's texture limit is published for other classes, capped so a device reporting
		// 4096 is treated as 2048.
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
		MAX_TEXTURE_SIZE = textureSize[0];
		if (MAX_TEXTURE_SIZE > 2048) {
			MAX_TEXTURE_SIZE = 2048;
		}

		TRANSLATE_LEVEL = 200;
		TILT_LEVEL = 200;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 0.5f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		initListeners();

		// Layers are built only on the first surface or after a flagged reload, so a recreated
		// surface otherwise reuses the existing planes.
		if (planes == null || reloadBackground) {
			loadBackground();
			reloadBackground = false;
		}

	}

	/**
	 * Five slots are allocated but only 0 to 2 are filled, each only when its image path is
	 * non-empty; an empty path leaves a null slot that drawing skips.
	 */
	public void loadBackground() {

		planes = new Plane[planesCnt];

		float lx = 0f, ly = 0f;
		// Subtracting a negative gives lx = ly = 0.3636, so each plane is built with 1.8 + 0.3636
		// ≈ 2.164 for both arguments.
		lx -= -0.36363637f;

		ly -= -0.36363637f;
		float xstart = 1.8f;

		float ystart = 1.8f;
		if (!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE)) {
			planes[0] = new Plane(xstart + lx, ystart + ly,
					LwpConstants.tSensorX_1, LwpConstants.tSensorY_1, 0.2f,
					LwpConstants.sens);
			loadPlaneBitmap(planes[0], 1);
		}
		if (!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO)) {
			planes[1] = new Plane(xstart + lx, ystart + ly,
					LwpConstants.tSensorX_2, LwpConstants.tSensorY_2, 0.2f,
					LwpConstants.resents);
			loadPlaneBitmap(planes[1], 2);
		}
		if (!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE)) {
			planes[2] = new Plane(xstart + lx, ystart + ly,
					LwpConstants.tSensorX_3, LwpConstants.tSensorY_3, 0.2f,
					LwpConstants.resents2);
			loadPlaneBitmap(planes[2], 3);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Any exception while loading is printed and swallowed, leaving the plane without a new
	 * bitmap.
	 */
	private void loadPlaneBitmap(Plane plane, int layId) {
		if (plane != null && context != null) {
			try {
				if (LwpConstants.APP_FOR_DESIGN) {
					plane.loadBitmap(loadBitmapFromSD(layId));
				} else {
					plane.loadBitmap(loadBitmapFromAsset(layId));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only layer ids 1 to 3 map to an asset path; any other id returns null.
	 */
	public Bitmap loadBitmapFromAsset(int layId) {
		Bitmap bm = null;
		switch (layId) {
		case 1:
			bm = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
			break;
		case 2:
			bm = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
			break;
		case 3:
			bm = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
			break;
		default:
			break;
		}
		return bm;
	}

	public Bitmap loadBitmapFromSD(int layId) {
		Bitmap bm = null;
		switch (layId) {
		case 1:
			if (LwpConstants.WALL_PAPER_IMAGE_PATH_ONE.isEmpty()) {
				return bm;
			}
			File f = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
			if (f.exists()) {
				return deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
			}
			// missing file: fall back to the next layer's image
		case 2:
			if (LwpConstants.WALL_PAPER_IMAGE_PATH_TWO.isEmpty()) {
				return bm;
			}
			File f2 = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
			if (f2.exists()) {
				return deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
			}
			// missing file: fall back to the next layer's image
		case 3:
			if (!LwpConstants.WALL_PAPER_IMAGE_PATH_THREE.isEmpty()) {
				File f3 = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
				if (f3.exists()) {
					bm = deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
				}
			}
			break;
		default:
			break;
		}
		return bm;
	}

	/**
	 * The first decode only fills in the image bounds and returns no bitmap. A heap limit under 24
	 * MB then decodes at half width and half height; 24 MB and up decodes at full size.
	 */
	private Bitmap deresouceFromBM(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		final long maxMemory = Runtime.getRuntime().maxMemory() / 1048576L;
		if (maxMemory >= 24) {
			options.inSampleSize = 1;
		} else {
			options.inSampleSize = 2;
		}
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(path, options);

	}

	/**
	 * The stream is closed after decoding even though the decode itself failed to open nothing
	 * extra; an open failure is only printed.
	 */
	public Bitmap getAsset(String fileName) {
		Bitmap bmp = null;
		AssetManager asset = context.getAssets();
		InputStream is = null;
		try {
			is = asset.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		bmp = BitmapFactory.decodeStream(is, null, opt);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bmp;
	}

	/**
	 * The first event after calibration becomes the zero point. Since the filter starts at zero, a
	 * first x of 5 gives filter 1.0 and smooth x 4.0, which then falls toward 0 as the filter
	 * catches up while the device is held still.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!isCalibrate) {
			c_x = event.values[0];
			c_y = event.values[1];
			c_z = event.values[2];
			isCalibrate = true;
		}
		accelFilter = lowPass(event.values, accelFilter);
		smooth_sensor_x = (c_x - accelFilter[0]);
		smooth_sensor_y = (c_y - accelFilter[1]);
	}

	// low pass filter mechanism
	protected float[] lowPass(float[] input, float[] output) {
		// A null output returns the input array itself rather than a filtered copy.
		if (output == null)
			return input;

		for (int i = 0; i < input.length; i++) {
			// Each call moves the output 20% of the way to the input: from 0 with a steady input
			// of 10 it goes 2.0, then 3.6, then 4.88.
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}

	/**
	 * The launcher's page offset: 0 to 1 maps to 0 to -0.5. The flag latches on the first nonzero
	 * offset.
	 */
	public void onOffsetsChanged(float xOffsetValue, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		this.xOffset = -xOffsetValue / 2;
		this.xOffsetStep = xOffsetStep;
		if (xOffsetValue != 0) {
			offsetChangedWorking = true;
		}
	}

	public void setVisibile(boolean isvisibile) {
		this.visibile = isvisibile;
	}

	/**
	 * Clears the animation flag, has the next frame zero the smoothed values, registers the sensor
	 * again if paused and restarts the opening zoom.
	 */
	public void onResume() {
		animationEnd = false;
		initState = true;
		initListeners();
		resetCamera();
	}

	public void resetCamera() {
		delta = 0.05F;
		automove = true;
	}

	/**
	 * The null check keeps repeat calls from registering twice; registration uses game-rate
	 * delivery.
	 */
	public void initListeners() {
		if (mSensorManager == null && context != null) {
			mSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Nulling the manager lets the next onResume or onSurfaceCreated register the listener again.
	 */
	public void onPause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

}

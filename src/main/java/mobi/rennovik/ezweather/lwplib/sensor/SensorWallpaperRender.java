/*
 * Renders a live wallpaper in OpenGL ES from up to three textured `Plane` layers and tilts and
 * shifts them to follow smoothed accelerometer readings. `onSurfaceCreated` sets up GL state,
 * registers the accelerometer listener and builds the layers from image paths in `LwpConstants`.
 * `onSensorChanged` low-pass filters each reading against the first sample taken since the last
 * calibration reset and stores the result in `smooth_sensor_x`/`smooth_sensor_y`, which
 * `onDrawFrame` turns into each layer's rotation and translation. `onOffsetsChanged` supplies the
 * horizontal page offset. `onPause`, `onResume` and `release` unregister and re-register the
 * sensor listener around the wallpaper's lifecycle.
 */
package mobi.rennovik.ezweather.lwplib.sensor;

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

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class SensorWallpaperRender implements GLWallpaperService.Renderer, SensorEventListener {
	/**
	 * Baseline accelerometer reading, taken from the first event after `isCalibrate` is cleared;
	 * later readings are measured as differences from it.
	 */
	private float c_x, c_y, c_z;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private boolean visibile;
	private boolean initState;
	// low-pass filter factor
	static float ALPHA = 0.2f;
	/**
	 * Filtered tilt relative to the baseline, written by `onSensorChanged` and read by
	 * `onDrawFrame`; zeroed on the first frame after `onResume`.
	 */
	private float smooth_sensor_x;
	private float smooth_sensor_y;
	private float xOffset;
	private float xOffsetStep;
	float[] accelFilter = new float[3];
	Plane plane;
	private Plane[] planes;
	private int planesCnt = 5;
	private boolean automove;
	private boolean isCalibrate = false;
	/**
	 * GL maximum texture size, queried in `onSurfaceCreated` and capped at 2048; it stays 0 until
	 * the first surface is created.
	 */
	public static int MAX_TEXTURE_SIZE = 0;
	
	Bitmap texture = null;
	Bitmap texture2 = null;
	Bitmap texture3 = null;
	/**
	 * Both levels are set to 200 in `onSurfaceCreated` and feed `tmp_trans` and `tmp_tilt` each
	 * frame.
	 */
	private int TRANSLATE_LEVEL;
	private int TILT_LEVEL;
	Context context;
	/**
	 * Set by `onSurfaceChanged` when leaving landscape, so that the next `onSurfaceCreated`
	 * rebuilds the layers.
	 */
	private boolean reloadBackground;
	private boolean isLandscape;
	private GL10 myGl;

	private long startTime;
	private long endTime;
	private long dt;
	/**
	 * Frame budget in milliseconds; frames are paced to at most one per 16 ms, about 62 per
	 * second.
	 */
	public static final long Standard_Time = 16;

	public SensorWallpaperRender(Context context) {
		this.context = context;
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		endTime = System.currentTimeMillis();

		if (visibile) {

			dt = endTime - startTime;
			// dt spans from the previous visible frame's start to now. For example, 10 ms elapsed
			// gives a 6 ms sleep; dt of 0 or at least 16 skips the sleep.
			if (dt > 0 && dt < Standard_Time) {
				try {
					Thread.sleep(Standard_Time - dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			startTime = System.currentTimeMillis();

			gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();				// Reset The Current Modelview Matrix
			// The page offset is applied only after a non-zero offset has been seen; delta is the
			// depth translation used by the intro zoom.
			if (offsetChangedWorking) {
				gl.glTranslatef(this.xOffset,
						-0.015f, delta);
			} else {
				gl.glTranslatef(0,
						0, delta);
			}

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );

			// delta drops 0.001 per frame from 0.05, so about 50 frames later it reaches 0 and the
			// intro zoom ends.
			if (automove) {
				if(delta > 0) {
					delta -= 0.001f;
				} else {
					delta = 0f;
					automove = false;
				}
			}

			if(initState) {
				initState = false;
				smooth_sensor_x = 0.0f;
				smooth_sensor_y = 0.0f;
			}

			// The expression reduces to TILT_LEVEL / 57, about 3.509 for 200; tmp_trans is 278 -
			// 200 = 78 and is forced to 1 when zero so the later divisions never divide by zero.
			tmp_tilt = (256 - (256 - TILT_LEVEL)) / 57f;
			tmp_trans = 278 - TRANSLATE_LEVEL;
			if( tmp_trans == 0) tmp_trans = 1.0f;
			if(planes != null) {
				if(isLandscape) {
					// Landscape drives the single `plane` field with half the tilt gain, and
					// updates only while the angle stays under 7 around y and 10 around x.
					if(Math.abs(smooth_sensor_y * (tmp_tilt / 2)) < 7) {
						plane.ry = -smooth_sensor_y * (tmp_tilt / 2);
						plane.x = smooth_sensor_y / tmp_trans;
					}	

					if(Math.abs(smooth_sensor_x * (tmp_tilt / 2)) < 10) {
						plane.rx = -smooth_sensor_x * (tmp_tilt / 2);
						plane.y = -smooth_sensor_x / tmp_trans;
					}
				} else {
					// Portrait updates layers 0 to 2 only while the angle is under 15; beyond that
					// they keep their last pose. For example, x = 2 gives ry ≈ 7.02 and x = 2 /
					// (78 * tx), so each layer's own tx sets its parallax.
					if(Math.abs(smooth_sensor_x * tmp_tilt) < 15) {
						for(int kk =0; kk<3;kk++) {
							if(planes[kk] != null) {
								planes[kk].ry = smooth_sensor_x * tmp_tilt;
								planes[kk].x = smooth_sensor_x / (tmp_trans * planes[kk].tx);
							}
						}
					}

					if( Math.abs(smooth_sensor_y * tmp_tilt) < 15) {
						for(int kk =0; kk<3;kk++) {
							if(planes[kk] != null) {
								planes[kk].rx = - smooth_sensor_y * tmp_tilt;
								// Vertical position starts from a fixed -0.022 shift before the
								// tilt term is subtracted.
								planes[kk].y = -0.022f - smooth_sensor_y / (tmp_trans * planes[kk].ty);
							}
						}
					}
				}

				// Each layer resets the modelview, reapplies the shared translation, then scales
				// by its depth level before drawing; empty slots are skipped.
				for(int i=0; i<3; i++) {
					gl.glLoadIdentity();				// Reset The Current Modelview Matrix
					if (offsetChangedWorking) {
						gl.glTranslatef(xOffset,
								-0.015f, delta);
					} else {
						gl.glTranslatef(0,
								0, delta);
					}
					this.autoMoveScale(gl, i);
					if(planes[i] != null) {
						planes[i].draw(gl);
					}
				}
			}
		}
	}

	float tmp_tilt;
	float tmp_trans = 0;
	private float delta = 0.05f;

	/**
	 * Layer 0 stays at 1.15, layer 1 uses 1.15 + sin(delta) and layer 2 uses 1.15 + 2·sin(delta).
	 * At delta 0.05, layer 2 is about 1.25; once automove ends, every layer is 1.15.
	 */
	private void autoMoveScale(GL10 gl, int level) {
		if(automove) {
			if (level == 0) {
				gl.glScalef((float) (1.15f - Math.sin(0.0f)), (float) (1.15f - Math.sin(0.0f)), 1.0f);
			}

			if (level == 1) {
				gl.glScalef((float) (1.15f + Math.sin(delta)), (float) (1.15f + Math.sin(delta)), 1.0f);
			}

			if (level == 2) {
				gl.glScalef((float) (1.15f + Math.sin(delta) * 2), (float) (1.15f + Math.sin(delta) * 2), 1.0f);
			}
		} else {
			if (level == 0) {
				gl.glScalef((float) (1.15f - Math.sin(0.0f)), (float) (1.15f - Math.sin(0.0f)), 1.0f);
			}

			if (level == 1) {
				gl.glScalef((float) (1.15f + Math.sin(0.0f)), (float) (1.15f + Math.sin(0.0f)), 1.0f);
			}

			if (level == 2) {
				gl.glScalef((float) (1.15f + Math.sin(0.0f) * 2), (float) (1.15f + Math.sin(0.0f) * 2), 1.0f);
			}
		}
	}



	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int distance = 50;

		// The viewport is shifted left by `xInitOffset` dp and down by 50 dp, and sized as a
		// square of height plus 50 dp; the surface width is not used.
		gl.glViewport(
				-ToolUtils.dip2px(context, (int) LwpConstants.xInitOffset), -ToolUtils.dip2px(context, distance), 
				ToolUtils.dip2px(context, distance) + height, ToolUtils.dip2px(context, distance) + height);

		// The projection is reset to identity, so no perspective matrix is set here.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		if(isLandscape) {
			reloadBackground = true;
		}
		isLandscape = false;
		// Clearing `isCalibrate` makes the next sensor event capture a new baseline.
		isCalibrate = false;

	}

	/**
	 * Recycles the bitmap fields, unloads each layer's texture with the GL handle saved at surface
	 * creation, and unregisters the sensor listener.
	 */
	public void release() {
		//UnBind texture
		if(texture != null) {
			texture.recycle();
		}

		if(texture2 != null) {
			texture2.recycle();
		}

		if(texture3 != null) {
			texture3.recycle();
		}

		if(planes != null) {
			for (int i = 0; i < planes.length; i++) {
				if(planes[i] != null) {
					planes[i].unloadTexture(this.myGl);
				}
			}
		}

		if(mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.myGl = gl;

		// Restarts the intro zoom on every surface creation.
		this.automove = true;
		this.delta = 0.05f;

		int[] textureSize = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
		SensorWallpaperRender.MAX_TEXTURE_SIZE = textureSize[0];
		if (SensorWallpaperRender.MAX_TEXTURE_SIZE > 2048)
			SensorWallpaperRender.MAX_TEXTURE_SIZE = 2048;

		TRANSLATE_LEVEL = 200;
		TILT_LEVEL = 200;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		//Enable smooth shading, default not really needed.
		gl.glShadeModel(GL10.GL_SMOOTH);
		//Black background
		gl.glClearColor(0.0f,0.0f,0.0f,0.5f);
		//Depth buffer setup.
		gl.glClearDepthf(1.0f);
		//Enables depth testing.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		//The type of depth testing to do.
		gl.glDepthFunc(GL10.GL_LEQUAL);
		//Really nice perspective calculations.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// `initListeners` registers only when no manager is held, so repeated calls do not
		// double-register.
		initListeners();

		if(planes == null || reloadBackground) {
			loadBackground();
			reloadBackground = false;
		}
	}

	/**
	 * Each of the three layers is created only if its image path is non-empty. All layers share
	 * the same size arguments: 1.8 + 0.36363637 ≈ 2.1636 on both axes.
	 */
	public void loadBackground() {
		planes = new Plane[planesCnt];

		float xoffset = 0;
		float yoffset = 0;

		xoffset -= -0.36363637f;
		yoffset -= -0.36363637f;

		float xstart = 1.8f;
		float ystart = 1.8f;

		if(!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE)) {
			planes[0] = new Plane(xstart + xoffset, ystart + yoffset, LwpConstants.tSensorX_1, LwpConstants.tSensorY_1, 0.2f, LwpConstants.sens);
			loadPlaneBitmap(planes[0], 1);
		}

		if(!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO)) {
			planes[1] = new Plane(xstart + xoffset, ystart + yoffset, LwpConstants.tSensorX_2, LwpConstants.tSensorY_2, 0.2f, LwpConstants.resents);
			loadPlaneBitmap(planes[1], 2);
		}

		if(!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE)) {
			planes[2] = new Plane(xstart + xoffset, ystart + yoffset, LwpConstants.tSensorX_3, LwpConstants.tSensorY_3, 0.2f, LwpConstants.resents2);
			loadPlaneBitmap(planes[2], 3);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * `APP_FOR_DESIGN` chooses file paths over bundled assets; any exception is printed and leaves
	 * the layer without a bitmap.
	 */
	private void loadPlaneBitmap(Plane p, int layId) {
		if(p != null && context != null) {
			try {
				if(LwpConstants.APP_FOR_DESIGN) {
					p.loadBitmap(loadBitmapFromSD(layId));
				} else {
					p.loadBitmap(loadBitmapFromAsset(layId));
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public Bitmap loadBitmapFromAsset(int layId) {
		Bitmap bitmap = null;

		switch (layId) {
			case 1:
				bitmap = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
				break;
			case 2:
				bitmap = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
				break;
			case 3:
				bitmap = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
				break;
			default:
				break;
		}

		return bitmap;
	}

	public Bitmap loadBitmapFromSD(int layId) {

		Bitmap bitmap = null;

		// a missing file falls through to the next layer's image
		switch (layId) {
			case 1:
				// An empty path in any case reached returns null. For example, layId 1 with its
				// file missing and layer two's file present returns layer two's image.
				if(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE.isEmpty()) {
					return bitmap;
				}
				File tempFileOne = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
				if(tempFileOne.exists()) {
					return deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
				}
			case 2:
				if(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO.isEmpty()) {
					return bitmap;
				}
				File tempFileTwo = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
				if(tempFileTwo.exists()) {
					return deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
				}
			case 3:	
				if(!LwpConstants.WALL_PAPER_IMAGE_PATH_THREE.isEmpty()) {
					File tempFileThree = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
					if(tempFileThree.exists()) {
						bitmap = deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
					}
				}
				break;
			default:
				break;
		}

		return bitmap;
	}

	/**
	 * The first decode reads only the bounds and its result is discarded. A heap under 24 MiB then
	 * halves each dimension, storing a quarter of the pixels.
	 */
	private Bitmap deresouceFromBM(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		//Returns null, sizes are in the options variable  
		BitmapFactory.decodeFile(filePath, options);  
		long mib = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		if(mib < 24) { 
			options.inSampleSize = 2;  
		} else {
			options.inSampleSize = 1;  
		}
		//Now we are going to load the file.  
		options.inJustDecodeBounds = false;  
		options.inPurgeable = true;  
		return BitmapFactory.decodeFile(filePath, options);  
	}

	/**
	 * An `IOException` from opening the asset is printed, not thrown, and decoding still runs.
	 */
	public Bitmap getAsset(String imgName) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(imgName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inPurgeable = true;  
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// The first event after a reset becomes the zero point for tilt.
		if (!isCalibrate) {
			c_x = event.values[0];
			c_y = event.values[1];
			c_z = event.values[2];
			isCalibrate = true;
		}

		// With ALPHA 0.2, a filter value of 0 and a steady input of 10 moves to 2, then 3.6, then
		// 4.88.
		accelFilter = this.lowPass(event.values, accelFilter);
		smooth_sensor_x = c_x - accelFilter[0];
		smooth_sensor_y = c_y - accelFilter[1];
	}

	protected float[] lowPass(float[] input, float[] output) {

		// The output array is updated in place and returned; a null output returns the input
		// unchanged.
		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				output[i] = output[i] + ALPHA * (input[i] - output[i]);
			}
			input = output;
		}
		return input;
	}

	private boolean offsetChangedWorking = false; 

	public void onOffsetsChanged(float xOffsetValue, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

		// A page offset of 0.5 gives a translation of -0.25. The `offsetChangedWorking` flag
		// latches on at the first non-zero value and is never cleared here.
		this.xOffset = -xOffsetValue / 2;
		this.xOffsetStep = xOffsetStep;

		if (!offsetChangedWorking)
			if (xOffsetValue != 0) {
				offsetChangedWorking = true;
			}
	}

	/**
	 * `onDrawFrame` draws nothing while this is false.
	 */
	public void setVisibile(boolean isvisibile) {
		this.visibile = isvisibile;
	}

	/**
	 * The next frame zeroes the smoothed tilt, and the listener is registered again if `onPause`
	 * released it.
	 */
	public void onResume() {
		this.initState = true;
		initListeners();
	}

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
	 * Dropping the manager lets `initListeners` register again on resume.
	 */
	public void onPause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}



}

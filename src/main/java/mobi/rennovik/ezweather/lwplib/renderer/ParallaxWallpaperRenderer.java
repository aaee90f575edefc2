/*
 * Renders a live-wallpaper background with GL10 as up to three stacked, textured bitmap layers
 * that shift with device rotation to give a parallax effect. onSurfaceCreated stores the GL handle
 * and calls reloadLayers. That method decodes the configured images, packs the ones found into
 * consecutive slots, uploads each as a texture and builds one Quad per slot. onSurfaceChanged sets
 * a pixel-space projection and sizes each quad to the surface height. Sensor callbacks integrate
 * gyroscope rates into angles, which mHandler turns into xAngle and yAngle, and they set the move
 * flag from accelerometer and magnetic orientation. onDrawFrame throttles the frame rate, animates
 * delta and pushes delta, the offsets and move into each quad before drawing it; release ends the
 * renderer's life by nulling the map, the loader and the layer list.
 */
package mobi.rennovik.ezweather.lwplib.renderer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.rennovik.ezweather.lwplib.R;
import mobi.rennovik.ezweather.lwplib.beans.SensorInfo;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.gl.Capabilities;
import mobi.rennovik.ezweather.lwplib.gl.Quad;
import mobi.rennovik.ezweather.lwplib.gl.Texture;
import mobi.rennovik.ezweather.lwplib.gl.TextureLoader;

/**
 * Registers itself for sensor events from the constructor onward, so release has to be called to
 * stop receiving them.
 */
public final class ParallaxWallpaperRenderer extends BaseRenderer implements

		SensorEventListener {

	/*
	 * Supports Parallax scrolling over the background image.
	 */
	public static final String TAG = "WallpaperRenderer";

	/*
	 * The capabilities object holds hardware capabilities, such as maximum
	 * texture size. This is needed to calculate any image resources to be used
	 * as textures as it can't exceed these bounds.
	 */
	private Capabilities capabilities = new Capabilities();

	/*
	 * The texture loader is responsible from loading textures into graphics
	 * memory, but also unloading them
	 */
	private TextureLoader textureLoader = new TextureLoader(capabilities);

	/*
	 * Layers holds the layers in the Parallax effect, each of which will be
	 * drawn to a quad
	 */
	private List<Quad> layers = new ArrayList<Quad>();
	/**
	 * Set in onSurfaceCreated; reloadLayers does nothing while this is null, and release hands it
	 * to the texture loader for cleanup.
	 */
	private GL10 gl;

	private boolean visible;

	/**
	 * Surface size from onSurfaceChanged, which may differ from screenWidth and screenHeight;
	 * resizeLayers scales every quad to this height.
	 */
	private int width;

	private int height;

	/*
	 * A customisation specific to the Parallax, to specify how much parallax
	 * scrolling should occur.
	 */
	private float delta;

	private SensorManager sensorManager;
	private Sensor gyroscopeSensor;
	/**
	 * Running integral of the gyroscope rates in radians per axis. It is only ever added to, so
	 * the angles it yields are relative to the device pose at the first gyroscope event.
	 */
	float[] accValues = new float[3];

	private Sensor magneticSensor;
	private Sensor accelerometerSensor;

	final float[] mCurrMatrix = new float[16];

	/**
	 * Keys are always consecutive from 0, with at most three entries, because reloadLayers loops
	 * over index < size and looks up each index.
	 */
	private HashMap<Integer, Bitmap> bitmapHashMap = new HashMap<Integer, Bitmap>();

	/**
	 * Minimum frame period in milliseconds; a 20 ms floor caps drawing at about 50 frames per
	 * second.
	 */
	public static final long Standard_Time = 20l;
	private long Start_Time;
	private long End_Time;
	private long duration;
	private Context context;
	/**
	 * Physical display size, handed to every Quad; this is separate from the surface size stored
	 * in width and height.
	 */
	int screenWidth;
	int screenHeight;

	/**
	 * sens converts a gyroscope angle in degrees into layer 0's offset; resents and resents2 scale
	 * that offset for layers 1 and 2, so the layers move at different rates.
	 */
	private final float sens;
	private final float resents;
	private final float resents2;
	/**
	 * Written by mHandler's handleMessage and read by onDrawFrame on each frame.
	 */
	private float xAngle, yAngle;
	private double pitch;
	/**
	 * True while pitch or roll exceeds 5 degrees; it reaches the quads only when isCanAutoMove is
	 * set.
	 */
	private boolean move;
	private final boolean isCanAutoMove;

	/**
	 * Setting this true makes onDrawFrame run three rise-and-fall cycles of delta, after which
	 * onDrawFrame clears it again.
	 */
	public boolean autoScalf;

	public ParallaxWallpaperRenderer(Context context) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initSensor();
		isCanAutoMove = context.getResources().getBoolean(R.bool.automove);
		sens = LwpConstants.sens;
		resents = LwpConstants.resents;
		resents2 = LwpConstants.resents2;
	}

	/**
	 * The gyroscope is registered at the fastest rate because each of its events is integrated
	 * over time; the other two sensors only feed the move threshold.
	 */
	private void initSensor() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroscopeSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

		sensorManager.registerListener(this, gyroscopeSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this, magneticSensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, accelerometerSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * If the previous frame began 8 ms ago, the thread sleeps 12 ms. A duration of 0 or of at
	 * least 20 ms gives no sleep, and so does the very first frame, since Start_Time starts at 0.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		End_Time = System.currentTimeMillis();
		duration = (End_Time - Start_Time);
		if (duration > 0l && duration < Standard_Time) {
			try {
				Thread.sleep(Standard_Time - duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Start_Time = System.currentTimeMillis();

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Without autoScalf, delta climbs by 0.001 per frame and is clamped at 0.05, so a reset
		// delta of 0 reaches the cap in about 50 frames.
		if (!autoScalf) {
			if (delta >= 0.05f) {
				delta = 0.05f;
			} else {
				delta = delta + 0.001f;
			}
		} else {
			// An even step count raises delta to 0.05 and then decrements the count; an odd count
			// lowers delta to 0 and then decrements. Starting from 6, that is three up-and-down
			// cycles, after which the count resets to 6 and the flag clears.
			if (autoScalfSteps > 0) {
				if (autoScalfSteps % 2 == 0) {
					if (delta >= 0.05f) {
						delta = 0.05f;
						autoScalfSteps--;
					} else {
						delta = delta + 0.001f;
					}
				} else {
					// Using <= rather than == absorbs float drift below zero after repeated 0.001
					// subtractions.
					if (delta <= 0) {
						delta = 0.0f;
						autoScalfSteps--;
					} else {
						delta = delta - 0.001f;
					}
				}
			} else {
				autoScalfSteps = 6;
				autoScalf = false;
			}
		}

		// Layers are drawn in list order, so higher indices paint over lower ones wherever
		// blending leaves them opaque. Layer 0 takes the full angles, and layers 1 and 2 take them
		// scaled by resents and resents2.
		int size = layers.size();
		for (int i = 0; i < size; i++) {
			Quad quad = layers.get(i);
			quad.setIndex(i);
			if (isCanAutoMove) {
				quad.setMove(move);
			}
			quad.setDelta(delta);
			if (i == 0) {
				quad.setOffsetX(xAngle);
				quad.setOffsetY(yAngle);
			} else if (i == 1) {
				quad.setOffsetX(xAngle * resents);
				quad.setOffsetY(yAngle * resents);
			} else if (i == 2) {
				quad.setOffsetX(xAngle * resents2);
				quad.setOffsetY(yAngle * resents2);
			}
			quad.draw(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// NOTE: The width and height values that you use from here on out
		// will be the width and height that your background will be rendered
		// at. This can be different from the physical screen size.
		this.width = width;
		this.height = height;
		// Passing height as bottom and 0 as top makes the projection use pixel units with the
		// origin at the top-left and y pointing down.
		gl.glViewport(0, 0, this.width, this.height);

		// Set the current matrix to be the projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -100, 100);
		// Go back to the default matrix mode
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_CULL_FACE);
		Matrix.setIdentityM(mCurrMatrix, 0);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		// Standard alpha blending lets transparent areas of upper layers show the layers beneath
		// them.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Enable perspectives
		GLU.gluPerspective(gl, 0, (float) width / (float) height, 0.1f,
				1000.0f);

		// Must come after this.height is assigned, because resizeLayers derives its scale factor
		// from it.
		resizeLayers();
	}

	/**
	 * Capabilities are reloaded before reloadLayers because the texture loader was built with
	 * them. gl is stored first because reloadLayers skips all work while it is null.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		this.visible = true;
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Set the background color to black ( rgba ).
		gl.glClearColor(0, 0, 0, 0);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// Really nice perspective calculations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glDisable(GL10.GL_DITHER);
		// Load the hardware capabilities
		capabilities.reload(gl);

		// Load the textures
		try {
			// A failure here is only logged, which can leave layers empty so that frames draw
			// nothing but the clear color.
			this.reloadLayers();
		} catch (IOException e) {
			Log.e(TAG, "Error loading textures", e);
		}
		// Set our delta for Parallax scrolling
		delta = 0;
	}

	/**
	 * Reads slot one from assets or, when APP_FOR_DESIGN is set, from the filesystem. It returns
	 * null when the path is empty or the file is absent. String.isEmpty needs API 9, which is why
	 * the method carries the Gingerbread target.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Bitmap loadBitamp1() {
		Bitmap bitmap = null;
		// load bitmap
		if (!LwpConstants.APP_FOR_DESIGN) {

			if (!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE)) {
				bitmap = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
			}
		} else {
			if (!LwpConstants.WALL_PAPER_IMAGE_PATH_ONE.isEmpty()) {
				File file = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
				if (file.exists()) {

					bitmap = deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_ONE);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Same as loadBitamp1, but for slot two.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Bitmap loadBitamp2() {
		Bitmap bitmap = null;
		// load bitmap
		if (!LwpConstants.APP_FOR_DESIGN) {

			if (!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO)) {
				bitmap = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
			}
		} else {
			if (!LwpConstants.WALL_PAPER_IMAGE_PATH_TWO.isEmpty()) {
				File file = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
				if (file.exists()) {

					bitmap = deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_TWO);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Same as loadBitamp1, but for slot three.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Bitmap loadBitamp3() {
		Bitmap bitmap = null;
		// load bitmap
		if (!LwpConstants.APP_FOR_DESIGN) {

			if (!TextUtils.isEmpty(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE)) {
				bitmap = getAsset(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
			}
		} else {
			if (!LwpConstants.WALL_PAPER_IMAGE_PATH_THREE.isEmpty()) {
				File file = new File(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
				if (file.exists()) {

					bitmap = deresouceFromBM(LwpConstants.WALL_PAPER_IMAGE_PATH_THREE);
				}
			}
		}
		return bitmap;
	}

	/**
	 * If opening the asset fails, the error is printed and the stream stays null before decoding.
	 * The stream is closed only after the decode has finished reading it.
	 */
	public Bitmap getAsset(String fileName) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		InputStream istr = null;
		try {
			istr = assetManager.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		bitmap = BitmapFactory.decodeStream(istr, null, options);
		if (istr != null) {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 从文件系统加载图片
	 */

	private Bitmap deresouceFromBM(String filepath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opts);

		if (Runtime.getRuntime().maxMemory() / 1048576 >= 24) {

			opts.inSampleSize = 1;
		} else {
			opts.inSampleSize = 2;
		}

		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		return BitmapFactory.decodeFile(filepath, opts);
	}

	/**
	 * Clears the old layers and textures before loading, so a call replaces everything. The nested
	 * checks compact the results: if only images two and three exist, they become keys 0 and 1 and
	 * yield two quads.
	 */
	public void reloadLayers() throws IOException {

		if (gl != null) {

			layers.clear();
			// Release any bound texture previously held
			textureLoader.clear(gl);

			bitmapHashMap.clear();

			Bitmap tempBmp1 = loadBitamp1();
			Bitmap tempBmp2 = loadBitamp2();
			Bitmap tempBmp3 = loadBitamp3();

			if (null != tempBmp1) {
				bitmapHashMap.put(0, tempBmp1);
				if (null != tempBmp2) {
					bitmapHashMap.put(1, tempBmp2);
					if (null != tempBmp3) {
						bitmapHashMap.put(2, tempBmp3);
					}
				} else {
					if (null != tempBmp3) {
						bitmapHashMap.put(1, tempBmp3);
					}
				}
			} else {
				if (null != tempBmp2) {
					bitmapHashMap.put(0, tempBmp2);
					if (null != tempBmp3) {
						bitmapHashMap.put(1, tempBmp3);
					}
				} else {
					if (null != tempBmp3) {
						bitmapHashMap.put(0, tempBmp3);
					}
				}
			}

			// Create one quad per loaded bitmap
			for (int index = 0; index < bitmapHashMap.size(); index++) {
				Quad quad = new Quad(context);

				// Load information like texture width/height
				Texture t = textureLoader.loadTexture(gl,
						bitmapHashMap.get(index));

				// Set the quad texture
				quad.setTexture(t);

				quad.setScreenWidth(screenWidth);
				quad.setScreenHeight(screenHeight);

				// The list was cleared and index rises by one each pass, so this insert always
				// appends.
				layers.add(index, quad);
			}

			// Resets every layer's horizontal page offset to 0 after a reload.
			onOffsetsChanged(0, 0, 0, 0, 0, 0);
		}
	}

	/**
	 * Half-cycles still to run in the autoScalf animation: an even value means delta is rising, an
	 * odd value means it is falling.
	 */
	private int autoScalfSteps = 6;

	/**
	 * Decode a bitmap from resources, sampled down when little memory is
	 * available.
	 * 
	 * @param res
	 *            The resources object containing the image data
	 * @param resId
	 *            The resource id of the image data
	 * @return The decoded bitmap
	 */

	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Uses the same heap rule as deresouceFromBM: full size at a heap limit of 24 MiB or more,
		// otherwise half of each dimension.
		if (Runtime.getRuntime().maxMemory() / 1048576 >= 24) {

			options.inSampleSize = 1;
		} else {
			options.inSampleSize = 2;
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Returns the input unchanged when the angle is 0 or the bitmap is null. Otherwise it returns
	 * a copy rotated about the centre and recycles the original, so callers must drop their
	 * reference to the input.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotateOrientation) {

		Bitmap offsetBmp = bitmap;
		if (rotateOrientation != 0 && bitmap != null) {
			android.graphics.Matrix m = new android.graphics.Matrix();
			m.setRotate(rotateOrientation, bitmap.getWidth() / 2,
					bitmap.getHeight() / 2);
			offsetBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);

			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return offsetBmp;
	}

	/**
	 * Sets whether the renderer is visible.
	 * 
	 * @param visible
	 *            true if this renderer is visible, otherwise false
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Unregisters this listener from every sensor and recycles each stored bitmap. It nulls the
	 * layer list, map and loader, so it must be the last call on this renderer.
	 */
	@Override
	public void release() {
		sensorManager.unregisterListener(this);

		if (bitmapHashMap != null) {
			Iterator<Integer> bitmapIndex = bitmapHashMap.keySet().iterator();
			while (bitmapIndex.hasNext()) {
				Integer key = bitmapIndex.next();
				Bitmap rel_bmp = bitmapHashMap.get(key);
				rel_bmp.recycle();
			}

			bitmapHashMap.clear();
			bitmapHashMap = null;
		}

		if (textureLoader != null) {
			textureLoader.clear(gl);
			textureLoader = null;
		}

		if (layers != null) {
			layers.clear();
			layers = null;
		}
	}

	/**
	 * Resize the layers to match the new width and height of the render view.
	 * This is used both initially, and if the screen is rotated (for example).
	 */
	public void resizeLayers() {
		// Each quad keeps its bitmap's aspect ratio. For example, a surface height of 1920 and a
		// 1000x2400 bitmap give x = 0.8, so the quad becomes 800x1920.
		for (Quad quad : layers) {
			// Maintain the texture aspect ratio when resizing
			Texture texture = quad.getTexture();
			int h = texture.getBitmapHeight();
			float x = ((float) this.height) / h;
			quad.setHeight(this.height);
			quad.setWidth(quad.getTexture().getBitmapWidth() * x);
		}
	}

	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Pitch is atan2(y, sqrt(z² + x²)) in degrees; a phone held upright, with y near 9.8 and x
		// and z near 0, gives about 90.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = event.values;
			double upDown = accelerometerValues[1];
			double fowardBack = accelerometerValues[2];
			double leftRight = accelerometerValues[0];
			double combined = Math.sqrt((fowardBack * fowardBack)
					+ (leftRight * leftRight));
			pitch = Math.toDegrees(Math.atan2(upDown, combined));

		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticFieldValues = event.values;

		} else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// The first gyroscope event only records its timestamp. After that, each rate in rad/s
			// is multiplied by the elapsed seconds; for example, 0.5 rad/s over 20,000,000 ns
			// gives dT = 0.02 and adds 0.01 rad, about 0.57 degrees.
			if (timestamp != 0) {
				final float dT = (event.timestamp - timestamp) * NS2S;
				accValues[0] += event.values[0] * dT;
				accValues[1] += event.values[1] * dT;
				accValues[2] += event.values[2] * dT;

				float angleX = (float) Math.toDegrees(accValues[0]);
				float angleY = (float) Math.toDegrees(accValues[1]);
				float angleZ = (float) Math.toDegrees(accValues[2]);

				SensorInfo sensorInfo = new SensorInfo();
				// The axes are swapped on purpose: rotation about the device's y axis becomes the
				// horizontal angle, and rotation about its x axis becomes the vertical angle.
				sensorInfo.setSensorX(angleY);
				sensorInfo.setSensorY(angleX);
				sensorInfo.setSensorZ(angleZ);

				Message message = new Message();
				message.what = 101;
				message.obj = sensorInfo;
				mHandler.sendMessage(message);
			}
			timestamp = event.timestamp;
		}

		// Runs on every sensor event, gyroscope included, using the latest stored accelerometer
		// and magnetic arrays.
		calculateOrientation();
	}

	/**
	 * values[1] is pitch and values[2] is roll, both converted to degrees. For example, a pitch of
	 * -3 and a roll of 8 set move to true, because 8 exceeds the threshold of 5.
	 */
	private void calculateOrientation() {

		float[] values = new float[3];
		float[] R = new float[9];
		SensorManager.getRotationMatrix(R, null, accelerometerValues,
				magneticFieldValues);
		SensorManager.getOrientation(R, values);
		// 要经过一次数据格式的转换，转换为度
		values[0] = (float) Math.toDegrees(values[0]);
		float smooth_sensor_x = (float) Math.toDegrees(values[1]);
		float smooth_sensor_y = (float) Math.toDegrees(values[2]);
		// 只有角度超过阈值才移动
		if (Math.abs(smooth_sensor_x) > 5 || Math.abs(smooth_sensor_y) > 5) {
			move = true;
		} else {
			move = false;
		}

	}

	/**
	 * Handles only message 101. It scales the integrated angles by sens into the offsets that
	 * onDrawFrame reads; if sens were 2, a 10-degree rotation would give an offset of 20.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				SensorInfo sensorInfo = (SensorInfo) msg.obj;
				float sensorY = sensorInfo.getSensorY();
				float sensorX = sensorInfo.getSensorX();

				xAngle = sens * sensorX;
				yAngle = sens * sensorY;
				break;
			}
		}
	};

	private double[] motion = { 0.0, 0.0, 0.0 };
	/**
	 * Converts nanosecond sensor timestamps into seconds.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	float chaX, chaY, chaZ;
	float oldXAngle, oldYAngle, oldZAngle;
	/**
	 * Time of the last gyroscope event; 0 means no event has arrived yet, so nothing is
	 * integrated.
	 */
	private long timestamp;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "onAccuracyChanged: ");
	}

	/**
	 * 设置偏移，会调用各图层的设置偏移的方法
	 */
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {

		// Only the horizontal page offset reaches the layers; all the other parameters are
		// ignored.
		for (Quad quad : layers) {
			quad.setxPageOffset(xOffset);
		}

	}
}

/*
 * Runs the live wallpaper service and builds one of seven wallpaper engines, chosen by a fixed
 * engine type code, all of which share this service's state. On creation it reports whether the
 * device has a gyroscope (only while the first-open flag is set), caches that check, registers a
 * time-tick receiver and starts the heartbeat service; destruction unregisters the receiver. Every
 * engine except the GIF engine calls sendActiveEvent on each visibility change, and that method
 * sends an "Alive_daily" event at most once per new day together with a running active-day count.
 * GL engines leave drawing to renderers that the GL base class drives continuously, while the
 * canvas engines schedule their own redraws on a Handler and cancel them when hidden or when the
 * surface is destroyed.
 */
package mobi.rennovik.ezweather.lwplib.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwp.commonlib.time.TimeReceiver;
import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.lwplib.activity.MainActivity;
import mobi.rennovik.ezweather.lwplib.contants.LwpConstants;
import mobi.rennovik.ezweather.lwplib.renderer.NewParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.renderer.ParallaxWallpaperRenderer;
import mobi.rennovik.ezweather.lwplib.sensor.SensorWallpaperRender;
import mobi.rennovik.ezweather.lwplib.view.BaseCustomSurface;
import mobi.rennovik.ezweather.lwplib.view.BaseGlSurface;
import mobi.rennovik.ezweather.lwplib.view.CameraView;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class BaseWallpaper extends GLWallpaperService {
    public static final String TAG = "GLWallpaperService";
    /**
     * The service itself, assigned in onCreate; engines read it through the outer instance to
     * build renderers and to report activity, so it is null until onCreate has run.
     */
    private BaseWallpaper mContext;
    private TimeReceiver timeReceiver;
    private LockerPreferences lwpPreference;
    /**
     * Kept equal to the stored timestamp in onCreate and sendActiveEvent; the once-a-day check
     * reads the preference directly, not this field.
     */
    private long lastSendActiveEventTime;
    /**
     * Cached once in onCreate; NewParallaxEngine uses it to pick its renderer and to route pause,
     * resume and destroy calls to that renderer.
     */
    private boolean isHaveGyroScope;

    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        mContext = this;
        // ACTION_TIME_TICK is broadcast once a minute and is only delivered to receivers
        // registered at runtime, which is why it is registered here and not in a manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeReceiver = new TimeReceiver();
        lwpPreference = new LockerPreferences(mContext);
        // The flag is only read here, so the gyroscope event is sent on every service creation for
        // as long as the preference reports a first open.
        if (lwpPreference.getFirstOpenAppStatus()) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (LwpUtils.isHaveGyroScope(this)) {
                map.put("haveGyro", "true");
            } else {
                map.put("haveGyro", "false");
            }
            LwpStatistics.sendEvent(this, "gyroscope", map);
        }
        // Computed apart from the reporting branch so the field is set even when no event is sent.
        isHaveGyroScope = LwpUtils.isHaveGyroScope(mContext);
        lastSendActiveEventTime = lwpPreference.getLastSendActiveEventTime();
        // Paired with unregisterReceiver in onDestroy; both use the same context and receiver
        // instance.
        mContext.registerReceiver(timeReceiver, filter);
        Intent intent = new Intent(mContext, LwpHeartService.class);
        // Runs on every creation of the service; for a service that is already running,
        // startService only delivers another start command.
        mContext.startService(intent);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        Engine engine = null;
        // engine type codes: 1 parallax, 2 camera, 3 video, 4 gyroscope parallax,
        // 5 custom surface view, 6 custom GL surface view, 7 custom gif
        switch (LwpConstants.ENGINE_TYPE_CODE) {
            case 1: {
                engine = new ParallaxEngine(this);
                break;
            }
            case 2: {
                engine = new CameraEngine();
                break;
            }
            case 3: {
                engine = new VideoEngine();
                break;
            }
            case 4: {
                engine = new NewParallaxEngine(this);
                break;
            }
            case 5: {
                engine = new CustomSurfaceEngine();
                break;
            }
            case 6: {
                engine = new CustomGlEngine();
                break;
            }
            case 7: {
                engine = new CustomGifEngine();
                break;
            }
            default: {
                break;
            }
        }

        return engine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeReceiver != null) {
            mContext.unregisterReceiver(timeReceiver);
        }
    }

    /**
     * GL engine that renders ParallaxWallpaperRenderer continuously, forwards visibility and
     * launcher scroll offsets to it, and sets the renderer's autoScalf flag when a press is held
     * long enough.
     */
    class ParallaxEngine extends GLWallpaperService.GLEngine {

        ParallaxWallpaperRenderer renderer;
        private Timer timer;
        private boolean isLongClickModule;
        private float startX;
        private float startY;

        ParallaxEngine(BaseWallpaper wallParallaxService) {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            renderer = new ParallaxWallpaperRenderer(wallParallaxService.mContext);
            // The renderer is set before the render mode, the order the GL wallpaper base class
            // expects, as with GLSurfaceView.
            setRenderer(renderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);

            IntentFilter screenStateFilter = new IntentFilter("com.renrafen.intent.UNLOCKED");
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);

            // Without this the framework never calls onTouchEvent, and the long-press handling
            // below would not run.
            setTouchEventsEnabled(true);
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate: WallParallaxEngine");
        }


        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
            // The renderer is nulled after release; onOffsetsChanged checks for null because
            // offset calls can still arrive.
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        public void onSurfaceChanged(final SurfaceHolder holder, final int format,
                final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Called for both showing and hiding; the daily check inside sendActiveEvent turns
            // repeated calls into no-ops within the same day.
            sendActiveEvent(mContext);
            renderer.setVisible(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A static flag on MainActivity gates every touch, including the super call at the
            // end.
            if (!MainActivity.isCanTouch) {
                return;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    System.out.println("ACTION_DOWN");
                    startX = event.getX();
                    startY = event.getY();
                    // A new Timer is created on each press and cancelled on release; its task runs
                    // on the timer's own background thread, so isLongClickModule is written from
                    // that thread and read on the touch thread.
                    timer = new Timer();
                    // pressing for two seconds switches to long-click mode
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isLongClickModule = true;
                        }
                    }, 2000);

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    isLongClickModule = false;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    System.out.println("ACTION_UP");
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The timer is cancelled once the finger moves more than 10 px from the press
                    // point. Example: from (100,100) to (106,108) the distance is sqrt(36+64) =
                    // 10, which is not over 10, so the timer stays; one more pixel of movement
                    // cancels it.
                    if (Math.sqrt((event.getX() - startX) * (event.getX() - startX) + (event.getY() - startY) * (event.getY() - startY)) > 10) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    // After the two-second timer has fired, every later move sets autoScalf;
                    // ACTION_UP clears isLongClickModule but leaves autoScalf as it was set.
                    if (isLongClickModule) {
                        renderer.autoScalf = true;
                    }
                    break;
                }
            }

            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            Log.d(TAG, "onOffsetsChanged: " + xOffset + "=" + yOffset + "=" + xOffsetStep + "=" + yOffsetStep + "=" + xPixelOffset + "=" + yPixelOffset);
            // The base GL engine handles the offsets first; the renderer then receives the same
            // six values unchanged.
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if(renderer != null) {
                renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }
    }

    /**
     * Plays a looping video asset on the wallpaper surface, muted at start, with volume switched
     * by broadcasts that carry an int extra under KEY_ACTION.
     */
    class VideoEngine extends WallpaperService.Engine{
        private MediaPlayer mMediaPlayer;
        private BroadcastReceiver mVideoParamsControlReceiver;

        public static final int ACTION_VOICE_SILENCE = 110;
        public static final int ACTION_VOICE_NORMAL = 111;
        public static final String VIDEO_PARAMS_CONTROL_ACTION = "com.zhy.livewallpaper";
        public static final String KEY_ACTION = "action";

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d("++++", "VideoEngine#onCreate");

            IntentFilter intentFilter = new IntentFilter(VIDEO_PARAMS_CONTROL_ACTION);
            mVideoParamsControlReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    Log.d("++++", "onReceive");
                    // A missing extra yields -1, which matches neither case, so the broadcast is
                    // ignored; 110 mutes and 111 sets both channels to full volume. Without a
                    // surface there is no player, and the broadcast is ignored too.
                    if (mMediaPlayer == null) {
                        return;
                    }
                    int action = intent.getIntExtra(KEY_ACTION, -1);
                    switch (action)
                    {
                        case ACTION_VOICE_SILENCE:
                            mMediaPlayer.setVolume(0, 0);
                            break;
                        case ACTION_VOICE_NORMAL:
                            mMediaPlayer.setVolume(1, 1);
                            break;
                    }
                }
            };
            // Registered once per engine in onCreate and unregistered in onDestroy before the base
            // class tears the engine down.
            registerReceiver(mVideoParamsControlReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            Log.d("++++", "VideoEngine#onDestroy");

            unregisterReceiver(mVideoParamsControlReceiver);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("++++", "VideoEngine#onVisibilityChanged visible = " + visible);

            sendActiveEvent(mContext);
            // The player exists only between onSurfaceCreated and onSurfaceDestroyed; outside that
            // window a visibility change only reports activity.
            if(mMediaPlayer != null) {
                if (visible) {
                    mMediaPlayer.start();
                } else {
                    mMediaPlayer.pause();
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d("++++", "VideoEngine#onSurfaceCreated ");
            super.onSurfaceCreated(holder);
            // A fresh player is made for each surface and released in onSurfaceDestroyed, so the
            // player's lifetime follows the surface.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setSurface(holder.getSurface());
            try {
                AssetManager assetMg = getApplicationContext().getAssets();
                // AssetManager.openFd works only for assets stored uncompressed; the start offset
                // and length are passed because the descriptor points into the package file, not
                // at a standalone video file.
                AssetFileDescriptor fileDescriptor = assetMg.openFd(LwpConstants.videoName);
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                fileDescriptor.close();
                mMediaPlayer.setLooping(true);
                // Playback starts silent; only an ACTION_VOICE_NORMAL broadcast turns sound on.
                mMediaPlayer.setVolume(0, 0);
                // prepare() blocks until the source is ready; any failure in this block is printed
                // and the player is left created but not started.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("++++", "VideoEngine#onSurfaceChanged ");
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d("++++", "VideoEngine#onSurfaceDestroyed ");
            super.onSurfaceDestroyed(holder);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Shows a CameraView and repaints it every 5 seconds while visible, opening the camera when
     * the wallpaper is shown and releasing it when hidden.
     */
    private class CameraEngine extends Engine {
        private String TAG = "CameraEngine";
        private boolean visible = true;
        private CameraView view;
        /**
         * The Handler binds to the looper of the thread that constructs the engine, so drawView
         * runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable viewRunner = new Runnable() {
            public void run() {
                drawView();
            }
        };

        public CameraEngine() {
            Log.e(TAG, "CameraEngine");
            view = new CameraView(getBaseContext(), getSurfaceHolder());
            // The first repaint is queued from the constructor, before any visibility callback has
            // arrived.
            handler.post(viewRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(TAG, "onVisibilityChanged:" + visible);
            this.visible = visible;

            sendActiveEvent(mContext);
            if (visible) {
                // The camera is reopened on each show and released on each hide, and the repaint
                // loop is started or stopped to match.
                view.createCamera();
                handler.post(viewRunner);
            } else {
                view.releaseCamera();
                handler.removeCallbacks(viewRunner);
            }
        }

        public void onDestroy() {
            Log.e(TAG, "Engine onDestroy");
            view.releaseCamera();
            super.onDestroy();
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            // Clearing visible here makes any drawView that still runs skip scheduling the next
            // repaint.
            this.visible = false;
            handler.removeCallbacks(viewRunner);
        }

        private void drawView() {
            Log.e(TAG, "drawView");
            // Format -1 and the view's own size are passed so the view repaints itself through its
            // surfaceChanged path.
            view.surfaceChanged(getSurfaceHolder(), -1, view.getWidth(), view.getHeight());
            // Pending runs are removed before re-posting so only one repaint is ever queued, even
            // when drawView is reached from both the constructor and onVisibilityChanged.
            handler.removeCallbacks(viewRunner);
            if (visible)
                handler.postDelayed(viewRunner, 5000);
        }

    }

    /**
     * Hosts a BaseCustomSurface supplied through LwpUtils, forwards surface, visibility and touch
     * events to it, and asks it to redraw every refreshTime milliseconds while visible.
     */
    private class CustomSurfaceEngine extends Engine {
        private String TAG = "CustomSurfaceEngine";
        private boolean visible = true;
        private BaseCustomSurface customView;
        private final Handler handler = new Handler();
        private long refreshTime;
        private final Runnable viewRunner = new Runnable() {
            public void run() {
                drawView();
            }
        };

        public CustomSurfaceEngine() {
            Log.e(TAG, "CustomSurfaceEngine");
            customView = (BaseCustomSurface) LwpUtils.getLwpSurfacView(getBaseContext(), "getCustomSurface");
            // A refresh time of 0 from the view is treated as unset and replaced with 5000 ms.
            refreshTime = customView.getRefeshTime();
            if (refreshTime == 0) {
                refreshTime = 5000;
            }
            handler.post(viewRunner);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(TAG, "onVisibilityChanged:" + visible);
            this.visible = visible;
            sendActiveEvent(mContext);
            // The view receives the base engine's isVisible() value, while the local flag set
            // above controls rescheduling.
            customView.onVisibilityChanged(isVisible());
            if (visible) {
                handler.post(viewRunner);
            } else {
                handler.removeCallbacks(viewRunner);
            }
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            customView.surfaceCreated(holder);
        }

        public void onDestroy() {
            Log.e(TAG, "Engine onDestroy");
            super.onDestroy();
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(viewRunner);
            // The repaint loop is stopped before the view learns its surface is gone, so no queued
            // redraw reaches a destroyed surface.
            customView.surfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            customView.onCustomTouchEvent(event);
        }

        private void drawView() {
            Log.e(TAG, "drawView");
            // Removing before posting keeps at most one redraw pending; with refreshTime 5000 the
            // view redraws every 5 seconds until it is hidden.
            handler.removeCallbacks(viewRunner);
            customView.surfaceChanged(getSurfaceHolder(), -1, customView.getWidth(), customView.getHeight());
            if (visible) {
                handler.postDelayed(viewRunner, refreshTime);
            }
        }

    }

    /**
     * GL engine whose renderer is a BaseGlSurface supplied through LwpUtils; besides rendering,
     * the renderer receives visibility and touch events through its custom hooks.
     */
    class CustomGlEngine extends GLEngine{

        BaseGlSurface renderer;

        CustomGlEngine() {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            // The object returned for the name "getGlSurface" is cast to BaseGlSurface, so it must
            // be that type or construction fails with a ClassCastException.
            renderer = (BaseGlSurface) LwpUtils.getLwpGlSurface(getBaseContext(), "getGlSurface");
            setRenderer(renderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            setTouchEventsEnabled(true);
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate: WallParallaxEngine");
        }


        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        public void onSurfaceChanged(final SurfaceHolder holder, final int format,
                final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            sendActiveEvent(mContext);
            // This override does not call super, so the renderer's own hook is the only visibility
            // handling apart from the activity report.
            renderer.onCustomVisibilityChanged(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            renderer.onCustomTouchEvent(event);
        }
    }

    /**
     * Draws a background image scaled to the screen on every frame and, while a finger is down,
     * overlays an animated GIF centred on the touch point, redrawing every frameDuration
     * milliseconds on the engine's Handler.
     */
    class CustomGifEngine extends Engine {

        CustomGifEngine() {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            setTouchEventsEnabled(true);
            handler = new Handler();
        }

        // engine
        private SurfaceHolder holder;
        private int phoneWidth, phoneHeight;
        private boolean visible;
        private Handler handler;

        // gif
        private Movie movie; // GIF 数据
        private int movieWidth, movieHeight; // 图像裁剪的宽度和高度
        private Bitmap bitmap;
        private Bitmap scaledBitmap;
        private Canvas canvas;

        private boolean hasVirtualkey;
        private float scaleX;
        private float scaleY;
        /**
         * At 20 ms per frame the loop aims for about 50 redraws per second.
         */
        private final int frameDuration = 20;

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            phoneWidth = dm.widthPixels;
            // The height is read before any correction.
            phoneHeight = dm.heightPixels;
            int statusBarHeigh = ToolUtils.getStatusBarHeight(mContext);
            hasVirtualkey = ToolUtils.checkDeviceHasNavigationBar(mContext);
            if (hasVirtualkey) {
                // When a navigation bar is detected the height grows by twice the status bar
                // height. Example: a 1920 px height with a 60 px status bar becomes 2040.
                phoneHeight += statusBarHeigh * 2;
            }
            try {
                try (InputStream gifStream = getResources().getAssets().open(LwpConstants.gifName)) {
                    movie = Movie.decodeStream(gifStream);
                }
                movieWidth = movie.width();
                movieHeight = movie.height();
                try (InputStream bgStream = getResources().getAssets().open(LwpConstants.gifBg)) {
                    bitmap = BitmapFactory.decodeStream(bgStream);
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // Each axis is scaled on its own, so the aspect ratio is not kept. Example: a
                // 540x1020 background on a 1080x2040 screen gives scaleX = scaleY = 2.0.
                scaleX = phoneWidth / (float) w;
                scaleY = phoneHeight / (float) h;
                matrix.postScale(scaleX, scaleY);
                // scaledBitmap is the screen-sized copy drawn every frame; the unscaled bitmap is
                // kept until onDestroy recycles both.
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            } catch (IOException e) {
                Log.d("GIF", "Could not load asset");
            }
            Log.d(TAG, "onCreate: WallParallaxEngine");
        }

        /**
         * rawX and rawY hold only the ACTION_DOWN position; scheduled frames always redraw there,
         * and move positions are drawn only by the direct call from onTouchEvent.
         */
        private float rawX, rawY;
        private boolean isOnTouch = false;
        private boolean isUp = false;

        private Runnable drawGIF = new Runnable() {

            @Override
            public void run() {
                draw(rawX, rawY);
            }
        };

        private void draw(float x, float y) {

            // When hidden, nothing is drawn and no next frame is scheduled, which is how the loop
            // stops.
            if (visible) {
                try {
                    canvas = holder.lockCanvas();
                    // This return is inside the try block, so it also skips scheduling the next
                    // frame; the loop resumes only after a later visibility change or touch.
                    if (canvas == null || phoneHeight == 0 || phoneWidth == 0)
                        return;

                    canvas.save();

                    canvas.drawBitmap(scaledBitmap, 0, 0, new Paint());
                    if (isOnTouch) {
                        Matrix matrix = new Matrix();
                        // The canvas is scaled so the movie fills the screen, and the touch point
                        // is divided by the scale and shifted by half the movie size to centre it.
                        // Example: phoneWidth 1080, movieWidth 360 gives sx 3; a touch at x 540
                        // becomes 540/3 - 180 = 0.
                        float sx = phoneWidth * 1f / movieWidth;
                        float sy = phoneHeight * 1f / movieHeight;
                        matrix.setScale(sx, sy);
                        canvas.setMatrix(matrix);
                        movie.draw(canvas, x / sx - movieWidth / 2, y / sy - movieHeight / 2);
                    }
                    // isUp is set on the first ACTION_UP and is not cleared anywhere in this
                    // class, so every later frame takes this branch as well; colour 0 is fully
                    // transparent in ARGB.
                    if (isUp) {
                        Paint paint = new Paint();
                        paint.setColor(0); // 设置画笔颜色为透明
                        movie.draw(canvas, x, y, paint);
                    }
                    holder.unlockCanvasAndPost(canvas); // 更新屏幕显示内容
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The movie time is the wall clock modulo the GIF length, so the animation loops.
                // Example: with a 1000 ms duration, a clock ending in 5250 ms selects frame time
                // 250. A zero duration is skipped because the modulo would throw.
                if (movie.duration() != 0)
                    movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
                // Removing before posting keeps one pending frame, even when draw is also called
                // directly from touch events.
                handler.removeCallbacks(drawGIF);
                handler.postDelayed(drawGIF, frameDuration);
            }
        }

        public void onDestroy() {

            Log.d(TAG, "onDestroy: ");
            // The frame loop is stopped before the bitmaps are recycled, so no queued frame draws
            // a recycled bitmap.
            handler.removeCallbacks(drawGIF);

            if (null != scaledBitmap) {
                scaledBitmap.recycle();
            }
            if (null != bitmap) {
                bitmap.recycle();
            }
            super.onDestroy();
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        public void onSurfaceChanged(final SurfaceHolder holder, final int format,
                final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // draw reads this flag, so hiding both removes the queued frame and stops any frame
            // already running from rescheduling.
            this.visible = visible;

            if (visible) {
                handler.post(drawGIF);
            } else {
                handler.removeCallbacks(drawGIF);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            int cmd = event.getAction(); // 获得事件类型
            switch (cmd) {
                case MotionEvent.ACTION_DOWN:
                    rawX = event.getRawX(); // 获取点击时的X坐标
                    rawY = event.getRawY(); // 获取点击时的Y坐标
                    isOnTouch = true;
                    // The touch frame is drawn at once instead of waiting up to 20 ms for the
                    // loop.
                    draw(rawX, rawY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getRawX(); // 获取点击时的X坐标
                    float moveY = event.getRawY(); // 获取点击时的Y坐标
                    isOnTouch = true;
                    draw(moveX, moveY);
                    break;
                case MotionEvent.ACTION_UP:
                    isOnTouch = false;
                    isUp = true;
                    // The pending frame is dropped and one more frame is drawn at the down
                    // position; because draw re-posts while visible, the loop keeps running after
                    // the finger lifts.
                    handler.removeCallbacks(drawGIF);
                    draw(rawX, rawY);
                    break;
            }
        }

    }

    /**
     * GL engine that uses NewParallaxWallpaperRenderer on devices with a gyroscope and
     * SensorWallpaperRender otherwise, and forwards pause, resume, visibility and scroll offsets
     * to whichever renderer it built.
     */
    class NewParallaxEngine extends GLWallpaperService.GLEngine {

        NewParallaxWallpaperRenderer renderer;
        SensorWallpaperRender sensorRender;

        NewParallaxEngine(BaseWallpaper wallParallaxService) {
            super();
            Log.d(TAG, "WallParallaxEngine: 实例化Engine");
            // Exactly one of renderer and sensorRender is created here, and the other stays null
            // for the engine's lifetime; the forwarding methods rely on that.
            if (isHaveGyroScope) {
                renderer = new NewParallaxWallpaperRenderer(wallParallaxService.mContext);
                setRenderer(renderer);
            } else {
                sensorRender = new SensorWallpaperRender(wallParallaxService.mContext);
                setRenderer(sensorRender);
            }
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            setTouchEventsEnabled(true);
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }


        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            super.onDestroy();
            // Only the sensor renderer has a release step in this engine, and its field is nulled
            // so later forwarding calls skip it.
            if (!isHaveGyroScope && sensorRender != null) {
                sensorRender.release();
                sensorRender = null;
            }
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The gyroscope flag is checked before the null check, so the sensor renderer is used
            // only when the gyroscope path is not active.
            if (isHaveGyroScope && renderer != null) {
                renderer.onResume();
            } else if (sensorRender != null) {
                sensorRender.onResume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (isHaveGyroScope && renderer != null) {
                renderer.onPause();
            } else if (sensorRender != null) {
                sensorRender.onPause();
            }
        }

        public void onSurfaceChanged(final SurfaceHolder holder, final int format,
                final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d(TAG, "WallParallaxEngine: onVisibilityChanged" + visible);
            sendActiveEvent(mContext);

            // Both fields are null-checked instead of testing the gyroscope flag; because only one
            // is ever set, exactly one renderer is told.
            if (renderer != null) {
                renderer.setVisibile(visible);
            }
            if (sensorRender != null) {
                sensorRender.setVisibile(visible);
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z,
                Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Each renderer receives the launcher's scroll offsets after the base GL engine has
            // handled them.
            if(renderer != null) {
                renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
            if(sensorRender != null) {
                sensorRender.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }

    }

    /**
     * Sends the daily active event. It does nothing unless LwpUtils reports the wallpaper as in
     * use, and it needs lwpPreference, which is null until the service's onCreate has run.
     */
    public void sendActiveEvent(Context context){
        if(!LwpUtils.isWallpaperUsed(context)) return;
        if ( lwpPreference != null){
            // report at most once per day
            if( ToolUtils.isNewDay(lwpPreference.getLastSendActiveEventTime())){
                lwpPreference.updateLastSendActiveEventTime();
                lwpPreference.addActiveDayCode();
                lastSendActiveEventTime = lwpPreference.getLastSendActiveEventTime();
                // The day code is read after addActiveDayCode, so the event carries the updated
                // count.
                long dayCode = lwpPreference.getActiveDayCode();

                HashMap<String,String> map = new HashMap<String, String>();
                map.put("dayCode", String.valueOf(dayCode));
                LwpStatistics.sendEvent(context,"Alive_daily",map);
            }
        }

    }

}

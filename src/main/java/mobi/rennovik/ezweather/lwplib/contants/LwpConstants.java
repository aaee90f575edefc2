package mobi.rennovik.ezweather.lwplib.contants;

/**
 * The wallpaper's settings. Not final, so that a run can pick the engine and the layers.
 */
public class LwpConstants {

    /**
     * The engine BaseWallpaper builds: 1 parallax, 2 camera, 3 video, 4 sensor parallax, 5 custom
     * surface, 6 custom GL surface, 7 GIF.
     */
    public static int ENGINE_TYPE_CODE = 4;

    /**
     * False: the layer paths below are asset names. True: they are files on the device.
     */
    public static boolean APP_FOR_DESIGN = false;

    public static String WALL_PAPER_IMAGE_PATH_ONE = "layer_one.png";
    public static String WALL_PAPER_IMAGE_PATH_TWO = "layer_two.png";
    public static String WALL_PAPER_IMAGE_PATH_THREE = "layer_three.png";

    public static String gifName = "wallpaper.gif";
    public static String gifBg = "wallpaper_gif_bg.png";

    /**
     * The wallpaper's video, also the caller promo's video.
     */
    public static String videoName = "wallpaper.mp4";

    /**
     * How far each layer moves: the back layer by sens, the middle one by resents, the front one
     * by resents2.
     */
    public static float sens = 0.5f;
    public static float resents = 1.0f;
    public static float resents2 = 1.5f;

    /**
     * Damping of each layer's sensor shift in the sensor renderers: the back layer moves least.
     */
    public static float tSensorX_1 = 0.3f;
    public static float tSensorY_1 = 0.3f;
    public static float tSensorX_2 = 0.2f;
    public static float tSensorY_2 = 0.2f;
    public static float tSensorX_3 = 0.1f;
    public static float tSensorY_3 = 0.1f;

    /**
     * How far (dp) the GL viewport starts left of the screen.
     */
    public static float xInitOffset = 50f;
}

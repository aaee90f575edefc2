package mobi.rennovik.ezweather.lwplib.activity;

/**
 * Holds the switch that lets touches reach the parallax wallpaper.
 */
public class MainActivity {

    public static boolean isCanTouch = true;
}

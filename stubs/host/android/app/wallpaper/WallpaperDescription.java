/*
 * Host fix, not app code: Robolectric 4.18's ShadowWallpaperManager names this Android 16 class in
 * its methods, and the SDK 35 runtime lacks it, so WallpaperManager could not load. This empty
 * placeholder on the host's class path lets it load; nothing creates one.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

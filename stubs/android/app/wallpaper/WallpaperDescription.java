/*
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this class, which only exists
 * from SDK 36; without it the first use of WallpaperManager on SDK 35 fails to load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

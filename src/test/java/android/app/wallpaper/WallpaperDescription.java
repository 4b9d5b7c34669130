// Host workaround (tests and the start only): Robolectric 4.18.1's ShadowWallpaperManager names this
// SDK 36 class in its method signatures, and SDK 35's android-all lacks it, so WallpaperManager
// cannot be loaded without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription
{
}

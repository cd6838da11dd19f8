package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 type, which the SDK 35 android-all lacks,
 * so WallpaperManager cannot even load in tests without it. Nothing uses it.
 */
public final class WallpaperDescription {
}

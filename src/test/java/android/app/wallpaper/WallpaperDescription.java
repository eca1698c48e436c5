package android.app.wallpaper;

/**
 * A test-only shim, not the platform class: Robolectric's ShadowWallpaperManager names this API 36
 * type, which android-all 15 lacks. This empty class lets the shadow load; nothing uses it.
 */
public final class WallpaperDescription {
}

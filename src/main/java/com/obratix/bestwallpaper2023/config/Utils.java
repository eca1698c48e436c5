package com.obratix.bestwallpaper2023.config;

/**
 * The wallpaper the user picked last. MainActivity sets these before it starts DetailWallpaper or
 * DetailDownloadWallpaper, which read them.
 */
public class Utils {
    // The picked wallpaper's URL, which DetailWallpaper loads.
    public static String IMAGE_WALL;
    // The picked wallpaper's name, which names the saved file.
    public static String NAME_WALL;
    // The path of the picked saved wallpaper, which DetailDownloadWallpaper loads.
    public static String NAME_WALL_DOWNLOAD;
}

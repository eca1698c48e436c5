/*
 * Holds a wallpaper's title and URL strings, set only by the two-argument constructor and read
 * back through the two getters.
 */
package com.obratix.bestwallpaper2023.model.model;

public class Wallpaper {

    private String wall_title;
    private String wall_url;

    /**
     * Leaves both fields null, and with no setters in this class both getters then return null.
     */
    public Wallpaper() {
    }

    public Wallpaper(String wall_title, String wall_url) {
        this.wall_title = wall_title;
        this.wall_url = wall_url;
    }

    public String getWall_title() {
        return wall_title;
    }

    public String getWall_url() {
        return wall_url;
    }
}

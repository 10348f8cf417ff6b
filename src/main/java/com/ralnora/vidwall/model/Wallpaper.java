package com.ralnora.vidwall.model;

public class Wallpaper {
    public int id;
    public String title;
    public String thumbnailUrl;
    /**
     * Bytes of both orientations on the content server.
     */
    public long downloadSize;
    /**
     * Null for a free wallpaper.
     */
    public String productKey;
}

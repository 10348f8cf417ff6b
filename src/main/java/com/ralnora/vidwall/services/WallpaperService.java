package com.ralnora.vidwall.services;

/**
 * The live wallpaper that Android's wallpaper host binds; each engine it asks for plays the
 * current video.
 */
public class WallpaperService extends android.service.wallpaper.WallpaperService {
    /**
     * Counts the engines created, so each reads a number of its own in onCreate.
     */
    int engineIndex;
    /**
     * The engine last seen visible; cleared when it is destroyed.
     */
    WallpaperEngine engine;

    @Override
    public Engine onCreateEngine() {
        engineIndex++;
        return new WallpaperEngine(this);
    }
}

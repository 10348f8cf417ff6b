/*
 * Accepts file names for one orientation: only names ending in _p when portrait is true, and
 * otherwise only names ending in _l; for example, 1007_p passes only the portrait filter.
 */
package com.ralnora.vidwall.services;

import java.io.File;
import java.io.FilenameFilter;

class OrientationFilter implements FilenameFilter {
    final WallpaperEngine engine;
    final boolean portrait;

    OrientationFilter(WallpaperEngine engine, boolean portrait) {
        this.engine = engine;
        this.portrait = portrait;
    }

    @Override
    public boolean accept(File dir, String name) {
        return (portrait && name.endsWith("_p") || !portrait && name.endsWith("_l"));
    }
}

/*
 * Accepts file names of either orientation, those ending in _p or _l, so ReprocessTask lists every
 * stored video.
 */
package com.ralnora.vidwall.services;

import java.io.File;
import java.io.FilenameFilter;

class VideoNameFilter implements FilenameFilter {
    final ReprocessTask task;

    VideoNameFilter(ReprocessTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith("_p") || name.endsWith("_l");
    }
}

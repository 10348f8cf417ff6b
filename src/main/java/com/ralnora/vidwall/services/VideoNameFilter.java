package com.ralnora.vidwall.services;

import java.io.File;
import java.io.FilenameFilter;

class VideoNameFilter implements FilenameFilter {
    final ReprocessTask engine;

    VideoNameFilter(ReprocessTask engine) {
        this.engine = engine;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith("_p") || name.endsWith("_l");
    }
}

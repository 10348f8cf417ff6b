/*
 * Moves every remaining video from the v directory into the vu directory on a background thread.
 * Names ending in _p or _l are taken; files whose id Product.isErrorCode accepts are renamed
 * unchanged, and the rest are decrypted and their source deleted. At the end it tries to remove
 * the v directory, clears the engine's reprocessing flag and releases the wake lock it was handed.
 */
package com.ralnora.vidwall.services;

import android.os.PowerManager;

import com.ralnora.vidwall.model.Product;
import com.ralnora.vidwall.utils.VidWallUtils;

import java.io.File;

class ReprocessTask implements Runnable {
    final PowerManager.WakeLock wakeLock;
    final WallpaperEngine engine;

    ReprocessTask(WallpaperEngine engine, PowerManager.WakeLock wakeLock) {
        this.engine = engine;
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        File videosDir = new File(engine.service.getFilesDir() + "/v/");
        String[] videoNames = videosDir.list(new VideoNameFilter(this));

        for (String videoName : videoNames) {
            // A file keeps its name and only changes folder, for example v/1014_l becomes
            // vu/1014_l.
            String taintedVideoPath = engine.service.getFilesDir() + "/v/" + videoName;
            String cleanVideoPath = engine.service.getFilesDir() + "/vu/" + videoName;

            File taintedVideo = new File(taintedVideoPath);
            File cleanVideo = new File(cleanVideoPath);
            // Files that already have a vu copy are left untouched, including their v copy.
            if (taintedVideo.exists() && !cleanVideo.exists()) {
                int id = -1;
                try {
                    // The id is the prefix before the first underscore, for example 1014 from
                    // 1014_l; a name without an underscore throws, and id stays -1.
                    id = Integer.parseInt(videoName.substring(0, videoName.indexOf("_")));
                } catch (Exception e0) {
                    VidWallUtils.logError(engine.logTag, "Error getting id from file name");
                }

                if (Product.isErrorCode(id)) {
                    VidWallUtils.logDebug(engine.logTag, "Moving/renaming custom video");
                    taintedVideo.renameTo(cleanVideo);
                } else {
                    VidWallUtils.decryptFile(taintedVideoPath, cleanVideoPath);
                    taintedVideo.delete();
                }
            }
        }

        // File.delete removes a directory only when it is empty, so v stays if any file remains in
        // it.
        videosDir.delete();
        engine.reprocessing = false;
        // The lock was acquired in reprocessRemaining; the isHeld check avoids a second release.
        if (wakeLock.isHeld()) wakeLock.release();
        VidWallUtils.logDebug(engine.logTag, "Finished re-processing all videos");
    }
}

/*
 * Ends a seek: when the screen is off the surface is detached from the player, and in every case
 * the wake lock held for the prepare and seek is released.
 */
package com.ralnora.vidwall.services;

import android.media.MediaPlayer;

import com.ralnora.vidwall.utils.VidWallUtils;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final WallpaperEngine engine;

    SeekCompleteListener(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        VidWallUtils.logDebug(engine.logTag, "mediaPlayer.onSeekComplete");
        if (!engine.powerManager.isScreenOn()) {
            engine.applySurface(null);
        }
        engine.releaseWakeLock();
    }
}

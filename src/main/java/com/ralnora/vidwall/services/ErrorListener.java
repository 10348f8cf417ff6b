/*
 * Handles a player error by stopping and releasing the player, cancelling any cycle alarm and
 * building a fresh player, retrying up to five times in a row before it gives up and releases the
 * wake lock.
 */
package com.ralnora.vidwall.services;

import android.media.MediaPlayer;

import com.ralnora.vidwall.utils.VidWallUtils;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final WallpaperEngine engine;

    ErrorListener(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VidWallUtils.logError(engine.logTag, "mediaPlayer.onError " + what);
        engine.stopPlayer();
        engine.releasePlayer();
        engine.cancelCycleAlarm();

        // The surface is re-read from the holder before the new player is built.
        engine.surface = engine.getSurfaceHolder().getSurface();

        // errorCount is reset to 0 only in onPrepared, so errors one to five each retry and the
        // sixth in a row without a successful prepare ends the retries.
        if (engine.errorCount < 5) {
            engine.errorCount++;
            engine.initializePlayer();
        } else {
            engine.releaseWakeLock();
            VidWallUtils.logError(engine.logTag, "Error'ed out too many times without achieving onPrepared");
        }
        return false;
    }
}

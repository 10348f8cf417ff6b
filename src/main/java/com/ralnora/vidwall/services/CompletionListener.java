/*
 * Loops the wallpaper video: when playback ends, the saved position for the current display
 * orientation is reset to zero and the engine starts the player again.
 */
package com.ralnora.vidwall.services;

import android.media.MediaPlayer;

import com.ralnora.vidwall.utils.VidWallUtils;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final WallpaperEngine engine;

    CompletionListener(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VidWallUtils.logDebug(engine.logTag, "mediaPlayer.onCompletion");

        if (engine.isPortrait()) {
            engine.portraitPosition = 0;
        } else {
            engine.landscapePosition = 0;
        }
        // startPlayer recomputes the start offset from the zeroed position, so later saved
        // positions count from the new start.
        engine.startPlayer();
    }
}

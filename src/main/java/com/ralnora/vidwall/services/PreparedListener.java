/*
 * Finishes a prepare: it marks the engine's player ready, clears the error count, schedules
 * auto-cycling when the wallpaper is shown, picks cropping when the video's orientation differs
 * from the engine's and attaches the surface. It then either resumes at the saved position or, on
 * a fresh start while hidden, plays for one second and hands over to DelayedPlayTask.
 */
package com.ralnora.vidwall.services;

import android.media.MediaPlayer;
import android.os.Handler;

import com.ralnora.vidwall.utils.VidWallUtils;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final WallpaperEngine engine;

    PreparedListener(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VidWallUtils.logDebug(engine.logTag, "mediaPlayer.onPrepared");
        engine.mediaPlayer = mp;
        engine.playerReady = true;
        engine.preparing = false;
        engine.errorCount = 0;

        if (engine.autoCycle && engine.visible) {
            engine.scheduleCycle(engine.autoCyclePeriodMin);
        }

        if (engine.mediaPlayer != null) {
            // Cropping is chosen, for example, for a 1920x1080 video on an engine loaded for
            // portrait, so the video fills the surface.
            if ((engine.portrait && engine.mediaPlayer.getVideoWidth() > engine.mediaPlayer.getVideoHeight()) ||
                    (!engine.portrait && engine.mediaPlayer.getVideoHeight() > engine.mediaPlayer.getVideoWidth())) {
                engine.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }

            // While hidden in resume mode the surface is not attached here; ScreenReceiver
            // reattaches it when the screen turns on.
            if (engine.visible || !engine.resumeOnPrepare) {
                engine.applySurface(engine.surface);
            }
        }

        // Resume path: seek to the saved position, after which SeekCompleteListener releases the
        // wake lock; playback starts only if the wallpaper is shown.
        if (engine.resumeOnPrepare) {
            engine.seekToSavedPosition();
            if (engine.visible) engine.startPlayer();
        } else {
            // Fresh start while shown: seek, play, then switch to resume mode so that later
            // prepares resume instead of restarting.
            if (engine.visible) {
                engine.seekToSavedPosition();
                engine.startPlayer();
                engine.resumeOnPrepare = true;

            } else {
                // Fresh start while hidden: the video plays for one second, then DelayedPlayTask
                // stops it and prepares it again in resume mode.
                engine.startPlayer();
                VidWallUtils.logDebug(engine.logTag, "Playing while not visible for 1s!");
                new Handler().postDelayed(new DelayedPlayTask(this), 1000);
            }
        }
    }
}

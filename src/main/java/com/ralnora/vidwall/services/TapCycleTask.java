/*
 * Runs when the tap window closes and acts on how many taps were counted. An exact match with
 * tapsToCycle cycles the wallpaper, and an exact match with tapsToStop toggles between stopping
 * and restarting playback. The counter and the pending flag are reset every time, so the next tap
 * opens a new window.
 */
package com.ralnora.vidwall.services;

import android.widget.Toast;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.utils.VidWallUtils;

class TapCycleTask implements Runnable {
    final WallpaperEngine engine;

    TapCycleTask(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        VidWallUtils.logDebug(engine.logTag, "Tap count: " + engine.tapCounter);
        // Cycling is checked first: when both counts are equal, tapping cycles unless the user has
        // stopped playback, in which case the stop branch restarts it.
        if (engine.tapToCycle && engine.tapCounter == engine.tapsToCycle && !engine.stoppedByUser) {
            engine.cycleWallpaper();

        } else if (engine.tapToStop && engine.tapCounter == engine.tapsToStop) {
            // A ready player has its position saved, is stopped and released, and its alarm is
            // cancelled; otherwise stoppedByUser is cleared and a fresh player is built.
            if (engine.playerReady) {
                engine.stoppedByUser = true;
                if (engine.showToasts)
                    Toast.makeText(engine.service, R.string.toast_stopping_wallpaper, Toast.LENGTH_SHORT).show();
                engine.savePlayerPosition();
                engine.stopPlayer();
                engine.releasePlayer();
                if (engine.cycleAlarmSet) engine.cancelCycleAlarm();
            } else {
                engine.stoppedByUser = false;
                if (engine.showToasts)
                    Toast.makeText(engine.service, R.string.toast_started_wallpaper, Toast.LENGTH_SHORT).show();
                engine.initializePlayer();
            }
        }
        engine.tapPending = false;
        engine.tapCounter = 0;
    }
}

/*
 * Reacts to screen-off, screen-on and cycle-alarm broadcasts for one engine. The screen events act
 * only while the wallpaper is hidden: with the screen off the player is prepared again, and with
 * it on the surface is reattached. The alarm cycles to a new video only when an alarm is expected,
 * the user has not stopped playback and visibility has changed since the last alarm cycle.
 */
package com.ralnora.vidwall.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnora.vidwall.utils.VidWallUtils;

class ScreenReceiver extends BroadcastReceiver {
    final WallpaperEngine engine;

    ScreenReceiver(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            VidWallUtils.logDebug(engine.logTag, "Screen off");
            // A hidden, ready player that is already in resume mode is stopped and prepared again
            // under the wake lock; PreparedListener then seeks without starting, and
            // SeekCompleteListener detaches the surface because the screen is off.
            if (!engine.visible && engine.playerReady && engine.resumeOnPrepare) {
                engine.acquireWakeLock();
                engine.stopPlayer();
                engine.preparePlayer();
            }

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            VidWallUtils.logDebug(engine.logTag, "Screen on");
            // Reattaches the surface that SeekCompleteListener cleared; applySurface does nothing
            // unless a prepared player exists.
            if (!engine.visible) {
                engine.applySurface(engine.surface);
            }

        } else if (intent.getAction().equals(engine.cycleAction)) {
            VidWallUtils.logDebug(engine.logTag, "Receiving intent cycle wallpaper!");

            // A broadcast that arrives after the alarm was cancelled is ignored.
            if (!engine.cycleAlarmSet) {
                VidWallUtils.logWarning(engine.logTag, "Cycle alarm was not supposed to have been set! Returning.");
                return;
            }
            if (engine.stoppedByUser) {
                VidWallUtils.logWarning(engine.logTag, "Player has been stopped by user, cycle alarm should have been cancelled!");
                return;
            }

            // The alarm fires once, so the flag is cleared here; a new alarm comes from onPrepared
            // or onVisibilityChanged.
            engine.cycleAlarmSet = false;

            // While a prepare is running, visibilitySeenSinceCycle is left set, so a later alarm
            // can still cycle.
            if (engine.visibilitySeenSinceCycle || engine.visible) {
                if (!engine.preparing) {
                    engine.visibilitySeenSinceCycle = false;
                    engine.cycleWallpaper();
                } else {
                    VidWallUtils.logWarning(engine.logTag, "Player already busy preparing, next cycle alarm will be set in onPrepared");
                }
            } else {
                VidWallUtils.logDebug(engine.logTag, "Visibility has not become true since last cycled, not cycling!");
            }
        }
    }
}

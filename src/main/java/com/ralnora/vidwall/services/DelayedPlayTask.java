package com.ralnora.vidwall.services;

/**
 * Ends the 1 s hidden play: saves the position and re-prepares for resuming, unless the wallpaper
 * became visible meanwhile.
 */
class DelayedPlayTask implements Runnable {
    final PreparedListener engine;

    DelayedPlayTask(PreparedListener engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (engine.engine.mediaPlayer != null && !engine.engine.visible) {
            engine.engine.savePlayerPosition2();
            engine.engine.stopPlayer();
            engine.engine.resumeOnPrepare = true;
            engine.engine.preparePlayer();
        } else {
            engine.engine.releaseWakeLock();
        }
    }
}

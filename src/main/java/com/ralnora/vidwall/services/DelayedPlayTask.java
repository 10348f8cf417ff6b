/*
 * Runs one second after a player was started while the wallpaper was hidden. If the engine is
 * still hidden and still has a player, it saves the position, stops the player and prepares it
 * again in resume mode; otherwise it only releases the wake lock.
 */
package com.ralnora.vidwall.services;

class DelayedPlayTask implements Runnable {
    final PreparedListener listener;

    DelayedPlayTask(PreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.engine.mediaPlayer != null && !listener.engine.visible) {
            listener.engine.savePlayerPosition();
            listener.engine.stopPlayer();
            listener.engine.resumeOnPrepare = true;
            listener.engine.preparePlayer();
        } else {
            listener.engine.releaseWakeLock();
        }
    }
}

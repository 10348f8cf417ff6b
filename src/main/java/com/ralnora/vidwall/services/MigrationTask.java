/*
 * Decrypts one file from the v directory into the vu directory on a background thread, then, back
 * on the main thread, loads the result into the engine's player and starts converting the
 * remaining files.
 */
package com.ralnora.vidwall.services;

import android.os.AsyncTask;

import com.ralnora.vidwall.utils.VidWallUtils;

import java.io.File;

class MigrationTask extends AsyncTask<Void, Void, Boolean> {
    final WallpaperEngine engine;
    final String fromPath;
    final String toPath;
    final File sourceFile;

    MigrationTask(WallpaperEngine engine, String fromPath, String toPath, File sourceFile) {
        this.engine = engine;
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.sourceFile = sourceFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        VidWallUtils.decryptFile(fromPath, toPath);
        // Removing the source means later initializePlayer and ReprocessTask runs see only the vu
        // copy.
        sourceFile.delete();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The engine's initializing flag stays set from initializePlayer until loadVideo clears
        // it, which blocks a second initialization while this task runs.
        engine.loadVideo(toPath);
        engine.reprocessRemaining();
    }
}

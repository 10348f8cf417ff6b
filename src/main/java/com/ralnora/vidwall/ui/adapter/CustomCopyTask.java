package com.ralnora.vidwall.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.utils.VidWallUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked video into a custom slot's file, then flags "customVideoChanged" so a playing
 * engine reloads it.
 */
class CustomCopyTask extends AsyncTask<Void, Void, Boolean> {
    final WallpaperAdapter adapter;
    final int customId;
    final Uri source;
    final File target;

    CustomCopyTask(WallpaperAdapter adapter, int customId, Uri source, File target) {
        this.adapter = adapter;
        this.customId = customId;
        this.source = source;
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File part = new File(target.getPath() + ".part");
        part.getParentFile().mkdirs();
        try (InputStream in = adapter.context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(part)) {
            VidWallUtils.copy(in, out);
        } catch (Exception e0) {
            VidWallUtils.logError("VidWall.CustomCopyTask", "Could not copy custom video: " + e0.getMessage());
            part.delete();
            return false;
        }
        return part.renameTo(target);
    }

    @Override
    protected void onPostExecute(Boolean copied) {
        adapter.copying.remove(customId);
        if (copied) {
            adapter.context.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS).edit()
                    .putBoolean("customVideoChanged", true).commit();
        } else {
            Toast.makeText(adapter.context, R.string.toast_copy_failed, Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
    }
}

package com.ralnora.vidwall.ui.adapter;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.utils.VidWallUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one wallpaper's videos from the content server into /vu/. Each file is written as
 * ".part" and renamed only when all are complete; a cancelled or failed download leaves none.
 */
class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    final WallpaperAdapter adapter;
    final int id;
    final List<String> names;
    volatile int percent;
    volatile long kbPerSecond;

    DownloadTask(WallpaperAdapter adapter, int id, List<String> names) {
        this.adapter = adapter;
        this.id = id;
        this.names = names;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String serverUrl = adapter.context.getString(R.string.content_server_url);
        List<File> parts = new ArrayList<>();
        long start = SystemClock.elapsedRealtime();
        long lastPublished = 0;
        long bytes = 0;
        try {
            for (int f = 0; f < names.size(); f++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "videos/" + names.get(f)).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                long length = connection.getContentLength();
                File part = new File(adapter.context.getFilesDir() + "/vu/", names.get(f) + ".part");
                part.getParentFile().mkdirs();
                parts.add(part);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long fileBytes = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCancelled()) return false;
                        out.write(buffer, 0, n);
                        fileBytes += n;
                        bytes += n;
                        percent = (int) ((f * 100 + (length > 0 ? fileBytes * 100 / length : 0)) / names.size());
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        kbPerSecond = bytes * 1000 / 1024 / elapsed;
                        if (elapsed - lastPublished > 250) {
                            lastPublished = elapsed;
                            publishProgress();
                        }
                    }
                }
            }
            if (isCancelled()) return false;
            for (File part : parts) {
                String path = part.getPath();
                part.renameTo(new File(path.substring(0, path.length() - ".part".length())));
            }
            return true;
        } catch (IOException e0) {
            VidWallUtils.logError("VidWall.DownloadTask", "Download of " + id + " failed: " + e0.getMessage());
            return false;
        } finally {
            for (File part : parts) {
                part.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        adapter.downloads.remove(id);
        if (!downloaded) {
            Toast.makeText(adapter.context, R.string.toast_download_failed, Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCancelled(Boolean downloaded) {
        adapter.downloads.remove(id);
        adapter.notifyDataSetChanged();
    }
}

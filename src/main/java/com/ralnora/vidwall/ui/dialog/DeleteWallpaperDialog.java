package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.a.ae;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.WallpapersActivity;

import java.io.File;

public class DeleteWallpaperDialog extends ae {
    public DeleteWallpaperDialog() {
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        final File filePortrait = new File(h().getString("filePathPortrait", ""));
        final File fileLandscape = new File(h().getString("filePathLandscape", ""));

        // length() is 0 for a file that does not exist, so a missing orientation adds nothing.
        long sizePortrait = filePortrait.length();
        long sizeLandscape = fileLandscape.length();
        long sizeTotal = sizePortrait + sizeLandscape;
        double mbTotal = sizeTotal / 1024d / 1024d;
        // Bytes to whole MiB: 3,670,016 + 1,048,576 bytes = 4.5 MiB, which rounds to 5.
        int roundMb = (int) Math.round(mbTotal);

        AlertDialog.Builder builder = new AlertDialog.Builder(j());
        builder.setTitle(a(R.string.dialog_title_delete_wallpaper))
                .setMessage(a(R.string.dialog_message_delete_wallpaper, roundMb))
                .setPositiveButton(a(R.string.button_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete results are ignored; the activity is told to refresh either
                        // way.
                        filePortrait.delete();
                        fileLandscape.delete();
                        ((WallpapersActivity) j()).notifyDataChanged();
                    }
                })
                .setNegativeButton(a(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }
}

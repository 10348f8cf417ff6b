/*
 * Asks before deleting a wallpaper's portrait and landscape video files and shows their combined
 * size in megabytes. On confirmation it deletes both files and tells the host WallpapersActivity
 * to refresh.
 */
package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.WallpapersActivity;

import java.io.File;

public class DeleteWallpaperDialog extends DialogFragment {
    public DeleteWallpaperDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing path argument becomes an empty path; File.length returns 0 for a file that
        // does not exist, so such a file adds nothing to the total.
        final File filePortrait = new File(getArguments().getString("filePathPortrait", ""));
        final File fileLandscape = new File(getArguments().getString("filePathLandscape", ""));

        long sizePortrait = filePortrait.length();
        long sizeLandscape = fileLandscape.length();
        long sizeTotal = sizePortrait + sizeLandscape;
        double mbTotal = sizeTotal / 1024d / 1024d;
        // Bytes are divided by 1024 twice and rounded to the nearest whole number. For example,
        // 3,145,728 plus 2,621,440 bytes gives 5.5, which is shown as 6.
        int roundMb = (int) Math.round(mbTotal);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title_delete_wallpaper))
                .setMessage(getString(R.string.dialog_message_delete_wallpaper, roundMb))
                .setPositiveButton(getString(R.string.button_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        filePortrait.delete();
                        fileLandscape.delete();
                        ((WallpapersActivity) getActivity()).notifyDataChanged();
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }
}

/*
 * Lets the user pick a local video for one custom wallpaper slot, with one button for portrait and
 * one for landscape. The slot id is read from the "customID" argument when the dialog is built.
 * Each button turns the slot and orientation into a request code and starts a content picker from
 * the host activity. The picked video therefore returns to the activity's onActivityResult, not to
 * this fragment.
 */
package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.utils.VidWallUtils;

public class CustomWallpaperDialog extends DialogFragment {
    /**
     * Filled from the arguments in onCreateDialog, before either button exists, so it is set by
     * the time startPicker runs.
     */
    private int customId = 0;

    public CustomWallpaperDialog() {
    }

    private void startPicker(boolean isPortrait) {
        VidWallUtils.logDebug("VidWall.PickCustomDialog", "Choosing wallpaper");

        int requestCode = 0;

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks only for content already on the device and grants read access to the returned URI.
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pickIntent.setType("video/*");

        // Request code depends on the custom slot and the orientation
        if (customId == 9999) {
            if (isPortrait) {
                requestCode = 113;
            } else {
                requestCode = 114;
            }
        } else if (customId == 9996) {
            if (isPortrait) {
                requestCode = 115;
            } else {
                requestCode = 116;
            }
        } else if (customId == 9995) {
            if (isPortrait) {
                requestCode = 117;
            } else {
                requestCode = 118;
            }
        } else if (customId == 9994) {
            if (isPortrait) {
                requestCode = 119;
            } else {
                requestCode = 120;
            }
        } else {
            // Any slot id not matched above, including 0 when the "customID" argument is missing,
            // ends up here. For example, slot 9996 in portrait gives 115, and an unmatched slot in
            // landscape gives 122.
            if (isPortrait) {
                requestCode = 121;
            } else {
                requestCode = 122;
            }
        }
        try {
            // From KitKat on, the intent is started directly; on older versions it is wrapped in a
            // titled chooser. A failure to start, such as no app handling the intent, is only
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getActivity().startActivityForResult(pickIntent, requestCode);
            } else {
                getActivity().startActivityForResult(Intent.createChooser(pickIntent,
                        getString(R.string.intent_chooser_title_pick_video)),
                        requestCode);
            }
        } catch (Exception exc) {
            VidWallUtils.logError("VidWall.PickCustomDialog", "Error trying to start picking activity: "
                    + exc.getMessage());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_custom_wallpaper, null);

        Button portraitButton = (Button) view.findViewById(R.id.button_set_custom_portrait_video);
        Button landscapeButton = (Button) view.findViewById(R.id.button_set_custom_landscape_video);

        customId = getArguments().getInt("customID");

        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPicker(true);
            }
        });

        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPicker(false);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(R.string.dialog_title_custom_wallpaper)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }
}

/*
 * Shows the about screen as an alert dialog whose whole content is inflated from a layout, with no
 * title or buttons set in code.
 */
package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.ralnora.vidwall.R;

public class AboutDialog extends DialogFragment {
    public AboutDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(getActivity(), R.layout.dialog_about, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }
}

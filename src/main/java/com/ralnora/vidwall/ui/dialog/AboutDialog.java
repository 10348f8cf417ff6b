package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.a.ae;
import android.view.View;

import com.ralnora.vidwall.R;

/**
 * Shows the dialog_about layout in an AlertDialog with no title or buttons.
 */
public class AboutDialog extends ae {
    public AboutDialog() {
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        View view = View.inflate(j(), R.layout.dialog_about, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(j());
        builder.setView(view);

        return builder.create();
    }
}

/*
 * Shows a fixed notice about subscriptions in an alert dialog with a title, a message and an OK
 * button; it takes no arguments and reports nothing back to its host.
 */
package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralnora.vidwall.R;

public class SubscriptionNoticeDialog extends DialogFragment {
    public SubscriptionNoticeDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_notice)
                .setMessage(R.string.dialog_message_subscription_notice)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    // Empty because AlertDialog dismisses itself when OK is pressed.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }
}

/*
 * Lets the user choose the auto-cycle period with a number picker from 1 to 1000, starting at the
 * "originalValue" argument, and passes the chosen number to the host SettingsActivity when Set is
 * pressed.
 */
package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.SettingsActivity;

public class CycleTimeDialog extends DialogFragment {
    public CycleTimeDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int originalValue = getArguments().getInt("originalValue");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.dialog_number_picker, null);

        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setMinValue(1);
        picker.setMaxValue(1000);
        // getInt yields 0 when "originalValue" is missing, which is below the minimum of 1 set
        // just above, so callers should always pass a value in range.
        picker.setValue(originalValue);

        builder.setTitle(R.string.dialog_title_set_cycle_time)
                .setView(view)
                .setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int newValue = picker.getValue();
                        ((SettingsActivity) getActivity()).setAutoCyclePeriod(newValue);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

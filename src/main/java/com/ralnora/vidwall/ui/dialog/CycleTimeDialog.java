package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.a.ae;
import android.view.View;
import android.widget.NumberPicker;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.SettingsActivity;

public class CycleTimeDialog extends ae {
    public CycleTimeDialog() {
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Must lie in the picker's 1..1000 range. A missing argument reads as 0.
        int originalValue = h().getInt("originalValue");

        AlertDialog.Builder builder = new AlertDialog.Builder(j());

        View view = View.inflate(j(), R.layout.dialog_number_picker, null);

        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.number_picker);
        // The chosen value goes to setAutoCyclePeriod unchanged, so it is always 1 to 1000.
        picker.setMinValue(1);
        picker.setMaxValue(1000);
        picker.setValue(originalValue);

        builder.setTitle(R.string.dialog_title_set_cycle_time)
                .setView(view)
                .setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int newValue = picker.getValue();
                        ((SettingsActivity) j()).setAutoCyclePeriod(newValue);
                        a();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        a();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

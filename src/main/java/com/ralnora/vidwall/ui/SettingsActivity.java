/*
 * Shows a settings screen that loads each option from the "settings" shared preferences into check
 * boxes, two tap-count spinners and a cycle-time button, then writes every user change straight
 * back with commit(). One preferences object and one editor are created in onCreate and shared by
 * all listeners and by setAutoCyclePeriod, so onCreate must run before any of them is used. The
 * cycle time is edited in a CycleTimeDialog that receives the current minutes as an argument,
 * while setAutoCyclePeriod stores a given value and refreshes the button label. Changing either
 * orientation filter sets result code 3 for the calling activity.
 */
package com.ralnora.vidwall.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.dialog.CycleTimeDialog;
import com.ralnora.vidwall.utils.VidWallUtils;

public class SettingsActivity extends Activity {
    /**
     * Kept as a field, unlike the other views, so setAutoCyclePeriod can update its label after
     * onCreate.
     */
    private Button setAutoCycleTime;
    /**
     * Each spinner's first onItemSelected call comes from the setSelection in onCreate; these
     * flags swallow that call, then turn true and stay true for this activity instance.
     */
    boolean tapCountSpinnerReady = false, tapCountStopSpinnerReady = false;
    SharedPreferences preferences;
    /**
     * A single editor serves every listener, so any puts still pending from one listener are
     * written by whichever commit runs next.
     */
    SharedPreferences.Editor preferencesEditor;

    /**
     * Lint is silenced because the editor made here is only committed later, inside the listeners.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VidWallUtils.logDebug("VidWall.SettingsActivity", "onCreate");

        setContentView(R.layout.activity_settings);

        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process has
        // changed it.
        preferences = getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        preferencesEditor = preferences.edit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settings_activity);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        // getActionBar can return null; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        final CheckBox tapToCycleBox = (CheckBox) findViewById(R.id.checkBox_tap_to_cycle);
        final TextView tapToCycleTextView = (TextView) findViewById(R.id.textView_tap_to_cycle);
        final CheckBox tapToStopBox = (CheckBox) findViewById(R.id.checkBox_tap_to_stop);
        final TextView tapToStopTextView = (TextView) findViewById(R.id.textView_tap_to_stop);
        final CheckBox autoCycleBox = (CheckBox) findViewById(R.id.checkBox_auto_cycle);
        final CheckBox onlyPortraitBox = (CheckBox) findViewById(R.id.checkBox_only_download_portrait);
        final CheckBox onlyLandscapeBox = (CheckBox) findViewById(R.id.checkBox_only_download_landscape);
        final CheckBox showToastsBox = (CheckBox) findViewById(R.id.checkBox_show_toasts);
        final CheckBox notifyNewWallpapersBox = (CheckBox) findViewById(R.id.checkBox_notify_new_wallpapers);
        setAutoCycleTime = (Button) findViewById(R.id.button_set_cycle_time);

        // Defaults: tapToCycle, showToasts and notifyNewWallpapers start on, the other boxes off.
        tapToCycleBox.setChecked(preferences.getBoolean("tapToCycle", true));
        tapToStopBox.setChecked(preferences.getBoolean("tapToStop", false));
        autoCycleBox.setChecked(preferences.getBoolean("autoCycle", false));
        onlyPortraitBox.setChecked(preferences.getBoolean("onlyPortrait", false));
        onlyLandscapeBox.setChecked(preferences.getBoolean("onlyLandscape", false));
        showToastsBox.setChecked(preferences.getBoolean("showToasts", true));
        notifyNewWallpapersBox.setChecked(preferences.getBoolean("notifyNewWallpapers", true));
        // Label shows the stored period in minutes, 10 when none is stored.
        setAutoCycleTime.setText(getString(R.string.button_auto_cycle_time, preferences.getInt("autoCyclePeriodMin", 10)));

        ArrayAdapter<CharSequence> tapCountAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_tap_count, R.layout.layout_spinner_item);
        tapCountAdapter.setDropDownViewResource(R.layout.layout_spinner_item_expanded);
        Spinner tapCountSpinner = (Spinner) findViewById(R.id.spinner_tap_count_cycle);
        // Tints the spinner background with the accent colour; SRC_ATOP keeps its shape and
        // recolours only its drawn pixels.
        tapCountSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        tapCountSpinner.setAdapter(tapCountAdapter);
        // Stored counts are 1-based and spinner positions 0-based: the default tapCount 2 selects
        // position 1, and picking position 0 later stores 1.
        tapCountSpinner.setSelection(preferences.getInt("tapCount", 2) - 1);
        tapCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call comes from the initial selection, not from the user
                if (tapCountSpinnerReady) {
                    preferencesEditor.putInt("tapCount", position + 1).commit();
                } else tapCountSpinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> tapCountStopAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_tap_count, R.layout.layout_spinner_item);
        tapCountStopAdapter.setDropDownViewResource(R.layout.layout_spinner_item_expanded);
        Spinner tapCountStopSpinner = (Spinner) findViewById(R.id.spinner_tap_count_stop);
        tapCountStopSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        tapCountStopSpinner.setAdapter(tapCountStopAdapter);
        // Default tapCountStop 1 selects position 0, the first entry.
        tapCountStopSpinner.setSelection(preferences.getInt("tapCountStop", 1) - 1);
        tapCountStopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same first-call skip as the cycle spinner, using its own flag.
                if (tapCountStopSpinnerReady) {
                    preferencesEditor.putInt("tapCountStop", position + 1).commit();
                } else tapCountStopSpinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The click listener runs after the CheckBox has toggled itself, so isChecked already
        // returns the new state.
        tapToCycleBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = tapToCycleBox.isChecked();
                preferencesEditor.putBoolean("tapToCycle", checked).commit();
            }
        });

        // Taps on the label do not toggle the box, so it is flipped by hand and the flipped value
        // stored; setChecked does not fire the box's click listener, so nothing is written twice.
        tapToCycleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = tapToCycleBox.isChecked();
                tapToCycleBox.setChecked(!checked);
                preferencesEditor.putBoolean("tapToCycle", !checked).commit();
            }
        });

        tapToStopBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = tapToStopBox.isChecked();
                preferencesEditor.putBoolean("tapToStop", checked).commit();
            }
        });

        // Mirrors the tap-to-cycle label handling for the stop option.
        tapToStopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = tapToStopBox.isChecked();
                tapToStopBox.setChecked(!checked);
                preferencesEditor.putBoolean("tapToStop", !checked).commit();
            }
        });

        autoCycleBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = autoCycleBox.isChecked();
                preferencesEditor.putBoolean("autoCycle", checked).commit();
            }
        });

        // The dialog gets the current minutes under "originalValue", with the same default of 10
        // as the label.
        setAutoCycleTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleTimeDialog cycleTimeDialog = new CycleTimeDialog();
                Bundle arguments = new Bundle();
                arguments.putInt("originalValue", preferences.getInt("autoCyclePeriodMin", 10));
                cycleTimeDialog.setArguments(arguments);
                cycleTimeDialog.show(getFragmentManager(), "NumberPickerDialog");
            }
        });

        onlyPortraitBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = onlyPortraitBox.isChecked();
                // Portrait and landscape filters exclude each other: checking one clears the other
                // on screen and in the editor, and both puts land in the single commit below.
                // Unchecking leaves the other box unchanged.
                if (checked && onlyLandscapeBox.isChecked()) {
                    onlyLandscapeBox.setChecked(false);
                    preferencesEditor.putBoolean("onlyLandscape", false);
                }
                preferencesEditor.putBoolean("onlyPortrait", checked);
                preferencesEditor.commit();
                // Result code 3 reaches the caller when this activity finishes; only the two
                // orientation listeners set it.
                setResult(3);
            }
        });

        onlyLandscapeBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = onlyLandscapeBox.isChecked();
                // Same exclusion as the portrait box, from the landscape side.
                if (checked && onlyPortraitBox.isChecked()) {
                    onlyPortraitBox.setChecked(false);
                    preferencesEditor.putBoolean("onlyPortrait", false);
                }
                preferencesEditor.putBoolean("onlyLandscape", checked);
                preferencesEditor.commit();
                setResult(3);
            }
        });

        // These two boxes save only their own key, with no result code, since they do not affect
        // the orientation filters.
        showToastsBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = showToastsBox.isChecked();
                preferencesEditor.putBoolean("showToasts", checked);
                preferencesEditor.commit();
            }
        });

        notifyNewWallpapersBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = notifyNewWallpapersBox.isChecked();
                preferencesEditor.putBoolean("notifyNewWallpapers", checked);
                preferencesEditor.commit();
            }
        });

    }

    /**
     * The toolbar up arrow finishes the activity, so the caller gets any result set earlier; other
     * items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Commits the given minutes without a range check and updates the button label to match; both
     * fields used here are set in onCreate.
     */
    public void setAutoCyclePeriod(int min){
        preferencesEditor.putInt("autoCyclePeriodMin", min).commit();
        setAutoCycleTime.setText(getString(R.string.button_auto_cycle_time, min));
    }
}

/*
 * Tests SettingsActivity's controls against the "settings" preferences it writes: the up button,
 * checkboxes and their labels, the pair of orientation-only boxes, the two tap count spinners and
 * the cycle time dialog. Each test clicks or selects through the views, idles the main looper
 * where a callback or fragment is posted, and then reads the screen's own preferences instance.
 * The result code 3 set by the orientation boxes and the one-based tap counts are checked as the
 * values the screen produces.
 */
package com.ralnora.vidwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.ralnora.vidwall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    SettingsActivity activity;
    SharedPreferences settings;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen's own instance: asking again before the file exists would start a reload.
        settings = activity.preferences;
    }

    @Test
    public void toolbarUpButtonClosesScreen() {
        // The action bar shows the up arrow, and selecting android.R.id.home finishes the screen.
        assertTrue((activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkboxesAndLabelsStoreTheirKeys() {
        activity.findViewById(R.id.checkBox_tap_to_cycle).performClick();
        // A first click turning tapToCycle false shows its default is true; showToasts and
        // notifyNewWallpapers behave the same, while tapToStop and autoCycle start false.
        assertFalse(settings.getBoolean("tapToCycle", true));
        // Clicking a label toggles the same key as its checkbox.
        activity.findViewById(R.id.textView_tap_to_cycle).performClick();
        assertTrue(settings.getBoolean("tapToCycle", false));
        activity.findViewById(R.id.textView_tap_to_stop).performClick();
        assertTrue(settings.getBoolean("tapToStop", false));
        // A label click also updates the checkbox, not only the stored value.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_tap_to_stop)).isChecked());
        activity.findViewById(R.id.checkBox_auto_cycle).performClick();
        assertTrue(settings.getBoolean("autoCycle", false));
        activity.findViewById(R.id.checkBox_show_toasts).performClick();
        assertFalse(settings.getBoolean("showToasts", true));
        activity.findViewById(R.id.checkBox_notify_new_wallpapers).performClick();
        assertFalse(settings.getBoolean("notifyNewWallpapers", true));
    }

    @Test
    public void orientationOnlyBoxesStayExclusiveAndSetResult3() {
        CheckBox portrait = activity.findViewById(R.id.checkBox_only_download_portrait);
        CheckBox landscape = activity.findViewById(R.id.checkBox_only_download_landscape);
        portrait.performClick();
        landscape.performClick();
        // Checking landscape unchecks portrait and stores onlyPortrait false, so at most one box
        // stays on.
        assertFalse(portrait.isChecked());
        assertFalse(settings.getBoolean("onlyPortrait", true));
        assertTrue(settings.getBoolean("onlyLandscape", false));
        // Changing these boxes sets the screen's result to 3.
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void spinnersStoreOneBasedCountsAfterFirstCallback() {
        shadowOf(Looper.getMainLooper()).idle();
        // The spinners' first selection callback stores nothing, so tapCount is still absent after
        // setup.
        assertFalse(settings.contains("tapCount"));
        Spinner cycle = activity.findViewById(R.id.spinner_tap_count_cycle);
        Spinner stop = activity.findViewById(R.id.spinner_tap_count_stop);
        // Position 1 is shown at first, matching a count of 2.
        assertEquals(1, cycle.getSelectedItemPosition());
        cycle.setSelection(2);
        stop.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Stored counts are position + 1: position 2 stores 3 and position 1 stores 2.
        assertEquals(3, settings.getInt("tapCount", 0));
        assertEquals(2, settings.getInt("tapCountStop", 0));
    }

    @Test
    public void cycleTimeDialogSetStoresAndRelabelsCancelStoresNothing() {
        Button button = activity.findViewById(R.id.button_set_cycle_time);
        // With no stored period the label shows 10 minutes.
        assertEquals("Cycle every 10 min", button.getText().toString());
        AlertDialog dialog = openCycleTimeDialog(button);
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(25);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel stores no period even though the picker was moved to 25.
        assertFalse(settings.contains("autoCyclePeriodMin"));

        dialog = openCycleTimeDialog(button);
        // Reopening starts the picker at 10 again, because nothing was stored.
        assertEquals(10, ((NumberPicker) dialog.findViewById(R.id.number_picker)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, settings.getInt("autoCyclePeriodMin", 0));
        // Set stores the picked value and updates the button's label.
        assertEquals("Cycle every 25 min", button.getText().toString());
    }

    private AlertDialog openCycleTimeDialog(Button button) {
        button.performClick();
        // Lets the dialog fragment commit so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NumberPickerDialog");
        return (AlertDialog) fragment.getDialog();
    }
}

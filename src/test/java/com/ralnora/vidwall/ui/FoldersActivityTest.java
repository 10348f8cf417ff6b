/*
 * Tests the launcher FoldersActivity: its grid of eight folder cards, the NEW banner on unvisited
 * folders and the menu. Opening a folder starts WallpapersActivity for result with that folder's
 * wa_id and sets a per-folder "entered" flag in settings; the banner clears once the result comes
 * back and stays cleared in a fresh activity. The menu test checks that the settings item starts
 * SettingsActivity and the about item shows AboutDialog.
 */
package com.ralnora.vidwall.ui;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.dialog.AboutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FoldersActivityTest {

    private static View card(RecyclerView grid, String name) {
        // A 4000 px tall layout makes all eight cards child views, so a title search can find any
        // folder.
        grid.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        grid.layout(0, 0, 480, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            if (((TextView) card.findViewById(R.id.textView_title)).getText().toString().equals(name)) return card;
        }
        // Fails with the folder name when no card has that title.
        throw new AssertionError("No folder " + name);
    }

    @Test
    public void launcherShowsFoldersAndOpeningNewFolderClearsBanner() {
        ActivityController<FoldersActivity> controller = Robolectric.buildActivity(FoldersActivity.class).setup();
        FoldersActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.gridView_folders);
        assertEquals(8, grid.getAdapter().getItemCount());
        // A folder that needs no banner shows none from the start.
        assertEquals(View.GONE, card(grid, "Nature").findViewById(R.id.imageView_new_banner).getVisibility());
        View fire = card(grid, "Fire");
        assertEquals(View.VISIBLE, fire.findViewById(R.id.imageView_new_banner).getVisibility());

        fire.findViewById(R.id.imageView_folder_thumbnail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpapersActivity.class.getName(), started.intent.getComponent().getClassName());
        // The Fire folder opens WallpapersActivity with wa_id 1007 and request code 111.
        assertEquals(1007, started.intent.getIntExtra("wa_id", 0));
        assertEquals(111, started.requestCode);
        // Opening the folder stores its flag at once, before any result arrives.
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS).getBoolean("folderFireEntered", false));

        shadowOf(activity).receiveResult(started.intent, 0, null);
        // After the result only the opened folder's banner clears; Airplanes is still new.
        assertEquals(View.GONE, card(grid, "Fire").findViewById(R.id.imageView_new_banner).getVisibility());
        assertEquals(View.VISIBLE, card(grid, "Airplanes").findViewById(R.id.imageView_new_banner).getVisibility());
        controller.destroy();
        RecyclerView restarted = Robolectric.buildActivity(FoldersActivity.class).setup().get().findViewById(R.id.gridView_folders);
        // A new activity reads the stored flag, so the cleared banner survives a restart.
        assertEquals(View.GONE, card(restarted, "Fire").findViewById(R.id.imageView_new_banner).getVisibility());
    }

    @Test
    public void menuReachesSettingsAndAbout() {
        FoldersActivity activity = Robolectric.buildActivity(FoldersActivity.class).setup().get();
        // Runs posted main-looper tasks before the toolbar menu is queried.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_folders_activity)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        assertTrue(menu.performIdentifierAction(R.id.action_about, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AboutDialog about = (AboutDialog) activity.getFragmentManager().findFragmentByTag("AboutDialog");
        assertTrue(about.getDialog().isShowing());
        // Showing the about dialog leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}

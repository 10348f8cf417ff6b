package com.ralnora.vidwall.services;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.utils.EncryptedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start, not a test: `mvn -q -Pstart test` runs it under Robolectric as Android would
 * (left out of the test run). It launches the manifest's launcher activity and prints what the
 * screen shows, then creates the live wallpaper's engine as the wallpaper host does, makes it
 * visible and prints what it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
        // Tall enough to lay out every card.
        RecyclerView grid = activity.findViewById(R.id.gridView_folders);
        grid.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        grid.layout(0, 0, 480, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            boolean isNew = card.findViewById(R.id.imageView_new_banner).getVisibility() == View.VISIBLE;
            System.out.println("  " + ((TextView) card.findViewById(R.id.textView_title)).getText() + (isNew ? "  [NEW]" : ""));
        }

        // The device's decoder: any video file plays as a 10 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        WallpaperService service = Robolectric.setupService(WallpaperService.class);
        WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        int current = new EncryptedPreferences(app, app.getSharedPreferences("data", Context.MODE_MULTI_PROCESS)).getInt("cWID", 0);
        System.out.println("== Live wallpaper: " + (engine.mediaPlayer != null && engine.mediaPlayer.isPlaying()
                ? "playing video " + current + (engine.portrait ? "_p" : "_l")
                : "nothing to play yet (no video downloaded; download one on the wallpapers screen)"));
        engine.onDestroy();
    }
}

/*
 * Exercises WallpaperEngine under Robolectric: muted playback, pausing and resuming, reloads, tap
 * and alarm cycling, tap-to-stop, screen on and off, ownership checks, migration of old keys and
 * files, and error recovery. Helpers write video files under vu, read and write the encrypted
 * "cWID" id, and start the engine as the wallpaper host does: onCreateEngine, then onCreate, then
 * onSurfaceCreated, then visible. Time is moved by idling the main looper for given milliseconds,
 * so delayed engine work runs only when a test advances the clock. The Player shadow records the
 * surface each player was last given.
 */
package com.ralnora.vidwall.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import com.ralnora.vidwall.utils.CipherHelper;
import com.ralnora.vidwall.utils.EncryptedPreferences;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperEngineTest.Player.class)
public class WallpaperEngineTest {
    /**
     * Replaces MediaPlayer.setSurface so a test can see which surface, or null, the engine last
     * attached; the field is static and so shared by every player.
     */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        static Surface surface;
        @Implementation protected void setSurface(Surface s) { surface = s; }
    }

    /**
     * The content of every video file; the migration test also compares decrypted output with it.
     */
    static final byte[] VIDEO = "video".getBytes();
    WallpaperService service;
    WallpaperEngine engine;
    File dir;

    @Before public void setUp() {
        // Every data source reports a 10000 ms duration and no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Each new player starts at full volume, so a zero volume later proves the engine muted
        // it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mp.setVolume(1f, 1f));
        service = Robolectric.setupService(WallpaperService.class);
        // Root under which the v and vu video folders are created.
        dir = service.getFilesDir();
    }

    EncryptedPreferences data() {
        return new EncryptedPreferences(service, service.getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
    }

    SharedPreferences settings() { return service.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS); }

    /**
     * commit writes synchronously, so the id is stored before the engine next reads it.
     */
    void setId(int id) { data().createEditor().putEncryptedInt("cWID", id).commit(); }

    int id() { return data().getInt("cWID", 0); }

    void file(String name, byte[] b) throws Exception {
        File f = new File(dir, name);
        // Creates v or vu as needed, since file names here carry the folder.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
    }

    void videos(int... ids) throws Exception {
        // Writes both the _p and _l file for each id, so either orientation can play.
        for (int id : ids) { file("vu/" + id + "_p", VIDEO); file("vu/" + id + "_l", VIDEO); }
    }

    void start() {
        engine = (WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Same call order the wallpaper host uses; the engine is visible once this returns.
        show(true);
    }

    void show(boolean visible) { engine.onVisibilityChanged(visible); idle(0); }

    /**
     * idleFor advances the looper clock and runs tasks that fall due, so delays posted by the
     * engine elapse; idle(0) runs only tasks already due.
     */
    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    ShadowMediaPlayer player() { return shadowOf(engine.mediaPlayer); }

    void tap(int n) {
        for (int i = 0; i < n; i++) {
            // Each tap is a touch-down followed by COMMAND_TAP, in that order.
            engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            engine.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
        }
        // Waits 300 ms so delayed tap handling can run before the caller asserts.
        idle(300);
    }

    void await(BooleanSupplier done) throws Exception {
        // Migration runs off the main thread, so this polls up to 500 times, sleeping 20 ms of
        // real time each round (about 10 s), and idles to deliver posted results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { idle(0); Thread.sleep(20); }
        assertTrue(done.getAsBoolean());
    }

    // Muted play, pause and resume, rotation, reload of a changed video.
    @Test public void playsMutedPausesResumesAndReloads() throws Exception {
        videos(1001, 9999); setId(1001); start();
        MediaPlayer p = engine.mediaPlayer;
        assertEquals(STARTED, player().getState());
        // The engine mutes the player that setUp set to full volume.
        assertEquals(0f, player().getLeftVolume() + player().getRightVolume(), 0f);
        idle(3000); show(false);
        assertEquals(PAUSED, player().getState());
        idle(2000); show(true);
        assertSame(p, engine.mediaPlayer);
        assertEquals(STARTED, player().getState());
        // The player was paused during the 2000 ms it was hidden, so it resumes at the 3000 ms
        // reached before hiding.
        assertEquals(3000, player().getCurrentPositionRaw());
        // After rotating to landscape, 1001_p is removed so only the landscape file can be played.
        show(false); RuntimeEnvironment.setQualifiers("land"); new File(dir, "vu/1001_p").delete(); show(true);
        // p is read before being reassigned, so this compares the old player with the new one and
        // keeps the new one for the next step.
        assertNotSame(p, p = engine.mediaPlayer);
        assertEquals(STARTED, player().getState());
        // Deleting 1001_l means the new player can only come from 9999_l.
        show(false); setId(9999); new File(dir, "vu/1001_l").delete(); show(true);
        assertNotSame(p, p = engine.mediaPlayer);
        assertEquals(STARTED, player().getState());
        show(false); settings().edit().putBoolean("customVideoChanged", true).commit(); show(true);
        assertNotSame(p, p = engine.mediaPlayer);
        // The customVideoChanged flag forces a new player and is cleared by the engine.
        assertFalse(settings().getBoolean("customVideoChanged", true));
        show(false); show(true);
        // A plain hide and show with nothing changed keeps the same player.
        assertSame(p, engine.mediaPlayer);
        assertEquals(STARTED, player().getState());
    }

    // The configured tap count cycles, never to the current or previous id.
    @Test public void countedTapsCycleAvoidingRecentVideos() throws Exception {
        videos(1001, 1002, 1003); setId(1001); settings().edit().putInt("tapCount", 3).commit(); start();
        // Two taps fall short of the configured count of 3, so the id stays 1001.
        tap(2); idle(300);
        assertEquals(1001, id());
        int older = 0, previous = 1001;
        for (int i = 0; i < 8; i++) {
            tap(3);
            // Right after tap(3) the id is still unchanged; the switch shows only after another
            // 300 ms.
            assertEquals(previous, id());
            idle(300);
            int current = id();
            // With three ids and both the current and the previous one excluded, each step has one
            // choice: from 1001 either 1002 or 1003, say 1002, then 1003, then 1001, and so on.
            assertTrue(current > 1000 && current < 1004 && current != previous && current != older);
            assertEquals(STARTED, player().getState());
            older = previous; previous = current;
        }
    }

    // Taps stop playback and start it again at the saved position.
    @Test public void tapsStopAndRestartFromSavedPosition() throws Exception {
        videos(1001); setId(1001);
        // Tap cycling is off and two taps stop playback.
        settings().edit().putBoolean("tapToCycle", false).putBoolean("tapToStop", true).putInt("tapCountStop", 2).commit();
        start(); Thread.sleep(100); tap(2);
        assertNull(engine.mediaPlayer);
        // After the 100 ms wait the saved portrait position is expected to be at least 100.
        assertTrue(engine.portraitPosition >= 100);
        show(false); show(true);
        // Becoming visible again does not restart playback that taps stopped.
        assertNull(engine.mediaPlayer);
        tap(2);
        assertEquals(STARTED, player().getState());
        // Two more taps restart playback exactly at the saved position.
        assertEquals((int) engine.portraitPosition, player().getCurrentPositionRaw());
    }

    // The cycle alarm is set and cycles; after cancelling, its broadcast is ignored.
    @Test public void alarmCyclesAndStaleAlarmIsIgnored() throws Exception {
        videos(1001, 1002); setId(1001);
        settings().edit().putBoolean("autoCycle", true).putInt("autoCyclePeriodMin", 5).commit(); start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 5 minutes gives a trigger 5 × 60000 = 300000 ms after now on the elapsed clock.
        assertEquals(SystemClock.elapsedRealtime() + 300000, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm); idle(0);
        assertEquals(1002, id());
        assertEquals(STARTED, player().getState());
        // Firing the alarm cycles to 1002 and schedules the next alarm.
        assertNotNull(alarms.peekNextScheduledAlarm());
        settings().edit().putBoolean("autoCycle", false).commit(); show(false);
        // With autoCycle off, hiding the wallpaper cancels the pending alarm.
        assertNull(alarms.peekNextScheduledAlarm());
        alarm.operation.send(); show(true);
        // Sending the cancelled alarm's PendingIntent anyway leaves the id at 1002.
        assertEquals(1002, id());
    }

    // Screen off while hidden re-prepares and detaches; screen on reattaches; a new surface
    // rebuilds the player.
    @Test public void screenOffWhileHiddenDetachesAndScreenOnReattaches() throws Exception {
        videos(1001); setId(1001); start();
        MediaPlayer p = engine.mediaPlayer;
        idle(2000); show(false);
        shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false); idle(0);
        assertSame(p, engine.mediaPlayer);
        // With the screen off while hidden, the same player is re-prepared at the saved position
        // and detached from the surface.
        assertEquals(PREPARED, player().getState());
        assertEquals((int) engine.portraitPosition, player().getCurrentPositionRaw());
        assertNull(Player.surface);
        shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true); idle(0);
        // Turning the screen on reattaches the holder's surface before the wallpaper is visible
        // again.
        assertSame(engine.getSurfaceHolder().getSurface(), Player.surface);
        show(true);
        assertEquals(STARTED, player().getState());
        engine.onSurfaceCreated(engine.getSurfaceHolder()); idle(0);
        // A new surface releases the old player to END and a new one plays.
        assertEquals(END, shadowOf(p).getState());
        assertEquals(STARTED, player().getState());
    }

    // An unowned custom video is skipped until "wallpaper_custom" is owned.
    @Test public void unownedCustomVideoIsCycledOnlyOnceOwned() throws Exception {
        videos(1001, 9999); setId(1001); start();
        MediaPlayer p = engine.mediaPlayer;
        // Without "wallpaper_custom" in "setPW", two taps skip 9999, so neither the id nor the
        // player changes.
        tap(2);
        assertEquals(1001, id());
        assertSame(p, engine.mediaPlayer);
        data().createEditor().putEncryptedStringSet("setPW", Collections.singleton("wallpaper_custom")).commit();
        tap(2);
        // Once that key is owned, the same two taps cycle to 9999.
        assertEquals(9999, id());
        assertEquals(STARTED, player().getState());
    }

    // Old settings keys become cWID and welcomeScreenShown.
    @Test public void migratesOldSettingsKeys() {
        settings().edit().putString("currentPortraitFilename", "1008_p").putString("currentLandscapeFilename", "1008_l").commit();
        data().createEditor().putEncryptedInt("rotateHintShown", 1).commit();
        start();
        // The id 1008 comes from the old portrait file name "1008_p", and both old file name keys
        // are removed.
        assertEquals(1008, id());
        assertFalse(settings().contains("currentPortraitFilename") || settings().contains("currentLandscapeFilename"));
        // An existing rotateHintShown entry in data becomes welcomeScreenShown in settings and is
        // removed.
        assertTrue(settings().getBoolean("welcomeScreenShown", false));
        assertFalse(data().contains("rotateHintShown"));
        settings().edit().putString("currentPortraitFilename", "1010_p").putInt("currentWallpaperID", 1009).commit();
        start();
        // When both are present, the old currentWallpaperID 1009 wins over the file name "1010_p".
        assertEquals(1009, id());
        assertFalse(settings().contains("currentPortraitFilename") || settings().contains("currentWallpaperID"));
    }

    // /v/ videos are moved or decrypted into /vu/, played, and /v/ removed.
    @Test public void movesOrDecryptsOldVideosAndReprocessesTheRest() throws Exception {
        File old = new File(dir, "v");
        // v/9999_p holds plain bytes and v/1002_l encrypted bytes; both must end in vu as the
        // original content.
        file("v/9999_p", VIDEO); file("v/1002_l", CipherHelper.encrypt(VIDEO)); setId(9999); start();
        await(() -> !old.exists() && !engine.reprocessing);
        assertEquals(STARTED, player().getState());
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(dir, "vu/9999_p").toPath()));
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(dir, "vu/1002_l").toPath()));
        // A new encrypted file in v after the first pass is processed again on the next show, and
        // v is removed once more.
        file("v/1003_p", CipherHelper.encrypt(VIDEO)); setId(1003); show(false); show(true);
        await(() -> !old.exists() && !engine.reprocessing && engine.mediaPlayer != null && player().getState() == STARTED);
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(dir, "vu/1003_p").toPath()));
    }

    // Errors rebuild the player, at most five times in a row.
    @Test public void errorRebuildsPlayerAtMostFiveTimesInARow() throws Exception {
        videos(1001); setId(1001); start();
        // This first error is followed by idle, so the rebuilt player reaches STARTED.
        player().invokeErrorListener(1, 0); idle(0);
        assertEquals(STARTED, player().getState());
        for (int i = 0; i < 5; i++) {
            MediaPlayer p = engine.mediaPlayer;
            // These five errors come with no idle between them, and each one still yields a new
            // player.
            player().invokeErrorListener(1, 0);
            assertNotNull(engine.mediaPlayer);
            assertNotSame(p, engine.mediaPlayer);
        }
        player().invokeErrorListener(1, 0);
        // The sixth error in that run leaves no player.
        assertNull(engine.mediaPlayer);
    }
}

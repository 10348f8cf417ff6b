/*
 * Drives a muted MediaPlayer that renders the current wallpaper video onto the live-wallpaper
 * surface, reacting to the framework's surface, visibility, touch and command callbacks. The
 * current video id is kept under cWID in EncryptedPreferences; initializePlayer turns it into a
 * file in the vu directory, first moving or decrypting it from the v directory when needed, then
 * loadVideo sets the source and preparePlayer starts an async prepare. The listener, receiver and
 * task classes in this package read and write this engine's package-private flags directly, so
 * playerReady, preparing, initializing, visible and resumeOnPrepare together form the state that
 * every path checks before acting. Playback positions are tracked per orientation from wall-clock
 * offsets, not read from the player. cycleWallpaper picks a random id from the vu directory and
 * avoids recently shown ids when enough videos exist.
 */
package com.ralnora.vidwall.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.model.Product;
import com.ralnora.vidwall.utils.EncryptedEditor;
import com.ralnora.vidwall.utils.EncryptedPreferences;
import com.ralnora.vidwall.utils.VidWallUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class WallpaperEngine extends android.service.wallpaper.WallpaperService.Engine {
    final WallpaperService service;
    /**
     * Counts player errors in a row since the last successful prepare; ErrorListener retries while
     * the count is below 5.
     */
    int errorCount;
    private BroadcastReceiver receiver;
    /**
     * Saved playback positions in milliseconds, one per orientation, read by seekToSavedPosition
     * and zeroed on completion or when a new video is chosen.
     */
    long portraitPosition;
    long landscapePosition;
    /**
     * Wall-clock time at which playback would have been at position zero; savePlayerPosition
     * recovers the position as now minus this offset.
     */
    private long portraitStartOffset;
    private long landscapeStartOffset;
    /**
     * Time of the last ACTION_DOWN; onCommand counts only taps that arrive within 300 ms of it.
     */
    private long lastTouchTime;
    String logTag = "VidWall.WallpaperService";
    /**
     * Action sent by the cycle alarm and listened for by ScreenReceiver.
     */
    String cycleAction = "VidWall.INTENT_CYCLE_WALLPAPER";
    /**
     * Engine-owned partial wake lock; acquireWakeLock and releaseWakeLock check isHeld first, so
     * at most one hold is outstanding.
     */
    private PowerManager.WakeLock wakeLock;
    PowerManager powerManager;
    private AlarmManager alarmManager;
    /**
     * Broadcast PendingIntent for cycleAction; the same object is used to set and to cancel the
     * alarm.
     */
    private PendingIntent cycleAlarmIntent;
    private Handler handler;
    /**
     * Taps counted in the current window; TapCycleTask compares it with tapsToCycle or tapsToStop
     * and then resets it.
     */
    int tapCounter;
    /**
     * Auto-cycle period in minutes, re-read from settings in onVisibilityChanged.
     */
    int autoCyclePeriodMin;
    int tapsToCycle;
    int tapsToStop;

    /**
     * Surface of the wallpaper holder, or null between onSurfaceDestroyed and onSurfaceCreated;
     * startPlayer does nothing without it.
     */
    Surface surface;
    MediaPlayer mediaPlayer;
    boolean visible;
    boolean playerReady;
    /**
     * True from prepareAsync until onPrepared or a release; while it is set, cycling, another
     * prepare, tap handling and visibility handling are all skipped.
     */
    boolean preparing;
    boolean tapPending;
    /**
     * Set when a tap stops the wallpaper; it blocks tap cycling, visibility handling and alarm
     * cycling until a tap restarts playback or the engine is destroyed.
     */
    boolean stoppedByUser;
    /**
     * True once loadVideo has set the data source, so a visibility change can call preparePlayer
     * without reopening the file; releasePlayer clears it.
     */
    private boolean sourceSet;
    /**
     * Set on every visibility change and cleared when an alarm cycles, so the alarm cycles only if
     * visibility changed since then.
     */
    boolean visibilitySeenSinceCycle;
    boolean cycleAlarmSet;
    /**
     * Stops initializePlayer from running again until loadVideo or releasePlayer clears it, which
     * may happen only after an asynchronous MigrationTask.
     */
    private boolean initializing;
    boolean showToasts;
    boolean tapToCycle;
    boolean tapToStop;
    boolean autoCycle;

    /**
     * When false, the next onPrepared treats the prepare as a fresh start; when true, it seeks to
     * the saved position and starts only if the wallpaper is shown; releasePlayer clears it.
     */
    boolean resumeOnPrepare;
    /**
     * Keeps a single ReprocessTask running at a time; the task clears the flag when it finishes.
     */
    boolean reprocessing;
    /**
     * Orientation the current player was loaded for, refreshed from the display only in onCreate
     * and when the wallpaper becomes visible; it selects the _p or _l file.
     */
    boolean portrait;

    /**
     * The ids shown before the current one; cycleWallpaper avoids them when more than two or three
     * videos are available.
     */
    private int previousId;
    private int olderId;
    private int wallpaperId;
    /**
     * Number of permitted videos found for the engine's orientation by the last pickRandomId call.
     */
    private int wallpaperCount;

    public WallpaperEngine(WallpaperService service) {
        // Engine is an inner class of WallpaperService, so its superclass constructor is invoked
        // on the service as the enclosing instance.
        service.super();
        this.service = service;
    }

    /**
     * Returns a random id among the vu files for the given orientation that the owned products
     * permit, or -1 when the directory is missing or fewer than two candidates remain.
     */
    private int pickRandomId(boolean portrait) {

        int randomId = -1;
        File videoDir = new File(service.getFilesDir() + "/vu/");

        if (videoDir.exists()) {
            String[] fileNames = videoDir.list(new OrientationFilter(this, portrait));
            List<Integer> videoIds = new ArrayList<>();

            for (String fileName : fileNames) {
                int id = -1;
                try {
                    // A file name such as 1007_p yields 1007; a name without an underscore throws,
                    // is logged, and is skipped.
                    id = Integer.parseInt(fileName.substring(0, fileName.indexOf("_")));
                } catch (Exception e0) {
                    VidWallUtils.logError(logTag, "Error getting id from file name");
                }
                if (id != -1) {
                    videoIds.add(id);
                }
            }

            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(service.getApplicationContext(),
                    service.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
            Set<String> ownedProducts = encryptedPreferences.getStringSet("setPW", new HashSet<String>());

            // Without a subscription, each id listed in Product.ERROR_CODES is dropped unless an
            // owned product key below permits it; ids outside that list are never filtered.
            if (!VidWallUtils.hasSubscription(ownedProducts)) {
                List<Integer> permittedIDs = new ArrayList<>();

                if (ownedProducts.contains("wallpaper_custom")) {
                    permittedIDs.add(9999);
                    permittedIDs.add(9996);
                    permittedIDs.add(9995);
                    permittedIDs.add(9994);
                    permittedIDs.add(9993);
                }
                if (ownedProducts.contains("wallpaper_dvp_from_above")) permittedIDs.add(1007);
                if (ownedProducts.contains("wallpaper_1008")) permittedIDs.add(1008);
                if (ownedProducts.contains("wallpaper_1009")) permittedIDs.add(1009);
                if (ownedProducts.contains("wallpaper_1014")) permittedIDs.add(1014);
                if (ownedProducts.contains("wallpaper_1017")) permittedIDs.add(1017);
                if (ownedProducts.contains("wallpaper_1018")) permittedIDs.add(1018);
                if (ownedProducts.contains("wallpaper_1020")) permittedIDs.add(1020);
                if (ownedProducts.contains("wallpaper_1021")) permittedIDs.add(1021);
                if (ownedProducts.contains("wallpaper_1022")) permittedIDs.add(1022);
                if (ownedProducts.contains("wallpaper_1025")) permittedIDs.add(1025);
                if (ownedProducts.contains("wallpaper_1027")) permittedIDs.add(1027);
                if (ownedProducts.contains("wallpaper_1029")) permittedIDs.add(1029);
                if (ownedProducts.contains("wallpaper_1033")) permittedIDs.add(1033);
                if (ownedProducts.contains("wallpaper_1034")) permittedIDs.add(1034);

                for (int id : Product.ERROR_CODES) {
                    if (videoIds.contains(id) && !permittedIDs.contains(id)) {
                        // The cast selects remove(Object); without it, remove(1007) would try to
                        // drop the element at index 1007.
                        videoIds.remove((Integer) id);
                        VidWallUtils.logDebug(logTag, "Removed id " + id);
                    }
                }
            }

            wallpaperCount = videoIds.size();
            VidWallUtils.logDebug(logTag, "Number of wallpapers found: " + wallpaperCount);

            // With exactly one candidate, -1 is also returned, so cycleWallpaper reports that
            // there is nothing to cycle to instead of reloading the same video.
            if (wallpaperCount > 1) {
                Random random = new Random();
                randomId = videoIds.get(random.nextInt(wallpaperCount));
            }
        }

        return randomId;
    }

    void initializePlayer() {
        String taintedVideoPath;
        String cleanVideoPath;

        VidWallUtils.logDebug(logTag, "initializePlayer");

        if (!initializing) {
            // A player left from before (e.g. a new surface) is released, so it is not leaked and
            // its ready flag does not carry over to the new one.
            releasePlayer();
            // The wake lock is held through the file work and the prepare; the failure paths
            // release it, and otherwise the seek-complete callback releases it.
            acquireWakeLock();
            initializing = true;

            mediaPlayer = new MediaPlayer();
            // Zero volume on both channels keeps the wallpaper silent.
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            // These listeners share this engine and change its fields; together they drive the
            // prepare, seek, loop and error-retry flows.
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));

            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(service.getApplicationContext(),
                    service.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
            // cWID defaults to 0 when it is missing; for example, id 1007 in portrait gives the
            // paths v/1007_p and vu/1007_p under the files directory.
            wallpaperId = encryptedPreferences.getInt("cWID", 0);
            VidWallUtils.logDebug(logTag, "Current id: " + wallpaperId);

            String taintedDir = service.getFilesDir() + "/v/";
            taintedVideoPath = taintedDir + (portrait ? wallpaperId + "_p" : wallpaperId + "_l");
            String cleanDir = service.getFilesDir() + "/vu/";
            cleanVideoPath = cleanDir + (portrait ? wallpaperId + "_p" : wallpaperId + "_l");

            File videoDir = new File(cleanDir);
            File taintedVideo = new File(taintedVideoPath);
            File cleanVideo = new File(cleanVideoPath);

            // When neither file exists, the player is dropped and cycleWallpaper picks another id,
            // which runs initializePlayer again.
            if (!cleanVideo.exists() && !taintedVideo.exists()) {
                VidWallUtils.logError(logTag, "Video not found, not initializing!");

                releasePlayer();
                releaseWakeLock();
                cycleWallpaper();

            } else {
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }

                // Only the v copy exists: ids that Product.isErrorCode accepts are renamed into vu
                // unchanged, while others go through MigrationTask; either way the rest of v is
                // reprocessed afterwards.
                if (taintedVideo.exists() && !cleanVideo.exists()) {
                    if (Product.isErrorCode(wallpaperId)) {
                        VidWallUtils.logDebug(logTag, "Moving/renaming custom video");
                        taintedVideo.renameTo(cleanVideo);
                        loadVideo(cleanVideoPath);
                        reprocessRemaining();

                    } else {
                        Toast.makeText(service, R.string.toast_reprocessing_videos, Toast.LENGTH_LONG).show();
                        // initializing stays true until MigrationTask's onPostExecute calls
                        // loadVideo.
                        new MigrationTask(this, taintedVideoPath, cleanVideoPath, taintedVideo).execute();
                    }

                } else {
                    loadVideo(cleanVideoPath);
                }
            }
        } else {
            VidWallUtils.logWarning(logTag, "Player already initializing!");
        }
    }

    void scheduleCycle(int autoCyclePeriodMin) {
        cancelCycleAlarm();
        VidWallUtils.logDebug(logTag, "Setting cycle alarm");
        // For example, a period of 10 minutes places the alarm 600000 ms after the current elapsed
        // realtime; a wakeup alarm fires even while the device sleeps.
        long alarmScheduleTime = SystemClock.elapsedRealtime() + autoCyclePeriodMin * 60 * 1000;
        // From KitKat on, set may deliver the alarm late, so setExact is used there; older
        // versions only have set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmScheduleTime, cycleAlarmIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmScheduleTime, cycleAlarmIntent);
        }
        cycleAlarmSet = true;
    }

    void applySurface(Surface surface) {
        // A player that is not prepared ignores the call, which is why PreparedListener applies
        // the surface after marking the player ready.
        if (mediaPlayer != null && playerReady) {
            VidWallUtils.logDebug(logTag, "Setting surface! Null? " + (surface == null));
            mediaPlayer.setSurface(surface);
        }
    }

    void loadVideo(String fileName) {
        FileInputStream fis = null;

        try {
            VidWallUtils.logDebug(logTag, "setting source: " + fileName);
            // The player takes the file descriptor, and MediaPlayer allows closing the stream in
            // finally once setDataSource has returned.
            fis = new FileInputStream(fileName);
            mediaPlayer.setDataSource(fis.getFD());
        } catch (Exception e0) {
            VidWallUtils.logDebug(logTag, "Couldn't set data source: " + e0.getMessage());
            // A file that cannot be opened or set as the source releases the player and the wake
            // lock, and moves on to another video.
            releasePlayer();
            releaseWakeLock();
            cycleWallpaper();
            return;
        } finally { // finally block is first called before returning within the try/catch block
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e0) {
                    VidWallUtils.logError(logTag, "Could not close stream");
                }
            }
        }
        // initializing ends only once the source is set, so a second initializePlayer cannot
        // overlap the open.
        sourceSet = true;
        initializing = false;
        preparePlayer();
    }

    void reprocessRemaining() {

        if (!reprocessing) {
            reprocessing = true;

            // The task gets its own partial wake lock and releases it when done; releasing the
            // engine's lock does not affect it.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
            wakeLock.acquire();

            // A plain background thread runs the decryption of possibly several files.
            new Thread(new ReprocessTask(this, wakeLock)).start();
        } else {
            VidWallUtils.logWarning(logTag, "Already decrypting all remaining!");
        }
    }

    void preparePlayer() {
        // The flag blocks a second prepareAsync until onPrepared or a release clears it.
        if (!preparing) {
            VidWallUtils.logDebug(logTag, "Preparing player!");
            acquireWakeLock();
            preparing = true;

            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e0) {
                VidWallUtils.logDebug(logTag, "mediaPlayer.prepareAsync error: " + e0.getMessage());
                releasePlayer();
                releaseWakeLock();
                preparing = false;
            }
        } else {
            VidWallUtils.logWarning(logTag, "Player already preparing!");
        }
    }

    void startPlayer() {
        // Starting needs both a prepared player and a live surface; otherwise the call does
        // nothing and the offsets stay as they were.
        if (playerReady && surface != null) {
            VidWallUtils.logDebug(logTag, "Starting player!");
            // For example, a saved position of 5000 ms started at wall time 100000 gives an offset
            // of 95000, so a save at 103000 yields 8000 ms.
            if (isPortrait()) {
                portraitStartOffset = System.currentTimeMillis() - portraitPosition;
            } else {
                landscapeStartOffset = System.currentTimeMillis() - landscapePosition;
            }

            try {
                mediaPlayer.start();
            } catch (Exception e0) {
                VidWallUtils.logDebug(logTag, "mediaPlayer.start error: " + e0.getMessage());
                releasePlayer();
                releaseWakeLock();
            }
        }
    }

    private void pausePlayer() {
        if (playerReady) {
            VidWallUtils.logDebug(logTag, "Pausing player!");
            // The position is saved before pausing so that a later seekToSavedPosition resumes
            // from it.
            savePlayerPosition();
            try {
                mediaPlayer.pause();
            } catch (Exception e0) {
                VidWallUtils.logDebug(logTag, "mediaPlayer.pause error: " + e0.getMessage());
                releasePlayer();
                releaseWakeLock();
            }
        }
    }

    void seekToSavedPosition() {
        if (playerReady) {
            if (isPortrait()) {
                VidWallUtils.logDebug(logTag, "Seeking to " + (portraitPosition / 1000L) + "s");
                try {
                    // Positions are milliseconds narrowed to int, as seekTo takes.
                    mediaPlayer.seekTo((int) portraitPosition);
                } catch (Exception e0) {
                    VidWallUtils.logDebug(logTag, "mediaPlayer.seekTo error: " + e0.getMessage());
                    releasePlayer();
                    releaseWakeLock();
                }
            } else {
                VidWallUtils.logDebug(logTag, "Seeking to " + (landscapePosition / 1000L) + "s");
                try {
                    mediaPlayer.seekTo((int) landscapePosition);
                } catch (Exception e0) {
                    VidWallUtils.logDebug(logTag, "mediaPlayer.seekTo error: " + e0.getMessage());
                    releasePlayer();
                    releaseWakeLock();
                }
            }
        } else {
            // With no prepared player no seek starts, so SeekCompleteListener will not release the
            // lock; it is released here instead.
            releaseWakeLock();
        }
    }

    void stopPlayer() {
        if (playerReady) {
            VidWallUtils.logDebug(logTag, "Stopping player!");
            // playerReady is cleared before stop, so repeated calls do nothing and applySurface
            // and startPlayer ignore the stopped player.
            playerReady = false;
            try {
                mediaPlayer.stop();
            } catch (Exception e0) {
                VidWallUtils.logDebug(logTag, "mediaPlayer.stop error: " + e0.getMessage());
                releasePlayer();
                releaseWakeLock();
            }
        }
    }

    void releasePlayer() {
        VidWallUtils.logDebug(logTag, "Releasing player!");

        sourceSet = false;
        initializing = false;
        playerReady = false;
        preparing = false;

        // Clearing resumeOnPrepare makes the next onPrepared take the fresh-start path.
        resumeOnPrepare = false;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void acquireWakeLock() {
        // The wake lock is reference counted by default, so the isHeld checks keep acquire and
        // release paired one to one.
        if (!wakeLock.isHeld()) {
            VidWallUtils.logDebug(logTag, "Acquiring wakelock");
            wakeLock.acquire();
        }
    }

    void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            VidWallUtils.logDebug(logTag, "Releasing wakelock");
            wakeLock.release();
        }
    }

    void savePlayerPosition() {
        // The flip always leaves portrait equal to this.portrait, so the position is stored under
        // the orientation the player was loaded for, even if the display has rotated since.
        boolean portrait = isPortrait();
        if (portrait != this.portrait) {
            portrait = !portrait;
        }

        if (portrait) {
            portraitPosition = (System.currentTimeMillis() - portraitStartOffset);
            VidWallUtils.logDebug(logTag, "savePlayerPosition(portrait): " + (portraitPosition / 1000L) + "s");
        } else {
            landscapePosition = (System.currentTimeMillis() - landscapeStartOffset);
            VidWallUtils.logDebug(logTag, "savePlayerPosition(landscape): " + (landscapePosition / 1000L) + "s");
        }
    }

    void cycleWallpaper() {
        VidWallUtils.logDebug(logTag, "Cycling to random wallpaper");

        // Cycling is refused while a prepare is running.
        if (!preparing) {
            acquireWakeLock();

            if (visible && showToasts) {
                Toast.makeText(service, R.string.toast_cycling_wallpaper, Toast.LENGTH_SHORT).show();
            }

            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(service.getApplicationContext(),
                    service.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
            EncryptedEditor encryptedEditor = encryptedPreferences.createEditor();

            // nextId starts as the current id, so the first pass of the loop always falls through
            // to pickRandomId.
            int nextId = wallpaperId;

            while (true){
                // An id is accepted if it differs from the current one, also from the previous one
                // when more than two videos exist, and from the one before that when more than
                // three exist; for example, with three videos, current 5 and previous 7, only the
                // third id is taken.
                if (nextId != wallpaperId && (wallpaperCount <= 2 || nextId != previousId) && (wallpaperCount <= 3 || nextId != olderId)) {
                    olderId = previousId;
                    previousId = wallpaperId;
                    VidWallUtils.logDebug(logTag, "Next wallpaper randomly chosen: " + nextId);
                    // The id is committed before initializePlayer, which reads cWID back from
                    // preferences.
                    encryptedEditor.putEncryptedInt("cWID", nextId).commit();

                    stopPlayer();
                    releasePlayer();

                    // Both positions are zeroed so the new video starts from the beginning in
                    // either orientation.
                    portraitPosition = 0;
                    landscapePosition = 0;

                    initializePlayer();
                    break;
                }
                // Uses the loaded orientation rather than the display's, and refreshes the
                // wallpaperCount used in the test above.
                nextId = pickRandomId(this.portrait);
                VidWallUtils.logDebug(logTag, "Next: " + nextId + ", " + wallpaperId);
                // -1 means the vu directory is missing or fewer than two candidates exist; the
                // current player keeps running.
                if (nextId == -1) {
                    VidWallUtils.logWarning(logTag, "No wallpaper to cycle to!");
                    releaseWakeLock();
                    break;
                }
            }
        } else {
            VidWallUtils.logWarning(logTag, "Player busy preparing, not cycling!");
        }
    }

    void cancelCycleAlarm() {
        VidWallUtils.logDebug(logTag, "Cancelling cycle alarm");
        alarmManager.cancel(cycleAlarmIntent);
        cycleAlarmSet = false;
    }

    boolean isPortrait() {
        // A square display counts as landscape; for example, 1080x1920 is portrait and 1920x1080
        // is landscape.
        if (service.getResources().getDisplayMetrics().widthPixels >= service.getResources().getDisplayMetrics().heightPixels) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        VidWallUtils.logDebug(logTag, "onCommand, action: " + action);

        // Taps are ignored while the player is initializing or preparing, or when neither tap
        // feature is enabled.
        if (!initializing && !preparing && (tapToCycle || tapToStop) && action.equals(WallpaperManager.COMMAND_TAP)) {
            // A tap command counts only if an ACTION_DOWN was seen in the last 300 ms.
            if (System.currentTimeMillis() - lastTouchTime < 300) {
                tapCounter++;
                if (!tapPending) {
                    tapPending = true;
                    // Only the first tap posts TapCycleTask, and later taps just raise the count;
                    // the window is 600 ms if an enabled action needs three taps and 300 ms
                    // otherwise.
                    handler.postDelayed(new TapCycleTask(this), (tapToCycle && tapsToCycle == 3 || tapToStop && tapsToStop == 3) ? 600 : 300);
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);

        // The engine index makes the log tag, and with it the wake lock tag, distinct for each
        // engine; it also serves as the alarm request code below.
        logTag = logTag + ".Engine " + service.engineIndex;
        VidWallUtils.logDebug(logTag, "onCreate");
        handler = new Handler();

        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(service.getApplicationContext(),
                service.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
        EncryptedEditor encryptedEditor = encryptedPreferences.createEditor();

        SharedPreferences settings = service.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        /**
         * Converting wallpaper IDs to ints
         */
        if (settings.contains("currentPortraitFilename")) {
            String wallpaperFile = settings.getString("currentPortraitFilename", "");

            int id = -1;
            try {
                // A stored name such as 1007_p yields id 1007; if parsing fails, the old keys stay
                // in place.
                id = Integer.parseInt(wallpaperFile.substring(0, wallpaperFile.indexOf("_")));
            } catch (Exception e0) {
                VidWallUtils.logError(logTag, "Error parsing file name for id!");
            }

            if (id != -1) {
                VidWallUtils.logDebug(logTag, "New id: " + id);
                encryptedEditor.putEncryptedInt("cWID", id).commit();
                editor.remove("currentPortraitFilename");
                editor.remove("currentLandscapeFilename");
                editor.commit();
            }
        }

        // The rotateHintShown entry is turned into the plain welcomeScreenShown setting and then
        // removed.
        if (encryptedPreferences.contains("rotateHintShown")) {
            editor.putBoolean("welcomeScreenShown", true).commit();
            encryptedEditor.removeEntry("rotateHintShown").commit();
        }

        // This runs after the file-name conversion, so if both old keys exist, currentWallpaperID
        // decides cWID.
        if (settings.contains("currentWallpaperID")) {
            int currentWallpaperID = settings.getInt("currentWallpaperID", 0);
            encryptedEditor.putEncryptedInt("cWID", currentWallpaperID).commit();
            editor.remove("currentWallpaperID").commit();
        }

        powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        // A partial wake lock keeps the CPU running but not the screen.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        // The request code keeps this PendingIntent apart from other engines' intents that use the
        // same action.
        cycleAlarmIntent = PendingIntent.getBroadcast(service, service.engineIndex, new Intent(cycleAction), 0);

        // The orientation is fixed here and refreshed afterwards only when the wallpaper becomes
        // visible.
        portrait = isPortrait();
        errorCount = 0;

        // Scroll offsets are not needed; touch events reach onTouchEvent, which records
        // lastTouchTime for tap counting.
        setOffsetNotificationsEnabled(false);
        setTouchEventsEnabled(true);

        receiver = new ScreenReceiver(this);

        // One receiver instance handles all three actions, and the single unregisterReceiver call
        // in onDestroy removes every registration.
        service.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        service.registerReceiver(receiver, new IntentFilter(cycleAction));
        service.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

    }

    @Override
    public void onDestroy() {
        VidWallUtils.logDebug(logTag, "onDestroy");
        // The receiver is removed first so no screen or alarm broadcast reaches the engine while
        // it is being torn down.
        service.unregisterReceiver(receiver);
        stopPlayer();
        releasePlayer();
        releaseWakeLock();
        cancelCycleAlarm();
        stoppedByUser = false;
        // Clearing service.engine lets the next engine that changes visibility claim it.
        service.engine = null;
        surface = null;
        super.onDestroy();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VidWallUtils.logDebug(logTag, "onSurfaceChanged");
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        VidWallUtils.logDebug(logTag, "onSurfaceCreated");
        // The surface is stored before initializePlayer so that startPlayer and PreparedListener
        // can use it.
        surface = holder.getSurface();
        initializePlayer();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        VidWallUtils.logDebug(logTag, "onSurfaceDestroyed");
        // With a null surface, startPlayer does nothing until a new surface is created.
        surface = null;
    }

    @Override
    public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
        VidWallUtils.logDebug(logTag, "onSurfaceRedrawNeeded");
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press time is kept; onCommand compares it with the arrival of the tap
            // command.
            lastTouchTime = System.currentTimeMillis();
        }
        super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        VidWallUtils.logDebug(logTag, "onVisibilityChanged " + visible);

        this.visible = visible;
        // An engine that changes visibility while none is registered becomes the service's engine.
        if (service.engine == null) {
            service.engine = this;
        }

        // Set on hiding as well, so any visibility change counts for ScreenReceiver's cycle check.
        visibilitySeenSinceCycle = true;
        boolean orientationChanged = false;

        if (visible) {
            // Orientation is compared only when the wallpaper becomes visible, so a rotation while
            // hidden is caught on the next show.
            orientationChanged = (portrait != isPortrait());
            portrait = isPortrait();
        }

        SharedPreferences settings = service.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(service.getApplicationContext(),
                service.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));

        // Settings are re-read on every visibility change, with these defaults: tap-to-cycle on
        // with 2 taps, tap-to-stop off with 1 tap, auto-cycle off every 10 minutes, and toasts on.
        tapToCycle = settings.getBoolean("tapToCycle", true);
        tapsToCycle = settings.getInt("tapCount", 2);
        tapToStop = settings.getBoolean("tapToStop", false);
        tapsToStop = settings.getInt("tapCountStop", 1);
        autoCycle = settings.getBoolean("autoCycle", false);
        // Keeping the previous period lets a changed period reschedule the alarm even when one is
        // already set.
        int prevAutoCyclePeriodMin = autoCyclePeriodMin;
        autoCyclePeriodMin = settings.getInt("autoCyclePeriodMin", 10);
        showToasts = settings.getBoolean("showToasts", true);

        // Nothing changes while a load or prepare is running, or after the user has stopped the
        // wallpaper.
        if (!initializing && !preparing && !stoppedByUser) {
            // An alarm is scheduled here only for a prepared player; otherwise onPrepared
            // schedules it when a prepare finishes while the wallpaper is shown.
            if (playerReady && autoCycle && (!cycleAlarmSet || autoCyclePeriodMin != prevAutoCyclePeriodMin)) {
                scheduleCycle(autoCyclePeriodMin);
            } else if (!autoCycle && cycleAlarmSet) {
                cancelCycleAlarm();
            }

            if (playerReady) {
                if (visible) {
                    // After a rotation the player is rebuilt from the new orientation's file; the
                    // per-orientation positions are kept, so it resumes where that orientation
                    // left off.
                    if (orientationChanged) {
                        VidWallUtils.logDebug(logTag, "Screen rotated!");
                        stopPlayer();
                        releasePlayer();
                        initializePlayer();
                    } else {
                        // Covers the case of the custom wallpaper being changed
                        //  while this wallpaper is live and paused
                        if (encryptedPreferences.getInt("cWID", 0) != wallpaperId
                                || Product.isErrorCode(wallpaperId) && settings.getBoolean("customVideoChanged", false)) {

                            // When cWID no longer matches the loaded id, or customVideoChanged is
                            // set for an id Product.isErrorCode accepts, the new video is loaded
                            // from position zero.
                            VidWallUtils.logDebug(logTag, "Video changed while paused!");
                            stopPlayer();
                            releasePlayer();

                            portraitPosition = 0;
                            landscapePosition = 0;

                            initializePlayer();
                        } else {
                            // Same video: the surface is reattached and playback resumes from the
                            // offset recorded at pause.
                            applySurface(surface);
                            startPlayer();
                        }

                        // The flag is cleared after every visible show without rotation, whether
                        // or not it caused a reload.
                        editor.putBoolean("customVideoChanged", false).commit();
                    }
                } else {
                    // Hiding pauses playback and saves the position.
                    pausePlayer();
                }
            } else if (visible) {
                // A player that is not prepared is either prepared again from its existing source
                // or built from scratch.
                if (sourceSet) {
                    preparePlayer();
                } else {
                    initializePlayer();
                }
            }
        }
    }
}

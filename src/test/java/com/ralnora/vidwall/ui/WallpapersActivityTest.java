/*
 * Robolectric tests that launch WallpapersActivity with a wallpaper id extra, drive the first card
 * of its wallpaper list by clicks, and check what lands in the app's files, shared preferences,
 * started intents and dialogs. A local HTTP server on port 8642 serves files from
 * stubs/content-server and records every requested path, and the tests' assertions on that record
 * show the activity's downloads reach it. A test can register a more specific path context to
 * override one response, for a failure or a stalled transfer. Helpers idle the main looper before
 * reading views so posted UI work has run, and await polls because downloads and copies finish on
 * other threads.
 */
package com.ralnora.vidwall.ui;

import static android.content.Context.MODE_MULTI_PROCESS;
import static android.view.View.GONE;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.ralnora.vidwall.R;
import com.ralnora.vidwall.utils.EncryptedPreferences;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WallpapersActivityTest {
    /**
     * BUY's drawable shows which action the card offers (download, set or buy), and DOWNLOADING is
     * the progress layout that is VISIBLE only while a transfer runs.
     */
    private static final int BUY = R.id.button_buy_download_set, DOWNLOADING = R.id.layout_downloading;
    /**
     * A copy-on-write list, because server handler threads append while the test thread calls
     * contains.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A cached pool gives each exchange its own thread, so a handler blocked for up to 10 s in the
     * cancel test does not hold up other requests.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private Context ctx;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Retries binding the fixed port while it is busy: a failure at i = 101 rethrows, so there
        // are at most 102 attempts with 200 ms sleeps, about 20 s in all.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
            } catch (IOException e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
        server.setExecutor(pool);
        // The root context answers any path without a more specific context by mapping it onto a
        // file under stubs/content-server, so /videos/1001_p is served from
        // stubs/content-server/videos/1001_p.
        server.createContext("/", x -> {
            requests.add(x.getRequestURI().getPath());
            File f = new File("stubs/content-server" + x.getRequestURI().getPath());
            if (f.isFile()) {
                x.sendResponseHeaders(200, f.length());
                Files.copy(f.toPath(), x.getResponseBody());
            } else x.sendResponseHeaders(404, -1);
            x.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) returns without waiting for open exchanges, and shutdownNow interrupts any
        // handler still blocked.
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * setup() takes the activity through create, start and resume, so the list is populated before
     * a test reads it.
     */
    private void launch(int folder) {
        a = Robolectric.buildActivity(WallpapersActivity.class,
                new Intent(ctx, WallpapersActivity.class).putExtra("wa_id", folder)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The RecyclerView creates no children until it is measured and laid out, so this forces a
     * 480x4000 layout and then returns child 0.
     */
    private View card() {
        idle();
        RecyclerView list = a.findViewById(R.id.listView_wallpapers);
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(0);
    }

    private void click(int id) {
        card().findViewById(id).performClick();
        idle();
    }

    private boolean shows(int id, int visibility) {
        return card().findViewById(id).getVisibility() == visibility;
    }

    /**
     * Two separate loads of the same resource give different Drawable objects but share one
     * ConstantState, so the comparison is on ConstantState.
     */
    private boolean offers(int drawable) {
        return ((ImageView) card().findViewById(BUY)).getDrawable().getConstantState()
                == a.getDrawable(drawable).getConstantState();
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s, then asserts once more so a timeout fails with
     * the final state.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(25);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles first so a fragment transaction that shows the dialog is committed before the lookup
     * by tag.
     */
    private DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private File vu(String name) {
        return new File(ctx.getFilesDir(), "vu/" + name);
    }

    /**
     * Two-byte files are enough for the activity to treat those videos as present on disk.
     */
    private void onDisk(String... names) throws IOException {
        vu("").mkdirs();
        for (String n : names) Files.write(vu(n).toPath(), new byte[] {1, 2});
    }

    private void assertNoVideos() {
        // list() returns null when the folder does not exist, which counts as empty. The message
        // prints whatever files are left.
        String[] left = vu("").list();
        assertTrue(Arrays.toString(left), left == null || left.length == 0);
    }

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, MODE_MULTI_PROCESS);
    }

    @Test // onlyPortrait downloads _p alone, then the card offers set and delete
    public void downloadsOnlyPortrait() throws Exception {
        // Written with commit() before launch, so the value is already on disk when the activity
        // starts.
        prefs("settings").edit().putBoolean("onlyPortrait", true).commit();
        launch(1002);
        assertTrue(offers(R.drawable.button_download));
        click(BUY);
        await(() -> shows(DOWNLOADING, GONE));
        assertArrayEquals(Files.readAllBytes(new File("stubs/content-server/videos/1001_p").toPath()),
                Files.readAllBytes(vu("1001_p").toPath()));
        assertFalse(vu("1001_l").exists());
        // The server record proves the landscape file was never requested, not only that it was
        // not saved.
        assertFalse(requests.contains("/videos/1001_l"));
        assertTrue(shows(R.id.button_delete, VISIBLE));
        assertTrue(offers(R.drawable.button_set));
    }

    @Test // cancel mid-download stops it and leaves no file
    public void cancelLeavesNoFile() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        // Overrides the root handler for this path. It declares 100000 bytes, sends 20000, then
        // holds the rest until the latch opens or 10 s pass, which keeps the download
        // mid-transfer.
        server.createContext("/videos/1001_p", x -> {
            x.sendResponseHeaders(200, 100000);
            x.getResponseBody().write(new byte[20000]);
            x.getResponseBody().flush();
            try {
                cancelled.await(10, TimeUnit.SECONDS);
                x.getResponseBody().write(new byte[80000]);
            } catch (Exception e) {
            }
            x.close();
        });
        launch(1002);
        click(BUY);
        // The .part file appearing shows the stalled transfer has begun writing.
        await(() -> vu("1001_p.part").exists());
        assertTrue(shows(DOWNLOADING, VISIBLE));
        click(R.id.button_cancel_download);
        // Releases the stalled handler only after the cancel click, so the cancel happens
        // mid-transfer and the server thread does not sit out the full 10 s.
        cancelled.countDown();
        await(() -> shows(DOWNLOADING, GONE));
        assertNoVideos();
        assertFalse(requests.contains("/videos/1001_l"));
        assertTrue(offers(R.drawable.button_download));
    }

    @Test // a 404 on the second file toasts and leaves no file
    public void failedDownloadToastsAndLeavesNoFile() throws Exception {
        // Only the landscape file fails. The portrait path stays on the root handler, and the
        // later assertion shows it was requested first.
        server.createContext("/videos/1001_l", x -> {
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        launch(1002);
        click(BUY);
        await(() -> shows(DOWNLOADING, GONE));
        assertEquals(ctx.getString(R.string.toast_download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.contains("/videos/1001_p"));
        assertNoVideos();
    }

    @Test // set stores cWID and opens the live wallpaper chooser on WallpaperService
    public void setOpensChooser() throws Exception {
        onDisk("1001_p");
        launch(1002);
        click(BUY);
        // cWID is read through EncryptedPreferences because the raw preference value is stored
        // encrypted.
        assertEquals(1001, new EncryptedPreferences(ctx, prefs("data")).getInt("cWID", 0));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName c = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals("com.ralnora.vidwall.services.WallpaperService", c.getClassName());
    }

    @Test // the delete dialog's positive button removes both files and refreshes the card
    public void deleteRemovesFiles() throws Exception {
        onDisk("1001_p", "1001_l");
        launch(1002);
        click(R.id.button_delete);
        ((AlertDialog) dialog("DeleteWallpaperDialog").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNoVideos();
        assertTrue(shows(R.id.button_delete, GONE));
        assertTrue(offers(R.drawable.button_download));
    }

    @Test // an owned custom slot picks a video and copies it to 9999_p
    public void customVideoCopied() throws Exception {
        // Stores wallpaper_custom in setPW before launch, so the custom slot counts as owned.
        new EncryptedPreferences(ctx, prefs("data")).createEditor()
                .putEncryptedStringSet("setPW", Collections.singleton("wallpaper_custom")).commit();
        launch(1001);
        click(R.id.button_preview_choose);
        dialog("CustomWallpaperDialog").getDialog().findViewById(R.id.button_set_custom_portrait_video).performClick();
        // Robolectric records the picker intent instead of starting it, so the test can inspect it
        // and feed back a result.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(113, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/video/7");
        byte[] video = {5, 4, 3, 2, 1};
        // Makes the shadow content resolver return these five bytes for the uri, so the copy's
        // output can be compared byte for byte.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(video));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits for both the copying layout hiding and 9999_p existing, so the file compare runs
        // after the copy has finished.
        await(() -> shows(R.id.layout_progress_copying_custom, GONE) && vu("9999_p").exists());
        assertArrayEquals(video, Files.readAllBytes(vu("9999_p").toPath()));
        assertTrue(prefs("settings").getBoolean("customVideoChanged", false));
    }

    @Test // a locked wallpaper's button opens PurchaseDialog with its id and key
    public void lockedOffersPurchase() {
        launch(1007);
        assertTrue(offers(R.drawable.button_buy));
        click(BUY);
        // Arguments carry the wallpaper's numeric id under idIndividual and its product key under
        // s.
        Bundle args = dialog("PurchaseDialog").getArguments();
        assertEquals(1007, args.getInt("idIndividual"));
        assertEquals("wallpaper_dvp_from_above", args.getString("s"));
    }
}

/*
 * Drives the purchase flow of WallpapersActivity under Robolectric, with IabService bound
 * in-process so the activity's billing calls reach a real service instance. Each test opens the
 * purchase dialog of a card in the wallpaper list, clicks a dialog button and then checks the
 * encrypted "setPW" set, the card's button image, any toast and any follow-up dialog.
 * Store.setPaid decides whether the billing store completes a purchase, and it is reset after
 * every test. The subscription test also starts a WallpaperEngine to show that cycling reaches a
 * custom video that was never bought.
 */
package com.ralnora.vidwall.services;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.vending.billing.Store;
import com.ralnora.vidwall.R;
import com.ralnora.vidwall.ui.WallpapersActivity;
import com.ralnora.vidwall.utils.EncryptedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IabServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same "data" file the app writes, through EncryptedPreferences, so stored values
     * can be asserted in decoded form.
     */
    EncryptedPreferences data = new EncryptedPreferences(app, app.getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
    WallpapersActivity activity;
    RecyclerView list;

    @Before
    public void open() {
        IabService service = Robolectric.setupService(IabService.class);
        // Any bindService to this component now receives this service's binder; this is registered
        // before the activity is built so that a bind made during its setup already finds it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IabService.class), service.onBind(null));
        // Opens the list with extra wa_id 1002; in this list, positions 2 and 3 are the paid cards
        // the tests use.
        activity = Robolectric.buildActivity(WallpapersActivity.class,
                new Intent(app, WallpapersActivity.class).putExtra("wa_id", 1002)).setup().get();
        list = activity.findViewById(R.id.listView_wallpapers);
    }

    @After
    public void unpaid() {
        // Store's paid flag is static, so it must be cleared or a paid test would leak into the
        // next one.
        Store.setPaid(false);
    }

    private ImageView button(int position) {
        // Lays out a 4000 px tall list so every card has a child view; getChildAt(position)
        // matches the adapter position only because nothing is scrolled.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position).findViewById(R.id.button_buy_download_set);
    }

    private int image(int position) {
        // Gives the resource id the button's drawable came from, which tells the buy image from
        // the download image.
        return shadowOf(button(position).getDrawable()).getCreatedFromResId();
    }

    /** Opens the purchase dialog of the card at position and clicks one of its buttons. */
    private void buy(int position, int dialogButton) {
        button(position).performClick();
        // Lets the dialog fragment transaction commit so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PurchaseDialog");
        dialog.getDialog().findViewById(dialogButton).performClick();
        // Runs the purchase callbacks posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidPurchaseStoresNothing() {
        buy(2, R.id.button_buy);
        // With the store unpaid, nothing is stored, the button keeps its buy image and the
        // not-completed toast is shown.
        assertTrue(data.getStringSet("setPW", new HashSet<String>()).isEmpty());
        assertEquals(R.drawable.button_buy, image(2));
        assertEquals(app.getString(R.string.toast_purchase_not_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseUnlocksThatWallpaperOnly() {
        Store.setPaid(true);
        buy(2, R.id.button_buy);
        // A single paid purchase stores only the key of card 2, leaves card 3 locked and shows no
        // subscription notice.
        assertEquals(Set.of("wallpaper_1008"), data.getStringSet("setPW", null));
        assertEquals(R.drawable.button_download, image(2));
        assertEquals(R.drawable.button_buy, image(3));
        assertNull(activity.getFragmentManager().findFragmentByTag("SubscriptionNoticeDialog"));
    }

    @Test
    public void subscriptionUnlocksEveryPaidWallpaperAndCustomCycling() throws Exception {
        Store.setPaid(true);
        // The yearly subscription button unlocks both paid cards at once and then shows the
        // subscription notice.
        buy(2, R.id.button_subscribe_yearly);
        assertEquals(R.drawable.button_download, image(2));
        assertEquals(R.drawable.button_download, image(3));
        DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SubscriptionNoticeDialog");
        assertTrue(notice.getDialog().isShowing());

        // The engine may now cycle to a custom video the user never bought.
        File videos = new File(app.getFilesDir(), "vu");
        videos.mkdirs();
        // Only 1001_p and 9999_p exist, so from current id 1001 the one cycle target is 9999.
        for (String name : new String[]{"1001_p", "9999_p"}) new FileOutputStream(new File(videos, name)).close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        data.createEditor().putEncryptedInt("cWID", 1001).commit();
        WallpaperService wallpaperService = Robolectric.setupService(WallpaperService.class);
        WallpaperEngine engine = (WallpaperEngine) wallpaperService.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        engine.cycleWallpaper();
        // 9999 is reached even though "setPW" holds no key for it, because the subscription now
        // counts as ownership.
        assertEquals(9999, data.getInt("cWID", 0));
    }
}

package com.ralnora.vidwall.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.Toolbar;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.model.Product;
import com.ralnora.vidwall.services.IabService;
import com.ralnora.vidwall.ui.adapter.WallpaperAdapter;
import com.ralnora.vidwall.ui.dialog.SubscriptionNoticeDialog;
import com.ralnora.vidwall.utils.Catalogue;
import com.ralnora.vidwall.utils.VidWallUtils;

/**
 * The wallpapers of folder "wa_id" as cards: buy, download, set, delete, and custom videos.
 */
public class WallpapersActivity extends Activity {
    private WallpaperAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VidWallUtils.logDebug("VidWall.WallpapersActivity", "onCreate");
        setContentView(R.layout.activity_wallpapers);

        int folderId = getIntent().getIntExtra("wa_id", 0);
        setTitle(Catalogue.folderName(this, folderId));
        setActionBar((Toolbar) findViewById(R.id.toolbar_wallpapers_activity));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        adapter = new WallpaperAdapter(this, Catalogue.loadWallpapers(this, folderId));
        RecyclerView list = (RecyclerView) findViewById(R.id.listView_wallpapers);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds IabService and hands it the action; a paid purchase refreshes the cards, and a
     * subscription also shows its notice.
     */
    public void bindIabService(final String action) {
        bindService(new Intent(this, IabService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                boolean bought = ((IabService.IabBinder) service).getService().handle(action);
                unbindService(this);
                if (bought) {
                    notifyDataChanged();
                    if (IabService.serviceState == 9997 || IabService.serviceState == 9998) {
                        new SubscriptionNoticeDialog().show(getFragmentManager(), "SubscriptionNoticeDialog");
                    }
                } else {
                    Toast.makeText(WallpapersActivity.this, R.string.toast_purchase_not_completed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Request codes 113 to 122 come from CustomWallpaperDialog: two a slot, portrait odd.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 113 && requestCode <= 122 && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            int customId = Product.ERROR_CODES[(requestCode - 113) / 2];
            adapter.copyCustomVideo(customId, requestCode % 2 == 1, data.getData());
        }
    }
}

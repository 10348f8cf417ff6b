package com.ralnora.vidwall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.vending.billing.Store;
import com.ralnora.vidwall.utils.EncryptedPreferences;
import com.ralnora.vidwall.utils.VidWallUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Bound by WallpapersActivity.bindIabService; buys what PurchaseDialog left in serviceState and
 * pendingKey through the store and adds a paid key to the owned product keys ("setPW").
 */
public class IabService extends Service {
    /**
     * The id being bought; 9997 and 9998 stand for the monthly and yearly subscriptions.
     */
    public static int serviceState;
    public static String pendingKey;

    public class IabBinder extends Binder {
        public IabService getService() {
            return IabService.this;
        }
    }

    private final IBinder binder = new IabBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Carries out one action; "startP" buys pendingKey. True when the key is now owned.
     */
    public boolean handle(String action) {
        if (!"startP".equals(action) || pendingKey == null) {
            return false;
        }
        if (Store.purchase(pendingKey) != Store.RESULT_OK) {
            VidWallUtils.logWarning("VidWall.IabService", "Purchase not paid: " + pendingKey);
            return false;
        }
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(getApplicationContext(),
                getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
        Set<String> ownedProducts = new HashSet<>(encryptedPreferences.getStringSet("setPW", new HashSet<String>()));
        ownedProducts.add(pendingKey);
        return encryptedPreferences.createEditor().putEncryptedStringSet("setPW", ownedProducts).commit();
    }
}

package com.ralnora.vidwall.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class VidWallUtils {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * A square display counts as landscape, as in WallpaperEngine.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the owned product keys hold either subscription that PurchaseDialog buys.
     */
    public static boolean hasSubscription(Set<String> ownedProducts) {
        return ownedProducts.contains("subscription_monthly_22_07_2016")
                || ownedProducts.contains("subscription_yearly_22_07_2016");
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Decrypts a video of the old /v/ store into a playable file; on failure the partial output is
     * deleted.
     */
    public static void decryptFile(String fromPath, String toPath) {
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            CipherHelper.decrypt(in, out);
        } catch (Exception e0) {
            logError("VidWall.VidWallUtils", "Could not decrypt " + fromPath + ": " + e0.getMessage());
            new File(toPath).delete();
        }
    }
}

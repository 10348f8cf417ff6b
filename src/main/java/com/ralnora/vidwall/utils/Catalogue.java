package com.ralnora.vidwall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.model.Folder;
import com.ralnora.vidwall.model.Wallpaper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the folders and wallpapers from res/raw/catalogue.json; thumbnails and videos live on the
 * content server named by R.string.content_server_url.
 */
public class Catalogue {

    private static JSONArray readFolders(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.catalogue)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            VidWallUtils.copy(in, out);
            return new JSONObject(out.toString("UTF-8")).getJSONArray("folders");
        } catch (Exception e0) {
            VidWallUtils.logError("VidWall.Catalogue", "Could not read catalogue: " + e0.getMessage());
            return new JSONArray();
        }
    }

    /**
     * A folder marked new stays new until its "folder<Name>Entered" setting is true.
     */
    public static List<Folder> loadFolders(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        JSONArray array = readFolders(context);
        List<Folder> folders = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Folder folder = new Folder();
            folder.id = json.optInt("id");
            folder.name = json.optString("name");
            folder.thumbnailUrl = context.getString(R.string.content_server_url) + json.optString("thumbnail");
            folder.isNew = json.optBoolean("new") && !settings.getBoolean("folder" + folder.name + "Entered", false);
            folders.add(folder);
        }
        return folders;
    }

    public static String folderName(Context context, int folderId) {
        JSONArray array = readFolders(context);
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt("id") == folderId) return array.optJSONObject(i).optString("name");
        }
        return "";
    }

    public static List<Wallpaper> loadWallpapers(Context context, int folderId) {
        JSONArray array = readFolders(context);
        List<Wallpaper> wallpapers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt("id") != folderId) continue;
            JSONArray items = array.optJSONObject(i).optJSONArray("wallpapers");
            for (int j = 0; j < items.length(); j++) {
                JSONObject json = items.optJSONObject(j);
                Wallpaper wallpaper = new Wallpaper();
                wallpaper.id = json.optInt("id");
                wallpaper.title = json.optString("title");
                wallpaper.thumbnailUrl = context.getString(R.string.content_server_url) + "thumbs/" + wallpaper.id + ".png";
                wallpaper.downloadSize = json.optLong("size");
                wallpaper.productKey = json.has("key") ? json.optString("key") : null;
                wallpapers.add(wallpaper);
            }
        }
        return wallpapers;
    }
}

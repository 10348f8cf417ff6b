package com.ralnora.vidwall.ui.adapter;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.model.Product;
import com.ralnora.vidwall.model.Wallpaper;
import com.ralnora.vidwall.services.WallpaperService;
import com.ralnora.vidwall.ui.dialog.CustomWallpaperDialog;
import com.ralnora.vidwall.ui.dialog.DeleteWallpaperDialog;
import com.ralnora.vidwall.ui.dialog.PurchaseDialog;
import com.ralnora.vidwall.utils.EncryptedPreferences;
import com.ralnora.vidwall.utils.VidWallUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists wallpaper cards. One button buys a locked wallpaper, downloads one not on disk, or sets
 * one on disk as the wallpaper; owned custom slots choose their videos instead of downloading.
 */
public class WallpaperAdapter extends RecyclerView.Adapter {
    /**
     * Must be an Activity, whose fragment manager shows the dialogs.
     */
    Context context;
    private List<Wallpaper> wallpapers;
    final Map<Integer, DownloadTask> downloads = new HashMap<>();
    final Set<Integer> copying = new HashSet<>();

    public WallpaperAdapter(Context context, List<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_wallpaper_card, viewGroup, false);
        return new WallpaperViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((WallpaperViewHolder) viewHolder, i);
    }

    File videoFile(int id, String suffix) {
        return new File(context.getFilesDir() + "/vu/", id + suffix);
    }

    public void bindHolder(WallpaperViewHolder holder, int i) {
        final Wallpaper wallpaper = wallpapers.get(i);

        Picasso.with(context).load(wallpaper.thumbnailUrl).fit().centerCrop().
                placeholder(VidWallUtils.isPortrait(context) ? R.drawable.placeholder_folder_portrait : R.drawable.placeholder_folder_landscape)
                .into(holder.videoThumbnail);
        holder.title.setText(wallpaper.title);
        holder.downloadSize.setText(Formatter.formatShortFileSize(context, wallpaper.downloadSize));

        final File portraitFile = videoFile(wallpaper.id, "_p");
        final File landscapeFile = videoFile(wallpaper.id, "_l");
        boolean onDisk = portraitFile.exists() || landscapeFile.exists();
        boolean custom = Product.isErrorCode(wallpaper.id);

        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context.getApplicationContext(),
                context.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS));
        Set<String> ownedProducts = encryptedPreferences.getStringSet("setPW", new HashSet<String>());
        boolean locked = wallpaper.productKey != null && !ownedProducts.contains(wallpaper.productKey)
                && !VidWallUtils.hasSubscription(ownedProducts);

        final DownloadTask download = downloads.get(wallpaper.id);
        holder.downloadingLayout.setVisibility(download != null ? View.VISIBLE : View.GONE);
        holder.buttonsNotDownloading.setVisibility(download != null ? View.GONE : View.VISIBLE);
        holder.copyingCustomLayout.setVisibility(copying.contains(wallpaper.id) ? View.VISIBLE : View.GONE);
        if (download != null) {
            holder.progressBar.setProgress(download.percent);
            holder.downloadProgress.setText(context.getString(R.string.download_progress, download.percent));
            holder.downloadSpeed.setText(context.getString(R.string.download_speed, download.kbPerSecond));
            holder.cancelDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download.cancel(true);
                }
            });
        }

        holder.previewChoose.setVisibility(custom && !locked ? View.VISIBLE : View.GONE);
        holder.previewChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomWallpaperDialog dialog = new CustomWallpaperDialog();
                Bundle arguments = new Bundle();
                arguments.putInt("customID", wallpaper.id);
                dialog.setArguments(arguments);
                dialog.show(((Activity) context).getFragmentManager(), "CustomWallpaperDialog");
            }
        });

        holder.delete.setVisibility(onDisk ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteWallpaperDialog dialog = new DeleteWallpaperDialog();
                Bundle arguments = new Bundle();
                arguments.putString("filePathPortrait", portraitFile.getPath());
                arguments.putString("filePathLandscape", landscapeFile.getPath());
                dialog.setArguments(arguments);
                dialog.show(((Activity) context).getFragmentManager(), "DeleteWallpaperDialog");
            }
        });

        // A custom slot has nothing to download: its videos are chosen.
        holder.buyDownloadSetLayout.setVisibility(!locked && !onDisk && custom ? View.GONE : View.VISIBLE);
        if (locked) {
            holder.buyDownloadSet.setImageResource(R.drawable.button_buy);
            holder.buyDownloadSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseDialog.newInstance(wallpaper.id, wallpaper.productKey, true).show(((Activity) context).getFragmentManager(), "PurchaseDialog");
                }
            });
        } else if (!onDisk) {
            holder.buyDownloadSet.setImageResource(R.drawable.button_download);
            holder.buyDownloadSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(wallpaper.id);
                }
            });
        } else {
            holder.buyDownloadSet.setImageResource(R.drawable.button_set);
            holder.buyDownloadSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWallpaper(wallpaper.id);
                }
            });
        }
    }

    /**
     * Fetches the orientations that onlyPortrait and onlyLandscape leave in.
     */
    void startDownload(int id) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
        List<String> names = new ArrayList<>();
        if (!settings.getBoolean("onlyLandscape", false)) names.add(id + "_p");
        if (!settings.getBoolean("onlyPortrait", false)) names.add(id + "_l");

        DownloadTask task = new DownloadTask(this, id, names);
        downloads.put(id, task);
        notifyDataSetChanged();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the id as the current wallpaper and opens the system's live wallpaper chooser on this
     * app's wallpaper.
     */
    void setWallpaper(int id) {
        new EncryptedPreferences(context.getApplicationContext(),
                context.getApplicationContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS))
                .createEditor().putEncryptedInt("cWID", id).commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, WallpaperService.class));
        context.startActivity(intent);
    }

    public void copyCustomVideo(int customId, boolean portrait, Uri source) {
        copying.add(customId);
        notifyDataSetChanged();
        new CustomCopyTask(this, customId, source, videoFile(customId, portrait ? "_p" : "_l"))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

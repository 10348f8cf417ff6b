/*
 * Caches the views of one wallpaper card, found once by id when the card is inflated, so an
 * adapter in this package can bind rows without repeated lookups. Each lookup is cast to a fixed
 * widget type, so every id must exist in the layout with that type; an id absent from the layout
 * leaves its field null. The views cover a video area, labels for title, download size, progress
 * and speed, action buttons, and separate layouts for the downloading, idle, buy and copying
 * states.
 */
package com.ralnora.vidwall.ui.adapter;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnora.vidwall.R;

public class WallpaperViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected FrameLayout youtubeHolder;
    protected TextView title;
    protected TextView downloadSize;
    protected TextView downloadProgress;
    protected TextView downloadSpeed;
    protected ImageView videoThumbnail;
    protected ImageView previewChoose;
    protected ImageView delete;
    protected ImageView buyDownloadSet;
    protected View buyDownloadSetLayout;
    protected Button cancelDownload;
    protected View downloadingLayout;
    protected View buttonsNotDownloading;
    protected ContentLoadingProgressBar progressBar;
    protected View copyingCustomLayout;

    /**
     * The context comes from the caller rather than from the view, so it may differ from the
     * view's own context.
     */
    public WallpaperViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        youtubeHolder = (FrameLayout) view.findViewById(R.id.youtube_holder);
        title = (TextView) view.findViewById(R.id.textView_title);
        downloadSize = (TextView) view.findViewById(R.id.textView_download_size);
        downloadProgress = (TextView) view.findViewById(R.id.textView_download_progress);
        downloadSpeed = (TextView) view.findViewById(R.id.textView_download_speed);
        videoThumbnail = (ImageView) view.findViewById(R.id.imageView_video_thumbnail);
        previewChoose = (ImageView) view.findViewById(R.id.button_preview_choose);
        delete = (ImageView) view.findViewById(R.id.button_delete);
        buyDownloadSet = (ImageView) view.findViewById(R.id.button_buy_download_set);
        buyDownloadSetLayout = view.findViewById(R.id.layout_buy_download_set_button);
        cancelDownload = (Button) view.findViewById(R.id.button_cancel_download);
        downloadingLayout = view.findViewById(R.id.layout_downloading);
        buttonsNotDownloading = view.findViewById(R.id.layout_buttons_not_downloading);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressBar_downloading);
        copyingCustomLayout = view.findViewById(R.id.layout_progress_copying_custom);
    }
}

/*
 * Caches the title, thumbnail and new-banner views of one folder card, found once by id when the
 * card is inflated, so FolderAdapter in the same package can bind a row without repeated view
 * lookups.
 */
package com.ralnora.vidwall.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnora.vidwall.R;

public class FolderViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected TextView title;
    protected ImageView thumbnail;
    protected ImageView newBanner;

    public FolderViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        title = (TextView) view.findViewById(R.id.textView_title);
        thumbnail = (ImageView) view.findViewById(R.id.imageView_folder_thumbnail);
        newBanner = (ImageView) view.findViewById(R.id.imageView_new_banner);
    }
}

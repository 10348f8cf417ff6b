/*
 * Shows a list of Folder items as cards in a RecyclerView, loading each thumbnail with Picasso and
 * showing a "new" banner while a folder's isNew flag is set. Tapping a thumbnail does two things
 * in order. If the folder is a known new folder, it records in the "settings" shared preferences
 * that the folder has been entered, clears its flag and rebinds every row. It then opens
 * WallpapersActivity for that folder's id. The adapter keeps the caller's list by reference and
 * reads it on each count and bind, so changes to that list appear after a notify call.
 */
package com.ralnora.vidwall.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.model.Folder;
import com.ralnora.vidwall.ui.FoldersActivity;
import com.ralnora.vidwall.ui.WallpapersActivity;
import com.ralnora.vidwall.utils.VidWallUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    Context context;
    private List<Folder> folders;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((FolderViewHolder) viewHolder, i);
    }

    public void bindHolder(FolderViewHolder holder, int i) {
        final Folder folder = folders.get(i);

        Picasso picasso = Picasso.with(context);
        // The placeholder matches the current orientation so the card keeps its shape until the
        // image arrives; fit() waits for the target view to be laid out and scales the image to
        // its size.
        picasso.load(folder.thumbnailUrl).fit().centerCrop().
                placeholder(VidWallUtils.isPortrait(context) ? R.drawable.placeholder_folder_portrait : R.drawable.placeholder_folder_landscape)
                .into(holder.thumbnail);

        holder.title.setText(folder.name);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folder.isNew) {
                    // Remember that this new folder has been opened so its banner is hidden
                    SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                            "settings", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
                    String isEnteredPrefsKey = null;
                    // Only ids 1002 to 1008 have a key here. For any other id the key stays null,
                    // so nothing is stored, isNew stays true and the banner remains after the tap.
                    switch (folder.id) {
                        case 1002:
                            isEnteredPrefsKey = "folderNatureEntered";
                            break;
                        case 1003:
                            isEnteredPrefsKey = "folderCityEntered";
                            break;
                        case 1004:
                            isEnteredPrefsKey = "folderAnimalsEntered";
                            break;
                        case 1005:
                            isEnteredPrefsKey = "folderTransportEntered";
                            break;
                        case 1006:
                            isEnteredPrefsKey = "folderHolidaysEntered";
                            break;
                        case 1007:
                            isEnteredPrefsKey = "folderFireEntered";
                            break;
                        case 1008:
                            isEnteredPrefsKey = "folderAirplanesEntered";
                            break;
                    }
                    if (isEnteredPrefsKey != null) {
                        prefsEditor.putBoolean(isEnteredPrefsKey, true).commit();
                        folder.isNew = false;
                        // Rebinding runs the banner check at the end of bindHolder for every row,
                        // which hides this card's banner now that isNew is false.
                        notifyDataSetChanged();
                    }
                }

                Intent wallpapersActIntent = new Intent(context.getApplicationContext(), WallpapersActivity.class);
                wallpapersActIntent.putExtra("wa_id", folder.id);
                ((FoldersActivity) context).startActivityForResult(wallpapersActIntent, 111);
            }
        });

        if (folder.isNew) {
            holder.newBanner.setVisibility(View.VISIBLE);
        } else {
            holder.newBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself; the holder
     * gets the adapter's context rather than the parent's.
     */
    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_folder_card, parent, false);
        return new FolderViewHolder(context, view);
    }
}

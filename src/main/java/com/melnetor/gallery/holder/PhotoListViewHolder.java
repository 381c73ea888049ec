package com.melnetor.gallery.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.gallery.SelectionController;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.MediaTypeUtils;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

import java.util.List;

/**
 * Holder showing a grid of photos, or an extra layout for an ad
 */
public class PhotoListViewHolder extends PhotoViewHolder {

    public final RecyclerView recyclerView;

    private Context context = null;
    public RelativeLayout extraLayout = null;

    /**
     * The three columns match DateInfo's span size of 3, so a date header takes a full row.
     */
    public PhotoListViewHolder(Context context, View itemView, Activity activity) {
        super(itemView, activity);

        this.context = context;

        // Photo grid with three columns
        this.recyclerView = itemView.findViewById(R.id.rv_photos);

        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 3, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);

        // Layout shown instead of the grid when the item is an ad
        this.extraLayout = itemView.findViewById(R.id.rl_extralayout);
    }

    @Override
    public void bind(PhotoInfo photoInfo, int requestCode) {

    }

    /**
     * Shows the photos in the grid, or the extra layout when the first item is an ad.
     */
    public void updateAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, Activity activity, int type, List<PhotoInfo> photoList, SelectionController selectionController) {

        // An empty list throws IndexOutOfBoundsException here.
        boolean showAd = photoList.get(0).getType() == MediaTypeUtils.AD;

        recyclerView.setVisibility(showAd ? View.GONE : View.VISIBLE);
        extraLayout.setVisibility(showAd ? View.VISIBLE : View.GONE);

        // An existing adapter is assumed to be a PhotoAdapter and is refreshed in place. Otherwise
        // a new one is created only once.
        if (showAd == false) {
            if (recyclerView.getAdapter() != null) {
                ((PhotoAdapter) recyclerView.getAdapter()).updatePhotos(photoList, type);
            } else {
                PhotoAdapter photoAdapter = new PhotoAdapter(activity, selectionController, type, photoList);
                recyclerView.setAdapter(photoAdapter);
            }
        }
    }
}

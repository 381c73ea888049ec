/*
 * Square grid cell for the camera entry. Its width and height are set to the grid column width. A
 * tap posts a CameraClickEvent on the default EventBus, and code subscribed to that event decides
 * what happens next.
 */
package com.melnetor.gallery.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.event.CameraClickEvent;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Class to display Goto Camera and respond to clicks
 */
public class GoToCameraViewHolder extends PhotoViewHolder {

    public RelativeLayout goToCameraLayout = null;
    public ImageView takePhotoIcon = null;

    private GalleryConfig galleryConfig = null;

    public GoToCameraViewHolder(View itemView, int gridColumnWidth, Activity activity) {
        super(itemView, activity);

        goToCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        takePhotoIcon = itemView.findViewById(R.id.iv_gallery_takephoto_icon);

        // The item view must already carry layout params, or this call fails. With a column width
        // of 360 px the cell becomes 360 by 360.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = gridColumnWidth;
        layoutParams.height = gridColumnWidth;
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * The item data and the code passed in are not read. Each bind replaces the previous click
     * listener with a new one.
     */
    @Override
    public void bind(PhotoInfo photoInfo, int requestCode) {

        // Post a camera click event when the item is tapped
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap posts a fresh event object to all subscribers on the default bus.
                EventBus.getDefault().post(new CameraClickEvent());
            }
        });
    }
}

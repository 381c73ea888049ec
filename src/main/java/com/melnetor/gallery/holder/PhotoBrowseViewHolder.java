/*
 * Square grid cell for a photo or a video. The constructor looks up the image, camera-entry and
 * video views by id, then sizes the cell to the grid column width. Its bind method does not change
 * any view.
 */
package com.melnetor.gallery.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

/**
 * Holder for a single photo or video in the grid
 */
public class PhotoBrowseViewHolder extends PhotoViewHolder {

    // Image display control
    public PhotoView photoView = null;

    // Browse image
    public ImageView browseImage = null;

    public RelativeLayout goToCameraLayout = null;
    public ImageView takePhotoIcon = null;

    // Video related layout
    public View videoLayout;
    public TextView durationText;

    /**
     * findViewById gives null for any id that the inflated layout lacks, so each field can be
     * null.
     */
    public PhotoBrowseViewHolder(View itemView, int gridColumnWidth, Activity activity) {
        super(itemView, activity);

        photoView = itemView.findViewById(R.id.photoview);
        browseImage = itemView.findViewById(R.id.iv_browse);

        goToCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        takePhotoIcon = itemView.findViewById(R.id.iv_gallery_takephoto_icon);

        videoLayout = itemView.findViewById(R.id.video_layout);
        durationText = itemView.findViewById(R.id.tv_duration);


        // Width and height both take the column width, so the cell is square. A width of 300 px
        // gives 300 by 300.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = gridColumnWidth;
        layoutParams.height = gridColumnWidth;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(PhotoInfo photoInfo, int requestCode) {

    }
}

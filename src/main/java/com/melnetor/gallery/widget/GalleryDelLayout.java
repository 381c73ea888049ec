/*
 * Shows the selected photos in a horizontal RecyclerView that fills this layout. The inner adapter
 * reads whichever list was last passed to setPhotos, by reference, so the strip reflects changes
 * to it only after setPhotos or a notify. Each cell is a PhotoView of type 2, which draws the
 * delete mark. A tap posts a DEL PhotoClickEvent and then rebinds the strip, so the removal shows
 * only if the subscriber changed the list while handling the post.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.event.PhotoClickEvent;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The strip of selected photos under the multi-select grid. Tapping a photo posts it in DEL style;
 * the screen takes it out of the shared list, and the strip then redraws.
 */
public class GalleryDelLayout extends FrameLayout {
    private final RecyclerView stripView;
    private List<PhotoInfo> photos;

    public GalleryDelLayout(Context context) {
        super(context);
        stripView = new RecyclerView(context);
        // Horizontal and not reversed, so the first selected photo sits at the left.
        stripView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        stripView.setAdapter(new StripAdapter());
        addView(stripView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null list shows an empty strip.
     */
    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        stripView.getAdapter().notifyDataSetChanged();
    }

    private class StripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are 64dp squares with a 4dp margin on every side, so each takes 72dp of the
            // strip.
            int size = DensityUtil.dp2px(getContext(), 64);
            int margin = DensityUtil.dp2px(getContext(), 4);
            PhotoView photoView = new PhotoView(getContext());
            // Type 2 makes PhotoView draw the delete drawable in its top-right corner, a quarter
            // of its width wide.
            photoView.setType(2);
            photoView.setDelDrawable(getResources().getDrawable(R.drawable.gallery_delete));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            photoView.setLayoutParams(lp);
            // The anonymous subclass exists because ViewHolder is abstract; the cell is reached
            // through itemView.
            return new RecyclerView.ViewHolder(photoView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoInfo photo = photos.get(position);
            PhotoView photoView = (PhotoView) holder.itemView;
            // setPath only records the file on the cell, and Glide does the loading separately.
            photoView.setPath(photo.path);
            Glide.with(getContext()).load(photo.path).apply(new RequestOptions().centerCrop()
                    .placeholder(R.drawable.gallery_image_loding_cover)).into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new PhotoClickEvent(Style.DEL, photo));
                    // Rebinds the whole strip so it matches the list after the subscriber has
                    // acted.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Stays zero until setPhotos supplies a list.
            return photos == null ? 0 : photos.size();
        }
    }
}

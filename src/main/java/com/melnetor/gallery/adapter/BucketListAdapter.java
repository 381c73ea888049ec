/*
 * Holds the bucket list by reference and redraws every row when updateBuckets swaps it in. Each
 * row is inflated from one layout with its cover forced to the square thumbSize. Binding fills the
 * name and count and starts a Glide load sized to match. A tap posts the BucketInfo object itself
 * on the default EventBus, so a subscriber must take BucketInfo as its event type.
 */
package com.melnetor.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The folder list: one row per bucket with its cover, name and count. Tapping a row posts its
 * BucketInfo.
 */
public class BucketListAdapter extends RecyclerView.Adapter<BucketListAdapter.BucketHolder> {
    private final Context context;
    private List<BucketInfo> buckets;
    private final int thumbSize;

    public BucketListAdapter(Context context, List<BucketInfo> buckets, int thumbSize) {
        this.context = context;
        // The list is not copied, so changes made to it show only after a notify call.
        this.buckets = buckets;
        this.thumbSize = thumbSize;
    }

    /**
     * A null list is allowed and shows zero rows.
     */
    public void updateBuckets(List<BucketInfo> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    @Override
    public BucketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item_bucket, parent, false);
        // Width and height are set on the params before the row is laid out, so every cover is the
        // same square.
        view.findViewById(R.id.iv_bucket_cover).getLayoutParams().width = thumbSize;
        view.findViewById(R.id.iv_bucket_cover).getLayoutParams().height = thumbSize;
        return new BucketHolder(view);
    }

    @Override
    public void onBindViewHolder(BucketHolder holder, int position) {
        final BucketInfo bucket = buckets.get(position);
        holder.name.setText(bucket.displayName);
        holder.count.setText(String.valueOf(bucket.count));
        // override decodes at the view's square size and centerCrop fills it. The placeholder
        // shows while loading, and the error image shows if the load fails.
        Glide.with(context).load(bucket.coverPath).apply(new RequestOptions().centerCrop()
                .override(thumbSize, thumbSize).placeholder(R.drawable.gallery_image_loding_cover)
                .error(R.drawable.gallery_img_picture_failed)).into(holder.cover);
        // Each bind sets a new listener that captures this position's bucket, so a recycled row
        // posts its current bucket.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(bucket);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return buckets == null ? 0 : buckets.size();
    }

    static class BucketHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        BucketHolder(View itemView) {
            super(itemView);
            // The children are looked up once per holder rather than on every bind.
            cover = itemView.findViewById(R.id.iv_bucket_cover);
            name = itemView.findViewById(R.id.tv_bucket_name);
            count = itemView.findViewById(R.id.tv_bucket_count);
        }
    }
}

/*
 * Fills the share-target row with one cell per ShareItem constant, in declaration order. Each cell
 * shows the constant's label string, and a tap hands that constant to the ShareView listener. The
 * listener is fixed when ShareView.setItemListener builds the adapter.
 */
package com.cydelor.justshot.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.justshot.R;

/**
 * The share targets, one cell each; a tap hands the target to the listener.
 */
public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.Holder> {

    /**
     * Declaration order is the order on screen, because cells index values() by position. MORE is
     * declared last, so it shows last.
     */
    public enum ShareItem {
        WHATSAPP(R.string.share_whatsapp), WECHAT(R.string.share_wechat), FACEBOOK(R.string.share_facebook),
        FB_MESSAGE(R.string.share_messenger), INSTAGRAM(R.string.share_instagram), TWITTER(R.string.share_twitter),
        MORE(R.string.share_more);

        /**
         * A string resource id, which setText resolves as a resource rather than showing as a
         * number.
         */
        final int label;

        ShareItem(int label) {
            this.label = label;
        }
    }

    private final ShareView.OnItemListener listener;

    ShareItemAdapter(ShareView.OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // getItemCount keeps position within 0 to values().length-1, so the index is always in
        // range. Position 0 is WHATSAPP.
        final ShareItem item = ShareItem.values()[position];
        ((TextView) holder.itemView).setText(item.label);
        // A new listener is set on every bind because a recycled holder may now show a different
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ShareItem.values().length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}

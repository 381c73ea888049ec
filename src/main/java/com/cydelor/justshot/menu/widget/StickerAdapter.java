/*
 * Shows sticker thumbnails in a RecyclerView and lets the user toggle each one into the selection
 * list held by the StickerManager singleton. setStickers supplies the rows. onBindViewHolder loads
 * each thumbnail and restores its pressed overlay by matching res ids against that shared list. A
 * tap flips the overlay, adds or removes the sticker, then tells the SelectionListener. Because
 * the selection lives in the singleton rather than in the adapter, every adapter instance reads
 * and edits the same list.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.cydelor.appprefs.ImageLoader2;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.R;
import com.cydelor.shop.server.response.Sticker;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    /**
     * Holds the thumbnail and its overlay; the overlay's visibility is the row's visible selection
     * state.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView pressedView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_icon_sticker);
            pressedView = itemView.findViewById(R.id.iv_icon_sticker_pressed);
        }
    }

    private StickerManager stickerManager;
    private List<Sticker> stickers;
    /**
     * A null list is ignored and the current rows are kept. No change notification is sent here,
     * so callers must refresh the view themselves.
     */
    public void setStickers(List<Sticker> stickers) {
        if (stickers == null)
        {
            return;
        }

        // When a different list is already held, its contents are replaced in place, so the
        // adapter keeps its own list object and copies the caller's items. Otherwise the given
        // list is adopted by reference.
        if (this.stickers != null && this.stickers != stickers)
        {
            this.stickers.clear();
            this.stickers.addAll(stickers);
        }
        else
        {
            this.stickers = stickers;
        }
    }

    /**
     * The shared list is cleared first, so passing false deselects everything. Passing true copies
     * every current sticker into it. Rebinding all rows redraws the overlays, but the
     * SelectionListener is not called.
     */
    public void selectAll(boolean selectAll) {
        stickerManager.stickerList.clear();
        if (selectAll && stickers != null) {
            stickerManager.stickerList.addAll(stickers);
        }
        notifyDataSetChanged();
    }

    private Context context;

    public StickerAdapter(Context context) {
        stickerManager = StickerManager.getInstance();
        this.context = context;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_manager_item_view, parent, false);
        // Square side is screenWidth / 6 with integer division; 720 gives 120.
        int appMinSize = AppConfig.getInstance().screenWidth / 6; // 装STICKER的容器宽度
        view.setLayoutParams(new RelativeLayout.LayoutParams(appMinSize, appMinSize));
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Final copies are needed because the anonymous click listener captures them.
        final StickerViewHolder viewHolder = holder;
        final Sticker sticker = stickers.get(position);

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_big).centerCrop();
        ImageLoader2.with(context).load(sticker.getRes_thumb()).apply(requestOptions).into(viewHolder.thumbView);
        // A new listener is set on every bind, so a recycled holder always acts on the sticker at
        // its current position.
        viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.pressedView.setVisibility(viewHolder.pressedView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                // Reads the visibility after the flip: visible means the sticker was just
                // selected.
                if (viewHolder.pressedView.getVisibility() == View.VISIBLE) {
                    stickerManager.stickerList.add(sticker);
                } else {
                    stickerManager.stickerList.remove(sticker);
                }
                if (selectionListener != null) selectionListener.onSelectionChanged();
            }
        });

        // Matches by res id rather than by object, so a selected sticker from another list
        // instance still shows as pressed. This is a linear scan on each bind.
        boolean contain = false;
        for (int i = 0; i < stickerManager.stickerList.size(); i++) {
            if (stickerManager.stickerList.get(i).getRes_id() == sticker.getRes_id()) {
                contain = true;
                break;
            }
        }

        // Always set explicitly, because recycled holders would otherwise keep the overlay from
        // their previous row.
        viewHolder.pressedView.setVisibility(contain ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a non-null list has been set.
        int size = 0;
        if (stickers != null) {
            size = stickers.size();
        }
        return size;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
    private SelectionListener selectionListener;
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}

/*
 * A RecyclerView that shows one scene's stickers in a six-column grid through a StickerAdapter it
 * creates, passing click listeners, sticker lists and single-cell refreshes on to that adapter.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelor.justshot.menu.StickerAdapter;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene's page of the sticker menu: its stickers in a grid of six columns.
 */
public class StickerPageItemView extends RecyclerView {
    private final StickerAdapter adapter;

    public StickerPageItemView(Context context) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, 6));
        // The adapter starts with an empty list and gets this view as its third argument.
        adapter = new StickerAdapter(context, new ArrayList<Sticker>(), this);
        setAdapter(adapter);
    }

    public void setmListener(StickerAdapter.StickerClickListener listener) {
        adapter.setOnStickerClickListener(listener);
    }

    /** The scene's stickers; null empties the page. */
    public void setData(List<Sticker> stickers, int sceneId) {
        // Null is turned into an empty list, so the adapter never receives null.
        adapter.setStickers(stickers == null ? new ArrayList<Sticker>() : stickers, sceneId);
    }

    public boolean isEmptyPage() {
        // A page counts as empty when the adapter returns null for its first position.
        return adapter.getSticker(0) == null;
    }

    public void clearPage() {
        // Empties the page through setData with a null list.
        setData(null, adapter.getSelectedPosition());
    }

    public void updateSticker(int index) {
        // Rebinds only the cell at index, leaving the rest of the grid as it is.
        adapter.notifyItemChanged(index);
    }
}

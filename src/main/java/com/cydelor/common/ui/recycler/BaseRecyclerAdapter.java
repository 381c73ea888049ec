/*
 * Adapts a list of items to recycler cells: subclasses build cells from the adapter's context, and
 * every bind gives the cell its position first and then its item. The list is held as given, not
 * copied, so changes to it show after a notify call.
 */
package com.cydelor.common.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over items, with the list it fills as the parent of its cells.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> items;
    protected RecyclerView parent;

    public BaseRecyclerAdapter(Context context, List<T> items, RecyclerView parent) {
        this.context = context;
        this.items = items;
        this.parent = parent;
    }

    public abstract BaseViewHolder onCreateViewHolder(Context context, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent view group is ignored; cells are built from the adapter's context alone.
        return onCreateViewHolder(context, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder<T> viewHolder = (BaseViewHolder<T>) holder;
        viewHolder.bindPosition(position);
        // The payloads size passed is always 0, since this path carries no payloads.
        viewHolder.bind(position, (T) getItem(position), 0);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycled cells go to the protected hook, which does nothing unless overridden.
        onViewRecycled((BaseViewHolder) holder);
    }

    protected void onViewRecycled(BaseViewHolder viewHolder) {
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
}

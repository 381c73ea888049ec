/*
 * RecyclerView adapter for the collage picker. Each Collage renders as a thumbnail item, or as a
 * placeholder when the entry is null or its path contains "empty". Only content items are bound:
 * each gets its position as its view id, a width of its thumbnail plus 20dp, and a click handler.
 * The handler records the tapped position as selected, forwards the click to the item view and
 * rebinds all rows so only the tapped row shows as selected.
 */
package com.cydelor.justshot.collage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.collage.CollageListItemView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.justshot.R;
import com.cydelor.mediabridgelib.bean.Collage;

import java.util.ArrayList;
import java.util.List;

public class CollageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public enum ITEM_TYPE {
    ITEM_TYPE_CONTENT,
    ITEM_TYPE_NONE
  }

  private final LayoutInflater inflater;
  private final CollageListItemView.OnCollageListener itemListener;
  private List<Collage> collages = new ArrayList<>();
  /**
   * Index into collages of the highlighted item, compared with each bound position in
   * onBindViewHolder.
   */
  private int selectedPosition = 0;

  public CollageRecyclerAdapter(Context context, List<Collage> collages, int selectedPosition,
      CollageListItemView.OnCollageListener itemListener) {
    this.collages = collages;
    this.inflater = LayoutInflater.from(context);
    this.itemListener = itemListener;
    this.selectedPosition = selectedPosition;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // View types are enum ordinals, so this must agree with getItemViewType.
    if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
      return new ContentViewHolder(inflater.inflate(R.layout.collage_item, parent, false));
    } else {
      return new NoneViewHolder(inflater.inflate(R.layout.collage_none_item, parent, false));
    }
  }

  @Override
  public int getItemViewType(int position) {
    Collage c = collages.get(position);
    if (c != null && !c.getPath().contains("empty")) {
      return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    } else {
      return ITEM_TYPE.ITEM_TYPE_NONE.ordinal();
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ContentViewHolder) {
      final ContentViewHolder holder = (ContentViewHolder) viewHolder;

      // The position is stored as the view id so the click handler can read back which row was
      // tapped; notifyDataSetChanged rebinds and keeps it current.
      holder.collageView.setId(position);
      holder.collageView.setCollage(collages.get(position), itemListener);
      // Example: a 100px thumbnail plus 20dp at density 2 (40px) gives an item 140px wide.
      holder.itemView.getLayoutParams().width =
          holder.collageView.getThumbImageWidth() + DensityUtil.dp2px(holder.itemView.getContext(), 20);

      holder.collageView.setTag(collages.get(position));
      if (position == selectedPosition) {
        holder.collageView.getSelectView().setSelected(true);
      } else {
        holder.collageView.getSelectView().setSelected(false);
      }

      holder.collageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectedPosition = v.getId();
          ((CollageListItemView) v).onCollageClick();
          notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // A null list shows zero items.
    return collages == null ? 0 : collages.size();
  }

  public static class ContentViewHolder extends RecyclerView.ViewHolder {
    CollageListItemView collageView;

    ContentViewHolder(View itemView) {
      super(itemView);
      collageView = itemView.findViewById(R.id.collage_item_view);
    }
  }

  public static class NoneViewHolder extends RecyclerView.ViewHolder {
    NoneViewHolder(View itemView) {
      super(itemView);
    }
  }
}

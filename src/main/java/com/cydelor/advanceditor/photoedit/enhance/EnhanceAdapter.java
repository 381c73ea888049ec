/*
 * RecyclerView adapter that lists a fixed set of seven enhancement tools, each with an icon and a
 * label, and highlights one of them as selected. The items are built once in the constructor. A
 * tap stores the tapped position as selected, rebinds every row so the activated state moves, and
 * then passes the EnhanceItem to the listener if one is set. Selection starts at position 0.
 */
package com.cydelor.advanceditor.photoedit.enhance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Enhance adapter for enhance mode
 */

public class EnhanceAdapter extends RecyclerView.Adapter<EnhanceAdapter.EnhanceViewHolder> {

    /**
     * Position in items of the highlighted row; 0 marks the first entry before any tap.
     */
    private int selectedPos = 0;
    private List<EnhanceItem> items;
    private Context context;

    /**
     * Optional; taps still move the highlight when no listener is set.
     */
    private OnEnhanceSelectedListener listener;

    public EnhanceAdapter(Context context) {
        this.context = context;
        loadItems();
    }

    public void setOnEnhanceSelectedListener(OnEnhanceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public EnhanceAdapter.EnhanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adedit_enhance_edit_item, parent, false);
        return new EnhanceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EnhanceAdapter.EnhanceViewHolder holder, final int position) {
        holder.icon.setImageDrawable(context.getResources().getDrawable(items.get(position).iconRes));
        holder.label.setText(items.get(position).textRes);
        // Activated state marks only the row at selectedPos, on both the icon and the label.
        holder.icon.setActivated(position == selectedPos);
        holder.label.setActivated(position == selectedPos);
        // Each bind replaces the row's click listener and captures the position being bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // Rebinds every row, so the row that was selected before loses its activated
                // state.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onEnhanceSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * List order is display order, while the type codes follow a different order: vignette (2)
     * comes after contrast (3). Selection uses the position, and getEffectName uses the type.
     */
    private void loadItems() {
        items = new ArrayList<>();

        items.add(new EnhanceItem(1, R.drawable.adedit_enhance_brightness_selector, R.string.adedit_Edit_brightness));
        items.add(new EnhanceItem(3, R.drawable.adedit_enhance_contrast_selector, R.string.adedit_Edit_contrast));
        items.add(new EnhanceItem(2, R.drawable.adedit_enhance_vignette_selector, R.string.adedit_Edit_vignette));
        items.add(new EnhanceItem(4, R.drawable.adedit_enhance_fade_selector, R.string.adedit_Edit_Fade));
        items.add(new EnhanceItem(5, R.drawable.adedit_enhance_temperature_selector, R.string.adedit_Edit_Temperature));
        items.add(new EnhanceItem(6, R.drawable.adedit_enhance_saturation_selector, R.string.adedit_Edit_Saturation));
        items.add(new EnhanceItem(7, R.drawable.adedit_enhance_sharpen_selector, R.string.adedit_Edit_Sharpen));

    }

    /**
     * Caches the icon and label views looked up in the inflated item layout.
     */
    class EnhanceViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public EnhanceViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_enhance);
            label = (TextView) itemView.findViewById(R.id.tv_enhance);
        }
    }

    public interface OnEnhanceSelectedListener {
        void onEnhanceSelected(EnhanceItem item);
    }
}

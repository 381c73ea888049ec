/*
 * Fills the face menu's filter list with one inflated cell per filter from FilterFactory and tags
 * each cell with its Filter. A tap stores that filter as currentFilter, redraws the selection and
 * reports it to the host. getCurrentFilter returns the choice, or null before any tap and after a
 * sticker change.
 */
package com.cydelor.justshot.camera.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.justshot.R;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterFactory;

/**
 * The filter list: one cell a filter of the catalogue; a tap chooses it for the host. A new
 * sticker brings its own filter, so the choice is cleared.
 */
public class FilterPresenter extends BasePresenter implements EditorContract.FilterPresenter {
    private final EditorContract.Host host;
    private ViewGroup list;
    private Filter currentFilter;

    public FilterPresenter(EditorContract.Host host) {
        this.host = host;
    }

    @Override
    public void onCreate() {
        list = (ViewGroup) host.getFaceMenu().findViewById(R.id.filter_list);
        LayoutInflater inflater = LayoutInflater.from(host.getActivity());
        for (final Filter filter : FilterFactory.getFilters()) {
            TextView cell = (TextView) inflater.inflate(R.layout.filter_item, list, false);
            cell.setText(filter.getName());
            // showSelection compares this tag against currentFilter to mark the chosen cell.
            cell.setTag(filter);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentFilter is set before the host hears of it, so getCurrentFilter
                    // already returns the new filter inside onFilterSelected.
                    currentFilter = filter;
                    showSelection();
                    host.onFilterSelected(filter);
                }
            });
            list.addView(cell);
        }
    }

    private void showSelection() {
        // This uses list, so onCreate must have run; with currentFilter null, equals is false for
        // every tag and no cell stays selected.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setSelected(list.getChildAt(i).getTag().equals(currentFilter));
        }
    }

    @Override
    public Filter getCurrentFilter() {
        return currentFilter;
    }

    @Override
    public void onStickerChanged(String stickerPath) {
        currentFilter = null;
        showSelection();
    }
}

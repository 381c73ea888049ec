package com.cydelor.advanceeditor.tool;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.filter.resource.FilterConfigStore;
import com.cydelor.advanceditor.photoedit.filter.FilterEditListView;
import com.cydelor.advanceditor.photoedit.filter.FilterEditMarker;
import com.cydelor.advanceditor.photoedit.filter.FilterEditRecyclerAdapter;
import com.cydelor.advanceeditor.R;
import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.FilterFactory;

import java.util.List;

/**
 * Filter tool (dispatch id 4): the built-in filters, favourites and the shop's filter packs. The
 * chosen filter is drawn over the photo by the render engine's filter component and its name shows
 * on the photo; OK commits the filtered photo, except for Origin. The list remembers the filter
 * (FilterConfigStore) and starts on it the next time.
 */
public class FilterEditView extends ToolEditorView implements FilterEditRecyclerAdapter.FilterEditListener {

    private final FilterEditRecyclerAdapter adapter;

    public FilterEditView(Context context, EditParams params) {
        super(context, params, 4, R.layout.editor_tool_filter);
        showRendered();
        FilterEditListView list = (FilterEditListView) findViewById(R.id.filter_list);
        adapter = new FilterEditRecyclerAdapter(activity, "", this, 0, null, list);
        int last = FilterConfigStore.getInstance(context).getLastFilterIndex();
        adapter.setSelectedIndex(last);
        list.getmRecyclerView().setAdapter(adapter);
        renderSurface.setFilter(adapter.getFilter(last), 100);
        loadResources(4);
    }

    @Override
    protected RenderEngine createRenderEngine() {
        return new RenderEngine(getContext(), new ComponentType[]{ComponentType.Filter}, false);
    }

    @Override
    public boolean isEdited() {
        return !FilterFactory.isOriginFilter(renderSurface.getFilter());
    }

    @Override
    protected void onResources(List<ResourceInfo> resources) {
        adapter.addResources(resources, 4);
    }

    @Override
    public void onAdapterCreated(FilterEditMarker filterEditMarker) {
    }

    @Override
    public void onFilterSelected(int filterIndex, Filter filter) {
        renderSurface.setFilter(filter, 100);
        barText.setText(filter.getName());
        setBarVisible(true);
    }

    @Override
    public void onFavoritesChanged() {
        FilterFactory.saveState();
    }

    @Override
    public void requestResource(ResourceInfo res, DownloadCallback callback) {
        download(res, callback);
    }
}

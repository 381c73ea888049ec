/*
 * Builds the horizontal filter strip for the photo editor and handles taps on it. refreshItems
 * flattens three sources into displayItems in a fixed order: shop resource entries first, then
 * favorite filters, then the regular filter list. An adapter position in that list and a filter
 * index differ by the number of shop entries, and the selectedPosition, getFilter, saveLastFilter
 * and listener callbacks all depend on that offset staying correct. Taps either select a filter,
 * toggle it as a favorite, or start a shop download. A finished download feeds back through
 * onShopResourceInfoEventAttached, which rebuilds the list and moves the selection.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceUsageReporter;
import com.cydelor.advanceditor.editbase.base.TypedItem;
import com.cydelor.advanceditor.editbase.event.EventTracker;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.advanceditor.editbase.util.ThreadUtil2;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.filter.resource.FilterConfigStore;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.advanceditor.photoedit.PhotoEditConfig;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.stamp.PhotoEditManager;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.lanrovo.render.engine.filter.FilterCategory;
import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * <ul>
 * <li>Adapts the list of filters as a item list to the FilterEditListView.
 * <li>Responds to click event on the list, user could mark/unmark as a favorite filter.
 * <li>Notifies the listener of favorite changes and scrolls the list accordingly.
 * </ul>
 */
public class FilterEditRecyclerAdapter extends RecyclerView.Adapter<FilterEditRecyclerAdapter.FilterViewHolder>
        implements FilterEditMarker {

    /**
     * View types stored in each TypedItem and returned unchanged by getItemViewType;
     * bindFilterHolder and the click handler switch on them.
     */
    private static final int TYPE_FAVORITE = 2;
    private static final int TYPE_FILTER = 4;
    private static final int TYPE_SHOP_RESOURCE = 8;

    /**
     * Compared against ResourceInfo.getCategory(); resources of any other category are ignored.
     */
    private static final int RES_FILTER = 4;
    /**
     * Values of ResourceInfo.getAction(): NOTIFY rebuilds the list after a resource arrives, and
     * USE then selects the resource's first filter.
     */
    private static final int ACTION_NOTIFY = 1;
    private static final int ACTION_USE = 2;

    // List of favorite filters
    private List<Filter> favoriteFilters = new ArrayList<>();
    // List of all filters
    private List<Filter> filters = new ArrayList<>();
    /**
     * When non-empty, replaces the factory filter list in refreshItems.
     */
    private List<Filter> customFilters = new ArrayList<>();
    //resource info
    private List<ResourceInfo> resourceInfos = new ArrayList<>();

    /**
     * The selected adapter position
     */
    private int selectedPosition = 0;
    /**
     * Built from the application context, so inflated rows do not hold the activity.
     */
    private final LayoutInflater inflater;
    private final FilterEditListener listener;
    /**
     * Source of the RecyclerView and visible-range queries used for scrolling.
     */
    private FilterEditListView listView;
    /**
     * Cached by scrollToFilter for the last and first visible positions; overwritten on each call.
     */
    private RecyclerView.ViewHolder lastVisibleHolder;
    private RecyclerView.ViewHolder firstVisibleHolder;
    /**
     * Adapter position of the last favorite row, or -1 when there are no favorites; that row is
     * drawn wider with a divider.
     */
    private int favoriteEndIndex = -1;
    /**
     * Set after a favorite is inserted so the next scroll near the right edge moves further;
     * scrollToFilter clears it once used.
     */
    private boolean favoriteUpdating;
    /**
     * When false, the selected row is shown as disabled and a tap does not toggle its favorite
     * state.
     */
    private boolean itemsSelectable = true;
    /**
     * Holds the item views of currently bound holders; a view is removed when its holder is
     * recycled.
     */
    private LinkedHashSet<FilterListItemView> attachedItemViews = new LinkedHashSet<>();
    /**
     * Flattened rows in display order; positions here are adapter positions.
     */
    List<TypedItem> displayItems = new ArrayList<>();
    private Activity activity;
    /**
     * Semicolon-separated English names; a local filter whose name occurs in it shows the new tag.
     */
    private String newFilterNames;
    /**
     * Used only to store the "arrow" flag on each tap.
     */
    private PhotoEditManager tracker;

    private Object lock = new Object();

    private boolean dirty = false;

    //shop
    private LinkedList<String> eventNames = null;

    /**
     * Copies any custom filters, calls onAdapterCreated only when none were given, then builds the
     * rows so getItemCount is valid before the first layout.
     */
    public FilterEditRecyclerAdapter(Activity activity, String newFilterNameList,
                                     FilterEditListener listener, int selectedFilterIndex,
                                     List<Filter> customFilters,
                                     FilterEditListView listView) {
        this.listView = listView;
        newFilterNames = newFilterNameList;
        EditLog.debug("FilterEditRecyclerAdapter", "newFilterNameList " + newFilterNameList);
        this.listener = listener;
        this.activity = activity;
        tracker = PhotoEditManager.getInstance(this.activity.getApplicationContext());
        inflater = LayoutInflater.from(activity.getApplicationContext());
        if (customFilters != null && customFilters.size() > 0) {
            this.customFilters.addAll(customFilters);
        } else {
            // Passes the adapter through the marker type; this call happens inside the
            // constructor, before refreshItems runs.
            listener.onAdapterCreated(this);
        }

        refreshItems();
    }

    /**
     * Returns null rather than an empty list for null or empty input; callers check for null
     * before appending.
     */
    private List<TypedItem> buildFilterItems(List<Filter> source, boolean isFav) {
        if (source == null || source.isEmpty()) {
            return null;
        }

        final List<TypedItem> items = new ArrayList<>(source.size());
        for (final Filter filter : source) {
            items.add(buildFilterItem(filter, isFav));
        }

        return items;
    }

    /**
     * Favorites and regular filters share the Filter object and differ only in the type tag.
     */
    private TypedItem<Integer, Filter, Object> buildFilterItem(Filter filter, boolean isFav) {
        return new TypedItem<>(isFav ? TYPE_FAVORITE : TYPE_FILTER, filter);
    }

    //build shop filter data
    private List<TypedItem> buildResourceItems(List<ResourceInfo> resourceInfos) {

        if (resourceInfos == null || resourceInfos.isEmpty()) {
            return null;
        }

        final List<TypedItem> items = new ArrayList<>(resourceInfos.size());

        for (ResourceInfo res : resourceInfos) {
            items.add(new TypedItem<>(TYPE_SHOP_RESOURCE, res));
        }

        return items;
    }

    /**
     * Returns the first filter the factory reports as the origin filter, or the factory's origin
     * filter when the list is empty or none match.
     */
    public Filter findFirstAvailableFilter() {
        if (filters == null || filters.size() <= 0) {
            return FilterFactory.getOriginFilter();
        }
        for (Filter filter : filters) {
            if (FilterFactory.isOriginFilter(filter)) {
                return filter;
            }
        }
        return FilterFactory.getOriginFilter();
    }

    /**
     * Synchronized so two rebuilds can't interleave their clear and addAll calls on displayItems.
     */
    private synchronized void refreshItems() {

        // When custom filters are given, filters becomes the customFilters list itself, not a
        // copy.
        filters = customFilters.size() == 0 ? FilterFactory.getFilters()
                : customFilters;
        // Favorites are reloaded from the factory on every rebuild, replacing any local edits made
        // by toggleFavorite.
        favoriteFilters = FilterFactory.getFavoriteFilters();
        displayItems.clear();
        List<TypedItem> favoriteItems = buildFilterItems(favoriteFilters, true);
        List<TypedItem> filterItems = buildFilterItems(filters, false);
        List<TypedItem> resourceItems = buildResourceItems(resourceInfos);

        if (resourceItems != null) {
            displayItems.addAll(resourceItems);
        }
        if (favoriteItems != null) {
            displayItems.addAll(favoriteItems);
        }
        if (filterItems != null) {
            displayItems.addAll(filterItems);
        }
        // Example: 2 shop entries and 3 favorites put favorites at positions 2, 3 and 4, so
        // favoriteEndIndex is 2 + 3 - 1 = 4.
        favoriteEndIndex = favoriteFilters.isEmpty() ? -1
                : resourceInfos.size() + favoriteFilters.size() - 1;
    }

    //shop
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo resourceInfo) {
        // Only filter-category events are handled; a null event is ignored as well.
        if (resourceInfo == null || resourceInfo.getCategory() != RES_FILTER) {
            return;
        }
        EditLog.debug("FilterEditRecyclerAdapt", "onShopResourceInfoEventAttached "
                + " resourceName = " + resourceInfo.getResourceName());

        switch (resourceInfo.getAction()) {
            case ACTION_NOTIFY:
                EditLog.debug("FilterEditRecyclerAdapt", "onShopResourceInfoEventAttached "
                        + " action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");

                // Built-in resources are read from the asset path, and the others from the local
                // download path.
                boolean isBuiltIn = ResourcePaths.isBuiltIn(activity, resourceInfo);
                int categoryId = 0;
                int originlength = resourceInfos.size();
                // The shop entry for a downloaded resource is matched by event name and dropped,
                // since its filters now come from the factory.
                int index = indexOfResource(resourceInfo.getResourceName());
                boolean result = false;
                if (index != -1) {
                    resourceInfos.remove(index);
                    result = true;
                }

                // Only a selection in the regular-filter section is shifted; a selection among
                // shop entries or favorites keeps its position.
                if (selectedPosition >= originlength + favoriteFilters.size()) {
                    FilterCategory category = FilterFactory.getCategory(isBuiltIn
                                    ? ResourcePaths.getAssetPath(resourceInfo)
                                    : ResourcePaths.getLocalPath(resourceInfo));
                    ArrayList<Filter> filters = category != null ? category.getFilters() : null;
                    // The shift is the number of filters in the resource's category, or 0 if the
                    // category can't be loaded.
                    categoryId = filters == null ? 0 : filters.size();
                }

                // Example: a selection at 10 with 2 original shop entries and 3 favorites passes
                // the check; a category of 4 filters plus the removed entry gives an offset of 4 -
                // 1 = 3, so the selection moves to 13.
                refreshWithOffset(result ? categoryId - 1 : categoryId);

                break;
            case ACTION_USE:
                EditLog.debug("FilterEditRecyclerAdapt", "onShopResourceInfoEventAttached "
                        + " action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");

                boolean isBuiltIn2 = ResourcePaths.isBuiltIn(activity, resourceInfo);

                // The category is looked up by the same path rule as in the notify case.
                FilterCategory category = FilterFactory.getCategory(isBuiltIn2
                        ? ResourcePaths.getAssetPath(resourceInfo)
                        : ResourcePaths.getLocalPath(resourceInfo));
                EditLog.debug("FilterEditRecyclerAdapt", "FilterCategory null "
                        + (category == null));

                ArrayList<Filter> filters = category != null ? category.getFilters() : null;

                if (filters != null && !filters.isEmpty()) {
                    Filter filter = filters.get(0);

                    TypedItem<Integer, Filter, Object> filterTypedItem =
                            new TypedItem<Integer, Filter, Object>(TYPE_FILTER, filter);

                    // indexOf relies on TypedItem equality with a fresh item of type TYPE_FILTER;
                    // if no row matches, the selection is left unchanged.
                    int currentPos = displayItems.indexOf(filterTypedItem);
                    int id = currentPos < 0 ? selectedPosition : currentPos;

                    selectedPosition = id;
                    // Stores the filter index, not the adapter position, so the value doesn't
                    // depend on how many shop entries are shown.
                    FilterConfigStore.getInstance(activity)
                            .saveLastFilter(getSelectedFilterIndex());
                    if (listener != null) {
                        listener.onFilterSelected(getSelectedFilterIndex(),
                                getFilter(getSelectedFilterIndex()));
                    }
                    // Done after the listener call so the rows are redrawn with the new
                    // selectedPosition.
                    notifyDataSetChanged();
                    if (listView != null && (listView.getmRecyclerView() != null)) {
                        listView.getmRecyclerView().scrollToPosition(currentPos);
                    }
                }

                break;

            default:
                break;
        }

    }

    /**
     * Compares the given name with each stored entry's event name and returns the first match, or
     * -1.
     */
    private int indexOfResource(String resourceName) {
        for (int i = 0; i < resourceInfos.size(); i++) {
            if (!resourceInfos.get(i).getEventname().equals(resourceName)) {
                continue;
            }

            return i;
        }

        return -1;
    }

    /**
     * Adapt this method to change filter resources dynamically,
     * the other terms of the protocol :
     * shop's item selected type : shop_resource
     * shop's item csub type : filter
     */
    public void addResources(List<ResourceInfo> resourceInfos, int type) {
        // Only non-empty lists of filter-category resources are accepted; other calls change
        // nothing.
        if ((resourceInfos != null && !resourceInfos.isEmpty())
                && type == RES_FILTER) {
            if (!resourceInfos.isEmpty()) {
                this.resourceInfos.addAll(resourceInfos);
            }
            // The offset is the number of newly added resources, which are placed in front of the
            // favorites and filters.
            refreshWithOffset(resourceInfos.size());
        }
    }

    /**
     * Rebuilds the rows and shifts selectedPosition by resOffset so the same filter stays
     * selected; the selection is shifted even when called off the main thread.
     */
    private void refreshWithOffset(final int resOffset) {
        refreshItems();
        selectedPosition += resOffset;
        // notifyDataSetChanged must run on the UI thread, so callers on other threads have it
        // posted to the activity.
        if (ThreadUtil2.isMainThread()) {
            notifyDataSetChanged();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Routes recycling through recycleViewHolder so the view leaves attachedItemViews.
     */
    public void onViewRecycled(FilterViewHolder holder) {
        recycleViewHolder(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is an Integer because TypedItem is generic, so it is unboxed here.
        return (Integer) displayItems.get(position).getType();
    }

    /**
     * Favorites and regular filters count as local; shop entries don't.
     */
    public boolean isLocalType(int type) {
        return type == TYPE_FILTER || type == TYPE_FAVORITE;
    }

    /**
     * A full redraw is needed because the selected row's appearance depends on this flag.
     */
    public void setItemsSelectable(boolean itemsSelectable) {
        this.itemsSelectable = itemsSelectable;
        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    /**
     * Every view type uses the same row layout; the type only changes how the row is bound.
     */
    public FilterViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
        return new FilterViewHolder(
                inflater.inflate(R.layout.adedit_filter_edit_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder viewHolder, int position) {
        bindFilterHolder(viewHolder, position);
    }

    public void bindFilterHolder(FilterViewHolder viewHolder, final int position) {

        //Modify default content for RTL support
        if (CommonUtil.isRtlLayout()) {
            // The 12dp gap sits on the trailing side, which is the left in RTL layouts; expand and
            // collapse adjust this again afterwards.
            viewHolder.filterView.setPadding(DensityUtil.dp2px(activity, 12.0F), 0, 0, 0);
        } else {
            viewHolder.filterView.setPadding(0, 0, DensityUtil.dp2px(activity, 12.0F), 0);
        }

        final int type = getItemViewType(position);
        TypedItem typedItem = null;
        String title = "";

        switch (type) {
            case TYPE_FILTER:
            case TYPE_FAVORITE:
                typedItem = displayItems.get(position);
                Filter filter = (Filter) typedItem.getData();
                Filter f = (Filter) typedItem.getData();
                String name = ((Filter) typedItem.getData()).getName();
                // A configured locale replaces the default filter name with the localized one.
                if (PhotoEditConfig.getInstance().getLocale() != null) {
                    name = filter.getName(PhotoEditConfig.getInstance().getLocale());
                }
                title = name;
                viewHolder.filterView.setFilterThumb(((Filter) typedItem.getData()).getThumbnail());
                viewHolder.filterView.setFilter(f);
                // A regular row also shows the favorite mark when the same filter is in the
                // favorites list.
                viewHolder.filterView.setFavorite(type == TYPE_FAVORITE
                        || favoriteFilters.contains(filter));
                break;
            case TYPE_SHOP_RESOURCE:
                typedItem = displayItems.get(position);
                title = ((ResourceInfo) typedItem.getData()).getTitle();

                viewHolder.filterView
                        .setShopResourcePackageV2((ResourceInfo) typedItem.getData());
                // The thumbnail URL is resized to the screen width before loading.
                viewHolder.filterView.setThumb(BitmapServerUtil.resizeUrl(
                        ((ResourceInfo) typedItem.getData()).getThumburl(),
                        ScreenSizeUtil.getScreenWidth()));
                viewHolder.filterView.setFavorite(false);
                break;
        }

        viewHolder.filterView.setFilterName(title, "#7d7d7d");

        viewHolder.filterView.setItem(typedItem);
        viewHolder.filterView.setTag(typedItem);
        // The view id holds the adapter position. The click handler turns it into a filter index
        // for onFilterSelected.
        viewHolder.filterView.setId(position);
        // Only the row at selectedPosition is highlighted; every other bound row is reset to
        // unselected.
        if (selectedPosition == position) {
            if (itemsSelectable) {
                viewHolder.filterView.showSelected();
            } else {
                viewHolder.filterView.showSelectedDisabled();
            }
        } else {
            viewHolder.filterView.showUnselected();
        }
        // Only the last favorite row is widened with a divider, which visually separates favorites
        // from regular filters.
        if (position == favoriteEndIndex) {
            viewHolder.expand();
        } else {
            viewHolder.collapse();
        }

        if (isLocalType(type)) {
            Filter filter = (Filter) typedItem.getData();

            // Filter type 1 is marked as cloud and any other value as local.
            if (filter.getType() == 1) {
                viewHolder.filterView.markCloudFilter();
            } else {
                viewHolder.filterView.markLocalFilter();
            }
            // contains is a substring test on the whole semicolon list, not a check on the
            // separate names.
            if (newFilterNames != null
                    && filter.getEnglishName() != null
                    && newFilterNames.contains(filter.getEnglishName())) {
                viewHolder.filterView.setAsNew();
            } else {
                viewHolder.filterView.hideNewTag();
            }
        }

        // A new listener is set on each bind, so it captures this bind's position.
        viewHolder.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //箭头引导
                tracker.putBoolean("arrow", true);
                // The data is read from the view's stored item, not from position, so it matches
                // what the row currently shows.
                FilterListItemView listItemView = (FilterListItemView) v;
                TypedItem item = listItemView.getItem();
                int type = (Integer) item.getType();
                // Reports local rows with their English name and shop rows with their event name.
                Map<String, String> properties = new HashMap<>();
                properties.put("category", "filter");
                properties.put("type", isLocalType(type) ? "local" : "recommend");
                properties.put("filter",
                        isLocalType(type) ? ((Filter) item.getData()).getEnglishName()
                                : ((ResourceInfo) item.getData()).getEventname());
                EventTracker.onEvent(activity, "editpage_resource_click", properties);
                if (isLocalType(type)) {
                    Filter filter = (Filter) item.getData();

                    if (filter.getType() == 0) { // 本地滤镜
                        if (listItemView.hideNewTag()) {
                            // 新标签消失
                            removeFilterName(filter.getEnglishName());
                            // 新标签消失需要上报埋点
                            FilterUsageTracker.reportNewTagRemoved(activity, filter.getEnglishName());
                        }
                        // A tap with the view still pressed and items selectable toggles the
                        // favorite; otherwise the row becomes the selection.
                        if (listItemView.isPressed() && itemsSelectable) {
                            toggleFavorite(listItemView, (TypedItem<Integer, Filter, Object>) item);
                        } else {
                            selectedPosition = position;
                            // Subtracting the shop entry count turns the adapter position into the
                            // filter index the listener expects.
                            listener.onFilterSelected(v.getId() - resourceInfos.size(), filter);
                            notifyDataSetChanged();
                            scrollToFilter(position, filter);
                        }
                    } else { // 云端滤镜
                        // Cloud filters are reported to the listener without moving
                        // selectedPosition or redrawing the rows.
                        listener.onFilterSelected(v.getId() - resourceInfos.size(), filter);
                        scrollToFilter(position, filter);
                    }
                    // Saved for every local tap, so after a cloud tap the stored index is the
                    // previous selection.
                    FilterConfigStore.getInstance(activity)
                            .saveLastFilter(getSelectedFilterIndex());
                } else {
                    // Shop entries need the network; without it only a toast is shown and no
                    // download starts.
                    if (!CommonUtil.isNetworkAvailable(activity)) {
                        ToastUtil.show(activity, R.string.adedit_common_network_error);
                        return;
                    }
                    downloadResource(listItemView, (ResourceInfo) item.getData());
                }
            }
        });

        if (!attachedItemViews.contains(viewHolder.filterView)) {
            attachedItemViews.add(viewHolder.filterView);
        }
    }

    /**
     * Nothing happens without a listener, since it performs the actual download and calls the
     * callback.
     */
    private void downloadResource(final FilterListItemView view, final ResourceInfo res) {
        if (listener != null) {
            listener.requestResource(res, new DownloadCallback() {
                @Override
                public void onProgress(int perential) {
                    view.setDownloadProgress(perential);
                }

                @Override
                public void onSuccess() {

                    // A view with no item is skipped, and the list isn't refreshed.
                    if (view.getItem() == null) {
                        return;
                    }

                    view.onDownloadFinished();
                    // Copying the event name into resourceName lets indexOfResource find and
                    // remove this entry during the notify step.
                    res.setResourceName(res.getEventname());
                    // The order matters: notify rebuilds the rows and shifts the selection first,
                    // so use can find the new filter's row and select it.
                    onShopResourceInfoEventAttached(res.setAction(ACTION_NOTIFY));
                    onShopResourceInfoEventAttached(res.setAction(ACTION_USE));
                    String filePath = ResourcePaths.isBuiltIn(activity, res)
                            ? ResourcePaths.getAssetPath(res)
                            : ResourcePaths.getLocalPath(res);
                    // Usage is recorded only when a path could be resolved.
                    if (!TextUtils.isEmpty(filePath)) {
                        ResourceUsageReporter.recordUsage(res.getShoptype(), res.getCategory(), filePath);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Reference comparison: the error is shown on the row only if it still holds
                    // this resource, otherwise a general toast appears.
                    if (view.getItem() != null && view.getItem().getData() == res) {
                        view.onDownloadFailed(msg);
                    } else {
                        ToastUtil.show(activity, R.string.adedit_sns_msg_network_unavailable);
                    }
                }
            });
        }
    }

    /**
     * Calls the base recycle hook directly, since onViewRecycled delegates here.
     */
    public void recycleViewHolder(FilterViewHolder holder) {
        super.onViewRecycled(holder);
        attachedItemViews.remove(holder.filterView);
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        FilterListItemView filterView;

        FilterViewHolder(View itemView) {
            super(itemView);
            // The width is fixed at 62dp at creation time; expand and collapse change it again on
            // each bind.
            itemView.setLongClickable(true);
            filterView = (FilterListItemView) itemView.findViewById(R.id.item_filter_edit_list);
            View lineParent = itemView;
            lineParent.getLayoutParams().width = DensityUtil.dp2px(lineParent.getContext(), 62.0F);
        }

        /**
         * Used for the last favorite row: shows the divider, clears RTL padding and widens the row
         * to 73dp.
         */
        void expand() {
            filterView.showDivider();
            //Modify default content for RTL support.
            if (CommonUtil.isRtlLayout()) {
                filterView.setPadding(0, 0, 0, 0);
            }
            View lineParent = itemView;
            lineParent.getLayoutParams().width = DensityUtil.dipToPx(lineParent.getContext(), 73);
        }

        /**
         * Resets a reused holder to the normal 62dp width, hides the divider and restores the RTL
         * padding.
         */
        void collapse() {
            filterView.hideDivider();
            //Modify default content for RTL support.
            if (CommonUtil.isRtlLayout()) {
                filterView.setPadding(DensityUtil.dp2px(filterView.getContext(), 12.0F), 0, 0, 0);
            }
            View lineParent = itemView;
            lineParent.getLayoutParams().width = DensityUtil.dipToPx(lineParent.getContext(), 62);
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    public int getFilterItemCount() {
        // Rows not counting shop entries, that is favorites plus regular filters.
        return displayItems.size() - resourceInfos.size();
    }

    /**
     * Takes a filter index in which favorites come first; it is clamped into range, so
     * out-of-range values return the last or first filter.
     */
    public Filter getFilter(int index) {
        // An empty filter list is reloaded from the factory before indexing.
        if (filters != null && filters.isEmpty()) {
            filters = FilterFactory.getFilters();
        }
        // Example: 2 favorites and 5 filters with index 9 clamp to 6, which returns
        // filters.get(4).
        if (index >= favoriteFilters.size() + filters.size()) {
            index = favoriteFilters.size() + filters.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }

        //Favorites come first, then the other filters
        int presize = favoriteFilters.size();
        return index < presize ? favoriteFilters.get(index) :
                filters != null && filters.size() != 0 ? filters.get(index - presize) : null;
    }

    /**
     * Sets the selected position by filter index.
     */
    public void setSelectedIndex(int index) {
        // Converts a filter index to an adapter position; with 3 shop entries, index 0 selects
        // position 3.
        selectedPosition = resourceInfos.size() + index;
        notifyDataSetChanged();
    }

    /**
     * Same conversion as setSelectedIndex without changing the selection.
     */
    public int toAdapterPosition(int position) {
        return resourceInfos.size() + position;
    }

    public int getSelectedFilterIndex() {
        // Inverse of setSelectedIndex: the adapter position minus the shop entry count.
        return selectedPosition - resourceInfos.size();
    }


    /**
     * Adds a regular filter to the favorites when no equal favorite row exists; otherwise removes
     * it from the favorites. selectedPosition is moved to keep pointing at the same filter, and
     * the rows are then updated.
     */
    private void toggleFavorite(FilterListItemView item,
                                TypedItem<Integer, Filter, Object> typedItem) {
        Filter clickFilter = typedItem.getData();
        TypedItem<Integer, Filter, Object> newFav = buildFilterItem(clickFilter, true);

        // 如果需要添加到favorite，并且还不存在favorite
        if (typedItem.getType() == TYPE_FILTER && !displayItems.contains(newFav)) {
            // 不需要做动画
            favoriteUpdating = false;
            // 添加favorite下边线
            notifyItemChanged(favoriteEndIndex);
            // The old favoriteEndIndex was notified first so the previous last favorite is rebound
            // without its divider.
            favoriteFilters.add(typedItem.getData());
            // 修改末尾索引的值
            favoriteEndIndex = favoriteFilters.isEmpty() ? -1 : resourceInfos.size()
                    + favoriteFilters.size() - 1;
            // 加入显示
            displayItems.add(favoriteEndIndex, newFav);
            // Every row after the insertion moves down by one, so the selection follows. Example:
            // 1 shop entry and 2 favorites end at 2; adding one inserts at 3 and a selection at 5
            // becomes 6.
            selectedPosition++;

            // The two-argument call is used only on this add path.
            item.setFavorite(true, true);
            // 插入
            notifyItemInserted(favoriteEndIndex);
            // 更新后面的items
            notifyItemRangeChanged(favoriteEndIndex,
                    displayItems.size() - favoriteEndIndex);
            // 通知favorite改变
            listener.onFavoritesChanged();
            // 需要做动画
            favoriteUpdating = true;

            Map<String, String> properties = new HashMap<>();
            properties.put("filter_name", typedItem.getData().getName());
            EventTracker.onEvent(activity, "filter_list_favorite", properties);
        } else {
            // Reached when a favorite row is tapped, or a regular filter that is already a
            // favorite.
            item.setFavorite(false);
            // 删除favroite
            favoriteFilters.remove(typedItem.getData());
            // Update the end index
            // 修改末尾索引的值
            favoriteEndIndex = favoriteFilters.isEmpty() ? -1 : resourceInfos.size()
                    + favoriteFilters.size() - 1;
            // 删除显示
            displayItems.remove(newFav);
            // Removing one favorite row above a regular row shifts that row up by one.
            if (typedItem.getType() == TYPE_FILTER) {
                selectedPosition--;
            } else {
                // The selection moves up while favorites remain; once the last favorite is gone it
                // stays, now on the first regular filter. Example: no shop entries, favorites at 0
                // and 1, removing while 0 is selected gives -1.
                selectedPosition = favoriteFilters.isEmpty() ? selectedPosition : selectedPosition - 1;
                // A selection that lands just before the favorites, on the last shop entry or at
                // -1, is moved back by one into the filter rows; in the example above -1 becomes
                // 0.
                selectedPosition = selectedPosition == resourceInfos.size() - 1 ? selectedPosition + 1
                        : selectedPosition;
                // The selected filter may have changed here, so the listener is told the new index
                // and filter.
                if (listener != null) {
                    listener.onFilterSelected(getSelectedFilterIndex(),
                            getFilter(getSelectedFilterIndex()));
                }
            }
            // 删除了，就不会刷新后边的，需要全部刷新
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks from the adapter to its host; onFilterSelected always receives a filter index, not
     * an adapter position.
     */
    public interface FilterEditListener {

        void onAdapterCreated(FilterEditMarker filterEditMarker);

        void onFilterSelected(int filterIndex, Filter filter);

        void onFavoritesChanged();

        void requestResource(ResourceInfo res, DownloadCallback callback);
    }

    /**
     * Rebuilds the semicolon list without exact matches, ending each kept name with ';'. Example:
     * "a;b;c" with "b" becomes "a;c;".
     */
    public void removeFilterName(String name) {
        String[] originFilterNames = newFilterNames.split(";");
        String bufNewFilterNames = "";
        for (int index = 0; index < originFilterNames.length; ++index) {
            if (!originFilterNames[index].equals(name)) {
                bufNewFilterNames = bufNewFilterNames + originFilterNames[index] + ";";
            }
        }

        newFilterNames = bufNewFilterNames;
    }

    /**
     * Scrolls the strip so rows next to the one at position become visible when a tap lands near
     * either edge. The adjustment only runs in a pass delayed by 100 ms, which starts when a
     * holder for the first or last visible position isn't found at once.
     */
    private void scrollToFilter(final int position, final Filter filter) {

        // Distances are in pixels: one row is 62dp, and 70dp is kept clear at the right edge.
        final int itemWidth = DensityUtil.dp2px(activity, 62.0F);
        final int rightPadding = DensityUtil.dp2px(activity, 70.0F);

        // Around the boundary critical position
        final int itemCount = getItemCount();
        // Visible positions are taken before the delay and reused inside it, even if the list
        // moves in between.
        final int firstVisiblePosition = listView.getFirstVisibleItemPosition();
        final int lastVisiblePosition = listView.getLastVisibleItemPosition();

        lastVisibleHolder = listView
                .getmRecyclerView().findViewHolderForAdapterPosition(lastVisiblePosition);
        firstVisibleHolder = listView
                .getmRecyclerView().findViewHolderForAdapterPosition(firstVisiblePosition);

        if (lastVisibleHolder == null || firstVisibleHolder == null) {
            listView.getmRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastVisibleHolder = listView.getmRecyclerView()
                            .findViewHolderForAdapterPosition(lastVisiblePosition);
                    firstVisibleHolder = listView.getmRecyclerView()
                            .findViewHolderForAdapterPosition(firstVisiblePosition);

                    // If either holder is still missing after the delay, no scroll happens.
                    if (lastVisibleHolder == null || firstVisibleHolder == null) {
                        return;
                    }
                    View firstItem = firstVisibleHolder.itemView;
                    int leftPos = firstItem.getLeft();
                    int rightPos = firstItem.getRight();

                    View endItem = lastVisibleHolder.itemView;
                    int endPos = endItem.getLeft();
                    // Space from the last visible row's left edge to the right margin. Example:
                    // with a screen width of 1080, a rightPadding of 210 and endPos 800, offset is
                    // 70.
                    int offset = ScreenSizeUtil.getScreenWidth() - rightPadding - endPos;


                    // A tap on the first visible row scrolls back so the previous row appears; a
                    // tap on the second scrolls back only if the first row shows less than one row
                    // width.
                    if (firstVisiblePosition >= 0) {
                        if (position == firstVisiblePosition) {
                            // The first regular filter with its divider hidden gets an extra 16dp.
                            if (filter == filters.get(0) &&
                                    ((FilterViewHolder) firstVisibleHolder).filterView
                                            .getmDevider().getVisibility() != View.VISIBLE) {
                                listView.scrollByOffset(false, itemWidth - leftPos +
                                        DensityUtil.dp2px(activity, 16.0F));
                            } else {
                                listView.scrollByOffset(false, itemWidth - leftPos);
                            }
                        } else if ((position - 1) == firstVisiblePosition
                                && rightPos <= itemWidth) {
                            listView.scrollByOffset(false, itemWidth - rightPos);
                        }
                    }

                    // Near the right edge, the strip scrolls forward by up to two row widths minus
                    // offset, less 9dp.
                    if (lastVisiblePosition < itemCount) {
                        if (position == lastVisiblePosition) {
                            // The last favorite with its divider showing gets an extra 16dp.
                            if (favoriteFilters.size() > 0
                                    && filter == favoriteFilters.get(favoriteFilters.size() - 1)
                                    && ((FilterViewHolder) lastVisibleHolder)
                                    .filterView.getmDevider().getVisibility() == View.VISIBLE) {
                                listView.scrollByOffset(true, itemWidth +
                                        DensityUtil.dp2px(activity, 16.0F) - offset
                                        + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                            } else {
                                listView.scrollByOffset(true, itemWidth - offset
                                        + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                            }
                        } else if ((position + 1) == lastVisiblePosition) {

                            // For the second-to-last row, a short scroll happens only when less
                            // than one row width is free and no favorite was just inserted.
                            if (offset <= itemWidth && !favoriteUpdating) {
                                listView.scrollByOffset(true, itemWidth - offset
                                        - DensityUtil.dp2px(activity, 9.0F));
                            }

                            // After an insert, the longer scroll is used once and the flag is
                            // cleared.
                            if (favoriteUpdating) {
                                listView.scrollByOffset(true, itemWidth - offset
                                                + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                                favoriteUpdating = false;
                            }
                        } else if ((position - 1) == lastVisiblePosition) {
                            // A position one past the last visible row gets the same longer
                            // scroll.
                            listView.scrollByOffset(true, itemWidth - offset
                                    + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                        }
                    }
                }
            }, 100);
        }
    }
}

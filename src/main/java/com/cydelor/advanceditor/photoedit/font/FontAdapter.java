/*
 * Backs a RecyclerView font picker whose list starts with the items FontItemFactory loads and
 * grows with downloadable FontResourceItem entries appended by addResourceInfos. Binding picks a
 * tag icon for each row and shows the selection mask on selectedIndex. Tapping a local item
 * selects it at once, while tapping a downloadable one starts a download through the injected
 * ResourceDownloader. On success the callback feeds the ResourceInfo into
 * onShopResourceInfoEventAttached, first with action 1 to swap in a local font item, then with
 * action 2 to select it; that handler also receives EventBus posts.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloader;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceUsageReporter;
import com.cydelor.advanceditor.editbase.event.EventTracker;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtil2;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.filter.FilterEditMarker;
import com.cydelor.mediabridgelib.util.CommonUtil;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends RecyclerView.Adapter implements FilterEditMarker {
    private Activity activity;
    private List<FontItem> items = new ArrayList<>();
    private SelectListener listener;
    /**
     * Position of the selected row; starts at the first item, moves down one when a downloaded
     * font is inserted at the head, and is clamped into range by the two getters below.
     */
    private int selectedIndex = 0;
    private Context context = null;
    /**
     * Null until setResourceCallback is called; while null, taps on downloadable items do nothing.
     */
    private ResourceDownloader resourceCallback = null;

    public interface SelectListener {
        void onFontSelected(int index);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public FontAdapter(Context context, SelectListener listener) {
        this.context = context;
        this.listener = listener;
        // Replaces the empty list from the field initializer; addResourceInfos and the event
        // handler later change this same list in place.
        items = FontItemFactory.loadFontItems(context);
    }

    public void setResourceCallback(ResourceDownloader callback) {
        resourceCallback = callback;
    }

    public ResourceDownloader getResourceCallback() {
        return resourceCallback;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    //创建新View，被LayoutManager调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adedit_text_recyclerview_item, parent, false);
        return new FontViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FontViewHolder viewHolder = (FontViewHolder) holder;
        final  FontItem item = items.get(position);
        // The new tag can only show for items whose isRecommend is true, so never for a
        // FontResourceItem, and it is keyed in EditConfig by the item's toString value.
        if (item.isRecommend() && EditConfig.getInstance().isNewTagVisible(items.get(position).toString())) {
            viewHolder.tagNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagNew.setVisibility(View.GONE);
        }

        if (selectedIndex != position) {
            viewHolder.selectMask.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.selectMask.setVisibility(View.VISIBLE);
            // Selecting an item that still shows the new tag clears it in EditConfig as well, so
            // it stays hidden on later binds.
            if (viewHolder.tagNew.getVisibility() == View.VISIBLE) {
                EditConfig.getInstance().setNewTagVisible(items.get(position).toString(), false);
                viewHolder.tagNew.setVisibility(View.GONE);
            }
        }

        // Downloadable items always show the icon, taking the first match in the order pay, lock,
        // hot, new, with the cloud download image as fallback; local items show it only when
        // ResourceUsageReporter returns state 2 (pay image) or 1 (lock image).
        if (isResourceItem(item)) {
            FontResourceItem resourceItem = (FontResourceItem) item;
            if (resourceItem.isConsumption()) {
                viewHolder.setTagImage(R.drawable.adedit_common_editpage_resource_pay);
            } else if ( resourceItem.isLocked()) {
                viewHolder.setTagImage(R.drawable.adedit_common_editpage_resource_lock);
            } else if (resourceItem.isHot()) {
                viewHolder.setTagImage(R.drawable.adedit_common_editpage_resource_hot);
            } else if (resourceItem.isNew()) {
                viewHolder.setTagImage(R.drawable.adedit_common_editpage_resource_new);
            } else {
                viewHolder.setTagImage(R.drawable.adedit_ic_yun_down);
            }
            viewHolder.setDownloadIconVisibility(View.VISIBLE);
        } else {
            int usage = ResourceUsageReporter.getResourceState(12, item.getFontName());
            if (usage == 2) {
                viewHolder.setTagImage(R.drawable.adedit_common_editpage_resource_pay);
                viewHolder.setDownloadIconVisibility(View.VISIBLE);
            }else if(usage == 1){
                viewHolder.setTagImage(R.drawable.adedit_common_editpage_resource_lock);
                viewHolder.setDownloadIconVisibility(View.VISIBLE);
            } else {
                viewHolder.setDownloadIconVisibility(View.GONE);
            }
        }
        // The loading drawable stays in place until the thumbnail arrives; for a FontResourceItem
        // the path is a server thumbnail URL.
        ImageLoader.ImageLoaderOptions options = new ImageLoader.ImageLoaderOptions();
        options.strategy = ImageLoader.Strategy.RESOURCE;
        options.placeholder = R.drawable.adedit_editor_font_loading;
        EditConfig.getInstance().loadImage(context, item.getThumbPath(), viewHolder.image, options);
        //注册事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected item does nothing. A downloadable item is selected only once
                // its download succeeds (action 2), so a failed one can be tapped again.
                if (selectedIndex != position) {
                    // Only downloadable items need the network, so local fonts stay selectable
                    // offline.
                    if (isResourceItem(item) && !NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.show(context, R.string.adedit_common_network_error);
                    } else {
                        // Every tap that gets past the network check is tracked before acting,
                        // tagged recommend or local by item type.
                        Map<String, String> map = new HashMap();
                        map.put("category", EventTracker.getCategoryName(12));
                        map.put("type", isResourceItem(item) ? "recommend" : "local");
                        map.put("font", item.getFontName());
                        EventTracker.onEvent(context, "editpage_resource_click", map);
                        if (isResourceItem(item)) {
                            //需要下载
                            FontResourceItem resourceItem = (FontResourceItem) item;
                            ResourceInfo resourceInfo = resourceItem.getResourceInfo();
                            // The selection is not changed here; it changes in
                            // onShopResourceInfoEventAttached once the download succeeds.
                            downloadResource(viewHolder, resourceInfo, position);
                        } else {
                            // notifyDataSetChanged rebinds every row, so the old mask disappears
                            // and the new one shows.
                            selectedIndex = position;
                            viewHolder.progressBar.setVisibility(View.GONE);
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onFontSelected(position);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns early when the holder or resourceCallback is null. Progress and inline error go to
     * the holder only while it is still bound to the tapped position, because RecyclerView may
     * have reused it for another row during the download.
     */
    private void downloadResource(final FontViewHolder holder, final ResourceInfo resourceInfo, final int position) {
        if (holder == null || resourceCallback == null) {
            return;
        }
        resourceCallback.download(resourceInfo, new DownloadCallback() {
            @Override
            public void onSuccess() {
                holder.hideDownloadProgress();
                // Setting the resource name to the event name lets the action 2 lookup find the
                // font by the same name that FontResourceItem.getFontName reports.
                resourceInfo.setResourceName(resourceInfo.getEventname());
                // Action 1 must run first: it replaces the downloadable entry with a local font
                // item at the same index, and action 2 then selects that index and notifies the
                // listener.
                onShopResourceInfoEventAttached(resourceInfo.setAction(1));
                onShopResourceInfoEventAttached(resourceInfo.setAction(2));
                ResourceUsageReporter.reportResourceUsed(resourceInfo.getShoptype(), resourceInfo.getCategory(), resourceInfo.getEventname());
            }

            @Override
            public void onError(String msg) {
                if (holder.getLayoutPosition() == position) {
                    holder.showDownloadError(msg);
                } else {
                    // When the holder now shows another row, the error is only toasted and no view
                    // is touched.
                    ToastUtil.show(EditConfig.getInstance().appContext, R.string.adedit_sns_msg_network_unavailable);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (holder.getLayoutPosition() == position) {
                    holder.setDownloadProgress(progress);
                }
            }
        });
    }

    private boolean isResourceItem(FontItem item) {
        return item instanceof FontResourceItem;
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clamps selectedIndex in place before reading, e.g. 7 with 5 items becomes 4 and -1 becomes
     * 0; an empty list gives null, and a FontResourceItem also yields null.
     */
    public Typeface getSelectedTypeface() {
        Typeface t = null;
        if (items != null && items.size() != 0) {
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            selectedIndex = selectedIndex >= items.size() ? items.size() - 1 : selectedIndex;
            t = items.get(selectedIndex).getTypeface();
        }
        return t;
    }

    /**
     * Same clamping as getSelectedTypeface; an empty list yields the empty string.
     */
    public String getSelectedFontName() {
        String fontName = "";
        if (items != null && items.size() != 0) {
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            selectedIndex = selectedIndex >= items.size() ? items.size() - 1 : selectedIndex;
            fontName = items.get(selectedIndex).getFontName();
        }
        return fontName;
    }

    /**
     * Ignores null or empty input and any category other than 12; each info is wrapped in a
     * FontResourceItem and appended after the existing items, so existing positions and
     * selectedIndex keep their meaning.
     */
    public void addResourceInfos(List<ResourceInfo> infoList, int category) {
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        if (category == 12) {
            List<FontResourceItem> list = new ArrayList<>();
            for (ResourceInfo info : infoList) {
                FontResourceItem item = new FontResourceItem();
                item.setResourceInfo(info);
                list.add(item);
            }
            items.addAll(list);
            refreshList();
        }
    }

    /**
     * Serves both EventBus posts and the direct calls from downloadResource; only category 12 is
     * processed, and actions other than 1 and 2 fall through the switch with no effect.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        if (event == null || event.getCategory() != 12) {
            return;
        }

        if (CommonUtil.DEBUG) Log.e("FontDebug", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());
        switch (event.getAction()) {
            case 1:
                if (CommonUtil.DEBUG) Log.e("FontDebug", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                String fontName = event.getEventname();
                // Action 1 acts only when thumb.png exists under the resource's local path;
                // otherwise the list is left as it is.
                File file = new File(ResourcePaths.getLocalPath(event) + File.separator + "thumb.png");
                if (file.exists()) {
                    // A font already listed, such as the downloadable entry matched by event name,
                    // is removed and its FontItemFactory replacement goes in at the same index.
                    int index = indexOfFont(fontName);
                    if (index != -1) {
                        items.remove(index);
                    } else {
                        // 新字体插入到列表头部，选中项后移一位
                        selectedIndex += 1;
                        index = 0;
                    }
                    items.add(index, FontItemFactory.createFontItem(context, false, fontName));
                    refreshList();
                }
                break;
            case 2:
                if (CommonUtil.DEBUG) Log.e("FontDebug", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                // Looks up by resource name; when nothing matches, the old selection is kept but
                // the list is still refreshed and the listener still notified with it.
                int index = indexOfFont(event.getResourceName());
                if (index != -1) {
                    selectedIndex = index;
                }
                refreshList();
                if (listener != null) {
                    listener.onFontSelected(selectedIndex);
                }
                break;
        }
    }

    /**
     * Linear scan returning the first item whose font name equals fontName, or -1 when none does.
     */
    private int indexOfFont(String fontName) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFontName().equals(fontName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * notifyDataSetChanged must run on the main thread; from another thread it is posted through
     * the activity, and without setActivity such a refresh is skipped.
     */
    private void refreshList() {
        if (ThreadUtil2.isMainThread()) {
            notifyDataSetChanged();
        } else if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View selectMask;
        ImageView tagNew;
        ProgressBar progressBar;
        /**
         * Doubles as the tag image: setTagImage swaps its drawable while the download helpers show
         * or hide it.
         */
        ImageView downloadIcon;

        public FontViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageview);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectMask = view.findViewById(R.id.select_cover);
            tagNew = view.findViewById(R.id.tag_new);
            progressBar = view.findViewById(R.id.progress_download);
            downloadIcon = view.findViewById(R.id.iv_download);
        }

        public void hideDownloadProgress() {
            downloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Toasts a fixed network-unavailable message and puts the icon back in place of the
         * progress bar, so the row can be tapped again.
         */
        public void showDownloadError(String error) {
            ToastUtil.show(EditConfig.getInstance().appContext, R.string.adedit_sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Each update hides the icon, shows the bar if it is not already visible and passes the
         * value straight to the ProgressBar.
         */
        public void setDownloadProgress(int progress) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }

        public void setTagImage(int resId) {
            downloadIcon.setImageResource(resId);
        }

        public void setDownloadIconVisibility(int visibility) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(visibility);
            }
        }
    }
}

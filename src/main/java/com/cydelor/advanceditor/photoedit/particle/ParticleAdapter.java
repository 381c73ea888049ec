/*
 * Grid adapter for particle effects that mixes local entries, bundled or downloaded, with
 * recommended remote entries of type RemoteParticleInfo. Binding picks a badge from the remote
 * flags or from the usage state and loads a thumbnail. Tapping a local entry selects it and
 * reports it to itemClickListener, while tapping a remote one starts a download through
 * ResourceDownloader. A successful download feeds the same ResourceInfo into
 * onShopResourceInfoEventAttached twice: action 1 inserts or replaces the local particle, and
 * action 2 selects it and reports it. That method is also annotated as an EventBus subscriber, so
 * shop events for category 17 take the same path.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.OnItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceDownloader;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceUsageReporter;
import com.cydelor.advanceditor.editbase.event.EventTracker;
import com.cydelor.advanceditor.editbase.util.FileUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtil2;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.filter.FilterEditMarker;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid Adapter for particle selection
 */
public class ParticleAdapter extends RecyclerView.Adapter implements FilterEditMarker {

    private Context context;
    /**
     * Used only to post list refreshes to the UI thread when refreshList is called from another
     * thread.
     */
    private Activity activity;
    /**
     * Index into particles of the highlighted entry; starts at 0 and moves when action 1 inserts a
     * new entry at the front.
     */
    private int selectedPos = 0;
    /**
     * The adapter's own list; later inserts and appends do not change the list the caller passed
     * in.
     */
    private List<ParticleImageEditInfo> particles = new ArrayList<>();

    /**
     * Without a downloader, a tap on a recommended entry does nothing after tracking the click.
     */
    private ResourceDownloader downloader = null;
    private OnItemClickListener itemClickListener;

    public ParticleAdapter(Context context, List<ParticleImageEditInfo> particles) {
        this.context = context;
        if (particles != null && particles.size() > 0) {
            this.particles.addAll(particles);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDownloader(ResourceDownloader downloader) {
        this.downloader = downloader;
    }

    public ResourceDownloader getDownloader() {
        return downloader;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adedit_editor_recyclerview_item, parent, false);
        return new ParticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ParticleViewHolder viewHolder = (ParticleViewHolder) holder;
        // The cover shows only on the row at selectedPos.
        viewHolder.selectCover.setVisibility(selectedPos == position ? View.VISIBLE : View.INVISIBLE);
        final ParticleImageEditInfo info = particles.get(position);
        // For remote entries the badge follows a fixed priority: paid, then locked, then hot, then
        // new, otherwise the cloud download icon; the badge is always visible.
        if (isRecommended(info)) {
            RemoteParticleInfo remoteInfo = (RemoteParticleInfo) info;
            if (remoteInfo.isPaid()) {
                viewHolder.setDownloadIconRes(R.drawable.adedit_common_editpage_resource_pay);
            } else if (remoteInfo.isLocked()) {
                viewHolder.setDownloadIconRes(R.drawable.adedit_common_editpage_resource_lock);
            } else if (remoteInfo.isHot()) {
                viewHolder.setDownloadIconRes(R.drawable.adedit_common_editpage_resource_hot);
            } else if (remoteInfo.isNew()) {
                viewHolder.setDownloadIconRes(R.drawable.adedit_common_editpage_resource_new);
            } else {
                viewHolder.setDownloadIconRes(R.drawable.adedit_ic_yun_down);
            }
            viewHolder.setDownloadIconVisibility(View.VISIBLE);
        } else {
            // Local entries show a pay badge for usage state 2 and a lock badge for state 1; any
            // other state hides the icon.
            switch (ResourceUsageReporter.getUsageState(17, info.getName())) {
                case 2:
                    viewHolder.setDownloadIconRes(R.drawable.adedit_common_editpage_resource_pay);
                    viewHolder.setDownloadIconVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewHolder.setDownloadIconRes(R.drawable.adedit_common_editpage_resource_lock);
                    viewHolder.setDownloadIconVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.setDownloadIconVisibility(View.GONE);
                    break;
            }
        }
        ImageLoader.Options options = new ImageLoader.Options();
        options.strategy = ImageLoader.Strategy.RESOURCE;
        options.placeholder = R.drawable.adedit_editor_graffiti_loading;
        // Thumbnail address comes from getThumbnail; the placeholder shows while it loads.
        EditConfig.getInstance().loadImage(context,
            getThumbnail(selectedPos == position, info), ((ParticleViewHolder) holder).image, options);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the entry that is already selected is ignored.
                if (selectedPos != position) {
                    if (isRecommended(info)) {
                        // A remote entry needs a network; without one a toast appears and the tap
                        // is neither tracked nor handled.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            ToastUtil.show(context, R.string.adedit_common_network_error);
                            return;
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("category", EventTracker.getCategoryName(17));
                    params.put("type", isRecommended(info) ? "recommend" : "local");
                    // For remote entries the tracked name is the resource's event name, since that
                    // is the name the entry carries.
                    params.put("particle", isRecommended(info) ? ((RemoteParticleInfo) info).getResourceInfo().getEventname() : info.getName());
                    EventTracker.track(context, "editpage_resource_click", params);

                    // Remote taps do not move the selection here; the selection changes only once
                    // the download succeeds and action 2 runs.
                    if (isRecommended(info)) {
                        ResourceInfo downloadInfo =
                            ((RemoteParticleInfo) info).getResourceInfo();
                        downloadResource(viewHolder, downloadInfo, position);
                    } else {
                        // Local taps select at once, rebind, and report the row view, the position
                        // and the info.
                        selectedPos = position;
                        notifyDataSetChanged();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.itemView, position, info);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return particles.size();
    }

    /**
     * Does nothing when the holder or the downloader is null. Callbacks can arrive after the
     * holder has been rebound to another row, so progress and failure are shown on the row only
     * while holder.getLayoutPosition() still equals the requested position.
     */
    private void downloadResource(final ParticleViewHolder holder, final ResourceInfo resInfo, final int position) {
        if (holder != null && downloader != null) {
            downloader.download(resInfo, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    holder.resetDownloadState();
                    // Sets the resource name to the event name so action 2 can find the entry that
                    // action 1 inserted under that same name.
                    resInfo.setResourceName(resInfo.getEventname());
                    // Order matters: action 1 must insert the particle before action 2 looks it up
                    // by name and selects it.
                    onShopResourceInfoEventAttached(resInfo.setAction(1));
                    onShopResourceInfoEventAttached(resInfo.setAction(2));
                    ResourceUsageReporter.reportUsage(
                        resInfo.getShoptype(), resInfo.getCategory(), resInfo.getEventname());
                }

                @Override
                public void onFailure(String errorMsg) {
                    // When the row has moved on, only a toast reports the failure.
                    if (holder.getLayoutPosition() == position) {
                        holder.onDownloadFailed(errorMsg);
                    } else {
                        ToastUtil.show(EditConfig.getInstance().context, R.string.adedit_sns_msg_network_unavailable);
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
    }

    private boolean isRecommended(ParticleImageEditInfo info) {
        return info instanceof RemoteParticleInfo;
    }

    private String getThumbnail(boolean isSelected, ParticleImageEditInfo info) {
        if (isRecommended(info)) {
            ResourceInfo thumbnailInfo = ((RemoteParticleInfo) info).getResourceInfo();
            // A remote entry without resource info falls through to the local path logic.
            if (thumbnailInfo != null) {
                return BitmapServerUtil.getResizedUrl(thumbnailInfo.getThumburl(), ScreenSizeUtil.getScreenWidth());
            }
        }

        return ParticleLoader.isLocalParticle(info) ? info.getThumbnailPath() : "file:///android_asset/" + info.getThumbnailPath();
    }

    public static class ParticleViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        View selectCover;
        ImageView newTag;
        ProgressBar downloadProgress;
        ImageView downloadIcon;

        public ParticleViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imageview);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            selectCover = v.findViewById(R.id.select_cover);
            selectCover.setBackgroundResource(R.drawable.adedit_shape_cover2);

            newTag = (ImageView) v.findViewById(R.id.tag_new);
            downloadProgress = (ProgressBar) v.findViewById(R.id.progress_download);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_download);
        }

        /**
         * Called after a successful download to hide both the badge and the progress bar.
         */
        public void resetDownloadState() {
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * Shows the icon again so the entry can be tapped to retry.
         */
        public void onDownloadFailed(String errorMsg) {
            ToastUtil.show(EditConfig.getInstance().context, R.string.adedit_sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * The badge hides while the progress bar shows.
         */
        public void setDownloadProgress(int progress) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }
            if (downloadProgress.getVisibility() != View.VISIBLE) {
                downloadProgress.setVisibility(View.VISIBLE);
            }
            downloadProgress.setProgress(progress);
        }

        public void setDownloadIconRes(int drawableId) {
            downloadIcon.setImageResource(drawableId);
        }

        public void setDownloadIconVisibility(int visibility) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(visibility);
            }
        }
    }

    /**
     * shop之后的回调
     *
     * @param resourceInfo 资源信息
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo resourceInfo) {
        // Events for any other category are ignored.
        if (resourceInfo != null && resourceInfo.getCategory() == 17) {
            if (CommonUtil.DEBUG) {
                Log.e("mira", "onShopResourceInfoEventAttached  resourceName = " + resourceInfo.getResourceName());
            }
            switch (resourceInfo.getAction()) {
                case 1:
                    if (CommonUtil.DEBUG) {
                        Log.e("mira", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                    }
                    String name = resourceInfo.getEventname();
                    // Reads config.json from the resource's local folder; a missing or empty
                    // config inserts nothing.
                    String config = FileUtil.readString(ResourcePaths.getLocalPath(resourceInfo) + File.separator + "config.json");
                    if (!TextUtils.isEmpty(config)) {
                        // An existing entry with the same name is replaced in place. A new one
                        // goes to index 0 and selectedPos grows by one so the highlight stays on
                        // the same particle, e.g. selection 2 becomes 3.
                        int index = indexOfParticle(name);
                        if (index != -1) {
                            particles.remove(index);
                        } else {
                            index = 0;
                            selectedPos++;
                        }
                        // Built as a non-asset entry, so its paths point into the downloaded
                        // particle directory.
                        particles.add(index, ParticleLoader.createParticleInfo(context, false, name));
                        refreshList();
                    }
                    break;
                case 2:
                    if (CommonUtil.DEBUG) {
                        Log.e("mira", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                    }
                    // If the name is not found, selectedPos is unchanged and the current selection
                    // is reported again.
                    int index = indexOfParticle(resourceInfo.getResourceName());
                    if (index != -1) {
                        selectedPos = index;
                    }
                    final ParticleImageEditInfo info = particles.get(selectedPos);
                    refreshList();
                    if (itemClickListener != null) {
                        // A null view is passed because this selection comes from an event, not
                        // from a tap.
                        itemClickListener.onItemClick(null, selectedPos, info);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Off the main thread, the refresh is posted through the activity; if no activity is set, no
     * refresh happens.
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

    /**
     * Linear search by name that returns the first match, or -1 when there is none.
     */
    private int indexOfParticle(String resourceName) {
        for (int i = 0; i < particles.size(); ++i) {
            if (particles.get(i).getName().equals(resourceName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignores null or empty lists and other categories. Each resource becomes a RemoteParticleInfo
     * named by its event name and is appended after the existing entries.
     */
    public void addRecommended(List<ResourceInfo> resources, int category) {
        if (resources == null || resources.isEmpty() || category != 17) {
            return;
        }
        List<ParticleImageEditInfo> results = new ArrayList<>();
        ParticleImageEditInfo particleImageEditInfo;

        for (ResourceInfo info : resources) {
            particleImageEditInfo = new RemoteParticleInfo();
            particleImageEditInfo.setName(info.getEventname());
            ((RemoteParticleInfo) particleImageEditInfo).setResourceInfo(info);
            results.add(particleImageEditInfo);
        }

        particles.addAll(results);
        refreshList();
    }
}

/*
 * Feeds a RecyclerView grid of sticker cells. The first cell may be a trash entry or a
 * one-key-download entry, and five blank footer cells follow the stickers. getItemViewType picks
 * one of four holders for each position. StickerViewHolder draws the thumbnail and status badges,
 * and it reads and writes download status and the selected sticker id in the shared StickerManager
 * singleton. Clicks go to a StickerClickListener: status "0" or "3" stickers ask for a download
 * after network and storage checks, and status "2" stickers become selected. selectedHolder
 * remembers the cell that shows the highlight, so a new selection can clear the old one.
 */
package com.cydelor.justshot.menu;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.analytics.Analytics;
import com.cydelor.appprefs.ImageLoader2;
import com.cydelor.appprefs.StickerPathUtils;
import com.cydelor.common.ui.recycler.BaseRecyclerAdapter;
import com.cydelor.common.ui.recycler.BaseViewHolder;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.R;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.justshot.state.CurrentStickerState;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.util.StickerFileUtils;
import com.cydelor.view.NetworkDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerAdapter extends BaseRecyclerAdapter<Sticker> {

    private StickerClickListener listener;
    /**
     * Number of blank cells appended after the stickers. getItemCount adds it, getItemViewType
     * returns 2 for those positions, and getSticker returns null there. Example: 12 stickers give
     * 17 items, and positions 12 to 16 are footers.
     */
    private int footerCount = 5;
    private NewIconStore newIconStore;
    /**
     * Process-wide singleton shared with other screens. It holds the per-id status strings, the
     * sticker cache, selectedStickerId, the special "recommend" entry and the lock and bgm id sets
     * that bind reads.
     */
    private StickerManager stickerState = StickerManager.getInstance();
    /**
     * Holder that currently shows pressedImage. It is set on a status "2" click or on a bind of
     * the selected id, and it is reset to null on bind when selectedStickerId is -1.
     */
    private StickerViewHolder selectedHolder;
    /**
     * Supplied by the caller through setStickers. It is passed unchanged to listener callbacks and
     * to isLevelMatched, and it is compared with stickerState.defaultLimit to choose the image
     * load priority.
     */
    private int selectedPosition;
    /**
     * Created on the first low-storage click and then reused. The isShowing check keeps repeated
     * clicks from showing it twice.
     */
    private Dialog networkDialog;

    public StickerAdapter(Context context, List<Sticker> items, RecyclerView recyclerView) {
        super(context, items, recyclerView);
        newIconStore = NewIconStore.getInstance(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, int viewType) {
        // View type 2 is a footer, 3 is the one-key entry, 4 is the trash entry and anything else
        // is a plain sticker. Types 3 and 4 reuse the sticker layout and holder sizing through
        // subclassing.
        switch (viewType) {
            case 2: // Footer
                View footerView = LayoutInflater.from(context)
                        .inflate(R.layout.sticker_footer_view, parent, false);
                return new FooterViewHolder(footerView);
            default:
                View view = LayoutInflater.from(context).
                        inflate(R.layout.item_sticker_layout, parent, false);
                // Each cell is square, one sixth of screenWidth on each side. The
                // StickerViewHolder constructor sizes its images from the same value, so both must
                // change together.
                view.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.getInstance().screenWidth / 6, AppConfig.getInstance().screenWidth / 6));
                switch (viewType) {
                    // One key 条目。
                    case 3:
                        return new OneKeyViewHolder(view);
                    case 4: // Ashcan.
                        return new TrashViewHolder(view);
                    default:
                        return new StickerViewHolder(view);
                }
        }
    }

    /**
     * 设置视图的数据。
     *
     * @param stickers         数据集合。
     * @param selectedPosition 选中位置。
     */
    public void setStickers(List<Sticker> stickers, int selectedPosition) {
        // A null list leaves the current items and selection unchanged and triggers no refresh.
        if (null == stickers) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        // The elements are copied into the adapter's own list, so later structural changes to the
        // caller's list do not reach the adapter.
        items.clear();
        items.addAll(stickers);
        this.selectedPosition = selectedPosition;
        // A full refresh rebinds every cell, so badges, highlight and the one-key icon are
        // recomputed from stickerState.
        notifyDataSetChanged();
    }

    /**
     * @param listener Sticker 监听器。
     * @return 返回 StickerAdapter.
     */
    public StickerAdapter setOnStickerClickListener(StickerClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @return 判断是否包含未下载的 Sticker。
     */
    private boolean hasUndownloadedSticker() {
        // Returns at the first sticker that is not the one-key entry and whose status is not "2".
        // That result is false if this sticker is fake and true otherwise, and later stickers are
        // not examined. Example: [one-key, fake with "0", real with "0"] gives false.
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (sticker.getRes_id() != Sticker.ONE_KEY_DOWNLOADED_STICKER_ID
                    && !("2").equals(stickerState.getStickerStatus(sticker.getRes_id()))) {
                // Fake sticker may be not downloadable for network problem.
                if (sticker.isFakeSticker()) {
                    return false;
                }

                return true;
            }
        }
        return false;
    }

    /**
     * @return 判断是否包含占位符 Sticker。
     */
    private boolean hasFakeSticker() {
        // Null entries are skipped. Any single fake sticker makes the result true.
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (null != sticker && sticker.isFakeSticker()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在一键下载可以下载的 Sticker.
     *
     * @return 若存在可以下载的返回 true，否则返回 false.
     */
    private boolean hasDownloadableSticker() {
        // A missing status, "0" or "3" counts as downloadable, while "1" and "2" do not. The
        // one-key entry itself is skipped.
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (sticker.getRes_id() != Sticker.ONE_KEY_DOWNLOADED_STICKER_ID) {
                String state = stickerState.getStickerStatus(sticker.getRes_id());
                if (null == state || "0".equals(state)
                        || "3".equals(state)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onViewRecycled(BaseViewHolder viewHolder) {
        // Do nothing.
    }

    @Override
    public Object getItem(int position) {
        // Routes through getSticker, so footer positions yield null instead of reaching the base
        // list.
        return getSticker(position);
    }

    @Override
    public int getItemCount() {
        // Footers are always counted, even with no stickers. An empty list still gives 5 blank
        // cells.
        return getStickerCount() + footerCount;
    }

    private int getStickerCount() {
        // Sticker-only count from the base adapter. Every position check compares against it to
        // tell stickers from footers.
        return super.getItemCount();
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the trash or one-key entry. The count check keeps an empty list,
        // where position 0 is a footer, from reading a sticker.
        if (position == 0 && getStickerCount() > 0) {
            Sticker sticker = getSticker(position);
            // Ashcan.
            if (sticker != null && sticker.getRes_id() == Sticker.EMPTY_STICKER_ID) {
                return 4;
            } else if (null != sticker && sticker.getRes_id() == Sticker.ONE_KEY_DOWNLOADED_STICKER_ID) {
                return 3;
            }
        }
        int lastPosition = getStickerCount();
        // Example: with 3 stickers, positions 3 to 7 return 2 and positions 0 to 2 return 1,
        // unless position 0 matched a special id above.
        return ((footerCount != 0) && (position >= lastPosition)) ? 2 : 1;
    }

    public Sticker getSticker(int position) {
        // Footer positions return null. StickerViewHolder.bind returns early on null, and
        // FooterViewHolder ignores the item.
        return (footerCount != 0) && position >= getStickerCount() ? null : (Sticker) super.getItem(position);
    }

    /**
     * Callbacks from the cells. onTrashClick comes from the trash cell and onOneKeyClick from the
     * one-key cell. onStickerSelect comes from a status "2" click, and onStickerDownload from a
     * status "0" or "3" click that passed the network and storage checks.
     */
    public interface StickerClickListener {

        void onTrashClick();

        void onOneKeyClick(int selectedPosition);

        void onStickerSelect(Sticker sticker, int selectedPosition);

        void onStickerDownload(Sticker sticker);
    }

    class StickerViewHolder extends BaseViewHolder<Sticker> {

        protected ImageView stickerImage;
        protected ImageView pressedImage;
        protected ImageView cloudImage;
        protected ImageView newImage;
        protected RelativeLayout downloadLayout;
        protected ImageView lockImage;
        protected ImageView bgmImage;
        protected ImageView soundMagicImage;
        protected ProgressBar progressBar;

        /**
         * Looks up the badge views and resizes the thumbnail and highlight from the same
         * screen-based cell size used in onCreateViewHolder.
         */
        public StickerViewHolder(View view) {
            super(view);
            stickerImage = (ImageView) view.findViewById(R.id.iv_sticker);
            pressedImage = (ImageView) view.findViewById(R.id.iv_sticker_pressed);
            cloudImage = (ImageView) view.findViewById(R.id.iv_yun);
            newImage = (ImageView) view.findViewById(R.id.iv_sticker_new);
            downloadLayout = (RelativeLayout)view.findViewById(R.id.pb_download);
            lockImage = (ImageView) view.findViewById(R.id.iv_lock);
            bgmImage = (ImageView) view.findViewById(R.id.iv_bgm);
            soundMagicImage = (ImageView) view.findViewById(R.id.iv_sound_magic);
            progressBar = (ProgressBar) view.findViewById(R.id.sticker_progress);

            // Example: with screenWidth 720 the cell is 120 px. The thumbnail is 120 minus 18 dp
            // and the highlight is 120 minus 10 dp, so the highlight frames the thumbnail.
            int size = AppConfig.getInstance().screenWidth / 6;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)stickerImage.getLayoutParams();
            params.width = size - DensityUtil.dp2px(getContext(), 18.0F);
            params.height = size - DensityUtil.dp2px(getContext(), 18.0F);
            stickerImage.setLayoutParams(params);

            RelativeLayout.LayoutParams selectedParam = (RelativeLayout.LayoutParams)pressedImage.getLayoutParams();
            selectedParam.width = size - DensityUtil.dp2px(getContext(), 10.0F);
            selectedParam.height = size - DensityUtil.dp2px(getContext(), 10.0F);
            pressedImage.setLayoutParams(selectedParam);
        }

        @Override
        public void bindPosition(int position) {
            // Resets the progress layout before bind. bind then sets it again according to the
            // status.
            downloadLayout.setVisibility(View.GONE);
        }

        @Override
        public void bind(final int index, final Sticker sticker, int payloadsSize) {
            if (null == sticker) {
                return;
            }
            // A fake sticker shows the placeholder and cloud icon, and a click only toasts a
            // network error. Its status is forced to "0", so hasDownloadableSticker counts it, and
            // the status badge logic below is skipped for it.
            if (null != sticker && sticker.isFakeSticker()) {
                stickerImage.setImageResource(R.drawable.default_big);
                pressedImage.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.INVISIBLE);
                cloudImage.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.show(getContext(), R.string.common_network_error);
                    }
                });
                stickerState.putStickerStatus(sticker.getRes_id(), "0");
            } else {
                // Caches the sticker by id the first time it is bound. An existing entry is kept.
                if (stickerState.getStickerById(sticker.getRes_id()) ==  null) {
                    stickerState.putStickerById(sticker.getRes_id(), sticker);
                }

                if (sticker.getRes_thumb() != null) {
                    boolean isOnlineSticker = sticker.getRes_thumb().startsWith("http");
                    // The tag holds the raw res_thumb value, not the resolved path.
                    stickerImage.setTag(R.id.extra_tag_sticker, sticker.getRes_thumb());
                    String thumbPath = sticker.getRes_thumb();

                    if (isOnlineSticker) {
                        int resId = sticker.getRes_id();
                        if (StickerPathUtils.isAssetSticker(resId)) {
                            thumbPath = "file:///android_asset/sticker/"+ resId +".bundle/" + resId + "_thumb.png";
                        }
                    } else {
                        thumbPath = "file:///android_asset/" + sticker.getRes_thumb();
                    }
                    loadImage(thumbPath);
                } else {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    cloudImage.setVisibility(View.INVISIBLE);
                }

                // The listener captures this sticker and this holder, so it acts on the data from
                // the latest bind of this cell.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Check whether is clicking the selected sticker.
                        if (stickerState.selectedStickerId == sticker.getRes_id()) {
                            return;
                        }

                        // The first click dismisses the new badge and records it in NewIconStore
                        // under the sticker id.
                        if (newImage.getVisibility() == View.VISIBLE) {
                            newImage.setVisibility(View.GONE);
                            newIconStore.markShown("sticker_new_icon_", sticker.getRes_id());
                        }
                        Integer id = sticker.getRes_id();
                        String status = stickerState.getStickerStatus(id);

                        // A missing status is treated as "0" and written back, so later reads
                        // agree.
                        if (null == status) {
                            stickerState.putStickerStatus(id, "0");
                            status = "0";
                        }

                        // 处理推荐滤镜
                        SpecialSticker specialSticker = stickerState.getSpecialSticker("recommend");
                        if (null != specialSticker
                                && (specialSticker.getSticker() == null || (!specialSticker.getSticker().isEnable()))) {
                            stickerState.putSpecialSticker(null, "recommend");
                            pressedImage.setVisibility(View.GONE);
                            pressedImage.clearAnimation();
                        }

                        // The highlight is cleared on every click. Only the status "2" branch
                        // turns it back on.
                        pressedImage.setVisibility(View.GONE);
                        pressedImage.clearAnimation();

                        // Status "0" or "3" starts the download path and "2" selects. Any other
                        // status, such as "1", only keeps the cleared highlight.
                        if (status.equals("0") || status.equals("3")) {
                            //Judge the network here.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                ToastUtil.show(context, R.string.common_network_error);
                                return;
                            }

                            // When storage is low, the dialog is shown in place of a download, and
                            // the status and badges stay as they were.
                            if (StickerFileUtils.getAvailableStorage() < 10) {
                                if (networkDialog == null) {
                                    networkDialog = new NetworkDialog(context);
                                }
                                if (!networkDialog.isShowing()) {
                                    networkDialog.show();
                                }
                                return;
                            }
                            // Switches the cell to its progress look before calling back. The
                            // status itself is not changed here, so the next bind shows whatever
                            // status the listener has stored.
                            cloudImage.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.VISIBLE);

                            if (context != null) {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("sticker_name", sticker.getRes_id() + "");
                                Analytics.logEvent(context.getApplicationContext(), "preview_sticker_download", eventMap);
                            }

                            if (listener != null) {
                                listener.onStickerDownload(sticker);
                            }
                        } else if (status.equals("2")) {
                            // Clears the highlight on the previously selected cell so that only
                            // one cell shows it.
                            if (selectedHolder != null) {
                                selectedHolder.pressedImage.setVisibility(View.GONE);
                            }
                            selectedHolder = StickerViewHolder.this;
                            // Storing the id in shared state lets bind restore the highlight when
                            // this sticker's cell is rebound or recycled.
                            stickerState.selectedStickerId = sticker.getRes_id();
                            cloudImage.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.GONE);
                            pressedImage.setVisibility(View.VISIBLE);
                            pressedImage.clearAnimation();
                            if (listener != null) {
                                // Passes the adapter-wide selectedPosition, not this cell's
                                // adapter position.
                                listener.onStickerSelect(sticker, selectedPosition);
                            }
                        }
                    }
                });

                // Badge mapping: a missing status or "0" shows the download icon and "3" the
                // failed icon. "1" shows the progress layout, and any other status hides both.
                String status = stickerState.getStickerStatus(sticker.getRes_id());
                if (null == status || status.equals("0")) {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    cloudImage.setVisibility(View.VISIBLE);
                    cloudImage.setImageResource(R.drawable.download);
                } else if (!TextUtils.isEmpty(status)
                        && status.equals("3")) {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    cloudImage.setVisibility(View.VISIBLE);
                    cloudImage.setImageResource(R.drawable.download_failed);
                } else if (!TextUtils.isEmpty(status) && status
                        .equals("1")) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    cloudImage.setVisibility(View.GONE);
                } else {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    cloudImage.setVisibility(View.INVISIBLE);
                }
                // On bind, the selected sticker is also pushed into CurrentStickerState, and this
                // holder becomes selectedHolder.
                if (stickerState.selectedStickerId == sticker.getRes_id()) {
                    CurrentStickerState.getInstance().setSticker(sticker);
                    pressedImage.setVisibility(View.VISIBLE);
                    pressedImage.clearAnimation();
                    selectedHolder = this;
                } else {
                    pressedImage.setVisibility(View.GONE);
                }
                // A valid recommend entry that contains this id and matches selectedPosition shows
                // the highlight with a pulsing animation, even when the sticker is not selected.
                SpecialSticker specialSticker = stickerState.getSpecialSticker("recommend");
                if (null != specialSticker
                        && specialSticker.containsStickerId(sticker.getRes_id())
                        && specialSticker.isLevelMatched(getSelectedPosition())
                        && specialSticker.isValid()) {
                    pressedImage.setVisibility(View.VISIBLE);
                    pressedImage.setAnimation(AnimationUtils.loadAnimation(context, R.anim.recommend_sticker_alpha));
                }
                // -1 as selectedStickerId drops the holder reference, so no stale highlight is
                // cleared later.
                if (stickerState.selectedStickerId == -1) {
                    selectedHolder = null;
                }
                // The lock badge shows only when the sticker needs a lock and its id string is in
                // unlockedStickers.
                if (sticker.isNeedLockSticker()
                        && stickerState.unlockedStickers.contains(sticker.getRes_id() + "")) {
                    lockImage.setVisibility(View.VISIBLE);
                } else {
                    lockImage.setVisibility(View.GONE);
                }
                // The new badge needs is_new above zero and NewIconStore's isShown to return true
                // for this id.
                if (sticker.getIs_new() > 0
                        && newIconStore.isShown("sticker_new_icon_"
                        , sticker.getRes_id())) {
                    newImage.setVisibility(View.VISIBLE);
                } else {
                    newImage.setVisibility(View.GONE);
                }
                // The music badge shows for bgm_type 1 or for an id listed in bmgStickers.
                if (sticker.getBgm_type() == 1
                        || stickerState.bmgStickers.contains(sticker.getRes_id() + "")) {
                    bgmImage.setVisibility(View.VISIBLE);
                } else {
                    bgmImage.setVisibility(View.GONE);
                }
                if (sticker.getMagic_type() == 1) {
                    soundMagicImage.setVisibility(View.VISIBLE);
                } else {
                    soundMagicImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Accepts either a path string or a drawable id. The load runs at high priority only when
         * defaultLimit equals selectedPosition, and the placeholder covers the slot until the load
         * finishes.
         */
        protected <Res> void loadImage(Res res) {
            ImageLoader2.with(context)
                    .load(res)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_big)
                            .priority(stickerState.defaultLimit == selectedPosition ? Priority.HIGH : Priority.LOW)
                            .centerCrop())
                    .into(stickerImage);
        }
    }

    /**
     * Reuses the sticker cell layout and sizing, but its bind ignores the item and shows a fixed
     * icon.
     */
    class TrashViewHolder extends StickerViewHolder {

        public TrashViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
        }

        @Override
        public void bind(final int position, final Sticker item, int takeCount) {
            // Only the highlight, cloud and progress views are hidden. The lock, new, music and
            // sound badges keep their layout defaults.
            hideViews();
            loadImage(R.drawable.sticker_page_ashcan);
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (listener != null) {
                       listener.onTrashClick();
                   }
               }
           });
        }

        /**
         * 隐藏其他控件。
         */
        protected void hideViews() {
            pressedImage.setVisibility(View.GONE);
            cloudImage.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 一键下载视图持有者。
     */
    class OneKeyViewHolder extends TrashViewHolder {

        public OneKeyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
        }

        @Override
        public void bind(final int position, final Sticker item, int takeCount) {
            hideViews();

            // Evaluated once per bind. Both the icon and the click condition use this captured
            // value, and they stay in step until the next refresh.
            final boolean hasUndownloaded = hasUndownloadedSticker();
            loadImage(getOneKeyIcon(hasUndownloaded));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 占位符无网络情况下，点击表现为无网络，对应不可点击状态。
                    if (Sticker.FAKE_ONE_KEY_DOWNLOAD_STICKER.equals(item.getRes_thumb()) || hasFakeSticker()) {
                        ToastUtil.show(context, R.string.common_network_error);
                    } else if (hasUndownloaded && hasDownloadableSticker()) {
                        // 若存在可以下载的 Sticker, 可点击
                        if (listener != null) {
                            listener.onOneKeyClick(selectedPosition);
                        }
                    }
                }
            });
        }

        /**
         * @param hasUndownloaded 是否包含未下载的 Sticker.
         * @return 根据是否包含未下载的 Sticker 提供不同的 One Key 图标。
         */
        private int getOneKeyIcon(boolean hasUndownloaded) {
            // Enabled icon when some sticker still needs downloading, disabled icon otherwise.
            return hasUndownloaded
                    ? R.drawable.sticker_page_onekey_download
                    : R.drawable.sticker_page_onekey_download_disable;
        }
    }

    /**
     * Footer cells are blank padding from sticker_footer_view, so there is nothing to bind.
     */
    static class FooterViewHolder extends BaseViewHolder<Sticker> {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindPosition(int position) {

        }

        @Override
        public void bind(int position, Sticker item, int takeCount) {

        }
    }
}

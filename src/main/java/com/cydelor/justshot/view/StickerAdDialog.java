/*
 * Shows a non-cancelable dialog for one sticker. The dialog has the sticker thumbnail, a download
 * status that StickerManager callbacks update, and a recommended-sticker image picked in rotation
 * from a list in local storage. The window width is derived from the screen width, and the ad
 * area's height is derived from that width. The download listener is registered when the dialog
 * attaches to a window and removed when it detaches. Each detach also closes and reports AdManager
 * entry 233.
 */
package com.cydelor.justshot.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cydelor.ad.AdManager;
import com.cydelor.analytics.Analytics;
import com.cydelor.appprefs.ImageLoader2;
import com.cydelor.common.storage.LocalStorage;
import com.cydelor.common.utils.Logger;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.R;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.shop.server.response.StickerMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerAdDialog extends Dialog {

    private View emptyView;
    private View contentView;
    private ImageView iconView;
    private ImageView closeButton;
    private ImageView recommendView;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Stays null when the dialog is built without a sticker.
     */
    private StickerDownloadCallback downloadCallback;
    private AdListener adListener;
    private RecommendListener recommendListener;

    private boolean recommendShown;

    public StickerAdDialog(Context context, Sticker sticker) {
        this(context, R.style.Theme_StickerAd_Dialog, sticker);
    }

    public StickerAdDialog(Context context, int themeResId, Sticker sticker) {
        super(context, themeResId);
        // Outside touches do not dismiss the dialog. It closes through the close button, a
        // recommend click or back.
        setCanceledOnTouchOutside(false);
        initViews(sticker);
    }

    private void initViews(Sticker sticker) {
        // The layout must be set before the lookups below and before adjustWindowSize, which
        // resizes a view from this layout.
        setContentView(R.layout.layout_sticker_ad_dialog);

        emptyView = findViewById(R.id.layout_sticker_ad_empty);
        contentView = findViewById(R.id.layout_sticker_ad_content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        statusText = (TextView) findViewById(R.id.tv_sticker_status);
        iconView = (ImageView) findViewById(R.id.iv_sticker_icon);
        closeButton = (ImageView) findViewById(R.id.iv_sticker_close);
        recommendView = (ImageView) findViewById(R.id.iv_sticker_recommend);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adjustWindowSize();

        if (sticker != null) {
            if (!TextUtils.isEmpty(sticker.getRes_thumb())) {
                loadIcon(sticker.getRes_thumb());
            }
            // The listener is keyed by the sticker's package, so matchesKey filters out events for
            // other downloads.
            downloadCallback = new StickerDownloadCallback(this, sticker.getRes_package());
        }

        loadRecommendSticker();
        initAdListener();
        initExtras();
    }

    public interface AdListener {
    }

    public void setRecommendListener(RecommendListener listener) {
        recommendListener = listener;
    }

    /**
     * Shows one entry of the stored recommend list and advances a stored rotation index. For
     * example, with 3 entries and a stored index of 2, item 2 is shown and 3 is stored. On the
     * next open, 3 is out of range, so it wraps to 0 and 1 is stored. An empty list, or an entry
     * without a url, resets the index to 0.
     */
    private void loadRecommendSticker() {
        LocalStorage localStorage = LocalStorage.from(getContext());
        List<StickerMessage> recommendList = localStorage.getList(
                "ad_sticker_recommend_list", StickerMessage.class);
        if (recommendList != null && recommendList.size() > 0) {
            // The stored index defaults to 0 when nothing has been saved yet.
            int index = (Integer) LocalStorage.from(getContext()).get(
                    "ad_sticker_recommend_loop_position", Integer.valueOf(0));
            if (index >= recommendList.size()) {
                index = 0;
            }

            final StickerMessage recommend = recommendList.get(index);
            if (recommend != null && recommend.getUrl() != null) {
                Logger.error("setStickerRecommend", "item " + index
                        + " sticker id " + recommend.getResId() + " url " + recommend.getUrl());
                recommendView.setVisibility(View.VISIBLE);
                // setResource runs when the bitmap arrives. It hides the empty-state text, shows
                // the image, and then counts the display.
                ImageLoader2.with(getContext()).asBitmap()
                        .load(recommend.getUrl())
                        .into(new BitmapImageViewTarget(recommendView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                findViewById(R.id.tv_sticker_ad_empty).setVisibility(View.GONE);
                                super.setResource(resource);
                                markRecommendShown();
                            }
                        });

                recommendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog dismisses whether or not a listener is set.
                        if (recommendListener != null) {
                            recommendListener.onRecommendClick(recommend);
                        }
                        //点击埋点
                        Analytics.logEvent(
                                getContext().getApplicationContext(),
                                "preview_download_rec_click");
                        dismiss();
                    }
                });

                // The index advances as soon as loading starts, even if the image never finishes
                // loading.
                LocalStorage.from(AppConfig.getInstance().context).put(
                        "ad_sticker_recommend_loop_position", Integer.valueOf(index + 1));
            } else {
                LocalStorage.from(AppConfig.getInstance().context).put(
                        "ad_sticker_recommend_loop_position", Integer.valueOf(0));
            }
        } else {
            LocalStorage.from(AppConfig.getInstance().context).put(
                    "ad_sticker_recommend_loop_position", Integer.valueOf(0));
        }
    }

    private void markRecommendShown() {
        // A bitmap that arrives before show() or after dismissal is not counted as shown.
        if (getContext() == null || !isShowing()) {
            return;
        }

        recommendShown = true;
        //展示埋点
        Analytics.logEvent(getContext().getApplicationContext(),
                "preview_download_rec_show");
    }

    private void loadIcon(String url) {
        ImageLoader2.with(getContext()).load(url).into(iconView);
    }

    private void initAdListener() {
        adListener = new AdListener() {
        };
    }

    private void initExtras() {
    }

    private void adjustWindowSize() {
        // The multiplication comes first in integer math. A 1080-pixel screen gives 1080 * 57 / 72
        // = 855.
        int outSize = AppConfig.getInstance().screenWidth * 57 / 72;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = outSize;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        final FrameLayout adLayout = (FrameLayout) findViewById(R.id.layout_ad_bg);
        final FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad area keeps a 1.9:1 ratio to the window width. A width of 855 gives a height of
        // 450.
        adParams.height = (int) ((float) outSize / 1.9f);
        adLayout.setLayoutParams(adParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while the dialog is attached to a window, so progress events update
        // views that are on screen.
        StickerManager.getInstance().addListener(downloadCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here stops the StickerManager singleton from calling into a detached
        // dialog.
        StickerManager.getInstance().removeListener(downloadCallback);

        // This runs on every detach, however the dialog was closed.
        AdManager.getInstance().closeAd(233);
        AdManager.getInstance().reportAd(getContext(), 233);
    }

    /**
     * Reaches the dialog's views through dialogRef. Each event is ignored when the reference is
     * cleared or the key does not match this sticker.
     */
    private class StickerDownloadCallback extends StickerManager.StickerListener {

        private WeakReference<StickerAdDialog> dialogRef;

        public StickerDownloadCallback(StickerAdDialog dialog, String key) {
            super(key);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onSuccess(String key) {
            if (dialogRef != null && dialogRef.get() != null) {
                if (matchesKey(key)) {
                    dialogRef.get().statusText.setText(R.string.sta_downloaded);
                    // The progress bar is hidden only on success. An error changes the text but
                    // leaves the bar as it was.
                    dialogRef.get().progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onProgress(String key, int progress) {
            if (dialogRef != null && dialogRef.get() != null) {
                if (matchesKey(key)) {
                    // The progress value goes straight into the bar, which uses the bar's own max.
                    dialogRef.get().progressBar.setProgress(progress);
                    dialogRef.get().statusText.setText(R.string.sta_downloading);
                }
            }
        }

        @Override
        public void onError(String key, int code, String errorMsg) {
            if (dialogRef != null && dialogRef.get() != null) {
                if (matchesKey(key)) {
                    dialogRef.get().statusText.setText(R.string.download_failed);
                }
            }
        }
    }

    /**
     * Receives the recommended entry that was tapped. It is set through setRecommendListener
     * before the dialog is shown.
     */
    public interface RecommendListener {

        void onRecommendClick(StickerMessage recommend);
    }
}

/*
 * Draws one filter tile by stacking its parts in a FrameLayout around a 56dp thumbnail. The
 * adapter drives each tile through its setters: thumbnail, name, favourite, cloud, "new" and
 * divider. Download progress replaces the cloud mark while it runs. A tap's position decides what
 * isPressed reports during the click, which is how a corner tap is told apart from a plain
 * selection.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.TypedItem;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.mediabridgelib.bean.Filter;

/**
 * One tile of the filter list: thumbnail, name, favourite heart, cloud mark, "new" tag, download
 * progress and the divider after the last favourite. A tap on the heart corner (top right) is a
 * pressed click, which the adapter takes as a favourite toggle.
 */
public class FilterListItemView extends FrameLayout {

    private final ImageView thumb;
    private final TextView name;
    private final ImageView favorite;
    private final ImageView cloud;
    private final ImageView newTag;
    private final ProgressBar progress;
    private final View mDevider;
    private TypedItem item;
    /**
     * favoriteTouched is set again on every down event and read through isPressed.
     */
    private boolean favoriteTouched = false;

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 the tile is 112 px, so the heart is 28 px with a left margin of 84 px,
        // which puts it in the thumbnail's top-right corner.
        int size = DensityUtil.dp2px(context, 56);
        thumb = add(new ImageView(context), size, size, Gravity.TOP | Gravity.START);
        name = add(new TextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        name.setTextSize(10);
        favorite = add(new ImageView(context), size / 4, size / 4, Gravity.TOP | Gravity.START);
        favorite.setImageResource(R.drawable.adedit_filter_favorite);
        ((LayoutParams) favorite.getLayoutParams()).leftMargin = size * 3 / 4;
        // The cloud mark and the new tag share the top-left corner. The tag, added later, is drawn
        // over the cloud.
        cloud = add(new ImageView(context), size / 4, size / 4, Gravity.TOP | Gravity.START);
        cloud.setImageResource(R.drawable.adedit_ic_yun_down);
        newTag = add(new ImageView(context), size / 4, size / 4, Gravity.TOP | Gravity.START);
        newTag.setImageResource(R.drawable.adedit_common_editpage_resource_new);
        // The horizontal progress bar spans the thumbnail's width and is centred vertically on the
        // tile.
        progress = add(new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), size, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
        // The divider is 1dp wide and as tall as the thumbnail, placed at the tile's end edge.
        mDevider = add(new View(context), DensityUtil.dp2px(context, 1), size, Gravity.TOP | Gravity.END);
        mDevider.setBackgroundColor(Color.LTGRAY);
        // All of these start hidden except the cloud mark, which stays visible until a setter
        // hides it.
        favorite.setVisibility(GONE);
        newTag.setVisibility(GONE);
        progress.setVisibility(GONE);
        mDevider.setVisibility(GONE);
    }

    private <T extends View> T add(T view, int width, int height, int gravity) {
        addView(view, new LayoutParams(width, height, gravity));
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The corner test covers the whole top-right quarter of the thumbnail, not just the
            // heart. With a 112 px thumbnail, a touch at (80,20) counts and one at (40,20) does
            // not.
            favoriteTouched = event.getX() >= thumb.getWidth() / 2f && event.getY() <= thumb.getHeight() / 2f;
        }
        // super still runs the usual press and click handling. Only what isPressed reports
        // changes.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isPressed() {
        // Because of this, a click reads as pressed only when it began in the corner, and a tap
        // elsewhere reads as unpressed.
        return super.isPressed() && favoriteTouched;
    }

    public void setFilterThumb(String path) {
        setThumb(path != null && !path.startsWith("/") ? "file:///android_asset/" + path : path);
    }

    public void setThumb(String url) {
        ImageLoader.Options options = new ImageLoader.Options();
        options.placeholder = R.drawable.adedit_editor_graffiti_loading;
        // With no strategy set, ImageLoader uses Glide's ALL disk cache, and the loading drawable
        // shows until the image arrives.
        EditConfig.getInstance().loadImage(getContext(), url, thumb, options);
    }

    public void setFilter(Filter filter) {
        cloud.setVisibility(GONE);
    }

    public void setShopResourcePackageV2(ResourceInfo resource) {
        // A shop resource tile shows the cloud mark and hides the new tag.
        cloud.setVisibility(VISIBLE);
        newTag.setVisibility(GONE);
    }

    public void setFavorite(boolean isFavorite) {
        favorite.setVisibility(isFavorite ? VISIBLE : GONE);
    }

    public void setFavorite(boolean isFavorite, boolean animate) {
        setFavorite(isFavorite);
        if (animate) {
            favorite.setScaleX(0.5f);
            favorite.setScaleY(0.5f);
            // The heart grows from half size to full size over 200 ms.
            favorite.animate().scaleX(1).scaleY(1).setDuration(200).start();
        }
    }

    public void setFilterName(String text, String color) {
        name.setText(text);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. A form
        // such as "#FF8800" works.
        name.setTextColor(Color.parseColor(color));
    }

    public TypedItem getItem() {
        return item;
    }

    public void setItem(TypedItem item) {
        this.item = item;
    }

    public void showSelected() {
        setSelected(true);
        setAlpha(1f);
        thumb.setBackgroundColor(Color.WHITE);
    }

    public void showSelectedDisabled() {
        setSelected(true);
        // A selected but disabled tile keeps the white frame at half opacity.
        setAlpha(0.5f);
        thumb.setBackgroundColor(Color.WHITE);
    }

    public void showUnselected() {
        setSelected(false);
        setAlpha(1f);
        thumb.setBackgroundColor(Color.TRANSPARENT);
    }

    public void markCloudFilter() {
        cloud.setVisibility(VISIBLE);
    }

    public void markLocalFilter() {
        cloud.setVisibility(GONE);
    }

    public void setAsNew() {
        newTag.setVisibility(VISIBLE);
    }

    /** Hides the "new" tag; true when it was showing. */
    public boolean hideNewTag() {
        // The return value lets the caller act only when a visible tag was actually cleared.
        boolean shown = newTag.getVisibility() == VISIBLE;
        newTag.setVisibility(GONE);
        return shown;
    }

    public void setDownloadProgress(int percent) {
        // The progress bar takes the cloud mark's place while a download runs.
        cloud.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        progress.setProgress(percent);
    }

    public void onDownloadFinished() {
        progress.setVisibility(GONE);
        cloud.setVisibility(GONE);
    }

    public void onDownloadFailed(String message) {
        progress.setVisibility(GONE);
        // The cloud mark comes back so that the tile again shows it as not yet downloaded, and a
        // network-unavailable toast is shown.
        cloud.setVisibility(VISIBLE);
        ToastUtil.show(getContext(), R.string.adedit_sns_msg_network_unavailable);
    }

    public void showDivider() {
        mDevider.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        mDevider.setVisibility(GONE);
    }

    public View getmDevider() {
        return mDevider;
    }
}

/*
 * Stacks a photo grid, a bucket list drawn over it, and a floating delete button in one frame.
 * showBucket fills or refreshes the grid and slides the list out, while showBucketList fills the
 * list and slides it in. getType reports which of the two is showing. A GalleryConfig passed to
 * setProperty can replace the delete button's image and its click action; otherwise a tap opens a
 * confirm dialog. The grid adapter exists only after the first showBucket call, and methods that
 * need it do nothing before then.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.GalleryLayout;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.BucketListAdapter;
import com.melnetor.gallery.stat.EventTracker;
import com.cydelor.common.ui.DialogUtil;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.gallery.R;

import java.util.List;

public class GalleryLayoutEx extends FrameLayout {

    public static final String TAG = GalleryLayout.class.getName();
    /**
     * Shared by every instance: initViews sets itemWidth to the screen width divided by
     * columnCount, so a 1080 px screen gives 270.
     */
    public static       int    columnCount = 4;
    public static       int    itemWidth;
    protected Context         context     = null;

    protected RecyclerView gridView = null;
    protected RecyclerView listView = null;
    protected Animation showAnimation = null;
    protected Animation hideAnimation = null;

    protected ImageView      deleteButton     = null;
    private   GalleryConfig  property         = null;
    private   Dialog         deleteDialog     = null; // 确认多选删除dialog

    /**
     * A GalleryConfig action under the key gallerydeletebtn replaces the default flow entirely;
     * otherwise the click is tracked and a confirm dialog is built and shown.
     */
    protected View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!runButtonAction("gallerydeletebtn")) {
                EventTracker.onEvent(context, "edit_selectpage_delete_click");
                deleteDialog = DialogUtil.createConfirmDialog(
                        context,
                        context.getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK confirms the grid's current selection through the adapter,
                                // hides the button and closes the dialog; Cancel only closes it.
                                if (null != gridAdapter) {
                                    gridAdapter.confirmSelection();
                                }

                                //删除成功
                                deleteButton.setVisibility(GONE);
                                if (null != deleteDialog) {
                                    deleteDialog.dismiss();
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != deleteDialog) {
                                    deleteDialog.dismiss();
                                }
                            }
                        }
                );

                // show can throw when the window token is gone, for example after the activity has
                // finished; the error is only printed.
                try {
                    deleteDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public GalleryLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PhotoListAdapter gridAdapter = null;

    private BucketListAdapter bucketAdapter = null;

    public GalleryLayoutEx(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GalleryLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Children are added as grid, then list, then delete button; FrameLayout draws later children
     * on top. The list starts GONE so the grid shows first.
     */
    protected void initViews() {

        itemWidth = getResources().getDisplayMetrics().widthPixels / columnCount;

        gridView = new RecyclerView(context);
        // The grid always lays out 3 columns vertically, whatever columnCount holds.
        gridView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        gridView.setLongClickable(true);

        gridView.setBackgroundColor(0xffffffff);

        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setBackgroundColor(0xffffffff);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 更多界面左右留一些边距
        lp2.leftMargin = DensityUtil.dpToPx(context, 5);
        lp2.rightMargin = DensityUtil.dpToPx(context, 5);

        addView(gridView, lp2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(listView, lp);

        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // 删除按钮
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.gallery_iv_gallery_delete_selector);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int margin = DensityUtil.dpToPx(context, 10);
        params.setMargins(0, 0, margin, margin);
        addView(deleteButton, params);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setVisibility(View.GONE);

        // showAnimation slides the list down from one own height above into place, and
        // hideAnimation slides it back up by the same height; each takes 200 ms.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        showAnimation.setDuration((long) 200);
        hideAnimation.setDuration((long) 200);

        // The list becomes GONE only when the hide slide ends, so it stays VISIBLE while it moves;
        // showBucketList and getType depend on this.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Creates the grid adapter on the first non-null bucket, passing the current property; later
     * calls only swap in the new bucket's photos. A null bucket leaves the grid as it is.
     */
    public void showBucket(Style style, GalleryUtil.BucketInfo bi, Activity owner) {

        if (bi != null) {
            if (gridAdapter == null) {
                gridAdapter = new PhotoListAdapter(style, owner, bi, gridView, property);
                prepareContext(owner.getApplicationContext());
                gridView.setAdapter(gridAdapter);
            } else {
                gridAdapter.setData(bi.photos, bi);
            }
        }

        // Also true during a hide slide, which then restarts from the beginning.
        if (listView.getVisibility() != View.GONE) {
            listView.startAnimation(hideAnimation);
        }
    }

    /**
     * Stores the config and restyles the delete button right away from its gallerydeletebtn entry.
     */
    public void setProperty(GalleryConfig property) {
        this.property = property;
        applyButtonStyle(deleteButton, "gallerydeletebtn");
    }

    /**
     * Applies a config resource according to the view's type: the image for an ImageView, the text
     * for a TextView, and the background otherwise. Returns false without changing anything when
     * there is no config, no entry for the key, a zero resId or a null view.
     */
    private boolean applyButtonStyle(View view, String key) {

        if (property != null && property.pendingActions.get(key) != null) {
            int resId = property.pendingActions.get(key).resId;
            if (resId != 0 && view != null) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(resId);
                } else {
                    view.setBackgroundResource(resId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the configured action synchronously and returns true so the caller skips its default
     * behaviour; returns false when there is no config, entry or action.
     */
    private boolean runButtonAction(String key) {

        if (property != null && property.pendingActions.get(key) != null) {
            Runnable task = property.pendingActions.get(key).action;
            if (task != null) {
                task.run();
                return true;
            }
        }
        return false;
    }

    private void prepareContext(Context context) {
    }

    public void showBucketList(List<GalleryUtil.BucketInfo> listInfos) {

        if (listInfos != null) {
            if (bucketAdapter == null) {
                // The size passed is three quarters of itemWidth: 270 * 3 / 4 gives 202 after
                // integer division.
                bucketAdapter = new BucketListAdapter(context, listInfos, itemWidth * 3 / 4);
                listView.setAdapter(bucketAdapter);
            } else {
                bucketAdapter.updateBuckets(listInfos);
            }
        }

        // The list is brought above the grid and slid in when it is not VISIBLE, or when it is
        // VISIBLE only because the hide slide has not yet ended.
        if (listView.getVisibility() != View.VISIBLE
                || (listView.getAnimation() == hideAnimation && !hideAnimation.hasEnded())) {
            listView.bringToFront();
            listView.setVisibility(View.VISIBLE);
            listView.startAnimation(showAnimation);
        }
    }

    /**
     * Only hint 1 does anything, a full notifyDataSetChanged on the grid; other values are
     * ignored.
     */
    public void refreshGrid(int hint) {

        switch (hint) {
            case 1: {
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    public void resetSelection() {
        if (gridAdapter != null) {
            gridAdapter.refresh();
        }
    }

    /**
     * Hiding this layout also hides the bucket list at once, without the slide, so the list is not
     * showing when the layout reappears; showing the layout leaves the list as it was.
     */
    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
        } else {
            if (listView != null && listView.getVisibility() != View.GONE) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns 2 while the bucket list is VISIBLE, which includes a running hide slide, and 1 for
     * the grid otherwise.
     */
    public int getType() {
        int type = -1;
        if (listView.getVisibility() == View.VISIBLE) {
            type = 2;
        } else {
            type = 1;
        }

        return type;
    }

    /**
     * Both flags act inverted: visibility true hides the button and enable true disables it, so
     * (false, false) shows an enabled button.
     */
    public void setDeleteButtonState(boolean visibility, boolean enable) {
        deleteButton.setVisibility(visibility ? View.GONE : View.VISIBLE);
        deleteButton.setEnabled(!enable);
    }

    /**
     * Hides the delete button and returns the adapter's result of switching to Style.SINGLE;
     * before the grid adapter exists it returns false and leaves the button alone.
     */
    public boolean dismissDeleteIfSingle() {
        boolean dismissed = false;
        if (null != gridAdapter) {
            deleteButton.setVisibility(View.GONE);
            dismissed = gridAdapter.setStyle(Style.SINGLE);
        }
        return dismissed;
    }
}

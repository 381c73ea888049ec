/*
 * Base class for the manual retouch panels: it keeps a private copy of the image and hosts a GL
 * texture view and EffectRender in the content layout, with a tab row that subclasses fill.
 * setImage tears down any previous view and renderer and builds new ones over a fresh bitmap copy.
 * setActive opens the panel by clicking the default tab, or closes it by rebuilding from the
 * untouched original. A self-reposting handler message shows the cursor view once the renderer is
 * ready. Renderer work is queued onto the GL thread through the texture view, and the lifecycle
 * methods forward pause, resume and destroy to the view and tutorial dialog.
 */
package com.cydelor.beautyedit.manual;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ResultCallback;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BaseGLTextureView;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;

/**
 * 优化页面
 */
public class ManualPanel implements View.OnClickListener {

    /**
     * Needed by subclasses to build the CourseDialog, so it must be set before the course tab or
     * the first-show tutorial runs.
     */
    protected Activity activity;
    protected Context context;
    /**
     * Holds the same object as context.
     */
    protected Context mContext;
    protected EffectRender renderer;
    protected GLTextureViewImpl textureView;

    protected LinearLayout itemLayout = null; // 功能项容器
    protected RelativeLayout contentLayout = null; // 视图容器
    protected TextView selectedView = null; // 选中的功能
    /**
     * originBitmap and sourceBitmap point to the same copy made in the constructor, and
     * setActive(false) rebuilds from it.
     */
    protected Bitmap originBitmap = null; // 原图副本
    protected Bitmap sourceBitmap = null;

    protected int imageWidth;
    protected int imageHeight;


    protected View defaultView = null; // 默认选中
    protected View maskView = null; // 遮罩
    protected RelativeLayout.LayoutParams maskParams;
    protected View cursorView = null;

    protected boolean courseShown = false;
    protected CourseDialog courseDialog = null;

    /**
     * Reset to 0 by setActive; subclasses pass it to setBrush and then set it to 1.
     */
    protected int brushState = 0;
    protected int currentMode = 0;

    protected static final int MSG_SHOWCURSOR = 1001;

    /* Handler Message定义 */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOWCURSOR:
                    // Once started, this message reposts itself every 100 ms until removeMessages
                    // runs in setActive(false), onDestroy or setCursorView; cursorView is only
                    // shown while the renderer reports ready.
                    if (isReady()) {
                        cursorView.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(MSG_SHOWCURSOR, 100);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public ManualPanel(Context context, View panelView, Bitmap image) {

        // A mutable ARGB_8888 copy keeps edits away from the caller's bitmap.
        this.originBitmap = sourceBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        this.context = mContext = context;
        contentLayout = (RelativeLayout) panelView.findViewById(R.id.rl_manualcontent_layout);
        itemLayout = (LinearLayout) panelView.findViewById(R.id.ll_manualitem_layout);

        // An opaque light-grey layer added over the texture view; setActive shows it while the
        // panel is inactive.
        maskView = new View(this.context);
        maskView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds one tab with a 10 dip label and its icon drawn above the text; the caller sets the id
     * and the click listener.
     */
    protected TextView createTab(Context context, ColorStateList textColor, int strId, Drawable drawableTop) {

        TextView textView = new TextView(context);

        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setText(strId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);

        return textView;
    }

    /**
     * 设置图像
     */
    public void setImage(Bitmap image) {

        // The renderer gets its own copy, so originBitmap stays unedited when it is passed back in
        // from setActive(false).
        Bitmap bitmap = image.copy(Bitmap.Config.ARGB_8888, true);

        int width = image.getWidth();
        int height = image.getHeight();
        imageWidth = width;
        imageHeight = height;

        // The old renderer and view are released before the views are removed, so the release can
        // still be queued onto the old view's GL thread.
        releaseTextureView();
        contentLayout.removeAllViews();
        textureView = new GLTextureViewImpl(context);
        contentLayout.addView(textureView);
        // Added after the texture view so the mask sits on top of it.
        contentLayout.addView(maskView, maskParams);
        renderer = new EffectRender(width, height, bitmap, context);

        textureView.setIsCanTouch(true);
        // A new view starts in move mode until a brush tab selects a paint mode.
        textureView.setMoveFlag(true);
        textureView.setRenderer(renderer);
        textureView.setPicSize(width, height);
        textureView.setHandler(handler);
    }

    /**
     * 切换状态
     */
    public void setActive(boolean isActive) {

        // The next brush tab picked passes 0 to setBrush once before this goes back to 1.
        brushState = 0;

        if (isActive) {
            EditConfig tool = EditConfig.getInstance();
            // When the first-show flag is set, mode 64 opens the tutorial dialog and starts it
            // playing before the default tab is clicked.
            if (tool.getFlag("firstshowcourse")) {
                courseShown = true;
                selectMode(64);

                if (courseDialog != null) {
                    courseDialog.onPlay(true);
                }
            }

            if (defaultView != null) {
                // Routes through the subclass onClick, which selects the tab and sets its brush.
                onClick(defaultView);
            }

        } else {
            handler.removeMessages(MSG_SHOWCURSOR);
            // Going inactive drops all edits by rebuilding the view and renderer from the original
            // copy.
            setImage(originBitmap);
        }

        maskView.setVisibility(isActive ? View.INVISIBLE : View.VISIBLE);
        itemLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    public void selectMode(int mode) {
    }


    /**
     * Queues paint mode 1 or 0 on the GL thread and then asks for a redraw; textureView must
     * already exist here.
     */
    public void setPaintMode(final boolean paint) {

        if (paint) {
            ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                public void run() {
                    renderer.setPaintMode(1);
                }
            });
            textureView.requestRender();
        } else {
            ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                public void run() {
                    renderer.setPaintMode(0);
                }
            });
            textureView.requestRender();
        }
    }

    /**
     * Delivers the rendered bitmap, or null when there is no view, the renderer is not ready or no
     * image has been set. With a view, the callback runs on the GL thread; without one, it runs on
     * the caller's thread.
     */
    public void captureBitmap(final ResultCallback<Bitmap> callback) {

        if (textureView != null) {
            ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                public void run() {
                    if (callback != null) {
                        Bitmap bitmap = null;
                        if (isReady() && renderer != null && imageWidth > 0 && imageHeight > 0) {
                            bitmap = renderer.getResultBitmap();
                        }
                        callback.onResult(bitmap);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    public void onPause() {

        if (textureView != null) {
            textureView.onPause();
        }

        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.pause();
        }
    }

    public void onResume() {

        if (textureView != null) {
            textureView.onResume();
        }

        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.resume();
        }
    }

    /**
     * Releases the renderer on its GL thread and destroys the texture view. The renderer is taken
     * now, so a new one that setImage makes next is not the one released.
     */
    private void releaseTextureView() {
        if (textureView != null) {
            final EffectRender oldRenderer = renderer;
            ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (oldRenderer != null) {
                        oldRenderer.release();
                    }
                }
            });
            textureView.destroy();
        }
    }

    public void onDestroy() {

        releaseTextureView();

        // Stops the cursor polling chain so the handler does not keep posting after the panel is
        // gone.
        handler.removeMessages(MSG_SHOWCURSOR);

        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.release();
        }
    }

    public boolean isReady() {

        // False before the first setImage, because renderer is still null.
        return (renderer != null && renderer.isReady());
    }

    public void setCursorView(View mCursorView) {

        cursorView = mCursorView;
        // Pending messages are removed first so that calling this twice still leaves a single 100
        // ms polling chain.
        handler.removeMessages(MSG_SHOWCURSOR);
        handler.sendEmptyMessageDelayed(MSG_SHOWCURSOR, 100);
    }

}

/*
 * Base editing screen that wires one EditEngine to a ScaledDisplayView, top and bottom panels, an
 * overlay panel, a filter seek bar with a text label, and a hold-to-compare button. The engine is
 * created from EditParams by the overridable createEngine before the layout is inflated, and is
 * then bound to the display view. Panels slide in and out with animations that also move the
 * display toward or away from its fitted base matrix. Apply and back both end in handleConfirm,
 * which forwards to the EditActionListener if one is set; subclasses fill in the empty hooks.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.R;
import com.cydelor.advanceditor.editbase.base.EditActionListener;
import com.cydelor.advanceditor.editbase.base.ResourceDownloader;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.SimpleAnimationListener;
import com.cydelor.advanceditor.editbase.engine.DefaultEditEngine;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.event.EventTracker;
import com.cydelor.advanceditor.editbase.util.EditLog;

import java.util.List;

/**
 * 编辑界面基类
 */
public class EditorViewBase extends RelativeLayout {

    public EditActionListener actionListener;
    public RelativeLayout filterSeekLayout;
    public SeekBar filterSeek;
    public TextView barText;
    protected Context context;
    protected ScaledDisplayView displayView = null;
    protected FrameLayout topPanel = null;
    protected FrameLayout bottomPanel = null;
    protected RelativeLayout overlayPanel = null;
    protected EditEngine engine = null;
    protected EditConfig config = null;
    protected View originalButton = null;
    protected View originalLabel = null;
    protected ImageView previousButton, nextButton;
    protected boolean processing = false;
    protected int editMode = 0;
    protected Thread workThread = null;
    protected ResourceDownloader resourceListener;
    Animation pushOutAnimation;
    private Uri imageUri;
    /**
     * Set on both panels so taps on them are consumed there instead of reaching views underneath.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Makes the panels visible when the overlay starts fading in, so they appear together.
     */
    private Animation.AnimationListener panelAnimationListener = new SimpleAnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (topPanel != null) {
                topPanel.setVisibility(View.VISIBLE);
            }
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
        }

    };
    /**
     * Value that onBackPressed returns when the display did not consume the press.
     */
    private boolean backVisible = true;

    /**
     * Leaves engine null, so the display view is bound to no engine and draws nothing.
     */
    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EditorViewBase(Context context, EditParams params, int mode) {
        super(context);
        editMode = mode;
        this.context = context;
        // The engine must exist before initViews, which binds it to the display view.
        engine = createEngine(params);
        initViews();
    }

    public void showPanels() {
        // Delayed by 100 ms so the panels have been laid out and getHeight returns their real
        // heights. Before layout those heights are 0 and the slide would cover no distance.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // Starts the top panel one panel height above its place and slides it down; the
                // bottom panel does the mirror image from below.
                TranslateAnimation animation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                animation.setDuration(300);
                topPanel.startAnimation(animation);

                animation = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                animation.setDuration(300);
                bottomPanel.startAnimation(animation);

                // Animates the display from its current matrix toward a base matrix that fits the
                // bitmap into the view.
                displayView.updateBaseMatrix(0,
                        topPanel.getHeight() - bottomPanel.getHeight());

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(300);
                overlayPanel.startAnimation(alphaAnimation);
                if (panelAnimationListener != null) {
                    alphaAnimation.setAnimationListener(panelAnimationListener);
                }
            }
        }, 100);
    }

    public void hideBarText() {
        // Loaded once and reused; its end listener hides the text, so each run ends with barText
        // gone.
        if (pushOutAnimation == null) {
            pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.adedit_push_out);
            pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    barText.setVisibility(View.GONE);
                }
            });
        }
        barText.startAnimation(pushOutAnimation);
    }

    public void hideBarDelayed() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips the animation if the text was hidden during the 500 ms delay.
                if (barText.getVisibility() == View.VISIBLE) {
                    hideBarText();
                }
            }
        }, 500);
    }

    public void slideOutPanels(final Animation.AnimationListener animationListener) {
        // Reverses showPanels: the panels slide off by their own heights, the display animates to
        // the identity matrix and the overlay fades out. The caller's listener receives the fade's
        // callbacks.
        post(new Runnable() {

            @Override
            public void run() {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                animation.setDuration(300);
                topPanel.startAnimation(animation);

                animation = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                animation.setDuration(300);
                bottomPanel.startAnimation(animation);

                displayView.resetMatrix();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);
                overlayPanel.startAnimation(alphaAnimation);
                if (animationListener != null) {
                    alphaAnimation.setAnimationListener(animationListener);
                }
            }
        });
    }

    public void setTitle(int resId) {

    }

    protected EditEngine createEngine(EditParams params) {
        return new DefaultEditEngine(params);
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base, this);
    }

    private void initViews() {
        inflateLayout();

        setBackgroundColor(Color.parseColor("#f5f5f5"));
        displayView = (ScaledDisplayView) findViewById(R.id.editor_display_view);
        displayView.setEngine(engine);
        topPanel = (FrameLayout) findViewById(R.id.editor_panel_top);
        topPanel.setOnClickListener(emptyClickListener);
        bottomPanel = (FrameLayout) findViewById(R.id.editor_panel_bottom);
        bottomPanel.setOnClickListener(emptyClickListener);
        overlayPanel = (RelativeLayout) findViewById(R.id.editor_panel_overlay);
        filterSeekLayout = (RelativeLayout) findViewById(R.id.editor_filter_seek_rl);
        filterSeek = (SeekBar) findViewById(R.id.editor_filter_seek);
        barText = (TextView) findViewById(R.id.editor_bar_txt);
        barText.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#4D000000"));
        config = EditConfig.getInstance();

        previousButton = (ImageView) findViewById(R.id.base_previous_iv);
        nextButton = (ImageView) findViewById(R.id.base_next_iv);

        originalButton = findViewById(R.id.editor_button_ba);
        originalLabel = findViewById(R.id.editor_label_ba);
        // Pressing shows the unedited image, and releasing or cancelling restores the edit.
        // Returning true for every action keeps the rest of the gesture coming here, since a view
        // that does not consume ACTION_DOWN receives no ACTION_UP.
        originalButton.setOnTouchListener(new OnTouchListener() {

            private boolean pressed = false;
            private long downTime = 0l;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        EventTracker.onEvent(context, "btnDuiBi");
                        setOriginal(true);
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setOriginal(false);
                        pressed = false;
                        EventTracker.onEvent(context, "edit_compare_click");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    protected void adjustPanelHeights() {
        // The display's bottom margin matches the panel height, so the image is not drawn under
        // the panel.
        bottomPanel.getLayoutParams().height = EditConfig.getInstance().getBottomPanelHeight();
        ((LayoutParams) displayView.getLayoutParams()).bottomMargin = EditConfig.getInstance()
                .getBottomPanelHeight();

        // Expects the panel's first child to be a ViewGroup with two children. The first child
        // gets the panel height minus the bar height and the second gets the bar height: a panel
        // of 300 and a bar of 100 give 200 and 100. A layout that differs throws, and the
        // exception is ignored, keeping whatever heights were already set.
        try {
            ViewGroup panelZoneAdjust = (ViewGroup) bottomPanel.getChildAt(0);
            final int delta = EditConfig.getInstance().getBottomPanelHeight() - EditConfig.getInstance().getBottomBarHeight();
            panelZoneAdjust.getChildAt(0).getLayoutParams().height = delta;
            panelZoneAdjust.getChildAt(1).getLayoutParams().height = EditConfig.getInstance().getBottomBarHeight();
        } catch (Exception e) {
        }
    }

    protected void onBeforeShow() {
    }

    protected void applyEdit() {
        onBeforeApply();
        // Read before commit, so the choice to store the bitmap reflects the state before
        // committing.
        boolean edited = isEdited();

        if (engine != null) {
            engine.commit(engine.getResult());
            if (edited) {
                // Copies the edited bitmap into the result holder of the params only when there
                // was an edit; otherwise the holder is left untouched.
                engine.getParams().getResultHolder().setBitmap(engine.getEditBitmap().getBitmap());
            }
            // Confirmation is sent only when an engine exists.
            handleConfirm(0);
        }
    }

    protected void onReset() {
    }

    /**
     * With flag true, the button shows its pressed background, the label appears and the overlay
     * is hidden so the original is seen unobstructed; false reverses all three. Does nothing
     * without an engine.
     */
    protected void setOriginal(boolean flag) {
        if (engine != null) {
            originalButton.setVisibility(View.VISIBLE);
            if (flag) {
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
                originalLabel.setVisibility(View.VISIBLE);
                overlayPanel.setVisibility(View.INVISIBLE);
            } else {
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
                originalLabel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.VISIBLE);
            }
            engine.setShowOriginal(flag);
            // A redraw is needed because the engine's show-original flag changes what onDraw
            // paints.
            displayView.invalidate();
        }
    }

    public boolean isEdited() {
        return engine != null ? engine.isEdited() : false;
    }

    public void resetDisplay() {
        displayView.onEngineBound();
    }

    public void refreshDisplay() {
        displayView.refresh();
    }

    public void onShow() {
    }

    public void onBeforeApply() {
    }

    public void invalidateDisplay() {
        displayView.invalidate();
    }

    protected boolean hasResource() {
        // True only when the engine, its EditBitmap and that object's Bitmap all exist.
        return engine != null && engine.getEditBitmap() != null && engine.getEditBitmap().getBitmap() != null;
    }

    public void setBackVisible(boolean visible) {
        backVisible = visible;
    }

    public boolean onBackPressed() {
        // A zoomed or panned display animates back to its base and consumes the press, so the
        // first back only resets the zoom.
        if (displayView.canGoBack()) {
            return true;
        }

        // In mode 0 the engine state is kept; any other mode reverts and resets it before
        // confirming.
        if (engine != null && editMode != 0) {
            engine.revert();
            engine.reset();
        }
        handleConfirm(0);
        // Returns backVisible, which stays true unless setBackVisible(false) was called.
        return backVisible;
    }

    public Uri getUri() {
        return imageUri;
    }

    public void setUri(Uri uri) {
        this.imageUri = uri;
    }

    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Returns null here, so callers must handle null unless a subclass overrides this.
        return null;
    }

    public void setBarVisible(boolean visible) {
        if (null != barText) {
            if (visible) {
                barText.setVisibility(View.VISIBLE);
                // Showing the text immediately starts the push-out animation, so the label appears
                // and then hides itself.
                hideBarText();
            } else {
                barText.setVisibility(View.GONE);
            }
        }
    }

    public EditEngine getEngine() {
        return this.engine;
    }

    public int getEditMode() {
        return editMode;
    }

    public Thread getWorkThread() {
        return workThread;
    }

    public void setResourceListener(ResourceDownloader listener) {
        this.resourceListener = listener;
    }

    public void setOnActionListener(EditActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Does nothing when no listener is set; applyEdit and onBackPressed both pass mode 0.
     */
    protected void handleConfirm(int mode) {
        if (actionListener != null) {
            EditLog.debug("OnEditActionListener", "handleConfirm, mode : " + mode);
            actionListener.onConfirm(mode);
        }
    }

    protected void handleCancel(int what) {
        if (actionListener != null) {
            EditLog.debug("OnEditActionListener", "handleCancel, what : " + what);
            actionListener.onCancel(what);
        }
    }
}

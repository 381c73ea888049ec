/*
 * Builds the editor's main screen: a top bar with back and save, a horizontal row of main options,
 * and under it a horizontal submenu whose items switch between the beauty and edit arrays. Both
 * lists are RecyclerView adapters that read the shared OptionItem arrays, so a change to an array,
 * a tag or selectedIndex shows only after notifyDataSetChanged. Every button goes to onClick,
 * which either swaps the submenu or passes a dispatch id to handleConfirm, then sends analytics
 * events. Undo, redo and compare read the engine's history and redraw the display, and
 * updateNavButtons keeps those buttons in step with the history.
 */
package com.cydelor.advanceeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorSettings;
import com.cydelor.advanceditor.editbase.event.EventUtil;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceeditor.AppPreference;
import com.cydelor.advanceeditor.R;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.ScreenUtil;

import java.util.HashMap;

public class EditorViewMain extends EditorViewBase implements View.OnClickListener {
    private RecyclerView optionList = null;
    private RecyclerView submenuList = null;
    private boolean firstShow = true;
    private RecyclerView.Adapter optionAdapter = null;
    private RecyclerView.Adapter submenuAdapter = null;
    /**
     * Position in optionItems drawn as pressed by the option adapter; only the beauty (0) and
     * editor (1) clicks change it.
     */
    private int selectedIndex = 0;
    private MainItem onekeyButton = null;
    private ImageView backButton;
    /**
     * Receives the save message from onClick, so setHandler must be called before the save button
     * can be clicked.
     */
    private Handler handler;

    public EditorViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews2();
    }

    public EditorViewMain(Context context, EditorConfig config) {
        super(context, config, 0);
        initViews2();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row of either list: the id given to the item view (which onClick switches on), its icon,
     * its label and a tag code read by MainItem.setTypeTag.
     */
    class OptionItem {
        int viewId;
        int imageRes;
        int textRes;
        // 1: no tag, 2: new, 4: red dot, 8: pro (see MainItem.setTypeTag)
        int typeTag = 1;

        public OptionItem(int viewId, int imageRes, int textRes) {
            this.viewId = viewId;
            this.imageRes = imageRes;
            this.textRes = textRes;
        }
    }

    /**
     * The array the submenu adapter reads; it points at beautyItems or editItems, and after it is
     * reassigned the submenu adapter must be notified.
     */
    private OptionItem[] submenuItems;
    private OptionItem[] optionItems = {
            new OptionItem(R.id.editor_button_beauty, R.drawable.editor_beauty_selector, R.string.edt_lbl_filter),
            new OptionItem(R.id.editor_button_editor, R.drawable.editor_editor_selector, R.string.edt_lbl_filter),
            new OptionItem(R.id.editor_button_filter, R.drawable.editor_filter_selector, R.string.edt_lbl_filter),
            new OptionItem(R.id.editor_button_stamp, R.drawable.editor_sticker_selector, R.string.edt_lbl_filter)
    };
    private OptionItem[] editItems = {
            new OptionItem(R.id.editor_button_frame, R.drawable.editor_frame_selector, R.string.editor_frame_btn_color),
            new OptionItem(R.id.editor_button_particle, R.drawable.editor_particle_selector, R.string.edt_lbl_particle),
            new OptionItem(R.id.editor_button_graffiti, R.drawable.editor_sprawl_selector, R.string.edt_lbl_graffiti),
            new OptionItem(R.id.editor_button_text, R.drawable.editor_text_selector, R.string.edt_lbl_text),
            new OptionItem(R.id.editor_button_crop, R.drawable.editor_crop_selector, R.string.edt_lbl_crop),
            new OptionItem(R.id.editor_button_rotate, R.drawable.editor_rotate_selector, R.string.edt_lbl_rotate)
    };
    private OptionItem[] beautyItems = {
            new OptionItem(R.id.editor_button_facesoften, R.drawable.edit_btn_skin_soft_select, R.string.edt_lbl_soften),
            new OptionItem(R.id.editor_button_teethwhiten, R.drawable.edit_btn_teeth_white_select, R.string.teeth_white),
            new OptionItem(R.id.editor_button_brighteyes, R.drawable.edit_btn_eye_bright_select, R.string.eye_bright),
            new OptionItem(R.id.editor_button_thinofwing, R.drawable.edit_btn_thin_wing_select, R.string.edt_lbl_thinofwing),
            new OptionItem(R.id.editor_button_facewhiten, R.drawable.edit_btn_skin_color_select, R.string.edt_lbl_white),
            new OptionItem(R.id.editor_button_facetrim, R.drawable.editor_main_btn_trim, R.string.edt_lbl_facetrim),
            new OptionItem(R.id.editor_button_enlargeeyes, R.drawable.editor_main_btn_eyes, R.string.edt_lbl_enlargeeyes),
    };

    /**
     * Makes both panels visible again after hidePanels.
     */
    public void initViews() {
        bottomPanel.setVisibility(VISIBLE);
        topPanel.setVisibility(VISIBLE);
    }

    /**
     * Builds all child views; the bottom layout is inflated first because the lookups below find
     * views inside it, and the top panel is emptied so only the main top layout ends up in it.
     */
    private void initViews2() {
        topPanel.removeAllViews();
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomPanel);
        adjustPanelHeights();

        onekeyButton = (MainItem) findViewById(R.id.editor_button_onkeybeauty);
        onekeyButton.hideTopLine();
        onekeyButton.setOnClickListener(this);

        //初始化功能选项列表
        optionList = (RecyclerView) findViewById(R.id.recyclerview_editmain_option);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The submenu starts on the beauty items, matching selectedIndex 0 on the main row.
        submenuItems = beautyItems;

        optionList.setLayoutManager(linearLayoutManager);
        optionAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MainItem item = new MainItem(context);
                // Each main option is a quarter of the screen width, so the four options fill the
                // row; on a 1080 px wide screen each is 270 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context) / 4, EditorSettings.getInstance().getMainItemHeight());
                item.setLayoutParams(params);
                return new ItemViewHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MainItem itemView = (MainItem) holder.itemView;
                itemView.setImage(optionItems[position].imageRes);
                // Passing 0 hides the label, so main options show only their icons.
                itemView.setText(0);
                itemView.showBottomLine();
                // The view id set here is what onClick switches on, so a recycled view takes the
                // id of the item it now shows.
                itemView.setId(optionItems[position].viewId);
                itemView.setOnClickListener(EditorViewMain.this);
                itemView.setTypeTag(optionItems[position].typeTag);
                // Recycled views get their pressed state reset here, so only the item at
                // selectedIndex looks selected.
                itemView.setImagePressed(selectedIndex == position);
            }

            @Override
            public int getItemCount() {
                return optionItems.length;
            }
        };
        optionList.setAdapter(optionAdapter);



        //初始化功能二级菜单选项列表
        submenuList = (RecyclerView) findViewById(R.id.recyclerview_editmain_submenu_option);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        submenuList.setLayoutManager(linearLayoutManager);
        submenuAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MainItem item = new MainItem(context);
                return new ItemViewHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MainItem itemView = (MainItem) holder.itemView;
                itemView.hideTopLine();
                itemView.hideBottomLine();
                // Each submenu item is 74 dp wide and as tall as the list, set on every bind
                // rather than on creation.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        DensityUtil.dp2px(context, 74.0F), ViewGroup.LayoutParams.MATCH_PARENT));
                itemView.setImage(submenuItems[position].imageRes);
                itemView.setText(submenuItems[position].textRes);
                itemView.setId(submenuItems[position].viewId);
                itemView.setOnClickListener(EditorViewMain.this);
                itemView.setTypeTag(submenuItems[position].typeTag);
            }

            @Override
            public int getItemCount() {
                // A null submenu array gives an empty list instead of a crash.
                return submenuItems == null ? 0 : submenuItems.length;
            }
        };
        submenuList.setAdapter(submenuAdapter);

        //重置和对比按钮初始化
        originalButton.setVisibility(View.GONE);

        //初始化顶部面板
        inflate(getContext(), R.layout.editor_panel_main_top, topPanel);
        findViewById(R.id.title_txt).setVisibility(View.GONE);
        findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.editor_button_save).setOnClickListener(this);
        backButton = (ImageView)findViewById(R.id.editor_button_back);
        backButton.setOnClickListener(this);

        // Ripple drawables exist only from API 21, so older devices get a plain background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            findViewById(R.id.editor_button_save).setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        } else {
            backButton.setBackgroundResource(R.drawable.design_white_point);
            findViewById(R.id.editor_button_save).setBackgroundResource(R.drawable.design_white_point);
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // undo returns the bitmap to show, or null when there is nothing to undo; the
                // effect is cleared before the image is swapped so it is not drawn over the
                // restored step.
                Bitmap backImage = engine.getEditor().getHistory().undo();
                if (backImage != null) {
                    engine.getEditor().clearEffect();
                    engine.setImage(backImage);
                    displayView.invalidate();
                }
                // Runs even when nothing changed so the buttons match the history state.
                updateNavButtons();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap nextImage = engine.getEditor().getHistory().redo();    //读取下一步效果
                if (nextImage != null) {
                    engine.getEditor().clearEffect();
                    engine.setImage(nextImage);
                    displayView.invalidate();
                }
                updateNavButtons();
            }
        });

        // Sets the first visibility of the undo, redo and compare buttons from the history state.
        updateNavButtons();
    }

    public void hidePanels() {
        bottomPanel.setVisibility(INVISIBLE);
        topPanel.setVisibility(INVISIBLE);
    }

    /**
     * Sets the tag codes on the beauty submenu: bright eyes shows "new" only while feature 9 is
     * new, and soften and teeth whitening get the pro tag. Lookups that find no entry are skipped,
     * and the submenu is redrawn only when at least one entry was found.
     */
    public void setEditorTagIcon() {
        int refreshType = 0;
        int index = indexOfItem(beautyItems, R.id.editor_button_brighteyes);
        if (index != -1) {
            refreshType |= 1;
            if (EditorSettings.getInstance().isNewFeature(9)) {
                beautyItems[index].typeTag = 2;
            } else {
                beautyItems[index].typeTag = 1;
            }
        }

        index = indexOfItem(beautyItems, R.id.editor_button_facesoften);
        if (index != -1) {
            refreshType |= 1;
            beautyItems[index].typeTag = 8;
        }

        index = indexOfItem(beautyItems, R.id.editor_button_reshape);
        if (index != -1) {
            refreshType |= 1;
            beautyItems[index].typeTag = 8;
        }

        index = indexOfItem(beautyItems, R.id.editor_button_teethwhiten);
        if (index != -1) {
            refreshType |= 1;
            beautyItems[index].typeTag = 8;
        }

        if (refreshType > 0 && submenuAdapter != null) {
            submenuAdapter.notifyDataSetChanged();
        }
    }

    public void setEditorFilterNewIcon(boolean show) {
        updateNewTag(R.id.editor_button_filter, show);
    }

    /**
     * Sets tag 2 (new) or 1 (none) on a main option and redraws the main row; an id not in
     * optionItems changes nothing.
     */
    private void updateNewTag(int optionItemId, boolean show) {
        int index = indexOfItem(optionItems, optionItemId);
        if (index != -1) {
            optionItems[index].typeTag = show ? 2 : 1;
            if (optionAdapter != null) {
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search by view id; returns the first match, or -1 when no item has that id.
     */
    private int indexOfItem(OptionItem[] items, int viewId) {
        for (int index = 0; index < items.length; index++) {
            if (items[index].viewId == viewId) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Posted with scrollToStartTask so the submenu scrolls to its end and back, showing that it
     * holds more items than fit on screen.
     */
    Runnable scrollToEndTask = new Runnable() {
        @Override
        public void run() {
            if (submenuList != null && submenuAdapter != null) {
                submenuList.smoothScrollToPosition(submenuAdapter.getItemCount());
            }
        }
    };
    Runnable scrollToStartTask = new Runnable() {
        @Override
        public void run() {
            if (submenuList != null) {
                submenuList.smoothScrollToPosition(0);
            }
        }
    };

    @Override
    public void refreshDisplay() {
        super.refreshDisplay();

        // Runs the scroll hint only while the "edit_beautys" first-time check passes: to the end
        // after 1.4 s, back to the start after 2.4 s.
        if (EditorSettings.getInstance().isFirstTime("edit_beautys")) {
            postDelayed(scrollToEndTask, 1400);
            postDelayed(scrollToStartTask, 2400);
        }
        // Redraws the main row so changed tags and the selected item show.
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Only the icon changes; the button stays clickable either way.
     */
    public void setPreviousEnable(boolean enable) {
        if (enable) {
            previousButton.setImageResource(R.drawable.editor_previous_select);
        }
        else {
            previousButton.setImageResource(R.drawable.editor_previous_enable);
        }
    }

    public void setNextEnable(boolean enable) {
        if (enable) {
            nextButton.setImageResource(R.drawable.editor_next_select);
        }
        else {
            nextButton.setImageResource(R.drawable.editor_next_enable);
        }
    }

    /**
     * The compare button is shown only when there is a step to undo, and it is hidden and disabled
     * otherwise.
     */
    public void setOriginEnable(boolean enable) {
        originalButton.setVisibility(enable? VISIBLE : GONE);
        originalButton.setEnabled(enable);
        if (enable) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        }
        else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        }
    }

    private long originalPressTime = 0;
    /**
     * Once set to false it never returns to true, so undo and redo stay visible for the rest of
     * the view's life.
     */
    private boolean firstNavigation = true;      //首次导航展开前，不显示上一步，下一步按钮
    public void updateNavButtons() {
        // The buttons stay hidden until the history first has a step to undo, after which they are
        // always shown.
        if (!firstNavigation || engine.getEditor().getHistory().canUndo()) {
            firstNavigation = false;
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        setPreviousEnable(engine.getEditor().getHistory().canUndo());
        setNextEnable(engine.getEditor().getHistory().canRedo());
        setOriginEnable(engine.getEditor().getHistory().canUndo());
    }

    @Override
    protected void setOriginal(boolean isOrigin) {

        originalButton.setVisibility(View.VISIBLE);

        if (isOrigin) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);

            originalPressTime = System.currentTimeMillis();
        }
        else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);

            long stampe = System.currentTimeMillis() - originalPressTime;
        }

        // Any missing engine, editor or history leaves showImage null, and then the display is
        // left unchanged.
        Bitmap showImage = null;
        if (engine != null && engine.getEditor() != null && engine.getEditor().getHistory() != null) {
            showImage = engine.getEditor().getHistory().getCompareImage(isOrigin);
        }
        if (showImage != null) {
            engine.setImage(showImage);
            displayView.invalidate();
        }
    }

    /**
     * functon: 核心面板切换逻辑
     */
    @Override
    public void onClick(View view) {
        String functionName = null;
        String typeName = null;
        String beautyName = null;
        String editName = null;
        int dispatchId = 0;
        // switching the main option only refreshes the submenu, nothing is dispatched
        boolean needDispatch = true;
        // Each known id either switches the submenu or sets a dispatch id and names for analytics;
        // unknown ids throw.
        int viewId = view.getId();
        if (viewId == R.id.editor_button_back) {
            EventCollector.onEvent(config.appContext, "btnHome");
            handleCancel(-1);
            return;
        } else if (viewId == R.id.editor_button_save) {
            EventCollector.onEvent(config.appContext, "btnSave");
            // Save is handled by whoever owns the handler; nothing is dispatched here and no
            // analytics follow.
            handler.sendEmptyMessage(12290);
            return;
        } else if (viewId == R.id.editor_button_beauty) {
            typeName = "beauty";
            // Switching the main option only swaps the submenu; both adapters are redrawn so the
            // new items and the moved selection show, and the list jumps back to its start.
            needDispatch = false;
            selectedIndex = 0;
            submenuItems = beautyItems;
            submenuAdapter.notifyDataSetChanged();
            optionAdapter.notifyDataSetChanged();
            submenuList.scrollToPosition(0);
            if (onekeyButton != null) {
                onekeyButton.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.editor_button_editor) {
            typeName = "edits";
            needDispatch = false;
            selectedIndex = 1;
            submenuItems = editItems;
            // Marks feature 1 as seen and then reads it back, so the editor option's new tag is
            // cleared once it has been opened.
            config.markFeatureSeen(1);
            updateNewTag(R.id.editor_button_editor, config.isNewFeature(1));
            submenuAdapter.notifyDataSetChanged();
            optionAdapter.notifyDataSetChanged();
            submenuList.scrollToPosition(0);

            // Same scroll hint as in refreshDisplay, but for the edit submenu and under the
            // "edit_edits" first-time check.
            if (config.isFirstTime("edit_edits")) {
                postDelayed(scrollToEndTask, 1400);
                postDelayed(scrollToStartTask, 2400);
            }

            if (onekeyButton != null) {
                onekeyButton.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.editor_button_onkeybeauty) {
            functionName = "onkeybeauty";
            beautyName = "onekeybeauty";
            dispatchId = 24;
            EventCollector.onEvent(config.appContext, "onKeyBeautify");
        } else if (viewId == R.id.editor_button_facesoften) {
            functionName = "facesoft";
            beautyName = "facesoft";
            dispatchId = 14;
            EventCollector.onEvent(config.appContext, "btnSmooth");
        } else if (viewId == R.id.editor_button_reshape) {
            functionName = "reshape";
            beautyName = "reshape";
            dispatchId = 25;
        } else if (viewId == R.id.editor_button_teethwhiten) {
            functionName = "teethwhiten";
            beautyName = "teethwhite";
            dispatchId = 17;
            // Clears this item's stored preference flag when it is opened.
            AppPreference.getInstance(getContext()).putBoolean("teethwhite_item_new_value_219", false);
        } else if (viewId == R.id.editor_button_brighteyes) {

            functionName = "brighteyes";
            beautyName = "brighteye";
            dispatchId = 9;
            AppPreference.getInstance(getContext()).putBoolean("eyebright_item_new_value_219", false);
        } else if (viewId == R.id.editor_button_thinofwing) {
            beautyName = "thinofwing";
            dispatchId = 19;
            AppPreference.getInstance(getContext()).putBoolean("thinofwing_item_new_value_220_", false);
            functionName = "thinofwing";
        } else if (viewId == R.id.editor_button_facewhiten) {
            functionName = "facewhiten";
            beautyName = "facewhite";
            dispatchId = 6;
            EventCollector.onEvent(config.appContext, "btnLighten");
        } else if (viewId == R.id.editor_button_facetrim) {
            functionName = "facetrim";
            beautyName = "facetrim";
            dispatchId = 7;
            EventCollector.onEvent(config.appContext, "btnSlim");
        } else if (viewId == R.id.editor_button_enlargeeyes) {

            EventCollector.onEvent(config.appContext, "btnBigEye");
            functionName = "enlargeeyes";
            beautyName = "enlargeeyes";
            dispatchId= 8;
        } else if (viewId == R.id.editor_button_eyecircle) {
            functionName = "eyecircle";
            beautyName = "eyecircle";
            dispatchId = 10;
        } else if (viewId == R.id.editor_button_fleckerremove) {
            functionName = "fleckerremove";
            beautyName = "fleckerremove";
            dispatchId = 18;
            AppPreference.getInstance(getContext()).putBoolean("fleckerremove_item_new_value_220_", false);
        } else if (viewId == R.id.editor_button_facecolor) {
            EventCollector.onEvent(config.appContext, "btnFoundation");
            dispatchId = 14;
        } else if (viewId == R.id.editor_button_eyebag) {
            dispatchId = 97;
        } else if (viewId == R.id.editor_button_deblemish) {
            EventCollector.onEvent(config.appContext, "btnDotsFix");
            dispatchId = 98;
        } else if (viewId == R.id.editor_button_frame) {
            dispatchId = 16;
            EventCollector.onEvent(config.appContext, "noCrop");
            editName = "frame";
        } else if (viewId == R.id.editor_button_particle) {
            dispatchId = 23;
            editName = "particle";
        } else if (viewId == R.id.editor_button_graffiti) {
            dispatchId = 22;
            editName = "graffiti";
        } else if (viewId == R.id.editor_button_text) {
            dispatchId = 21;
            editName = "font";
        } else if (viewId == R.id.editor_button_crop) {
            dispatchId = 5;
            editName = "crop";
        } else if (viewId == R.id.editor_button_rotate) {
            dispatchId = 20;
            editName = "rotate";
        } else if (viewId == R.id.editor_button_filter) {
            // The filter and sticker options do not change selectedIndex or the submenu; they
            // dispatch like the submenu items.
            functionName = "filter";
            typeName = "filter";
            dispatchId = 4;
            EventCollector.onEvent(context, "edit_filter_button_click");
        } else if (viewId == R.id.editor_button_stamp) {
            functionName = "sticker";
            typeName = "sticker";
            dispatchId = 2;
            EventCollector.onEvent(config.appContext, "stamp");
            // The sticker event carrying eventArgs is sent only when setEventArgs has supplied a
            // non-empty value.
            if (!TextUtils.isEmpty(eventArgs)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("_ice_", eventArgs);
                EventUtil.onEvent(context, "edit_sticker_button_click", map);
                Log.d("tp_onevent", "onBtnStamp " + eventArgs);
            }
        } else {
            // Any view that reaches onClick must have one of the ids above; otherwise the click
            // throws.
            throw new RuntimeException("onClick Not find View: " + view);
        }
        // Only the beauty and editor switches skip this, so every other branch reaches
        // handleConfirm with its dispatch id.
        if (needDispatch) {
            dispatchItem(dispatchId);
        }

        // Each non-empty name sends one analytics event, so one click can send up to three.
        if (!TextUtils.isEmpty(functionName)) {
            EventUtil.onEvent(config.appContext, "editpage_item_click", "function", functionName);
        }

        if (!TextUtils.isEmpty(typeName)) {
            EventUtil.onEvent(config.appContext, "editpage_item_action_click", "type", typeName);
        }
        if (!TextUtils.isEmpty(beautyName)) {
            EventUtil.onEvent(config.appContext, "editpage_item_action_click", "beauty", beautyName);
        }
        if (!TextUtils.isEmpty(editName)) {
            EventUtil.onEvent(config.appContext, "editpage_item_action_click", "edits", editName);
        }
    }

    /**
     * Does nothing while no engine is attached.
     */
    private void dispatchItem(int index) {
        if (engine != null) {
            handleConfirm(index);
        }
    }


    /**
     * History step recorded by onBeforeApply; -1 means it has not run yet.
     */
    private int lastStepIndex = -1;

    @Override
    public void onBeforeApply() {
        firstShow = false;

        // Saves the current step so isEdited can later tell whether the history moved.
        lastStepIndex = engine.getEditor().getHistory().getCurrentStep();
    }

    @Override
    public boolean isEdited() {
        // True when the current step differs from the one saved in onBeforeApply; before that
        // call, any current step other than -1 counts as edited.
        return engine != null && engine.getEditor() != null && engine.getEditor().getHistory() != null
                && engine.getEditor().getHistory().getCurrentStep() != lastStepIndex;
    }

    @Override
    public boolean onBackPressed() {
        setBackVisible(false);

        return false;
    }

    /**
     * Empty by default, so the extra sticker event is skipped until setEventArgs gives a non-empty
     * value.
     */
    private String eventArgs = "";
    public void setEventArgs(String eventArgs) {
        this.eventArgs = eventArgs;
    }
}

/*
 * Draws one option cell inflated from editor_item_main: an icon, an optional label, a tag icon and
 * top and bottom lines, each shown or hidden through setters. The tag icon's size from the layout
 * is saved at inflate time, because the red-dot tag shrinks it and recycled cells must get the
 * original size back for the other tags.
 */
package com.cydelor.advanceeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceeditor.R;

public class MainItem extends FrameLayout {
    protected ImageView mainLine = null;
    protected ImageView mainImage = null;
    protected ImageView newIcon = null;
    protected TextView label = null;
    protected ImageView bottomLine = null;
    protected int imageResId = 0;
    /**
     * Tag icon size from the inflated layout, used by restoreNewIconSize.
     */
    private int newIconWidth = 0;
    private int newIconHeight = 0;

    public MainItem(Context context) {
        super(context);

        initViews();
    }

    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        // Reads the image and text resources from the Item attributes; missing attributes give 0,
        // which leaves the label hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);

        int imageId = a.getResourceId(R.styleable.Item_image, 0);
        int textId = a.getResourceId(R.styleable.Item_text, 0);

        this.setImage(imageId);
        this.setText(textId);

        a.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.editor_item_main, this);
        mainImage = (ImageView) this.findViewById(R.id.editor_main_btn_image);
        label = (TextView) this.findViewById(R.id.editor_main_btn_text);
        newIcon = (ImageView) this.findViewById(R.id.editor_image_new_icon);
        ViewGroup.LayoutParams iconParams = newIcon.getLayoutParams();
        newIconWidth = iconParams.width;
        newIconHeight = iconParams.height;
        mainLine = (ImageView) this.findViewById(R.id.main_line_iv);
        bottomLine = (ImageView) this.findViewById(R.id.iv_bottom_line);
    }

    /**
     * Undoes the 8 dp shrink applied by the red-dot tag.
     */
    private void restoreNewIconSize() {
        ViewGroup.LayoutParams layoutParams = newIcon.getLayoutParams();
        layoutParams.width = newIconWidth;
        layoutParams.height = newIconHeight;
        newIcon.setLayoutParams(layoutParams);
    }

    public void setImage(int resId) {
        imageResId = resId;
        mainImage.setImageResource(resId);
    }

    public void hideTopLine() {
        mainLine.setVisibility(View.GONE);
    }

    /**
     * Sets both pressed and activated on the icon, and activated on the bottom line, so the
     * selected look shows on both.
     */
    public void setImagePressed(boolean pressed) {
        mainImage.setActivated(pressed);
        mainImage.setPressed(pressed);
        bottomLine.setActivated(pressed);
    }

    public void showBottomLine() {
        bottomLine.setVisibility(View.VISIBLE);
    }

    public void hideBottomLine() {
        bottomLine.setVisibility(View.GONE);
    }

    /**
     * A resource id of 0 hides the label rather than setting empty text.
     */
    public void setText(int resId) {
        if (resId != 0) {
            label.setText(resId);
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    // 1: no tag, 2: new, 4: red dot, 8: pro
    public void setTypeTag(int typeTag) {
        // Codes other than 1, 2, 4 and 8 leave the tag icon as it was.
        switch (typeTag) {
            case 1:
                newIcon.setVisibility(View.GONE);
                break;
            case 2:
                // The size is restored first because this view may be reused after a red-dot tag
                // shrank the icon.
                restoreNewIconSize();
                newIcon.setImageResource(R.drawable.edit_tag_new);
                newIcon.setVisibility(View.VISIBLE);
                break;
            case 8:
                restoreNewIconSize();
                newIcon.setImageResource(R.drawable.edit_tag_pro);
                newIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                // The red dot is an 8 dp square, replacing the size saved from the layout until a
                // new or pro tag restores it.
                ViewGroup.LayoutParams layoutParams = newIcon.getLayoutParams();
                layoutParams.width = layoutParams.height = DensityUtil.dp2px(getContext(), 8.0F);
                newIcon.setLayoutParams(layoutParams);
                newIcon.setImageResource(R.drawable.shape_red_dot);
                newIcon.setVisibility(View.VISIBLE);
        }
    }
}

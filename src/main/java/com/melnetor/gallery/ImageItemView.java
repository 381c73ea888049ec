/*
 * A frame view that inflates a layout with a main image and a selection overlay image into itself,
 * and lets callers swap the overlay drawable. Only the two-argument XML constructor reads the
 * imagesel attribute, defaulting to the gallery selector drawable; the other constructors leave
 * the overlay as the layout defines it.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.gallery.R;

public class ImageItemView extends FrameLayout {

    private ImageView imageView = null;

    private ImageView selectImageView = null;

    public ImageItemView(Context context) {
        super(context);
        initViews();
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // The TypedArray must be recycled after reading, which is done once the value has been
        // applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageItemView);

        int nId = a.getResourceId(R.styleable.ImageItemView_imagesel,R.drawable.gallery_glimage_item_selector);
        setSelectImage(nId);

        a.recycle();
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setSelectImage(int nid) {
        // This relies on initViews having found the overlay view.
        selectImageView.setImageResource(nid);
    }

    private void initViews() {
        // Passing this as the root attaches the inflated views directly as children of this frame.
        this.inflate(getContext(), R.layout.gallery_imageitem_view, this);
        imageView = (ImageView) this.findViewById(R.id.imageview);
        selectImageView = (ImageView) this.findViewById(R.id.imageview_sel);
    }

}

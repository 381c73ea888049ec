/*
 * Builds a square item from two children of the same 56dp size, with the thumbnail below and the
 * selection frame above it. setCollage stores the collage and listener, then decodes the thumbnail
 * from a stream the collage opens itself. onCollageClick hands the stored collage to the listener.
 * The frame is exposed through getSelectView so the caller can show or hide it, since nothing here
 * changes its visibility.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.common.utils.DensityUtil;
import com.cydelor.justshot.R;
import com.cydelor.mediabridgelib.bean.Collage;

import java.io.IOException;
import java.io.InputStream;

/**
 * One collage layout in the collage list: its thumbnail, with a frame that shows when selected.
 */
public class CollageListItemView extends FrameLayout {

    public interface OnCollageListener {
        void onCollageSelected(Collage collage);
    }

    private final ImageView thumbView;
    private final View selectView;
    private Collage collage;
    private OnCollageListener listener;

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs before the children exist; it needs only the context, which super has already
        // set.
        int size = getThumbImageWidth();
        thumbView = new ImageView(context);
        addView(thumbView, new LayoutParams(size, size));
        // The frame is added second, so it draws over the thumbnail.
        selectView = new View(context);
        selectView.setBackgroundResource(R.drawable.collage_select);
        addView(selectView, new LayoutParams(size, size));
    }

    public void setCollage(Collage collage, OnCollageListener listener) {
        this.collage = collage;
        this.listener = listener;
        // The path is the collage's folder and its thumb file name joined by a slash. A null
        // stream leaves the bitmap the view already had.
        InputStream in = collage.openFileInputStream(collage.getPath() + "/" + collage.getThumbFile());
        if (in != null) {
            try {
                thumbView.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public int getThumbImageWidth() {
        return DensityUtil.dp2px(getContext(), 56);
    }

    public View getSelectView() {
        return selectView;
    }

    /**
     * Does nothing until setCollage has supplied a listener.
     */
    public void onCollageClick() {
        if (listener != null) {
            listener.onCollageSelected(collage);
        }
    }
}

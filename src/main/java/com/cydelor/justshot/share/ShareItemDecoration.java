/*
 * Adds horizontal spacing to the items of a share list that uses a LinearLayoutManager. The first
 * item gets 16 dp on both sides, and each later item gets 16 dp on one side only. That side is the
 * right in left-to-right locales and the left in right-to-left ones, so items keep the same gap
 * when the row is mirrored.
 */
package com.cydelor.justshot.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.common.utils.DensityUtil;

import java.util.Locale;

public class ShareItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private Context context;

    public ShareItemDecoration(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast assumes the RecyclerView uses a LinearLayoutManager; any other layout manager
        // throws here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int l, r;
        layoutManager.getItemCount();
        if (parent.getChildAdapterPosition(view) == 0) {
            l = DensityUtil.dp2px(context, 16.0F);
            r = DensityUtil.dp2px(context, 16.0F);
        } else {
            boolean rtl;
            // From API 17 the direction comes from the default locale. On older devices the layout
            // counts as RTL only when the language is Arabic and the layout manager is reversed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                rtl = direction == ViewCompat.LAYOUT_DIRECTION_RTL;
            } else {
                rtl = Locale.getDefault().getLanguage().equalsIgnoreCase("ar") && layoutManager.getReverseLayout();
            }
            if (rtl) {
                l = DensityUtil.dp2px(context, 16.0F);
                r = 0;
            } else {
                l = 0;
                r = DensityUtil.dp2px(context, 16.0F);
            }

        }
        // Only left and right are set, so items get no vertical spacing.
        outRect.set(l, 0, r, 0);
    }
}

package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

/**
 * The editor's name for the app's DensityUtil.
 */
public class DensityUtil extends com.cydelor.common.utils.DensityUtil {

    public static int dipToPx(Context context, int dp) {
        return dp2px(context, dp);
    }
}

/*
 * Converts dp to pixels for the camera code by handing the call to DensityUtil.dp2px.
 */
package com.lanrovo.camerabase.util;

import android.content.Context;

import com.cydelor.common.utils.DensityUtil;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}

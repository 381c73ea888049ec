/*
 * Stand-in for the app's ad SDK (an ad service, not rebuilt): no ad is ever loaded, so there is
 * nothing to close or report.
 */
package com.cydelor.ad;

import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void closeAd(int placement) {
    }

    public void reportAd(Context context, int placement) {
    }
}

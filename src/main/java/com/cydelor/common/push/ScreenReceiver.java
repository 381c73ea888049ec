package com.cydelor.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.pushCore.NotifyHelper;

/**
 * When the screen comes on, shows the pinned push notifications again so they stand on top.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            NotifyHelper.getInstance().keepNotificationTop();
        }
    }
}

package com.cydelor.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.pushCore.NotifyHelper;
import com.cydelor.common.push.pushCore.PushManager;

/**
 * Receives a push notification's tap and its dismissal: either frees its id, and a tap opens the
 * screen that the message named, or the launcher when the app has no such screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyHelper.getInstance().removeNotify(intent.getIntExtra("notifyId", -1));
        if (!(context.getPackageName() + ".push.click.action").equals(intent.getAction())) {
            return;
        }
        Intent open = new Intent().setClassName(context, intent.getStringExtra("appActivity"));
        if (context.getPackageManager().resolveActivity(open, 0) == null) {
            open.setClassName(context, PushManager.mMainActivityFullName);
        }
        open.putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}

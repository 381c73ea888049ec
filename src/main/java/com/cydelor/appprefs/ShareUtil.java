package com.cydelor.appprefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.R;
import com.cydelor.justshot.share.ShareItemAdapter;

import java.util.List;

/**
 * Opens the share of another app for the app's photos.
 */
public class ShareUtil {

    /** The app each share target stands for; MORE stands for none. */
    private static String packageOf(ShareItemAdapter.ShareItem item) {
        switch (item) {
            case WHATSAPP:
                return "com.whatsapp";
            case WECHAT:
                return "com.tencent.mm";
            case FACEBOOK:
                return "com.facebook.katana";
            case FB_MESSAGE:
                return "com.facebook.orca";
            case INSTAGRAM:
                return "com.instagram.android";
            case TWITTER:
                return "com.twitter.android";
            default:
                return null;
        }
    }

    private static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    /** The apps that can share the app's text. */
    public static List<ResolveInfo> getShareApps(Context context) {
        return context.getPackageManager().queryIntentActivities(shareIntent(), 0);
    }

    /** Opens the target's share when the device has its app, else says it hasn't; true when opened. */
    public static boolean shareTo(Activity activity, ShareItemAdapter.ShareItem item) {
        String packageName = packageOf(item);
        for (ResolveInfo app : getShareApps(activity)) {
            if (app.activityInfo.packageName.equals(packageName)) {
                shareToPackage(activity, packageName);
                return true;
            }
        }
        ToastUtil.show(activity, R.string.share_app_missing);
        return false;
    }

    public static void shareToPackage(Activity activity, String packageName) {
        activity.startActivity(shareIntent().setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text)));
    }
}

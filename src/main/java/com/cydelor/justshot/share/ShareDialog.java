/*
 * Shows a share sheet for one file, anchored to the bottom of the screen, with a row of fixed
 * share targets from ShareView and a hidden app list (ShareBottomLayout) that the MORE item opens.
 * Picking a fixed target calls ShareUtil.shareTo, and the optional ShareListener hears the file
 * path and a target tag only when that call returns true. Picking an app from the list always
 * notifies the listener, with the app's label. The back key closes the app list first, and taps on
 * the empty area or outside the window close the whole dialog. Use the three-argument constructor
 * to share, because only it stores the activity, path and listener that the click handlers read.
 */
package com.cydelor.justshot.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.cydelor.appprefs.ShareUtil;
import com.cydelor.justshot.R;

public class ShareDialog extends Dialog {

    /**
     * This path is only handed back to ShareListener.onShared; none of the sharing calls here
     * receive it.
     */
    private String filePath;
    /**
     * This may be null; every callback checks it before use.
     */
    ShareListener listener;

    /**
     * This activity is handed to ShareUtil for each share. It is assigned only after setupViews
     * has run, so it is read only inside later click callbacks.
     */
    private Activity activity;

    public ShareDialog(Activity activity, String filePath, ShareListener listener) {
        // Delegating runs setupViews before the three fields below are set. This works only
        // because those fields are read inside listeners that fire on later clicks.
        this(activity, 0);
        this.activity = activity;
        this.filePath = filePath;
        this.listener = listener;
    }

    public interface ShareListener {
        /**
         * appName is a fixed tag such as FACEBOOK for the built-in targets, or the installed app's
         * label for a pick from the app list.
         */
        void onShared(String path, String appName);
    }

    /**
     * The whole sheet is inflated and wired up here, so its views exist as soon as the dialog is
     * constructed.
     */
    public ShareDialog(Context context, int themeResId) {
        super(context, R.style.custom_dialog);
        setupViews();
    }

    private ShareView shareView;
    private ShareBottomLayout bottomLayout;

    private void setupViews() {
        setContentView(R.layout.dialog_share_bottom);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animator);
        // Removing the decor padding, together with the MATCH_PARENT width below, lets the sheet
        // reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // back closes the app list first when it is open
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The key is handled only on ACTION_UP, so the matching ACTION_DOWN does
                    // nothing on its own.
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.hide();
                        return true;
                    }
                }
                // Returning false hands the key to Dialog's default handling, so back pressed
                // while the list is hidden cancels the dialog.
                return false;
            }
        });
        // This goes through the override below, which also records the flag for onTouchEvent.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        shareView = (ShareView) findViewById(R.id.share_view);
        bottomLayout = (ShareBottomLayout) findViewById(R.id.layout_bottom);
        bottomLayout.setOnItemClick(new ShareBottomLayout.OnItemClickListener() {
            @Override
            public void onItemClick(ResolveInfo app) {
                // The share goes to the chosen app's package. Its label is then read from the
                // package manager and sent to the listener as the name.
                ShareUtil.shareToPackage(activity, app.activityInfo.packageName);
                if (listener != null) {
                    String appName = "more";
                    if (app != null) {
                        appName = String.valueOf(app.loadLabel(getContext().getPackageManager()));
                    }
                    listener.onShared(filePath, appName);
                }
                bottomLayout.hide();
            }
        });
        // dismiss() closes the dialog without firing an OnCancelListener, unlike the outside-touch
        // path, which calls cancel().
        findViewById(R.id.empty_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        shareView.setItemListener(new ShareView.OnItemListener() {
            @Override
            public void onItemSelected(ShareItemAdapter.ShareItem shareItem) {
                // Each fixed target reports only when shareTo returns true. The tag does not
                // always match the enum name: WHATSAPP reports WHATSAPPNEW and FB_MESSAGE reports
                // FBMESSENGER.
                switch (shareItem) {
                    case WHATSAPP:
                        if (ShareUtil.shareTo(activity, ShareItemAdapter.ShareItem.WHATSAPP)) {
                            if (listener != null) {
                                listener.onShared(filePath, "WHATSAPPNEW");
                            }
                        }
                        break;
                    case WECHAT:
                        if (ShareUtil.shareTo(activity, ShareItemAdapter.ShareItem.WECHAT)) {
                            if (listener != null) {
                                listener.onShared(filePath, "WECHAT");
                            }
                        }
                        break;
                    case FACEBOOK:
                        if (ShareUtil.shareTo(activity, ShareItemAdapter.ShareItem.FACEBOOK)) {
                            if (listener != null) {
                                listener.onShared(filePath, "FACEBOOK");
                            }
                        }
                        break;
                    case FB_MESSAGE:
                        if (ShareUtil.shareTo(activity, ShareItemAdapter.ShareItem.FB_MESSAGE)) {
                            if (listener != null) {
                                listener.onShared(filePath, "FBMESSENGER");
                            }
                        }
                        break;
                    case INSTAGRAM:
                        if (ShareUtil.shareTo(activity, ShareItemAdapter.ShareItem.INSTAGRAM)) {
                            if (listener != null) {
                                listener.onShared(filePath, "INSTAGRAM");
                            }
                        }
                        break;
                    case TWITTER:
                        if (ShareUtil.shareTo(activity, ShareItemAdapter.ShareItem.TWITTER)) {
                            if (listener != null) {
                                listener.onShared(filePath, "TWITTER");
                            }
                        }
                        break;
                    case MORE:
                        // MORE only opens the app list; the listener hears nothing until an app
                        // there is picked.
                        bottomLayout.show();
                        break;
                }
            }
        });
    }


    /**
     * This mirrors the flag passed to setCanceledOnTouchOutside so that onTouchEvent can read it.
     */
    private boolean outsideTouchCancel;

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        outsideTouchCancel = cancel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN outside the window cancels the dialog. Every other touch returns
        // false and is left unconsumed.
        if (outsideTouchCancel && isTouchOutside(getContext(), event) && event.getAction()
                == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return false;
    }

    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A touch counts as outside only past the window edge plus the scaled slop. With a slop of
        // 16 px and a decor width of 1080 px, x = 1090 is still inside and x = 1097 is outside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y
                > (decorView.getHeight() + slop));
    }
}

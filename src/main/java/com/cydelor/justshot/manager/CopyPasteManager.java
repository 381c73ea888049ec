/*
 * Copies plain text to the system clipboard and shows a "copied" toast once the clipboard reports
 * the change. One shared instance comes from getInstance, and the ClipboardManager is fetched
 * lazily from the application context held by AppConfig. copyText registers a one-shot listener
 * before it sets the clip, so the toast follows the actual clipboard update.
 */
package com.cydelor.justshot.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.R;

public class CopyPasteManager {
    private ClipboardManager clipboardManager;

    public ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppConfig.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    private static volatile CopyPasteManager instance;//单例

    public static CopyPasteManager getInstance() {
        if (instance == null) {
            synchronized (CopyPasteManager.class) {
                instance = new CopyPasteManager();
            }
        }
        return instance;
    }

    public void copyText(final Context context, String text) {
        // No label is given, so only the text body is put on the clipboard.
        ClipData clip = ClipData.newPlainText(null, text);
        // The listener is registered before setPrimaryClip so it is already in place when the
        // change fires. It removes itself on its first callback, so later clipboard changes do not
        // show the toast.
        getClipboardManager().addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                getClipboardManager().removePrimaryClipChangedListener(this);
                Logger.log("CopyPasteManager", "onPrimaryClipChanged()");
                ToastUtil.show(context, R.string.copied);
            }
        });
        getClipboardManager().setPrimaryClip(clip);
    }
}

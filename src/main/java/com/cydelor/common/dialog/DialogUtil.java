package com.cydelor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydelor.justshot.R;

/**
 * Builds the app's two-button dialog: a message, a confirm and a cancel text. A null listener
 * leaves that button for the caller to wire up.
 */
public class DialogUtil {

    public static Dialog createConfirmDialog(Context context, String message,
                                             View.OnClickListener confirm, View.OnClickListener cancel) {
        return createAlertDialog(context, message, confirm, cancel);
    }

    public static Dialog createAlertDialog(Context context, String message,
                                           View.OnClickListener confirm, View.OnClickListener cancel) {
        Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.commonui_alert_dialog);
        if (message != null) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        }
        if (confirm != null) {
            dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(confirm);
        }
        if (cancel != null) {
            dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(cancel);
        }
        return dialog;
    }
}

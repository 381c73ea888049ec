/*
 * Shows a plain dialog whose only content is a padded text view with the network message, shown
 * when a download can't start now.
 */
package com.cydelor.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cydelor.justshot.R;

/**
 * Tells that a download can't start now.
 */
public class NetworkDialog extends Dialog {

    public NetworkDialog(Context context) {
        super(context);
        TextView message = new TextView(context);
        message.setPadding(48, 48, 48, 48);
        message.setText(R.string.network_dialog_message);
        setContentView(message);
    }
}

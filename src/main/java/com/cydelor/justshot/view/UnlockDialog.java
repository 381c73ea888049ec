package com.cydelor.justshot.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cydelor.justshot.R;

/**
 * Tells that the chosen sticker is locked until the user shares; Unlock goes on to sharing.
 */
public class UnlockDialog extends Dialog {

    public interface UnlockListener {
        void onUnlockClick();
    }

    public UnlockDialog(Activity activity, final UnlockListener listener) {
        super(activity, R.style.Theme_dialog);
        setContentView(R.layout.dialog_unlock);
        findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onUnlockClick();
            }
        });
    }
}

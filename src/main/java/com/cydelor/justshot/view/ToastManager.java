/*
 * Shows toasts from one shared instance using a centered custom layout. Call show() to build the
 * toast, then hookToastHandler() to attach this manager to the toast's internal handler by
 * reflection and display it. When that handler gets a message with what 0, a what 1 message
 * carrying the toast is posted to ToastHandler after a delay equal to the toast's duration value,
 * and that message cancels the toast. Only the most recently built toast is kept.
 */
package com.cydelor.justshot.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.appprefs.ReflectUtils;
import com.cydelor.justshot.R;

import java.lang.ref.WeakReference;

public class ToastManager implements Handler.Callback {

    private Toast toast;

    /**
     * Created with the default Handler constructor, so it binds to the looper of the thread that
     * first calls getInstance, and that thread must have a looper.
     */
    private Handler handler = new ToastHandler(this);

    private static class InstanceHolder {

        /**
         * Holder idiom: the instance is created when getInstance first runs, and the JVM's class
         * initialization makes that creation happen once.
         */
        private static ToastManager INSTANCE = new ToastManager();
    }

    public static ToastManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                scheduleCancel();
                break;
        }
        // Returning false lets the toast's own handler still process the message after this
        // callback.
        return false;
    }

    public ToastManager show(Context context, int resId, int duration) throws Resources.NotFoundException {
        // Throws Resources.NotFoundException when resId has no text resource.
        return show(context, context.getResources().getText(resId), duration);
    }

    public ToastManager show(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_toast_simple, null);
        TextView toastMsg = view.findViewById(R.id.message);
        toastMsg.setText(text);

        // The inflated layout replaces the default toast view, so the text is set on its message
        // view as well.
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Replaces the stored reference without cancelling any earlier toast.
        this.toast = toast;
        return this;
    }

    public void hookToastHandler() {
        try {
            Object mTN = ReflectUtils.getFieldValue(Toast.class, toast, "mTN");
            Object mHandler = ReflectUtils.getFieldValue(mTN.getClass(), mTN, "mHandler");
            // Installs this manager as the handler's Callback, which Handler consults before its
            // own handleMessage. Any reflection failure is only printed, and the toast is still
            // shown below.
            ReflectUtils.setFieldValue(Handler.class, (Handler) mHandler, "mCallback", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //执行延迟消失任务
        if (toast != null) {
            toast.show();
        }
    }

    private void scheduleCancel() {
        if (handler != null) {
            // Drops pending messages carrying this toast, so repeated triggers keep only the
            // latest cancel.
            handler.removeCallbacksAndMessages(toast);
            Message message = Message.obtain(handler, 1, toast);
            // Toast.getDuration returns the value passed to show(), and it is used here directly
            // as milliseconds.
            long delay = toast.getDuration();
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void cancelToast(Toast toast) {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static class ToastHandler extends Handler {

        private WeakReference<ToastManager> managerRef;

        public ToastHandler(ToastManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (managerRef != null && managerRef.get() != null) {
                        // Only a cleared reference is skipped. The toast carried in the message is
                        // cancelled, even if a newer one has been stored since.
                        managerRef.get().cancelToast((Toast) msg.obj);
                    }
                    break;
            }
        }
    }
}

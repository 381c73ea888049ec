/*
 * Wraps appprefs.PermissionUtils for the screens and builds the dialog shown after a permission is
 * refused. The storage check looks only at the write permission but asks for write and read
 * together under code 10, while camera requests go through PermissionUtils.requestCamera. The
 * dialog's confirm button either repeats one of those requests or opens the app's system settings
 * page.
 */
package com.cydelor.common.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cydelor.appprefs.PermissionUtils;
import com.cydelor.common.dialog.DialogUtil;
import com.cydelor.justshot.R;

/**
 * The screens' permission checks, through appprefs.PermissionUtils: storage is asked for with
 * request code 10, the camera with code 1.
 */
public class PermissionUtil {

    public static boolean hasPermission(Activity activity, String permission) {
        return PermissionUtils.hasPermission(activity, permission);
    }

    /**
     * Not a pure check: when write access is missing it also starts the code 10 request, exactly
     * like requestStoragePermission.
     */
    public static boolean checkStoragePermission(Activity activity) {
        return requestStoragePermission(activity);
    }

    /**
     * True when storage may be written already; otherwise asks for it with code 10.
     */
    public static boolean requestStoragePermission(Activity activity) {
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // False here means only that the request is under way; the grant or refusal arrives later
        // in the activity's onRequestPermissionsResult.
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
        return false;
    }

    public static boolean requestCameraPermission(Activity activity) {
        return PermissionUtils.requestCamera(activity);
    }

    /**
     * Type 1 asks for the camera again and type 2 for storage; types 4 (camera) and 5 (storage)
     * send the user to the app's settings. Cancel closes the dialog, and the screen too when
     * finishOnCancel is set.
     */
    public static void showPermissionDialog(final Activity activity, final int type, final boolean finishOnCancel) {
        final Dialog dialog = DialogUtil.createAlertDialog(activity, null, null, null);
        // Back presses and outside taps cannot close it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        TextView mainText = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirmText = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        if (type == 1) {
            mainText.setText(R.string.request_camera_show_tips);
        } else if (type == 2) {
            mainText.setText(R.string.request_storage_show_tips);
        } else {
            // Any type other than 1 and 2 lands here: 4 gets the camera text and every other
            // value, 5 included, gets the storage text, and the confirm button is relabelled for
            // settings.
            mainText.setText(type == 4 ? R.string.request_setting_camera_permission : R.string.request_setting_storage_permission);
            confirmText.setText(R.string.request_permission_setting);
        }
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the new request or the settings screen starts.
                dialog.dismiss();
                if (type == 1) {
                    requestCameraPermission(activity);
                } else if (type == 2) {
                    requestStoragePermission(activity);
                } else {
                    // Opens this app's details page in system settings, where the permission can
                    // be turned on by hand.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                }
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }
}

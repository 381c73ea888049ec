/*
 * Checks and requests Android runtime permissions for the camera, storage and audio recording.
 * Each request method returns true when the permission is already granted. Otherwise it starts the
 * system dialog with a fixed request code (1 camera, 10 read, 11 write, 4 audio) and returns
 * false. The user's answer arrives later in the Activity's onRequestPermissionsResult, where
 * permissionForRequestCode maps the code back to the permission name.
 */
package com.cydelor.appprefs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 相机、存储及录音权限
 */

public class PermissionUtils {

    /**
     * A null array sends no request; the call is silently skipped.
     */
    public static void requestPermissions(Activity activity, String[] permissions,
                                          int requestCode) {
        if (permissions != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 是否有权限
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 永久拒绝
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        // shouldShowRequestPermissionRationale also returns false before the first request, so a
        // true result here means permanent denial only after the user has been asked at least
        // once.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean requestCamera(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
            }
            // Code 1 maps back to CAMERA in permissionForRequestCode.
            requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    1);

            return false;
        }

        return true;
    }

    public static boolean requestReadStorage(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
            }
            // Code 10 maps back to READ_EXTERNAL_STORAGE.
            requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    10);

            return false;
        }

        return true;
    }

    public static boolean requestWriteStorage(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            }
            // Code 11 maps back to WRITE_EXTERNAL_STORAGE.
            requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    11);

            return false;
        }

        return true;
    }

    public static boolean requestRecordAudio(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO)) {

            }
            // Code 4 maps back to RECORD_AUDIO.
            requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                    4);

            return false;
        }

        return true;
    }

    public static boolean hasCameraAndStoragePermissions(Activity activity){
        // All three must be granted. Evaluation stops at the first missing permission, and nothing
        // is requested.
        return hasPermission(activity, Manifest.permission.CAMERA) &&
               hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
               hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * Two or more codes map to each permission. Any other code returns an empty string.
     */
    public static String permissionForRequestCode(int requestCode) {
        String permission = "";
        // For example, 6 and 10 both give READ_EXTERNAL_STORAGE, 7 gives WRITE_EXTERNAL_STORAGE,
        // and 9 gives "".
        switch (requestCode) {
            case 1:
            case 5:
                permission = Manifest.permission.CAMERA;
                break;
            case 2:
            case 6:
            case 10:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case 3:
            case 7:
            case 11:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 4:
            case 8:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            default:
                break;
        }
        return permission;
    }

}

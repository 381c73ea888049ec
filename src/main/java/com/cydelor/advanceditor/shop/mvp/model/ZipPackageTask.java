/*
 * Downloads a package archive to the package path plus .zip and unpacks it into the parent of the
 * package path, so archive entries land relative to the category folder; the archive is then
 * deleted.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.util.ZipUtil;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ZipPackageTask extends BaseResourceTask {

    public ZipPackageTask(Context context, DownloadCallback callback) {
        super(context, callback);
    }

    @Override
    protected boolean doDownload(Object arg) {
        ShopResourcePackageV2 resource = (ShopResourcePackageV2) arg;
        return downloadAndUnzip(resource);
    }

    protected boolean downloadAndUnzip(ShopResourcePackageV2 resource) {
        boolean result = false;
        String destPath = ShopResourceHelper.getPackagePath(resource);
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        String zipPath = destPath + ".zip";
        result = downloadFile(resource.getPackageurl(), zipPath, true);

        if (result) {
            try {
                // Cuts the package path at its last slash, e.g. <files>/particle/sparkle gives
                // <files>/particle/ as target.
                String unzipPath = destPath.substring(0, destPath.lastIndexOf("/")) + "/";

                result = ZipUtil.unzip(context, zipPath, unzipPath, null);

                File zipFile = new File(zipPath);
                // Deleted whatever unzip returned; an IOException skips the deletion.
                if (zipFile.exists()){
                    zipFile.delete();
                }

            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }
}

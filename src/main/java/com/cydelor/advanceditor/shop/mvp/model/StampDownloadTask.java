/*
 * Installs a category 7 stamp package in steps: download the thumbnail, fetch the package detail
 * if no sticker list is attached, write config.json naming one numbered folder per sticker, then
 * download each sticker image into its folder. Each step runs only if the previous ones succeeded,
 * and full success reloads StampResource and sets a preference flag. Any other category returns
 * false without doing anything. Progress is published once per sticker.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;
import android.util.Log;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.util.EditPrefUtil;
import com.cydelor.advanceditor.shop.ShopResourceRepository;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.shop.mvp.model.info.StickInfo;
import com.cydelor.advanceditor.stamp.StampResource;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDownloadTask extends BaseResourceTask {

    public StampDownloadTask(Context context, DownloadCallback callback) {
        super(context, callback);
        if (CommonUtil.DEBUG) {
            Log.e("StampDownloadRsTask", "create init");
        }
    }

    @Override
    protected boolean doDownload(Object arg) {
        ShopResourcePackageV2 resource = (ShopResourcePackageV2) arg;
        return downloadStamp(resource);
    }

    protected boolean downloadStamp(ShopResourcePackageV2 resource) {
        boolean result = false;
        int category = resource.getCategory();
        if (category == 7) {
            // 下载Thumb
            boolean thumbResult = downloadThumb(resource);
            // 获取数据
            resource = fetchPackage(resource);
            // fetchPackage yields null when the detail request returns none, which leaves result
            // false.
            if (resource != null) {
                result = thumbResult;
                if (result) {
                    result = writeStampConfig(resource);
                }
                if (result) {
                    result = downloadStickers(resource);
                }
                // 刷新本地 Stamp 配置
                if (result) {
                    // Reloads only after every step succeeded, so StampResource reads the new
                    // config.
                    StampResource.reload();
                    EditPrefUtil.setFlag(context, "sFUstampKe");
                }
            }
        }
        return result;
    }

    private boolean downloadThumb(ShopResourcePackageV2 resource) {
        boolean result = false;
        String destFolderPath = ShopResourceHelper.getPackagePath(resource);
        File destFolder = new File(destFolderPath);
        // Creates the package folder that the later steps write into.
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        // Download Thumb
        if (!resource.getEventname().equals("emoji")) {
            // The package named emoji gets no thumbnail and counts as a success.
            String thumbPath = destFolderPath + "/thumb.png";
            result = downloadFile(resource.getImgurl(), thumbPath);
        } else {
            result = true;
        }
        return result;
    }

    private ShopResourcePackageV2 fetchPackage(ShopResourcePackageV2 resource) {
        // Only fetches when no sticker list is attached; the fetched detail replaces the resource
        // but gets the original category set back, and on IOException the original resource is
        // kept.
        if (resource.getStickerThumbList() == null) {
            ShopResourcePackageV2 newResource = resource;
            try {
                int category = resource.getCategory();
                newResource = ShopResourceRepository.getInstance().getPackageDetail(resource.getId());
                newResource.setCategory(category);
            } catch (NullPointerException e) {
            } catch (IOException e) {
                e.printStackTrace();
                newResource = resource;
            }
            resource = newResource;
        }
        return resource;
    }

    /**
     * Write Config File：
     * {
     * "name": "xxx",
     * "list": ["000", "001", "002", ...]
     * }
     *
     * @param resource
     * @return
     */
    private boolean writeStampConfig(ShopResourcePackageV2 resource) {
        boolean result = false;
        String destFolderPath = ShopResourceHelper.getPackagePath(resource);
        int total = resource.getStickerThumbList() != null ? resource.getStickerThumbList().size() : 0;
        // With no stickers no config is written and false is returned, which stops the install.
        if (total != 0) {
            String name = resource.getEventname();
            // Capitalizes the first letter, e.g. "animals" becomes "Animals"; an empty event name
            // throws here.
            name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
            JSONArray list = new JSONArray();
            for (int i = 0; i < total; i++) {
                // Zero-padded to three digits, e.g. 0, 1 and 12 become 000, 001 and 012, matching
                // the folder names downloadStickers creates.
                String key = String.format("%03d", i);
                list.put(key);
            }

            JSONObject object = new JSONObject();
            try {
                object.put("name", name);
                object.put("list", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //write config to file
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(destFolderPath + "/" + "config.json"));
                fos.write(object.toString().getBytes());
                result = true;
            } catch (FileNotFoundException e) {
                result = false;
            } catch (IOException e) {
                result = false;
            } catch (NullPointerException e) {
                result = false;
            } finally {
                CommonUtil.closeSilently(fos);
            }
        }
        return result;
    }

    /**
     * 下载 stamp
     *
     * @param resource
     * @return
     */
    private boolean downloadStickers(ShopResourcePackageV2 resource) {
        List<StickInfo> stickInfos = resource.getStickerThumbList();
        String destFolderPath = ShopResourceHelper.getPackagePath(resource);
        if (stickInfos != null) {
            for (int i = 0; i < stickInfos.size(); i++) {
                // Sticker i goes in a folder padded to three digits, matching the config keys,
                // e.g. index 7 gives <package>/007/stamp.png.
                String destFolder = String.format("%s/%03d", destFolderPath, i);
                File folder = new File(destFolder);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String destFile = String.format("%s/stamp.png", destFolder);// 最后贴图的数据
                // Asks for a copy sized to the screen width; if that fails the original URL is
                // tried, and a second failure is ignored.
                String stampUrl = BitmapServerUtil.getSizedUrl(stickInfos.get(i).getImgurl(), ScreenSizeUtil.getScreenWidth());// 得到最合适的尺寸吧

                if (!downloadFile(stampUrl, destFile)) {
                    downloadFile(stickInfos.get(i).getImgurl(), destFile);
                }
                // Progress is taken before the current sticker counts, so with 4 stickers it reads
                // 0, 25, 50, 75 and never reaches 100 here.
                publishProgress(new Integer[]{(int) ((i * 100.0f) / stickInfos.size())});
            }
        }
        // 单张下载失败不视为整体失败
        return true;
    }

}

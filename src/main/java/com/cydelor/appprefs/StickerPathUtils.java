package com.cydelor.appprefs;

import android.content.Context;

import com.cydelor.asset.AssetFolder;
import com.cydelor.justshot.AppConfig;
import com.cydelor.shop.server.response.Sticker;

import java.io.IOException;

/**
 * Where a sticker's package is: in the app's assets when it ships with the app, else in the
 * download folder.
 */
public class StickerPathUtils {

    public static String getStickerPath(Context context, Sticker sticker) {
        int id = sticker.getRes_id();
        return isAssetSticker(id) ? "sticker/" + id + ".bundle" : AppConfig.defaultPackageTag + "/" + id;
    }

    public static boolean isAssetSticker(int resId) {
        try {
            return AssetFolder.listFolders(AppConfig.getInstance().context, "sticker").contains(resId + ".bundle");
        } catch (IOException e) {
            return false;
        }
    }
}

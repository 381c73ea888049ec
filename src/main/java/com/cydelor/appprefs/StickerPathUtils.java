package com.cydelor.appprefs;

import android.content.Context;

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
            // An asset listing may also name the files inside the folders; the folder is the first part.
            for (String name : AppConfig.getInstance().context.getAssets().list("sticker")) {
                if (name.split("/")[0].equals(resId + ".bundle")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}

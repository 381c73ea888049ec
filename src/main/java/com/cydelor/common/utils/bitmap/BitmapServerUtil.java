package com.cydelor.common.utils.bitmap;

/**
 * Asks the image server for a picture scaled to a width, by the "w" query parameter. The four
 * names are the ones the editor's versions use.
 */
public class BitmapServerUtil {

    public static String resizeUrl(String url, int width) {
        if (url == null || url.isEmpty() || width <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }

    public static String getThumbnailUrl(String url, int width) {
        return resizeUrl(url, width);
    }

    public static String getResizedUrl(String url, int width) {
        return resizeUrl(url, width);
    }

    public static String getSizedUrl(String url, int width) {
        return resizeUrl(url, width);
    }
}

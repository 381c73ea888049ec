package com.cydelor.common.utils.bitmap;

/**
 * Bitmap rotation under the name the render surface uses.
 */
public class BitmapRotateUtil extends BitmapUtil {
}

/*
 * Reads the EXIF orientation tag from JPEG bytes held in memory and turns it into a clockwise
 * rotation of 0, 90, 180 or 270 degrees.
 */
package com.cydelor.appprefs;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The clockwise rotation, in degrees, that a JPEG's EXIF orientation asks for.
 */
public class ImageOrientation {

    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL, and mirrored values such as TRANSPOSE
            // fall to the default, so both give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable bytes or a null array give no rotation instead of an error.
            return 0;
        }
    }
}

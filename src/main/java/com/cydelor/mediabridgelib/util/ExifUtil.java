package com.cydelor.mediabridgelib.util;

import com.cydelor.appprefs.ImageOrientation;

/**
 * The EXIF rotation of a JPEG, under the name the media bridge uses for ImageOrientation.
 */
public class ExifUtil extends ImageOrientation {
}

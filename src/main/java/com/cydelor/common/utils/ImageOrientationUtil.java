package com.cydelor.common.utils;

import com.cydelor.appprefs.ImageOrientation;

/**
 * The EXIF rotation of a JPEG, under the name the render surface uses.
 */
public class ImageOrientationUtil extends ImageOrientation {
}

package com.melnetor.gallery.data;

/**
 * Image type utility class
 */
public class MediaTypeUtils {

    /**
     * Picture type, common picture type
     */
    public static final int IMAGE = 1;
    /**
     * Video type
     */
    public static final int VIDEO = 2;
    /**
     * Time type, a header, used to display the time information of the text
     */
    public static final int DATE = 4;
    /**
     * Own camera type, used to display the display model of the camera page.
     */
    public static final int CAMERA = 8;

    /**
     * Advertisement type
     */
    public static final int AD = 16;

    /**
     * Take different layout formats according to picture types, defaulting to 1 Draw one image
     */
    public static final int DRAW_ONE_IMAGE = 1;

    /**
     * Indicates whether the type is supported: images, videos, dates and the camera entry
     *
     * @param mediaType media type
     * @see #IMAGE
     * @see #VIDEO
     * @see #DATE
     * @see #CAMERA
     **/
    public static boolean isSupportedType(int mediaType) {
        return IMAGE == mediaType || VIDEO == mediaType
                || DATE == mediaType || CAMERA == mediaType;
    }
}

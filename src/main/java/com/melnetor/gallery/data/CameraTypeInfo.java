package com.melnetor.gallery.data;

/**
 * Gallery item that shows the camera entry.
 */
public class CameraTypeInfo extends PhotoInfo {

    /**
     * Has no path, so equals() never matches it with any item.
     */
    public CameraTypeInfo() {
    }

    /**
     * CAMERA is one of the types isSupportedType() accepts.
     */
    @Override
    public int getType() {
        return MediaTypeUtils.CAMERA;
    }
}

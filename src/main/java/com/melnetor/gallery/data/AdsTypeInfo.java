package com.melnetor.gallery.data;

/**
 * Gallery item that holds the place of an advertisement.
 */
public class AdsTypeInfo extends PhotoInfo {

    /**
     * Placeholder entry. Its path is null, so equals() never matches it with another item.
     */
    public AdsTypeInfo() {
    }

    /**
     * Reported as AD, a type that MediaTypeUtils.isSupportedType() rejects.
     */
    @Override
    public int getType() {
        return MediaTypeUtils.AD;
    }
}

/*
 * Wraps a server ResourceInfo as a FontItem for a font that is listed but not yet downloaded. The
 * tag getters return false when no info is set, getTypeface always returns null, and the font name
 * and thumbnail come from the info's event name and thumb URL.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.graphics.Typeface;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

public class FontResourceItem implements FontItem {
    private ResourceInfo resourceInfo = null;

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public boolean isNew() {
        return resourceInfo == null ? false : resourceInfo.isNewTag();
    }

    public boolean isHot() {
        return resourceInfo == null ? false : resourceInfo.isHotTag();
    }

    public boolean isLocked() {
        return resourceInfo == null? false : resourceInfo.isResourceLocked();
    }

    public boolean isConsumption() {
        return resourceInfo == null? false : resourceInfo.isResourceConsumption();
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public boolean isRecommend() {
        return false;
    }

    @Override
    public String getFontName() {
        // Requires resourceInfo to be set; FontAdapter matches list items by this event name.
        return resourceInfo.getEventname();
    }

    @Override
    public String getThumbPath() {
        // Asks BitmapServerUtil for a thumbnail URL sized to the screen width; null when no info
        // is set.
        return resourceInfo != null ? BitmapServerUtil.getThumbnailUrl(resourceInfo.getThumburl(), ScreenSizeUtil.getScreenWidth()) : null;
    }
}

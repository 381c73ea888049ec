/*
 * Value object that pairs an enhancement type code with icon and label resource ids; getEffectName
 * maps codes 1 to 7 to effect names and any other code to "".
 */
package com.cydelor.advanceditor.photoedit.enhance;

/**
 * Enhance item for enhance picture
 */

public class EnhanceItem {

    int type;
    int iconRes;
    int textRes;

    public EnhanceItem(int type, int icon, int text) {
        this.type = type;
        this.iconRes = icon;
        this.textRes = text;
    }

    public String getEffectName() {
        return type == 1 ? "brightness" : (type == 2 ? "vignette" : (type == 3 ? "contrast"
            : type == 4 ? "fade" : type == 5 ? "temperature" : type == 6 ? "saturation" : type == 7 ? "sharpen" : ""));
    }

    public int getType() {
        return type;
    }
}

package com.cydelor.justshot.menu;

import com.cydelor.mediabridgelib.bean.Filter;

/**
 * The edit menu's save control and what it asks its owner.
 */
public class CameraMenu {

    public interface CameraMenuListener {
        Filter getFilter();

        void onSaveClick();

        /** False blocks the save; the owner may show why. */
        boolean isSaveAllowed();
    }
}

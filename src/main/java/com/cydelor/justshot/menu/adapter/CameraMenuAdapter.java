package com.cydelor.justshot.menu.adapter;

import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.mediabridgelib.bean.Filter;

/**
 * A CameraMenuListener that does nothing and allows saving; owners override what they handle.
 */
public class CameraMenuAdapter implements CameraMenu.CameraMenuListener {
    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void onSaveClick() {
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }
}

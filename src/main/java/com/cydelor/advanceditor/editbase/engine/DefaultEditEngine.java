package com.cydelor.advanceditor.editbase.engine;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;

/**
 * The engine of a view that shows the photo as it is; the history is its params'.
 */
public class DefaultEditEngine extends PhotoEditEngine {

    public DefaultEditEngine(EditParams params) {
        super(EditConfig.getInstance().context, params);
    }
}

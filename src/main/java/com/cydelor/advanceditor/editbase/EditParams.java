package com.cydelor.advanceditor.editbase;

import android.graphics.Bitmap;

import com.cydelor.advanceditor.editbase.engine.EditHistory;
import com.cydelor.beautyedit.edit.EditBitmap;

/**
 * The photo being edited, shared by the editor's views and engines, and its history: the result
 * an engine applies is handed to the result holder, which adds it as a history step.
 */
public class EditParams {

    private final EditHistory history = new EditHistory();
    private final Bitmap original;
    private EditBitmap editBitmap;

    public EditParams(Bitmap bitmap) {
        original = bitmap;
        history.setBitmap(bitmap);
        setBitmap(bitmap);
    }

    public EditBitmap getEditBitmap() {
        return editBitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        editBitmap = bitmap == null ? null : new EditBitmap(bitmap, original);
    }

    public EditHistory getResultHolder() {
        return history;
    }

    public EditHistory getHistory() {
        return history;
    }

    /** Ends a comparison that is still showing the original. */
    public void clearEffect() {
        if (editBitmap != null) {
            editBitmap.setShowOrigin(false);
        }
    }

    /** Shows the history's current step again, dropping what was not applied. */
    public void refreshEdit() {
        setBitmap(history.getCompareImage(false));
    }

    public void onRelease() {
        history.clear();
        editBitmap = null;
    }
}

package com.cydelor.justshot.edit;

/**
 * What PhotoEditor reports.
 */
public interface PhotoEditorCallbacks {

    /** onSaved gets the saved file, or null when it could not be written; on the UI thread. */
    interface SaveCallback extends MediaSaver.OnSaveListener {
    }
}

package com.cydelor.justshot.edit;

import android.app.Activity;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.StreamCopier;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves an edited photo: the captured source file becomes a new photo in the camera folder.
 */
public class PhotoEditor {
    private String sourcePath;

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void saveImage(Activity activity, final PhotoEditorCallbacks.SaveCallback callback) {
        final String source = sourcePath;
        MediaSaver.save(activity, AppStorageUtils.getSweetSnapImagePath(System.currentTimeMillis()), new MediaSaver.Writer() {
            @Override
            public boolean write(String path) throws IOException {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(path)) {
                    new StreamCopier().copy(in, out);
                }
                return true;
            }
        }, callback);
    }

    /** Forgets the source; a later save needs setSourcePath again. */
    public void release() {
        sourcePath = null;
    }
}

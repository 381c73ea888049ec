package com.cydelor.asset;

import android.content.Context;

import com.cydelor.appprefs.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A folder of resource files, in the app's assets or, for an absolute path, on disk. Two folders
 * are equal when their roots are.
 */
public class AssetFolder {
    protected Context mContext;
    public String mRoot;

    public AssetFolder(Context context, String root) {
        mContext = context;
        mRoot = root;
    }

    /**
     * The folders directly in an assets folder. Some asset managers also list the folders' files,
     * so each entry's first part is taken once.
     */
    public static List<String> listFolders(Context context, String path) throws IOException {
        Set<String> folders = new LinkedHashSet<>();
        for (String name : context.getAssets().list(path)) {
            folders.add(name.split("/")[0]);
        }
        return new ArrayList<>(folders);
    }

    public String getPath() {
        return mRoot;
    }

    public String getThumbFile() {
        return "thumb.png";
    }

    /** Opens a file by its full path; null when it can't be read. */
    public InputStream openFileInputStream(String path) {
        try {
            if (path.startsWith("/")) {
                return new FileInputStream(path);
            }
            return mContext.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of a file in this folder; null when it can't be read. */
    public String loadStringFile(String name) {
        InputStream in = openFileInputStream(mRoot + "/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new StreamCopier().copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AssetFolder)) return false;
        AssetFolder that = (AssetFolder) o;
        return mRoot != null ? mRoot.equals(that.mRoot) : that.mRoot == null;
    }

    @Override
    public int hashCode() {
        return mRoot != null ? mRoot.hashCode() : 0;
    }
}

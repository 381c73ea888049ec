package com.cydelor.advanceditor.stamp;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.util.FileUtil;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.asset.AssetFolder;
import com.cydelor.particlelib.util.TextResourceReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stamp packs: the ones that ship in the app's assets (assets/stamps/NAME) and the downloaded
 * ones (ResourcePaths.candySelfieDir/stamp_NAME). A pack's config.json lists its stamps, each
 * NNN/stamp.png.
 */
public class StampResource {

    private static List<String> stamps = null;

    public static boolean isBuiltIn(String name) {
        try {
            return AssetFolder.listFolders(EditConfig.getInstance().context, "stamps").contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the packs again on the next getStamps, e.g. after a download installed one. */
    public static synchronized void reload() {
        stamps = null;
    }

    /** Each stamp image, downloaded packs first: a file path, or an asset path. */
    public static synchronized List<String> getStamps() {
        if (stamps == null) {
            stamps = new ArrayList<>();
            File[] dirs = new File(ResourcePaths.candySelfieDir).listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir.getName().startsWith("stamp_")) {
                        addPack(dir.getPath(), FileUtil.readString(dir.getPath() + "/config.json"));
                    }
                }
            }
            try {
                for (String name : AssetFolder.listFolders(EditConfig.getInstance().context, "stamps")) {
                    addPack("stamps/" + name, TextResourceReader.readStringFromAssets(EditConfig.getInstance().context, "stamps/" + name + "/config.json"));
                }
            } catch (IOException e) {
            }
        }
        return stamps;
    }

    private static void addPack(String folder, String config) {
        try {
            JSONArray list = new JSONObject(config).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                stamps.add(folder + "/" + list.getString(i) + "/stamp.png");
            }
        } catch (JSONException | NullPointerException e) {
        }
    }
}

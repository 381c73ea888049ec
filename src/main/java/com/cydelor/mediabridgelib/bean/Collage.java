package com.cydelor.mediabridgelib.bean;

import android.content.Context;

import com.cydelor.asset.AssetFolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collage layout, kept in its own folder. Its config.json gives the picture's width to height
 * ratio ("ratio") and whether the picture is cut to a circle ("circle").
 */
public class Collage extends AssetFolder {
    private JSONObject config;

    public Collage(Context context, String root) {
        super(context, root);
    }

    private JSONObject getConfig() {
        if (config == null) {
            String text = loadStringFile("config.json");
            try {
                config = text == null ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                config = new JSONObject();
            }
        }
        return config;
    }

    public float getRatio() {
        return (float) getConfig().optDouble("ratio", 0.75);
    }

    public boolean isCircle() {
        return getConfig().optBoolean("circle", false);
    }
}

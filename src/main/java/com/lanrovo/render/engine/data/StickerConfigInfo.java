/*
 * Parses a sticker package's JSON Config into levels, a type, and lists of layers, particle
 * effects and 3-D models. It then answers the renderer's type checks and hands out those lists as
 * arrays. All parsing happens once in the constructor. Each field keeps its default until a key
 * overrides it, and the getters only read the parsed state.
 */
package com.lanrovo.render.engine.data;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;
import com.lanrovo.render.engine.util.StickerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Config of a sticker package, a JSON object:
 * <pre>
 * {"type": "normal" | "distort" | "fourGrid" | "pipeLine",
 *  "filter": filter path, "enlargeLevel": 0..0.15, "slimLevel": 0..1, "distortionLevel": -1..1,
 *  "makeup": true when the sticker brings its own face shape, "magicVoice": voice type,
 *  "layers": [{"dir": folder under this one, "filter": filter path, "count": start frame,
 *              "repeat": 0 to play once}],
 *  "particles": [{"name": folder, "type": 0 screen | 1 touch | 2 face, "offset": [x, y]}],
 *  "models": [{"name": folder, "templeLength": length}]}
 * </pre>
 * Layer folders are relative to the folder of the Config. A missing or unreadable Config is a
 * plain sticker with the default levels.
 */
public class StickerConfigInfo {
    /**
     * Defaults for the face levels; enlarge and slim seed the fields below when the Config omits
     * them.
     */
    public static final float PRE_BEAUTY_LEVEL = 0.5f;
    public static final float PRE_WHITE_LEVEL = 0.3f;
    public static final float PRE_ENLARGE_LEVEL = 0.1f;
    public static final float PRE_SLIM_LEVEL = 0.3f;

    private String type = "normal";
    private String filter = null;
    private float enlargeLevel = PRE_ENLARGE_LEVEL;
    private float slimLevel = PRE_SLIM_LEVEL;
    private float distortionLevel = 0f;
    private boolean makeup = false;
    private int magicVoiceType = 0;
    private final List<PipeLineInfo> layers = new ArrayList<>();
    private final List<StickerParticleBeanWrapper> particles = new ArrayList<>();
    private final List<ThreeDimenStickerInfo> models = new ArrayList<>();

    public StickerConfigInfo(Context context, String configPath) {
        String content = StickerUtil.loadStringFromFile(context, configPath);
        // Null or empty text returns before any parsing, leaving all defaults and empty lists.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Keeps the path up to and including its last slash: "stickers/a/config.json" gives
        // "stickers/a/", and a path without a slash gives an empty prefix.
        String dir = configPath.substring(0, configPath.lastIndexOf('/') + 1);
        try {
            JSONObject json = new JSONObject(content);
            type = json.optString("type", type);
            // An absent key leaves the filter null rather than an empty string.
            filter = json.optString("filter", null);
            enlargeLevel = (float) json.optDouble("enlargeLevel", enlargeLevel);
            slimLevel = (float) json.optDouble("slimLevel", slimLevel);
            distortionLevel = (float) json.optDouble("distortionLevel", distortionLevel);
            makeup = json.optBoolean("makeup", false);
            magicVoiceType = json.optInt("magicVoice", 0);
            JSONArray array = json.optJSONArray("layers");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PipeLineInfo info = new PipeLineInfo();
                // getString throws when a layer lacks "dir"; the catch then ends parsing, keeping
                // earlier layers and every value read before.
                info.dir = dir + item.getString("dir");
                info.filter = item.optString("filter", null);
                info.conditionBean.count = item.optInt("count", 0);
                info.conditionBean.repeat = item.optInt("repeat", 0);
                layers.add(info);
            }
            array = json.optJSONArray("particles");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray offset = item.optJSONArray("offset");
                // An offset needs at least two numbers, else getDouble throws and parsing stops;
                // with no offset the wrapper gets null.
                particles.add(new StickerParticleBeanWrapper(item.getString("name"), item.optInt("type", 0),
                        offset == null ? null : new float[]{(float) offset.getDouble(0), (float) offset.getDouble(1)}));
            }
            array = json.optJSONArray("models");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ThreeDimenStickerInfo info = new ThreeDimenStickerInfo();
                info.name = item.getString("name");
                // Models without a temple length default to 1.0.
                info.templeLength = (float) item.optDouble("templeLength", 1.0);
                models.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isNormalSticker() {
        // Every type other than "distort", including unknown ones, counts as normal.
        return !"distort".equals(type);
    }

    /** Four layers, one per cell of a 2x2 grid. */
    public boolean isFourGrid() {
        // A fourGrid type with fewer than four layers is not treated as a grid; extra layers stay
        // in the arrays.
        return "fourGrid".equals(type) && layers.size() >= 4;
    }

    /** Stages shown one after another. */
    public boolean isPipeLine() {
        // pipeLine needs at least one layer.
        return "pipeLine".equals(type) && !layers.isEmpty();
    }

    public boolean isParticleSticker() {
        return !particles.isEmpty();
    }

    public boolean isMakeupEmpty() {
        return !makeup;
    }

    public String getFilterClassName() {
        return filter;
    }

    public float getEnLargeLevel() {
        return enlargeLevel;
    }

    public float getSlimLevel() {
        return slimLevel;
    }

    public float getDistortionLevel() {
        return distortionLevel;
    }

    public int getMagicVoiceType() {
        return magicVoiceType;
    }

    /**
     * Both four-grid getters reuse the layer arrays, so cell i is layer i.
     */
    public String[] getFourGridsStickerDirs() {
        return getPipeLineStickerDirs();
    }

    public String[] getFourGridsFilterClassName() {
        return getPipeLineFilters();
    }

    public String[] getPipeLineStickerDirs() {
        String[] dirs = new String[layers.size()];
        for (int i = 0; i < dirs.length; i++) {
            dirs[i] = layers.get(i).dir;
        }
        return dirs;
    }

    public String[] getPipeLineFilters() {
        String[] filters = new String[layers.size()];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = layers.get(i).filter;
        }
        return filters;
    }

    /**
     * A new array each call, but it holds the same PipeLineInfo objects as the list.
     */
    public PipeLineInfo[] getmPipeLineInfos() {
        return layers.toArray(new PipeLineInfo[0]);
    }

    /**
     * Returns the list field itself, so changes by callers show up here.
     */
    public List<StickerParticleBeanWrapper> getParticleInfos() {
        return particles;
    }

    public ThreeDimenStickerInfo[] getThreeDimenInfos() {
        return models.toArray(new ThreeDimenStickerInfo[0]);
    }
}

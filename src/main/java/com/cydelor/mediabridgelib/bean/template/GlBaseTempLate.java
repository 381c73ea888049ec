/*
 * Describes a GL filter template kept as files under an asset root. loadConfig reads the fragment
 * shader, the vertex shader and a JSON parameter array from that root on demand. The name getters
 * build one LocalizedString from string.json on first use and reuse it. The shader getters and
 * getParamsCount call loadConfig before answering, but getParam reads the array directly, so one
 * of those getters has to run first. equals and hashCode extend the AssetFolder comparison with
 * the shader and parameter fields as they are currently held.
 */
package com.cydelor.mediabridgelib.bean.template;

import android.content.Context;

import com.cydelor.asset.AssetFolder;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlBaseTempLate extends AssetFolder {
    protected static final String PARAM_FILE = "params.json";
    protected static final String THUMB_FILE = "thumb.jpg";
    protected String mVertexShader = null;
    protected String mFragmentShader = null;
    /**
     * Holds the parsed parameters and also serves as loadConfig's loaded marker; it stays null
     * when the parameter text is absent or does not parse as a JSON array.
     */
    protected JSONArray mParamJsonArray = null;
    protected String mName = null;
    protected String mParentName = "";
    /**
     * Created by whichever name getter runs first and shared by all three, so string.json is
     * opened at most once per instance.
     */
    protected LocalizedString mLocalizedName = null;

    public GlBaseTempLate(Context context, String root) {
        super(context, root);
    }

    @Override
    public String getThumbFile() {
        return THUMB_FILE;
    }

    public void setName(String stringName, String parentName) {
        mName = stringName;
        mParentName = parentName;
    }

    public String getName() {
        if (mLocalizedName == null) {
            mLocalizedName = new LocalizedString(mContext, openFileInputStream(mRoot + "/string.json"));
        }
        return mLocalizedName.getString();
    }

    public String getName(Locale locale) {
        if (mLocalizedName == null) {
            mLocalizedName = new LocalizedString(mContext, openFileInputStream(mRoot + "/string.json"));
        }
        // A null locale falls back to the device default locale through getString().
        return (locale != null) ? mLocalizedName.getString(locale) : mLocalizedName.getString();
    }

    /**
     * Get AndroidTemplateEnglishName
     *
     * @return English name
     */
    public String getEnglishName() {
        if (mLocalizedName == null) {
            mLocalizedName = new LocalizedString(mContext, openFileInputStream(mRoot + "/string.json"));
        }
        return mLocalizedName.getString(Locale.ENGLISH);
    }

    public String getParentName() {
        return mParentName;
    }

    /**
     * loadConfig overwrites this value each time it runs while mParamJsonArray is still null, so a
     * set value lasts only once parameters have loaded.
     */
    public void setVertexShader(String vertexShader) {
        mVertexShader = vertexShader;
    }

    public String getVertextShader() {
        loadConfig();
        return mVertexShader;
    }

    public String getFragmentShader() {
        loadConfig();
        return mFragmentShader;
    }

    public int getParamsCount() {
        loadConfig();
        return (mParamJsonArray == null) ? 0 : mParamJsonArray.length();
    }

    public JSONObject getParam(int index) {
        JSONObject jsonObject = null;
        try {
            // An index outside 0 to length-1, or an entry that is not an object, makes
            // getJSONObject throw; the exception is printed and null is returned.
            jsonObject = mParamJsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Synchronized on the instance so two threads cannot interleave the loaded check with the
     * field writes.
     */
    protected synchronized void loadConfig() {
        if (mRoot == null) return;
        // Because the marker is the parameter array, a template whose parameters yield null
        // re-reads both shader files on every call.
        if (mParamJsonArray == null) {
            mFragmentShader = loadStringFile("fragment.fs");
            mVertexShader = loadStringFile("vertex.fs");
            // The fallback vertex shader passes aPosition through as gl_Position and copies
            // aTextureCoord into vTextureCoord for the fragment shader.
            if (mVertexShader == null) {
                mVertexShader = "attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "varying vec2 vTextureCoord;" +
                        "void main() {" +
                        "    gl_Position = aPosition;" +
                        "    vTextureCoord = aTextureCoord;" +
                        "}";
            }
            String paramString = loadStringFile(PARAM_FILE);
            if (paramString != null) {
                try {
                    mParamJsonArray = new JSONArray(paramString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals must agree first; the shader and parameter fields are then compared without
        // calling loadConfig, so a loaded instance and an unloaded one differ.
        if (!super.equals(o)) return false;
        GlBaseTempLate that = (GlBaseTempLate) o;
        if (mVertexShader != null ? !mVertexShader.equals(that.mVertexShader) : that.mVertexShader != null)
            return false;
        if (mFragmentShader != null ? !mFragmentShader.equals(that.mFragmentShader) : that.mFragmentShader != null)
            return false;
        return mParamJsonArray != null ? mParamJsonArray.equals(that.mParamJsonArray) : that.mParamJsonArray == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mVertexShader != null ? mVertexShader.hashCode() : 0);
        result = 31 * result + (mFragmentShader != null ? mFragmentShader.hashCode() : 0);
        result = 31 * result + (mParamJsonArray != null ? mParamJsonArray.hashCode() : 0);
        return result;
    }

}

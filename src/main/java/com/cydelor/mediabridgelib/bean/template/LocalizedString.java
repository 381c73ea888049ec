/*
 * Parses a JSON object of names from a stream the first time a string is requested, keeping a
 * default entry, a zh_CN entry and a string array of thumb dates. getString maps the requested
 * locale to an upper-cased LANGUAGE_COUNTRY code. It returns the zh_CN entry only for ZH_CN and
 * the default entry otherwise. The stream is read and closed during that single load.
 */
package com.cydelor.mediabridgelib.bean.template;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString {
    private Context mContext = null;
    private InputStream mInputStream = null;
    /**
     * Set after the first load attempt whether it succeeded or not, so a failed parse is never
     * retried and the stream is never read twice.
     */
    private boolean mIsLoaded = false;

    private String m_default = null;
    private String m_zh_CN = null;

    private ArrayList<String> m_ThumbDate = new ArrayList<>();

    public LocalizedString(Context context, InputStream in) {
        mContext = context;
        mInputStream = in;
    }


    private void load() {
        if (!mIsLoaded) {
            InputStreamReader reader = null;
            try {
                if (mInputStream != null) {
                    reader = new InputStreamReader(mInputStream);
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[512];
                    int len = 0;
                    while ((len = reader.read(buf)) > 0) {
                        sb.append(buf, 0, len);
                    }
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    m_default = getStringFromJSON(jsonObject, "default", null);
                    // A missing zh_CN key falls back to the default value, which is why m_default
                    // must be read first.
                    m_zh_CN = getStringFromJSON(jsonObject, "zh_CN", m_default);
                    // A missing or non-array key leaves the list empty; entries read before a
                    // failing element stay in it.
                    getStringArrayFromJSON(jsonObject, "m_ThumbDate");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mIsLoaded = true;
        }
    }

    private String getStringFromJSON(JSONObject jsonObject, String key, String defvalue) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException ignored) {
        }
        return defvalue;
    }

    private void getStringArrayFromJSON(JSONObject jsonObject, String key) {
        try {
            JSONArray array = jsonObject.getJSONArray(key);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                String value = array.getString(i);
                m_ThumbDate.add(value);
            }
        } catch (JSONException ignored) {
        }
    }

    public String getString() {
        return getString(Locale.getDefault());
    }

    public String getString(Locale locale) {
        load();
        String language = getLocalLanguage(locale);
        if ("ZH_CN".equals(language)) {
            return m_zh_CN;
        }
        return m_default;
    }

    public String getLocalLanguage(Locale locale) {
        // Locale zh_CN yields "ZH_CN"; a locale with no country, such as plain Chinese, yields
        // "ZH_" and so gets the default string.
        return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_"
                + locale.getCountry().toUpperCase(Locale.getDefault());
    }

    /**
     * Does not trigger load, so the list stays empty until a getString call has run; the live list
     * is returned, not a copy.
     */
    public ArrayList<String> getThumbDate() {
        return m_ThumbDate;
    }
}

/*
 * Static helpers for a camera app. They keep user settings and one-time UI flags in a single
 * private SharedPreferences file, build timestamped or indexed paths for temporary and saved
 * photos, videos and GIFs, and copy files and streams. They also measure the screen and navigation
 * bar, work out camera preview orientation, and decode JPEG bytes into downsampled, rotated
 * ARGB_8888 bitmaps. The path builders share one static TimestampFormatter and format under a lock
 * on it, so names made in the same second get distinct suffixes. getNavigationBarHeight calls
 * getScreenSize and then hasNavigationBar, which reads the emulator key property; decodeBitmap
 * calls decodeSampledBitmap, which calls calcSampleSize.
 */
package com.cydelor.appprefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cydelor.common.storage.StorageConfig;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.bitmap.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppStorageUtils {

    /**
     * Every getSharedPreferences call in this class uses this name with MODE_PRIVATE, so all keys
     * below share one namespace. Renaming it would leave previously stored values behind in the
     * old file.
     */
    private static final String COMMON_SP_NAME = "common_sp";

    public static boolean isEnabled = true;

    /**
     * Copies infile to outfile in 1024-byte chunks. Any IOException is printed and swallowed, so
     * the caller gets no signal, and a partly written outfile can remain. If outfile cannot be
     * opened, the already opened input is still closed in finally.
     */
    public static void copyFile(String infile, String outfile) {

        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(infile);
            out = new FileOutputStream(outfile);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop; each positive count is
            // written out unchanged.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not stop
            // the output from being closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same chunked copy as copyFile, but for streams the caller supplies. Both streams are flushed
     * and closed here in every case, so the caller owns neither afterwards and must not reuse
     * them.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            // Pushes buffered bytes out before the close in finally; any exception from the copy
            // skips this and goes straight to cleanup.
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds "<files dir>/temp_<timestamp>.mp4" from the current clock time. Two calls in the same
     * second get suffixes "_1", "_2" and so on from the shared formatter.
     */
    public static String getTempVideoPath(Context context) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }

        // The formatter holds SimpleDateFormat and a same-second counter, both mutable, so every
        // path builder formats only while holding this lock.
        synchronized (formatter) {
            return context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + "temp_"
                    + formatter.format(System.currentTimeMillis()) + ".mp4";
        }
    }

    /**
     * The name depends only on index, not on time, so a second call with the same index returns
     * the same path. For example, index 2 gives "<files dir>/temp_collage_2.mp4".
     */
    public static String getCollageTempVideoPath(Context context, int index) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator
                + "temp_collage_"
                + index + ".mp4";
    }

    /**
     * Unlike getTempVideoPath, the timestamp comes from dateTaken, so callers control which second
     * the name reflects.
     */
    public static String getTempImagePath(Context context, long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }

        synchronized (formatter) {
            return context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + "temp_"
                    + formatter.format(dateTaken) + ".jpg";
        }
    }

    /**
     * Saved images go under StorageConfig.savePath. The directory is created first if missing, and
     * the result of mkdirs is not checked.
     */
    public static String getSweetSnapImagePath(long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        File saveDir = new File(StorageConfig.savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        synchronized (formatter) {
            // The formatter is shared with the video, GIF and temp builders, so an image and a
            // video named in the same second still differ by their "_n" suffix.
            return StorageConfig.savePath + "/SweetSnap_"
                    + formatter.format(dateTaken) + ".jpg";
        }
    }

    /**
     * Same as getSweetSnapImagePath with an .mp4 extension, sharing its directory creation and
     * suffix counter.
     */
    public static String getSweetSnapVideoPath(long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        File saveDir = new File(StorageConfig.savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        synchronized (formatter) {
            return StorageConfig.savePath + "/SweetSnap_"
                    + formatter.format(dateTaken) + ".mp4";
        }
    }

    /**
     * Same as getSweetSnapImagePath with a .gif extension.
     */
    public static String getSweetSnapGifPath(long dateTaken) {
        if (formatter == null) {
            formatter = new TimestampFormatter("yyyyMMdd_HHmmss");
        }
        File saveDir = new File(StorageConfig.savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        synchronized (formatter) {
            return StorageConfig.savePath + "/SweetSnap_"
                    + formatter.format(dateTaken) + ".gif";
        }
    }

    /**
     * Image counterpart of getCollageTempVideoPath; the same index always yields the same .jpg
     * path.
     */
    public static String getCollageTempImagePath(Context context, int index) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator
                + "temp_collage_"
                + index + ".jpg";
    }

    /**
     * The counter is a plain static int, held only in memory, not stored in preferences, and
     * updated without synchronization.
     */
    public static void incrementCounter() {
        counter++;
    }

    public static int getCounter() {
        return counter;
    }

    public static void resetCounter() {
        counter = 0;
    }

    /**
     * Watermark is on by default until setWatermarkEnabled stores false.
     */
    public static boolean isWatermarkEnabled(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("set_watermark", true);
    }

    public static void setWatermarkEnabled(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_watermark", enabled);
        editor.apply();
    }

    /**
     * Under an Arabic default locale this returns false whatever is stored; elsewhere it reads the
     * stored flag, defaulting to false.
     */
    public static boolean isShowFaceEnabled(Context context) {
        if (AppStorageUtils.isArabicLocale()) {
            return false;
        }

        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("sp_key_showface", false);
    }

    /**
     * Can only turn the flag on. It uses commit, which writes synchronously on the calling thread,
     * while most setters here use apply, which writes in the background.
     */
    public static void setShowFace(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sp_key_showface", true);
        editor.commit();
    }

    /**
     * Records that a photo or video has been saved; only true is ever written by this method.
     */
    public static void setSavedPhotoOrVideo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sp_key_saved_photo_or_video", true);
        editor.apply();
    }

    /**
     * Returns the stored language choice, or 0 when none has been saved.
     */
    public static int getLanguageSetting(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getInt("sp_key_languae_set", 0);
    }

    public static void setLanguageSetting(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("sp_key_languae_set", value);
        editor.apply();
    }

    /**
     * Mirroring defaults to on until setMirrorEnabled stores false.
     */
    public static boolean isMirrorEnabled(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("set_mirror", true);
    }

    public static void setMirrorEnabled(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_mirror", enabled);
        editor.apply();
    }

    /**
     * Quick save defaults to off until setQuickSaveEnabled stores true.
     */
    public static boolean isQuickSaveEnabled(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("set_quick_save", false);
    }

    public static void setQuickSaveEnabled(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_quick_save", enabled);
        editor.apply();
    }

    /**
     * HD quality defaults to on.
     */
    public static boolean isHdQuality(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("set_hd_quality", true);
    }

    public static void setHdQuality(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_hd_quality", enabled);
        editor.apply();
    }

    /**
     * True until markLangNotNew has run once; nothing here sets it back to true.
     */
    public static boolean isLangNew(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("set_lang_isNew", true);
    }

    public static void markLangNotNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_lang_isNew", false);
        editor.apply();
    }

    /**
     * Paired with getFilterItemPath at the end of the class, which returns an empty string if this
     * was never called.
     */
    public static void setFilterItemPath(Context context, String filterItemPath) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filter_item_path", filterItemPath).apply();
    }

    /**
     * The three seekbar levels default to 0.5 here. No dedicated setters are shown; setFloatPref
     * can write the same keys, but its paired getFloatPref defaults to 0.65 instead.
     */
    public static float getBeautyLevel(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getFloat("seekbar_beauty_level", 0.5f);
    }

    public static float getSlimFaceLevel(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getFloat("seekbar_slim_face_level", 0.5f);
    }

    public static float getEnlargeEyeLevel(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getFloat("seekbar_enlarge_eye_level", 0.5f);
    }

    /**
     * Generic int setter on the shared file; read back with getIntPreference using the same key
     * and a caller-chosen default.
     */
    public static void setIntPreference(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * Stores under a key ending in "_v6"; getDefaultSticker falls back to a bundled sticker path
     * when nothing is stored.
     */
    public static void setDefaultSticker(Context context, String defaultSticker) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("default_sticker_v6", defaultSticker).apply();
    }

    public static String getDefaultSticker(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getString("default_sticker_v6", "sticker/2394.bundle");
    }

    /**
     * Read by getDefaultSceneResId, which returns 150 when unset.
     */
    public static void setDefaultSceneResId(Context context, int sceneResId) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("default_scene_res_id_v6", sceneResId).apply();
    }

    public static int getDefaultSceneResId(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getInt("default_scene_res_id_v6", 150);
    }

    /**
     * Read by getDefaultStickerResId, which returns 2394 when unset.
     */
    public static void setDefaultStickerResId(Context context, int stickerResId) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("default_sticker_res_id_v6", stickerResId).apply();
    }

    public static int getDefaultStickerResId(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getInt("default_sticker_res_id_v6", 2394);
    }

    /**
     * Only an Arabic default locale consults the stored flag, which defaults to true; every other
     * locale gets false.
     */
    public static boolean isAutoOpenStickerPage(Context context) {
        if (isArabicLocale()) {
            return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                    getBoolean("auto_open_sticker_page", true);
        }
        return false;
    }

    /**
     * Outside an Arabic locale the call writes nothing, so a value set there cannot change what
     * isAutoOpenStickerPage returns.
     */
    public static void setAutoOpenStickerPage(Context context, boolean autoOpen) {
        if (isArabicLocale()) {
            context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                    edit().putBoolean("auto_open_sticker_page", autoOpen).apply();
        }
    }

    /**
     * Returns false for every context; the argument is not read.
     */
    public static boolean isReserved(Context context) {
        return false;
    }

    public static void setPreUseParticle(Context context, String use) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("pre_use_particle", use).apply();
    }

    /**
     * Returns the stored particle name, or an empty string when setPreUseParticle has not been
     * called.
     */
    public static String getPreUseParticle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("pre_use_particle", "");
    }

    /**
     * Can be read through isPrefOn with the key "open_video_tip", which treats an unset key as
     * true.
     */
    public static void setOpenVideoTip(Context context, boolean open) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("open_video_tip", open).apply();
    }

    /**
     * Can be read through isPrefOn with "sp_key_open_beauty_tip", which treats an unset key as
     * true.
     */
    public static void setOpenBeautyTip(Context context, boolean open) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("sp_key_open_beauty_tip", open).apply();
    }

    /**
     * Defaults to true; it can be written through setBooleanPref with the same key.
     */
    public static boolean isSwitchStickerTip(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("switch_sticker_tip", true);
    }

    /**
     * Note the double underscore in the key; setOpenParticleVideoTip uses the identical spelling,
     * so both stay in step.
     */
    public static boolean isOpenParticleVideoTip(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("open_particle__video_tip", true);
    }

    public static void setOpenParticleVideoTip(Context context, boolean open) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("open_particle__video_tip", open).apply();
    }

    /**
     * Meme tip is shown by default until setOpenMemeTip stores false.
     */
    public static boolean isOpenMemeTip(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("open_meme_tip", true);
    }

    public static void setOpenMemeTip(Context context, boolean open) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("open_meme_tip", open).apply();
    }

    /**
     * Generic boolean read that treats any missing key as true, so a new feature flag is on until
     * something stores false.
     */
    public static boolean isPrefOn(Context context, String key) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /**
     * Generic boolean write; storeBooleanPref does the same thing.
     */
    public static void setBooleanPref(Context context, String key, boolean val) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, val).apply();
    }

    /**
     * One-time setup guarded by "sp_key_filter_init_2_20". The first call stores an empty "new
     * filters" set and marks the guard, and later calls change nothing.
     */
    public static void initFilterNewSet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);

        boolean isInit = sp.getBoolean("sp_key_filter_init_2_20", false);
        if (!isInit) {
            Set<String> newSet = new HashSet<>();
            // The set and the guard are written by two separate apply calls, not one editor.
            sp.edit().putStringSet("sp_key_filter_new_set", newSet)
                    .apply();
            sp.edit().putBoolean("sp_key_filter_init_2_20", true)
                    .apply();
        }
    }

    /**
     * Removes one name from the stored "new filters" set. A name not in the set leaves it
     * unchanged, though the set is still written back.
     */
    public static void removeFilterNewItem(Context context, String filterItem) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);

        // the set returned by SharedPreferences must not be modified, so work on a copy
        Set<String> storedSet = sp.getStringSet("sp_key_filter_new_set", null);
        Set<String> newSet = storedSet == null ? null : new HashSet<>(storedSet);
        if (newSet != null && newSet.contains(filterItem)) {
            newSet.remove(filterItem);
        }

        // If no set was stored, newSet is null; SharedPreferences treats putStringSet with null as
        // removing the key.
        sp.edit().putStringSet("sp_key_filter_new_set", newSet)
                .apply();
    }

    /**
     * True until markFirstSetupVersion225Done stores false.
     */
    public static boolean isFirstSetupVersion225(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("sp_key_is_first_setup_update_version_225", true);
    }

    public static void markFirstSetupVersion225Done(Context context) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_is_first_setup_update_version_225", false).apply();
    }

    /**
     * Defaults to false, unlike setFilterNew's flag, which defaults to true.
     */
    public static void setBeautyNew(Context context, boolean isBeautyNew) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_beauty_new", isBeautyNew).apply();
    }

    public static boolean isBeautyNew(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("sp_key_beauty_new", false);
    }

    public static void setFilterNew(Context context, boolean isFilterNew) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_filter_new", isFilterNew).apply();
    }

    /**
     * Filter "new" badge is on by default until setFilterNew stores false.
     */
    public static boolean isFilterNew(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("sp_key_filter_new", true);
    }

    /**
     * Returns the stored set, or null before initFilterNewSet has run or after the key was
     * removed. The set comes directly from SharedPreferences.
     */
    public static Set<String> getFilterNewSet(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getStringSet("sp_key_filter_new_set", null);
    }

    /**
     * Beauty guide counts as not shown until this stores true.
     */
    public static void setBeautyGuideShown(Context context, boolean isShown) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_beauty_guide_flag", isShown).apply();
    }

    public static boolean isBeautyGuideShown(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("sp_key_beauty_guide_flag", false);
    }

    /**
     * Defaults to false until setFilterStrengthSbShown stores true.
     */
    public static boolean isFilterStrengthSbShown(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("sp_key_filter_strength_sb_show", false);
    }

    public static void setFilterStrengthSbShown(Context context, boolean isShow) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_filter_strength_sb_show", isShow).apply();
    }

    /**
     * Generic float read with a fixed fallback of 0.65 for any key never written.
     */
    public static float getFloatPref(Context context, String key) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getFloat(key, 0.65f);
    }

    public static void setFloatPref(Context context, String key, float val) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putFloat(key, val).apply();
    }


    /**
     * Returns true until markMemeUsed stores false, so true means the meme mode has not been
     * marked used yet.
     */
    public static boolean isMemeUsed(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("meme_use_flag", true);
    }

    /**
     * Same pattern as isMemeUsed: true until markVideoUsed runs.
     */
    public static boolean isVideoUsed(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("video_use_flag", true);
    }

    /**
     * Same pattern: true until markBoomerangUsed runs.
     */
    public static boolean isBoomerangUsed(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("boomerang_use_flag", true);
    }

    /**
     * Writes false, which is what the matching is...Used method reports after first use.
     */
    public static void markMemeUsed(Context context) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit().
                putBoolean("meme_use_flag", false).apply();
    }

    public static void markVideoUsed(Context context) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit().
                putBoolean("video_use_flag", false).apply();
    }

    public static void markBoomerangUsed(Context context) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit().
                putBoolean("boomerang_use_flag", false).apply();
    }

    /**
     * Read-and-clear: the first call sees the default true, writes false and returns true; every
     * later call returns false. A concurrent second call may also see true, because apply writes
     * in the background.
     */
    public static boolean consumeMemeAnimFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        boolean isMemeAnimFlag = sp.getBoolean("meme_anim_flag", true);
        if (isMemeAnimFlag) {
            sp.edit().putBoolean("meme_anim_flag", false).apply();
        }
        return isMemeAnimFlag;
    }

    /**
     * Identical in effect to setBooleanPref.
     */
    public static void storeBooleanPref(Context context, String key, boolean val) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, val).apply();
    }

    /**
     * Same result as isPrefOn: an unset key reads as true.
     */
    public static boolean isPrefOnChecked(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, true);
    }

    /**
     * Returns -1 when saveVersionCode has never run.
     */
    public final static float getVersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("key_version_code", -1);
    }

    public final static String getVersionCodeName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_version_code_name", "");
    }

    /**
     * Stores a fixed constant, not a value read from the package, so the stored code only changes
     * when this constant changes.
     */
    public final static void saveVersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat("key_version_code", 2.9f).apply();
    }

    /**
     * Paired with getVersionCodeName, which returns an empty string until this runs.
     */
    public final static void saveVersionCodeName(Context context, String versionCodeName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("key_version_code_name", versionCodeName).apply();
    }

    /**
     * Returns the stored country code, or an empty string if setCountryCode was never called.
     */
    public final static String getCountryCode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString("country_code", "");
    }

    public final static void setCountryCode(Context ctx, String code) {
        SharedPreferences sp = ctx.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("country_code", code).apply();
    }

    /**
     * Width comes from the display's reported width. Height is the full physical height, including
     * system bars, where the API allows; below API 14 neither branch runs and height stays 0.
     */
    public static ScreenInfo getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = 0;
        // From API 17, getRealMetrics reports the physical pixel height, including system
        // decorations.
        if (Build.VERSION.SDK_INT >= 17) {
            // use getRealMetrics by android api 17
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            height = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            // use getRawHeight to get height, by android reflect
            try {
                // On API 14 to 16, the hidden getRawHeight method is called by reflection.
                Method method = Display.class.getMethod("getRawHeight");
                height = (Integer) method.invoke(display);
            } catch (Exception e) {
                // If reflection fails, falls back to the app-visible height, which excludes
                // decorations.
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                height = metrics.heightPixels;
            }
        }
        ScreenInfo screenSize = new ScreenInfo(width, height);
        Logger.log("getScreenSize", screenSize.toString());
        return screenSize;
    }

    /**
     * Returns 0 in several cases: the visible height equals the real height (API 17+),
     * Check.isSupportedDevice() is false, or no navigation bar is detected. Otherwise it returns
     * the framework's "navigation_bar_height" dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            ScreenInfo screenSize = getScreenSize(context);
            // If the app-visible height matches the physical height, no bar takes space at the
            // bottom, so the height is treated as 0.
            if (dm.heightPixels == screenSize.getHeight()) {
                return 0;
            }
        }
        if (!Check.isSupportedDevice()) {
            return 0;
        }
        if (!hasNavigationBar(context)) {
            return 0;
        }
        int navigationBarHeight = 0;
        // getIdentifier returns 0 when the framework lacks this dimension, which leaves the result
        // at 0.
        int rid = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (rid > 0) {
            // 获取NavigationBar的高度
            navigationBarHeight = context.getResources().getDimensionPixelSize(rid);
        }
        return navigationBarHeight;
    }

    /**
     * Starts from the framework bool "config_showNavigationBar" when it exists, then lets the
     * "qemu.hw.mainkeys" property override it: "1" means no bar and "0" means a bar. If the
     * resource is absent, a bar is assumed exactly when the device has no permanent menu key.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);
            String sNavBarOverride = getQemuMainKeys();
            // Any other property value, including null from getQemuMainKeys, leaves the resource
            // value unchanged.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        }

        // Check for keys
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties class by reflection.
     * Returns null below API 19 or on any failure, and callers treat null as no override.
     */
    private static String getQemuMainKeys() {
        String qemuMainKeys = null;
        if (Build.VERSION.SDK_INT < 19) {
            return null;
        }
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            qemuMainKeys = (String) getMethod.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable th) {
            // property not readable, treat as unset
        }
        return qemuMainKeys;
    }

    /**
     * Pipeline: decode with downsampling, rotate by the orientation ImageOrientation reads from
     * the bytes, then rotate by portraitRotation if the result is taller than wide, and finally
     * make sure it is ARGB_8888. A null from any decode step passes through to the caller.
     */
    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight, int portraitRotation) {
        //sample rate by wh
        Bitmap bitmap = decodeSampledBitmap(data, maxWidth, maxHeight);
        if (null != bitmap) {
            // Rotation follows the orientation stored in the image data, so later width and height
            // checks see the upright image.
            bitmap = BitmapUtil.rotate(bitmap, ImageOrientation.getOrientation(data));
        }

        // rotate portrait images
        if (null != bitmap && bitmap.getWidth() < bitmap.getHeight()) {
            // Only bitmaps still taller than wide after the first rotation get this extra
            // caller-chosen rotation.
            bitmap = BitmapUtil.rotate(bitmap, portraitRotation);
        }

        // ensure ARGB_8888
        if (null != bitmap && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            // The copy is made mutable and the original is recycled, so callers must use only the
            // returned bitmap.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = result;
        }

        return bitmap;
    }

    /**
     * Reads the image dimensions from the bytes first, picks a sample size from them, then decodes
     * once with that size.
     */
    private static Bitmap decodeSampledBitmap(byte[] data, int maxWidth, int maxHeight) {
        Rect dimenRec = BitmapUtil.getImageSize(data);
        int w = dimenRec.width();
        int h = dimenRec.height();
        // Both arguments are pixel counts (width × height), not edge lengths.
        int sampleSize = calcSampleSize(w * h, maxWidth * maxHeight);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // BitmapFactory rounds inSampleSize down to a power of two, so a computed 3 decodes like
        // 2.
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        // ensure ARGB_8888
        if (null != bitmap && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = result;
        }

        return bitmap;
    }

    /**
     * Finds the smallest factor s at which pixels / s² no longer exceeds the limit. Example:
     * 4000×3000 = 12,000,000 against 1920×1080 = 2,073,600; s = 2 gives 3,000,000, still too big,
     * and s = 3 gives 1,333,333, so it returns 3. If the image already fits, it returns 1.
     */
    private static int calcSampleSize(int w, int displaySize) {
        int sampleSize = 1;
        int scale = w;
        while (scale > displaySize) {
            ++sampleSize;
            scale = w / sampleSize / sampleSize;
        }
        return sampleSize;
    }

    /**
     * Writes true; isCollagePreviewBtnNew also defaults to true, so it reads true unless another
     * writer stores false under this key.
     */
    public static void markCollagePreviewBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("sp_key_collage_previewbtn_new_flag", true)
                .apply();
    }

    public static boolean isCollagePreviewBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("sp_key_collage_previewbtn_new_flag", true);
    }

    /**
     * Turns on the "more" button badge that isMoreBtnNew reports; that reader defaults to false.
     */
    public static void markMoreBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("sp_key_more_btn_new_flag", true)
                .apply();
    }

    public static boolean isMoreBtnNew(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_more_btn_new_flag", false);
    }

    /**
     * Turns on the flag isMoreSettingBtnNew reports; it defaults to false.
     */
    public static void markMoreSettingBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("sp_key_more_setting_btn_new_flag", true)
                .apply();
    }

    public static boolean isMoreSettingBtnNew(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_more_setting_btn_new_flag", false);
    }

    /**
     * Writes true under the language button key; it can be read with isPrefOn using the same key.
     */
    public static void markSettingLanguageBtnNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("sp_key_setting_language_btn_new_flag", true)
                .apply();
    }

    /**
     * Reads the current default locale on each call, so a locale change takes effect at the next
     * check. isShowFaceEnabled and both auto-open sticker methods depend on it.
     */
    public static boolean isArabicLocale() {
        // True when the language code is "ar", compared without case.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key has the resource id appended after an underscore; for example, resId 7 reads
     * "sp_key_sticker_use_time_7". It returns 0 when no time was stored.
     */
    public static long getStickerUseTime(Context context, int resId) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(new StringBuffer().append("sp_key_sticker_use_time").append("_").append(resId).toString(), 0);
    }

    /**
     * Writes under the same per-id key that getStickerUseTime reads.
     */
    public static void setStickerUseTime(Context context, long time, int resId) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(new StringBuffer().append("sp_key_sticker_use_time").append("_").append(resId).toString(), time).apply();
    }

    /**
     * Per-id key built like the sticker use time key; it returns 0 when no time was stored.
     */
    public static long getLastJudgeTime(Context context, int resId) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(new StringBuffer().append("sp_key_last_judge_time").append("_").append(resId).toString(), 0);
    }

    public static void setLastJudgeTime(Context context, long time, int resId) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(new StringBuffer().append("sp_key_last_judge_time").append("_").append(resId).toString(), time).apply();
    }

    /**
     * Defaults to false; no setter for this key is shown, though setBooleanPref can write it.
     */
    public static boolean hasShownPushTip(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_push_tip_shown", false);
    }

    /**
     * Defaults to false until setRemoveStickerBy14Days stores true.
     */
    public static boolean isRemoveStickerBy14Days(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_remove_sticer_by_14_days_unused", false);
    }

    public static void setRemoveStickerBy14Days(Context context, boolean remove) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("sp_key_remove_sticer_by_14_days_unused", remove).apply();
    }

    /**
     * Home setting badge is on by default until setHomeSettingNew stores false.
     */
    public static boolean isHomeSettingNew(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_home_setting_new", true);
    }

    public static void setHomeSettingNew(Context context, boolean isNew) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("sp_key_home_setting_new", isNew).apply();
    }

    /**
     * Grid lines are off by default.
     */
    public static boolean isCameraGridlineShown(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("sp_key_camera_gridline_show", false);
    }

    public static void setCameraGridlineShown(Context context, boolean isShow) {
        context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_camera_gridline_show", isShow).apply();
    }

    /**
     * Combines the camera sensor orientation with the display rotation in degrees. If the camera
     * info lookup throws, the starting value of 270 is returned.
     */
    public static int getCameraDisplayOrientation(Context context, int cameraId) {
        int result = 270;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = getDisplayRotationDegrees(context);
            int degrees = rotation;

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // Back camera example: sensor orientation 90 and display rotation 0 give (360 − 90
                // + 0 + 360) % 360 = 270. The extra 360 keeps the sum positive before the modulo.
                result = (360 - info.orientation + degrees + 360) % 360;
            } else { // front-facing
                // Front camera example: sensor orientation 270 and display rotation 90 give (360 −
                // 270 − 90 + 360) % 360 = 0.
                result = (360 - info.orientation - degrees + 360) % 360;
            }
        } catch (Exception e) {
            // Errors are only printed; result keeps its starting value of 270.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the display's Surface rotation constant to 0, 90, 180 or 270 degrees.
     */
    public static int getDisplayRotationDegrees(Context context) {
        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // Any value outside the four Surface constants leaves degrees at 0.
            default:
                break;
        }
        return degrees;
    }

    /**
     * Defaults to true until setLoadPermission stores false.
     */
    public static boolean isLoadPermission(Context context){
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("load_permission",true);
    }

    public static void setLoadPermission(Context context,boolean isPermission){
        SharedPreferences sp = context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("load_permission", isPermission)
                .apply();
    }

    /**
     * Formats timestamps and appends a running suffix when several names fall in the same
     * wall-clock second. It is not synchronized itself; callers lock on the shared instance.
     */
    private static class TimestampFormatter {
        private SimpleDateFormat dateFormat;
        private long lastTimeMillis;
        private int sameSecondCount;

        public TimestampFormatter(String format) {
            // The pattern is formatted with the default locale, because no Locale is passed.
            dateFormat = new SimpleDateFormat(format);
        }

        public String format(long timeMillis) {
            String result;
            Date date = new Date(timeMillis);
            result = dateFormat.format(date);
            // several names within the same second get a running suffix
            if (timeMillis / 1000 == lastTimeMillis / 1000) {
                sameSecondCount++;
                result += "_" + sameSecondCount;
            } else {
                // lastTimeMillis is updated only when a new second starts, so the comparison
                // always uses the first call of the current second.
                lastTimeMillis = timeMillis;
                sameSecondCount = 0;
            }
            return result;
        }
    }

    /**
     * Static in-memory count used by incrementCounter, getCounter and resetCounter.
     */
    private static int counter;
    /**
     * A single shared formatter, so the same-second suffix counts across all path builders,
     * whatever the file type.
     */
    private static TimestampFormatter formatter = new TimestampFormatter("yyyyMMdd_HHmmss");

    public static HashMap<String, String> stringCache = null;
    public static long coldTotalTime = 0;
    public static String coldTotalTimeKey = "cold_total_time";

    /**
     * Returns the path saved by setFilterItemPath, or an empty string when none was saved.
     */
    public static String getFilterItemPath(Context context) {
        return context.getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
                .getString("filter_item_path", "");
    }
}

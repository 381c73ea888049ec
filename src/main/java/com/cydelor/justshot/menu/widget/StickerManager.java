/*
 * Process-wide singleton that holds sticker state: per-id status strings, a key-to-index map, an
 * id-to-sticker lookup, the locked, unlocked and bmg id sets, the used stickers, the selected id
 * and special stickers by key. Most collections are guarded by synchronizing on the collection
 * itself, and both lock sets share the unlockedStickers monitor. Lock, bmg and used state is
 * persisted through LocalStorage under fixed keys: loadLockState merges stored lists in, and
 * saveLockState and saveStickers write them back. downloadSticker is gated by the 14-day check in
 * isUnlockDue and then works on a background thread. addSticker records a sticker as used unless
 * its scene config has 3D elements.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.analytics.Analytics;
import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.IoUtils;
import com.cydelor.appprefs.StreamCopier;
import com.cydelor.appprefs.TaskExecutor;
import com.cydelor.common.storage.LocalStorage;
import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.shop.server.response.Sticker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desp: 记录当前选中的贴纸及贴纸列表的状态
 */
public class StickerManager {
    private static StickerManager instance = null;
    /**
     * Status string per res id; downloadSticker writes "0" for stickers that are not in
     * stickerCache.
     */
    private SparseArray<String> stickerStatus = new SparseArray<>();
    private Map<String, Integer> stickerIndexes = new HashMap<>();
    private SparseArray<Sticker> stickerById = new SparseArray<>();
    /**
     * Set to the fixed id 2394 by downloadSticker and applyServerConfig when the sticker they
     * handle is the selected one.
     */
    public int selectedStickerId;
    /**
     * A HashSet, so contains and remove depend on Sticker's equals and hashCode.
     */
    public Set<Sticker> usedStickers = new HashSet<>();
    /**
     * The selection list that StickerAdapter edits and reads when binding rows.
     */
    public List<Sticker> stickerList = new ArrayList<>();
    /**
     * Both lock sets are guarded by the unlockedStickers monitor. An id in lockedStickers cannot
     * be unlocked until removeLockState drops it.
     */
    public Set<String> unlockedStickers = new HashSet<>();
    public Set<String> lockedStickers = new HashSet<>();
    public boolean enabled = true;
    public int currentIndex = -1;

    public int defaultLimit = 150;

    public int pendingIndex = -2;

    /**
     * Key used by the default special-sticker get and put; setDefaultKey changes which entry those
     * methods touch.
     */
    private String defaultKey = "recommend";
    private Map<SpecialSticker, Long> stickerTimes;
    public ArrayMap<String, SpecialSticker> specialStickers = new ArrayMap<>();
    public Set<String> bmgStickers = new HashSet<>();

    private List<Sticker> stickerCache = new ArrayList<>();

    /**
     * Created on the first call; every later caller gets the same instance.
     */
    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * Status per sticker id. The map is recreated here if it is null; reset() only empties it, so a
     * write after reset starts from an empty map.
     */
    public void putStickerStatus(Integer id, String status) {
        if (stickerStatus == null) {
            stickerStatus = new SparseArray<>();
        }
        synchronized (stickerStatus) {
            stickerStatus.put(id, status);
        }
    }

    /**
     * Returns null for an id that has never been stored.
     */
    public String getStickerStatus(Integer id) {
        if (stickerStatus == null) {
            stickerStatus = new SparseArray<>();
        }
        synchronized (stickerStatus) {
            return stickerStatus.get(id);
        }
    }

    public List<Sticker> getStickerCache() {
        return stickerCache;
    }

    public void setStickerCache(List<Sticker> stickerCache) {
        this.stickerCache = stickerCache;
    }

    public void putStickerIndex(String stickerKey, Integer index) {
        synchronized (stickerIndexes) {
            stickerIndexes.put(stickerKey, index);
        }
    }

    /**
     * On a miss, reports an "error_sticker_download" analytics event with the key and type, then
     * returns -1 rather than null. The -1 is not stored, so each later miss for the same key
     * reports again.
     */
    public Integer getStickerIndex(Context context, String stickerKey, int type) {
        synchronized (stickerIndexes) {
            Integer result = stickerIndexes.get(stickerKey);
            if (result == null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("error_sticker_id", stickerKey);
                params.put("error_sticker_type", type + "");
                Analytics.onEvent(context, "error_sticker_download", params);
                result = -1;
            }
            return result;
        }
    }

    /**
     * Ignored for ids that are currently locked.
     */
    public void unlockSticker(String stickerId) {
        synchronized (unlockedStickers) {
            if (!lockedStickers.contains(stickerId)) {
                unlockedStickers.add(stickerId);
            }
        }
    }

    public void addBmgSticker(String stickerId) {
        synchronized (bmgStickers) {
            if (!bmgStickers.contains(stickerId)) {
                bmgStickers.add(stickerId);
            }
        }
    }

    /**
     * Moves the id from unlocked to locked; after this, unlockSticker has no effect on it.
     */
    public void lockSticker(String stickerId) {
        synchronized (unlockedStickers) {
            unlockedStickers.remove(stickerId);
            lockedStickers.add(stickerId);
        }
    }

    public void removeLockState(String stickerId) {
        synchronized (unlockedStickers) {
            unlockedStickers.remove(stickerId);
            lockedStickers.remove(stickerId);
        }
    }

    public void putStickerById(Integer id, Sticker sticker) {
        synchronized (stickerById) {
            stickerById.put(id, sticker);
        }
    }

    public Sticker getStickerById(Integer stickerId) {
        synchronized (stickerById) {
            return stickerById.get(stickerId);
        }
    }

    /**
     * Clears only the statuses and currentIndex; the selection, lock sets, index map and used
     * stickers are kept.
     */
    public void reset() {
        if (stickerStatus != null) {
            synchronized (stickerStatus) {
                stickerStatus.clear();
            }
        }
        currentIndex = -1;
    }

    /*
     * 使用key来分别存储特殊贴纸的状态
     */
    public SpecialSticker getDefaultSpecialSticker() {
        return getSpecialSticker(defaultKey);
    }

    public SpecialSticker getSpecialSticker(String key) {
        synchronized (specialStickers) {
            return specialStickers.get(key);
        }
    }

    /**
     * Takes two monitors, the instance and the map, in that order.
     */
    public synchronized void putSpecialSticker(SpecialSticker sticker, String key) {
        synchronized (specialStickers) {
            this.specialStickers.put(key, sticker);
        }
    }

    public synchronized void putDefaultSpecialSticker(SpecialSticker sticker) {
        putSpecialSticker(sticker, defaultKey);
    }

    public void setDefaultKey(String key) {
        defaultKey = key;
    }

    /**
     * Created lazily as a synchronized map. Iterating it still requires the caller to synchronize
     * on the returned map.
     */
    public Map<SpecialSticker, Long> getStickerTimes() {
        if (stickerTimes == null) {
            stickerTimes = Collections.synchronizedMap(new android.support.v4.util.ArrayMap<SpecialSticker, Long>());
        }
        return stickerTimes;
    }

    /**
     * Overwrites sticker.time with a "yyyy-MM-dd HH:mm:ss" stamp even when the sticker is already
     * recorded. The null fallback uses the used count plus one: with 3 used stickers, the time
     * becomes "4".
     */
    public synchronized void addSticker(Sticker sticker
            , OnStickerSelectedListener selectedListener) {
        sticker.time = getCurrentTime();
        if (sticker.time == null) {
            sticker.time = (usedStickers.size() + 1) + "";
        }

        boolean contain = usedStickers.size() > 0 && usedStickers.contains(sticker);

        // The && short-circuits, so the scene config is read only for stickers not already used. A
        // sticker whose config has 3D elements is never added or persisted.
        if (!contain && !applyServerConfig(sticker, selectedListener)) {
            usedStickers.add(sticker);
            saveStickers();
        }
    }

    /**
     * Does not persist the change; call saveStickers to store it.
     */
    public void removeUsedSticker(Sticker sticker) {
        if (usedStickers.size() > 0) {
            usedStickers.remove(sticker);
        }
    }

    /*
     * 存储用过的贴纸
     */
    public void saveStickers() {
        // Copies the set into a list and stores it under "sticker". Any exception is logged, not
        // thrown.
        try {
            List<Sticker> temp = new ArrayList<>();
            temp.addAll(usedStickers);
            LocalStorage.getInstance(AppConfig.getInstance().context).put("sticker", temp);
        } catch (Exception e1) {
            Logger.d("StickerBeanUtil", e1.getMessage());
        }
    }

    public void saveLockState() {
        // Stores the three id sets under "locked_sticker", "unlocked_sticker" and "bmg_sticker".
        // An exception skips the remaining writes.
        try {
            List<String> lock = new ArrayList<>();
            lock.addAll(lockedStickers);
            LocalStorage.getInstance(AppConfig.getInstance().context).put("locked_sticker", lock);

            List<String> unlock = new ArrayList<>();
            unlock.addAll(unlockedStickers);
            LocalStorage.getInstance(AppConfig.getInstance().context).put("unlocked_sticker", unlock);

            List<String> bmgs = new ArrayList<>();
            bmgs.addAll(bmgStickers);
            LocalStorage.getInstance(AppConfig.getInstance().context).put("bmg_sticker", bmgs);
        } catch (Exception e1) {
            Logger.d("StickerBeanUtil", e1.getMessage());
        }
    }

    public String getCurrentTime() {
        Date currentTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(currentTime);
    }

    /**
     * Adds stored ids to the existing sets rather than replacing them. Keys with no stored list
     * are skipped.
     */
    public void loadLockState() {
        List<String> lockedCache = LocalStorage.getInstance(AppConfig.getInstance().context)
                .getList("locked_sticker", String.class);
        if (lockedCache != null) {
            lockedStickers.addAll(lockedCache);
        }

        List<String> unlockCache = LocalStorage.getInstance(AppConfig.getInstance().context)
                .getList("unlocked_sticker", String.class);
        if (unlockCache != null) {
            unlockedStickers.addAll(unlockCache);
        }

        List<String> bmgCache = LocalStorage.getInstance(AppConfig.getInstance().context)
                .getList("bmg_sticker", String.class);
        if (bmgCache != null) {
            bmgStickers.addAll(bmgCache);
        }
    }

    public boolean downloadSticker(final Context context
            , final Sticker sticker, final OnStickerSelectedListener listener) {
        // isUnlockDue is called with update true here, so even a false result records the judge
        // time and blocks another check for 24 hours.
        boolean lockCanRemoved = isUnlockDue(context, sticker, true);
        if (!lockCanRemoved) {
            return false;
        }
        // Runs after this method returns true, so the status, directory and selection changes
        // happen later, on the executor's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Sticker> cache = getStickerCache();
                if (cache == null || !cache.contains(sticker)) {
                    putStickerStatus(sticker.getRes_id(), "0");
                }
                DownloadUtils.createDir(AppConfig.defaultPackageTag + "/" + sticker.getRes_id());
                // If the sticker is the selected one, the selection moves to 2394 and the listener
                // is told, on the executor's thread.
                if (StickerManager.getInstance().selectedStickerId == sticker.getRes_id()) {
                    StickerManager.getInstance().selectedStickerId = 2394;
                    if (listener != null) {
                        listener.onSelected(2394);
                    }
                }
            }
        });
        return lockCanRemoved;
    }

    /**
     * Returns false for a null context, a null sticker, or when the storage switch is off. A
     * sticker is judged at most once per 24 hours. For example, if it was last judged at time T, a
     * call at T plus 23 hours returns false without reading the use time.
     */
    public boolean isUnlockDue(Context context, Sticker sticker, boolean update) {

        boolean lockCanRemoved = false;
        if (null != context && null != sticker) {
            //  开关

            if (AppStorageUtils.isRemoveStickerBy14Days(context)) {
                int stickerId = sticker.getRes_id();
                long currentTime = System.currentTimeMillis();
                long lastJudgeTime = AppStorageUtils.getLastJudgeTime(context, stickerId);
                //  一天只判断一次
                if (0 == lastJudgeTime || currentTime >= lastJudgeTime + 24 * 60 * 60 * 1000) {
                    // A use time of 0 never qualifies. 14 days is 1,209,600,000 ms, which still
                    // fits in an int, so the multiplication does not overflow.
                    long usedTime = AppStorageUtils.getStickerUseTime(context, stickerId);
                    //  距使用时间已超过14天
                    if (0 != usedTime && currentTime >= usedTime + 14 * 24 * 60 * 60 * 1000) {
                        lockCanRemoved = true;
                    }
                    // The judge time is written whenever a check ran, whether the result is true
                    // or false.
                    if (update) {
                        AppStorageUtils.setLastJudgeTime(context, currentTime, stickerId);
                    }
                }
            }
        }
        return lockCanRemoved;
    }

    /**
     * Returns true only when "elements_3d" is a non-empty array whose first entry is not JSON
     * null. An empty or invalid config gives false.
     */
    private boolean hasElements3d(String serverConfig) {
        boolean hasElements3d = false;
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                JSONObject objConfig = new JSONObject(serverConfig);
                JSONArray elements3dJsonArray = objConfig.optJSONArray("elements_3d");
                if (null != elements3dJsonArray
                        && elements3dJsonArray.length() > 0
                        && !elements3dJsonArray.isNull(0)) {
                    hasElements3d = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return hasElements3d;
    }

    /**
     * Returns true when the sticker's scene config has 3D elements. In that case, if the sticker
     * is selected, the selection switches to 2394 and the listener is told.
     */
    public boolean applyServerConfig(Sticker sticker
            , OnStickerSelectedListener listener) {
        boolean has3dData = false;
        if (null != sticker) {
            readSceneFile(sticker, "serverConfig");
            String config = readSceneFile(sticker, Sticker.CONFIG_NAME);
            has3dData = hasElements3d(config);
            if (has3dData && getInstance().selectedStickerId == sticker.getRes_id()) {
                StickerManager.getInstance().selectedStickerId = 2394;
                if (listener != null) {
                    listener.onSelected(2394);
                }
            }
        }
        return has3dData;
    }

    /**
     * Reads defaultPackageTag/resId/Scene/fileName. The whole file is copied into memory, then
     * decoded with the platform default charset. Returns null when the file is missing or a read
     * fails, and an empty string for an empty file.
     */
    public String readSceneFile(Sticker sticker, String fileName) {
        String content = null;
        if (null != sticker) {
            AppConfig instance = AppConfig.getInstance();
            String pathName = instance.defaultPackageTag + "/" + sticker.getRes_id() + "/Scene/" + fileName;
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            InputStreamReader bufreader = null;
            try {
                fileInputStream = new FileInputStream(pathName);
                outputStream = new ByteArrayOutputStream();
                StreamCopier streamCopier = new StreamCopier();
                streamCopier.copy(fileInputStream, outputStream);
                inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                bufreader = new InputStreamReader(inputStream);
                char[] charBuffer = new char[512];
                int size = 0;
                StringBuilder builder = new StringBuilder();
                // Reads in 512-char chunks until read returns -1; a 1300-char file arrives as 512,
                // 512 and 276.
                while ((size = bufreader.read(charBuffer)) > 0) {
                    builder.append(charBuffer, 0, size);
                }
                content = builder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Every stream is closed whatever failed, reader first, file last.
                IoUtils.closeQuietly(bufreader);
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
                IoUtils.closeQuietly(fileInputStream);
            }
        }
        return content;
    }

    public interface OnStickerSelectedListener {
        void onSelected(int newStickerId);
    }
}

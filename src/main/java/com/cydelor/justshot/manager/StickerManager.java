/*
 * Downloads sticker archives, unpacks them as 7z or zip depending on the file suffix, and reports
 * progress, success and failure to a per-call DownloadCallback and to registered StickerListeners.
 * A 2500 ms minimum display time runs from markDownloadStart: success is posted only after the
 * remaining time, and a 100% progress report is replaced by random partial values until then. init
 * must run first; until it does, listeners, startTimes and percentages are null and the listener
 * and timing methods do nothing. The manager also holds the currently selected Sticker for the
 * magic checks.
 */
package com.cydelor.justshot.manager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.cydelor.appprefs.StickerPathUtils;
import com.cydelor.common.network.download.DownloadCallback;
import com.cydelor.common.network.download.Downloader;
import com.cydelor.common.network.download.ProgressListener;
import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.util.StickerFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerManager {
    private static StickerManager instance;

    private Handler handler;
    private Context context;
    private List<StickerListener> listeners;
    /**
     * Last percent reported per key, used as the floor for the random progress values shown while
     * the minimum time has not passed.
     */
    private ArrayMap<String, Integer> percentages;
    /**
     * Start time in milliseconds per key, written by markDownloadStart and read by
     * getRemainingDelay.
     */
    private ArrayMap<String, Long> startTimes;
    private Sticker sticker;

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public boolean isMagicSticker() {
        return sticker != null && 1 == sticker.getMagic_type();
    }

    /**
     * Reads the voice type from the Config file under the selected sticker's Scene folder. Returns
     * 0 when no sticker is set, and needs the context from init.
     */
    public int getMagicVoiceType2() {
        if (null == sticker) {
            return 0;
        }
        String scenePath = StickerPathUtils.getStickerPath(context, sticker);
        StickerConfigInfo info = new StickerConfigInfo(context, scenePath + "/Scene/Config");
        return info.getMagicVoiceType();
    }


    public void init(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        startTimes = new ArrayMap<>();
        percentages = new ArrayMap<>();
    }

    public void addListener(StickerListener l) {
        if (null != listeners) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(StickerListener l) {
        if (null != listeners) {
            synchronized (listeners) {
                listeners.remove(l);
            }
        }
    }

    public void downloadSticker(final String key, final String realOutPath, final String zipFileName, final DownloadCallback callback) {
        // The archive path joins realOutPath and zipFileName with no separator, while extraction
        // targets realOutPath + "/".
        final String zipPath = realOutPath + zipFileName;
        // Recorded before the download starts, so the 2500 ms window covers download plus
        // unpacking.
        markDownloadStart(key);
        Downloader.download(key, zipPath, new DownloadCallback() {
            // Routes the unpack result to onDownloadSuccess with the extracted path, or to
            // onDownloadFail with error code 100.
            private DownloadUtils.UnzipCallback innerCallback = new DownloadUtils.UnzipCallback() {
                @Override
                public void onSuccess(String outputFile) {
                    onDownloadSuccess(key, outputFile, callback);
                }

                @Override
                public void onFailure(String inputFile, String errorString) {
                    onDownloadFail(key, inputFile, 100, errorString, callback);
                }
            };

            @Override
            public void onSuccess(String url) {
                Logger.log("StickerManager", "download success realOutPath:" + realOutPath);
                // not enough free space to unpack the sticker
                if (StickerFileUtils.getAvailableStorage() < 10) {
                    // The key is passed as the input file here, as in the network-failure branch.
                    onDownloadFail(key, key, 100, "", callback);
                    return;
                }
                // With an empty zipFileName nothing is extracted, and neither success nor failure
                // is reported.
                if (!TextUtils.isEmpty(zipFileName)) {
                    if (zipFileName.endsWith(SevenZUtils.ZipType.SEVEN_Z.getType())) {
                        SevenZUtils.extract(zipPath, realOutPath + "/", innerCallback);
                    } else {
                        StickerFileUtils.unzip(zipPath, realOutPath + "/", innerCallback);
                    }
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                onDownloadFail(key, key, errorCode, msg, callback);
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(String downloadUrl, long progress, long sum) {
                onDownloadProgress(downloadUrl, progress, sum);
            }
        });
    }

    /**
     * Receives events for one download key. A null key matches nothing in matchesKey.
     * onDownloadFail does not use that filter and calls onError on every listener.
     */
    public abstract static class StickerListener {
        private String key;

        public String getKey() {
            return key;
        }

        public boolean matchesKey(String key) {
            return null != getKey() && getKey().equals(key);
        }

        public StickerListener(String key) {
            super();
            this.key = key;
        }

        public abstract void onProgress(String key, int percent);

        public abstract void onError(String key, int errorCode, String msg);

        public abstract void onSuccess(String key);
    }

    /**
     * The Handler is created on first use with the no-argument constructor, so it binds to the
     * Looper of the thread that first calls this.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public void onDownloadSuccess(final String key, final String outputFile, final DownloadCallback callback) {
        // Example: started at t=0 and unpacked at t=1000 gives diff=1500, so delivery waits 1500
        // ms. Finishing at t=3000 gives diff=-500, which is posted with 0 delay.
        final long diff = getRemainingDelay(key);
        Logger.log("StickerManager", "download url=" + key + ",diff=" + diff);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess(outputFile);
                }
                if (null != listeners) {
                    for (StickerListener l : listeners) {
                        if (l.matchesKey(key)) {
                            // A final 100 is sent only when there was a wait, because progress was
                            // held below 100 during that wait.
                            if (diff > 0) {
                                l.onProgress(key, 100);
                            }
                            Logger.log("StickerManager", "onSuccess,时间到了=" + diff);
                            l.onSuccess(key);
                            // Removed only after a matching listener has been notified. diff was
                            // captured earlier, so listeners later in the loop are unaffected.
                            clearDownloadStart(key);
                        }
                    }
                }
            }
        }, diff < 0 ? 0 : diff);
    }

    public void onDownloadProgress(String downloadUrl, long progress, long sum) {
        // Skips the update when sum is 0 or negative, which also avoids dividing by zero.
        if (null == listeners || listeners.isEmpty() || sum <= 0) {
            return;
        }
        for (StickerListener l : listeners) {
            if (null == l) {
                continue;
            }
            if (l.matchesKey(downloadUrl)) {
                if (null == percentages) {
                    return;
                }
                // Example: progress 512 of sum 1024 gives 50.
                int newPercent = (int) (progress * 1f / sum * 100);
                // while the minimum display time has not passed, report a random partial progress
                if (newPercent >= 100 && getRemainingDelay(downloadUrl) > 0) {
                    int percent = 0;
                    if (null != percentages.get(downloadUrl)) {
                        percent = percentages.get(downloadUrl);
                    }
                    // Example: a stored 60 gives dxp 40, so the new value is 60 plus 0..19. With
                    // dxp 2 or 3, nextInt(1) returns 0 and the percent stays the same.
                    int dxp = 100 - percent;
                    if (dxp <= 1) {
                        // Once the stored value reaches 99, the loop stops, so no listener gets
                        // this update.
                        break;
                    }
                    Random random = new Random();
                    newPercent = percent + random.nextInt(dxp / 2);
                    Logger.log("StickerManager", "onProgress,newPercent=" + newPercent);
                }
                percentages.put(downloadUrl, newPercent);
                l.onProgress(downloadUrl, newPercent);
            }
        }
    }

    public void onDownloadFail(String key, String inputFile, int errorCode, String msg, final DownloadCallback callback) {
        // The start time is cleared before anyone is notified, so a retry starts a fresh window.
        clearDownloadStart(key);
        if (null != callback) {
            callback.onFailure(inputFile, errorCode, msg);
        }
        if (null != listeners) {
            if (!listeners.isEmpty()) {
                for (StickerListener l : listeners) {
                    if (l != null) {
                        l.onError(key, errorCode, msg);
                    }
                }
            }
        }
    }

    public void markDownloadStart(String url) {
        if (null != startTimes) {
            synchronized (startTimes) {
                startTimes.put(url, System.currentTimeMillis());
            }
        }
    }

    public long getRemainingDelay(String url) {
        // Milliseconds left of the 2500 ms window. It is negative once the window has passed, and
        // 0 when no start time was recorded (e.g. start at t=0, now t=800 gives 1700).
        return null == startTimes || null == startTimes.get(url) ? 0 : 2500 - (System.currentTimeMillis() - startTimes.get(url));
    }

    public void clearDownloadStart(String key) {
        if (null != startTimes) {
            synchronized (startTimes) {
                startTimes.remove(key);
            }
        }
    }
}

/*
 * Loads the device's photo and video folders into bucket lists on a background task, then notifies
 * registered listeners on the main thread. getInstance hands out one shared loader per process,
 * built from the application context. load starts an AsyncTask whose doInBackground fills a fresh
 * list and publishes it with one write to the volatile buckets field, so getBuckets, findBucket
 * and findAllBucket see either the old list or the new one. Each load puts a combined bucket with
 * id -4097 first, and loadFlags picks images (bit 0x1), videos (bit 0x10) or both.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.os.AsyncTask;

import com.cydelor.gallery.R;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BucketLoader {

    public interface OnLoadListener {
        void onBucketsLoaded(BucketLoader loader);
    }

    private ArrayList<OnLoadListener> listeners = null;
    private volatile List<GalleryUtil.BucketInfo> buckets = null;
    private Context context = null;
    /**
     * 17 is 0x11, so both image and video buckets load unless setLoadFlags changes it; the flags
     * are read when each task runs, not when load is called.
     */
    private int loadFlags = 17;

    private BucketLoader(Context context) {
        // Keeps the application context so the long-lived shared loader holds no activity.
        this.context = context.getApplicationContext();
        listeners = new ArrayList<>();
    }

    public void setLoadFlags(int flags) {
        this.loadFlags = flags;
    }

    /**
     * Only the first caller's context is used; later calls return the same loader whatever context
     * they pass.
     */
    public static BucketLoader getInstance(Context context) {
        if (instance == null)
            instance = new BucketLoader(context);

        return instance;
    }

    public List<GalleryUtil.BucketInfo> getBuckets() {
        return buckets;
    }

    /**
     * Scans a local copy of the reference, so a load finishing meanwhile cannot swap the list
     * mid-loop; returns null before the first load or when no id matches.
     */
    public GalleryUtil.BucketInfo findBucket(int bucketId) {
        GalleryUtil.BucketInfo target = null;
        List<GalleryUtil.BucketInfo> current = buckets;
        if (current == null)
            return null;
        for (GalleryUtil.BucketInfo info : current) {
            if (bucketId == info.bucketId) {
                target = info;
                break;
            }
        }

        return target;
    }

    public GalleryUtil.BucketInfo findAllBucket() {
        if (buckets != null) {
            for (GalleryUtil.BucketInfo info : buckets) {
                if (info.bucketId == -4097)
                    return info;
            }
        }

        return null;
    }

    private static BucketLoader instance = null;

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(OnLoadListener listener) {
        listeners.remove(listener);
    }

    public void load() {
        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, Object> {
        LoadTask() {
        }

        @Override
        protected Object doInBackground(Void... params) {
            Logger.begin("bug");
            // Each load fills a new list and replaces the previous one only once it is complete.
            List<GalleryUtil.BucketInfo> loaded = new ArrayList<>();

            // Maps each folder's bucket id to its bucket; the GalleryUtil loaders fill it while
            // also adding to totalBucket.
            Map<Integer, GalleryUtil.BucketInfo> photos = new HashMap<>();
            GalleryUtil.BucketInfo totalBucket = new GalleryUtil.BucketInfo();
            // loadImageBuckets sets these too; a load of videos alone needs them for findAllBucket
            totalBucket.bucketId = -4097;
            totalBucket.displayName = context.getString(R.string.gallery_string_allphoto_bucketname);
            // bit 0x1: images, bit 0x10: videos
            if ((loadFlags & 1) != 0)
                GalleryUtil.loadImageBuckets(context, photos, totalBucket);

            if ((loadFlags & 0x10) != 0)
                GalleryUtil.loadVideoBuckets(context.getContentResolver(), photos, totalBucket);

            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            // all photos
            Collections.sort(totalBucket.photos);
            // Empty when no flag bit is set or there is no media, and the cover then stays unset.
            if (!totalBucket.photos.isEmpty()) {
                PhotoInfo cover = totalBucket.photos.get(0);
                if (cover != null) {
                    totalBucket.coverPhoto = cover;
                    totalBucket.coverPath = cover.path;
                }
            }

            loaded.add(totalBucket);

            // HashMap order, so folder buckets follow the combined bucket in no fixed order.
            for (Map.Entry<Integer, GalleryUtil.BucketInfo> entry : photos.entrySet()) {
                GalleryUtil.BucketInfo bucket = entry.getValue();
                Collections.sort(bucket.photos);
                // Each bucket in the map is expected to hold at least one photo; an empty list
                // makes get(0) throw.
                PhotoInfo cover = bucket.photos.get(0);
                if (cover != null) {
                    bucket.coverPhoto = cover;
                    bucket.coverPath = cover.path;
                }

                loaded.add(bucket);
            }

            // One volatile write publishes the finished list to readers on other threads.
            buckets = loaded;
            Logger.end("bug");

            return null;
        }

        @Override
        protected void onPostExecute(Object params) {
            super.onPostExecute(params);
            // Runs on the main thread after the load; null entries added through addListener are
            // skipped here.
            for (OnLoadListener listener : listeners) {
                if (listener != null)
                    listener.onBucketsLoaded(instance);
            }
        }

    }

    /**
     * Non-null listeners are added once; null is appended on each call and ignored at dispatch.
     */
    public void addListener(OnLoadListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        } else {
            listeners.add(listener);
        }

    }
}

/*
 * Collects gallery options in a GalleryConfig through chained setters and passes it to a started
 * activity by key, not inside the Intent. startForResult stores the config in a static map under
 * the current uptime in milliseconds and puts that key in the Intent as "uniquekey". The receiving
 * side looks the config up with getPending and drops it with removePending; entries stay in the
 * map until that call.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.HashMap;
import java.util.Map;

public class GalleryRequest<ResourceType> {
    /**
     * A plain static HashMap, shared by every request in the process.
     */
    private static Map<Long, GalleryConfig> pendingRequests = new HashMap<>();
    private GalleryConfig request = null;

    private GalleryRequest(GalleryConfig bundle) {
        super();
        request = bundle;
    }

    public static boolean removePending(Long key) {
        GalleryConfig ret = pendingRequests.remove(key);
        return (null != ret);
    }

    public static GalleryConfig getPending(Long key) {
        return pendingRequests.get(key);
    }

    public static GalleryRequest<PhotoInfo> newBuilder(int size) {
        GalleryConfig conf = new GalleryConfig();
        conf.thumbSize = size;
        return new GalleryRequest<>(conf);
    }


    public GalleryRequest<ResourceType> showCamera() {
        // Sets showVideo, which buildItemList reads to decide whether to insert a camera item.
        request.showVideo = true;
        return this;
    }

    public GalleryRequest<ResourceType> putItem(String key, GalleryConfig.PendingAction action) {
        request.pendingActions.put(key, action);
        return this;
    }

    public GalleryRequest<ResourceType> setCallback(IntentFactory<ResourceType> factory) {
        request.intentFactory = factory;
        return this;
    }

    public void startForResult(Context context, int requestCode, Class<? extends Activity> clz) {
        if (!(context instanceof Activity)) {
            // startActivityForResult exists only on Activity, so any other Context is rejected
            // before anything is stored.
            throw new IllegalArgumentException("context must be Activity instance !!!");
        }

        // Two calls in the same millisecond get the same key, and the second config replaces the
        // first.
        long uniqueKey = SystemClock.uptimeMillis();
        pendingRequests.put(uniqueKey, request);

        Intent intent = new Intent(context, clz);
        intent.putExtra("uniquekey", uniqueKey);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

}

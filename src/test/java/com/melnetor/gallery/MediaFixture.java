/*
 * Stands in as the MediaStore provider and sets up the device state the gallery tests share.
 * install clears static singletons so state from an earlier test does not leak in, makes
 * AsyncTasks run on the calling thread and grants storage. It then registers this provider and
 * writes each file, recording one ContentValues row per medium in the image or the video list.
 * query and delete serve those lists. rowsOf and both provider calls are synchronized because
 * delete threads and the test thread reach the rows.
 */
package com.melnetor.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.melnetor.gallery.util.ClickThrottle;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's part of the gallery tests: a MediaStore provider (authority "media") holding three
 * photos and an mp4 in two folders, their files, a first frame for the video and the storage
 * permission. AsyncTasks run inline; worker threads are waited for by polling.
 */
public class MediaFixture extends ContentProvider {
    /**
     * Bucket ids written to each row's bucket_id; tests pass CAMERA as the folder to open.
     */
    public static final int CAMERA = 11;
    public static final int SCREENSHOTS = 22;
    /** Noon UTC on 1, 2 and 3 May 2020, in seconds. */
    static final long MAY_1 = 1588334400L, MAY_2 = MAY_1 + 86400, MAY_3 = MAY_2 + 86400;

    /**
     * The files on disk, kept so tests can check that deletes removed them.
     */
    public File cam1, cam2, shot, clip;
    /**
     * The rows of the image table, matched in place by delete; the video rows live in videos.
     */
    private final List<ContentValues> images = new ArrayList<>();
    private final List<ContentValues> videos = new ArrayList<>();

    /** Fresh singletons, the permission granted, and the four media registered. */
    public static MediaFixture install() throws IOException {
        // Static singletons survive between tests in one JVM, so they are cleared to make each
        // test load buckets and events afresh.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(BucketLoader.class, "instance", null);
        // A zero last-call time keeps a click from an earlier test from throttling the first click
        // in this one.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastCallMillis", 0L);
        GalleryUtil.instance = null;
        Glide.tearDown();
        // Running AsyncTasks inline makes their background work finish inside the call that starts
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaFixture media = Robolectric.setupContentProvider(MediaFixture.class, "media");
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        // cam2 is dated 3600 s after cam1 on the same day, the clip a day later and shot a day
        // after that, which gives the newest-first order shot, clip, cam2, cam1.
        media.cam1 = media.image(new File(dir, "Camera/cam1.jpg"), 1, MAY_1, CAMERA, "Camera");
        media.cam2 = media.image(new File(dir, "Camera/cam2.jpg"), 2, MAY_1 + 3600, CAMERA, "Camera");
        media.shot = media.image(new File(dir, "Screenshots/shot.jpg"), 3, MAY_3, SCREENSHOTS, "Screenshots");
        // With no bitmap, the clip file is 64 zero bytes, so its first frame comes only from the
        // frame registered below.
        media.clip = write(new File(dir, "Camera/clip.mp4"), null);
        ContentValues v = row(media.clip, 4, MAY_2, CAMERA, "Camera", "video/mp4");
        // Duration is in milliseconds, 65000 being 65 s; the resolution matches the 64x48 frame.
        v.put("duration", 65000L);
        v.put("resolution", "64x48");
        media.videos.add(v);
        ShadowMediaMetadataRetriever.addFrame(media.clip.getPath(), 0,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return media;
    }

    private File image(File file, int id, long date, int bucket, String name) throws IOException {
        images.add(row(write(file, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)), id, date, bucket, name, "image/jpeg"));
        return file;
    }

    /**
     * Column names follow MediaStore; _data holds the full path that rowsOf and delete match on.
     */
    private static ContentValues row(File file, int id, long date, int bucket, String name, String mime) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_id", id);
        v.put("_display_name", file.getName());
        v.put("title", file.getName());
        v.put("date_added", date);
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", name);
        v.put("mime_type", mime);
        return v;
    }

    /**
     * Parent folders are made first; a null bitmap writes 64 zero bytes instead of a JPEG.
     */
    private static File write(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[64]);
            }
        }
        return file;
    }

    /** Runs posted and delayed main-thread work, such as layout passes and animations. */
    public static void settle() {
        // Advances the main looper's clock by 500 ms, running tasks due in that window; anything
        // delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the delete threads to empty the given files from disk and from this store. */
    public void awaitDeleted(File... files) throws InterruptedException {
        // At most 100 waits of 20 ms, about two seconds, ending early once no file exists and no
        // row names one; on timeout it returns anyway and the caller's asserts report what
        // remains.
        for (int i = 0; i < 100 && (anyExists(files) || rowsOf(files) > 0); i++) {
            Thread.sleep(20);
        }
        // One more pause after the condition holds, then settle runs main-thread work posted
        // meanwhile.
        Thread.sleep(20);
        settle();
    }

    private boolean anyExists(File... files) {
        for (File f : files) {
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts rows in both tables whose _data equals a given path; a file passed twice is counted
     * twice.
     */
    public synchronized int rowsOf(File... files) {
        int n = 0;
        for (ContentValues v : all()) {
            for (File f : files) {
                n += f.getPath().equals(v.getAsString("_data")) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * A fresh list each call, so callers iterate a copy of the two tables.
     */
    private List<ContentValues> all() {
        List<ContentValues> all = new ArrayList<>(images);
        all.addAll(videos);
        return all;
    }

    private List<ContentValues> table(Uri uri) {
        // Any Uri whose path lacks /video/ goes to the image table.
        return uri.getPath().contains("/video/") ? videos : images;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues v : table(uri)) {
            // The selection text is ignored; only args[0] is used, as a MIME prefix with %
            // removed, so "image/%" becomes "image/" and matches image/jpeg. Null args keep every
            // row.
            if (args == null || v.getAsString("mime_type").startsWith(args[0].replace("%", ""))) {
                rows.add(v);
            }
        }
        // Sorted oldest first by date_added, then reversed when the order ends in DESC, giving
        // newest first.
        Collections.sort(rows, Comparator.comparing(v -> v.getAsLong("date_added")));
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            Collections.reverse(rows);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues v : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column the row lacks comes back as null.
                values[i] = v.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = table(uri);
        int before = rows.size();
        // The selection is ignored; args holds the paths to drop, and the return value is how many
        // rows went.
        rows.removeIf(v -> Arrays.asList(args).contains(v.getAsString("_data")));
        return before - rows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts and updates store nothing; the rows come only from install.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

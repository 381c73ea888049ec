/*
 * Queries the MediaStore for images and MP4 videos, groups them into per-folder buckets plus an
 * all-items bucket, and turns a date-sorted photo list into the item lists a grid adapter shows,
 * inserting date headers, a camera tile and configured extra items. The static loaders and list
 * builders share no state with the instance. The singleton instance holds the context, a memory
 * thumbnail cache, a disk cache and lazily filled date keys that formatDateLabel uses to label
 * today and yesterday. buildItemList calls getInstance, so whichever context reaches getInstance
 * first is the one the singleton keeps.
 */
package com.melnetor.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.melnetor.gallery.data.AdsTypeInfo;
import com.melnetor.gallery.data.CameraTypeInfo;
import com.melnetor.gallery.data.DateInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.version2.BrowseItemFactory;
import com.cydelor.gallery.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GalleryUtil {
    /**
     * The today and yesterday keys come from this construction time, not from the clock at each
     * call, so a long-lived instance keeps labelling relative to the day it was created.
     */
    Date createdAt = new Date(System.currentTimeMillis());
    /**
     * These fields are filled on the first formatDateLabel call using the locale resolved then,
     * and are never recomputed.
     */
    String todayText = null;
    String currentYear = null;
    String currentMonth = null;
    String currentDay = null;
    String todayKey = null;
    String yesterdayKey = null;
    String languageCode = null;
    public static boolean isAdsItem(PhotoInfo item) {
        if (item != null && item.getType() == 8) {
            return true;
        }
        return false;
    }

    public DiskCache diskCache;

    /**
     * One folder's photos plus display data, parcelable so it can travel in Intents or Bundles;
     * coverPhoto is not written to the parcel, so an unparceled copy has it null.
     */
    public static class BucketInfo implements Parcelable {
        public int bucketId = -1;
        public String displayName = "";
        public PhotoInfo coverPhoto;
        public String coverPath = "";
        public int count = 0;
        public List<PhotoInfo> photos = new ArrayList<>();

        public BucketInfo() {
        }

        /**
         * Equal items are not added twice because contains compares with equals; each add scans
         * the whole list, and count is always reset to the list size.
         */
        public void addPhoto(PhotoInfo resultElem) {
            if (photos == null) {
                photos = new ArrayList<PhotoInfo>();
            }
            if (!photos.contains(resultElem)) {
                photos.add(resultElem);
            }
            count = photos.size();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor, or fields get
            // each other's values.
            dest.writeInt(bucketId);
            dest.writeInt(count);
            dest.writeString(displayName);
            dest.writeString(coverPath);
            dest.writeList(photos);
        }

        public final static Parcelable.Creator<BucketInfo> CREATOR
            = new Parcelable.Creator<BucketInfo>() {
            public BucketInfo createFromParcel(Parcel in) {
                return new BucketInfo(in);
            }

            public BucketInfo[] newArray(int size) {
                return new BucketInfo[size];
            }
        };

        public BucketInfo(Parcel in) {
            bucketId = in.readInt();
            count = in.readInt();
            displayName = in.readString();
            coverPath = in.readString();
            photos = new ArrayList<PhotoInfo>();
            // readList needs the PhotoInfo class loader to rebuild the elements.
            in.readList(photos, PhotoInfo.class.getClassLoader());
        }

    }

    private static final String[] VIDEO_MIME_TYPES = {"video/mp4"};

    /**
     * loadImageBuckets reads these columns by position, so their order must match the indexes 0 to
     * 5 used there.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{
        "_data",
        "date_added",
        "_id",
        "bucket_id",
        "bucket_display_name",
        "_display_name",
    };

    /**
     * Reads every image, newest first, fills imageBuckets keyed by bucket id, and returns the
     * all-items bucket followed by the folder buckets in the order their newest image appears. For
     * example, rows A in bucket 1, B in bucket 2 and C in bucket 1 give [b1, b2]; C finds b1 at
     * index 0 and reinserts it there, so the result is [all, b1, b2].
     */
    public static List<BucketInfo> loadImageBuckets(Context context, Map<Integer, BucketInfo> imageBuckets, BucketInfo allResultsBucket) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        List<BucketInfo> retBuckets = new ArrayList<BucketInfo>();
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                "mime_type like ?",
                new String[]{"image/%"},
                "date_added DESC");
        } catch (SQLiteException e) {
            e.printStackTrace();
            // A failed query returns an empty list, without the all-items bucket.
            return retBuckets;
        }
        // With no cursor the method returns an empty list, again without the all-items bucket.
        if (cursor == null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
            return retBuckets;
        }

        // The loop runs totalCount times; the all-items count is set here directly rather than
        // through addPhoto.
        final int totalCount = cursor.getCount();
        if (imageBuckets == null) {
            imageBuckets = new HashMap<Integer, BucketInfo>();
        }

        cursor.moveToFirst();

        if (allResultsBucket == null)
            allResultsBucket = new BucketInfo();
        allResultsBucket.displayName = context.getResources().getString(R.string.gallery_string_allphoto_bucketname);
        allResultsBucket.bucketId = -4096 + -1;

        // The lists are reset so repeated calls with the same bucket objects do not accumulate
        // photos.
        allResultsBucket.photos = new ArrayList<PhotoInfo>();
        allResultsBucket.coverPath = "";
        allResultsBucket.count = totalCount;

        for (int i = 0; i < totalCount; ++i) {
            PhotoInfo resultElem = new PhotoInfo();

            // column positions follow IMAGE_PROJECTION
            String imagePath = cursor.getString(0);
            long dateTaken = cursor.getLong(1);
            int id = cursor.getInt(2);
            int bucketId = cursor.getInt(3);
            String bucketDisplayName = cursor.getString(4);
            String addDate = cursor.getString(5);

            resultElem.path = imagePath;
            resultElem.dateTaken = dateTaken;
            // The row id is stored in width and the bucket id in height, so readers of these
            // PhotoInfo fields get those values, not pixel sizes.
            resultElem.width = id;
            resultElem.height = bucketId;
            // dateText receives the display-name column (index 5).
            resultElem.dateText = addDate;

            BucketInfo bucket;
            // A new bucket takes its first image as cover; with the descending sort this is the
            // folder's newest image.
            if (!imageBuckets.containsKey(bucketId)) {
                bucket = new BucketInfo();
                bucket.displayName = bucketDisplayName;
                bucket.bucketId = bucketId;
                bucket.coverPath = imagePath;
                bucket.photos = new ArrayList<PhotoInfo>();
                bucket.photos.add(resultElem);
                bucket.count = bucket.photos.size();
                imageBuckets.put(bucketId, bucket);

                retBuckets.add(bucket);
            } else {
                int lastPostion = 0;
                // The bucket is taken out of both structures and put back at the same list
                // position, which keeps the first-seen order.
                bucket = imageBuckets.remove(bucketId);

                if (retBuckets.contains(bucket)) {
                    lastPostion = retBuckets.indexOf(bucket);
                    retBuckets.remove(lastPostion);
                } else {
                    // A bucket passed in by the caller but not yet seen in this run has its old
                    // photos dropped, and because lastPostion stays 0 it is placed at the front of
                    // the list.
                    bucket.photos = new ArrayList<PhotoInfo>();
                }
                bucket.displayName = bucketDisplayName;
                bucket.bucketId = bucketId;
                bucket.photos.add(resultElem);
                bucket.count = bucket.photos.size();
                imageBuckets.put(bucketId, bucket);

                retBuckets.add(lastPostion, bucket);
            }

            // The all-items cover is the first, newest, image path.
            if (TextUtils.isEmpty(allResultsBucket.coverPath)) {
                allResultsBucket.coverPath = imagePath;
            }
            allResultsBucket.photos.add(resultElem);


            cursor.moveToNext();
        }

        try {
            cursor.close();
        } catch (Exception e) {
        }
        // The all-items bucket always goes first, even when the cursor had no rows.
        retBuckets.add(0, allResultsBucket);

        return retBuckets;
    }

    /**
     * loadVideoBuckets looks these columns up by name through getColumnIndex, so their order does
     * not affect the reads.
     */
    private static final String[] VIDEO_PROJECTION = new String[]{
        "_data",
        "_display_name",
        "title",
        "bucket_id",
        "bucket_display_name",
        "mime_type",
        "date_added",
        "date_modified",
        "latitude",
        "longitude",
        "_size",
        "duration",
        "resolution",
        "_id",
    };

    /**
     * Fills retBuckets and allResultsBucket in place and returns nothing; if either argument is
     * null a local object is created instead, and the caller never sees what is put into it. Rows
     * come oldest first, and only video/mp4 rows are kept whose file exists, is readable and has a
     * path ending in "mp4" in any case.
     */
    public static void loadVideoBuckets(ContentResolver resolver, Map<Integer, BucketInfo> retBuckets, BucketInfo allResultsBucket) {
        if (allResultsBucket == null) {
            allResultsBucket = new BucketInfo();
        }
        // build list of video buckets
        if (retBuckets == null) {
            retBuckets = new HashMap<Integer, BucketInfo>();
        }

        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            VIDEO_PROJECTION,
            "mime_type=?",
            VIDEO_MIME_TYPES,
            "date_added");
        // With no cursor both arguments are left as they were.
        if (cursor == null) {
            return;
        }
        try {
        if (cursor.moveToFirst()) {
            // Inside this do-while, continue jumps to the moveToNext condition, so skipped rows
            // still advance the cursor.
            do {
                PhotoInfo resultElem = null;

                int bucketId = -1;

                String data = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[0]));
                if (data == null) {
                    continue;
                }
                final File file = new File(data);
                if (!file.exists() || !file.canRead()) {
                    continue;
                }
                if (data != null && !data.toLowerCase().endsWith("mp4")) {
                    continue;
                }

                VideoInfo resultElem1 = new VideoInfo();
                resultElem1.path = data;
                resultElem = resultElem1;

                String displayName = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[1]));
                // The display name is stored in dateText.
                resultElem.dateText = displayName;

                cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[2]));

                bucketId = cursor.getInt(cursor.getColumnIndex(VIDEO_PROJECTION[3]));

                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[4]));
                // As with images, height holds the bucket id and, below, width holds the row id.
                resultElem.height = bucketId;

                cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[5]));

                long dateTaken = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[6]));
                cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[7]));
                resultElem.dateTaken = dateTaken;

                cursor.getFloat(cursor.getColumnIndex(VIDEO_PROJECTION[8]));
                cursor.getFloat(cursor.getColumnIndex(VIDEO_PROJECTION[9]));
                long size = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[10]));
                long duration = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[11]));

                int width=0;
                int height=0;
                String resolution = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[12]));
                int id = cursor.getInt(cursor.getColumnIndex(VIDEO_PROJECTION[13]));

                // The file size is passed to setStartTime, and the parsed resolution width and
                // height go to setFrameRate and setBitrate.
                resultElem1.setStartTime(size);
                resultElem1.setDuration(duration);
                resultElem.width = id;

                // A resolution of "1920x1080" gives width 1920 and height 1080; an empty value
                // passes 0 and 0, while "1920x" or a non-numeric part throws, which is caught here
                // so neither setter runs for that row.
                try{
                    if(!TextUtils.isEmpty(resolution)){
                        if(resolution.contains("x")){
                            String[] r = resolution.split("x");
                            width = Integer.valueOf(r[0]);
                            height = Integer.valueOf(r[1]);;
                        }
                    }
                    resultElem1.setFrameRate(width);
                    resultElem1.setBitrate(height);
                }catch (Exception e){
                    e.printStackTrace();
                }

                allResultsBucket.addPhoto(resultElem);

                BucketInfo bucket = retBuckets.get(bucketId);
                if (bucket != null) {
                    bucket.addPhoto(resultElem);
                } else {
                    // A new bucket's cover is its first video, which with the ascending sort is
                    // its oldest.
                    bucket = new BucketInfo();
                    bucket.displayName = bucketDisplayName;
                    bucket.bucketId = bucketId;
                    bucket.coverPath = data;
                    bucket.photos = new ArrayList<PhotoInfo>();
                    bucket.addPhoto(resultElem);
                    retBuckets.get(bucketId);

                    retBuckets.put(bucketId, bucket);
                }

            }
            while (cursor.moveToNext());
        }
        } finally {
            // The finally block closes the cursor even when a read throws.
            cursor.close();
        }

        return;
    }

    public static GalleryUtil instance;

    private Context context;

    /**
     * The first caller's context is kept for the singleton's lifetime; contexts passed in later
     * calls are ignored.
     */
    public static GalleryUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryUtil(context);
        }
        return instance;

    }

    private GalleryUtil(Context context) {
        this.context = context;
        // Sizes are counted in KB, so the cap of 4096 is about 4 MB of bitmap data; for example, a
        // bitmap with 4096 row bytes and 512 rows counts 2048, and two such bitmaps fill the
        // cache.
        thumbnailCache = new LruCache<String, Bitmap>(1024 * 4) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String path, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

        // A 20 MB cache in a "thumbnails" folder under the app cache directory; this is null when
        // create cannot get a writable directory.
        diskCache  = DiskCache.create(context, DiskCache.getCacheSubdir(context, "thumbnails"), 1024L * 1024 * 20);
    }

    private LruCache<String, Bitmap> thumbnailCache;

    /**
     * Turns day sections into rows of at most three items, each section led by a header row built
     * from its first item's date, so every section must be non-empty. With add set, the first
     * header is followed by a camera row that holds up to two items removed from the caller's
     * section list, and then by an ads row. For example, one section of 7 gives [date], [camera,
     * p1, p2], [ads], [p3, p4, p5], [p6, p7]. An empty input with add set gives only the camera
     * row and the ads row.
     */
    public static ArrayList<ArrayList<PhotoInfo>> buildGridRows(ArrayList<ArrayList<PhotoInfo>> list,
                                                                boolean add) {
        ArrayList<ArrayList<PhotoInfo>> itemList = new ArrayList();
        if (list.size() == 0 && add) {
            ArrayList<PhotoInfo> rowItem = new ArrayList<>();
            rowItem.add(new CameraTypeInfo());
            itemList.add(rowItem);

            rowItem = new ArrayList<>();
            rowItem.add(new AdsTypeInfo());
            itemList.add(rowItem);
        }
        for (int j = 0; j < list.size(); j++) {
            ArrayList<PhotoInfo> sectionList = list.get(j);
            ArrayList<PhotoInfo> rowItem = new ArrayList<>();
            rowItem.add(new DateInfo(sectionList.get(0).dateTaken));
            itemList.add(rowItem);

            if (add) {
                // The list holds exactly one row only right after the first section's header, so
                // the camera and ads rows appear in the first section alone.
                if (itemList.size() == 1) {
                    rowItem = new ArrayList();
                    rowItem.add(new CameraTypeInfo());
                    for (int i = 0; i < 2; i++) {
                        if (sectionList.size() > 0) {
                            PhotoInfo item = sectionList.remove(0);
                            if (item != null) {
                                rowItem.add(item);
                            }
                        }
                    }
                    itemList.add(rowItem);

                    rowItem = new ArrayList<>();
                    rowItem.add(new AdsTypeInfo());
                    itemList.add(rowItem);
                }
            }

            for (int i = 0; (i * 3) < sectionList.size(); i++) {
                rowItem = new ArrayList<>();
                for (int k = 0; k < 3; k++) {
                    if ((i * 3 + k) >= sectionList.size()) {
                        break;
                    }
                    rowItem.add(sectionList.get(i * 3 + k));
                }
                itemList.add(rowItem);
            }
        }

        return itemList;
    }


    /**
     * The check reads only the first element, so a list whose first item has type 4 counts as
     * empty no matter what follows it.
     */
    public static boolean isSectionEmpty(ArrayList<PhotoInfo> sectionList) {
        if (sectionList.size() <= 0) {
            return true;
        } else if (sectionList.get(0).getType() == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a time in milliseconds and returns the localized "today" or "yesterday" string, or
     * else a date formatted with the current-year or other-year pattern from resources and then
     * capitalized. The locale is the configuration's first locale, falling back to the default
     * locale.
     */
    public String formatDateLabel(final long date) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = Locale.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (config.getLocales().size() != 0) {
                Locale l = config.getLocales().get(0);
                if (l != null) {
                    locale = l;
                }
            }
        } else {
            if (null != config.locale) {
                locale = config.locale;
            }
        }

        if (TextUtils.isEmpty(todayText)) {
            todayText = new SimpleDateFormat("yyyy-MM-dd", locale).format(createdAt);
        }
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = locale.getLanguage();
        }
        if (TextUtils.isEmpty(currentYear)) {
            currentYear = todayText.split("-")[0];
        }
        if (TextUtils.isEmpty(currentMonth)) {
            currentMonth = todayText.split("-")[1];
        }
        if (TextUtils.isEmpty(currentDay)) {
            currentDay = todayText.split("-")[2];
        }
        if (TextUtils.isEmpty(todayKey)) {
            todayKey = currentYear + "-" + currentMonth + "-" + currentDay;
        }
        if (TextUtils.isEmpty(yesterdayKey)) {
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(createdAt);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            yesterdayKey = new SimpleDateFormat("yyyy-MM-dd", locale).format(yesterday.getTime());
        }

        Date compareDate = new Date(date);
        // This string is formatted with the default locale and the default time zone, and is
        // compared against keys built with the resolved locale.
        String compareYear = new SimpleDateFormat("yyyy-MM-dd").format(compareDate);
        String compareValue = null;

        String format = null;
        if (todayKey.equals(compareYear)) {
            compareValue = res.getString(R.string.gallery_today);
        } else if (yesterdayKey.equals(compareYear)) {
            compareValue = context.getString(R.string.gallery_yesterday);
        } else {
            // Years are compared on the first segment of the yyyy-MM-dd string.
            if (currentYear.equals(compareYear.split("-")[0])) {
                format = context.getString(R.string.gallery_currYear_format_str);
                compareValue = capitalize(new SimpleDateFormat(format, locale).format(compareDate));
                // For Portuguese, the weekday suffix "-feira" is removed from the formatted label.
                if (languageCode.equalsIgnoreCase("pt")) {
                    compareValue = compareValue.replace("-feira", "");
                }
            } else {
                format = context.getString(R.string.gallery_otherYear_format_str);
                compareValue = capitalize(new SimpleDateFormat(format, locale).format(compareDate));
                if (languageCode.equalsIgnoreCase("pt")) {
                    compareValue = compareValue.replace("-feira", "");
                }
            }
        }

        // If capitalizing produced an empty string, the plain formatted date is used instead.
        if (TextUtils.isEmpty(compareValue) && format != null) {
            compareValue = new SimpleDateFormat(format, locale).format(compareDate);
        }
        return compareValue;
    }

    /**
     * A null input stays null and an empty string stays empty, because the exception from
     * substring is swallowed.
     */
    public static String capitalize(String str) {
        String fc = "";
        try {
            fc = str.substring(0, 1).toUpperCase();
            str = fc + str.substring(1);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * The arguments are in seconds and are converted to milliseconds only for toDayIndex. The
     * range check compares the raw difference in seconds against 86400000, so it rejects only
     * pairs more than 1000 days apart and leaves the day index to decide the rest. A start value
     * of 0 therefore differs from any timestamp above 86400000 seconds.
     */
    public static boolean isSameDay(long date1, long date2) {
        long difference = date1 - date2;
        return difference < 86400000L && difference > -86400000L
            && toDayIndex(date1 * 1000L) == toDayIndex(date2 * 1000L);
    }

    /**
     * Shifts UTC milliseconds by the default zone's offset at that instant and divides by the
     * length of a day, giving a local day number; for example, 82800000 with a +3600000 offset
     * gives 86400000, which is day 1.
     */
    private static long toDayIndex(long timeMillis) {
        return (timeMillis + TimeZone.getDefault().getOffset(timeMillis))
            / 86400000L;
    }

    /**
     * Groups consecutive items that fall on the same local day, so the input must be date-sorted;
     * days A, A, B, A give [[A, A], [B], [A]]. An item on the same local day as timestamp 0
     * arriving before any group has opened is dropped, because j is still -1.
     */
    public static ArrayList<ArrayList<PhotoInfo>> groupByDay(List<PhotoInfo> children) {

        long lastDateTaken = 0;
        ArrayList<ArrayList<PhotoInfo>> itemList = new ArrayList();
        ArrayList<PhotoInfo> rowItem = new ArrayList<>();
        int j = -1;
        for (int i = 0; i < children.size(); i++) {
            PhotoInfo item = children.get(i);
            long day = item.dateTaken;
            if (!isSameDay(lastDateTaken, day)) {
                j++;
                rowItem = new ArrayList<>();
                itemList.add(rowItem);
                lastDateTaken = day;
            }
            if (j > -1 && itemList.size() > 0) {
                itemList.get(j).add(children.get(i));
            }
        }

        return itemList;
    }



    /**
     * Builds a flat list for a span-based grid while keeping a running total of span sizes in num.
     * A date header is added at each day change, and a camera item follows a header when showVideo
     * is set and the total is then exactly 3. Each configured extra item is inserted when the
     * total equals its getViewType(), so one whose value is jumped past is never inserted. Those
     * whose value is above the final total are appended at the end. For example, with a total of
     * 40, an extra item at 10 is inserted where the total reaches 10, and one at 100 goes last.
     */
    public static ArrayList<PhotoInfo> buildItemList(GalleryConfig conf,Context context, List<PhotoInfo> mDataList) {
        boolean showVideo = conf != null ? conf.showVideo : false;

        int num = 0;
        long lastDateTaken = 0;
        ArrayList<PhotoInfo> itemList = new ArrayList();
        if(mDataList.isEmpty()){
            //show ads or camera
            if(showVideo) {
                // With no photos, the camera item comes first and every configured extra item
                // follows, whatever its position value.
                PhotoInfo rowItem = new CameraTypeInfo();
                itemList.add(0, rowItem);
                num += rowItem.getSpanSize();
            }
            if(conf != null){
                for (BrowseItemFactory browseItemFactory : conf.sections) {
                    PhotoInfo addItem = browseItemFactory.getPhoto();
                    if(addItem != null){
                        itemList.add(addItem);
                    }
                }
            }
            return itemList;
        }

        for (int i = 0; i < mDataList.size(); i++) {
            PhotoInfo item = mDataList.get(i);
            long day = item.dateTaken;
            if (!isSameDay(lastDateTaken, day)) {
                // formatDateLabel expects milliseconds, hence the factor of 1000 on the seconds
                // value.
                DateInfo dateItem = new DateInfo(day).setDateText(GalleryUtil.getInstance(context).formatDateLabel(1000 * day));
                itemList.add(dateItem);
                num += dateItem.getSpanSize();

                if (showVideo && num == 3) {
                    CameraTypeInfo rowItem = new CameraTypeInfo();
                    itemList.add(rowItem);
                    num += rowItem.getSpanSize();
                }
                if(conf != null){
                    for (BrowseItemFactory browseItemFactory : conf.sections) {
                        if(num == browseItemFactory.getViewType()){
                            PhotoInfo addItem = browseItemFactory.getPhoto();
                            if(addItem != null)
                                itemList.add(addItem);
                        }
                    }
                }
                lastDateTaken = day;
            }
            itemList.add(item);
            num += item.getSpanSize();

            if(conf != null){
                for (BrowseItemFactory browseItemFactory : conf.sections) {
                    if(num == browseItemFactory.getViewType()){
                        PhotoInfo addItem = browseItemFactory.getPhoto();
                        if(addItem != null)
                            itemList.add(addItem);
                    }
                }
            }
        }

        // append the items whose position lies beyond the listed photos
        if(conf != null) {
            for (BrowseItemFactory browseItemFactory : conf.sections) {
                if(num < browseItemFactory.getViewType()){
                    PhotoInfo addItem = browseItemFactory.getPhoto();
                    if(addItem != null)
                        itemList.add(addItem);
                }
            }
        }



        return itemList;
    }



}

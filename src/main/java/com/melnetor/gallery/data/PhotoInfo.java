package com.melnetor.gallery.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Class providing image information, the most common image resources: images, video
 */
public class PhotoInfo implements Parcelable, Comparable {

    /**
     * Time stamp of the media. Gallery sorting is based on this time
     */
    public long dateTaken;
    /**
     * Time of the text shown
     */
    public String dateText;
    /**
     * Image width
     */
    public int width;
    /**
     * Image height
     */
    public int height;
    /**
     * Whether the image is selected
     */
    public boolean selected;
    /**
     * Whether the image is visible
     */
    public boolean visible = true;
    /**
     * image's path, the unique identifier of the picture, de-duplication comparison basis
     */
    public String path;

    /**
     * Uri of the media
     */
    public Uri uri;

    public PhotoInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel() writes them. Any change must be made in both
     * places.
     */
    public PhotoInfo(android.os.Parcel in) {
        dateTaken = in.readLong();
        width = in.readInt();
        height = in.readInt();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Newest first: a later dateTaken returns -1. With times 200 and 100, the 200 item sorts
     * ahead. A null argument counts as equal.
     */
    public int compareDate(PhotoInfo info) {
        if (info == null) {
            return 0;
        }
        if (dateTaken > info.dateTaken) {
            return -1;
        } else if (dateTaken < info.dateTaken) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof PhotoInfo) {
            PhotoInfo photo = (PhotoInfo) o;
            return isSamePath(photo);
        }
        return super.equals(o);
    }

    /**
     * A null or empty path on either side never matches, even when both sides are empty.
     */
    private boolean isSamePath(PhotoInfo photoInfo) {
        // The image information needs to pass if the path attribute identifies whether the photo information points to the same image file.
        if (photoInfo == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(photoInfo.path)) {
            return false;
        }

        return path.equals(photoInfo.path);
    }

    /**
     * Whether the media information is a video
     */
    public boolean isVideo() {
        return this.getType() == MediaTypeUtils.VIDEO;
    }

    /**
     * Take different layout formats according to picture types, defaulting to 1 Draw one image
     */
    public int getSpanSize() {
        return MediaTypeUtils.DRAW_ONE_IMAGE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only dateTaken, width, height and path. dateText, selected, visible and uri come back
     * as defaults after unparceling.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(dateTaken);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(path);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(android.os.Parcel in) {
            return createPhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return createPhotoInfoArray(size);
        }

        PhotoInfo createPhotoInfo(android.os.Parcel in) {
            return new PhotoInfo(in);
        }

        PhotoInfo[] createPhotoInfoArray(int size) {
            return new PhotoInfo[size];
        }
    };

    /**
     * Throws ClassCastException for anything that is not a PhotoInfo.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareDate((PhotoInfo) o);
    }

    public int getType() {
        return MediaTypeUtils.IMAGE;
    }
}

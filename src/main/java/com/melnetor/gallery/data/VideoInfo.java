/*
 * Video item carrying timing and encoding details on top of the base photo fields, and reporting
 * the video type. It is sent through a Parcel by first writing the base fields (time taken, width,
 * height, path) and then its own fields. The protected Parcel constructor reads them back in
 * exactly that order.
 */
package com.melnetor.gallery.data;

import android.os.Parcel;

/**
 * Video information holding class
 */
public class VideoInfo extends PhotoInfo {
    /**
     * Bit rate
     */
    private int bitrate;

    /**
     * Video frame rate
     */
    private int frameRate;
    /**
     * Total video time
     */
    private long duration;
    /**
     * Video title
     */
    private String title;

    /**
     * Video rotation
     */
    private int rotation;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int mBitrate) {
        this.bitrate = mBitrate;
    }

    /**
     * Sets the start time of the video
     *
     * @param startTime
     */
    public void setStartTime(long startTime) {
        // The field set here is declared further down, beside the constructors.
        this.startTime = startTime;
    }

    /**
     * Return type, the video is 2
     */
    @Override
    public int getType() {
        return MediaTypeUtils.VIDEO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so the Parcel constructor can hand the same Parcel to super(in)
        // before reading the video fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(startTime);
        dest.writeLong(duration);
        dest.writeString(title);
        dest.writeInt(frameRate);
        dest.writeInt(bitrate);
        dest.writeInt(rotation);
    }

    /**
     * This field hides the base class creator, so unparceling a VideoInfo builds a VideoInfo
     * rather than a plain PhotoInfo.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return createVideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return createVideoInfoArray(size);
        }

        VideoInfo createVideoInfo(Parcel in) {
            return new VideoInfo(in);
        }

        VideoInfo[] createVideoInfoArray(int size) {
            return new VideoInfo[size];
        }
    };

    private long startTime;

    public VideoInfo() {
    }

    /**
     * The reads must match writeToParcel one for one: adding, removing or reordering a field on
     * one side only makes every later field come back wrong.
     */
    protected VideoInfo(Parcel in) {
        super(in);
        startTime = in.readLong();
        duration = in.readLong();
        title = in.readString();
        frameRate = in.readInt();
        bitrate = in.readInt();
        rotation = in.readInt();
    }
}

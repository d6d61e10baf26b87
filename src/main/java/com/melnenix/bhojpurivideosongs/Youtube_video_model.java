/*
 * Holds three immutable strings for one video and parcels them in the order id, name, thumbnail;
 * the Parcel constructor reads them back in that same order, so writeToParcel and that constructor
 * must change together.
 */
package com.melnenix.bhojpurivideosongs;

import android.os.Parcel;
import android.os.Parcelable;

/** One video of a list: its id, title and thumbnail URL. Parcelable, so lists of it travel in intents. */
public class Youtube_video_model implements Parcelable {

    private final String VIDEO_ID;
    private final String VIDEO_NAME;
    private final String VIDEO_THUMB;

    public Youtube_video_model(String videoId, String videoName, String videoThumb) {
        VIDEO_ID = videoId;
        VIDEO_NAME = videoName;
        VIDEO_THUMB = videoThumb;
    }

    protected Youtube_video_model(Parcel in) {
        // Java evaluates arguments left to right, so the three reads come back as id, name,
        // thumbnail.
        this(in.readString(), in.readString(), in.readString());
    }

    /**
     * Android looks up this static CREATOR to rebuild items, as PlayVideo's
     * getParcelableArrayListExtra does.
     */
    public static final Creator<Youtube_video_model> CREATOR = new Creator<Youtube_video_model>() {
        @Override
        public Youtube_video_model createFromParcel(Parcel in) {
            return new Youtube_video_model(in);
        }

        @Override
        public Youtube_video_model[] newArray(int size) {
            return new Youtube_video_model[size];
        }
    };

    public String getVIDEO_ID() {
        return VIDEO_ID;
    }

    public String getVIDEO_NAME() {
        return VIDEO_NAME;
    }

    public String getVIDEO_THUMB() {
        return VIDEO_THUMB;
    }

    @Override
    public int describeContents() {
        // 0: no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VIDEO_ID);
        dest.writeString(VIDEO_NAME);
        dest.writeString(VIDEO_THUMB);
    }
}

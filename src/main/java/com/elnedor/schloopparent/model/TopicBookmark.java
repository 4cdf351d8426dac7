/*
 * Holds the title of a bookmark's or collaboration's topic, the only field shown from it, and
 * carries that one string through a Parcel.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Topic of a bookmark or collaboration. Only its title is shown.
 */
public class TopicBookmark implements Parcelable {

    private String topic_title;

    public String getTopic_title() {
        return topic_title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and the Parcel constructor each move just this one string, so a new field
        // needs a matching write and read in the same order.
        dest.writeString(this.topic_title);
    }

    public TopicBookmark() {
    }

    protected TopicBookmark(Parcel in) {
        this.topic_title = in.readString();
    }

    public static final Parcelable.Creator<TopicBookmark> CREATOR = new Parcelable.Creator<TopicBookmark>() {
        @Override
        public TopicBookmark createFromParcel(Parcel source) {
            return new TopicBookmark(source);
        }

        @Override
        public TopicBookmark[] newArray(int size) {
            return new TopicBookmark[size];
        }
    };
}

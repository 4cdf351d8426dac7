package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The activity card inside Activities: title, topic, what it teaches, its category tags and an
 * optional thumbnail on S3.
 */
public class Activity implements Parcelable {

    private String title;
    private String topic;
    private String teaches;
    private ArrayList<Tags> categories;
    /**
     * Null when the activity has no thumbnail; the lists then show a placeholder.
     */
    private AttachmentsCircular thumbnail;

    public String getTitle() {
        return title;
    }

    public String getTopic() {
        return topic;
    }

    public String getTeaches() {
        return teaches;
    }

    public ArrayList<Tags> getCategories() {
        return categories;
    }

    public AttachmentsCircular getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is title, topic, teaches, categories, thumbnail. The Parcel constructor must match.
        dest.writeString(this.title);
        dest.writeString(this.topic);
        dest.writeString(this.teaches);
        dest.writeTypedList(this.categories);
        dest.writeParcelable(this.thumbnail, flags);
    }

    public Activity() {
    }

    protected Activity(Parcel in) {
        this.title = in.readString();
        this.topic = in.readString();
        this.teaches = in.readString();
        this.categories = in.createTypedArrayList(Tags.CREATOR);
        this.thumbnail = in.readParcelable(AttachmentsCircular.class.getClassLoader());
    }

    public static final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel source) {
            return new Activity(source);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };
}

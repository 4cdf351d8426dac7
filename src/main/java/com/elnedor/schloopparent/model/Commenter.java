package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Author of a comment. Parcelable because it travels inside Comments.
 */
public class Commenter implements Parcelable {

    private int id;
    private String first_name;
    private String last_name;

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
    }

    public Commenter() {
    }

    protected Commenter(Parcel in) {
        this.id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
    }

    public static final Parcelable.Creator<Commenter> CREATOR = new Parcelable.Creator<Commenter>() {
        @Override
        public Commenter createFromParcel(Parcel source) {
            return new Commenter(source);
        }

        @Override
        public Commenter[] newArray(int size) {
            return new Commenter[size];
        }
    };
}

/*
 * Parcelable wrapper that pairs a success value, kept as a String, with a list of Tags under data.
 * The string is written and read first and the typed list second, with Tags.CREATOR rebuilding
 * each element.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContentCategories implements Parcelable {

    /**
     * A String rather than a boolean, so a caller checks it by comparing text.
     */
    private String success;
    private ArrayList<Tags> data;

    public ArrayList<Tags> getData() {
        return data;
    }

    public void setData(ArrayList<Tags> data) {
        this.data = data;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
        dest.writeTypedList(this.data);
    }

    public ContentCategories() {
    }

    protected ContentCategories(Parcel in) {
        this.success = in.readString();
        this.data = in.createTypedArrayList(Tags.CREATOR);
    }

    public static final Parcelable.Creator<ContentCategories> CREATOR = new Parcelable.Creator<ContentCategories>() {
        @Override
        public ContentCategories createFromParcel(Parcel source) {
            return new ContentCategories(source);
        }

        @Override
        public ContentCategories[] newArray(int size) {
            return new ContentCategories[size];
        }
    };
}

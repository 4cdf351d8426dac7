package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Author of a comment: a person shown by name, as a Teacher is. Parcelable because it travels
 * inside Comments.
 */
public class Commenter extends Teacher {

    public Commenter() {
    }

    protected Commenter(Parcel in) {
        super(in);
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

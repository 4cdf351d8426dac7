package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element type of GradeDivision's divisions and subjects lists. No screen reads its fields yet,
 * so it carries none and parcels as an empty record.
 */
public class Divisions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public Divisions() {
    }

    protected Divisions(Parcel in) {
    }

    public static final Parcelable.Creator<Divisions> CREATOR = new Parcelable.Creator<Divisions>() {
        @Override
        public Divisions createFromParcel(Parcel source) {
            return new Divisions(source);
        }

        @Override
        public Divisions[] newArray(int size) {
            return new Divisions[size];
        }
    };
}

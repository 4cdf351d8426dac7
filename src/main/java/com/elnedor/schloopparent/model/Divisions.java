package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element type of GradeDivision's divisions and subjects lists: a division's id and name, as the
 * profile's grades carry them.
 */
public class Divisions implements Parcelable {

    private int id;
    private String div_name;

    public int getId() {
        return id;
    }

    public String getDiv_name() {
        return div_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.div_name);
    }

    public Divisions() {
    }

    protected Divisions(Parcel in) {
        this.id = in.readInt();
        this.div_name = in.readString();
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

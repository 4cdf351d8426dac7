package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One division a circular was sent to. EcircularDiv parcels these with writeList, which records
 * the class name, so reading them back finds CREATOR by reflection.
 */
public class EcircularDivision implements Parcelable {

    private String div_name;

    public String getDiv_name() {
        return div_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.div_name);
    }

    public EcircularDivision() {
    }

    protected EcircularDivision(Parcel in) {
        this.div_name = in.readString();
    }

    public static final Parcelable.Creator<EcircularDivision> CREATOR = new Parcelable.Creator<EcircularDivision>() {
        @Override
        public EcircularDivision createFromParcel(Parcel source) {
            return new EcircularDivision(source);
        }

        @Override
        public EcircularDivision[] newArray(int size) {
            return new EcircularDivision[size];
        }
    };
}

package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One division a circular was sent to: a division as Divisions holds it. EcircularDiv parcels
 * these with writeList, which records the class name, so reading them back finds this CREATOR by
 * reflection.
 */
public class EcircularDivision extends Divisions {

    public EcircularDivision() {
    }

    protected EcircularDivision(Parcel in) {
        super(in);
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

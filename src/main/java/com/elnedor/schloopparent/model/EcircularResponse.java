/*
 * Carries a list of circulars under a single data field, and that list is the only thing written
 * to its Parcel.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EcircularResponse implements Parcelable {
    public static final Creator<EcircularResponse> CREATOR = new Creator<EcircularResponse>() {
        @Override
        public EcircularResponse createFromParcel(Parcel source) {
            return new EcircularResponse(source);
        }

        @Override
        public EcircularResponse[] newArray(int size) {
            return new EcircularResponse[size];
        }
    };
    private ArrayList<Ecircular> data;

    public EcircularResponse() {
    }

    public ArrayList<Ecircular> getData() {
        return data;
    }

    public void setData(ArrayList<Ecircular> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list of Ecircular is written with no class names, so the matching read must use
        // Ecircular.CREATOR. A null list round-trips as null.
        dest.writeTypedList(this.data);
    }

    protected EcircularResponse(Parcel in) {
        this.data = in.createTypedArrayList(Ecircular.CREATOR);
    }
}

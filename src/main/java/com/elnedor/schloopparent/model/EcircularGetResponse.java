/*
 * Wraps one page of circulars together with its Pagination data and lets the pair pass through a
 * Parcel.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EcircularGetResponse implements Parcelable {
    public static final Creator<EcircularGetResponse> CREATOR = new Creator<EcircularGetResponse>() {
        @Override
        public EcircularGetResponse createFromParcel(Parcel source) {
            return new EcircularGetResponse(source);
        }

        @Override
        public EcircularGetResponse[] newArray(int size) {
            return new EcircularGetResponse[size];
        }
    };
    private Pagination pagination_data;
    private ArrayList<Ecircular> circulars;

    public EcircularGetResponse() {
    }

    public ArrayList<Ecircular> getCirculars() {
        return circulars;
    }

    public void setCirculars(ArrayList<Ecircular> circulars) {
        this.circulars = circulars;
    }

    public Pagination getPagination_data() {
        return pagination_data;
    }

    public void setPagination_data(Pagination pagination_data) {
        this.pagination_data = pagination_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pagination is written first, then the circulars, and the Parcel constructor reads them
        // in this same order. Each circular is written by Ecircular.writeToParcel with no per-item
        // class name.
        dest.writeParcelable(this.pagination_data, flags);
        dest.writeTypedList(this.circulars);
    }

    protected EcircularGetResponse(Parcel in) {
        this.pagination_data = in.readParcelable(Pagination.class.getClassLoader());
        // Each element is rebuilt by Ecircular.CREATOR. A list written as null comes back null.
        this.circulars = in.createTypedArrayList(Ecircular.CREATOR);
    }
}

/*
 * Parcelable page of activities: pagination data plus an ArrayList of Activities. Both
 * writeToParcel and the Parcel constructor handle the pagination object first and the list second.
 * The list is flattened with writeTypedList and rebuilt with Activities.CREATOR, so no class name
 * is stored for each element.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActivitiesGetResponse implements Parcelable {

    private Pagination pagination_data;
    private ArrayList<Activities> activities;

    public ArrayList<Activities> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<Activities> activities) {
        this.activities = activities;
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
        dest.writeParcelable(this.pagination_data, flags);
        // For a null list, writeTypedList records a length of -1 and createTypedArrayList returns
        // null, so a null list comes back as null.
        dest.writeTypedList(this.activities);
    }

    public ActivitiesGetResponse() {
    }

    protected ActivitiesGetResponse(Parcel in) {
        this.pagination_data = in.readParcelable(Pagination.class.getClassLoader());
        this.activities = in.createTypedArrayList(Activities.CREATOR);
    }

    public static final Parcelable.Creator<ActivitiesGetResponse> CREATOR = new Parcelable.Creator<ActivitiesGetResponse>() {
        @Override
        public ActivitiesGetResponse createFromParcel(Parcel source) {
            return new ActivitiesGetResponse(source);
        }

        @Override
        public ActivitiesGetResponse[] newArray(int size) {
            return new ActivitiesGetResponse[size];
        }
    };
}

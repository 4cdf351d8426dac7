/*
 * Holds one page of follow-up collaborations with its pagination data. The fragment fills it with
 * Gson from a response's "data" object, so pagination_data and collaborations must match that
 * object's keys. The fragment keeps one instance, appends later pages to its list, swaps in each
 * page's pagination, and reads a saved copy under "collaboration".
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CollaborationGetResponse implements Parcelable {

    private Pagination pagination_data;
    private ArrayList<Collaboration> collaborations;

    /**
     * Returns the live list, not a copy; the fragment adds the null loading row and later pages
     * straight into it.
     */
    public ArrayList<Collaboration> getCollaborations() {
        return collaborations;
    }

    public void setCollaborations(ArrayList<Collaboration> collaborations) {
        this.collaborations = collaborations;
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
        dest.writeTypedList(this.collaborations);
    }

    public CollaborationGetResponse() {
    }

    protected CollaborationGetResponse(Parcel in) {
        this.pagination_data = in.readParcelable(Pagination.class.getClassLoader());
        // writeTypedList writes a marker for a null element and createTypedArrayList reads it back
        // as null, so a pending loading row survives a round trip.
        this.collaborations = in.createTypedArrayList(Collaboration.CREATOR);
    }

    public static final Parcelable.Creator<CollaborationGetResponse> CREATOR = new Parcelable.Creator<CollaborationGetResponse>() {
        @Override
        public CollaborationGetResponse createFromParcel(Parcel source) {
            return new CollaborationGetResponse(source);
        }

        @Override
        public CollaborationGetResponse[] newArray(int size) {
            return new CollaborationGetResponse[size];
        }
    };
}

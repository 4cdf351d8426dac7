/*
 * Parcelable page of bookmarks: pagination data plus a list of BookmarkDetails. It has the same
 * layout as the other page responses in this package. The pagination object is written and read
 * first, and the typed list second, with BookmarkDetails.CREATOR rebuilding each element.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookmarkingResponse implements Parcelable {

    private Pagination pagination_data;
    private ArrayList<BookmarkDetails> bookmark_data;

    /**
     * return bookmark_data list.
     *
     * @return bookmark_data list
     */
    public ArrayList<BookmarkDetails> getBookmark_data() {
        // Returns the held list itself, so changes a caller makes to it show up in this object.
        return bookmark_data;
    }

    /**
     * set bookmark_data list.
     */
    public void setBookmark_data(ArrayList<BookmarkDetails> bookmark_data) {
        this.bookmark_data = bookmark_data;
    }

    /**
     * returns pagination_data
     *
     * @return pagination
     */
    public Pagination getPagination_data() {
        return pagination_data;
    }

    /**
     * set pagination_data
     */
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
        // writeTypedList stores no class name per element, so the reader must know the element
        // type. That is why the constructor passes BookmarkDetails.CREATOR explicitly.
        dest.writeTypedList(this.bookmark_data);
    }

    public BookmarkingResponse() {
    }

    protected BookmarkingResponse(Parcel in) {
        this.pagination_data = in.readParcelable(Pagination.class.getClassLoader());
        this.bookmark_data = in.createTypedArrayList(BookmarkDetails.CREATOR);
    }

    public static final Parcelable.Creator<BookmarkingResponse> CREATOR = new Parcelable.Creator<BookmarkingResponse>() {
        @Override
        public BookmarkingResponse createFromParcel(Parcel source) {
            return new BookmarkingResponse(source);
        }

        @Override
        public BookmarkingResponse[] newArray(int size) {
            return new BookmarkingResponse[size];
        }
    };
}

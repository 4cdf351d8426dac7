package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging data sent with each page of a list. The next page is requested only while
 * current_page + 1 is below total_pages.
 */
public class Pagination implements Parcelable {

    private int current_page;
    private int total_pages;

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.current_page);
        dest.writeInt(this.total_pages);
    }

    /**
     * Both values stay 0 until a response is read, so a fresh instance asks for no further page.
     */
    public Pagination() {
    }

    protected Pagination(Parcel in) {
        this.current_page = in.readInt();
        this.total_pages = in.readInt();
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel source) {
            return new Pagination(source);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}

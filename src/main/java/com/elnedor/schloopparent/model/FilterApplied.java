/*
 * Holds a set of filters: selected GradeDivision entries, Tags, a date range as two strings, and a
 * page number. This lets the selection be passed between components in a Parcel, with
 * writeToParcel and the Parcel constructor sharing one field order.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterApplied implements Parcelable {
    public static final Creator<FilterApplied> CREATOR = new Creator<FilterApplied>() {
        @Override
        public FilterApplied createFromParcel(Parcel source) {
            return new FilterApplied(source);
        }

        @Override
        public FilterApplied[] newArray(int size) {
            return new FilterApplied[size];
        }
    };
    private ArrayList<GradeDivision> divison;
    private ArrayList<Tags> tags;
    private String toDate;
    private String fromDate;
    /**
     * The page number defaults to 0 on a new instance. It is carried as a plain int, so a value of
     * 3 comes back as 3.
     */
    private int cuurentPage;

    public FilterApplied() {
    }

    /**
     * The order must match writeToParcel: divisions, tags, toDate, fromDate, page. Reading
     * fromDate before toDate would swap the two dates without any error, since both are strings.
     */
    protected FilterApplied(Parcel in) {
        // Each selected grade is rebuilt through GradeDivision.CREATOR, so its nested lists and
        // checked flag come back too.
        this.divison = in.createTypedArrayList(GradeDivision.CREATOR);
        this.tags = in.createTypedArrayList(Tags.CREATOR);
        this.toDate = in.readString();
        this.fromDate = in.readString();
        this.cuurentPage = in.readInt();
    }

    public int getCuurentPage() {
        return cuurentPage;
    }

    public void setCuurentPage(int cuurentPage) {
        this.cuurentPage = cuurentPage;
    }

    public ArrayList<GradeDivision> getDivison() {

        return divison;
    }

    public void setDivison(ArrayList<GradeDivision> divison) {
        this.divison = divison;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public ArrayList<Tags> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tags> tags) {
        this.tags = tags;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.divison);
        dest.writeTypedList(this.tags);
        dest.writeString(this.toDate);
        dest.writeString(this.fromDate);
        dest.writeInt(this.cuurentPage);
    }
}

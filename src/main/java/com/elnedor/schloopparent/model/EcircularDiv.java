/*
 * Holds one recipient grade for a circular, with its id, name and list of EcircularDivision
 * entries. It round-trips them through a Parcel in the order id, name, divisions.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EcircularDiv implements Parcelable {
    public static final Creator<EcircularDiv> CREATOR = new Creator<EcircularDiv>() {
        @Override
        public EcircularDiv createFromParcel(Parcel source) {
            return new EcircularDiv(source);
        }

        @Override
        public EcircularDiv[] newArray(int size) {
            return new EcircularDiv[size];
        }
    };
    private int grade_id;
    private String grade_name;
    private ArrayList<EcircularDivision> divisions;

    public EcircularDiv() {
    }

    /**
     * Reads id and name, then fills a fresh list with readList, which rebuilds each element from
     * the type marker writeValue stored for it. The list is created first because readList adds
     * into an existing list.
     */
    protected EcircularDiv(Parcel in) {
        this.grade_id = in.readInt();
        this.grade_name = in.readString();
        this.divisions=new ArrayList<>();
        in.readList(this.divisions, EcircularDiv.class.getClassLoader());
    }

    public ArrayList<EcircularDivision> getDivisions() {
        return divisions;
    }

    public void setDivisions(ArrayList<EcircularDivision> divisions) {
        this.divisions = divisions;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.grade_id);
        dest.writeString(this.grade_name);
        // writeList writes a length and then each element through writeValue, so it is read back
        // with readList rather than with a typed creator.
        dest.writeList(this.divisions);
    }
}

/*
 * Represents one grade with its id and name, a list of Divisions called divisions, a second list
 * of Divisions called subjects, and a checked flag. All five are parcelled in that order.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GradeDivision implements Parcelable {
    public static final Creator<GradeDivision> CREATOR = new Creator<GradeDivision>() {
        @Override
        public GradeDivision createFromParcel(Parcel source) {
            return new GradeDivision(source);
        }

        @Override
        public GradeDivision[] newArray(int size) {
            return new GradeDivision[size];
        }
    };
    private int grade_id;
    private String grade_name;
    /**
     * Both lists start empty, so a fresh instance returns null from the getters only after a
     * setter stores null. The Parcel constructor replaces both lists with the ones it reads.
     */
    private ArrayList<Divisions> divisions=new ArrayList<>();
    private ArrayList<Divisions> subjects=new ArrayList<>();
    private boolean checked;

    public GradeDivision() {
    }

    protected GradeDivision(Parcel in) {
        this.grade_id = in.readInt();
        this.grade_name = in.readString();
        this.divisions = in.createTypedArrayList(Divisions.CREATOR);
        // Both lists use Divisions.CREATOR because both were written with writeTypedList of
        // Divisions. A list written as null comes back null, overriding the empty default.
        this.subjects=in.createTypedArrayList(Divisions.CREATOR);
        // The flag is stored as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // as true.
        this.checked = in.readByte() != 0;
    }

    public ArrayList<Divisions> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<Divisions> subjects) {
        this.subjects = subjects;
    }

    public static Creator<GradeDivision> getCREATOR() {
        return CREATOR;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<Divisions> getDivisions() {
        return divisions;
    }

    public void setDivisions(ArrayList<Divisions> divisions) {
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
        dest.writeTypedList(this.divisions);
        dest.writeTypedList(this.subjects);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

}

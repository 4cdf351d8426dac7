/*
 * Parcelable holder for one activity entry: grade and subject ids and names, each in a plain and a
 * master form, plus a nested Activity. writeToParcel and the Parcel constructor handle the fields
 * in the same order, four ints, then four strings, then the Activity, because a Parcel is read
 * back by position. CREATOR rebuilds instances through that constructor. The no-argument
 * constructor leaves every field at its Java default, zero or null.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Activities implements Parcelable {

    private int grade_id;
    private int master_grade_id;
    private int subject_id;
    private int master_subject_id;
    private String grade_name;
    private String master_grade_name;
    private String subject_name;
    private String master_subject_name;
    /**
     * Written with writeParcelable, so Activity must itself be Parcelable; a null value is read
     * back as null.
     */
    private Activity activity;

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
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

    public int getMaster_grade_id() {
        return master_grade_id;
    }

    public void setMaster_grade_id(int master_grade_id) {
        this.master_grade_id = master_grade_id;
    }

    public String getMaster_grade_name() {
        return master_grade_name;
    }

    public void setMaster_grade_name(String master_grade_name) {
        this.master_grade_name = master_grade_name;
    }

    public int getMaster_subject_id() {
        return master_subject_id;
    }

    public void setMaster_subject_id(int master_subject_id) {
        this.master_subject_id = master_subject_id;
    }

    public String getMaster_subject_name() {
        return master_subject_name;
    }

    public void setMaster_subject_name(String master_subject_name) {
        this.master_subject_name = master_subject_name;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format. Changing it, or adding a field, needs the same change
        // in the Parcel constructor below.
        dest.writeInt(this.grade_id);
        dest.writeInt(this.master_grade_id);
        dest.writeInt(this.subject_id);
        dest.writeInt(this.master_subject_id);
        dest.writeString(this.grade_name);
        dest.writeString(this.master_grade_name);
        dest.writeString(this.subject_name);
        dest.writeString(this.master_subject_name);
        dest.writeParcelable(this.activity, flags);
    }

    public Activities() {
    }

    protected Activities(Parcel in) {
        this.grade_id = in.readInt();
        this.master_grade_id = in.readInt();
        this.subject_id = in.readInt();
        this.master_subject_id = in.readInt();
        this.grade_name = in.readString();
        this.master_grade_name = in.readString();
        this.subject_name = in.readString();
        this.master_subject_name = in.readString();
        // Passes Activity's own class loader so the parcel can find that class when it unmarshals
        // the nested object.
        this.activity = in.readParcelable(Activity.class.getClassLoader());
    }

    /**
     * Required static field. The framework uses it to rebuild Activities, and
     * ActivitiesGetResponse passes it to createTypedArrayList to rebuild each list element.
     */
    public static final Parcelable.Creator<Activities> CREATOR = new Parcelable.Creator<Activities>() {
        @Override
        public Activities createFromParcel(Parcel source) {
            return new Activities(source);
        }

        @Override
        public Activities[] newArray(int size) {
            return new Activities[size];
        }
    };
}

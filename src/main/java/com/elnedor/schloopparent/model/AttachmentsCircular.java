package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file stored on S3: a circular's attachment or an activity's thumbnail. s3_url is the full
 * object URL, and original_filename is the name shown and used for the local copy.
 */
public class AttachmentsCircular implements Parcelable {

    private String original_filename;
    private String s3_url;

    public String getOriginal_filename() {
        return original_filename;
    }

    public String getS3_url() {
        return s3_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.original_filename);
        dest.writeString(this.s3_url);
    }

    public AttachmentsCircular() {
    }

    protected AttachmentsCircular(Parcel in) {
        this.original_filename = in.readString();
        this.s3_url = in.readString();
    }

    public static final Parcelable.Creator<AttachmentsCircular> CREATOR = new Parcelable.Creator<AttachmentsCircular>() {
        @Override
        public AttachmentsCircular createFromParcel(Parcel source) {
            return new AttachmentsCircular(source);
        }

        @Override
        public AttachmentsCircular[] newArray(int size) {
            return new AttachmentsCircular[size];
        }
    };
}

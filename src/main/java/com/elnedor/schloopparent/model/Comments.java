package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a collaboration. created_at is the server time text, or "" for a comment just
 * added on this device.
 */
public class Comments implements Parcelable {

    private String message;
    private String created_at;
    private Commenter commenter;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Commenter getCommenter() {
        return commenter;
    }

    public void setCommenter(Commenter commenter) {
        this.commenter = commenter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.created_at);
        dest.writeParcelable(this.commenter, flags);
    }

    public Comments() {
    }

    protected Comments(Parcel in) {
        // Same order as writeToParcel. A null commenter comes back null.
        this.message = in.readString();
        this.created_at = in.readString();
        this.commenter = in.readParcelable(Commenter.class.getClassLoader());
    }

    public static final Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel source) {
            return new Comments(source);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}

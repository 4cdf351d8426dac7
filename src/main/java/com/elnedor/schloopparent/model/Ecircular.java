/*
 * Holds one circular as a data object: title, body, creation time and read flag as strings, a tag
 * and an author as Tags, a list of AttachmentsCircular and a list of EcircularDiv recipients. It
 * implements Parcelable so it can travel in a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in one fixed order, and the static CREATOR is what lists of these use to
 * rebuild each item.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Ecircular implements Parcelable {
    /**
     * createTypedArrayList in EcircularGetResponse and EcircularResponse uses this creator to
     * rebuild each circular. newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<Ecircular> CREATOR = new Creator<Ecircular>() {
        @Override
        public Ecircular createFromParcel(Parcel source) {
            return new Ecircular(source);
        }

        @Override
        public Ecircular[] newArray(int size) {
            return new Ecircular[size];
        }
    };
    private String title;
    private String body;
    private Tags circular_tag;
    private Tags created_by;
    private String created_on;
    private String is_read;
    private ArrayList<AttachmentsCircular> attachments;
    private ArrayList<EcircularDiv> recipients;

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public static Creator<Ecircular> getCREATOR() {
        return CREATOR;
    }

    public ArrayList<EcircularDiv> getRecipients() {
        return recipients;
    }

    public void setRecipients(ArrayList<EcircularDiv> recipients) {
        this.recipients = recipients;
    }

    public ArrayList<AttachmentsCircular> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<AttachmentsCircular> attachments) {
        this.attachments = attachments;
    }

    public Ecircular() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Tags getCircular_tag() {
        return circular_tag;
    }

    public void setCircular_tag(Tags circular_tag) {
        this.circular_tag = circular_tag;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public Tags getCreated_by() {
        return created_by;
    }

    public void setCreated_by(Tags created_by) {
        this.created_by = created_by;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Declared below the accessors, but it is still the first value written to and read from the
     * Parcel.
     */
    private int id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format: id, title, body, created_on, is_read,
        // recipients, attachments, circular_tag, created_by. Any change must be mirrored in
        // Ecircular(Parcel), or every later field reads the wrong bytes.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.created_on);
        dest.writeString(this.is_read);
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null rather than an empty list.
        dest.writeTypedList(this.recipients);
        dest.writeTypedList(this.attachments);
        dest.writeParcelable(this.circular_tag, flags);
        dest.writeParcelable(this.created_by, flags);

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The Tags class loader is
     * passed so readParcelable can resolve the class name stored with each nested Parcelable.
     */
    protected Ecircular(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
        this.created_on = in.readString();
        this.is_read = in.readString();
        this.recipients = in.createTypedArrayList(EcircularDiv.CREATOR);
        this.attachments = in.createTypedArrayList(AttachmentsCircular.CREATOR);
        this.circular_tag = in.readParcelable(Tags.class.getClassLoader());
        this.created_by = in.readParcelable(Tags.class.getClassLoader());

    }
}

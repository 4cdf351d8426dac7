/*
 * Parcelable record for one bookmark. It holds ids for the item, subject and grade; text such as
 * title, data, type, preview image URL and creation time; the collaborated and followed flags kept
 * as strings; a caption; and nested TopicBookmark and Teacher objects. It is flattened as three
 * ints, eight strings, then the two nested Parcelables, and the Parcel constructor reads them back
 * in exactly that order. BookmarkingResponse rebuilds its list through CREATOR.
 */
package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookmarkDetails implements Parcelable {

    private int id;
    private int subject_id;
    private int grade_id;


    private String title;
    private String data;
    private String type;
    private String preview_image_url;
    private String created_at;
    /**
     * Kept as a String rather than a boolean, so the source's text is stored as given and a
     * missing value stays null.
     */
    private String is_collaborated;


    private String is_followed;

    private String caption;

    private TopicBookmark topic;
    private Teacher teacher;

    public String getIs_followed() {
        return is_followed;
    }

    public void setIs_followed(String is_followed) {
        this.is_followed = is_followed;
    }

    public String getIs_collaborated() {
        return is_collaborated;
    }

    public void setIs_collaborated(String is_collaborated) {
        this.is_collaborated = is_collaborated;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Static accessor that returns the CREATOR field declared below.
     */
    public static Creator<BookmarkDetails> getCREATOR() {
        return CREATOR;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPreview_image_url() {
        return preview_image_url;
    }

    public void setPreview_image_url(String preview_image_url) {
        this.preview_image_url = preview_image_url;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TopicBookmark getTopic() {
        return topic;
    }

    public void setTopic(TopicBookmark topic) {
        this.topic = topic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves the ints at 0 and every object field null.
     */
    public BookmarkDetails() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor one for one. A field
        // added to only one side shifts every later read.
        dest.writeInt(this.id);
        dest.writeInt(this.subject_id);
        dest.writeInt(this.grade_id);
        dest.writeString(this.title);
        dest.writeString(this.data);
        dest.writeString(this.type);
        dest.writeString(this.preview_image_url);
        dest.writeString(this.created_at);
        dest.writeString(this.is_collaborated);
        dest.writeString(this.is_followed);
        dest.writeString(this.caption);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.teacher, flags);
    }

    protected BookmarkDetails(Parcel in) {
        this.id = in.readInt();
        this.subject_id = in.readInt();
        this.grade_id = in.readInt();
        this.title = in.readString();
        this.data = in.readString();
        this.type = in.readString();
        this.preview_image_url = in.readString();
        this.created_at = in.readString();
        this.is_collaborated = in.readString();
        this.is_followed = in.readString();
        this.caption = in.readString();
        // Each nested type's own class loader is passed so the parcel can resolve that class while
        // unmarshalling.
        this.topic = in.readParcelable(TopicBookmark.class.getClassLoader());
        this.teacher = in.readParcelable(Teacher.class.getClassLoader());
    }

    public static final Creator<BookmarkDetails> CREATOR = new Creator<BookmarkDetails>() {
        @Override
        public BookmarkDetails createFromParcel(Parcel source) {
            return new BookmarkDetails(source);
        }

        @Override
        public BookmarkDetails[] newArray(int size) {
            return new BookmarkDetails[size];
        }
    };
}

package com.elnedor.schloopparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One item of the follow-up feed, with its likes and comments. Passed to the likes and comments
 * screens as a Parcelable.
 */
public class Collaboration implements Parcelable {

    private int id;
    private String title;
    /**
     * The text itself when type is "text", otherwise a link opened from the thumbnail.
     */
    private String data;
    private String type;
    private String caption;
    private String created_at;
    private String preview_image_url;
    /**
     * The three flags are held as strings and compared with "true" or "false", ignoring case.
     * Gson turns a JSON boolean into "true" or "false" here.
     */
    private String is_liked;
    private String is_followedup;
    private String is_collaborated;
    private Teacher teacher;
    private TopicBookmark topic;
    private ArrayList<Teacher> likes;
    private ArrayList<Comments> comments;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPreview_image_url() {
        return preview_image_url;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getIs_followedup() {
        return is_followedup;
    }

    public String getIs_collaborated() {
        return is_collaborated;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public TopicBookmark getTopic() {
        return topic;
    }

    public ArrayList<Teacher> getLikes() {
        return likes;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.data);
        dest.writeString(this.type);
        dest.writeString(this.caption);
        dest.writeString(this.created_at);
        dest.writeString(this.preview_image_url);
        dest.writeString(this.is_liked);
        dest.writeString(this.is_followedup);
        dest.writeString(this.is_collaborated);
        dest.writeParcelable(this.teacher, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeTypedList(this.likes);
        dest.writeTypedList(this.comments);
    }

    public Collaboration() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Null lists and nested objects come back
     * null.
     */
    protected Collaboration(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.data = in.readString();
        this.type = in.readString();
        this.caption = in.readString();
        this.created_at = in.readString();
        this.preview_image_url = in.readString();
        this.is_liked = in.readString();
        this.is_followedup = in.readString();
        this.is_collaborated = in.readString();
        this.teacher = in.readParcelable(Teacher.class.getClassLoader());
        this.topic = in.readParcelable(TopicBookmark.class.getClassLoader());
        this.likes = in.createTypedArrayList(Teacher.CREATOR);
        this.comments = in.createTypedArrayList(Comments.CREATOR);
    }

    public static final Parcelable.Creator<Collaboration> CREATOR = new Parcelable.Creator<Collaboration>() {
        @Override
        public Collaboration createFromParcel(Parcel source) {
            return new Collaboration(source);
        }

        @Override
        public Collaboration[] newArray(int size) {
            return new Collaboration[size];
        }
    };
}

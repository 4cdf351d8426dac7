package com.elnedor.schloopparent.model;

import java.util.ArrayList;

/**
 * Plain holder, not Parcelable, for the circular tags kept in ApplicationController.
 */
public class TagsResponse {

    private ArrayList<Tags> tags;

    public ArrayList<Tags> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tags> tags) {
        this.tags = tags;
    }
}

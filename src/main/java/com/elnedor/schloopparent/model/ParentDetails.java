package com.elnedor.schloopparent.model;

import java.util.ArrayList;

/**
 * Profile of the logged-in parent, read with Gson from the profile response's "data" object and
 * kept in ApplicationController. Not Parcelable.
 */
public class ParentDetails {

    private int id;
    private String first_name;
    private String last_name;
    private ArrayList<Student> students;
    private ArrayList<GradeDivision> grades;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public ArrayList<Student> getStudents() {
        return students;
    }

    public ArrayList<GradeDivision> getGrades() {
        return grades;
    }
}

package com.elnedor.schloopparent.model;

/**
 * One child of the logged-in parent. Its id is the student_id sent with activity, circular and
 * follow-up requests.
 */
public class Student {

    private int id;

    public int getId() {
        return id;
    }
}

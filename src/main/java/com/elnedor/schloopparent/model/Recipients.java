/*
 * Holds a boolean for a top-level entry and a list of booleans for the entries under it. Unlike
 * the other models it is not Parcelable, and the list starts empty.
 */
package com.elnedor.schloopparent.model;

import java.util.ArrayList;

public class Recipients
{
    private ArrayList<Boolean> subDivision=new ArrayList<>();

    private boolean topDivision;

    public ArrayList<Boolean> getSubDivision ()
    {
        return subDivision;
    }

    public void setSubDivision (ArrayList<Boolean> subDivision)
    {
        this.subDivision = subDivision;
    }

    public boolean isTopDivision() {
        return topDivision;
    }

    public void setTopDivision(boolean topDivision) {
        this.topDivision = topDivision;
    }

}

/*
 * Shows a list of Teacher records in a RecyclerView, each row with the person's full name and the
 * uppercased initials of that name. onCreateViewHolder inflates single_like, MyViewHolder looks up
 * its two text views once, and onBindViewHolder fills them from the Teacher at the bound position.
 * The constructor keeps the caller's list by reference, so the row count follows whatever that
 * list holds.
 */
package com.elnedor.schloopparent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.model.Teacher;
import com.elnedor.schloopparent.widget.AWTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {

    /**
     * Replaced in the constructor by the caller's list; getItemCount and onBindViewHolder read it
     * directly.
     */
    private ArrayList<Teacher> mLikeList = new ArrayList<>();
    private final Context context;


    public LikesAdapter(Context context, ArrayList<Teacher> mLikeList) {

        this.context = context;
        this.mLikeList = mLikeList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.single_like, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(mLikeList.get(position).getFirst_name() + " " + mLikeList.get(position).getLast_name());
        // The initials come from the same "first last" string as the title, so "anna lee" shows
        // "ANNA LEE"-style text in title and "AL" here.
        holder.teacherName.setText(getFirstLetterOfSenetnce(mLikeList.get(position).getFirst_name() + " " + mLikeList.get(position).getLast_name()));

    }

    @Override
    public int getItemCount() {
        return mLikeList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private AWTextView title;
        private AWTextView teacherName;

        public MyViewHolder(View view) {
            super(view);
            title = (AWTextView) view.findViewById(R.id.title);
            teacherName = (AWTextView) view.findViewById(R.id.teacherName);
        }
    }


    /**
     * Parses an ISO-style timestamp with a numeric zone offset and returns only the whole hours
     * elapsed until now; a time 150 minutes ago gives "2".
     */
    private String getDateDifference(String follwUpdate) {
        Date previousDate = null, currentDate;
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            previousDate = dt1.parse(follwUpdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        currentDate = Calendar.getInstance().getTime();
        long diff = currentDate.getTime() - previousDate.getTime();
        long seconds = diff / 1000 % 60;
        long minutes = diff / (60 * 1000) % 60;
        long hours = diff / (60 * 60 * 1000);
        int diffInDays = (int) ((currentDate.getTime() - previousDate.getTime()) / (1000 * 60 * 60 * 24));
        return String.valueOf(hours);

    }

    /**
     * Splits on single spaces and skips the empty pieces that doubled spaces produce, taking each
     * remaining word's first character; "anna  maria lee" gives "AML", and an empty name gives "".
     */
    private String getFirstLetterOfSenetnce(String teacherName) {
        String[] words = teacherName.split(" ");
        String result = "";
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > 0) {
                result += words[i].charAt(0);
            }
        }
        return result.toUpperCase();
    }


}

/*
 * Binds a list of Comments to rows that show the message, the commenter's initials and how many
 * whole hours ago the comment was made. Each bind reads the item at its position straight from the
 * caller's list, and the time text comes from parsing created_at and comparing it with the
 * device's current time.
 */
package com.elnedor.schloopparent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.model.Comments;
import com.elnedor.schloopparent.widget.AWTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

    private final Context context;
    private ArrayList<Comments> mCommentList = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        AWTextView title, teacherName, timeTopic;

        public MyViewHolder(View view) {
            super(view);
            title = (AWTextView) view.findViewById(R.id.title);
            timeTopic = (AWTextView) view.findViewById(R.id.timeTopic);
            teacherName = (AWTextView) view.findViewById(R.id.teacherName);
        }
    }

    public CommentsAdapter(Context context, ArrayList<Comments> mCommentList) {
        this.context = context;
        this.mCommentList = mCommentList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.single_comment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(mCommentList.get(position).getMessage());
        // Joins first and last name with a space; getFirstLetterOfSenetnce then keeps the
        // upper-cased first letter of each word.
        holder.teacherName.setText(getFirstLetterOfSenetnce(mCommentList.get(position).getCommenter().getFirst_name() + " " + mCommentList.get(position).getCommenter().getLast_name()));

        // The time text shows only when a creation time is present and readable; otherwise it is
        // cleared, as the row may have shown another comment before.
        String hours = null;
        if (mCommentList.get(position).getCreated_at() != null && !mCommentList.get(position).getCreated_at().isEmpty())
            hours = getDateDifference(mCommentList.get(position).getCreated_at());
        holder.timeTopic.setText(hours == null ? "" : hours + "  hour ago ");
    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }

    /**
     * Expects milliseconds and a numeric zone offset such as "+0530". Returns the whole hours
     * elapsed, rounded down, as a string, or null for a time in another form.
     */
    private String getDateDifference(String date) {
        // The Z in the pattern reads the offset from the string itself, so the parsed instant does
        // not depend on the device's time zone.
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date previousDate = null;
        try {
            previousDate = dt1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Date currentDate = Calendar.getInstance().getTime();

        long diff = currentDate.getTime() - previousDate.getTime();
        long seconds = diff / 1000 % 60;
        long minutes = diff / (60 * 1000) % 60;

        // Example: a comment made 2 h 59 min ago gives diff 10,740,000 ms, and 10,740,000 /
        // 3,600,000 = 2, so the row reads "2  hour ago ". A comment less than an hour old gives
        // "0".
        long hours = diff / (60 * 60 * 1000);


        int diffInDays = (int) ((currentDate.getTime() - previousDate.getTime()) / (1000 * 60 * 60 * 24));
        return String.valueOf(hours);
    }

    /**
     * Splitting on a single space yields empty words where spaces repeat; those are skipped, so
     * "ab  cd" gives "AC". An empty name gives "".
     */
    private String getFirstLetterOfSenetnce(String name) {
        String shortname = "";
        for (String word : name.split(" ")) {
            if (word.length() > 0)
                shortname += word.charAt(0);
        }
        return shortname.toUpperCase();
    }
}

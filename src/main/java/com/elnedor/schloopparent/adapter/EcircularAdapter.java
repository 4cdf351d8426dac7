/*
 * Lists Ecircular items with a read marker and a colored tag line, and pages in more as the user
 * reaches the end. A null entry in the caller's list is shown as the loading row. Binding the last
 * position calls the OnLoadMoreListener once, and isLoading blocks further calls until the caller,
 * having changed the list, calls notifyDataChanged; setMoreDataAvailable(false) stops requests. A
 * tap opens ViewEcircularActivity with the item and its position as extras.
 */
package com.elnedor.schloopparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.ViewEcircularActivity;
import com.elnedor.schloopparent.model.Ecircular;
import com.elnedor.schloopparent.widget.AWTextView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EcircularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int TYPE_ECIRCULAR = 0;
    public final int TYPE_LOAD = 1;
    /**
     * Extra key for the tapped Ecircular item; its adapter position goes under "position".
     */
    public static final String KEY_ECIRCULAR = "ecircular";
    OnLoadMoreListener loadMoreListener;
    // whether a load of more items is currently in progress
    boolean isLoading = false;
    // whether more items can still be loaded
    boolean isMoreDataAvailable = true;

    private final Context context;
    private ArrayList<Ecircular> mEcircular = new ArrayList<>();


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AWTextView subject, tagName;
        View view;
        ImageView small_circle;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            subject = (AWTextView) view.findViewById(R.id.subject);
            tagName = (AWTextView) view.findViewById(R.id.tagName);
            small_circle = (ImageView) view.findViewById(R.id.small_circle);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ViewEcircularActivity.class);
            intent.putExtra(KEY_ECIRCULAR, mEcircular.get(getAdapterPosition()));
            intent.putExtra("position", getAdapterPosition());
            context.startActivity(intent);
        }

        void bindData(Ecircular ecircular) {

            // Only the text "false", in any case, counts as unread, which shows the dot and the
            // semi-bold face; any other value hides the dot and sets the regular face. Both
            // branches set both, since a reused row may have shown the other state.
            if (ecircular.getIs_read().equalsIgnoreCase("false")) {
                small_circle.setVisibility(View.VISIBLE);
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.open_sans_semi_bold));
                subject.setTypeface(typeface);
            } else {
                small_circle.setVisibility(View.GONE);
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.open_sans_regular));
                subject.setTypeface(typeface);
            }
            // Stays empty if created_on cannot be parsed, leaving the line as the tag name
            // followed by " | Sent by " and the sender's name.
            String dateString = "";
            subject.setText(ecircular.getTitle());
            SpannableStringBuilder sb = new SpannableStringBuilder(ecircular.getCircular_tag().getName());
            final int color = ContextCompat.getColor(context, R.color.yellow);
            final ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            // The span covers indexes 0 to the tag name's length as it stands here, before the
            // date and sender text are appended.
            sb.setSpan(fcs, 0, sb.length(), 0);

            // Parses the server time with its numeric zone offset, then formats it in the device's
            // zone as month abbreviation, day, year and 12-hour time with AM or PM; the result
            // follows "| ".
            SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Format dt2 = new SimpleDateFormat("MMM d yyyy, hh:mm aaa");
            try {
                Date date = dt1.parse(ecircular.getCreated_on());
                dateString = "| " + dt2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sb.append(dateString);
            sb.append(" | Sent by " + ecircular.getCreated_by().getName());
            tagName.setText(sb);
        }
    }

    public EcircularAdapter(Context context, ArrayList<Ecircular> mEcircular) {
        this.context = context;
        this.mEcircular = mEcircular;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == TYPE_ECIRCULAR ? new MyViewHolder(inflater.inflate(R.layout.single_ecircular_item, parent, false))
                : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // check for load more
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Runs after the load check, so binding the null loading row can itself trigger the
        // request.
        if (getItemViewType(position) == TYPE_ECIRCULAR) {
            ((MyViewHolder) holder).bindData(mEcircular.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row; any other entry is a real item.
        return (mEcircular.get(position) != null) ? TYPE_ECIRCULAR : TYPE_LOAD;
    }

    @Override
    public int getItemCount() {
        return mEcircular.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call after changing the list: it redraws all rows, then clears isLoading so a new page may
     * be requested.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }
}

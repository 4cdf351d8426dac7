/*
 * Shows Activities items in a RecyclerView with paging. A null entry in the caller's list becomes
 * a loading row, and binding the last position asks the OnLoadMoreListener for another page.
 * isLoading blocks a second request until the caller, after changing the list, calls
 * notifyDataChanged, and setMoreDataAvailable(false) stops requests altogether. Real rows show the
 * title, the topic with category names, what the activity teaches and a Glide thumbnail; a tap
 * opens ViewContentActivity with the item.
 */
package com.elnedor.schloopparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.ViewContentActivity;
import com.elnedor.schloopparent.model.Activities;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.widget.AWTextView;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class ContentAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same value as ContentAdapter.KEY_ACTIVITIES, so ViewContentActivity gets the item under one
     * key from either adapter.
     */
    public static final String KEY_ACTIVITIES = "key_activities";
    public static final String KEY_PARCELABLE_CONTENT_ACTIVITY = " key_content_recipients";

    /**
     * Types returned by getItemViewType: 0 for a real item, and 1 for a null entry shown as the
     * loading row.
     */
    public final int TYPE_ECIRCULAR = 0;
    public final int TYPE_LOAD = 1;

    private final Context context;
    private ArrayList<Activities> mActivitiesList = new ArrayList<>();

    /**
     * Set with setLoadMoreListener; while it is null, onBindViewHolder never requests a page.
     */
    OnLoadMoreListener loadMoreListener;
    // whether a load of more items is currently in progress
    boolean isLoading = false;
    // whether more items can still be loaded
    boolean isMoreDataAvailable = true;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AWTextView title, middle, bottom, followUp;
        ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            title = (AWTextView) view.findViewById(R.id.title);
            middle = (AWTextView) view.findViewById(R.id.middle);
            bottom = (AWTextView) view.findViewById(R.id.bottom);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ViewContentActivity.class);
            // Takes the item at the holder's current adapter position, so a tap opens what the row
            // shows after earlier inserts or removals.
            intent.putExtra(KEY_ACTIVITIES, mActivitiesList.get(getAdapterPosition()));
            context.startActivity(intent);
        }

        /**
         * Every field is rewritten on each bind because holders are reused. A null thumbnail goes
         * straight to the content drawable, which also replaces any URL that fails to load.
         */
        void bindData(Activities activity) {
            title.setText(activity.getActivity().getTitle());
            middle.setText(activity.getActivity().getTopic() + getAllCategories(activity.getActivity().getCategories()));
            bottom.setText(activity.getActivity().getTeaches());

            Glide.with(context).load(activity.getActivity().getThumbnail() == null ? R.drawable.content : getEncoddedURLString(activity.getActivity().getThumbnail().getS3_url()))
                    .error(R.drawable.content)
                    .into(thumbnail);
        }
    }

    public ContentAdapter1(Context context, ArrayList<Activities> mActivitiesList) {
        this.context = context;
        this.mActivitiesList = mActivitiesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Any type other than TYPE_ECIRCULAR inflates the loading row, which binds no data.
        return viewType == TYPE_ECIRCULAR ? new MyViewHolder(inflater.inflate(R.layout.single_content_item, parent, false))
                : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 20 entries only position 19 qualifies; isLoading is set before the listener is
        // called, so binding that row again asks only once per page.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // The loading row is skipped here, after the load check, so binding it can still trigger
        // the request.
        if(getItemViewType(position)==TYPE_ECIRCULAR)
        ((MyViewHolder)holder).bindData(mActivitiesList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return (mActivitiesList.get(position) != null) ? TYPE_ECIRCULAR : TYPE_LOAD;
    }

    /**
     * Tags A and B give " | A | B"; an empty list gives "".
     */
    private String getAllCategories(ArrayList<Tags> categories) {
        String categoriesName = "";
        for (Tags cat : categories) {
            categoriesName += " | " + cat.getName();
        }
        return categoriesName;
    }

    @Override
    public int getItemCount() {
        return mActivitiesList.size();
    }

    private String getEncoddedURLString(String urlString) {
        try {

            // URL splits the string into parts; the multi-part URI constructor escapes illegal
            // characters in each part (a space becomes %20), and toASCIIString escapes non-ASCII
            // ones. On failure the original string is returned.
            URL url = new URL(urlString);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            urlString = uri.toASCIIString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return urlString;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Redraws all rows, then clears isLoading so the next bind of the last row may ask for another
     * page.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }
}

/*
 * Shows a paged list of Activities items in a RecyclerView, with a loading row at the end while
 * more are fetched. The caller owns the list: it adds a null entry to mark a pending page, and
 * calls notifyDataChanged once it has changed the list. Binding the last position asks the
 * OnLoadMoreListener for more, at most once until notifyDataChanged clears isLoading, and
 * setMoreDataAvailable(false) stops further requests. A tap on a real row opens
 * ViewContentActivity with that item as an extra.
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

public class ActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of a real item row; TYPE_LOAD is the type of a null entry, shown as the loading
     * row.
     */
    public final int TYPE_ECIRCULAR = 0;
    public final int TYPE_LOAD = 1;
    public static final String KEY_ECIRCULAR = "ecircular";

    /**
     * Set through setLoadMoreListener; while it is null, no page is ever requested.
     */
    OnLoadMoreListener loadMoreListener;
    // whether a load of more items is currently in progress
    boolean isLoading = false;
    // whether more items can still be loaded
    boolean isMoreDataAvailable = true;

    private final Context context;
    private ArrayList<Activities> mActivitiesList = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AWTextView title, middle, bottom, subject;
        ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            title = (AWTextView) view.findViewById(R.id.title);
            middle = (AWTextView) view.findViewById(R.id.middle);
            bottom = (AWTextView) view.findViewById(R.id.bottom);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            subject = (AWTextView) view.findViewById(R.id.subject);
        }

        @Override
        public void onClick(View v) {
            // Right after a change to the list, or while the row is being removed, the row has no
            // adapter position and the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent(context, ViewContentActivity.class);
            // Uses the holder's current adapter position, so a click after the list has shifted
            // opens the item now shown.
            intent.putExtra(ContentAdapter.KEY_ACTIVITIES, mActivitiesList.get(getAdapterPosition()));
            context.startActivity(intent);
        }

        /**
         * Sets every field on each bind, so a reused row keeps nothing from its earlier item. A
         * null thumbnail loads the built-in content drawable straight away, and a thumbnail URL
         * that fails to load falls back to the same drawable.
         */
        void bindData(Activities activity) {
            title.setText(activity.getActivity().getTitle());
            middle.setText(activity.getActivity().getTopic() + getAllCategories(activity.getActivity().getCategories()));
            bottom.setText(activity.getActivity().getTeaches());
            Glide.with(context).load(activity.getActivity().getThumbnail() == null ? R.drawable.content : getEncoddedURLString(activity.getActivity().getThumbnail().getS3_url()))
                    .error(R.drawable.content)
                    .into(thumbnail);
            subject.setText(activity.getMaster_subject_name());
        }
    }

    public ActivitiesAdapter(Context context, ArrayList<Activities> mActivitiesList) {
        this.context = context;
        this.mActivitiesList = mActivitiesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == TYPE_ECIRCULAR ? new MyViewHolder(inflater.inflate(R.layout.single_content_item, parent, false))
                : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    /**
     * Prefixes each tag name with " | ", so tags Math and Art give " | Math | Art", which follows
     * the topic in the middle line; an empty list gives "" and the topic stands alone.
     */
    private String getAllCategories(ArrayList<Tags> categories) {
        String categoriesName = "";
        for (Tags cat : categories) {
            categoriesName += " | " + cat.getName();
        }
        return categoriesName;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // check for load more
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // The load check runs first, so binding the null loading row itself can trigger the
        // request; that row then skips bindData.
        if (getItemViewType(position) == TYPE_ECIRCULAR) {
            ((MyViewHolder) holder).bindData(mActivitiesList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; every other entry is a real item.
        return (mActivitiesList.get(position) != null) ? TYPE_ECIRCULAR : TYPE_LOAD;
    }

    @Override
    public int getItemCount() {
        return mActivitiesList.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call after the list has changed: it redraws every row and then clears isLoading, so the next
     * bind of the last row may request another page.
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

    private String getEncoddedURLString(String urlString) {
        try {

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
}

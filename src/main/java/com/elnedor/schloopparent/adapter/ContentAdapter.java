/*
 * Binds a fixed list of Activities items to content rows, with no paging and no loading row. Each
 * row shows the title, the topic followed by its category names, what the activity teaches, and a
 * thumbnail loaded with Glide. Tapping a row opens ViewContentActivity with that item under
 * KEY_ACTIVITIES, the same key ActivitiesAdapter uses when it opens that screen.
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

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.MyViewHolder> {

    /**
     * Extra key under which the tapped Activities item goes into the intent.
     */
    public static final String KEY_ACTIVITIES = "key_activities";
    public static final String KEY_PARCELABLE_CONTENT_ACTIVITY = " key_content_recipients";

    private final Context context;
    private ArrayList<Activities> mActivitiesList = new ArrayList<>();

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
            followUp = (AWTextView) view.findViewById(R.id.followUp);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ViewContentActivity.class);
            // Reads the item at the holder's current adapter position, so the item opened is the
            // one the row shows now.
            intent.putExtra(KEY_ACTIVITIES, mActivitiesList.get(getAdapterPosition()));
            context.startActivity(intent);
        }
    }

    public ContentAdapter(Context context, ArrayList<Activities> mActivitiesList) {
        this.context = context;
        this.mActivitiesList = mActivitiesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.single_content_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every field is set on each bind, since rows are reused for other positions.
        holder.title.setText(mActivitiesList.get(position).getActivity().getTitle());
        holder.middle.setText(mActivitiesList.get(position).getActivity().getTopic() + getAllCategories(mActivitiesList.get(position).getActivity().getCategories()));
        holder.bottom.setText(mActivitiesList.get(position).getActivity().getTeaches());

        // A null thumbnail shows the built-in content drawable without a network load; an encoded
        // URL that fails to load shows the same drawable.
        Glide.with(context).load(mActivitiesList.get(position).getActivity().getThumbnail() == null ? R.drawable.content : getEncoddedURLString(mActivitiesList.get(position).getActivity().getThumbnail().getS3_url()))
                .error(R.drawable.content)
                .into(holder.thumbnail);
    }

    /**
     * Gives " | A | B" for tags A and B and "" for none, so the topic is followed by each tag name
     * after a bar.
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

    /**
     * Rebuilding through the multi-part URI constructor escapes characters such as spaces (" "
     * becomes "%20"), and toASCIIString escapes non-ASCII ones; on a parse failure the string is
     * returned as given.
     */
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

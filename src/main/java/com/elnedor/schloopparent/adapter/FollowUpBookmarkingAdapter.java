/*
 * Shows a paged list of Collaboration items in a RecyclerView, where a null entry in the list
 * stands for a loading row. Binding the last row asks the OnLoadMoreListener for more data, and
 * isLoading stays set until the owner calls notifyDataChanged. A tap on like sends a like or
 * unlike request on a background thread. When the server confirms, the item's liked flag and likes
 * list are updated on the UI thread through the DashboardActivity context, and every row is
 * redrawn. The comments and likes screens receive the whole item as an extra. A comment added on
 * the comments screen comes back through listnerCommentAdded with the position that was sent.
 */
package com.elnedor.schloopparent.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnedor.schloopparent.ApplicationController;
import com.elnedor.schloopparent.CommentsFollowUpActivity;
import com.elnedor.schloopparent.DashboardActivity;
import com.elnedor.schloopparent.LikesActivity;
import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.ViewBookmarkingActivity;
import com.elnedor.schloopparent.model.Collaboration;
import com.elnedor.schloopparent.model.Comments;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.model.Teacher;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWTextView;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the comment-added callback so the comments screen can append to the same list object
 * this adapter draws from.
 */
public class FollowUpBookmarkingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommentsFollowUpActivity.EventListenerForCommentAdded{
    /**
     * A non-null list entry gives TYPE_ECIRCULAR and a null entry gives TYPE_LOAD, as chosen in
     * getItemViewType.
     */
    public final int TYPE_ECIRCULAR = 0;
    public final int TYPE_LOAD = 1;
    public static final String KEY_LIKES = "likes";
    public static final String KEY_COMMENTS = "coments";
    public static final String KEY_POSITION = "position";
    /**
     * These key values begin with a space, so the receiving screen has to read them through these
     * constants and not from retyped text.
     */
    public static final String KEY_PARCELABLE_CONTENT_ACTIVITY = " key_content_recipients";
    public static final String KEY_PARCELABLE_DETAILS = " key_details";
    /**
     * isLoading stops onBindViewHolder from calling onLoadMore again while a page is loading. Only
     * notifyDataChanged clears it, and setMoreDataAvailable(false) stops further requests.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    OnLoadMoreListener loadMoreListener;
    boolean likedStatus = false;
    boolean bookmarkStatus = false;
    boolean followupStatus = false;
    private final Context context;
    /**
     * The constructor stores the caller's list reference, not a copy. Changes the caller makes to
     * the list show up here after a notify call, and the like handlers change the caller's items
     * too.
     */
    private ArrayList<Collaboration> mCollaborationList = new ArrayList<>();

    public FollowUpBookmarkingAdapter(Context context, ArrayList<Collaboration> mCollaborationList) {
        this.context = context;
        this.mCollaborationList = mCollaborationList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A Collaboration row gets the full item layout; a null entry gets the row_load layout,
        // which binds nothing.
        if (viewType == TYPE_ECIRCULAR) {
            View view = inflater.inflate(R.layout.single_collaboration, parent, false);
            return new MyViewHolder(view);
        } else {
            View itemView = inflater.inflate(R.layout.row_load, parent, false);
            return new LoadHolder(itemView);
        }
    }
    @Override
    public int getItemCount() {
        // The count includes any null loading entry, so the loading row is one of the positions.
        return mCollaborationList.size();
    }

    @Override
    public void listnerCommentAdded(Comments comments, int position) {
        // Unlike bindData, this does not check getComments for null, so the item must already have
        // a comments list. The position is the one put under KEY_POSITION when the comments screen
        // was opened.
        mCollaborationList.get(position).getComments().add(comments);
        notifyDataSetChanged();
    }

    /**
     * Splits the URL with java.net.URL and rebuilds it with the multi-argument URI constructor,
     * which quotes characters that are illegal in each part. toASCIIString then percent-encodes
     * any non-ASCII characters. For example, a path "/a b.png" comes back as "/a%20b.png". If the
     * text cannot be parsed, the input is returned unchanged.
     */
    private String getEncoddedURLString(String url){
        URL nonutf8url;
        try {
            nonutf8url = new URL(url);
            URI uri = new URI(nonutf8url.getProtocol(), nonutf8url.getUserInfo(),nonutf8url.getHost(), nonutf8url.getPort(), nonutf8url.getPath(), nonutf8url.getQuery(), nonutf8url.getRef());


            url = uri.toASCIIString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Takes the first character of each space-separated word and upper-cases the result. Empty
     * pieces from repeated spaces are skipped, so "red  fox" splits to "red", "", "fox" and gives
     * "RF".
     */
    private String getFirstLetterOfSenetnce(String emp_name){
        String awStr[] = emp_name.split(" ");
        String resultStr = "";
        for (String w : awStr)
            if (w.length() > 0)
                resultStr += w.charAt(0);

        return resultStr.toUpperCase();
    }

    /**
     * Parses with exactly this pattern, which needs three-digit milliseconds and a numeric zone
     * offset, then turns the instant into relative text through CommonUtils. A time in another
     * form gives "", so the row leaves it out.
     */
    private String getDateDifference(String created_date){
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date d = null;
        try {
            d = dt1.parse(created_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return CommonUtils.getlongtoago(d.getTime());

    }

    /**
     * call.execute blocks, so the request runs on a new thread instead of the UI thread. A non-2xx
     * response, or any exception while reading or parsing the body, is only printed and leaves the
     * row unchanged.
     */
    private void callCollaborationLike(final int bookmarkId, final int position){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                // The API takes the access token with a "Token " prefix in the authorization
                // header argument.
                Call<ResponseBody> call = mLoginService.followLke("Token " + CommonUtils.getUserAccessToken(context), bookmarkId);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {

                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        // The "success" field is read as a string and compared without case, so
                        // both a JSON boolean true and the text "True" count as success.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")){
                            ((DashboardActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCollaborationList.get(position).setIs_liked("true");
                                    Teacher teacher = new Teacher();
                                    ParentDetails parentDetails = ApplicationController.getProfile();
                                    teacher.setId(parentDetails.getId());
                                    teacher.setFirst_name(parentDetails.getFirst_name());
                                    teacher.setLast_name(parentDetails.getLast_name());
                                    // The added entry carries the profile id, which is the id
                                    // deleteLikesIfUserDislike later searches for on unlike. This
                                    // entry is also what raises the shown like count by one.
                                    mCollaborationList.get(position).getLikes().add(teacher);
                                    notifyDataSetChanged();
                                }
                            });

                        }else {
                            ((DashboardActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The "error" value is itself a JSON string, so it is
                                        // parsed a second time to get its "message".
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(context, jsonObject1.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Mirrors the like call against the unlike endpoint. On success it sets is_liked to "false"
     * and removes the current user's entry from the item's likes.
     */
    private void callCollaborationUnLike(final int bookmarkId, final int position){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.followUnLike("Token " + CommonUtils.getUserAccessToken(context), bookmarkId);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {

                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")){
                            ((DashboardActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCollaborationList.get(position).setIs_liked("false");
                                    // The argument is an int, so List.remove(int) runs and removes
                                    // by index, not by object equality.
                                    mCollaborationList.get(position).getLikes().remove(deleteLikesIfUserDislike(position));
                                    notifyDataSetChanged();
                                }
                            });

                        }else {
                            ((DashboardActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(context, jsonObject1.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Walks the likes in order and stops at the first entry whose id equals the logged-in
     * profile's id, returning its index. With like ids [7, 12, 3] and a profile id of 12, the loop
     * counts 7, then breaks at 12 and returns 1.
     */
    private int deleteLikesIfUserDislike(int position){
        int teacherid = ApplicationController.getProfile().getId();
        int likeid = 0;
        for (Teacher data : mCollaborationList.get(position).getLikes()){
            if (data.getId() == teacherid){
                break;
            }
            likeid = likeid+1;
        }
        return likeid;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only binding the last position can trigger a load. With 10 entries, binding position 9
        // calls onLoadMore, provided more data is expected and no load is running. isLoading is
        // set before the call, so rebinding that row does not request again.
        if(position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // A loading row has no data to bind, so only item rows are filled.
        if(getItemViewType(position) == TYPE_ECIRCULAR) {
            ((MyViewHolder) holder).bindData(mCollaborationList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The list itself marks the loading row: the caller inserts a null entry while a page is
        // being fetched.
        return mCollaborationList.get(position) != null ? TYPE_ECIRCULAR : TYPE_LOAD;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Passing false stops every later end-of-list bind from calling onLoadMore.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Clearing isLoading after the redraw lets the next bind of the last row ask for another
        // page. Calling notifyDataSetChanged directly would leave isLoading set and stop paging.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Listeners are set once per holder. Each one reads getAdapterPosition at tap time, so a
     * recycled holder acts on the item it currently shows and not on the one it was created for.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        AWTextView collaboration, title, no_of_like, no_of_comments, teacherName, timeTopic;
        ImageView thumbnail, bookmarking;
        AWTextView add_caption, add_caption_text, data, like, followUp, comment;
        public MyViewHolder(final View view) {
            super(view);

            title = (AWTextView) view.findViewById(R.id.title);
            no_of_like = (AWTextView) view.findViewById(R.id.no_of_like);
            no_of_comments = (AWTextView) view.findViewById(R.id.no_of_comments);
            teacherName = (AWTextView) view.findViewById(R.id.teacherName);
            timeTopic = (AWTextView) view.findViewById(R.id.timeTopic);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            bookmarking = (ImageView) view.findViewById(R.id.bookmarking);
            add_caption = (AWTextView) view.findViewById(R.id.add_caption);
            add_caption_text = (AWTextView) view.findViewById(R.id.add_caption_text);
            data = (AWTextView) view.findViewById(R.id.data);
            like = (AWTextView) view.findViewById(R.id.like);
            followUp = (AWTextView) view.findViewById(R.id.followUp);
            comment = (AWTextView) view.findViewById(R.id.comment);
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right after a change to the list, or while the row is being removed, the
                    // row has no adapter position and the tap is ignored, here and below.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, CommentsFollowUpActivity.class);
                    intent.putExtra(KEY_COMMENTS, mCollaborationList.get(getAdapterPosition()));
                    // The position lets the comments screen report a new comment back to
                    // listnerCommentAdded for this same entry.
                    intent.putExtra(KEY_POSITION, getAdapterPosition());
                    context.startActivity(intent);
                }
            });
            no_of_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, CommentsFollowUpActivity.class);
                    intent.putExtra(KEY_COMMENTS, mCollaborationList.get(getAdapterPosition()));
                    intent.putExtra(KEY_POSITION, getAdapterPosition());
                    context.startActivity(intent);
                }
            });
            no_of_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, LikesActivity.class);
                    // Tapping the like count opens LikesActivity with the whole item, which
                    // carries its likes list.
                    intent.putExtra(KEY_LIKES, mCollaborationList.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The row does not change when tapped; is_liked and the likes list change only
                    // after the server confirms, and then the rows are redrawn.
                    if(mCollaborationList.get(getAdapterPosition()).getIs_liked().equalsIgnoreCase("true")){
                        callCollaborationUnLike(mCollaborationList.get(getAdapterPosition()).getId(), getAdapterPosition());
                    }else {
                        callCollaborationLike(mCollaborationList.get(getAdapterPosition()).getId(), getAdapterPosition());
                    }

                }
            });

            bookmarking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bindData disables this view when the item's is_collaborated flag is "true",
                    // so taps reach here only for items that are not collaborated.
                    if (!bookmarkStatus) {
                        bookmarking.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_bookmarking));
                    } else {
                        bookmarking.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unselected_bookmarking));
                    }
                }
            });

           // bindData disables this view once is_followedup is "true", so taps come only from
           // items not yet followed up.
           followUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if(mCollaborationList.get(getAdapterPosition()).getIs_followedup().equalsIgnoreCase("false")){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("bookmark_id", mCollaborationList.get(getAdapterPosition()).getId());
                            jsonObject.put("message", "   ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
           thumbnail.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                       return;
                   }
                   // The item's data is encoded first because Uri.parse does not escape characters
                   // such as spaces.
                   String url = getEncoddedURLString(mCollaborationList.get(getAdapterPosition()).getData());

                   Intent i = new Intent(Intent.ACTION_VIEW);
                   i.setData(Uri.parse(url));
                   try {
                       context.startActivity(i);
                   } catch (ActivityNotFoundException e) {
                       // If no installed app handles ACTION_VIEW for the link, startActivity
                       // throws, and the user sees a toast instead of a crash.
                       Toast.makeText(context, "No app can open this link.", Toast.LENGTH_LONG).show();
                   }
               }
           });
            data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // For text items the raw data string, not the whole item, goes to the viewer.
                    Intent intent = new Intent(context, ViewBookmarkingActivity.class);
                    intent.putExtra(KEY_PARCELABLE_DETAILS, mCollaborationList.get(getAdapterPosition()).getData());
                    context.startActivity(intent);
                }
            });

        }

        /**
         * Every view is set in both branches because holders are reused. A thumbnail hidden for a
         * text item has to be shown again when the same holder binds a non-text item.
         */
        void bindData(Collaboration bookMarking) {
            title.setText(bookMarking.getTitle());
            teacherName.setText(getFirstLetterOfSenetnce(bookMarking.getTeacher().getFirst_name()+" "+bookMarking.getTeacher().getLast_name()));
            // A missing or empty creation time shows the fixed text "0  hour ago". In both cases
            // the topic title follows after " | ".
            if (bookMarking.getCreated_at() != null && !bookMarking.getCreated_at().isEmpty()) {
                timeTopic.setText(getDateDifference(bookMarking.getCreated_at()) + " | " + bookMarking.getTopic().getTopic_title());
            }else {
                timeTopic.setText("0  hour ago" + " | " + bookMarking.getTopic().getTopic_title());
            }
            // Only null shows the add-caption prompt. An empty caption string counts as a caption
            // and shows an empty text view.
            if(bookMarking.getCaption() == null){
                add_caption.setVisibility(View.VISIBLE);
                add_caption_text.setVisibility(View.GONE);
            }else {
                add_caption.setVisibility(View.GONE);
                add_caption_text.setVisibility(View.VISIBLE);
                add_caption_text.setText(bookMarking.getCaption());
            }
            // A type equal to "text", in any case, shows the data as text. Every other type shows
            // the thumbnail, which opens the data as a link when tapped.
            if(bookMarking.getType().equalsIgnoreCase("text")){
                data.setText(bookMarking.getData());
                thumbnail.setVisibility(View.GONE);
                data.setVisibility(View.VISIBLE);
            }else {
                data.setVisibility(View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
            }
            if(bookMarking.getIs_liked().equalsIgnoreCase("true")){
                like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liked, 0, 0, 0);
                like.setTextColor(ContextCompat.getColor(context, R.color.blue_));
            }else {
                like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unlike, 0, 0, 0);
                like.setTextColor(ContextCompat.getColor(context, R.color.grey));
            }

            if(bookMarking.getIs_followedup().equalsIgnoreCase("true")){
                followUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow_up_blue, 0, 0, 0);
                followUp.setTextColor(ContextCompat.getColor(context, R.color.blue_));
                // A followed-up item keeps the blue icon and no longer takes taps.
                followUp.setEnabled(false);
            }else {
                followUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow_up_parent, 0, 0, 0);
                followUp.setTextColor(ContextCompat.getColor(context, R.color.grey));
                followUp.setEnabled(true);
            }

            if(bookMarking.getIs_collaborated().equalsIgnoreCase("true")){
                bookmarking.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_bookmarking));
                bookmarking.setEnabled(false);
            }else {
                bookmarking.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unselected_bookmarking));
                bookmarking.setEnabled(true);
            }

            if (bookMarking.getLikes() != null) {
                // A null list and an empty list both show "0 Likes"; otherwise the list size is
                // shown, so 3 entries give "3 Likes".
                no_of_like.setText((bookMarking.getLikes().size() > 0) ? bookMarking.getLikes().size() + " Likes" : "0" + " Likes");
            } else {
                no_of_like.setText("0" + " Likes");
            }
            if (bookMarking.getComments() != null) {
                no_of_comments.setText((bookMarking.getComments().size() > 0) ? bookMarking.getComments().size() + " Comments" : "0" + " Comments");
            } else {
                no_of_comments.setText("0" + " Comments");
            }


            // With no preview URL the placeholder drawable is loaded. Otherwise the encoded URL is
            // loaded, with the same drawable shown if the load fails.
            Glide.with(context)
                    .load(bookMarking.getPreview_image_url() == null ? R.drawable.content : getEncoddedURLString(bookMarking.getPreview_image_url()))
                    .error(R.drawable.content)
                    .into(thumbnail);
        }

    }

    /**
     * A loading row has nothing to bind.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onLoadMore is called from onBindViewHolder during a bind. The implementer fetches the next
     * page, adds it to the shared list, and then calls notifyDataChanged, or
     * setMoreDataAvailable(false) when nothing is left to load.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

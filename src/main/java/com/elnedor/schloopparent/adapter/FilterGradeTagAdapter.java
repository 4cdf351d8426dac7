package com.elnedor.schloopparent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.widget.AWAppCompatCheckedButton;

import java.util.ArrayList;

/**
 * One checkable row per Tags entry. The list passed in is stored as-is, so checked flags written
 * by the rows appear in the caller's list too.
 */
public class FilterGradeTagAdapter extends RecyclerView.Adapter<FilterGradeTagAdapter.MyViewHolder> {
    private final Context context;
    private ArrayList<Tags> mTagList = new ArrayList<>();
    private ArrayList<AWAppCompatCheckedButton> mCheckBox = new ArrayList<>();


    public FilterGradeTagAdapter(Context context, ArrayList<Tags> mTagList) {
        this.context = context;
        this.mTagList = mTagList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.single_filter_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.checkBox.setText(mTagList.get(position).getName());
        holder.checkBox.setChecked(mTagList.get(position).isChecked());
        // Each bound checkbox is kept so the select-all and clear-all methods can reach rows that
        // are on screen; a recycled one is kept too but writes no Tags entry.
        mCheckBox.add(holder.checkBox);

    }


    @Override
    public int getItemCount() {
        return mTagList.size();
    }

    /**
     * Every Tags entry is changed, rows never bound included, and then the bound views.
     */
    public void clearAllCheckedToClear() {
        for (Tags tag : mTagList) {
            tag.setChecked(false);
        }
        for (AWAppCompatCheckedButton checkBox : mCheckBox) {
            checkBox.setChecked(false);
        }
    }

    public void selectAllCheckedToClear() {
        for (Tags tag : mTagList) {
            tag.setChecked(true);
        }
        for (AWAppCompatCheckedButton checkBox : mCheckBox) {
            checkBox.setChecked(true);
        }
    }

    /**
     * Returns the same list the adapter was built with, carrying the checked flags the rows wrote
     * back.
     */
    public ArrayList<Tags> getAllCheckedData() {
        return mTagList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        AWAppCompatCheckedButton checkBox;

        public MyViewHolder(final View view) {
            super(view);
            checkBox = (AWAppCompatCheckedButton) view.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the model in step with the view, so onBindViewHolder restores the
                    // user's choice when the row is rebound. A recycled row has no position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mTagList.get(getAdapterPosition()).setChecked(isChecked);
                    }
                }
            });


        }

    }
}

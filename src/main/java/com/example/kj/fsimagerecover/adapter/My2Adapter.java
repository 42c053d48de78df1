/*
 * Feeds a RecyclerView from a list of ImageData that only grows. Type 1 items get a My2Holder,
 * which decodes byte-array data with Glide, and type 2 items get a My2Holder2, which loads a path
 * string with ImageLoad. Both holders inflate R.layout.item, so the view type only decides how the
 * picture is loaded. Taps and long taps reach the shared OnRecyclerViewListener as adapter
 * positions, which callers map back to items with getItem.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

public class My2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int itemPostion = 0;

    private final List<ImageData> list;

    public static final int ITEM_TYPE_CONTENT1 = 1;
    public static final int ITEM_TYPE_CONTENT2 = 2;
    private OnRecyclerViewListener mLstener;

    public My2Adapter(Context mContext, OnRecyclerViewListener lstener) {
        list = new ArrayList<>();

        this.mContext = mContext;
        this.mLstener = lstener;
    }

    /**
     * Appends one item; it notifies an insertion at the new last index.
     */
    public void update(ImageData data) {
        list.add(data);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Rebinds the row at i without touching the list, so i must be a current index.
     */
    public void update(int i) {
        notifyItemChanged(i);
    }

    public ImageData getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // The returned constants equal the type values, so type 1 maps to 1 and type 2 maps to 2.
        if (list.get(position).getType() == 1)
            return ITEM_TYPE_CONTENT1;
        else if (list.get(position).getType() == 2)

            return ITEM_TYPE_CONTENT2;
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_CONTENT1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
            return new My2Holder(mContext, view, mLstener);
        } else if (viewType == ITEM_TYPE_CONTENT2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
            return new My2Holder2(mContext, view, mLstener);
        } else {
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The two holder classes are unrelated, so at most one branch applies.
        if (holder instanceof My2Holder) {
            ((My2Holder) holder).bindData(list.get(position));
        }

        if (holder instanceof My2Holder2) {
            ((My2Holder2) holder).bindData(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

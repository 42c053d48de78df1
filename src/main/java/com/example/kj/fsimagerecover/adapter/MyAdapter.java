/*
 * Feeds the main RecyclerView grid from a list of ImageData that can grow one item at a time or be
 * replaced whole. Type 1 items bind through MyHolder, which decodes byte data with Glide, and type
 * 2 items bind through MyHolder2, which loads a path with ImageLoad; both inflate R.layout.item.
 * Taps and long taps go to the shared OnRecyclerViewListener as positions that getItem or getList
 * resolve.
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

/**
 * Main grid adapter; selected rows show an overlay based on AppApplication.choose_paths.
 */
public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int itemPostion = 0;

    private final List<ImageData> list;

    public static final int ITEM_TYPE_CONTENT1 = 1;
    public static final int ITEM_TYPE_CONTENT2 = 2;
    private OnRecyclerViewListener mLstener;

    public MyAdapter(Context mContext, OnRecyclerViewListener lstener) {
        list = new ArrayList<>();

        this.mContext = mContext;
        this.mLstener = lstener;
    }

    /**
     * Appends one item and notifies its insertion at the last index.
     */
    public void update(ImageData data) {
        list.add(data);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Holders read choose_paths only in bindData, so a change to that set shows on a row only
     * after a call like this.
     */
    public void update(int i) {
        notifyItemChanged(i);
    }

    /**
     * Clears before copying, so li must not be the list getList returns, or the adapter ends up
     * empty; notifyDataSetChanged then rebinds every visible row.
     */
    public void update(List<ImageData> li) {
        list.clear();
        list.addAll(li);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy; edits made through it reach the RecyclerView
     * only after a notify call.
     */
    public List<ImageData> getList() {
        return list;
    }

    public ImageData getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getItemViewType(int position) {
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
            return new MyHolder(mContext, view, mLstener);
        } else if (viewType == ITEM_TYPE_CONTENT2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
            return new MyHolder2(mContext, view, mLstener);
        } else {
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // At most one branch matches, since MyHolder and MyHolder2 are unrelated classes.
        if (holder instanceof MyHolder) {
            ((MyHolder) holder).bindData(list.get(position));
        }

        if (holder instanceof MyHolder2) {
            ((MyHolder2) holder).bindData(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

/*
 * Holds one grid cell for an item whose data is a file path. The constructor sets the image height
 * to a quarter of QxqUtils.getWidth, and bindData loads the path through ImageLoad at that size,
 * prints the size label and hides the overlay. Taps and long taps report getAdapterPosition to the
 * listener.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.ixneren.photopick.ImageLoad;
import com.ixneren.utils.QxqUtils;

public class My2Holder2 extends RecyclerView.ViewHolder {
    private OnRecyclerViewListener mLstener;

    public ImageView imageView;
    public TextView size;
    public RelativeLayout layout;
    private RelativeLayout hide_layout;
    private Context mContext;

    /**
     * A quarter of QxqUtils.getWidth, set once in the constructor and reused as the ImageLoad
     * target size.
     */
    private int w = 0;

    public My2Holder2(final Context context, View itemView, OnRecyclerViewListener lstener) {
        super(itemView);
        mContext = context;
        mLstener = lstener;

        imageView = (ImageView) itemView.findViewById(R.id.image);

        w = QxqUtils.getWidth(mContext) / 4;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = w;
        imageView.setLayoutParams(lp);

        size = (TextView) itemView.findViewById(R.id.size);
        layout = (RelativeLayout) itemView.findViewById(R.id.layout);
        hide_layout = (RelativeLayout) itemView.findViewById(R.id.hide_layout);
        // Shares lp with imageView, so the overlay takes the same height w.
        hide_layout.setLayoutParams(lp);
    }

    public void bindData(ImageData data) {
        String path = (String) data.getData();
        ImageLoad.getInstance().load(path, imageView, w, w);

        size.setText(getImageSize(data.getSize()));

        hide_layout.setVisibility(View.GONE);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be -1 (NO_POSITION) while the adapter has pending
                // changes.
                mLstener.onItemClick(getAdapterPosition());
            }
        });

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mLstener.onItemLongClick(getAdapterPosition());
                return false;
            }
        });
    }


    /**
     * Truncating division: 2,048,000 bytes gives 2000 KB, which shows as "1MB".
     */
    private String getImageSize(long l) {
        long k = l / 1024;
        if (k >= 1024) {
            return k / 1024 + "MB";
        } else {
            return k + "KB";
        }
    }
}

/*
 * Holds one main-grid cell for an item whose data is a path string. The constructor sets the image
 * height w to a quarter of QxqUtils.getWidth and shares it with the overlay. bindData loads the
 * path through ImageLoad at w by w, prints the size label, shows the overlay only for items in
 * AppApplication.choose_paths, and wires taps to the listener.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kj.fsimagerecover.AppApplication;
import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.ixneren.photopick.ImageLoad;
import com.ixneren.utils.QxqUtils;

public class MyHolder2 extends RecyclerView.ViewHolder {
    private OnRecyclerViewListener mLstener;

    public ImageView imageView;
    public TextView size;
    public RelativeLayout layout;
    private RelativeLayout hide_layout;
    private Context mContext;

    private int w = 0;

    public MyHolder2(final Context context, View itemView, OnRecyclerViewListener lstener) {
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
        hide_layout.setLayoutParams(lp);
    }

    public void bindData(ImageData data) {
        String path = (String) data.getData();
        // Unlike MyHolder, the target size is the cell height w rather than a px2dip value.
        ImageLoad.getInstance().load(path, imageView, w, w);

        size.setText(getImageSize(data.getSize()));

        // The overlay follows the chosen item itself, wherever a filter or sort puts it.
        if (AppApplication.choose_paths.contains(data)) {
            hide_layout.setVisibility(View.VISIBLE);
        } else {
            // Hides the overlay again for recycled holders that last showed a chosen item.
            hide_layout.setVisibility(View.GONE);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not captured at bind time, so rows shifted by
                // later inserts report their current index.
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
     * Truncates: 1023 bytes shows "0KB", and 1,048,576 bytes gives 1024 KB, shown as "1MB".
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

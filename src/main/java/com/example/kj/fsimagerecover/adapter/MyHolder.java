/*
 * Holds one main-grid cell for an item whose data is a byte array. The constructor sets the image
 * height to a quarter of QxqUtils.getWidth and hands the same LayoutParams to the overlay.
 * bindData decodes the bytes with Glide, prints the size label, shows the overlay only when the
 * item is in AppApplication.choose_paths, and wires taps to the listener.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.kj.fsimagerecover.AppApplication;
import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.Utils;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.ixneren.utils.QxqUtils;

public class MyHolder extends RecyclerView.ViewHolder {
    private OnRecyclerViewListener mLstener;

    public ImageView imageView;
    public TextView size;
    public RelativeLayout layout;
    private RelativeLayout hide_layout;
    private Context mContext;

    private int w = 0;

    public MyHolder(final Context context, View itemView, OnRecyclerViewListener lstener) {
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
        byte[] b = (byte[]) data.getData();
        // Decodes at px2dip(500) per side, e.g. 167 by 167 at density 3; transparent fills the
        // cell while loading or on failure.
        Glide.with(mContext)
                .load(b)
                .override(Utils.px2dip(500), Utils.px2dip(500))
                .placeholder(R.color.transparent)
                .error(R.color.transparent)
                .into(imageView);
        size.setText(getImageSize(data.getSize()));

        // The overlay follows the chosen item itself, wherever a filter or sort puts it.
        if (AppApplication.choose_paths.contains(data)) {
            hide_layout.setVisibility(View.VISIBLE);
        } else {
            // The else branch matters: a recycled holder may still show the overlay from an
            // earlier chosen item.
            hide_layout.setVisibility(View.GONE);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLstener.onItemClick(getAdapterPosition());
            }
        });

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mLstener.onItemLongClick(getAdapterPosition());
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }


    /**
     * For example, 1,500,000 bytes gives 1464 KB, which is at least 1024, so 1464/1024 shows
     * "1MB".
     */
    private String getImageSize(long l) {
        long k= l / 1024;
        if(k>=1024){
            return k/1024+"MB";
        }else{
            return k+"KB";
        }
    }

}

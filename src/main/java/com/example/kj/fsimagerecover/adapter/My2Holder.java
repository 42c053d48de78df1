/*
 * Holds one grid cell for an item whose data is a byte array. The constructor sets the image
 * height to a quarter of QxqUtils.getWidth and gives the overlay the same size. bindData decodes
 * the bytes with Glide, prints the size label and hides the overlay; taps and long taps report
 * getAdapterPosition to the listener.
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
import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.Utils;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.ixneren.utils.QxqUtils;

public class My2Holder extends RecyclerView.ViewHolder {
    private OnRecyclerViewListener mLstener;

    public ImageView imageView;
    public TextView size;
    public RelativeLayout layout;
    private RelativeLayout hide_layout;
    private Context mContext;

    private int w = 0;

    public My2Holder(final Context context, View itemView, OnRecyclerViewListener lstener) {
        super(itemView);

        mContext = context;
        mLstener = lstener;

        imageView = (ImageView) itemView.findViewById(R.id.image);

        w = QxqUtils.getWidth(mContext) / 4;
        // The same LayoutParams object is then given to hide_layout, so the overlay shares this
        // height.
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
        // Glide decodes at px2dip(200) per side, e.g. 67 by 67 at density 3, with grey shown while
        // loading or on failure.
        Glide.with(mContext)
                .load(b)
                .override(Utils.px2dip(200), Utils.px2dip(200))
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .into(imageView);
        size.setText(getImageSize(data.getSize()));

        hide_layout.setVisibility(View.GONE);

        // Listeners are set again on every bind because holders are recycled; the position is read
        // at click time, so it stays current after inserts.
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
                return false;
            }
        });
    }


    /**
     * Integer division truncates at each step: 3,500,000 bytes gives 3417 KB, which is at least
     * 1024, so "3MB"; anything under 1024 bytes shows "0KB".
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

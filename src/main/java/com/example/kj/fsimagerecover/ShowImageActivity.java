/*
 * Shows one ImageData passed in the launching Intent. initData reads the item and a state flag,
 * initLayout binds the views and loads the picture, and the back button leaves through
 * backAnimActivity. Type 2 items carry a path string that ImageLoad loads at 500 by 500; any other
 * type is cast to a byte array and decoded by Glide with grey shown while loading or on failure.
 */
package com.example.kj.fsimagerecover;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.example.kj.fsimagerecover.model.ImageData;
import com.ixneren.base.QxqBaseActivity;
import com.ixneren.photopick.ImageLoad;

public class ShowImageActivity extends QxqBaseActivity {
    private Context mContext;
    private ImageData data;
    /**
     * Read from the "state" extra, defaulting to 0; only the value 1 hides shuiyin.
     */
    private int state = 0;
    @Bind(R.id.image)
    ImageView imageView;
    @Bind(R.id.shuiyin)
    ImageView shuiyin;

    @Override
    protected void initData() {
        mContext = getApplicationContext();
        data = (ImageData) getIntent().getSerializableExtra("data");
        state = getIntent().getIntExtra("state", 0);
    }

    @Override
    protected void initLayout() {
        // Must run before the view fields below are touched, since they stay null until bound.
        ButterKnife.bind(this);
        if (state == 1) {
            shuiyin.setVisibility(View.GONE);
        }

        if (data.getType() == 2) {
            String path = (String) data.getData();
            ImageLoad.getInstance().load(path, imageView, 500, 500);
        } else {
            // A payload that is not a byte[] throws ClassCastException here.
            byte[] b = (byte[]) data.getData();
            Glide.with(mContext)
                    .load(b)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .into(imageView);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            backAnimActivity();
        }
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_show_image;
    }
}

/*
 * Builds its single line of text from two sources. The image count comes from the image_size
 * intent extra, read in initData, and the price from the shared Public_object instance. The base
 * class runs initLayout after that read, so both values are ready when the sentence is set; back
 * is the only action.
 */
package com.example.kj.fsimagerecover;

import android.view.View;
import android.widget.TextView;

import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.ixneren.base.QxqBaseActivity;

/**
 * Shown to a non-member who asks to recover: how many images are chosen and the price.
 */
public class PayActivity extends QxqBaseActivity {
    private int image_size = 0;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the extra is absent.
        image_size = getIntent().getIntExtra("image_size", 0);
    }

    @Override
    protected void initLayout() {
        ((TextView) findViewById(R.id.pay_text)).setText("恢复" + image_size + "张图片需支付" + Public_object.getInstance().orderPrice + "元");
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
}

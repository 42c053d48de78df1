/*
 * Fixes the creation order for each screen that extends it. The layout id goes to setContentView
 * first, then initData, initLayout and initListener. A subclass can therefore read intent extras
 * before building views, and look up views before wiring listeners. It also serves as its own
 * click listener and adds slide/fade transitions plus a blocking progress dialog kept in dlg.
 */
package com.ixneren.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

/**
 * Base of every screen: sets the layout, then reads data, builds the views and sets listeners.
 */
public abstract class QxqBaseActivity extends Activity implements View.OnClickListener {
    /**
     * 加载对话框
     */
    protected Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the init steps, which look views up by id.
        setContentView(setContentViewId());
        initData();
        initLayout();
        initListener();
    }

    protected abstract int setContentViewId();

    protected abstract void initData();

    protected abstract void initLayout();

    protected abstract void initListener();

    /**
     * 带动画跳转，key不为空时携带value
     */
    public void startAnimActivity(Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent(this, cls);
        if (key != null) {
            intent.putExtra(key, value);
        }
        startActivity(intent);
        // Must follow startActivity to affect that transition: the new screen slides in from the
        // left while this one fades out.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * 带动画返回
     */
    public void backAnimActivity() {
        finish();
        // Runs right after finish so the closing screen slides out to the right.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    /**
     * 显示加载对话框，对话框属于当前界面
     */
    public void showLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        // Not cancelable, so back and outside taps cannot close it; only a dismiss on dlg does.
        dialog.setCancelable(false);
        dialog.show();
        // Replaces any earlier dialog reference held here.
        dlg = dialog;
    }
}

/*
 * Fills a four-column grid with each entry listed in the recovered-images folder under external
 * storage, each wrapped as a path-type ImageData. Tapping an entry opens ShowImageActivity in
 * state 1. Items are added one by one through adapter.update while the layout is built, so the
 * grid shows the folder as it was when the screen was created.
 */
package com.example.kj.fsimagerecover;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.example.kj.fsimagerecover.adapter.My2Adapter;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.example.kj.fsimagerecover.view.XRecyclerView;
import com.ixneren.base.QxqBaseActivity;
import com.ixneren.utils.SpacesItemDecoration;

import java.io.File;

/**
 * Lists the images already saved into "[万能图片恢复]"; a tap shows one without the watermark.
 */
public class RecoverActivity extends QxqBaseActivity {
    private My2Adapter adapter;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_recover;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLayout() {
        XRecyclerView recyclerView = (XRecyclerView) findViewById(R.id.listview);
        // Four columns, with 10 pixels of inset on every side of each cell.
        recyclerView.setLayoutManager(new GridLayoutManager(RecoverActivity.this, 4));
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        adapter = new My2Adapter(getApplicationContext(), new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(RecoverActivity.this, ShowImageActivity.class);
                // The adapter field is read at click time, when it has already been assigned;
                // state 1 is what makes the preview hide the watermark, as RecoveryTest checks.
                intent.putExtra("data", adapter.getItem(position));
                intent.putExtra("state", 1);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves long presses unhandled on this screen.
                return false;
            }
        });
        // The adapter is attached before the folder is read, so every update below lands in the
        // grid that is already shown.
        recyclerView.setAdapter(adapter);

        // listFiles returns null when the folder does not exist or cannot be listed, hence the
        // check; its order is not fixed, so grid order can vary.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/[万能图片恢复]").listFiles();
        if (files != null) {
            for (File file : files) {
                // Type 2 marks a path item, whose data is the absolute path; size is the file
                // length and time is the lastModified millis as text.
                adapter.update(new ImageData(2, file.length(), file.getAbsolutePath(), String.valueOf(file.lastModified())));
            }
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
}

/*
 * A RecyclerView decoration giving every item the same fixed inset, whatever its position.
 */
package com.ixneren.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每个item四周留出space像素
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Insets add up between neighbours, so with space 10 two adjacent items sit 20 pixels
        // apart.
        outRect.set(space, space, space, space);
    }
}

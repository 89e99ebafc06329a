/*
 * Item decoration that insets every item by the same number of pixels on all four sides.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给每个条目四周留出相同的间距（像素）。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring insets add up: with space 10, two adjacent items sit 20 px apart, while the
        // list edges get 10 px.
        outRect.set(space, space, space, space);
    }
}

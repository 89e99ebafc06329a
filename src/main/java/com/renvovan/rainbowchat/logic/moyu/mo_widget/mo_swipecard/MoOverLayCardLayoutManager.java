/*
 * Layout manager for a card stack that has no scrolling. On each layout pass it scraps all views
 * and re-adds only the last MAX_SHOW_COUNT items, each centered in the RecyclerView and shrunk and
 * moved down according to its depth. It reads MoCardConfig, so initConfig must have run first.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_swipecard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把最后几张卡片叠在一起摆放：列表最后一项在最上面，往下每层缩小并下移一点。
 */
public class MoOverLayCardLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass rebuilds from scratch, and getViewForPosition takes views back from the
        // recycler.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount < 1) {
            return;
        }
        // 先加下面的卡片，后加的画在上面
        int bottomPosition = Math.max(itemCount - MoCardConfig.MAX_SHOW_COUNT, 0);
        // With fewer items than MAX_SHOW_COUNT, the loop starts at 0 and lays out all of them.
        for (int position = bottomPosition; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            // 水平、垂直居中
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view));
            // 第几层，最上面为0
            int level = itemCount - position - 1;
            // 最底下一层与上一层重合，上面的卡片滑走时它才露出来
            int shownLevel = Math.min(level, MoCardConfig.MAX_SHOW_COUNT - 2);
            // Example with MAX_SHOW_COUNT 4 and 10 items: positions 6 to 9 get levels 3, 2, 1, 0,
            // shown levels 2, 2, 1, 0, and scales 0.90, 0.90, 0.95, 1.0.
            view.setScaleX(1 - MoCardConfig.SCALE_GAP * shownLevel);
            view.setScaleY(1 - MoCardConfig.SCALE_GAP * shownLevel);
            view.setTranslationY(MoCardConfig.TRANS_Y_GAP * shownLevel);
        }
    }
}

/*
 * ItemTouchHelper callback for the card stack laid out by MoOverLayCardLayoutManager. It allows
 * swiping in four directions but no dragging, and only for the adapter's last item, which is the
 * top card. While the top card moves, onChildDraw tilts it in proportion to its horizontal travel
 * and eases the cards below toward the scale and offset of the level above. On a completed swipe
 * the item is removed from the shared data list, the list is refilled from getNewFour() when it
 * drops below MAX_SHOW_COUNT, and the adapter redraws everything.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_swipecard;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter.MoMeetAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoMeetBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡片滑动：最上面的卡片可向四个方向滑走，滑动时卡片随之旋转，下面的卡片逐渐放大上移。
 * 滑走一张就从列表中删掉；剩下的不够一屏时，由{@link #getNewFour()}补一组新卡片放到最下面。
 */
public abstract class MoTanTanCallback extends ItemTouchHelper.SimpleCallback {

    /** 滑到横向一半时的旋转角度 */
    private static final float MAX_ROTATION = 15;

    private MoMeetAdapter<MoMeetBean> mAdapter;
    /**
     * The list the adapter was built with; onSwiped edits it in place before notifying the
     * adapter.
     */
    private List<MoMeetBean> mDatas;

    public MoTanTanCallback(RecyclerView rv, MoMeetAdapter<MoMeetBean> adapter, List<MoMeetBean> datas) {
        // No drag directions, and all four swipe directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        mAdapter = adapter;
        mDatas = datas;
    }

    /**
     * 新的一组卡片，按显示顺序（第一项最先显示）
     */
    public abstract List<MoMeetBean> getNewFour();

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 只有最上面（列表最后一项）的卡片能滑
        if (viewHolder.getAdapterPosition() != mAdapter.getItemCount() - 1) {
            return 0;
        }
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering is not supported.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes by adapter position, which is the last index for the only swipeable card.
        mDatas.remove(viewHolder.getAdapterPosition());
        if (mDatas.size() < MoCardConfig.MAX_SHOW_COUNT) {
            // 最上面的卡片在列表末尾，新卡片倒序放到列表开头，第一项紧接着现有卡片显示
            List<MoMeetBean> newList = new ArrayList<>(getNewFour());
            Collections.reverse(newList);
            // Example: remaining [A, B, C] with C on top and new cards [N1, N2, N3, N4] give [N4,
            // N3, N2, N1, A, B, C], so N1 shows right after A.
            mDatas.addAll(0, newList);
        }
        // A full refresh lets the layout manager rebuild the stack with new levels.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // 滑动进度：滑到宽度一半时为1
        double threshold = recyclerView.getWidth() * 0.5;
        // Progress uses the total distance in any direction, capped at 1; for example, on a 1000
        // px wide list, dX 300 and dY 400 give 500 / 500 = 1.
        float fraction = (float) Math.min(Math.sqrt(dX * dX + dY * dY) / threshold, 1);
        // Rotation follows dX alone and is not capped, so 300 px on that list tilts the card 9
        // degrees, and longer drags go past 15.
        viewHolder.itemView.setRotation((float) (dX / threshold * MAX_ROTATION));
        // 下面的卡片向上一层的位置靠拢
        int childCount = recyclerView.getChildCount();
        // Skips the last child, which is the dragged top card; levels count down from the top as
        // in the layout manager.
        for (int i = 0; i < childCount - 1; i++) {
            View view = recyclerView.getChildAt(i);
            int level = childCount - i - 1;
            int shownLevel = Math.min(level, MoCardConfig.MAX_SHOW_COUNT - 2);
            if (level > MoCardConfig.MAX_SHOW_COUNT - 2) {
                // 最底下一层本来与上一层重合，不用动
                continue;
            }
            // At fraction 1 a card reaches the level above: level 1 goes from scale 0.95 and one
            // gap down to 1.0 and 0, and level 2 goes from 0.90 to 0.95.
            view.setScaleX(1 - MoCardConfig.SCALE_GAP * shownLevel + fraction * MoCardConfig.SCALE_GAP);
            view.setScaleY(1 - MoCardConfig.SCALE_GAP * shownLevel + fraction * MoCardConfig.SCALE_GAP);
            view.setTranslationY(MoCardConfig.TRANS_Y_GAP * shownLevel - fraction * MoCardConfig.TRANS_Y_GAP);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Clears the tilt set in onChildDraw so a reused view starts upright.
        viewHolder.itemView.setRotation(0);
    }
}

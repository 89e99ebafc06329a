/*
 * Holder for swipe cards, inheriting the per-id view cache; its factory inflates a new card from
 * the layout on each call.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;

/**
 * 滑动卡片的holder：子控件按id缓存。
 */
public class MoMeetViewHolder extends MoCommonViewHolder {

    public MoMeetViewHolder(View itemView) {
        super(itemView);
    }

    public static MoMeetViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot false leaves adding the card to the RecyclerView, while parent supplies
        // layout params.
        return new MoMeetViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}

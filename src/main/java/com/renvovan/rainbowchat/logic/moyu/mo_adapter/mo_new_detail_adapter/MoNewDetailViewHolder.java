/*
 * Row holder for the detail and circle lists that keeps the view lookup it inherits from
 * MoCommonViewHolder. Its get method inflates the layout with parent but does not attach it, so
 * the parent's layout params apply and RecyclerView can add the view itself.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;

/**
 * 动态详情、圈子列表的条目holder：子控件按id缓存。
 */
public class MoNewDetailViewHolder extends MoCommonViewHolder {

    public MoNewDetailViewHolder(View itemView) {
        super(itemView);
    }

    public static MoNewDetailViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new MoNewDetailViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}

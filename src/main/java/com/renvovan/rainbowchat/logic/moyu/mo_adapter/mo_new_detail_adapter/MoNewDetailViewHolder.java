package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 动态详情、圈子列表的条目holder：子控件按id缓存。
 */
public class MoNewDetailViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;

    public MoNewDetailViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
    }

    public static MoNewDetailViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new MoNewDetailViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}

package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滑动卡片的holder：子控件按id缓存。
 */
public class MoMeetViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;

    public MoMeetViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
    }

    public static MoMeetViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new MoMeetViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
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

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }
}

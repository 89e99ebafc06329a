/*
 * A RecyclerView holder that finds each child view by id once and reuses it, with helpers to set
 * text and a selected or unselected tag background; the meet-card holder builds on it.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 通用的RecyclerView条目holder（也是各列表条目holder的基类）：按布局id生成条目，findViewById找到的控件按id缓存。
 */
public class MoCommonViewHolder extends RecyclerView.ViewHolder {

    // 已找到的子控件，key为控件id
    private SparseArray<View> mViews;

    public MoCommonViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
    }

    /**
     * 取得holder：convertView为null时由layoutId生成新条目（挂在parent下布局，但不加入parent）。
     */
    public static MoCommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // attachToRoot false lets the RecyclerView add the view itself, while parent still
            // supplies layout params.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // A new holder is made even when convertView is reused, so its id cache starts empty.
        return new MoCommonViewHolder(convertView);
    }

    /**
     * 按id取条目里的控件，调用方按需要的控件类型接收。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id runs findViewById and stores the result; later lookups return
        // the stored view. An id not found stores null and is searched again next time.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    /**
     * 设置标签文字，selected为true时显示选中的底色（与“遇见”页的标签一样），否则底色透明。
     */
    public void setText(int viewId, String text, boolean selected) {
        setText(viewId, text);
        // The background is reset on every call, so a recycled tag that was selected turns
        // transparent when unselected.
        getView(viewId).setBackgroundResource(selected ? R.drawable.mo_round_orange_corner_bg : R.color.transparent);
    }
}

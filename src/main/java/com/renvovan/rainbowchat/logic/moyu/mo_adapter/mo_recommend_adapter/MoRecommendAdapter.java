/*
 * Abstract list adapter in which every row inflates the same layout id through
 * MoRecommendViewHolder.get. Binding passes the holder, the row's data item and its position to
 * the subclass's convert.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoListAdapter;

import java.util.List;

/**
 * 推荐、动态、遇见列表的适配器：每条由同一个布局生成，子类在convert里填内容。
 */
public abstract class MoRecommendAdapter<T> extends MoListAdapter<T, MoRecommendViewHolder> {

    protected Context mContext;

    public MoRecommendAdapter(Context context, List<T> datas, int layoutId) {
        super(datas, layoutId);
        mContext = context;
    }

    @Override
    public MoRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mLayoutId and mDatas are inherited from MoListAdapter and filled by the constructor's
        // super call. viewType is ignored, so there is a single row type.
        return MoRecommendViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(MoRecommendViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(MoRecommendViewHolder holder, T t, int position);
}

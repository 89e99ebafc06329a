package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐、动态、遇见列表的适配器：每条由同一个布局生成，子类在convert里填内容。
 * 数据列表按引用保存，setDatas、addDatas会改调用方的列表。
 */
public abstract class MoRecommendAdapter<T> extends RecyclerView.Adapter<MoRecommendViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public MoRecommendAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public MoRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MoRecommendViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(MoRecommendViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(MoRecommendViewHolder holder, T t, int position);

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * 设置数据源。已有列表时先复制再替换内容（datas就是mDatas本身时也不会被清空），
     * 还没有列表时直接采用datas（如“遇见”页开始时列表为null）。
     */
    public void setDatas(List<T> datas) {
        if (mDatas != null) {
            List<T> newDatas = new ArrayList<>();
            if (datas != null) {
                newDatas.addAll(datas);
            }
            mDatas.clear();
            mDatas.addAll(newDatas);
        } else {
            mDatas = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * 添加一页数据
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            List<T> newDatas = new ArrayList<>(datas);
            if (mDatas != null) {
                mDatas.addAll(newDatas);
            } else {
                mDatas = newDatas;
            }
            notifyDataSetChanged();
        }
    }
}

/*
 * Base for list adapters that inflate one layout per item: it stores the layout id and the data
 * list and implements the item count plus bulk replace and append. Subclasses create and bind
 * holders from mLayoutId and mDatas, and every change here ends in notifyDataSetChanged, so the
 * whole list rebinds.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每条由同一个布局生成的RecyclerView适配器的公用部分：布局id和数据列表。
 * 数据列表按引用保存，setDatas、addDatas会改调用方的列表。
 */
public abstract class MoListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected int mLayoutId;
    protected List<T> mDatas;

    public MoListAdapter(List<T> datas, int layoutId) {
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * 设置数据源。已有列表时先复制再替换内容（datas就是mDatas本身时也不会被清空），
     * 还没有列表时直接采用datas（如“遇见”页开始时列表为null）。
     */
    public void setDatas(List<T> datas) {
        if (mDatas != null) {
            // Copying first matters when datas is mDatas itself, since clearing would otherwise
            // empty the source before addAll; passing null clears the list.
            List<T> newDatas = new ArrayList<>();
            if (datas != null) {
                newDatas.addAll(datas);
            }
            mDatas.clear();
            mDatas.addAll(newDatas);
        } else {
            // With no list yet, the caller's list, even null, is taken by reference.
            mDatas = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * 添加一页数据
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            // The incoming page is copied, so later changes to the caller's page list do not reach
            // the adapter; a null page does nothing, not even a refresh.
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

/*
 * Base adapter for the post-detail list (header plus comments) and circle lists, with every item
 * using one layout. Binding wires tap and long press to an optional listener that receives the
 * holder and position, then calls convert with the position instead of an item, so subclasses can
 * treat position 0 as the header. It adds removal by position and exposes the list it works on.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoListAdapter;

import java.util.List;

/**
 * 动态详情（主数据+评论）和圈子列表的适配器：子类在convert里按位置填内容，
 * 因为第0条是头部（可能是null占位数据），convert只拿到位置。
 * 数据列表按引用保存，setDatas、addDatas、remove都会改调用方的列表。
 */
public abstract class MoNewDetailAdapter<T> extends MoListAdapter<T, MoNewDetailViewHolder> {

    protected Activity mContext;
    private ViewGroup mRv;
    private MoNewDetailOnItemClickListener moNewDetailOnItemClickListener;

    public MoNewDetailAdapter(Activity context, List<T> datas, int layoutId) {
        super(datas, layoutId);
        mContext = context;
    }

    public void setMoNewDetailOnItemClickListener(MoNewDetailOnItemClickListener moNewDetailOnItemClickListener) {
        this.moNewDetailOnItemClickListener = moNewDetailOnItemClickListener;
    }

    @Override
    public MoNewDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mRv == null) {
            mRv = parent;
        }
        return MoNewDetailViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(final MoNewDetailViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moNewDetailOnItemClickListener != null) {
                    // The position passed is the one captured when this holder was last bound.
                    moNewDetailOnItemClickListener.onItemClick(mRv, holder, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return moNewDetailOnItemClickListener != null
                        && moNewDetailOnItemClickListener.onItemLongClick(mRv, holder, v, position);
            }
        });
        // Subclasses read the data for this position from mDatas themselves.
        convert(holder, position);
    }

    public abstract void convert(MoNewDetailViewHolder holder, int position);

    /**
     * 移除一条，越界的位置不处理
     */
    public void remove(int position) {
        // Example: with 3 items, positions 0..2 are removed while -1 or 3 are ignored; the whole
        // list then rebinds.
        if (mDatas != null && position > -1 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<T> getDatas() {
        // Returns the list object the adapter itself uses, so changes made through it need a
        // notify call before they show.
        return mDatas;
    }
}

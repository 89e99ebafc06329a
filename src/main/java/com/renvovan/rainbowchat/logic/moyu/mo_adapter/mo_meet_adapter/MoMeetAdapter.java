package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 滑动卡片的适配器：每张卡片由同一个布局生成，子类在convert里填内容。
 * 数据列表按引用保存，滑走卡片时MoTanTanCallback直接改这个列表。
 */
public abstract class MoMeetAdapter<T> extends RecyclerView.Adapter<MoMeetViewHolder> {

    protected Activity mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    private ViewGroup mRv;
    private MoMeetOnItemClickListener<T> mOnItemClickListener;

    public MoMeetAdapter(Activity context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public void setOnItemClickListener(MoMeetOnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MoMeetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mRv == null) {
            mRv = parent;
        }
        return MoMeetViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(MoMeetViewHolder holder, int position) {
        final T item = mDatas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mRv, v, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(mRv, v, item);
            }
        });
        convert(holder, item);
    }

    public abstract void convert(MoMeetViewHolder holder, T item);

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }
}

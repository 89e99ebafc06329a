/*
 * Base adapter for swipe cards that share one layout: it inflates holders, wires tap and long
 * press to an optional listener with the bound item, then calls the subclass's convert to fill the
 * card. The RecyclerView passed to the first onCreateViewHolder is kept and given to the listener
 * as the parent.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoListAdapter;

import java.util.List;

/**
 * 滑动卡片的适配器：每张卡片由同一个布局生成，子类在convert里填内容。
 * 数据列表按引用保存，滑走卡片时MoTanTanCallback直接改这个列表。
 */
public abstract class MoMeetAdapter<T> extends MoListAdapter<T, MoMeetViewHolder> {

    protected Activity mContext;
    private ViewGroup mRv;
    private MoMeetOnItemClickListener<T> mOnItemClickListener;

    public MoMeetAdapter(Activity context, List<T> datas, int layoutId) {
        super(datas, layoutId);
        mContext = context;
    }

    public void setOnItemClickListener(MoMeetOnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MoMeetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set only once; later holders are taken to come from the same RecyclerView.
        if (mRv == null) {
            mRv = parent;
        }
        return MoMeetViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(MoMeetViewHolder holder, int position) {
        // The item is captured at bind time, so a click reports the item this card showed when it
        // was bound.
        final T item = mDatas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    mOnItemClickListener.onItemClick(mRv, v, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when there is no listener, leaving the long press unhandled.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(mRv, v, item);
            }
        });
        // Listeners are set before convert, so a subclass can replace them for its own card.
        convert(holder, item);
    }

    public abstract void convert(MoMeetViewHolder holder, T item);
}

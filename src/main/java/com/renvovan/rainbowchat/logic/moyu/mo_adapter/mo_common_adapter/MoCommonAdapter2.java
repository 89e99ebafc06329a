/*
 * Generic RecyclerView adapter that works like the single-layout common adapter, except that
 * convert also receives the bound position. onCreateViewHolder builds every holder from mLayoutId
 * and records the first parent as mRv. onBindViewHolder then installs click and long-click
 * handlers that report the bound position, and calls convert with the holder, the element and that
 * position. The data methods edit mDatas and redraw all rows.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MoCommonAdapter2<T> extends RecyclerView.Adapter<MoCommonViewHolder> {

    /**
     * 当前选中的item的position，初始化为0
     */
    private int currentPosition = 0;

    //点击事件
    private MoCommonOnItemClickListener moCommonOnItemClickListener;

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    /**
     * Assigned once from the first parent given to onCreateViewHolder; used as the listener's view
     * group argument.
     */
    protected ViewGroup mRv;

    public MoCommonAdapter2(Context context, List<T> datas, final int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas = datas;
    }


    public MoCommonAdapter2 setOnItemClickListener(MoCommonOnItemClickListener moCommonOnItemClickListener) {
        this.moCommonOnItemClickListener = moCommonOnItemClickListener;
        return this;
    }

    @Override
    public MoCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoCommonViewHolder viewHolder = MoCommonViewHolder.get(mContext, null, parent, mLayoutId);
        if(mRv == null){
            mRv = parent;
        }
        return viewHolder;
    }

    /**
     * Reads the holder's current adapter position, not the one stored at bind time.
     */
    protected int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    //修改当前位置
    public void setCurrentPosition(int currentPosition) {
        // Only stored; the full refresh lets convert compare each position with this value.
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }


    //设置点击监听
    private void setListener(final int position, final MoCommonViewHolder moCommonViewHolder) {

        // Both handlers capture the position from this bind; notifyDataSetChanged rebinds and
        // replaces them.
        moCommonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moCommonOnItemClickListener != null) {
                    moCommonOnItemClickListener.onItemClick(mRv, moCommonViewHolder, v, position);
                }

            }
        });

        moCommonViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (moCommonOnItemClickListener != null) {
                    return moCommonOnItemClickListener.onItemLongClick(mRv, v, position);
                }
                // Returning false leaves the long click unconsumed when no listener is set.
                return false;
            }
        });
    }


    /**
     * 设置调用方法
     */
    @Override
    public void onBindViewHolder(MoCommonViewHolder holder, int position) {

        setListener(position, holder);

        // The same position given to the click handlers is passed on, so subclasses can style a
        // row by its index.
        convert(holder, mDatas.get(position),position);
    }

    public abstract void convert(MoCommonViewHolder holder,T t, int position);


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * 设置数据源
     */
    public void setDatas(List<T> datas) {
        if (mDatas != null) {
            if (datas != null) {
                // Copying first means a call with the adapter's own list survives the clear that
                // follows.
                List<T> newDatas = new ArrayList<>();
                newDatas.addAll(datas);
                mDatas.clear();
                mDatas.addAll(newDatas);
            } else {
                mDatas.clear();
            }
        } else {
            // If no list is held, the caller's list becomes the backing list without a copy.
            mDatas = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * 移除一个
     */
    public void remove(int position) {
        // Indexes outside 0 to size minus one are skipped; with 2 items, remove(2) changes
        // nothing.
        if (mDatas != null && mDatas.size() > position && position > -1) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一页数据
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            // The appended items are copied, so a new backing list made here is not shared with
            // the caller.
            List<T> newDatas = new ArrayList<>();
            newDatas.addAll(datas);
            if (mDatas != null) {
                mDatas.addAll(newDatas);
            } else {
                mDatas = newDatas;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获得数据源
     */
    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * 根据位置获取对应位置的数据，如果该位置小于0或者超过集合长度返回null,处理相关数据逻辑避免越界异常.
     */
    public T getItem(int position) {
        // Returns null instead of throwing when the position is negative, the list is null, or the
        // position is past the end.
        return (position > -1 && mDatas != null && mDatas.size() > position) ? mDatas.get(position) : null;
    }

}

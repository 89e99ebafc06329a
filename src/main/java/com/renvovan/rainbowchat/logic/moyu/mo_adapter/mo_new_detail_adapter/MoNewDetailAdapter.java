package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情（主数据+评论）和圈子列表的适配器：子类在convert里按位置填内容，
 * 因为第0条是头部（可能是null占位数据），convert只拿到位置。
 * 数据列表按引用保存，setDatas、addDatas、remove都会改调用方的列表。
 */
public abstract class MoNewDetailAdapter<T> extends RecyclerView.Adapter<MoNewDetailViewHolder> {

    protected Activity mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    private ViewGroup mRv;
    private MoNewDetailOnItemClickListener moNewDetailOnItemClickListener;

    public MoNewDetailAdapter(Activity context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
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
        convert(holder, position);
    }

    public abstract void convert(MoNewDetailViewHolder holder, int position);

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

    /**
     * 移除一条，越界的位置不处理
     */
    public void remove(int position) {
        if (mDatas != null && position > -1 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<T> getDatas() {
        return mDatas;
    }
}

/*
 * Abstract RecyclerView adapter base holding items in an ArrayList, with optional row-click
 * dispatch and a hook fired after whole-list changes. The constructor stores the Activity,
 * inflater, layout id and listener, fetches the initial data from the subclass and registers an
 * observer on itself that forwards onChanged to dataSetChanged. By default rows are inflated from
 * itemResId and, when a listener exists, a click reports the holder's current adapter position.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以ArrayList为数据源的通用RecyclerView Adapter基类。
 * <p>
 * 子类实现{@link #createListData()}提供初始数据（构造方法中调用），覆盖onCreateViewHolder()/onBindViewHolder()
 * 完成列表项的创建和渲染（覆盖onBindViewHolder()时请先调用super，列表项的点击事件在那里设置）。
 * 每次notifyDataSetChanged()后都会回调{@link #dataSetChanged()}。
 *
 * @param <T> 列表项数据类型
 */
public abstract class ARecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected Activity context = null;
	protected LayoutInflater layoutInflater = null;
	/** 列表项的布局资源id */
	protected int itemResId = -1;
	/** 列表数据 */
	protected ArrayList<T> listData = null;
	/** 列表项点击事件监听器（可为null） */
	protected OnItemClickListener onItemClickListener = null;

	/**
	 * 构造方法。
	 *
	 * @param context Activity引用
	 * @param itemResId 列表项的布局资源id
	 * @param onItemClickListener 列表项被点击时的回调，为null表示不需要
	 */
	public ARecyclerViewAdapter(Activity context, int itemResId, OnItemClickListener onItemClickListener)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemResId = itemResId;
		this.onItemClickListener = onItemClickListener;
		// This runs before any subclass field initializers, so createListData must not rely on the
		// subclass's own fields.
		this.listData = createListData();

		// 数据改变（notifyDataSetChanged）时回调dataSetChanged()
		this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				// Only whole-list notifications reach onChanged; range notifications such as
				// notifyItemInserted go to other observer methods and do not trigger
				// dataSetChanged.
				dataSetChanged();
			}
		});
	}

	/**
	 * 创建（或取得）本adapter的初始列表数据，由构造方法调用。
	 *
	 * @return 列表数据
	 */
	protected abstract ArrayList<T> createListData();

	/**
	 * 列表数据改变（调用了notifyDataSetChanged()）后被回调，子类可覆盖本方法以更新相关的界面（默认什么也不做）。
	 */
	protected void dataSetChanged()
	{
	}

	/**
	 * 默认实现：用itemResId布局创建列表项。
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot is false
		// because RecyclerView adds the view itself.
		return new RecyclerView.ViewHolder(layoutInflater.inflate(itemResId, parent, false))
		{
		};
	}

	/**
	 * 默认实现：有点击监听器时，为列表项设置点击事件。
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		if(onItemClickListener != null)
		{
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 取点击时的实时位置（列表数据可能已变化过）
					int currentPosition = holder.getAdapterPosition();
					// NO_POSITION means the holder no longer maps to an item, so the click is
					// dropped.
					if(currentPosition != RecyclerView.NO_POSITION)
						onItemClickListener.OnClick(currentPosition);
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		return listData == null ? 0 : listData.size();
	}

	public ArrayList<T> getListData()
	{
		return listData;
	}

	/**
	 * 设置新的列表数据（不会自动刷新界面，需要时请调用notifyDataSetChanged()）。
	 */
	public void setListData(ArrayList<T> listData)
	{
		this.listData = listData;
	}

	/**
	 * 列表项点击事件监听器。
	 */
	public interface OnItemClickListener
	{
		/**
		 * @param position 被点击的列表项位置
		 */
		void OnClick(int position);
	}
}

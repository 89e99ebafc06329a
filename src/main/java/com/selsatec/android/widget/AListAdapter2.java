/*
 * Abstract BaseAdapter base that keeps list items in an ArrayList and leaves row rendering to
 * subclasses. The constructor stores the context, a LayoutInflater and the item layout id, then
 * asks the subclass for the initial data; setListData swaps the list later without refreshing the
 * view.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以ArrayList为数据源的通用列表Adapter基类。
 * <p>
 * 子类实现{@link #createListData()}提供初始数据（构造方法中调用）以及getView()完成列表项的渲染。
 *
 * @param <T> 列表项数据类型
 */
public abstract class AListAdapter2<T> extends BaseAdapter
{
	protected Context context = null;
	protected LayoutInflater layoutInflater = null;
	/** 列表项的布局资源id */
	protected int itemResId = -1;
	/** 列表数据 */
	protected ArrayList<T> listData = null;

	/**
	 * 构造方法。
	 *
	 * @param context Activity引用
	 * @param itemResId 列表项的布局资源id（子类自行inflate时使用）
	 */
	public AListAdapter2(Activity context, int itemResId)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		// The next call runs inside this constructor, before any subclass field initializers have
		// run, so createListData must not depend on the subclass's own fields.
		this.itemResId = itemResId;
		// context等字段设置好后再取初始数据（子类的实现可能要用到它们）
		this.listData = createListData();
	}

	/**
	 * 创建（或取得）本adapter的初始列表数据，由构造方法调用。
	 *
	 * @return 列表数据
	 */
	protected abstract ArrayList<T> createListData();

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
	 * 判断指定索引是否在列表数据范围内。
	 *
	 * @return true表示有效（0 <= index < 数据条数），否则无效
	 */
	public boolean checkIndexValid(int index)
	{
		// Checked against getCount, so a null list makes every index invalid; use it before
		// getItem, which indexes the list directly.
		return index >= 0 && index < getCount();
	}

	@Override
	public int getCount()
	{
		return listData == null ? 0 : listData.size();
	}

	@Override
	public T getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids are not stable when items move.
		return position;
	}
}

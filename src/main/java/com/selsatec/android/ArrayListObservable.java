package com.selsatec.android;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 可被观察的List数据模型：数据改变时（可选地）通知所有java.util.Observer观察者。
 * <p>
 * 通知的参数是一个{@link UpdateDataToObserver}对象（更新类型 + 相关的那个元素）。<br>
 * 注意：内部的List对象在本对象的整个生命周期中不会被替换（{@link #putDataList(ArrayList, boolean)}
 * 也只是替换其内容），所以外部（比如列表adapter）可以一直持有{@link #getDataList()}的返回值。
 *
 * @param <T> 元素类型
 */
public class ArrayListObservable<T> extends Observable
{
	/** 真正存放数据的List */
	private final ArrayList<T> dataList = new ArrayList<T>();

	public ArrayListObservable()
	{
	}

	/**
	 * 在列表末尾添加一个元素，并通知观察者（类型为add）。
	 */
	public void add(T element)
	{
		add(dataList.size(), element, true);
	}

	/**
	 * 在指定位置添加一个元素，并通知观察者（类型为add）。
	 */
	public void add(int index, T element)
	{
		add(index, element, true);
	}

	/**
	 * 在指定位置添加一个元素。
	 *
	 * @param index 要插入的位置
	 * @param element 要添加的元素
	 * @param notify true表示添加完成后通知观察者（类型为add，附带数据为本元素），否则不通知
	 */
	public void add(int index, T element, boolean notify)
	{
		dataList.add(index, element);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, element));
	}

	/**
	 * 取指定位置上的元素。
	 */
	public T get(int index)
	{
		return dataList.get(index);
	}

	/**
	 * 删除指定位置上的元素。
	 *
	 * @param index 要删除的元素的位置
	 * @param notify true表示删除成功后通知观察者（类型为remove，附带数据为被删除的元素），否则不通知
	 * @return 被删除的元素，index超出范围时返回null（此时不通知）
	 */
	public T remove(int index, boolean notify)
	{
		if(index < 0 || index >= dataList.size())
			return null;

		T removed = dataList.remove(index);
		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, removed));
		return removed;
	}

	/**
	 * 清空全部元素，并通知观察者（类型为unknow，附带数据为null）。
	 */
	public void clear()
	{
		dataList.clear();
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
	}

	/**
	 * 用参数中的数据替换当前全部数据（List对象本身不变，只替换内容）。
	 *
	 * @param newDataList 新数据，为null时相当于清空
	 * @param notify true表示替换完成后通知观察者（类型为unknow，附带数据为null），否则不通知
	 */
	public void putDataList(ArrayList<T> newDataList, boolean notify)
	{
		dataList.clear();
		if(newDataList != null)
			dataList.addAll(newDataList);

		if(notify)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
	}

	/**
	 * 返回内部存放数据的List对象本身（不是副本）。
	 */
	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	/**
	 * 通知所有观察者数据已改变。
	 * <p>
	 * 与java.util.Observable不同的是：无需先调用setChanged()，每次调用都会真正通知到观察者。
	 *
	 * @param data 通知参数，通常是一个{@link UpdateDataToObserver}对象
	 */
	@Override
	public void notifyObservers(Object data)
	{
		setChanged();
		super.notifyObservers(data);
	}

	/**
	 * 移除一个观察者。
	 */
	public void removeObserver(Observer observer)
	{
		deleteObserver(observer);
	}

	/**
	 * 数据改变的类型。
	 */
	public enum UpdateTypeToObserver
	{
		/** 添加了一个元素 */
		add,
		/** 删除了一个元素 */
		remove,
		/** 不确定（比如清空、整体替换或者仅要求刷新） */
		unknow
	}

	/**
	 * 通知观察者时传递的数据：更新类型及与之相关的元素。
	 *
	 * @param <T> 元素类型
	 */
	public static class UpdateDataToObserver<T>
	{
		private UpdateTypeToObserver updateType = null;
		private T extraData = null;

		/**
		 * @param updateType 更新类型
		 * @param extraData 相关的元素（比如刚添加的那个），可为null
		 */
		public UpdateDataToObserver(UpdateTypeToObserver updateType, T extraData)
		{
			this.updateType = updateType;
			this.extraData = extraData;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		public T getExtraData()
		{
			return extraData;
		}
	}
}

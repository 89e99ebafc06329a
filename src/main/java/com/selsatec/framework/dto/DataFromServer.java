/*
 * Holds a success flag and a return value that start as false and null. A fresh instance therefore
 * already reads as a failure with no value, the same state createDefaultFailed sets.
 * DataLoadingAsyncTask uses isSuccess to pick which callback receives getReturnValue.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 服务端调用结果的封装：是否成功 + 返回值（通常是JSON字符串，本地查询时也可能是对象列表）。
 */
public class DataFromServer implements Serializable
{
	private boolean success = false;
	private Object returnValue = null;

	/**
	 * 创建一个默认的失败结果对象。
	 */
	public static DataFromServer createDefaultFailed()
	{
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(false);
		return dfs;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}
}

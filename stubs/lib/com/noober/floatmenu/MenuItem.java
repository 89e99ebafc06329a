// Stand-in for the FloatMenu library (com.noober.floatmenu), which no registry serves: only the members this app calls.
package com.noober.floatmenu;

/**
 * 悬浮菜单的一项：文字、可选的图标和调用方自定的动作 ID。
 */
public class MenuItem
{
	private String item;
	private int itemResId;
	private int itemActionId;

	public String getItem()
	{
		return item;
	}

	public MenuItem setItem(String item)
	{
		this.item = item;
		return this;
	}

	public int getItemResId()
	{
		return itemResId;
	}

	/** 图标（0 表示没有图标） */
	public MenuItem setItemResId(int itemResId)
	{
		this.itemResId = itemResId;
		return this;
	}

	public int getItemActionId()
	{
		return itemActionId;
	}

	public MenuItem setItemActionId(int itemActionId)
	{
		this.itemActionId = itemActionId;
		return this;
	}
}

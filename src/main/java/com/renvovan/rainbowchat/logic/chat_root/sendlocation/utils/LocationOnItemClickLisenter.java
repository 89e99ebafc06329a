package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

/**
 * 位置列表中一项被点击时的回调。
 */
public interface LocationOnItemClickLisenter
{
	/**
	 * @param position 被点击项在列表中的索引
	 */
	void onItemClick(int position);
}

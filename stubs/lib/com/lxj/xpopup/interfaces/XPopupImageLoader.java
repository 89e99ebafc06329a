// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * 大图浏览用的图片加载器，由使用方实现。
 */
public interface XPopupImageLoader
{
	/** 把第 position 张图（url）加载进 imageView */
	void loadImage(int position, Object url, ImageView imageView);

	/** 取得该图的本地文件（会阻塞，只在后台线程调用），失败时返回 null */
	File getImageFile(Context context, Object uri);
}

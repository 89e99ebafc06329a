// Stand-in for the Luban image compression library (top.zibin.luban), which no registry serves: only the members this app calls.
package top.zibin.luban;

import java.io.File;

/**
 * 每张图压缩的回调，都在主线程调用。
 */
public interface OnCompressListener
{
	/** 开始压缩 */
	void onStart();

	/** 压缩完成，file 是压缩后的文件（不需压缩时是原文件） */
	void onSuccess(File file);

	/** 压缩失败 */
	void onError(Throwable e);
}

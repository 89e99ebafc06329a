package com.renvovan.rainbowchat.network.http.bigfile;

/**
 * 大文件（分块）上传过程的监听器，各方法均在UI线程中被调用。
 * <p>
 * 块序号ongoingChunk从1开始，chunkCount为整个文件的总块数。
 */
public interface BigFileUploadTaskListener
{
	/**
	 * 一块上传完成（上传进行中）。
	 *
	 * @param percentage 已上传的百分比
	 */
	void onUploading(String fileName, String fileMd5, String localFilePath, int percentage, int ongoingChunk, int chunkCount);

	/**
	 * 整个文件上传成功。
	 */
	void onUploadSuccess(String fileName, String fileMd5, String localFilePath, int ongoingChunk, int chunkCount);

	/**
	 * 上传出错（任务结束）。
	 *
	 * @param errorCode 出错码：服务端的http状态码，-1表示本地出错
	 */
	void onError(String fileName, String fileMd5, String localFilePath, int errorCode, int ongoingChunk, int chunkCount);

	/**
	 * 上传被暂停。
	 */
	void onPause(String fileName, String fileMd5, String localFilePath, int ongoingChunk, int chunkCount);
}

/*
 * Uploads a local video for a chat message in two stages and reports progress into that message's
 * send status. _sendVideo first asks the server what it already holds for the video's MD5, then
 * skips the upload, resumes from a chunk or starts at chunk 1 through the shared
 * BigFileUploadManager. The listener copies progress, success and errors into the Message and
 * pings the manager's status observer after each change. Only after the video succeeds does the
 * anonymous subclass upload the thumbnail image in a background task. After that stage it signals
 * the caller's observer, which no error path ever notifies.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTask;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTaskListener;

import java.io.File;
import java.util.HashMap;
import java.util.Observer;

/**
 * 将一个视频文件作为一条短视频消息进行发送时的上传处理封装类。<br>
 * 先上传短视频文件本身，上传成功后再上传其首帧预览图。
 */
public class SendShortVideoHelper{
	
	public static final String TAG = "SendShortVideoHelper";
	
	/**
	 * 上传短视频文件，并在上传成功后上传该短视频的首帧预览图。
	 * 
	 * @param context 上下文
	 * @param videoFileName 短视频文件名
	 * @param fileLocalPath 短视频文件本地路径
	 * @param videoFileMD5 短视频文件的md5码
	 * @param entityInChatListView 该短视频对应的Message消息实体
	 * @param fileUploadProcessOKObserver 文件上传过程已结束的通知Observer
	 */
	public static void processShortVideoUpload(Context context
			, String videoFileName, String fileLocalPath, String videoFileMD5
			, Message entityInChatListView, Observer fileUploadProcessOKObserver)
	{
		// The only override is the hook that runs after the video upload succeeds, so progress and
		// error handling come unchanged from the base listener below.
		BigFileUploadTaskListener listener = new ShortVideoUploadTaskListenerForChat(context, entityInChatListView) {
			@Override
			protected void notificateFileUploaedSucessObserver() {
				//==========================================================【BEGIN】短视频首帧预览图逻辑
				/** 首帧预览图的上传是否已经发起的标识 */
				boolean isFirstFrameUploaded = false;
				// The try covers building the names, checking the file and starting the task; any
				// exception there is logged, and the finally block still sets the status.
				try {
					// 本次要上传的首帧预览文件名
					String fileName_ToServer = ReceivedShortVideoHelper.constructShortVideoThumbName_toServer(videoFileMD5);
					String fileName_LocalSaved = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(videoFileName);
					// 要上传的正式文件要有从同时已生成好——这是发送本地视频时就必须处理好的事：
					// 正式文件和相应的首帧预览文件，是在本地发送状态为“发送中”时就应该预先处理好的
					File file = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash() + fileName_LocalSaved);
					// A missing thumbnail does not fail the message: the flag stays false, so the
					// finally block and the tail of this method still set the status and call the
					// caller's observer.
					if(!file.exists())
					{
						Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-\u4e0a\u4f20\u9996\u5e27\u9884\u89c8\u56fe\u3011\u9996\u5e27\u9884\u89c8\u56fe\u6587\u4ef6\u4e0d\u5b58\uff0c\u672c\u6b21\u4e0a\u4f20\u6ca1\u6709\u7ee7\u7eed\u3010NO\u3011!");
					}
					else
					{
						Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-\u4e0a\u4f20\u9996\u5e27\u9884\u89c8\u56fe\u3011\u9996\u5e27\u9884\u89c8\u56fe\u5df2\u5b58\u5728\uff0c\u9a6c\u4e0a\u8fdb\u5165\u4e0a\u4f20\u903b\u8f91....\uff08\u6587\u4ef6\u4f4d\u7f6e\uff1a"+file.getAbsolutePath()+"\uff09");
						
						// The user's uid is sent with the thumbnail, so without a logged-in user
						// the thumbnail is skipped just like a missing file.
						RosterElementEntity localUser = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();
						if(localUser == null) {
							Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-\u4e0a\u4f20\u9996\u5e27\u9884\u89c8\u56fe\u3011localUser==null\uff0c\u672c\u6b21\u4e0a\u4f20\u6ca1\u6709\u7ee7\u7eed\u3010NO\u3011!");
						}
						else
						{
							final File imgFile = file;
							final String thumbNameToServer = fileName_ToServer;
							// Setting the flag before the task starts moves the status update and
							// the caller callback out of this method and into onPostExecuteImpl,
							// so neither runs twice.
							isFirstFrameUploaded = true;
							// doInBackground does the blocking upload off the main thread, and
							// onPostExecuteImpl receives its Boolean result.
							new DataLoadingAsyncTask<Object, Integer, Boolean>(MyApplication.getInstance2(), false)
							{
								@Override
								protected Boolean doInBackground(Object... arg0)
								{
									boolean result = false;
									
									// Besides the file itself, the thumbnail request carries the
									// sender's uid and the server-side file name as extra
									// parameters.
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("user_uid", localUser.getUser_uid());
									params.put("file_name", thumbNameToServer);
									
									// The file goes to the thumbnail controller URL under the
									// MD5-based server name, not under its local name, and the
									// call reports success as a boolean.
									result = HttpFileUploadHelper.uploadFile(imgFile.getAbsolutePath()
											, thumbNameToServer, MyApplication.SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT, params);
									
									return result;
								}
								@Override
								protected void onPostExecuteImpl(Object res)
								{
									// Success and failure both end with secondary status 3, so a
									// failed thumbnail never fails the message. A null result
									// skips the status update but still reaches the caller
									// callback below.
									if(res != null){
										if((Boolean)res)	
											Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-\u4e0a\u4f20\u9996\u5e27\u9884\u89c8\u56fe\u3011\u9996\u5e27\u6587\u4ef6\u4e0a\u4f20\u6210\u529f\u3010OK\u3011\uff08"+imgFile.getAbsolutePath()+"\uff09");
										else		
											Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-\u4e0a\u4f20\u9996\u5e27\u9884\u89c8\u56fe\u3011\u9996\u5e27\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\u3010NO\u3011\uff08"+imgFile.getAbsolutePath()+"\uff09");
										
										// 首帧预览图处理结束：更新次级发送状态并通知观察者
										entityInChatListView.setSendStatusSecondary(3);
										notificateStatusChangedObserver(videoFileName, videoFileMD5, fileLocalPath);
									}
									// 视频和首帧预览图都已上传完成：回调
									if(fileUploadProcessOKObserver != null)
										fileUploadProcessOKObserver.update(null, null);
								}			
							}.execute();
						}
					}
				} 
				catch (Exception e) 
				{
					Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-\u5904\u7406\u9996\u5e27\u9884\u89c8\u56fe\u3011\u4e0a\u4f20\u9996\u5e27\u903b\u8f91\u65f6\u51fa\u9519\u4e86\u3010NO\u3011\uff0c\u539f\u56e0\uff1a"+e.getMessage(), e);	
				}
				finally
				{
					// This runs for every way the thumbnail upload can fail to start: missing
					// file, no local user, or an exception thrown before execute().
					if(!isFirstFrameUploaded)
					{
						// 首帧预览图未能发起上传：同样更新次级发送状态并通知观察者
						entityInChatListView.setSendStatusSecondary(3);
						notificateStatusChangedObserver(videoFileName, videoFileMD5, fileLocalPath);
					}
				}
				//==========================================================【END】短视频首帧预览图逻辑
				
				// 首帧预览图的上传未能发起时，视频上传完成即回调（已发起的在其完成时回调）
				if(!isFirstFrameUploaded && fileUploadProcessOKObserver != null)
					fileUploadProcessOKObserver.update(null, null);
			}
		};
		
		// 直接发起发送动作
		_sendVideo(context, videoFileName, videoFileMD5, fileLocalPath, entityInChatListView, listener);
	}
	
	
	/**
	 * Maps BigFileUploadTaskListener callbacks onto one Message's send-status fields and leaves
	 * the step after success to subclasses. The same object also receives the callbacks that
	 * _sendVideo fires by hand.
	 */
	private static abstract class ShortVideoUploadTaskListenerForChat implements BigFileUploadTaskListener{
		/** 本类内部使用的Context上下文对象 */
		protected Context context = null;
		/** 本任务将要显示到的UI实体 */
		protected Message entityInChatListView = null;
		
		/**
		 * @param entityInChatListView 本任务将要显示到的UI实体
		 */
		public ShortVideoUploadTaskListenerForChat(Context context, Message entityInChatListView) {
			this.context = context;
			this.entityInChatListView = entityInChatListView;
		}
		
		/**
		 * 上传文件过程中的回调实现，主要要在此回调中实现UI界面上进度显示的程序逻辑。
		 * 
		 * @param fileName 正在上传的文件名
		 * @param fileMd5 正在上传的文件Md5码
		 * @param localFilePath 正在上传的文件本地路径
		 * @param percentage 当前上传进度百分比
		 * @param ongoingChunk 当前正在上传的块序号（或idx）（取块序号前请自行减去1，以自得到从0开始的块序号）
		 * @param chunkCount 整个文件要上传的总块数
		 */
		@Override
		public void onUploading(String fileName, String fileMd5, String localFilePath, int percentage, int ongoingChunk, int chunkCount) {
			// ongoingChunk is 1-based, so the log subtracts 1; for chunk 3 of 10 it prints [2/10].
			Log.d(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-onUploading-["+(ongoingChunk -1)+"/"+chunkCount+"]-%"+percentage+"\u3011"+fileName+",\u4e0a\u4f20\u8fdb\u5ea6\uff1a"+percentage);
			// Every progress callback sets secondary status 2 together with the percentage and
			// notifies, so the UI is refreshed once per reported step.
			entityInChatListView.setSendStatusSecondary(2);
			entityInChatListView.setSendStatusSecondaryProgress(percentage);

			notificateStatusChangedObserver(fileName, fileMd5, localFilePath);
		}
	
		/**
		 * 上传成功结果的回调实现。
		 * 
		 * @param fileName 上传成功的文件名
		 * @param fileMd5 上传成功的文件Md5码
		 * @param localFilePath 上传成功的文件本地路径
		 * @param ongoingChunk 当前正在上传的块序号（或idx）（取块序号前请自行减去1，以自得到从0开始的块序号）
		 * @param chunkCount 整个文件要上传的总块数
		 */
		@Override
		public void onUploadSuccess(String fileName, String fileMd5, String localFilePath, int ongoingChunk, int chunkCount) {
			// This is also fired by hand with -1 for both chunk values when the server already has
			// the file, so the log then shows -2/-1.
			Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-onUploadSuccess\u3011"+fileName+", chunk/chunks="+(ongoingChunk -1)+"/"+chunkCount);
			
			// Progress is forced to 100 because the already-on-server path reports no progress.
			// The secondary status itself is left for the subclass hook to set.
			entityInChatListView.setSendStatusSecondaryProgress(100);
			
			notificateStatusChangedObserver(fileName, fileMd5, localFilePath);
			
			// 通过此抽象方法来通知外部观察者（目前主要是聊天UI）
			notificateFileUploaedSucessObserver();
		}
		/**
		 * 通知外部观察者（目前主要是聊天UI）。
		 */
		protected abstract void notificateFileUploaedSucessObserver();
	
		/**
		 * 当上传过程出错时的回调实现。
		 * 
		 * @param fileName 上传出错的文件名
		 * @param fileMd5 上传出错的md5
		 * @param localFilePath 上传出错的本地文件路径
		 * @param errorCode 出错码
		 * @param ongoingChunk 当前正在上传的块序号（或idx）（取块序号前请自行减去1，以自得到从0开始的块序号）
		 * @param chunkCount 整个文件要上传的总块数
		 */
		@Override
		public void onError(String fileName, String fileMd5, String localFilePath, int errorCode, int ongoingChunk, int chunkCount) {
			// The upload manager can call this, and so can every guard in _sendVideo with -1 as
			// error code and chunk values. It sets secondary status 4 and send status 2, and the
			// caller's observer is not notified.
			Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-onError\u3011errorCode="+errorCode+",file="+fileName+", chunk/chunks="+(ongoingChunk -1)+"/"+chunkCount);
			entityInChatListView.setSendStatusSecondary(4);
			entityInChatListView.setSendStatus(2);
			
			notificateStatusChangedObserver(fileName, fileMd5, localFilePath);
		}
	
		/**
		 * 当上传过程被暂停时的回调实现（仅记录日志）。
		 * 
		 * @param fileName 被暂停的文件名
		 * @param fileMd5 被暂停的文件Md5码
		 * @param localFilePath 被暂停的文件本地路径
		 * @param ongoingChunk 当前正在上传的块序号（或idx）（取块序号前请自行减去1，以自得到从0开始的块序号）
		 * @param chunkCount 整个文件要上传的总块数
		 */
		@Override
		public void onPause(String fileName, String fileMd5, String localFilePath, int ongoingChunk, int chunkCount) {
			Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20-onPause\u3011"+fileName+", chunk/chunks="+(ongoingChunk -1)+"/"+chunkCount);
		}
		
		/**
		 * 通知外部观察者（目前主要是聊天UI）。
		 */
		protected void notificateStatusChangedObserver(String fileName, String fileMd5, String localFilePath) {
			// The observer is fetched from the manager on every call, so a null observer silently
			// drops the update. Receivers get an array in the order name, MD5, path.
			Observer obj = MyApplication.getInstance(context).getBigFileUploadManager().getFileStatusChangedObserver();
			if(obj != null)
				obj.update(null, new Object[]{fileName, fileMd5, localFilePath});
		}
	}
	
	
	
	/**
	 * 上传短视频文件：先从服务端查询该文件的断点续传信息，再决定不需上传、续传或从头上传。
	 * 
	 * @param context 上下文对象
	 * @param videoFileName 短视频文件名
	 * @param videoFileMd5 短视频文件的md5码
	 * @param videoFilePath 短视频文件本地路径
	 * @param entityInChatListView 该短视频对应的Message消息实体
	 * @param listener 上传过程的监听器
	 */
	private static void _sendVideo(Context context
			, String videoFileName, String videoFileMd5, String videoFilePath
			, Message entityInChatListView, BigFileUploadTaskListener listener)
	{
		// Without an upload manager nothing can start: the listener gets an error and a dialog is
		// shown (see the else branch at the end).
		BigFileUploadManager um = MyApplication.getInstance(context).getBigFileUploadManager();
		if(um != null)
		{	
			// Duplicate uploads are detected by MD5, so a second request for the same video
			// content fails at once through onError and never reaches success.
			if(um.isUploading(videoFileMd5))
			{
				Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u8981\u4e0a\u4f20\u5927\u6587\u4ef6\uff1a"+videoFilePath+"\uff0c \u5df2\u5b58\u5728\u76f8\u540c\u7684\u4e0a\u4f20\u4efb\u52a1\uff0c\u672c\u6b21\u4efb\u52a1\u6ca1\u6709\u7ee7\u7eed\uff01");
				// 此种情况下需要手动触发onError()事件
				listener.onError(videoFileName, videoFileMd5, videoFilePath, -1, -1, -1);
			}
			else
			{
				// All three values are needed later as the task's name, id, MD5 and path, so any
				// null cancels the send before the server query.
				if(videoFilePath == null || videoFileName == null || videoFileMd5 == null)
				{
					Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u76f8\u5173\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u672c\u6b21\u4e0a\u4f20\u53d6\u6d88\uff08videoFilePath="+videoFilePath+", videoFileName="+videoFileName+", videoFileMd5="+videoFileMd5+"\uff09!");
					// 此种情况下需要手动触发onError()事件
					listener.onError(videoFileName, videoFileMd5, videoFilePath, -1, -1, -1);
				}
				else
				{
					// The server query needs the local user's uid; with no user the send fails
					// through onError in the else branch.
					final RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
					if(localUser != null)
					{
						final BigFileUploadTaskListener utl = listener; 
						// 异步方式从服务端查询该大文件是否已经在服务器上了
						final String finalVideoFilePath = videoFilePath, finalVideoFileName = videoFileName, finalVideoFileMd5 = videoFileMd5;
						final BigFileUploadManager finalUM = um;
						// The server query runs on a background thread. onPostExecute then picks
						// one of four outcomes on the main thread: error, skip, resume or fresh
						// upload.
						new AsyncTask<String, Integer, DataFromServer>()
						{ 
							@Override
							protected DataFromServer doInBackground(String... params) {
								// 在后台线程中查询该文件的断点续传信息
								return HttpRestHelper.queryBigFileInfoFromServer(finalVideoFileMd5, localUser.getUser_uid(), 1);
							}       
							@Override    
							//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
							protected void onPostExecute(DataFromServer result){
								// A null result or one not marked successful ends the send through
								// onError, and no task is created.
								if(result==null || !result.isSuccess())
								{
									Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u4ece\u670d\u52a1\u7aef\u67e5\u8be2\u8be5\u6587\u4ef6\u7684\u4fe1\u606f\u5931\u8d25\u4e86\uff0c\u539f\u56e0\u662f\uff1a"+(result != null ? result.getReturnValue() : null)
											+"\uff0c\u672c\u6b21\u4efb\u52a1\u6ca1\u6709\u7ee7\u7eed\uff01\uff08videoFilePath="+finalVideoFilePath+", videoFileName="+finalVideoFileName+", videoFileMd5="+finalVideoFileMd5+"\uff09");
									// 此种情况下需要手动触发onError()事件
									utl.onError(finalVideoFileName, finalVideoFileMd5, finalVideoFilePath, -1, -1, -1);
								}
								else if(result.getReturnValue() != null)
								{
									// retCode and chunkCount are read as strings: "1" skips the
									// upload, "2" resumes, and any other value, null included,
									// starts from chunk 1.
									JSONObject jso = HttpRestHelper.parseBigFileInfoFromServer((String)result.getReturnValue());
									String retCode = jso.getString("retCode");
									String chunkCount = jso.getString("chunkCount");
									
									Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u4ece\u670d\u52a1\u7aef\u67e5\u8be2\u8be5\u6587\u4ef6\u7684\u65ad\u70b9\u7eed\u4f20\u4fe1\u606f\u6210\u529f\u8fd4\u56de\uff0c\u6570\u636e\u7ed3\u679c\uff1aretCode="+retCode+", chunkCountInServer="+chunkCount
											+ "\uff08videoFilePath="+finalVideoFilePath+", videoFileName="+finalVideoFileName+", videoFileMd5="+finalVideoFileMd5+"\uff09");
									
									// 服务端已经存在了
									if("1".equals(retCode))
									{
										// 大文件存在于服务器，本次不需要重复上传了
										Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u5927\u6587\u4ef6\uff1a"+finalVideoFilePath+"\u5df2\u7ecf\u5b58\u5728\u4e8e\u670d\u52a1\u5668\uff0c\u672c\u6b21\u4e0d\u9700\u8981\u91cd\u590d\u4e0a\u4f20\u6587\u4ef6\u4e86\uff01\u3010END\u3011");
										// 此种情况下需要手动触发onUploadSuccess()事件
										utl.onUploadSuccess(finalVideoFileName, finalVideoFileMd5, finalVideoFilePath, -1, -1);
									}
									// 可以续传
									else if("2".equals(retCode))
									{
										// The server's chunkCount string is turned into the start
										// chunk, with 1 passed as the default; for example, "5"
										// makes the task start at chunk 5.
										int chunkCountInt = CommonUtils.getIntValue(chunkCount, 1);
										Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u5927\u6587\u4ef6\uff1a"+finalVideoFilePath+"\u7684\u7b2c"+chunkCount+"\u5757\u5df2\u7ecf\u4e0a\u4f20\uff0c\u672c\u6b21\u5c06\u4ece\u7b2c"+chunkCountInt+"\u5757\u7eed\u4f20\u3002\u3002\u3002");
										
										// 启动任务
										if(finalUM == null)
										{
											Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011UploadManager\u4e0d\u80fd\u662fnull\uff0c\u672c\u6b21\u4e0a\u4f20\u53d6\u6d88!");
											// 此种情况下需要手动触发onError()事件
											utl.onError(finalVideoFileName, finalVideoFileMd5, finalVideoFilePath, -1, -1, -1);
										}
										else
										{
											BigFileUploadTask uTask = null;
											Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u8981\u4e0a\u4f20\u7684\u5927\u6587\u4ef6\u8def\u5f84\u662f\uff1a"+finalVideoFilePath+"\uff0c"+" \u4e0a\u4f20\u9a6c\u4e0a\u5f00\u59cb.......");
											// The video MD5 serves as both the task id and the
											// file MD5, and the task reports back to the same
											// listener utl.
											BigFileUploadTask.Builder builder = new BigFileUploadTask.Builder();
											builder.setFileName(finalVideoFileName);
											builder.setId(finalVideoFileMd5);
											builder.setUrl(MyApplication.SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT);
											builder.setFilePath(finalVideoFilePath);
											// The start chunk comes straight from the server
											// value, which matches the 1-based chunk numbering the
											// listener logs with -1.
											builder.setChunck(chunkCountInt); // 断点续传
											builder.setFileMd5(finalVideoFileMd5);
											builder.setListener(utl);
											uTask = builder.build();
											finalUM.addUploadTask(uTask);
										}
									}
									// 从头开始传输
									else
									{
										Log.d(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u5927\u6587\u4ef6\uff1a"+finalVideoFilePath+"\u4ece\u672a\u4e0a\u4f20\u8fc7\uff0c\u672c\u6b21\u5c06\u4ece\u7b2c1\u5757\u5f00\u59cb\u4ece\u5934\u4e0a\u4f20\u3002\u3002\u3002\u3002\u3002\u3002");
										
										// 启动任务
										if(finalUM == null)
										{
											Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011UploadManager\u4e0d\u80fd\u662fnull\uff0c\u672c\u6b21\u4e0a\u4f20\u53d6\u6d88!");
											// 此种情况下需要手动触发onError()事件
											utl.onError(finalVideoFileName, finalVideoFileMd5, finalVideoFilePath, -1, -1, -1);
										}
										else
										{
											BigFileUploadTask uTask = null;
											Log.i(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u8981\u4e0a\u4f20\u7684\u5927\u6587\u4ef6\u8def\u5f84\u662f\uff1a"+finalVideoFilePath+"\uff0c"+" \u4e0a\u4f20\u9a6c\u4e0a\u5f00\u59cb.......");
											BigFileUploadTask.Builder builder = new BigFileUploadTask.Builder();
											builder.setFileName(finalVideoFileName);
											builder.setId(finalVideoFileMd5);
											builder.setUrl(MyApplication.SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT);
											builder.setFilePath(finalVideoFilePath);
											// A fresh upload always starts at chunk 1, the first
											// chunk in this 1-based numbering.
											builder.setChunck(1);  
											builder.setFileMd5(finalVideoFileMd5);
											builder.setListener(utl);
											uTask = builder.build();
											finalUM.addUploadTask(uTask);
										}
									} 
								}
								// 查询成功但返回结果为空
								else
								{
									// A successful query with a null return value cannot be
									// parsed, so it is treated as a failure rather than as a fresh
									// upload.
									Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u4ece\u670d\u52a1\u7aef\u67e5\u8be2\u8be5\u6587\u4ef6\u7684\u65ad\u70b9\u7eed\u4f20\u4fe1\u606f\u6210\u529f\u8fd4\u56de\u4e86\uff0c\u4f46\u8fd4\u56de\u7ed3\u679c\u4e3a\u7a7a\uff0c\uff0c\u672c\u6b21\u4efb\u52a1\u6ca1\u6709\u7ee7\u7eed\uff01\uff08videoFilePath="+finalVideoFilePath+", videoFileName="+finalVideoFileName+", videoFileMd5="+finalVideoFileMd5+"\uff09");
									// 此种情况下需要手动触发onError()事件
									utl.onError(finalVideoFileName, finalVideoFileMd5, finalVideoFilePath, -1, -1, -1);
								}    
							}   
						}.execute();
					}
					else
					{
						Log.w(TAG, "\u3010\u77ed\u89c6\u9891\u4e0a\u4f20\u3011\u4e0a\u4f20\u77ed\u89c6\u9891\u65f6\uff0clocalUser\u4e0d\u5e94\u4e3anull\uff0c\u672c\u6b21\u4e0a\u4f20\u53d6\u6d88!");
						// 此种情况下需要手动触发onError()事件
						listener.onError(videoFileName, videoFileMd5, videoFilePath, -1, -1, -1);
					}
				}
			}
		}
		else
		{
			// 此种情况下需要手动触发onError()事件
			listener.onError(videoFileName, videoFileMd5, videoFilePath, -1, -1, -1);
			// Of all the failure paths in this method, only this one also shows a dialog; every
			// other path reports through the listener alone.
			WidgetUtils.showWithDialog(context, "\u63d0\u793a", "\u77ed\u89c6\u9891\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u542fAPP\u540e\u518d\u8bd5\uff01");
		}
	}
}

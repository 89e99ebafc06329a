/*
 * Caches gift data for the app: the catalogue of all gifts in a GiftsMeta and the local user's
 * gift package in a GiftInPackageMeta. Both getters only hand out cache objects, and reset or a
 * change of user replaces them with empty ones that must be filled again. LoadGiftsMetaAsyncTask
 * fills the catalogue: it fetches over HTTP off the UI thread only when the given GiftsMeta is not
 * yet loaded, then copies the result in on the UI thread and tells the observer. The two static
 * loaders parse the server's JSON array responses.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * 礼物数据的提供者（单例）：全部礼物的信息（{@link GiftsMeta}）和本地用户的礼物包（{@link GiftInPackageMeta}），
 * 都在第一次使用时从服务端加载（见{@link LoadGiftsMetaAsyncTask}），此后使用缓存.
 */
public class GiftsProvider
{
	private final static String TAG = GiftsProvider.class.getSimpleName();

	private static GiftsProvider instance = null;

	private GiftsMeta giftsMeta = new GiftsMeta();
	private GiftInPackageMeta giftInPackageMeta = null;

	/**
	 * Created on first use; later calls return the same instance.
	 */
	public static GiftsProvider getIntance()
	{
		if(instance == null)
			instance = new GiftsProvider();
		return instance;
	}

	/**
	 * 返回全部礼物的信息.
	 *
	 * @param reset true表示丢弃缓存（之后须重新加载）
	 */
	public GiftsMeta getGiftsMeta(boolean reset)
	{
		// Callers still holding the old object keep its data; only later calls see the new,
		// unloaded one.
		if(reset)
			giftsMeta = new GiftsMeta();
		return giftsMeta;
	}

	/**
	 * 返回本地用户的礼物包.
	 *
	 * @param reset true表示丢弃缓存（之后须重新加载）
	 * @param context 上下文
	 */
	public GiftInPackageMeta getGiftInPackageMeta(boolean reset, Context context)
	{
		// Needs a logged-in local user, since getLocalUserInfo() is dereferenced directly.
		String uid = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid();
		// 换了登录用户时也要重新加载
		if(reset || giftInPackageMeta == null || !uid.equals(giftInPackageMeta.getUid()))
			giftInPackageMeta = new GiftInPackageMeta(uid);
		return giftInPackageMeta;
	}

	/**
	 * 从服务端加载全部礼物的信息（同步方法，请在后台线程中调用）.
	 *
	 * @return 失败时返回null
	 */
	static ArrayList<Gift> loadGiftsFromServer()
	{
		DataFromServer dfs = HttpRestHelper.submitGetGiftsMetaFromServer();
		if(dfs == null || !dfs.isSuccess())
			return null;
		// The return value is read as a JSON array string and mapped to Gift objects by Gson.
		return new Gson().fromJson((String)dfs.getReturnValue(), new TypeToken<ArrayList<Gift>>(){}.getType());
	}

	/**
	 * 从服务端加载某用户礼物包中各礼物的数量（同步方法，请在后台线程中调用）.
	 *
	 * @return 礼物标识 -> 数量，失败时返回null
	 */
	static HashMap<String, Integer> loadGiftInPackageFromServer(String uid)
	{
		DataFromServer dfs = HttpRestHelper.submitGetGiftsInPackageFromServer(uid);
		if(dfs == null || !dfs.isSuccess())
			return null;
		HashMap<String, Integer> giftCounts = new HashMap<String, Integer>();
		// Each array element must be an object with gift_ident and gift_count; if an ident
		// repeats, the later count replaces the earlier one.
		for(JsonElement e : JsonParser.parseString((String)dfs.getReturnValue()).getAsJsonArray())
		{
			JsonObject item = e.getAsJsonObject();
			giftCounts.put(item.get("gift_ident").getAsString(), item.get("gift_count").getAsInt());
		}
		return giftCounts;
	}

	/**
	 * 异步加载全部礼物信息的任务：execute(GiftsMeta, Observer)，已加载过时直接通知；
	 * 加载成功后在UI线程中以该GiftsMeta为参数调用Observer.update.
	 */
	public static class LoadGiftsMetaAsyncTask extends AsyncTask<Object, Integer, ArrayList<Gift>>
	{
		private Context context = null;
		private boolean showProgress = true;
		private ProgressDialog progressDialog = null;
		private GiftsMeta giftsMeta = null;
		private Observer observer = null;

		public LoadGiftsMetaAsyncTask(Context context)
		{
			this.context = context;
		}

		/**
		 * 设置加载期间是否显示进度对话框（默认显示）.
		 */
		public LoadGiftsMetaAsyncTask setShowProgress(boolean showProgress)
		{
			this.showProgress = showProgress;
			return this;
		}

		@Override
		protected void onPreExecute()
		{
			if(showProgress)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getString(R.string.data_loading_task_loading));
				progressDialog.show();
			}
		}

		@Override
		protected ArrayList<Gift> doInBackground(Object... params)
		{
			// Arguments must come in the order GiftsMeta, Observer; they are kept in fields so
			// onPostExecute can use them.
			giftsMeta = (GiftsMeta)params[0];
			observer = (Observer)params[1];
			// An already loaded meta skips the network and returns its own list, which is not
			// added again below.
			return giftsMeta.isHasLoaded() ? giftsMeta.getGiftsData() : loadGiftsFromServer();
		}

		@Override
		protected void onPostExecute(ArrayList<Gift> gifts)
		{
			// The dialog is dismissed on success and failure alike.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// On failure the observer is never called and the meta stays unloaded, so a later task
			// will try again.
			if(gifts == null)
			{
				Log.w(TAG, "礼物信息加载失败！");
				return;
			}
			// The list is filled and the loaded flag set here on the UI thread, after the
			// background work has finished.
			if(!giftsMeta.isHasLoaded())
			{
				giftsMeta.getGiftsData().addAll(gifts);
				giftsMeta.setHasLoaded(true);
			}
			if(observer != null)
				observer.update(null, giftsMeta);
		}
	}
}

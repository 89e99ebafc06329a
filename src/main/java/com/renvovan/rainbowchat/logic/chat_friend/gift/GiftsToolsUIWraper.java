/*
 * Shows gifts in a grid and, outside package-only mode, turns a tap into a send or request gift
 * message. loadAllDataAsync() stores the two shared meta objects and fetches, on a background
 * thread, only the ones not yet marked loaded. It merges the results on the UI thread and then
 * redraws at once, or, if the host is paused, sets refreshOnResume so that onParentResume()
 * redraws later. refreshUI() builds the views lazily through the overridable findViewById() and
 * fills the adapter. chooseGiftAction() sends the message and then calls the overridable
 * closeUI().
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 礼物界面的UI包装类：在一个网格中显示礼物（图片、价格、礼物包中拥有的数量）.
 * <ul>
 * <li>只看礼物包时（钱包界面）：只列出礼物包中有的礼物；</li>
 * <li>聊天中时：列出全部礼物，点击礼物可选择“赠送”（须礼物包中有）或“索要”，以礼物消息发给聊天对方，然后关闭界面.</li>
 * </ul>
 * 界面的view通过{@link #findViewById(int)}查找，礼物界面关闭通过{@link #closeUI()}完成，使用者可覆盖之。
 */
public class GiftsToolsUIWraper
{
	/** true表示只看礼物包（不能赠送、索要） */
	private boolean userForPackageOnly = true;
	private Activity parentActivity = null;
	/** 聊天对方的uid（只看礼物包时无用） */
	private String friendUid = null;
	/** 所在界面是否处于前台（不在前台时异步加载的结果不再刷新界面） */
	private boolean parentActive = false;
	/** 所在界面不在前台时异步加载已完成，回到前台时须刷新界面 */
	private boolean refreshOnResume = false;

	/**
	 * Null until the first refreshUI(); that null check is how initViews() is run exactly once.
	 */
	private GridView gridView = null;
	private TextView viewNoGifts = null;
	private GiftsAdapter giftsAdapter = null;

	/**
	 * Set by loadAllDataAsync(). refreshUI(), the tap handler and the adapter all read them, so a
	 * load must be started before any redraw.
	 */
	private GiftsMeta giftsMeta = null;
	private GiftInPackageMeta giftPackage = null;

	public GiftsToolsUIWraper(boolean userForPackageOnly, Activity parentActivity, String friendUid)
	{
		this.userForPackageOnly = userForPackageOnly;
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;
	}

	/**
	 * 查找礼物界面中的view，默认在所在界面中查找.
	 */
	protected View findViewById(int resId)
	{
		// Default lookup in the host activity's own layout; GiftsToolsPopupWindow overrides it to
		// search its popup content instead.
		return parentActivity.findViewById(resId);
	}

	/**
	 * 关闭礼物界面（赠送、索要礼物后调用），默认什么也不做.
	 */
	protected void closeUI()
	{
	}

	/**
	 * 所在界面回到前台时调用.
	 */
	public void onParentResume()
	{
		// parentActive starts false, so until this runs, a finished load only sets refreshOnResume
		// and nothing is drawn.
		parentActive = true;
		if(refreshOnResume)
		{
			refreshOnResume = false;
			refreshUI();
		}
	}

	/**
	 * 所在界面离开前台（或关闭）时调用.
	 */
	public void onParentPause()
	{
		parentActive = false;
	}

	/**
	 * 异步加载（还没有加载过的）全部礼物信息和礼物包，完成后显示.
	 *
	 * @param giftsMeta 全部礼物的信息
	 * @param giftPackage 本地用户的礼物包
	 */
	public void loadAllDataAsync(final GiftsMeta giftsMeta, final GiftInPackageMeta giftPackage)
	{
		this.giftsMeta = giftsMeta;
		this.giftPackage = giftPackage;

		new AsyncTask<Object, Integer, Object[]>()
		{
			@Override
			protected Object[] doInBackground(Object... params)
			{
				// Runs off the UI thread. A null slot means that part was already loaded or the
				// fetch itself returned null.
				return new Object[]{
						giftsMeta.isHasLoaded() ? null : GiftsProvider.loadGiftsFromServer()
						, giftPackage.isHasLoaded() ? null : GiftsProvider.loadGiftInPackageFromServer(giftPackage.getUid())};
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object[] result)
			{
				// Checks the loaded flag again because another load sharing the same GiftsMeta may
				// have filled it meanwhile. Without this check, the second result would append the
				// whole gift list a second time.
				if(result[0] != null && !giftsMeta.isHasLoaded())
				{
					giftsMeta.getGiftsData().addAll((ArrayList<Gift>)result[0]);
					giftsMeta.setHasLoaded(true);
				}
				if(result[1] != null)
				{
					// The counts are replaced rather than merged, so a repeated fetch leaves
					// exactly what the server returned. An empty map still marks the package as
					// loaded.
					giftPackage.getGiftCounts().clear();
					giftPackage.getGiftCounts().putAll((HashMap<String, Integer>)result[1]);
					giftPackage.setHasLoaded(true);
				}
				// Warns when either part is still unloaded, e.g. a fetch returned null. The grid
				// is still redrawn with whatever data exists.
				if(!giftsMeta.isHasLoaded() || !giftPackage.isHasLoaded())
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.data_loading_task_faild), WidgetUtils.ToastType.WARN);
				if(parentActive)
					refreshUI();
				else
					refreshOnResume = true;
			}
		}.execute();
	}

	/**
	 * 按当前数据刷新礼物网格.
	 */
	private void refreshUI()
	{
		if(gridView == null)
			initViews();

		ArrayList<Gift> gifts = new ArrayList<Gift>();
		for(Gift g : giftsMeta.getGiftsData())
		{
			// In package-only mode, a gift is kept only if its count is above 0, so a gift held 0
			// times or missing from the map is left out. In chat mode every gift is listed.
			if(!userForPackageOnly || giftPackage.getGiftCount(g.getGift_ident()) > 0)
				gifts.add(g);
		}
		giftsAdapter.setListData(gifts);
		giftsAdapter.notifyDataSetChanged();
		// The empty-text view and the grid are shown exclusively: with zero gifts, only the
		// empty-text view is visible.
		viewNoGifts.setVisibility(gifts.size() <= 0 ? View.VISIBLE : View.GONE);
		gridView.setVisibility(gifts.size() <= 0 ? View.GONE : View.VISIBLE);
	}

	private void initViews()
	{
		gridView = (GridView)findViewById(R.id.moyu_chatting_gift_main_gridView);
		viewNoGifts = (TextView)findViewById(R.id.moyu_chatting_gift_main_noGiftsView);
		giftsAdapter = new GiftsAdapter(parentActivity);
		gridView.setAdapter(giftsAdapter);

		// Taps are wired only in chat mode; the package-only grid is view-only.
		if(!userForPackageOnly)
		{
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					chooseGiftAction(giftsAdapter.getItem(position));
				}
			});
		}
	}

	/**
	 * 点击一个礼物后选择赠送还是索要.
	 */
	private void chooseGiftAction(final Gift gift)
	{
		// The count is read once when the dialog opens. That same value appears in the send label
		// and is checked on click.
		final int count = giftPackage.getGiftCount(gift.getGift_ident());
		new AlertDialog.Builder(parentActivity)
				.setItems(new String[]{
						MessageFormat.format(parentActivity.getString(R.string.chat_gift_send_with_count), count)
						, parentActivity.getString(R.string.chat_gift_get)}
					, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Index 0 is the send entry and index 1 the request entry, matching
							// the array order above.
							if(which == 0)
							{
								// 只能赠送礼物包中有的礼物
								if(count <= 0)
								{
									WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_gift_not_in_package), WidgetUtils.ToastType.WARN);
									return;
								}
								MessageHelper.sendGift$For$SendMessageAsync(parentActivity, friendUid, gift.getGift_ident(), null);
							}
							else
							{
								MessageHelper.sendGift$For$GetMessageAsync(parentActivity, friendUid, gift.getGift_ident(), null);
							}
							// Reached after a send or a request, but not after a refused send,
							// which returns early and leaves the gift UI open.
							closeUI();
						}
					})
				.show();
	}

	/**
	 * 礼物网格的适配器.
	 */
	private class GiftsAdapter extends AListAdapter2<Gift>
	{
		public GiftsAdapter(Activity context)
		{
			super(context, R.layout.moyu_chatting_gift_item);
		}

		@Override
		protected ArrayList<Gift> createListData()
		{
			return new ArrayList<Gift>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled; a new row is inflated only when no old view is offered.
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);

			Gift gift = getItem(position);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.moyu_chatting_gift_item_imageView);
			// Clears the recycled image first. showGiftDrawable() leaves the view untouched for an
			// unknown drawable name, so the previous gift's picture would otherwise stay.
			imageView.setImageDrawable(null);
			GiftsMeta.showGiftDrawable(context, imageView, gift.getRes_drawable_id());
			((TextView)convertView.findViewById(R.id.moyu_chatting_gift_item_priceView)).setText(
					MessageFormat.format(context.getString(R.string.chat_gift_price), gift.getPrice()));
			((TextView)convertView.findViewById(R.id.moyu_chatting_gift_item_countView)).setText(
					MessageFormat.format(context.getString(R.string.chat_gift_count), giftPackage.getGiftCount(gift.getGift_ident())));
			return convertView;
		}
	}
}

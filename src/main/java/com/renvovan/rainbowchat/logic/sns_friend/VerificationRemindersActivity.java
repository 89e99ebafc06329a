/*
 * Lists pending friend requests held by the IM client's AlarmsProvider and lets the user accept or
 * reject each one. Loading follows the DataLoadableActivity cycle: onResume calls loadData,
 * queryData copies the provider's list into a DataFromServer, and refreshToView pushes it into the
 * adapter. Accepting or rejecting sends a command in an AsyncTask. Only on result 0 is the request
 * removed from the provider and the list reloaded. Each row becomes a RosterElementEntity through
 * getRequester, and the same entity is passed to the profile screen on an item click.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 验证提醒（收到的加好友请求）列表界面：列出{@link AlarmsProvider#getFriendRequestsData()}中待处理的请求，
 * 可同意（IM typeu 8）或拒绝（IM typeu 9），点击请求者查看其资料.
 */
public class VerificationRemindersActivity extends DataLoadableActivity
{
	private ListView listView = null;
	private ListAdapter listAdapter = null;
	/** 没有请求时显示的提示 */
	private LinearLayout llNoData = null;

	@Override
	protected void onResume()
	{
		super.onResume();
		// 每次回到本界面都重新读取（期间可能收到了新请求）
		loadData();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.sns_verification_reminders_titleBar;
		setContentView(R.layout.sns_verification_reminders);

		CustomeTitleBar titleBar = getCustomeTitleBar();
		titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		titleBar.getTitleView().setVisibility(View.GONE);
		titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		titleBar.getMiddleTitle().setText($$(R.string.sns_verification_reminders_title));

		llNoData = (LinearLayout)findViewById(R.id.sns_verification_reminders_noDataLL);
		listView = (ListView)findViewById(R.id.sns_verification_reminders_listView);
		listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);

		// 数据在onResume中加载
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		// 点击请求查看请求者的资料
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked request is rebuilt as a RosterElementEntity with only its uid,
				// nickname and avatar file name set.
				startActivity(IntentFactory.createFriendInfoIntent(VerificationRemindersActivity.this
						, getRequester(listAdapter.getItem(position))));
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// The data comes from the provider rather than an HTTP call, so the result is marked
		// successful unconditionally.
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(true);
		// Copying into a new ArrayList gives the adapter its own list, so later
		// removeFriendRequest calls do not change the displayed rows until the next reload.
		dfs.setReturnValue(new ArrayList<AlarmDto>(MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getFriendRequestsData().getDataList()));
		return dfs;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object result)
	{
		// A null result leaves the current rows unchanged.
		if(result == null)
			return;
		listAdapter.setListData((ArrayList<AlarmDto>)result);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 同意或拒绝一个请求：向IM服务器发出处理结果，发出成功后从待处理列表中删除之.
	 *
	 * @param requester 请求者
	 * @param agree true表示同意，false表示拒绝
	 */
	private void processRequest(final RosterElementEntity requester, final boolean agree)
	{
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... params)
			{
				CMDBody4ProcessFriendRequest cm = new CMDBody4ProcessFriendRequest();
				// The command carries both uids; the choice between the AGREE and REJECT message
				// decides which answer is sent.
				cm.setLocalUserUid(MyApplication.getInstance(VerificationRemindersActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
				cm.setFriendUserUid(requester.getUser_uid());
				return agree ? MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(VerificationRemindersActivity.this, cm)
						: MessageHelper.sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(VerificationRemindersActivity.this, cm);
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// Zero means the message was sent. The request is removed locally only then, so a
				// failed send leaves it listed for another try.
				if(code == 0)
				{
					MyApplication.getInstance(VerificationRemindersActivity.this).getIMClientManager().getAlarmsProvider().removeFriendRequest(requester.getUser_uid());
					WidgetUtils.showToast(VerificationRemindersActivity.this, MessageFormat.format(
							$$(agree ? R.string.sns_verification_reminders_agreed : R.string.sns_verification_reminders_rejected)
							, requester.getNickname()), WidgetUtils.ToastType.OK);
					// Reloading rebuilds the list from the provider, which no longer contains this
					// request.
					loadData();
				}
				else
				{
					WidgetUtils.showToast(VerificationRemindersActivity.this, $$(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
				}
			}
		}.execute();
	}

	/**
	 * 由好友请求明细项（数据id为请求者uid，标题为昵称，extraString1为头像文件名）得到请求者.
	 */
	private static RosterElementEntity getRequester(AlarmDto request)
	{
		// Only these three fields are filled; every other field keeps its default.
		RosterElementEntity requester = new RosterElementEntity();
		requester.setUser_uid(request.getDataId());
		requester.setNickname(request.getTitle());
		requester.setUserAvatarFileName(request.getExtraString1());
		return requester;
	}

	/**
	 * 请求列表的适配器.
	 */
	private class ListAdapter extends AListAdapter2<AlarmDto>
	{
		/** 异步头像加载对象 */
		private AsyncBitmapLoader asyncLoader = null;

		public ListAdapter(Activity context)
		{
			super(context, R.layout.sns_verification_reminders_item);
			// Avatars are cached in the user avatar directory that AvatarHelper provides.
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
		}

		@Override
		protected ArrayList<AlarmDto> createListData()
		{
			return new ArrayList<AlarmDto>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused; every view is rebound below, including both button
			// listeners, so a recycled row never acts on the previous request.
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);

			final RosterElementEntity requester = getRequester(getItem(position));
			ImageView avatarView = (ImageView)convertView.findViewById(R.id.sns_verification_reminders_item_avatarView);
			((TextView)convertView.findViewById(R.id.sns_verification_reminders_item_nicknameView)).setText(requester.getNickname());
			((TextView)convertView.findViewById(R.id.sns_verification_reminders_item_descView)).setText(getItem(position).getAlarmContent());

			((Button)convertView.findViewById(R.id.sns_verification_reminders_item_agreeBtn)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					processRequest(requester, true);
				}
			});
			((Button)convertView.findViewById(R.id.sns_verification_reminders_item_rejectBtn)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					processRequest(requester, false);
				}
			});

			// 头像：先显示默认头像，有头像文件名时异步加载
			avatarView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			if(!CommonUtils.isStringEmpty(requester.getUserAvatarFileName(), true))
			{
				// Avatars are requested at 100 by 100. A non-null return is shown at once;
				// otherwise the callback ignores its bitmap and calls notifyDataSetChanged, so
				// getView runs again and asks the loader anew.
				Bitmap bm = asyncLoader.loadBitmap(avatarView, AvatarHelper.getUserAvatarDownloadURL(context, requester.getUser_uid())
						, requester.getUserAvatarFileName(), new AsyncBitmapLoader.ImageCallBack()
						{
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap)
							{
								notifyDataSetChanged();
							}
						}, 100, 100);
				if(bm != null)
					avatarView.setImageBitmap(bm);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// Switches between the empty-state layout and the list on every data change; with 0
			// rows only the hint is visible.
			llNoData.setVisibility(getCount() <= 0 ? View.VISIBLE : View.GONE);
			listView.setVisibility(getCount() <= 0 ? View.GONE : View.VISIBLE);
		}
	}
}

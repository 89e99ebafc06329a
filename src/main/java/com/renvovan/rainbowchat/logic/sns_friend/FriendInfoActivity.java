package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 用户资料界面（好友或陌生人）：头像、昵称、ID、性别、个性签名，相册和声音的数量（可进入查看）；
 * 对好友可“发消息”，对陌生人可“加为好友”和“临时聊天”.
 * <p>
 * 要查看的用户信息（{@link RosterElementEntity}）以Serializable放在Intent的extra“__friendInfo__”中
 * （见IntentFactory.createFriendInfoIntent）。
 */
public class FriendInfoActivity extends DataLoadableActivity
{
	/** Intent中存放要查看的用户信息的extra名 */
	public final static String EXTRA_FRIEND_INFO = "__friendInfo__";

	/** 要查看的用户 */
	private RosterElementEntity friendInfoForInit = null;

	private ImageView viewAvatar = null;
	private TextView viewPhotosCount = null;
	private TextView viewVoicesCount = null;
	private View layoutPhotos = null;
	private View layoutVoices = null;
	private Button btnSendMessage = null;
	private Button btnAddFriend = null;
	private Button btnTempChat = null;

	@Override
	protected void onResume()
	{
		super.onResume();
		// 在本界面期间可能已成为好友，每次回到前台都重新确定可用的操作
		refreshButtons();
	}

	@Override
	protected void initDataFromIntent()
	{
		this.friendInfoForInit = (RosterElementEntity)getIntent().getSerializableExtra(EXTRA_FRIEND_INFO);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.sns_friend_info_form_titleBar;
		setContentView(R.layout.sns_friend_info_form);

		CustomeTitleBar titleBar = getCustomeTitleBar();
		titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		titleBar.getTitleView().setVisibility(View.GONE);
		titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		titleBar.getMiddleTitle().setText($$(R.string.sns_friend_info_form_title));

		viewAvatar = (ImageView)findViewById(R.id.sns_friend_info_form_avatarView);
		viewPhotosCount = (TextView)findViewById(R.id.sns_friend_info_form_photosCountView);
		viewVoicesCount = (TextView)findViewById(R.id.sns_friend_info_form_voicesCountView);
		layoutPhotos = findViewById(R.id.sns_friend_info_form_photosLL);
		layoutVoices = findViewById(R.id.sns_friend_info_form_voicesLL);
		btnSendMessage = (Button)findViewById(R.id.sns_friend_info_form_sendMessageBtn);
		btnAddFriend = (Button)findViewById(R.id.sns_friend_info_form_addFriendBtn);
		btnTempChat = (Button)findViewById(R.id.sns_friend_info_form_tempChatBtn);

		((TextView)findViewById(R.id.sns_friend_info_form_nicknameView)).setText(friendInfoForInit.getNickname());
		((TextView)findViewById(R.id.sns_friend_info_form_uidView)).setText(friendInfoForInit.getUser_uid());
		((TextView)findViewById(R.id.sns_friend_info_form_sexView)).setText(
				$$(friendInfoForInit.isMan() ? R.string.general_male : R.string.general_female));
		((TextView)findViewById(R.id.sns_friend_info_form_whatsUpView)).setText(
				CommonUtils.isStringEmpty(friendInfoForInit.getWhatsUp(), true) ? $$(R.string.sns_friend_info_form_no_whatsup)
						: friendInfoForInit.getWhatsUp());

		new ShowUserAvatar(this, friendInfoForInit.getUser_uid(), viewAvatar, true, 180, 180).showCahedAvatar();
	}

	@Override
	protected void initListeners()
	{
		final String uid = friendInfoForInit.getUser_uid();

		viewAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AvatarHelper.showAvatarImage(FriendInfoActivity.this, uid, null);
			}
		});
		layoutPhotos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createPhotosViewActivityIntent(FriendInfoActivity.this, uid, false));
			}
		});
		layoutVoices.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createPVoiceViewActivityIntent(FriendInfoActivity.this, uid, false));
			}
		});
		btnSendMessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createChatIntent(FriendInfoActivity.this, uid));
			}
		});
		btnAddFriend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RosterElementEntity localUser = MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getLocalUserInfo();
				sendAddFriendRequestWidthDialog(FriendInfoActivity.this, uid, friendInfoForInit.getNickname()
						, CommonUtils.getIntValue(localUser == null ? "1" : localUser.getMaxFriend()));
			}
		});
		btnTempChat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createTempChatIntent(FriendInfoActivity.this, uid, friendInfoForInit.getNickname()));
			}
		});
	}

	/**
	 * 按对方是自己、好友还是陌生人显示可用的操作按钮.
	 */
	private void refreshButtons()
	{
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		boolean isSelf = localUser != null && friendInfoForInit.getUser_uid().equals(localUser.getUser_uid());
		boolean isFriend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
				.isUserInRoster(friendInfoForInit.getUser_uid());

		btnSendMessage.setVisibility(!isSelf && isFriend ? View.VISIBLE : View.GONE);
		btnAddFriend.setVisibility(!isSelf && !isFriend ? View.VISIBLE : View.GONE);
		btnTempChat.setVisibility(!isSelf && !isFriend ? View.VISIBLE : View.GONE);
	}

	/**
	 * 查询该用户的照片数和声音数.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		int[] counts = new int[2];
		for(int resType = 0; resType <= 1; resType++)
		{
			DataFromServer dfs = PhotosViewActivity.queryProfileResource(friendInfoForInit.getUser_uid(), resType);
			if(dfs == null || !dfs.isSuccess())
				return dfs;
			ArrayList<ArrayList<String>> resources = new Gson().fromJson((String)dfs.getReturnValue()
					, new TypeToken<ArrayList<ArrayList<String>>>(){}.getType());
			counts[resType] = resources == null ? 0 : resources.size();
		}

		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(true);
		dfs.setReturnValue(counts);
		return dfs;
	}

	@Override
	protected void refreshToView(Object result)
	{
		// 查询失败时不显示数量
		if(result == null)
			return;
		int[] counts = (int[])result;
		viewPhotosCount.setText(String.valueOf(counts[0]));
		viewVoicesCount.setText(String.valueOf(counts[1]));
	}

	/**
	 * 向指定用户发送加好友请求：先检查（不能加自己、不能已是好友、好友数未达上限），再弹出对话框
	 * 让用户填写验证信息，确定后通过IM发出请求（typeu 5）.
	 *
	 * @param activity 所在界面
	 * @param uid 要加为好友的用户uid
	 * @param nickname 对方昵称
	 * @param maxFriend 本地用户最多可有的好友数
	 */
	public static void sendAddFriendRequestWidthDialog(final Activity activity, final String uid, String nickname, int maxFriend)
	{
		RosterElementEntity localUser = MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo();
		FriendsListProvider friendsListProvider = MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider();

		// 好友不能是自己
		if(localUser == null || uid.equals(localUser.getUser_uid()))
		{
			WidgetUtils.showToastLong(activity, activity.getString(R.string.sns_friend_info_form_tempchat_self_tip), WidgetUtils.ToastType.WARN);
			return;
		}
		// 对方不能已在好友列表中
		if(friendsListProvider.isUserInRoster(uid))
		{
			WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_tempchat_hasadd_tip), nickname)
					, WidgetUtils.ToastType.WARN);
			return;
		}
		// 好友数不能超过上限
		if(friendsListProvider.size() >= maxFriend)
		{
			WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_addfriend_max_tip), maxFriend)
					, WidgetUtils.ToastType.WARN);
			return;
		}

		View dialogView = LayoutInflater.from(activity).inflate(R.layout.sns_friend_info_add_friend_dialog, null);
		final EditText descEdit = (EditText)dialogView.findViewById(R.id.sns_friend_info_add_friend_dialog_descEdit);
		descEdit.setText(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_addfriend_desc_default), localUser.getNickname()));

		new AlertDialog.Builder(activity)
				.setTitle(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_addfriend_title), nickname))
				.setView(dialogView)
				.setPositiveButton(R.string.sns_friend_info_form_addfriend_send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						final String desc = descEdit.getText().toString().trim();
						new AsyncTask<Object, Integer, Integer>()
						{
							@Override
							protected Integer doInBackground(Object... params)
							{
								return MessageHelper.sendAddFriendRequestToServerMessage(activity, uid, desc);
							}

							@Override
							protected void onPostExecute(Integer code)
							{
								if(code == 0)
									WidgetUtils.showToast(activity, activity.getString(R.string.sns_friend_info_form_addfriend_sent), WidgetUtils.ToastType.OK);
								else
									WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
							}
						}.execute();
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.show();
	}
}

/*
 * Sends a friend request after local checks. In order, the target must not be the local user, must
 * not already be in the roster, and the roster must be below maxFriend. Any failed check shows a
 * warning toast and returns before a dialog appears. Otherwise a dialog collects an editable
 * message, and on confirm an AsyncTask sends it through MessageHelper off the UI thread and
 * reports the result by toast.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;

import java.text.MessageFormat;

/**
 * 加好友：用户资料界面（MoPersonalInfoActivity）、临时聊天和推荐页共用的发送加好友请求.
 */
public class FriendInfoActivity
{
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
		// The default message is formatted with the local user's nickname, and the user may edit
		// it.
		descEdit.setText(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_addfriend_desc_default), localUser.getNickname()));

		new AlertDialog.Builder(activity)
				.setTitle(MessageFormat.format(activity.getString(R.string.sns_friend_info_form_addfriend_title), nickname))
				.setView(dialogView)
				.setPositiveButton(R.string.sns_friend_info_form_addfriend_send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The text is read when the button is pressed and trimmed, so surrounding
						// whitespace is not sent.
						final String desc = descEdit.getText().toString().trim();
						new AsyncTask<Object, Integer, Integer>()
						{
							@Override
							protected Integer doInBackground(Object... params)
							{
								// The network send runs in the background, and its int result code
								// goes to onPostExecute.
								return MessageHelper.sendAddFriendRequestToServerMessage(activity, uid, desc);
							}

							@Override
							protected void onPostExecute(Integer code)
							{
								// Zero is the success code; any other value shows the generic send
								// error.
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

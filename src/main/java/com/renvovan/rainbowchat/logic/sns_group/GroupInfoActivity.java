/*
 * Shows one group's details and lets the local user change group settings according to whether
 * they own the group. initDataFromIntent loads the GroupEntity that every later step reads and
 * writes, so it has to run before initViews. initViews binds the widgets, shows the owner or
 * member button row and fills the screen through refreshToView; initListeners wires clicks to
 * local preferences, the message list, edit dialogs and child screens. Server edits go through
 * BaseDataEditAsyncTask, which takes an action code plus arguments and, on success, patches the
 * shared GroupEntity and redraws through refreshDatas. Child screens report back through
 * onActivityResult, which also patches the entity and redraws.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 群聊信息、显示、管理界面.
 * 
 * @see #IS_CHANGE_GROUP_NAME
 * @see #IS_CHANGE_MY_NICKNAME_IN_GROUP
 * @see #IS_CHANGE_GROUP_NOTICE
 * @see #OPR_QUIT_GROUP
 * @see #OPR_DISMISS_GROUP
 * @see BaseDataEditAsyncTask
 * @see #onActivityResult
 */
public class GroupInfoActivity extends DataLoadableActivity {

	/**
	 * Action codes passed as the first argument to BaseDataEditAsyncTask; doInBackground picks the
	 * server call from this value, and onPostExecuteImpl uses it again to decide how to update
	 * local state.
	 */
	private static final int IS_CHANGE_GROUP_NAME = 0;
	private static final int IS_CHANGE_MY_NICKNAME_IN_GROUP = 1;
	private static final int IS_CHANGE_GROUP_NOTICE = 2;
	private static final int OPR_QUIT_GROUP = 3;
	private static final int OPR_DISMISS_GROUP = 4;

	
	/**
	 * Log tag, used only when onActivityResult meets a request code it does not handle.
	 */
	private static String TAG = "GroupInfoActivity";
	
	private Button btnClickGroupName = null;
	private TextView viewGroupName = null;

	private Button btnClickOwner = null;
	private TextView viewOwnerName = null;

	private Button btnClickNickNameInGroup = null;
	private TextView viewNickNameInGroup = null;

	/**
	 * Each setting row pairs a Button with a CheckBox. The button only flips the checkbox, and the
	 * checkbox's change listener does the saving, so a setting is saved by one path whichever
	 * widget is tapped.
	 */
	private Button btnClickMsgTone = null;
	private CheckBox msgToneChkBox = null;
	
	private Button btnClickAlwaysTop = null;
	private CheckBox alwaysTopChkBox = null;
	
	private Button btnClickShowNick = null;
	private CheckBox showNickChkBox = null;

	private ViewGroup layoutNotice = null;
	private TextView viewNotice = null;

	private Button btnClickMembers = null;
	private TextView viewMembers = null;
	private Button btnClickInviteToGroup = null;

	/**
	 * Only one of these two rows is visible at a time, chosen by refreshButtonsVisible from the
	 * current owner check.
	 */
	private ViewGroup layoutOwnerBtns = null;
	private ViewGroup layoutmemberBtns = null;
	
	// 普通成员退群按钮
	private Button btnExitGroup = null;
	// 群主解散群按钮
	private Button btnDismissGroup = null;
	
	/** 群信息数据对象 */
	private GroupEntity groupInfoForInit = null;
	
	/**
	 * Takes the first element of the list parsed from the launching intent as the group for this
	 * screen; later steps read this field without a null check.
	 */
	@Override
	protected void initDataFromIntent() {
		// 初始化好群信息对象
		this.groupInfoForInit = (GroupEntity) IntentFactory.parseGroupInfoIntent(getIntent()).get(0);
	}

	/**
	 * Needs groupInfoForInit already set, because refreshButtonsVisible and refreshToView both
	 * read it before returning.
	 */
	@Override
	protected void initViews(Bundle paramBundle) {
		// Set to -1 before setContentView; the layout's own CustomeTitleBar is then configured by
		// initTitleBar.
		this.customeTitleBarResId = -1;
		this.setContentView(R.layout.groupchat_groupinfo);
		this.initTitleBar();

		this.btnClickGroupName = (Button) this
				.findViewById(R.id.groupchat_groupinfo_groupNameBtn);
		this.viewGroupName = (TextView) this
				.findViewById(R.id.groupchat_groupinfo_groupName_text);

		this.btnClickOwner = (Button) this
				.findViewById(R.id.groupchat_groupinfo_ownerBtn);
		this.viewOwnerName = (TextView) this
				.findViewById(R.id.groupchat_groupinfo_ownerName_text);

		this.btnClickNickNameInGroup = (Button) this
				.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
		this.viewNickNameInGroup = (TextView) this
				.findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);

		this.btnClickMsgTone = (Button) this
				.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
		this.msgToneChkBox = (CheckBox) this
				.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);

		this.btnClickAlwaysTop = (Button) this
				.findViewById(R.id.groupchat_groupinfo_topBtn);
		this.alwaysTopChkBox = (CheckBox) this
				.findViewById(R.id.groupchat_groupinfo_top_switch);
		
		this.btnClickShowNick = (Button) this
				.findViewById(R.id.groupchat_groupinfo_showNickBtn);
		this.showNickChkBox = (CheckBox) this
				.findViewById(R.id.groupchat_groupinfo_showNick_switch);

		this.layoutNotice = (ViewGroup) this
				.findViewById(R.id.groupchat_groupinfo_notice_LL);
		this.viewNotice = (TextView) this
				.findViewById(R.id.groupchat_groupinfo_noticeView);

		this.btnClickMembers = (Button) this
				.findViewById(R.id.groupchat_groupinfo_membersBtn);
		this.viewMembers = (TextView) this
				.findViewById(R.id.groupchat_groupinfo_members_count);

		this.btnClickInviteToGroup = (Button) this
				.findViewById(R.id.groupchat_groupinfo_inviteBtn);

		this.layoutOwnerBtns = (ViewGroup) this
				.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);
		this.layoutmemberBtns = (ViewGroup) this
				.findViewById(R.id.groupchat_groupinfo_memberBtns_ll);
		
		// The transfer button is held in a field declared further down, near refreshToView, but is
		// bound here with the other owner buttons.
		this.btnTransferGroup = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
		this.btnDismissGroup = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
		this.btnExitGroup = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);
		
		// Must come after both button rows are bound, since it toggles their visibility.
		this.refreshButtonsVisible();
		
		// 此activity中的内容不需要进行数据加载
		this.setLoadDataOnCreate(false);
		// 刷新数据（只刷新界面显示的数据）
		this.refreshToView(groupInfoForInit);
	}

	/**
	 * Sets up the layout's title bar: the left back button closes the screen, and a fixed middle
	 * title replaces the standard title view.
	 */
	private void initTitleBar() {
		CustomeTitleBar title = (CustomeTitleBar) this
				.findViewById(R.id.groupchat_groupinfo_title_bar);
		title.getLeftBackButton().setBackgroundResource(
				R.drawable.mo_ic_left_2);
		title.getLeftBackButton().setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GroupInfoActivity.this.finish();
					}
				});
		title.getTitleView().setVisibility(View.GONE);
		title.getMiddleTitle().setVisibility(View.VISIBLE);
		title.getMiddleTitle().setText("查看群消息");
	}

	/**
	 * Re-run after every successful edit and after an ownership transfer, because the owner check
	 * can change while the screen stays open.
	 */
	private void refreshButtonsVisible() {
		if (localUserIsGroupOwner()) {// 如果是群主身份，显示群主时的功能按钮界面
			this.layoutOwnerBtns.setVisibility(View.VISIBLE);
			this.layoutmemberBtns.setVisibility(View.GONE);
		} else {// 如果是普通成员身份，显示普通成员时的功能按钮界面
			this.layoutOwnerBtns.setVisibility(View.GONE);
			this.layoutmemberBtns.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return 返回true表示本地用户是群的群主，否则不是群主
	 */
	private boolean localUserIsGroupOwner() {
		// Decided by GroupsProvider from the owner uid stored in groupInfoForInit, so the answer
		// changes once onActivityResult replaces that object after a transfer.
		return GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid());
	}
	
	/**
	 * The local user is read once here and captured by the group name, notice and dismiss
	 * handlers; the nickname handler reads it again when its dialog is confirmed.
	 */
	@Override
	protected void initListeners() {
		// 取出当前登录的数据
		final RosterElementEntity localUserInfo = MyApplication.getInstance(
				GroupInfoActivity.this).getIMClientManager().getLocalUserInfo();

		// 功能：点击群主信息条，显示该群主的信息
		this.btnClickOwner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始异步查看群主用户的详细信息
				(new QueryFriendInfo(GroupInfoActivity.this)).execute(false,
						null, groupInfoForInit
								.getG_owner_user_uid());
			}
		});

		// 功能：点击消息免打扰按钮，即可立即开启/关闭本群消息声音
		this.btnClickMsgTone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the checkbox only; the change listener registered below persists the new
				// state.
				msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
			}
		});
		// 功能：点击消息免打扰按钮，立即开启/关闭本群消息声音（本监听方法只是对用户点击check的事件进行处理，按钮的
		// 点击事件监听，有上面的btnClickMsgTone）
		this.msgToneChkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// 注意：本次checkbox的点击并不一定是用户通过CheckBox做出的，也可能是在
						// btnClickMsgTone的监听方法里通过手动调用setChecked方法来实现的，所以此处不要
						// 再重新toggle数据了，需要根据isChecked的当前值来确定即可
						if (isChecked) {
							// Checked means do not disturb, so the stored "tone open" flag is the
							// inverse: checked stores false and unchecked stores true.
							// refreshToView applies the same inversion when it reads the flag
							// back.
							PreferencesToolkits.setGroupMsgToneOpen(
									GroupInfoActivity.this, false,
									groupInfoForInit.getG_id());
						} else {
							PreferencesToolkits.setGroupMsgToneOpen(
									GroupInfoActivity.this, true,
									groupInfoForInit.getG_id());
						}
					}
				});
		
		
		// 功能：点击消息消息置顶，即可立即开启/关闭群消息消息置顶
		this.btnClickAlwaysTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alwaysTopChkBox.setChecked(!alwaysTopChkBox.isChecked());
			}
		});
		// 功能：点击消息消息置顶，立即开启/关闭群消息消息置顶（本监听方法只是对用户点击check的事件进行处理，按钮的
		// 点击事件监听，有上面的btnClickAlwaysTop
		this.alwaysTopChkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Always-top is kept on the group's entry in the message list held by
						// AlarmsProvider, not in preferences.
						setAlwaysTopNow(isChecked);
					}
					
					private void setAlwaysTopNow(boolean checked) {
						// 取消息中心，所有最新消息的容器对象
						AlarmsProvider alarmsProvider = MyApplication.getInstance(
								GroupInfoActivity.this).getIMClientManager().getAlarmsProvider();
						// With no message-list provider available, the toggle changes only the
						// checkbox and nothing is stored.
						if(alarmsProvider == null)
							return;
						
						// 本地界面上查找这个对应id的群聊消息项是否有（9为群聊消息类型）
						AlarmDto alarmDto = alarmsProvider.
								getAlarmDto(9, groupInfoForInit.getG_id());
						// 如果没有，先把它加到最新消息列表中
						if(alarmDto == null) {
							// 把聊天对象加到最新消息列表中（最新消息列表也是本页面左上角的那个消息中心）
							alarmDto = AlarmsProvider.addAGroupChatMsgAlarmForLocal(GroupInfoActivity.this, 0
									, groupInfoForInit.getG_id(), groupInfoForInit.getG_name(), "点此随时可开始群聊。");
						}
						
						// Applies the flag to either the found entry or the newly created one.
						alarmsProvider.setAlwaysTop(GroupInfoActivity.this, checked, alarmDto);
					}
				});

		
		// 功能：点击群消息是否显示显示发消息的人昵称，即可立即开启/关闭群消息显示发消息的人昵称
		this.btnClickShowNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNickChkBox.setChecked(!showNickChkBox.isChecked());
			}
		});
		// 功能：点击群消息是否显示显示发消息的人昵称，立即开启/关闭群消息显示发消息的人昵称（本监听方法只是对用户点击check的事件进行处理，按钮的
		// 点击事件监听，有上面的btnClickShowNick
		this.showNickChkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Unlike the tone setting, the checkbox state is stored as is: checked
						// means sender nicknames are shown.
						PreferencesToolkits.setGroupShowNick(
								GroupInfoActivity.this, isChecked, groupInfoForInit
										.getG_id());
					}
				});
		
		
		// 仅群主可修改群名称：本段代码为被点击时的处理
		this.btnClickGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ownership is checked again at click time, because the name row is visible to
				// every member.
				if (!GroupsProvider.isGroupOwner(groupInfoForInit
						.getG_owner_user_uid())) {
					WidgetUtils.showToast(GroupInfoActivity.this,
							"只有群主可以修改群名称!", WidgetUtils.ToastType.WARN);
					return;
				}
				// 显示对话框，以输入和保存群名称
				View editNameView = getLayoutInflater().inflate(
						R.layout.groupchat_groupinfo_edit_gname,
						(LinearLayout) findViewById(R.id.groupchat_groupinfo_edit_gname_LL));
				final EditText nicknameView = (EditText) editNameView
						.findViewById(R.id.groupchat_groupinfo_edit_gnameView);
				// The dialog opens with the current name filled in.
				nicknameView.setText(groupInfoForInit.getG_name());
				final android.content.DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!CommonUtils
								.isStringEmpty(nicknameView.getText().toString())) {
							// A request is sent only when the trimmed input differs from the
							// current name. The text as typed is what gets sent, and the local
							// name is updated only after the server reports success.
							if (!groupInfoForInit.getG_name()
									.equals(nicknameView.getText().toString().trim())) {
								// Argument order must match doInBackground: code, new name, group
								// id, user uid, then the caller's nickname in the group.
								new BaseDataEditAsyncTask().execute(
										IS_CHANGE_GROUP_NAME, nicknameView
												.getText().toString(),
										groupInfoForInit.getG_id(),
										localUserInfo.getUser_uid(),
										GroupsProvider.getMyNickNameInGroupEx(GroupInfoActivity.this, groupInfoForInit
												.getG_id()));
							}
						} else {
							Toast.makeText(GroupInfoActivity.this, "群名称不能为空!",
									Toast.LENGTH_LONG).show();
						}
					}
				};
				new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle("群名称")
						.setView(editNameView)
						.setPositiveButton(
								$$(R.string.general_save),
								btnClickListener)
						.setNegativeButton(
								$$(R.string.general_cancel),
								null).show();
			}
		});
		
		
		// 本段代码为被点击时的处理
		this.btnClickNickNameInGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示对话框，以输入和保存群昵称（群名片）
				View editNameView = getLayoutInflater().inflate(
						R.layout.groupchat_groupinfo_edit_nickname_in_group,
						(LinearLayout) findViewById(R.id.groupchat_groupinfo_edit_nickname_in_group_LL));
				final EditText nicknameView = (EditText) editNameView
						.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView);
				// Pre-filled with the stored nickname; setText accepts a null value.
				nicknameView.setText(groupInfoForInit.getNickname_ingroup());
				final android.content.DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RosterElementEntity localUserInfo = MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().getLocalUserInfo();
						// If no local user is found, saving does nothing. A missing nickname on
						// record counts as empty.
						if (localUserInfo != null) {
							// Compares against the trimmed input, with no emptiness check, so an
							// empty entry can replace an existing nickname. Example: stored null
							// and input "  " both reduce to "", so nothing is sent.
							if (!(groupInfoForInit.getNickname_ingroup() == null ? "" : groupInfoForInit.getNickname_ingroup())
									.equals(nicknameView.getText().toString().trim())) {
								// Arguments: code, new nickname, group id, user uid; there is no
								// fifth argument, unlike the name change.
								new BaseDataEditAsyncTask().execute(IS_CHANGE_MY_NICKNAME_IN_GROUP, nicknameView
												.getText().toString(),
										groupInfoForInit.getG_id(),
										localUserInfo.getUser_uid());
							}
						}
					}
				};
				new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle("\"我\"的群昵称").setView(editNameView)
						.setPositiveButton($$(R.string.general_save),
								btnClickListener)
						.setNegativeButton($$(R.string.general_cancel),
								null).show();
			}
		});
		
		
		// 功能：用来显示和编辑群公告
		this.layoutNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Members are turned away only while no notice exists. A member can still open an
				// existing notice, which then shows read-only through the else branch below.
				if (!GroupsProvider.isGroupOwner(groupInfoForInit
						.getG_owner_user_uid())
						&& CommonUtils.isStringEmpty(groupInfoForInit
								.getG_notice())) {
					WidgetUtils.showToast(GroupInfoActivity.this,
							"只有群主可以编辑群公告!", WidgetUtils.ToastType.WARN);
					return;
				}
				// 显示对话框，以输入和保存群公告
				View editNoticeView = getLayoutInflater()
						.inflate(
								R.layout.groupchat_groupinfo_edit_notice,
								(LinearLayout) findViewById(R.id.groupchat_groupinfo_edit_notice_LL));
				// 公告最新修改人的信息布局
				ViewGroup layoutLastEditUserInfo = (ViewGroup) editNoticeView
						.findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
				// 公告最新修改人的真实头像
				ImageView lastEditAvatarView = (ImageView) editNoticeView
						.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
				// 公告最新修改人的昵称
				TextView lastEditNameView = (TextView) editNoticeView
						.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
				// 公告最新修改时间
				TextView lastEditTimeView = (TextView) editNoticeView
						.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);
				final EditText noticeEdit = (EditText) editNoticeView
						.findViewById(R.id.groupchat_groupinfo_edit_noticeView);
				
				boolean isGroupOwner = GroupsProvider.isGroupOwner(groupInfoForInit
						.getG_owner_user_uid());
				// With no recorded last editor, the editor row is hidden; otherwise the editor's
				// cached avatar, nickname and edit time are shown.
				if (CommonUtils.isStringEmpty(groupInfoForInit.getG_notice_updateuid())) {
					layoutLastEditUserInfo.setVisibility(View.GONE);
				} else {
					ShowUserAvatar showUserAvatar = new ShowUserAvatar(GroupInfoActivity.this, groupInfoForInit
							.getG_notice_updateuid(), lastEditAvatarView, true, 90, 90);
					showUserAvatar.showCahedAvatar();
					
					lastEditNameView.setText(groupInfoForInit.getG_notice_updatenick());
					lastEditTimeView.setText(groupInfoForInit.getG_notice_updatetime());
				}
				// The text box is enabled only for the owner, so members can read but not change
				// the notice.
				if (isGroupOwner) {
					noticeEdit.setEnabled(true);
				} else {
					noticeEdit.setEnabled(false);
				}
				noticeEdit.setText(groupInfoForInit.getG_notice());
				if (isGroupOwner) {
					final android.content.DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A missing notice on record counts as empty, so a first notice can be
							// set through this path.
							if (localUserInfo != null) {
									// Arguments here go as code, notice text, user uid, group id,
									// which is a different order from the name change;
									// doInBackground passes params[1..3] through in that order.
									if (!(groupInfoForInit.getG_notice() == null ? "" : groupInfoForInit.getG_notice()).equals(
											noticeEdit.getText().toString().trim())) {
										new BaseDataEditAsyncTask().execute(
												IS_CHANGE_GROUP_NOTICE, noticeEdit
														.getText().toString(),
												localUserInfo.getUser_uid(),
												groupInfoForInit.getG_id());
									}
							}
						}
					};
					new AlertDialog.Builder(GroupInfoActivity.this)
							.setTitle("群公告")
							.setView(editNoticeView)
							.setPositiveButton(
									$$(R.string.general_save),
									btnClickListener)
							.setNegativeButton(
									$$(R.string.general_cancel),
									null).show();
				} else {
					// Members get a dialog with no save action, so only cancel closes it.
					new AlertDialog.Builder(GroupInfoActivity.this)
							.setTitle("群公告").setView(editNoticeView)
							.setPositiveButton(null, null)
							.setNegativeButton(
									$$(R.string.general_cancel),
									null).show();
				}
			}
		});
		
		// 功能：用来查看群内所有群成员列表
		this.btnClickMembers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the member list with mode 1 and the owner flag, under request code 1007;
				// onActivityResult reads back the updated member count.
				startActivityForResult(IntentFactory.createGroupMemberActivityIntent(
						GroupInfoActivity.this, 1,
						groupInfoForInit.getG_id(), GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid())),
						1007);
			}
		});
		
		// 功能：打开成员选择界面，以邀请入群
		this.btnClickInviteToGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same member screen in mode 2 for inviting, under request code 1008, which
				// onActivityResult handles like 1007.
				startActivityForResult(IntentFactory.createGroupMemberActivityIntent(
						GroupInfoActivity.this, 2,
						groupInfoForInit.getG_id(), GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid()))
						, 1008);
			}
		});
		
		// 功能：退群
		this.btnExitGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle($$(R.string.general_prompt))
						.setMessage("一旦退群，与此群有关的聊天记录都会被删除，确认退群吗？")
						.setPositiveButton(
								$$(R.string.general_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Ownership is checked again when the dialog is confirmed.
										// The owner cannot quit and is sent to dismiss instead;
										// quitting needs only the action code, because the task
										// builds its own arguments.
										if (!localUserIsGroupOwner()) {
											// 发起退群请求
											(new BaseDataEditAsyncTask()).execute(OPR_QUIT_GROUP);
										} else {
											WidgetUtils.showToast(
													GroupInfoActivity.this,
													"您是本群群主，请使用\"解散本群\"!", WidgetUtils.ToastType.WARN);
										}
									}
								}).setNegativeButton($$(R.string.general_cancel),
								null).show();
			}
		});

		this.btnDismissGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the owner can dismiss. If no local user is known, the click does nothing
				// and no dialog is shown.
				if(!localUserIsGroupOwner()) {
					WidgetUtils.showToast(GroupInfoActivity.this, "只有群主才能解散群!", WidgetUtils.ToastType.WARN);
					return;
				}
				
				if (localUserInfo != null) {
					new AlertDialog.Builder(GroupInfoActivity.this)
							.setTitle($$(R.string.general_prompt))
							.setMessage("一旦解散群，所有与此群有关的记录都会被删除，确认解散吗？")
							.setPositiveButton(
									$$(R.string.general_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 发起解散群请求
											(new BaseDataEditAsyncTask()).execute(OPR_DISMISS_GROUP,
													localUserInfo.getUser_uid(),
													GroupsProvider.getMyNickNameInGroup(GroupInfoActivity.this, groupInfoForInit.getNickname_ingroup()),
													groupInfoForInit.getG_id());
										}
									})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		
		// 功能：点击此按钮将进行"变更群主"
		this.btnTransferGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 3 of the member screen selects the new owner. Request code 1009 returns a
				// full updated GroupEntity, which replaces the local copy and redraws the
				// owner-dependent buttons.
				Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupInfoActivity.this, 3
						, groupInfoForInit.getG_id(), GroupsProvider.isGroupOwner(groupInfoForInit.getG_owner_user_uid()));
				GroupInfoActivity.this.startActivityForResult(intent, 1009);
			}
		});
	}
	
	/**
	 * Bound in initViews and used only by the transfer click handler.
	 */
	private Button btnTransferGroup = null;	
	
	@Override
	protected void refreshToView(Object obj) {
		// Anything other than a GroupEntity, including null, shows an error dialog and leaves the
		// views unchanged.
		if(obj != null && obj instanceof GroupEntity) {
			GroupEntity g = (GroupEntity)obj;
			
			// CompoundButton.setChecked notifies its listener only when the state actually
			// changes, so re-applying stored values here on a redraw does not write the same value
			// back.
			viewGroupName.setText(g.getG_name());
			viewOwnerName.setText(g.getG_owner_name());
			viewNickNameInGroup.setText(GroupsProvider.getMyNickNameInGroup(this, g.getNickname_ingroup()));
			// The inverse of the stored flag, matching the checkbox listener: tone open shows as
			// unchecked.
			msgToneChkBox.setChecked(!PreferencesToolkits.isGroupMsgToneOpen(this, g.getG_id()));
			// Always-top is read from the message list rather than preferences, to match where the
			// toggle stores it.
			boolean ata = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().isGroupChatMessageAlwaysTop(g.getG_id());
			alwaysTopChkBox.setChecked(ata);
			showNickChkBox.setChecked(PreferencesToolkits.isGroupShowNick(this, g.getG_id()));
			// An empty notice shows a hint in gray; a set notice shows its text in blue.
			boolean noticeIsEmpty = CommonUtils.isStringEmpty(g.getG_notice(), true);
			viewNotice.setText(noticeIsEmpty ? "还没有设置公告，群主可点击进行设置!" : g.getG_notice());
			viewNotice.setTextColor(noticeIsEmpty
						? this.getResources().getColor(R.color.medium_gray2)
						: this.getResources().getColor(R.color.text_bluesky1));
			// The member count is held as a string and shown with a unit suffix, for example "12"
			// becomes "12人".
			viewMembers.setText(g.getG_member_count() + "人");
			// The members button label follows the owner check, so it updates after a transfer.
			if(localUserIsGroupOwner()) {
				btnClickMembers.setText("管理群员");
			} else {
				btnClickMembers.setText("查看群员");
			}
		}
		else {
			// 传入的群信息无效时提示用户
			new AlertDialog.Builder(GroupInfoActivity.this).setTitle("提示")
					.setMessage("参数异常，请退出后再试！")
					.setPositiveButton($$(R.string.general_ok), null)
					.show();
		}
	}
	
	/**
	 * Runs one server edit chosen by an action code. The constructor captures the local user on
	 * the calling thread; doInBackground stores the code and arguments in fields so
	 * onPostExecuteImpl can read them after the call. A single instance serves one action, which
	 * is why each handler creates a new one.
	 */
	protected class BaseDataEditAsyncTask extends DataLoadingAsyncTask<Object, Integer,DataFromServer> {

		/**
		 * Zero by default, which is IS_CHANGE_GROUP_NAME; doInBackground always sets it from
		 * params[0] before any use.
		 */
		private int sysActionConst = 0;
		private Object[] params = null;

		private RosterElementEntity localUser = null;
		
		/**
		 * Shows a "submitting" progress message through the base task while the request runs.
		 */
		public BaseDataEditAsyncTask() {
			super(GroupInfoActivity.this,
					GroupInfoActivity.this.$$(R.string.general_submitting));

			localUser = MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager()
					.getLocalUserInfo();
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// Kept so onPostExecuteImpl can read the submitted text, since the notice and name
			// values are written locally only after success.
			this.params = params;
			sysActionConst = (Integer) params[0];

			if (sysActionConst == IS_CHANGE_GROUP_NAME) {
				return HttpRestHelper.submitGroupNameModifiyToServer(
						(String) params[1], (String) params[2], (String) params[3], (String) params[4]);
			} else if (sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP) {
				return HttpRestHelper.submitGroupNickNameModifiyToServer(
						(String) params[1], (String) params[2], (String) params[3]);
			} else if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
				return HttpRestHelper.submitGroupNoticeModifiyToServer(
						(String) params[1], (String) params[2], (String) params[3]);
			} else if (sysActionConst == OPR_QUIT_GROUP) {
				// Quitting is sent only for a non-owner with a known local user; otherwise control
				// falls through to the failure result below.
				if (!localUserIsGroupOwner()
						&& localUser != null) {
					// 组织要删除的群id、uid和群内昵称
					ArrayList<ArrayList> userForGroups = new ArrayList<ArrayList>();
					ArrayList<String> item = new ArrayList<String>();
					item.add(groupInfoForInit
							.getG_id());
					item.add(localUser.getUser_uid());
					item.add(GroupsProvider.getMyNickNameInGroupEx(context,
							groupInfoForInit.getG_id()));
					userForGroups.add(item);

					return HttpRestHelper
							.submitDeleteOrQuitGroupToServer(
									localUser.getUser_uid(),
									GroupsProvider.getMyNickNameInGroupEx(context,
											groupInfoForInit.getG_id()),
									groupInfoForInit.getG_id(),
									userForGroups);
				}
			} else if (sysActionConst == OPR_DISMISS_GROUP) {
				// A dismiss is sent only while the local user is still the owner; otherwise it
				// falls through to failure.
				if (localUserIsGroupOwner()) {
					return HttpRestHelper.submitDismissGroupToServer((String) params[1], (String) params[2], (String) params[3]);
				}
			}
			
			// Reached for an unmatched action code or a failed guard, producing an unsuccessful
			// result with no server call.
			DataFromServer d = new DataFromServer();
			d.setSuccess(false);
			return d;
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			String messageString = null;
			
			// The result is read as a status string: "1" means success. For notice and dismiss,
			// "2" means the server no longer counts the user as owner; any other value gives the
			// general failure text.
			String resultString = (String)result;

			boolean isSuccess = "1".equals(resultString) ;

			messageString = (isSuccess) ? $$(R.string.user_info_update_success)
					: $$(R.string.general_faild);
			if (isSuccess) {
				if (sysActionConst == IS_CHANGE_GROUP_NAME) {
					// The local name changes only after success, and a system line recording the
					// rename is added to the group's chat history.
					groupInfoForInit.setG_name((String) params[1]);
					// 添加此系统消息到本地的群聊聊天记录中显示（已读状态，不显示气泡框）
					GChatDataHelper.addSystemInfo_groupNameChangedForLocalUser(
							GroupInfoActivity.this
							, groupInfoForInit.getG_id()
							, groupInfoForInit.getG_name());
				} else if (sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP) {
					groupInfoForInit.setNickname_ingroup((String) params[1]);
				} else if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
					groupInfoForInit.setG_notice((String) params[1]);
					// The notice's editor fields are filled locally from the current user and the
					// current time in minute-precision format, so the notice dialog can show them
					// without reloading.
					groupInfoForInit.setG_notice_updateuid(localUser.getUser_uid());
					groupInfoForInit.setG_notice_updatenick(GroupsProvider.getMyNickNameInGroupEx(context,
							groupInfoForInit.getG_id()));
					groupInfoForInit.setG_notice_updatetime((new SimpleDateFormat(
							"yyyy-MM-dd HH:mm")).format(new Date()));
				} else if (sysActionConst == OPR_QUIT_GROUP || sysActionConst == OPR_DISMISS_GROUP) {
					// 停止并移除本群的相关消息
					IMClientManager imClientManager = MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager();
					// After quitting or dismissing, the group's message-list entry and its entry
					// in the group list are both removed.
					imClientManager.getAlarmsProvider().removeGroupChatMessageAlarm(groupInfoForInit.getG_id());
					imClientManager.getGroupsProvider().remove(
							imClientManager.getGroupsProvider().getIndex(groupInfoForInit.getG_id()), true);
				}

				// 更新数据
				MyApplication.getInstance(GroupInfoActivity.this)
						.getIMClientManager().getGroupsProvider().updateGroup(groupInfoForInit);
				// 刷新界面
				refreshDatas();
				
				// 退出群、解散群后，需要finish页面并向上层通知相关结果
				if(sysActionConst == OPR_DISMISS_GROUP) {
					// Result codes tell the calling screen what happened: 2001 for dismissed, 2002
					// for quit. The screen then closes.
					messageString = "此群已被您成功解散！";
					GroupInfoActivity.this.setResult(2001);
					activityFinish();
				} else if(sysActionConst == OPR_QUIT_GROUP) {
					messageString = "您已退出此群！"	;
					GroupInfoActivity.this.setResult(2002);
					activityFinish();
				}
				else if(sysActionConst == IS_CHANGE_GROUP_NOTICE){
					final String fullNoticeContent = (String) params[1];
					// After a non-empty notice is saved, the owner is asked whether to post it to
					// the group chat.
					if(!CommonUtils.isStringEmpty(fullNoticeContent, true)){
						new AlertDialog.Builder(GroupInfoActivity.this)
								.setTitle("通知确认")
								.setMessage(
										"该公告已修改成功，是否通知全部群成员？")
								.setPositiveButton(
										"通知",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The posted message is an all-members mention
												// followed by the notice, cut by truncString with a
												// limit of 450; the screen closes once the send
												// reports back through the Observer.
												String fullContent = "@所有人\n【群公告】" + CommonUtils.truncString(fullNoticeContent, 450);

										        GMessageHelper.sendPlainTextMessageAsync(
										        		GroupInfoActivity.this, groupInfoForInit.getG_id()
										        		, fullContent
										        		, new Observer(){
															@Override
															public void update(
																	Observable o,
																	Object arg) {
																activityFinish();
															}
														});
											}
										})
								.setNegativeButton(
										$$(R.string.general_no),
										null).show();
						
						// 不用显示提示了，上面的对话框已经显示过了
						messageString = null;
					}
				}
			}
			// 提示：群主身份已变更为普通成员
			else {
				// These two branches add owner-lost messages on top of the general failure text
				// set above.
				if(sysActionConst == IS_CHANGE_GROUP_NOTICE){
					if("2".equals(resultString)){
						messageString = "您已不是群主，本次修改失败！";
					}
				}
				else if(sysActionConst == OPR_DISMISS_GROUP) {
					if("2".equals(resultString)){
						messageString = "您已不是群主，本次解散群失败！";
					}
				}
			}
			
			// A null message means a dialog already informed the user; otherwise success shows an
			// OK toast and failure a warning toast.
			if(messageString != null) {
				if (isSuccess) {
					WidgetUtils.showToast(GroupInfoActivity.this, messageString, WidgetUtils.ToastType.OK);
				} else {
					WidgetUtils.showToast(GroupInfoActivity.this, messageString, WidgetUtils.ToastType.WARN);
				}
			}
		}
		
		/**
		 * Closes the enclosing activity from inside the task and its nested callbacks.
		 */
		private void activityFinish() {
			GroupInfoActivity.this.finish();
		}
	}
	
	/**
	 * Redraws buttons first and then values, both from the current groupInfoForInit; used after
	 * task success and after child screens return.
	 */
	private void refreshDatas() {
		refreshButtonsVisible();
		refreshToView(groupInfoForInit);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the ones the click handlers pass to startActivityForResult: 1009 for
		// transfer, 1007 and 1008 for the member list and invite.
		switch (requestCode) {
			case 1009:
				if (resultCode == RESULT_OK) {
					GroupEntity groupEntityUpdated = (GroupEntity)data.getSerializableExtra(
							"__updatedGroupInfo__");
					// The group is replaced only when the transfer screen returned an entity; a
					// missing extra leaves the old data in place.
					if(groupEntityUpdated != null) {
						this.groupInfoForInit = groupEntityUpdated;
						refreshDatas();
					}
				}
				break;
			case 1007:
			case 1008:
				if (resultCode == RESULT_OK) {
					String currentGroupMemberCount = data.getStringExtra(
							"__currentGroupMemberCount__");
					// The returned count string replaces the stored count, so the members row
					// shows the new total.
					this.groupInfoForInit.setG_member_count(currentGroupMemberCount);
					refreshDatas();
				}
				break;
			default:
				// Other request codes are logged and otherwise ignored.
				Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
		}
	}
	
	/**
	 * Data loading is switched off in initViews, so this returns no data and the screen is filled
	 * from the intent's group instead.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}
}

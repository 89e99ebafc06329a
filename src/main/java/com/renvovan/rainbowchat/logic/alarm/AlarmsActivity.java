/*
 * Shows the chat and notification list as a screen whose rows come from the shared alarms
 * provider, and keeps it current by hanging observers on that provider and on the network-status
 * listener. The row adapter reads the provider's alarm list directly, so the long-press menu
 * actions and the delete dialog index into the same list the rows were drawn from. A tap opens a
 * target screen chosen by alarm type. A long press opens a floating menu at the raw touch point
 * recorded in dispatchTouchEvent. The plus button's popup can start a code scan whose result comes
 * back in onActivityResult. onDestroy detaches every observer and the broadcast receiver that
 * initViews attached.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.lxj.xpopup.enums.PopupAnimation;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_scan.MoScanActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupView2;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

/**
 * Extends a data-loading base activity, but its queryData and refreshToView hooks do nothing here;
 * all list content comes from the alarms provider held by the application's IM client manager.
 */
public class AlarmsActivity extends DataLoadableActivity {
    private static final String TAG = AlarmsActivity.class.getSimpleName();

    /**
     * Built in _initListView; the list observer, the group-avatar broadcast receiver, onResume and
     * both menu handlers all dereference it.
     */
    private AlarmsListAdapter listAdapter = null;
    private ListView listView = null;
    private CustomeTitleBar messageTitlebar;
    private View.OnClickListener onTitleLeftIconClickListener;
    private View.OnClickListener onTitleRightIconClickListener;
    private AttachListPopupView2 attachListPopupView2;

    /**
     * 列表控件上的context菜单item id.
     */
    private final int CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW = 1;
    /**
     * These action ids are attached to menu items in addContextMenuItems_forListView and matched
     * again in the switch of fireContextMenuItemSelected_forListView, so every id must stay
     * distinct from the others.
     */
    private final int CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW = 2;
    private final int CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW = 3;

    /**
     * Offered only on group, friend and temporary chat rows, choosing one or the other by whether
     * the row's flag count is above zero.
     */
    private final int CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW = 4;
    private final int CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW = 5;


    private final int FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON = 1;
    private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON = FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON + 1;

    /**
     * 记录上一次被点击的长按菜单时触屏点对象，在后续显示浮动菜单有用.
     */
    private Point floatMenuShowPoint_forListView = new Point();

    private FloatMenu floatMenu_forAddButton = null;
    /**
     * Kept in a field so onDestroy can remove this exact observer from the provider's alarm data;
     * an anonymous observer could not be detached later.
     */
    private Observer listDatasObserver = null;
    /**
     * Placeholder shown instead of the list; the adapter's notifyDataSetChanged swaps it with
     * listView whenever the row count reaches or leaves zero.
     */
    private LinearLayout llNoAlarms = null;
    /**
     * Owns the "not connected" banner; the network observer built in _initOtherUI calls its
     * refreshUI.
     */
    private NetConnectionFaildHintWrapper netConnectionFaildHintWrapper = null;
    /**
     * Drives the pinned chat-room panel above the list; fed by the provider's BBS alarm observer
     * and refreshed again in onResume.
     */
    private BBSAlarmUIWrapper bbsAlarmUIWrapper = null;


    /**
     * Row index of the last long press, written before the menu opens and read when a menu action
     * fires; stays -1 until the first valid long press.
     */
    private int current_position_index = -1;


    public void onClick(View v) {
    }


    @Override
    protected void initViews(Bundle paramBundle) {
        this.customeTitleBarResId = -1;
        this.goHomeOnBackPressed = true;
        // Must run before any of the init steps below, since each of them looks up views in this
        // layout with findViewById.
        setContentView(R.layout.main_alarms_list_view);

        // The title bar goes first because initPopWindows anchors the popup on messageTitlebar's
        // right button layout; swapping these two calls would dereference a null title bar.
        initTitlebar();
        initPopWindows();

        // Assigned before _initListView because the adapter's notifyDataSetChanged, first called
        // at the end of that method, toggles this layout's visibility.
        llNoAlarms = (LinearLayout) this.findViewById(R.id.main_alarms_list_noAlarmsLL);

        // The list observer is registered here, before _initExtraDatas asks the provider to load,
        // so a notification raised by that load reaches the adapter.
        _initListView();

        _initExtraDatas();

        // Creates bbsAlarmUIWrapper, which onResume calls into, so this step must stay inside
        // initViews.
        _initOtherUI();

        // 【1】:注册广播接收器
        // 用于群头像变更后清除列表中的群头像缓存
        _initBroadCastReciever();

        this.goHomeOnBackPressed = true;
    }

    private void initTitlebar() {
        // The listeners have to exist before the setOnClickListener calls below read the two
        // fields; built later, null listeners would be registered.
        initTitleIconClickListener();
        messageTitlebar = (CustomeTitleBar) findViewById(R.id.main_alarms_list_titleBar);
        messageTitlebar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_search);
        messageTitlebar.getRightGeneralButton().setVisibility(View.VISIBLE);
        messageTitlebar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus);
        messageTitlebar.getLeftBackButton().setOnClickListener(onTitleLeftIconClickListener);
        messageTitlebar.getRightGeneralButton().setOnClickListener(onTitleRightIconClickListener);
        // The middle title is the one refreshUnreadNumOnTitle later rewrites with the unread
        // total; the standard title view stays hidden.
        messageTitlebar.getTitleView().setVisibility(View.GONE);
        messageTitlebar.getMiddleTitle().setVisibility(View.VISIBLE);
        messageTitlebar.getMiddleTitle().setText(getString(R.string.portal_activity_news));
    }

    private void initPopWindows() {
        // Labels for the popup in the order of the switch cases below: position 0 is the first
        // label, position 4 the last.
        String[] menuItemArray = {
                getString(R.string.moyu_recommend_more_add_friends),
                getString(R.string.moyu_recommend_more_add_group),
                getString(R.string.moyu_recommend_more_publish_news),
                getString(R.string.moyu_recommend_more_scan),
                getString(R.string.moyu_recommend_more_help),
        };
        // Icons are paired with menuItemArray by index, so the two arrays must keep the same
        // length and order as the switch cases.
        final int[] menuResIconArray = {
                R.drawable.mo_ic_person_add_white,
                R.drawable.mo_ic_group_add_white,
                R.drawable.mo_ic_plane_white,
                R.drawable.mo_ic_scan_white,
                R.drawable.mo_ic_help_full_white
        };
        XPopup.Builder builder = new XPopup.Builder(this);
        // 是否有阴影背景
        builder.hasShadowBg(false);
        // 菜单出现的方式
        builder.popupAnimation(PopupAnimation.ScaleAlphaFromRightTop);
        builder.isCenterHorizontal(false);
        // 设置偏移量
        builder.offsetY(-60);
        builder.offsetX(20);

        attachListPopupView2 = builder
                .atView(messageTitlebar.getRightBtnLayout())
                .asAttachList2(menuItemArray, menuResIconArray,
                        (position, itemString) -> {
                            // The callback position is the index into menuItemArray. 0 opens the
                            // same search screen as the left icon, 1 the group-member screen, 2
                            // publishing, 3 the scanner for a result, and 4 help.
                            switch (position) {
                                case 0:
                                    startActivity(new Intent(AlarmsActivity.this, MoSearchActivity.class));
                                    break;
                                case 1:
                                    startActivity(IntentFactory.createGroupMemberActivityIntent(AlarmsActivity.this, 0, null, true));
                                    break;
                                case 2:
                                    startActivity(new Intent(AlarmsActivity.this, MoPublicNewsActivity.class));
                                    break;
                                case 3:
                                    Intent intent = new Intent(AlarmsActivity.this, MoScanActivity.class);
                                    // Request code 100 must match the check at the top of
                                    // onActivityResult, or the scan result is ignored.
                                    startActivityForResult(intent, 100);
                                    break;
                                case 4:
                                    // Inside a lambda, this still means the enclosing activity,
                                    // unlike the anonymous listener classes elsewhere in this
                                    // file, so the bare this here is equivalent to
                                    // AlarmsActivity.this.
                                    startActivity(new Intent(this, MoHelpActivity.class));
                                    break;
                                default:
                                    break;
                            }
                        });
        // Restores the plus icon whenever the popup closes, undoing the close icon that the
        // right-button listener sets just before showing it.
        attachListPopupView2.setAttachListPopupViewOnDismissListener(
                () -> messageTitlebar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus));
    }


    private void initTitleIconClickListener() {
        onTitleLeftIconClickListener = v -> startActivity(new Intent(AlarmsActivity.this, MoSearchActivity.class));
        // Swaps in the close icon first, then shows the popup; the dismiss listener set in
        // initPopWindows puts the plus icon back.
        onTitleRightIconClickListener = v -> {
            messageTitlebar.getRightGeneralButton().setBackgroundResource(R.drawable.mo_ic_close);
            attachListPopupView2.show();
        };
    }

    private void _initListView() {
        listDatasObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Runs whenever the provider's alarm data notifies: the adapter redraws its rows
                // and its empty-state toggle, and the title's unread total is recomputed.
                listAdapter.notifyDataSetChanged();
                refreshUnreadNumOnTitle();
            }
        };
        // 让本界面监听上层Provider，这样才能在数据有变化时第一时间来更新UI
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData().addObserver(listDatasObserver);

        listView = (ListView) findViewById(R.id.main_alarms_list_listView);
        // The adapter's createListData returns the provider's alarm list, so rows reflect provider
        // changes on the next notify without any copying step here.
        listAdapter = new AlarmsListAdapter(this);
        listView.setAdapter(listAdapter);
        // First call sets the empty placeholder and list visibility before any provider
        // notification arrives.
        listAdapter.notifyDataSetChanged();
    }

    private void _initOtherUI() {
        this.netConnectionFaildHintWrapper = new NetConnectionFaildHintWrapper(this);

        // Fires on network status changes; the banner checks the live connection state itself
        // rather than reading the passed data.
        Observer networkStatusObserver = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // Guards against a notification arriving before the wrapper field is assigned.
                if (netConnectionFaildHintWrapper != null) {
                    netConnectionFaildHintWrapper.refreshUI();
                }
            }
        };
        // Registered through a setter on the base event listener and cleared by setting null in
        // onDestroy.
        MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setNetworkStatusObserver(networkStatusObserver);

        this.bbsAlarmUIWrapper = new BBSAlarmUIWrapper(this);
        Observer bbsAlarmObserver = new Observer() {
            @Override
            public void update(Observable o, Object data) {

                // Only a non-null alarm refreshes the panel, so a null notification leaves the
                // panel as it is; refreshData's own null branch, which switches to the click hint,
                // is not reached from this observer.
                if (data != null) {
                    bbsAlarmUIWrapper.refreshData((AlarmDto) data);
                }
            }
        };
        // Also registered through a setter and cleared with null in onDestroy, like the network
        // observer.
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(bbsAlarmObserver);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An out-of-range position shows no menu but still returns true below, so the long
                // press is consumed either way.
                if (listAdapter.checkIndexValid(position)) {
                    current_position_index = position;
                    listAdapter.setSelectedListViewIndex(position);

                    // Reads the row through the adapter's list, the same provider list
                    // fireContextMenuItemSelected_forListView later indexes with
                    // current_position_index.
                    AlarmDto alarmsEntity = listAdapter.getListData().get(current_position_index);

                    // 本Entity的Context menu
                    final ArrayList<com.noober.floatmenu.MenuItem> menuItemList = new ArrayList<>();
                    // The menu is rebuilt on every long press, so its items follow the row's
                    // current top and unread state.
                    addContextMenuItems_forListView(menuItemList, alarmsEntity);

                    FloatMenu floatMenu = new FloatMenu(AlarmsActivity.this);
                    floatMenu.items(menuItemList);
                    floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                        @Override
                        public void onClick(View v, int position) {
                            // The callback position is the index in menuItemList, not the list
                            // row; the item's action id, not this position, decides what
                            // fireContextMenuItemSelected_forListView does.
                            MenuItem menuItem = menuItemList.get(position);
                            if (menuItem != null) {
                                fireContextMenuItemSelected_forListView(menuItem);
                            }
                        }
                    });
                    // Opens at the raw screen point of the ACTION_DOWN that began this long press,
                    // recorded in dispatchTouchEvent.
                    floatMenu.show(floatMenuShowPoint_forListView);
                }

                // Indicates that the callback consumed the long click
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position is stored and then read back through getSelectedListViewIndex, so
                // getItem below returns the tapped row; a null item ends the click.
                listAdapter.setSelectedListViewIndex(position);

                AlarmDto alarm = listAdapter.getItem(listAdapter.getSelectedListViewIndex());
                if (alarm == null) {
                    return;
                }

                // 准备展示：未读添加好友请求有验证消息
                if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_REQUEST) {
                    // A friend-request row opens the verification reminders screen, whatever its
                    // data id.
                    startActivity(IntentFactory.createVerificationRemindersActivityIntent(AlarmsActivity.this));
                }
                // 准备展示：临时会话（来自陌生人）
                else if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_TEMP_CHAT) {
                    // The data id is the other user's id and the title is passed to the temporary
                    // chat as its flag string; a null id does nothing.
                    String from = alarm.getDataId();
                    String flagStr = alarm.getTitle();

                    if (from != null) {
                        boolean isRoaster = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getFriendsListProvider().isUserInRoster(from);
                        // 已是好友则进入正式聊天，否则进入临时会话
                        if (isRoaster) {
                            startActivity(IntentFactory.createChatIntent(AlarmsActivity.this, from));
                        } else {
                            startActivity(IntentFactory.createTempChatIntent(AlarmsActivity.this, from, flagStr));
                        }
                    }
                }
                // 准备展示：单聊
                else if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_CHAT) {
                    String from = alarm.getDataId();
                    String flagStr = alarm.getTitle();

                    if (from != null) {
                        boolean isRoaster = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getFriendsListProvider().isUserInRoster(from);
                        // 已是好友则进入正式聊天，否则进入临时会话
                        if (isRoaster) {
                            startActivity(IntentFactory.createChatIntent(AlarmsActivity.this, from));
                        } else {
                            startActivity(IntentFactory.createTempChatIntent(AlarmsActivity.this, from, flagStr));
                        }
                    }
                }
                // 准备展示：未读对方已接受添加好友请求
                else if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_REQUEST_RESULT) {
                    // An accepted-request row starts an asynchronous friend-info query for the
                    // data id instead of opening a screen directly.
                    new QueryFriendInfo(AlarmsActivity.this).execute(false, null, alarm.getDataId());
                }
                // 准备展示：群组聊天界面
                else if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_GROUP_CHAT) {
                    String gid = alarm.getDataId();
                    String gname = alarm.getTitle();

                    Log.i(TAG, "从首页点击进入群聊：gid=" + gid + ", gname=" + gname);

                    // Both group id and name are required; if either is missing, the tap only logs
                    // the values above.
                    if (gid != null && gname != null) {
                        startActivity(IntentFactory.createGroupChatIntent(AlarmsActivity.this, gid, gname));
                    }
                } else if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_SYSTEM_HELP) {
                    Intent intent = IntentFactory.createHelpActivityIntent(AlarmsActivity.this, 0, true);
                    startActivity(intent);
                } else if (alarm.getAlarmType() == AlarmsProvider.ALARM_TYPE_SYSTEM_COMMON) {
                    Intent intent = new Intent(AlarmsActivity.this, MoHelpActivity.class);
                    startActivity(intent);
                } else {
                    WidgetUtils.showToast(AlarmsActivity.this, "Temporarily do not have this function.");
                }
            }
        });
    }

    /**
     * 适合在onCreate时或刷新数据时调用一次.
     */
    protected void _initExtraDatas() {
        // Asks the provider to load its alarm data; the observer registered in _initListView
        // carries any resulting notification to the list.
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().loadDatasOnce();
    }

    /**
     * Held in a field so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver resetGroupAvatarCacheBR = null;

    protected void _initBroadCastReciever() {
        resetGroupAvatarCacheBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The group id comes from the "gid" extra; clearing that group's cached avatar
                // makes the next getView reload it.
                String gid = intent.getStringExtra("gid");

                Log.i(TAG, "【首页\"消息\"-收到重置群聊" + gid + "头像缓存的广播！】");

                listAdapter.clearGroupAvatarCache(gid);
            }
        };

        BroadcastToolKits.resetGroupAvatarCache_REGISTER(this, resetGroupAvatarCacheBR);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, which re-reads each group's message-tone preference in getView,
        // updates the chat-room silence icon, and recomputes the unread total.
        listAdapter.notifyDataSetChanged();
        this.bbsAlarmUIWrapper.onParentResume();
        refreshUnreadNumOnTitle();
    }


    @Override
    protected void onDestroy() {
        // Every hook attached in initViews is detached before super.onDestroy so the provider,
        // listener and broadcasts stop calling into this activity's views once it is gone.
        MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setNetworkStatusObserver(null);

        ArrayListObservable<AlarmDto> data = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
        // Skips removal if either the provider's data or the observer was never created.
        if (data != null && this.listDatasObserver != null) {
            data.removeObserver(this.listDatasObserver);
        }

        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(null);

        BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, resetGroupAvatarCacheBR);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false from onCreateOptionsMenu tells Android not to display an options menu
        // for this screen.
        return false;
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // The base class's query hook is unused here; rows come from the alarms provider rather
        // than a server query.
        return null;
    }

    @Override
    protected void refreshToView(Object result) {
    }

    /**
     * 记录每次按下时的触屏坐标，用于之后显示长按浮动菜单的位置。
     *
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN updates the point, so finger movement during a press does not move the
        // menu; the event always continues to super for normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            floatMenuShowPoint_forListView.x = (int) ev.getRawX();
            floatMenuShowPoint_forListView.y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 添加本Entity相关的context menu item.
     */
    protected void addContextMenuItems_forListView(ArrayList<com.noober.floatmenu.MenuItem> itemList, AlarmDto alarmsEntity) {
        // A null list is left alone, and no items are added.
        if (itemList == null)
            return;
        // Chat rows get a top toggle and a read toggle; all other types skip this block. For
        // example, a group chat row that is not topped and has flag count "3" yields Top Chat,
        // Mark as Read and Delete, while a friend-request row yields only Delete.
        if ((alarmsEntity.getAlarmType() == AlarmsProvider.ALARM_TYPE_GROUP_CHAT)
                || (alarmsEntity.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_CHAT)
                || (alarmsEntity.getAlarmType() == AlarmsProvider.ALARM_TYPE_TEMP_CHAT)
        ) {
            // 添加上置顶菜单项
            if (alarmsEntity.isAlwaysTop()) {
                // 取消置顶
                itemList.add(new com.noober.floatmenu.MenuItem().setItem("取消置顶").setItemResId(R.drawable.main_alarms_menu_item_uptop_ico)
                        .setItemActionId(CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW));
            } else {
                // 置顶
                itemList.add(new com.noober.floatmenu.MenuItem().setItem("置顶聊天").setItemResId(R.drawable.main_alarms_menu_item_top_ico)
                        .setItemActionId(CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW));
            }
            // 添加上标记为已读/未读的菜单项
            int flagNum = CommonUtils.getIntValue(alarmsEntity.getFlagNum(), 0);
            // A flag count above zero counts as unread, so the menu offers Mark as Read; zero or
            // below offers Mark as Unread.
            if (flagNum > 0) {
                // 当前是未读状态
                itemList.add(new com.noober.floatmenu.MenuItem().setItem("设为已读").setItemResId(R.drawable.main_alarms_menu_item_read_ico)
                        .setItemActionId(CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW));
            } else {
                // 当前是已读状态
                itemList.add(new com.noober.floatmenu.MenuItem().setItem("设为未读").setItemResId(R.drawable.main_alarms_menu_item_unread_ico)
                        .setItemActionId(CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW));
            }
        }

        // Delete is added last for every type, including system-defined alarms that
        // fireContextMenuItemSelected_forListView later refuses with a toast.
        itemList.add(new com.noober.floatmenu.MenuItem().setItem($$(R.string.general_delete)).setItemResId(R.drawable.main_alarms_menu_item_del_ico)
                .setItemActionId(CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW));
    }

    /**
     * 触发点击本Entity的背景context menu事件.
     */
    protected void fireContextMenuItemSelected_forListView(MenuItem item) {
        // Reads the provider list at the index saved on long press, so the entity matches the
        // pressed row only while the list keeps the order it had when the menu opened.
        AlarmDto alarmsEntity = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList()
                .get(current_position_index);

        // Dispatches on the action id attached to the menu item in
        // addContextMenuItems_forListView.
        switch (item.getItemActionId()) {
            case CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW:
                // 不允许删除系统定义的提醒
                if (alarmsEntity != null && AlarmsProvider.isSystemDefineAlarm(alarmsEntity.getAlarmType())) {
                    WidgetUtils.showToast(AlarmsActivity.this, getString(R.string.main_alarms_list_view_cant_delete_systemdefine), WidgetUtils.ToastType.INFO);
                } else {
                    // Deletion waits for confirmation; Cancel closes the dialog with no other
                    // effect.
                    new AlertDialog.Builder(AlarmsActivity.this)
                            .setTitle($$(R.string.general_are_u_sure))
                            .setMessage($$(R.string.main_alarms_list_view_delete_item_hint))
                            .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removal is of the entity captured above, whose index is
                                    // looked up again when OK is pressed.
                                    int index = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList().indexOf(alarmsEntity);
                                    // indexOf returns -1 when the entity is no longer in the list
                                    // by the time OK is pressed, and then nothing is removed.
                                    if (index >= 0) {
                                        MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(AlarmsActivity.this, index, true);
                                    }
                                }
                            })
                            .setNegativeButton($$(R.string.general_cancel), null)
                            .show();
                }
                break;
            case CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW:
                // The provider updates the entity's top flag; the explicit notify redraws the
                // row's top icon right away.
                MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setAlwaysTop(this, true, alarmsEntity);
                listAdapter.notifyDataSetChanged();
                break;
            case CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW:
                MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setAlwaysTop(this, false, alarmsEntity);
                listAdapter.notifyDataSetChanged();
                break;
            case CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW:
                // true marks the row as read and false below marks it unread; each is followed by
                // a notify so the badge updates.
                MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setupReadOrUnread(this, alarmsEntity, true);
                listAdapter.notifyDataSetChanged();
                break;
            case CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW:
                MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().setupReadOrUnread(this, alarmsEntity, false);
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                // Example: "xARRAY[1]123456ARRAY[2]" has its first marker at index 1; 1 + 14 = 15
                // fits in length 23, so substring(9, 15) yields "123456", the six characters right
                // after the eight-character marker.
                String result = data.getStringExtra("SCAN_RESULT");
                // A result counts as valid only when it contains both the "ARRAY[1]" and
                // "ARRAY[2]" markers and at least six characters follow the first "ARRAY[1]".
                if (result != null && result.contains("ARRAY[1]") && result.contains("ARRAY[2]")
                        && result.indexOf("ARRAY[1]") + 14 <= result.length()) {
                    int index = result.indexOf("ARRAY[1]");
                    String numString = result.substring(index + 8, index + 14);
                    // 查询扫到的用户信息
                    new QueryFriendInfo(this).execute(false, null, numString);
                } else {
                    // Results without both markers, or too short after the first marker, get a
                    // toast and no query.
                    Toast.makeText(this, "这个二维码不是标准的魔遇二维码哦~~", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode != 999) {
                Toast.makeText(this, "扫码错误，试试其他的二维码吧~~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 刷新总未读消息显示在标题栏上的即时显示.
     */
    private void refreshUnreadNumOnTitle() {

        String title = getString(R.string.portal_activity_news);
        // Example: a total of 5 sets the middle title to the news title followed by " (5)"; zero
        // or below sets the plain title.
        int toatalNum = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getTotalFlagNum();
        if (toatalNum > 0) {
            title += " (" + String.valueOf(toatalNum) + ")";
            messageTitlebar.getMiddleTitle().setText(title);
        } else {
            messageTitlebar.getMiddleTitle().setText(title);
        }
    }

    // ================================================================================================
    // = 内部私有类
    // ================================================================================================
    private class AlarmsListAdapter extends AListAdapter2<AlarmDto> {
        /**
         * 用于记录是否有在列表上有被长按item，默认是-1.
         */
        protected int selectedListViewIndex = -1;

        /**
         * 用自定义图片下载器.
         */
        private AsyncBitmapLoader asyncLoader = null;

        /**
         * Rows use the item layout given to the super constructor; the loader gets the user avatar
         * save directory for its local copies.
         */
        public AlarmsListAdapter(Activity context) {
            super(context, R.layout.main_alarms_list_item2);
            // 用于异步加载头像
            asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
        }

        @Override
        protected ArrayList<AlarmDto> createListData() {
            // Returns the list held by the provider's alarm data, the same getDataList source that
            // the menu handler and the delete dialog index into.
            return MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgroup) {
            // Recycled views are only inflated when null, so every optional child below must be
            // explicitly shown or hidden on each bind, or a reused row keeps the previous row's
            // state.
            boolean doInflate = view == null;
            // 取出要呈现的数据
            final AlarmDto rowData = listData.get(position);

            if (doInflate) {
                view = layoutInflater.inflate(this.itemResId, null);
            }

            TextView titleView = (TextView) view.findViewById(R.id.main_alarms_list_item_titleView);
            TextView msgView = (TextView)view.findViewById(R.id.main_alarms_list_item_msgView);
            TextView dateView = (TextView) view.findViewById(R.id.main_alarms_list_item_dateView);
            TextView flagNumView = (TextView) view.findViewById(R.id.main_alarms_list_item_flagNumView);
            ImageView iconView = (ImageView) view.findViewById(R.id.main_alarms_list_item_iconView);
            //群聊消息免打扰的小图标
            ImageView silentIconView = (ImageView)view.findViewById(R.id.main_alarms_list_item_silentIconView);
            ImageView alwaysTopIconView = (ImageView) view.findViewById(R.id.main_alarms_list_item_alwayTopIconView);
            TextView titleLeftFlagView = (TextView) view.findViewById(R.id.main_alarms_list_item_titleLeftFlagView);

            // 渲染标题
            titleView.setText(rowData.getTitle());
            // 渲染消息内容
            msgView.setText(rowData.getAlarmContent());

            // 渲染快捷时间
            dateView.setText(rowData.getDateHuman());
            // 渲染未处理消息框
            if(rowData.getFlagNum() != null && rowData.getFlagNum().length()>0 && Integer.parseInt(rowData.getFlagNum()) > 0){
                // The badge shows only when the flag string is non-empty and parses above zero:
                // "2" shows "2", while "0", "" or null hide it.
                flagNumView.setVisibility(View.VISIBLE);
                flagNumView.setText(rowData.getFlagNum());
            } else {
                flagNumView.setVisibility(View.GONE);
            }

            // 是否置顶
            alwaysTopIconView.setVisibility(rowData.isAlwaysTop() ? View.VISIBLE : View.GONE);
            // The guest flag and silent icon are reset to hidden here, and only the temporary-chat
            // and group-chat branches turn them back on.
            titleLeftFlagView.setVisibility(View.GONE);
            silentIconView.setVisibility(View.GONE);
            // 渲染消息图标
            final Observer ob;
            // These final locals have no initial value, so Java requires every branch of the type
            // chain below to assign each of them exactly once before the shared avatar load after
            // the chain.
            final String toUserId;
            final String deafultAvatar;
            boolean isLoadAvater;
            // An accepted-request row gets a fixed icon and no avatar load.
            if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_REQUEST_RESULT) {
                // 准备展示：未读对方已接受添加好友请求
                iconView.setImageResource(R.drawable.main_alarms_sns_addfriendreject2r_message_icon);
                isLoadAvater = false;
                toUserId = null;
                deafultAvatar = null;
                ob = null;
            }
            // 准备展示：单聊
            else if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_CHAT) {
                // Shows the chat icon first; an avatar load follows only when a data id exists and
                // the extra string is non-blank, so a null extra string leaves the chat icon.
                isLoadAvater = true;
                iconView.setImageResource(R.drawable.main_alarms_chat_message_icon);
                if(rowData.getDataId() != null) {
                    // 是不是需要更新对方头像
                    toUserId = rowData.getDataId();
                    deafultAvatar = rowData.getExtraString1();
                    isLoadAvater = !CommonUtils.isStringEmpty(deafultAvatar, true);
                }else{
                    isLoadAvater = false;
                    toUserId = null;
                    deafultAvatar = null;
                }
                ob = null;
            } else if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_TEMP_CHAT) {
                // 准备展示：临时会话
                isLoadAvater = true;
                // Temporary chats add the guest flag and, unlike friend chats, load the avatar
                // whenever a data id exists, passing an observer to the loader.
                titleLeftFlagView.setVisibility(View.VISIBLE);
                titleLeftFlagView.setText($$(R.string.main_alarms_list_view_item_title_flag_guest));
                titleLeftFlagView.setBackgroundResource(R.drawable.main_alarms_item_flag_guest_bg_ico);
                iconView.setImageResource(R.drawable.main_alarms_tenpchat_message_icon);
                if(rowData.getDataId() != null) {
                    // 是不是需要更新对方头像
                    toUserId = rowData.getDataId();
                    deafultAvatar = rowData.getExtraString1();

                    // Lets the loader report a newer extra string during the load; a non-null
                    // value is stored back on this row's entity.
                    ob = new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            String newExtraString1 = (String) arg;

                            // 如果对象在加载过程中有新的ExtraString1数据，就更新此对象的
                            // ExtraString1数据
                            if(newExtraString1 != null) {
                                rowData.setExtraString1(newExtraString1);
                            }
                        }
                    };
                }else{
                    isLoadAvater = false;
                    toUserId = null;
                    deafultAvatar = null;
                    ob = null;
                }
            } else if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_GROUP_CHAT) {
                // Group rows skip the per-user avatar path after the chain and load the group
                // avatar through their own call below.
                toUserId = null;
                deafultAvatar = null;
                ob = null;
                isLoadAvater = false;
                // 准备展示：群聊消息（群头像直接取群头像，而非对方头像）
                // 首先获得对对群id
                String groupId = rowData.getDataId();
                // 使用群组默认头像
                iconView.setImageResource(R.drawable.groupchat_groups_icon_default);
                // 用本地自定义缓存机制异步加载群组头像
                if (groupId != null) {
                    // 是否显示"消息免打扰"小图标
                    if(PreferencesToolkits.isGroupMsgToneOpen(AlarmsActivity.this, groupId)){
                        silentIconView.setVisibility(View.GONE);
                    } else {
                        silentIconView.setVisibility(View.VISIBLE);
                    }

                    // Loads from the group avatar URL that clearGroupAvatarCache also computes; a
                    // non-null return is applied at once, otherwise the default group icon stays
                    // until the callback sets the bitmap and notifies the adapter.
                    Bitmap avater = asyncLoader.loadBitmap(iconView, GroupsActivity.getGroupAvatarDownloadURL(AlarmsActivity.this, groupId),
                            null, new AsyncBitmapLoader.ImageCallBack() {
                                @Override
                                public void imageLoad(ImageView userHeadIconView, Bitmap bitmap) {
                                    userHeadIconView.setImageBitmap(bitmap);
                                    // Notifying makes the list rebind its rows, so getView runs
                                    // again for them.
                                    notifyDataSetChanged();
                                }
                            }, null, 100, 100, true);
                    if (avater != null) {
                        iconView.setImageBitmap(avater);
                    }
                }
            }
            // 准备展示：未读对方添加好友请求有验证消息
            else if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_FRIEND_REQUEST) {
                // 当前显示：未读添加好友请求有验证消息
                iconView.setImageResource(R.drawable.main_alarms_sns_addfriendrequest_message_icon);
                ob = null;
                toUserId = null;
                isLoadAvater = false;
                deafultAvatar = null;
            } else if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_SYSTEM_HELP) {
                //　系统自定义的帮助消息
                iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
                ob = null;
                toUserId = null;
                deafultAvatar = null;
                isLoadAvater = false;
            } else if (rowData.getAlarmType() == AlarmsProvider.ALARM_TYPE_SYSTEM_COMMON) {
                //　系统自定义的常用消息
                iconView.setImageResource(R.drawable.mo_ic_helpcenter);
                ob = null;
                toUserId = null;
                deafultAvatar = null;
                isLoadAvater = false;
            } else {
                // Any alarm type not matched above gets the generic system icon and no avatar.
                iconView.setImageResource(R.drawable.main_alarms_system_message_icon);
                ob = null;
                toUserId = null;
                isLoadAvater = false;
                deafultAvatar = null;
            }

            //渲染头像
            if (isLoadAvater && toUserId != null) {
                // 用本地自定义缓存机制异步加载头像
                Bitmap avater = asyncLoader.loadBitmap(iconView, AvatarHelper.getUserAvatarDownloadURL(context, toUserId),
                        deafultAvatar, new AsyncBitmapLoader.ImageCallBack() {
                            @Override
                            public void imageLoad(ImageView userHeadIconView, Bitmap bitmap) {
                                userHeadIconView.setImageBitmap(bitmap);
                                notifyDataSetChanged();
                            }
                        }, ob, 100, 100,false);
                // A bitmap returned at once replaces the type icon set earlier; otherwise the
                // callback sets it later and notifies the adapter.
                if (avater != null) {
                    iconView.setImageBitmap(avater);
                }
            }
            return view;
        }

        public int getSelectedListViewIndex() {
            return selectedListViewIndex;
        }

        /**
         * Written on both long press and plain click; the click handler reads it straight back to
         * fetch the tapped row.
         */
        public void setSelectedListViewIndex(int selectedListViewIndex) {
            this.selectedListViewIndex = selectedListViewIndex;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Example: an empty provider list gives a count of 0, so the placeholder shows and the
            // list hides; one or more rows reverse that.
            if(getCount() <= 0)
            {
                llNoAlarms.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else
            {
                llNoAlarms.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        public void clearGroupAvatarCache(String gid) {
            // Builds the same URL getView passes to loadBitmap for group rows, so clearCache
            // targets the entry that getView loads.
            String url = GroupsActivity.getGroupAvatarDownloadURL(AlarmsActivity.this, gid);
            this.asyncLoader.clearCache(url);
        }
    }

    /**
     * Drives the pinned chat-room panel that sits in the activity layout above the list, switching
     * between the latest message and a click hint.
     */
    private static class BBSAlarmUIWrapper {
        private Activity parentActivity = null;

        private ViewGroup layoutOfBBSAlarm = null;

        private ViewGroup layoutOfMessage = null;
        private ViewGroup layoutOfClickHint = null;

        private ImageView viewMessageAlarmHeadIcon = null;
        private TextView viewMessageAlarmDate = null;
        private TextView viewMessageAlarmFlagNum = null;
        private TextView viewMessageAlarmTitle = null;
        private TextView viewMessageAlarmMsg = null;

        private ImageView viewSilence = null;

        protected AsyncBitmapLoader asyncLoader = null;


        public BBSAlarmUIWrapper(Activity parentActivity) {
            this.parentActivity = parentActivity;

            // 用于加载头像图片
            this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity), 1024);

            // initViews runs first because initListeners registers a listener on layoutOfBBSAlarm,
            // which initViews looks up.
            initViews();
            initListeners();
        }

        private void initViews() {
            // Views are looked up in the parent's content, so the wrapper must be built after
            // setContentView, as _initOtherUI does.
            this.layoutOfBBSAlarm = (ViewGroup) this.parentActivity.findViewById(R.id.main_alarms_bbs_layout);

            this.layoutOfMessage = (ViewGroup) this.parentActivity.findViewById(R.id.main_alarms_bbs_message_alarmRL);
            this.layoutOfClickHint = (ViewGroup) this.parentActivity.findViewById(R.id.main_alarms_bbs_click_hintRL);
            this.viewMessageAlarmHeadIcon = (ImageView) this.parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_headIconView);
            this.viewMessageAlarmDate = (TextView) this.parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_dateView);
            this.viewMessageAlarmFlagNum = (TextView) this.parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_flagNumView);
            this.viewMessageAlarmTitle = (TextView) this.parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_titleView);
            this.viewMessageAlarmMsg = (TextView) this.parentActivity.findViewById(R.id.main_alarms_bbs_message_alarm_msgView);

            this.viewSilence = (ImageView) this.parentActivity.findViewById(R.id.main_alarms_bbs_silenceImageView);
        }

        private void initListeners() {
            // 注册View点击事件监听器
            this.layoutOfBBSAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the panel opens the group chat of the entity returned by
                    // GroupsProvider.getDefaultWordChatEntity.
                    GroupEntity defaultGroup = GroupsProvider.getDefaultWordChatEntity();
                    parentActivity.startActivity(IntentFactory.createGroupChatIntent(parentActivity,
                            defaultGroup.getG_id(), defaultGroup.getG_name()));
                }
            });
        }

        /**
         * 设置标记“是否拓展聊天室消息免打扰模式”的小图片.
         */
        private void refreshSilenceUI() {
            // Shows the silence icon when the message tone is not open for the group id "-1", and
            // the member icon otherwise.
            if (!PreferencesToolkits.isGroupMsgToneOpen(this.parentActivity, "-1")) {
                this.viewSilence.setImageResource(R.drawable.bbs_chatting_layout_silence_icon);
            } else {
                this.viewSilence.setImageResource(R.drawable.bbs_chatting_layout_member_icon);
            }
        }

        /**
         * 本界面会响应这个onResume，以使刷新界面上的一些动态效果.
         */
        private void onParentResume() {
            // 刷新集天室静默/免打扰相关UI
            this.refreshSilenceUI();
        }

        private void setMessageAlarmVisible(boolean visible) {
            if (visible) {
                // The message block and the click hint are mutually exclusive; exactly one of them
                // is visible after each call.
                this.layoutOfMessage.setVisibility(View.VISIBLE);
                this.layoutOfClickHint.setVisibility(View.GONE);
            } else {
                this.layoutOfMessage.setVisibility(View.GONE);
                this.layoutOfClickHint.setVisibility(View.VISIBLE);
            }
        }

        public void refreshData(AlarmDto data) {
            if (data != null) {
                this.viewMessageAlarmDate.setText(data.getDateHuman());
                this.viewMessageAlarmFlagNum.setText(data.getFlagNum());
                this.viewMessageAlarmTitle.setText(data.getTitle());
                this.viewMessageAlarmMsg.setText(data.getAlarmContent());

                // Example: flag "4" shows the badge with "4", while "0" hides it; the text is set
                // above either way.
                if (CommonUtils.getIntValue(data.getFlagNum()) <= 0) {
                    this.viewMessageAlarmFlagNum.setVisibility(View.GONE);
                } else {
                    this.viewMessageAlarmFlagNum.setVisibility(View.VISIBLE);
                }

                // 用本地自定义缓存机制异步加载头像
                Bitmap avater = asyncLoader.loadBitmap(this.viewMessageAlarmHeadIcon,
                        AvatarHelper.getUserAvatarDownloadURL(this.parentActivity, data.getDataId()), null,
                        new AsyncBitmapLoader.ImageCallBack() {
                            @Override
                            public void imageLoad(ImageView userHeadIconView, Bitmap bitmap) {
                                // A bitmap that arrives later is rounded in the callback before it
                                // replaces the default avatar set below.
                                userHeadIconView.setImageBitmap(ToolKits.toRound(parentActivity, bitmap));
                            }
                        }, 100, 100);
                //若没有从本地图片而是需要异步从服务器下载时，这里很可能调用后得到的结果是null
                //头像圆角化
                Bitmap roundBitmap = ToolKits.toRound(parentActivity, avater);
                // With no bitmap yet, the rounded default avatar is shown until the callback
                // delivers the download.
                if(roundBitmap == null){
                    this.viewMessageAlarmHeadIcon.setImageResource(R.drawable.default_avatar_yuan_50_3x);
                }else {
                    this.viewMessageAlarmHeadIcon.setImageBitmap(roundBitmap);
                }


                // A refresh with data swaps the click hint for the message block.
                setMessageAlarmVisible(true);
            } else {
                setMessageAlarmVisible(false);
            }
        }
    }

    /**
     * Controls the "not connected" banner, which is shown while the IM client core reports no
     * server connection and opens the system settings screen when tapped.
     */
    private static class NetConnectionFaildHintWrapper {
        private Activity parentActivity = null;
        private ViewGroup layoutOfNetFaild = null;

        public NetConnectionFaildHintWrapper(Activity parent) {
            this.parentActivity = parent;

            initViews();
            initListeners();

            // Called once at construction so the banner is correct before the first network-status
            // notification arrives.
            refreshUI();
        }

        private void initViews() {
            this.layoutOfNetFaild = (ViewGroup) this.parentActivity.findViewById(R.id.main_alarms_list_netFaildRL);
        }

        private void initListeners() {
            this.layoutOfNetFaild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }

        public void refreshUI() {
            // Reads the live connection state on each call rather than trusting observer data, so
            // any notification brings the banner up to date.
            if (!ClientCoreSDK.getInstance().isConnectedToServer()) {
                this.layoutOfNetFaild.setVisibility(View.VISIBLE);
            } else {
                this.layoutOfNetFaild.setVisibility(View.GONE);
            }
        }
    }
}

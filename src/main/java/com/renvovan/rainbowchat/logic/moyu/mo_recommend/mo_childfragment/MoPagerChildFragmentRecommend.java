/*
 * Shows a scrolling feed of recommended posts. It first fetches the list of share-platform icons,
 * then requests a batch of posts and binds each one into a RecyclerView row through an anonymous
 * MoRecommendAdapter. Three flags (firstTimeLoading, downLoading, upShowMore) are set before each
 * feed request. The shared response callback reads them to decide whether the batch replaces the
 * list or is appended, and which refresh animation to end. Each row wires its own listeners for
 * the author's profile, a per-row action menu, liking or unliking through dianzan, and a
 * share-link menu. The first feed request is sent only after the icon request succeeds, because
 * rows with a share block look up their icon in that list.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_childfragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter.MoRecommendAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter.MoRecommendViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRecommendBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoShareIconBean;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanzi.MoQuanziActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoDetailNewActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoJubaoActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_basefragment.MoBaseFragment;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoGetInfoFromList;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoRecycleViewShowUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoTimeUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso.CircleTransform;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupView2;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshLayout;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshListener;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text.OnTextViewClickListener;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.JsonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 墨鱼-首页-推荐子fragment
 */
public class MoPagerChildFragmentRecommend extends MoBaseFragment {

    /**
     * Key under which newInstance stores its int argument in the fragment's Bundle.
     */
    private static final String ARG_FROM = "arg_from";
    /**
     * Sent as the "limit" parameter of every feed request, so pull-down and pull-up both ask for
     * this many posts. It is a String because the request map takes String values.
     */
    private static final String eachTimeSize = "10"; // 每次刷新和加载新数据的数据量

    private AttachListPopupView2 attachListPopupView2;
    private Context context; // activity上下文
    private RecyclerView mRecy; // recyclerview
    private MaterialRefreshLayout refresh; // 刷新控件
    /**
     * This same list instance is handed to the adapter at construction. dianzan writes each
     * updated bean back into it by row position.
     */
    private List<MoRecommendBean> datas = new ArrayList<>(); // 适配器data里面的所有数据
    private MoRecommendAdapter<MoRecommendBean> moRecommendAdapter; // 适配器
    private ProgressBar progressbar; // 进度条
    /**
     * Filled from the display metrics in initView.
     */
    private int screenWidth; // 屏幕宽

    private TextView tipTextView; // 加载提示

    /**
     * These three flags record why the current feed request was sent. The callback built in
     * initRequestCallback reads them to choose between replacing and appending, and clears each
     * one once handled.
     */
    private boolean firstTimeLoading = false; // 第一次是否正在加载中
    private boolean downLoading = false; // 刷新标志位
    private boolean upShowMore = false; // 加载更多标志位
    /**
     * Set when a like request is sent and cleared in both of its callbacks. A tap on any row's
     * heart is ignored while it is set, so only one like or unlike request runs at a time.
     */
    private boolean redHeartLock = false; // 点击红心的互斥锁

    /**
     * A new window is created on each menu tap and kept in a field so the click listener inside it
     * can dismiss it.
     */
    private ProfileAvatarChangePopWindow menuWindow = null;
    private ProfileAvatarChangePopWindow4 menuWindow4 = null;

    /**
     * Replaced when the icon request succeeds. setMoItemData looks up each post's share icon in
     * this list by extend_type.
     */
    private List<MoShareIconBean> moShareIconBeanList = new ArrayList<>(); // 第三方社会化分享icon类别集合

    /**
     * The int goes into the arguments Bundle rather than a field, so the fragment manager keeps it
     * when it recreates the fragment.
     */
    public static MoPagerChildFragmentRecommend newInstance(int from) {
        Bundle args = new Bundle();
        args.putInt(ARG_FROM, from);
        MoPagerChildFragmentRecommend fragment = new MoPagerChildFragmentRecommend();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for dp-to-pixel conversions and image loading in setMoItemData.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment machinery adds the
        // returned view itself.
        View mo_fragment_typerecommend = inflater.inflate(R.layout.mo_fragment_pager, container, false);
        initView(mo_fragment_typerecommend);
        return mo_fragment_typerecommend;
    }

    // 实例化组件 ( 注： 修改布局要修改这里 )
    private void initView(View view) {

        // Reads the full display width in pixels from the host activity's window.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        screenWidth = width;

        mRecy = (RecyclerView) view.findViewById(R.id.recy);
        refresh = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        tipTextView = (TextView) view.findViewById(R.id.tips);
        // The list stays hidden and this tip visible until the first feed response arrives. The
        // feed callback later replaces this text with an error message if the first load fails.
        tipTextView.setText("正在加载中~~~ \n 一分钟没有反应，请点击此处重试");
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击重试");
                // Marking a first load makes the next successful feed response replace the list
                // and hide this tip. The retry restarts the whole chain, with icons first and then
                // the feed.
                firstTimeLoading = true;
                getIconResource(); // 以下$initData()写在回调里面
            }
        });

        // The adapter is created over the empty datas list before any request returns, so the list
        // starts with no rows.
        moRecommendAdapter = initMoRecommendAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecy.setLayoutManager(linearLayoutManager);
        mRecy.setAdapter(moRecommendAdapter);
        mRecy.setVisibility(View.GONE);

        // The first feed request is sent only from inside the icon callback, so this flag must be
        // set before that chain starts.
        firstTimeLoading = true;
        getIconResource(); // 以下$initData()写在回调里面
        // Refresh listeners are attached at once, so a pull gesture can send its own feed request
        // even while the first load is still pending.
        refreshSetting();
    }

    /**
     * 获取第三方社会化平台icon的资源接口
     */
    private void getIconResource() {
        // On success the icon list is replaced, and only then is the first feed request sent. An
        // error sends nothing, which leaves the loading tip up for the user to tap.
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    // The response's "data" field must be a JSON array. The org.json array is
                    // written back out as text so that Gson can parse it into beans. A missing or
                    // non-array field throws JSONException.
                    JsonArray jsonArray = jsonParser.parse(response.getJSONArray("data").toString()).getAsJsonArray();
                    moShareIconBeanList = JsonUtil.ListFromJsonArray(jsonArray, MoShareIconBean.class);

                    initData();

                } catch (JSONException e) {
                    // A parse failure is only logged, so no feed request follows and the loading
                    // tip stays until it is tapped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
        // The icon request is sent with an empty parameter map.
        new HttpRequest(activity).OkHttpGetJson(MyApplication.GET_FEEDS_EXTENTION_CONFIG, new HashMap<>(), requestCallBack);
    }

    private void refreshSetting() {
        // The central progress bar is hidden straight away. From here on, progress shows only
        // through the tip text and the refresh layout's own indicators.
        progressbar.setVisibility(View.GONE);
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down: the callback will replace the whole list with the new batch and end
                // the refresh animation.
                downLoading = true; // 下拉刷新
                initData();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // Pull-up: the callback will append the new batch to the end of the list and end
                // the load-more animation.
                upShowMore = true; // 上拉加载更多
                initData();
            }
        });
    }

    /**
     * Builds the callback shared by every feed request. It parses "data" into MoRecommendBean
     * objects, then posts to the UI thread before touching views or flags. A first load or
     * pull-down replaces the list, and a pull-up appends to it. On any failure the rows already
     * shown are kept, and only a failed first load brings the retry tip back.
     */
    private RequestCallBack initRequestCallback() {
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // 获得最外面一层的json数组
                    JsonParser jsonParser = new JsonParser();
                    JsonArray jsonArray = jsonParser.parse(response.getJSONArray("data").toString()).getAsJsonArray();

                    // 将json数组转为列表集合 (JsonUtil)
                    final List<MoRecommendBean> moRecommendBeanList = JsonUtil.ListFromJsonArray(jsonArray, MoRecommendBean.class);

                    // Views may only be changed on the main thread, so the parsed list is handed
                    // over to it there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipTextView.setVisibility(View.GONE);
                            mRecy.setVisibility(View.VISIBLE);
                            // A first load and a pull-down are handled alike, since in both cases
                            // the new batch replaces everything shown.
                            if (firstTimeLoading || downLoading) {
                                moRecommendAdapter.setDatas(moRecommendBeanList);
                                firstTimeLoading = false; // 以下是刷新完成后的处理
                                if (downLoading) {
                                    refresh.finishRefresh();
                                    downLoading = false;
                                }
                            }
                            // This is checked apart from the branch above, so a pending load-more
                            // always gets its batch appended and its animation stopped.
                            if (upShowMore) {
                                upShowMore = false;
                                moRecommendAdapter.addDatas(moRecommendBeanList);
                                refresh.finishRefreshLoadMore();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pending flag is cleared and its animation ended, so the next
                            // gesture can start a request again. Rows already in the list are left
                            // untouched.
                            if (firstTimeLoading || downLoading) {
                                if (firstTimeLoading) {
                                    firstTimeLoading = false;
                                    // Only a failed first load hides the list and shows a retry
                                    // tip, because at that point there are no rows to show.
                                    tipTextView.setText("数据解析失败，点击此处重试");
                                    tipTextView.setVisibility(View.VISIBLE);
                                    mRecy.setVisibility(View.GONE);
                                }
                                if (downLoading) {
                                    refresh.finishRefresh();
                                    downLoading = false;
                                }
                            }
                            if (upShowMore) {
                                upShowMore = false;
                                refresh.finishRefreshLoadMore();
                            }
                        }
                    });
                }
            }
            @Override
            public void onError(int code, String errorMsg) {
                // Network errors get the same handling as parse errors; only the tip text differs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstTimeLoading || downLoading) {
                            if (firstTimeLoading) {
                                firstTimeLoading = false;
                                tipTextView.setText("获取数据失败，点击此处重试");
                                tipTextView.setVisibility(View.VISIBLE);
                                mRecy.setVisibility(View.GONE);
                            }
                            if (downLoading) {
                                refresh.finishRefresh();
                                downLoading = false;
                            }
                        }
                        if (upShowMore) {
                            upShowMore = false;
                            refresh.finishRefreshLoadMore();
                        }
                    }
                });
            }
        });
        return requestCallBack;
    }

    // 点击红心
    public void dianzan(final boolean dianzan, final String feedId, final int position, final MoRecommendBean recommendBean, final TextView redHeartText, final AppCompatImageView redHeartImg) {
        // Sends a like (dianzan true) or an unlike for one feed. On success it changes the bean's
        // is_like flag and like count by one locally, then updates that row's heart icon and
        // number. The caller must already hold redHeartLock, which both callbacks release. An
        // error only toasts the server's message and leaves the row unchanged.
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object response) {
                redHeartLock = false; // 释放掉互斥锁

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // like_count must be a decimal integer string (trimmed here) or null, which
                        // counts as 0; otherwise Integer.valueOf throws. For example, "12" becomes
                        // "13" after a like and "11" after an unlike. The count is updated locally,
                        // not read from the response.
                        int likeNumber = recommendBean.getLike_count() != null ? Integer.valueOf(recommendBean.getLike_count().trim()) : 0;
                        if (dianzan) {
                            likeNumber += 1;
                            // is_like becomes "1" or "0" here, so the next tap on this row takes
                            // the opposite action.
                            recommendBean.setIs_like("1");
                            recommendBean.setLike_count("" + likeNumber);
                            redHeartImg.setImageResource(R.drawable.mo_ic_fill_heart_red);
                        } else {
                            likeNumber -= 1;
                            recommendBean.setIs_like("0");
                            recommendBean.setLike_count("" + likeNumber);
                            redHeartImg.setImageResource(R.drawable.mo_ic_fill_heart_black);
                        }
                        // Writes the changed bean back into the adapter's list at the position
                        // captured when the row was bound.
                        datas.set(position, recommendBean); // 同步更新列表数据
                        redHeartText.setText("" + likeNumber);
                    }
                });
            }

            @Override
            public void onError(int code, final String errorMsg) {
                redHeartLock = false; // 释放掉互斥锁
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        HttpRequest httpRequest = new HttpRequest(activity);
        HashMap<String, String> map = new HashMap<>();

        map.put("feed_id", feedId);

        // The server is told the direction through "cancel": "0" means like and "1" means unlike.
        if (dianzan) {
            map.put("cancel", "0");
        } else {
            map.put("cancel", "1");
        }
        httpRequest.OkHttpPostJson(MyApplication.DIAN_ZAN_URL, map, requestCallBack);
    }

    /**
     * Creates the adapter. Its convert method binds each row with setMoItemData, then attaches
     * that row's click listeners. The listeners capture the bean and position of the current
     * binding, so binding a recycled view to another post replaces them.
     */
    private MoRecommendAdapter initMoRecommendAdapter() {
        return new MoRecommendAdapter<MoRecommendBean>(getActivity(), datas, R.layout.mo_item_recommend) {
            // The whole row binding is marked as needing Lollipop, and setMoItemData also checks
            // the version itself before it loads the avatar.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void convert(final MoRecommendViewHolder holder, final MoRecommendBean recommonBean, final int position) {
                setMoItemData(holder, recommonBean); // 为子项的组件设置数据

                // 事件监听器 -> 点击头像
                holder.getView(R.id.mo_item_recommend_avatar).setOnClickListener(new View.OnClickListener() {
                    // A tap on the avatar and a tap on the nickname both start the same
                    // friend-info query for the post's author uid.
                    @Override
                    public void onClick(View v) {
                        // 查询好友信息
                        new QueryFriendInfo(activity)
                                .execute(false, null, recommonBean.getUser_uid());
                    }
                });

                // 事件监听器 -> 点击昵称
                holder.getView(R.id.mo_item_recommend_nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查询好友信息
                        new QueryFriendInfo(activity)
                                .execute(false, null, recommonBean.getUser_uid());
                    }
                });

                // 事件监听器 -> 点击子菜单(类似微博的头像右上方的弹出式菜单)
                holder.getView(R.id.mo_item_recommend_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new menu is built on each tap. Its item listener dismisses the menu
                        // first, then acts on the id of the button that was pressed.
                        menuWindow4 = new ProfileAvatarChangePopWindow4(activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuWindow4.dismiss(); // 销毁弹出框
                                Intent intent;
                                switch (view.getId()) { // 列表按钮添加事件监听器
                                    case R.id.main_more_recommend_item_dialog_go_homepage: // 前往主页
                                        // Opens the author's home page, passing the uid, nickname
                                        // and sex as extras.
                                        intent = new Intent(activity, MoQuanziActivity.class);
                                        intent.putExtra("USER_ID", recommonBean.getUser_uid());
                                        intent.putExtra("NICK_NAME", recommonBean.getNickname());
                                        intent.putExtra("SEX", recommonBean.getUser_sex());
                                        getActivity().startActivity(intent);
                                        break;

                                    case R.id.main_more_recommend_item_dialog_add_friend: // 添加好友
                                        // If no local user is loaded, the string "1" is used in
                                        // place of the user's friend limit.
                                        RosterElementEntity localUser = MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo();
                                        int max_friend = CommonUtils.getIntValue(localUser == null ? "1" : localUser.getMaxFriend());
                                        FriendInfoActivity.sendAddFriendRequestWidthDialog(activity, recommonBean.getUser_uid(), recommonBean.getNickname(), max_friend);
                                        break;

                                    case R.id.main_more_recommend_item_dialog_send_message: // 发送临时消息
                                        // A bare roster entity holding only the uid and nickname
                                        // serves both for the self-check and for building the chat
                                        // intents.
                                        RosterElementEntity roster = new RosterElementEntity();
                                        roster.setUser_uid(recommonBean.getUser_uid());
                                        roster.setNickname(recommonBean.getNickname());
                                        // Only the self-check runs here, so a chat with oneself is
                                        // refused with a warning toast. The roster check is
                                        // skipped because being a friend only decides which chat
                                        // screen opens.
                                        if(!checkValidForTempChat(true, false, roster))
                                            return;

                                        // Friends open the normal chat. Anyone else opens a
                                        // temporary chat carrying the nickname, and so does every
                                        // user when there is no friends list provider.
                                        if(MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider() != null
                                                && MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(roster.getUser_uid())) {
                                            // 发给已加为好友的user，走正常流程
                                            startActivity(IntentFactory.createChatIntent(activity, roster.getUser_uid()));
                                        }
                                        else{ // 发给非好友的user，转为临时会话
                                            startActivity(IntentFactory.createTempChatIntent(activity, roster.getUser_uid(), roster.getNickname()));
                                        }

                                        break;

                                    case R.id.main_more_recommend_item_dialog_jubao: // 前往举报界面
                                        // The report screen is given only the feed id.
                                        intent = new Intent(activity, MoJubaoActivity.class);
                                        intent.putExtra("FEED_ID", recommonBean.getFeed_id());
                                        getActivity().startActivity(intent);
                                        break;
                                }
                            }
                        });

                        // Both menus are anchored to the view with id
                        // mo_recommend_activity_bottom, looked up in the host activity. Whatever
                        // activity holds this fragment must therefore contain that view.
                        menuWindow4.showAtLocation((View) activity.findViewById(R.id.mo_recommend_activity_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                });

                // 事件监听器 -> 点击点赞的心形图标和数字
                final TextView redHearText = ((TextView)holder.getView(R.id.mo_item_recommend_red_heart_text));
                // The heart text and icon are captured here so that dianzan can update them when
                // its request returns.
                final AppCompatImageView redHeartImg = ((AppCompatImageView)holder.getView(R.id.mo_item_recommend_red_heart_icon));
                // A tap is ignored while another like request is pending. Otherwise an is_like
                // containing "1" means the post is already liked, so the tap unlikes it; any other
                // value likes it.
                holder.getView(R.id.mo_item_recommend_red_heart_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!redHeartLock) { // 获得互斥锁后才能做下面的操作
                            redHeartLock = true; // 获得互斥锁
                            if (recommonBean.getIs_like().contains("1")) { // 点赞改为取消点赞
                                dianzan(false, recommonBean.getFeed_id(), position, recommonBean, redHearText, redHeartImg);
                            } else {
                                dianzan(true, recommonBean.getFeed_id(), position, recommonBean, redHearText, redHeartImg);
                            }
                        }
                    }
                });
                // Same logic as the heart text, applied to taps on the heart icon.
                holder.getView(R.id.mo_item_recommend_red_heart_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!redHeartLock) { // 获得互斥锁后才能做下面的操作
                            redHeartLock = true; // 获得互斥锁
                            if (recommonBean.getIs_like().contains("1")) { // 点赞改为取消点赞
                                dianzan(false, recommonBean.getFeed_id(), position, recommonBean, redHearText, redHeartImg);
                            } else {
                                dianzan(true, recommonBean.getFeed_id(), position, recommonBean, redHearText, redHeartImg);
                            }
                        }
                    }
                });

                // 事件监听器 -> 点击第三方平台图标跳转
                holder.getView(R.id.mo_item_recommend_fourth_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share-link menu: the button with the pick_photo id opens the link in a
                        // browser, and the one with the take_photo id copies it. Both are bound in
                        // ProfileAvatarChangePopWindow.
                        menuWindow = new ProfileAvatarChangePopWindow(activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuWindow.dismiss();
                                switch (view.getId()) { // 列表按钮添加事件监听器
                                    case R.id.main_more_change_avatar_dialog_btn_pick_photo:
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        if (recommonBean.getExtend_data().getUrl() != null && recommonBean.getExtend_data().getUrl().trim().startsWith("http") && recommonBean.getExtend_data().getUrl().trim().length() > 10) {
                                            Uri content_url = Uri.parse(recommonBean.getExtend_data().getUrl());
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(activity, "不是链接，不可以用浏览器打开", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.main_more_change_avatar_dialog_btn_take_photo:
                                        // Copies the link when there is one, otherwise the share
                                        // title, and shows the same success toast either way.
                                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (recommonBean.getExtend_data().getUrl() != null) {
                                            ClipData clip = ClipData.newPlainText("Label", recommonBean.getExtend_data().getUrl());
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(activity, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            ClipData clip = ClipData.newPlainText("Label", recommonBean.getExtend_data().getTitle());
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(activity, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        });

                        //显示窗口
                        menuWindow.showAtLocation((View) activity.findViewById(R.id.mo_recommend_activity_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                    }
                });
            }

            @Override
            public MoRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MoRecommendViewHolder holder = super.onCreateViewHolder(parent, viewType);

                return holder;
            }

            @Override
            public void onBindViewHolder(MoRecommendViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

            }
        };
    }

    /**
     * Fills one row from a bean: author name and avatar, media by type, text body, optional share
     * block, time, comment count and like state. Rows are recycled, so the text block and the
     * share block are each set to shown or hidden every time. The three media views are all reset
     * whenever a type is given.
     */
    private void setMoItemData(MoRecommendViewHolder holder, final MoRecommendBean recommonBean) {

        // 设置头像的图片
        holder.setText(R.id.mo_item_recommend_nickname, recommonBean.getNickname()); // 设置昵称
        // The avatar is fixed at 40dp square, converted to pixels for this screen.
        holder.setImageSize(R.id.mo_item_recommend_avatar, MoDisplayUtil.dip2px(context, 40), MoDisplayUtil.dip2px(context, 40));
        // Activity.getDrawable(int) exists only from API 21, so below that level no avatar is
        // loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Picasso loads the author's avatar by uid and crops it round with CircleTransform.
            // The default round avatar shows while the image loads and if loading fails.
            Picasso.get()
                    .load(AvatarHelper.getUserAvatarDownloadURL(context,recommonBean.getUser_uid()))
                    .transform(new CircleTransform())
                    .placeholder(Objects.requireNonNull(activity.getDrawable(R.drawable.default_avatar_yuan_60_3x)))
                    .error(Objects.requireNonNull(activity.getDrawable(R.drawable.default_avatar_yuan_60_3x)))
                    .into((ImageView) holder.getView(R.id.mo_item_recommend_avatar));
        }

        holder.setAppCompatImageSize(R.id.mo_item_recommend_menu, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));

        // 根据不同的类型来加载不同的图片和视频组件
        if (recommonBean.getType() != null && recommonBean.getType().trim().length() > 0) {
            // type is parsed as an int and chooses the media: 1 shows pictures, 2 an audio cover,
            // 3 a video cover, and any other value hides all three media views.
            int typeFlag = Integer.valueOf(recommonBean.getType()); // 根据type之类求得种类是什么
            GridLayout secondGridLayout = ((GridLayout)holder.getView(R.id.mo_item_recommend_second_rl)); // 获得GridLayout组件
            // Clears pictures left in this recycled row by a previous item before showPicture adds
            // the new ones.
            secondGridLayout.removeAllViewsInLayout(); // 移除GridLayout的子组件
            RelativeLayout audioRelativeLayout = ((RelativeLayout)holder.getView(R.id.mo_item_recommend_second_rl_audio));
            RelativeLayout videoRelateLayout = ((RelativeLayout)holder.getView(R.id.mo_item_recommend_second_rl_video));

            switch (typeFlag) { // 根据不同的type加载不同类型的组件(图片，音频和视频)
                case 1: // 显示gridlayout图片
                    audioRelativeLayout.setVisibility(View.GONE);
                    videoRelateLayout.setVisibility(View.GONE);
                    secondGridLayout.setVisibility(View.VISIBLE);
                    MoRecycleViewShowUtil.getInstance().showPicture(activity, secondGridLayout, recommonBean, 2); // 显示多张图片
                    break;
                case 2: // 显示音频
                    audioRelativeLayout.setVisibility(View.VISIBLE);
                    videoRelateLayout.setVisibility(View.GONE);
                    secondGridLayout.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) holder.getView(R.id.mo_item_recommend_second_rl_audio_fengmian);
                    MoRecycleViewShowUtil.getInstance().showAudio(activity, imageView, recommonBean, 2); // 显示音频封面
                    break;
                case 3: // 显示视频
                    videoRelateLayout.setVisibility(View.VISIBLE);
                    audioRelativeLayout.setVisibility(View.GONE);
                    secondGridLayout.setVisibility(View.GONE);
                    ImageView imageView3 = (ImageView) holder.getView(R.id.mo_item_recommend_second_rl_video_fengmian);
                    MoRecycleViewShowUtil.getInstance().showVideo(activity, imageView3, recommonBean, 2); // 显示视频封面
                    break;
                default: // 都不符合则不显示组件
                    secondGridLayout.setVisibility(View.GONE);
                    audioRelativeLayout.setVisibility(View.GONE);
                    videoRelateLayout.setVisibility(View.GONE);
                    break;
            }
        }

        RelativeLayout thirdRelativeLayout = ((RelativeLayout)holder.getView(R.id.mo_item_recommend_third_rl));
        // The text block is hidden when content is null or empty, but setShowAllText below is
        // still called with that content.
        if (recommonBean.getContent() == null || recommonBean.getContent().length() <= 0) // 如果正文没有文字则把正文文字布局隐藏
            thirdRelativeLayout.setVisibility(View.GONE);
        else
            thirdRelativeLayout.setVisibility(View.VISIBLE);
        // Text longer than 3 lines is cut off with an ellipsis. A click on it opens the detail
        // screen with the whole bean passed as an intent extra.
        holder.setShowAllText(R.id.mo_item_recommend_content, recommonBean.getContent(), 3, // 此处修改显示多少行字符后打省略号
                new OnTextViewClickListener() { // 点击后打开详情页
                    @Override
                    public void onClicked() {
                        Intent intent  = new Intent(activity, MoDetailNewActivity.class);
                        intent.putExtra("DETAIL", recommonBean); // 将子项recommonbean列表数据放入intent
                        activity.startActivity(intent);
                    }
                });

        // The share block is shown only when extend_type, extend_data and its title are all
        // present; otherwise it is hidden.
        if (recommonBean.getExtend_type() != null && recommonBean.getExtend_data() != null && recommonBean.getExtend_data().getTitle() != null) { // 第三方
            holder.getView(R.id.mo_item_recommend_fourth_rl).setVisibility(View.VISIBLE);

            // 渲染第三方的图标
            String iconUrl = MoGetInfoFromList.getInstance().getIconUrl(recommonBean.getExtend_type(), moShareIconBeanList);
            // The icon URL comes from the icon list fetched before the first feed load, matched by
            // extend_type.
            AppCompatImageView appCompatImageView = (AppCompatImageView)holder.getView(R.id.mo_item_recommend_weibo_icon);
            appCompatImageView.setAdjustViewBounds(true); // 防止变形重要一步
            appCompatImageView.setMaxHeight(MoDisplayUtil.dip2px(context, 40)); // 不能用px
            appCompatImageView.setMinimumHeight(MoDisplayUtil.dip2px(context, 40));
            appCompatImageView.setMaxWidth(MoDisplayUtil.dip2px(context, 40));
            appCompatImageView.setMinimumWidth(MoDisplayUtil.dip2px(context, 40));
            Picasso.get().load(iconUrl).into((AppCompatImageView)holder.getView(R.id.mo_item_recommend_weibo_icon));

            holder.setText(R.id.mo_item_recommend_weibo_text, recommonBean.getExtend_data().getTitle()); // 第三方分享的标题

            holder.setAppCompatImageSize(R.id.mo_item_recommend_weibo_location_icon, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24)); // 注意设置AppCompatImageSize
        } else {
            holder.getView(R.id.mo_item_recommend_fourth_rl).setVisibility(View.GONE);
        }

        // create_time is converted by MoTimeUtil into the text shown in the row.
        holder.setText(R.id.mo_item_recommend_time_text, MoTimeUtil.getChangedTime(recommonBean.getCreate_time()));

        holder.setAppCompatImageSize(R.id.mo_item_recommend_commnet_icon, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));
        holder.setText(R.id.mo_item_recommend_commnet_text, recommonBean.getComment_count() + ""); // 设置评论的数字

        holder.setAppCompatImageSize(R.id.mo_item_recommend_red_heart_icon, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));

        // is_like is tested with contains("1"), the same test the heart listeners use, so the icon
        // color and the action of the next tap agree.
        if (recommonBean.getIs_like().contains("1")) { // 不同点赞状态的图标显示不同颜色的
            ((AppCompatImageView)holder.getView(R.id.mo_item_recommend_red_heart_icon)).setImageResource(R.drawable.mo_ic_fill_heart_red);
        } else {
            ((AppCompatImageView)holder.getView(R.id.mo_item_recommend_red_heart_icon)).setImageResource(R.drawable.mo_ic_fill_heart_black);
        }
        holder.setText(R.id.mo_item_recommend_red_heart_text, recommonBean.getLike_count() + ""); // 设置点赞的数字
    }

    /**
     * Sends one feed request with limit 10 and a fresh shared callback. What happens to the result
     * depends on the flags the caller set beforehand. The request carries only the limit, with no
     * offset or cursor.
     */
    private void initData() {
        RequestCallBack requestCallBack = initRequestCallback();
        HttpRequest httpRequest = new HttpRequest(getContext());
        HashMap<String, String> requestMap = new HashMap<>(1);
        requestMap.put("limit", eachTimeSize);
        httpRequest.OkHttpGetJson(MyApplication.RANDOM_RECOMMEND_URL, requestMap, requestCallBack);// 推荐页面
    }

    /*
    注：防止内存泄漏，需要手动解除adapter引用
    */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView builds a new adapter every time the view is created, so detaching this one
        // loses nothing when the view is recreated.
        mRecy.setAdapter(null);
    }

    /**
     * 该方法的主要作用有三：<br>
     * 1) 判断是否是是自己<br>
     * 2) 判断对方是否已在好友列表中<br>
     * 3) 然后返回check的结果(布尔型)
     *
     * @param checkSelf   是否检查该人员的user_id和当前用户是同一个（好友不能是自己，临时聊天不能是自己）
     * @param checkRoster 是否检查该人员在roster(即好友列表)中
     * @param roster 要检查的人员实体
     * @return true表示check通过，否则表示没有通过check（用户此时可直接return）
     */
    private boolean checkValidForTempChat(boolean checkSelf, boolean checkRoster, RosterElementEntity roster)
    {
        // 好友不能是自己，临时聊天不能是自己
        if(checkSelf && roster.getUser_uid().equals(MyApplication.getInstance(activity).getIMClientManager()
                .getLocalUserInfo().getUser_uid()))
        {
            // The self-check compares the person's uid with the logged-in user's uid. The toast
            // warns the user, and returning false tells the caller to stop.
            WidgetUtils.showToastLong(activity, activity.getString(R.string.sns_friend_info_form_tempchat_self_tip)
                    , WidgetUtils.ToastType.WARN);
            return false;
        }
        // 添加好友前须保证对方不在好友列表中
        if(checkRoster && MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider()
                .isUserInRoster(roster.getUser_uid()))
        {
            // The person's nickname is formatted into the warning text.
            WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_tempchat_hasadd_tip)
                    , roster.getNickname())
                    , WidgetUtils.ToastType.WARN);
            return false;
        }

        return true;
    }

    /**
     * Per-row action menu with four actions plus cancel. Its layout and container ids are passed
     * to the base class, and initContentViewComponents, overridden here, binds the buttons.
     */
    private class ProfileAvatarChangePopWindow4 extends ChoiceItemPopWindow
    {
        public ProfileAvatarChangePopWindow4(Activity cxt, View.OnClickListener itemsOnClick) {
            super(cxt, itemsOnClick, R.layout.main_more_recommend_item_dialog, R.id.main_more_change_avatar_dialog_pop_layout2);
        }

    @Override
    protected void initContentViewComponents(View contentView)
    {
        // Each action button gets mItemsOnClick from the base class, the listener that switches on
        // the button id. Cancel gets the base class's own cancel listener.
        btn_go_home = (Button) contentView.findViewById(R.id.main_more_recommend_item_dialog_go_homepage);
        btn_add_friend = (Button) contentView.findViewById(R.id.main_more_recommend_item_dialog_add_friend);
        btn_send_message = (Button) contentView.findViewById(R.id.main_more_recommend_item_dialog_send_message);
        btn_complain = (Button) contentView.findViewById(R.id.main_more_recommend_item_dialog_jubao);
        btn_cancel = (Button) contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);

        // 设置按钮文本
        btn_go_home.setText(getString(R.string.moyu_recommend_item_into_homepage));
        btn_add_friend.setText(getString(R.string.moyu_recommend_item_add_friend));
        btn_send_message.setText(getString(R.string.moyu_recommend_item_send_message));
        btn_complain.setText(getString(R.string.moyu_recommend_item_jubao));

        btn_cancel.setOnClickListener(createCancelClickListener());

        // 设置按钮监听
        btn_go_home.setOnClickListener(mItemsOnClick);
        btn_add_friend.setOnClickListener(mItemsOnClick);
        btn_send_message.setOnClickListener(mItemsOnClick);
        btn_complain.setOnClickListener(mItemsOnClick);
    }

    /**
     * These button fields are assigned in initContentViewComponents.
     */
    private Button btn_go_home;
    private Button btn_add_friend;
    private Button btn_send_message;
    private Button btn_complain;
    private Button btn_cancel;
}

    /**
     * Share-link menu that reuses the avatar-change dialog layout. Its take_photo button is
     * relabeled as copy link and its pick_photo button as open in browser.
     */
    private class ProfileAvatarChangePopWindow extends ChoiceItemPopWindow
    {
    public ProfileAvatarChangePopWindow(Activity cxt, View.OnClickListener itemsOnClick) {
        super(cxt, itemsOnClick, R.layout.main_more_change_avatar_dialog, R.id.main_more_change_avatar_dialog_pop_layout);
    }

    @Override
    protected void initContentViewComponents(View contentView)
    {
        // These ids must match the cases in the share listener, where take_photo copies and
        // pick_photo opens the browser.
        btn_copy_url = (Button) contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo);
        btn_jump_to_browser = (Button) contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo);
        btn_cancel = (Button) contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);
        btn_copy_url.setText(getString(R.string.moyu_recommend_weibo_copy_url));
        btn_jump_to_browser.setText(getString(R.string.moyu_recommend_weibo_jump));

        btn_cancel.setOnClickListener(createCancelClickListener());

        btn_copy_url.setOnClickListener(mItemsOnClick);
        btn_jump_to_browser.setOnClickListener(mItemsOnClick);
    }
    /**
     * These button fields are assigned in initContentViewComponents.
     */
    private Button btn_copy_url;
    private Button btn_jump_to_browser;
    private Button btn_cancel;
}
}

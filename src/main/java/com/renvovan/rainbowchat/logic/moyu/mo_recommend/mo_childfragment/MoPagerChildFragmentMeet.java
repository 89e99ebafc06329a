/*
 * Shows a two-column grid of recommended users fetched from the server, with tag buttons that
 * filter by sex, pull-to-refresh, load-more and a tap-to-retry tip. Each fetch sets a mode flag
 * (firstTimeLoad, downRefresh or upLoadMore), builds a fresh MoQueryEventManager, and runs a
 * MoQueryDataWorder with userId, maleForInit and onlineStatusForInit. All fetches except the first
 * load in initView also arm a 60-second timeout through TimeHandler. The manager's callbacks and
 * the timeout handler read the shared flags to decide whether to replace or append the list, which
 * tip to show and which indicator to close, then clear them.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_childfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter.MoRecommendAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter.MoRecommendViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_common.MoQueryDataWorder;
import com.renvovan.rainbowchat.logic.moyu.mo_common.MoQueryEventManager;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRosterElementEntity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_basefragment.MoBaseFragment;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_recycleview.SpaceItemDecoration;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshLayout;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshListener;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @description 推荐列表[遇见]
 */
public class MoPagerChildFragmentMeet extends MoBaseFragment implements View.OnClickListener {

    private RecyclerView mRecy;
    private TextView tagAll, tagFemale, tagMale;
    private ProgressBar progressbar;
    private TextView tipTextView;

    private Context context;

    private List<MoRosterElementEntity> datas;
    private MoRecommendAdapter<MoRosterElementEntity> moRosterElementEntityAdapter;
    /**
     * Bundle key under which newInstance stores the from value.
     */
    private static final String ARG_FROM = "arg_from";
    private MaterialRefreshLayout refresh;
    /**
     * Callbacks for the most recent request; a new instance replaces it before each fetch.
     */
    private MoQueryEventManager moQueryEventManager;
    /**
     * Delivers the what=1 timeout message that stopLoading schedules.
     */
    private TimeHandler timeHandler;
    /**
     * Delay in milliseconds for every stopLoading call: 60000 ms is one minute, matching the
     * loading tip text.
     */
    private long timeOut = 60000;
    /**
     * 初始展示所有user头像数据
     */
    private String onlineStatusForInit = "-1";
    /**
     * Sex filter sent as the second query argument: "-1" for all, "1" after the male tag, "0"
     * after the female tag; pull-to-refresh and load-more reuse whatever value it holds.
     */
    private String maleForInit = "-1";
    /**
     * Read from PreferencesToolkits at first load, on retry and on each tag click; refresh and
     * load-more send the value last read.
     */
    private String userId;

    /**
     * upLoadMore is set by load-more; a successful result is appended to the adapter and the
     * footer indicator is closed.
     */
    private boolean upLoadMore = false;
    /**
     * Set by pull-to-refresh; a successful result replaces the list and finishRefresh closes the
     * indicator.
     */
    private boolean downRefresh = false;
    /**
     * Set by the first load, retry and tag clicks; on success the result replaces the list, on
     * failure the retry prompt is shown and the grid is hidden.
     */
    private boolean firstTimeLoad = false;
    /**
     * Built in initView with the avatar save directory plus a trailing slash.
     */
    private AsyncBitmapLoader asyncLoader = null;

    /**
     * Stores from in the fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static MoPagerChildFragmentMeet newInstance(int from) {
        Bundle args = new Bundle();
        args.putInt(ARG_FROM, from);
        MoPagerChildFragmentMeet fragment = new MoPagerChildFragmentMeet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for sp2px sizing, avatar URLs and toasts in the callbacks.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mo_fragment_pager2, container, false);
        // initView also starts the first request, so loading begins as soon as the view is
        // inflated.
        initView(view, getContext());
        return view;

    }

    /**
     * 加载超时后的操作
     *
     * @param time 毫秒级
     */
    private void stopLoading(long time) {
        // Cancels any pending timeout first, so only the newest request's timer can fire; e.g. a
        // refresh 30 s after a tag click restarts the full 60 s.
        timeHandler.removeMessages(1);
        timeHandler.sendEmptyMessageDelayed(1, time);
    }

    private void initView(View view, Context context) {

        asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context) + "/");

        mRecy = (RecyclerView) view.findViewById(R.id.recy);
        // Zero spacing between grid cells.
        SpaceItemDecoration space = new SpaceItemDecoration(0);
        mRecy.addItemDecoration(space);

        refresh = (MaterialRefreshLayout) view.findViewById(R.id.refresh);

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // 提示view
        tipTextView = (TextView) view.findViewById(R.id.tips);
        // Stays visible until a response arrives; clicking it re-runs the initial query.
        tipTextView.setText("正在加载中~~~ \n 一分钟没有反应，请点击此处重试");
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击重试");
                // 若刷新失败
                firstTimeLoad = true;
                // The user id is read again before the query, so the retry sends the currently
                // stored value.
                moQueryEventManager = getMoQueryEventManager();
                userId = PreferencesToolkits.getUserId(activity);
                // 启动加载超时后的操作，提示刷新失败，请点击重试
                stopLoading(timeOut);
                // 重新加载数据
                MoQueryDataWorder moQueryDataWorder = new MoQueryDataWorder(getContext(), moQueryEventManager);
                // Retries with the current sex filter, so a failed female-tag load retries female
                // results.
                moQueryDataWorder.execute(userId, maleForInit, onlineStatusForInit);
            }
        });
        // 加载超时后的操作
        timeHandler = new TimeHandler();

        LinearLayout tag_ly = (LinearLayout) view.findViewById(R.id.tag_ly);
        tag_ly.setVisibility(View.VISIBLE);
        tagAll = (TextView) view.findViewById(R.id.mo_item_tagview_all);
        tagAll.setText(getString(R.string.moyu_recommend_meet_all));
        // The "all" tag starts highlighted, matching the initial "-1" filter.
        tagAll.setBackgroundResource(R.drawable.mo_round_orange_corner_bg);
        tagMale = (TextView) view.findViewById(R.id.mo_item_tagview_male);
        tagMale.setText(getString(R.string.moyu_recommend_meet_male));
        tagFemale = (TextView) view.findViewById(R.id.mo_item_tagview_female);
        tagFemale.setText(getString(R.string.moyu_recommend_meet_female));

        tagAll.setOnClickListener(this);
        tagFemale.setOnClickListener(this);
        tagMale.setOnClickListener(this);

        moRosterElementEntityAdapter = initAdapter();
        // Two columns; setMoItemData sizes each avatar to half the screen width to fill one
        // column.
        mRecy.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecy.setAdapter(moRosterElementEntityAdapter);

        // refresh设置
        refreshSetting();

        // 请求默认全部数据上来
        firstTimeLoad = true;
        moQueryEventManager = getMoQueryEventManager();
        // stopLoading is not called for this first load, so no timeout is armed here; the loading
        // tip stays until a callback replaces it.
        userId = PreferencesToolkits.getUserId(getContext());
        // 加载第一次数据
        MoQueryDataWorder moQueryDataWorder = new MoQueryDataWorder(getContext(), moQueryEventManager);
        moQueryDataWorder.execute(userId, maleForInit, onlineStatusForInit);

    }

    /**
     * Builds a fresh callback object for one request. query receives the three execute arguments
     * in order (user id, sex filter, online status) and passes them to HttpRestHelper; the other
     * callbacks update the UI according to the mode flags.
     */
    private MoQueryEventManager getMoQueryEventManager() {
        return new MoQueryEventManager() {
            @Override
            public DataFromServer query(Context context, String... obj) {
                String userId = obj[0];
                String male = obj[1];
                String onlineStatus = obj[2];
                return HttpRestHelper.submitGetRandomFindFriendsToServer(userId, male, onlineStatus);
            }

            @Override
            public void noSuccessOnPostExecuteImpl(Object dataFromServer) {
                System.out.println("20201018获取数据失败");
                progressbar.setVisibility(View.GONE);
                // 请求第一次、或者下拉刷新失败
                if (firstTimeLoad || downRefresh) {
                    // A failed first load shows the retry prompt and hides the grid; a failed
                    // pull-to-refresh only closes its indicator and keeps the current list
                    // visible.
                    if(firstTimeLoad) {
                        firstTimeLoad = false;
                        tipTextView.setText("获取数据失败，点击此处重试");
                        tipTextView.setVisibility(View.VISIBLE);
                        mRecy.setVisibility(View.GONE);
                    }
                    if(downRefresh) {
                        refresh.finishRefresh();
                        downRefresh = false;
                    }

                }
                // 请求更多数据失败
                if (upLoadMore) {
                    // A failed load-more keeps the shown items and only closes the footer
                    // indicator.
                    upLoadMore = false;
                    refresh.finishRefreshLoadMore();
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Object dataFromServer) {

                // Posts the UI work through the activity; runOnUiThread runs it at once if the
                // caller is already on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);

                        // The body is accepted only as a JSON array of objects whose last value is
                        // a string: it must contain [{" and "}].
                        if (((String) dataFromServer).contains("[{\"") && ((String) dataFromServer).contains("\"}]")) {
                            int start = ((String) dataFromServer).indexOf("[{\"");
                            int end = ((String) dataFromServer).lastIndexOf("\"}]");

                            // Both markers must sit at the very ends; e.g. [{"a":"b"}] has length
                            // 11 and its last "}] starts at index 8, so 8 + 3 = 11 passes, while
                            // any leading or trailing text fails.
                            if (start == 0 && end + 3 == ((String) dataFromServer).length()) {
                                JsonArray tArray = new JsonParser().parse((String) dataFromServer).getAsJsonArray();
                                List<MoRosterElementEntity> list = JsonUtil.ListFromJsonArray(tArray, MoRosterElementEntity.class);
                                if (list != null && list.size() > 0) {
                                    tipTextView.setVisibility(View.GONE);
                                    mRecy.setVisibility(View.VISIBLE);
                                    // A first load or refresh replaces the whole list with the new
                                    // items.
                                    if (downRefresh || firstTimeLoad) {
                                        firstTimeLoad = false;
                                        moRosterElementEntityAdapter.setDatas(list);
                                    }
                                    // Load-more appends the new items below the existing ones.
                                    if (upLoadMore) {
                                        moRosterElementEntityAdapter.addDatas(list);
                                    }
                                    // 没有获取到有效数据
                                } else {
                                    // An empty or null list hides the grid even on load-more, so
                                    // the tip replaces the items already shown.
                                    System.out.println("获取[遇见]数据异常");
                                    tipTextView.setVisibility(View.VISIBLE);
                                    tipTextView.setText("获取数据为空，请稍后再试！");
                                    mRecy.setVisibility(View.GONE);
                                }
                                // 解析不出来数据
                            } else {
                                // The markers were found but not at the very start and end, so the
                                // body is not parsed.
                                System.out.println("获取[遇见]数据异常");
                                tipTextView.setVisibility(View.VISIBLE);
                                tipTextView.setText("解析数据异常，请点击再试！");
                                mRecy.setVisibility(View.GONE);
                            }
                            // 根本不是期望的数据
                        } else {
                            System.out.println("获取[遇见]数据异常");
                            tipTextView.setVisibility(View.VISIBLE);
                            tipTextView.setText("解析数据异常，请点击再试！");
                            mRecy.setVisibility(View.GONE);
                        }
                        // Cleared on every success path, so a timeout that fires later is not
                        // treated as a failed first load and leaves the grid in place.
                        firstTimeLoad = false;
                        // 若是下拉刷新的才需关闭刷新标识
                        if (downRefresh) {
                            refresh.finishRefresh();
                            downRefresh = false;
                        }
                        // 若是上拉加载更多的才需关闭加载标识
                        if (upLoadMore) {
                            refresh.finishRefreshLoadMore();
                            upLoadMore = false;
                        }
                    }
                });
            }

            @Override
            public void onException(String exception) {
                // Shows the exception text as a toast, then handles the flags the same way as a
                // non-success result, but leaves the progress bar unchanged.
                Toast.makeText(context, exception, Toast.LENGTH_SHORT).show();
                // 请求第一次或下拉刷新失败
                if (firstTimeLoad || downRefresh) {
                    if(firstTimeLoad) {
                        firstTimeLoad = false;
                        tipTextView.setText("获取数据失败，点击此处重试");
                        tipTextView.setVisibility(View.VISIBLE);
                        mRecy.setVisibility(View.GONE);
                    }
                    if(downRefresh) {
                        refresh.finishRefresh();
                        downRefresh = false;
                    }

                }
                // 请求更多数据失败
                if (upLoadMore) {
                    upLoadMore = false;
                    refresh.finishRefreshLoadMore();
                }
            }
        };
    }

    /**
     * Pull-to-refresh and load-more both resend the current userId, sex filter and online status;
     * only the mode flag differs, and it decides replace versus append on success.
     */
    private void refreshSetting() {
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {

                downRefresh = true;
                moQueryEventManager = getMoQueryEventManager();
                // 启动加载超时后的操作，提示刷新失败，请点击重试
                stopLoading(timeOut);
                // 重新加载数据
                MoQueryDataWorder moQueryDataWorder = new MoQueryDataWorder(getContext(), moQueryEventManager);
                moQueryDataWorder.execute(userId, maleForInit, onlineStatusForInit);

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {

                upLoadMore = true;
                moQueryEventManager = getMoQueryEventManager();
                // 启动加载超时后的操作，提示刷新失败，请点击重试
                stopLoading(timeOut);
                // 加载更多数据
                MoQueryDataWorder moQueryDataWorder = new MoQueryDataWorder(getContext(), moQueryEventManager);
                moQueryDataWorder.execute(userId, maleForInit, onlineStatusForInit);
            }
        });
    }

    /**
     * Builds the grid adapter with mo_item_meet rows; convert fills each row and sets its click
     * targets again on every bind, replacing the listeners from the row's previous item.
     */
    private MoRecommendAdapter initAdapter() {

        // datas is passed as the adapter's starting list.
        return new MoRecommendAdapter<MoRosterElementEntity>(getActivity(), datas, R.layout.mo_item_meet) {
            @Override
            public void convert(MoRecommendViewHolder holder, MoRosterElementEntity moRosterElementEntity, int position) {

                // 添加数据
                setMoItemData(holder, moRosterElementEntity);

                // 点击头像进入详情, 添加点击事件
                holder.getView(R.id.mo_item_meet_avatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the tapped user by uid; tapping the nickname below does the
                        // same.
                        new QueryFriendInfo(activity).execute(false, null, moRosterElementEntity.getUser_uid());
                    }
                });
                // 点击昵称进入详情
                holder.getView(R.id.mo_item_meet_nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new QueryFriendInfo(activity).execute(false, null, moRosterElementEntity.getUser_uid());
                    }
                });

                // 点击加好友，弹出发送好友请求的对话框
                holder.getView(R.id.add_frined_ry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the signed-in user's info to pass its friend limit to the
                        // add-friend dialog.
                        final RosterElementEntity userInfo = MyApplication.getInstance(activity)
                                .getIMClientManager().getLocalUserInfo();
                        // Falls back to "1" when no local user info is available.
                        int maxFrin = CommonUtils.getIntValue(userInfo == null ? "1" : userInfo.getMaxFriend());
                        FriendInfoActivity.sendAddFriendRequestWidthDialog(activity, moRosterElementEntity.getUser_uid(), moRosterElementEntity.getNickname(), maxFrin);

                    }
                });

            }

            // Both overrides delegate unchanged to the base adapter.
            @Override
            public MoRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(MoRecommendViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };

    }

    /**
     * Fills one row from a MoRosterElementEntity: shortened nickname, sex icon, plus icon, a
     * square avatar half the screen wide, and a server avatar only when the stored file name
     * passes the format check.
     */
    private void setMoItemData(MoRecommendViewHolder holder, MoRosterElementEntity moRosterElementEntityBean) {

        // 昵称
        String nickname = moRosterElementEntityBean.getNickname();
        // Names longer than 8 chars are trimmed and then cut to at most 8, e.g. "  abcdefghij"
        // becomes "abcdefgh"; names of 8 chars or fewer are shown untrimmed.
        holder.setText(R.id.mo_item_meet_nickname, nickname.length() > 8 ? nickname.trim().substring(0, Math.min(8, nickname.trim().length())) : nickname);
        // 性别
        holder.setAppCompatImageSize(R.id.mo_item_meet_sex_icon, MoDisplayUtil.sp2px(context, 16), MoDisplayUtil.sp2px(context, 16));
        // Any sex value containing "1" shows the male icon; every other value, including "0",
        // shows the female icon.
        if (moRosterElementEntityBean.getUser_sex().contains("1")) {
            holder.setImageResource(R.id.mo_item_meet_sex_icon, R.drawable.mo_ic_man_blue);
        } else {
            holder.setImageResource(R.id.mo_item_meet_sex_icon, R.drawable.mo_ic_female_orange);
        }
        // 中间的加
        ImageView moItemMeetAddIcon = (ImageView) holder.getView(R.id.mo_item_meet_add_icon);
        moItemMeetAddIcon.setImageResource(R.drawable.mo_ic_plus_orange);
        // Draws the plus icon above its sibling views in the same parent.
        moItemMeetAddIcon.bringToFront();
        // 头像
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // E.g. a 1080 px wide screen gives 540 x 540 avatars, one per grid column.
        int width = dm.widthPixels / 2;
        holder.setImageSize(R.id.mo_item_meet_avatar, width, width);
        // The default picture is set first, so it stays whenever the checks below fail and it
        // replaces whatever a recycled row showed before.
        Picasso.get().load(R.drawable.default_avatar_720_720).into((ImageView) holder.getView(R.id.mo_item_meet_avatar));
        // 利用图片工具类加载网络图片
        if (moRosterElementEntityBean.getUserAvatarFileName() != null && !moRosterElementEntityBean.getUserAvatarFileName().trim().equals("")) {
            ImageView avatarView = (ImageView) holder.getView(R.id.mo_item_meet_avatar);
            // 头像文件名格式符合要求时，才从服务端加载头像
            if ((moRosterElementEntityBean.getUserAvatarFileName().length() == 43) && (moRosterElementEntityBean.getUserAvatarFileName().contains("_")) && (moRosterElementEntityBean.getUserAvatarFileName().contains(".jpg")) && Build.VERSION.SDK_INT >= 21) {

                // Reached only for a 43-character name containing "_" and ".jpg" on API 21 or
                // newer, the level that added Context.getDrawable(int); the URL is built from the
                // user's uid, not the file name, and the default avatar shows while loading and on
                // error.
                Picasso.get()
                        .load(AvatarHelper.getUserAvatarDownloadURL(context, moRosterElementEntityBean.getUser_uid()))
                        .placeholder(activity.getDrawable(R.drawable.default_avatar_720_720))
                        .error(activity.getDrawable(R.drawable.default_avatar_720_720))
                        .into((ImageView) holder.getView(R.id.mo_item_meet_avatar));

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the RecyclerView releases its item views when the fragment view
        // is destroyed.
        mRecy.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Each tag highlights itself, clears the other two, sets maleForInit and runs the query as
        // a first load, so the result replaces the current list.
        switch (v.getId()) {
            case R.id.mo_item_tagview_all:
                tagAll.setBackgroundResource(R.drawable.mo_round_orange_corner_bg);
                tagFemale.setBackgroundResource(R.color.transparent);
                tagMale.setBackgroundResource(R.color.transparent);
                firstTimeLoad = true;
                maleForInit = "-1";
                moQueryEventManager = getMoQueryEventManager();
                userId = PreferencesToolkits.getUserId(getContext());
                // 启动加载超时后的操作，提示刷新失败，请点击重试
                stopLoading(timeOut);
                // 加载第一次数据
                MoQueryDataWorder moQueryDataWorder = new MoQueryDataWorder(getContext(), moQueryEventManager);
                moQueryDataWorder.execute(userId, maleForInit, onlineStatusForInit);
                break;
            case R.id.mo_item_tagview_male:
                tagMale.setBackgroundResource(R.drawable.mo_round_orange_corner_bg);
                tagFemale.setBackgroundResource(R.color.transparent);
                tagAll.setBackgroundResource(R.color.transparent);
                firstTimeLoad = true;
                // The male tag sends "1" as the sex filter.
                maleForInit = "1";
                moQueryEventManager = getMoQueryEventManager();
                userId = PreferencesToolkits.getUserId(getContext());
                // 启动加载超时后的操作，提示刷新失败，请点击重试
                stopLoading(timeOut);
                // 加载第一次数据
                MoQueryDataWorder moQueryDataWorder1 = new MoQueryDataWorder(getContext(), moQueryEventManager);
                moQueryDataWorder1.execute(userId, maleForInit, onlineStatusForInit);
                break;
            case R.id.mo_item_tagview_female:
                tagFemale.setBackgroundResource(R.drawable.mo_round_orange_corner_bg);
                tagAll.setBackgroundResource(R.color.transparent);
                tagMale.setBackgroundResource(R.color.transparent);
                firstTimeLoad = true;
                // The female tag sends "0" as the sex filter.
                maleForInit = "0";
                moQueryEventManager = getMoQueryEventManager();
                userId = PreferencesToolkits.getUserId(getContext());
                // 启动加载超时后的操作，提示刷新失败，请点击重试
                stopLoading(timeOut);
                // 加载第一次数据
                MoQueryDataWorder moQueryDataWorder2 = new MoQueryDataWorder(getContext(), moQueryEventManager);
                moQueryDataWorder2.execute(userId, maleForInit, onlineStatusForInit);
                break;
        }
    }

    // 计时类
    public class TimeHandler extends Handler {

        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what=1 is handled, the message stopLoading sends.
            if (msg.what == 1) {
                // 加载超时，结束加载状态
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        // 请求第一次数据或下拉刷新失败
                        if (firstTimeLoad || downRefresh) {
                            if(firstTimeLoad) {
                                firstTimeLoad = false;
                                tipTextView.setText("获取数据失败，点击此处重试");
                                tipTextView.setVisibility(View.VISIBLE);
                                mRecy.setVisibility(View.GONE);
                            }
                            if(downRefresh) {
                                refresh.finishRefresh();
                                downRefresh = false;
                            }
                        }
                        // 请求更多数据失败
                        if (upLoadMore) {
                            upLoadMore = false;
                            refresh.finishRefreshLoadMore();
                        }
                    }
                });
            }
        }
    }

}

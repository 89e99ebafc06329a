/*
 * Shows a paged feed of recommended posts, filtered by a horizontal row of tag chips, with
 * pull-to-refresh and load-more. initView fills the tag row through initTagList and fetches the
 * extension-icon config through getIconResource; when that config arrives, it loads page 1 through
 * initData. Each feed response is applied on the UI thread by the callback from
 * initRequestCallback. The shared fields page, currentTags, firstTimeLoading, downLoading,
 * upShowMore and alreadyGetAll decide whether a response replaces or extends the list and whether
 * more pages are requested. Rows are bound by setMoItemData, carry per-row popup menus, and toggle
 * likes through dianzan, which redHeartLock guards.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter.MoRecommendAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter.MoRecommendViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRecommendBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoShareIconBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.ResponseTag;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.TabBean;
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
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_recycleview.MoRecycleView;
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
 * Uses the inherited activity field for popups, toasts, runOnUiThread and intents, and the context
 * field captured in onCreate for dp conversions and avatar URLs.
 */
public class MoPagerChildFragmentNew extends MoBaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores its int argument.
     */
    private static final String ARG_FROM = "arg_from";
    private Context context;

    private RecyclerView mRecy;
    private MaterialRefreshLayout refresh;
    /**
     * Backing list handed to the recommend adapter; dianzan writes an updated bean back into it at
     * the row position captured during binding.
     */
    private List<MoRecommendBean> datas = new ArrayList<>();
    private MoRecommendAdapter<MoRecommendBean> moRecommendAdapter;

    private ProgressBar progressbar;
    private TextView tipTextView;

    private LinearLayout tagLy;
    /**
     * Display width in pixels, read once in initView from the default display's metrics.
     */
    private int screenWidth;

    private MoRecycleView moRecycleView;
    /**
     * Chip data whose entry 0 is the synthetic "all" tab once initTagList succeeds; initTagList
     * replaces this field with a new list rather than mutating it.
     */
    private List<TabBean> tagList = new ArrayList<>();
    private MoCommonAdapter<TabBean> moCommonAdapter;

    private ProfileAvatarChangePopWindow menuWindow = null;// 链接操作弹出框
    private ProfileAvatarChangePopWindow4 menuWindow4 = null;// 动态条目菜单弹出框
    /**
     * When true, the next feed response replaces the whole list and, on failure, swaps in an error
     * tip; set by initView and by every tag click.
     */
    private boolean firstTimeLoading = false;
    /**
     * True while a pull-to-refresh request is pending; the response replaces the list and must
     * call finishRefresh to stop the spinner.
     */
    private boolean downLoading = false;
    /**
     * True while a load-more request is pending; the response is appended, and on failure page is
     * decremented so the same page is asked for again.
     */
    private boolean upShowMore = false;
    /**
     * Page size sent as the size parameter and parsed back to an int to detect the last page: a
     * response shorter than this marks alreadyGetAll.
     */
    private static String eachTimeSize = "10";

    /**
     * Null means the "all" tab is selected and no tag parameter is sent; otherwise holds the
     * selected tag's id.
     */
    private String currentTags = null;
    /**
     * 1-based page number of the last requested feed page.
     */
    private int page = 1;
    /**
     * Set once a page comes back shorter than eachTimeSize; load-more then just closes its spinner
     * without sending a request, until a refresh or tag click clears it.
     */
    private boolean alreadyGetAll = false;

    /**
     * One flag for all rows: while any like request is in flight, taps on every heart are ignored;
     * both dianzan callbacks clear it.
     */
    private boolean redHeartLock = false;

    private AttachListPopupView2 attachListPopupView2;//点击向左延伸浮层样式浮层
    /**
     * Icon config filled by getIconResource and searched by extend_type in setMoItemData; it stays
     * empty until that request succeeds.
     */
    private List<MoShareIconBean> moShareIconBeanList = new ArrayList<>();

    /**
     * Stores from in the arguments bundle, so the value is restored with the fragment.
     */
    public static MoPagerChildFragmentNew newInstance(int from) {
        Bundle args = new Bundle();
        args.putInt(ARG_FROM, from);
        MoPagerChildFragmentNew fragment = new MoPagerChildFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so setMoItemData can do dp conversions and build avatar URLs.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.mo_fragment_pager, container, false);
        initView(view);
        return view;
    }

    /**
     * Order matters: the tag row is set up first, then the feed list is created hidden, and
     * getIconResource is called only after firstTimeLoading is true, so the first page's response
     * replaces the list.
     */
    private void initView(View view) {
        // Fills metrics from the activity's default display to get the width in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        tagLy = view.findViewById(R.id.test_ly);
        tagLy.setVisibility(View.VISIBLE);

        moRecycleView = view.findViewById(R.id.mo_recommend_view_tag_recycleview);
        // The adapter must exist before addTagCommonAdapterClickListener attaches its item
        // listener to it.
        moCommonAdapter = initCommonAdapter();
        addTagCommonAdapterClickListener();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        moRecycleView.setLayoutManager(mLayoutManager);
        moRecycleView.setAdapter(moCommonAdapter);
        // Asynchronous; the chip row stays empty until the tag request returns a non-empty list.
        initTagList();

        mRecy = view.findViewById(R.id.recy);
        refresh = view.findViewById(R.id.refresh);
        progressbar = view.findViewById(R.id.progressbar);
        tipTextView = view.findViewById(R.id.tips);
        // Stays visible until a non-empty page arrives; tapping it reruns getIconResource, which
        // reloads the icon config and then page 1.
        tipTextView.setText("正在加载中~~~ \n 一分钟没有反应，请点击此处重试");
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getIconResource();
            }
        });

        moRecommendAdapter = initMoRecommendAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecy.setLayoutManager(layoutManager);
        mRecy.setAdapter(moRecommendAdapter);
        // Hidden until initRequestCallback receives at least one item.
        mRecy.setVisibility(View.GONE);

        // Must be set before getIconResource so the eventual first response takes the replace path
        // in initRequestCallback.
        firstTimeLoading = true;
        getIconResource();
        refreshSetting();
    }

    /**
     * Hides the progress bar and wires the two gestures of the refresh layout to initData with the
     * shared paging state.
     */
    private void refreshSetting() {
        progressbar.setVisibility(View.GONE);
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts from page 1 and clears alreadyGetAll; downLoading makes the
                // response replace the list and stop the refresh spinner.
                downLoading = true;
                alreadyGetAll = false;
                page = 1;
                initData(page, currentTags);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Nothing is left to fetch, so only the load-more spinner is closed.
                if (alreadyGetAll) {
                    refresh.finishRefreshLoadMore();
                } else {
                    upShowMore = true;
                    // page is incremented before the request; the failure paths in
                    // initRequestCallback decrement it. For example, a failed load of page 3
                    // resets page to 2, so the next load-more asks for 3 again.
                    page++;
                    initData(page, currentTags);
                }
            }
        });
    }

    private MoRecommendAdapter<MoRecommendBean> initMoRecommendAdapter() {
        // Each row is bound by setMoItemData; the bean and position captured here are reused by
        // the row's click handlers and by dianzan.
        return new MoRecommendAdapter<MoRecommendBean>(getActivity(), datas, R.layout.mo_item_recommend) {
            @Override
            public void convert(MoRecommendViewHolder holder, final MoRecommendBean recommonBean, final int position) {
                setMoItemData(holder, recommonBean);

                holder.getView(R.id.mo_item_recommend_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new row menu is built on every tap; the action handler dismisses it
                        // before acting on the tapped button.
                        menuWindow4 = new ProfileAvatarChangePopWindow4(activity, new View.OnClickListener() {

                            public void onClick(View v) {


                                menuWindow4.dismiss();
                                switch (v.getId()) {
                                    case R.id.main_more_recommend_item_dialog_add_friend: {


                                        // The friend limit comes from the local user info; when
                                        // that is null, the string "1" is parsed as the fallback
                                        // limit.
                                        RosterElementEntity myinfo = MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo();
                                        int maxFriend = 1;
                                        if (myinfo == null) {
                                            maxFriend = CommonUtils.getIntValue("1");
                                        } else {
                                            maxFriend = CommonUtils.getIntValue(myinfo.getMaxFriend());
                                        }
                                        // Sends the friend request for this row's user through
                                        // FriendInfoActivity's dialog flow, passing the limit
                                        // computed above.
                                        FriendInfoActivity.sendAddFriendRequestWidthDialog(activity, recommonBean.getUser_uid(), recommonBean.getNickname(), maxFriend);

                                        break;
                                    }
                                    case R.id.main_more_recommend_item_dialog_go_homepage: {
                                        // Opens the user's circle page, passing uid, nickname and
                                        // sex as extras.
                                        Intent intent = new Intent(activity, MoQuanziActivity.class);
                                        intent.putExtra("USER_ID", recommonBean.getUser_uid());
                                        intent.putExtra("NICK_NAME", recommonBean.getNickname());
                                        intent.putExtra("SEX", recommonBean.getUser_sex());
                                        getActivity().startActivity(intent);

                                        break;
                                    }
                                    case R.id.main_more_recommend_item_dialog_send_message: {

                                        // A minimal roster entry with only uid and nickname is
                                        // enough for both the validity check and the chat intents
                                        // below.
                                        RosterElementEntity re = new RosterElementEntity();

                                        re.setUser_uid(recommonBean.getUser_uid());
                                        re.setNickname(recommonBean.getNickname());
                                        // Checks only the self case (checkInRoster is false):
                                        // chatting with yourself is refused with a toast, while
                                        // roster membership is handled just below.
                                        if (!checkValidForTempChat(true, false, re)) {
                                            break;
                                        }

                                        // A user already in the roster gets the normal chat
                                        // screen; anyone else gets a temporary chat opened with
                                        // their nickname.
                                        if (MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider() != null
                                                && MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(re.getUser_uid())) {
                                            startActivity(IntentFactory.createChatIntent(activity, re.getUser_uid()));
                                        } else {
                                            startActivity(IntentFactory.createTempChatIntent(activity, re.getUser_uid(), re.getNickname()));
                                        }

                                        break;
                                    }
                                    case R.id.main_more_recommend_item_dialog_jubao: {
                                        // Opens the report screen for this post, identified by its
                                        // feed id.
                                        Intent intent = new Intent(activity, MoJubaoActivity.class);
                                        intent.putExtra("FEED_ID", recommonBean.getFeed_id());
                                        getActivity().startActivity(intent);

                                        break;
                                    }
                                    case R.id.main_more_change_avatar_dialog_btn_cancel:
                                    default:
                                        break;
                                }


                            }
                        });

                        //显示窗口
                        menuWindow4.showAtLocation((View) activity.findViewById(R.id.mo_recommend_activity_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置


                    }
                });

                holder.getView(R.id.mo_item_recommend_avatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The avatar and the nickname run the same friend-info query for this
                        // row's user.
                        new QueryFriendInfo(activity).execute(false, null, recommonBean.getUser_uid());
                    }
                });

                holder.getView(R.id.mo_item_recommend_nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new QueryFriendInfo(activity).execute(false, null, recommonBean.getUser_uid());
                    }
                });

                // The heart text and icon views are captured so dianzan can update this row
                // directly, without rebinding it.
                final TextView redHeartText = (TextView) holder.getView(R.id.mo_item_recommend_red_heart_text);
                final AppCompatImageView redHeartImg = (AppCompatImageView) holder.getView(R.id.mo_item_recommend_red_heart_icon);
                holder.getView(R.id.mo_item_recommend_red_heart_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An is_like containing "1" means the post is already liked, so the tap
                        // sends an unlike (false); otherwise it sends a like.
                        if (!redHeartLock) {
                            redHeartLock = true;
                            if (recommonBean.getIs_like().contains("1")) {
                                dianzan(false, recommonBean.getFeed_id(), position, recommonBean, redHeartText, redHeartImg);
                            } else {
                                dianzan(true, recommonBean.getFeed_id(), position, recommonBean, redHeartText, redHeartImg);
                            }
                        }
                    }
                });

                // Same toggle as the heart text, so either view works as the like button.
                holder.getView(R.id.mo_item_recommend_red_heart_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!redHeartLock) {
                            redHeartLock = true;
                            if (recommonBean.getIs_like().contains("1")) {
                                dianzan(false, recommonBean.getFeed_id(), position, recommonBean, redHeartText, redHeartImg);
                            } else {
                                dianzan(true, recommonBean.getFeed_id(), position, recommonBean, redHeartText, redHeartImg);
                            }
                        }
                    }
                });

                holder.getView(R.id.mo_item_recommend_fourth_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Link menu for the shared-content block: the first button copies, the
                        // second opens a browser.
                        menuWindow = new ProfileAvatarChangePopWindow(activity, new View.OnClickListener() {

                            public void onClick(View v) {

                                menuWindow.dismiss();
                                switch (v.getId()) {
                                    case R.id.main_more_change_avatar_dialog_btn_take_photo:

                                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Copies the URL when there is one, otherwise the title;
                                        // both cases show the same success toast.
                                        if (recommonBean.getExtend_data().getUrl() != null) {
                                            cmb.setPrimaryClip(ClipData.newPlainText("Label", recommonBean.getExtend_data().getUrl()));
                                            Toast.makeText(activity, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            cmb.setPrimaryClip(ClipData.newPlainText("Label", recommonBean.getExtend_data().getTitle()));
                                            Toast.makeText(activity, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.main_more_change_avatar_dialog_btn_pick_photo:


                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        if (recommonBean.getExtend_data().getUrl() != null && recommonBean.getExtend_data().getUrl().trim().startsWith("http") && recommonBean.getExtend_data().getUrl().trim().length() > 10) {
                                            intent.setData(Uri.parse(recommonBean.getExtend_data().getUrl()));
                                            startActivity(intent);
                                        } else {
                                            // Shown for a null, non-http or too-short value.
                                            Toast.makeText(activity, "不是链接，不可以用浏览器打开", Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                    case R.id.main_more_change_avatar_dialog_btn_cancel:
                                    default:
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
                // Delegates to the base adapter unchanged.
                return super.onCreateViewHolder(parent, viewType);

            }

            @Override
            public void onBindViewHolder(MoRecommendViewHolder holder, int position) {
                // Delegates to the base adapter unchanged.
                super.onBindViewHolder(holder, position);

            }

        };
    }

    /**
     * A tap selects one chip, resets all paging state and reloads page 1 for that chip's tag.
     */
    private void addTagCommonAdapterClickListener() {
        moCommonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoCommonViewHolder holder, View view, int position) {
                // Clears the selected flag on every chip, so exactly one chip is highlighted after
                // the next line.
                for (int i = 0; i < tagList.size(); i++) {
                    TabBean tabBean = tagList.get(i);
                    tabBean.setBackground(false);
                    tagList.set(i, tabBean);
                }
                TabBean tabBean = tagList.get(position);
                tabBean.setBackground(true);
                tagList.set(position, tabBean);

                // Pushes the updated flags to the adapter so the chip row redraws.
                moCommonAdapter.setDatas(tagList);

                // Drops any pending refresh or load-more mode; firstTimeLoading makes the new
                // tag's response replace the list and enables the error tip if it fails.
                page = 1;
                alreadyGetAll = false;
                upShowMore = false;
                downLoading = false;
                firstTimeLoading = true;

                // Chip 0 is the synthetic "all" tab, so no tag filter is sent; any other chip
                // sends its tag id.
                if (position == 0) {
                    currentTags = null;
                } else {
                    currentTags = tagList.get(position).getResponseTag().getId();
                }
                initData(page, currentTags);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });
    }

    /**
     * Renders each chip's name and passes its selected flag to setText, so the highlight follows
     * TabBean.isBackground.
     */
    private MoCommonAdapter<TabBean> initCommonAdapter() {
        return new MoCommonAdapter<TabBean>(getActivity(), tagList, R.layout.mo_item_tagview) {

            @Override
            public void convert(MoCommonViewHolder holder, TabBean tabBean) {

                holder.setText(R.id.mo_item_tagview_text, tabBean.getResponseTag().getName(), tabBean.isBackground());


            }

            @Override
            public MoCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);

            }

            @Override
            public void onBindViewHolder(MoCommonViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

            }

        };
    }

    /**
     * Fetches up to 100 tags (limit parameter) and rebuilds the chip row from them.
     */
    private void initTagList() {
        RequestCallBack callBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    JsonParser parser = new JsonParser();
                    // The data array from org.json is serialised and reparsed as a Gson JsonArray,
                    // the type JsonUtil.ListFromJsonArray takes.
                    JsonArray arry = parser.parse(response.getJSONArray("data").toString()).getAsJsonArray();

                    final List<ResponseTag> responseTags = JsonUtil.ListFromJsonArray(arry, ResponseTag.class);

                    // A null or empty result leaves the current chips as they are.
                    if (responseTags != null && responseTags.size() > 0) {
                        // A fresh list is assigned to the field, so the click listener, which
                        // reads tagList, sees the same list the adapter receives.
                        tagList = new ArrayList<>();
                        // Synthetic "all" tab, selected at the start; its id "999" is never sent
                        // because position 0 maps to a null tag.
                        tagList.add(new TabBean(new ResponseTag("999", "全部"), true));
                        for (int i = 0; i < responseTags.size(); i++) {
                            TabBean tabBean = new TabBean(responseTags.get(i), false);
                            tagList.add(tabBean);
                        }
                        // The callback may not run on the UI thread, so the adapter update is
                        // posted to it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moCommonAdapter.setDatas(tagList);
                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String msg) {
                // A failed tag request changes nothing on screen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        });

        HttpRequest request = new HttpRequest(getContext());

        HashMap<String, String> map = new HashMap<>();
        // Requests up to 100 tags in one call.
        map.put("limit", "100");
        request.OkHttpGetJson(MyApplication.GET_TAG_URL, map, callBack);

    }


    /**
     * Binds one post to a row: nickname, avatar, media block chosen by type, text, shared-content
     * block, time, comment count, like count and heart icon.
     */
    private void setMoItemData(MoRecommendViewHolder holder, MoRecommendBean recommonBean) {

        holder.setText(R.id.mo_item_recommend_nickname, recommonBean.getNickname());

        // The avatar is sized to 40dp square before loading.
        holder.setImageSize(R.id.mo_item_recommend_avatar, MoDisplayUtil.dip2px(context, 40), MoDisplayUtil.dip2px(context, 40));
        // Activity.getDrawable(int) exists only from API 21, so the circular avatar load with its
        // placeholder and error drawable runs only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Picasso.get().load((AvatarHelper.getUserAvatarDownloadURL(context, recommonBean.getUser_uid()))).transform(new CircleTransform()).placeholder(Objects.requireNonNull(activity.getDrawable(R.drawable.default_avatar_yuan_60_3x))).error(Objects.requireNonNull(activity.getDrawable(R.drawable.default_avatar_yuan_60_3x))).into((ImageView) holder.getView(R.id.mo_item_recommend_avatar));
        }

        holder.setAppCompatImageSize(R.id.mo_item_recommend_menu, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));

        // A null or blank type skips the media section entirely, leaving those three views as they
        // are.
        if (recommonBean.getType() != null && recommonBean.getType().trim().length() > 0) {
            int type = Integer.valueOf(recommonBean.getType());

            final GridLayout view1 = (GridLayout) holder.getView(R.id.mo_item_recommend_second_rl);
            // Rows are recycled, so images added for a previous post are removed before new ones
            // are shown.
            view1.removeAllViewsInLayout();
            final RelativeLayout view2 = (RelativeLayout) holder.getView(R.id.mo_item_recommend_second_rl_audio);
            final RelativeLayout view3 = (RelativeLayout) holder.getView(R.id.mo_item_recommend_second_rl_video);

            // Type 1 shows the picture grid, 2 the audio cover, 3 the video cover; any other
            // number hides all three.
            switch (type) {
                case 1:
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);

                    MoRecycleViewShowUtil.getInstance().showPicture(activity, view1, recommonBean, 2);
                    break;
                case 2:
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);

                    final ImageView audioImageView = (ImageView) holder.getView(R.id.mo_item_recommend_second_rl_audio_fengmian);
                    MoRecycleViewShowUtil.getInstance().showAudio(activity, audioImageView, recommonBean, 2);
                    break;
                case 3:
                    view3.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);

                    final ImageView videoImageView = (ImageView) holder.getView(R.id.mo_item_recommend_second_rl_video_fengmian);
                    MoRecycleViewShowUtil.getInstance().showVideo(activity, videoImageView, recommonBean, 2);
                    break;
                default:
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    break;
            }

        }

        final RelativeLayout view = (RelativeLayout) holder.getView(R.id.mo_item_recommend_third_rl);
        // The content container is shown only when the text is non-null and non-empty.
        if (recommonBean.getContent() != null && recommonBean.getContent().length() > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // Text is collapsed to 3 lines; its click opens the detail screen with the whole bean as
        // the DETAIL extra.
        holder.setShowAllText(R.id.mo_item_recommend_content, recommonBean.getContent(), 3, new OnTextViewClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(activity, MoDetailNewActivity.class);
                intent.putExtra("DETAIL", recommonBean);
                activity.startActivity(intent);
            }
        });

        // The shared-content block needs extend_type, extend_data and a title; if any is null the
        // block is hidden.
        if (recommonBean.getExtend_type() != null && recommonBean.getExtend_data() != null && recommonBean.getExtend_data().getTitle() != null) {
            holder.getView(R.id.mo_item_recommend_fourth_rl).setVisibility(View.VISIBLE);

            // Looks up the icon URL for this extend_type in the config from getIconResource.
            String iconUrl = MoGetInfoFromList.getInstance().getIconUrl(recommonBean.getExtend_type(), moShareIconBeanList);
            AppCompatImageView imageView = (AppCompatImageView) holder.getView(R.id.mo_item_recommend_weibo_icon);
            // Pins the icon to 40dp in both directions so icons of different sizes line up.
            imageView.setAdjustViewBounds(true);
            imageView.setMaxHeight(MoDisplayUtil.dip2px(context, 40));
            imageView.setMinimumHeight(MoDisplayUtil.dip2px(context, 40));
            imageView.setMaxWidth(MoDisplayUtil.dip2px(context, 40));
            imageView.setMinimumWidth(MoDisplayUtil.dip2px(context, 40));
            Picasso.get().load(iconUrl).into((AppCompatImageView) holder.getView(R.id.mo_item_recommend_weibo_icon));
            holder.setText(R.id.mo_item_recommend_weibo_text, recommonBean.getExtend_data().getTitle());
            holder.setAppCompatImageSize(R.id.mo_item_recommend_weibo_location_icon, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));
        } else {
            holder.getView(R.id.mo_item_recommend_fourth_rl).setVisibility(View.GONE);
        }

        // The creation time is shown after formatting by MoTimeUtil.getChangedTime.
        holder.setText(R.id.mo_item_recommend_time_text, MoTimeUtil.getChangedTime(recommonBean.getCreate_time()));

        holder.setAppCompatImageSize(R.id.mo_item_recommend_commnet_icon, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));
        holder.setText(R.id.mo_item_recommend_commnet_text, "" + recommonBean.getComment_count());

        holder.setAppCompatImageSize(R.id.mo_item_recommend_red_heart_icon, MoDisplayUtil.dip2px(context, 24), MoDisplayUtil.dip2px(context, 24));
        // The heart is red when is_like contains "1" and black otherwise, the same test the click
        // handlers use.
        if (recommonBean.getIs_like().contains("1")) {
            ((AppCompatImageView) (holder.getView(R.id.mo_item_recommend_red_heart_icon))).setImageResource(R.drawable.mo_ic_fill_heart_red);
        } else {
            ((AppCompatImageView) (holder.getView(R.id.mo_item_recommend_red_heart_icon))).setImageResource(R.drawable.mo_ic_fill_heart_black);
        }

        // The like count is shown as stored; dianzan updates both this text and the bean.
        holder.setText(R.id.mo_item_recommend_red_heart_text, "" + recommonBean.getLike_count());


    }


    /**
     * Sends a GET for one feed page; the callback from initRequestCallback applies the result
     * according to the current mode flags.
     */
    private void initData(final int pageNumber, String tag) {
        RequestCallBack callBack = initRequestCallback(tag);

        HttpRequest request = new HttpRequest(getContext());

        HashMap<String, String> body = new HashMap<>();
        // The page number is sent as a string, for example "1".
        body.put("page", ("" + pageNumber).trim());
        body.put("size", eachTimeSize);
        // The tag parameter is sent only when a real tag chip is selected.
        if (currentTags != null) {
            body.put("tag", tag);
        }

        request.OkHttpGetJson(MyApplication.TAG_RECOMMEND_URL, body, callBack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears both adapters when the view is destroyed, so the RecyclerViews drop their adapter
        // references.
        mRecy.setAdapter(null);
        moRecycleView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the feed callback. Success posts the new items to the UI thread; a parse failure or a
     * network error undoes the pending mode, showing an error tip on first load, stopping the
     * refresh spinner, or rolling back page for load-more.
     */
    private RequestCallBack initRequestCallback(String tag) {
        return new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    JsonParser parser = new JsonParser();
                    // Same org.json to Gson conversion as in initTagList.
                    JsonArray arry = parser.parse(response.getJSONArray("data").toString()).getAsJsonArray();

                    final List<MoRecommendBean> moRecommendBeanList = JsonUtil.ListFromJsonArray(arry, MoRecommendBean.class);

                    // All view and adapter changes run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 有数据时显示列表，否则显示提示文字
                            if (moRecommendBeanList.size() > 0) {
                                // Any item at all reveals the list and hides the tip.
                                tipTextView.setVisibility(View.GONE);
                                mRecy.setVisibility(View.VISIBLE);


                            } else if (!upShowMore) {
                                tipTextView.setVisibility(View.VISIBLE);
                                mRecy.setVisibility(View.GONE);
                                tipTextView.setText("当前标签暂无数据，换其他标签看看吧");

                            }
                            // First load and pull-to-refresh replace the whole list.
                            if (firstTimeLoading || downLoading) {
                                moRecommendAdapter.setDatas(moRecommendBeanList);
                                firstTimeLoading = false;
                                if (downLoading) {
                                    refresh.finishRefresh();
                                    downLoading = false;
                                }

                                // A short page marks the end. For example, with size "10", 7 items
                                // set alreadyGetAll, while 10 items allow another load-more.
                                if (moRecommendBeanList.size() < Integer.valueOf(eachTimeSize)) {
                                    alreadyGetAll = true;
                                }
                            }

                            // Load-more appends, closes its spinner, and uses the same short-page
                            // rule to detect the end.
                            if (upShowMore) {
                                upShowMore = false;
                                moRecommendAdapter.addDatas(moRecommendBeanList);
                                refresh.finishRefreshLoadMore();
                                if (moRecommendBeanList.size() < Integer.valueOf(eachTimeSize)) {
                                    alreadyGetAll = true;
                                }
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure undoes whichever mode was pending, so the UI is not left
                    // waiting.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (firstTimeLoading || downLoading) {
                                if (firstTimeLoading) {
                                    firstTimeLoading = false;
                                    // Only the first load replaces the list area with a tappable
                                    // retry tip; a failed refresh keeps the list it already
                                    // showed.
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
                                // Undoes the increment from onRefreshLoadMore, so the next
                                // load-more asks for the same page.
                                page--;
                                refresh.finishRefreshLoadMore();

                            }
                        }
                    });
                }

            }

            @Override
            public void onError(int code, String msg) {
                // Same recovery as the parse-failure path, with a "failed to get data" tip
                // instead.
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
                            // Undoes the page increment, as in the parse-failure path.
                            page--;
                            refresh.finishRefreshLoadMore();

                        }
                    }
                });

            }
        }

        );
    }

    /**
     * For the row menu button's id, builds an attach-list popup anchored to the tapped view,
     * opening to the left and offset by (80, -140); picking an entry shows its label in a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mo_item_recommend_menu:
                // Labels and icons are matched by index, so both arrays must keep the same order
                // and length.
                String[] moItemPositions = {activity.getString(R.string.moyu_recommend_item_into_homepage), activity.getString(R.string.moyu_recommend_item_add_friend), activity.getString(R.string.moyu_recommend_item_send_message), activity.getString(R.string.moyu_recommend_item_jubao)};
                int[] moItemImageResId = new int[]{R.drawable.mo_ic_home_white, R.drawable.mo_ic_user_add_white, R.drawable.mo_ic_message_white, R.drawable.mo_ic_alert_new_white};

                attachListPopupView2 = (new XPopup.Builder(activity)).hasShadowBg(false).popupAnimation(PopupAnimation.ScaleAlphaFromRightTop).isCenterHorizontal(false)
                        .atView(v).offsetY(-140).offsetX(80).popupPosition(PopupPosition.Left).asAttachList2(moItemPositions, moItemImageResId, new OnSelectListener() {
                            public void onSelect(int position, String text) {
                                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                            }
                        });

                attachListPopupView2.show();
                break;
        }

    }

    /**
     * 实现自定义菜单样式的内部类
     */
    private class ProfileAvatarChangePopWindow extends ChoiceItemPopWindow {
        private Button btn_copy_url, btn_jump_to_browser, btn_cancel;

        public ProfileAvatarChangePopWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context, itemsOnClick, R.layout.main_more_change_avatar_dialog, R.id.main_more_change_avatar_dialog_pop_layout);
        }

        @Override
        protected void initContentViewComponents(View view) {

            btn_copy_url = view.findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo);
            btn_jump_to_browser = view.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo);
            btn_cancel = view.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);

            btn_copy_url.setText(getString(R.string.moyu_recommend_weibo_copy_url));
            btn_jump_to_browser.setText(getString(R.string.moyu_recommend_weibo_jump));

            // Cancel uses the base class's own listener, so it never reaches the itemsOnClick
            // handler.
            btn_cancel.setOnClickListener(createCancelClickListener());

            // Both action buttons report to the handler passed in, which dispatches on the view
            // id.
            btn_copy_url.setOnClickListener(mItemsOnClick);
            btn_jump_to_browser.setOnClickListener(mItemsOnClick);

        }
    }

    /**
     * 实现自定义菜单样式的内部类
     */
    private class ProfileAvatarChangePopWindow4 extends ChoiceItemPopWindow {
        private Button btn_go_home, btn_add_friend, btn_send_message, btn_complain, btn_cancel;

        public ProfileAvatarChangePopWindow4(Activity context, View.OnClickListener itemsOnClick) {
            // Uses main_more_change_avatar_dialog_pop_layout2 as the pop layout id within
            // main_more_recommend_item_dialog.
            super(context, itemsOnClick, R.layout.main_more_recommend_item_dialog, R.id.main_more_change_avatar_dialog_pop_layout2);
        }

        @Override
        protected void initContentViewComponents(View view) {

            btn_go_home = view.findViewById(R.id.main_more_recommend_item_dialog_go_homepage);
            btn_add_friend = view.findViewById(R.id.main_more_recommend_item_dialog_add_friend);
            btn_send_message = view.findViewById(R.id.main_more_recommend_item_dialog_send_message);
            btn_complain = view.findViewById(R.id.main_more_recommend_item_dialog_jubao);
            btn_cancel = view.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);

            btn_go_home.setText(getString(R.string.moyu_recommend_item_into_homepage));
            btn_add_friend.setText(getString(R.string.moyu_recommend_item_add_friend));
            btn_send_message.setText(getString(R.string.moyu_recommend_item_send_message));
            btn_complain.setText(getString(R.string.moyu_recommend_item_jubao));

            // Cancel is handled by the base class, as in the link menu.
            btn_cancel.setOnClickListener(createCancelClickListener());

            btn_go_home.setOnClickListener(mItemsOnClick);
            btn_add_friend.setOnClickListener(mItemsOnClick);
            btn_send_message.setOnClickListener(mItemsOnClick);
            btn_complain.setOnClickListener(mItemsOnClick);

        }
    }

    /**
     * Likes (dianzan true) or unlikes a post through a POST with feed_id and cancel "0" or "1". On
     * success it updates the bean's flag and count, the heart icon and the count text in place; on
     * error it toasts the server message.
     */
    public void dianzan(final boolean dianzan, String feedId, final int position, final MoRecommendBean recommendBean, final TextView redHeartText, final AppCompatImageView redHeartImg) {
        RequestCallBack callBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object response) {
                // The lock is released before the UI work is posted, so another heart tap is
                // accepted at once.
                redHeartLock = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null like_count counts as 0. For example, liking a post at "5" stores
                        // "6" and is_like "1"; unliking it stores "4" and is_like "0".
                        int temp = recommendBean.getLike_count() != null ? Integer.valueOf(recommendBean.getLike_count().trim()) : 0;
                        if (dianzan) {
                            temp++;
                            recommendBean.setIs_like("1");
                            recommendBean.setLike_count("" + temp);
                            redHeartImg.setImageResource(R.drawable.mo_ic_fill_heart_red);
                        } else {
                            temp--;
                            recommendBean.setIs_like("0");
                            recommendBean.setLike_count("" + temp);
                            redHeartImg.setImageResource(R.drawable.mo_ic_fill_heart_black);
                        }
                        // Writes the bean back at the row position captured when the row was
                        // bound.
                        datas.set(position, recommendBean);
                        redHeartText.setText("" + temp);
                    }
                });
            }

            @Override
            public void onError(int code, final String msg) {
                redHeartLock = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // Unlike the feed requests, this one is built with the activity as its context.
        HttpRequest request = new HttpRequest(activity);
        // 以下是封装post请求参数

        HashMap<String, String> params = new HashMap<>();
        params.put("feed_id", feedId);
        // cancel "0" records a like and cancel "1" removes it.
        if (dianzan) {
            params.put("cancel", "0");
        } else {
            params.put("cancel", "1");
        }
        request.OkHttpPostJson(MyApplication.DIAN_ZAN_URL, params, callBack);

    }

    /**
     * Fetches the extension-icon config and, only on success, resets page to 1 and loads the first
     * feed page. The first feed request therefore waits for this one; on failure the loading tip
     * stays up so the user can tap it to retry.
     */
    private void getIconResource() {
        RequestCallBack callBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    JsonParser parser = new JsonParser();
                    JsonArray arry = parser.parse(response.getJSONArray("data").toString()).getAsJsonArray();

                    // Replaces the config list that setMoItemData searches by extend_type.
                    moShareIconBeanList = JsonUtil.ListFromJsonArray(arry, MoShareIconBean.class);
                    // A retry from the tip also restarts from page 1, using the current tag.
                    page = 1;
                    initData(page, currentTags);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String msg) {
            }
        });

        HttpRequest request = new HttpRequest(activity);

        HashMap<String, String> map = new HashMap<>();
        // The config request takes no parameters.
        request.OkHttpGetJson(MyApplication.GET_FEEDS_EXTENTION_CONFIG, map, callBack);
    }

    /**
     * 判断打开临时聊天界面的条件是否成立.
     *
     * @param checkSelf     是否检查唯一性，即为测试对方是否是自己，是自己就不能打开临时聊天界面.
     * @param checkInRoster true表示将检查对像是否已在好友列表中，已在好友列表中的话就没必要临时聊天了
     * @param friend        要临时聊天的对像
     */
    private boolean checkValidForTempChat(boolean checkSelf, boolean checkInRoster, RosterElementEntity friend) {
        // 测试对方是否为自已，不能临时聊天给自已哦
        if (checkSelf && friend.getUser_uid().equals(MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid())) {
            // Chatting with yourself is refused with a warning toast.
            WidgetUtils.showToastLong(activity, activity.getString(R.string.sns_friend_info_form_tempchat_self_tip), WidgetUtils.ToastType.WARN);
            return false;
        }

        // 检查对像是否已在好友列表里，如果已在好友列表里就也无须再临时聊天了
        if (checkInRoster && MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(friend.getUser_uid())) {
            // The warning names the friend by nickname through MessageFormat.
            WidgetUtils.showToastLong(activity, MessageFormat.format(activity.getString(R.string.sns_friend_info_form_tempchat_hasadd_tip), friend.getNickname()), WidgetUtils.ToastType.WARN);
            return false;
        }
        // Reached only when neither enabled check blocks the chat.
        return true;
    }

}

/*
 * Shows one user's feed posts as a list you can pull down to refresh and pull up to page through;
 * the first row is a header that shows that user's background image. The user id and nickname come
 * from the launching intent. Comparing that id with the stored own id sets isMine, which unlocks
 * the long-press delete and visibility menu and the header's edit button. initData fetches pages
 * into the adapter, and the flags firstTimeLoading, downLoading and upShowMore tell its callback
 * whether to replace the list or append to it. A new background goes from the media picker to
 * onActivityResult, then upload, then updateBackgroundToServer, all sharing the backgroundImg view
 * captured while binding the header.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanzi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.alert.AlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter.MoNewDetailAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter.MoNewDetailOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter.MoNewDetailViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.Glide4Engine;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.SmartMediaPicker;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerEnum;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.BackgroundUrlData;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoCircleBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoFeedsDetail;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRecommendBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.UrlData;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoDetailNewActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoTimeUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_glide.GlideRoundTransform;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupView2;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshLayout;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshListener;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title-bar button clicks come back to this activity's own onClick, which is why it implements
 * View.OnClickListener.
 */
public class MoQuanziActivity extends ActivityRoot implements View.OnClickListener {


    /**
     * Hosts both gestures; initData's callbacks close its pull-down spinner with finishRefresh and
     * its pull-up spinner with finishRefreshLoadMore once a result or error is handled.
     */
    private MaterialRefreshLayout refresh;
    private RecyclerView recyclerView;
    private MoNewDetailAdapter<MoCircleBean> moCircleAdapter;
    /**
     * Backing list given to the adapter when it is built; index 0 starts as a header bean with
     * feed id "000000", and convert reads each row from this list by position.
     */
    private List<MoCircleBean> moCircleBeanList;
    /**
     * Filled from the launching intent in initTitleBar; user_id keys both the feed and background
     * requests, and nick_name goes in front of the title text.
     */
    private String user_id, nick_name, sex;
    /**
     * Signed-in user's id from preferences, compared with user_id to decide isMine.
     */
    private String mineUserId;
    private int screenWidth;
    /**
     * True only until the first page's result or error is handled; while set, initData's callback
     * replaces the list instead of appending to it.
     */
    private boolean firstTimeLoading = false;
    /**
     * 刷新开关
     */
    private boolean upShowMore = false;
    /**
     * Set while a pull-down refresh is in flight; its result replaces the whole list, and the
     * callback then calls finishRefresh and clears the flag.
     */
    private boolean downLoading = false;
    private boolean upShowMoreLock = false;
    /**
     * Page last requested, starting at 1; pull-up advances it before requesting, and a failed
     * pull-up takes it back by one so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Sent as the size parameter and also used as the end test: an appended page with fewer items
     * than this marks the list as complete.
     */
    private static String eachTimeSize = "10";
    /**
     * Set once an appended page comes back short; it stops further pull-up requests and shows the
     * end-of-list row under the last post. Pull-down clears it again.
     */
    private boolean alreadyGetAll = false;
    /**
     * True when the profile shown belongs to the signed-in user; gates the long-press menu and the
     * header's background edit button.
     */
    private boolean isMine = false;
    private AttachListPopupView2 attachListPopupView2;
    private LoadingPopupView loadingPopup;
    /**
     * URL returned by the upload, then saved as the profile background by
     * updateBackgroundToServer.
     */
    private String bgUrl;
    /**
     * Header row's image view, stored when convert binds the header; upload and
     * updateBackgroundToServer load into it, so it stays null until the header has been bound
     * once.
     */
    private ImageView backgroundImg;
    private TextView tv_tips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = -1;
        setContentView(R.layout.mo_quanzi_activity);
        // initTitleBar must run before initMainUi because it sets user_id and isMine, which the
        // first initData request and the long-press handler read.
        initTitleBar();
        initMainUi();
    }

    private void initMainUi() {
        recyclerView = findViewById(R.id.moyu_quanzi_recycleview);
        refresh = findViewById(R.id.mo_quanzi_activity_refresh);
        tv_tips = findViewById(R.id.mo_quanzi_activity_tips);
        // The list starts with only the header bean so the background row can show before any feed
        // data arrives.
        moCircleBeanList = new ArrayList<>();
        MoCircleBean moCircleBean = new MoCircleBean();
        moCircleBean.setFeed_id("000000");
        moCircleBeanList.add(moCircleBean);
        moCircleAdapter = initAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(moCircleAdapter);
        moCircleAdapter.setMoNewDetailOnItemClickListener(new MoNewDetailOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoNewDetailViewHolder holder, View view, int position) {
                //点击进入详情
                String feedId = moCircleAdapter.getDatas().get(position).getFeed_id();
                // The header row has no post behind it, so clicking it does nothing; any other row
                // fetches the post's detail and then opens it.
                if (!feedId.equals("000000"))
                    getFeedsDetailInfo(feedId);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, MoNewDetailViewHolder holder, View view, int position) {
                // Only the owner gets the menu; returning false leaves the long press unhandled
                // for non-owners.
                if (!isMine) return false;
                String[] lists = {getString(R.string.moyu_quanzi_delete), getString(R.string.moyu_quanzi_permission)
                };
                // The chosen entry is matched by its text rather than its index, so each branch
                // below fires on its label.
                new XPopup.Builder(MoQuanziActivity.this).asCenterList("请选择:", lists, null, 1,
                        (index, text) -> {
                            if (text.equals(getString(R.string.moyu_quanzi_delete))) {
                                String feed_id = moCircleAdapter.getDatas().get(position).getFeed_id();
                                deleteFeeds(position, feed_id);
                            }
                            if (text.equals(getString(R.string.moyu_quanzi_permission))) {
                                String feedsId = moCircleAdapter.getDatas().get(position).getFeed_id();
                                String isPublic = moCircleBeanList.get(position).getIs_public();
                                // Reuses the gender picker layout, relabelling its two radio
                                // buttons as public and private.
                                View view1 = getLayoutInflater().inflate(R.layout.user_info_update_gender, findViewById(R.id.user_info_update_gender_radio_group));
                                RadioButton radioMale = (RadioButton) view1.findViewById(R.id.user_info_update_gender_male);
                                radioMale.setText(getString(R.string.moyu_publish_news_public));
                                RadioButton radioFemale = (RadioButton) view1.findViewById(R.id.user_info_update_gender_female);
                                radioFemale.setText(getString(R.string.moyu_publish_news_private));
                                // Preselects from the stored flag: a value containing "1" checks
                                // public, one containing "0" checks private; a value with neither
                                // leaves both buttons as the layout had them.
                                if (isPublic.contains("1")) {
                                    radioMale.setChecked(true);
                                    radioFemale.setChecked(false);
                                }
                                if (isPublic.contains("0")) {
                                    radioMale.setChecked(false);
                                    radioFemale.setChecked(true);
                                }
                                new AlertDialog.Builder(MoQuanziActivity.this).setTitle(
                                        $$(R.string.moyu_publish_news_whether_to_public)).setIcon(
                                        R.drawable.user_info_edit_icon_sex).setView(view1).setPositiveButton(
                                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //点击保存后，公开状态有变化时才提交
                                                if (radioMale.isChecked() && isPublic.contains("0")) {
                                                    setPublishStatus(position, feedsId, true);
                                                } else {
                                                    if (radioFemale.isChecked() && isPublic.contains("1")) {
                                                        setPublishStatus(position, feedsId, false);
                                                    }
                                                }
                                            }
                                        }).setNegativeButton($$(R.string.general_cancel), null).show();
                            }
                        }).show();

                // Returning true marks the long press as consumed.
                return true;
            }
        });
        //请求数据并刷新
        firstTimeLoading = true;
        // firstTimeLoading is set just before so this first result replaces the placeholder list;
        // the refresh listener is attached only after the first request has gone out.
        page = 1;
        initData(page);
        refreshSetting();
    }

    //修改动态的公开状态
    private void setPublishStatus(int position, String feedId, boolean is_public) {
        // On success the stored flag of the row at position is switched to match, so the next long
        // press preselects the new state; the row itself is not redrawn here.
        CallbackListener callbackListener = new CallbackListener() {
            @Override
            public void onSuccess(Object resData) {
                MoCircleBean bean = moCircleBeanList.get(position);
                if (is_public) {
                    bean.setIs_public("1");
                } else {
                    bean.setIs_public("0");
                }

                moCircleBeanList.set(position, bean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoQuanziActivity.this, "浏览权限修改成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoQuanziActivity.this, "浏览权限修改失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        String url = MyApplication.POST_FEEDS_PUBLIC;
        HashMap<String, String> map = new HashMap<>();
        map.put("feed_id", feedId);
        // Visibility is sent as "1" or "0", the same strings the row beans hold in is_public.
        if (is_public) {
            map.put("is_public", "1");
        } else {
            map.put("is_public", "0");
        }
        request.OkHttpPostJson(url, map, requestCallBack);
    }

    //删除朋友圈
    private void deleteFeeds(int position, String feedId) {
        CallbackListener callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                // The row is removed only after the server reports success, using the position
                // captured when the long press happened.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moCircleAdapter.remove(position);
                        Toast.makeText(MoQuanziActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoQuanziActivity.this, "删除失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        String url = MyApplication.POST_DELETE_FEEDS;
        HashMap<String, String> map = new HashMap<>();
        map.put("feed_id", feedId);
        request.OkHttpPostJson(url, map, requestCallBack);
    }

    //拿到Feeds详情数据
    private void getFeedsDetailInfo(String feed_id) {
        // The detail response is copied field by field, including the author's fields from its
        // nested user object, into the MoRecommendBean that is passed to MoDetailNewActivity under
        // the "DETAIL" extra.
        CallbackListener callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                try {
                    JSONObject jsonObject = resData.getJSONObject("data");
                    MoFeedsDetail moFeedsDetail = JsonUtil.StringToJson(jsonObject.toString(), MoFeedsDetail.class);
                    MoRecommendBean moRecommendBean = new MoRecommendBean();
                    moRecommendBean.setIs_like(moFeedsDetail.getIs_favorite());
                    moRecommendBean.setLike_count(moFeedsDetail.getLike_count());
                    moRecommendBean.setComment_count(moFeedsDetail.getComment_count());
                    moRecommendBean.setUser_avatar_file_name(moFeedsDetail.getUser().getUser_avatar_file_name());
                    moRecommendBean.setNickname(moFeedsDetail.getUser().getNickname());
                    moRecommendBean.setUser_uid(moFeedsDetail.getUser().getUser_uid());
                    moRecommendBean.setUser_sex(moFeedsDetail.getUser().getUser_sex());
                    moRecommendBean.setContent(moFeedsDetail.getContent());
                    moRecommendBean.setCreate_time(moFeedsDetail.getCreate_time());
                    moRecommendBean.setExtend_type(moFeedsDetail.getExtend_type());
                    moRecommendBean.setExtend_data(moFeedsDetail.getExtend_data());
                    moRecommendBean.setFeed_id(moFeedsDetail.getFeed_id());
                    moRecommendBean.setLocation(moFeedsDetail.getLocation());
                    moRecommendBean.setCity_code(moFeedsDetail.getCity_code());
                    moRecommendBean.setTag_id(moFeedsDetail.getTag_id());
                    moRecommendBean.setFile(moFeedsDetail.getFile());
                    moRecommendBean.setIs_feedback(moFeedsDetail.getIs_feedback());
                    moRecommendBean.setOffline(moFeedsDetail.getOffline());
                    moRecommendBean.setIs_public(moFeedsDetail.getIs_public());
                    moRecommendBean.setStatus(moFeedsDetail.getStatus());
                    moRecommendBean.setUpdate_time(moFeedsDetail.getUpdate_time());
                    moRecommendBean.setLevel(moFeedsDetail.getUser().getLevel());
                    moRecommendBean.setVip(moFeedsDetail.getUser().getVip());
                    moRecommendBean.setIs_auth(moFeedsDetail.getUser().getIs_auth());
                    moRecommendBean.setAuth_type(moFeedsDetail.getUser().getAuth_type());
                    moRecommendBean.setType(moFeedsDetail.getType());
                    // Starting the detail screen is posted to the UI thread; a response without a
                    // usable "data" object only prints the stack trace and opens nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //查看详情
                            Intent intent = new Intent(MoQuanziActivity.this, MoDetailNewActivity.class);
                            intent.putExtra("DETAIL", moRecommendBean);
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoQuanziActivity.this, "动态详情获取失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        String url = MyApplication.GET_NEWS_DETAIL;
        HashMap<String, String> map = new HashMap<>();
        map.put("feed_id", feed_id);
        request.OkHttpGetJson(url, map, requestCallBack);
    }

    /**
     * 刷新设置方法
     */
    private void refreshSetting() {
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                downLoading = true;
                // Pull-down restarts from page 1 and clears alreadyGetAll, so pull-up works again
                // once the list has been replaced.
                alreadyGetAll = false;
                page = 1;
                initData(page);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //上提加载更多
                if (alreadyGetAll) {
                    // Once the end has been reached, pull-up only closes its spinner and sends no
                    // request, leaving page unchanged.
                    refresh.finishRefreshLoadMore();
                } else {
                    // The flag tells the callback to append; page is advanced first, so from page
                    // 1 the next request asks for page 2.
                    upShowMore = true;
                    page += 1;
                    initData(page);
                }
            }
        });
    }

    /*
     * 请求数据
     * */
    private void initData(int page) {
        // Every branch of this callback does its work inside runOnUiThread because it touches the
        // adapter and the refresh layout.
        CallbackListener callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //解析
                        if (resData != null) {
                            try {
                                //拿到data的json数组字符串，解析
                                JsonParser jsonParser = new JsonParser();
                                // The org.json "data" array is turned back into text and parsed
                                // again with Gson so JsonUtil can map it to MoCircleBean objects;
                                // a missing or non-array "data" lands in the JSONException branch.
                                JsonArray jsonArray = jsonParser.parse(resData.getJSONArray("data").toString()).getAsJsonArray();
                                List<MoCircleBean> temporaryList = JsonUtil.ListFromJsonArray(jsonArray, MoCircleBean.class);
                                // Each result is built with a fresh header bean at index 0, so a
                                // replacing load keeps the background row at the top.
                                List<MoCircleBean> firstList = new ArrayList<>();
                                MoCircleBean bean = new MoCircleBean();
                                bean.setFeed_id("000000");
                                firstList.add(bean);
                                for (int i = 0; i < temporaryList.size(); i++) {
                                    firstList.add(temporaryList.get(i));
                                }
                                // First load and pull-down replace the list with header plus
                                // items; any other result drops the header so it can be appended.
                                // For ten items that is an 11-row replacement list or 10 rows to
                                // append.
                                if (firstTimeLoading || downLoading) {
                                    moCircleAdapter.setDatas(firstList);
                                    firstTimeLoading = false;
                                    if (downLoading) {
                                        refresh.finishRefresh();
                                        downLoading = false;
                                    }
                                } else {
                                    firstList.remove(0);
                                }
                                // Only appended pages are measured, so a short first page or
                                // refresh never sets alreadyGetAll.
                                if (upShowMore) {
                                    upShowMore = false;
                                    moCircleAdapter.addDatas(firstList);
                                    refresh.finishRefreshLoadMore();
                                    // With a page size of 10, an appended page of 7 items is
                                    // short, so alreadyGetAll is set and later pull-ups stop
                                    // requesting.
                                    if (firstList.size() < Integer.valueOf(eachTimeSize)) {
                                        alreadyGetAll = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse failure the flags are cleared as on success, but the
                                // list is left exactly as it was.
                                if (firstTimeLoading || downLoading) {
                                    firstTimeLoading = false;
                                    if (downLoading) {
                                        refresh.finishRefresh();
                                        downLoading = false;
                                    }
                                }
                                if (upShowMore) {
                                    upShowMore = false;
                                    // Taking page back means page 3 failing leaves page at 2, and
                                    // the next pull-up asks for page 3 again.
                                    MoQuanziActivity.this.page -= 1;
                                    refresh.finishRefreshLoadMore();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //网络错误，获取也数据失败
                        if (firstTimeLoading || downLoading) {
                            // Network errors unwind the flags the same way as a parse failure and
                            // then show the error message.
                            firstTimeLoading = false;
                            if (downLoading) {
                                refresh.finishRefresh();
                                downLoading = false;
                            }
                        }
                        if (upShowMore) {
                            upShowMore = false;
                            MoQuanziActivity.this.page -= 1;
                            refresh.finishRefreshLoadMore();
                        }
                        Toast.makeText(MoQuanziActivity.this, "请求数据失败:" + errorMsg, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        String url = MyApplication.GET_FEEDS_HISTORY;
        HashMap<String, String> map = new HashMap<>();
        // The page number is sent as text, and user_id decides whose posts come back.
        map.put("user_uid", user_id);
        map.put("page", ("" + page).trim());
        map.put("size", eachTimeSize);
        request.OkHttpGetJson(url, map, requestCallBack);
    }

    private MoNewDetailAdapter<MoCircleBean> initAdapter() {
        // Both the header and the post rows use the mo_item_circle layout; each binding turns one
        // of its two sub-layouts on and the other off, so a recycled view shows the right one.
        return new MoNewDetailAdapter<MoCircleBean>(MoQuanziActivity.this, moCircleBeanList, R.layout.mo_item_circle) {

            @Override
            public void convert(MoNewDetailViewHolder holder, int position) {
                RelativeLayout personalBgLy = holder.getView(R.id.mo_item_circle_personal_bg_ly);//第一个头部布局
                RelativeLayout logLy = holder.getView(R.id.mo_item_circle_log_ly);
                // A row is left unbound when the list is null or the bean has no feed id.
                if (MoQuanziActivity.this.moCircleBeanList == null || MoQuanziActivity.this.moCircleBeanList.get(position).getFeed_id() == null)
                    return;
                if (MoQuanziActivity.this.moCircleBeanList.get(position).getFeed_id().equals("000000")) {
                    personalBgLy.setVisibility(View.VISIBLE);
                    logLy.setVisibility(View.GONE);
                    // Binding the header stores its image view for upload to use and asks the
                    // server for the background again, so every rebind of the header sends a fresh
                    // request.
                    backgroundImg = holder.getView(R.id.mo_item_circle_background);
                    getBackgroundPicfromServer(backgroundImg);
                    AppCompatImageView backgroundedit = holder.getView(R.id.mo_item_circle_edit);
                    // Non-owners have the edit button hidden; owners keep it visible.
                    if (!isMine) {
                        backgroundedit.setVisibility(View.GONE);
                    }
                    backgroundedit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the picker limited to one image and zero videos; the picked
                            // file comes back through onActivityResult.
                            SmartMediaPicker.builder(MoQuanziActivity.this)
                                    .withMaxImageSelectable(1)
                                    .withMaxVideoSelectable(0)
                                    .withCountable(false)
                                    .withMaxVideoLength(30 * 1000)
                                    .withMaxVideoSize(30)
                                    .withMaxHeight(10000)
                                    .withMaxWidth(10000)
                                    .withMaxImageSize(30)
                                    .withIsMirror(true)
                                    .withImageEngine(new Glide4Engine())
                                    .withMediaPickerType(MediaPickerEnum.BOTH)//选择新的背景图片
                                    .build()
                                    .show();
                        }
                    });
                    RelativeLayout final_line_ry = holder.getView(R.id.mo_item_circle_final_line_ry);
                    // The end-of-list row is always hidden in the header.
                    final_line_ry.setVisibility(View.GONE);
                } else {
                    MoCircleBean bean = MoQuanziActivity.this.moCircleBeanList.get(position);
                    logLy.setVisibility(View.VISIBLE);
                    personalBgLy.setVisibility(View.GONE);
                    //1,内容content
                    TextView main_content = holder.getView(R.id.mo_item_circle_content);
                    main_content.setText(bean.getContent());
                    //2,底下一栏的箭头的是否显示
                    RelativeLayout final_line_ry = holder.getView(R.id.mo_item_circle_final_line_ry);
                    if (MoQuanziActivity.this.alreadyGetAll && (position == (MoQuanziActivity.this.moCircleBeanList.size() - 1))) {//全部加载完毕且是最底下的一栏
                        final_line_ry.setVisibility(View.VISIBLE);
                    } else {
                        // The else branch is needed because a recycled view may still show the
                        // end-of-list row from the last item it held.
                        final_line_ry.setVisibility(View.GONE);
                    }
                    //3,时间的赋值
                    if (bean.getCreate_time() != null) {
                        // Text from getChangedTime longer than 10 characters is read as date text,
                        // with characters 5-6 as the month and 8-9 as the day; Integer.valueOf
                        // drops leading zeros, so "03" and "05" display as 3月5日. Shorter text is
                        // shown as returned.
                        String temp = MoTimeUtil.getChangedTime(bean.getCreate_time());
                        TextView main_Time = holder.getView(R.id.mo_item_circle_time);
                        //日月时间换成"日月"的形式
                        if (temp.length() > 10) {
                            String month_temp = temp.substring(5, 7);
                            String day_temp = temp.substring(8, 10);
                            main_Time.setText(Integer.valueOf(month_temp) + "月" + Integer.valueOf(day_temp) + "日");
                        } else {
                            main_Time.setText(temp);
                        }
                    }
                    //评论数和点赞数的赋值
                    TextView redHeart_sum = holder.getView(R.id.mo_item_circle_red_heart_amount);
                    TextView comment_sum = holder.getView(R.id.mo_item_circle_comment_amount);
                    // Counts arrive as strings: null or blank shows "0", 1000 or more shows
                    // "999+", so 1500 prints "999+" while 999 prints as is. A non-numeric string
                    // makes parseInt throw.
                    if (bean.getComment_count() != null && bean.getComment_count().trim().length() > 0) {
                        if (Integer.parseInt(bean.getComment_count()) >= 1000) {
                            comment_sum.setText("999+");
                        } else {
                            comment_sum.setText(bean.getComment_count());
                        }
                    } else {
                        comment_sum.setText("0");
                    }
                    if (bean.getLike_count() != null && bean.getLike_count().trim().length() > 0) {
                        // 1000 or more likes display as "999+".
                        if (Integer.parseInt(bean.getLike_count()) >= 1000) {
                            redHeart_sum.setText("999+");
                        } else {
                            redHeart_sum.setText(bean.getLike_count());
                        }
                    } else {
                        redHeart_sum.setText("0");
                    }
                    //4,照片/视频/音频的赋值
                    String[] picUrls = bean.getFile();
                    // All four picture views are hidden first because the holder may be reused
                    // from a row that showed more pictures.
                    ImageView fengmian_video = holder.getView(R.id.mo_item_circle_video_fengmian);//封面图片
                    AppCompatImageView play_video = holder.getView(R.id.mo_item_circle_video_play);//播放视频按钮
                    ImageView fengmian_sound = holder.getView(R.id.mo_item_circle_sound_fengmian);//封面图片
                    AppCompatImageView play_sound = holder.getView(R.id.mo_item_circle_sound_play);//播放音频按钮
                    RelativeLayout picture_sound_video = holder.getView(R.id.moyu_cirlce_picture_sound_video_ly);//整个音频视频图片父布局
                    GridLayout photos_grid = holder.getView(R.id.mo_item_circle_photo_gridlayout);//图片的grid布局
                    ImageView photo_imageview_1 = holder.getView(R.id.mo_item_circle_pic_1);
                    ImageView photo_imageview_2 = holder.getView(R.id.mo_item_circle_pic_2);
                    ImageView photo_imageview_3 = holder.getView(R.id.mo_item_circle_pic_3);
                    ImageView photo_imageview_4 = holder.getView(R.id.mo_item_circle_pic_4);
                    photo_imageview_1.setVisibility(View.GONE);
                    photo_imageview_2.setVisibility(View.GONE);
                    photo_imageview_3.setVisibility(View.GONE);
                    photo_imageview_4.setVisibility(View.GONE);
                    // With no files the whole media block is hidden.
                    if (picUrls.length == 0) {
                        picture_sound_video.setVisibility(View.GONE);
                    } else {
                        picture_sound_video.setVisibility(View.VISIBLE);
                        // The media kind is decided by the first file alone, through getFileType's
                        // suffix check.
                        System.out.println("不会吧，总不至于类型都是一样的吧:" + getFileType(picUrls[0]));
                        //根据媒体文件类型分别处理
                        switch (getFileType(picUrls[0])) {
                            case 1:
                                //图片

                                photos_grid.setVisibility(View.VISIBLE);
                                fengmian_video.setVisibility(View.GONE);
                                fengmian_sound.setVisibility(View.GONE);
                                play_video.setVisibility(View.GONE);
                                play_sound.setVisibility(View.GONE);
                                // Only a three-image post sets the grid to 3 columns and 3 rows.
                                // Other posts get the layout's 2 columns back on a recycled row.
                                if (picUrls.length == 3) {//三张图时按3列排布
                                    photos_grid.setColumnCount(3);
                                    photos_grid.setRowCount(3);
                                } else {
                                    // GridLayout refuses fewer columns than its children took in
                                    // the last layout, so their column specs are reset first.
                                    for (int i = 0; i < photos_grid.getChildCount(); i++) {
                                        View child = photos_grid.getChildAt(i);
                                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) child.getLayoutParams();
                                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
                                        child.setLayoutParams(params);
                                    }
                                    photos_grid.setColumnCount(2);
                                    photos_grid.setRowCount(GridLayout.UNDEFINED);
                                }
                                // Pictures fill the four views in order; URLs past the fourth are
                                // not shown, so a six-picture post shows its first four.
                                if (picUrls.length >= 1) {
                                    photo_imageview_1.setVisibility(View.VISIBLE);
                                    Glide.with(MoQuanziActivity.this).load(picUrls[0]).apply(new RequestOptions().override(600, 600).placeholder(R.drawable.mo_gray_loading).centerCrop().transform(new GlideRoundTransform(5))).into(photo_imageview_1);
                                }
                                if (picUrls.length >= 2) {
                                    photo_imageview_2.setVisibility(View.VISIBLE);
                                    Glide.with(MoQuanziActivity.this).load(picUrls[1]).apply(new RequestOptions().override(600, 600).placeholder(R.drawable.mo_gray_loading).centerCrop().transform(new GlideRoundTransform(5))).into(photo_imageview_2);
                                }
                                if (picUrls.length >= 3) {
                                    photo_imageview_3.setVisibility(View.VISIBLE);
                                    Glide.with(MoQuanziActivity.this).load(picUrls[2]).apply(new RequestOptions().override(600, 600).placeholder(R.drawable.mo_gray_loading).centerCrop().transform(new GlideRoundTransform(5))).into(photo_imageview_3);
                                }
                                if (picUrls.length >= 4) {
                                    photo_imageview_4.setVisibility(View.VISIBLE);
                                    Glide.with(MoQuanziActivity.this).load(picUrls[3]).apply(new RequestOptions().override(600, 600).placeholder(R.drawable.mo_gray_loading).centerCrop().transform(new GlideRoundTransform(5))).into(photo_imageview_4);
                                }
                                break;
                            case 2:
                                //音频
                                photos_grid.setVisibility(View.GONE);
                                fengmian_video.setVisibility(View.GONE);
                                play_video.setVisibility(View.GONE);
                                fengmian_sound.setVisibility(View.VISIBLE);
                                play_sound.setVisibility(View.VISIBLE);

                                // The audio cover is a fixed local drawable, used both as the
                                // image and its placeholder, not anything from the post.
                                Glide.with(MoQuanziActivity.this).load(R.drawable.mo_ic_black).apply(new RequestOptions().override(600, 600).placeholder(R.drawable.mo_ic_black).centerCrop().transform(new GlideRoundTransform(5))).into(fengmian_sound);

                                break;
                            case 3:
                                //视频
                                photos_grid.setVisibility(View.GONE);
                                fengmian_video.setVisibility(View.VISIBLE);
                                play_video.setVisibility(View.VISIBLE);
                                fengmian_sound.setVisibility(View.GONE);
                                play_sound.setVisibility(View.GONE);
                                // The video cover is loaded from the first file's URL with the
                                // same 600 by 600 size, center crop and rounding used for
                                // pictures.
                                Glide.with(MoQuanziActivity.this).load(picUrls[0]).apply(new RequestOptions().override(600, 600).placeholder(R.drawable.mo_gray_loading).centerCrop().transform(new GlideRoundTransform(5))).into(fengmian_video);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Both overrides only forward to the base adapter.
            @Override
            public MoNewDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(MoNewDetailViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
    }

    /**
     * Fetches the background URL for user_id and loads it into the given view with Picasso; errors
     * and parse failures show nothing to the user.
     */
    private void getBackgroundPicfromServer(ImageView background) {
        CallbackListener callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                try {
                    JSONObject jsonObject = resData.getJSONObject("data");
                    BackgroundUrlData data = JsonUtil.StringToJson(jsonObject.toString(), BackgroundUrlData.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null, missing or blank background URL leaves the view as it is, so
                            // the layout's own image stays.
                            if (data != null && data.getBackground() != null && data.getBackground().trim().length() > 0) {
                                Picasso.get().load(data.getBackground()).placeholder(R.drawable.mo_gray_loading).into(background);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        String url = MyApplication.GET_USER_ZONE_PIC;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_uid", user_id);
        request.OkHttpGetJson(url, map, requestCallBack);
    }

    /**
     * Classifies a file by the end of its name: 1 for picture suffixes, 2 for mp3 or mpeg, 3 for
     * anything else. The check is case-sensitive and needs no dot, so "a.jpeg" gives 1, "a.mpeg"
     * gives 2 and "a.PNG" gives 3.
     */
    private int getFileType(String pathName) {
        int type = 0;
        System.out.println("filename:" + pathName);
        //按文件名后缀区分类型
        if (pathName.endsWith("bmp") || pathName.endsWith("jpg") || pathName.endsWith("png") || pathName.endsWith("gif") || pathName.endsWith("jpeg")) {
            //图片
            type = 1;
        } //音频
        else if (pathName.endsWith("mp3") || pathName.endsWith("mpeg")) {
            type = 2;
        } //其余类型默认是视频
        else {
            type = 3;
        }

        return type;
    }

    /**
     * Besides setting up the title bar, reads the intent extras and decides isMine; a missing
     * USER_ID leaves isMine false.
     */
    private void initTitleBar() {
        user_id = getIntent().getStringExtra("USER_ID");
        nick_name = getIntent().getStringExtra("NICK_NAME");
        sex = getIntent().getStringExtra("SEX");
        mineUserId = PreferencesToolkits.getUserId(this);
        if (user_id != null) {
            // mineUserId is the receiver of equals, so the stored id must be non-null whenever
            // USER_ID is present.
            if (mineUserId.equals(user_id)) {
                isMine = true;
            }
        }
        getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        CustomeTitleBar titleBar = findViewById(R.id.mo_quanzi_titleBar);
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_left);
        titleBar.getRightGeneralButton().setVisibility(View.GONE);
        titleBar.getLeftBackButton().setOnClickListener(this);
        titleBar.getRightGeneralButton().setOnClickListener(this);
        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        // The title is the nickname followed by the moyu_quanzi string; with no NICK_NAME extra,
        // string concatenation puts the text "null" in front.
        titleBar.getMiddleTitle().setText(nick_name + getString(R.string.moyu_quanzi));
    }

    /**
     * Both title-bar buttons close the screen, though the right one is hidden in initTitleBar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.widget_title_left_backBtn:
                finish();
                break;
            case R.id.widget_title_right_generalBtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A cancelled pick does nothing; for requestCode 101 or 23 the picker's result paths are read
     * and only the first is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        if (requestCode == 101 || requestCode == 23) {

            List<String> paths = SmartMediaPicker.getResultData(this, requestCode, resultCode, data);
            if (paths != null && paths.size() != 0) {
                // Any further paths are ignored, matching the picker's limit of one image.
                File file = new File(paths.get(0));
                upload(file);
            }
        }
    }

    /**
     * Uploads the picked image, then on success shows the returned URL in backgroundImg and saves
     * it as the profile background through updateBackgroundToServer.
     */
    public void upload(File file) {
        // The loading popup is shown before the null check and is dismissed in both callbacks.
        loadingPopup = (LoadingPopupView) new XPopup.Builder(this).asLoading("正在变更背景...").show();
        if (file == null) return;
        CallbackListener callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        // A response without a usable "data" object prints the stack trace and
                        // keeps the old background.
                        if (resData != null) {
                            try {
                                //拿到data的json 解析其中值
                                JSONObject json = resData.getJSONObject("data");
                                UrlData data = JsonUtil.StringToJson(json.toString(), UrlData.class);
                                bgUrl = data.getUrl();
                                Picasso.get().load(bgUrl).placeholder(R.drawable.mo_gray_loading).into(backgroundImg);
                                updateBackgroundToServer(bgUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        Toast.makeText(MoQuanziActivity.this, "网络状态异常！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        String url = MyApplication.POST_UPLOAD_FILE;
        HashMap<String, String> map = new HashMap<>();
        // The upload is tagged as type "image".
        map.put("type", "image");
        HttpRequest request = new HttpRequest(this);
        request.OkHttpPostFile(url, map, file, requestCallBack);
    }

    /**
     * Saves bgUrl as the profile background on the server; a failure shows the server's message in
     * a toast.
     */
    private void updateBackgroundToServer(String bgUrl) {
        CallbackListener callbackListener = new CallbackListener() {
            @Override
            public void onSuccess(Object resData) {
                // On success the same URL is loaded into backgroundImg again, after upload already
                // loaded it once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get().load(bgUrl).placeholder(R.drawable.mo_gray_loading).into(backgroundImg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoQuanziActivity.this, "更换背景异常：" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        RequestCallBack requestCallBack = new RequestCallBack(callbackListener);
        HttpRequest request = new HttpRequest(this);
        String url = MyApplication.POST_BACKGROUND_PIC;
        HashMap<String, String> map = new HashMap<>();
        map.put("background", bgUrl);
        request.OkHttpPostJson(url, map, requestCallBack);
    }

    /**
     * 加载本地用户的头像，取不到本地用户信息时加载默认头像。
     */
    private void loadAvatar(ImageView avatar) {
        // The local user comes from the IM client manager, so a signed-out or not yet loaded
        // client falls to the default avatar.
        RosterElementEntity userInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if (userInfo != null) {


            // The avatar is requested as a 60 dp square, converted to pixels with dip2px for both
            // width and height.
            new ShowUserAvatar(this, userInfo.getUser_uid(), avatar, true, MoDisplayUtil.dip2px(this, 60), MoDisplayUtil.dip2px(this, 60)).showCahedAvatar();
        } else {
            Picasso.get().load(R.drawable.default_avatar_60_3x).into(avatar);
        }
    }


}

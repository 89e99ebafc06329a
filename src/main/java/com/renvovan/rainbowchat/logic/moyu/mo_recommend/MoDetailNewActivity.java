/*
 * Shows a single feed post with its like avatars and a paged comment list, and lets the user like
 * or unlike it, comment, delete comments, and copy or open its attached link. The post arrives as
 * a serialized extra in onCreate. After the layout is built, getIconResource fetches the
 * share-icon config, and only its success callback puts a null placeholder at index 0 of datas and
 * requests comment page 1. The adapter draws position 0 as the post through setLocalData and every
 * later position as a comment through setCommnetData. The flags firstTimeLoading, downLoading and
 * upShowMore tell the shared LoadData callback whether to append, replace or extend the list,
 * while upShowMoreLock stops further paging once the last page has been seen.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.CustomeTitleBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter.MoNewDetailAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter.MoNewDetailViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoAddCommentResponse;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoComment;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoLikeAvatar;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRecommendBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoResponseComment;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoShareIconBean;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoGetInfoFromList;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoRecycleViewShowUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoTimeUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_avatarlistlayout.SDAvatarListLayout;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso.CircleTransform;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupView2;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.CustomAttachPopup;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.OnClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshLayout;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshListener;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back button, the send button and the post's nickname and
 * avatar all send their clicks into the single onClick switch near the end of the class.
 */
public class MoDetailNewActivity extends ActivityRoot implements View.OnClickListener {

    /**
     * Adapter position reserved for the post itself; datas keeps a placeholder entry at this
     * index, so the first comment sits at position 1.
     */
    private static final int LOCAL_DATA = 0;                // 0代表的是本地数据
    private int screenWidth;                                // 装载屏幕宽度
    /**
     * The post passed in under the "DETAIL" extra. dianzan updates its like fields in place, and
     * the binding code reads it without null checks, so the activity needs this extra to be
     * present.
     */
    private MoRecommendBean recommendBean = null;           // 用来装载进来的微博
    /**
     * Kept in a field so the item listener created together with the popup can dismiss that same
     * popup on every click.
     */
    private ProfileAvatarChangePopWindow menuWindow = null; // 微博来源连接显示复制窗口
    /**
     * Reassigned from the post holder each time setLocalData or updateRedHeartUi runs;
     * getLikeList's callback writes the fetched avatars into whatever view this field holds when
     * the reply arrives.
     */
    private SDAvatarListLayout avatarListLayout;            // 获取显示点赞列表的框架
    private AppCompatImageView likeImg;                  // 空心点赞
    private AppCompatImageView sendImg;                  // 发送按钮
    private AppCompatImageView collectImg;               // 收藏按钮
    /**
     * Pull-to-refresh container. refreshSetting wires its pull-down and load-more callbacks to
     * LoadData, and LoadData must call the matching finish method on every outcome, or the spinner
     * keeps showing.
     */
    private MaterialRefreshLayout refresh;
    private EditText commentEdit;
    /**
     * Ellipsis indicator beside the like avatars; it is made visible only when the like count
     * exceeds the 10 avatars shown.
     */
    private AppCompatImageView elipseAppCompatImageView;
    /**
     * Hint shown when a post has no likes; it is hidden as soon as a positive count or a non-empty
     * like list is seen.
     */
    private TextView noPeopleTextView;
    private RecyclerView recyclerView;
    private Button sendBtn;                                   // 发送评论按钮
    /**
     * Attach menu opened from the general title button case in onClick; it is rebuilt on every
     * tap.
     */
    private AttachListPopupView2 attachListPopupView2;
    private TextView tv_tips;

    // 评论相关
    private List<MoComment> datas = new ArrayList<>();
    /**
     * Wraps the shared datas list. convert reads datas directly for its size and for per-row
     * comments, so datas and the adapter's contents are expected to stay the same list.
     */
    private MoNewDetailAdapter<MoComment> moNewDetailAdapter;
    /**
     * Set just before the first page request. LoadData's success path appends that page after the
     * placeholder and then clears the flag.
     */
    private boolean firstTimeLoading = false;
    /**
     * True while a load-more request is in flight. A failure or parse error clears it and steps
     * currentPage back by one.
     */
    private boolean upShowMore = false;
    /**
     * True while a pull-down refresh is in flight. Its success replaces the whole list,
     * placeholder included.
     */
    private boolean downLoading = false;
    /**
     * Set once a reply shows there are no more pages. After that, load-more only ends its spinner,
     * until a pull-down refresh clears the flag.
     */
    private boolean upShowMoreLock = false;
    /**
     * 1-based page number of the last comment request; it is sent as the "page" parameter.
     */
    private int currentPage = 1;
    /**
     * Page size sent as "size"; a reply with fewer items than this marks the last page.
     */
    private int eachPageComments = 5;
    /**
     * Assigned to whichever holder convert last bound at position LOCAL_DATA.
     */
    private MoNewDetailViewHolder localDataViewHolder; // 第一条（主数据）的holder
    private int currentCommentViewHight;               // 当前评论栏的高度
    /**
     * Icon config filled by getIconResource. setLocalData looks up the link icon in it, and
     * comments are requested only after this fetch returns, so the post row binds with the list
     * already in place.
     */
    private List<MoShareIconBean> moShareIconBeanList = new ArrayList<>();

    /**
     * Reads the post before any view setup, because the setup chain ends in a request whose
     * callback binds this post.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent!=null){
            recommendBean = (MoRecommendBean) intent.getSerializableExtra("DETAIL");
        }
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    /**
     * Sets the inherited customeTitleBarResId to this layout's title bar id before the layout is
     * inflated.
     */
    private void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = R.id.mo_detail_view_titleBar;
        setContentView(R.layout.mo_detail_activity);
        initTitleBar();
        initMainUi();
    }

    private void initTitleBar() {
        // 获取屏幕尺寸，为计算图片的宽高做准备
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        CustomeTitleBar customeTitleBar = findViewById(R.id.mo_detail_view_titleBar);
        customeTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_left);
        // The back button's clicks go to this activity's onClick; no other title bar button gets a
        // listener here.
        customeTitleBar.getLeftBackButton().setOnClickListener(this);
        // Hides the default title view and shows the centered one with the detail caption instead.
        customeTitleBar.getTitleView().setVisibility(View.GONE);
        customeTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        customeTitleBar.getMiddleTitle().setText(getString(R.string.moyu_dongtai_detail));
    }

    private void initMainUi() {
        AppCompatImageView pencilImg = findViewById(R.id.mo_detail_activity_pencial);
        sendBtn = findViewById(R.id.mo_detail_activity_send_btn);
        commentEdit = findViewById(R.id.mo_detail_comment_edit);
        sendBtn.setOnClickListener(this);

        // Switches the pencil hint and the send button background between the empty and non-empty
        // states. onTextChanged always hides the pencil, so afterTextChanged has the final say:
        // deleting the last character brings back the pencil and the gray button.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pencilImg.setVisibility(View.GONE);
                sendBtn.setBackgroundResource(R.drawable.mo_round_green_corner_5px_bg);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty editable counts as empty here, but whitespace-only text keeps the green
                // button even though onClick will not send it.
                if ("".equals(s.toString())) {
                    pencilImg.setVisibility(View.VISIBLE);
                    sendBtn.setBackgroundResource(R.drawable.mo_round_gray_corner_5px_bg);
                } else {
                    pencilImg.setVisibility(View.GONE);
                    sendBtn.setBackgroundResource(R.drawable.mo_round_green_corner_5px_bg);
                }
            }
        });
        recyclerView = findViewById(R.id.mo_detail_activity_recycle_view);
        refresh = findViewById(R.id.mo_detail_activity_refresh);
        tv_tips = findViewById(R.id.mo_detail_activity_tips);

        //为recycleView设置适配器
        moNewDetailAdapter = initAdapter();

        //设置布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Attached while datas is still empty; rows appear only after getIconResource's callback
        // adds the placeholder and LoadData delivers the first page.
        recyclerView.setAdapter(moNewDetailAdapter);


        // 首先获取秀一些图标示例
         getIconResource();
    }

    /**
     *  用来获取秀的各种图标
     */
    public void getIconResource() {
        // Requests the share-icon config with an empty parameter map and converts the "data" array
        // into MoShareIconBean objects with Gson.
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>(){
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JsonParser parser = new JsonParser();
                    // If "data" is missing or is not an array, the JSONException is only printed;
                    // the UI runnable below still runs, so comments load with an empty icon list.
                    JsonArray asJsonArray = parser.parse(data.getJSONArray("data").toString()).getAsJsonArray();
                    moShareIconBeanList = JsonUtil.ListFromJsonArray(asJsonArray, MoShareIconBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    // Run on the UI thread because it mutates datas and starts the first load,
                    // which later touches views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 让其开始第一页的装载
                            firstTimeLoading = true;
                            // Must be added before LoadData so the first page lands at positions 1
                            // and up; convert never reads this entry.
                            datas.add(null); // 为了防止第一条数据为评论数据插入一条空数据
                            currentPage = 1;
                            // Returns immediately; the page is applied in LoadData's callback
                            // through the firstTimeLoading branch.
                            LoadData(currentPage); // 调用异步方法，
                            // The refresh listeners are attached only here, after the first page
                            // request has been sent.
                            refreshSetting();
                        }
                    });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoDetailNewActivity.this, "网络异常：" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String,String> paramsMap = new HashMap<>();
        // GET with no parameters; the response is handled by the callback built above.
        httpRequest.OkHttpGetJson(MyApplication.GET_FEEDS_EXTENTION_CONFIG, paramsMap,requestCallBack );
    }

    /**
     * Builds the adapter. Its convert method shows the post block and hides the comment block at
     * position LOCAL_DATA, and does the reverse at every other position.
     */
    private MoNewDetailAdapter<MoComment> initAdapter() {
        MoNewDetailAdapter<MoComment> commonAdapter = new MoNewDetailAdapter<MoComment>(this, datas,
                R.layout.mo_item_new_detail) {
            @Override
            public void convert(MoNewDetailViewHolder holder, int position) {
                if (position == LOCAL_DATA) {
                    // 取出当前的holder的引用
                    localDataViewHolder = holder;
                    holder.getView(R.id.mo_item_detail_new_local_data).setVisibility(View.VISIBLE);  // 显示当前的主数据
                    holder.getView(R.id.mo_item_detail_new_comment_data).setVisibility(View.GONE);    // 隐藏评论数据
                    AppCompatImageView heartIcon = holder.getView(R.id.mo_item_detail_new_red_heart_icon);
                    // contains("1") matches the "1" that dianzan stores after a successful like;
                    // any other value shows the pink heart.
                    if (recommendBean.getIs_like().contains("1")) {
                        heartIcon.setImageResource(R.drawable.mo_ic_fill_heart_red);
                    } else {
                        heartIcon.setImageResource(R.drawable.mo_ic_fill_heart_pink);
                    }
                    // is_like is read again at click time, so once a like succeeds the next tap
                    // sends an unlike, and the reverse.
                    heartIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (recommendBean.getIs_like().contains("1")) {
                                dianzan(holder, false, recommendBean.getFeed_id(), recommendBean);
                            } else {
                                dianzan(holder, true, recommendBean.getFeed_id(), recommendBean);
                            }
                        }
                    });                                                                                 // 爱心图标
                    // A size of at least 2 means the placeholder plus at least one comment.
                    // Example: the placeholder and 3 comments give size 4, so the no-comment hint
                    // is hidden; the placeholder alone gives size 1, so it shows.
                    if (MoDetailNewActivity.this.datas.size() >= 2) { // 显示当前只看有没有评论
                        holder.getView(R.id.mo_item_detail_new_no_comment).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.mo_item_detail_new_no_comment).setVisibility(View.VISIBLE);
                    }

                    setLocalData(holder);                                                               // 设置主数据

                } else {
                    // Comment rows always hide the no-comment hint, since it belongs to the post
                    // block in the shared item layout.
                    holder.getView(R.id.mo_item_detail_new_no_comment).setVisibility(View.GONE);
                    holder.getView(R.id.mo_item_detail_new_comment_data).setVisibility(View.VISIBLE);
                    holder.getView(R.id.mo_item_detail_new_local_data).setVisibility(View.GONE);
                    // Only the last row shows the closing footer. With 6 entries (placeholder plus
                    // 5 comments), that is position 5.
                    if (position == MoDetailNewActivity.this.datas.size() - 1) {
                        holder.getView(R.id.moyu_item_detail_new_final_ly).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.moyu_item_detail_new_final_ly).setVisibility(View.GONE);
                    }
                    // Fills avatar, nickname, time and text from datas at this position.
                    setCommnetData(holder, position);
                }
            }

            @Override
            public MoNewDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(MoNewDetailViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
        return commonAdapter;
    }

    /**
     * 加载评论数据
     *
     */
    private void setCommnetData(MoNewDetailViewHolder holder, final int position) {
        // Position 1 is the first comment, so only that row shows the extra heart. The others use
        // INVISIBLE, which keeps the icon's space so all rows line up.
        if (position == 1) {
            holder.getView(R.id.mo_item_detail_new_icon_in_comment).setVisibility(View.VISIBLE);  // 右边多出来的那个爱心
        } else {
            holder.getView(R.id.mo_item_detail_new_icon_in_comment).setVisibility(View.INVISIBLE);
        }

        // 评论用户头像
        final String userId = datas.get(position).getUser_uid();
        ImageView avatar = holder.getView(R.id.mo_item_detail_new_avatar_in_comment);
        // Avatars load only on API 21 and up, because Context.getDrawable(int) for the placeholder
        // and error images needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Picasso.get().load(AvatarHelper.getUserAvatarDownloadURL(this, userId))
                    .placeholder(Objects.requireNonNull(getDrawable(R.drawable.default_avatar_70_3x)))
                    .error(Objects.requireNonNull(getDrawable(R.drawable.default_avatar_70_3x)))
                    .into(avatar);
        }

        // 评论用户的昵称
        final String nickname = datas.get(position).getNickname();
        // A null nickname falls back to a fixed anonymous label.
        if (nickname != null) {
            ((TextView) holder.getView(R.id.mo_item_detail_new_comment_nickname)).setText(nickname);
        } else {
            ((TextView) holder.getView(R.id.mo_item_detail_new_comment_nickname)).setText("不愿意透露的姓名的网友");
        }


        // 评论创建时间
        final String create_time = datas.get(position).getCreate_time();
        // A null create time falls back to a fixed placeholder text.
        if (create_time != null) {
            ((TextView) holder.getView(R.id.mo_item_detail_new_comment_create_time)).setText(create_time);
        } else {
            ((TextView) holder.getView(R.id.mo_item_detail_new_comment_create_time)).setText("公元前");
        }

        // 评论详情
        final String comment = datas.get(position).getContent();
        // 通过setOnLongClickListener获取弹出
        final TextView textView = holder.getView(R.id.mo_item_detail_new_comment_comment);
        // The handler returns false in every case, so the long press is not consumed and the
        // delete popup is the only visible effect.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 只有主贴作者本人发的评论才可以删除
                if (recommendBean.getUser_uid().trim().equals(userId)) {
                    new XPopup.Builder(MoDetailNewActivity.this)
                            .offsetX(50)
                            .hasShadowBg(false)
                            .atView(view) // 依附于所点击的View，内部会自动判断在上方或者下方显示
                            .asCustom(new CustomAttachPopup(MoDetailNewActivity.this, new OnClickListener() {
                                @Override
                                public void onClickEvent() {
                                    // removeComment uses the position captured when this row was
                                    // bound.
                                    removeComment(position);
                                }
                            })).show();
                }
                return false;
            }
        });
        // A null comment body shows a fixed "no longer visible" text.
        if (comment != null) {
            textView.setText(comment);
        } else {
            textView.setText("相关评论已不可见");
        }
    }

    /**
     * Posts the comment id to the delete endpoint and removes the row only after the server
     * reports success; a failure leaves the list unchanged and shows the code and message in a
     * toast.
     */
    private void removeComment(final int position) {
        // The id is read before the request, so the row is identified while it is still at this
        // position.
        String commentId = datas.get(position).getId();
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener(){
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because it changes the adapter's data.
                        moNewDetailAdapter.remove(position);
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoDetailNewActivity.this, code+":"+message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("comment_id",commentId);
        httpRequest.OkHttpPostJson(MyApplication.POST_DELETE_COMMENT, params,requestCallBack );
    }

    /**
     * Fills the post block with author, avatar, text, linked source, media, time, counts and like
     * avatars, then requests the real like list. It also calls updateRedHeartUi, which sets the
     * like widgets again and calls getLikeList too, so each bind of position 0 sends two like-list
     * requests.
     */
    private void setLocalData(MoNewDetailViewHolder holder) {
        // 设置微博用户的昵称
        TextView nicknameTextView = holder.getView(R.id.mo_item_detail_new_nickname);
        nicknameTextView.setText(recommendBean.getNickname());
        // The nickname and avatar route to onClick, which starts a profile lookup for the post
        // author.
        nicknameTextView.setOnClickListener(this);

        // 加载用户头像
        ImageView userAvatar = holder.getView(R.id.mo_item_detail_new_avatar);
        userAvatar.setOnClickListener(this);
        // The author avatar is cropped to a circle, unlike the square comment avatars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Picasso.get().load(AvatarHelper.getUserAvatarDownloadURL(this, recommendBean.getUser_uid()))
                    .transform(new CircleTransform())    //把图片处理成圆形的
                    .placeholder(Objects.requireNonNull(getDrawable(R.drawable.default_avatar_yuan_60_3x)))
                    .error(Objects.requireNonNull(getDrawable(R.drawable.default_avatar_yuan_60_3x)))
                    .into(userAvatar);
        }

        // 文字内容为空时隐藏该区域
        RelativeLayout recommendThirdRl = holder.getView(R.id.mo_detail_activity_recommend_third_rl);
        // Hides the text area when the content is null or only whitespace, for example "   ".
        if (recommendBean.getContent() == null || recommendBean.getContent().trim().length() == 0) {
            recommendThirdRl.setVisibility(View.GONE);
        }

        // 在这里获取微博的文字内容
        TextView contentTextView = holder.getView(R.id.mo_item_detail_new_content);
        // A null content leaves whatever text the view already held.
        if (recommendBean.getContent() != null) {
            contentTextView.setText(recommendBean.getContent());
        }

        // 点击界面显示来源微博
        if (recommendBean.getExtend_type() != null && recommendBean.getExtend_data() != null && recommendBean.getExtend_data().getTitle() != null) {
            // The source row shows only when the extend type, the extend data and its title are
            // all present; otherwise it is hidden.
            holder.getView(R.id.mo_item_detail_new_fourth_rl).setVisibility(View.VISIBLE);

            // 获取链接图标地址
            String iconUrl = MoGetInfoFromList.getInstance().getIconUrl(recommendBean.getExtend_type(), moShareIconBeanList);
            // The icon URL is resolved from moShareIconBeanList by the post's extend type.
            AppCompatImageView weiboIcon = holder.getView(R.id.mo_item_detail_new_weibo_icon);
            weiboIcon.setAdjustViewBounds(true);
            // Bounds of 40dp, converted to pixels for this screen's density.
            weiboIcon.setMaxHeight(MoDisplayUtil.dip2px(this,40));
            weiboIcon.setMinimumHeight(MoDisplayUtil.dip2px(this,40));
            weiboIcon.setMaxWidth(MoDisplayUtil.dip2px(this,40));
            weiboIcon.setMinimumWidth(MoDisplayUtil.dip2px(this,40));
            Picasso.get().load(iconUrl).into(weiboIcon);
            TextView weiboTextView = holder.getView(R.id.mo_item_detail_new_weibo_text);
            weiboTextView.setText(recommendBean.getExtend_data().getTitle());
            // This looks up the same view id as weiboIcon above, so these 24dp bounds replace the
            // 40dp ones just set, and the icon ends up limited to 24dp.
            AppCompatImageView smallWeiboIcon = holder.getView(R.id.mo_item_detail_new_weibo_icon);
            smallWeiboIcon.setAdjustViewBounds(true);
            smallWeiboIcon.setMinimumHeight(MoDisplayUtil.dip2px(this, 24));
            smallWeiboIcon.setMaxHeight(MoDisplayUtil.dip2px(this, 24));
            smallWeiboIcon.setMinimumWidth(MoDisplayUtil.dip2px(this, 24));
            smallWeiboIcon.setMaxWidth(MoDisplayUtil.dip2px(this, 24));

        } else {
            holder.getView(R.id.mo_item_detail_new_fourth_rl).setVisibility(View.GONE);
        }
        // Set whether or not the row is visible; a new popup is built on each tap.
        holder.getView(R.id.mo_item_detail_new_fourth_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow = new ProfileAvatarChangePopWindow(MoDetailNewActivity.this, new View.OnClickListener() {
                    // 为弹出窗口实现监听类
                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        switch (v.getId()) {
                            // The button relabeled as copy link in ProfileAvatarChangePopWindow.
                            // It copies the URL, or the title when the URL is null, and toasts
                            // success either way.
                            case R.id.main_more_change_avatar_dialog_btn_take_photo:
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                if (recommendBean.getExtend_data().getUrl() != null) {
                                    ClipData clip = ClipData.newPlainText("Label", recommendBean.getExtend_data().getUrl());
                                    //将ClipData内容放到系统剪贴板里。
                                    cmb.setPrimaryClip(clip);
                                    Toast.makeText(MoDetailNewActivity.this, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    ClipData clip = ClipData.newPlainText("Label", recommendBean.getExtend_data().getTitle());
                                    //将ClipData内容放到系统剪贴板里。
                                    cmb.setPrimaryClip(clip);
                                    Toast.makeText(MoDetailNewActivity.this, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.main_more_change_avatar_dialog_btn_pick_photo:
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                if (recommendBean.getExtend_data().getUrl() != null
                                        && recommendBean.getExtend_data().getUrl().trim().startsWith("http")
                                        && recommendBean.getExtend_data().getUrl().trim().length() > 10) {
                                    Uri content_url = Uri.parse(recommendBean.getExtend_data().getUrl());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MoDetailNewActivity.this, "不是链接，不可以用浏览器打开", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
//在底部显示
                menuWindow.showAtLocation((View) MoDetailNewActivity.this.findViewById(R.id.mo_detail_activity_bottom),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });


        // 1表示图片 2表示音频 3表示视频
        if (recommendBean.getType() != null && recommendBean.getType().trim().length() > 0) {
            // The type string picks one media block; any number other than the three handled below
            // hides all three blocks.
            int flag = Integer.parseInt(recommendBean.getType());
            GridLayout gridLayout = holder.getView(R.id.mo_item_detail_new_second_rl);
            // Clears the grid first, so each bind of the post starts from an empty grid.
            gridLayout.removeAllViewsInLayout();  // 移除所有子组件
            RelativeLayout audioRl = holder.getView(R.id.mo_item_detail_new_second_rl_audio);
            RelativeLayout videoRl = holder.getView(R.id.mo_item_detail_new_second_rl_video);
            switch (flag) {
                case 1:     //处理图片
                    audioRl.setVisibility(View.GONE);
                    videoRl.setVisibility(View.GONE);
                    gridLayout.setVisibility(View.VISIBLE);
                    // Picture mode shows only the grid, and MoRecycleViewShowUtil fills it from
                    // the post.
                    MoRecycleViewShowUtil.getInstance().showPicture(MoDetailNewActivity.this, gridLayout, recommendBean, 1);
                    break;
                case 2:     //处理音频
                    audioRl.setVisibility(View.VISIBLE);
                    videoRl.setVisibility(View.GONE);
                    gridLayout.setVisibility(View.GONE);
                    ImageView imageView = holder.getView(R.id.mo_item_detail_new_second_rl_audio_fengmian);
                    // Audio mode shows only the audio block, with its cover image filled from the
                    // post.
                    MoRecycleViewShowUtil.getInstance().showAudio(MoDetailNewActivity.this, imageView, recommendBean, 1);
                    break;
                case 3:     // 处理视频
                    videoRl.setVisibility(View.VISIBLE);
                    audioRl.setVisibility(View.GONE);
                    gridLayout.setVisibility(View.GONE);
                    ImageView iv_video_cover = holder.getView(R.id.mo_item_detail_new_second_rl_video_fengmian);
                    // Video mode shows only the video block, with its cover image filled from the
                    // post.
                    MoRecycleViewShowUtil.getInstance().showVideo(MoDetailNewActivity.this, iv_video_cover, recommendBean, 1);
                    break;
                default:
                    gridLayout.setVisibility(View.GONE);
                    audioRl.setVisibility(View.GONE);
                    videoRl.setVisibility(View.GONE);
                    break;
            }
        }

        // 处理下方的时间，评论，爱心等
        String curTimeStr = MoTimeUtil.getChangedTime(this.recommendBean.getCreate_time());
        // The post's create time is formatted by MoTimeUtil.getChangedTime before display.
        TextView timeTextView = holder.getView(R.id.mo_item_detail_new_time_text);
        timeTextView.setText(curTimeStr);
        TextView commentTextView = holder.getView(R.id.mo_item_detail_new_commnet_text);
        // A null comment count shows "0".
        if (recommendBean.getComment_count() != null) {
            commentTextView.setText(recommendBean.getComment_count());
        } else {
            commentTextView.setText("0");
        }

        // 在这里更新爱心的样式
        updateRedHeartUi(holder);
        // Writes the same like count that updateRedHeartUi has just set.
        TextView likeTextView = holder.getView(R.id.mo_item_detail_new_red_heart_text);
        if (recommendBean.getLike_count() != null) {
            likeTextView.setText(recommendBean.getLike_count());
        } else {
            likeTextView.setText("0");
        }

        // 初始化控件， 这是点赞列表相关的控件获取
        avatarListLayout = holder.getView(R.id.mo_item_detail_new_dianzan_avatar_list);
        elipseAppCompatImageView = holder.getView(R.id.mo_item_detail_new_dianzan_avatar_esliips);
        //无人喜欢自己写的文章，就写一个默认的文字
        noPeopleTextView = holder.getView(R.id.mo_item_detail_new_no_dianzan);
        noPeopleTextView.setText(R.string.moyu_detail_news_no_people_like);

        // 获取点赞信息，这个和头像的点赞信息是不同的
        if (recommendBean.getLike_count() != null) {
            // Until getLikeList returns, one default avatar stands in for each like, capped at 10.
            // Example: 14 likes give 10 placeholders plus the ellipsis; 3 likes give 3
            // placeholders and no ellipsis. A count of 0 hides the ellipsis and leaves the no-like
            // hint as it was.
            int likeNum = Integer.parseInt(recommendBean.getLike_count());
            if (likeNum == 0) {
                elipseAppCompatImageView.setVisibility(View.GONE);
            } else {
                noPeopleTextView.setVisibility(View.GONE);
                if (likeNum > 10) {
                    elipseAppCompatImageView.setVisibility(View.VISIBLE);
                } else {
                    elipseAppCompatImageView.setVisibility(View.GONE);
                }
                List<Integer> list = new ArrayList<>();
                int shownNum = Math.min(likeNum, 10);
                for (int i = 0; i < shownNum; i++) {
                    list.add(R.drawable.default_avatar_70_3x);
                }
                avatarListLayout.setAvatarListListener(list);
            }
        } else {
            // A null count is treated as no likes.
            noPeopleTextView.setVisibility(View.VISIBLE);
            elipseAppCompatImageView.setVisibility(View.GONE);
        }

        // 获取 点赞列表
        getLikeList(recommendBean.getFeed_id(), holder);
    }

    /**
     * 更新小红心的UI
     */
    private void updateRedHeartUi(MoNewDetailViewHolder holder) {
        // 在这里小红心的num和图标的颜色
        TextView numTextView = holder.getView(R.id.mo_item_detail_new_red_heart_text);
        // Rewrites the count and heart icon from recommendBean, rebuilds the placeholder avatars
        // and refetches the like list, which are the same steps setLocalData runs, so the row
        // reflects a like toggle. Example: count "5" after a like becomes "6", with six
        // placeholders and no ellipsis.
        AppCompatImageView heartImageView = holder.getView(R.id.mo_item_detail_new_red_heart_icon);
        if (recommendBean.getLike_count() != null) {
            numTextView.setText(recommendBean.getLike_count());
        } else {
            numTextView.setText("0");
        }
        // The heart colour follows is_like as dianzan has just set it.
        if (recommendBean.getIs_like().contains("1")) {
            heartImageView.setImageResource(R.drawable.mo_ic_fill_heart_red);
        } else {
            heartImageView.setImageResource(R.drawable.mo_ic_fill_heart_pink);
        }

        // 初始化控件
        avatarListLayout = holder.getView(R.id.mo_item_detail_new_dianzan_avatar_list);
        elipseAppCompatImageView = holder.getView(R.id.mo_item_detail_new_dianzan_avatar_esliips);

        //无人喜欢自己写的文章，就写一个默认的文字
        noPeopleTextView = holder.getView(R.id.mo_item_detail_new_no_dianzan);
        noPeopleTextView.setText(R.string.moyu_detail_news_no_people_like);

        // Same cap of 10 placeholders and ellipsis rule as in setLocalData.
        if (recommendBean.getLike_count() != null) {
            int likeNum = Integer.parseInt(recommendBean.getLike_count());
            if (likeNum == 0) {
                elipseAppCompatImageView.setVisibility(View.GONE);
            } else {
                noPeopleTextView.setVisibility(View.GONE);
                if (likeNum > 10) {
                    elipseAppCompatImageView.setVisibility(View.VISIBLE);
                } else {
                    elipseAppCompatImageView.setVisibility(View.GONE);
                }
                List<Integer> list = new ArrayList<>();
                int shownNum = Math.min(likeNum, 10);
                for (int i = 0; i < shownNum; i++) {
                    list.add(R.drawable.default_avatar_70_3x);
                }
                avatarListLayout.setAvatarListListener(list);
            }
        } else {
            noPeopleTextView.setVisibility(View.VISIBLE);
            elipseAppCompatImageView.setVisibility(View.GONE);
        }
        // 获取 点赞列表
        getLikeList(recommendBean.getFeed_id(), holder);
    }

    /**
     * 刷新下载的设置
     */
    private void refreshSetting() {
        // Pull-down resets to page 1 and clears the last-page lock. Load-more advances the page,
        // unless the lock is set, in which case it only ends the spinner.
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Marks a replace-style load, so LoadData rebuilds the list with a new
                // placeholder.
                downLoading = true;
                upShowMoreLock = false;
                currentPage = 1;
                LoadData(currentPage);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // 当到达最后一页的时候，设置保留刷新
                if (upShowMoreLock) {
                    // Ends the load-more indicator without a request, and currentPage stays where
                    // it is.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh.finishRefreshLoadMore();
                        }
                    });
                    return;
                }
                // currentPage is advanced before the request, and LoadData's failure paths step it
                // back.
                upShowMore = true;
                currentPage += 1;
                LoadData(currentPage);
            }

        });
    }

    /**
     * 获取评论
     *
     * @param page 分页设置
     */
    private void LoadData(int page) {
        // Requests one page of comments for this post. The success runnable first decides the
        // last-page lock, then applies the page according to which of downLoading, upShowMore or
        // firstTimeLoading is set.
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Parses the "data" object into the page structure that holds the
                            // items array and total_page.
                            MoResponseComment comment = JsonUtil.StringToJson(
                                    resData.getJSONObject("data").toString(),MoResponseComment.class);
                            // 设置上拉刷新的设置
                            // 如果加载的数据没有达到最大值，那么说明没有达到翻页的条件
                            if (comment.getItems().length < eachPageComments) {
                                // A short page means no more pages. With a page size of 5, a reply
                                // of 3 comments sets the lock.
                                upShowMoreLock = true;
                            } else if (comment.getItems().length == eachPageComments) {
                                // 上下两个数相等的时候，可能是数据有余，也可能的刚好总的数据等于每页的数据数量
                                int maxPage = Integer.valueOf(comment.getTotal_page());
                                // A full page is the last only if it matches total_page. Example:
                                // 10 comments at 5 per page make page 2 the last, while page 1
                                // leaves load-more open.
                                if (currentPage == maxPage) {
                                    upShowMoreLock = true;
                                }
                            }

                            // A fresh list for each reply, filled by whichever branch below
                            // applies.
                            List<MoComment> items = new ArrayList<>();

                            // 下拉刷新
                            if (downLoading) {
                                // Replacing the data drops the old placeholder, so a new null goes
                                // first to keep comments starting at position 1.
                                items.add(null); // 插入空数据
                                for (int i = 0; i < comment.getItems().length; i++) {
                                    items.add(comment.getItems()[i]);
                                }
                                moNewDetailAdapter.setDatas(items);
                                refresh.finishRefreshing();
                                // Cleared only after the data is set and the spinner has stopped.
                                downLoading = false;
                            }

                            // 如果是往上提，仅将新数据填入就可以
                            if (upShowMore) {
                                // Load-more carries only the new page, which is appended after the
                                // existing rows.
                                for (int i = 0; i < comment.getItems().length; i++) {
                                    items.add(comment.getItems()[i]);
                                }
                                moNewDetailAdapter.addDatas(items);
                                upShowMore = false;
                                refresh.finishRefreshLoadMore();
                            }

                            // 第一次加载界面时，直接追加数据
                            if (firstTimeLoading) {
                                // The first page is appended after the placeholder that
                                // getIconResource put in datas.
                                firstTimeLoading = false;
                                for (int i = 0; i < comment.getItems().length; i++) {
                                    items.add(comment.getItems()[i]);
                                }
                                moNewDetailAdapter.addDatas(items);
                            }

                        } catch (JSONException e) {
                            // On a parse error the page is dropped. A load-more steps currentPage
                            // back so the next pull asks for the same page again, and any running
                            // spinner is finished.
                            e.printStackTrace();
                            //即使是出现了异常，也不能让刷新控件一直闲着
                            if (upShowMore) {
                                upShowMore = false;
                                currentPage -= 1;
                                refresh.finishRefreshLoadMore();
                            }
                            if (downLoading) {
                                downLoading = false;
                                refresh.finishRefreshing();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                System.out.println("加载评论列表失败");
                // 不管是成功还是失败，都记得取消刷新
                //即使是出现了异常，也不能让刷新控件一直闲着
                if (upShowMore) {
                    // Same rollback as the parse-error path: a failed load-more returns
                    // currentPage to the page last loaded.
                    upShowMore = false;
                    currentPage -= 1;
                    refresh.finishRefreshLoadMore();
                }
                if (downLoading) {
                    downLoading = false;
                    refresh.finishRefreshing();
                }

            }
        });
        HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String, String> paramsMap = new HashMap<>();
        // page and size go as decimal strings; page is 1-based as set by the callers.
        paramsMap.put("feed_id", recommendBean.getFeed_id());
        paramsMap.put("page", ("" + page).trim());
        paramsMap.put("size", ("" + eachPageComments).trim());
        httpRequest.OkHttpGetJson(MyApplication.GET_COMMENT_LIST, paramsMap, requestCallBack);
    }

    /**
     * 获取点赞列表
     */
    private void getLikeList(String id, final MoNewDetailViewHolder holder) {
        // No request is sent without a feed id. Otherwise the reply replaces the placeholder
        // avatars with the real list.
        if (id == null) {
            return;
        }
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject resData) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JsonParser parser = new JsonParser();
                            // Parses the "data" array into MoLikeAvatar objects with Gson; a
                            // JSONException leaves the placeholders as they were.
                            JsonArray asJsonArray = parser.parse(resData.getJSONArray("data").toString()).getAsJsonArray();
                            List<MoLikeAvatar> moLikeAvatars = JsonUtil.ListFromJsonArray(asJsonArray, MoLikeAvatar.class);

                            // The avatar list is set only on API 21 and up, because
                            // getDrawable(int) needs it. The ellipsis is hidden when fewer than 10
                            // avatars come back; exactly 10 leaves it as it was.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                avatarListLayout.setAvatarList(moLikeAvatars, getDrawable(R.drawable.default_avatar_70_3x));
                                if (moLikeAvatars.size() < 10) {
                                    elipseAppCompatImageView.setVisibility(View.GONE);
                                }
                            }

                            // The no-like hint follows the returned list rather than the stored
                            // count.
                            if (moLikeAvatars.size() == 0) {
                                noPeopleTextView.setVisibility(View.VISIBLE);
                            } else {
                                noPeopleTextView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                // Logs and toasts the code and message.
                System.out.println("获取点赞列表失败");
                Toast.makeText(MoDetailNewActivity.this, code + ":" + message, Toast.LENGTH_SHORT).show();
            }
        });
        HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("feed_id", id);
        httpRequest.OkHttpGetJson(MyApplication.GET_LIKE_LIST, paramsMap, requestCallBack);
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for every view that registered this activity as its listener.
        switch (view.getId()) {
            case R.id.widget_title_left_backBtn:
                finish();
                break;
            // Builds a four-entry attach menu beside the tapped view; choosing an entry only
            // toasts its text.
            case R.id.widget_title_right_generalBtn:
                String[] titles = new String[]{getString(R.string.moyu_recommend_item_into_homepage), getString(R.string.moyu_recommend_item_add_friend),
                        getString(R.string.moyu_recommend_item_send_message), getString(R.string.moyu_recommend_item_jubao)};
                int[] icons = new int[]{R.drawable.mo_ic_home_black, R.drawable.mo_ic_user_add_black,
                        R.drawable.mo_ic_message_black, R.drawable.mo_ic_alert_new_black};
                attachListPopupView2 = new XPopup.Builder(this)
                        .hasShadowBg(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromRightTop)
                        .isCenterHorizontal(false)
                        .atView(view)
                        .offsetY(-100)
                        .offsetX(80)
                        .popupPosition(PopupPosition.Left)//手动指定位置，有可能被遮盖
                        .asAttachList2White(titles, icons,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        Toast.makeText(MoDetailNewActivity.this, text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                attachListPopupView2.show();
                break;
            // Blank or whitespace-only input does nothing. Non-blank text is sent untrimmed, and
            // only a user whom isVip accepts reaches sendComment; others get a prompt to verify.
            case R.id.mo_detail_activity_send_btn:
                if (!commentEdit.getText().toString().trim().equals("")) {
                    String comment = commentEdit.getText().toString();
                    if (isVip()) {
                        sendComment(comment);
                    } else {
                        Toast.makeText(this, "马上认证，享受更多功能！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The author's nickname and avatar both start a profile lookup with the author's uid.
            case R.id.mo_item_detail_new_nickname:
            case R.id.mo_item_detail_new_avatar:
                // 跳转到用户详情界面
                QueryFriendInfo qfi = new QueryFriendInfo(this);
                qfi.execute(false, null, recommendBean.getUser_uid());
                break;
            // The same copy or open popup as the row listener in setLocalData, but anchored to
            // test_ly_for_focus, and it opens any non-null URL without the http and length check.
            case R.id.mo_item_detail_new_fourth_rl:
                menuWindow = new ProfileAvatarChangePopWindow(this, new View.OnClickListener() {
                    // 为弹出窗口实现监听类
                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.main_more_change_avatar_dialog_btn_take_photo:
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                if (recommendBean.getExtend_data().getUrl() != null) {
                                    ClipData clip = ClipData.newPlainText("Label", recommendBean.getExtend_data().getUrl());
                                    //将ClipData内容放到系统剪贴板里。
                                    cmb.setPrimaryClip(clip);
                                    Toast.makeText(MoDetailNewActivity.this, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    ClipData clip = ClipData.newPlainText("Label", recommendBean.getExtend_data().getTitle());
                                    //将ClipData内容放到系统剪贴板里。
                                    cmb.setPrimaryClip(clip);
                                    Toast.makeText(MoDetailNewActivity.this, getString(R.string.moyu_recommend_weibo_copy_success), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.main_more_change_avatar_dialog_btn_pick_photo:
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                if (recommendBean.getExtend_data().getUrl() != null) {
                                    Uri content_url = Uri.parse(recommendBean.getExtend_data().getUrl());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
//在底部显示
                menuWindow.showAtLocation((View) this.findViewById(R.id.test_ly_for_focus),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    /**
     * 顶赞功能
     */
    public void dianzan(final MoNewDetailViewHolder viewHolder, boolean flag, String id, final MoRecommendBean recommendBean) {
        // Sends a like (cancel "0") or an unlike (cancel "1") for the feed id. is_like and
        // like_count change locally only on success, so a failed request leaves the row unchanged
        // and shows the message.
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null count counts as 0, and the text is trimmed before parsing.
                        // Example: count "7" with flag true gives is_like "1" and count "8"; with
                        // flag false it gives "0" and "6".
                        int num = recommendBean.getLike_count() != null ? Integer.valueOf(recommendBean.getLike_count().trim()) : 0;
                        if (flag) {
                            num = num + 1;
                            recommendBean.setIs_like("1");
                            recommendBean.setLike_count("" + num);
                        } else {
                            num = num - 1;
                            recommendBean.setIs_like("0");
                            recommendBean.setLike_count("" + num);
                        }

                        // 将第一条数据替换为空的MoComment，再刷新爱心的UI
                        MoComment moComment = new MoComment();
                        // Index 0 gets an empty MoComment in place of the null placeholder.
                        // convert does not read the list item at that position, so the post row
                        // draws the same.
                        datas.set(0, moComment);
                        // Redraws count, heart and like avatars on the holder that was clicked,
                        // without rebinding the whole row.
                        updateRedHeartUi(viewHolder);
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoDetailNewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // 将参数封装传入地址
        final HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("feed_id", id);
        // flag true asks for a like, and anything else for a cancel.
        if (flag == true) {
            paramsMap.put("cancel", "0");
        } else {
            paramsMap.put("cancel", "1");
        }
        httpRequest.OkHttpPostJson(MyApplication.DIAN_ZAN_URL, paramsMap, requestCallBack);
    }


    /**
     * 来源微博链接的弹出选择窗口
     */
    private class ProfileAvatarChangePopWindow extends ChoiceItemPopWindow {
        /**
         * Reuses the avatar-change dialog layout and relabels its take-photo button as copy link
         * and its pick-photo button as open in browser. The click handlers switch on those
         * original ids.
         */
        private Button btn_jump_to_browser;
        private Button btn_copy_url;
        private Button btn_cancel;

        /**
         * Passes the dialog layout and the id of its popup container to ChoiceItemPopWindow.
         */
        public ProfileAvatarChangePopWindow(Activity act, View.OnClickListener itemsOnClick) {
            super(act, itemsOnClick,
                    R.layout.main_more_change_avatar_dialog,
                    R.id.main_more_change_avatar_dialog_pop_layout);
        }

        @Override
        protected void initContentViewComponents(View contentViewLayout) {
            // 进一步使用contentViewLayout初始化控件
            btn_copy_url = (Button) contentViewLayout.findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo);
            btn_jump_to_browser = (Button) contentViewLayout.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo);
            btn_cancel = (Button) contentViewLayout.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);
            btn_copy_url.setText(getString(R.string.moyu_recommend_weibo_copy_url));
            btn_jump_to_browser.setText(getString(R.string.moyu_recommend_weibo_jump));

            // Cancel uses the base class listener; the other two buttons go to the itemsOnClick
            // handler given to the constructor, which the base exposes as mItemsOnClick.
            btn_cancel.setOnClickListener(createCancelClickListener());
            btn_copy_url.setOnClickListener(mItemsOnClick);
            btn_jump_to_browser.setOnClickListener(mItemsOnClick);
        }
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 发送评论内容
     */
    private void sendComment(final String comment) {
        // Posts the text for this feed. On success it clears the input and appends a local
        // MoComment built from the stored login info, without reloading the page.
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the text also triggers the TextWatcher, which restores the
                        // pencil hint.
                        commentEdit.setText("");
                        sendBtn.setBackgroundResource(R.drawable.mo_round_gray_corner_5px_bg);
                        hideSoftKeyboard(MoDetailNewActivity.this);


                        // 将此条评论封装成MoComment，然后添加到列表中去
                        // 首先获取登录用户的 user_uid 和  user_avatar_file_name, nickname
                        final String userId = PreferencesToolkits.getUserId(MoDetailNewActivity.this);
                        // Nickname and avatar come from stored preferences, so the new row shows
                        // the sender's current local profile.
                        final String nickName = PreferencesToolkits.getUserInfo(MoDetailNewActivity.this, "USER_INFO_USER_NICKNAME");
                        final String avatar = PreferencesToolkits.getUserInfo(MoDetailNewActivity.this, "USER_INFO_USER_AVATAR");
                        List<MoComment> moComments = new ArrayList<>();
                        MoComment moComment = new MoComment();

                        // 将其封装成对象，这里获取一下id
                        MoAddCommentResponse moAddCommentResponse = null;
                        // The returned id is attached when present so the new row can be deleted
                        // later through removeComment. A parse error or a null reply still appends
                        // the comment, just without an id.
                        try {
                            if (resData != null) {
                                moAddCommentResponse = JsonUtil.StringToJson(
                                        resData.getJSONObject("data").toString(),MoAddCommentResponse.class);
                                if (moAddCommentResponse != null) {
                                    moComment.setId(moAddCommentResponse.getId());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 开始装载信息了
                        moComment.setContent(comment);
                        // The create time is the device's current time, not a server timestamp.
                        moComment.setCreate_time(MoTimeUtil.getCurrentTime());
                        moComment.setNickname(nickName);
                        moComment.setUser_avatar_file_name(avatar);
                        moComment.setUser_uid(userId);
                        // 封装结束了

                        // 将评论添加到界面
                        moComments.add(moComment);
                        // Appended at the end, so the new comment becomes the last row and takes
                        // the footer.
                        moNewDetailAdapter.addDatas(moComments);
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared on failure as well, so the unsent text is not kept.
                        commentEdit.setText("");
                        sendBtn.setBackgroundResource(R.drawable.mo_round_gray_corner_5px_bg);
                        hideSoftKeyboard(MoDetailNewActivity.this);
                        Toast.makeText(MoDetailNewActivity.this, code + "：" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // 将参数封装传入地址
        final HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String, String> paramsMap = new HashMap<>();
        // The original untrimmed text is sent as "content".
        paramsMap.put("feed_id", recommendBean.getFeed_id());
        paramsMap.put("content", comment);
        httpRequest.OkHttpPostJson(MyApplication.POST_ADD_COMMENT, paramsMap, requestCallBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives focus to test_ly_for_focus each time the activity resumes; it is the same view the
        // link popup in onClick anchors to.
        findViewById(R.id.test_ly_for_focus).requestFocus();
    }

    private boolean isVip() {
        // Only a stored auth flag equal to "1" after trimming counts as verified; a missing value
        // counts as not verified.
        String isAuth = PreferencesToolkits.getUserInfo(this, "USER_INFO_IS_AUTH");
        return isAuth != null && isAuth.trim().equals("1");
    }
}

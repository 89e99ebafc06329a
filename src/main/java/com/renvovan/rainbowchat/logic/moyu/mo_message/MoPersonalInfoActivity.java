/*
 * Shows another user's profile screen. onCreate inflates the layout and then runs three steps in
 * order. initTitleBar measures screenWidth. initMainUi finds the views and sizes the rows from
 * that width. initData reads the user id and nickname from the intent and requests the profile
 * JSON. The profile callback fills the avatar, ID label, basic line, level stars, VIP, signature
 * and detail rows. After a profile parses, it starts a second request for up to three album
 * photos. Row and button taps open the voice, photos or chat screens, or send a friend request,
 * using user_id and the state the callbacks left behind.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_message;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.UserInfo;
import com.renvovan.rainbowchat.logic.moyu.mo_util.LocationUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoAgeCalculateUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso.CircleTransform1;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.JsonUtil;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class MoPersonalInfoActivity extends ActivityRoot implements View.OnClickListener {
    /**
     * Target user's uid from the "USER_ID" extra. It is sent as the user_uid parameter in both
     * requests and passed to every screen opened from onClick.
     */
    private String user_id;
    private String nick_name;

    private TextView nickNameTextView;
    private ImageView avatarImage;
    private TextView certificateText;
    private TextView mInfoText, mBasicText, mLevelText, mVipText,
            mNoteText, mVoiceText, mQuanZiText;
    private AppCompatImageView sexImg;
    private RelativeLayout mPhotoLy;
    private Button addFriendBtn,tempChatBtn;

    private TextView locationText;
    private TextView netAgeText;
    private TextView bloodText;
    private TextView hometownText;
    private TextView occupationText;

    /**
     * Starts empty and is replaced only when the profile response carries a non-null nickname. The
     * friend request dialog uses it, so tapping add-friend before the profile arrives passes an
     * empty name.
     */
    private String nickName = "";
    private String sex = "1";

    /**
     * Display width in pixels, set in initTitleBar. It stays 0 until then, so every size derived
     * from it in initMainUi depends on initTitleBar running first.
     */
    private int screenWidth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init only forwards to initViews, which does all of the setup.
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        this.initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = R.id.mo_personal_info_view_titlebar;
        this.setContentView(R.layout.mo_personal_info_activity);

        // Order matters. initMainUi sizes rows from screenWidth, which initTitleBar sets. initData
        // starts a request whose callbacks write into views that initMainUi has already looked up.
        initTitleBar();
        initMainUi();
        initData();
    }

    private String specialCertificate = "";
    /**
     * 保存所查看用户的对象实例
     */
    private RosterElementEntity friendInfoForInit = null;

    private LoadingPopupView loadingPopup;

    private void initData() {
        // The entity is recreated on each call and filled only with the two intent extras; either
        // one is null if the caller omitted it.
        friendInfoForInit = new RosterElementEntity();
        user_id = getIntent().getStringExtra("USER_ID");
        nick_name = getIntent().getStringExtra("NICK_NAME");
        friendInfoForInit.setUser_uid(user_id);
        friendInfoForInit.setNickname(nick_name);
        initUserInfo();
    }

    private void initUserInfo() {
        String api = MyApplication.PERSON_INFO_URL;
        // The loading popup stays up until either onSuccess or onError dismisses it.
        loadingPopup = (LoadingPopupView) new XPopup.Builder(this).asLoading("加载中").show();
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // View updates are posted with runOnUiThread so they run on the main thread,
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        // A null response only dismisses the popup; every row keeps the text set
                        // in initMainUi or the layout.
                        if(object!=null){
                            try {
                            // Parses the "data" object into UserInfo. A missing "data" key throws
                            // JSONException, caught below, and the screen is left partly filled.
                            UserInfo userInfo = JsonUtil.StringToJson(object.getJSONObject("data").toString(), UserInfo.class);
                            if(userInfo!= null){
                                // Context.getDrawable(int) exists from API 21, so the avatar is
                                // loaded only on Lollipop and later. Below that the layout's own
                                // image remains. The default avatar serves as both placeholder and
                                // error image.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Picasso.get()
                                            .load(AvatarHelper.getUserAvatarDownloadURL(MoPersonalInfoActivity.this, user_id))
                                            .transform(new CircleTransform1())
                                            .placeholder(Objects.requireNonNull(getDrawable(R.drawable.default_avatar_60_3x)))
                                            .error(Objects.requireNonNull(getDrawable(R.drawable.default_avatar_60_3x)))
                                            .into(avatarImage);
                                }

                                avatarImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the avatar opens the full image for user_id, not
                                        // for the uid returned by the server.
                                        AvatarHelper.showAvatarImage(MoPersonalInfoActivity.this, user_id, null);//查看头像图片
                                    }
                                });

                                // A null or blank uid shows the anonymous label instead of the ID
                                // text.
                                if (userInfo.getUser_uid() != null&&userInfo.getUser_uid().trim().length() >0) {
                                    certificateText.setText("魔遇ID："+userInfo.getUser_uid());
                                }else{
                                    certificateText.setText("神秘人");
                                }

                                // A null nickname leaves nickName empty and the voice and album
                                // labels as set in initMainUi. Here the album row is relabelled
                                // with the album suffix, replacing the circle suffix set earlier.
                                if (userInfo.getNickname() != null) {
                                    nickName = userInfo.getNickname();
                                    nickNameTextView.setText(userInfo.getNickname());
                                    mVoiceText.setText(userInfo.getNickname() +"的魔音");
                                    mQuanZiText.setText(userInfo.getNickname()+"的相册");
                                }

                                StringBuilder basicStr = new StringBuilder();
                                if (userInfo.getUser_sex() != null) {
                                    // Any sex string containing "0" counts as female and any other
                                    // non-null value as male. For example, "0" and "10" both give
                                    // female, while "1" gives male.
                                    if(userInfo.getUser_sex().contains("0")){//女
                                        basicStr.append(getString(R.string.general_female));
                                        sexImg.setImageResource(R.drawable.mo_ic_female_orange);
                                        sex="0";
                                    }else{//男
                                        basicStr.append(getString(R.string.general_male));
                                        sexImg.setImageResource(R.drawable.mo_ic_man_blue);
                                        sex="1";
                                    }

                                }
                                // 计算年龄
                                if (userInfo.getBirthday() != null && userInfo.getBirthday().trim().length() > 0) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date birthDate =null;
                                    try {
                                        birthDate = sdf.parse(userInfo.getBirthday()+" 00:00:01");
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    basicStr.append("  " + MoAgeCalculateUtil.getAgeByBirth(birthDate) + "岁");

                                    // 通过 "-" 把日期进行分组
                                    String[] str = userInfo.getBirthday().split("-");
                                    if (str[1].startsWith("0")) {
                                        basicStr.append("  " + str[1].replace("0","") + "月");
                                    } else {
                                        basicStr.append("  " + str[1] + "月");
                                    }

                                    if (str[2].startsWith("0")) {
                                        basicStr.append(str[2].replace("0", "") + "日");
                                    } else {
                                        basicStr.append(str[2] + "日");
                                    }
                                }
                                // 显示星座
                                if (userInfo.getConstellation_name() != null && userInfo.getConstellation_name().trim().length() > 0) {
                                    basicStr.append("  " + userInfo.getConstellation_name());
                                }
                                // 显示属相
                                if (userInfo.getZodiac_name() != null && userInfo.getZodiac_name().trim().length() > 0) {
                                    basicStr.append("  属" + userInfo.getZodiac_name());
                                }
                                mBasicText.setText(basicStr.toString());
                                // 设置等级
                                if (userInfo.getPoints() != null && userInfo.getPoints().trim().length() > 0) {
                                    // The points string is turned into the 0–127 star value by
                                    // getLevel. Missing points use showStar(1), which lights only
                                    // the first star of the third row.
                                    int expPoints = getLevel(userInfo.getPoints());
                                    showStar(expPoints);
                                } else {
                                    showStar(1);
                                }
                                if (userInfo.getVip() != null && userInfo.getVip().trim().length() > 0) {
                                    mVipText.setText("SVIP " + userInfo.getVip());
                                } else {
                                    mVipText.setText("非VIP");
                                }
                                // Only null falls back to the placeholder signature; an empty
                                // string is shown as blank.
                                if (userInfo.getUser_desc() != null) {
                                    mNoteText.setText(userInfo.getUser_desc());
                                } else {
                                    mNoteText.setText("这个人很懒,没有留下任何签名");
                                }
                                // The province and city names are joined with no separator and
                                // then trimmed. If both codes are absent, or both names resolve to
                                // blank, the row shows "... ...".
                                StringBuilder location = new StringBuilder();
                                if (userInfo.getProvince_code() != null && userInfo.getProvince_code().length() > 0) {
                                    location.append(LocationUtil.getProvince(MoPersonalInfoActivity.this, userInfo.getProvince_code()));
                                }
                                if (userInfo.getCity_code() != null && userInfo.getCity_code().length() > 0) {
                                    location.append(LocationUtil.getCity(MoPersonalInfoActivity.this, userInfo.getCity_code()));
                                }
                                if (location.toString().trim().length() <= 0) {
                                    locationText.setText("... ...");
                                } else {
                                    locationText.setText(location.toString().trim());
                                }

                                // Each remaining detail row shows "... ..." when its field is null
                                // or empty.
                                if (userInfo.getNet_age() != null && userInfo.getNet_age().length() > 0) {
                                    netAgeText.setText(userInfo.getNet_age());
                                } else {
                                    netAgeText.setText("... ...");
                                }
                                if (userInfo.getBlood_group() != null && userInfo.getBlood_group().length() > 0) {
                                    bloodText.setText(userInfo.getBlood_group());
                                } else {
                                    bloodText.setText("... ...");
                                }

                                if (userInfo.getHometown() != null && userInfo.getHometown().length() > 0) {
                                    hometownText.setText(userInfo.getHometown());
                                } else {
                                    hometownText.setText("... ...");
                                }

                                if (userInfo.getProfession() != null && userInfo.getProfession().length() > 0) {
                                    occupationText.setText(userInfo.getProfession());
                                } else {
                                    occupationText.setText("... ...");
                                }

                                // Album loading starts only after a successful parse with a
                                // non-null UserInfo. A failed or empty profile leaves the photo
                                // row as the layout defines it.
                                getLatestPhoto();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String string) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        // The toast appends the error string from the callback; the numeric code
                        // is not shown.
                        Toast.makeText(MoPersonalInfoActivity.this, "获取他/她的个人资料失败。错误信息："+string, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String, String> params = new HashMap<>();
        // A GET request carrying only the target uid; the response is handled by the callbacks
        // above.
        params.put("user_uid", user_id);
        httpRequest.OkHttpGetJson(api, params, requestCallBack);
    }


    /**
     * 获取个人相册
     */
    private void getLatestPhoto(){
        RequestCallBack photoCallback = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JsonParser parser = new JsonParser();
                    // "data" is read as a JSON array, re-parsed with Gson and converted to a list
                    // of URL strings. This parsing runs before the post to the UI thread. A
                    // JSONException is only logged, and the photo row is left unchanged.
                    com.google.gson.JsonArray jsonArray = parser.parse(object.getJSONArray("data").toString()).getAsJsonArray();
                    final List<String> albumList = JsonUtil.ListFromJsonArray(jsonArray, String.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Copies the first min(3, size) URLs. For example, 5 URLs give 3 and 2
                            // give 2. A null or empty list hides the row, so showPhotoWall
                            // receives 1–3 entries from here.
                            if(albumList!=null&&albumList.size()>0){
                                String[] photoUrls;
                                if(albumList.size()>=3){
                                    photoUrls = new String[3];
                                }else{
                                    photoUrls = new String[albumList.size()];
                                }
                                for (int i = 0; i < photoUrls.length; i++) {
                                    photoUrls[i] = albumList.get(i);
                                }
                                showPhotoWall(photoUrls);
                            }else{
                                mPhotoLy.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String string) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoPersonalInfoActivity.this,"获取个人相册失败:"+string,Toast.LENGTH_SHORT).show();
                        // On failure the whole photo row is hidden, so it can no longer be tapped
                        // to open the photos screen.
                        mPhotoLy.setVisibility(View.GONE);
                    }
                });
            }
        });
        HttpRequest httpRequestTwo = new HttpRequest(this);
        HashMap<String, String> paramsTwo = new HashMap<>();
        paramsTwo.put("user_uid", user_id);
        // Asks the server for at most three items; the callback caps the count at three as well.
        paramsTwo.put("limit", "3");
        httpRequestTwo.OkHttpGetJson(MyApplication.GET_ALBUM, paramsTwo, photoCallback);
    }

    private void initMainUi() {
        // Looks up all views that the callbacks and onClick write to or listen on; it must run
        // before initData's requests can complete.
        avatarImage = findViewById(R.id.mo_personal_info_avatar_img);
        certificateText = findViewById(R.id.mo_personal_certificate_name);
        nickNameTextView = findViewById(R.id.mo_personal_nickname);
        sexImg = findViewById(R.id.mo_personal_sex);

        RelativeLayout mBasicLy = findViewById(R.id.mo_personal_basic_ly);
        AppCompatImageView mBasic = findViewById(R.id.mo_personal_basic);
        mBasicText = findViewById(R.id.mo_personal_basic_text);
        // The icon argument is null for every row, so only the row size, arrow width and text are
        // set. The icon views found here are not resized.
        setWidgetChangeWithScreen(mBasicLy, null,
                (AppCompatImageView) findViewById(R.id.mo_personal_basic_arrow),
                "", mBasicText);
        mBasicLy.setOnClickListener(this);
        RelativeLayout mLevelLy = findViewById(R.id.mo_personal_level_ly);
        AppCompatImageView mLevel = findViewById(R.id.mo_personal_level);
        mLevelText = findViewById(R.id.mo_personal_level_text);
        setWidgetChangeWithScreen(mLevelLy,
                null,
                (AppCompatImageView) findViewById(R.id.mo_personal_level_arrow),
                "",
                mLevelText);
        mLevelLy.setOnClickListener(this);

        RelativeLayout mVipLy = findViewById(R.id.mo_personal_vip_ly);
        AppCompatImageView mVip = findViewById(R.id.mo_personal_vip);
        mVipText = findViewById(R.id.mo_personal_vip_text);
        setWidgetChangeWithScreen(mVipLy,
                null,
                (AppCompatImageView) findViewById(R.id.mo_personal_vip_arrow),
                "",
                mVipText);
        mVipLy.setOnClickListener(this);

        RelativeLayout mNoteLy = findViewById(R.id.mo_personal_note_ly);
        AppCompatImageView mNote = findViewById(R.id.mo_personal_note);
        mNoteText = findViewById(R.id.mo_personal_note_text);
        AppCompatImageView mNoteArrow = findViewById(R.id.mo_personal_note_arrow);
        // The note arrow is hidden but still passed in, so it is sized like the other arrows.
        mNoteArrow.setVisibility(View.GONE);
        setWidgetChangeWithScreen(mNoteLy, null, mNoteArrow,
                "",
                mNoteText);
        mNoteLy.setOnClickListener(this);

        RelativeLayout mVoiceLy = findViewById(R.id.mo_personal_voice_ry);
        AppCompatImageView mVoice = findViewById(R.id.mo_personal_voice_img);
        mVoiceText = findViewById(R.id.mo_personal_moyin_text);
        // nickName is still empty at this point, so the label is just the suffix until the profile
        // response rewrites it.
        setWidgetChangeWithScreen(mVoiceLy,
                null,
                (AppCompatImageView) findViewById(R.id.mo_personal_moyin_arrow),
                nickName+"的魔音",
                mVoiceText);
        mVoiceLy.setOnClickListener(this);

        RelativeLayout mQuanZiLy = findViewById(R.id.mo_discovery_quanzi_ly);
        AppCompatImageView mQuanZi = findViewById(R.id.mo_discovery_quanzi);
        mQuanZiText = findViewById(R.id.mo_discovery_quanzi_text);
        setWidgetChangeWithScreen(mQuanZiLy,
                null,
                (AppCompatImageView) findViewById(R.id.mo_discovery_quanzi_arrow),
                nickName+"的圈子",
                mQuanZiText);
        mQuanZiLy.setOnClickListener(this);

        // 相册设置
        mPhotoLy = findViewById(R.id.mo_personal_photo_ly);
        AppCompatImageView mPhoto = findViewById(R.id.mo_personal_photo);//黄色箭头
        mPhoto.setAdjustViewBounds(true);
        // The icon is 1/17 of the screen width; for example, 1080 px gives 63 px.
        mPhoto.setMaxWidth(screenWidth / 17);
        mPhoto.setMinimumWidth(screenWidth / 17);
        mPhotoLy.setOnClickListener(this);//相册

        RelativeLayout mMoreLy = findViewById(R.id.mo_personal_location_ly);
        AppCompatImageView mMore = findViewById(R.id.mo_personal_more);//黄色箭头
        // 更多设置
        if (mMore != null) {
            mMore.setAdjustViewBounds(true);
            mMore.setMaxWidth(screenWidth / 17);
            mMore.setMinimumWidth(screenWidth / 17);
        }
        locationText = findViewById(R.id.mo_personal_more_location_detail);
        netAgeText = findViewById(R.id.mo_personal_more_net_age_detail);
        bloodText = findViewById(R.id.mo_personal_more_blood_detail);
        hometownText = findViewById(R.id.mo_personal_more_hometown_detail);
        occupationText = findViewById(R.id.mo_personal_more_occupation_detail);

        addFriendBtn = findViewById(R.id.moyu_add_friend_btn);
        tempChatBtn = findViewById(R.id.moyu_temp_chat_btn);
        addFriendBtn.setOnClickListener(this);
        tempChatBtn.setOnClickListener(this);
    }

    /**
     * 设置相册照片
     */
    private void showPhotoWall(String[] photos) {
        ImageView photo1 = findViewById(R.id.mo_personal_photo1);
        ImageView photo2 = findViewById(R.id.mo_personal_photo2);
        ImageView photo3 = findViewById(R.id.mo_personal_photo3);
        TextView tipImg = findViewById(R.id.mo_personal_photo_tip_text);
        if (photos.length == 0) {
            tipImg.setVisibility(View.VISIBLE);
            tipImg.setText(getString(R.string.moyu_personal_info_no_photo));
        } else {
            if (photos.length >= 1) {
                photo1.setVisibility(View.VISIBLE);
                photo1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Photos load with center crop and no placeholder, so a failed URL leaves its view
                // blank.
                Picasso.get().load(photos[0]).into(photo1);
            }
            if (photos.length >= 2) {
                photo2.setVisibility(View.VISIBLE);
                photo2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.get().load(photos[1]).into(photo2);
            }
            if (photos.length >= 3) {
                photo3.setVisibility(View.VISIBLE);
                photo3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.get().load(photos[2]).into(photo3);
            }
        }
    }

    /**
     * @param expPoints value in 0--(64+16*3+4*3+3)
     */
    private void showStar(int expPoints) {
        AppCompatImageView mLevelStart1 = findViewById(R.id.mo_personal_level_start1);
        AppCompatImageView mLevelStart2 = findViewById(R.id.mo_personal_level_start2);
        AppCompatImageView mLevelStart3 = findViewById(R.id.mo_personal_level_start3);
        AppCompatImageView mLevelStart4 = findViewById(R.id.mo_personal_level_start4);

        AppCompatImageView mLevelStart5 = findViewById(R.id.mo_personal_level_start5);
        AppCompatImageView mLevelStart6 = findViewById(R.id.mo_personal_level_start6);
        AppCompatImageView mLevelStart7 = findViewById(R.id.mo_personal_level_start7);

        AppCompatImageView mLevelStart8 = findViewById(R.id.mo_personal_level_start8);
        AppCompatImageView mLevelStart9 = findViewById(R.id.mo_personal_level_start9);
        AppCompatImageView mLevelStart10 = findViewById(R.id.mo_personal_level_start10);
        //处理第一排第一颗星星的点亮情况，仅一颗星星
        if (expPoints / 64 == 1) {
            mLevelStart1.setVisibility(View.VISIBLE);
        }
        //处理第一排第二~第四颗星星的点亮情况，最多三颗星星
        int rstSum = expPoints % 64;
        int rst = rstSum / 16;
        if (rst >= 1) {
            mLevelStart2.setVisibility(View.VISIBLE);
        }
        if (rst >= 2) {
            mLevelStart3.setVisibility(View.VISIBLE);
        }
        if (rst >= 3) {
            mLevelStart4.setVisibility(View.VISIBLE);
        }
        //处理第二排星星，最多三颗星星
        int restSum = rstSum % 16;
        int rest = restSum / 4;
        if (rest >= 1) {
            mLevelStart5.setVisibility(View.VISIBLE);
        }
        if (rest >= 2) {
            mLevelStart6.setVisibility(View.VISIBLE);
        }
        if (rest >= 3) {
            mLevelStart7.setVisibility(View.VISIBLE);
        }
        //处理第三排星星，最多三颗星星
        int mod = restSum % 4;
        if (mod >= 1) {
            mLevelStart8.setVisibility(View.VISIBLE);
        }
        if (mod >= 2) {
            mLevelStart9.setVisibility(View.VISIBLE);
        }
        if (mod >= 3) {
            mLevelStart10.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar() {
        // Measures the display width here so that initMainUi, which runs next, can size rows from
        // screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        CustomeTitleBar titleBar = findViewById(R.id.mo_personal_info_view_titlebar);
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_left);
        // The back button shares the activity's onClick, where its id finishes the screen.
        titleBar.getLeftBackButton().setOnClickListener(this);
        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        titleBar.getMiddleTitle().setText(getString(R.string.moyu_personal_info));
    }

    /**
     * Gives a row full screen width and one eighth of it as height; for example, 1080 px gives
     * 1080×135. LinearLayout.LayoutParams is used, so each row is expected to sit in a
     * LinearLayout. Arrows are fixed at 20 dp, and the text is set at size 14, in sp units.
     */
    private void setWidgetChangeWithScreen(RelativeLayout ly, AppCompatImageView widget, AppCompatImageView arrow, String text, TextView textView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                screenWidth / 8);
        ly.setLayoutParams(params);
        if (widget != null) {
            widget.setAdjustViewBounds(true);
            widget.setMaxWidth(screenWidth / 17);
            widget.setMinimumWidth(screenWidth / 17);
        }
        if (arrow != null) {
            arrow.setAdjustViewBounds(true);
            arrow.setMaxWidth(MoDisplayUtil.dip2px(this, 20));
            arrow.setMinimumWidth(MoDisplayUtil.dip2px(this, 20));
        }
        textView.setText(text);
        textView.setTextSize(14);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The photo row, the circle row and the title bar's
        // right button all open the same photos screen for user_id.
        switch (v.getId()) {
            case R.id.widget_title_left_backBtn:
                this.finish();
                break;
            case R.id.mo_personal_voice_ry://魔音
                startActivity(IntentFactory.createPVoiceViewActivityIntent(this, user_id,false));//他/她的魔音
                break;
            case R.id.mo_personal_photo_ly://相册
                startActivity(IntentFactory.createPhotosViewActivityIntent(this, user_id,false));
                break;
            case R.id.widget_title_right_generalBtn://更多
                startActivity(IntentFactory.createPhotosViewActivityIntent(this, user_id,false));
                break;

            case R.id.moyu_add_friend_btn://添加好友
                // The friend limit comes from the local user's max friend value. If no local user
                // is set, "1" is used. It is converted with CommonUtils.getIntValue before being
                // handed to the shared add-friend dialog.
                RosterElementEntity localUserInfo = MyApplication.getInstance(MoPersonalInfoActivity.this).getIMClientManager().getLocalUserInfo();
                int friendNum = CommonUtils.getIntValue(localUserInfo == null ? "1" : localUserInfo.getMaxFriend());
                FriendInfoActivity.sendAddFriendRequestWidthDialog(this, user_id, nickName,friendNum);
                break;
            case R.id.moyu_temp_chat_btn://临时聊天
                // Only the self check runs here, because the second argument is false. Membership
                // in the roster is handled just below: a friend opens the normal chat, and anyone
                // else opens a temp chat with the intent nickname.
                if (!checkValidForTempChat(true, false))
                    return;
                if (MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider() != null && MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid())) {
                    startActivity(IntentFactory.createChatIntent(this, friendInfoForInit.getUser_uid()));
                } else {
                    startActivity(IntentFactory.createTempChatIntent(this, friendInfoForInit.getUser_uid(), friendInfoForInit.getNickname()));
                }
                break;
            case R.id.mo_discovery_quanzi_ly:
                startActivity(IntentFactory.createPhotosViewActivityIntent(this, user_id,false));
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否满足与对方进行临时聊天的前提。<br>
     * <p>
     * 限制：<br>
     * 1 不能与自己聊<br>
     * 2 （可选）对方不能已在自己的好友列表中<br>
     *
     * @param notAddSelf      如果为true则表示需要判断是否为自己
     * @param checkIfinFriend 是否检查是否已在通讯录，如果true则检查，否则不检查
     * @return 返回值为true表示成功，否则不行
     */
    private boolean checkValidForTempChat(boolean notAddSelf, boolean checkIfinFriend) {
        // Compares the target uid with the logged-in user's uid; a match shows a warning toast and
        // blocks the chat.
        if (notAddSelf && friendInfoForInit.getUser_uid().equals(MyApplication.getInstance(MoPersonalInfoActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid())) {
            WidgetUtils.showToastLong(MoPersonalInfoActivity.this, getString(R.string.sns_friend_info_form_tempchat_self_tip), WidgetUtils.ToastType.WARN);
            return false;
        }
        // Used only when checkIfinFriend is true. onClick passes false and branches on roster
        // membership itself.
        if (checkIfinFriend && MyApplication.getInstance(MoPersonalInfoActivity.this).getIMClientManager().getFriendsListProvider().isUserInRoster(friendInfoForInit.getUser_uid())) {
            String tip = MessageFormat.format($$(R.string.sns_friend_info_form_tempchat_hasadd_tip), friendInfoForInit.getNickname());
            WidgetUtils.showToastLong(MoPersonalInfoActivity.this, tip, WidgetUtils.ToastType.WARN);
            return false;
        }
        return true;
    }


    /**
     * Maps raw points to the star value as floor(sqrt(points + 4)) - 2. For example, 0 gives 0, 5
     * gives 1, 12 gives 2 and 1 gives floor(2.23) - 2 = 0. Null, blank or non-integer input,
     * including text with surrounding spaces (only the blank check trims), is treated as 1. The
     * full 127 needs at least 16637 points.
     */
    private int getLevel(String points) {
        int integral;
        if (points == null || points.trim().equals("")) {
            integral = 1;
        } else {
            try {
                integral = Integer.valueOf(points);
            } catch (Exception e) {
                e.printStackTrace();
                integral = 1;
            }
        }
        integral = integral + 4;
        return (int) Math.sqrt(integral) - 2;
    }
}

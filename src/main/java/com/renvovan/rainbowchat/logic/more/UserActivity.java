/*
 * Shows the signed-in user's profile as a list of rows built from values stored in preferences,
 * and lets the user edit most of them in pop-up dialogs. Nickname, gender, motto and password are
 * sent through DataAsyncTask and HttpRestHelper, and the result comes back in onPostExecuteImpl.
 * Birthday, blood type, occupation, net age and address are posted as JSON by updateUserInfo,
 * which handles the reply in a RequestCallBack. Both paths end in refreshDatas, which patches the
 * row at a fixed list index, saves the preference and redraws the list. Separately,
 * AddressLoadHandler starts a worker thread that parses a bundled city JSON into the options
 * lists.
 */
package com.renvovan.rainbowchat.logic.more;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.moyu.Config;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.CityBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoCommonSelection;
import com.renvovan.rainbowchat.logic.moyu.mo_util.GetJsonDataUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.LocationUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.network.http.Constant;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class UserActivity extends DataLoadableActivity implements View.OnClickListener {
    private static final String TAG = UserActivity.class.getSimpleName();
    /**
     * Action codes put first in the DataAsyncTask.execute arguments. doInBackground uses this code
     * to pick the HttpRestHelper call, and onPostExecuteImpl uses it to decide which rows to
     * refresh.
     */
    private static final int IS_CHANGE_BASE_INFO = 0;
    private static final int IS_CHANGE_PASSWORD = 1;
    private static final int IS_CHANGE_WHATSUP = 2;
    private static final int IS_CHANGE_OTHERCAPTION = 3;

    /**
     * Codes passed to updateInfo to choose which edit dialog opens. A code with no matching case
     * in updateInfo's switch opens nothing.
     */
    private static final int UPDATE_AVATAR = 1;                //更新头像
    private static final int UPDATE_ID = 2;                    //更新用户ID
    private static final int UPDATE_NICKNAME = 3;             //更新昵称
    private static final int UPDATE_SEX = 4;                  //更新性别
    private static final int UPDATE_BIRTHDAY = 5;             //更新生日
    private static final int UPDATE_BLOOD_TYPE = 6;           //更新血型
    private static final int UPDATE_OCCUPATION = 7;          //更新职业
    private static final int UPDATE_NET_AGE = 8;              //更新网龄
    private static final int UPDATE_ADDRESS = 9;             //更新地址
    private static final int UPDATE_MOTTO = 10;                 //更新签名
    private static final int UPDATE_EMAIL = 11;                 //更新邮箱
    private static final int UPDATE_QQ = 12;                //更新QQ
    private static final int UPDATE_WECHAT = 13;             //更新微信
    private static final int UPDATE_WEIBO = 14;                //更新微博
    private static final int UPDATE_PERSONAL_WEB = 15;          //更新个人网站
    private static final int UPDATE_TAOBAO = 16;             //更新淘宝链接
    private static final int UPDATE_JINGDONG = 17;           //更新京东链接
    private static final int UPDATE_PASSWORD = 18;           //更新密码

    /**
     * Holds the last date chosen in the birthday picker. It is cleared when the birthday dialog
     * opens, so saving without a pick sends nothing.
     */
    private String time = "2020-1-1";
    private ImageView viewAvatar = null;

    /**
     * Read once in initViews and used for the avatar and the password uid. The avatar click
     * handler in onClick reads the user info again instead of using this field.
     */
    private RosterElementEntity rosterElementEntity;
    /**
     * Created in initViews. onActivityResult forwards every result to it, so it must exist before
     * any child activity returns.
     */
    private ProfileAvatarChangeWrapper profilePhotoWrapper = null;
    private Button changePswBtn;
    /**
     * Display width in pixels, set by initTitleBar. initViews calls initTitleBar before the list
     * is built, so row sizing in setWidgetChangeWithScreen never sees 0.
     */
    private int screenWidth;
    /**
     * Rows in a fixed order: 0 ID, 1 nickname, 2 sex, 3 birthday, 4 blood type, 5 occupation, 6
     * net age, 7 address, 8 motto, then the optional binding rows. refreshDatas and updateInfo
     * read and write by these indices, so reordering initData breaks both.
     */
    private List<MoCommonSelection> moCommonSelectionList;
    private ArrayAdapter<CharSequence> adapter1;
    /**
     * Both spinners are looked up again each time the address dialog opens, so they always refer
     * to the newest dialog's views.
     */
    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;
    private MoCommonAdapter<MoCommonSelection> moCommonSelectionMoCommonAdapter;
    /**
     * Filled on the worker thread by initJsonData: one CityBean per province here, and that
     * province's city names at the same index in options2Items.
     */
    private ArrayList<CityBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private AddressLoadHandler mHandler;
    private ArrayList<String> bankNameList = new ArrayList<>();
    /**
     * Set on the first MSG_LOAD_DATA. Later messages see it non-null, so the city data is parsed
     * at most once per activity.
     */
    private Thread thread;
    /**
     * Becomes true when the handler receives MSG_LOAD_SUCCESS.
     */
    private boolean isLoaded = false;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Province and city names last chosen in the address spinners. updateUserInfo turns them into
     * codes both when it builds the request and again when the request succeeds. Binding the
     * address row also overwrites city with the name resolved from the stored city ID.
     */
    private String province = "";
    private String city = "";
    /**
     * Maximum motto length, used both for the "count/limit" label and for trimming excess input in
     * the motto editor.
     */
    private int inputLimit = 60;

    /**
     * Builds the screen in a fixed order. The title bar ID is set before the layout and title bar
     * are set up. Rows are built by initData before initRecycleView wraps them in the adapter.
     * Background city parsing starts before the views are bound.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 设置自定义的标题栏id
        this.customeTitleBarResId = R.id.user_info_title_bar;

        // Must come before initTitleBar and every findViewById below, because they look up views
        // in this layout.
        this.setContentView(R.layout.mo_personal_setting_activity);
        this.initTitleBar();

        // 创建时不自动加载数据
        this.setLoadDataOnCreate(false);

        // May be null. Avatar loading is then skipped, and the password save reads its uid from
        // the stored user ID instead.
        rosterElementEntity = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        // Fills moCommonSelectionList from preferences. It has to run before initRecycleView,
        // which hands that list to the adapter.
        initData();

        // Created on the UI thread, so its messages, including those sent from the parsing thread,
        // are handled on the UI thread. The first message starts the city parse.
        mHandler = new AddressLoadHandler();
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);

        //绑定逻辑
        changePswBtn = (Button) this.findViewById(R.id.user_info_update_psw_btn);
        changePswBtn.setOnClickListener(this);

        viewAvatar = (ImageView) findViewById(R.id.main_more_settings_avatarView);
        viewAvatar.setOnClickListener(this);
        // Receives the field read above. The adapter itself does not use this argument.
        initRecycleView(rosterElementEntity);

        // Receives the root layout so it can show avatar-change UI there. Results come back
        // through onActivityResult.
        profilePhotoWrapper = new ProfileAvatarChangeWrapper(this, this.findViewById(R.id.user_info_MainLL));

        //加载头像在这里
        loadAvatar(120, 120, (ImageView) findViewById(R.id.main_more_settings_avatarView));

    }

    /**
     * Shows the cached avatar for the local user's uid in the given view. Does nothing when
     * rosterElementEntity is null.
     */
    private void loadAvatar(int widthLogicPixels, int heightLogicPixels, ImageView imageView) {
        if (rosterElementEntity != null) {
            ShowUserAvatar sA = new ShowUserAvatar(this, rosterElementEntity.getUser_uid(), imageView, true, widthLogicPixels, heightLogicPixels);
            sA.showCahedAvatar();
        }
    }

    /**
     * Reads each profile value from preferences and turns it into a display row. Sex is mapped
     * here: any stored value containing "0" becomes 女, anything else, including an empty value,
     * becomes 男.
     */
    private void initData() {
        String userId = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_ID");
        String nickname = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_NICKNAME");
        String sex = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_SEX").contains("0") ? "女" : "男";
        String birthday = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_BIRTHDAY");
        String bloodGroup = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_BLOOD_GROUP");
        String profession = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_PROFESSION");
        String netAge = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_NET_AGE");
        String hometown = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_HOMETOWN");
        String motto = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_MOTTO");
        String email = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_EMAIL");
        String qq = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_QQ");
        String wechat = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_WECHAT");
        String weibo = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_WEIBO");
        String personWeb = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_PERSONAL_WEB");
        String taobao = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_TAOBAO");
        String jingdong = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_JINGDONG");

        // An empty or blank motto is shown as the placeholder text. The motto editor later checks
        // for this exact text so it can open with an empty field.
        if (motto.trim().length() <= 0) {
            motto = "这个人很懒，还没有签名";
        }

        moCommonSelectionList = new ArrayList<>();
        // The third argument is the top gap in dp that convert turns into a spacer height. Rows
        // that pass 1 get a thin divider.
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_idcard, getString(R.string.moyu_user_moyu_id), 1, userId));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_smile, getString(R.string.moyu_user_nickname), 1, nickname));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_man, getString(R.string.moyu_user_sex), 1, sex));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_birthday, getString(R.string.moyu_user_birthday), 1, birthday));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_experiment, getString(R.string.moyu_user_blood_type), 1, bloodGroup));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_user_in_personal_setting, getString(R.string.moyu_user_occupation), 1, profession));
        // Net age is shown with the 年 suffix added. The net-age editor strips it again, and
        // refreshDatas adds it back.
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_basketball, getString(R.string.moyu_user_net_age), 1, netAge + "年"));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_address, getString(R.string.moyu_user_address), 1, hometown));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.ic_antoutline_edit, getString(R.string.moyu_user_motto), 1, motto));

        // Optional rows are added after index 8, so the fixed indices used elsewhere stay valid
        // whether this flag is on or off.
        if (Config.OPEN_PERSONAL_EMAIL_AND_RELATIVE_INFO){
            // A gap of 10 dp separates this group from the profile rows above it.
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_mail_in_personal_setting, getString(R.string.moyu_user_bind_email), 10, email));
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_qq, getString(R.string.moyu_user_bind_qq), 1, qq));
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_wechat_personal, getString(R.string.moyu_user_bind_wechat), 1, wechat));
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_weibo, getString(R.string.moyu_user_bind_weibo), 1, weibo));
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_link, getString(R.string.moyu_user_bind_personal_web), 1, personWeb));
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_taobao, getString(R.string.moyu_user_bind_taobao), 1, taobao));
            moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_shop, getString(R.string.moyu_user_bind_jingdong), 1, jingdong));
        }
    }

    /**
     * Binds the row list to the RecyclerView. convert sizes and fills each row, and clicks are
     * routed to updateInfo by the row's display name.
     */
    private void initRecycleView(RosterElementEntity rosterElementEntity) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mo_personal_setting_rcy);
        moCommonSelectionMoCommonAdapter = new MoCommonAdapter<MoCommonSelection>(this, moCommonSelectionList, R.layout.mo_item_common_selection) {
            @Override
            public void convert(MoCommonViewHolder holder, MoCommonSelection moCommonDatas) {
                LinearLayout ll = (LinearLayout) holder.getView(R.id.mo_item_common_selection_distance);
                // The spacer takes the full screen width and is as tall as the row's top gap. For
                // example, 10 dp becomes 30 px at a density of 3.
                ll.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, MoDisplayUtil.dip2px(UserActivity.this, moCommonDatas.getMarginTop())));
                RelativeLayout ry = (RelativeLayout) holder.getView(R.id.mo_item_common_selection_ry);
                AppCompatImageView imageView = (AppCompatImageView) holder.getView(R.id.mo_item_common_selection_left_icon);
                imageView.setImageResource(moCommonDatas.getIconId());
                TextView leftText = (TextView) holder.getView(R.id.mo_item_common_selection_left_text);
                TextView rightText = (TextView) holder.getView(R.id.mo_item_common_selection_right_text);
                AppCompatImageView rightIcon = (AppCompatImageView) holder.getView(R.id.mo_item_common_selection_right_arrow);
                rightIcon.setImageResource(R.drawable.mo_ic_right);
                // The address row shows the city name resolved from the stored city ID in front of
                // the hometown text. As a side effect, the shared city field is replaced by that
                // name each time the row is bound.
                if (moCommonDatas.getItemName().trim().equals(getString(R.string.moyu_user_address).trim())) {
                    String cityId = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_CITY_ID");
                    city = LocationUtil.getCity(UserActivity.this, cityId);
                    setWidgetChangeWithScreen(ry, imageView, rightIcon, moCommonDatas.getItemName(), leftText, city + moCommonDatas.getRightInfo(), rightText);
                    return;
                }

                setWidgetChangeWithScreen(ry, imageView, rightIcon, moCommonDatas.getItemName(), leftText, moCommonDatas.getRightInfo(), rightText);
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
        // Matches on the row's display text, not its position. The ID row and the optional binding
        // rows match no name, so clicking them does nothing.
        moCommonSelectionMoCommonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoCommonViewHolder holder, View view, int position) {
                MoCommonSelection moCommonSelection = moCommonSelectionList.get(position);
                String itemName = moCommonSelection.getItemName();
                if (itemName.equals(getString(R.string.moyu_user_nickname))) {
                    updateInfo(UPDATE_NICKNAME);
                }
                if (itemName.equals(getString(R.string.moyu_user_sex))) {
                    updateInfo(UPDATE_SEX);
                }
                if (itemName.equals(getString(R.string.moyu_user_birthday))) {
                    updateInfo(UPDATE_BIRTHDAY);
                }
                if (itemName.equals(getString(R.string.moyu_user_blood_type))) {
                    updateInfo(UPDATE_BLOOD_TYPE);
                }
                if (itemName.equals(getString(R.string.moyu_user_occupation))) {
                    updateInfo(UPDATE_OCCUPATION);
                }
                if (itemName.equals(getString(R.string.moyu_user_net_age))) {
                    updateInfo(UPDATE_NET_AGE);
                }
                if (itemName.equals(getString(R.string.moyu_user_address))) {
                    updateInfo(UPDATE_ADDRESS);
                }
                if (itemName.equals(getString(R.string.moyu_user_motto))) {
                    updateInfo(UPDATE_MOTTO);
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(moCommonSelectionMoCommonAdapter);
    }

    /**
     * Caches the screen width for row sizing and sets up the title bar. The back button finishes
     * the activity, so it returns RESULT_OK through finish.
     */
    private void initTitleBar() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        CustomeTitleBar ctb = (CustomeTitleBar) this.findViewById(R.id.user_info_title_bar);
        ctb.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        ctb.getLeftBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        ctb.getTitleView().setVisibility(View.GONE);
        ctb.getMiddleTitle().setVisibility(View.VISIBLE);
        ctb.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_personal_setting));
    }

    /**
     * Sets row height from the length of the value text: over 30 characters gives width/6,
     * otherwise width/8. On a 1080 px screen that is 180 or 135 px, and the left icon is capped at
     * 1080/20 = 54 px.
     */
    private void setWidgetChangeWithScreen(RelativeLayout ry, AppCompatImageView icon, AppCompatImageView rightIcon, String itemName, TextView leftText, String rightInfo, TextView rightText) {
        if (rightInfo.length() > 30) {
            ry.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 6));
        } else {
            ry.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 8));
        }
        icon.setAdjustViewBounds(true);
        icon.setMaxWidth(screenWidth / 20);
        icon.setMinimumWidth(screenWidth / 20);
        rightIcon.setAdjustViewBounds(true);
        rightIcon.setMaxWidth(MoDisplayUtil.dip2px(UserActivity.this, 20.0F));
        rightIcon.setMinimumWidth(MoDisplayUtil.dip2px(UserActivity.this, 20.0F));
        leftText.setText(itemName);
        leftText.setTextSize(14);
        rightText.setText(rightInfo);
        rightText.setTextSize(14);
    }

    /**
     * Applies a confirmed change to one key. For row-backed keys it updates the row at that key's
     * fixed index and saves the value. Sex is stored as its raw code but shown as 女 or 男, and net
     * age is stored bare but shown with 年. City and province IDs are only saved.
     */
    private void refreshDatas(String key, String value) {
        if (key.equals("USER_INFO_USER_NICKNAME")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(1);
            String nickName = value;
            moCommonSelection.setRightInfo(nickName);
            moCommonSelectionList.set(1, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_USER_NICKNAME", nickName);
        }
        if (key.equals("USER_INFO_USER_SEX")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(2);
            String sex = value.contains("0") ? "女" : "男";
            moCommonSelection.setRightInfo(sex);
            moCommonSelectionList.set(2, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_USER_SEX", value);
        }

        if (key.equals("USER_INFO_BIRTHDAY")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(3);
            String birthday = value;
            moCommonSelection.setRightInfo(birthday);
            moCommonSelectionList.set(3, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_BIRTHDAY", birthday);
        }

        if (key.equals("USER_INFO_BLOOD_GROUP")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(4);
            String blood = value;
            moCommonSelection.setRightInfo(blood);
            moCommonSelectionList.set(4, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_BLOOD_GROUP", blood);
        }

        if (key.equals("USER_INFO_PROFESSION")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(5);
            String profession = value;
            moCommonSelection.setRightInfo(profession);
            moCommonSelectionList.set(5, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_PROFESSION", profession);
        }

        if (key.equals("USER_INFO_NET_AGE")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(6);
            String net_age = value;
            moCommonSelection.setRightInfo(net_age + "年");
            moCommonSelectionList.set(6, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_NET_AGE", net_age);
        }

        if (key.equals("USER_INFO_HOMETOWN")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(7);
            String address = value;
            moCommonSelection.setRightInfo(address);
            moCommonSelectionList.set(7, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_HOMETOWN", address);
        }

        if (key.equals("USER_INFO_MOTTO")) {
            MoCommonSelection moCommonSelection = moCommonSelectionList.get(8);
            String motto = value;
            moCommonSelection.setRightInfo(motto);
            moCommonSelectionList.set(8, moCommonSelection);
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_MOTTO", motto);
        }

        if (key.equals("USER_INFO_CITY_ID")) {
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_CITY_ID", value);
        }

        if (key.equals("USER_INFO_PROVINCE_ID")) {
            PreferencesToolkits.saveUserInfo(UserActivity.this, "USER_INFO_PROVINCE_ID", value);
        }

        // Called both from the network callback and from onPostExecuteImpl, so the toast and the
        // adapter refresh are posted to the UI thread. This runs on every call, including calls
        // that only save an ID.
        UserActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                moCommonSelectionMoCommonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every exit that goes through finish, including the title-bar back button, reports RESULT_OK,
     * whether or not anything was changed.
     */
    @Override
    public void finish() {
        this.setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Handles the two views registered in initViews: the avatar opens the full image for the
     * current user, and the button opens the password dialog.
     */
    @Override
    public void onClick(View v) {
        int action = v.getId();
        switch (action) {
            // 点击头像，查看头像大图
            case R.id.main_more_settings_avatarView:

                // Reads the local user info again at click time. If it is null, the click does
                // nothing.
                RosterElementEntity rosterElementEntity = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
                if (rosterElementEntity != null) {
                    AvatarHelper.showAvatarImage(this, rosterElementEntity.getUser_uid(), null);
                }
                break;
            // 点击"修改密码"操作
            case R.id.user_info_update_psw_btn:
                this.updateInfo(UPDATE_PASSWORD);
                break;
        }
    }

    /**
     * Uses reflection to write the boolean field mShowing declared by the dialog's direct
     * superclass. The password dialog passes false on invalid input and true otherwise, to control
     * whether it closes after the button press. If the reflection fails, the failure is logged and
     * the dialog keeps its normal behaviour.
     */
    private void allowCloseDialog(DialogInterface dialog, boolean boLegal) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, boLegal);
        } catch (Exception e) {
            Log.w(UserActivity.TAG, e.getMessage(), e);
        }
    }

    /**
     * 检查改密码界面中填写的内容是否合法
     */
    private boolean checkPasswordValide(TextView etPswOld, TextView etPswNew, TextView etPswRepeatNew) {
        String pswOld = String.valueOf(etPswOld.getText());
        String pswNew = String.valueOf(etPswNew.getText());
        String pswRepeatNew = String.valueOf(etPswRepeatNew.getText());
        // The checks run in order and the first failure marks its field and returns. For example,
        // old "abc123" with new and repeat both "abc12" passes the empty and match checks but
        // fails the length check.
        if (CommonUtils.isStringEmpty(pswOld)) {
            etPswOld.setError($$(R.string.user_info_update_user_psw_invalid_hint1));
            return false;
        }
        if (CommonUtils.isStringEmpty(pswNew)) {
            etPswNew.setError($$(R.string.user_info_update_user_psw_invalid_hint2));
            return false;
        }
        if (CommonUtils.isStringEmpty(pswRepeatNew)) {
            etPswRepeatNew.setError($$(R.string.user_info_update_user_psw_invalid_hint3));
            return false;
        }
        // The match is checked before the length, so a mismatched pair marks both new-password
        // fields whatever their lengths.
        if (!pswNew.equals(pswRepeatNew)) {
            etPswNew.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
            etPswRepeatNew.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
            return false;
        }
        // The minimum length is 6 characters, counted before any trimming.
        if (pswNew.length() < 6) {
            etPswNew.setError($$(R.string.user_info_update_user_psw_length));
            return false;
        }
        // Rejects an unchanged password only after the other rules have passed.
        if (pswOld.equals(pswNew)) {
            etPswNew.setError($$(R.string.user_info_update_user_psw_old_equal_new));
            return false;
        }
        return true;
    }

    /**
     * Opens the edit dialog for one field. Each case inflates a layout, pre-fills it from the row
     * or from preferences, and on save either posts through DataAsyncTask or calls updateUserInfo.
     * Most cases first compare the input with the stored preference.
     */
    private void updateInfo(int type) {
        switch (type) {
            case UPDATE_PASSWORD: {
                // The three fields are cleared so a newly inflated panel always starts empty.
                View panelSetPsw = this.getLayoutInflater().inflate(R.layout.user_info_update_user_psw, (LinearLayout) findViewById(R.id.user_info_update_user_psw_LL));
                final EditText etPswOld = (EditText) panelSetPsw.findViewById(R.id.user_info_update_user_psw_old_psw);
                final EditText etPswNew = (EditText) panelSetPsw.findViewById(R.id.user_info_update_user_psw_new_psw);
                final EditText etPswRepeatNew = (EditText) panelSetPsw.findViewById(R.id.user_info_update_user_psw_repeat_new_psw);
                etPswOld.setText("");
                etPswNew.setText("");
                etPswRepeatNew.setText("");
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_psw_title)).setIcon(R.drawable.user_info_edit_icon_changepsw).setView(panelSetPsw).
                        setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On invalid input the dialog is kept open via allowCloseDialog so
                                // the error marks stay visible.
                                boolean isAllValide = UserActivity.this.checkPasswordValide(etPswOld, etPswNew, etPswRepeatNew);
                                if (isAllValide) {
                                    // The new password is trimmed before sending, but the old one
                                    // is sent exactly as typed.
                                    String psw = String.valueOf(etPswNew.getText()).trim();
                                    String oldpsw = String.valueOf(etPswOld.getText());
                                    // Arguments are action, old password, new password, uid.
                                    // Without local user info the stored user ID is used.
                                    String uid = (rosterElementEntity != null) ? rosterElementEntity.getUser_uid() : PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_ID");
                                    // Arguments are action, old password, new password, uid.
                                    // Success or "wrong old password" is reported by
                                    // onPostExecuteImpl.
                                    new DataAsyncTask().execute(IS_CHANGE_PASSWORD, oldpsw, psw, uid);
                                    UserActivity.this.allowCloseDialog(dialog, true);
                                } else {
                                    UserActivity.this.allowCloseDialog(dialog, false);
                                }
                            }
                        }).
                        setNegativeButton($$(R.string.general_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UserActivity.this.allowCloseDialog(dialog, true);
                            }
                        }).
                        show();
            }
            break;
            // Pre-fills from row 1, using an empty string when the row value is null.
            case UPDATE_NICKNAME: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
                final EditText newNicknameV = (EditText) v.findViewById(R.id.user_info_update_user_nicknameView);
                String nickName = (moCommonSelectionList.get(1).getRightInfo() == null) ? "" : moCommonSelectionList.get(1).getRightInfo();
                newNicknameV.setText(nickName);
                // 弹出编辑框
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_nick_name_title)).setIcon(
                        R.drawable.user_info_edit_icon_nick).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newNickName = newNicknameV.getText().toString();
                                if (CommonUtils.isStringEmpty(newNickName)) {
                                    Toast.makeText(UserActivity.this,
                                            R.string.user_info_update_nick_name_validate, Toast.LENGTH_LONG).show();
                                } else {
                                    String originalNickName = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_NICKNAME");
                                    String originalGender = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_SEX");
                                    String userId = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_ID");
                                    // The base-info request always sends nickname and gender
                                    // together, so an empty stored gender is sent as "1".
                                    if (originalGender.trim().length() == 0) {
                                        originalGender = "1";
                                    }
                                    // 昵称确实修改了才执行
                                    if (!originalNickName.equals(newNicknameV.getText().toString())) {
                                        new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, newNicknameV.getText().toString(), originalGender, userId);
                                    }
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // The male button is pre-checked when row 2's text contains 男, otherwise female.
            // initData always stores one of the two.
            case UPDATE_SEX: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_gender, (RadioGroup) findViewById(R.id.user_info_update_gender_radio_group));
                final RadioButton maleRB = (RadioButton) v.findViewById(R.id.user_info_update_gender_male);
                final RadioButton femaleRB = (RadioButton) v.findViewById(R.id.user_info_update_gender_female);
                if (moCommonSelectionList.get(2).getRightInfo().contains("男")) {
                    maleRB.setChecked(true);
                } else {
                    femaleRB.setChecked(true);
                }

                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_gender_title)).setIcon(R.drawable.user_info_edit_icon_sex).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends only when the stored code and the checked button differ.
                                // Stored "0" with male checked sends "1"; stored "1" with female
                                // checked sends "0". An empty stored code matches neither branch,
                                // so nothing is sent.
                                String gender = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_SEX");
                                String nickName = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_NICKNAME");
                                String userId = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_ID");
                                // 性别确实修改了才执行
                                if (gender.contains("0") && maleRB.isChecked()) {
                                    new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, nickName, "1", userId);
                                } else if (gender.contains("1") && femaleRB.isChecked()) {
                                    new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, nickName, "0", userId);
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // time is cleared here so that a save without any pick is ignored. The picker opens on
            // year 2010, month 1, in single-date mode.
            case UPDATE_BIRTHDAY: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_birthday, (LinearLayout) findViewById(R.id.user_info_update_user_birthday_LL));
                time = null;
                DatePicker date = (DatePicker) v.findViewById(R.id.main_dp);
                date.setDate(2010, 1);
                date.setMode(DPMode.SINGLE);
                date.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {

                    @Override
                    public void onDatePicked(String date) {
                        time = date;
                    }
                });

                // 弹出编辑框
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_birthday_title)).setIcon(
                        R.drawable.user_info_edit_icon_nick).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Compares the picked date with the stored birthday. Nothing
                                // is sent if no date was picked.
                                String newBirthday = time;
                                String originalBirthday = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_BIRTHDAY");
                                // 生日确实修改了才执行
                                if (newBirthday == null){
                                    return;
                                }
                                // time holds the picker's date string as given by the library and
                                // is sent unchanged when it differs from the stored birthday.
                                if (!originalBirthday.equals(time)) {
                                    UserActivity.this.updateUserInfo("USER_INFO_BIRTHDAY", Constant.USER_INFO_BIRTHDAY, time);
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // Pre-checks the button whose label exactly matches row 4's trimmed text. If none
            // match, no button is checked.
            case UPDATE_BLOOD_TYPE: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_blood, (RadioGroup) findViewById(R.id.user_info_update_gender_radio_group));
                final RadioButton aRB = (RadioButton) v.findViewById(R.id.user_info_update_blood_a);
                final RadioButton bRB = (RadioButton) v.findViewById(R.id.user_info_update_blood_b);
                final RadioButton abRB = (RadioButton) v.findViewById(R.id.user_info_update_blood_ab);
                final RadioButton oRB = (RadioButton) v.findViewById(R.id.user_info_update_blood_o);
                if (moCommonSelectionList.get(4).getRightInfo().trim().equals("A")) {
                    aRB.setChecked(true);
                } else {
                    if (moCommonSelectionList.get(4).getRightInfo().trim().equals("B")) {
                        bRB.setChecked(true);
                    } else {
                        if (moCommonSelectionList.get(4).getRightInfo().trim().equals("AB")) {
                            abRB.setChecked(true);
                        } else {
                            if (moCommonSelectionList.get(4).getRightInfo().trim().equals("O")) {
                                oRB.setChecked(true);
                            }
                        }
                    }
                }

                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_blood_title)).setIcon(R.drawable.user_info_edit_icon_othercaption).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String originItem = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_BLOOD_GROUP");

                                // 血型确实修改了才执行
                                if (!originItem.trim().equals("A") && aRB.isChecked()) {
                                    UserActivity.this.updateUserInfo("USER_INFO_BLOOD_GROUP", Constant.USER_INFO_BLOOD_GROUP, "A");
                                } else {
                                    if (!originItem.trim().equals("B") && bRB.isChecked()) {
                                        UserActivity.this.updateUserInfo("USER_INFO_BLOOD_GROUP", Constant.USER_INFO_BLOOD_GROUP, "B");
                                    } else {
                                        if (!originItem.trim().equals("AB") && abRB.isChecked()) {
                                            UserActivity.this.updateUserInfo("USER_INFO_BLOOD_GROUP", Constant.USER_INFO_BLOOD_GROUP, "AB");
                                        } else {
                                            if (!originItem.trim().equals("O") && oRB.isChecked()) {
                                                UserActivity.this.updateUserInfo("USER_INFO_BLOOD_GROUP", Constant.USER_INFO_BLOOD_GROUP, "O");
                                            }
                                        }
                                    }
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // Reuses the nickname layout with a different hint and pre-fills it from row 5.
            case UPDATE_OCCUPATION: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
                final EditText newNicknameV = (EditText) v.findViewById(R.id.user_info_update_user_nicknameView);
                String nickName = (moCommonSelectionList.get(5).getRightInfo() == null) ? "" : moCommonSelectionList.get(5).getRightInfo();
                newNicknameV.setText(nickName);
                newNicknameV.setHint(getString(R.string.user_info_update_occupation));
                // 弹出编辑框
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_occupation_title)).setIcon(
                        R.drawable.user_info_edit_icon_nick).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newOccupation = newNicknameV.getText().toString();
                                if (CommonUtils.isStringEmpty(newOccupation)) {
                                    Toast.makeText(UserActivity.this,
                                            R.string.user_info_update_profession_validate, Toast.LENGTH_LONG).show();
                                } else {
                                    String originalOccupation = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_PROFESSION");
                                    // 职业确实修改了才执行
                                    if (!originalOccupation.equals(newNicknameV.getText().toString())) {
                                        UserActivity.this.updateUserInfo("USER_INFO_PROFESSION", Constant.USER_INFO_PROFESSION, newNicknameV.getText().toString());
                                    }
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // Also reuses the nickname layout. The 年 suffix is stripped (e.g. "5年" becomes "5")
            // and input is limited to numbers, so only the bare value is compared and sent.
            case UPDATE_NET_AGE: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
                final EditText newNicknameV = (EditText) v.findViewById(R.id.user_info_update_user_nicknameView);
                String nickName = (moCommonSelectionList.get(6).getRightInfo() == null) ? "" : moCommonSelectionList.get(6).getRightInfo();
                nickName = nickName.contains("年") ? nickName.replace("年", "") : nickName;
                newNicknameV.setText(nickName);
                newNicknameV.setHint(getString(R.string.user_info_update_net_age));
                newNicknameV.setInputType(InputType.TYPE_CLASS_NUMBER);
                // 弹出编辑框
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_net_age_title)).setIcon(
                        R.drawable.user_info_edit_icon_nick).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newOccupation = newNicknameV.getText().toString();
                                if (CommonUtils.isStringEmpty(newOccupation)) {
                                    Toast.makeText(UserActivity.this,
                                            R.string.user_info_update_net_age_validate, Toast.LENGTH_LONG).show();
                                } else {
                                    String originalOccupation = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_NET_AGE");
                                    // 网龄确实修改了才执行
                                    if (!originalOccupation.equals(newNicknameV.getText().toString())) {
                                        UserActivity.this.updateUserInfo("USER_INFO_NET_AGE", Constant.USER_INFO_NET_AGE, newNicknameV.getText().toString());
                                    }
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // Shows the province and city spinners above the free-text field. The spinner choices
            // set the province and city fields that updateUserInfo converts into codes.
            case UPDATE_ADDRESS: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
                final EditText newNicknameV = (EditText) v.findViewById(R.id.user_info_update_user_nicknameView);
                LinearLayout rl = (LinearLayout) v.findViewById(R.id.user_info_update_user_first_ly);
                rl.setVisibility(View.VISIBLE);
                provinceSpinner = (AppCompatSpinner) v.findViewById(R.id.moyu_share_link_first_class_spinner);
                citySpinner = (AppCompatSpinner) v.findViewById(R.id.moyu_share_link_second_class_spinner);

                adapter1 = ArrayAdapter.createFromResource(this, R.array.real_province, android.R.layout.simple_spinner_item);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                provinceSpinner.setAdapter(adapter1);
                // Each province selection rebuilds the city spinner from the resource array whose
                // province name is a substring of the selection. A later matching check overwrites
                // an earlier one. The city spinner is then pointed at the stored city's index in
                // that array.
                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AppCompatSpinner province_spinner = (AppCompatSpinner) parent;
                        province = (String) province_spinner.getItemAtPosition(position);
                        ArrayAdapter<CharSequence> adapter2;
                        // Index of the stored city in the chosen array. getPosition gives 0 when
                        // it is not found, so the first city is selected.
                        int a = 0;
                        String mycity = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_CITY_ID");
                        mycity = LocationUtil.getCity(UserActivity.this, mycity);
                        if (province.contains("海外")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.haiwai, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.haiwai, mycity);
                        } else {
                            adapter2 = null;
                        }
                        if (province.contains("北京")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.beijing, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.beijing, mycity);
                        }
                        if (province.contains("天津")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.tianjin, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.tianjin, mycity);
                        }
                        if (province.contains("河北")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.hebei, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.hebei, mycity);
                        }
                        if (province.contains("山西")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.shanxi, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.shanxi, mycity);
                        }
                        if (province.contains("内蒙古")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.neimenggu, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.neimenggu, mycity);
                        }
                        if (province.contains("辽宁")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.liaoning, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.liaoning, mycity);
                        }
                        if (province.contains("吉林")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.jilin, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.jilin, mycity);
                        }
                        if (province.contains("黑龙江")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.heilongjiang, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.heilongjiang, mycity);
                        }
                        if (province.contains("上海")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.shanghai, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.shanghai, mycity);
                        }
                        if (province.contains("江苏")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.jiangsu, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.jiangsu, mycity);
                        }
                        if (province.contains("浙江")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.zhejiang, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.zhejiang, mycity);
                        }
                        if (province.contains("安徽")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.anhui, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.anhui, mycity);
                        }
                        if (province.contains("福建")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.fujian, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.fujian, mycity);
                        }
                        if (province.contains("江西")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.jiangxi, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.jiangxi, mycity);
                        }
                        if (province.contains("山东")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.shandong, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.shandong, mycity);
                        }
                        if (province.contains("河南")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.henan, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.henan, mycity);
                        }
                        if (province.contains("湖北")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.hubei, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.hubei, mycity);
                        }
                        if (province.contains("湖南")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.hunan, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.hunan, mycity);
                        }
                        if (province.contains("广东")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.guangdong, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.guangdong, mycity);
                        }
                        if (province.contains("广西")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.guangxi, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.guangxi, mycity);
                        }
                        if (province.contains("海南")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.hainan, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.hainan, mycity);
                        }
                        if (province.contains("重庆")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.chongqing, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.chongqing, mycity);
                        }
                        if (province.contains("四川")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.sichuang, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.sichuang, mycity);
                        }
                        if (province.contains("贵州")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.guizhou, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.guizhou, mycity);
                        }
                        if (province.contains("云南")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.yunnan, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.yunnan, mycity);
                        }
                        if (province.contains("西藏")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.xizang, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.xizang, mycity);
                        }
                        if (province.contains("陕西")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.shangxi, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.shangxi, mycity);
                        }
                        if (province.contains("甘肃")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.gansu, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.gansu, mycity);
                        }
                        if (province.contains("青海")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.qinghai, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.qinghai, mycity);
                        }
                        if (province.contains("宁夏")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.ningxia, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.ningxia, mycity);
                        }
                        if (province.contains("新疆")) {
                            adapter2 = ArrayAdapter.createFromResource(UserActivity.this, R.array.xinjiang, android.R.layout.simple_spinner_item);
                            a = getPosition(R.array.xinjiang, mycity);
                        }

                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        citySpinner.setAdapter(adapter2);
                        // Keeps the city field in step with the city spinner. Reassigned on every
                        // province change, together with the new adapter.
                        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                AppCompatSpinner province_spinner = (AppCompatSpinner) parent;
                                city = (String) province_spinner.getItemAtPosition(position);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Selecting an index causes the city listener to run, which updates the
                        // city field to the entry shown.
                        citySpinner.setSelection(a);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Starts at the first province, then moves to the stored province if it is found.
                // The loop has no break, so the last matching entry wins.
                provinceSpinner.setSelection(0);
                String myProvince = PreferencesToolkits.getUserInfo(this, "USER_INFO_PROVINCE_ID");
                String temp = LocationUtil.getProvince(this, myProvince);
                String[] provincesArray = getResources().getStringArray(R.array.real_province);
                for (int i = 0; i < provincesArray.length; i++) {
                    if (provincesArray[i].trim().equals(temp.trim())) {
                        provinceSpinner.setSelection(i);
                    }
                }
                String address = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_HOMETOWN");
                newNicknameV.setText(address);
                newNicknameV.setHint(getString(R.string.user_info_update_address));
                // 弹出编辑框
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_address_title)).setIcon(
                        R.drawable.user_info_edit_icon_nick).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newAddress = newNicknameV.getText().toString();
                                if (CommonUtils.isStringEmpty(newAddress)) {
                                    Toast.makeText(UserActivity.this,
                                            R.string.user_info_update_address_validate, Toast.LENGTH_LONG).show();
                                } else {
                                    // Unlike the other fields, the address is sent even when
                                    // unchanged. updateUserInfo adds the province and city codes
                                    // from the current spinner choices.
                                    UserActivity.this.updateUserInfo("USER_INFO_HOMETOWN", Constant.USER_INFO_HOMETOWN, newNicknameV.getText().toString());
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;
            // Hides the single-line field and shows the motto editor with a "count/limit" counter.
            // If the row still holds the placeholder text, the editor opens empty.
            case UPDATE_MOTTO: {
                View v = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
                EditText nicknameEt = (EditText) v.findViewById(R.id.user_info_update_user_nicknameView);
                nicknameEt.setVisibility(View.GONE);
                RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.user_info_update_user_ry);
                rl.setVisibility(View.VISIBLE);
                final EditText mottoEt = (EditText) v.findViewById(R.id.user_info_update_user_motto);
                mottoEt.setVisibility(View.VISIBLE);
                String nickName = (moCommonSelectionList.get(8).getRightInfo().equals("这个人很懒，还没有签名")) ? "" : moCommonSelectionList.get(8).getRightInfo();
                mottoEt.setText(nickName);
                mottoEt.setHint(getString(R.string.user_info_update_motto));
                final TextView leftText = (TextView) v.findViewById(R.id.user_info_update_user_motto_left_words);
                leftText.setText(mottoEt.getText().toString().length() + "/" + inputLimit);
                // temp saves the text seen before each change. When its length exceeds inputLimit,
                // the surplus is deleted just before the cursor. For example, 62 characters with
                // the cursor at 62 deletes 60 to 62, leaving 60, and the cursor is placed at 60.
                mottoEt.addTextChangedListener(new TextWatcher() {
                    private CharSequence temp;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        temp = s;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int number = s.toString().length();
                        leftText.setText(number + "/" + inputLimit);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int selectionStart = mottoEt.getSelectionStart();
                        int selectionEnd = mottoEt.getSelectionEnd();
                        if (temp.length() > inputLimit) {
                            s.delete(selectionStart - (temp.length() - inputLimit), selectionEnd);
                            selectionStart = selectionStart - (temp.length() - inputLimit);
                            mottoEt.setText(s);
                            mottoEt.setSelection(inputLimit);
                        }

                    }
                });
                // 弹出编辑框
                new AlertDialog.Builder(this).setTitle($$(R.string.user_info_update_motto_title)).setIcon(
                        R.drawable.user_info_edit_icon_nick).setView(v).setPositiveButton(
                        $$(R.string.general_save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newOccupation = mottoEt.getText().toString();
                                if (CommonUtils.isStringEmpty(newOccupation)) {
                                    Toast.makeText(UserActivity.this,
                                            R.string.user_info_update_motto_validate, Toast.LENGTH_LONG).show();
                                } else {
                                    String originalMotto = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_MOTTO");
                                    // 签名确实修改了才执行
                                    String userId = PreferencesToolkits.getUserInfo(UserActivity.this, "USER_INFO_USER_ID");

                                    if (!originalMotto.equals(mottoEt.getText().toString())) {
                                        // Arguments are action, motto text, user ID. On a "1"
                                        // reply, onPostExecuteImpl writes the motto to row 8 and
                                        // to preferences.
                                        new DataAsyncTask().execute(IS_CHANGE_OTHERCAPTION, mottoEt.getText().toString(), userId);
                                    }
                                }
                            }
                        }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
            break;


        }
    }

    /**
     * Returns the index of the first entry in the string-array resource that equals name after
     * trimming, or 0 when none does. Only name is trimmed, not the entries.
     */
    private int getPosition(int obj, String name) {
        String[] items = getResources().getStringArray(obj);
        for (int i = 0; i < items.length; i++) {
            if (name.trim().equals(items[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 单独成员资料的修改
     *
     * @param key     本地保存的资料key
     * @param keyName 待更新的资料名称key
     * @param value   更新后的值
     */
    public void updateUserInfo(final String key, final String keyName, final String value) {
        // On success the value is applied through refreshDatas. For an address, the province and
        // city codes are also recomputed from the current spinner names and saved.
        RequestCallBack rc = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object data) {
                refreshDatas(key, value);
                if (key.equals("USER_INFO_HOMETOWN")) {
                    String provinceCode = LocationUtil.getProvinceCode(UserActivity.this, province);
                    refreshDatas("USER_INFO_PROVINCE_ID", provinceCode);
                    String cityId = LocationUtil.getCityCode(UserActivity.this, city);
                    refreshDatas("USER_INFO_CITY_ID", cityId);
                }
            }

            @Override
            public void onError(int status, final String msg) {
                // Only status 1001 shows the server message to the user. Any other error status
                // produces no visible feedback.
                if (status == 1001) {
                    UserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        HttpRequest httpRequest = new HttpRequest(UserActivity.this);
        HashMap<String, String> params = new HashMap<>();
        // The body holds the field's server key mapped to the new value. An address also carries
        // the province and city codes, so all three are updated in one request.
        params.put(keyName, value);
        if (key.equals("USER_INFO_HOMETOWN")) {
            String provinceCode = LocationUtil.getProvinceCode(this, province);
            params.put(Constant.USER_INFO_PROVINCE_CODE, provinceCode);
            String cityId = LocationUtil.getCityCode(this, city);
            params.put(Constant.USER_INFO_CITY_CODE, cityId);
        }
        httpRequest.OkHttpPostJson(MyApplication.UPDATE_PERSONAL_INFO_URL, params, rc);
    }

    /**
     * Every result is passed on, so avatar picking and cropping started by the wrapper are
     * finished here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles messages on the UI thread. MSG_LOAD_DATA starts the city-parsing thread if none
     * exists yet, and MSG_LOAD_SUCCESS sets isLoaded.
     */
    @SuppressLint("HandlerLeak")
    class AddressLoadHandler extends Handler {
        private WeakReference<UserActivity> moPublicNewsActivityWeakReference;

        public AddressLoadHandler() {
            moPublicNewsActivityWeakReference = new WeakReference<>(UserActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {
                        System.out.println("addr:地址数据开始解析");
                        thread = new Thread(() -> initJsonData());
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    System.out.println("addr:地址数据获取成功");
                    isLoaded = true;
                    break;
                case MSG_LOAD_FAILED:
                    System.out.println("addr:地址数据获取失败");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread. Reads city.json from assets, keeps the parsed provinces, and for
     * each province adds a copy of its city names to options2Items at the same index. Then it
     * posts MSG_LOAD_SUCCESS back to the handler.
     */
    private void initJsonData() {  //解析数据
        String JsonData = new GetJsonDataUtil().getJson(this, "city.json");//获取assets目录下的json文件数据
        ArrayList<CityBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加一级
         */
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < jsonBean.get(i).getCity_list().size(); c++) {//遍历该省份的所有城市
                CityList.add(jsonBean.get(i).getCity_list().get(c));//添加城市
            }
            // options2Items is appended to, not cleared. That is safe only because the thread
            // guard lets this method run once.
            options2Items.add(CityList);
        }
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Converts each element of the JSON array into a CityBean with Gson. On any failure it posts
     * MSG_LOAD_FAILED and returns the beans parsed so far; if the text is not an array at all,
     * that list is empty.
     */
    public ArrayList<CityBean> parseData(String result) { //Gson解析
        ArrayList<CityBean> detail = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                CityBean entity = gson.fromJson(array.optJSONObject(i).toString(), CityBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Profile data comes from preferences, and automatic loading is turned off in initViews, so
     * this returns null.
     */
    @Override
    protected DataFromServer queryData(String... arg0) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }

    /**
     * Runs one profile request off the UI thread. params[0] is an action code and the remaining
     * items are strings in the order the chosen HttpRestHelper method expects. The arguments are
     * kept so onPostExecuteImpl can apply them on success.
     */
    protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
        private int sysActionConst = 0;
        private Object[] params = null;

        public DataAsyncTask() {
            super(UserActivity.this, UserActivity.this.$$(R.string.general_submitting));
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            // Stored here so the post-execute step can read the submitted nickname, gender or
            // motto later.
            this.params = params;
            sysActionConst = (Integer) params[0];

            if (sysActionConst == IS_CHANGE_PASSWORD) {
                return HttpRestHelper.submitUserPasswordModifiyToServer((String) params[1], (String) params[2], (String) params[3]);
            }
            if (sysActionConst == IS_CHANGE_BASE_INFO) {
                return HttpRestHelper.submitUserBaseInfoModifiyToServer((String) params[1], (String) params[2], (String) params[3]);
            }
            if (sysActionConst == IS_CHANGE_WHATSUP) {
                return HttpRestHelper.submitUserWhatsUpModifiyToServer((String) params[1], (String) params[2]);
            }
            if (sysActionConst == IS_CHANGE_OTHERCAPTION) {
                return HttpRestHelper.submitUserOtherCaptionModifiyToServer((String) params[1], (String) params[2]);
            }
            if (sysActionConst == IS_CHANGE_BASE_INFO) {
                DataFromServer dfs = new DataFromServer();
                dfs.setSuccess(false);
                return dfs;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecuteImpl(Object data) {
            String returnValue = (String) data;
            int info = 0;
            if ("1".equals(returnValue)) {
                info = R.string.user_info_update_success;
            } else {
                info = R.string.general_error;
            }
            if (sysActionConst == IS_CHANGE_PASSWORD) {
                if ("2".equals(returnValue)) {
                    info = R.string.user_info_update_user_psw_old_psw_false;
                }
            } else if (sysActionConst == IS_CHANGE_BASE_INFO) {
                // On success, sex is refreshed from params[2] and nickname from params[1]. Each
                // refreshDatas call posts its own toast in addition to the one shown below.
                if ("1".equals(returnValue)) {
                    refreshDatas("USER_INFO_USER_SEX", (String) this.params[2]);
                    refreshDatas("USER_INFO_USER_NICKNAME", (String) this.params[1]);
                } else {
                    info = R.string.user_info_update_failure;
                }
            } else if (sysActionConst == IS_CHANGE_OTHERCAPTION) {
                if ("1".equals(returnValue)) {
                    refreshDatas("USER_INFO_MOTTO", (String) this.params[1]);
                }
            }
            Toast.makeText(UserActivity.this, info, Toast.LENGTH_LONG).show();
        }
    }
}

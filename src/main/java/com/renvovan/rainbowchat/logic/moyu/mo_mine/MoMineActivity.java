/*
 * The "mine" tab screen: a title bar with the user's ID, nickname, avatar and QR shortcuts sits
 * above a RecyclerView of six fixed menu rows. An anonymous adapter subclass binds each row,
 * sizing it to the screen width, and for the certification row shows a status tag read from saved
 * user info. Row taps are routed by comparing the row's name with string resources, and each match
 * starts another screen. initTitleBar runs before the list is bound because it stores screenWidth,
 * which every row binding uses. Avatar and nickname are reloaded in onResume so edits made in
 * other screens appear on return.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoCommonSelection;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanzi.MoQuanziActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_titlebar.MoTabTitleBar;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.List;

public class MoMineActivity extends ActivityRoot implements View.OnClickListener {

    /**
     * Holds the local user info fetched in loadAvatar; it is fetched again on every resume.
     */
    private RosterElementEntity rosterElementEntity = null;
    private MoTabTitleBar moTabTitleBar;
    //动态加载视图
    private MoCommonAdapter<MoCommonSelection> moCommonSelectionMoCommonAdapter;
    private List<MoCommonSelection> moCommonSelectionList;
    /**
     * Display width in pixels, set in initTitleBar; it sets the row and spacer widths and the left
     * icon bound.
     */
    private int screenWidth;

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
        goHomeOnBackPressed=true;//是此界面为主界面
        setContentView(R.layout.mo_mine_activity);
        initTitleBar();//初始化title
        // The list must exist before initListView, because the adapter is built with this list
        // reference.
        initListData();
        initListView();
    }

    //动态加载视图 数据加载
    private void initListData() {
        moCommonSelectionList = new ArrayList<>();
        // List order is display order; clicks are matched by item name, not by position, so
        // reordering rows does not change which screen a row opens.
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_quanzi, getString(R.string.moyu_discovery_quanzi), 10,""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_image, getString(R.string.moyu_mine_xiangce), 1,""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_voice, getString(R.string.moyu_mine_moyin), 1,""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_certification, getString(R.string.moyu_mine_renzheng), 10,""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_help, getString(R.string.moyu_mine_bangzhu), 1,""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_setting, getString(R.string.moyu_mine_shezhi), 10,""));
    }
    //动态加载视图 加载列表
    private void initListView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mo_mine_recycle_view);
        moCommonSelectionMoCommonAdapter = new MoCommonAdapter<MoCommonSelection>(this, moCommonSelectionList, R.layout.mo_item_common_selection) {
            @Override
            public void convert(MoCommonViewHolder holder, MoCommonSelection moCommonSelection) {
                LinearLayout topDistance  = holder.getView(R.id.mo_item_common_selection_distance);
                // Each row is preceded by a full-width spacer whose height is the item's
                // getMarginTop() value, converted from dp to pixels.
                topDistance.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,MoDisplayUtil.dip2px(MoMineActivity.this,moCommonSelection.getMarginTop())));
                RelativeLayout row = holder.getView(R.id.mo_item_common_selection_ry);
                AppCompatImageView leftIcon = holder.getView(R.id.mo_item_common_selection_left_icon);
                leftIcon.setImageResource(moCommonSelection.getIconId());
                TextView leftName = holder.getView(R.id.mo_item_common_selection_left_text);
                AppCompatImageView rightArrow = holder.getView(R.id.mo_item_common_selection_right_arrow);
                rightArrow.setImageResource(R.drawable.mo_ic_right);
                // Passing null for the left icon skips the icon-sizing branch, so these rows only
                // get the 55 dp row height, the arrow bounds and the 16 sp label.
                setWidgetChangeWithScreen(row,null,rightArrow,moCommonSelection.getItemName(),leftName);
                TextView rightTag = holder.getView(R.id.mo_item_common_selection_right_text);
                // Only the certification row gets a right-hand tag; for all other rows that text
                // view is not set here.
                if(moCommonSelection.getItemName().equals(getString(R.string.moyu_mine_renzheng))){
                    String isAuth= PreferencesToolkits.getUserInfo(MoMineActivity.this,"USER_INFO_IS_AUTH");
                    // "0" defers to the saved status: the in-progress label appears only when the
                    // saved status equals that exact string, otherwise the row shows not
                    // certified. "2" also writes the not-certified label back into saved status
                    // before showing it. Any other value shows certified.
                    if (isAuth.equals("0")){
                        String status = PreferencesToolkits.getUserInfo(MoMineActivity.this,"USER_INFO_STATUS");
                        if(status != null && status.equals("认证中")){
                            rightTag.setText("认证中");
                        }else{
                            rightTag.setText("未认证");
                        }

                    }else if(isAuth.equals("2")){
                        PreferencesToolkits.saveUserInfo(MoMineActivity.this,"USER_INFO_STATUS","未认证");
                        rightTag.setText("未认证");
                    }else{
                        rightTag.setText("已认证");
                    }
                }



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

        //列表点击事件
        moCommonSelectionMoCommonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoCommonViewHolder holder, View view, int position) {
                // Each check below is a separate if, so a name that matched several string
                // resources would run several branches.
                String selet =  moCommonSelectionList.get(position).getItemName();
                //帮助
                if(selet.trim().equals(getString(R.string.moyu_mine_bangzhu))){
                    jump(MoHelpActivity.class,false);
                }
                //钱包
                if(selet.trim().equals(getString(R.string.moyu_mine_qianbao))){
                    jump(MoWalletActivity.class,false);
                }
                //魔音
                if(selet.trim().equals(getString(R.string.moyu_mine_moyin))){
                    // The voice and album screens take the id saved under this key, while the
                    // circle branch below reads USER_INFO_USER_ID.
                    String userId  = PreferencesToolkits.getUserInfo(MoMineActivity.this,"__U_S_E_R_I_D");
                    startActivity(
                            IntentFactory.createPVoiceViewActivityIntent(MoMineActivity.this,userId,true));
                }
                //相册
                if(selet.trim().equals(getString(R.string.moyu_mine_xiangce))){
                    String userId  = PreferencesToolkits.getUserInfo(MoMineActivity.this,"__U_S_E_R_I_D");
                    startActivity(
                            IntentFactory.createPhotosViewActivityIntent(MoMineActivity.this,userId,true));
                }
                //认证
                if(selet.trim().equals(getString(R.string.moyu_mine_renzheng))){
                    String isAuth = PreferencesToolkits.getUserInfo(MoMineActivity.this,"USER_INFO_IS_AUTH");
                    // contains is used rather than equals, so for example "10" or "20" also opens
                    // the certification screen; only values containing neither digit get the
                    // already-certified toast.
                    if(isAuth.contains("0") || isAuth.contains("2")){
                        jump(MoCertificationActivity.class,false);
                    }else{
                        Toast.makeText(MoMineActivity.this, "您已经认证过了~", Toast.LENGTH_SHORT).show();
                    }
                  }
                //设置
                if(selet.trim().equals(getString(R.string.moyu_mine_shezhi))){
                    jump(MoreActivity.class,false);
                }
                //圈子
                if(selet.trim().equals(getString(R.string.moyu_discovery_quanzi))){
                    // The circle screen receives the saved id, nickname and sex as the extras
                    // USER_ID, NICK_NAME and SEX.
                    String userId = PreferencesToolkits.getUserInfo(MoMineActivity.this,"USER_INFO_USER_ID");
                    String userName =  PreferencesToolkits.getUserInfo(MoMineActivity.this,"USER_INFO_USER_NICKNAME");
                    String userSex = PreferencesToolkits.getUserInfo(MoMineActivity.this,"USER_INFO_USER_SEX");
                    Intent intent = new Intent(MoMineActivity.this,MoQuanziActivity.class);
                    intent.putExtra("USER_ID",userId);
                    intent.putExtra("NICK_NAME",userName);
                    intent.putExtra("SEX",userSex);
                    startActivity(intent);
                }

            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });

        recyclerView.setAdapter(moCommonSelectionMoCommonAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(moCommonSelectionMoCommonAdapter);

    }
    //获取屏幕宽高 初始化title
    private void initTitleBar() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Width comes from the default display's metrics; on a 1080-pixel-wide screen screenWidth
        // is 1080 and the left icon bound below would be 54.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        moTabTitleBar = (MoTabTitleBar) findViewById(R.id.mo_mine_view_titleBar);
        // The ID label is built from PreferencesToolkits.getUserId rather than the user-info keys
        // used elsewhere on this screen.
        moTabTitleBar.getMoYuId().setText("魔遇ID: " + PreferencesToolkits.getUserId(this));
        // Both QR shortcuts route their clicks to this activity's onClick, which dispatches on
        // view id.
        moTabTitleBar.getQrArrow().setOnClickListener(this);
        moTabTitleBar.getQrImage().setOnClickListener(this);

        if(isVip()){
            findViewById(R.id.mo_vip_stats).setVisibility(View.GONE);
        }else{
            findViewById(R.id.mo_vip_stats).setVisibility(View.GONE);
        }

    }

    //设置控件随屏幕宽度变化
    private void setWidgetChangeWithScreen(RelativeLayout row,AppCompatImageView leftIcon ,AppCompatImageView rightArrow,String itemName,TextView textView) {
        // Rows are fixed at 55 dp tall and the full screen width. When a left icon is given it is
        // held to one twentieth of the screen width, and the right arrow is held to 20 dp.
        row.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,MoDisplayUtil.dip2px(MoMineActivity.this,55)));
        if(leftIcon != null ) {
            leftIcon.setAdjustViewBounds(true);
            leftIcon.setMaxWidth(screenWidth/20);
            leftIcon.setMinimumWidth(screenWidth/20);
        }
        if(rightArrow != null){
            rightArrow.setAdjustViewBounds(true);
            rightArrow.setMaxWidth(MoDisplayUtil.dip2px(MoMineActivity.this,20));
            rightArrow.setMinimumWidth(MoDisplayUtil.dip2px(MoMineActivity.this,20));
        }
        textView.setText(itemName);
        // The single-argument setTextSize takes scaled pixels (sp), so the label follows the
        // user's font-size setting.
        textView.setTextSize(16);
    }

    //title点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
           case R.id.mo_mine_title_bar_qr_img:
                // The QR image opens the personal QR screen, and the arrow opens the user info
                // screen.
                startActivity(new Intent(this,MoQrCodeActivity.class));
                break;
            case R.id.mo_mine_title_bar_arrow:
                startActivity(new Intent(this,UserActivity.class));
                break;
            case R.id.mo_vip_stats:
                Intent intent = new Intent(this,MoWalletActivity.class);
                break;
            default:
                break;
        }
    }
    //跳转
    public void jump(Class<?> classes,boolean b) {
        // The second argument also finishes this screen after starting the target; every call here
        // passes false, so this screen stays on the back stack.
        Intent intent = new Intent(MoMineActivity.this, classes);
        startActivity(intent);
        if (b) {
            this.finish();
        }
    }
    //加载用户头像
    private void loadAvatar() {
        // The avatar is shown only when the IM client has local user info; otherwise the image
        // view keeps its current content. It is requested at 60 dp square.
        rosterElementEntity = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if(rosterElementEntity != null){
            ImageView imageView = (ImageView) findViewById(R.id.mo_mine_title_bar_avatar);
            ShowUserAvatar showUserAvatar = new ShowUserAvatar(this, rosterElementEntity.getUser_uid(), imageView, true, MoDisplayUtil.dip2px(this, 60), MoDisplayUtil.dip2px(this, 60));
            showUserAvatar.showCahedAvatar();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        loadAvatar();
        // The nickname is read again from saved user info on every resume rather than once in
        // onCreate.
        moTabTitleBar.getNickname().setText(PreferencesToolkits.getUserInfo(this,"USER_INFO_USER_NICKNAME"));
    }

    private boolean isVip(){
        String isVip = PreferencesToolkits.getUserInfo(this,"USER_INFO_VIP");
        // VIP only when the saved value, trimmed, is exactly "1"; null or any other value counts
        // as non-VIP.
        return isVip  !=null && isVip.trim().equals("1");
    }
}

/*
 * Builds the discovery screen: a title bar whose left button opens search and whose right button
 * shows a five-item drop-down menu, plus a four-row list where each row opens another screen.
 * onCreate builds everything once in a fixed order: the title bar first, which measures
 * screenWidth and sets discoveryTitleBar; then the row data; then the RecyclerView that reads
 * both; then the popup anchored to the title bar. The scan entries in both the list and the menu
 * start MoScanActivity with request code 100. onActivityResult turns a matching scan result into a
 * friend uid and queries that friend's info.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.lxj.xpopup.enums.PopupAnimation;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoCommonSelection;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_mall.MoShoppingActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanfa.MoGroupSendActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_scan.MoScanActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupView2;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class MoDiscoveryActivity extends ActivityRoot implements View.OnClickListener {
    /**
     * Rows shown by the RecyclerView; the list index equals the click position handled in
     * onItemClick, so reordering rows here changes which screen each row opens.
     */
    private List<MoCommonSelection> moCommonSelectionList;

    private CustomeTitleBar discoveryTitleBar;
    /**
     * Drop-down menu built in initPopWindows and shown by the right title button; it stays null
     * until init finishes.
     */
    private AttachListPopupView2 attachListPopupView2;

    private View.OnClickListener onTitleLeftIconClickListener;
    private View.OnClickListener onTitleRightIconClickListener;

    /**
     * Screen width in pixels, set in initTitleBar; rows use it for their width and to size the
     * left icon, so it must be set before the list binds.
     */
    private int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initViews();
    }


    /**
     * Order matters: setContentView must come before any findViewById. initTitleBar sets
     * screenWidth and discoveryTitleBar, which the list and popup read. initPopWindows anchors to
     * the title bar's right button layout, so it must run after initTitleBar.
     */
    private void initViews() {
        // Fields inherited from ActivityRoot, set before setContentView; the ID matches the title
        // bar looked up in initTitleBar.
        customeTitleBarResId = R.id.mo_discovery_view_titleBar;
        goHomeOnBackPressed = true;

        setContentView(R.layout.mo_discovery_activity);
        initTitleBar();
        initListData();
        initListView();
        initPopWindows();
    }

    private void initPopWindows() {
        // Labels and icons are matched by index, so both arrays must keep the same length and
        // order, and the switch below relies on that order as well.
        String[] dropMenu = new String[]{
                getString(R.string.moyu_recommend_more_add_friends),
                getString(R.string.moyu_recommend_more_add_group),
                getString(R.string.moyu_recommend_more_publish_news),
                getString(R.string.moyu_recommend_more_scan),
                getString(R.string.moyu_recommend_more_help)
        };

        int[] resIds = new int[]{
                R.drawable.mo_ic_person_add_white,
                R.drawable.mo_ic_group_add_white,
                R.drawable.mo_ic_plane_white,
                R.drawable.mo_ic_scan_white,
                R.drawable.mo_ic_help_full_white
        };

        // Anchored to the right title button's layout with offsets 20 and -60 and no shadow
        // background; discoveryTitleBar must already be set, or this throws a
        // NullPointerException.
        attachListPopupView2 = new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromRightTop)
                .isCenterHorizontal(false)
                .offsetY(-60)
                .offsetX(20)
                .atView(discoveryTitleBar.getRightBtnLayout())
                .asAttachList2(dropMenu, resIds, (position1, text) -> {
                    // position1 is the index into dropMenu: 0 opens MoSearchActivity, 1 the intent
                    // built by IntentFactory, 2 MoPublicNewsActivity, 3 MoScanActivity and 4
                    // MoHelpActivity.
                    switch (position1) {
                        case 0:
                            // search for friends to add
                            Intent intent0 = new Intent(this, MoSearchActivity.class);
                            startActivity(intent0);
                            break;
                        case 1:
                            // create group chat activity
                            Intent intent1 = IntentFactory.createGroupMemberActivityIntent(this, 0, null, true);
                            startActivity(intent1);
                            break;
                        case 2:
                            Intent publisher = new Intent(this, MoPublicNewsActivity.class);
                            startActivity(publisher);
                            break;
                        case 3:
                            Intent intent3 = new Intent(this, MoScanActivity.class);
                            // Uses request code 100, the same as the list's scan row, so
                            // onActivityResult handles results from both entry points the same
                            // way.
                            startActivityForResult(intent3, 100);
                            break;
                        case 4:
                            Intent guide = new Intent(this, MoHelpActivity.class);
                            startActivity(guide);
                            break;
                    }
                });

        // Restores the plus icon when the menu closes, undoing the close icon set when it opened;
        // without this, the button would keep showing the close icon.
        attachListPopupView2.setAttachListPopupViewOnDismissListener(() -> discoveryTitleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus));
    }

    /**
     * The marginTop values 10 and 1 become spacer heights in dp: rows 0 and 2 get a 10 dp gap
     * above them and rows 1 and 3 a 1 dp line, splitting the list into two pairs. rightInfo is
     * empty for every row, and convert never reads it.
     */
    private void initListData() {
        moCommonSelectionList = new ArrayList<>();
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_friend, getString(R.string.moyu_discovery_haoyou), 10, ""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_group, getString(R.string.moyu_discovery_qunzu), 1, ""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_search_in_discovery, getString(R.string.moyu_discovery_souyisou), 10, ""));
        moCommonSelectionList.add(new MoCommonSelection(R.drawable.mo_ic_scan, getString(R.string.moyu_discovery_saoyisao), 1, ""));
    }

    private void initListView() {

        RecyclerView recyclerView = findViewById(R.id.mo_mine_recycle_view);
        MoCommonAdapter<MoCommonSelection> commonAdapter = new MoCommonAdapter<MoCommonSelection>(this, moCommonSelectionList, R.layout.mo_item_common_selection) {

            /**
             * do view operation here
             */
            @Override
            public void convert(MoCommonViewHolder holder, MoCommonSelection moCommonSelection) {

                // The spacer takes the full screen width and a height of marginTop dp converted to
                // pixels, which gives each row its gap above.
                LinearLayout linearLayout = holder.getView(R.id.mo_item_common_selection_distance);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, MoDisplayUtil.dip2px(MoDiscoveryActivity.this, moCommonSelection.getMarginTop())));

                RelativeLayout relativeLayout = holder.getView(R.id.mo_item_common_selection_ry);

                AppCompatImageView leftIcon = holder.getView(R.id.mo_item_common_selection_left_icon);
                leftIcon.setImageResource(moCommonSelection.getIconId());

                TextView itemNameText = holder.getView(R.id.mo_item_common_selection_left_text);

                AppCompatImageView rightImage = holder.getView(R.id.mo_item_common_selection_right_arrow);
                rightImage.setImageResource(R.drawable.mo_ic_right);

                setWidgetChangeWithScreen(relativeLayout, leftIcon, rightImage, moCommonSelection.getItemName(), itemNameText);
            }

            // Both overrides only delegate to the base adapter.
            @Override
            public MoCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(MoCommonViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
        commonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoCommonViewHolder holder, View view, int position) {

                // position is the row index in moCommonSelectionList: 0 opens the friends list, 1
                // groups, 2 search and 3 scan.
                if (position == 0) {
                    // friends list
                    Intent intent1 = new Intent(MoDiscoveryActivity.this, FriendsListActivity.class);
                    MoDiscoveryActivity.this.startActivity(intent1);
                } else if (position == 1) {
                    // group list
                    Intent intent1 = new Intent(MoDiscoveryActivity.this, GroupsActivity.class);
                    MoDiscoveryActivity.this.startActivity(intent1);
                } else if (position == 2) {
                    // searching
                    Intent intent1 = new Intent(MoDiscoveryActivity.this, MoSearchActivity.class);
                    MoDiscoveryActivity.this.startActivity(intent1);
                } else if (position == 3) {
                    // scanning
                    Intent intent1 = new Intent(MoDiscoveryActivity.this, MoScanActivity.class);
                    // Request code 100 sends the scan result to onActivityResult.
                    MoDiscoveryActivity.this.startActivityForResult(intent1, 100);
                } else if (position == 5) {
                    // sending messages to group chat role
                    Intent intent1 = new Intent(MoDiscoveryActivity.this, MoGroupSendActivity.class);
                    MoDiscoveryActivity.this.startActivity(intent1);
                } else if (position == 6) {
                    // shopping page
                    Intent intent = new Intent(MoDiscoveryActivity.this, MoShoppingActivity.class);
                    MoDiscoveryActivity.this.startActivity(intent);
                } else if (position == 4) {
                    Intent intent = new Intent(MoDiscoveryActivity.this, MoShoppingActivity.class);
                    MoDiscoveryActivity.this.startActivity(intent);
                }
            }

            // Returns false, reporting the long press as not handled.
            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });
        // A vertical LinearLayoutManager must be set, or the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(commonAdapter);
    }

    /**
     * Only creates the listeners; initTitleBar attaches them, so this must run first or the
     * buttons would get null listeners.
     */
    private void initTitleIconClickListener() {

        onTitleLeftIconClickListener = v -> {
            /* go to searching page */
            Intent intent = new Intent(this, MoSearchActivity.class);
            startActivity(intent);
        };

        // Swaps the button to a close icon and shows the menu; the popup field is read at click
        // time, so it only has to exist by the first tap, which the order in initViews ensures.
        onTitleRightIconClickListener = v -> {
            discoveryTitleBar.getRightGeneralButton().setBackgroundResource(R.drawable.mo_ic_close);
            attachListPopupView2.show();
        };
    }

    private void initTitleBar() {
        initTitleIconClickListener();

        // get screen resolution
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);//获取屏幕分辨率到DisplayMetrics 对象中。
        // Stored for row layout; read later by convert and setWidgetChangeWithScreen.
        screenWidth = outMetrics.widthPixels;


        discoveryTitleBar = (CustomeTitleBar) findViewById(R.id.mo_discovery_view_titleBar);

        discoveryTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_search);
        discoveryTitleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
        discoveryTitleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus);

        discoveryTitleBar.getLeftBackButton().setOnClickListener(onTitleLeftIconClickListener);
        discoveryTitleBar.getRightGeneralButton().setOnClickListener(onTitleRightIconClickListener);

        // Hides the standard title view and shows the centered middle title instead.
        discoveryTitleBar.getTitleView().setVisibility(View.GONE);
        discoveryTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        discoveryTitleBar.getMiddleTitle().setText(getString(R.string.moyu_portal_activity_discovery));
    }

    /**
     * Fixes each row at screen width by 55 dp tall and makes the left icon exactly screenWidth/20
     * wide (for example, 54 px on a 1080 px screen) and the right arrow 20 dp wide;
     * adjustViewBounds keeps each image's aspect ratio.
     */
    private void setWidgetChangeWithScreen(RelativeLayout containerLayout, AppCompatImageView leftIcon, AppCompatImageView rightIcon,
                                           String text, TextView textView) {
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, MoDisplayUtil.dip2px(this, 55)));
        leftIcon.setAdjustViewBounds(true);
        leftIcon.setMaxWidth(screenWidth / 20);
        leftIcon.setMinimumWidth(screenWidth / 20);

        rightIcon.setAdjustViewBounds(true);
        rightIcon.setMaxWidth(MoDisplayUtil.dip2px(this, 20));
        rightIcon.setMinimumWidth(MoDisplayUtil.dip2px(this, 20));

        textView.setText(text);
        // The single-argument setTextSize uses sp units, so this is 16 sp.
        textView.setTextSize(16f);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 (scan) is handled here; other codes go only to the superclass.
        if (requestCode == 100) {
            // Activity.RESULT_OK是API level 1中定义的-1
            if (resultCode == Activity.RESULT_OK && data != null) {
                // got the scanning result here
                String scanResult = data.getStringExtra("SCAN_RESULT");

                // A code is accepted only if it contains both markers and at least six characters
                // follow the first "ARRAY[1]". Only the first "ARRAY[1]" is used.
                if (scanResult != null && scanResult.contains("ARRAY[1]") && scanResult.contains("ARRAY[2]")
                        && scanResult.indexOf("ARRAY[1]") + 14 <= scanResult.length()) {
                    // the friend uid follows the "ARRAY[1]" marker
                    int cursor = scanResult.indexOf("ARRAY[1]");
                    // Takes the six characters right after the eight-character marker. Example:
                    // for "xARRAY[1]123456ARRAY[2]", cursor is 1, so substring(9, 15) gives
                    // "123456", and 1 + 14 = 15 fits the length of 23; that uid is then queried
                    // with QueryFriendInfo. Only the presence of ARRAY[2] is checked, not where it
                    // occurs.
                    String friend_uid = scanResult.substring(cursor + 8, cursor + 14);

                    // get information
                    new QueryFriendInfo(this).execute(false, null, friend_uid);
                } else {
                    // Shown when the result is null, lacks either marker, or has fewer than six
                    // characters after ARRAY[1].
                    Toast.makeText(this, "这个二维码不是标准的魔遇二维码哦~~", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode != 999) {
                // Result code 999 is ignored silently; any other non-OK code, or RESULT_OK with
                // null data, shows this scan-error toast.
                Toast.makeText(this, "扫码错误，试试其他的二维码吧~~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

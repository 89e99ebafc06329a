/*
 * Builds the main three-tab screen: a title bar with a search button on the left, a plus button on
 * the right, and a tab layout bound to a ViewPager fed by MoFragmentAdapter. onCreate runs init,
 * then the empty loadData and initRecycleViewList, then initPopWindows, which needs the title bar
 * found in init to anchor its popup. The plus button switches to a close icon and shows a
 * five-item menu, and dismissing the menu restores the plus icon. The scan item starts a scanner
 * with request code 100; onActivityResult takes a six-character id from the scan text and starts a
 * friend-info query with it.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_fragmentadapter.MoFragmentAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_scan.MoScanActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_slide.MoSlideActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoHelpActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoPublicNewsActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSearchActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupView2;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.AttachListPopupViewOnDismissListener;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_tablayout.MoTabLayout;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.lang.reflect.Field;

/**
 *  推荐聊天
 */

public class MoRecommendActivity extends ActivityRoot {

    private static final String TAG = MoSlideActivity.class
            .getSimpleName();
    private CustomeTitleBar moTabTitleBar;
    private MoTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Created in initPopWindows and shown by the right title-bar listener.
     */
    private AttachListPopupView2 attachListPopupView2;
    /**
     * Both listeners are built in initTitleIconClickListener, which init calls before attaching
     * them to the buttons; attaching first would attach null.
     */
    private View.OnClickListener onTitleLeftIconClickListener;
    private View.OnClickListener onTitleRightIconClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        loadData();
        initRecycleViewList();
        initPopWindows();
    }

    /**
     * Lets the anonymous listeners pass the activity as a Context, since plain this inside them
     * refers to the listener.
     */
    private MoRecommendActivity getMorecommendActivity() {
        return this;
    }

    public void onClick(View v) {

    }

    /**
     * Reaches TabLayout internals by reflection to size each tab to its text, with the given side
     * margins. The field names are those of the support design library in the build (28.0.0), on
     * every platform level: the strip is "slidingTabIndicator" and the label is "textView".
     * A missing field or access failure is only printed and leaves the remaining tabs untouched.
     */
    public static void setTabLayoutWidth(int marginLeft, int marginRight, TabLayout tabLayout){
        try {
            Field mTabStrip = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
            mTabStrip.setAccessible(true);
            LinearLayout layoutTab = (LinearLayout) mTabStrip.get(tabLayout);

            // Handles each tab view in the strip in turn, applying the same margins to every tab.
            for (int i = 0; i < layoutTab.getChildCount(); i++) {
                View child = layoutTab.getChildAt(i);
                Field mTextView = child.getClass().getDeclaredField("textView");
                mTextView.setAccessible(true);
                TextView view = (TextView) mTextView.get(child);
                //解决内容长度不固定问题
                child.setPadding(0, 0, 0, 0);
                //解决当内容少时默认内容充满屏幕问题
                int width=0;
                // A view that has not been laid out yet reports width 0, so it is measured with
                // spec 0 (UNSPECIFIED) to get its natural text width instead.
                width = view.getWidth();
                if (width == 0) {
                    view.measure(0, 0);
                    width = view.getMeasuredWidth();
                }
                // The cast relies on the tab's parent being the LinearLayout strip found above.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.width = width;
                params.leftMargin = marginLeft;
                params.rightMargin = marginRight;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initRecycleViewList() {

    }

    private void initPopWindows() {
        // Titles and iconIds are parallel arrays, and their index order must match the cases in
        // onSelect below.
        String[] titles = new String[]{getString(R.string.moyu_recommend_more_add_friends), getString(R.string.moyu_recommend_more_add_group), getString(R.string.moyu_recommend_more_publish_news), getString(R.string.moyu_recommend_more_scan), getString(R.string.moyu_recommend_more_help)};
        int[] iconIds = new int[]{R.drawable.mo_ic_person_add_white, R.drawable.mo_ic_group_add_white, R.drawable.mo_ic_plane_white, R.drawable.mo_ic_scan_white, R.drawable.mo_ic_help_full_white};
        // Anchored to the title bar's right button area with fixed offsets, so moTabTitleBar must
        // already be set by init.
        attachListPopupView2 = new XPopup.Builder(getMorecommendActivity())
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromRightTop)
                .isCenterHorizontal(false)// 是否与目标居中对齐
                .offsetY(-60)
                .offsetX(20)
                .atView(moTabTitleBar.getRightBtnLayout())
                .asAttachList2(titles, iconIds, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Menu index to action: 0 search screen, 1 group member screen, 2 publish
                        // screen, 3 scanner for a result, 4 help screen.
                        switch (position) {
                            case 0:
                                Intent iSearch = new Intent(getMorecommendActivity(), MoSearchActivity.class);
                                startActivity(iSearch);
                                break;
                            case 1:
                                Intent iGroupAdd = IntentFactory.createGroupMemberActivityIntent(getMorecommendActivity(), 0, null, true);
                                startActivity(iGroupAdd);
                                break;
                            case 2:
                                Intent iPublish = new Intent(getMorecommendActivity(), MoPublicNewsActivity.class);
                                startActivity(iPublish);
                                break;

                            case 3:
                                Intent iScan = new Intent(getMorecommendActivity(), MoScanActivity.class);
                                // Request code 100 must match the check in onActivityResult, or
                                // the scan result is ignored.
                                startActivityForResult(iScan, 100);
                                break;
                            case 4:
                                Intent iHelp = new Intent(getMorecommendActivity(), MoHelpActivity.class);
                                startActivity(iHelp);
                                break;


                        }
                    }
                });
        // Restores the plus icon on any dismissal, undoing the close icon set when the menu was
        // shown.
        attachListPopupView2.setAttachListPopupViewOnDismissListener(new AttachListPopupViewOnDismissListener() {
            @Override
            public void onDIsmissListener() {
                moTabTitleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus);
            }
        });
    }

    private void loadData() {

    }

    private void initTitleIconClickListener(){
        onTitleLeftIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iSearch = new Intent(getMorecommendActivity(), MoSearchActivity.class);
                startActivity(iSearch);
            }
        };

        onTitleRightIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon swap and show happen together, and the dismiss listener set in
                // initPopWindows reverses the swap.
                moTabTitleBar.getRightGeneralButton().setBackgroundResource(R.drawable.mo_ic_close);
                attachListPopupView2.show();
            }
        };
    }


    private void init(Bundle savedInstanceState) {
        goHomeOnBackPressed =true;
        // Must come before setting the button listeners below, which read the fields this call
        // fills.
        initTitleIconClickListener();
        customeTitleBarResId = R.id.mo_recommend_view_titleBar;
        setContentView(R.layout.mo_recommend_activity);
        moTabTitleBar = (CustomeTitleBar) findViewById(R.id.mo_recommend_view_titleBar);
        moTabTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_search);
        moTabTitleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
        moTabTitleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus);
        moTabTitleBar.getLeftBackButton().setOnClickListener(onTitleLeftIconClickListener);
        moTabTitleBar.getRightGeneralButton().setOnClickListener(onTitleRightIconClickListener);
        moTabTitleBar.getTitleView().setVisibility(View.GONE);
        mTabLayout = moTabTitleBar.getMoTabLayout();
        mTabLayout.setVisibility(View.VISIBLE);
        // Each tab label is padded with a space on both sides.
        mTabLayout.addTab(mTabLayout.newTab().setText(" "+getString(R.string.moyu_tab_title_recommend)+" "));
        mTabLayout.addTab(mTabLayout.newTab().setText(" "+getString(R.string.moyu_tab_title_dongtai)+" "));
        mTabLayout.addTab(mTabLayout.newTab().setText(" "+getString(R.string.moyu_tab_title_meet)+" "));

        mViewPager = (ViewPager) findViewById(R.id.moyu_viewPager);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        MoFragmentAdapter moFragmentAdapter = new MoFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(moFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request is handled; other request codes are passed to super only.
        if (requestCode==100){
            if (resultCode== Activity.RESULT_OK&&data!=null){
                String userInfo = data.getStringExtra("SCAN_RESULT");
                 // The scan counts as valid only if both ARRAY[1] and ARRAY[2] markers appear and six characters follow the first ARRAY[1].
                 if (userInfo!=null&&(userInfo.contains("ARRAY[1]")&&userInfo.contains("ARRAY[2]"))
                         &&userInfo.length()>=userInfo.indexOf("ARRAY[1]")+"ARRAY[1]".length()+6){
                    // For example "xxARRAY[1]123456ARRAY[2]" gives head 2 and tail 10, so the id
                    // is "123456".
                    int head = userInfo.indexOf("ARRAY[1]");
                    int tail = head+"ARRAY[1]".length();
                    String id = userInfo.substring(tail,tail+6);
                    new QueryFriendInfo(this).execute(false, null, id);
                }else {
                     Toast.makeText(getMorecommendActivity(),"这个二维码不是标准的魔遇二维码哦~~",Toast.LENGTH_SHORT).show();
                }
            }else if (resultCode == 999){

            }else {
                Toast.makeText(getMorecommendActivity(),"扫码错误，试试其他的二维码吧~~",Toast.LENGTH_SHORT).show();
            }

        }
    }
}

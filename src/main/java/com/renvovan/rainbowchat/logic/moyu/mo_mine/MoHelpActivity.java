/*
 * Shows a paged list of help topics fetched from GET_HELP_CENTER, with pull-to-refresh and
 * load-more; tapping a row opens MoHelpDetailActivity with that item's id. Three flags record
 * which kind of load is in flight (first load, pull-down or load-more), and alreadyGetAll records
 * that the last page was reached. getListData's callbacks read these flags to decide whether to
 * replace or append data and which refresh animation to stop. Pages hold eachTimeSize items, and a
 * shorter page marks the end of the list. initTitleBar fills screenWidth before the list is built,
 * because row sizing reads it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoHelpItem;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoHelpResponse;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshLayout;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout.MaterialRefreshListener;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoHelpActivity extends ActivityRoot implements View.OnClickListener  {

    /**
     * Screen width in pixels, filled in initTitleBar; setWidgetChangeWithScreen uses it to size
     * every row.
     */
    private int screenWidth;
    private List<MoHelpItem> moHelpItemList;
    private MoCommonAdapter<MoHelpItem> moHelpItemMoCommonAdapter;
    private MaterialRefreshLayout refresh;
    /**
     * Page size sent as "size"; a response with fewer items than this is taken to be the last
     * page.
     */
    private int eachTimeSize = 20;
    /**
     * Number of the page most recently requested; load-more increments it before requesting, and a
     * failed load-more decrements it again.
     */
    private int page = 1;
    private boolean firstTimeLoading = false;
    private boolean downLoading = false;
    private boolean upShowMore = false;
    private boolean alreadyGetAll = false;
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
        setContentView(R.layout.mo_help_activity);
        refresh = (MaterialRefreshLayout)this.findViewById(R.id.mo_help_activity_refresh);
        initTitleBar();
        initListView();
        page = 1;
        // Set before the first request so its callback replaces the adapter data instead of
        // appending to it.
        firstTimeLoading = true;
        getListData(page);
        refreshSetting();
    }

    private void refreshSetting() {
        refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts from page 1 and clears the end marker, so load-more works
                // again after a refresh.
                downLoading = true;
                alreadyGetAll = false;
                page = 1;
                getListData(page);
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Once the last page has been seen, the load-more animation is stopped at once and
                // no request is sent.
                if(alreadyGetAll){
                    refresh.finishRefreshLoadMore();
                    Toast.makeText(MoHelpActivity.this,"没有更多了",Toast.LENGTH_SHORT).show();
                }else{
                    upShowMore = true;
                    // For example, with page at 2 this requests page 3; if that request fails,
                    // onError sets page back to 2 so the next attempt asks for page 3 again.
                    page++;
                    getListData(page);
                }
            }
        });
    }

    /**
     * The page parameter shadows the field: the request uses this parameter, while onError adjusts
     * the field through MoHelpActivity.this.page.
     */
    private void getListData(int page){
        RequestCallBack callBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MoHelpItem[] moHelpItems = null;
                            // The items come from the response's "data" object parsed as
                            // MoHelpResponse; a missing "data" key throws the JSONException
                            // handled below.
                            moHelpItems = JsonUtil.StringToJson(t.getJSONObject("data").toString(),MoHelpResponse.class).getItems();
                            List<MoHelpItem> datas = new ArrayList<>();
                            for(int i =0;i<moHelpItems.length;i++){
                                datas.add(moHelpItems[i]);
                            }
                            // A first load or a pull-down replaces the whole list with this page
                            // and stops the pull-down animation if one was running.
                            if (firstTimeLoading||downLoading){
                                moHelpItemMoCommonAdapter.setDatas(datas);
                                firstTimeLoading = false;
                                if(downLoading){
                                    refresh.finishRefresh();
                                    downLoading = false;
                                }
                                // A short page means there is nothing more to fetch: for example,
                                // 13 items against a page size of 20 sets alreadyGetAll, so the
                                // next load-more only shows the no-more toast.
                                if(datas.size()<eachTimeSize){
                                    alreadyGetAll = true;
                                }
                            }
                            if(upShowMore){
                                upShowMore = false;
                                // Load-more appends this page after the rows already shown and
                                // stops the load-more animation.
                                moHelpItemMoCommonAdapter.addDatas(datas);
                                refresh.finishRefreshLoadMore();
                                if(datas.size()<eachTimeSize){
                                    alreadyGetAll = true;
                                }
                            }

                        } catch (JSONException e) {
                            // On a parse failure the list is left unchanged, but the flags are
                            // still cleared and the animations stopped, so later refreshes or
                            // load-mores can run.
                            e.printStackTrace();

                            if(firstTimeLoading||downLoading){
                                firstTimeLoading = false;
                                if(downLoading){
                                    refresh.finishRefresh();
                                    downLoading = false;
                                }
                            }
                            if(upShowMore){
                                upShowMore = false;
                                refresh.finishRefreshLoadMore();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoHelpActivity.this,"加载帮助信息失败:"+msg,Toast.LENGTH_SHORT).show();
                        if(firstTimeLoading||downLoading){
                            firstTimeLoading = false;
                            if(downLoading){
                                refresh.finishRefresh();
                                downLoading = false;
                            }
                        }
                        if(upShowMore){
                            upShowMore = false;
                            // Rolls the page counter back so the failed page is requested again on
                            // the next load-more.
                            MoHelpActivity.this.page--;
                            refresh.finishRefreshLoadMore();
                        }
                    }
                });
            }
        });
        HttpRequest request = new HttpRequest(MoHelpActivity.this);
        Map<String,String> map = new HashMap<>();
        // The query carries the page number and the page size, for example page=2 and size=20.
        map.put("page",(""+page).trim());
        map.put("size",(""+eachTimeSize).trim());
        String url = com.renvovan.rainbowchat.MyApplication.GET_HELP_CENTER;
        request.OkHttpGetJson(url,map,callBack);
    }

    private void initListView() {
        RecyclerView worksListView = (RecyclerView) this.findViewById(R.id.moyu_help_recycleview);
        // The row layout is shared with other list screens; convert hides its left icon and right
        // arrow and keeps only the title text, sized by setWidgetChangeWithScreen.
        moHelpItemMoCommonAdapter = new MoCommonAdapter<MoHelpItem>(MoHelpActivity.this,moHelpItemList,R.layout.mo_item_common_selection) {
            @Override
            public void convert(MoCommonViewHolder holder, MoHelpItem moHelpItem) {
                LinearLayout lineLayout = (LinearLayout)holder.getView(R.id.mo_item_common_selection_distance);
                // Sets the spacer at the top of each row to full width with a height computed from
                // 0 dp.
                lineLayout.setLayoutParams( new
                        LinearLayout.LayoutParams(
                        screenWidth,
                        MoDisplayUtil.dip2px(MoHelpActivity.this, 0)
                ));
                RelativeLayout relativeLayout = (RelativeLayout)holder.getView(R.id.mo_item_common_selection_ry);
                AppCompatImageView imageView = (AppCompatImageView)holder.getView(R.id.mo_item_common_selection_left_icon);
                imageView.setVisibility(View.GONE);
                TextView textView = (TextView)holder.getView(R.id.mo_item_common_selection_left_text);
                AppCompatImageView imageView1 = (AppCompatImageView)holder.getView(R.id.mo_item_common_selection_right_arrow);
                imageView1.setImageResource(R.drawable.mo_ic_right);
                imageView1.setVisibility(View.GONE);
                setWidgetChangeWithScreen(relativeLayout,imageView,imageView1,moHelpItem.getTitle(),textView);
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
        moHelpItemMoCommonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoCommonViewHolder holder, View view,int position) {
                Intent i = new Intent(MoHelpActivity.this,MoHelpDetailActivity.class);
                // position indexes the adapter's current list, which includes appended pages, so
                // the id passed on belongs to the row that was tapped.
                i.putExtra("HELP_ITEM_ID",moHelpItemMoCommonAdapter.getDatas().get(position).getId());
                MoHelpActivity.this.startActivity(i);
            }
            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }
        });
        worksListView.setLayoutManager(new LinearLayoutManager(this));
        worksListView.setAdapter(moHelpItemMoCommonAdapter);
    }
    /**
     * Sizes one row from the screen width. Row height is screenWidth/8 and the left icon is
     * screenWidth/20 wide, so a 1080 px screen gives a 135 px row with a 54 px icon. The right
     * icon is fixed at 20 dp, and the text is 14 sp. These sizes are applied even though convert
     * has already hidden both icons.
     */
    private void setWidgetChangeWithScreen(RelativeLayout ry, AppCompatImageView image, AppCompatImageView rightIcon, String text, TextView tv){
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(
                screenWidth,
                screenWidth/8
        );
        ry.setLayoutParams(params);
        if(image!=null){
            image.setAdjustViewBounds(true);
            image.setMaxWidth(screenWidth/20);
            image.setMinimumWidth(screenWidth/20);
        }
        if(rightIcon!=null){
            rightIcon.setAdjustViewBounds(true);
            rightIcon.setMaxWidth(MoDisplayUtil.dip2px(MoHelpActivity.this,20));
            rightIcon.setMinimumWidth(MoDisplayUtil.dip2px(MoHelpActivity.this, 20));
        }
        tv.setText(text);
        tv.setTextSize(14);
    }
    @Override
    public void onClick(View v) {
    }
    private void initTitleBar() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screenWidth is set here, and initTitleBar runs before initListView, so rows never bind
        // with a width of 0.
        screenWidth = metrics.widthPixels;
        CustomeTitleBar myTitleBar = (CustomeTitleBar) this.findViewById(R.id.mo_help_titleBar);
        myTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        myTitleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                MoHelpActivity.this.finish();
            }
        });
        myTitleBar.getTitleView().setVisibility(View.GONE);
        myTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        myTitleBar.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_help));
    }
}

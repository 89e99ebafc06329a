/*
 * Shows a radio list of four reasons and two buttons that send either a complaint or a removal
 * request for one feed item, whose id comes from the "FEED_ID" intent extra. Tapping a row stores
 * its reason code in currentReason and marks only that row as chosen. A button press checks that a
 * reason is set, then calls complainToServer with type "1" or "2". The request posts feed_id, type
 * and reason as JSON. On success a tip screen opens and this screen closes; on failure a toast
 * shows the server's message.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_common.MoTipActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoComplainReason;
import com.renvovan.rainbowchat.network.http.Constant;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoJubaoActivity extends ActivityRoot implements View.OnClickListener{
    private List<MoComplainReason> complainReasonList;
    /**
     * Written by the row-click listener and read by onClick, so it links the list to the two
     * buttons.
     */
    private int currentReason;
    /**
     * Null when the extra is absent, because getStringExtra returns null for a missing key; it is
     * then sent as the feed_id value unchanged.
     */
    private String feedsId;
    /**
     * Sent as the "type" parameter; the complain button sends this value and the remove button
     * sends REMOVE.
     */
    private static final String COMPLAIN = "1";//举报
    private static final String REMOVE ="2";//下架


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        feedsId = getIntent().getStringExtra("FEED_ID");
    }

    /**
     * Row labels in display order; row i is sent as reason code i+1, so reordering or inserting
     * entries changes the codes the server receives.
     */
    private String[] reasonArray = {
            "过时、重复、抄袭",
            "色情、低俗、暴恐、政治",
            "观点错误、三观扭曲、与事实不符",
            "内容格式错误、错别字、质量差，没有任何意义"
    };

    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        customeTitleBarResId=-1;
        setContentView(R.layout.mo_jubao_activity);
        initTitleBar();
        initUi();
    }

    private void initUi() {
        TextView textViewContent = (TextView) findViewById(R.id.mo_jubao_activity_complain_explain_text);
        // Passed through Html.fromHtml, so the br tags break lines and the font tags color the
        // result of each action.
        String html = "&emsp &emsp"+" 举报或者下架操作只能二选一，一旦选择，该动态就会处于争议阶段，并禁止再次举报或者下架操作，请谨慎选择!" +
                "<br>&emsp 举报操作:"+"<font color=\"#ff8c00\">暂不屏蔽</font> " +
                "<br>&emsp 下架操作:"+"<font color=\"#ff8c00\">立即屏蔽</font> " +
                "<br>&emsp 注意:如果用户多次恶意举报或下架操作，会被封号哦，谨慎使用！";
        textViewContent.setText(Html.fromHtml(html));
        Button buttonRemove = (Button) findViewById(R.id.moyu_complain_remove_btn);
        buttonRemove.setOnClickListener(this);
        // Both buttons share this activity's onClick, which tells them apart by view id.
        final Button buttonComplain = (Button) findViewById(R.id.moyu_complain_complain_btn);
        buttonComplain.setOnClickListener(this);

        // One entry per label in reasonArray, all starting unchosen, so no radio is checked when
        // the screen opens.
        complainReasonList = new ArrayList<>();
        for (int i=0;i<reasonArray.length;i++){
            MoComplainReason complainReason = new MoComplainReason();
            String reason = reasonArray[i];
            complainReason.setTitle(reason);
            complainReason.setChoose(false);
            complainReasonList.add(complainReason);
        }


        RecyclerView reasonListView = (RecyclerView) findViewById(R.id.jubao_reason_list);
        // convert sets each row's radio only from the item's isChoose flag, so the data, not the
        // view, decides which radio is checked, and recycled rows cannot keep a stale check.
        final MoCommonAdapter<MoComplainReason> moCommonAdapter = new MoCommonAdapter<MoComplainReason>(this,complainReasonList,R.layout.mo_item_complain_reason) {
            @Override
            public void convert(MoCommonViewHolder holder, MoComplainReason moComplainReason) {
                if (moComplainReason!=null){
                    TextView textView = (TextView) holder.getView(R.id.mo_item_complain_reason_title);
                    textView.setText(moComplainReason.getTitle());
                    RadioButton radioButton = (RadioButton) holder.getView(R.id.mo_item_complain_reason_radio);
                    if (moComplainReason.isChoose()){
                        radioButton.setChecked(true);
                    }else {
                        radioButton.setChecked(false);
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
        reasonListView.setLayoutManager(new LinearLayoutManager(this));
        reasonListView.setAdapter(moCommonAdapter);
        moCommonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, MoCommonViewHolder holder, View view, int position) {
                // The code is the tapped position plus one, so the third row sends 3. Until a row
                // is tapped it stays 0, and neither button sends anything.
                currentReason = position+1;
                // Keeps a single selection: only the tapped index is set true and every other item
                // is set false.
                for (int i=0;i<moCommonAdapter.getDatas().size();i++){
                    MoComplainReason complainReason = moCommonAdapter.getDatas().get(i);
                    if (i==position){
                        complainReason.setChoose(true);
                    }else {
                        complainReason.setChoose(false);
                    }
                }
                // Redraws the rows so convert runs again and the previously checked radio is
                // cleared.
                moCommonAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

    }

    /**
     * The title bar's back button only finishes the activity; the middle title replaces the
     * default title view.
     */
    private void initTitleBar() {
        CustomeTitleBar moJubaoTitleBar = (CustomeTitleBar) findViewById(R.id.mo_jubao_titleBar);

        moJubaoTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        moJubaoTitleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moJubaoTitleBar.getTitleView().setVisibility(View.GONE);
        moJubaoTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        moJubaoTitleBar.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_complain));

    }


    @Override
    public void onClick(View v) {
        // Guards both buttons: with no row chosen, only a toast appears and no request is sent.
        if (currentReason == 0){
            Toast.makeText(MoJubaoActivity.this,"请选择一个原因",Toast.LENGTH_SHORT).show();
            return;
        }
        // Ids other than the two buttons fall through and do nothing.
        switch (v.getId()){
            case R.id.moyu_complain_complain_btn:
                complainToServer(currentReason,COMPLAIN);
                break;
            case R.id.moyu_complain_remove_btn:
                complainToServer(currentReason,REMOVE);
                break;
        }
    }

    /**
     * Both callbacks wrap their work in runOnUiThread, so the toast and the activity start run on
     * the main thread whichever thread delivers the callback.
     */
    private void complainToServer(int reason,String type){
        RequestCallBack complainBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //成功
                        Intent iTipInfo = new Intent(MoJubaoActivity.this, MoTipActivity.class);
                        iTipInfo.putExtra("TYPE", Constant.TIP_INFO_FEEDBACK_SUCCESS);
                        startActivity(iTipInfo);
                        // Finishing here means going back from the tip screen does not return to
                        // this form.
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoJubaoActivity.this,"失败："+msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        HttpRequest httpRequest = new HttpRequest(this);
        HashMap params = new HashMap<>(3);
        params.put("feed_id",feedsId);
        params.put("type", type);
        // The int code is sent as a string, so the second row becomes "2".
        params.put("reason",(""+reason).trim());
        httpRequest.OkHttpPostJson(com.renvovan.rainbowchat.MyApplication.POST_FEEDS_FEEDBACK, params, complainBack);
    }
}

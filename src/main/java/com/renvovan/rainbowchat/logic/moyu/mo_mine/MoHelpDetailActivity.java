/*
 * Shows one help item: the item id passed in the launching Intent is sent as the "id" parameter of
 * an HTTP GET, and the reply fills a title TextView and an HTML WebView. onCreate goes through
 * initViews, which sets the layout, wires the title bar, looks up both views and only then starts
 * the request, so the callbacks always find the view fields set. Both the success and the error
 * callback move to the UI thread before touching views or showing a toast.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoHelpDetailResponse;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoHelpDetailActivity extends ActivityRoot {

    //view
    private  CustomeTitleBar discoveryTitleBar;
    private  TextView textView_title;
    private  WebView textView_content;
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
        setContentView(R.layout.mo_help_detail_activity);
        initTitlebar();
        initUI();
        intiData();
    }

    private void intiData() {

        // 获取Intent对象
        Intent intent = getIntent();
        // 获取字符串数据
        String helpItemID = intent.getStringExtra("HELP_ITEM_ID");
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject resData) {
                MoHelpDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The detail fields are read from the nested "data" object; if that
                            // key is missing, getJSONObject throws JSONException and the catch
                            // below shows the failure toast.
                            MoHelpDetailResponse moHelpDetailResponse = JsonUtil.StringToJson(resData.getJSONObject("data").toString(),MoHelpDetailResponse.class);
                            // Title and content are applied independently, so a reply with only
                            // one of them still updates that view and leaves the other at its
                            // layout default.
                            if(moHelpDetailResponse != null ){
                                if(moHelpDetailResponse.getTitle() != null ){
                                    textView_title.setText(moHelpDetailResponse.getTitle());
                                }
                                if(moHelpDetailResponse.getContent() != null ){
                                    // 加载 HTML 字符串到 WebView
                                    textView_content.loadDataWithBaseURL("", moHelpDetailResponse.getContent(), "text/html", "UTF-8", "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures show the same message as network errors, so the user
                            // sees a single failure case.
                            Toast.makeText(MoHelpDetailActivity.this, "获取详情失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            @Override
            public void onError(final int error, final String message) {
                MoHelpDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 错误信息回调
                        Toast.makeText(MoHelpDetailActivity.this, "获取详情失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        HttpRequest httpRequest = new HttpRequest(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", helpItemID);
        String postUrl = com.renvovan.rainbowchat.MyApplication.GET_HELP_DETAIL;
        // The request is sent as a GET with the id map; the endpoint constant comes from the
        // application class.
        httpRequest.OkHttpGetJson(postUrl, params, requestCallBack);
    }

    private void initUI() {
        textView_content = findViewById(R.id.mo_help_detail_webview);
        textView_title = findViewById(R.id.mo_help_detail_title);

    }

    private void initTitlebar() {
        discoveryTitleBar = findViewById(R.id.mo_help_titleBar);
        // The back button gets its own icon and only finishes this activity.
        discoveryTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        discoveryTitleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The default title view is hidden and the centered title shows the help string instead.
        discoveryTitleBar.getTitleView().setVisibility(View.GONE);
        discoveryTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        discoveryTitleBar.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_help));
    }
}

/*
 * Lets the user pick one certificate image, upload it, and submit the address the server returns
 * as a personal or company certification request. Tapping the upload tile opens SmartMediaPicker.
 * onActivityResult previews the first returned path and stores it in url. Submit checks that the
 * file exists, then uploadPhoto posts it to POST_UPLOAD_FILE. On success, that response's "data"
 * object is parsed into UrlData and startCertificate posts its address to POST_USER_CERTIFICATION.
 * One loadingPopup spans both requests and is dismissed by whichever callback ends the chain. An
 * accepted submission saves a status in preferences, so later openings of this screen start with
 * the upload form hidden.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.Glide4Engine;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.SmartMediaPicker;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerEnum;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.UrlData;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview.ImageLoader;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoCertificationActivity extends ActivityRoot implements View.OnClickListener {

    private LinearLayout uploadCertificateLy;
    private AppCompatSpinner spinner;
    private LoadingPopupView loadingPopup;
    /**
     * Local path of the picked image; stays null until onActivityResult receives a selection, and
     * is read by the submit check and the image viewer.
     */
    private String url;
    private LinearLayout certificateuploadly;
    private LinearLayout submitLy;
    private ImageView imageView;
    private TextView certificate_tip;
    /**
     * The value of currentCertificateType is sent as the "type" field of the certification
     * request, so these two constants are the values the server receives.
     */
    private static final int PERSONAL_CERTIFICATE = 1;
    private static final int COMPANY_CERTIFICATE = 2;
    private int currentCertificateType = PERSONAL_CERTIFICATE;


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
        setContentView(R.layout.mo_certification_activity);
        initTitleBar();
        initUi();
    }

    private void initUi() {
        spinner = (AppCompatSpinner)findViewById(R.id.mo_certification_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.certificate, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mapping depends on the order of R.array.certificate: its first entry gives
                // PERSONAL_CERTIFICATE (1), and every later entry gives COMPANY_CERTIFICATE (2).
                if(position == 0){
                    currentCertificateType = PERSONAL_CERTIFICATE;
                }else {
                    currentCertificateType = COMPANY_CERTIFICATE;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The upload tile is a square of one fifth of the screen width, and the surrounding upload
        // area is full width and three tiles tall; on a 1080 px wide screen that is a 216×216 tile
        // inside a 1080×648 area.
        int len = screenWidth/5;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(len,len);
        uploadCertificateLy = (LinearLayout) findViewById(R.id.certificate_photo_upload_ly);
        uploadCertificateLy.setLayoutParams(lp);
        uploadCertificateLy.setOnClickListener(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(screenWidth,len*3);
        LinearLayout certificate_upload_ly = (LinearLayout) findViewById(R.id.certificate_upload_ly);
        certificate_upload_ly.setLayoutParams(lp1);
        TextView submitBtn = (TextView) findViewById(R.id.submit_certificate);
        submitBtn.setOnClickListener(this);
        submitLy = (LinearLayout) findViewById(R.id.submit_ly);
        imageView = (ImageView) findViewById(R.id.img_result);
        imageView.setOnClickListener(this);
        // This is the same view as certificate_upload_ly above; it is kept in a field so the
        // success paths can hide it later.
        certificateuploadly = (LinearLayout)findViewById(R.id.certificate_upload_ly);
        certificate_tip = (TextView) findViewById(R.id.certificate_tip);


        // Certification already submitted: hide the upload form and show the tip
        String status = PreferencesToolkits.getUserInfo(MoCertificationActivity.this,"USER_INFO_STATUS");
        // Only the exact status string that startCertificate saves after a submission hides the
        // form; any other value, or none, leaves the upload form usable.
        if(status!=null&&status.equals("认证中")){
            uploadCertificateLy.setVisibility(View.GONE);
            certificate_tip.setVisibility(View.VISIBLE);
            submitLy.setVisibility(View.GONE);
            certificateuploadly.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        CustomeTitleBar myTitleBar = (CustomeTitleBar) this.findViewById(R.id.mo_certificate_titleBar);
        myTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        myTitleBar.getLeftBackButton().setOnClickListener(view -> finish());
        myTitleBar.getTitleView().setVisibility(View.GONE);
        myTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        myTitleBar.getMiddleTitle().setText(getString(R.string.moyu_certification_title));
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.certificate_photo_upload_ly:
                // Allows one image and no video to be picked; the chosen path comes back through
                // onActivityResult rather than from this call.
                SmartMediaPicker.builder(this)
                        .withMaxImageSelectable(1)
                        .withMaxVideoSelectable(0)
                        .withCountable(true)
                        .withMaxVideoLength(1000 * 30)
                        .withMaxVideoSize(30)
                        .withMaxHeight(10000)
                        .withMaxWidth(10000)
                        .withMaxImageSize(30)
                        .withIsMirror(true)
                        .withImageEngine(new Glide4Engine())
                        .withMediaPickerType(MediaPickerEnum.BOTH)
                        .build()
                        .show();
                break;
            case R.id.img_result:
                List<String> list = new ArrayList<String>();
                list.add(url);
                // Opens a full-screen viewer for the picked image, animating from the preview
                // ImageView.
                new XPopup.Builder(this)
                        .asImageViewer(imageView, url, false, -1, -1, -1, false, new ImageLoader())
                        .show();
                break;
            case R.id.submit_certificate:
                // url is null until an image is picked; building a File from a null path would
                // throw a NullPointerException, so null is mapped to no file, and a path that no
                // longer exists on disk is rejected as well.
                File file = url == null ? null : new File(url);
                if(file != null && file.exists()){
                    uploadPhoto(file,"image");
                }else{
                    Toast.makeText(this,"请先载入认证图片！",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * First of the two requests: it posts the file to the upload endpoint with a "type" form
     * field, and its success callback starts startCertificate. The loading popup is shown before
     * the request and stays up until a later callback dismisses it.
     */
    public void uploadPhoto(File file, String type){
        loadingPopup = new com.lxj.xpopup.XPopup.Builder(MoCertificationActivity.this)
                .asLoading("正在上传~~");
        loadingPopup.show();
        if(file==null) return;
        RequestCallBack callBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t != null) {
                            try {
                                // Any exception while reading the "data" object, parsing it into
                                // UrlData, or starting the second request is caught below; the
                                // popup is then dismissed and a network error toast is shown, so
                                // the user can submit again.
                                UrlData urlData = JsonUtil.StringToJson(t.getJSONObject("data").toString(), UrlData.class);
                                startCertificate(urlData.getUrl(), currentCertificateType);
                            }catch (Exception e) {
                                e.printStackTrace();
                                loadingPopup.dismiss();
                                Toast.makeText(MoCertificationActivity.this,"网络状态异常！",Toast.LENGTH_SHORT).show();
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
                        // Ends the chain at the upload step: the popup is removed and nothing
                        // changes in the form, so the same picked file can be submitted again.
                        loadingPopup.dismiss();
                        Toast.makeText(MoCertificationActivity.this,"网络状态异常！",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        HttpRequest request = new HttpRequest(this);
        Map<String,String> map = new HashMap<>();
        map.put("type", type);
        // This local url shadows the field, so the picked image path in the field is not touched
        // here.
        String url = MyApplication.POST_UPLOAD_FILE;
        request.OkHttpPostFile(url,map,file,callBack);
    }

    /**
     * Second request: it sends the uploaded file's address as the single element of "file[]"
     * together with a "type" taken from currentCertificateType, which holds the spinner's
     * selection at the moment this runs.
     */
    private void startCertificate(String url,int type){
        RequestCallBack callBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            loadingPopup.dismiss();
                            Toast.makeText(MoCertificationActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                            // Saving this status is what makes initUi hide the upload form the
                            // next time the activity opens; the visibility changes below hide it
                            // for the current session.
                            PreferencesToolkits.saveUserInfo(MoCertificationActivity.this, "USER_INFO_STATUS","认证中");
                            certificate_tip.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            uploadCertificateLy.setVisibility(View.GONE);
                            submitLy.setVisibility(View.GONE);
                            certificateuploadly.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onError(int code, String msg) {
                runOnUiThread(()->{
                    loadingPopup.dismiss();
                    Toast.makeText(MoCertificationActivity.this,"网络异常："+msg,Toast.LENGTH_SHORT).show();
                    // An error whose message contains this text is handled like a success: the
                    // status is saved and the same views are hidden as in onSuccess, so the form
                    // cannot be submitted again.
                    if(msg.contains("提交")){
                        PreferencesToolkits.saveUserInfo(MoCertificationActivity.this, "USER_INFO_STATUS","认证中");
                        certificate_tip.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        uploadCertificateLy.setVisibility(View.GONE);
                        submitLy.setVisibility(View.GONE);
                        certificateuploadly.setVisibility(View.GONE);
                    }
                });
            }
        });
        HttpRequest request = new HttpRequest(this);
        Map<String,String> map = new HashMap<>();
        // The type is sent as a decimal string, "1" for personal or "2" for company.
        map.put("type", (""+currentCertificateType).trim());
        String[] paths = new String[1];
        paths[0] = url;
        String Url = MyApplication.POST_USER_CERTIFICATION;
        request.OkHttpPostJson(Url,map,"file[]",paths,callBack);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker returns early, so any previously picked image and its preview stay
        // in place.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Only results for these three request codes are passed to the picker; any other request
        // code is ignored.
        if (requestCode == 101 || requestCode == 23 || requestCode == 24) {
            List<String> pathList = SmartMediaPicker.getResultData(MoCertificationActivity.this, requestCode, resultCode, data);
            if (data != null && pathList != null && pathList.size() > 0) {
                imageView.setVisibility(View.VISIBLE);
                uploadCertificateLy.setVisibility(View.GONE);
                // The preview is decoded at 1000×600 and centre-cropped. The tile is hidden so the
                // preview takes its place, and url is updated so submit and the viewer use this
                // same path.
                Glide.with(this).load(pathList.get(0)).apply(new RequestOptions().override(1000, 600).centerCrop()).into(imageView);
                url = pathList.get(0);
            }
        }
    }
}

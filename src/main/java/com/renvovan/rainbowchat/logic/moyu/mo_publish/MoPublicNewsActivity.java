/*
 * Lets the user compose and publish a post made of text, up to three tags and one kind of media:
 * up to nine photos, one video or one sound recording. Tapping a media tile opens SmartMediaPicker
 * and records the kind in currentTouch; onActivityResult then shows a preview and starts an upload
 * chain in which uploadFile sends one file at a time and appends each returned server URL to
 * fileAddressList. Photos pass through compressFileAndUpload before each upload. The publish
 * button collects the text, tags, fileAddressList, location, visibility and share fields into
 * publishNews, but only when isVip passes. Province and city data is parsed on a worker thread
 * started through AddressLoadHandler, and the location picker is refused until that finishes.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_publish;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter2;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.Glide4Engine;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.SmartMediaPicker;
import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerEnum;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.CityBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.PublishTag;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.UrlData;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoCertificationActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_util.GetJsonDataUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_util.SoftKeyboard;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview.ImageLoader;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.OnImageOperation;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.XPopup;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发表新鲜事.用户可以用文字、图片、音频或视频的形式发表新鲜事
 */

public class MoPublicNewsActivity extends ActivityRoot implements View.OnClickListener {

    private EditText newsEdit;
    private TextView inputTextTip;
    /**
     * Character cap for the post text, shared by the remaining-count tip and the trimming in
     * afterTextChanged.
     */
    private final static int inputLimit = 140;
    private LinearLayout soundUploadLy;
    private LinearLayout videoUploadLy;
    private LinearLayout locationLy;
    private TextView locationText;
    private LinearLayout shareLy;
    private LinearLayout whoCanseeLy;
    private TextView whoCanSeeText;
    /**
     * Sent as is_public "1" or "0"; only the who-can-see dialog changes it.
     */
    private boolean publishToPublic = true;
    private RecyclerView recyclerView;
    private MoCommonAdapter<PublishTag> moTagAdapter;
    /**
     * Starts with the grey "new tag" entry (showDelete false), and the tag dialog keeps that entry
     * last, with user tags before it; publishing relies on this by skipping the final element.
     */
    private List<PublishTag> publishTagList;
    private RecyclerView photoRecycleView;
    private MoCommonAdapter2<String> moPhotoAdapter;
    /**
     * Local paths of the chosen photos, plus the literal "add" placeholder at the end whenever
     * fewer than nine photos are shown.
     */
    private List<String> photoUrlList;
    private LinearLayout photoUploadLy;
    private RelativeLayout videoFirstRy;
    private ImageView videoFirstPage;
    /**
     * Local path of the picked video; the video preview screen opens with it.
     */
    private String videoUrl = null;
    private RelativeLayout soundFirstRy;
    private ImageView soundFirstPage;
    /**
     * Local path of the recorded sound; the sound preview screen opens with it.
     */
    private String soundUrl = null;
    /**
     * Shared by the upload chain and publishNews; each new popup replaces the reference, and later
     * callbacks dismiss whichever one is current.
     */
    private LoadingPopupView loadingPopup;
    /**
     * Which picker was opened last (soundUploadTouch, videoUploadTouch or photoUploadTouch; 0
     * before any). It steers onActivityResult and chooses the post "type" in publishNews.
     */
    private int currentTouch = 0;
    /**
     * Index into the current picker result list of the file being uploaded; uploadFile advances it
     * after each success.
     */
    private int uploadPosition = 0;
    private UrlData urlData;
    /**
     * Share fields filled from the MoShareActivity result; sent as extend_type and extend_data
     * entries when not blank.
     */
    private String shareId = null;
    private String shareTitle = null;
    private String shareUrl = null;
    /**
     * Provinces for the location picker; options2Items holds each province's city names at the
     * same index.
     */
    private ArrayList<CityBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private ArrayList<String> bankNameList = new ArrayList<>();
    /**
     * Set to true only by MSG_LOAD_SUCCESS; ShowPickerView refuses to open until then.
     */
    private boolean isLoaded = false;
    /**
     * Empty until a location is picked, so an unpicked location is sent as "|".
     */
    private String province = "";
    private String city = "";
    /**
     * Server URLs of the uploaded files, in the same order as the local files. It stays null until
     * a media tile is tapped, and each tile tap replaces it with a new list, which discards URLs
     * from an earlier choice.
     */
    private List<String> fileAddressList;
    /**
     * Filled in initTitleBar, which runs before initMainUi, so the tile and cell sizes computed
     * from it are non-zero.
     */
    private int screenWidth;

    /**
     * Values for currentTouch; publishNews maps them to post types 2, 3 and 1.
     */
    private static final int soundUploadTouch = 1;
    private static final int videoUploadTouch = 2;
    private static final int photoUploadTouch = 3;

    /**
     * Message codes for AddressLoadHandler: start parsing, parsing done, parsing failed.
     */
    private final static int MSG_LOAD_DATA = 1;
    private final static int MSG_LOAD_SUCCESS = 2;
    private final static int MSG_LOAD_FAILED = 3;
    private AddressLoadHandler mHandler;
    /**
     * Non-null once the parsing thread exists, which stops MSG_LOAD_DATA from starting a second
     * one.
     */
    private Thread thread;
    /**
     * Request codes for the share screen and the sound or video preview screens, matched in
     * onActivityResult.
     */
    public static final int SHARE_REQUEST_CODE = 666;
    public static final int PREVIEW_REQUEST_CODE = 999;

    // 是否压缩照片
    private final static boolean compressPicture = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens in init; savedInstanceState is passed along but not read.
        init(savedInstanceState);
    }

    /**
     * 初始化
     *
     * @param arg0
     */
    private void init(Bundle arg0) {
        initViews(arg0);
    }

    private void initViews(Bundle arg0) {
        // 设置是否自定义标题栏，当前设置为不用
        customeTitleBarResId = -1;

        // The layout must be set before initTitleBar and initMainUi call findViewById.
        this.setContentView(R.layout.mo_publish_news_activity);

        // 初始化自定义标题栏按钮
        this.initTitleBar();
        // Must follow initTitleBar because initMainUi sizes views from screenWidth, which
        // initTitleBar sets.
        initMainUi();
    }

    private void initMainUi() {
        newsEdit = (EditText) findViewById(R.id.mo_publish_news_edit);

        // The leading spaces indent the hint text inside the edit box.
        newsEdit.setHint("    " + getString(R.string.moyu_publish_news_share_news));

        inputTextTip = (TextView) findViewById(R.id.mo_publish_news_input_tip);
        inputTextTip.setText("您还可以输入" + inputLimit + "个字");

        // 让编辑框能限制可以输入的字数
       newsEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text passed to beforeTextChanged; afterTextChanged compares its length
            // with inputLimit.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final int length = s.toString().length();
                // Shows the remaining count on every change; it can briefly go negative, e.g. -2
                // for 142 characters, before afterTextChanged trims the text.
                inputTextTip.setText("您还可以输入" + (inputLimit - length) + "个字");
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editStart = newsEdit.getSelectionStart();
                int editEnd = newsEdit.getSelectionEnd();
                // Only an over-limit edit is trimmed; edits within the limit leave the text
                // untouched.
                if (temp.length() > inputLimit) {
                    Toast.makeText(MoPublicNewsActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    // Deletes the overflow just before the cursor. For example, a paste that makes
                    // 143 characters with the cursor at 10 removes positions 7 to 10, which brings
                    // the length back to 140.
                    s.delete(editStart - (temp.length() - inputLimit), editEnd);
                    temp.length();
                    // Writing the text back fires the watcher again, but the new length is within
                    // the limit, so the nested pass does not trim; the cursor is then placed at
                    // the limit.
                    newsEdit.setText(s);
                    newsEdit.setSelection(inputLimit);
                }
            }
        });

        soundUploadLy = (LinearLayout) findViewById(R.id.sound_upload_ly);
        videoUploadLy = (LinearLayout) findViewById(R.id.video_upload_ly);
        photoUploadLy = (LinearLayout) findViewById(R.id.photo_upload_ly);
        videoFirstRy = (RelativeLayout) findViewById(R.id.first_img_of_video_ry);
        soundFirstRy = (RelativeLayout) findViewById(R.id.first_img_of_sound_ry);
        soundUploadLy.setOnClickListener(this);
        videoUploadLy.setOnClickListener(this);
        photoUploadLy.setOnClickListener(this);
        videoFirstRy.setOnClickListener(this);
        soundFirstRy.setOnClickListener(this);

        // Each of the three entry tiles is a fifth of the screen wide and square. The margin
        // spreads the leftover width over six side margins: for 1080 px, tiles are 216 and margins
        // are (1080-648)/6 = 72, and 3*216 + 6*72 fills 1080 exactly.
        int imgWidth = screenWidth / 5;
        int imgHeight = screenWidth / 5;
        int marginSize = (screenWidth - imgWidth * 3) / 6;
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        imgLayoutParams.setMargins(marginSize, marginSize, marginSize, marginSize);

        soundUploadLy.setLayoutParams(imgLayoutParams);
        videoUploadLy.setLayoutParams(imgLayoutParams);
        photoUploadLy.setLayoutParams(imgLayoutParams);

        locationLy = (LinearLayout) findViewById(R.id.mo_publish_news_location_ly);
        locationLy.setOnClickListener(this);

        shareLy = (LinearLayout) findViewById(R.id.mo_publish_news_share_ly);
        shareLy.setOnClickListener(this);

        whoCanseeLy = (LinearLayout) findViewById(R.id.mo_publish_news_view_ly);
        whoCanseeLy.setOnClickListener(this);

        locationText = (TextView) findViewById(R.id.mo_publish_news_location_text);
        whoCanSeeText = (TextView) findViewById(R.id.mo_publish_news_who_can_see_text);

        // The permanent "new tag" entry; a tag with showDelete false acts as the add button in the
        // tag adapter.
        PublishTag publishTag = new PublishTag();
        publishTag.setShowDelete(false);
        publishTag.setTagValue(getString(R.string.moyu_publish_news_new_tag));

        publishTagList = new ArrayList<>();
        publishTagList.add(publishTag);

        recyclerView = (RecyclerView) findViewById(R.id.mo_publish_news_tag_recycleview);
        moTagAdapter = initTagAdapter();
        recyclerView.setLayoutManager(new
                GridLayoutManager(this, 4));
        recyclerView.setAdapter(moTagAdapter);


        photoUrlList = new ArrayList<>();
        photoRecycleView = (RecyclerView) findViewById(R.id.mo_publish_news_photo_recycleview);
        moPhotoAdapter = initPhotoAdapter();
        // Three columns, matching the third-of-screen cell size set in initPhotoAdapter.
        photoRecycleView.setLayoutManager(new GridLayoutManager(this, 3));
        photoRecycleView.setAdapter(moPhotoAdapter);

        videoFirstPage = (ImageView) findViewById(R.id.mo_publish_news_video_fengmian_img);
        soundFirstPage = (ImageView) findViewById(R.id.mo_publish_news_sound_fengmian_img);

        mHandler = new AddressLoadHandler();
        // Starts the address-data load; the handler spawns the worker thread, so parsing happens
        // off the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    private MoCommonAdapter2<String> initPhotoAdapter() {
        // Binds photoUrlList to the photo grid: the "add" cell opens the picker for the remaining
        // slots, and any other cell opens a full-screen viewer whose delete action keeps
        // photoUrlList and fileAddressList in step.
        MoCommonAdapter2<String> moCommonAdapter2 = new MoCommonAdapter2<String>(this, photoUrlList, R.layout.mo_item_publish_photo) {

            @Override
            public void convert(final MoCommonViewHolder moCommonViewHolder, final String s, final int position) {
                ImageView imgView = (ImageView) moCommonViewHolder.getView(R.id.mo_item_publish_photo_img);
                // Each cell is a third of the screen width, fixed in both directions so the grid
                // stays square.
                int imgWidth = screenWidth / 3;
                imgView.setAdjustViewBounds(true);
                imgView.setMaxHeight(imgWidth);
                imgView.setMinimumHeight(imgWidth);
                imgView.setMaxWidth(imgWidth);
                imgView.setMinimumWidth(imgWidth);
                if (s == null) {
                    return;
                }
                // The literal "add" marks the placeholder cell that reopens the picker; every
                // other value is a local file path.
                if (s.equals("add")) {
                    LinearLayout linearLayout = (LinearLayout) moCommonViewHolder.getView(R.id.mo_item_publish_photo_ly);
                    linearLayout.setBackgroundResource(R.drawable.mo_bg_border_stroke);
                    Picasso.get().load(R.drawable.photo_plus).into(imgView);

                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 最多9张，减去除"add"项以外已选的图片数
                            int picSize = 9 - (moPhotoAdapter.getDatas().size() - 1);
                            // fileAddressList is not reset on this path, so URLs of the newly
                            // picked photos are appended after the existing ones, in the same
                            // order as their grid cells.
                            currentTouch = photoUploadTouch;
                            SmartMediaPicker.builder(MoPublicNewsActivity.this)
                                    .withMaxImageSelectable(picSize)
                                    .withMaxVideoSelectable(0)
                                    .withCountable(false)
                                    .withMaxVideoLength(1000 * 30)
                                    .withMaxVideoSize(30)
                                    .withMaxHeight(10000)
                                    .withMaxWidth(10000)
                                    .withMaxImageSize(30)
                                    .withIsMirror(true)
                                    .withImageEngine(new Glide4Engine())
                                    .withMediaPickerType(MediaPickerEnum.BOTH).build().show();

                        }
                    });


                } else {
                    LinearLayout linearLayout = (LinearLayout) moCommonViewHolder.getView(R.id.mo_item_publish_photo_ly);
                    linearLayout.setBackgroundResource(R.color.white_FFFFFF);
                    Picasso.get().load("file://" + s).resize(720, 720).centerCrop().into(imgView);
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> photoList = new ArrayList<>();

                            // The viewer list leaves out the placeholder; because "add" is always
                            // last, the tapped cell's position still indexes the same photo in
                            // photoList.
                            for (int i = 0; i < photoUrlList.size(); i++) {
                                String string = photoUrlList.get(i);
                                if (!string.equals("add")) {
                                    photoList.add(photoUrlList.get(i));
                                }
                            }
                            new XPopup.Builder(moCommonViewHolder.itemView.getContext())
                                    .asImageViewer(imgView, position, photoList, new OnSrcViewUpdateListener() {
                                        @Override
                                        public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                            // 作用是当Pager切换了图片，需要更新源View
                                            RecyclerView recyclerView = (RecyclerView) moCommonViewHolder.itemView.getParent();
                                            // Finds the grid cell at the pager's new position so
                                            // the viewer's close animation returns to the right
                                            // thumbnail.
                                            ImageView snapshotView = (ImageView) recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.mo_item_publish_photo_img);
                                            popupView.updateSrcView(snapshotView);
                                        }
                                    }, new ImageLoader(), new OnImageOperation() {
                                        @Override
                                        public void onDelete() {
                                            // A full grid of nine photos has no placeholder. After
                                            // a deletion there is room again, so "add" is appended
                                            // behind the remaining eight.
                                            if (moPhotoAdapter.getDatas().size() == 9 && !moPhotoAdapter.getDatas().get(8).equals("add")) {
                                                moPhotoAdapter.remove(position);
                                                fileAddressList.remove(position);
                                                List<String> list = new ArrayList<>();
                                                list.add("add");
                                                moPhotoAdapter.addDatas(list);
                                            } else if (moPhotoAdapter.getDatas().size() == 2) {
                                                soundUploadLy.setVisibility(View.VISIBLE);
                                                videoUploadLy.setVisibility(View.VISIBLE);
                                                photoUploadLy.setVisibility(View.VISIBLE);
                                                photoRecycleView.setVisibility(View.GONE);
                                                moPhotoAdapter.remove(0);
                                                fileAddressList.remove(0);
                                                moPhotoAdapter.remove(0);
                                            } else {
                                                // Removes the same index from both lists; this
                                                // depends on fileAddressList holding URLs in grid
                                                // order.
                                                moPhotoAdapter.remove(position);
                                                fileAddressList.remove(position);
                                            }
                                        }
                                    }).show();
                        }
                    });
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
        return moCommonAdapter2;
    }

    private MoCommonAdapter<PublishTag> initTagAdapter() {
        // Renders publishTagList as chips. The add entry (showDelete false) opens a dialog that
        // inserts a tag before it, and a chip with showDelete true deletes itself through its
        // close area.
        MoCommonAdapter<PublishTag> moCommonAdapter = new MoCommonAdapter<PublishTag>(this, publishTagList, R.layout.mo_item_publish_tag) {

            @Override
            public void convert(final MoCommonViewHolder holder, final PublishTag publishTag) {
                AppCompatImageView add = (AppCompatImageView) holder.getView(R.id.mo_item_publish_add);
                AppCompatImageView close = (AppCompatImageView) holder.getView(R.id.mo_item_publish_close);
                TextView tagTextView = (TextView) holder.getView(R.id.mo_item_publish_tag_text);

                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.mo_item_publish_ly);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the add entry responds here; tapping a real tag chip does nothing.
                        if (publishTag != null && !publishTag.isShowDelete()) {
                            /**    add:弹出对话框，增加一个TAG
                             *     实现效果:最多只能有3个标签
                             */
                            if (moTagAdapter.getDatas().size() == 4) {
                                Toast.makeText(mContext, "最多只能添加三个标签哦!", Toast.LENGTH_SHORT).show();
                            } else {
                                LayoutInflater inflater = LayoutInflater.from(MoPublicNewsActivity.this);
                                View settingView = inflater.inflate(R.layout.tag_dialog, null);
                                Button jiaoyou_btn = (Button) settingView.findViewById(R.id.jiaoyou_btn);
                                Button gaoxiao_btn = (Button) settingView.findViewById(R.id.gaoxiao_btn);
                                Button gouwu_btn = (Button) settingView.findViewById(R.id.gouwu_btn);
                                Button meipai_btn = (Button) settingView.findViewById(R.id.meipai_btn);
                                Button qita_btn = (Button) settingView.findViewById(R.id.qita_btn);

                                final EditText tagEditView = (EditText) settingView.findViewById(R.id.user_info_update_user_nicknameView);

                                tagEditView.setHint(getString(R.string.moyu_publish_news_input_new_tag));

                                // Each preset button copies its own label into the edit field,
                                // which the user can still change before saving.
                                jiaoyou_btn.setOnClickListener(v1 -> tagEditView.setText(jiaoyou_btn.getText()));

                                gaoxiao_btn.setOnClickListener(v1 -> tagEditView.setText(gaoxiao_btn.getText()));

                                gouwu_btn.setOnClickListener(v1 -> tagEditView.setText(gouwu_btn.getText()));

                                meipai_btn.setOnClickListener(v1 -> tagEditView.setText(meipai_btn.getText()));

                                qita_btn.setOnClickListener(v1 -> tagEditView.setText(qita_btn.getText()));

                                new AlertDialog.Builder(MoPublicNewsActivity.this)
                                        .setTitle($$(R.string.moyu_publish_news_new_tag))
                                        .setIcon(R.drawable.user_info_edit_icon_nick)
                                        .setView(settingView)
                                        .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                String newName = tagEditView.getText().toString();
                                                if (!CommonUtils.isStringEmpty(newName)) {
                                                    // The slot holding the add entry is overwritten by
                                                    // the new tag, and the add entry (the item that was
                                                    // tapped) is appended again, so [A, add] becomes [A,
                                                    // B, add].
                                                    List<PublishTag> tempList = moTagAdapter.getDatas();
                                                    int pos = tempList.size() - 1;
                                                    PublishTag newTag = new PublishTag();
                                                    newTag.setTagValue(tagEditView.getText().toString());
                                                    newTag.setShowDelete(true);
                                                    tempList.set(pos, newTag);
                                                    tempList.add(publishTag);
                                                    moTagAdapter.setDatas(tempList);
                                                } else {
                                                    Toast.makeText(MoPublicNewsActivity.this, R.string.moyu_publish_news_tag_can_not_be_null, Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        })
                                        .setNegativeButton($$(R.string.general_cancel), null)
                                        .show();

                            }
                        }
                    }
                });

                RelativeLayout deleteLayout = (RelativeLayout) holder.getView(R.id.mo_item_publish_tag_delete_ry);
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//                        add:点击后删除当前TAG
                        if (publishTag != null && publishTag.isShowDelete() == true) {
                            // The chip's own PublishTag is looked up by indexOf in the current
                            // data, so its removal still hits the right item after earlier
                            // deletions shift positions.
                            moTagAdapter.remove(moTagAdapter.getDatas().indexOf(publishTag));
                        }
                    }
                });


                if (publishTag != null) {
                    tagTextView.setText(publishTag.getTagValue());
                }

                // Blue with a close icon for a user tag; grey with a plus icon for the add entry.
                if (publishTag.isShowDelete()) {
                    linearLayout.setBackgroundResource(R.drawable.mo_square_bg_blue);
                    tagTextView.setTextColor(getResources().getColor(R.color.blue_3894FF));
                    close.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                } else {
                    tagTextView.setTextColor(getResources().getColor(R.color.gray));
                    linearLayout.setBackgroundResource(R.drawable.mo_square_bg_gray);
                    close.setVisibility(View.GONE);
                    add.setVisibility(View.VISIBLE);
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
        return moCommonAdapter;
    }

    /**
     * 初始化 自定义标题栏
     */
    @SuppressLint("ResourceType")
    private void initTitleBar() {
        // 获取屏幕宽度以方便其他组件调用
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen width is read here because this method runs before initMainUi, which needs it for
        // sizing.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels; // 屏幕宽度（像素）

        CustomeTitleBar titleBar = (CustomeTitleBar) this.findViewById(R.id.mo_publish_news_titleBar);

        // The back arrow is replaced by a text cancel button; onClick closes the screen when
        // widget_title_left_textview is tapped.
        titleBar.getLeftBackButton().setVisibility(View.GONE);
        titleBar.getLeftTextView().setVisibility(View.VISIBLE);
        titleBar.getLeftTextView().setText(getString(R.string.cancel));

        titleBar.getLeftTextView().setTextSize(20);
        titleBar.getLeftTextView().setOnClickListener(this);

        titleBar.getRightTextView().setVisibility(View.VISIBLE);
        // The spaces pad the orange publish button; its taps reach onClick under
        // widget_title_right_textview.
        titleBar.getRightTextView().setText("  "+getString(R.string.moyu_publish_news_publish)+"  ");

        titleBar.getRightTextView().setTextSize(20);
        titleBar.getRightTextView().setOnClickListener(this);
        titleBar.getRightTextView().setBackgroundResource(R.drawable.mo_round_orange_corner_bg);

        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);

        titleBar.getMiddleTitle().setText(getString(R.string.moyu_recommend_more_publish_news));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // One click handler covers the title bar, the media tiles, the preview tiles and the
        // location, share and visibility rows, keyed by view id.
        switch (v.getId()) {
            case R.id.widget_title_left_textview:
                this.finish();
                break;
            case R.id.widget_title_right_textview:
                String contentToPublish = newsEdit.getText().toString();
                // The tag array leaves out the final add entry: [A, B, add] becomes ["A", "B"],
                // and with no user tags it is empty.
                String[] tags = new String[moTagAdapter.getDatas().size() - 1];

                for (int i = 0; i < tags.length; i++) {
                    tags[i] = moTagAdapter.getDatas().get(i).getTagValue();
                }

                // Stays an empty array when nothing has been uploaded; otherwise it copies the
                // uploaded server URLs in order.
                String[] images = new String[0];
                if (fileAddressList != null && fileAddressList.size() != 0) {
                    images = new String[fileAddressList.size()];
                    for (int i = 0; i < images.length; i++) {
                        images[i] = fileAddressList.get(i);
                    }
                }
                // Only a user whose stored auth flag is "1" can publish; anyone else gets a dialog
                // that can open MoCertificationActivity, and the post is not sent.
                if (isVip()) {
                    publishNews(contentToPublish, tags, images);
                } else {
                    new AlertDialog.Builder(MoPublicNewsActivity.this)
                            .setTitle($$(R.string.certification_message_title))
                            .setMessage($$(R.string.mo_certification_message_short))
                            .setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MoPublicNewsActivity.this, MoCertificationActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton($$(R.string.general_cancel), null)
                            .show();
                }
                break;
            case R.id.mo_publish_news_location_ly:
                ShowPickerView();
                break;
            case R.id.mo_publish_news_share_ly:
                // The current share values are passed in so the share screen can start from them;
                // the new choice comes back under SHARE_REQUEST_CODE.
                intent = new Intent(this, MoShareActivity.class);
                if (shareId != null) {
                    intent.putExtra("SHARE_ID", shareId);
                }
                if (shareUrl != null) {
                    intent.putExtra("SHARE_URL", shareUrl);
                }
                if (shareTitle != null) {
                    intent.putExtra("SHARE_TITLE", shareTitle);
                }
                startActivityForResult(intent, SHARE_REQUEST_CODE);
                break;
            case R.id.mo_publish_news_view_ly:
                // The gender dialog layout is reused, with its two radio buttons relabelled as
                // public and private.
                View whoCanSeeView = getLayoutInflater().inflate(R.layout
                        .user_info_update_gender,
                        (RadioGroup) findViewById(R.id.user_info_update_gender_radio_group));

                final RadioButton publicBtn = (RadioButton) whoCanSeeView.findViewById(R.id.user_info_update_gender_male);
                publicBtn.setText(getString(R.string.moyu_publish_news_public));
                final RadioButton privateBtn = (RadioButton) whoCanSeeView.findViewById(R.id.user_info_update_gender_female);
                privateBtn.setText(getString(R.string.moyu_publish_news_private));
                // The initial selection follows the label currently shown, not publishToPublic.
                if (whoCanSeeText.getText().toString().contains(getString(R.string.moyu_publish_news_public))) {
                    publicBtn.setChecked(true);
                } else {
                    privateBtn.setChecked(true);
                }
                //set the dialog box
                new AlertDialog.Builder(this)
                        .setTitle($$(R.string.moyu_publish_news_whether_to_public))
                        .setIcon(R.drawable.user_info_edit_icon_sex)
                        .setView(whoCanSeeView)
                        .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (publicBtn.isChecked()) {
                                    publishToPublic = true;
                                    whoCanSeeText.setText(getString(R.string.moyu_publish_news_public));
                                } else {
                                    publishToPublic = false;
                                    whoCanSeeText.setText(getString(R.string.moyu_publish_news_private));
                                }
                            }
                        })
                        .setNegativeButton($$(R.string.general_cancel), null)
                        .show();
                break;
            case R.id.video_upload_ly:
                // A fresh list for the single video URL, which drops URLs from any earlier media
                // choice.
                fileAddressList = new ArrayList<>(1);
                currentTouch = videoUploadTouch;

                // Video only: one clip, with a 30-second length limit given in milliseconds.
                SmartMediaPicker.builder(this)
                        .withMaxImageSelectable(0)
                        .withMaxVideoSelectable(1)
                        .withCountable(false)
                        .withMaxVideoLength(1000 * 30)
                        .withMaxVideoSize(30)
                        .withMaxHeight(1920)
                        .withMaxWidth(1920)
                        .withMaxImageSize(10)
                        .withIsMirror(true)
                        .withImageEngine(new Glide4Engine())
                        .withMediaPickerType(MediaPickerEnum.BOTH).build().show();
                break;
            case R.id.photo_upload_ly:
                currentTouch = photoUploadTouch;
                // A fresh list for photo URLs; up to nine images can be picked in this first
                // round.
                fileAddressList = new ArrayList<>();
                SmartMediaPicker.builder(this)
                        .withMaxImageSelectable(9)
                        .withMaxVideoSelectable(0)
                        .withCountable(true)
                        .withMaxVideoLength(1000 * 30)
                        .withMaxVideoSize(30)
                        .withMaxHeight(10000)
                        .withMaxWidth(10000)
                        .withMaxImageSize(30)
                        .withIsMirror(true)
                        .withImageEngine(new Glide4Engine())
                        .withMediaPickerType(MediaPickerEnum.BOTH).build().show();
                break;
            case R.id.sound_upload_ly:
                // A fresh list for the single sound URL; the picker runs in sound mode with a
                // 60-second limit in milliseconds.
                fileAddressList = new ArrayList<>(1);
                currentTouch = soundUploadTouch;
                SmartMediaPicker.builder(this)
                        .withMaxImageSelectable(0)
                        .withMaxVideoSelectable(0)
                        .withMaxSoundLength(1000 * 60)
                        .withMaxSoundSize(30)
                        .withMediaPickerType(MediaPickerEnum.SOUND)
                        .build()
                        .show();
                break;
            case R.id.first_img_of_sound_ry:
                // The preview may delete the recording and report that back as result code -999
                // under PREVIEW_REQUEST_CODE.
                intent = new Intent(this, MoSoundHearActivity.class);
                intent.putExtra("URL", soundUrl);
                intent.putExtra("SUPPORT_DELETE", true);
                startActivityForResult(intent, PREVIEW_REQUEST_CODE);
                break;
            case R.id.first_img_of_video_ry:
                // Same contract as the sound preview, with a flag marking the video as a local
                // file.
                intent = new Intent(this, MoVideoPreviewActivity2.class);
                intent.putExtra("URL", videoUrl);
                intent.putExtra("SUPPORT_DELETE", true);
                intent.putExtra("LOCAL_VIDEO", true);
                startActivityForResult(intent, PREVIEW_REQUEST_CODE);
                break;
        }
    }

    private void publishNews(String content, String tag[], String files[]) {
        // The loading popup stays up until either callback dismisses it; on success the screen
        // closes.
        loadingPopup = (LoadingPopupView) new com.lxj.xpopup.XPopup.Builder(this)
                .asLoading("正在发布中...")
                .show();
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener() {
            @Override
            public void onSuccess(Object response) {
                // Both callbacks hop to the UI thread before touching the popup, toasts or the
                // activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        Toast.makeText(MoPublicNewsActivity.this, "状态发布成功", Toast.LENGTH_SHORT).show();
                        MoPublicNewsActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        Toast.makeText(MoPublicNewsActivity.this, "状态发布失败,错误原因：" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        HashMap<String, String> requestBody = new HashMap<>();
        // Text is sent only when it is not blank after trimming, so a media-only post has no
        // content field.
        if (content != null && content.trim().length() > 0) {
            requestBody.put("content", content);
        }
        // Province and city are joined with "|", e.g. "A|B", or just "|" when no location was
        // picked.
        requestBody.put("location[]", province + "|" + city);
        if (publishToPublic == true) {
            requestBody.put("is_public", "1");
        } else {
            requestBody.put("is_public", "0");
        }

//        0：文本类型；1：图片类型；2：音频类型；3：视频类型
        if (fileAddressList != null && fileAddressList.size() == 0) {
            requestBody.put("type", "0");
        } else {
            switch (currentTouch) {
                case soundUploadTouch:
                    requestBody.put("type", "2");
                    break;
                case videoUploadTouch:
                    requestBody.put("type", "3");
                    break;
                case photoUploadTouch:
                    requestBody.put("type", "1");
                    break;
                default:
                    requestBody.put("type", "0");
            }
        }

        // Share fields are added only when non-blank; the id and url are trimmed, the title is
        // sent as stored.
        if (shareId != null && shareId.trim().length() > 0) {
            requestBody.put("extend_type", shareId.trim());
        }
        if (shareTitle != null && shareTitle.trim().length() > 0) {
            requestBody.put("extend_data[title]", shareTitle);
        }
        if (shareUrl != null && shareUrl.trim().length() > 0) {
            requestBody.put("extend_data[url]", shareUrl.trim());
        }

        // The tags and file URLs are sent as arrays under the keys "tag[]" and "file[]", next to
        // the map fields.
        new HttpRequest(this).OkHttpPostJson(MyApplication.POST_PUBLISH_NEWS,
                requestBody,
                "tag[]",
                tag,
                "file[]",
                files,
                requestCallBack);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or preview returns here and changes nothing, though currentTouch
        // keeps the value set when the picker opened.
        if (resultCode == RESULT_CANCELED) {
            //取消了选择文件路径

            return;

        }
        final List<String> returnedPath;
        System.out.println("currentTouch" + currentTouch);
        switch (requestCode) {
            case PREVIEW_REQUEST_CODE:
                System.out.println("RESULT CODE:" + resultCode);
                // 预览页中删除了所选的文件
                if (resultCode == -999) {
                    videoFirstRy.setVisibility(View.GONE);
                    soundFirstRy.setVisibility(View.GONE);

                    soundUploadLy.setVisibility(View.VISIBLE);
                    videoUploadLy.setVisibility(View.VISIBLE);
                    photoUploadLy.setVisibility(View.VISIBLE);

                    if (fileAddressList != null && fileAddressList.size() > 0) {
                        fileAddressList.remove(0);
                    }
                }
                break;
            case SHARE_REQUEST_CODE:
                // The share fields are copied only for result code 100; the keyboard is hidden in
                // either case.
                if (resultCode == 100) {
                    shareId = data.getStringExtra("SHARE_ID");
                    shareTitle = data.getStringExtra("SHARE_TITLE");
                    shareUrl = data.getStringExtra("SHARE_URL");
                }
                SoftKeyboard.getInstance().hideSoftKeyboard(this);
                break;
            // 媒体选择器返回的结果
            case 101:
            case 23:
            case 24:

                returnedPath = SmartMediaPicker.getResultData(this, requestCode, resultCode, data);

                if (data != null) {

                    switch (currentTouch) {
                        // 点击这里录制的为音频，如果匹配上的话就进行显示
                        case soundUploadTouch:
                            // The sound branch uses only the first path. It swaps the entry tiles
                            // for the sound preview tile and starts a one-file upload chain.
                            if (returnedPath != null && returnedPath.size() != 0) {

                                soundUploadLy.setVisibility(View.GONE);
                                videoUploadLy.setVisibility(View.GONE);
                                photoUploadLy.setVisibility(View.GONE);
                                soundFirstRy.setVisibility(View.VISIBLE);

                                soundUrl = returnedPath.get(0);
                                soundFirstPage.setAdjustViewBounds(true);
                                soundFirstPage.setMinimumWidth(screenWidth / 3);
                                soundFirstPage.setMaxWidth(screenWidth / 3);
                                soundFirstPage.setMinimumHeight(screenWidth / 3);
                                soundFirstPage.setMaxHeight(screenWidth / 3);
                                Glide
                                        .with(this)
                                        .load(R.drawable.mo_ic_sound_play)
                                        .apply(new RequestOptions().override(600, 600).centerCrop())
                                        .into(soundFirstPage);
                                // 此处上传录音
                                // 计数器，当前正在加载第几个文件
                                uploadPosition = 0;
                                // The popup title shows progress as "current/total", e.g. "1/1"
                                // for a single recording.
                                loadingPopup = (LoadingPopupView) new com.lxj.xpopup.XPopup.Builder(this)
                                        .asLoading("正在加载 " + (uploadPosition + 1) + "/" + returnedPath.size())
                                        .show();
                                uploadFile(new File(returnedPath.get(0)), "audio", returnedPath);
                            } else {
                                // 没有取到选择结果
                                System.out.println("result Data有问题");
                            }


                            break;
                        case videoUploadTouch:
                            // Same flow as sound, but the preview shows a frame of the picked
                            // video loaded by Glide from the local path.
                            if (returnedPath != null && returnedPath.size() > 0) {
                                soundUploadLy.setVisibility(View.GONE);
                                videoUploadLy.setVisibility(View.GONE);
                                photoUploadLy.setVisibility(View.GONE);
                                videoFirstRy.setVisibility(View.VISIBLE);
                                videoFirstPage.setAdjustViewBounds(true);
                                videoFirstPage.setMinimumWidth(screenWidth / 3);
                                videoFirstPage.setMaxWidth(screenWidth / 3);
                                videoFirstPage.setMinimumHeight(screenWidth / 3);
                                videoFirstPage.setMaxHeight(screenWidth / 3);
                                videoUrl = returnedPath.get(0);
                                Glide
                                        .with(this)
                                        .load(returnedPath.get(0))
                                        .apply(new RequestOptions().override(600, 600).centerCrop())
                                        .into(videoFirstPage);
                                uploadPosition = 0;
                                loadingPopup = (LoadingPopupView) new com.lxj.xpopup.XPopup.Builder(this)
                                        .asLoading("正在加载 " + (uploadPosition + 1) + "/" + returnedPath.size())
                                        .show();
                                uploadFile(new File(returnedPath.get(0)), "video", returnedPath);
                            } else {
                                System.out.println("NO DATA");
                            }
                            break;
                        case photoUploadTouch:
                            if (returnedPath != null &&
                                    returnedPath.size() != 0) {
                                soundUploadLy.setVisibility(View.GONE);
                                videoUploadLy.setVisibility(View.GONE);
                                photoUploadLy.setVisibility(View.GONE);
                                photoRecycleView.setVisibility(View.VISIBLE);

                                // 此处上传多张图片
                                int oldSize = moPhotoAdapter.getDatas().size();
                                int allIndex = oldSize - 1;
                                int newIndex = returnedPath.size();
//                                只有当大于0个的时候才删除末尾的"add"项
                                if (oldSize != 0) {
                                    moPhotoAdapter.remove(allIndex);
                                }

                                int finalSize = moPhotoAdapter.getDatas().size() + newIndex;
                                moPhotoAdapter.addDatas(returnedPath);
                                System.out.println("FINAL SIZE:" + finalSize);
                                // At exactly nine photos no placeholder is added, so the grid
                                // cannot offer more slots.
                                if (finalSize != 9) {
                                    List<String> addList = new ArrayList<>();
                                    addList.add("add");
                                    moPhotoAdapter.addDatas(addList);
                                }
                                // 当前正在加载第几个文件
                                uploadPosition = 0;

                                // The chain starts with the first newly picked file; each
                                // successful upload triggers the next one until all returnedPath
                                // entries are done.
                                File selectedImage = new File(returnedPath.get(0));
                                loadingPopup = (LoadingPopupView) new com.lxj.xpopup.XPopup.Builder(this)
                                        .asLoading("正在加载 " + (uploadPosition + 1) + "/" + returnedPath.size())
                                        .show();
                                compressFileAndUpload(selectedImage, returnedPath);

                            }
                            break;
                    }
                } else {
                    System.out.println("RESPONSE DATA IS NULL");
                }

        }
    }

    private void compressFileAndUpload(File file, List<String> resultData) {
        // Compresses one image into getPath with Luban, then uploads it as type "image".
        // uploadFile calls back into this method for the next file, which makes the two methods a
        // sequential loop.
        System.out.println("图片大小：原图 = " + file.length());
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        Luban.with(this)
                .load(fileList)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // GIFs and empty paths are excluded from compression and so reach
                        // onSuccess unchanged.
                        if (TextUtils.isEmpty(path)) {
                            return false;
                        }
                        return !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        System.out.println("图片大小：压缩  = " + file.length());
                        uploadFile(file, "image", resultData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Here file is the method's original parameter, so the uncompressed image
                        // is uploaded and the chain goes on.
                        e.printStackTrace();
                        // 压缩失败时上传原图，使后续文件继续上传
                        uploadFile(file, "image", resultData);
                    }
                }).launch();
    }

    public void uploadFile(File soundFile, String fileType, final List<String> resultData) {
        // Posts one file with its kind in the "type" field. On success it records the returned URL
        // and either finishes or hands the next path to compressFileAndUpload; on failure it
        // dismisses the popup and stops, leaving the URLs already collected in fileAddressList.
        if (soundFile == null) {
            return;
        }
        RequestCallBack requestCallBack = new RequestCallBack(new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject resDataJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UrlData parsedData = null;
                        if (resDataJson != null) {
                            try {
                                // The URL is read from the response's "data" object; a missing
                                // object or a parse error leaves parsedData null and is handled as
                                // a network failure below.
                                parsedData = (UrlData) JsonUtil.StringToJson(resDataJson.getJSONObject("data").toString(), UrlData.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (parsedData == null || parsedData.getUrl() == null) {
                            loadingPopup.dismiss();
                            Toast.makeText(MoPublicNewsActivity.this, "网络状态异常！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        urlData = parsedData;
                        // Backslashes are stripped from the returned URL, e.g. "img\/1.jpg"
                        // becomes "img/1.jpg".
                        fileAddressList.add(urlData.getUrl().replace("\\", ""));
                        uploadPosition++;
                        // For sound and video resultData has one entry, so the chain ends after
                        // the first upload; photos go on until every picked path is uploaded.
                        if (uploadPosition == resultData.size()) {
                            loadingPopup.dismiss();
                            Toast.makeText(MoPublicNewsActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                        } else {
                            // The title updates to the next file's number, e.g. "2/3" after the
                            // first of three succeeds.
                            loadingPopup.setTitle("正在加载 " + (uploadPosition + 1) + "/" + resultData.size());
                            File selectedImage = new File(resultData.get(uploadPosition));
                            compressFileAndUpload(selectedImage, resultData);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.dismiss();
                        Toast.makeText(MoPublicNewsActivity.this, "网络状态异常！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("type", fileType);
        new HttpRequest(this).OkHttpPostFile(MyApplication.POST_UPLOAD_FILE
                , requestBody
                , soundFile
                , requestCallBack);
    }

    private void initJsonData() {//解析数据
        // Runs on the worker thread; reads city.json through GetJsonDataUtil and converts it into
        // CityBean entries.
        ArrayList<CityBean> jsonBean = parseData(new GetJsonDataUtil().getJson(this, "city.json"));//用Gson 转成实体
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）

            for (int c = 0; c < jsonBean.get(i).getCity_list().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCity_list().get(c);
                cityList.add(cityName);//添加城市
            }

            // options2Items gets one city list per province, in the same order as options1Items,
            // so options2Items.get(i) belongs to options1Items.get(i).
            options2Items.add(cityList);

        }
        // The handler was created on the main thread in initMainUi, so this message sets isLoaded
        // on the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }


    public ArrayList<CityBean> parseData(String result) {//Gson 解析
        ArrayList<CityBean> detail = new ArrayList<>();
        try {
            // Each array element is converted to a CityBean with Gson. Any exception stops the
            // loop, posts MSG_LOAD_FAILED and returns only the entries parsed so far, or an empty
            // list.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                CityBean entity = gson.fromJson(data.optJSONObject(i).toString(), CityBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    private void ShowPickerView() {// 弹出选择器
        // Until parsing has succeeded the picker cannot open, because the lists may still be
        // filling on the worker thread.
        if (!isLoaded) {
            Toast.makeText(this, "地址数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).getPickerViewText();
                // The city is found through the province index into the parallel list; only the
                // city name is displayed, while both values are kept for publishNews.
                city = options2Items.get(options1).get(options2);
                locationText.setText(city);
            }
        })
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        // Two levels only, province then city; options3Items is not passed to the picker.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * An inner Handler created on the main thread; it runs the parsing thread and flips isLoaded
     * on the main thread.
     */
    class AddressLoadHandler extends Handler {

        private WeakReference<MoPublicNewsActivity> moPublicNewsActivityWeakReference;

        public AddressLoadHandler() {
            moPublicNewsActivityWeakReference = new WeakReference<>(MoPublicNewsActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Guards against a repeated MSG_LOAD_DATA starting a second parsing thread.
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        System.out.println("addr:地址数据开始解析");
                        thread = new Thread(MoPublicNewsActivity.this::initJsonData);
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
            }
        }
    }

    //// file compress Util

    /**
     * 自定义压缩存储地址
     *
     * @return
     */
    private String getPath() {
        // Directory for Luban's compressed output on external storage. mkdirs creates it when
        // missing and returns false when it already exists; both branches return the same path.
        String path = Environment.getExternalStorageDirectory() + "/MoYu/image/";
        File file = new File(path);
        if (file.mkdirs()) {
            return path;
        }

        return path;
    }

    private boolean isVip() {
        // Only a stored "USER_INFO_IS_AUTH" value equal to "1" after trimming counts; null or any
        // other value returns false.
        String isVip = PreferencesToolkits.getUserInfo(this, "USER_INFO_IS_AUTH");
        if (isVip != null && isVip.trim().equals("1")) {
            return true;
        } else {
            return false;
        }
    }
}

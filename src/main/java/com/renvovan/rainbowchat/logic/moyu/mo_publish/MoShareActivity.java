/*
 * Lets the user pick a saved link or enter a new one, and returns the chosen share to the calling
 * screen. On create it builds the title bar and input fields, then requests the platform icon
 * config over HTTP. When that request succeeds it fills a two-level category spinner and only then
 * requests the share history, so the history rows can look up their icons in the loaded config.
 * History rows appear in a RecyclerView with one radio-marked choice, and a link passed in through
 * the intent is inserted at the top. The add button checks a new entry against a rule for its
 * platform and puts it first; the confirm button sends back shareId, shareTitle and shareUrl.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoShareIconBean;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoShareLinkHistory;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoGetInfoFromList;
import com.renvovan.rainbowchat.network.http.moyu.CallbackListener;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;
import com.renvovan.rainbowchat.network.http.moyu.RequestCallBack;
import com.renvovan.rainbowchat.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoShareActivity extends ActivityRoot implements View.OnClickListener {

    /**
     * Both spinners stay null until the config response arrives, because they are looked up inside
     * the UI-thread runnable of httpGetIconData.
     */
    private AppCompatSpinner firstClassSpinner = null;
    private AppCompatSpinner secondClassSpinner = null;
    /**
     * Starts as an empty list and is replaced by the parsed config, so icon and id lookups made
     * before the response see an empty list rather than null.
     */
    private List<MoShareIconBean> moShareIconBeanList;
    private RecyclerView recyclerView;
    /**
     * Second-level labels for each first-level category, filled from config groups "1", "2" and
     * "3" by getShareSecondArray.
     */
    private String[] shoppingArray;
    private String[] friendArray;
    private String[] otherArray;
    /**
     * These defaults stand for the initial selection until the spinner callbacks overwrite them;
     * onClick passes secondClassChoose to getIdByKeyword to find the platform id.
     */
    private String firstClassChoose = "购物分享";
    private String secondClassChoose = "淘宝";
    private ArrayAdapter<CharSequence> adapter1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set only when the history holds more than six rows; it then holds the first six.
     */
    private List<MoShareLinkHistory> moShareLinkHistoryList;
    private MoCommonAdapter<MoShareLinkHistory> moCommonAdapter;
    private EditText urlEditText;
    private EditText titleEditText;
    private TextView addTextBtn;
    /**
     * The current choice. It can be filled from intent extras, from a click on a history row or
     * from the add button, and the confirm button returns it.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareId;

    /**
     * Creating the list here keeps moShareIconBeanList non-null for convert and getIdByKeyword
     * even if the config request fails.
     */
    public MoShareActivity() {
        moShareIconBeanList = new ArrayList<MoShareIconBean>();
    }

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
        setContentView(R.layout.mo_share_activity);
        initTitleBar();
        initMainUi();
        // The config request is started last, after the views exist, because its callback looks up
        // the spinners and then starts the history request that fills the RecyclerView.
        httpGetIconData();
    }

    /**
     * Loads the platform config and builds the spinners from it, then chains into
     * httpGetShareLinkHistory; any failure shows a toast and the history is not requested.
     */
    private void httpGetIconData() {
        CallbackListener<JSONObject> callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // 获取图标地址
                    JsonArray jsonArray = new JsonParser().parse(data.getJSONArray("data").toString()).getAsJsonArray();
                    // The org.json array is turned into a string and parsed again by Gson, because
                    // JsonUtil.ListFromJsonArray takes a Gson JsonArray.
                    moShareIconBeanList = JsonUtil.ListFromJsonArray(jsonArray, MoShareIconBean.class);
                    // 二级列表
                    shoppingArray = MoGetInfoFromList.getInstance().getShareSecondArray("1", moShareIconBeanList);
                    friendArray = MoGetInfoFromList.getInstance().getShareSecondArray("2", moShareIconBeanList);
                    otherArray = MoGetInfoFromList.getInstance().getShareSecondArray("3", moShareIconBeanList);
                    // View work is posted with runOnUiThread so it runs on the UI thread whichever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 一级列表
                            firstClassSpinner = (AppCompatSpinner) findViewById(R.id.moyu_share_link_first_class_spinner);
                            // 二级列表
                            secondClassSpinner = (AppCompatSpinner) findViewById(R.id.moyu_share_link_second_class_spinner);
                            // The first-level entries come from the string array resource, and the
                            // listener below matches each entry by contains() against three
                            // category labels.
                            adapter1 = ArrayAdapter.createFromResource(MoShareActivity.this, R.array.province, android.R.layout.simple_spinner_item);
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            firstClassSpinner.setAdapter(adapter1);

                            firstClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Each first-level selection builds a new adapter for the
                                    // second spinner from the array of the matching category,
                                    // which replaces the second-level choices.
                                    AppCompatSpinner spinner = (AppCompatSpinner) parent;
                                    firstClassChoose = (String) spinner.getItemAtPosition(position);
                                    ArrayAdapter arrayAdapter = null;
                                    if (firstClassChoose.contains("购物分享")) {
                                        arrayAdapter = new ArrayAdapter(MoShareActivity.this, android.R.layout.simple_spinner_item, shoppingArray);
                                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    }
                                    if (firstClassChoose.contains("扩列交友")) {
                                        arrayAdapter = new ArrayAdapter(MoShareActivity.this, android.R.layout.simple_spinner_item, friendArray);
                                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    }
                                    if (firstClassChoose.contains("其他")) {
                                        arrayAdapter = new ArrayAdapter(MoShareActivity.this, android.R.layout.simple_spinner_item, otherArray);
                                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    }
                                    secondClassSpinner.setAdapter(arrayAdapter);
                                    // The listener is registered again with each new adapter so
                                    // that picks from the new list keep updating
                                    // secondClassChoose.
                                    secondClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            AppCompatSpinner spinner = (AppCompatSpinner) parent;
                                            secondClassChoose = (String) spinner.getItemAtPosition(position);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Fills the second spinner with the shopping entries, so it has
                            // choices before the user touches the first spinner.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MoShareActivity.this, android.R.layout.simple_spinner_item, shoppingArray);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            secondClassSpinner.setAdapter(arrayAdapter);
                            secondClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    AppCompatSpinner spinner = (AppCompatSpinner) parent;
                                    secondClassChoose = (String) spinner.getItemAtPosition(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // 获取历史分享记录
                            httpGetShareLinkHistory();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoShareActivity.this, "获取分享平台配置失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(int status, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is added to the toast so the failure reason is
                        // shown.
                        Toast.makeText(MoShareActivity.this, "获取分享平台配置失败：" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.OkHttpGetJson(MyApplication.GET_FEEDS_EXTENTION_CONFIG, new HashMap<String, String>(), new RequestCallBack(callbackListener));
    }

    /**
     * Loads the user's past shares, puts any link passed in through the intent at the top, and
     * shows at most six rows with radio-style selection.
     */
    private void httpGetShareLinkHistory() {
        CallbackListener<JSONObject> callbackListener = new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JsonArray jsonArray = new JsonParser().parse(data.getJSONArray("data").toString()).getAsJsonArray();
                    List<MoShareLinkHistory> moShareLinkHistories = JsonUtil.ListFromJsonArray(jsonArray, MoShareLinkHistory.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView = (RecyclerView) findViewById(R.id.moyu_share_link_history_recycle);
                            // The adapter is created here and not in initViews, because its rows
                            // need moShareIconBeanList, which is loaded just before this request.
                            moCommonAdapter = initAdapter();
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MoShareActivity.this);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(moCommonAdapter);
                            Intent intent = getIntent();
                            // 如果传入了分享链接，将其插入到第一个选项
                            if (intent != null) {
                                if (intent.getStringExtra("SHARE_ID") != null) {
                                    shareId = intent.getStringExtra("SHARE_ID");
                                }
                                if (intent.getStringExtra("SHARE_URL") != null) {
                                    shareUrl = intent.getStringExtra("SHARE_URL");
                                }
                                if (intent.getStringExtra("SHARE_TITLE") != null) {
                                    shareTitle = intent.getStringExtra("SHARE_TITLE");
                                }
                                if (shareId != null && shareUrl != null && shareTitle != null) {
                                    MoShareLinkHistory moShareLinkHistory = new MoShareLinkHistory();
                                    // The inserted row starts selected, which matches shareId,
                                    // shareUrl and shareTitle already holding its values.
                                    moShareLinkHistory.setChoosed(true);
                                    moShareLinkHistory.setUrl(shareUrl);
                                    moShareLinkHistory.setTitle(shareTitle);
                                    moShareLinkHistory.setId(shareId);
                                    moShareLinkHistory.setExtend_type(shareId);
                                    if (moShareLinkHistories != null) {
                                        // 依次后移，从最后开始
                                        moShareLinkHistories.add(new MoShareLinkHistory());
                                        for (int i = moShareLinkHistories.size() - 1; i > 0; i--) {
                                            moShareLinkHistories.set(i, moShareLinkHistories.get(i - 1));
                                        }
                                        moShareLinkHistories.set(0, moShareLinkHistory);
                                    }
                                }
                            }
                            // With more than six rows, only indices 0 to 5 are shown. For example,
                            // nine rows show the first six, so an inserted link at index 0 is
                            // always kept; six or fewer are all added.
                            if (moShareLinkHistories.size() > 6) {
                                moShareLinkHistoryList = new ArrayList<>(6);
                                for (int i = 0; i < 6; i++) {
                                    moShareLinkHistoryList.add(moShareLinkHistories.get(i));
                                    moCommonAdapter.setDatas(moShareLinkHistoryList);
                                }
                            } else {
                                moCommonAdapter.addDatas(moShareLinkHistories);
                            }
                            // A click makes the clicked row the only selected one, then copies
                            // that row's title, url and id into the share fields that confirm
                            // returns.
                            moCommonAdapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
                                @Override
                                public void onItemClick(ViewGroup parent, MoCommonViewHolder moCommonViewHolder, View view, int position) {
                                    List<MoShareLinkHistory> shareLinkHistories = moCommonAdapter.getDatas();
                                    for (int i = 0; i < shareLinkHistories.size(); i++) {
                                        MoShareLinkHistory moShareLinkHistory = shareLinkHistories.get(i);
                                        if (i == position) {
                                            moShareLinkHistory.setChoosed(true);
                                        } else {
                                            moShareLinkHistory.setChoosed(false);
                                        }
                                        shareLinkHistories.set(i, moShareLinkHistory);
                                    }
                                    // Sets the list again so the adapter redraws the radio buttons
                                    // with the new flags.
                                    moCommonAdapter.setDatas(shareLinkHistories);
                                    shareTitle = shareLinkHistories.get(position).getTitle();
                                    shareUrl = shareLinkHistories.get(position).getUrl();
                                    shareId = shareLinkHistories.get(position).getId();
                                }

                                @Override
                                public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                                    // Returning false leaves long clicks unhandled.
                                    return false;
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoShareActivity.this, "获取历史分享记录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(int status, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoShareActivity.this, "获取历史分享记录失败：" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.OkHttpGetJson(MyApplication.GET_FEEDS_EXTENTION_HISTORY, new HashMap<String, String>(), new RequestCallBack(callbackListener));
    }

    /**
     * Turns the title bar into a cancel/confirm bar. Both text views send clicks to onClick, which
     * tells them apart by the ids widget_title_left_textview and widget_title_right_textview.
     */
    private void initTitleBar() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        CustomeTitleBar titleBar = (CustomeTitleBar) findViewById(R.id.share_link_title_bar);

        // The back arrow is hidden and the left text view is used as the cancel control in its
        // place.
        titleBar.getLeftBackButton().setVisibility(View.GONE);
        titleBar.getLeftTextView().setVisibility(View.VISIBLE);
        titleBar.getLeftTextView().setText(getString(R.string.moyu_share_link_cancel));
        titleBar.getLeftTextView().setTextSize(20);
        titleBar.getLeftTextView().setOnClickListener(this);
        titleBar.getRightTextView().setVisibility(View.VISIBLE);
        titleBar.getRightTextView().setText(getString(R.string.moyu_share_link_confirm));
        titleBar.getRightTextView().setTextSize(20);
        titleBar.getRightTextView().setOnClickListener(this);
        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        titleBar.getMiddleTitle().setText(getString(R.string.moyu_share_link_title));
    }

    /**
     * Only the add button gets a click listener; the two EditTexts are read when it is pressed.
     */
    private void initMainUi() {
        titleEditText = (EditText) findViewById(R.id.share_link_title_edit);
        urlEditText = (EditText) findViewById(R.id.share_link_url_edit);
        addTextBtn = (TextView) findViewById(R.id.share_link_add_btn);
        addTextBtn.setOnClickListener(this);
    }

    /**
     * Builds the history adapter: each row looks up its icon URL by the row id in the icon config,
     * loads it with Picasso, and sets its radio button from the row's choosed flag. The two holder
     * overrides only call the base class.
     */
    private MoCommonAdapter<MoShareLinkHistory> initAdapter() {
        return new MoCommonAdapter<MoShareLinkHistory>(this, moShareLinkHistoryList, R.layout.mo_item_share_link) {
            @Override
            public void convert(MoCommonViewHolder holder, MoShareLinkHistory s) {
                // Null rows are skipped and keep whatever the recycled view last showed.
                if (s != null) {
                    AppCompatImageView icon = (AppCompatImageView) holder.getView(R.id.mo_item_share_link_icon);
                    String url = MoGetInfoFromList.getInstance().getIconUrl(s.getId(), moShareIconBeanList);
                    Picasso.get().load(url).into(icon);
                    TextView title = (TextView) holder.getView(R.id.mo_item_share_link_text);
                    title.setText(s.getTitle());
                    RadioButton radioButton = (RadioButton) holder.getView(R.id.mo_item_share_link_radio);
                    // Both branches set the radio button, because recycled views would otherwise
                    // keep the checked state of an earlier row.
                    if (s.isChoosed()) {
                        radioButton.setChecked(true);
                    } else {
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_link_add_btn:
                // A title made only of spaces counts as empty after trim().
                if (titleEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "您还没有设置标题", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The platform id comes from the label chosen in the second spinner, looked up in
                // the loaded config; the switch below picks a URL rule by that id.
                shareId = MoGetInfoFromList.getInstance().getIdByKeyword(secondClassChoose, moShareIconBeanList);
                int flag = 0;
                // 四种平台及分享账号的校验规则
                switch (shareId) {
                    case "1":
                        // matches() must cover the whole trimmed text: http or https, "://", up to
                        // nine characters from letters, commas and dots, one of the allowed host
                        // words, ".com" or ".cn", then a slash and any path.
                        if (urlEditText.getText().toString().trim().matches("http[s]{0,1}\\:\\/\\/[a-z,A-Z,\\.]{0,9}(taobao|tb)\\.(com|cn)\\/.*?")) {
                            flag = 7;
                        } else {
                            Toast.makeText(this, "请输入标准淘宝链接，仅支持taobao.com/tb.cn", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "2":
                        if (urlEditText.getText().toString().trim().matches("http[s]{0,1}\\:\\/\\/[a-z,A-Z,\\.]{0,9}(tmall|tb)\\.(com|cn)\\/.*?")) {
                            flag = 7;
                        } else {
                            Toast.makeText(this, "请输入标准天猫链接，仅支持tmall.com/tb.cn", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "3":
                        // The same rule as above with a single host word and no alternatives.
                        if (urlEditText.getText().toString().trim().matches("http[s]{0,1}\\:\\/\\/[a-z,A-Z,\\.]{0,9}jd\\.(com|cn)\\/.*?")) {
                            flag = 7;
                        } else {
                            Toast.makeText(this, "请输入标准京东链接，仅支持jd.com", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "4":
                        if (urlEditText.getText().toString().trim().matches("http[s]{0,1}\\:\\/\\/[a-z,A-Z,\\.]{0,9}(yangkeduo|pinduoduo)\\.(com|cn)\\/.*?")) {
                            flag = 7;
                        } else {
                            Toast.makeText(this, "请输入标准拼多多链接，仅支持pinduoduo.com/yangkeduo.com", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        // For any other id, the text must be an account name of 1 to 18 characters
                        // taken from letters, digits, underscore, hyphen and comma. Example:
                        // "ab_12" passes, while "ab 12" fails because trim() removes only outer
                        // spaces.
                        if (urlEditText.getText().toString().trim().matches("[a-z,A-Z,0-9,\\_,\\-]{1,18}")) {
                            flag = 7;
                        } else {
                            Toast.makeText(this, "请输入分享账号，仅支持数字、字母和下划线", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // flag is set to 7 only by a branch whose check passed, so a failed check has
                // already shown its toast and adds nothing.
                if (flag == 7) {
                    // The stored text is not trimmed, although the checks above ran on the trimmed
                    // text.
                    shareTitle = titleEditText.getText().toString();
                    shareUrl = urlEditText.getText().toString();
                    List<MoShareLinkHistory> options = new ArrayList<>();
                    MoShareLinkHistory moShareLinkHistory = new MoShareLinkHistory();
                    moShareLinkHistory.setId(shareId);
                    moShareLinkHistory.setTitle(shareTitle);
                    moShareLinkHistory.setUrl(shareUrl);
                    moShareLinkHistory.setChoosed(true);
                    options.add(moShareLinkHistory);
                    // The new entry goes first, followed by at most the first five existing rows
                    // (indices 0 to 4), each unselected, so the list never exceeds six. Example:
                    // six rows become the new entry plus rows 0 to 4.
                    for (int i = 0; moCommonAdapter != null && i < moCommonAdapter.getDatas().size(); i++) {
                        if (i <= 4) {
                            MoShareLinkHistory moShareLinkHistory1 = moCommonAdapter.getDatas().get(i);
                            moShareLinkHistory1.setChoosed(false);
                            options.add(moShareLinkHistory1);
                        }
                    }
                    // When the history has not loaded, there is no adapter and nothing is shown,
                    // but the share fields still hold the new entry for confirm.
                    if (moCommonAdapter != null) {
                        moCommonAdapter.setDatas(options);
                    }
                }
                break;
            case R.id.widget_title_left_textview:
                // Cancel finishes without calling setResult, so the caller gets no share data.
                finish();
                break;
            // Confirm returns the current share fields with result code 100. A field is null if no
            // row was ever chosen, added or passed in.
            case R.id.widget_title_right_textview:
                //数据是使用Intent返回
                Intent intent = new Intent();
                //把返回数据存入Intent
                intent.putExtra("SHARE_ID", shareId);
                intent.putExtra("SHARE_TITLE", shareTitle);
                intent.putExtra("SHARE_URL", shareUrl);
                //设置返回数据
                this.setResult(100, intent);
                //关闭Activity
                finish();
                break;
        }
    }
}

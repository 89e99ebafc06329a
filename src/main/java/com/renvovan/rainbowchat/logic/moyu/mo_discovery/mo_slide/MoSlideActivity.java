/*
 * Runs a card-swiping screen. onCreate first builds the views: it measures the screen, sizes three
 * filter buttons from its width and picks the hint texts and image from its width and height. It
 * then fills a list with eight sample entries, reverses that list and binds it to a RecyclerView
 * laid out by MoOverLayCardLayoutManager and driven by an ItemTouchHelper around MoTanTanCallback.
 * The same list reference goes to both the adapter and the callback, so loadData must run before
 * initRecycleViewList. Clicks on the three filter frames switch which one looks selected.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_slide;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter.MoMeetAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter.MoMeetOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter.MoMeetViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoMeetBean;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_swipecard.MoCardConfig;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_swipecard.MoOverLayCardLayoutManager;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_swipecard.MoTanTanCallback;

import java.util.ArrayList;
import java.util.List;

public class MoSlideActivity extends ActivityRoot implements View.OnClickListener {

    private static final String TAG = "MoSlideActivity";

    private RecyclerView mRv;
    private MoMeetAdapter<MoMeetBean> moMeetBeanMoMeetAdapter;
    /**
     * Filled by loadData and reversed in place; the same reference is later passed to both the
     * adapter and the swipe callback.
     */
    private List<MoMeetBean> moMeetBeanList = new ArrayList<>();

    /**
     * Pixel size read in initViews; zero until then, so adjustPictureSize called earlier would
     * compute a width of 0.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Round frames of the three filter buttons; onClick swaps their backgrounds to mark the
     * selected one.
     */
    private LinearLayout mSearchBoyLy;
    private LinearLayout mSearchBothLy;
    private LinearLayout mSearchGirlLy;

    /**
     * Icons inside the three frames, swapped by onClick and resized by adjustPictureSize.
     */
    private ImageView mSearchBoyImg;
    private ImageView mSearchBothImg;
    private ImageView mSearchGirlImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        // Data is loaded after the views exist and before initRecycleViewList, which binds the
        // adapter to the already-filled list.
        loadData();
        initRecycleViewList();
    }

    /**
     * Adds eight entries with ids 1 to 8 that differ only in id, image address and name, then
     * reverses them so the entry with id 8 sits at index 0.
     */
    private void loadData() {

        moMeetBeanList.add(new MoMeetBean(1, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263744181&di=41e5367e7453dca1ffdd0f7b4f3c127f&imgtype=0&src=http%3A%2F%2Fimg1.imgtn.bdimg.com%2Fit%2Fu%3D3625989936%2C1911024361%26fm%3D214%26gp%3D0.jpg", "测试01", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(2, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263685634&di=86ef39e6022e2842ace793925aead6e5&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201509%2F23%2F20150923151711_XiZsz.jpeg", "测试02", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(3, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263685634&di=1aa888a38d49242a93900b5af6437628&imgtype=0&src=http%3A%2F%2Fcdn.duitang.com%2Fuploads%2Fitem%2F201603%2F07%2F20160307062238_3J4fZ.jpeg", "测试03", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(4, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263685637&di=fbcbdf40c2bafb44e7d71fb066615762&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201512%2F12%2F20151212152627_BtCj3.jpeg", "测试04", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(5, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263685643&di=0eb49cac6c583668031b4f880630db35&imgtype=0&src=http%3A%2F%2Fimg3.duitang.com%2Fuploads%2Fitem%2F201509%2F27%2F20150927140048_kMGHU.thumb.700_0.jpeg", "测试05", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(6, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263626226&di=f19fe31611f41ea499104242999cf9e6&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201510%2F06%2F20151006142019_NAzXK.jpeg", "测试06", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(7, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263626183&di=df6fae95f1e3fcb7bf4464bfd43ca1f0&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201703%2F15%2F20170315150523_NHzxi.jpeg", "测试07", 1, 1, 18, 172, 58, "西安", 1));
        moMeetBeanList.add(new MoMeetBean(8, "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595263659734&di=9c33e287467944c21f3bc99f3362a373&imgtype=0&src=http%3A%2F%2Fpic.rmb.bdstatic.com%2F2f0470d8f88ae82473006273eadc1d0f.jpeg", "测试08", 1, 1, 18, 172, 58, "西安", 1));
        // 将数集倒序排列
        moMeetBeanList = listExchange(moMeetBeanList);

    }

    // 数集交换
    private List<MoMeetBean> listExchange(List<MoMeetBean> list) {

        // Reverses in place by swapping mirrored pairs and returns the same list. With eight items
        // i runs 0 to 3, swapping 0↔7, 1↔6, 2↔5 and 3↔4. With five items size/2 is 2, so index 2
        // stays put. An empty or one-item list comes back unchanged.
        for (int i = 0; i < list.size() / 2; i++) {
            // 首尾对称位置交换
            MoMeetBean temp = list.get(i);
            list.set(i, list.get(list.size() - 1 - i));
            list.set(list.size() - 1 - i, temp);
        }

        return list;
    }

    /**
     * 初始化. 设置Activity布局,设置TitleBar控件,启动TitleBar控件,初始化主界面
     *
     * @param savedInstanceState
     */
    private void init(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    /**
     * 初始化Activity UI界面. 设置Activity布局,设置TitleBar控件,启动TitleBar控件,初始化主界面
     */
    private void initViews(Bundle savedInstanceState) {

        // The display is measured once; the widths below and the two branches at the end of this
        // method depend on these values.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）

        this.customeTitleBarResId = -1;
        // 设置当前页面的xml布局文件
        setContentView(R.layout.mo_meet_activity);
        // 初始化标题栏
        initTitleBar();

        mRv = (RecyclerView) findViewById(R.id.rv);
        // The card list is at least the screen width minus 40 pixels tall, e.g. 680 px on a 720 px
        // wide screen.
        mRv.setMinimumHeight(screenWidth - 40);

        ImageView btnImg1 = (ImageView) findViewById(R.id.mo_meet_btn_img1);
        // Both images are raised in drawing order; the screen-height check at the end of this
        // method decides which one stays visible.
        btnImg1.bringToFront();
        ImageView btnImg2 = (ImageView) findViewById(R.id.mo_meet_btn_img2);
        btnImg2.bringToFront();

        // One square params object, a seventh of the screen width, is shared by all three frames.
        // On a 1080 px wide screen each frame is 154 px (1080/7 = 154.28, truncated), with 10 px
        // start and end margins (1080/100).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7);

        // setMarginStart and setMarginEnd exist from API level 17 on, so older devices get the
        // frames without margins.
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginStart(screenWidth / 100);
            params.setMarginEnd(screenWidth / 100);
        }
        // 寻找男圆边框
        mSearchBoyLy = (LinearLayout) findViewById(R.id.mo_search_ly_boy);
        // 设置男圆边框宽度
        mSearchBoyLy.setLayoutParams(params);
        mSearchBoyLy.setOnClickListener(this);
        // 寻找男性别图标
        mSearchBoyImg = (ImageView) findViewById(R.id.mo_meet_boy);
        // Fixes the icon width at screenWidth/12, e.g. 90 px on a 1080 px screen, inside a 154 px
        // frame.
        adjustPictureSize(mSearchBoyImg, 12);

        // 寻找bothL圆边框
        mSearchBothLy = (LinearLayout) findViewById(R.id.mo_search_ly_both);
        // 设置bothL圆边框宽度
        mSearchBothLy.setLayoutParams(params);
        mSearchBothLy.setOnClickListener(this);
        mSearchBothImg = (ImageView) findViewById(R.id.mo_meet_both);
        adjustPictureSize(mSearchBothImg, 12);

        // 寻找女圆边框
        mSearchGirlLy = (LinearLayout) findViewById(R.id.mo_search_ly_girl);
        // 设置女圆边框宽度
        mSearchGirlLy.setLayoutParams(params);
        mSearchGirlLy.setOnClickListener(this);
        mSearchGirlImg = (ImageView) findViewById(R.id.mo_meet_girl);
        adjustPictureSize(mSearchGirlImg, 12);


        TextView tvHundred = (TextView) findViewById(R.id.mo_meet_hundred_text);
        TextView tvNotice = (TextView) findViewById(R.id.mo_meet_hint_frist_text);
        TextView tvNoticeRetune = (TextView) findViewById(R.id.mo_meet_hint_second_text);

        tvNotice.setText("左右滑动选择聊天对象");

        tvNoticeRetune.setText("弹指之间，觅得佳遇");



        // Screens 720 px wide or less get the one-character-shorter sentence. Each span runs from
        // index 15 to the end of its text, so its end is 21 for the 21-character text and 22 for
        // the 22-character one. That range is enlarged to screenWidth/17 pixels, e.g. 42 px at 720
        // px wide. Editing either text means changing these indices, because setSpan throws when
        // the end passes the text length.
        if(screenWidth <= 720){
            tvHundred.setText("亲爱的用户您好，您当前可以免费遇见100人");
            Spannable span = new SpannableString(tvHundred.getText());
            span.setSpan(new AbsoluteSizeSpan(screenWidth / 17), 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHundred.setText(span);
        }else{
            tvHundred.setText("亲爱的用户您好，您当前可以免费遇见100个人");
            Spannable span = new SpannableString(tvHundred.getText());
            span.setSpan(new AbsoluteSizeSpan(screenWidth / 17), 15, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHundred.setText(span);
        }

        // Exactly one of the two images ends up visible: btnImg1 at 1280 px tall or less, btnImg2
        // on taller screens, where the two hint lines are also shown.
        if (screenHeight <= 1280) {
            // 小屏或低分辨率隐藏部分控件
            tvNotice.setVisibility(View.GONE);
            tvNoticeRetune.setVisibility(View.GONE);
            btnImg1.setVisibility(View.VISIBLE);
            btnImg2.setVisibility(View.GONE);

        } else {
            tvNotice.setVisibility(View.VISIBLE);
            tvNoticeRetune.setVisibility(View.VISIBLE);
            btnImg1.setVisibility(View.GONE);
            btnImg2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化TitleBar UI控件
     */
    private void initTitleBar() {
        // Both title buttons send their clicks to this activity's onClick.
        CustomeTitleBar titleBar = (CustomeTitleBar) findViewById(R.id.mo_meet_view_titleBar);
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.common_title_btn_search);
        titleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
        titleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus);
        titleBar.getLeftBackButton().setOnClickListener(this);
        titleBar.getRightGeneralButton().setOnClickListener(this);
        titleBar.getTitleView().setVisibility(View.GONE);
        titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        titleBar.getMiddleTitle().setText(getString(R.string.moyu_portal_activity_meet));
    }

    private void initRecycleViewList() {

        // The anonymous adapter fills each card from its item, putting the name into tvName and
        // loading the image with Picasso into iv. The onCreateViewHolder and onBindViewHolder
        // overrides only delegate to the superclass.
        moMeetBeanMoMeetAdapter = new MoMeetAdapter<MoMeetBean>(this, moMeetBeanList, R.layout.mo_item_mo_meet_card) {
            @Override
            public void convert(MoMeetViewHolder holder, MoMeetBean item) {
                holder.setText(R.id.tvName, item.getName());
                ImageView view = (ImageView) holder.getView(R.id.iv);
                // The transformation crops each bitmap to a square taken from its top-left corner,
                // so a 600×900 image becomes 600×600 covering its top rows.
                Picasso.get().load(item.getUrl()).transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        if (source == null) {
                            return null;
                        }
                        // 从左上角裁剪为正方形
                        int size = Math.min(source.getWidth(), source.getHeight());
                        Bitmap squaredBitmap = Bitmap.createBitmap(source, 0, 0, size, size);
                        // createBitmap can hand back the source itself, for example when the image
                        // is already square. The source is recycled only when a new bitmap was
                        // made, so a returned bitmap is never recycled.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }
                        return squaredBitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso builds its cache keys from this string, so it has to change if
                        // the cropping rule changes.
                        return "square()";
                    }
                }).into(view);
            }

            @Override
            public MoMeetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(MoMeetViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
        // 设置点击事件监听
        moMeetBeanMoMeetAdapter.setOnItemClickListener(new MoMeetOnItemClickListener<MoMeetBean>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, MoMeetBean item) {
                // A tap shows a short toast with the item's position. The long-click handler
                // returns false, so long presses are not consumed.
                Toast.makeText(MoSlideActivity.this, "被点击了 POSITION:" + item.getPosition(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, MoMeetBean item) {
                return false;
            }
        });

        // The layout manager and adapter are set first, then the card configuration, then the
        // swipe callback that receives this RecyclerView and adapter.
        mRv.setLayoutManager(new MoOverLayCardLayoutManager());
        mRv.setAdapter(moMeetBeanMoMeetAdapter);
        // 初始化卡片配置信息
        MoCardConfig.initConfig(this);
        // 初始化回调
        MoTanTanCallback callback = new MoTanTanCallback(mRv, moMeetBeanMoMeetAdapter, moMeetBeanList) {
            // 获取新集合
            @Override
            public List getNewFour() {
                List<MoMeetBean> newList = new ArrayList<>();
                newList.add(new MoMeetBean(9, "https://wx4.sinaimg.cn/mw600/0076BSS5ly1ggkw6asfdlj30go0qmacn.jpg", "测试9", 1, 1, 18, 172, 58, "西安", 1));
                newList.add(new MoMeetBean(10, "https://wx3.sinaimg.cn/mw600/0076BSS5ly1ggkvw2u4icj30u0190gu0.jpg", "测试10", 1, 1, 18, 172, 58, "西安", 1));
                newList.add(new MoMeetBean(11, "https://wx1.sinaimg.cn/mw600/0076BSS5ly1ggkvr0yf4aj30op0xc7as.jpg", "测试11", 1, 1, 18, 172, 58, "西安", 1));
                newList.add(new MoMeetBean(12, "https://wx4.sinaimg.cn/mw600/0076BSS5ly1ggkvlthhnej30hs0p9djv.jpg", "测试12", 1, 1, 18, 172, 58, "西安", 1));
                return newList;
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        // Attaching the helper routes touch gestures on the RecyclerView through the callback.
        helper.attachToRecyclerView(mRv);
    }

    /**
     * Method用于调整图片的宽高
     * @param imgId  调整目标图像View
     * @param nScaleValue    缩放值：static int (比如：12，为屏幕的宽/12)
     */
    public void adjustPictureSize(ImageView imgId, int nScaleValue) {
        // Pins the width to screenWidth / nScaleValue by setting the same minimum and maximum, and
        // adjustViewBounds lets the height follow the image's aspect ratio. An nScaleValue of 0
        // throws ArithmeticException.
        imgId.setAdjustViewBounds(true);
        imgId.setMinimumWidth(screenWidth / nScaleValue);// 设置最小宽度
        imgId.setMaxWidth(screenWidth / nScaleValue);// 设置最大宽度
    }

    @Override
    public void onClick(View v) {
        // Each case gives the clicked frame its _white icon and a pink or blue round background,
        // and resets the other two to their plain icons and mo_round_bg. Any other id, including
        // those of the two title-bar buttons, falls through without effect.
        switch (v.getId()) {
            case R.id.mo_search_ly_both:
                mSearchBoyImg.setImageResource(R.drawable.mo_boy);
                mSearchBoyLy.setBackgroundResource(R.drawable.mo_round_bg);

                mSearchGirlImg.setImageResource(R.drawable.mo_girl);
                mSearchGirlLy.setBackgroundResource(R.drawable.mo_round_bg);

                mSearchBothImg.setImageResource(R.drawable.mo_both_white);
                mSearchBothLy.setBackgroundResource(R.drawable.mo_pink_round_bg);

                // 调整图像的宽高
                adjustPictureSize(mSearchBoyImg, 12);
                adjustPictureSize(mSearchBothImg, 12);
                adjustPictureSize(mSearchGirlImg, 12);

                break;
            case R.id.mo_search_ly_boy:
                mSearchBoyImg.setImageResource(R.drawable.mo_boy_white);
                mSearchBoyLy.setBackgroundResource(R.drawable.mo_blue_round_bg);

                mSearchGirlImg.setImageResource(R.drawable.mo_girl);
                mSearchGirlLy.setBackgroundResource(R.drawable.mo_round_bg);

                mSearchBothImg.setImageResource(R.drawable.mo_both);
                mSearchBothLy.setBackgroundResource(R.drawable.mo_round_bg);

                // 调整图像的宽高
                adjustPictureSize(mSearchBoyImg, 12);
                adjustPictureSize(mSearchBothImg, 12);
                adjustPictureSize(mSearchGirlImg, 12);

                break;
            case R.id.mo_search_ly_girl:
                mSearchBoyImg.setImageResource(R.drawable.mo_boy);
                mSearchBoyLy.setBackgroundResource(R.drawable.mo_round_bg);

                mSearchGirlImg.setImageResource(R.drawable.mo_girl_white);
                mSearchGirlLy.setBackgroundResource(R.drawable.mo_pink_round_bg);

                mSearchBothImg.setImageResource(R.drawable.mo_both);
                mSearchBothLy.setBackgroundResource(R.drawable.mo_round_bg);

                // 调整图像的宽高
                adjustPictureSize(mSearchBoyImg, 12);
                adjustPictureSize(mSearchBothImg, 12);
                adjustPictureSize(mSearchGirlImg, 12);

                break;
        }
    }
}

/*
 * Shows the user's personal QR card: avatar, hometown built from saved province and city ids,
 * nickname, and a QR image. The QR text joins the saved user id and nickname after the literal
 * markers "ARRAY[1]" and "ARRAY[2]" and passes through moyuEncode unchanged. ZXing then renders it
 * into a 1000×1000 black-on-white bitmap in createqrcodebitmap, and the ImageView bounds that
 * bitmap to a square as wide as the screen. The title bar and UI setup run after setContentView
 * because both look up views in that layout.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.CustomeTitleBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.moyu.mo_util.LocationUtil;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.Hashtable;

public class MoQrCodeActivity extends ActivityRoot  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        customeTitleBarResId = R.id.user_info_qr_bar;
        setContentView(R.layout.mo_qr_code_activity);
      initTitleBar();
      initUi();
    }

    private void initUi() {
        loadAvatar();
        TextView mo_qrcode_hometown = findViewById(R.id.mo_qrcode_hometown);
        TextView mo_qrcode_nickname = findViewById(R.id.mo_qrcode_nickname);
        String provinceId = PreferencesToolkits.getUserInfo(this,"USER_INFO_PROVINCE_ID");
        String cityId = PreferencesToolkits.getUserInfo(this,"USER_INFO_CITY_ID");
        // Province and city ids are resolved to names by LocationUtil and shown joined by one
        // space.
        String provinceName  = LocationUtil.getProvince(this,provinceId);
        String cityName = LocationUtil.getCity(this,cityId);
        String nickName = PreferencesToolkits.getUserInfo(this,"USER_INFO_USER_NICKNAME");
        mo_qrcode_hometown.setText(provinceName + " " + cityName);
        mo_qrcode_nickname.setText(nickName);
        //加载二维码
        DisplayMetrics   dm   =  new   DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth  =  dm.widthPixels ;   // 屏幕宽（像素，如：480px ）
        String userId  = PreferencesToolkits.getUserInfo(this,"__U_S_E_R_I_D");
        // For an id "42" and nickname "Ann" the text is "ARRAY[1]42ARRAY[2]Ann"; a null value
        // becomes the text "null" through string concatenation.
        String str =  "ARRAY[1]" + userId + "ARRAY[2]" +nickName;
        // The bitmap size is fixed at 1000 pixels per side whatever the screen, and the text is
        // encoded as UTF-8.
        Bitmap bitmap = createqrcodebitmap(moyuEncode(str),1000,1000,"UTF-8",Color.BLACK,Color.WHITE);
        ImageView qr_img = findViewById(R.id.qr_img);
        qr_img.setImageBitmap(bitmap);
        // Equal max and min width and height, with adjusted bounds, request a square view as wide
        // as the screen, for example 1080×1080 on a 1080-pixel-wide display.
        qr_img.setAdjustViewBounds(true);
        qr_img.setMaxWidth(screenWidth);
        qr_img.setMinimumWidth(screenWidth);
        qr_img.setMaxHeight(screenWidth);
        qr_img.setMinimumHeight(screenWidth);
    }


    /**
     * 生成二维码
     * @param url 二维码中包含的文本信息
     * @param w 生成的位图宽
     * @param h 生成的位图高
     * @param format 编码格式
     * @param QR_COLOR_DOT  二维码点的颜色
     * @param QR_COLOR_BG   二维码背景颜色
     * @return 二维码位图，失败时返回 null
     */
    public static Bitmap createqrcodebitmap(String url, int w, int h, String format, int QR_COLOR_DOT, int QR_COLOR_BG) {
        // 判断URL合法性
        if (TextUtils.isEmpty(url)){
            // Empty or null text gives null, and setImageBitmap(null) at the call site leaves the
            // image view empty.
            return null;
        }

        // 图像数据转换，使用了矩阵转换
        if (w < 0 || h < 0){
            // Only negative sizes are rejected here; zero passes on to the encoder.
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(format)) {
                // The character-set hint is added only when a format is given; otherwise the
                // encoder uses its own default.
                hst.put(EncodeHintType.CHARACTER_SET, format);
            }

            //去掉白边
            hst.put(EncodeHintType.MARGIN, "0");

            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            // The encoder scales the code to the requested w×h, so the matrix has exactly as many
            // cells as the pixel array.
            BitMatrix matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, w, h, hst);

            int[] pixels = new int[w * h];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row: cell (x, y) goes to index y*w+x, so x=3,
                        // y=2, w=1000 lands at 2003.
                        pixels[y * w + x] = QR_COLOR_DOT;
                    } else {
                        pixels[y * w + x] = QR_COLOR_BG;
                    }

                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            // A stride of w matches the row-by-row layout filled above.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is only logged and falls through to the null return below.
            e.printStackTrace();
        }
        return null;
    }

    private void initTitleBar() {
        CustomeTitleBar discoveryTitleBar = findViewById(R.id.user_info_qr_bar);
        discoveryTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
        discoveryTitleBar.getLeftBackButton().setOnClickListener(view -> finish());
        discoveryTitleBar.getTitleView().setVisibility(View.GONE);
        discoveryTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
        discoveryTitleBar.getMiddleTitle().setText(getString(R.string.moyu_protal_activity_personal_qr));
    }

    private void loadAvatar() {
        RosterElementEntity rosterElementEntity = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
        if(rosterElementEntity != null){
            ImageView imageView = (ImageView) findViewById(R.id.mo_qrcode_avatar);
            // The avatar size is passed as raw 120×120, unlike the dp conversion on the main
            // screen; without local user info, the branch below loads the default avatar drawable
            // through Picasso.
            ShowUserAvatar showUserAvatar = new ShowUserAvatar(this, rosterElementEntity.getUser_uid(), imageView, true, 120, 120);
            showUserAvatar.showCahedAvatar();
        }else{
            ImageView imageView = (ImageView)  findViewById(R.id.mo_qrcode_avatar);
            Picasso.get().load(R.drawable.default_avatar_60_3x).into(imageView);
        }
    }
    /**
     * 返回二维码内容，原样返回传入的字符串
     *
     * @param str 二维码内容
     * @return 传入的字符串，为 null 时返回错误提示
     */
    private String moyuEncode(String str) {
        // The input is returned unchanged, and only null is replaced by a fixed error message that
        // would then become the QR content; at the one call site the argument comes from
        // concatenation, so it is never null.
        String string_after_encrypt;
        if (str != null) {
            string_after_encrypt = str;
        } else {
            string_after_encrypt = "个人二维码信息错误~~";
        }
        return string_after_encrypt;
    }

}

/*
 * Runs a one-shot pick-and-decode flow. onCreate opens the system content picker for an image;
 * onActivityResult turns the outcome into a result code and finishes. decode loads the picked
 * image in two passes and runs the zxing QR reader over it. Any read or recognition failure inside
 * decode becomes null, which is how onActivityResult tells an unreadable image from a good one.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_scan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selsatec.android.widget.ActivityRoot;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：让用户从相册选一张二维码图片，用zxing识别后把内容以"SCAN_RESULT"返回。
 * <p>
 * 返回码：识别成功为RESULT_OK；没有选图片为999（调用方不提示）；图片里识别不出二维码为RESULT_CANCELED
 * （调用方提示扫码错误）。
 */
public class MoScanActivity extends ActivityRoot {

    /** 没有选图片就返回 */
    private static final int RESULT_NO_IMAGE = 999;

    /**
     * onActivityResult checks this code, so results for any other request return early without
     * finishing.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /** 识别前把图片缩到最长边不超过此像素，二维码照片足够清楚，也不会占用太多内存 */
    private static final int MAX_DECODE_SIZE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is launched only on a fresh start. After recreation the pending pick result
        // is still delivered, and launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
                setResult(RESULT_NO_IMAGE);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // A cancelled pick, a missing Intent and a missing URI all count as no image.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_NO_IMAGE);
        } else {
            String text = decode(data.getData());
            if (text != null) {
                Intent result = new Intent();
                result.putExtra("SCAN_RESULT", text);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // Every handled pick finishes the activity, whichever result was set.
        finish();
    }

    /**
     * 识别图片中的二维码
     *
     * @return 二维码内容，读不出图片或识别不出时返回null
     */
    private String decode(Uri uri) {
        try {
            // 先只读尺寸，算出缩小倍数
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For a 3000 x 2000 image the
            // check sees 3000, 1500 and 750, and stops at 4. If the bounds pass failed, outWidth
            // is -1, so the size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // A second stream is opened because the bounds pass consumed the first one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // decodeStream returns null for data it cannot decode as an image.
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Copies the ARGB pixels row by row, the format RGBLuminanceSource takes. The bitmap
            // is then recycled right away to free its memory before decoding.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER makes the reader favour accuracy over speed when searching the image.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // 二维码由MoQrCodeActivity按UTF-8生成
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}

package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso变换：裁成圆形并加一圈浅灰边（个人资料页的头像用，白底上也看得出圆形轮廓）。
 */
public class CircleTransform1 implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        if (squared != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // 边宽为直径的1/25
        float borderWidth = size / 25f;
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFDDDDDD);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle1()";
    }
}

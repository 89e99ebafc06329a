/*
 * Picasso transformation that reuses the parent's circular crop and then strokes an opaque light
 * gray ring along the circle's edge.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Picasso变换：裁成圆形并加一圈浅灰边（个人资料页的头像用，白底上也看得出圆形轮廓）。
 */
public class CircleTransform1 extends CircleTransform {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = super.transform(source);
        float r = circle.getWidth() / 2f;
        // 边宽为直径的1/25
        float borderWidth = circle.getWidth() / 25f;
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFDDDDDD);
        borderPaint.setStrokeWidth(borderWidth);
        // A stroke is centered on its path, so shrinking the radius by half the stroke width keeps
        // the ring inside the bitmap; for example, a 200 px circle gets an 8 px border drawn at
        // radius 96.
        new Canvas(circle).drawCircle(r, r, r - borderWidth / 2, borderPaint);
        return circle;
    }

    @Override
    public String key() {
        return "circle1()";
    }
}

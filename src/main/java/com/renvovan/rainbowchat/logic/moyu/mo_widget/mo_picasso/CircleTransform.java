/*
 * Picasso transformation that cuts the largest centered square out of the source and draws it as
 * an anti-aliased filled circle on a new ARGB_8888 bitmap, recycling the intermediate bitmaps.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso变换：从图片中间取正方形，裁成圆形（头像用）。
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets center the square; for example, a 300x200 source gives size 200 and a crop
        // starting at (50, 0).
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // 返回新图时Picasso要求回收原图；createBitmap可能直接返回原图，那时不能回收
        if (squared != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        // The circle has radius size/2 and is centered in the square, so it touches all four
        // edges.
        canvas.drawCircle(r, r, r, paint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso cache key; the subclass returns a different one, so the bordered variant is
        // cached separately.
        return "circle()";
    }
}

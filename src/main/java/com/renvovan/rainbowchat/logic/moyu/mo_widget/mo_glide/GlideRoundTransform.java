/*
 * Glide bitmap transformation that center-crops the image to the requested size and paints it
 * through a shader into a rounded rectangle on a pooled ARGB_8888 bitmap. The corner radius is
 * fixed in pixels at construction. equals, hashCode and updateDiskCacheKey all derive from that
 * radius, so Glide's memory and disk caches keep results with different rounding apart.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide变换：先居中裁剪到目标尺寸，再切圆角。
 * RequestOptions.transform()会替换掉前面的centerCrop()，所以裁剪在这里一起做。
 */
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Prefix used for both the hash code and the disk cache key.
     */
    private static final String ID = "com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_glide.GlideRoundTransform";

    // 圆角半径（像素）
    private final float radius;

    /**
     * @param dp 圆角半径（dp）
     */
    public GlideRoundTransform(int dp) {
        // Converts dp to pixels with the system display density; for example, 8 dp at density 3.0
        // gives a radius of 24.0 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The output takes the cropped size rather than outWidth/outHeight directly, so the
        // rounded rectangle covers the whole cropped image.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both bitmaps have the same size, so the CLAMP shader maps source pixels one to one onto
        // the canvas.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Exact float comparison: two instances built from the same dp on the same device are
        // equal.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key bytes are the ID followed by the radius as text, for example the ID plus "24.0".
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}

/*
 * Gives the XPopup image viewer its images through Glide. loadImage draws the given source into
 * the view at its original size. getImageFile downloads the source and returns Glide's cached
 * file, or null if anything fails.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;

/**
 *  @function 添加注意点
 *  1：LoaderImage需要实现XPopupImageLoader
 */
public class ImageLoader implements XPopupImageLoader {
    @Override
    public void loadImage(int position, @NonNull Object url, @NonNull final ImageView imageView) {
        //必须指定Target.SIZE_ORIGINAL，否则无法拿到原图，就无法享用天衣无缝的动画
         Glide.with(imageView).load(url).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView);
    }

    @Override
    public File getImageFile(@NonNull Context context, @NonNull Object uri) {
        File file = null;

        try {
            // get() blocks the calling thread until the download ends. Any exception is caught and
            // printed, and file stays null.
            file = Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}

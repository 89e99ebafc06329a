/*
 * Displays a full-screen pager of images loaded by URL from the "URL_ARRAY" extra, opening at the
 * page given by "POSITION". onCreate reads the screen width first, because the Picasso
 * transformation scales any image at least that wide down to exactly that width, keeping its
 * aspect ratio. Each page is a new ImageView, and tapping an image closes the activity.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

public class MoViewPictureActivity extends Activity {
    private ViewPager pager;
    /**
     * Declared as Object but filled only with the intent's strings, which instantiateItem casts
     * back to String.
     */
    private ArrayList<Object> urlList = new ArrayList<>();
    private int position = 0;
    /**
     * Set in onCreate before the adapter loads anything; both transform and key read it.
     */
    private int screenWidth = 0;

    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int desiredWidth = screenWidth;
            if (source.getWidth() == 0) {
                return source;
            }

            //如果图片尺寸大于等于屏幕宽度，则等比缩放
            if (source.getWidth() < desiredWidth) {
                return source;
            } else {
                //原比例
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                // Example: a 2160x1440 source on a 1080-pixel screen has ratio 0.666…, so the
                // target is 1080x720.
                int targetHeight = (int) (desiredWidth * aspectRatio);
                // A zero height, for a very flat image, or a zero screen width skips scaling and
                // returns the source unchanged.
                if (targetHeight != 0 && desiredWidth != 0) {
                    Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, targetHeight, false);
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle();
                    }
                    return result;
                } else {
                    return source;
                }
            }
        }

        @Override
        public String key() {
            // Picasso caches by this key, so including the width keeps results from different
            // widths apart.
            return "transformation" + " desiredWidth" + screenWidth;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_picture_viewer_activity);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        Intent intent = getIntent();
        String[] array = intent.getStringArrayExtra("URL_ARRAY");
        position = intent.getIntExtra("POSITION", 0);

        // Copies the URLs in order, so page index i shows array[i].
        for (int i = 0; i < array.length; i++) {
            urlList.add(array[i]);
        }


        pager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the page count, so every page stays loaded once created.
        pager.setOffscreenPageLimit(urlList.size());
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);

        // Called after setAdapter so the index refers to pages of this adapter.
        pager.setCurrentItem(position);
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            // Each call adds a fresh ImageView to the container; destroyItem removes it again.
            ImageView imageView = new ImageView(container.getContext());

            container.addView(imageView);

            Picasso.get()
                    .load((String) urlList.get(position))
                    .transform(transformation)
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // matches a page to its view.
            return view == object;
        }
    }
}

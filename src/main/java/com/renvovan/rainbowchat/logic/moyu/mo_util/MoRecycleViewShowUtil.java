/*
 * Fills feed items with media previews: a video thumbnail, a click target for audio, or a grid of
 * up to nine pictures, each sized from the screen width. Every click handler routes by the mode
 * passed in, opening the detail screen in JUMP_MODE or a full viewer in VIEW_MODE. The URLs come
 * from the bean's file array. One shared instance is handed out, and showPicture records the last
 * bean's picture count in a field on it.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoRecommendBean;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoSoundHearActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_publish.MoVideoPreviewActivity2;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoDetailNewActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoViewPictureActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview.NewImageView;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview.OnGridviewClickListener;

/**
 * 推荐的item视频、音乐、图片的封装
 */
public class MoRecycleViewShowUtil {

    /**
     * Click modes checked by the handlers below; only VIEW_MODE and JUMP_MODE have branches, so
     * any other value, SLEEP_MODE included, leaves clicks without effect.
     */
    public static final int VIEW_MODE = 1;
    public static final int JUMP_MODE = 2;
    public static final int SLEEP_MODE = 3;


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static MoRecycleViewShowUtil getInstance() {
        if(instance == null){
            instance = new MoRecycleViewShowUtil();
        }

        return instance;
    }

    public static MoRecycleViewShowUtil instance;

    /**
     * Picture count of the bean most recently passed to showPicture, 0 when it has no files;
     * because the instance is shared, each call overwrites it.
     */
    public int filenum;

    /**
     * 推荐/视频展示
     * @param activity
     * @param video_show
     * @param bean
     * @param currentMode
     */
    public void showVideo(final Activity activity, ImageView video_show, final MoRecommendBean bean, final int currentMode){

        DisplayMetrics dm1 = activity.getResources().getDisplayMetrics();
        //屏幕宽度
        int w_screen = dm1.widthPixels;

        // One third of the screen width minus 20dp of side padding, then a 4:5 height with integer
        // division: on a 1080px screen where the padding converts to 60px, width is 340 and height
        // 272.
        int item_width = (w_screen- MoDisplayUtil.dip2px(activity,10*2))
                /3;
        int item_height = item_width/5*4;

        video_show.setAdjustViewBounds(true);
        // Bounds are derived from that height: width 272/2*5 = 680 and height 272*2 = 544, so the
        // thumbnail is fixed at 680 by 544 in the same example.
        video_show.setMinimumWidth(item_height/2*5);
        video_show.setMaxWidth(item_height/2*5);
        video_show.setMinimumHeight(item_height*2);
        video_show.setMaxHeight(item_height*2);

        // Only the first file is used, so the bean's file array must be non-null and hold at least
        // one entry here.
        final String url = bean.getFile()[0];
        // Glide decodes the image at 500 by 400 and center-crops it.
        Glide.with(activity)
                .load(url)
                .apply(new RequestOptions().override(500,400).centerCrop())
                .into(video_show);

        video_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks are separate ifs, but the mode can equal only one constant, so at
                // most one screen opens.
                if(currentMode == JUMP_MODE){
                    Intent intent = new Intent(activity, MoDetailNewActivity.class);
                    intent.putExtra("DETAIL",bean);
                    activity.startActivity(intent);
                }
                if(currentMode == VIEW_MODE) {
                    Intent intent = new Intent(activity, MoVideoPreviewActivity2.class);
                    // The preview receives just the URL and is told not to offer deletion.
                    intent.putExtra("URL", url);
                    intent.putExtra("SUPPORT_DELETE", false);
                    activity.startActivity(intent);
                }
            }
        });



        return;
    }

    /**
     * 推荐/音频展示
     * @param activity
     * @param audio_show
     * @param bean
     * @param currentMode
     */
    public void showAudio(final Activity activity, ImageView audio_show,final MoRecommendBean bean, final int currentMode){

        DisplayMetrics dm1 = activity.getResources().getDisplayMetrics();
        //屏幕宽度
        int w_screen = dm1.widthPixels;

        int height = (w_screen- MoDisplayUtil.dip2px(activity,10*2))
                /3/5*4;

        // As in showVideo, the first file is read without a check; the audio view gets only a
        // click handler and no image.
        final String url = bean.getFile()[0];

        audio_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMode == VIEW_MODE){
                    Intent intent = new Intent(activity, MoSoundHearActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("SUPPORT_DELETE", false);
                    activity.startActivity(intent);
                }
                if(currentMode == JUMP_MODE){
                    Intent intent = new Intent(activity, MoDetailNewActivity.class);
                    intent.putExtra("DETAIL",bean);
                    activity.startActivity(intent);
                }
            }
        });
    }


    /**
     * 推荐/图片展示
     * @param activity
     * @param grid_layout
     * @param bean
     * @param currentMode
     */
    public void showPicture(final Activity activity, final GridLayout grid_layout, final MoRecommendBean bean, final int currentMode){

        DisplayMetrics dm1 = activity.getResources().getDisplayMetrics();
        //屏幕宽度
        int w_screen = dm1.widthPixels;
        // Available grid width: screen width minus 20dp of padding, used to size every picture
        // cell below.
        int image_default_width = w_screen- MoDisplayUtil.dip2px(activity,10*2);
        filenum = bean.getFile()==null ? 0 : bean.getFile().length;

        // No files hides the grid; one file, two or four files, and every other count each take
        // their own layout branch.
        if(bean.getFile()==null||filenum<1){
            grid_layout.setVisibility(View.GONE);
        }else if(filenum==1){ //图片只有一张的时候单独处理
            final NewImageView imageView = new NewImageView(activity, 0);

            imageView.setBackgroundResource(R.color.gray);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            GridLayout.LayoutParams params = null ;

            // Layout parameters and loading are set only on API 21 and above; on older versions
            // the view is never added to the grid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Row and column specs with weight 1 and width 0 let the cells share the grid
                // width equally.
                params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                // A single picture spans the full width at 4:5, e.g. 1020px wide gives 204*4 =
                // 816px tall.
                params.height = (image_default_width/5)*4;
                params.width = 0;
                params.setMargins(8, 8, 8, 8);
                imageView.setLayoutParams(params);
                // The single image is added to the grid only once Picasso reports success; on
                // failure the whole grid is hidden instead.
                Picasso.get().load(bean.getFile()[0])
                        .placeholder(R.drawable.mo_gray_loading).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        grid_layout.addView(imageView);
                    }

                    @Override
                    public void onError(Exception e) {
                        grid_layout.setVisibility(View.GONE);
                    }
                });
            }

            // Custom listener that receives a cell index: JUMP_MODE opens the detail screen with
            // the whole bean, VIEW_MODE opens the picture viewer at that index.
            imageView.setOnGridviewClickListener(new OnGridviewClickListener() {

                @Override
                public void onClickListener(int index) {//自动实现用户的监听
                    if(currentMode == JUMP_MODE){
                        Intent intent = new Intent(activity, MoDetailNewActivity.class);
                        intent.putExtra("DETAIL",bean);
                        activity.startActivity(intent);
                    }
                    if(currentMode == VIEW_MODE){
                        // The viewer gets a copy of every file URL, not only the displayed ones.
                        String[] urls = new String[bean.getFile().length];
                        for(int k=0 ; k<urls.length;k++){
                            urls[k]  = bean.getFile()[k];
                        }
                        Intent intent = new Intent(activity, MoViewPictureActivity.class);
                        intent.putExtra("URL_ARRAY",urls);
                        intent.putExtra("POSITION",index);
                        activity.startActivity(intent);
                    }

                }
            });
            // Plain clicks are forwarded to the custom listener with the view's index in the
            // layout, which becomes the POSITION extra.
            imageView.setOnClickListener(new View.OnClickListener() {//实现OnClickListener的监听，调用自己写的onclicklistener

                @Override
                public void onClick(View v) {
                    if(imageView.getOnGridviewClickListener()!=null){
                        imageView.getOnGridviewClickListener().onClickListener(imageView.getIndexInLayout());

                    }
                }
            });



        }else if(filenum==4||filenum==2){ //图片有2张或4张的时候做特殊处理
            GridLayout.LayoutParams params;
            // Two or four pictures use two columns, giving a 1x2 or 2x2 block; each cell is half
            // the width at 4:5, e.g. 1020/2 = 510 and 510/5*4 = 408px tall.
            grid_layout.setColumnCount(2);
            for(int i=0;i<filenum;i++){
                final NewImageView imageView = new NewImageView(activity,i);

                imageView.setBackgroundResource(R.color.gray);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                params = null ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                    params.height = (image_default_width/2/5)*4;
                    params.width = 0;
                    params.setMargins(8, 8, 8, 8);
                    imageView.setLayoutParams(params);
                    // Unlike the single-picture case, these cells are added right away and show
                    // the placeholder while Picasso loads.
                    Picasso.get().load(bean.getFile()[i])
                            .placeholder(R.drawable.mo_gray_loading).into(imageView);
                    grid_layout.addView(imageView);
                }

                // Same routing as the single-picture handler; the index is resolved at click time
                // from the view's layout position.
                imageView.setOnGridviewClickListener(new OnGridviewClickListener() {

                    @Override
                    public void onClickListener(int index) {
                        if(currentMode == JUMP_MODE){
                            Intent intent = new Intent(activity, MoDetailNewActivity.class);
                            intent.putExtra("DETAIL",bean);
                            activity.startActivity(intent);
                        }
                        if(currentMode == VIEW_MODE){
                            String[] urls = new String[bean.getFile().length];
                            for(int k=0 ; k<urls.length;k++){
                                urls[k]  = bean.getFile()[k];
                            }
                            Intent intent = new Intent(activity, MoViewPictureActivity.class);
                            intent.putExtra("URL_ARRAY",urls);
                            intent.putExtra("POSITION",index);
                            activity.startActivity(intent);
                        }

                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {//实现OnClickListener的监听，调用自己写的onclicklistener

                    @Override
                    public void onClick(View v) {
                        if(imageView.getOnGridviewClickListener()!=null){
                            imageView.getOnGridviewClickListener().onClickListener(imageView.getIndexInLayout());

                        }
                    }
                });
            }
        }else { //一般多张的处理

            GridLayout.LayoutParams params;
            // Three, five or more pictures use three columns with at most nine cells, a 3x3 block;
            // each cell is a third of the width at 4:5, e.g. 1020/3 = 340 and 340/5*4 = 272px
            // tall.
            grid_layout.setColumnCount(3);
            // Files beyond the ninth are not shown, but they are still passed to the viewer when a
            // cell is clicked.
            int number = filenum <=9?filenum:9;
            for (int i = 0; i < number; i++) {
                final NewImageView imageView = new NewImageView(activity, i);

                imageView.setBackgroundResource(R.color.gray);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                params = null ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                    params.height = (image_default_width/3/5)*4;
                    params.width = 0;
                    params.setMargins(8, 8, 8, 8);
                    imageView.setLayoutParams(params);
                    Picasso.get().load(bean.getFile()[i])
                            .placeholder(R.drawable.mo_gray_loading).into(imageView);
                    grid_layout.addView(imageView);
                }



                imageView.setOnGridviewClickListener(new OnGridviewClickListener() {

                    @Override
                    public void onClickListener(int index) {
                        if(currentMode == JUMP_MODE){
                            Intent intent = new Intent(activity, MoDetailNewActivity.class);
                            intent.putExtra("DETAIL",bean);
                            activity.startActivity(intent);
                        }
                        if(currentMode == VIEW_MODE){
                            String[] urls = new String[bean.getFile().length];
                            for(int k=0 ; k<urls.length;k++){
                                urls[k]  = bean.getFile()[k];
                            }
                            Intent intent = new Intent(activity, MoViewPictureActivity.class);
                            intent.putExtra("URL_ARRAY",urls);
                            intent.putExtra("POSITION",index);
                            activity.startActivity(intent);
                        }
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {//实现OnClickListener的监听，调用自己写的onclicklistener

                    @Override
                    public void onClick(View v) {
                        if(imageView.getOnGridviewClickListener()!=null){
                            imageView.getOnGridviewClickListener().onClickListener(imageView.getIndexInLayout());

                        }
                    }
                });
            }
        }
    }
}

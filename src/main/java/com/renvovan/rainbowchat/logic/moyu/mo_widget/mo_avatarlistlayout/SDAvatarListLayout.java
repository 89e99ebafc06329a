/*
 * Builds a horizontal row of small avatar ImageViews. Each call clears the row and adds at most
 * MAX_SHOW views through addAvatarView. setAvatarListListener fills the slots from resource ids as
 * placeholders; setAvatarList later replaces them with images loaded through Picasso, falling back
 * to a given drawable.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_avatarlistlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoLikeAvatar;
import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 横排的一行小圆头像（动态详情里点赞的人），最多显示{@link #MAX_SHOW}个。
 */
public class SDAvatarListLayout extends LinearLayout {

    /** 最多显示的头像数，更多时由调用方显示省略号 */
    private static final int MAX_SHOW = 10;

    public SDAvatarListLayout(Context context) {
        this(context, null);
    }

    public SDAvatarListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 先按点赞数显示占位头像（点赞列表取回前）
     *
     * @param avatarResIds 每个位置显示的图片资源
     */
    public void setAvatarListListener(List<Integer> avatarResIds) {
        // Removing the existing views first makes each call replace the row instead of appending
        // to it.
        removeAllViews();
        // The loop stops at whichever limit comes first, so 25 ids still give 10 views and an
        // empty list gives an empty row.
        for (int i = 0; i < avatarResIds.size() && i < MAX_SHOW; i++) {
            ImageView imageView = addAvatarView();
            imageView.setImageResource(avatarResIds.get(i));
        }
    }

    /**
     * 显示点赞用户的头像，没有头像文件的用户和加载失败时显示defaultAvatar
     */
    public void setAvatarList(List<MoLikeAvatar> avatars, Drawable defaultAvatar) {
        removeAllViews();
        for (int i = 0; i < avatars.size() && i < MAX_SHOW; i++) {
            MoLikeAvatar avatar = avatars.get(i);
            ImageView imageView = addAvatarView();
            // The file name only decides whether to load; the URL itself is built from the uid. A
            // name made only of spaces counts as missing.
            if (avatar.getUser_avatar_file_name() == null || avatar.getUser_avatar_file_name().trim().length() == 0) {
                imageView.setImageDrawable(defaultAvatar);
            } else {
                // The fallback drawable is used both while loading and on failure, so a failed
                // load leaves it in place.
                Picasso.get()
                        .load(AvatarHelper.getUserAvatarDownloadURL(getContext(), avatar.getUser_uid()))
                        .transform(new CircleTransform())
                        .placeholder(defaultAvatar)
                        .error(defaultAvatar)
                        .into(imageView);
            }
        }
    }

    private ImageView addAvatarView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each view is 24dp square with a 4dp gap after it. At density 3 that is 72px plus 12px,
        // so ten avatars take 840px.
        int size = MoDisplayUtil.dip2px(getContext(), 24);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = MoDisplayUtil.dip2px(getContext(), 4);
        addView(imageView, params);
        return imageView;
    }
}

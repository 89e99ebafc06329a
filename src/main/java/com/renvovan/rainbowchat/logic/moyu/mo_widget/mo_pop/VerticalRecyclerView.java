/*
 * A RecyclerView fixed to a vertical LinearLayoutManager. The manager is set in the three-argument
 * constructor, which the other two reach by delegation, so every instance lists vertically however
 * it is built. setupDivider adds a divider drawn as a transparent rectangle, which leaves a thin
 * empty gap between rows instead of a visible line.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lxj.xpopup.util.XPopupUtils;
import com.renvovan.rainbowchat.R;

public class VerticalRecyclerView extends RecyclerView {

    public VerticalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Each call adds another decoration, so calling it twice doubles the gap between rows.
     */
    public void setupDivider(Boolean showDivider) {
         /* 添加分割线 */
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.transparent));
        // For a vertical DividerItemDecoration only the drawable's height counts, as the gap
        // between rows. The line is drawn across the list's width, so the 10 px width has no
        // effect.
        drawable.setSize(10, XPopupUtils.dp2px(getContext(), 0.4f));//分割线宽、高度
        divider.setDrawable(drawable);
        addItemDecoration(divider);

    }
}

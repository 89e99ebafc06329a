/*
 * Plain RecyclerView subclass with no added behavior; its two constructors cover creation in code
 * and inflation from XML with attributes.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * “动态”页顶部横向的标签列表。
 */
public class MoRecycleView extends RecyclerView {

    public MoRecycleView(Context context) {
        super(context);
    }

    public MoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An ImageView that remembers its index in its parent layout and holds a grid click listener. The
 * index comes from the two-argument constructor or the setter, and stays 0 otherwise. This class
 * only stores and returns the listener and never calls it.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_imageview;

import android.content.Context;
import android.widget.ImageView;

public class NewImageView extends ImageView {


    private int indexInLayout;//表示该组件在父类中的第几号索引位置

    public OnGridviewClickListener onGridviewClickListener;

    public void setOnGridviewClickListener(OnGridviewClickListener onGridviewClickListener){
        this.onGridviewClickListener=onGridviewClickListener;
    }

    public OnGridviewClickListener getOnGridviewClickListener() {
        return onGridviewClickListener;
    }

    public NewImageView(Context context) {
        super(context);
    }

    public NewImageView(Context context, int indexInLayout) {
        super(context);
        this.indexInLayout = indexInLayout;
    }

    public int getIndexInLayout() {
        return indexInLayout;
    }

    public void setIndexInLayout(int indexInLayout) {
        this.indexInLayout = indexInLayout;
    }
}

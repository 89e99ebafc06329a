/*
 * Turns XPopup's image viewer save button into a delete button. onCreate relabels the button. save
 * then calls the supplied OnImageOperation.onDelete, if there is one, and closes the viewer.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lxj.xpopup.core.ImageViewerPopupView;

public class ImageViewerPopupViewWithDelete extends ImageViewerPopupView {
    private OnImageOperation onImageOperation;

    public ImageViewerPopupViewWithDelete(@NonNull Context context) {
        super(context);
    }

    public ImageViewerPopupViewWithDelete(@NonNull Context context, OnImageOperation onImageOperation) {
        super(context);
        this.onImageOperation=onImageOperation;
    }

    @Override
    public void onCreate() {
        /**
         * 原始保存图片功能变为点击进行删除
         */
        tv_save.setText("删除");
    }

    @Override
    public void save() {
        // With the one-argument constructor there is no listener, so pressing the button only
        // closes the viewer.
        if (onImageOperation!=null){
            System.out.println("??? ");
            onImageOperation.onDelete();
        }else {
            System.out.println("!!!999");
        }
        dismiss();
    }
}

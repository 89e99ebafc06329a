/*
 * A horizontal XPopup attach popup built from custom_attach_popup. Once it is created, a click on
 * its tv_zan view runs the listener given to the constructor and then closes the popup.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lxj.xpopup.core.HorizontalAttachPopupView;
import com.renvovan.rainbowchat.R;

public class CustomAttachPopup extends HorizontalAttachPopupView {
    private Context context;
    private com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.OnClickListener onClickListener;
    public CustomAttachPopup(@NonNull Context context, com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop.OnClickListener onClickListener) {
        super(context);
        this.context=context;
        this.onClickListener=onClickListener;
    }

    //指定布局
    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_attach_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the popup still closes.
                if (onClickListener!=null){
                    onClickListener.onClickEvent();
                }
                // Dismissing after the callback lets the listener run while the popup is still
                // showing.
                dismiss();
            }
        });
    }
}

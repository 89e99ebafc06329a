/*
 * Clickable text span that draws as gray text with no underline and passes taps to an optional
 * listener; callers set a pressed flag that is read when the span is redrawn.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * @desc : 展开类
 */
public class ShowAllSpan extends ClickableSpan {
    private boolean isPressed=false;
    private OnAllSpanClickListener clickListener;
    private Context context;

    public ShowAllSpan(Context context, OnAllSpanClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        // Without a listener, a tap does nothing.
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (isPressed) {
            ds.bgColor =context.getResources().getColor(android.R.color.transparent);
        }else {
            ds.bgColor =context.getResources().getColor(android.R.color.transparent);
        }
        // The base ClickableSpan styling is not called, so its link colour and underline are
        // replaced by dark gray with no underline.
        ds.setColor(context.getResources().getColor(android.R.color.darker_gray));
        ds.setUnderlineText(false);
    }

    public interface OnAllSpanClickListener {
        void onClick(View view);
    }
}

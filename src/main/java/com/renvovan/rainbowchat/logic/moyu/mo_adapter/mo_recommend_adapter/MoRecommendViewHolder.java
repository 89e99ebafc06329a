/*
 * Row holder for the recommend lists that wraps the inherited view lookup with helpers for image
 * resources, pixel sizes and a collapsible body text. setShowAllText sets the full text right
 * away. Then, in a posted callback that runs after layout has counted the lines, it cuts the text
 * to maxLine lines and ends it with the "...全文" marker, whose last two characters are greyed by
 * ShowAllSpan. The context kept at construction is used only to build that span.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_recommend_adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text.OnTextViewClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text.PaintUtil;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text.ShowAllSpan;

/**
 * 推荐、动态、遇见列表的条目holder：子控件按id缓存，另有设置文字、图片和尺寸的便捷方法。
 */
public class MoRecommendViewHolder extends MoCommonViewHolder {

    // 超出行数时末尾显示的文字，“全文”两字为灰色
    private static final String SHOW_ALL = "...全文";

    private Context mContext;

    public MoRecommendViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static MoRecommendViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new MoRecommendViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }

    /**
     * 设置图片控件的宽高（像素）
     */
    public void setImageSize(int viewId, int width, int height) {
        ImageView iv = getView(viewId);
        setSize(iv, width, height);
    }

    /**
     * 设置AppCompatImageView图标的宽高（像素）
     */
    public void setAppCompatImageSize(int viewId, int width, int height) {
        AppCompatImageView iv = getView(viewId);
        setSize(iv, width, height);
    }

    /**
     * Changes the view's existing layout params in place and sets them back so a relayout is
     * requested. The view must already have params, as any view inflated with a parent does.
     */
    private void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 显示正文：超过maxLine行时截到maxLine行，末尾换成“...全文”。点击正文回调listener。
     * 行数要等排版后才知道，所以截断放在post里做。
     */
    public void setShowAllText(int viewId, final String text, final int maxLine, final OnTextViewClickListener listener) {
        final TextView tv = getView(viewId);
        // The click listener is attached before the null check, so taps still reach listener even
        // when text is null and the view is blanked.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        if (text == null) {
            tv.setText("");
            return;
        }
        tv.setText(text);
        tv.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = tv.getLayout();
                // 还没排版、没超出行数，或者条目已被复用显示别的正文，都不处理
                if (layout == null || layout.getLineCount() <= maxLine || !text.equals(tv.getText().toString())) {
                    return;
                }
                // maxLine counts from 1, so the last kept line is index maxLine-1 and maxLine must
                // be at least 1. Example: with maxLine 3 on a 5-line layout, the third line's
                // range is taken, everything before it is kept untouched, and only that line is
                // shortened.
                int lineStart = layout.getLineStart(maxLine - 1);
                int lineEnd = layout.getLineEnd(maxLine - 1);
                String lastLine = text.substring(lineStart, lineEnd).replace("\n", "");
                int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                // 从最后一行末尾逐字去掉，直到放得下“...全文”
                while (lastLine.length() > 0 && PaintUtil.getTheTextNeedWidth(tv.getPaint(), lastLine + SHOW_ALL) > width) {
                    lastLine = lastLine.substring(0, lastLine.length() - 1);
                }
                SpannableString shown = new SpannableString(text.substring(0, lineStart) + lastLine + SHOW_ALL);
                // 只用来把“全文”画成灰色，点击由整段正文的点击处理
                shown.setSpan(new ShowAllSpan(mContext, null), shown.length() - 2, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(shown);
            }
        });
    }
}

/*
 * Search title bar that inflates its layout into itself, sets the cancel label from a string
 * resource, and exposes the edit field and cancel text to callers.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 搜索标题栏
 *
 */
public class MoInputTitleBar extends LinearLayout {
    private EditText searchEdit;
    private TextView cancelText;
    /**
     * The only constructor is the one that takes XML attributes, so the bar is built from layouts.
     */
    public MoInputTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching the inflated views to this layout is what lets the following findViewById
        // calls find the children.
        LayoutInflater.from(getContext()).inflate(R.layout.mo_widget_search_title_bar, this, true);
        cancelText = findViewById(R.id.cancel_tx);
        cancelText.setText(context.getString(R.string.cancel));
        searchEdit = findViewById(R.id.search_edit);
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    /**
     * The setters only replace the stored reference; the inflated view stays in the layout.
     */
    public void setSearchEdit(EditText searchEdit) {
        this.searchEdit = searchEdit;
    }

    public TextView getCancelText() {
        return cancelText;
    }

    public void setCancelText(TextView cancelText) {
        this.cancelText = cancelText;
    }
}

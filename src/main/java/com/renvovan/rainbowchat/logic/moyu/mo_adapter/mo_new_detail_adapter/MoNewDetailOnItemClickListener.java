/*
 * Item tap callbacks for the detail list, each given the parent, the holder, the tapped view and
 * the adapter position; the long-press one returns whether it handled the press.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_new_detail_adapter;

import android.view.View;
import android.view.ViewGroup;

public interface MoNewDetailOnItemClickListener {

    void onItemClick(ViewGroup parent, MoNewDetailViewHolder holder, View view, int position);

    /**
     * 返回true表示长按已处理。
     */
    boolean onItemLongClick(ViewGroup parent, MoNewDetailViewHolder holder, View view, int position);
}

/*
 * Callbacks a meet-card adapter fires on tap and long press, passing the RecyclerView, the touched
 * view and the card's bound item.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_meet_adapter;

import android.view.View;
import android.view.ViewGroup;

public interface MoMeetOnItemClickListener<T> {

    void onItemClick(ViewGroup parent, View view, T item);

    /**
     * 返回true表示长按已处理。
     */
    boolean onItemLongClick(ViewGroup parent, View view, T item);
}

/*
 * Callbacks the common adapters invoke for item clicks; the long-click result decides whether the
 * click is consumed.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter;

import android.view.View;
import android.view.ViewGroup;

public interface MoCommonOnItemClickListener {

    void onItemClick(ViewGroup viewGroup, MoCommonViewHolder moCommonViewHolder, View v, int position);

    boolean onItemLongClick(ViewGroup viewGroup, View v, int position);

}

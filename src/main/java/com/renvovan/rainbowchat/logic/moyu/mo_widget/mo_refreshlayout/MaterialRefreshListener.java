package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout;

/**
 * 下拉刷新、上拉加载更多的回调。处理完后须调用MaterialRefreshLayout的
 * finishRefresh()或finishRefreshLoadMore()收起提示。
 */
public abstract class MaterialRefreshListener {

    /**
     * 下拉刷新
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * 上拉加载更多
     */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}

/*
 * Frame layout that turns over-scroll of its first child into pull-to-refresh at the top and
 * pull-to-load-more at the bottom. A small state machine (idle, pulling down, refreshing, pulling
 * up, loading more) is driven by touch: onInterceptTouchEvent and onTouchEvent hand moves to
 * startPull, which enters a pull state only at the content's scroll limit. On release the layout
 * either commits to a busy state and calls the listener, or animates back. Every visual change
 * goes through setOffset, either straight from the finger or from a short ValueAnimator. The
 * finish methods post to the UI thread and return to idle only from the matching busy state.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.moyu.mo_util.MoDisplayUtil;

/**
 * 下拉刷新、上拉加载更多的容器，包着一个可滚动的内容控件（如RecyclerView）。
 * <p>
 * 内容滚到顶后继续往下拉，顶部露出提示，拉过提示的高度再松手即开始刷新（回调onRefresh）；
 * 内容滚到底后继续往上拉，同样松手后开始加载更多（回调onRefreshLoadMore）。
 * 刷新/加载期间提示一直显示，直到调用finishRefresh()/finishRefreshLoadMore()。
 */
public class MaterialRefreshLayout extends FrameLayout {

    /**
     * Pull states; startPull starts a pull only from STATE_IDLE, so new gestures are ignored while
     * refreshing or loading more.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_PULL_UP = 3;
    private static final int STATE_LOADING_MORE = 4;

    private View mContent;
    private LinearLayout mHeader;
    private LinearLayout mFooter;
    /**
     * Height of each indicator bar in pixels; it is also the release threshold and the offset held
     * while busy.
     */
    private int mIndicatorHeight;
    private int mTouchSlop;

    private int mState = STATE_IDLE;
    // 内容的位移：正数为下拉，负数为上拉
    private float mOffset;
    /**
     * Down coordinates that startPull uses to measure the drag against the touch slop.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Last y position, which onTouchEvent uses to turn each move into a delta.
     */
    private float mLastY;
    /**
     * Only one animation runs at a time; starting a new one or starting a pull cancels the old
     * one.
     */
    private ValueAnimator mAnimator;
    private MaterialRefreshListener mListener;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 56 dp in pixels, for example 168 px at density 3.0.
        mIndicatorHeight = MoDisplayUtil.dip2px(context, 56);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child from XML; the indicators are added after it, so
        // index 0 stays the content.
        mContent = getChildAt(0);
        mHeader = addIndicator(Gravity.TOP);
        mFooter = addIndicator(Gravity.BOTTOM);
        // Offset 0 pushes the header up and the footer down by a full bar height, just outside the
        // layout.
        setOffset(0);
    }

    /**
     * 提示条：转圈（刷新/加载中才显示）+ 文字。放在内容的上方/下方，平时在控件范围外看不到。
     */
    private LinearLayout addIndicator(int gravity) {
        LinearLayout indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        // Child 0 is the spinner and child 1 is the text; setIndicator relies on this order.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        indicator.addView(progressBar);
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFF888888);
        textView.setTextSize(14);
        textView.setPadding(MoDisplayUtil.dip2px(getContext(), 8), 0, 0, 0);
        indicator.addView(textView);
        // Gravity pins the header to the top edge and the footer to the bottom edge before any
        // translation.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight, gravity));
        return indicator;
    }

    private void setIndicator(LinearLayout indicator, String text, boolean loading) {
        indicator.getChildAt(0).setVisibility(loading ? VISIBLE : GONE);
        ((TextView) indicator.getChildAt(1)).setText(text);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener materialRefreshListener) {
        mListener = materialRefreshListener;
    }

    /**
     * 下拉刷新完成，收起顶部提示（可在任意线程调用）
     */
    public void finishRefresh() {
        // Posting makes the state check and animation run on the UI thread; if the state is no
        // longer REFRESHING (already finished, or a load-more is running), the call does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    mState = STATE_IDLE;
                    animateOffsetTo(0);
                }
            }
        });
    }

    /**
     * 同{@link #finishRefresh()}
     */
    public void finishRefreshing() {
        finishRefresh();
    }

    /**
     * 加载更多完成，收起底部提示（可在任意线程调用）
     */
    public void finishRefreshLoadMore() {
        // Same as finishRefresh, but it only leaves STATE_LOADING_MORE.
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_LOADING_MORE) {
                    mState = STATE_IDLE;
                    animateOffsetTo(0);
                }
            }
        });
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 内容控件拖动时会要求不拦截；这里不接受，内容滚到顶/底后才能接着拉出提示。
        // 外层（如ViewPager）照常转告。
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a move hands the rest of the gesture to onTouchEvent, which moves the
        // content from then on.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Claiming DOWN keeps moves coming here when no child consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_PULL_DOWN && mState != STATE_PULL_UP) {
                    // Not yet pulling: try to start a pull and still consume the move; startPull
                    // resets mLastY, so the next move is measured from here.
                    startPull(ev);
                    return true;
                }
                // 跟手一半的距离，最多拉出两个提示条的高度
                float offset = mOffset + (ev.getY() - mLastY) / 2;
                mLastY = ev.getY();
                if (mState == STATE_PULL_DOWN) {
                    // Clamped to [0, 2 × bar height]; with a 168 px bar, crossing the 168 px
                    // threshold takes about 336 px of finger travel, and the offset stops at 336.
                    setOffset(Math.min(Math.max(offset, 0), mIndicatorHeight * 2));
                    setIndicator(mHeader, mOffset >= mIndicatorHeight ? "释放立即刷新" : "下拉刷新", false);
                } else {
                    // Mirror of the pull-down case, with negative offsets in [-2 × bar height, 0].
                    setOffset(Math.max(Math.min(offset, 0), -mIndicatorHeight * 2));
                    setIndicator(mFooter, -mOffset >= mIndicatorHeight ? "释放加载更多" : "上拉加载更多", false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like release, so an interrupted pull that has passed the threshold
            // still starts a refresh.
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULL_DOWN) {
                    if (mOffset >= mIndicatorHeight) {
                        mState = STATE_REFRESHING;
                        setIndicator(mHeader, "正在刷新...", true);
                        // Settles with the header fully shown, then calls the listener; mListener
                        // is non-null here because startPull refuses to start a pull without it.
                        animateOffsetTo(mIndicatorHeight);
                        mListener.onRefresh(this);
                    } else {
                        mState = STATE_IDLE;
                        animateOffsetTo(0);
                    }
                } else if (mState == STATE_PULL_UP) {
                    if (-mOffset >= mIndicatorHeight) {
                        mState = STATE_LOADING_MORE;
                        setIndicator(mFooter, "正在加载...", true);
                        animateOffsetTo(-mIndicatorHeight);
                        mListener.onRefreshLoadMore(this);
                    } else {
                        mState = STATE_IDLE;
                        animateOffsetTo(0);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * 竖直拖动超过触摸阈值、且内容已滚到顶（往下拉）或到底（往上拉）时开始拉出提示。
     * 没有设置回调、或正在刷新/加载时不处理。
     *
     * @return 是否开始拉
     */
    private boolean startPull(MotionEvent ev) {
        if (mListener == null || mContent == null || mState != STATE_IDLE) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The drag must pass the slop and be more vertical than horizontal; for example, dx 30
        // with dy 20 is ignored even when above the slop.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // canScrollVertically(-1) returning false means the content is already at its top;
        // canScrollVertically(1) returning false means it is at its bottom.
        if (dy > 0 && !mContent.canScrollVertically(-1)) {
            mState = STATE_PULL_DOWN;
        } else if (dy < 0 && !mContent.canScrollVertically(1)) {
            mState = STATE_PULL_UP;
        } else {
            return false;
        }
        if (mAnimator != null) {
            // Cancelling a settle animation stops it from overwriting the finger's offset; the
            // pull continues from wherever mOffset stopped.
            mAnimator.cancel();
        }
        // Measuring deltas from this point keeps the slop distance out of the offset.
        mLastY = ev.getY();
        return true;
    }

    private void animateOffsetTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, so an interrupted animation or pull continues without a
        // jump.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * 移动内容，顶部/底部提示条跟着内容的边缘走
     */
    private void setOffset(float offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        // When the offset equals the bar height, the header sits at translation 0 and is fully
        // visible; the footer mirrors this at minus the bar height.
        mHeader.setTranslationY(offset - mIndicatorHeight);
        mFooter.setTranslationY(offset + mIndicatorHeight);
    }
}

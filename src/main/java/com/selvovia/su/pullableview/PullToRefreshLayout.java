/*
 * Moves a header, the content and a footer together by pullY, which is changed by touch moves in
 * dispatchTouchEvent. On release, a pull longer than space sets busy, pins the header or footer in
 * view, and calls the listener. The caller must then call refreshFinish or loadmoreFinish to clear
 * busy, because no new pull starts while it is set. setItemSize and setResultSize decide whether a
 * pull up may load more.
 */
package com.selvovia.su.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 包住一个 Pullable 子 View: 它到顶时下拉刷新, 到底时上拉加载更多(全部加载完后不再加载).
 * 拉动距离是手指移动的一半, 超过头/脚的高度松手才触发.
 */
public class PullToRefreshLayout extends ViewGroup {
    private TextView header, footer;
    private View content;
    private OnRefreshListener listener;
    // 内容下移(大于 0, 下拉)或上移(小于 0, 上拉)的距离
    private float pullY, lastY;
    /**
     * space is both the height of the header and footer and the release threshold: 50dp, so 100px
     * at a density of 2.
     */
    private int space;
    // 正在刷新或加载
    private boolean busy;
    private int itemSize, resultSize;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The density is read here, so space is fixed when the view is built.
        space = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("没有更多了");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is read before the header and footer are added, so it must be the only child
        // given in the XML, and it must implement Pullable, since dispatchTouchEvent casts it.
        content = getChildAt(0);
        addView(header, LayoutParams.MATCH_PARENT, space);
        addView(footer, LayoutParams.MATCH_PARENT, space);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger movement means a pull of 100px needs a 200px drag.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Once pullY is above 0, moves keep changing it even if the content could no
                // longer pull. Math.max stops at 0, so dragging back up ends the pull and does not
                // turn it into a pull up in the same move.
                if (!busy && (pullY > 0 || pullY == 0 && dy > 0 && ((Pullable) content).canPullDown())) {
                    pullY = Math.max(0, pullY + dy);
                    requestLayout();
                } else if (!busy && (pullY < 0 || pullY == 0 && dy < 0 && ((Pullable) content).canPullUp())) {
                    pullY = Math.min(0, pullY + dy);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!busy) {
                    // For example, with space = 100, a release at pullY = 130 refreshes and pins
                    // the header at 100. A release at pullY = -120 loads more only if resultSize <
                    // itemSize; otherwise it springs back to 0.
                    if (pullY >= space) {
                        busy = true;
                        pullY = space;
                        header.setText("正在刷新...");
                        listener.onRefresh(this);
                    } else if (pullY <= -space && resultSize < itemSize) {
                        busy = true;
                        pullY = -space;
                        footer.setText("正在加载...");
                        listener.onLoadMore(this);
                    } else {
                        pullY = 0;
                    }
                    requestLayout();
                }
                break;
        }
        // Events are still passed to the children, so the content keeps getting touches while it
        // is being pulled.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The children are measured with the parent's own specs; the header and footer keep the
        // height of space set by their LayoutParams in addView.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = (int) pullY;
        int bottom = y + content.getMeasuredHeight();
        // At pullY = 0 the header sits just above the top edge and the footer just below the
        // content, both off screen; a positive y brings the header into view, and a negative y
        // brings the footer up.
        header.layout(0, y - space, getWidth(), y);
        content.layout(0, y, getWidth(), bottom);
        footer.layout(0, bottom, getWidth(), bottom + space);
    }

    /**
     * @param refreshResult 0 成功, 1 失败
     */
    public void refreshFinish(int refreshResult) {
        busy = false;
        pullY = 0;
        header.setText("下拉刷新");
        requestLayout();
    }

    public void loadmoreFinish(int refreshResult) {
        // busy must be cleared before setFooter, because setFooter leaves the "正在加载..." text in
        // place while busy is true.
        busy = false;
        pullY = 0;
        setFooter();
        requestLayout();
    }

    /**
     * 数据总数
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        setFooter();
    }

    /**
     * 已加载的条数
     */
    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
        setFooter();
    }

    /**
     * For example, with itemSize 20 and resultSize 10, this shows "上拉加载更多", and at 20 of 20 it
     * shows "没有更多了".
     */
    private void setFooter() {
        if (!busy) {
            footer.setText(resultSize < itemSize ? "上拉加载更多" : "没有更多了");
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}

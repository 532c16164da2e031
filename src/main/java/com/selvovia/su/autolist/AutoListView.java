/*
 * A ListView whose plain TextView header and footer show refresh and load state through their
 * height and text. dispatchTouchEvent follows a pull that starts at the top and calls onRefresh
 * once the drag passes the threshold. onScrollStateChanged calls onLoad when scrolling stops on
 * the footer. The refreshing and loading flags stay set until the caller calls onRefreshComplete
 * or onLoadComplete, and setPageSize and setResultSize decide the footer text.
 */
package com.selvovia.su.autolist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底自动加载的列表. 位置 0 是刷新头, 数据之后是加载脚, 所以数据下标是位置减 1.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    private TextView header, footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    /**
     * Each flag stops the other action from starting, so a refresh and a load never run at the
     * same time.
     */
    private boolean refreshing, loading;
    private int pageSize, resultSize;
    // 下拉超过 space 后松手才刷新; startY 小于 0 表示这次触摸不是在顶部开始的
    private int space;
    private float startY = -1;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels, e.g. 100 px at density 2.0; it is also the footer height and the
        // header's fully open height.
        space = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts collapsed, and a drag then sets its height.
        header.setHeight(0);
        header.setText("下拉刷新");
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setHeight(space);
        footer.setText("暂无数据");
        addHeaderView(header);
        addFooterView(footer);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only when the first row is showing and nothing is running; -1
                // turns off the MOVE and UP branches for this gesture.
                startY = getFirstVisiblePosition() == 0 && !refreshing && !loading ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0) {
                    // The header follows the drag clamped to 0..space, e.g. a 70 px drag with
                    // space 100 gives 70, and an upward drag gives 0.
                    header.setHeight(Math.max(0, Math.min((int) (ev.getY() - startY), space)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never refreshes; only an UP more than space below the start does.
                if (startY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - startY > space) {
                    refreshing = true;
                    header.setHeight(space);
                    header.setText("正在刷新...");
                    onRefreshListener.onRefresh();
                } else if (!refreshing) {
                    // While a refresh runs, the header stays open until onRefreshComplete.
                    header.setHeight(0);
                }
                startY = -1;
                break;
        }
        // The event still reaches ListView, so normal scrolling goes on during a pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在最后一行(加载脚)且还有没加载的数据时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && !refreshing && !loading && resultSize < pageSize) {
            // resultSize < pageSize means rows remain, e.g. 20 of 35 loaded; the flag blocks a
            // second load until onLoadComplete.
            loading = true;
            footer.setText("正在加载...");
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setHeight(0);
        header.setText("下拉刷新");
    }

    public void onLoadComplete() {
        loading = false;
        setFooter();
    }

    /**
     * 数据总数
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        setFooter();
    }

    /**
     * 已加载的条数
     */
    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
        setFooter();
    }

    private void setFooter() {
        if (!loading) {
            // While loading, the text set in onScrollStateChanged stays; otherwise, e.g. 0 of 35
            // gives 暂无数据, 20 of 35 gives 加载更多, and 35 of 35 gives 没有更多了.
            footer.setText(resultSize == 0 ? "暂无数据" : resultSize < pageSize ? "加载更多" : "没有更多了");
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}

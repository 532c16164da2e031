/*
 * Reports to PullToRefreshLayout whether the grid is scrolled fully to its top or bottom, so the
 * layout knows when a pull may start.
 */
package com.selvovia.su.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * An empty grid allows both directions, and checking getCount first keeps getChildAt from being
 * called when there are no children.
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // 没有数据, 或第一项完全露出
        return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        // 没有数据, 或最后一项完全露出
        return getCount() == 0 || getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }
}

/*
 * Makes a ListView measure itself as tall as all of its rows together, so that a parent which
 * scrolls can show every row.
 */
package com.selvovia.su.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在别的列表或滚动页里的列表: 按全部内容的高度测量, 自己不滚动.
 */
public class orderListView extends ListView {

    public orderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the size bits of a MeasureSpec,
        // and AT_MOST then makes ListView add up the height of every row rather than filling a
        // fixed height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

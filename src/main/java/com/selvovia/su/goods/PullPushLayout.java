/*
 * ScrollView that reports each scroll change to one listener: first an alpha worked out from the
 * vertical offset, then a direction callback with the old and new offsets. A listener must be set
 * before the view scrolls.
 */
package com.selvovia.su.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情页的滚动容器: 滚动时报告透明度(在顶部为 0, 滚过 300px 后为 255)和滚动方向.
 */
public class PullPushLayout extends ScrollView {
    private OnTouchEventMoveListenre onTouchEventMoveListenre;

    public PullPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventMoveListenre(OnTouchEventMoveListenre onTouchEventMoveListenre) {
        this.onTouchEventMoveListenre = onTouchEventMoveListenre;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Alpha rises linearly and then caps, e.g. t 150 gives 150 * 255 / 300 = 127 (integer
        // division) and t 450 gives 255.
        onTouchEventMoveListenre.onSlide(Math.min(t, 300) * 255 / 300);
        // 页面回到上方(手指下滑)为 Dwon, 页面往下翻(手指上滑)为 Up
        if (t < oldt) {
            onTouchEventMoveListenre.onSlideDwon(oldt, t);
        } else if (t > oldt) {
            // When t equals oldt, neither direction callback runs and only onSlide is called.
            onTouchEventMoveListenre.onSlideUp(oldt, t);
        }
    }

    public interface OnTouchEventMoveListenre {
        void onSlide(int alpha);

        void onSlideDwon(int oldt, int t);

        void onSlideUp(int oldt, int t);
    }
}

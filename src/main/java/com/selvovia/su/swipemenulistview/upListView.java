/*
 * Lets a list row be dragged left to reveal a row of menu buttons drawn beside it.
 * dispatchTouchEvent records the touched position on DOWN. On MOVE it decides whether the gesture
 * is a horizontal left swipe, builds the menu through the creator and shifts the row by
 * translationX. On UP it snaps the row fully open or closed. dispatchDraw paints each item's
 * background and centred title into the gap the shifted row leaves. While a row is open, the next
 * gesture is consumed: its UP closes the row and, if it lands on an item, reports that item via
 * menuIndex.
 */
package com.selvovia.su.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.selvovia.su.autolist.AutoListView;

/**
 * 可左滑出菜单的 AutoListView. 左滑的行跟着手指移动, 菜单画在它右边; 滑过菜单一半宽度松手就停在打开.
 * 打开时下一次点击如落在菜单项上就回调 onMenuItemClick(数据下标, 菜单, 菜单项下标), 并收起菜单.
 */
public class upListView extends AutoListView {
    /**
     * Asked for a fresh SwipeMenu each time a swipe starts, so it must be set before the user
     * swipes a row.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenu menu;
    // 正在滑动或已打开的行和它在列表中的位置
    private View swipeView;
    /**
     * menuWidth is the sum of the current menu's item widths, which is the farthest the row may
     * move left; touchSlop is the system's scaled slop.
     */
    private int swipePosition, menuWidth, touchSlop;
    private float downX, downY;
    /**
     * swiping holds from the MOVE that starts a swipe until its UP or CANCEL; open holds while a
     * row rests at -menuWidth.
     */
    private boolean swiping, open;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public upListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        if (open) {
            // 有一行打开时, 这次触摸只用来点菜单或收起它
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                open = false;
                swipeView.setTranslationX(0);
                invalidate();
                // menuIndex tests against the menu's open position (the row's layout right edge
                // minus menuWidth), which is where it was drawn, so resetting the translation
                // first does not move the hit area.
                int index = menuIndex(x, y);
                if (index >= 0) {
                    // pointToPosition counts header views, so they are subtracted to give the data
                    // index; with one header, list position 3 reports index 2.
                    onMenuItemClickListener.onMenuItemClick(swipePosition - getHeaderViewsCount(), menu, index);
                }
            }
            // Every event of this gesture is swallowed, so the list neither scrolls nor clicks
            // while the row closes.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Can be INVALID_POSITION (-1) when the touch misses every row; canSwipe then
                // rejects it because the data index is negative.
                swipePosition = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts only once the finger has moved left by more than the slop and by
                // more than it moved vertically. With a slop of 16, 20 left and 10 down starts it,
                // while 20 left and 25 down leaves the gesture to the list.
                if (!swiping && downX - x > touchSlop && downX - x > Math.abs(y - downY) && canSwipe()) {
                    swiping = true;
                    // getChildAt counts only views on screen, so the position is made relative to
                    // the first visible one.
                    swipeView = getChildAt(swipePosition - getFirstVisiblePosition());
                    menu = new SwipeMenu();
                    menuCreator.create(menu);
                    menuWidth = 0;
                    for (SwipeMenuItem item : menu.getMenuItems()) {
                        menuWidth += item.getWidth();
                    }
                    // 列表本身不再处理这次触摸(不滚动, 不算点击)
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamps the offset to [-menuWidth, 0]: moving right of the down point keeps
                    // it at 0, and with a 240-wide menu a drag of -300 stops at -240.
                    swipeView.setTranslationX(Math.max(-menuWidth, Math.min(0, x - downX)));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half the menu it opens: with menuWidth 240, releasing at -130 opens and
                    // releasing at -100 closes.
                    open = swipeView.getTranslationX() < -menuWidth / 2;
                    swipeView.setTranslationX(open ? -menuWidth : 0);
                    invalidate();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canSwipe() {
        int p = swipePosition - getHeaderViewsCount();
        // Unwraps the header wrapper so that the data index p lines up with the data adapter's
        // positions.
        ListAdapter adapter = ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
        // Headers, footers and gaps fall outside 0..count-1 and cannot swipe; an adapter that is
        // not a BaseSwipListAdapter allows every data row.
        return p >= 0 && p < adapter.getCount() && (!(adapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(p));
    }

    private int menuIndex(float x, float y) {
        // Items run left to right from the open menu's left edge, each covering [left, left+width)
        // within the row's height. With a right edge of 1080 and widths 120 and 120, item 0 covers
        // 840–960 and item 1 covers 960–1080; anything else gives -1.
        int left = swipeView.getRight() - menuWidth;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            int right = left + menu.getMenuItems().get(i).getWidth();
            if (y >= swipeView.getTop() && y < swipeView.getBottom() && x >= left && x < right) {
                return i;
            }
            left = right;
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children and starting at the row's translated right edge, so the menu
        // slides in with the finger; a closed row (translation 0) draws nothing.
        if (swipeView != null && swipeView.getTranslationX() != 0) {
            int left = swipeView.getRight() + (int) swipeView.getTranslationX();
            for (SwipeMenuItem item : menu.getMenuItems()) {
                item.getBackground().setBounds(left, swipeView.getTop(), left + item.getWidth(), swipeView.getBottom());
                item.getBackground().draw(canvas);
                paint.setColor(item.getTitleColor());
                // The title size is given in sp and converted to pixels for the current display.
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize(),
                        getResources().getDisplayMetrics()));
                // x centres the text in the item's width; the baseline is the row's middle minus
                // (ascent+descent)/2, and since ascent is negative this centres the glyphs
                // vertically.
                canvas.drawText(item.getTitle(), left + (item.getWidth() - paint.measureText(item.getTitle())) / 2,
                        (swipeView.getTop() + swipeView.getBottom() - paint.ascent() - paint.descent()) / 2, paint);
                left += item.getWidth();
            }
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the data index without headers, and index is the item's order in the menu;
         * the returned boolean is not read here.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}

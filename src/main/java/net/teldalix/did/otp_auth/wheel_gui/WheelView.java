/*
 * The wheel keeps an integer current item and a float scrollOffset, and onDraw centres the
 * position currentItem + scrollOffset. An animated change therefore sets the item at once and
 * offsets the drawing by the distance, and a ValueAnimator then runs the offset to 0. The adapter
 * supplies the item count, the item size used by onMeasure and the drawing of each number.
 * setViewAdapter must be called before setCurrentItem, which reads the adapter's count.
 */
package net.teldalix.did.otp_auth.wheel_gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Interpolator;

import net.teldalix.did.otp_auth.wheel_gui.adapter.TokenWheelAdapter;

/**
 * A vertical wheel showing visibleItems items of its adapter around the current item, which sits
 * in the middle. Changing the item with animation scrolls the wheel to it.
 */
public class WheelView extends View {

    private static final int SCROLL_DURATION = 400;

    private TokenWheelAdapter viewAdapter;
    /**
     * Sets both the measured height in items and how many items onDraw shows around the middle.
     */
    private int visibleItems = 1;
    /**
     * When true, indices wrap modulo the item count in both setCurrentItem and onDraw.
     */
    private boolean cyclic;
    private Interpolator interpolator;
    private int currentItem;
    /**
     * Items between the current item and the one drawn in the middle; a scroll runs it to 0.
     */
    private float scrollOffset;
    /**
     * The last started animation, kept so that a new change can cancel it.
     */
    private ValueAnimator scroller;

    public WheelView(Context context) {
        super(context);
    }

    public void setViewAdapter(TokenWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Takes the starting item from the adapter, e.g. values 0..9 with current value 7 give
        // item 7.
        currentItem = viewAdapter.getCurrentItem();
        // Layout is requested because the item size sets the measured size, and the view is
        // invalidated to redraw the new numbers.
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index out of range wraps on a cyclic wheel and is ignored otherwise. A cyclic wheel
     * scrolls the shorter way round, e.g. from 9 one step down to 0.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            // The double modulo keeps the result non-negative: with count 10, -1 becomes 9 and 12
            // becomes 2.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        int distance = index - currentItem;
        // E.g. with count 10, going from 1 to 8 turns distance 7 into -3, three steps back across
        // 0.
        if (cyclic && Math.abs(distance) > count / 2) {
            distance -= Integer.signum(distance) * count;
        }
        currentItem = index;
        // Stops the old animation from updating scrollOffset further; the offset it had reached is
        // kept and extended below.
        if (scroller != null) {
            scroller.cancel();
        }
        // Keeps the drawn position unchanged at the switch, e.g. from item 2 with offset 0 to item
        // 5 the offset becomes -3, so item 2 still shows in the middle; without animation the
        // wheel jumps straight to the item.
        scrollOffset = animated ? scrollOffset - distance : 0;
        // Nothing to animate when the offset is 0, e.g. when the same item is set again while the
        // wheel is at rest.
        if (scrollOffset != 0) {
            scroller = ValueAnimator.ofFloat(scrollOffset, 0);
            scroller.setDuration(SCROLL_DURATION);
            scroller.setInterpolator(interpolator);
            scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollOffset = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            scroller.start();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding plus one item's width and visibleItems items' height; padding alone when there
        // is no adapter, and resolveSize then fits the result to the parent's constraints.
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (viewAdapter != null) {
            width += viewAdapter.getItemWidth();
            height += viewAdapter.getItemHeight() * visibleItems;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Item height comes from the actual height, so a view sized taller than it measured
        // spreads the items further apart.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Position (in items) drawn in the middle; items are one item height apart, and those less
        // than half the visible items plus a half away from it show.
        float middle = currentItem + scrollOffset;
        float half = visibleItems / 2f + 0.5f;
        // first and last are the integers strictly inside middle ± half: with 3 visible items and
        // middle 4.25, half is 2 and items 3 to 6 are drawn, the outer two only partly inside the
        // view.
        int first = (int) Math.floor(middle - half) + 1;
        int last = (int) Math.ceil(middle + half) - 1;
        for (int i = first; i <= last; i++) {
            // On a cyclic wheel the item above item 0 of 10 shows 9; otherwise positions outside
            // 0..count-1 are left empty.
            int index = cyclic ? ((i % count) + count) % count : i;
            if (index >= 0 && index < count) {
                viewAdapter.drawItem(canvas, index, centerX, centerY + (i - middle) * itemHeight);
            }
        }
    }
}

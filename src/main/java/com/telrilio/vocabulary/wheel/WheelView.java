/*
 * Draws a vertical picker that stacks adapter item views above and below the current item, shifted
 * by a pixel scroll offset, and moves it by touch drags and flings. A drag feeds scrollBy, which
 * turns the accumulated offset into whole-item steps and updates currentItem. A fling runs the
 * Scroller through animationStep, which also calls scrollBy on each frame. When a gesture ends,
 * justify animates the leftover offset to zero so the wheel rests on an item, and only then are
 * scroll-finished listeners told. Item views are built lazily per index and cached until the
 * adapter reports a change.
 */
package com.telrilio.vocabulary.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.telrilio.vocabulary.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It draws the adapter's item views around the current item, scrolls by
 * dragging or flinging and always settles on an item.
 */
public class WheelView extends View {
    /**
     * Delay between animation frames in milliseconds, which gives about sixty frames a second.
     */
    private static final int FRAME_MS = 16;
    /**
     * Length of the settle animation that removes the leftover offset after a drag or fling.
     */
    private static final int JUSTIFY_MS = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private int itemHeight = 0;
    /**
     * Pixel shift of the drawn items from their resting slots; a positive value moves them down.
     * scrollBy turns whole item heights into index changes, so the offset stays within about half
     * an item.
     */
    private int scrollingOffset = 0;
    /**
     * True from the first scroll-started notification until the matching finished one, so each
     * pair is reported once per gesture.
     */
    private boolean scrollingPerformed = false;
    /**
     * Set while the Scroller runs the settle animation rather than a fling, so animationStep knows
     * which kind of ending it has reached.
     */
    private boolean justifying = false;
    /**
     * Last Scroller y seen by animationStep. Each frame scrolls by the difference, so it is reset
     * to 0 whenever a fling or settle starts from 0.
     */
    private int lastScrollY;
    /** A new adapter shows another value at the current index, so the next change is reported even there. */
    private boolean adapterReplaced = false;

    private Drawable wheelBackground;
    private Drawable centerDrawable;
    private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

    /**
     * Cache of item views keyed by index. On cyclic wheels the keys are wrapped into 0..count-1;
     * on other wheels out-of-range keys can hold the adapter's empty item.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * Parent handed to the adapter when it builds item views. This class never adds the views to
     * it; it measures, lays out and draws them itself in onDraw.
     */
    private final FrameLayout itemsParent;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Any data change or invalidation drops the cached views and item height, so the next layout
     * and draw rebuild them from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    /**
     * One frame of a fling or settle. It advances the Scroller, applies the y change through
     * scrollBy, and reposts itself every FRAME_MS while the Scroller runs. A finished fling hands
     * over to justify; a finished settle zeroes the offset and reports the scroll as finished.
     */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Scroller positions count from 0, so a frame's movement is the new y minus the last
            // one. For example, going from 120 to 150 scrolls the wheel by 30 px.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                scrollBy(delta);
            }
            if (running) {
                postDelayed(this, FRAME_MS);
            } else if (justifying) {
                justifying = false;
                // Forces the offset to exactly zero, whatever the Scroller's last frame left
                // behind.
                scrollingOffset = 0;
                invalidate();
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new FrameLayout(context);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle in progress, so the finger takes over from
                // the current offset. Returning true lets the detector deliver scroll and fling
                // events for this gesture.
                removeCallbacks(animationStep);
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous y minus the new y, so negating it moves the items with
                // the finger: a 12 px drag downward gives distanceY -12 and scrollBy(12).
                scrollBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                int count = getItemsCount();
                int h = getItemHeight();
                // Limits are the total offset that brings item 0 (max) or the last item (min) to
                // the centre, measured from the current offset; cyclic wheels get a huge range
                // instead. For example, item 3, height 50, offset 10 and 10 items give max 150-10
                // = 140 and min -(6*50)-10 = -310.
                int max = cyclic ? Integer.MAX_VALUE / 2 : currentItem * h - scrollingOffset;
                int min = cyclic ? -Integer.MAX_VALUE / 2 : -(count - 1 - currentItem) * h - scrollingOffset;
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
                postDelayed(animationStep, FRAME_MS);
                return true;
            }
        });
        // With long press off, holding the finger still before dragging still produces onScroll
        // events.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[] { start, middle, end };
        invalidate();
    }

    public void setWheelBackground(int resource) {
        wheelBackground = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // This count sets the preferred height in onMeasure (item height times count) and how many
        // neighbours onDraw paints.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Moves the observer from the old adapter to the new one and drops the cached views. It marks
     * the adapter as replaced, so the next changeCurrentItem notifies listeners even at the same
     * index. currentItem is kept as it is, not clamped to the new count.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        adapterReplaced = true;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        resetItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Jumps without animation. Cyclic wheels wrap any index: -1 with 5 items becomes ((-1 % 5)
        // + 5) % 5 = 4. Other wheels ignore an index out of range, and an empty adapter ignores
        // every call.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Dropping the offset puts the chosen item exactly in the centre slot.
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    /**
     * Returns the item view for index, as built by the adapter.
     */
    public View getItemView(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        }
        // On a non-cyclic wheel an out-of-range index skips getItem and takes the adapter's empty
        // item, cached under that key. If both calls give null, nothing is cached and the adapter
        // is asked again next time.
        View view = itemViews.get(index);
        if (view == null) {
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, null, itemsParent);
            }
            if (view == null) {
                view = viewAdapter.getEmptyItem(null, itemsParent);
            }
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void resetItems() {
        itemViews.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Listeners get the old and new index. The same index is silent unless an adapter was just
        // set. The loop runs over a copy, so a listener can add another during the callback.
        if (index == currentItem && !adapterReplaced) {
            return;
        }
        adapterReplaced = false;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        // The scrollingPerformed guard makes repeated drag events report the start only once per
        // gesture.
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Example with h = 50, offset 20 and delta 15: the offset becomes 35, steps = round(0.7) = 1,
     * so item 4 becomes item 3 and the offset becomes 35 - 50 = -15. Pushing the items down
     * therefore lowers the index. An empty adapter ignores the call.
     */
    private void scrollBy(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        scrollingOffset += delta;
        int steps = Math.round(scrollingOffset / (float) h);
        if (steps != 0) {
            int pos = currentItem - steps;
            if (cyclic) {
                pos = ((pos % count) + count) % count;
            } else {
                pos = Math.max(0, Math.min(count - 1, pos));
                // After clamping, steps is recomputed so the offset only loses what the index
                // really moved; at item 0, steps becomes 0 and the extra offset is removed below.
                steps = currentItem - pos;
            }
            scrollingOffset -= steps * h;
            changeCurrentItem(pos);
        }
        // Without wrapping, the wheel can't be pulled below the first item or above the last;
        // offset past either end is dropped.
        if (!cyclic) {
            if (currentItem <= 0 && scrollingOffset > 0) {
                scrollingOffset = 0;
            }
            if (currentItem >= count - 1 && scrollingOffset < 0) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }

    /**
     * Animates the offset back to zero over JUSTIFY_MS. The Scroller's dy is -scrollingOffset, so
     * an offset of 18 px is scrolled away as scrollBy calls adding up to -18. With no offset, the
     * scroll ends at once.
     */
    private void justify() {
        removeCallbacks(animationStep);
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_MS);
        postDelayed(animationStep, FRAME_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still takes the touch, but does nothing with it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps parents such as scroll views from taking over the gesture while the wheel is
            // being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // When the detector does not handle the lift, as when no fling was detected, justify
        // settles the leftover offset. After a fling, animationStep settles it once the fling
        // ends.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Returns the cached height. Otherwise it measures the current item's view at this view's
     * width and falls back to 40 dp when the measured height is zero. onMeasure and onSizeChanged
     * clear the cache.
     */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        View view = getItemsCount() > 0 ? getItemView(currentItem) : null;
        if (view != null) {
            measureItem(view, getWidth() > 0 ? getWidth() : 0);
            itemHeight = view.getMeasuredHeight();
        }
        if (itemHeight <= 0) {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    /**
     * A positive layout height is forced exactly; otherwise the view picks its own height. A width
     * of 0 means unconstrained, which is what onMeasure passes before the width is known.
     */
    private void measureItem(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int desired = getSuggestedMinimumWidth();
            View view = getItemsCount() > 0 ? getItemView(currentItem) : null;
            if (view != null) {
                measureItem(view, 0);
                desired = Math.max(desired, view.getMeasuredWidth());
            }
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(desired, width) : desired;
        }
        // The width may have changed, so the cached item height is cleared and recomputed lazily
        // for the new width.
        itemHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int desired = Math.max(getSuggestedMinimumHeight(), measureItemHeight(width) * visibleItems);
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(desired, height) : desired;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures like getItemHeight does, but at the given width and without touching the cache.
     */
    private int measureItemHeight(int width) {
        View view = getItemsCount() > 0 ? getItemView(currentItem) : null;
        if (view != null) {
            measureItem(view, width);
            if (view.getMeasuredHeight() > 0) {
                return view.getMeasuredHeight();
            }
        }
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width can change how tall wrapped item views measure.
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (wheelBackground != null) {
            wheelBackground.setBounds(0, 0, width, height);
            wheelBackground.draw(canvas);
        }
        int count = getItemsCount();
        int h = getItemHeight();
        int center = height / 2;
        if (count > 0) {
            // Draws one extra item beyond half of visibleItems on each side, so a partly scrolled
            // neighbour is painted as it enters. With 5 visible, half is 3 and i runs from -3 to
            // 3, which is seven slots.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (!cyclic && (index < 0 || index >= count)) {
                    continue;
                }
                View view = getItemView(index);
                if (view == null) {
                    continue;
                }
                measureItem(view, width);
                view.layout(0, 0, width, h);
                canvas.save();
                // Item i sits i item heights away from the centred slot, shifted by the offset.
                // With a height of 400, h 50, i = -1 and offset 10, its top is 200 - 25 - 50 + 10
                // = 135.
                canvas.translate(0, center - h / 2 + i * h + scrollingOffset);
                canvas.clipRect(0, 0, width, h);
                view.draw(canvas);
                canvas.restore();
            }
        }
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center - h / 2, width, center + h / 2);
            centerDrawable.draw(canvas);
        }
        // Each fade covers up to one and a half items from its edge, but never more than half the
        // view.
        int shadow = Math.min(height / 2, (int) (h * 1.5f));
        GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        top.setBounds(0, 0, width, shadow);
        top.draw(canvas);
        GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        bottom.setBounds(0, height - shadow, width, height);
        bottom.draw(canvas);
    }
}

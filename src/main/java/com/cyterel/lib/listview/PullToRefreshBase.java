/*
 * Turns vertical drags into refresh requests. onInterceptTouchEvent takes the gesture over once
 * checkStartDrag sees a move past the touch slop toward an edge the subclass reports as reachable.
 * onTouchEvent then updates the loading layout through onPull, and onRelease decides whether the
 * drag went past the threshold. startRefreshing marks the view busy and posts the listener call to
 * the main thread. All pulls are ignored until onRefreshComplete clears that state. Subclasses
 * supply the view and the two edge tests, and may place the loading layout elsewhere.
 */
package com.cyterel.lib.listview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A layout holding one scrollable view that reports a pull down at its top, or a pull up at its
 * end, to an {@link OnRefreshListener2}. A loading layout shows the pull and refresh state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * This is converted once into pixels in the constructor; at density 2 it becomes 120 px.
     */
    private static final float PULL_THRESHOLD_DP = 60f;

    private final T mRefreshableView;
    private final LoadingLayout mLoadingLayout;
    /**
     * Posting through the main looper runs the listener after the current touch event has been
     * fully handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final float mPullThreshold;

    /**
     * The default allows only pulling down at the top; BOTH also allows pulling up at the end.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    /**
     * True from startRefreshing until onRefreshComplete; while it is set, isPullEnabled is false
     * and touches are not handled.
     */
    private boolean mRefreshing;

    /**
     * Y of the last ACTION_DOWN in this view's coordinates; every distance is measured from it.
     * Example: down at 100 with a 120 px threshold shows release-to-refresh from y 220 on.
     */
    private float mInitialY;
    private boolean mIsBeingDragged;
    /**
     * Set when a drag starts and kept for the rest of the gesture, so moving back past the start
     * does not switch direction.
     */
    private boolean mPullingFromStart;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
                getResources().getDisplayMetrics());
        // This runs inside the base constructor, before any field initializers of the subclass, so
        // overrides must not rely on subclass fields.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingLayout = new LoadingLayout(context);
        // The loading layout is added after the refreshable view so that overrides of
        // addLoadingLayout can use getRefreshableView().
        addLoadingLayout(mLoadingLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Places the loading layout; by default above the refreshable view.
     */
    protected void addLoadingLayout(View loadingLayout) {
        // Index 0 puts it above the refreshable view in this vertical LinearLayout.
        addView(loadingLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Disabling during a drag ends the drag and hides the indicator, unless a refresh is already
     * on screen.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        if (mode == Mode.DISABLED && mIsBeingDragged) {
            mIsBeingDragged = false;
            if (!mRefreshing) {
                mLoadingLayout.reset();
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Starts a refresh as if a pull down had been released, so onPullDownToRefresh is called;
     * nothing happens while a refresh is running.
     */
    public void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefreshing(true);
        }
    }

    /**
     * The listener's owner must call this when its work ends; until then no pull in either
     * direction is accepted.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mLoadingLayout.reset();
    }

    /**
     * The refreshing text is shown in the top loading layout for both directions. The listener is
     * read only when the posted task runs. With no listener, nothing is called, but the view stays
     * in refreshing state until onRefreshComplete.
     */
    private void startRefreshing(final boolean fromStart) {
        mRefreshing = true;
        mLoadingLayout.refreshing();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnRefreshListener2<T> listener = mOnRefreshListener;
                if (listener == null) {
                    return;
                }
                if (fromStart) {
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    listener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private boolean isPullEnabled() {
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    /**
     * Example: with a 16 px slop and down at 100, a move to 110 is ignored. A move to 120 with the
     * list at its top starts a pull down. A pull up needs mode BOTH and does not change the
     * indicator. When the matching edge is not reachable, false is returned and later moves are
     * checked again.
     */
    private boolean checkStartDrag(float y) {
        float dy = y - mInitialY;
        if (Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && isReadyForPullStart()) {
            mIsBeingDragged = true;
            mPullingFromStart = true;
            mLoadingLayout.pullToRefresh();
        } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mIsBeingDragged = true;
            mPullingFromStart = false;
        }
        return mIsBeingDragged;
    }

    private void onPull(float y) {
        // Only pull-downs change the indicator; the text switches back and forth as the distance
        // crosses the threshold.
        if (mPullingFromStart) {
            if (y - mInitialY >= mPullThreshold) {
                mLoadingLayout.releaseToRefresh();
            } else {
                mLoadingLayout.pullToRefresh();
            }
        }
    }

    private void onRelease(float y) {
        mIsBeingDragged = false;
        float distance = y - mInitialY;
        // A pull up measures the distance upward, so it is negated. Example: down at 500 and
        // release at 370 with a 120 px threshold gives 130, which starts a pull-up refresh.
        if (mPullingFromStart && distance >= mPullThreshold) {
            startRefreshing(true);
        } else if (!mPullingFromStart && -distance >= mPullThreshold) {
            startRefreshing(false);
        } else {
            mLoadingLayout.reset();
        }
    }

    /**
     * The down position is recorded here even when a child takes the touch. Returning true once a
     * drag starts makes the framework cancel the child and send the rest of the gesture to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullEnabled()) {
            mIsBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * Returning true on ACTION_DOWN keeps the gesture coming here when no child consumes it, for
     * example over empty space. In that case the drag is started by the ACTION_MOVE check here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullEnabled()) {
            mIsBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || checkStartDrag(ev.getY())) {
                    onPull(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    onRelease(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    mLoadingLayout.reset();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is active.
                return mIsBeingDragged;
        }
    }

    /**
     * Shows the pull state and the last-updated label; collapses to no height while idle.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView mStateText;
        private final TextView mLabelText;
        private final int mPadding;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            // These 8 dp serve as the state text's top padding and as the layout's bottom padding
            // while shown.
            mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            mStateText = new TextView(context);
            mStateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mStateText.setGravity(Gravity.CENTER);
            mStateText.setPadding(0, mPadding, 0, 0);
            addView(mStateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLabelText = new TextView(context);
            mLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mLabelText.setTextColor(Color.GRAY);
            mLabelText.setGravity(Gravity.CENTER);
            addView(mLabelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            reset();
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLabelText.setText(label);
            // While idle, only the text is stored; show() decides its visibility when the
            // indicator appears.
            if (mStateText.getVisibility() == VISIBLE) {
                mLabelText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
            }
        }

        void reset() {
            mStateText.setText("下拉刷新");
            mStateText.setVisibility(GONE);
            mLabelText.setVisibility(GONE);
            // With both texts GONE and no padding, the layout takes no height while idle.
            setPadding(0, 0, 0, 0);
        }

        void pullToRefresh() {
            show("下拉刷新");
        }

        void releaseToRefresh() {
            show("松开刷新");
        }

        void refreshing() {
            show("正在加载...");
        }

        private void show(CharSequence state) {
            mStateText.setText(state);
            mStateText.setVisibility(VISIBLE);
            // The label line appears only when a non-empty label has been set.
            mLabelText.setVisibility(TextUtils.isEmpty(mLabelText.getText()) ? GONE : VISIBLE);
            setPadding(0, 0, 0, mPadding);
        }
    }
}

package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

/**
 * Vertical layout with a hidden header above a scrollable content view that the subclass adds.
 * Dragging down while the content is at its top opens the header; releasing it once it is
 * taller than the threshold shows "Loading…" and calls the OnRefreshListener. Without a
 * listener the content scrolls as usual and cannot be pulled.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    /**
     * Called on the UI thread when a pull is released past the threshold. The header stays on
     * "Loading…" until resetHeader() is called.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * IDLE until a drag opens the header. PULL_TO_REFRESH and RELEASE_TO_REFRESH follow the header
     * height against the threshold. REFRESHING lasts until resetHeader(), and only REFRESHING
     * blocks a new pull.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header grows by half the distance the finger moves. */
    private static final float FRICTION = 2.0f;
    /** Header height, in dp, a pull must reach to refresh on release; also its height while loading. */
    private static final int REFRESH_THRESHOLD_DP = 60;

    private TextView mHeaderView;
    private OnRefreshListener mOnRefreshListener;
    private int mState = STATE_IDLE;
    private int mTouchSlop;
    private int mRefreshThreshold;
    private float mDownX;
    private float mDownY;
    private boolean mIsBeingDragged = false;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold is in pixels. At density 2.0 it is 120 px, so after the slop the finger
        // must travel 240 px, because FRICTION halves the movement.
        mRefreshThreshold = Math.round(REFRESH_THRESHOLD_DP * getResources().getDisplayMetrics().density);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(I18nUtil.getStr(context, R.string.label_widget_pull_to_refresh));
        mHeaderView.setVisibility(View.GONE);
        // Added first, at height 0 and GONE, so it sits above the content the subclass adds after
        // super(). It grows only through its layout params.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * True when the content shows its first row at the top, so a downward drag pulls the header.
     */
    protected abstract boolean isContentAtTop();

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Hides the header and makes the view pullable again; call it when the refresh is done.
     */
    public void resetHeader() {
        mState = STATE_IDLE;
        mIsBeingDragged = false;
        mHeaderView.setText(I18nUtil.getStr(getContext(), R.string.label_widget_pull_to_refresh));
        setHeaderHeight(0);
        mHeaderView.setVisibility(View.GONE);
    }

    private boolean canPull() {
        // Checked on every gesture, so a pull started during loading is ignored. The content must
        // be at its top when the slop is passed, not just at the down event.
        return mOnRefreshListener != null && mState != STATE_REFRESHING && isContentAtTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Each gesture starts undecided; a pull from the last gesture never carries over.
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Checked before the content sees the move, so the pull wins over the list's own
                // scrolling when both pass the touch slop on the same event.
                if (!mIsBeingDragged) {
                    float dy = event.getY() - mDownY;
                    // Only a downward move past the slop and steeper than horizontal starts a
                    // pull. Sideways and upward moves stay with the content.
                    if (dy > mTouchSlop && dy > Math.abs(event.getX() - mDownX) && canPull()) {
                        mIsBeingDragged = true;
                        // Measuring from here makes the header open from 0 instead of jumping by
                        // the slop.
                        mDownY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, which gets ACTION_CANCEL.
        // Later moves then arrive in onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty view.
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning false gives up the whole gesture, so no later move can start a pull.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Keeps the gesture, returning true, while below the slop or not pullable, so
                    // a later move can still start a pull.
                    if (event.getY() - mDownY <= mTouchSlop || !canPull()) {
                        return true;
                    }
                    mIsBeingDragged = true;
                    mDownY = event.getY();
                }
                // Dragging back above the start point clamps to 0 rather than a negative height.
                // For example, 100 px down gives a 50 px header.
                pullTo(Math.round(Math.max(0, event.getY() - mDownY) / FRICTION));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A cancel never refreshes, even past the threshold.
                    if (mState == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        resetHeader();
                    }
                }
                return true;
        }
        return false;
    }

    /** Opens the header to the given height and tells whether releasing now would refresh. */
    private void pullTo(int height) {
        // With a 120 px threshold, 119 px reads "pull" and 120 px reads "release". The text
        // changes only when the state crosses.
        int state = height >= mRefreshThreshold ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
        if (state != mState) {
            mState = state;
            mHeaderView.setText(I18nUtil.getStr(getContext(), state == STATE_RELEASE_TO_REFRESH
                    ? R.string.label_widget_release_to_refresh : R.string.label_widget_pull_to_refresh));
        }
        mHeaderView.setVisibility(View.VISIBLE);
        setHeaderHeight(height);
    }

    private void startRefreshing() {
        mState = STATE_REFRESHING;
        mHeaderView.setText(I18nUtil.getStr(getContext(), R.string.label_widget_refreshing));
        // While loading, the header holds at threshold height, however far it was pulled.
        setHeaderHeight(mRefreshThreshold);
        // The state is set first, so the listener may call resetHeader() before returning.
        mOnRefreshListener.onRefresh();
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        // Setting the params again requests a new layout; changing lp.height alone does not.
        mHeaderView.setLayoutParams(lp);
    }
}

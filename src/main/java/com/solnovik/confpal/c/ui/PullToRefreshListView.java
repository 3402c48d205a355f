package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView under a pull-to-refresh header (see PullToRefreshBase). The list is made in code,
 * so set its adapter and listeners through getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshBase {

    /**
     * Created in code, never inflated, so layout XML cannot configure it.
     */
    private InternalListView mListView;

    public PullToRefreshListView(Context context) {
        super(context);
        // Runs after the base init has added the header, so the list is placed below it.
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mListView = new InternalListView(context);
        // Height 0 with weight 1 fills what the header leaves. As the header grows, the list
        // shrinks.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    /**
     * Shows emptyView in place of the list while its adapter is empty. A view without a parent is
     * added to this layout, below the header, so an empty list can still be pulled.
     */
    public void setEmptyView(View emptyView) {
        // A view that already has a parent is left in place, since adding it here would throw;
        // only the list's visibility switching applies to it.
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        mListView.setEmptyViewInternal(emptyView);
    }

    @Override
    protected boolean isContentAtTop() {
        // An empty list (hidden behind its empty view or showing no rows) is always at the top.
        if (mListView.getCount() == 0) {
            return true;
        }
        if (mListView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mListView.getChildAt(0);
        // The first row must not be scrolled partly under the top padding.
        return first == null || first.getTop() >= mListView.getPaddingTop();
    }

    /**
     * The wrapped list; setEmptyView on it goes through the wrapper.
     */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Routes through the wrapper so an empty view set directly on the list is also added
            // to this layout.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Calls ListView's own method. Calling setEmptyView here would loop back through the
            // wrapper forever.
            super.setEmptyView(emptyView);
        }
    }
}

/*
 * ExpandableListView that listens to its own scrolling and, when the group at the top edge
 * changes, adds a fresh copy of that group's header to its parent as a pinned header. The parent
 * must be a FrameLayout and an adapter must be set before scrolling. _groupIndex and isFirst
 * decide when the header is rebuilt, and the reset methods let callers force a rebuild.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class DExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private int _groupIndex = -1;
    private View mCurrentGroupView;
    private boolean isFirst = false;


    public DExpandableListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public DExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public DExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Flat position of the row under the top-left pixel; -1 when no row is there, for example
        // on an empty list.
        int flatPosition = view.pointToPosition(0, 0);
        if (flatPosition != -1) {

            // Packs the flat position into group and child, so a child row at the top still maps
            // to its group.
            long position = ((DExpandableListView) view).getExpandableListPosition(flatPosition);
            int groupPosition = ExpandableListView.getPackedPositionGroup(position);

            if (_groupIndex != groupPosition) {

                FrameLayout parent = (FrameLayout) this.getParent();

                if (mCurrentGroupView != null) {
                    parent.removeView(mCurrentGroupView);
                }

                // A new header view is made each time, since no convertView is passed.
                mCurrentGroupView = getExpandableListAdapter().getGroupView(groupPosition, true, null, null);

                final float scale = getResources().getDisplayMetrics().density;
                // 30 dp in pixels: density 2.0 gives 60.
                int pixels = (int) (30 * scale);
                // Added last so it is drawn over the list.
                parent.addView(mCurrentGroupView, parent.getChildCount(),
                        new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, pixels));
                // On the first change the index is not stored, so the next callback rebuilds the
                // header. With isFirst false and group 0, the header is added and isFirst becomes
                // true. The next scroll sees 0 != -1, rebuilds it and stores 0.
                if(isFirst)
                    _groupIndex = groupPosition;
                else
                    isFirst = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void resetGroupIndex(){
        _groupIndex = -1;
    }
    
    public void resetIsFirst(){
        isFirst = false;    
    }
}

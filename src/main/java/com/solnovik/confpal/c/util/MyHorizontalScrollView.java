/*
 * Horizontal scroll view that, on every scroll change, copies its new horizontal offset into a
 * static field of BaseActivity.
 */
package com.solnovik.confpal.c.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.solnovik.confpal.c.activity.BaseActivity;

public class MyHorizontalScrollView extends HorizontalScrollView {
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void  onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The field is static, so it holds the offset of whichever instance scrolled last.
		BaseActivity.lastMBScrollX = l;
	}
	
}

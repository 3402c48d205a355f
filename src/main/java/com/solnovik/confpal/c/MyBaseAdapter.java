/*
 * Base list adapter that leaves row creation and filling to subclasses. getView calls buildView
 * only when no recycled view is passed or caching is off. It then always calls fillDataToView, and
 * calls customView only for the row at the selected index. The row count is the size given to the
 * constructor unless a subclass overrides getCount.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
	public static final String LOG_PREFIX_CONFPAL = "MyBaseAdapter";
	// Views Def
	protected List<View> adaptListViewList;
	protected LayoutInflater inflater = null;

	private int size = 0;
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int selectItem = -1;
	private String logTag = "";
	private Context ctx;
	// 设置高度，适应所有的手机
	private boolean hasMiniHeight = true;
	// 是否使用缓存View，默认使用
	private boolean useCachedView = true;

	public void setSelectItem(int itemIndex) {
		this.selectItem = itemIndex;
	}
	
	public void setHasMiniHeight(boolean hasMiniHeight) {
		this.hasMiniHeight = hasMiniHeight;
	}
	
	
	public void setUseCachedView(boolean useCachedView) {
		this.useCachedView = useCachedView;
	}

	public int getSelectItem() {
		return this.selectItem;
	}

	public MyBaseAdapter(final Context ctx, int size, String logTag) {
		inflater = LayoutInflater.from(ctx);
		this.size = size;
		this.ctx = ctx;
		this.logTag = logTag;
	}

	private View getMyView(int position, View convertView, ViewGroup parent) {
		// With caching off, a recycled convertView is ignored and a new view is built for every
		// call.
		if (convertView == null || !this.useCachedView) {
			convertView = buildView(position);
			if(hasMiniHeight){
				// The minimum height is the itemHeight string resource parsed as an int. It is
				// applied only to newly built views.
				convertView.setMinimumHeight(Integer.parseInt(ctx.getString(R.string.itemHeight)));
			}
		}
		// This runs on recycled views too, so fillDataToView must reset everything it sets.
		fillDataToView(convertView, position);
		
		// customView is not undone for other rows. A recycled view that was once selected keeps
		// its changes unless fillDataToView resets them.
		if(position == selectItem){
			customView(convertView, position);
		}
		
		return convertView;
	}

	protected abstract View buildView(int position);

	/**
	 * 填充数据到view中
	 * @param convertView
	 * @param position
	 */
	protected abstract void fillDataToView(View convertView, int position);

	protected void customView(View convertView, int position){
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so subclasses reach their data directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMyView(position, convertView, parent);
	}
}

/*
 * Shows one expandable group of presentations, either the downloaded slides or all downloadable
 * slides, chosen by the title string passed in the intent. showScreen opens a loading dialog and
 * calls generateView. generateView loads the list from Configuration using the current sort column
 * and search text, wraps it in a GroupContainer appended to groupData, and notifies the adapter,
 * which reads all its rows from groupData. Submitting or clearing a search and picking either sort
 * menu item each clear groupData before calling showScreen, so the list holds only the latest
 * result. Tapping a row passes the presentation to slideDownload and sets a flag so the rows are
 * redrawn when the window regains focus.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class PresentationListActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "PresentationList";
	
	/**
	 * These two values are passed as sortBy to the Configuration load methods; SORT_BY_SUBJECT is
	 * the starting order.
	 */
	public static final String  SORT_BY_SUBJECT = "p.subject";
	public static final String  SORT_BY_SESSION_NAME = "s.name";
	
	private PresentationListAdapter mPresentationListAdapter;	
	private EditText etSearch = null;
	private DExpandableListView mExpandableListView;
	/**
	 * An empty string means no filter. The same value also chooses the group header and whether
	 * the intro tip is shown on an empty result.
	 */
	private String lastSearchString="";
	/**
	 * Every generateView call appends one container. Callers clear the list before reloading, so
	 * it normally holds one group, which is group 0 for the adapter and the click listener.
	 */
	private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
	
	private String name = null;
	private String sortBy = SORT_BY_SUBJECT;
	private boolean slideDownloaded = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		super.initialize(savedInstanceState, R.layout.presentation_list, -1);
		
		// the title also selects which slides are listed
		name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");		
		
		if (actionBar != null) {
			actionBar.setTitle(name);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	
		mPresentationListAdapter = new PresentationListAdapter();
		
		mExpandableListView = (DExpandableListView) findViewById(R.id.presentationList);
		mExpandableListView.setOnGroupClickListener(onGroupClickListener);
		mExpandableListView.setOnChildClickListener(onChildClickListener);
		mExpandableListView.setAdapter(mPresentationListAdapter);
		
		showScreen();
	}

	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes header taps, so the single group cannot be collapsed by
			// tapping it.
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			// here to open the URL or PDF file
			Presentation object = (Presentation) (groupData.get(groupPosition)
					.getObjectList().get(childPosition));
			
			onOneRowClick(object);
			
			return true;
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Returning from a slide download gives the window focus again; the flag makes that
		// refresh happen only once per row tap, so the pdf and download icons match the new state.
		if (hasFocus == true)
		{
			// check if resume from download
			if(slideDownloaded)
			{
				mPresentationListAdapter.notifyDataSetChanged();
				slideDownloaded = false;
			}
		}
	}
	
	private class PresentationListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

		public PresentationListAdapter()
		{
			
		}
		
		/**
		 * The SectionIndexer part defines no sections: getSections returns null and both position
		 * lookups always return 0.
		 */
		public Object[] getSections() {
			return null;
		}

		//BEGIN SectionIndexer methods
		public int getPositionForSection(int paramInt) {
			return 0;
		}
		
		public int getSectionForPosition(int paramInt) {
			return 0;
		}
		//END SectionIndexer methods
		
		//BEGIN ExpandableListAdapter methods

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			// Group rows are built in code, not inflated. The label is found again by its
			// "index_al" tag, so a recycled convertView is only relabelled and not rebuilt.
			View	ret = convertView;
			
			if (ret == null)
			{
				LinearLayout linearLayout = new LinearLayout(PresentationListActivity.this);
				ret = linearLayout;
								
				TextView groupItem = new TextView(PresentationListActivity.this);
				
				groupItem.setTag("index_al");
				
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the
				// text.
				TableRow.LayoutParams params= new TableRow.LayoutParams(-1, -2);
				params.setMargins(0, 0, 0, 0);
				groupItem.setLayoutParams(params);								
																
				groupItem.setTextColor(Color.BLACK);
				groupItem.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				
				
				linearLayout.addView(groupItem);
			}
			
			TextView groupItem = (TextView) ret.findViewWithTag("index_al");
			groupItem.setText(groupData.get(groupPosition).groupHeader);

			
			return ret;
		}
		
		public Object getGroup(int groupPosition)
		{
			// getGroup returns the group's presentation list, not its GroupContainer.
			return groupData.get(groupPosition).objectList;
		}

		
		public int getGroupCount() {
			return groupData.size();
		}
		
		/**
		 * Group and child ids are simply their positions.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			
			Presentation one = groupData.get(groupPosition).getObjectList().get(childPosition);
			
			return oneItemHolder(groupPosition, childPosition, convertView,
					one, groupData.get(groupPosition).getTextColor());
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			
			return groupData.get(groupPosition).getObjectList().get(childPosition);
		}
		
		public int getChildrenCount(int groupPosition) {
			return groupData.get(groupPosition).getObjectList().size();
		}
		
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		//END ExpandableListAdapter methods

		public boolean hasStableIds() {
			return true;
		}

		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	// data of one group
		private static class GroupContainer{
			private String groupHeader;
			private List<Presentation> objectList =  new ArrayList<Presentation>();
			private int textColor;
			public void setGroupHeader(String groupHeader){
				this.groupHeader = groupHeader;
			}
			public List<Presentation> getObjectList() {
				return objectList;
			}
			
			public int getTextColor()
			{
				return textColor;
			}
			
			public void setTextColor(int textColor)
			{
				this.textColor = textColor;
			}
			

		}
	
	private void showScreen(){
		
		// Every reload clears the table and adds a centered empty row, unless paramForMy equals
		// YES_FOR_MY. generateView dismisses the loading dialog opened here.
		TableLayout	tableLayout = findViewById(R.id.presentationListTL);
		tableLayout.removeAllViews(); 
		
		TableRow	newRow = new TableRow(this);
		newRow.setGravity(Gravity.CENTER);
		
		TableRow.LayoutParams	sessionLP = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT
				, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		sessionLP.setMargins( 1, 10, 1, 15);
		
		LinearLayout cell = new LinearLayout(this);
		cell.setLayoutParams(sessionLP);
		cell.setGravity(Gravity.CENTER);
		
		loadingDialog = this.getNewLoadingDialog();
		loadingDialog.show();
		
		newRow.addView(cell);
		if (paramForMy != YES_FOR_MY)
		{
			tableLayout.addView(newRow);
		}
		
		generateView();
	}
	
	private void generateView(){
		
		long currentTime=System.currentTimeMillis();
		
		List<Presentation> viewData = null;
		
		long time1=System.currentTimeMillis();
		
		// Only these two titles select a data source; both loaders get the current sort column and
		// search text.
		if (name.equals(I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides)))
		{
			viewData = Configuration.loadDownloadedPresentations(sortBy, lastSearchString);
		}else if (name.equals(I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides)))
		{
			viewData = Configuration.loadAllDownloadablePresentations(sortBy, lastSearchString);
		}
		loadingDialog.dismiss();
		
		TextView tipTV = (TextView)findViewById(R.id.tipTV);
		
		// Case trace for an empty result: without a search, the mySlidesIntro config text is shown
		// as HTML and the method returns without adding a group. During a search, or when that
		// config is null, the tip is hidden and an empty group with its header is still added.
		if(viewData.size() == 0) {
			
			tipTV.setVisibility(View.VISIBLE);
			
			String tipMsg = null;
			
			if (lastSearchString != null && lastSearchString.length() != 0) {
				tipMsg = null;
			} else {
				tipMsg = Configuration.findStringConfigByKey("mySlidesIntro");
			}
			
			if (tipMsg != null) {
				tipTV.setText(Html.fromHtml(tipMsg));	
				return;
			}		
		}		
		tipTV.setVisibility(View.GONE);		
		time1=System.currentTimeMillis();				
		GroupContainer	groupContainer = new GroupContainer();
				
		// A non-empty search labels the group with the search-result title; otherwise the screen
		// title is used.
		if (lastSearchString != null && lastSearchString.length() !=0) 
		{
			groupContainer.setGroupHeader(I18nUtil.getStr(this, R.string.txt_SearchResult));
		}
		else
		{
			groupContainer.setGroupHeader(name);
		}
		
		groupContainer.objectList = viewData;
		groupContainer.setTextColor(Color.BLACK);
		groupData.add(groupContainer);
		
		mExpandableListView.resetIsFirst();
		mExpandableListView.resetGroupIndex();
		mPresentationListAdapter.notifyDataSetChanged();
		
		// Groups are expanded only when there are rows, because an empty group has nothing to
		// show.
		if (viewData != null && viewData.size() > 0)
			expandListViewAllNodes();
		
		// close the loading dialog
		loadingDialog.dismiss();
		
	}
	
	private void expandListViewAllNodes(){
		for (int i = 0, count = groupData.size(); i < count; i++) {
			
			// Groups with a null or empty list are skipped, so expandGroup is called only on
			// groups that have rows.
			if (groupData.get(i).objectList == null || groupData.get(i).objectList.size() <= 0) continue;
			
			mExpandableListView.expandGroup(i);
		}
	}	
	
	private static class ViewHolder{
		TextView subjectTV;
		TextView sessionNameTV;
		ImageView iconIV;
		ImageView surveyIV;
	}
	
	private View oneItemHolder(int groupPosition, int childPosition
			, View convertView, final Presentation object
			, int textColor){
		
		ViewHolder holder = null;
		// Standard view-holder reuse: the child views are looked up once when the row is inflated,
		// then read back from the tag on recycled rows.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.program_detail_slide_line, null);
			holder = new ViewHolder();
			holder.subjectTV = (TextView) convertView.findViewById(R.id.programDetailSlideTV);
		
			holder.iconIV = (ImageView) convertView.findViewById(R.id.programDetailSlideIV);			
			holder.sessionNameTV = (TextView) convertView.findViewById(R.id.programDetailSlideContentTV);
			holder.surveyIV = (ImageView) convertView.findViewById(R.id.programDetailPresentationSurveyIV);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.subjectTV.setText(object.getSubject());
		holder.sessionNameTV.setText(object.getSessionName());
		
		// A positive timestamp selects the pdf icon; zero or below shows the download icon.
		if (object.getTimestamp() > 0)
		{
			holder.iconIV.setImageResource(R.drawable.pdf);	
		}
		else
		{
			holder.iconIV.setImageResource(R.drawable.download_presentation);
		}			
		// The survey icon in the shared row layout is always hidden on this screen.
		holder.surveyIV.setVisibility(View.GONE);
		
		return convertView;
	}
	
	private void onOneRowClick(Presentation object)
	{
		// The download goes through slideDownload with a null second argument. The flag makes
		// onWindowFocusChanged refresh the rows after the user comes back.
		slideDownload(object, null);
		mPresentationListAdapter.notifyDataSetChanged();
		
		slideDownloaded = true;
	}
	
	// create menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.presentationlist_menu, menu);
		
		MenuItem buttonMenuSearch = menu.findItem(R.id.action_search);
		final SearchView  searchView = (SearchView ) buttonMenuSearch.getActionView();
		searchView.setQueryHint( I18nUtil.getStr(PresentationListActivity.this,R.string.action_search_presentation_list));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// An empty query is ignored. A trimmed query equal to the last one, ignoring case,
				// is skipped: "Keynote" after "keynote" does not reload. A query of only spaces
				// trims to "", which resets lastSearchString but does not reload.
				if (query.length() == 0) 
					return true;
				
				String querybyuser = query.trim();

				
				if (((!querybyuser.equals("")) && querybyuser.equalsIgnoreCase(lastSearchString))) {	
					return true;
				}
				
				lastSearchString = querybyuser;
				
				
				if (lastSearchString != null && lastSearchString.length() > 0) {
					
					// Each new search is logged with the search text before the list is rebuilt.
					Configuration.logAction("slide search", "0", lastSearchString, BaseActivity.getDeviceInfo());
					
					groupData.clear();
					
					showScreen();
				}
				
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the search box drops the filter and reloads the full list.
				if (newText.length() == 0) {
					lastSearchString = "";
					
					groupData.clear();
					showScreen();
				}
				return true;
			}
		});
		
		// The expand listener returns true for both expand and collapse.
		MenuItem.OnActionExpandListener expandListener=new MenuItem.OnActionExpandListener() {
			public boolean onMenuItemActionCollapse(MenuItem item) {
				
				return(true);
			}
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return(true);
			}
		};
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem ParamMenuItem) {
		int id = ParamMenuItem.getItemId();
		// Both sort items change only sortBy and reload, so any active search text is kept.
		if (id == R.id.action_sort_by_presentation_subject )
		{
			sortBy = SORT_BY_SUBJECT;
			groupData.clear();
			
			showScreen();
			return true;
		}
		else if (id == R.id.action_sort_by_session_name )
		{
			sortBy = SORT_BY_SESSION_NAME;
			groupData.clear();
			
			showScreen();
			return true;
		}
		
		return super.onOptionsItemSelected(ParamMenuItem);
	}
	
	
}

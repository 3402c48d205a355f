/*
 * Lists the conference program's entry points: an optional all-tracks entry, then either tracks
 * grouped under track-type separators or the categories of one category type. Items live in the
 * shared datas list, which openNewData rebuilds. ProgramLVAdapter renders each item and
 * onClickItem turns a tap into a ProgramListActivity launch, both by reading the item's bmSection
 * code. A submenu lets the user switch category types, because each entry's menu order is the
 * index into categoryTypes. When the configuration asks for all tracks by default, onCreate skips
 * straight to the list screen and finishes.
 */
package com.solnovik.confpal.c.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramActivity extends BaseActivity {
	private ListView programListView = null;
	private ProgramLVAdapter adapter = null;
	
	/**
	 * Shared by openNewData, onClickItem and the adapter. A list position indexes it directly, so
	 * all three must see the same list.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();
	
	public static final  int WEBPAGE = 0;
    public static final  int SPONSOR = 1;
    public static final  int SPEAKER = 2;
    public static final  int PDF     = 3;
    
    public static final String LOG_PREFIX_CONFPAL = "ProgramActivity";

    /**
     * These values go into each BaseModel's bmSection and decide how a row is drawn and what a tap
     * opens.
     */
    public static final int BMSECTION_SEPARATOR = -1;
    public static final int BMSECTION_TRACK = 1;
    public static final int BMSECTION_CATEGORY = 2;
    public static final int BMSECTION_ALL_TRACKS_LABEL = 3;
    
	private List<CategoryType> categoryTypes;
	private ProgressDialog loadingDialog;
	
	/**
	 * True when the defaultAllTracks setting is either the integer 1 or boolean true.
	 */
	public static boolean displayAllTrackSession() {
		if(Configuration.findIntConfigByKey("defaultAllTracks")==1 ||
			Configuration.findBoolConfigByKey("defaultAllTracks")) {
			return true;
		} else {
			return false;
		}
	}
		
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title defaults to R.string.title_tracks and is replaced by the configured tracks
		// label when that label is non-empty.
		super.initialize(savedInstanceState, R.layout.program, R.string.title_tracks);

		String tracksLabel = getTracksLabel();
		if(StringUtil.isNotEmpty(tracksLabel)) {
			if(actionBar!=null)
				actionBar.setTitle(tracksLabel);
		}
		
		//check if all tracks session should be displayed
		if(ProgramActivity.displayAllTrackSession() && 
				!thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.fromDisplayAllTrackSession", false)) {
			// The fromDisplayAllTrackSession extra marks the launched screen, so when this
			// activity is reopened from there no second redirect happens. A trackId of -1 stands
			// for all tracks. finish drops this screen from the back stack, and return skips the
			// rest of the setup, including loading categoryTypes.
			Intent intent = new Intent();
		
			intent.putExtra("com.solnovik.confpal.c.activity.trackId", -1);
			intent.putExtra("com.solnovik.confpal.c.activity.name", getAllTracksLabel());
			intent.putExtra("com.solnovik.confpal.c.activity.fromDisplayAllTrackSession", true);
			intent.putExtra("com.solnovik.confpal.c.activity.displayType", 1);
			intent.setClass(this, ProgramListActivity.class);
			startActivity(intent);
			
			finish();
			
			return;
		}
		
		// The list is loaded with argument 1. In openNewData, index 0 of it is always handled as
		// track grouping rather than as a category lookup.
		categoryTypes = Configuration.loadCategoryTypes(this, 1);
		
		// The dialog stays up until the list is about to draw for the first time. The pre-draw
		// listener removes itself, so the dismissal runs only once.
		loadingDialog = getNewLoadingDialog(I18nUtil.getStr(this, R.string.txt_TIP_Loading));
		loadingDialog.show();
		
		programListView = (ListView)findViewById(R.id.programView);
		user.getId();
		AdapterView.OnItemClickListener ilis = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				onClickItem(position);
			} 
		};
		programListView.setOnItemClickListener(ilis);
		
		ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				programListView.getViewTreeObserver().removeOnPreDrawListener(this);
				loadingDialog.dismiss();
				
				return true;
			}
		};
		programListView.getViewTreeObserver().addOnPreDrawListener(listener);
    }
    
	@Override
	public void onResume() {
		// Data is loaded only while datas is empty. Coming back to this screen therefore keeps the
		// category type chosen earlier instead of resetting to index 0.
		checkStatusResource();
		if(datas.size()==0)
			openNewData(0);
		super.onResume();
	}

	private void openNewData(int index) {
		// Ignores any index outside categoryTypes, which covers an empty list too, and leaves the
		// current data untouched.
		if(index<0 || index>=categoryTypes.size())
			return;
		
		datas.clear();

		
		// The all-tracks entry always comes first when a label exists. Its colour is looked up
		// through the allTracksColor setting.
		if(getAllTracksLabel()!=null) 
		{
			Track tall = new Track();
			tall.setBmSection(ProgramActivity.BMSECTION_ALL_TRACKS_LABEL);
			tall.setBmText(getAllTracksLabel());
			tall.setColor(Configuration.getUIColor(Configuration.findIntConfigByKey("allTracksColor")));
			datas.add(tall);
		}

		CategoryType ct = categoryTypes.get(index); 
		List<Category> confCats = new ArrayList<Category>();
		
		// Index 0 puts each track type's separator before its tracks, for example types A with t1
		// and t2 and B with t3 give [all, A, t1, t2, B, t3]. When there are no track types, all
		// tracks are listed flat.
		if(index==0) 
		{//group tracks by track type
			
			List<TrackType> trackTypes = Configuration.loadTrackTypes();
			if(trackTypes.size()>0) 
			{
				for(TrackType tt : trackTypes) 
				{					
					datas.add(BaseModel.getSeperator(tt.getName()));
					datas.addAll(Configuration.loadTracksForType(tt.getId()));
				}				
			} 
			else 
			{
				List<Track> tracks = Configuration.loadTracks();
				datas.addAll(tracks);				
			}
			
			Configuration.logAction("program view", "0", ct.getName(), getDeviceInfo());
		} 
		else 
		{	
			// Any other index lists the categories whose type matches the chosen category type's
			// value.
			confCats = Configuration.loadCategoriesByType(ct.getValue());
			datas.addAll(confCats);
			Configuration.logAction("program view", "1", ct.getName(), getDeviceInfo());
		}

		if(actionBar!=null)
			actionBar.setTitle(ct.getName());

		// The adapter fixes its count at construction, so a new one is made each time datas
		// changes.
		adapter = new ProgramLVAdapter(this, datas);
		programListView.setAdapter(adapter);
	}
	
	private void onClickItem(int index)
	{
		BaseModel bm = datas.get(index);

		// Separators are headings only, so a tap on one does nothing.
		if(bm.getBmSection() == BMSECTION_SEPARATOR) {
			return;
		}
		
		Intent intent = new Intent();
		
		if(bm.getBmSection() == BMSECTION_TRACK) {
			Track track = (Track)bm;
			
			intent.putExtra("com.solnovik.confpal.c.activity.trackId", track.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.name", track.getName());
			// A track whose type contains "poster" in any case, such as "Poster Session", opens
			// with display type 5. Any other track opens with type 1.
			if(track!=null && track.getTrackType()!=null && 
					 track.getTrackType().toLowerCase().indexOf("poster")>=0)
				 intent.putExtra("com.solnovik.confpal.c.activity.displayType", 5);
			else
				intent.putExtra("com.solnovik.confpal.c.activity.displayType", 1);
			Configuration.logAction("program track click", track.getId()+"", track.getName(), getDeviceInfo());
		} else if(bm.getBmSection() == BMSECTION_CATEGORY) {
			Category c = (Category) bm;
			intent.putExtra("com.solnovik.confpal.c.activity.categoryId", c.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.name", c.getDname());
			intent.putExtra("com.solnovik.confpal.c.activity.displayType", 2);
			Configuration.logAction("program category click", c.getId()+"", c.getDname(), getDeviceInfo());
		} else {//BMSECTION_ALL_TRACKS_LABEL
			Track tall = (Track)bm;
			intent.putExtra("com.solnovik.confpal.c.activity.trackId", -1);
			intent.putExtra("com.solnovik.confpal.c.activity.name", tall.getBmText());
			intent.putExtra("com.solnovik.confpal.c.activity.displayType", 1);
			Configuration.logAction("program track click", "0", tall.getBmText(), getDeviceInfo());
		}

		intent.setClass(this, ProgramListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The count comes from entries.size() at construction, but rows are filled from the outer
	 * datas list. Views are not reused because a separator row hides the regular layout, and a
	 * recycled view could carry that hidden state into a normal row.
	 */
	public class ProgramLVAdapter extends MyBaseAdapter 
	{
	
		public ProgramLVAdapter(Context context, List<BaseModel> entries)
		{
			super(context, entries.size(), "program");
			
			setUseCachedView(false); //do not reuse cached views
		}
	
		@Override
		protected View buildView(int position)
		{
			return inflater.inflate(R.layout.listview_item_withpic, null);
		}
	
		@Override
		protected void customView(View cachedView, int position)
		{
		}
	
		@Override
		protected void fillDataToView(View view, int position)
		{
			BaseModel bm = datas.get(position);
			if(bm.getBmSection() == BMSECTION_TRACK) {
				Track track = (Track)bm;
				view.setBackgroundColor(StringUtil.convertToAndroidColor(track.getColor()));
				
				TextView tv = (TextView)view.findViewById(R.id.homeNameTV);
				tv.setText(track.getName());
				
				ImageView iv = (ImageView)view.findViewById(R.id.listItemLeftIV);
				String icon = track.getIcon();
				// The icon name is resolved to a drawable id. Any result of 0 or less falls back
				// to the wb_sunny drawable.
				int resid = getResIdByName(icon);
				if(resid > 0) {
					iv.setImageResource(resid);
				} else {
					iv.setImageResource(R.drawable.wb_sunny);
				}
			} else if(bm.getBmSection() == BMSECTION_CATEGORY) {
				Category c = (Category)bm;
				view.setBackgroundColor(StringUtil.convertToAndroidColor(c.getColor()));
				
				TextView tv = (TextView)view.findViewById(R.id.homeNameTV);
				tv.setText(c.getDname());
				
				ImageView iv = (ImageView)view.findViewById(R.id.listItemLeftIV);
				String icon = c.getIcon();
				int resid = getResIdByName(icon);
				if(resid > 0) {
					iv.setImageResource(resid);
				} else {
					iv.setImageResource(R.drawable.wb_sunny);
				}
			} else if(bm.getBmSection() == BMSECTION_ALL_TRACKS_LABEL) {
				Track tall = (Track)bm;
				TextView tv = (TextView)view.findViewById(R.id.homeNameTV);
				tv.setText(bm.getBmText());
				view.setMinimumHeight(70);
				// This colour is already an int from getUIColor, so it is applied directly without
				// convertToAndroidColor.
				view.setBackgroundColor(tall.getColor());
				
				ImageView iv = (ImageView)view.findViewById(R.id.listItemLeftIV);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				iv.setImageResource(R.drawable.agenda_schedule_program);
			} else if(bm.getBmSection() == BMSECTION_SEPARATOR) { //separator
			// A separator row shows only its heading text. The regular icon-and-name layout is
			// hidden and a dark gray background is set.
			TextView sept = (TextView)view.findViewById(R.id.separatorTV);
			sept.setText(bm.getBmText());
			
			LinearLayout llregluar = (LinearLayout)view.findViewById(R.id.regularListItemWithPicLL);
			llregluar.setVisibility(View.GONE);
			sept.setVisibility(View.VISIBLE);
			view.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
		}
	}
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.program_menu, menu);
		
		MenuItem mi = menu.findItem(R.id.action_list_by);
		// The submenu appears only when there is more than one category type. Each entry is added
		// with order i, which onOptionsItemSelected maps back to an index into categoryTypes.
		if(categoryTypes.size()>1) {
			ActionProvider ap = new ActionProvider(this) {
				@Override
				public View onCreateActionView() { 
					return null; 
				}
				
				@Override
				public void onPrepareSubMenu(SubMenu subMenu) {
					super.onPrepareSubMenu(subMenu);
					
					// The submenu is cleared before it is filled, so preparing it again does not
					// duplicate entries.
					subMenu.clear();
				
					for(int i=0; i<categoryTypes.size(); i++) 
					{
						CategoryType ct = categoryTypes.get(i);
						subMenu.add(0, 0, i, ct.getName());
					}
				}
				
				@Override
				public boolean hasSubMenu() {
					return true;
				}
				
				@Override public boolean onPerformDefaultAction() {
					return super.onPerformDefaultAction();
				}
			};
			
			
			MenuItemCompat.setActionProvider(mi, ap);
			mi.setVisible(true);
		}		
		
		//implement search
		final MenuItem searchAction = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchAction.getActionView();
		searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_all_sessions));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty submitted query is consumed without opening anything.
				if(query.length()==0)
					return true;
				
				Intent intent = new Intent();
				
				// The query is passed on so that the list screen can show the sessions that match
				// it, under the searched-sessions title.
				intent.putExtra("com.solnovik.confpal.c.activity.lastSearchString", query);
				intent.putExtra("com.solnovik.confpal.c.activity.name", I18nUtil.getStr(ProgramActivity.this, R.string.txt_SearchedSessions));
				intent.putExtra("com.solnovik.confpal.c.activity.displayType", 1);
				intent.setClass(ProgramActivity.this, ProgramListActivity.class);
				
				startActivity(intent);
				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		
		MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true; //true to allow expand
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}
		};
		
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// These items only host the submenu and the search view, so tapping them needs no action
		// here.
		if(id==R.id.action_list_by || id==R.id.action_search)
			return true;
		
		// Submenu entries are told apart by their order, because they were all added with id 0. An
		// order outside categoryTypes goes to the base class instead.
		int order = item.getOrder();
		if(order<0 || order>=categoryTypes.size())
			return super.onOptionsItemSelected(item);

		Configuration.logAction("program click", "0", categoryTypes.get(order).getName(), getDeviceInfo());
		openNewData(order);
		return true;
	}
}

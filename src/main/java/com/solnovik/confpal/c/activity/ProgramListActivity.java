/*
 * Lists conference sessions for one track or category, either as one swipeable tab per conference
 * day or, for a search or the poster board, as a flat table of rows. onCreate reads the filter
 * from intent extras and picks the mode. The day mode fills a ViewPagerAdapter with
 * ProgramListFragment pages, each told its day offset; the flat mode fills programListTL through
 * displayOneSection. Tapping a row opens ProgramDetailActivity with request code 17000, and
 * onActivityResult redraws that row from the returned session. Submitting a search starts a new
 * instance of this activity carrying the query, which then uses the flat mode.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.fragments.ProgramListFragment;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.ui.SwipeGestureListener;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramListActivity extends BaseActivity implements ProgramListFragment.OnFragmentInteractionListener{
	public static final String LOG_PREFIX_CONFPAL = "ProgramListActivity";

	protected GestureDetector gestureDetector;
	protected SwipeGestureListener tableGestureListener;

	private int trackId=0;
	private int categoryId=0;
	private int displayType=-1;
	private String name = null;
	private Date selectedDate = null;
	/**
	 * Day offset from the conference's first day, used directly as a ViewPager page index; -1
	 * means no date was passed in.
	 */
	private int selectedDay = -1;
	private String lastSearchString = null;
	/**
	 * The TableRow last tapped; onActivityResult looks up its child views to refresh them after
	 * the detail screen returns.
	 */
	private View clickedView = null;
	int currentDate = 0;

	private ViewPager viewPager;
	private TabLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.program_list_with_tab, -1);
		
		if (thisIntent.getExtras() != null) {
			// Bundle.getInt yields 0 for a missing key, so an absent track or category id becomes
			// 0, while displayType below falls back to -1.
			this.trackId = thisIntent.getExtras().getInt("com.solnovik.confpal.c.activity.trackId");
			this.categoryId = thisIntent.getExtras().getInt("com.solnovik.confpal.c.activity.categoryId");
			this.name = thisIntent.getExtras().getString("com.solnovik.confpal.c.activity.name");
			this.displayType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.displayType", -1);
			// A launch without a name shows the all-tracks label as the title.
			if (this.name == null) this.name = getAllTracksLabel();
			this.lastSearchString = thisIntent.getExtras().getString("com.solnovik.confpal.c.activity.lastSearchString");
			this.selectedDate = (Date)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.selectedDate");
			if (this.selectedDate != null) {
				// Converted to an offset because setupViewPager builds page i for conference day
				// i, so this value selects the matching tab.
				this.selectedDay = TimeUtil.dateDiff(this.selectedDate, ProgramListActivity.conference.getFromDateDate());
			} else {
				this.selectedDay = -1;
			}
		}
		// Both display modes are built inside this check, so with no action bar neither the tabs
		// nor the table are filled.
		if (actionBar != null) {
			actionBar.setTitle(this.name);

			viewPager = findViewById(R.id.ProgramListVP);
			tabLayout = (TabLayout) findViewById(R.id.tabs);

			// display type 5 is the poster board listing
			if (lastSearchString != null || this.displayType == 5) {
				viewPager.setVisibility(View.GONE);
				tabLayout.setVisibility(View.GONE);
				if (lastSearchString != null) {
					generateSearchView(lastSearchString);
				} else if (this.displayType == 5) {
					generatePosterListingView();
				}

			} else {
				actionBar.setDisplayHomeAsUpEnabled(true);
				View cv = findViewById(R.id.appbar);
				// -1 means no colour is configured, so the layout's own background stays.
				int color = Configuration.findIntConfigByKey("tabBarBgColor");
				if (color != -1) cv.setBackgroundColor(Configuration.getUIColor(color));

				color = Configuration.findIntConfigByKey("tabBarColor");
				if(color != -1) tabLayout.setBackgroundColor(Configuration.getUIColor(color));

				// The adapter must be set before setupWithViewPager, which reads the page count
				// and titles from it to create the tabs.
				setupViewPager(viewPager);
				tabLayout.setupWithViewPager(viewPager);

				//set current date as the viewpager default
				if (conference != null){
					int today = TimeUtil.dateDiff(new Date(), ProgramListActivity.conference.getFromDateDate());
					Date firstDate = Configuration.findFirstDateInTrack(this.trackId);
					Date lastDate = Configuration.findLastDateInTrack(this.trackId);
					int first = firstDate == null ? 0 : TimeUtil.dateDiff(firstDate, ProgramListActivity.conference.getFromDateDate());
					int last = lastDate == null ? conference.getNumDays() - 1 : TimeUtil.dateDiff(lastDate, ProgramListActivity.conference.getFromDateDate());
					// Today's offset is clamped into the track's first..last day. Example: a 4-day
					// conference whose track runs on offsets 1..2 turns today = 5 into 2 and today
					// = -3 into 1.
					today = (today < first) ?  first : today;
					today = (today <= last) ?  today : last;

					// An explicitly passed date wins over the clamped today and is used without
					// clamping.
					if(selectedDay >= 0) viewPager.setCurrentItem(selectedDay, false);
					else viewPager.setCurrentItem(today, false);
				}
			}
		}
	}

	/**
	 * Builds exactly conference.getNumDays() pages; page i gets day offset i as dateDiff, and its
	 * tab title is the weekday of the start date plus i days.
	 */
	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		for(int i=0; i<conference.getNumDays(); i++){
			Bundle args = new Bundle();
			args.putInt("com.solnovik.confpal.c.activity.trackId", this.trackId);
			args.putInt("com.solnovik.confpal.c.activity.categoryId", this.categoryId);
			args.putString("com.solnovik.confpal.c.activity.name", this.name);
			args.putInt("com.solnovik.confpal.c.activity.displayType", this.displayType);
			args.putInt("com.solnovik.confpal.c.activity.dateDiff", i);

			ProgramListFragment fragment = new ProgramListFragment();
			fragment.setArguments(args);

			adapter.addFrag(fragment, TimeUtil.getWeekDayStr(conference.getFromDateDate(), i));
		}

		viewPager.setAdapter(adapter);
	}

	/**
	 * displayType 1 and 5 search within the track, 2 within the category; any other type leaves
	 * sessions null, so displayOneSection adds nothing and the table stays empty.
	 */
	private void generateSearchView(String searchKeyword){
		long start = System.currentTimeMillis();
		TableLayout table = (TableLayout)findViewById(R.id.programListTL);
		table.removeAllViews();
		long end = System.currentTimeMillis();
		List<Session> sessions = null;
		if (displayType == 1 || displayType == 5){
			sessions = Configuration.searchSessionsByKeyword(searchKeyword, user.getId(), trackId);
			Configuration.logAction("track search", "" + trackId, searchKeyword, getDeviceInfo());
		} else if (displayType == 2){
			sessions = Configuration.searchSessionsByKeywordInCategory(searchKeyword, user.getId(), categoryId);
			Configuration.logAction("category search", "" + categoryId, searchKeyword, getDeviceInfo());
		}
		end = System.currentTimeMillis();
		// true puts date and time info under each name instead of the location.
		displayOneSection(table, sessions, true);
	}

	private void generatePosterListingView(){
		TableLayout table = (TableLayout)findViewById(R.id.programListTL);
		table.removeAllViews();

		LinearLayout ll = new LinearLayout(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		lp.setMargins(1, 20, 1, 20);
		ll.setLayoutParams(lp);
		ll.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);

		// Without conference data a toast is shown and the table stays empty.
		if (conference == null) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoConferenceData), Toast.LENGTH_SHORT).show();
			return;
		}

		List<Session> sessions = Configuration.loadPosterBoardSessions(trackId, this.user.getId());
		Configuration.logAction("track list", "" + trackId, this.name, getDeviceInfo());

		// false shows each poster's location on a single line instead of the time.
		displayOneSection(table, sessions, false);
	}

	@Override
	public void onResume(){
		super.onResume();
	}


	/**
	 * Adds one clickable TableRow per session, in list order, to the given table; a null list adds
	 * nothing.
	 */
	private void displayOneSection(TableLayout table, List<Session> sessions, boolean includeTimeInfo){
		if (sessions == null) return;
		for(int i=0; i< sessions.size(); i++) {
			final Session program = sessions.get(i);
			TableRow tr = new TableRow(this);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.program_list_line, null, false);
			((LinearLayout) view).setLayoutParams(lp);
			// The row background is the session's own colour string converted for Android.
			view.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
			TextView tv = (TextView) view.findViewById(R.id.programListContentTV);
			tv.setText(program.getName());
			tv = (TextView) view.findViewById(R.id.programListAddrTV);
			if (includeTimeInfo) {
				// Date info takes two lines, while location fits on one.
				tv.setLines(2);				
				tv.setText(getSessionDateInfo(program, 1));
			} else {
				tv.setLines(1);				
				tv.setText(getSessionLocation(program));
			}
			// interest bit 4: checked in, bit 2: scheduled
			ImageView iv = (ImageView) view.findViewById(R.id.programListCheckedInIV);
			if ((program.getInterests() & 4) > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			iv = (ImageView) view.findViewById(R.id.programListScheduleIV);
			if ((program.getInterests() & 2) > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			iv = (ImageView) view.findViewById(R.id.presentationNoteIV);
			// Object type 2 is passed with the session id and user id; the note icon shows only
			// when a note exists and its body is not empty.
			Note n = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), 2, user.getId());
			if (n != null && StringUtil.isNotEmpty(n.getBody())){
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}

			// The listener sits on the TableRow, so the view handed to onClick is that row, which
			// is why clickedView can later find the inflated children.
			tr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.program", program);
					clickedView = view;
					intent.setClass(ProgramListActivity.this, ProgramDetailActivity.class);
					// 17000 is the request code that onActivityResult matches to refresh this row.
					startActivityForResult(intent, 17000);
				}
			});
			tr.addView(view);

			table.addView(tr);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent e) {
	    // The superclass always gets the event first so child views and clicks still work; the
	    // result then comes from the gesture detector, or false when none is set.
	    super.dispatchTouchEvent(e);
	    if (gestureDetector != null) return gestureDetector.onTouchEvent(e);
	    return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.programlist_menu, menu);
		MenuItem mi = menu.findItem(R.id.action_search);
		MenuItem mi2 = menu.findItem(R.id.action_close);
		// An instance showing search results hides the search action and shows a close action
		// instead.
		if (lastSearchString != null && lastSearchString.length() > 0) {
			mi.setVisible(false);
			mi2.setVisible(true);
		}
		
		// The SearchView is taken from the search item even when that item is hidden.
		final SearchView searchView = (SearchView)mi.getActionView();
		// The hint names the scope the search will cover, matching the branches in
		// generateSearchView.
		if (this.displayType == 1) {
			searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_in_track));
		} else if (this.displayType == 2) {
			searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_in_category));			
		} else if (this.displayType == 5) {
			searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_in_posterboard));
		}
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

	        @Override
	        public boolean onQueryTextSubmit(String query) {
	            //Here u can get the value "query" which is entered in the search box.
	        	if (query.length() == 0) return false;
	        	// The new instance keeps the current track, category, type and date, so its search
	        	// covers the same scope and lands in the flat mode.
	        	Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.lastSearchString", query);				
				intent.putExtra("com.solnovik.confpal.c.activity.name", "Searched Sessions");
				intent.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
				intent.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
				intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
				intent.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);
				intent.setClass(ProgramListActivity.this, ProgramListActivity.class);
	            startActivity(intent);
	            
	            // Returning false leaves the SearchView to its default submit handling after the
	            // new activity has been started.
	            return false;
	        }

	        @Override
	        public boolean onQueryTextChange(String newText) {
	            return true;
	        }
	    });

	    // Closing the search box ends this activity.
	    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
		          finish();
				return false;
			}
	   
		}); 

	    MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem item) {
	        	ProgramListActivity.this.finish();
	            return true;                        // Return true to collapse action view
	        }

	        @Override
	        public boolean onMenuItemActionExpand(MenuItem item) {
	            return true;                        // Return true to expand action view
	        }
	    };

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		// The close action finishes this screen; the search action is reported as handled so the
		// SearchView can expand.
		if (id == R.id.action_close) {
			finish();
		} else if (id == R.id.action_search) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing.
		if (resultCode != RESULT_OK) return;
		
		if (requestCode == 17000) {
			// With no remembered row there is nothing to refresh.
			if (this.clickedView == null) return;
	 		Session program = (Session)data.getSerializableExtra("com.solnovik.confpal.c.activity.program");
	 		if (program == null) return;
			// These updates repeat the name, checked-in, scheduled and note rules from
			// displayOneSection on the tapped row, so the two places must change together.
			TextView tv = (TextView) this.clickedView.findViewById(R.id.programListContentTV);
			tv.setText(program.getName());

			ImageView iv = (ImageView) this.clickedView.findViewById(R.id.programListCheckedInIV);
			if ((program.getInterests() & 4) > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			iv = (ImageView) this.clickedView.findViewById(R.id.programListScheduleIV);
			if ((program.getInterests() & 2) > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			iv = (ImageView) this.clickedView.findViewById(R.id.presentationNoteIV);
			Note n = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), 2, user.getId());
			if (n != null && StringUtil.isNotEmpty(n.getBody())){
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		} else if (requestCode == 18000) {
			int trackId = data.getIntExtra("com.solnovik.confpal.c.activity.trackId", -1);
			int categoryId = data.getIntExtra("com.solnovik.confpal.c.activity.categoryId", -1);
			String name = data.getStringExtra("com.solnovik.confpal.c.activity.name");
			int displayType = data.getIntExtra("com.solnovik.confpal.c.activity.displayType", -1);

			Date selectedDate = (Date)data.getSerializableExtra("com.solnovik.confpal.c.activity.selectedDate");
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
			intent.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
			intent.putExtra("com.solnovik.confpal.c.activity.name", name);
			intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
			intent.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);
			
			// FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
			// ProgramListActivity in the task rather than piling up another list screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, ProgramListActivity.class);
			startActivity(intent);
	}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
		//you can leave it empty
	}

	/**
	 * Holds two parallel lists, one of fragments and one of titles, where position i in one
	 * matches position i in the other.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment built in setupViewPager rather than creating a new one.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		/**
		 * Adding both entries together keeps the fragment list and title list the same length and
		 * in step.
		 */
		public void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}

/*
 * Builds an always-expanded list of exhibitors from locally stored conference data, with one
 * header per group. onCreate reads the intent extras and fills groupData through loadForLevels or
 * loadForCategory, which both pass each list through addGroup. Only after that does it attach the
 * adapter and expand every group. The adapter and the child-click listener index the same
 * groupData by group and child position, so the list must not change once it is shown. Rows are
 * built from scratch on each request, and a row tap passes the whole Exhibitor to its detail
 * screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsors from a Home TOC row, one group per sponsor level, highest level first. TOC type 1
 * (sponsors) lists every level, or only the level named by the content extra. TOC type 5
 * (vendors) lists the exhibitors of the category named by the content extra. A row opens the
 * exhibitor's detail screen.
 */
public class HomeDetailSponsorsActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "HomeDetailSponsors";

	private DExpandableListView mExpandableListView;
	private SponsorListAdapter mSponsorListAdapter;

	/**
	 * Filled only during onCreate. Each entry holds at least one exhibitor, because addGroup drops
	 * empty lists.
	 */
	private List<GroupContainer> groupData = new ArrayList<GroupContainer>();

	private String title = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.home_detail_sponsors, R.string.title_home_sponsors);

		title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
		// When the extra is absent, the type defaults to sponsors, so a caller that passes only a
		// level name gets the level listing.
		int tocType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.tocType", Constants.TOC_TYPE_SPONSOR);
		String content = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");

		if (StringUtil.isNotEmpty(title)) {
			if (actionBar != null) {
				actionBar.setTitle(title);
			}
		} else {
			// The fallback title must be set before loading, because loadForCategory uses it as
			// the header of exhibitors that have no level.
			title = I18nUtil.getStr(this, R.string.title_home_sponsors);
		}

		// A vendors row with empty content falls through to loadForLevels with that empty content,
		// which lists every level.
		if (tocType == Constants.TOC_TYPE_VENDORS && StringUtil.isNotEmpty(content)) {
			loadForCategory(content.trim());
		} else {
			loadForLevels(content);
		}

		mSponsorListAdapter = new SponsorListAdapter();
		mExpandableListView = (DExpandableListView) findViewById(R.id.homeSponsorsList);
		mExpandableListView.setOnGroupClickListener(onGroupClickListener);
		mExpandableListView.setOnChildClickListener(onChildClickListener);
		mExpandableListView.setAdapter(mSponsorListAdapter);

		// Empty groups are never added, so an empty groupData means no exhibitor was found in any
		// group.
		if (groupData.size() == 0) {
			findViewById(R.id.tipTV).setVisibility(View.VISIBLE);
		}

		// Every group stays expanded; group clicks are consumed.
		for (int i = 0; i < groupData.size(); i++) {
			// Runs after setAdapter, since the list needs the adapter's group count to expand a
			// group.
			mExpandableListView.expandGroup(i);
		}
	}

	/**
	 * A level name in the content shows that level only; otherwise every level that has
	 * exhibitors gets its group.
	 */
	private void loadForLevels(String levelName) {
		if (StringUtil.isNotEmpty(levelName)) {
			SponsorLevel sponsorLevel = Configuration.loadSponsorLevelByName(levelName.trim());
			// An unknown level name is not an error: the code falls through and lists every level
			// instead.
			if (sponsorLevel != null) {
				addGroup(sponsorLevel.getName(), Configuration.loadSponsorsForLevelId(sponsorLevel.getId()));
				return;
			}
		}

		List<SponsorLevel> sponsorLevels = Configuration.loadSponsorLevels();
		for (int i = 0; i < sponsorLevels.size(); i++) {
			SponsorLevel sponsorLevel = sponsorLevels.get(i);
			addGroup(sponsorLevel.getName(), Configuration.loadSponsorsForLevelId(sponsorLevel.getId()));
		}
	}

	/**
	 * The category's exhibitors, grouped by their level name in level order; those without a
	 * level come last under the screen title. The category is matched on its lower-case short
	 * name.
	 */
	private void loadForCategory(String categoryName) {
		// rest shrinks on each level pass. Whatever no level claims is kept for the final titled
		// group.
		List<Exhibitor> rest = Configuration.loadSponsorsForCategory(categoryName.toLowerCase());

		List<SponsorLevel> sponsorLevels = Configuration.loadSponsorLevels();
		for (int i = 0; i < sponsorLevels.size(); i++) {
			String levelName = sponsorLevels.get(i).getName();
			List<Exhibitor> inLevel = new ArrayList<Exhibitor>();
			List<Exhibitor> others = new ArrayList<Exhibitor>();
			for (int k = 0; k < rest.size(); k++) {
				Exhibitor exhibitor = rest.get(k);
				// Exhibitors match a level by exact name. A null level name on the exhibitor
				// matches nothing, so that exhibitor stays in rest. For example, with levels Gold
				// and Silver and exhibitors A (Gold), B (no level) and C (Silver), the groups are
				// Gold [A], Silver [C] and title [B].
				if (levelName != null && levelName.equals(exhibitor.getSponsorLevelName())) {
					inLevel.add(exhibitor);
				} else {
					others.add(exhibitor);
				}
			}
			addGroup(levelName, inLevel);
			// Swapping in only the unmatched exhibitors puts each exhibitor in at most one group.
			// If two levels share a name, the earlier level takes them all and the later one stays
			// empty and is dropped.
			rest = others;
		}

		addGroup(title, rest);
	}

	private void addGroup(String header, List<Exhibitor> exhibitors) {
		// Skipping empty lists keeps every group position pointing at a non-empty exhibitor list.
		// The click listener relies on this when it looks up a child.
		if (exhibitors.size() == 0) {
			return;
		}
		GroupContainer gc = new GroupContainer();
		// The two leading spaces indent the header text. A null header becomes an empty one rather
		// than the text "null".
		gc.groupHeader = "  " + (header == null ? "" : header);
		gc.objectList = exhibitors;
		groupData.add(gc);
	}

	private class SponsorListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupData.get(groupPosition).objectList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			// convertView is not reused. getSponsorView inflates a new row and runs a note lookup
			// for every child shown.
			return getSponsorView(groupData.get(groupPosition).objectList.get(childPosition));
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupData.get(groupPosition).objectList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The group object is the exhibitor list; the header text is read straight from
			// groupData in getGroupView.
			return groupData.get(groupPosition).objectList;
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			// The header is found by its tag on new and recycled views alike; the list also asks
			// for a fresh one (null convertView) to pin at the top.
			if (convertView == null) {
				convertView = new LinearLayout(HomeDetailSponsorsActivity.this);
				TextView headerTV = new TextView(HomeDetailSponsorsActivity.this);
				headerTV.setTag("index_al");
				TableRow.LayoutParams param = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT
						, TableRow.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, 0, 0, 0);
				headerTV.setLayoutParams(param);
				headerTV.setTextColor(Color.BLACK);
				headerTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				((LinearLayout) convertView).addView(headerTV);
			}
			TextView headerTV = convertView.findViewWithTag("index_al");
			headerTV.setText(groupData.get(groupPosition).groupHeader);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions. That holds because groupData is fixed after onCreate.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * One row of exhibitor_list_line, filled as the exhibitor list does: name, booth, note mark
	 * and logo.
	 */
	private View getSponsorView(Exhibitor exhibitor) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row is freshly inflated, so visibility set for one exhibitor never carries over to
		// another.
		View convertView = inflater.inflate(R.layout.exhibitor_list_line, null);
		TextView exhibitorListTV = convertView.findViewById(R.id.exhibitorListTV);
		TextView exhibitorListBoothTV = convertView.findViewById(R.id.exhibitorListBoothTV);
		CustomNetworkImageView exhibitorListIV = convertView.findViewById(R.id.exhibitorListIV);
		ImageView exhibitorListNoteIV = convertView.findViewById(R.id.exhibitorListNoteIV);

		exhibitorListTV.setText(exhibitor.getName());

		if (StringUtil.isNotEmpty(exhibitor.getBoothNum())) {
			exhibitorListBoothTV.setText(I18nUtil.getStr(this, R.string.txt_Booth) + exhibitor.getBoothNum());
			exhibitorListBoothTV.setVisibility(View.VISIBLE);
		} else {
			exhibitorListBoothTV.setVisibility(View.GONE);
		}

		// Only a note by the current user on this exhibitor counts, and only if its body is
		// non-empty.
		Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), Constants.NOTE_TYPE_OBJ_EXHIBIT, user.getId());
		if ((note != null) && (StringUtil.isNotEmpty(note.getBody()))) {
			exhibitorListNoteIV.setVisibility(View.VISIBLE);
		}

		// The logo view stays invisible but keeps its space when the exhibitor has no logo name,
		// so rows with and without logos keep the same text layout.
		exhibitorListIV.setVisibility(View.INVISIBLE);
		if (StringUtil.isNotEmpty(exhibitor.getLogo())) {
			// The logo name is UTF-8 encoded and appended after the conference id as the name
			// parameter of the image URL.
			DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES
							+ conference.getId() + "&name="
							+ StringUtil.encodeUTF8ForPath(exhibitor.getLogo())
					, exhibitorListIV, 0, exhibitor.getLogo(), Constants.EXHIBITOR_LOGO_WIDTH, Constants.EXHIBITOR_LOGO_HEIGHT);
			exhibitorListIV.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
									int groupPosition, long id) {
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
			// Group and child positions map directly onto groupData, the same list the adapter
			// reads.
			Exhibitor exhibitor = groupData.get(groupPosition).objectList.get(childPosition);

			Intent intent = new Intent();
			// putExtra accepts the Exhibitor only because it is Serializable or Parcelable. The
			// detail screen receives a copy, not this list's object.
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			intent.setClass(HomeDetailSponsorsActivity.this, ExhibitorDetailActivity.class);
			startActivity(intent);

			// Returning true marks the click as handled.
			return true;
		}
	};

	private static class GroupContainer {
		/**
		 * Holds the header text already indented by addGroup.
		 */
		private String groupHeader;
		private List<Exhibitor> objectList = new ArrayList<Exhibitor>();
	}
}

/*
 * Shows a searchable list of conference attendees for one screen kind, passed in by intent as an
 * integer group code, with entries sectioned under index keys. The screen kind picks the loader:
 * code 6 loads members of the intent's member group, 7 loads attendees for a badge value, and any
 * other code loads by prefix with an optional track filter. Loaded data goes through generateView
 * into a sorted groupData list, which the expandable-list adapter and the alphabet indexer bar
 * both read. The search box, the track-filter submenu and the join and leave group actions all
 * change shared fields and then call showScreen again to rebuild.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.AlphabetIndexerBar;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every rebuild goes through showScreen, then generateView. The search text, the filter fragment
 * and the selected category are kept in fields between rebuilds, so each reload reuses them.
 */
public class AttendeeListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "AttendeeListActivity";
    private AlphabetIndexerBar mAlphabetIndexerBar;
    private ExpandableListAdapter mExpandableListAdapter;
    private DExpandableListView mExpandableListView;
    /**
     * Raw result of the last load. It maps each index key to the attendees filed under it, in no
     * particular order.
     */
    private Map<String, List<Attendee>> attendeeMaps = new HashMap();
    private String groupDesc;
    private String groupName;
    /**
     * Search text passed to every loader. It is empty when no search is active, and only the
     * search listener changes it.
     */
    private String lastSearchString = "";
    /**
     * Screen kind of the last showScreen call. It decides the query hint and which extra menu
     * items appear.
     */
    private int currentGroup = 0;
    private List<GroupContainer> groupData = new ArrayList();
    /**
     * Screen kind read from the intent. Track-filter reloads pass this value rather than
     * currentGroup.
     */
    int toGroupCategory;
    Category selectedCategory = null;
    /**
     * Extra query text appended by the prefix loader, such as " AND tr.id=5 " for category 5. It
     * is empty when no track filter applies, and the member-group and badge loaders never use it.
     */
    private String extraQueryString = "";
    /**
     * Loaded once in onCreate. It fills the track submenu, where submenu order 10001 + n maps back
     * to entry n.
     */
    private List<Category> tracksWithSpeakersAsCategories;
    private TextView tvGroupDesc;
    private String name = "";
    /**
     * Scrolls the list to the section whose key matches the index the user touched on the indexer
     * bar.
     */
    private AlphabetIndexerBar.OnIndexerChangedListener mOnIndexerChangedListener = new AlphabetIndexerBar.OnIndexerChangedListener() {
        @Override // com.solnovik.confpal.c.ui.AlphabetIndexerBar.OnIndexerChangedListener
        public void onIndexerChanged(String indexName) {
            // A blank index, such as the top of the bar, jumps to the first section.
            if (indexName.trim().length() == 0) {
                AttendeeListActivity.this.mExpandableListView.setSelectedGroup(0);
                AttendeeListActivity.this.mExpandableListView.resetIsFirst();
                return;
            }
            boolean found = false;
            int total = AttendeeListActivity.this.groupData.size();
            // The loop has no break, so if several keys match when case is ignored, the last match
            // stays selected.
            for (int i = 0; i < total; i++) {
                GroupContainer gc = AttendeeListActivity.this.groupData.get(i);
                if (gc.index.equalsIgnoreCase(indexName)) {
                    AttendeeListActivity.this.mExpandableListView.setSelectedGroup(i);
                    AttendeeListActivity.this.mExpandableListView.resetIsFirst();
                    found = true;
                }
            }
            // No section for that letter, so the list stays where it is and a short toast reports
            // it.
            if (!found) {
                Toast.makeText(AttendeeListActivity.this, "No attendee name start with " + indexName, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Returning true consumes the header tap, so the list never collapses a section. Every section
     * stays open as expandListViewAllNodes left it.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override // android.widget.ExpandableListView.OnGroupClickListener
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };
    /**
     * Finds the tapped attendee by its section and row position in groupData and opens its detail
     * screen.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override // android.widget.ExpandableListView.OnChildClickListener
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            GroupContainer gc = AttendeeListActivity.this.groupData.get(groupPosition);
            Attendee attendee = gc.getObjectList().get(childPosition);
            AttendeeListActivity.this.onOneRowClick(attendee);
            return true;
        }
    };

    /**
     * One list section: an index key and the attendees filed under it, taken as is from the loaded
     * map.
     */
    private static class GroupContainer {
        private String index;
        private List<Attendee> objectList = new ArrayList();

        private GroupContainer() {
        }

        public List<Attendee> getObjectList() {
            return this.objectList;
        }
    }

    private static class ViewHolder {
        ImageView attendeeListIV;
        ImageView attendeeListNoteIV;
        ImageView attendeeListStarIV;
        TextView attendeeListTV;
        TextView attendeeListTitleTV;
        int childPosition;
        int groupPosition;

        private ViewHolder() {
        }
    }

    @Override // com.solnovik.confpal.c.activity.BaseActivity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.attendee_list2, -1)) {
            return;
        }
        invalidateOptionsMenu();
        // Without the group extra the screen kind defaults to 0. currentGroup starts from the same
        // value and is later moved only by showScreen.
        this.toGroupCategory = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.group", 0);
        this.currentGroup = this.toGroupCategory;
        this.groupName = this.thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_name");
        this.groupDesc = this.thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_desc");
        // The action bar title comes from the base class's paramTitle when it is present.
        // Otherwise it stays empty.
        if (this.paramTitle != null) {
            this.name = this.paramTitle;
        }
        if (this.actionBar != null) {
            this.actionBar.setTitle(this.name);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.user.getId();
        this.mExpandableListAdapter = new ExpandableListAdapter();
        this.mExpandableListView = (DExpandableListView) findViewById(R.id.areas_list);
        this.mExpandableListView.setOnGroupClickListener(this.onGroupClickListener);
        this.mExpandableListView.setOnChildClickListener(this.onChildClickListener);
        this.mExpandableListView.setAdapter(this.mExpandableListAdapter);
        this.mAlphabetIndexerBar = (AlphabetIndexerBar) findViewById(R.id.indexerBar);
        this.mAlphabetIndexerBar.setOnIndexerChangedListener(this.mOnIndexerChangedListener);
        // The tracks must be loaded before onCreateOptionsMenu and the filter handler read them.
        this.tracksWithSpeakersAsCategories = Configuration.loadTracksWithSpeakersAsCategories();
        // First load, using the intent's group values and no search or filter yet.
        showScreen(this.toGroupCategory, this.groupName, this.groupDesc);
    }

    /**
     * Resets the screen for the given kind and reloads through generateView. The loading dialog
     * opened here is dismissed by generateView, on its normal path and on its early return alike.
     */
    private void showScreen(int group, String groupName, String groupDesc) {
        this.currentGroup = group;
        this.loadingDialog = getNewLoadingDialog();
        this.loadingDialog.show();
        TableLayout mainTL = (TableLayout) findViewById(R.id.attendeeListTL);
        // The table above the list holds only the member-group header rows. Clearing it first
        // stops a reload from adding them twice.
        mainTL.removeAllViews();
        // The indexer bar is hidden when the config flag is off. Nothing here shows it again, so a
        // hidden bar stays hidden.
        if (!Configuration.findBoolConfigByKey("showAttendeeAlphabetIndex")) {
            this.mAlphabetIndexerBar.setVisibility(View.GONE);
        }
        // Screen kind 6 gets two header rows: the group name on a dark-gray strip, then the group
        // description. tvGroupDesc keeps a handle on the description view.
        if (group == 6) {
            int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            TableRow aRow = new TableRow(this);
            TextView aTV = new TextView(this);
            TableRow.LayoutParams aTVLP = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            aTVLP.setMargins(0, 0, 0, 0);
            aTV.setLayoutParams(aTVLP);
            aTV.setText("  " + groupName);
            aTV.setTextColor(Color.BLACK);
            aTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
            aRow.addView(aTV);
            mainTL.addView(aRow);
            TableRow aRow2 = new TableRow(this);
            aRow2.setGravity(Gravity.CENTER);
            TableRow.LayoutParams aRowLP = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            aRowLP.setMargins(20, 5, 20, 5);
            LinearLayout linearLayout1 = new LinearLayout(this);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setLayoutParams(aRowLP);
            this.tvGroupDesc = new TextView(this);
            this.tvGroupDesc.setText(groupDesc);
            this.tvGroupDesc.setTextAppearance(this, R.style.commonTxtStyle);
            linearLayout1.addView(this.tvGroupDesc);
            aRow2.addView(linearLayout1);
            mainTL.addView(aRow2);
        }
        // The category id is 0 when no track was chosen.
        if (this.selectedCategory != null) {
            generateView(group, this.selectedCategory.getId());
        } else {
            generateView(group, 0);
        }
    }

    /**
     * Loads attendeeMaps for the screen kind, turns it into groupData sorted by key, and refreshes
     * the adapter and indexer bar. It then expands every section and closes the loading dialog.
     */
    private void generateView(int group, int categoryId) {
        // Kind 6 needs the member_group extra. Without it (value -1) the map is set to null
        // instead of loading.
        if (group == 6) {
            int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            if (mg != -1) {
                this.attendeeMaps = Configuration.loadAttendeesInGroup(this.user.getId(), mg, this.lastSearchString);
            } else {
                this.attendeeMaps = null;
            }
        } else if (group == 7) {
            String badgeNumber = this.thisIntent.getStringExtra("com.solnovik.confpal.c.activity.badge");
            this.attendeeMaps = Configuration.loadAttendeesWithBadge(this.user.getId(), badgeNumber, this.lastSearchString);
        } else {
            // Every other kind loads by group code. This is the only branch that takes the
            // track-filter fragment.
            this.attendeeMaps = Configuration.loadAttendeesStartWith(this.user.getId(), group, this.extraQueryString, this.lastSearchString);
        }
        // Only kind 2 has the tip view. An empty result there swaps the list for the configured
        // intro text, which is rendered as HTML with the base class image getter.
        if (group == 2) {
            TextView tipTV = (TextView) findViewById(R.id.tipTV);
            // For group 2 an empty result shows the configured intro tip instead of the list and
            // returns early. The groups shown before and the loading dialog have to be cleared
            // here because the normal rebuild and dismissal at the end are skipped.
            if (this.attendeeMaps.size() == 0) {
                tipTV.setVisibility(View.VISIBLE);
                String tipText = Configuration.findStringConfigByKey("MyFavoritePeopleIntro");
                if (tipText != null) {
                    tipTV.setText(Html.fromHtml(tipText, super.getImageGetter(), null));
                }
                this.groupData.clear();
                this.mExpandableListAdapter.notifyDataSetChanged();
                this.loadingDialog.dismiss();
                this.mAlphabetIndexerBar.setVisibility(View.GONE);
                return;
            }
            // Results exist, so the tip from an earlier empty load is hidden again.
            tipTV.setVisibility(View.GONE);
        }
        long start = System.currentTimeMillis();
        long start2 = System.currentTimeMillis();
        Map<String, List<Attendee>> initData = this.attendeeMaps;
        long end1 = System.currentTimeMillis();
        // Old sections are dropped before rebuilding, so groupData holds only the current result.
        this.groupData.clear();
        // The keys are copied into a list so they can be sorted. The map itself has no key order.
        Collection<String> keys = initData.keySet();
        List<String> lstKeys = new ArrayList<>();
        for (Object key : keys) {
            lstKeys.add(key.toString());
        }
        // The language code for name sorting comes from config. Collator sorting follows that
        // locale's alphabet rules instead of plain character codes.
        String languageName = Configuration.findStringConfigByKey("attendeeNameLocaleLanguage");
        Collections.sort(lstKeys, Collator.getInstance(new Locale(languageName)));
        String indexes = "";
        // Builds the sections in sorted order and joins the keys into one string for the indexer
        // bar. Keys "B", "A", "C" give groups A, B, C and the string "ABC".
        for (int loop = 0; loop < lstKeys.size(); loop++) {
            String index = lstKeys.get(loop);
            indexes = indexes + index;
            List<Attendee> list = initData.get(index);
            // A key whose list is null makes no section, but its letter has already been added to
            // the indexer string.
            if (list != null) {
                GroupContainer gc = new GroupContainer();
                gc.index = index;
                gc.objectList = list;
                this.groupData.add(gc);
            }
        }
        // The bar is fed exactly the sorted keys, so a touch on the bar maps back to a groupData
        // index in onIndexerChanged.
        this.mAlphabetIndexerBar.setAlphabetPortrait(indexes);
        // The custom list view's own position state is reset before the adapter reports the new
        // data.
        this.mExpandableListView.resetIsFirst();
        this.mExpandableListView.resetGroupIndex();
        this.mExpandableListAdapter.notifyDataSetChanged();
        // Sections must be expanded after notifyDataSetChanged, once the list knows the new group
        // count.
        expandListViewAllNodes();
        this.loadingDialog.dismiss();
    }

    /**
     * Opens every section, from 0 to the current groupData size. Together with onGroupClick
     * consuming taps, this keeps the whole list visible.
     */
    private void expandListViewAllNodes() {
        int total = this.groupData.size();
        for (int i = 0; i < total; i++) {
            this.mExpandableListView.expandGroup(i);
        }
    }

    /**
     * Builds one attendee row: name and credentials, titles, a star when getInterests is above
     * zero, a note icon when the signed-in user's note about this attendee has a body, and the
     * photo. Each call inflates a new row view.
     */
    private View getAttendeeView(int groupPosition, int childPosition, View convertView, Attendee attendee) {
        LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infalInflater.inflate(R.layout.attendee_list_line, null);
        CustomNetworkImageView photoIV = (CustomNetworkImageView) view.findViewById(R.id.attendeeListIV);
        TextView nameTV = (TextView) view.findViewById(R.id.attendeeListTV);
        TextView titleTV = (TextView) view.findViewById(R.id.attendeeListTitleTV);
        ImageView ivStar = (ImageView) view.findViewById(R.id.attendeeListStarIV);
        ImageView ivNote = (ImageView) view.findViewById(R.id.attendeeListNoteIV);
        nameTV.setText(getUserNameCredentials(attendee));
        titleTV.setText(getUserTitles(attendee));
        // The star is hidden first and shown again only for a positive interest count.
        ivStar.setVisibility(View.GONE);
        if (attendee.getInterests() > 0) {
            ivStar.setVisibility(View.VISIBLE);
        }
        // Looks up a note stored against the attendee's user id with object type 1 and the current
        // user's id.
        Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getUserId(), 1, this.user.getId());
        if (note != null && StringUtil.isNotEmpty(note.getBody())) {
            ivNote.setVisibility(View.VISIBLE);
        }
        // The placeholder image shows until a photo loads, and also when the attendee has no photo
        // at all.
        photoIV.setDefaultImageResId(R.drawable.unknown);
        // The photo URL joins the file prefix, the attendee's user id and the conference id. The
        // photo value and the two sizes are passed on to the image loader.
        if (!StringUtil.isEmpty(attendee.getPhoto())) {
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getUserId() + "&confid=" + this.conference.getId(), photoIV, R.drawable.unknown, attendee.getPhoto(), 120, 150);
        }
        return view;
    }

    /**
     * Reads groupData live, so any change to that list must be followed by notifyDataSetChanged
     * before the view reads it again.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        public ExpandableListAdapter() {
        }

        @Override // android.widget.ExpandableListAdapter
        public int getGroupCount() {
            return AttendeeListActivity.this.groupData.size();
        }

        @Override // android.widget.ExpandableListAdapter
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override // android.widget.ExpandableListAdapter
        public int getChildrenCount(int groupPosition) {
            return AttendeeListActivity.this.groupData.get(groupPosition).getObjectList().size();
        }

        @Override // android.widget.ExpandableListAdapter
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override // android.widget.ExpandableListAdapter
        public Object getGroup(int groupPosition) {
            return AttendeeListActivity.this.groupData.get(groupPosition).index;
        }

        @Override // android.widget.ExpandableListAdapter
        public Object getChild(int groupPosition, int childPosition) {
            return AttendeeListActivity.this.groupData.get(groupPosition).getObjectList().get(childPosition);
        }

        @Override // android.widget.ExpandableListAdapter
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Builds the header once as a LinearLayout holding a TextView tagged "index_al". Recycled
         * headers find that TextView again by its tag.
         */
        @Override // android.widget.ExpandableListAdapter
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout ll;
            if (convertView == null) {
                ll = new LinearLayout(AttendeeListActivity.this);
                convertView = ll;
                TextView textView = new TextView(AttendeeListActivity.this);
                textView.setTag("index_al");
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(AttendeeListActivity.this.getResources().getColor(R.color.tsdarkgray));
                ll.addView(textView);
            }
            // The config flag is read on every header bind. When it is off the key text is hidden,
            // and the header shows only as an empty container.
            if (Configuration.findBoolConfigByKey("showAttendeeAlphabetIndex")) {
                TextView indexTV = (TextView) convertView.findViewWithTag("index_al");
                indexTV.setText("  " + AttendeeListActivity.this.groupData.get(groupPosition).index);
            } else {
                TextView indexTV = (TextView) convertView.findViewWithTag("index_al");
                indexTV.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Delegates to getAttendeeView and passes along the recycled view and the positions.
         */
        @Override // android.widget.ExpandableListAdapter
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupContainer gc = AttendeeListActivity.this.groupData.get(groupPosition);
            Attendee attendee = gc.getObjectList().get(childPosition);
            return AttendeeListActivity.this.getAttendeeView(groupPosition, childPosition, convertView, attendee);
        }

        @Override // android.widget.ExpandableListAdapter
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The SectionIndexer methods report one section at position 0 and no section objects.
         * Jumping by index is handled by the indexer bar listener instead.
         */
        @Override // android.widget.SectionIndexer
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override // android.widget.SectionIndexer
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override // android.widget.SectionIndexer
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Passes the attendee object itself as an extra. Attendee must therefore be storable in an
     * Intent, as Serializable or Parcelable.
     */
    private void onOneRowClick(Attendee attendee) {
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
        intent.setClass(this, AttendeeDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the track filter from a category and reloads. A category id of 0 clears the fragment,
     * and any other id restricts tr.id to it.
     */
    protected void actionItemClick(Category category) {
        this.selectedCategory = category;
        if (this.selectedCategory.getId() == 0) {
            this.extraQueryString = "";
        } else {
            this.extraQueryString = String.format(" AND tr.id=%d ", this.selectedCategory.getId());
        }
        // Reloads with the intent's screen kind and keeps the current search text.
        showScreen(this.toGroupCategory, this.groupName, this.groupDesc);
    }

    /**
     * Inflates the menu and sets the search hint and listeners. It then shows only the extra items
     * that fit the screen kind and the sign-in state. invalidateOptionsMenu calls it again after
     * join or leave changes membership.
     */
    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attendeelist_menu, menu);
        int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Kind 1 uses the speaker hint and kind 6 the group hint. All others, 0 included, use the
        // attendee hint.
        if (this.currentGroup == 0) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_attendees));
        } else if (this.currentGroup == 1) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_speakers));
        } else if (this.currentGroup == 6) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_attendees_in_group));
        } else {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_attendees));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
            public boolean onQueryTextChange(String query) {
                // Clearing the box resets the search and reloads at once. Typed text does not
                // trigger a search until it is submitted.
                if (query.length() == 0) {
                    AttendeeListActivity.this.lastSearchString = "";
                    AttendeeListActivity.this.showScreen(AttendeeListActivity.this.currentGroup, AttendeeListActivity.this.groupName, AttendeeListActivity.this.groupDesc);
                }
                return true;
            }

            @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
            public boolean onQueryTextSubmit(String query) {
                // Submit needs non-empty text. Whitespace such as "  " passes this test, trims to
                // "", and reloads with the search cleared.
                if (query.length() == 0) {
                    return true;
                }
                String q = query.trim();
                // The same text again does nothing. With "smith" as the last search, a submit of "
                // Smith " trims to "Smith", matches when case is ignored, and skips the reload.
                if (!q.equals("") && q.equalsIgnoreCase(AttendeeListActivity.this.lastSearchString)) {
                    return true;
                }
                AttendeeListActivity.this.lastSearchString = q;
                // Only non-empty searches are logged, with the device info from BaseActivity.
                if (AttendeeListActivity.this.lastSearchString != null && AttendeeListActivity.this.lastSearchString.length() > 0) {
                    Configuration.logAction("attendee search", "0", AttendeeListActivity.this.lastSearchString, BaseActivity.getDeviceInfo());
                }
                AttendeeListActivity.this.showScreen(AttendeeListActivity.this.currentGroup, AttendeeListActivity.this.groupName, AttendeeListActivity.this.groupDesc);
                return true;
            }
        });
        MenuItem.OnActionExpandListener searchExpandListener = new MenuItem.OnActionExpandListener() {
            @Override // android.view.MenuItem.OnActionExpandListener
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override // android.view.MenuItem.OnActionExpandListener
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };
        // Kind 1 gets the track submenu, but only when more than one track exists. With a single
        // track the filter item keeps its inflated visibility.
        if (this.currentGroup == 1) {
            MenuItem menuFilter = menu.findItem(R.id.action_filter_by_track);
            if (this.tracksWithSpeakersAsCategories.size() > 1) {
                // An action provider with hasSubMenu true makes the filter item open a submenu,
                // which is rebuilt each time it is prepared.
                MenuItemCompat.setActionProvider(menuFilter, new ActionProvider(this) {
                    @Override // androidx.core.view.ActionProvider
                    public View onCreateActionView() {
                        return null;
                    }

                    @Override // androidx.core.view.ActionProvider
                    public boolean onPerformDefaultAction() {
                        return super.onPerformDefaultAction();
                    }

                    @Override // androidx.core.view.ActionProvider
                    public boolean hasSubMenu() {
                        return true;
                    }

                    @Override // androidx.core.view.ActionProvider
                    public void onPrepareSubMenu(SubMenu subMenu) {
                        super.onPrepareSubMenu(subMenu);
                        // Cleared first so that repeated opens do not add the entries twice.
                        subMenu.clear();
                        // Order 10000 clears the filter; 10001 + n selects track n
                        subMenu.add(0, 0, 10000, I18nUtil.getStr(AttendeeListActivity.this, R.string.action_clear_track_filter));
                        for (int loop = 0; loop < AttendeeListActivity.this.tracksWithSpeakersAsCategories.size(); loop++) {
                            subMenu.add(0, 0, loop + 10001, AttendeeListActivity.this.tracksWithSpeakersAsCategories.get(loop).getDname());
                        }
                    }
                });
                menuFilter.setVisible(true);
            }
        } else if (this.currentGroup == 6) {
            // Kind 6 with a signed-in user (id > 0): a non-member sees Join, and a member sees
            // Leave, plus Chat when the supportMessaging config is on. A user who is not signed in
            // sees only Login.
            if (this.user.getId() > 0) {
                if (Configuration.findUserGroupMember(this.user.getId(), mg) == null) {
                    MenuItem menuJoinGroup = menu.findItem(R.id.action_join_group);
                    menuJoinGroup.setVisible(true);
                } else if (Configuration.findBoolConfigByKey("supportMessaging")) {
                    MenuItem menuLeaveGroup = menu.findItem(R.id.action_leave_group);
                    menuLeaveGroup.setVisible(true);
                    MenuItem menuChatWithGroup = menu.findItem(R.id.action_chat_with_group);
                    menuChatWithGroup.setVisible(true);
                } else {
                    MenuItem menuLeaveGroup = menu.findItem(R.id.action_leave_group);
                    menuLeaveGroup.setVisible(true);
                }
            } else {
                MenuItem menuLogin = menu.findItem(R.id.action_login);
                menuLogin.setVisible(true);
            }
        }
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter_by_track || id == R.id.action_search) {
            return true;
        }
        // Sends the user to sign in with a redirect marker and the group extras, so LoginActivity
        // can return to the join step.
        if (id == R.id.action_login) {
            int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJoinGroup");
            intent.putExtra("com.solnovik.confpal.c.activity.member_group", mg);
            intent.putExtra("com.solnovik.confpal.c.activity.group_desc", this.groupDesc);
            intent.putExtra("com.solnovik.confpal.c.activity.group_name", this.groupName);
            intent.putExtra("com.solnovik.confpal.c.activity.userid", this.user.getId());
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_join_group) {
            final int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            Group group = Configuration.loadChatGroup(mg);
            // A user id of 0 or less means not signed in, so join redirects to login exactly as
            // the Login item does.
            if (this.user.getId() <= 0) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJoinGroup");
                intent.putExtra("com.solnovik.confpal.c.activity.member_group", mg);
                intent.putExtra("com.solnovik.confpal.c.activity.group_desc", this.groupDesc);
                intent.putExtra("com.solnovik.confpal.c.activity.group_name", this.groupName);
                intent.putExtra("com.solnovik.confpal.c.activity.userid", this.user.getId());
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else if (group != null && group.getEnrollmentPolicy() == 1) {
                // Enrollment policy 1 joins at once through a network call. Policy 2 only shows an
                // invitation-only notice. Any other policy, or no group found, does nothing.
                DataLoader.groupMemeberAction("join", this.user.getId(), mg, new Response.Listener<Boolean>() {
                    public void onResponse(Boolean response) {
                        String tipMessage;
                        // On success the member list is loaded again with no search text. Either
                        // way the menu is rebuilt so Join and Leave swap, and the screen reloads.
                        if (response) {
                            AttendeeListActivity.this.attendeeMaps = Configuration.loadAttendeesInGroup(BaseActivity.user.getId(), mg, null);
                            tipMessage = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_JOINED_GROUP);
                        } else {
                            tipMessage = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
                        }
                        // Rebuilding the menu makes onCreateOptionsMenu check membership again and
                        // swap the Join and Leave items.
                        AttendeeListActivity.this.invalidateOptionsMenu();
                        Toast.makeText(AttendeeListActivity.this, tipMessage, Toast.LENGTH_LONG).show();
                        AttendeeListActivity.this.showScreen(AttendeeListActivity.this.currentGroup, AttendeeListActivity.this.groupName, AttendeeListActivity.this.groupDesc);
                    }
                }, new Response.ErrorListener() {
                    @Override // com.android.volley.Response.ErrorListener
                    public void onErrorResponse(VolleyError error) {
                        String tipMessage = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
                        Toast.makeText(AttendeeListActivity.this, tipMessage, Toast.LENGTH_LONG).show();
                        AttendeeListActivity.this.showScreen(AttendeeListActivity.this.currentGroup, AttendeeListActivity.this.groupName, AttendeeListActivity.this.groupDesc);
                    }
                });
            } else if (group != null && group.getEnrollmentPolicy() == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_GroupIsInvitationOnly));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            return true;
        } else if (id == R.id.action_leave_group) {
            // Leave needs the group record, because the callbacks rebuild the header from its name
            // and description instead of the intent values.
            final int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            final Group group = Configuration.loadChatGroup(mg);
            if (group != null) {
                DataLoader.groupMemeberAction("leave", this.user.getId(), mg, new Response.Listener<Boolean>() {
                    public void onResponse(Boolean response) {
                        String tipMessage;
                        if (response) {
                            AttendeeListActivity.this.attendeeMaps = Configuration.loadAttendeesInGroup(BaseActivity.user.getId(), mg, null);
                            tipMessage = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_LEFT_GROUP);
                        } else {
                            tipMessage = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
                        }
                        AttendeeListActivity.this.invalidateOptionsMenu();
                        Toast.makeText(AttendeeListActivity.this, tipMessage, Toast.LENGTH_LONG).show();
                        // The screen kind 6 is hard-coded here instead of currentGroup, with the
                        // stored group's name and description.
                        AttendeeListActivity.this.showScreen(6, group.getName(), group.getDescription());
                    }
                }, new Response.ErrorListener() {
                    @Override // com.android.volley.Response.ErrorListener
                    public void onErrorResponse(VolleyError error) {
                        String tipMessage = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
                        Toast.makeText(AttendeeListActivity.this, tipMessage, Toast.LENGTH_LONG).show();
                        AttendeeListActivity.this.showScreen(6, group.getName(), group.getDescription());
                    }
                });
            }
            return true;
        } else if (id == R.id.action_chat_with_group) {
            // Opens the group chat with the group's name, id and its since value as the sync time.
            // Nothing happens when the group record is missing.
            int mg = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            Group group = Configuration.loadChatGroup(mg);
            if (group != null) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
                intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", group.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                intent.setClass(this, ChatMsgActivity.class);
                startActivity(intent);
            }
            return true;
        } else if (item.getOrder() >= 10000) {
            // The order value maps back to a track. Order 10003 gives index 3, which selects
            // tracks.get(2). Order 10000 gives 0, which clears the filter.
            int filterTrackIndex = item.getOrder() - 10000;
            // Indexes above the track count are ignored. Index equal to the count still maps to
            // the last track.
            if (filterTrackIndex < 0 || filterTrackIndex > this.tracksWithSpeakersAsCategories.size()) {
                return true;
            }
            // Clearing the filter empties the query fragment and puts back the plain title.
            if (filterTrackIndex == 0) {
                this.extraQueryString = "";
                if (this.actionBar != null) {
                    this.actionBar.setTitle(this.name);
                }
            } else {
                // The title gets the track name as a suffix, such as "Speakers: Track A".
                this.selectedCategory = this.tracksWithSpeakersAsCategories.get(filterTrackIndex - 1);
                this.extraQueryString = String.format(" AND tr.id=%d ", this.selectedCategory.getId());
                if (this.actionBar != null) {
                    this.actionBar.setTitle(this.name + ": " + this.selectedCategory.getDname());
                }
            }
            // Reloads with the intent's screen kind, so the new filter and the current search both
            // apply.
            showScreen(this.toGroupCategory, this.groupName, this.groupDesc);
            return true;
        } else {
            // Anything else, such as the home-as-up button, goes to the base class.
            return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Shows the conference's exhibitors as an expandable list of at most two groups: an optional
 * featured group in red, followed by the main list in black. onCreate reads the group and category
 * from the intent, resolves the title and attaches the adapter, then calls showScreen. showScreen
 * clears groupData, may add the featured group and hands off to generateView, which loads the main
 * list, appends its group and refreshes the adapter. Search and sort actions change
 * lastSearchString or sortBy and call showScreen again. The adapter reads groupData live on every
 * call.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorListActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "ExhibitorListActivity";

    /**
     * Sort keys passed as the sortBy argument to Configuration.loadExhibitorsForUser; sortBy
     * starts at sortByName and the menu switches between the two.
     */
    static final String sortByName = "name";
    static final String sortByBooth = "booth_num";

    private ExhibitorListAdapter mExhibitorListAdapter;
    private DExpandableListView mExpandableListView;

    /**
     * An empty string means no search is active; a non-empty value suppresses the featured group
     * and forces the main group to show in the featured view.
     */
    private String lastSearchString = "";
    // 0: all exhibitors, 1: sponsors, 2: favorites, 3: category, 4: featured
    private int lastGroup = 0;
    /**
     * The -1 default is overwritten in onCreate by the intent extra, which itself defaults to 0,
     * and the value is passed to the exhibitor loader.
     */
    private int categoryId = -1;

    private String curTitle = "";
    private String sortBy = sortByName;

    /**
     * The backing data for the adapter, rebuilt by each showScreen call: cleared first, then the
     * featured group (if any) is added, then the main group, so the featured group always comes
     * first.
     */
    private List<GroupContainer> groupData = new ArrayList<>();

    /**
     * Header text of the main group; it also supplies the initial action bar title.
     */
    private String name = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.exhibitor_list, -1);

        // The title is resolved in increasing priority: string resource, then the "exhibitsCalled"
        // config value, then paramTitle; the last non-null one wins.
        name = I18nUtil.getStr(this, R.string.txt_Exibitors); // default name;
        curTitle = I18nUtil.getStr(this, R.string.txt_Exibitors);

        lastGroup = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.group", 0);

        String exhText = Configuration.findStringConfigByKey("exhibitsCalled");
        if (exhText != null) {
            name = exhText;
            curTitle = name;
        }
        if (paramTitle != null) {
            name = paramTitle;
            curTitle = paramTitle;
        }
        categoryId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.category", 0);
        if (actionBar != null) {
            actionBar.setTitle(name);
        }

        mExhibitorListAdapter = new ExhibitorListAdapter();
        mExpandableListView = findViewById(R.id.exhiborList);
        // The group listener returns true to consume group clicks, so users cannot collapse
        // groups; generateView expands them all.
        mExpandableListView.setOnGroupClickListener(onGroupClickListener);
        mExpandableListView.setOnChildClickListener(onChildClickListener);

        mExpandableListView.setAdapter(mExhibitorListAdapter);

        showScreen(lastGroup);

    }

    /**
     * Rebuilds the whole screen for the given group. The loading dialog shown here is dismissed by
     * generateView on both of its exit paths, so the two methods must run as a pair.
     */
    private void showScreen(int lastGroup) {
        if (actionBar != null) {
            actionBar.setTitle(curTitle);
        }

        this.lastGroup = lastGroup;
        // The table is emptied on each call; the empty centred row built below is only added back
        // when paramForMy is not YES_FOR_MY.
        TableLayout tl = findViewById(R.id.exhibitorListTL);
        tl.removeAllViews();	//delete all "things"

        TableRow trLogo = new TableRow(this);
        trLogo.setGravity(Gravity.CENTER);
        TableRow.LayoutParams param = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT
                , TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        param.setMargins(0, 0, 0, 0);
        LinearLayout currentInnerVertialLayout = new LinearLayout(this);
        currentInnerVertialLayout.setLayoutParams(param);

        currentInnerVertialLayout.setGravity(Gravity.CENTER);

        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();

        trLogo.addView(currentInnerVertialLayout);

        // Clearing here means the featured group added just below sits at index 0, ahead of the
        // main group that generateView appends.
        groupData.clear();	//delete all data of groups and children

        if (paramForMy != YES_FOR_MY){
            tl.addView(trLogo);

            // Example: lastGroup 4, featuredExhibitors on and no search adds the red featured
            // group; with search "abc" it is skipped and generateView shows only the search
            // results.
            if (((lastGroup == 0) || (lastGroup == 4))
                    && (Configuration.findBoolConfigByKey("featuredExhibitors"))
                    && (lastSearchString.length() == 0)) {
                List<Exhibitor> featuredExhibitors = Configuration.loadFeaturedExhibitorsForUser(user.getId());
                if (featuredExhibitors != null) {
                    GroupContainer gc = new GroupContainer();
                    gc.setGroupHeader("  " + I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
                    gc.objectList = featuredExhibitors;
                    gc.setTextColor(Color.RED);
                    groupData.add(gc);
                }

            }
        }

        generateView(lastGroup);
    }

    /**
     * Reads both the parameter and the field this.lastGroup; showScreen sets the field to the same
     * value just before calling, so they agree on that path.
     */
    private void generateView(int lastGroup ) {

        long starttime1 = System.currentTimeMillis();

        long starttime = System.currentTimeMillis();
        // Loads the main list for the current user, filtered by group, category and search text
        // and ordered by sortBy.
        List<Exhibitor> exhibitors = Configuration.loadExhibitorsForUser(user.getId(), this.lastGroup, categoryId, sortBy, lastSearchString);

        // In the favorites view, an empty result shows the configured intro text instead of a
        // list. It returns after refreshing the adapter over the cleared groups and dismissing
        // the dialog, without adding a group.
        if (this.lastGroup == 2) {
            TextView tipTV = findViewById(R.id.tipTV);
            if (exhibitors.size() == 0){
                tipTV.setVisibility(View.VISIBLE);
                String tipStr = Configuration.findStringConfigByKey("MyFavoriteExhibitorsIntro");
                if (tipStr != null) {
                    tipTV.setText(Html.fromHtml(tipStr, super.getImageGetter(),null));
                }
                mExhibitorListAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
                return;
            } else {
                tipTV.setVisibility(View.GONE);
            }
        }

        starttime = System.currentTimeMillis();
        // load exhibitors list; the featured view without a search shows only the featured group
        if  (!((lastGroup == 4) && Configuration.findBoolConfigByKey("featuredExhibitors")) ||
             ( lastSearchString != null && lastSearchString.length() > 0) ) {
            GroupContainer gc = new GroupContainer();
            gc.setGroupHeader("  " + name);
            gc.objectList = exhibitors;
            gc.setTextColor(Color.BLACK);
            groupData.add(gc);
        }

        // Both resets happen before notifyDataSetChanged, and expanding comes after it so that the
        // list already knows the new group count.
        mExpandableListView.resetIsFirst();
        mExpandableListView.resetGroupIndex();
        mExhibitorListAdapter.notifyDataSetChanged();
        expandListViewAllNodes();

        loadingDialog.dismiss();

    }


    /**
     * Expands every group by index. Together with the consuming group listener, this keeps every
     * group open.
     */
    private void expandListViewAllNodes() {
        int count = groupData.size();
        for (int i = 0; i < count; i++) {
            mExpandableListView.expandGroup(i);
        }
    }

    /**
     * Group and child ids are plain positions, and every lookup indexes groupData directly, so
     * positions must match the current groupData. The SectionIndexer methods always return 0 or
     * null.
     */
    private class ExhibitorListAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        @Override
        public Object getChild(int groupPosition,
                               int childPosition) {
            return groupData.get(groupPosition).getObjectList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            Exhibitor exhibitor = groupData.get(groupPosition).getObjectList().get(childPosition);
            // The row text colour comes from the group, so featured rows are red and main rows are
            // black.
            return getExhibitorView(groupPosition, childPosition, convertView, exhibitor, groupData.get(groupPosition).getTextColor());
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            return groupData.get(groupPosition).getObjectList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition).getObjectList();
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
            // The header view is built only when there is no view to recycle. Its TextView is
            // found again by the "index_al" tag, so the tag must stay the same in both places.
            if (convertView == null) {
                convertView = new LinearLayout(ExhibitorListActivity.this);
                TextView headerTV = new TextView(ExhibitorListActivity.this);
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
            // The header text is set only when the group has at least one exhibitor.
            if (groupData.get(groupPosition).objectList.size() > 0) {
                headerTV.setText(groupData.get(groupPosition).groupHeader);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Inflates a fresh row layout on every call and fills in the name, star, booth, note icon and
     * logo from the exhibitor.
     */
    private View getExhibitorView(int groupPosition, int childPosition,
                                  View convertView, Exhibitor exhibitor, int textColor) {

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.exhibitor_list_line, null);
        TextView exhibitorListTV = convertView
                .findViewById(R.id.exhibitorListTV);
        ImageView exhibitorListStarIV = convertView
                .findViewById(R.id.exhibitorListStarIV);
        TextView exhibitorListBoothTV = convertView
                .findViewById(R.id.exhibitorListBoothTV);
        CustomNetworkImageView exhibitorListIV = convertView
                .findViewById(R.id.exhibitorListIV);
        ImageView exhibitorListNoteIV = convertView
                .findViewById(R.id.exhibitorListNoteIV);

        exhibitorListTV.setText(exhibitor.getName());
        exhibitorListTV.setTextColor(textColor);

        // set star
        if ((exhibitor.getInterests() & 1) > 0) {
            exhibitorListStarIV.setVisibility(View.VISIBLE);
        } else {
            exhibitorListStarIV.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(exhibitor.getBoothNum())) {
            // The booth label is the localized prefix followed directly by the booth number, with
            // no separator added here.
            exhibitorListBoothTV.setText(I18nUtil.getStr(this, R.string.txt_Booth) + exhibitor.getBoothNum());
            exhibitorListBoothTV.setVisibility(View.VISIBLE);
        } else {
            exhibitorListBoothTV.setVisibility(View
                    .GONE);
        }

        // set note
        Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), 3, user.getId());
        if ((note != null) && ( StringUtil.isNotEmpty(note.getBody()))) {
            exhibitorListNoteIV.setVisibility(View.VISIBLE);
        }


        // add a logo of the exhibitor.
        exhibitorListIV.setVisibility(View.INVISIBLE);
        if (!StringUtil.isEmpty(exhibitor.getLogo())) {
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES
                            + conference.getId() + "&name="
                            + StringUtil.encodeUTF8ForPath(exhibitor.getLogo())
                    , exhibitorListIV, 0, exhibitor.getLogo(), 500, 500);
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

            // The click is resolved through groupData by group and child position, so a featured
            // exhibitor and a main-list exhibitor both open their own record.
            Exhibitor exhibitor = groupData.get(groupPosition).getObjectList().get(childPosition);

            onOneRowClick(exhibitor);

            return true;
        }
    };

    /**
     * Opens the detail screen, passing the whole Exhibitor object as an intent extra.
     */
    private void onOneRowClick(Exhibitor exhibitor) {
        Intent nextActivityIntent = new Intent();
        nextActivityIntent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
        nextActivityIntent.setClass(ExhibitorListActivity.this, ExhibitorDetailActivity.class);
        startActivity(nextActivityIntent);
    }

    /**
     * Holds one list group: header text, exhibitors and row colour. The outer class assigns
     * objectList directly, replacing the default empty list.
     */
    private static class GroupContainer {
        private String groupHeader;
        private List<Exhibitor> objectList = new ArrayList<>();

        private int textColor;
        public void setGroupHeader(String groupHeader) {
            this.groupHeader = groupHeader;
        }

        public List<Exhibitor> getObjectList() {
            return objectList;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.exhibitor_list_menu, menu);

        //Get the action view of the menu item whose id is search
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Picks a search hint to match the current view (see the group codes on lastGroup); any
        // other group value leaves the default hint.
        if (lastGroup == 0) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_exhibitors));
        } else if (lastGroup == 1) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_sponsors));
        } else if (lastGroup == 4) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_featured_exhibitors));
        } else if (lastGroup == 3) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_exhibitors_in_category));
        } else if (lastGroup == 2) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_exhibitors_in_favorites));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit does nothing. A trimmed query that matches the last search
                // ignoring case also does nothing: last "acme" and submit " ACME " gives no
                // reload. A query of only spaces trims to "", which clears lastSearchString
                // without reloading.
                if (query.length() == 0) {
                    return true;
                }
                query = query.trim();
                if (!query.equals("")) {
                    if (query.equalsIgnoreCase(lastSearchString))
                        // no search
                        return true;
                }

                lastSearchString = query;

                if ((lastSearchString != null) && (lastSearchString.length() > 0)) {
                    // Each new non-empty search is logged with the device info before the screen
                    // is rebuilt.
                    Configuration.logAction("exhibitor search", "0", lastSearchString, BaseActivity.getDeviceInfo());
                    groupData.clear();
                    showScreen(lastGroup);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the search box resets the search and rebuilds the list right away,
                // without a submit.
                if (query.length() == 0) {
                    lastSearchString = "";
                    showScreen(lastGroup);
                }
                return true;
            }
        });

        MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener()
        {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        };

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both sort options store the key and rebuild the screen, so the next load uses the new
        // order.
        if (id == R.id.action_sort_by_name) {
            sortBy = sortByName;
            groupData.clear();
            showScreen(lastGroup);
            return true;
        } else if (id == R.id.action_sort_by_booth) {
            sortBy = sortByBooth;
            groupData.clear();
            showScreen(lastGroup);
            return true;
        } else if (id == R.id.action_my_exhibitor_meetings) {
            Intent nextActivityIntent = new Intent();
            nextActivityIntent.setClass(ExhibitorListActivity.this, MyMeetingActivity.class);
            startActivity(nextActivityIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

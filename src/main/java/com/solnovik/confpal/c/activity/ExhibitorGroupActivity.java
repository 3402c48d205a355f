/*
 * Shows the top-level exhibitor menu: fixed entries enabled by configuration and the signed-in
 * state, followed by exhibitor categories grouped under separator rows. The list is built on the
 * first onResume into the datas field, which both the adapter and the click handler index by
 * position. A click maps the row's section code to a target screen and a numeric group extra, logs
 * the choice and starts that screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorGroupActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ExhibitorGroupActivity";

	/**
	 * Section codes stored on each row; they choose both the row icon in the adapter and the click
	 * target, while the adapter draws rows with section -1 as separators.
	 */
	public final static int BMSECTION_ALL_COMPANIES = 100;
	public final static int BMSECTION_FAVORITIES_EXHIBITORS = 101;	
	public final static int BMSECTION_EXHIBITOR_CATEGORY = 102;
	public final static int BMSECTION_FEATURED_EXHIBITORS = 103;
	public final static int BMSECTION_MY_MEETINGS = 104;

	private ListView exhibitorGroupView = null;

	private List<CategoryType> categoryTypes;
	
	private ExhibitorGroupLVAdapter adapter = null;
	/**
	 * Rows in display order. The adapter receives only the count at construction and reads rows
	 * from this field, so rows added later without a new adapter would not be shown.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		if (!super.initialize(savedInstanceState, R.layout.exhibitor_group, R.string.title_home)) {
			return;
		}
		
		String title = I18nUtil.getStr(this, R.string.txt_Exibitors);

		// Title precedence: the localized default, then the configured exhibitsCalled name, then
		// the caller's title when opened in "my" mode.
		String exhibitsCalled = Configuration.findStringConfigByKey("exhibitsCalled");
		if (exhibitsCalled != null) {				
			title = exhibitsCalled;
		}

		if (paramForMy == YES_FOR_MY && paramTitle != null) {
			title = paramTitle;

		}
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
		exhibitorGroupView = (ListView) findViewById(R.id.exhibitorGroupView);

		exhibitorGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExhibitorGroupActivity.this.onClickItem(position);
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		display();
	}

	private void display(){

		// The empty check makes the build run only once; returning to the screen keeps the
		// existing rows and adapter.
		if (datas.size() == 0) {


			String allExhibitorLabel = Configuration.findStringConfigByKey("allCompaniesLabel");
			if (!StringUtil.isEmpty(allExhibitorLabel)) {
				BaseModel bm = new BaseModel();
				bm.setBmSection(BMSECTION_ALL_COMPANIES);
				bm.setBmText(allExhibitorLabel);
				datas.add(bm);
			}

			if (Configuration.findBoolConfigByKey("featuredExhibitors")) {

				BaseModel bm = new BaseModel();
				bm.setBmSection(BMSECTION_FEATURED_EXHIBITORS);
				bm.setBmText(I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));

				datas.add(bm);
			}

			boolean hideExhbitersTab = ConfForApp.hideExhibitsTab;

			// Favorites and meetings rows require a signed-in user with a positive id; favorites
			// also require the exhibits tab to be shown by both the app flag and the
			// configuration.
			if (!hideExhbitersTab && !Configuration.findBoolConfigByKey("hideExhibitTab") && user.getId() > 0){
				BaseModel bm = new BaseModel();
				bm.setBmSection(BMSECTION_FAVORITIES_EXHIBITORS);
				bm.setBmText(I18nUtil.getStr(this, R.string.txt_MyFavorites));

				datas.add(bm);
			}

			if (!Configuration.findBoolConfigByKey("noExhibitorMeeting") && user.getId() > 0){
				BaseModel bm = new BaseModel();
				bm.setBmSection(BMSECTION_MY_MEETINGS);
				bm.setBmText(I18nUtil.getStr(this, R.string.txt_MyMeetings));

				datas.add(bm);
			}

		
			// Each category type adds one separator followed by one row per category, with the
			// category id in bmId and the icon name in bmString.
			categoryTypes = Configuration.loadCategoryTypes(this, 2);
			if (categoryTypes.size() > 0) {
				for (int i = 0 ; i < categoryTypes.size(); i++) {

					BaseModel bm = new BaseModel();
					datas.add(BaseModel.getSeperator(categoryTypes.get(i).getName()));
					List<Category> cateList = Configuration.loadCategoriesByType(categoryTypes.get(i).getValue());
					for (int k = 0; k < cateList.size(); k++) {
						bm = new BaseModel();
						bm.setBmText(cateList.get(k).getDname());
						bm.setBmSection(BMSECTION_EXHIBITOR_CATEGORY);
						bm.setBmId(cateList.get(k).getId()); 
						bm.setBmString(cateList.get(k).getIcon()); 
						datas.add(bm);			
					}
				}
			}

			adapter = new ExhibitorGroupLVAdapter(this, datas);
			exhibitorGroupView.setAdapter(adapter);		
		}
	}

	
	@SuppressWarnings("rawtypes")
	private void onClickItem(int position) {
		BaseModel bm = datas.get(position);

		Intent intent = new  Intent();
		Class targetActivity;


		// Title, "my" flag and category id are set for every target; the category id is meaningful
		// for category rows, which use group 3.
		intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());
		intent.putExtra("com.solnovik.confpal.c.activity.paramForMy",  NO_FOR_MY);
		intent.putExtra("com.solnovik.confpal.c.activity.category",   bm.getBmId());

		// Section to ExhibitorListActivity group: all companies 0, favorites 2, categories 3,
		// featured 4; meetings open MyMeetingActivity instead. Separators and unknown sections
		// return before logging, so tapping a header does nothing.
		switch (bm.getBmSection()) {
		case BMSECTION_ALL_COMPANIES:

			targetActivity = ExhibitorListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.group",   0);
			break;
		case BMSECTION_FEATURED_EXHIBITORS:

			targetActivity = ExhibitorListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.group",   4);
			break;

		case BMSECTION_MY_MEETINGS:

			targetActivity = MyMeetingActivity.class;
			break;	

		case BMSECTION_FAVORITIES_EXHIBITORS:
			targetActivity = ExhibitorListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.group",   2);		
			break;

		case BMSECTION_EXHIBITOR_CATEGORY:

			targetActivity = ExhibitorListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.group",   3);		
			break;

		default:
			return;
		}

		Configuration.logAction("exhibitors", "0", bm.getBmText(), getDeviceInfo());

		intent.setClass(ExhibitorGroupActivity.this, targetActivity);
		startActivity(intent);

	}

	public class ExhibitorGroupLVAdapter extends MyBaseAdapter {


		public ExhibitorGroupLVAdapter(Context ctx, List<BaseModel> datas) {
			// Passes only the row count and a fixed tag, since rows come from the outer datas
			// field. View caching is turned off so a separator's altered layout is not reused for
			// a regular row.
			super(ctx, datas.size(), "MyT");

			setUseCachedView(false);
		}

		@Override
		protected void customView(View convertView, int position) {
		}


		@Override
		protected View buildView(int position) {

			return inflater.inflate(R.layout.listview_item_withpic, null);
		}

		@Override
		protected void fillDataToView(View convertView, int position) {

			BaseModel bm = datas.get(position);

			TextView nameTV = (TextView)convertView.findViewById(R.id.homeNameTV);
			nameTV.setText(bm.getBmText());

			ImageView listItemLeftIV = (ImageView)convertView.findViewById(R.id.listItemLeftIV);

			int bmSection =  bm.getBmSection();
			
			switch (bmSection) {
			case BMSECTION_MY_MEETINGS:
				listItemLeftIV.setImageResource(R.drawable.my_meetings);
				break;
			case BMSECTION_ALL_COMPANIES:

				// A configured icon name overrides the default all-companies drawable.
				String newExhibitorsTabIcon =  Configuration.findStringConfigByKey("newExhibitorsTabIcon");

				if (newExhibitorsTabIcon != null) {
					listItemLeftIV.setImageResource(getResIdByName(newExhibitorsTabIcon));
				} else {
					listItemLeftIV.setImageResource(R.drawable.exhibitors_sponsors_supporters_partners);
				}
				
				break;
			case BMSECTION_FAVORITIES_EXHIBITORS:
				listItemLeftIV.setImageResource(R.drawable.my_favorites);
				break;
			case BMSECTION_FEATURED_EXHIBITORS:
				listItemLeftIV.setImageResource(R.drawable.special_events);
				break;
			// Separator: the same item layout is reused with the regular content hidden, the
			// header text shown and a dark gray background.
			case -1:
				
				TextView categoryTV = (TextView)convertView.findViewById(R.id.separatorTV);
				categoryTV.setText(bm.getBmText());


				LinearLayout regularListItemLL = (LinearLayout)convertView.findViewById(R.id.regularListItemWithPicLL);

				regularListItemLL.setVisibility(View.GONE);
				categoryTV.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));

				break;		
			default:

				// Category rows resolve the icon name to a resource; a negative result hides the
				// image.
				String iconName = bm.getBmString();				

				int iconRes = getResIdByName(iconName);

				if (iconRes >= 0) {

					listItemLeftIV.setImageResource(iconRes);
				} else {
					listItemLeftIV.setVisibility(View.GONE);
				}

			}		
		}   
	}
}

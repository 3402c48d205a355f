/*
 * Builds the My tab's list again on each resume from configuration flags and the login state, as
 * one flat list of BaseModel rows. Header rows from BaseModel.getSeperator open each group, and
 * the clickable rows below them carry one of the BMSECTION codes. display fills the shared datas
 * list and gives it to a new MyLVAdapter. onClickItem and the adapter both read that same list by
 * ListView position, so row order and list index must stay the same. A tap on a clickable row
 * starts the matching screen with the row text as its title, or asks an anonymous user to log in
 * first.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The My tab (footer tab 4): a list of the user's own things (schedule, check-ins, slides, notes,
 * favorites and meetings), each opening the screen that shows it.
 */
public class MyActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "MyActivity";

	/**
	 * The section codes 200 to 211 tag each clickable row; display stores one in the row's
	 * BaseModel and both onClickItem and MyLVAdapter switch on it, so a new row needs a case in
	 * both switches and a code that differs from Constants.TYPE_SEPERATOR_BMSECTION.
	 */
	public final static int BMSECTION_MY_SCHEDULE = 200;
	public final static int BMSECTION_MY_CHECKEDIN_SESSIONS = 201;
	public final static int BMSECTION_MY_DOWNLOADED_SLIDES = 202;
	public final static int BMSECTION_ALL_DOWNLOADABLE_SLIDES = 203;
	public final static int BMSECTION_MY_SESSION_NOTES = 204;
	public final static int BMSECTION_MY_PRESENTATION_NOTES = 205;
	public final static int BMSECTION_MY_PEOPLE_NOTES = 206;
	public final static int BMSECTION_MY_EXHIBITOR_NOTES = 207;
	public final static int BMSECTION_MY_FAVORITE_PEOPLE = 208;
	public final static int BMSECTION_MY_FAVORITE_EXHIBITORS = 209;
	public final static int BMSECTION_MY_EXHIBITOR_MEETINGS = 210;
	public final static int BMSECTION_MEETINGS_WITH_MY_TEAM = 211;

	private ListView myView = null;
	private MyLVAdapter adapter = null;
	/**
	 * Shared by display, onClickItem and the inner adapter; the adapter's fillDataToView reads
	 * this field rather than its constructor argument, which works because display passes this
	 * same list.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When initialize reports failure, onCreate returns before the title is set and before the
		// list's click listener exists.
		if (!super.initialize(savedInstanceState, R.layout.my_stuff, -1)) {
			return;
		}

		// Same label as the footer tab: the configured one, else the default.
		String title = Configuration.findStringConfigByKey(Constants.S_MY_STUFF_TAB_LABEL);
		if (StringUtil.isEmpty(title)) {
			title = I18nUtil.getStr(this, R.string.txt_My);
		}
		if (actionBar != null) {
			actionBar.setTitle(title);
		}

		myView = (ListView) findViewById(R.id.myStuffLV);
		myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView position is used directly as the index into datas.
				onClickItem(position);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		display();
	}

	/**
	 * Rebuilds the rows on every resume, because most of them depend on the login state, which
	 * can change while this screen is in the back stack. A new adapter is set each time, since
	 * MyBaseAdapter fixes its row count when built.
	 */
	private void display() {
		// Cleared first so that rows from an earlier resume are not added a second time.
		datas.clear();

		// An id of 0 or less counts as anonymous; onClickItem uses the same test.
		boolean loggedIn = user.getId() > 0;
		// Either the app-level flag or the configuration key hides exhibitor rows; for example,
		// hideExhibitsTab false with the key true still hides them, and the next line does the
		// same for attendee rows.
		boolean hideExhibitors = ConfForApp.hideExhibitsTab || Configuration.findBoolConfigByKey(Constants.S_HIDE_EXHIBIT_TAB);
		boolean hideAttendees = ConfForApp.hideAttendeeTab || Configuration.findBoolConfigByKey(Constants.S_HIDE_ATTENDEE_TAB);

		// sessions
		boolean showSchedule = !Configuration.findBoolConfigByKey(Constants.S_DISABLE_MY_SCHEDULE);
		// The schedule is opt-out (shown unless disabled) while check-ins are opt-in (shown only
		// when supported).
		boolean showCheckins = Configuration.findBoolConfigByKey(Constants.S_SUPPORT_CHECKIN);
		// The Sessions header is added only when at least one of its two rows follows, so no
		// header is ever left empty.
		if (showSchedule || showCheckins) {
			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Sessions)));
			if (showSchedule) {
				addRow(BMSECTION_MY_SCHEDULE, I18nUtil.getStr(this, R.string.txt_MySchedule));
			}
			if (showCheckins) {
				addRow(BMSECTION_MY_CHECKEDIN_SESSIONS, I18nUtil.getStr(this, R.string.txt_MyCheckedInSessions));
			}
		}

		// slides: only when some session has a slide file
		if (Configuration.loadSessionsWithSlides().size() > 0) {
			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Presentations)));
			// PresentationListActivity chooses its loader by comparing the title with these two
			// strings, so the row text is passed unchanged as the title.
			addRow(BMSECTION_MY_DOWNLOADED_SLIDES, I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides));
			addRow(BMSECTION_ALL_DOWNLOADABLE_SLIDES, I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides));
		}

		// notes, one row per kind of note
		datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MyNotes)));
		// The notes header and the session and presentation notes rows are added whatever the
		// flags say; only the people and exhibitor notes rows depend on the hide flags.
		addRow(BMSECTION_MY_SESSION_NOTES, I18nUtil.getStr(this, R.string.txt_MySessionNotes));
		addRow(BMSECTION_MY_PRESENTATION_NOTES, I18nUtil.getStr(this, R.string.txt_MyPresentationNotes));
		if (!hideAttendees) {
			addRow(BMSECTION_MY_PEOPLE_NOTES, I18nUtil.getStr(this, R.string.txt_MyPeopleNotes));
		}
		if (!hideExhibitors) {
			addRow(BMSECTION_MY_EXHIBITOR_NOTES, I18nUtil.getStr(this, R.string.txt_MyExhibitorNotes));
		}

		// favorites
		if (!hideAttendees || !hideExhibitors) {
			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MyFavorites)));
			if (!hideAttendees) {
				addRow(BMSECTION_MY_FAVORITE_PEOPLE, I18nUtil.getStr(this, R.string.txt_MyFavoritePeople));
			}
			if (!hideExhibitors) {
				addRow(BMSECTION_MY_FAVORITE_EXHIBITORS, I18nUtil.getStr(this, R.string.txt_MyFavoriteExhibitors));
			}
		}

		// Meetings need a logged-in user (MyMeetingActivity sends anonymous users to login and
		// finishes), as on the Exhibitors tab; the team row only for exhibitor staff.
		if (loggedIn && !Configuration.findBoolConfigByKey(Constants.S_NO_EXHIBITOR_MEETING)) {
			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MyMeetings)));
			addRow(BMSECTION_MY_EXHIBITOR_MEETINGS, I18nUtil.getStr(this, R.string.txt_MyExhibitorMeetings));
			// The exhibitor test uses the logged-in user's id, so this row can only appear inside
			// the logged-in branch above.
			if (Configuration.userIsAnExhibitor(user.getId())) {
				addRow(BMSECTION_MEETINGS_WITH_MY_TEAM, I18nUtil.getStr(this, R.string.txt_MeetingWithMyTeam));
			}
		}

		// The adapter is built only after datas is complete, because its row count is taken from
		// datas.size() in its constructor.
		adapter = new MyLVAdapter(this, datas);
		myView.setAdapter(adapter);
	}

	/**
	 * Appends one clickable row, so the order of addRow calls in display is the order the rows
	 * appear on screen.
	 */
	private void addRow(int section, String text) {
		BaseModel bm = new BaseModel();
		bm.setBmSection(section);
		bm.setBmText(text);
		datas.add(bm);
	}

	/**
	 * Rows whose lists belong to a user (schedule, check-ins, notes, favorites) ask an anonymous
	 * user to log in first; the slide lists work without login.
	 */
	private void onClickItem(int position) {
		BaseModel bm = datas.get(position);
		int section = bm.getBmSection();

		// Taps on header rows do nothing.
		if (section == Constants.TYPE_SEPERATOR_BMSECTION) {
			return;
		}

		// For example, an anonymous user with id 0 who taps My Schedule gets the dialog, while a
		// tap on All Downloadable Slides goes straight to PresentationListActivity.
		if (user.getId() <= 0 && section != BMSECTION_MY_DOWNLOADED_SLIDES && section != BMSECTION_ALL_DOWNLOADABLE_SLIDES) {
			showLoginDialog();
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());
		// Every target screen gets the PARAM_FOR_MY flag together with the row text as its title.
		intent.putExtra(PARAM_FOR_MY, YES_FOR_MY);

		switch (section) {
		case BMSECTION_MY_SCHEDULE:
			intent.setClass(this, MyScheduleActivity.class);
			break;
		case BMSECTION_MY_CHECKEDIN_SESSIONS:
			intent.setClass(this, MySessionActivity.class);
			break;
		case BMSECTION_MY_DOWNLOADED_SLIDES:
		case BMSECTION_ALL_DOWNLOADABLE_SLIDES:
			intent.setClass(this, PresentationListActivity.class);
			break;
		case BMSECTION_MY_SESSION_NOTES:
			// The four notes rows open the same MyNotesListActivity and differ only in the
			// PARAM_NOTE_TYPE extra.
			intent.putExtra(MyNotesListActivity.PARAM_NOTE_TYPE, MyNotesListActivity.TYPE_NOTES_FOR_SESSION);
			intent.setClass(this, MyNotesListActivity.class);
			break;
		case BMSECTION_MY_PRESENTATION_NOTES:
			intent.putExtra(MyNotesListActivity.PARAM_NOTE_TYPE, MyNotesListActivity.TYPE_NOTES_FOR_PRESENTATION);
			intent.setClass(this, MyNotesListActivity.class);
			break;
		case BMSECTION_MY_PEOPLE_NOTES:
			intent.putExtra(MyNotesListActivity.PARAM_NOTE_TYPE, MyNotesListActivity.TYPE_NOTES_FOR_PEOPLE);
			intent.setClass(this, MyNotesListActivity.class);
			break;
		case BMSECTION_MY_EXHIBITOR_NOTES:
			intent.putExtra(MyNotesListActivity.PARAM_NOTE_TYPE, MyNotesListActivity.TYPE_NOTES_FOR_EXHIBITOR);
			intent.setClass(this, MyNotesListActivity.class);
			break;
		case BMSECTION_MY_FAVORITE_PEOPLE:
			// The favorites rows reuse the general attendee and exhibitor list screens, limited to
			// the favorites group by this extra.
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_FAVORITES);
			intent.setClass(this, AttendeeListActivity.class);
			break;
		case BMSECTION_MY_FAVORITE_EXHIBITORS:
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_FAVORITES);
			intent.setClass(this, ExhibitorListActivity.class);
			break;
		case BMSECTION_MY_EXHIBITOR_MEETINGS:
			intent.setClass(this, MyMeetingActivity.class);
			break;
		case BMSECTION_MEETINGS_WITH_MY_TEAM:
			// Opens the same MyMeetingActivity as the row above, with the exhibitorstaff extra set
			// to true.
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitorstaff", true);
			intent.setClass(this, MyMeetingActivity.class);
			break;
		default:
			// An unknown section returns here, before anything is logged or any screen is started.
			return;
		}

		// Reached only once a target has been chosen, so each logged click matches a screen that
		// is started.
		Configuration.logAction("my click", "0", bm.getBmText(), getDeviceInfo());

		startActivity(intent);
	}

	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog has no title, only the login-first message and the two buttons.
		builder.setTitle(null);
		builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				// The login screen gets Constants.REDIRECT_MY_INFO as its redirect extra.
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", Constants.REDIRECT_MY_INFO);
				intent.setClass(MyActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog, and the user stays on this list.
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Shows datas as rows with an icon: a clickable row gets the icon for its section, and a
	 * header row turns into a dark separator bar.
	 */
	public class MyLVAdapter extends MyBaseAdapter {

		public MyLVAdapter(Context ctx, List<BaseModel> datas) {
			// The row count is fixed here from the list passed in; rows added to datas later are
			// not counted until display builds a new adapter.
			super(ctx, datas.size(), "MyT");

			// Separator rows change visibility, so rows are never reused.
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			// Header rows and regular rows inflate the same layout; fillDataToView switches a
			// header row to the separator look.
			return inflater.inflate(R.layout.listview_item_withpic, null);
		}

		@Override
		protected void fillDataToView(View convertView, int position) {
			BaseModel bm = datas.get(position);

			TextView nameTV = (TextView) convertView.findViewById(R.id.homeNameTV);
			nameTV.setText(bm.getBmText());

			ImageView listItemLeftIV = (ImageView) convertView.findViewById(R.id.listItemLeftIV);

			switch (bm.getBmSection()) {
			case BMSECTION_MY_SCHEDULE:
				listItemLeftIV.setImageResource(R.drawable.my_schedule);
				break;
			case BMSECTION_MY_CHECKEDIN_SESSIONS:
				listItemLeftIV.setImageResource(R.drawable.my_checked_in_sessions);
				break;
			case BMSECTION_MY_DOWNLOADED_SLIDES:
				listItemLeftIV.setImageResource(R.drawable.pdf);
				break;
			case BMSECTION_ALL_DOWNLOADABLE_SLIDES:
				listItemLeftIV.setImageResource(R.drawable.download_presentation);
				break;
			case BMSECTION_MY_SESSION_NOTES:
			case BMSECTION_MY_PRESENTATION_NOTES:
				listItemLeftIV.setImageResource(R.drawable.my_session_notes);
				break;
			case BMSECTION_MY_PEOPLE_NOTES:
				listItemLeftIV.setImageResource(R.drawable.my_people_notes);
				break;
			case BMSECTION_MY_EXHIBITOR_NOTES:
				listItemLeftIV.setImageResource(R.drawable.my_sponsor_notes);
				break;
			case BMSECTION_MY_FAVORITE_PEOPLE:
			case BMSECTION_MY_FAVORITE_EXHIBITORS:
				listItemLeftIV.setImageResource(R.drawable.my_favorites);
				break;
			case BMSECTION_MY_EXHIBITOR_MEETINGS:
			case BMSECTION_MEETINGS_WITH_MY_TEAM:
				listItemLeftIV.setImageResource(R.drawable.my_meetings);
				break;
			// For a header, the regular row part is hidden and the separator text is shown on a
			// dark background; nothing resets this later, since views are not reused.
			case Constants.TYPE_SEPERATOR_BMSECTION:
				TextView separatorTV = (TextView) convertView.findViewById(R.id.separatorTV);
				separatorTV.setText(bm.getBmText());

				LinearLayout regularListItemLL = (LinearLayout) convertView.findViewById(R.id.regularListItemWithPicLL);
				regularListItemLL.setVisibility(View.GONE);
				separatorTV.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				break;
			default:
				// A section with no icon case hides the icon instead of showing an empty image.
				listItemLeftIV.setVisibility(View.GONE);
				break;
			}
		}
	}
}

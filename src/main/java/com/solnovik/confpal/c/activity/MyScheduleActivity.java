/*
 * Shows the signed-in user's saved schedule as a table of tappable rows, and can copy that
 * schedule into the device calendar. Rows come from Configuration.loadScheduleForUser: an entry
 * with spId 0 is a whole session, and any other entry is a presentation inside a session and is
 * indented. Tapping a row opens a detail screen for a result, and a RESULT_OK result restarts this
 * screen so the list is rebuilt. The export menu action needs both calendar permissions. It then
 * finds or creates a calendar id, reads the events already inside the conference dates, and either
 * updates a matching event or inserts a new one.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Schedule;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MyScheduleActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MyScheduleActivity";

	/**
	 * Raw calendar provider URIs: the first lists calendars for getCalId, and the second holds the
	 * events that the export queries and writes.
	 */
	private static String calanderURL = "content://com.android.calendar/calendars";
	private static String calanderEventURL = "content://com.android.calendar/events";

	/**
	 * Asks for calendar read and write access up front, but only when the system says no rationale
	 * is needed. The schedule is built either way, and the export action checks both permissions
	 * again before it writes anything.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.my_schedule, -1);
		String mtitle = I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_MySchedule);
		if (actionBar != null) {
			actionBar.setTitle(mtitle);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {
			// Should we show an explanation?
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 10003);
			}
		}
		
		generateView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 10003:
				if (grantResults.length > 0) {
					int calanderAccess = grantResults[0];
				}
				break;
		}
	}

	/**
	 * Builds one table row per schedule entry, colored with the entry's color. The title, date
	 * line and click target depend on whether the entry is a session or a presentation.
	 */
	private void generateView() {
		long t1 = System.currentTimeMillis();

		TableLayout itemTl = (TableLayout) MyScheduleActivity.this.findViewById(R.id.myScheduleTL);
		View itemView;
		TableRow itemRow;

		long t2 = System.currentTimeMillis();
		List<Schedule> sessionSet = Configuration.loadScheduleForUser(user.getId(), null);

		long t3 = System.currentTimeMillis();
		for (int idx = 0; idx < sessionSet.size(); idx++) {
			final Schedule schedule = sessionSet.get(idx);

			itemRow = new TableRow(MyScheduleActivity.this);

			itemView = getOneLineView();
			itemView.setBackgroundColor(StringUtil.convertToAndroidColor(schedule.getColor()));

			final TextView nameTV = (TextView) itemView.findViewById(R.id.myScheduleTitleTV);
			final TextView infoTV = (TextView) itemView.findViewById(R.id.myScheduleInfoTV);
			RelativeLayout itemLl = (RelativeLayout) itemView.findViewById(R.id.oneItemViewMSchedule);

			// The session and presentation are looked up for every entry. The session branch reads
			// only the session, while the presentation branch calls getId on both.
			final Session session = Configuration.findSessionById(schedule.getId(), user.getId());

			final Presentation presentation = Configuration.findPresentationById(schedule.getSpId(), user.getId());
			LinearLayout.LayoutParams paramsLl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);

			// spId 0 marks a session-level entry, which is not indented and opens
			// ProgramDetailActivity with the Session. Both branches use request code 19000, which
			// onActivityResult checks.
			if (schedule.getSpId() == 0) {
				nameTV.setText(schedule.getSessionName());
				infoTV.setText(getSessionDateInfo(session, 2));
				paramsLl.setMargins(0, 0, 0, 0);
				itemLl.setLayoutParams(paramsLl);
				itemRow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.program", session);
						intent.setClass(MyScheduleActivity.this, ProgramDetailActivity.class);
						startActivityForResult(intent, 19000);
					}
				});
			} else {
				nameTV.setText(schedule.getPresentationSubject());
				// Presentations get a 40-pixel left margin so they read as children of the session
				// rows above them.
				paramsLl.setMargins(40, 0, 0, 0);
				itemLl.setLayoutParams(paramsLl);
				infoTV.setText(getPresentationDateInfo(session, presentation, 2));
				List<Attendee> sessionPresenterList = Configuration.findPresenters(session.getId(), presentation.getId());
				// Presenter names are joined by putting ", " before each and then dropping the
				// first two characters. For presenters "Ann Lee" and "Bo Kim" the buffer is ", Ann
				// Lee, Bo Kim" and the result is "Ann Lee, Bo Kim"; with no presenters the string
				// stays empty.
				String pStr = "";
				int presenterCnt = sessionPresenterList.size();
				if (presenterCnt > 0) {
					String pNameStr = "";
					for (Attendee sp : sessionPresenterList) {
						pNameStr += ", " + sp.getFirstName() + " " + sp.getLastName();
					}
					pStr += pNameStr.substring(2);
				}
				final String presenterStr = pStr;

				itemRow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
						intent.putExtra("com.solnovik.confpal.c.activity.session", session);
						intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
						intent.setClass(MyScheduleActivity.this, ProgramDetailPresentationWebActivity.class);
						startActivityForResult(intent, 19000);
					}
				});
			}

			itemRow.addView(itemView);
			itemTl.addView(itemRow);
		}
	}

	/**
	 * Inflates one row with no parent, so its TableRow params are set here: -1 is MATCH_PARENT
	 * width, -2 is WRAP_CONTENT height, and weight 1 lets the row fill the table width.
	 */
	protected View getOneLineView() {
		LayoutInflater inflater = LayoutInflater.from(MyScheduleActivity.this);
		View itemView = inflater.inflate(R.layout.my_schedule_line, null);
		TableRow.LayoutParams l_params = new TableRow.LayoutParams(-1, -2, 1);
		LinearLayout item = (LinearLayout) itemView;
		item.setLayoutParams(l_params);

		return itemView;
	}

	/**
	 * Returns the _id of the first calendar the provider lists. It returns null only when the
	 * query gives no cursor, which the export reports as no calendar support. When there are no
	 * calendars, it inserts one with _id 1 named "confpal" and returns "1" without checking the
	 * insert result.
	 */
	private String getCalId() {
		String calId = null;
		Cursor managedCursor = getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
		if (managedCursor == null) {
			return null;
		}
		int count = managedCursor.getCount();
		if (count > 0) {
			managedCursor.moveToFirst();
			int idCol = managedCursor.getColumnIndex("_id");
			calId = managedCursor.getString(idCol);
		} else {
			// Closed before the insert, which can throw; closing it again below does nothing.
			managedCursor.close();
			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", "1");
			contentValues.put("name", "confpal");
			getContentResolver().insert(Uri.parse(calanderURL), contentValues);
			calId = "1";
		}
		managedCursor.close();
		return calId;
	}

	/**
	 * Maps existing calendar events that start and end inside the conference window to their ids,
	 * keyed as "dtstart_dtend_title" so the export can recognise events it wrote before. The
	 * window ends numDays calendar days after the start date, at the same time of day; for a 3-day
	 * conference starting on day D at 00:00, an event must end by D+3 at 00:00. When two events
	 * share a key, the row read later wins, and a null cursor gives an empty map.
	 */
	private Map<String, String> getExistedEventDuringConference() {
		Map<String, String> res = new HashMap<String, String>();
		Calendar fromC = Calendar.getInstance();
		fromC.setTime(conference.getFromDateDate());
		String fromCalMilliSec = "" + fromC.getTime().getTime();

		Calendar toC = Calendar.getInstance();
		toC.setTime(conference.getFromDateDate());
		toC.add(Calendar.DATE, conference.getNumDays());
		String toCalMilliSec = "" + toC.getTime().getTime();

		Cursor cursor = getContentResolver().query(Uri.parse(calanderEventURL),
				null,
				CalendarContract.Events.DTSTART + ">=? and " + CalendarContract.Events.DTEND + "<=?",
				new String[]{fromCalMilliSec, toCalMilliSec}, null);
		if (cursor == null) return res;

		while (cursor != null && cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String tt = cursor.getString(cursor.getColumnIndex("title"));
			String tmpK = cursor.getString(cursor.getColumnIndex("dtstart")) + "_" + cursor.getString(cursor.getColumnIndex("dtend")) + "_" + tt;
			if (tmpK != null && tmpK.length() > 0) {
				res.put(tmpK, id);
			}
		}

		cursor.close();
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.myschedule_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_export_to_calendar) {
			// If either calendar permission is missing, this tap only requests them, so the user
			// has to tap export again once they are granted.
			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 10003);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportSchedule));
				builder.setMessage(I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_Continue) + "?");
				builder.setNegativeButton(I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The export runs on the UI thread inside the Yes handler. Any exception,
				// including one from getCalId or a provider call, switches the final message to
				// the failure text, and events written before the failure stay in the calendar.
				builder.setPositiveButton(I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String alertInfo = I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_done);
						try {
							String calId = getCalId();
							if (calId == null) {
								Toast.makeText(MyScheduleActivity.this, I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_NoCalendarSupport), Toast.LENGTH_LONG).show();
								return;
							}

							List<Schedule> scheduleSet = Configuration.loadScheduleForUser(user.getId(), null);
							Map<String, String> existedEventSet = getExistedEventDuringConference();

							for (int idx = 0; idx < scheduleSet.size(); idx++) {
								Schedule schedule = scheduleSet.get(idx);
								Session session = Configuration.findSessionById(schedule.getId(), user.getId());
								Presentation presentation = Configuration.findPresentationById(schedule.getSpId(), user.getId());
								long fromTimeMilliseconds = 0, toTimeMilliseconds = 0;
								String title = "", description = "";
								// TimeZone.getTimeZone returns GMT for a zone name it does not
								// recognise, and that offset then feeds the shift below.
								TimeZone currentTZ = TimeZone.getTimeZone(conference.getTzname());
								TimeZone myTZ = TimeZone.getTimeZone("America/New_York");

								if (schedule.getSpId() == 0) {
									// Start and end come from the session's times for a session
									// entry, or from the presentation's times on the session's
									// date for a presentation entry.
									Date fromTime = TimeUtil.getUTCDateFromESTString(session.getDateStr() + " " + TimeUtil.getCanonicalForTime(session.getStartTime()));
									fromTimeMilliseconds = fromTime.getTime();
									Date toTime = TimeUtil.getUTCDateFromESTString(session.getDateStr() + " " + TimeUtil.getCanonicalForTime(session.getEndTime()));
									toTimeMilliseconds = toTime.getTime();
									title = session.getName();
									description = session.getDescription();
								} else {
									Date fromTime = TimeUtil.getUTCDateFromESTString(session.getDateStr() + " " + TimeUtil.getCanonicalForTime(presentation.getPfromRtime()));
									fromTimeMilliseconds = fromTime.getTime();
									Date toTime = TimeUtil.getUTCDateFromESTString(session.getDateStr() + " " + TimeUtil.getCanonicalForTime(presentation.getPtoRtime()));
									toTimeMilliseconds = toTime.getTime();
									title = presentation.getSubject();
									description = presentation.getSummary();
								}

								// Offsets are taken at each instant separately, so a
								// daylight-saving change between start and end is applied to each
								// endpoint on its own.
								long currentTZF = currentTZ.getOffset(fromTimeMilliseconds);
								long currentTZT = currentTZ.getOffset(toTimeMilliseconds);
								long myTZF = myTZ.getOffset(fromTimeMilliseconds);
								long myTZT = myTZ.getOffset(toTimeMilliseconds);

								// Each instant moves by the gap between the conference zone's
								// offset and the New York offset. For example, a conference offset
								// of -7h and a New York offset of -4h give a gap of -3h, so the
								// stored start moves 3 hours later; equal offsets leave it
								// unchanged.
								long fromTimeMilliseconds2 = fromTimeMilliseconds - (currentTZF - myTZF);
								long toTimeMilliseconds2 = toTimeMilliseconds - (currentTZT - myTZT);

								ContentValues evs = new ContentValues();
								evs.put("calendar_id", calId);
								evs.put("title", title);
								evs.put("description", description);
								evs.put("eventLocation", session.getLocName());
								evs.put("eventTimezone", conference.getTzname());
								evs.put("dtstart", fromTimeMilliseconds2);
								evs.put("dtend", toTimeMilliseconds2);
								evs.put("hasAlarm", 0);

								// This key must match the format built in
								// getExistedEventDuringConference. An event with the same shifted
								// start, end and title is updated in place, so a second export
								// adds no copy, but a changed time or title adds a new event and
								// leaves the old one.
								String tmpK = fromTimeMilliseconds2 + "_" + toTimeMilliseconds2 + "_" + title;
								if (existedEventSet.containsKey(tmpK)) {
									int eventId = Integer.parseInt(existedEventSet.get(tmpK));
									Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
									getContentResolver().update(updateUri, evs, null, null);
								} else {
									Uri mInsertUrl = MyScheduleActivity.this.getContentResolver().insert(Uri.parse(calanderEventURL), evs);
									if (mInsertUrl != null) {
										String stridd = mInsertUrl.getLastPathSegment();
										Long.parseLong(stridd);
									}
								}
							}
						} catch (Exception e) {
							alertInfo = I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportCalendarFailed);
						}

						// The inherited baseTips dialog has its title cleared before it shows
						// either the done message or the failure message.
						baseTips.setTitle(null);
						baseTips.setMessage(alertInfo);
						baseTips.show();
					}
				});

				builder.show();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code 19000 comes from the row clicks. On RESULT_OK this activity starts itself with
	 * FLAG_ACTIVITY_CLEAR_TOP so the table is rebuilt from current data; any other result leaves
	 * the screen as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 19000) {
				Intent mIntent = new Intent();
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.setClass(MyScheduleActivity.this, MyScheduleActivity.class);
				startActivity(mIntent);
			}
		}
	}

	/**
	 * Back always reports RESULT_OK to the caller before finishing, so a caller that refreshes on
	 * RESULT_OK will refresh whenever this screen closes.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, null);
		this.finish();
	}
}

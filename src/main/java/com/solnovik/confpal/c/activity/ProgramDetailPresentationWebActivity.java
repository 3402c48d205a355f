/*
 * Shows one presentation's detail page: a title band tinted with the session colour, the abstract
 * in a web view, and one clickable row per presenter. Its options menu offers slide download,
 * adding to or removing from the personal schedule, a note, and the schedule view. All of these
 * read the same presentation, session and presenters fields, which onCreate fills from the
 * launching intent before generateView runs. Guests who pick a login-gated action are sent to
 * LoginActivity with the presentation, session and presenter string, so the flow can resume there.
 * Schedule changes update the presentation's interests bit locally and then sync in the
 * background.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.List;

/**
 * Activity class for showing presentation detail pages
 */
public class ProgramDetailPresentationWebActivity extends BaseActivity {
	/**
	 * Holds the abstract. onKeyDown also uses it, to step back through pages opened inside it.
	 */
	private WebView webView = null;
	/**
	 * Its interests field is changed by scheduleClick, and onBackPressed returns it to the caller.
	 */
	private Presentation presentation = null;
	/**
	 * Presenters for this session and presentation pair. It stays null when the activity starts
	 * without extras, and then no speaker rows are built.
	 */
	private List<Attendee> presenters = null;
	private Session session = null;
	/**
	 * Not shown on screen here. It is only passed on to LoginActivity so the login flow gets back
	 * the same extras this activity was started with.
	 */
	private String presenterStr;
	private View sourceView;
	public static final String LOG_PREFIX_CONFPAL = "ProgramDetailWeb";

	/**
	 * Initialize
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById call below, or the web view lookup finds
		// nothing.
		super.initialize(savedInstanceState, R.layout.program_presentation_detail, -1);
		webView = (WebView) findViewById(R.id.presentationAbstractWV);

		Bundle bundle = getIntent().getExtras();
		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Presentation));
		}
		// When extras exist, both the session and the slide extras must be present, because their
		// ids are read directly to look up the presenters.
		if (bundle != null) {
			presenterStr = bundle.getString("com.solnovik.confpal.c.activity.presenterStr");
			session = (Session) bundle.getSerializable("com.solnovik.confpal.c.activity.session");
			presentation = (Presentation) bundle.getSerializable("com.solnovik.confpal.c.activity.slide");
			sourceView = (View) bundle.getSerializable("com.solnovik.confpal.c.activity.view");
			presenters = Configuration.findPresenters(session.getId(), presentation.getId());
			// Runs only after the fields above are filled, since it reads presentation, session
			// and presenters.
			generateView();
		}
	}

	/**
	 * Lets the back key navigate back inside the web view first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true to consume the key only when the web view has history. Otherwise the normal
		// back handling runs, which is onBackPressed below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Generate the layout of this activity.
	 */

	private void generateView() {
		if (presentation != null) {

			TextView tTV = (TextView) findViewById(R.id.PresentationTitleTV);

			// Equal start and end times mean no time slot is shown, so only the subject appears.
			// Otherwise the title becomes "[start-end]", a line break, then the subject, with each
			// time formatted by TimeUtil.
			if(presentation.getPfromRtime() == presentation.getPtoRtime()){
				tTV.setText(presentation.getSubject());
			}else{
				tTV.setText(String.format("[%s-%s]\n%s", TimeUtil.getStringForTime(presentation.getPfromRtime()),TimeUtil.getStringForTime(presentation.getPtoRtime()),presentation.getSubject()));
			}
			
			tTV.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));
			// With the login requirement on, a logged-in user (id > 0) sees the summary. A guest
			// sees a login prompt only if there is a non-empty summary to hide, and otherwise the
			// web view is left unloaded. With the requirement off, everyone gets the summary.
			if (Configuration.findBoolConfigByKey("presentationAbstractRequireLogin")) {
				if (user.getId() > 0) {
					loadWebViewContent(webView, presentation.getSummary());
				}
				else if (presentation.getSummary() != null && !presentation.getSummary().isEmpty()) {
					loadWebViewContent(webView, I18nUtil.getStr(this, R.string.txt_LoginToSeeContent));
				}
			}
			else {
				loadWebViewContent(webView, presentation.getSummary());
			}

			final TableLayout table = (TableLayout) findViewById(R.id.PresentationDetailTL);
			// Tapping the table background closes the soft keyboard.
			table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddeIME(table);
				}
			});

			if (presenters != null && presenters.size() > 0) {
				// Weight 1.0 lets each inflated speaker line fill the row's width.
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(0, 0, 0, 0);
				for (int i = 0; i < presenters.size(); i++) {
					// get attendee photo and resize
					final Attendee presenter = presenters.get(i);
					TableRow row = new TableRow(this);
					LayoutInflater inflater = LayoutInflater.from(this);
					View view = inflater.inflate(R.layout.program_detail_speaker_line, null);
					((LinearLayout) view).setLayoutParams(params);

					CustomNetworkImageView speakerIV = (CustomNetworkImageView) view.findViewById(R.id.programDetailSpeakerIV);
					// The photo URL is the user-photo prefix followed by the presenter's user id,
					// then "&confid=" and the conference id. The unknown drawable is shown as the
					// placeholder, and 240 and 300 are passed as the size values.
					DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + presenter.getUserId() + "&confid=" + conference.getId(), speakerIV, R.drawable.unknown, ImageView.ScaleType.FIT_CENTER,
							presenter.getPhoto(), 240, 300, null, null);

					TextView speakerTV = (TextView) view.findViewById(R.id.programDetailSpeakerTV);
					TextView speakerContentTV = (TextView) view.findViewById(R.id.programDetailSpeakerContentTV);

					// Built as "First Last", with " (Function)" added when a talk links this user
					// to the session, for example "First Last (Chair)".
					String userName = presenter.getFirstName() + " " + presenter.getLastName();
					final Talk talk = Configuration.findTalkWithFunction(presenter.getUserId(), session.getId());
					if (talk != null) {
						userName = userName + " (" + talk.getFunctionName() + ")";
					}
					// The company-first layout applies only when the organization is non-empty.
					// The organization then takes the top line and "name, title" goes below.
					// Otherwise the name is on top and getUserTitles fills the second line.
					if (Configuration.findBoolConfigByKey("companyFirst") && StringUtil.isNotEmpty(presenter.getOrganization())) {
						speakerTV.setText(presenter.getOrganization());
						speakerContentTV.setText(userName + ", " + presenter.getTitle());
					}
					else {
						speakerTV.setText(userName);
						speakerContentTV.setText(getUserTitles(presenter));
					}

					ImageView surveyResultIV = (ImageView) view.findViewById(R.id.programDetailSpeakerSurveyIV);
					// INVISIBLE rather than GONE, so the icon's space stays in the line layout.
					surveyResultIV.setVisibility(View.INVISIBLE);
					// show attendee info on click for speaker.
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.putExtra("com.solnovik.confpal.c.activity.attendee", presenter);
							i.setClass(ProgramDetailPresentationWebActivity.this, AttendeeDetailActivity.class);
							startActivity(i);
						}
					});
					row.addView(view);
					table.addView(row);
				}
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.presentation_menu, menu);
		MenuItem download = menu.findItem(R.id.action_download);
		// The download item is made visible only when an attachment list id of at least 1 exists,
		// the show flag is non-zero and the session's interests grant download permission. In
		// every other case the menu resource's own visibility is left unchanged.
		if (presentation.getAttachmentlistId() < 1 || presentation.getShow()==0 || !Configuration.hasDownloadPermission(presentation.getAttachmentlistId(), session.getInterests())) {
		} else {
			// A positive timestamp switches the item to the PDF icon with the "view slide" title.
			// Otherwise it keeps its title and gets the download icon.
			if (presentation.getTimestamp() > 0) {
				download.setIcon(R.drawable.pdf);
				download.setTitle(I18nUtil.getStr(this, R.string.action_view_slide));
			} else {
				download.setIcon(R.drawable.download_presentation);
			}
			download.setVisible(true);
		}
		// The schedule items appear only when neither disableMySchedule nor hideMyTab is set.
		if (!Configuration.findBoolConfigByKey("disableMySchedule")) {
			if (!Configuration.findBoolConfigByKey("hideMyTab")) {
				MenuItem scheduleMenuItem = menu.findItem(R.id.action_schedule);
				MenuItem viewSchedule = menu.findItem(R.id.action_view_schedule);

				// Bit 2 of interests marks the presentation as in the user's schedule. It picks
				// the remove title and icon here and the branch taken in scheduleClick.
				if ((presentation.getInterests() & 2) > 0) {
					scheduleMenuItem.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_schedule));
					scheduleMenuItem.setIcon(R.drawable.my_schedule);
				} else {
					scheduleMenuItem.setTitle(I18nUtil.getStr(this, R.string.action_add_to_schedule));
				}
				scheduleMenuItem.setVisible(true);
				viewSchedule.setVisible(true);
			}
		}
		if (!Configuration.findBoolConfigByKey("hideMyTab")) {
			MenuItem noteMenuItem = menu.findItem(R.id.action_note);
			// Notes are keyed by the presentation's spId, type 4 and the current user id. The same
			// three values are sent to NoteActivity in noteClick.
			Note n = Configuration.findNoteByObjectIdTypeAndUserId(presentation.getSpId(), 4, user.getId());
			if (n != null && StringUtil.isNotEmpty(n.getBody())) {
				noteMenuItem.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
				noteMenuItem.setIcon(R.drawable.my_session_notes);
			} else {
				noteMenuItem.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
			}
			noteMenuItem.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// Each item follows the same pattern. A guest gets a dialog whose OK button opens
		// LoginActivity with the presentation, presenter string and session. A logged-in user
		// triggers the action. For downloads the guest check applies only when
		// slideDownloadNeedLogin is configured.
		if (itemId == R.id.action_download) {
			if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin") && user.getId() <= 0) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(null);
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToDownloadSlides));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent();
						i.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownLoadSlidesFromPresentation");
						i.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
						i.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
						i.putExtra("com.solnovik.confpal.c.activity.session", session);
						i.setClass(ProgramDetailPresentationWebActivity.this, LoginActivity.class);
						startActivity(i);
					}
				});
				builder.show();
				return true;
			}
			else {
				// Rebuilds the menu so onCreateOptionsMenu runs again, with its download, schedule
				// and note state read afresh.
				invalidateOptionsMenu();
				slideDownload(presentation, null);
				return true;
			}
		} else if (itemId == R.id.action_schedule) {
			if (user.getId() <= 0) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(null);
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateSchedule));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent();
						i.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownLoadSlidesFromPresentation");
						i.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
						i.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
						i.putExtra("com.solnovik.confpal.c.activity.session", session);
						i.setClass(ProgramDetailPresentationWebActivity.this, LoginActivity.class);
						startActivity(i);
					}
				});
				builder.show();
				return true;
			}
			else {
				// Called before scheduleClick flips bit 2 of interests. The menu rebuild it
				// requests runs later, so the title reflects the new bit.
				invalidateOptionsMenu();
				scheduleClick();
				return true;
			}
		} else if (itemId == R.id.action_note) {
			if (user.getId() <= 0) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(null);
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateNotes));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent();
						i.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownLoadSlidesFromPresentation");
						i.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
						i.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
						i.putExtra("com.solnovik.confpal.c.activity.session", session);
						i.setClass(ProgramDetailPresentationWebActivity.this, LoginActivity.class);
						startActivity(i);
					}
				});
				builder.show();
				return true;
			}
			else {
				invalidateOptionsMenu();
				noteClick();
				return true;
			}
		} else if (itemId == R.id.action_view_schedule) {
			if (user.getId() <= 0) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(null);
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateSchedule));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent();
						i.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownLoadSlidesFromPresentation");
						i.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
						i.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
						i.putExtra("com.solnovik.confpal.c.activity.session", session);
						i.setClass(ProgramDetailPresentationWebActivity.this, LoginActivity.class);
						startActivity(i);
					}
				});
				builder.show();
				return true;
			}
			else {
				Intent i = new Intent();
				// Passes the string resource id, not the resolved text.
				i.putExtra("com.solnovik.confpal.c.activity.title", R.string.txt_MySchedule);
				i.putExtra("com.solnovik.confpal.c.activity.paramForMy", YES_FOR_MY);
				i.setClass(this, MyScheduleActivity.class);
				startActivity(i);
				return true;
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * schedule function for presentation.
	 */
	private void scheduleClick() {
		// For a guest, the else branch goes straight to LoginActivity without a dialog. This
		// covers callers that skip the check in onOptionsItemSelected.
		if (user.getId() > 0) {
			if ((presentation.getInterests() & 2) > 0) {
				// Remove from schedule and update the scheduleItem info.
				presentation.setInterests(presentation.getInterests() - 2);
				// Removal is keyed by presentation id, while both branches log the spId.
				Configuration.removeFavoritePresentation(user.getId(), presentation.getSessionId(), presentation.getId(), 2);
				Configuration.logAction("add to schedule", "" + presentation.getSpId(), "-1", getDeviceInfo());
				Configuration.activityLogAction("presentationchedule-", presentation.getSpId());
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_RemovedFromMySchedule), Toast.LENGTH_LONG).show();;
			} else {
				// Add to schedule and update the scheduleItem info.
				presentation.setInterests(presentation.getInterests() | 2);
				Configuration.saveFavoritePresentation(user.getId(), presentation.getSessionId(), presentation.getId(), presentation.getInterests());
				Configuration.logAction("add to schedule", "" + presentation.getSpId(), "+1", getDeviceInfo());
				Configuration.activityLogAction("presentationchedule", presentation.getSpId());
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_AddedMySchedule), Toast.LENGTH_LONG).show();
			}
			// The server sync runs off the UI thread after the local state and toast, so the
			// change shows at once even before syncing finishes.
			AsyncTask<Object, Integer, Integer> task = new syncFavoriteSessions();
			task.execute(user.getId());
		} else {
			Intent i = new Intent();
			i.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownLoadSlidesFromPresentation");
			i.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
			i.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
			i.putExtra("com.solnovik.confpal.c.activity.session", session);
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Add or Edit note.
	 */
	private void noteClick() {
		if (user.getId() > 0) {
			Intent i = new Intent();
			i.putExtra("com.solnovik.confpal.c.activity.objectId", presentation.getSpId());
			i.putExtra("com.solnovik.confpal.c.activity.type", 4);
			i.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			i.putExtra("com.solnovik.confpal.c.activity.title", presentation.getSubject());
			i.setClass(this, NoteActivity.class);
			// Request code 10000 identifies the note editor's result, for any result handler this
			// class inherits.
			startActivityForResult(i, 10000);
		}
		else {
			Intent i = new Intent();
			// CLEAR_TOP with the noteView redirect sends the login flow on to the note editor,
			// using the same object id, type and title extras as the logged-in path.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
			i.putExtra("com.solnovik.confpal.c.activity.objectId", presentation.getSpId());
			i.putExtra("com.solnovik.confpal.c.activity.type", 4);
			i.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			i.putExtra("com.solnovik.confpal.c.activity.title", presentation.getSubject());
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		}
	}


	@Override
	public void onBackPressed() {
		// Returns the presentation with RESULT_OK, so the caller receives any interests bit
		// changed here. This happens only when no web history remains, because onKeyDown consumes
		// back presses until then.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Expects a single Integer user id as its first argument. It produces no result and has no
	 * post-execute handling.
	 */
	public class syncFavoriteSessions extends AsyncTask<Object, Integer, Integer> {
		protected Integer doInBackground(Object... parms) {
			DataLoader.syncFavoriteSessions((Integer) parms[0]);
			return null;
		}
	}
}

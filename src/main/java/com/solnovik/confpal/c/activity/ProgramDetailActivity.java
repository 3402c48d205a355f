/*
 * Shows the details of one conference session and the actions a user can take on it. onCreate
 * reloads the session for the current user and loads its speakers. generateView then fills a table
 * with speaker, presentation and survey rows, each row starting another screen when tapped. The
 * session's interests field holds bit flags: bit 2 marks it as scheduled and bit 4 as checked in.
 * The menu reads these bits for its titles, and the toggle handlers change them, save them through
 * Configuration and then sync them in a background task. Actions that need a login open
 * LoginActivity with a redirect key and the extras needed to resume.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * user, conference, thisIntent, actionBar, loadWebViewContent, slideDownload and the note result
 * helper are not declared here and come from BaseActivity or its ancestors. The shown code reads
 * user.getId() <= 0 as "not logged in" everywhere.
 */
public class ProgramDetailActivity extends BaseActivity {
	public final static String LOG_PREFIX_CONFPAL = "ProgramDetailActivity";
	/**
	 * Holds the session reloaded in onCreate. The schedule and check-in handlers change its
	 * interests bits in place, so later menu builds and result intents carry the current state.
	 */
	private Session program = null;	
	/**
	 * Holds the speakers loaded once in onCreate. displaySpeakerSection reads this list instead of
	 * querying again, so onCreate must load it before generateView runs.
	 */
	private List<Attendee> attendees = null;
	/**
	 * Read by onWindowFocusChanged. When it is true and the window regains focus, the remembered
	 * slide icon switches to the PDF image and the flag resets to false.
	 */
	private boolean slideDownloaded = false;
	/**
	 * Points at the slide icon of the presentation row whose download was last started, so the
	 * focus handler can update that row's icon. It is a different variable from the local
	 * slideIconIV built for each row.
	 */
	private ImageView slideIconIV = null;
	/**
	 * Remembers the presentation row whose web detail screen was last opened from this activity.
	 */
	private View clickedView = null;
	/**
	 * Filled lazily by loadTwitterMsgCompletedMethod() and kept in a static field, so every
	 * instance of the activity shares one reflective lookup.
	 */
	private static Method loadTwitterMsgCompletedMethod = null;
	/**
	 * Filled lazily by loadTwitterMsgFailedMethod() and shared across instances in the same way.
	 */
	private static Method loadTwitterMsgFailedMethod = null;	
					
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// Sets up the common base layout with this screen's content view before any findViewById
    	// call below.
    	super.initialize(savedInstanceState, R.layout.program_detail, -1);
        // Shows a generic title until generateView replaces it with the session name.
        if (actionBar != null)
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Program));
    	// get program data
    	program = (Session)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
    	// The extra is used only for its id; the session is reloaded so interests and other
    	// per-user fields reflect the current user. A missing extra throws here. A session no
    	// longer in the data (removed by a sync) closes the screen.
    	program = Configuration.loadSessionById(program.getId(), user.getId());
    	if (program == null) {
    		finish();
    		return;
    	}
    	long timeStamp = System.currentTimeMillis();
    	// Must run before generateView, which reads attendees to build the speaker rows.
    	attendees = Configuration.loadSpeakersForProgram(program.getId(), -1);
    	timeStamp = System.currentTimeMillis();
    	//generate view
    	generateView();
    }
    
    /**
     * Appends rows to programDetailTL in a fixed order: speakers (here or after the presentations,
     * as configured), then presentations, then surveys. The title, date and description views are
     * filled first. Every row is added with addView, so a second call would add every section
     * again below the first.
     */
    private void generateView() {
		// check Session 
		if (program != null) {
			TextView programTitleTV = (TextView)findViewById(R.id.programDetailTitleTV);
			if (actionBar != null)
				actionBar.setTitle(program.getName());
			programTitleTV.setText(program.getName());
			// The session color string is converted through StringUtil to an Android color int and
			// used as the title background.
			programTitleTV.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
			String dateStr = getSessionDateInfo(program, 1);
			// When no date text is available the date view keeps whatever its layout defines.
			if (dateStr != null) {
				TextView dateTV = (TextView)findViewById(R.id.programDetailDateTV);
				dateTV.setText(dateStr);
			}
			WebView descriptionWV = (WebView)findViewById(R.id.programDetailContentWV);
			String description = program.getDescription();
			// An empty description becomes a single line break so the web view gets some content.
			// A null description is passed through unchanged.
			if (description != null && description.length() == 0)
				description = "<br>";
			loadWebViewContent(descriptionWV, description);
			final TableLayout table = (TableLayout)findViewById(R.id.programDetailTL);
			// Tapping an empty part of the table hides the soft keyboard.
			table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hiddeIME(table);
				}
			});
			// This key and the check below it test the same flag with opposite sense, so the
			// speaker section is added exactly once, either before or after the presentations.
			if (!Configuration.findBoolConfigByKey("listSpeakersAfterPresentations"))
				displaySpeakerSection(table);
			List<Presentation> presentations = Configuration.loadPresentationsBySessionId(program.getId());
			String presentationTitle = Configuration.findStringConfigByKey("sessionPresentationsLabel");
			// The header row is added before it is known whether any presentation qualifies. It is
			// hidden again further down if none does.
			if (presentations.size() > 0) {
				TableRow titleRow = new TableRow(this);
				TextView titleTV = new TextView(this);
				// This one LayoutParams object is reused for the header and for every inflated
				// slide line below.
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				layoutParams.setMargins(0, 0, 0, 0);
				titleTV.setLayoutParams(layoutParams);
				titleTV.setPadding(0, 10, 0, 10);
				titleTV.setTextColor(Color.BLACK);
				titleTV.setTypeface(Typeface.DEFAULT_BOLD);
				titleTV.setTextSize(15);
				titleTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				titleRow.addView(titleTV);
				table.addView(titleRow);
				// Without a configured label the header is still added, as a 10-pixel gray bar
				// with no text.
				if (presentationTitle != null && presentationTitle.length() > 0)
					titleTV.setText(presentationTitle);
				else
					titleTV.setHeight(10);
				
				// Counts the presentation rows actually added, so the header can be hidden when
				// the count stays zero.
				int showPresentationCount = 0;
				for (int i = 0; i < presentations.size(); i++) {
					final Presentation presentation = presentations.get(i);
					String subject = null;
					// A presentation whose start and end times differ gets a time prefix line. For
					// example, start "A" and end "B" give "[A-B]", then a line break, then the
					// subject.
					if (presentation.getPfromRtime() != presentation.getPtoRtime()) {
						String fromTime = TimeUtil.getStringForTime(presentation.getPfromRtime());
						String toTime = TimeUtil.getStringForTime(presentation.getPtoRtime());
						subject = String.format("[%s-%s]\n%s", fromTime, toTime, presentation.getSubject()); 
					} else {
						subject = presentation.getSubject();
					}
					// A row is added when the subject is non-empty, or when there is an attachment
					// list with a non-zero show flag. Because the time prefix is never empty, a
					// presentation with differing times always gets a row.
					if (   (StringUtil.isNotEmpty(subject)) 
							|| ((presentation.getAttachmentlistId() > 0) && (presentation.getShow() != 0)) ) {
						showPresentationCount++;
						TableRow row = new TableRow(this);
						View slideLine = LayoutInflater.from(this).inflate(R.layout.program_detail_slide_line,null);
						((LinearLayout)slideLine).setLayoutParams(layoutParams);
						TextView slideTV = (TextView)slideLine.findViewById(R.id.programDetailSlideTV);
						ImageView slideIconIV = (ImageView)slideLine.findViewById(R.id.programDetailSlideIV);
						ImageView scheduleIconIV = (ImageView)slideLine.findViewById(R.id.programListScheduleIV);
						//mini icons
						RelativeLayout miniIcons = (RelativeLayout)slideLine.findViewById(R.id.miniIcons);
						// The mini-icon container stays hidden unless the schedule icon or the
						// note icon below makes it visible.
						miniIcons.setVisibility(View.GONE);
						// Bit 2 of the presentation's own interests decides whether the schedule
						// mark is shown on this line.
						if ((presentation.getInterests() & 2) > 0) {
							scheduleIconIV.setVisibility(View.VISIBLE);
							miniIcons.setVisibility(View.VISIBLE);
						} else
							scheduleIconIV.setVisibility(View.INVISIBLE);					
						//presentation note
						ImageView noteIV = (ImageView)slideLine.findViewById(R.id.presentationNoteIV);					
						// The note lookup uses the presentation's spId with note type 4, not its
						// plain id.
						Note note = Configuration.findNoteByObjectIdTypeAndUserId(presentation.getSpId(), 4, user.getId());
						if (note != null && StringUtil.isNotEmpty(note.getBody())) {
							noteIV.setVisibility(View.VISIBLE);
							miniIcons.setVisibility(View.VISIBLE);
						} else
							noteIV.setVisibility(View.INVISIBLE);					
						TextView slideContentTV = (TextView)slideLine.findViewById(R.id.programDetailSlideContentTV);
						// The slide icon shows only when an attachment list exists, the show flag
						// is set and download is allowed for the session's interests. A positive
						// timestamp picks the PDF image, otherwise the download image.
						if ((presentation.getAttachmentlistId() >= 1) && (presentation.getShow() != 0)) {
							if (Configuration.hasDownloadPermission(presentation.getAttachmentlistId(), program.getInterests())) {
								if (presentation.getTimestamp() > 0)
									slideIconIV.setImageResource(R.drawable.pdf);
								else
									slideIconIV.setImageResource(R.drawable.download_presentation);
							} else
								slideIconIV.setVisibility(View.INVISIBLE);
						} else
							slideIconIV.setVisibility(View.INVISIBLE);
						slideTV.setText(subject);
						// Presenters are looked up by both session id and presentation id,
						// separately from the session speaker list.
						List<Attendee> presenters = Configuration.findPresenters(program.getId(), presentation.getId());
						int presenterNum = presenters.size();
						String presenterTxt = "";
						if (presenterNum > 0) {
							String presenterName = "";
							// Each name is added with a leading ", ", and substring(2) then drops
							// the first separator. For example, two presenters give ", F1 L1, F2
							// L2", which becomes "F1 L1, F2 L2".
							for (Attendee attendee : presenters)
								presenterName += ", " + attendee.getFirstName() + " " + attendee.getLastName();
							presenterTxt = presenterName.substring(2);
						}
						slideContentTV.setText(presenterTxt);
						// Copied into a final local so the click listener below can capture it.
						final String presenterStr = presenterTxt;
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Opens the presentation web screen when the presentation has a
								// summary or speaker listing is disabled. Otherwise the click
								// tries a slide download.
								if ((presentation.getSummary() != null && presentation.getSummary().length() != 0) ||
										Configuration.findBoolConfigByKey("disableSpeakerListing")) {
									Intent intent = new Intent();
									intent.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
									intent.putExtra("com.solnovik.confpal.c.activity.session", program);
									intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
									clickedView = view;
									intent.setClass(ProgramDetailActivity.this, ProgramDetailPresentationWebActivity.class);
									// Request code 16000 makes onActivityResult relaunch this
									// screen when the web screen returns.
									startActivityForResult(intent, 16000);
								} else {
									// The download path first checks whether the configuration
									// requires login and the user is a guest.
									if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin") && user.getId() <= 0) {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(	ProgramDetailActivity.this);
										alertDialog.setTitle(null);
										alertDialog.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToDownloadSlides));
										alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
												Intent intent = new Intent();
												// The redirect value and the program extra let
												// LoginActivity continue to slide downloading for
												// this session after login.
												intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownloadSlidesFromSession");
												intent.putExtra("com.solnovik.confpal.c.activity.program", program);
												intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
												startActivity(intent);
											}
										});
										alertDialog.show();
									} else {
										// The same permission check as the icon above. Without an
										// attachment list or permission, the click does nothing.
										if ((presentation.getAttachmentlistId() > 0) && Configuration.hasDownloadPermission(presentation.getAttachmentlistId(), program.getInterests())) {
											// The icon is found inside the clicked row view and
											// stored in the field, so onWindowFocusChanged can
											// later switch this row's icon.
											ProgramDetailActivity.this.slideIconIV = (ImageView)view.findViewById(R.id.programDetailSlideIV);
											slideDownload(presentation, ProgramDetailActivity.this.slideIconIV);			
										}
									}
								}
							}
						});	
						ImageView surverIconIV = (ImageView)slideLine.findViewById(R.id.programDetailPresentationSurveyIV);
						// Each presentation can have its own survey. getSurveyId turns the survey,
						// which may be missing, into an id, and only a positive id shows the icon.
						final Survey presentationSurvey = Configuration.findSurveyForPresentation(presentation.getId(), program.getId());
						final int presentationSurveyId = Configuration.getSurveyId(presentationSurvey);
						if (presentationSurveyId > 0) { //only show survey icon if survey exists
							surverIconIV.setVisibility(View.VISIBLE);
							surverIconIV.setContentDescription(I18nUtil.getStr(this, R.string.txt_PresentationSurvey));
							// The survey title is the displayed subject, including any time
							// prefix.
							final String surveyTitle = subject;
							surverIconIV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//check for login
									if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProgramDetailActivity.this);
										alertDialog.setTitle(null);
										alertDialog.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
										alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
												// These extras carry everything needed to rebuild
												// the same scorecard after login: survey id,
												// presentation id as object id, object type 5 and
												// the title.
												intent.putExtra("com.solnovik.confpal.c.activity.survey_id", presentationSurveyId);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", presentation.getId());
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", 5);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_title", surveyTitle);
												intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
												intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
												startActivity(intent);
											}
										});
										alertDialog.show();
									} else {
										// Builds a lookup key from survey, user, object id and
										// object type 5. If DataLoader already has a matching
										// scorecard, that one is passed on instead of the empty
										// one.
										Scorecard scorecard = new Scorecard();
										scorecard.setSurveyId(presentationSurveyId);
										scorecard.setUserId(user.getId());
										scorecard.setObjectId(presentation.getId());
										scorecard.setObjectType(5);
										Scorecard existedCard = DataLoader.findScorecard(scorecard);
										if (existedCard != null)
											scorecard = existedCard;
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
										intent.putExtra("com.solnovik.confpal.c.activity.title", surveyTitle);
										intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);	
										startActivity(intent);
									}
								}
							});
						} else
							surverIconIV.setVisibility(View.INVISIBLE);
						row.addView(slideLine);
						table.addView(row);
					}
				}
				// No qualifying presentation was found, so the already added header is hidden
				// rather than removed.
				if (showPresentationCount == 0)
					titleRow.setVisibility(View.GONE);			
			}
			if (Configuration.findBoolConfigByKey("listSpeakersAfterPresentations"))
				displaySpeakerSection(table);
			// The session survey counts as one when its id is non-zero, and every ad hoc survey
			// adds one. For example, a session survey plus two ad hoc surveys gives 3, which
			// selects the plural header.
			Survey sessionSurvey = Configuration.findSurveyForSession(program.getId());
			int sessionSurveyId = Configuration.getSurveyId(sessionSurvey);
			List<Survey> adHocSurveys = Configuration.findAdHocSurveyForSession(program.getId());
			int adHocSurveyCount = adHocSurveys != null ? adHocSurveys.size() : 0;
			int surveyCount = sessionSurveyId == 0 ? 0 : 1;
			surveyCount += adHocSurveyCount;
			if (surveyCount > 0) {
				TableRow titleRow = new TableRow(this);
				TextView titleTV = new TextView(this);
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				layoutParams.setMargins(0, 0, 0, 0);
				titleTV.setLayoutParams(layoutParams);
				titleTV.setPadding(0, 10, 0, 10);
				titleTV.setTextColor(Color.BLACK);
				// Recomputes the same total as above before choosing the singular or plural label.
				surveyCount = sessionSurveyId == 0 ? 0 : 1;
				surveyCount += adHocSurveyCount;
				if (surveyCount == 1)
					titleTV.setText(I18nUtil.getStr(this, R.string.txt_SessionSurvey));
				else
					titleTV.setText(I18nUtil.getStr(this, R.string.txt_SessionSurveys));
				titleTV.setTypeface(Typeface.DEFAULT_BOLD);
				titleTV.setTextSize(15);
				titleTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				titleRow.addView(titleTV);
				table.addView(titleRow);

				// This first row is filled and added only when a session survey exists. Otherwise
				// the ad hoc loop assigns new objects to both variables.
				TableRow row = new TableRow(this);
				View surveyLine = LayoutInflater.from(this).inflate(R.layout.program_detail_survey_line,null);
				((LinearLayout)surveyLine).setLayoutParams(layoutParams);
				final TextView surveyTitleTV = (TextView)surveyLine.findViewById(R.id.surveyTitle);
				if (sessionSurveyId != 0) {
					TableRow localRow = new TableRow(this);
					localRow.setGravity(Gravity.CENTER);
					// The survey's description is used as the row text and, later, as the survey
					// screen title.
					surveyTitleTV.setText(sessionSurvey.getDescription());
					surveyTitleTV.setPadding(10, 10, 10, 10);
					final int surveyId = sessionSurveyId;
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//check for login
							if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProgramDetailActivity.this);
								alertDialog.setTitle(null);
								alertDialog.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
								alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
										intent.putExtra("com.solnovik.confpal.c.activity.survey_id", surveyId);
										intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", program.getId());
										// Session surveys use object type 1 with the session id as
										// object id, and keep the title prefix (no_title_prefix is
										// false).
										intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", 1);
										intent.putExtra("com.solnovik.confpal.c.activity.survey_title", sessionSurvey.getDescription());
										intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
										intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
										startActivity(intent);
									}
								});
								alertDialog.show();
							} else {
								Scorecard scorecard = new Scorecard();
								scorecard.setSurveyId(surveyId);
								scorecard.setUserId(user.getId());
								scorecard.setObjectId(program.getId());
								scorecard.setObjectType(1);
								// Reuses a stored scorecard for this user, survey and session when
								// one exists, as the presentation survey does.
								Scorecard existedCard = DataLoader.findScorecard(scorecard);
								if (existedCard != null)
									scorecard = existedCard;
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
								intent.putExtra("com.solnovik.confpal.c.activity.title", sessionSurvey.getDescription());
								intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
								intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);	
								startActivity(intent);
							}
						}
					});
					row.addView(surveyLine);
					table.addView(row);
				}
				// Each ad hoc survey gets its own inflated line and row, all sharing the same
				// layout parameters.
				for (int i = 0; i < adHocSurveyCount; i++) {
					row = new TableRow(this);
					surveyLine = LayoutInflater.from(this).inflate(R.layout.program_detail_survey_line,null);
					((LinearLayout)surveyLine).setLayoutParams(layoutParams);
					final TextView tempSurveyTitleTV = (TextView)surveyLine.findViewById(R.id.surveyTitle);
					TableRow localRow = new TableRow(this);
					localRow.setGravity(Gravity.CENTER);
					tempSurveyTitleTV.setText(adHocSurveys.get(i).getDescription());
					tempSurveyTitleTV.setPadding(10, 10, 10, 10);
					final Survey adHocSurvey = adHocSurveys.get(i);
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//check for login
							if (Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && user.getId() <= 0) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProgramDetailActivity.this);
								alertDialog.setTitle(null);
								alertDialog.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
								alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
										intent.putExtra("com.solnovik.confpal.c.activity.survey_id", adHocSurvey.getSurveyId());
										intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", program.getId());
										intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", 1);
										intent.putExtra("com.solnovik.confpal.c.activity.survey_title", adHocSurvey.getDescription());
										// Unlike the session survey, ad hoc surveys ask for no
										// title prefix.
										intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
										intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
										startActivity(intent);
									}
								});
								alertDialog.show();
							} else {
								Scorecard scorecard = new Scorecard();
								// The survey id comes from the ad hoc survey object itself, while
								// the object is still the session with type 1.
								scorecard.setSurveyId(adHocSurvey.getSurveyId());
								scorecard.setUserId(user.getId());
								scorecard.setObjectId(program.getId());
								scorecard.setObjectType(1);
								Scorecard existedCard = DataLoader.findScorecard(scorecard);
								if (existedCard != null)
									scorecard = existedCard;
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
								intent.putExtra("com.solnovik.confpal.c.activity.title", adHocSurvey.getDescription());
								intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
								intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);	
								startActivity(intent);
							}
						}
					});
					row.addView(surveyLine);
					table.addView(row);
				}
			}
    	}
    }
    
    /**
     * Adds nothing when speaker listing is disabled or no speakers were loaded. Otherwise it adds
     * a header and one row per speaker; each row opens the attendee detail screen and may carry a
     * survey icon.
     */
    private void displaySpeakerSection(TableLayout table) {
		if (!Configuration.findBoolConfigByKey("disableSpeakerListing")) {
			if ((attendees != null) && attendees.size() > 0) {
				TableRow titleRow = new TableRow(this);
				TextView titleTV = new TextView(this);
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				titleTV.setPadding(0, 10, 0, 10);
				layoutParams.setMargins(0, 0, 0, 0);
				titleTV.setLayoutParams(layoutParams);
				titleTV.setTextColor(Color.BLACK);
				titleTV.setTextSize(15);
				titleTV.setTypeface(Typeface.DEFAULT_BOLD);
				titleTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				String speakerLabel = Configuration.findStringConfigByKey("sessionSpeakerLabel");
				String speakersLabel = Configuration.findStringConfigByKey("sessionSpeakersLabel");
				// The plural label is chosen for more than one speaker. For example, 2 speakers
				// select sessionSpeakersLabel.
				String sessionSpeakerLabel = attendees.size() > 1 ? speakersLabel : speakerLabel;
				titleRow.addView(titleTV);
				table.addView(titleRow);
				// Text is shown only when both labels are non-empty. Otherwise the header becomes
				// a 10-pixel gray bar.
				if (speakersLabel != null && speakerLabel != null && speakersLabel.length() > 0 && speakerLabel.length() > 0)
					titleTV.setText(sessionSpeakerLabel);
				else
					titleTV.setHeight(10);
				for (int i = 0; i < attendees.size(); i++) {
					final Attendee attendee = attendees.get(i);
					TableRow row = new TableRow(this);
					View speakerLine = LayoutInflater.from(this).inflate(R.layout.program_detail_speaker_line,null);
					((LinearLayout)speakerLine).setLayoutParams(layoutParams);
					CustomNetworkImageView speakerIV = (CustomNetworkImageView)speakerLine.findViewById(R.id.programDetailSpeakerIV);
					// The photo URL is the user-photo prefix followed by the attendee's user id
					// and the conference id. The unknown drawable is the fallback image.
					String urlPhoto = Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getUserId() + "&confid=" + conference.getId();
					DataLoader.sGetNetworkImage(urlPhoto, speakerIV, R.drawable.unknown, ScaleType.FIT_CENTER, attendee.getPhoto(), 240, 300, null, null);
					TextView nameTV = (TextView)speakerLine.findViewById(R.id.programDetailSpeakerTV);
					TextView contentTV = (TextView)speakerLine.findViewById(R.id.programDetailSpeakerContentTV);
					String name = attendee.getFirstName() + " " + attendee.getLastName();
					// A talk function for this speaker in this session is added in parentheses,
					// giving for example "First Last (Function)".
					Talk talk = Configuration.findTalkWithFunction(attendee.getUserId(), program.getId());
					if (talk != null)
						name += " (" + talk.getFunctionName() + ")";
					// With companyFirst the organization goes on the upper line and the name,
					// function and title on the lower line. Without it the order is reversed. A
					// missing organization leaves its line empty.
					if (Configuration.findBoolConfigByKey("companyFirst")) {
						// company first
						if (StringUtil.isNotEmpty(attendee.getOrganization())) {
							nameTV.setText(attendee.getOrganization());
							if (StringUtil.isNotEmpty(attendee.getTitle()))
								name += ", " + attendee.getTitle();
							contentTV.setText(name);
						} else {
							nameTV.setText("");
							if (StringUtil.isNotEmpty(attendee.getTitle()))
								name += ", " + attendee.getTitle();
							contentTV.setText(name);
						}
					} else {
						if (StringUtil.isNotEmpty(attendee.getOrganization())) {
							if (StringUtil.isNotEmpty(attendee.getTitle()))
								name += ", " + attendee.getTitle();
							nameTV.setText(name);
							contentTV.setText(attendee.getOrganization());
						}
						else {
							if (StringUtil.isNotEmpty(attendee.getTitle()))
								name += ", " + attendee.getTitle();
							nameTV.setText(name);
							contentTV.setText("");
						}
					}
					//survey icon
					ImageView surveyIconIV = (ImageView)speakerLine.findViewById(R.id.programDetailSpeakerSurveyIV);
					// The speaker survey is looked up by session only, so every speaker row gets
					// the same survey id.
					Survey speakerSurvey = Configuration.findSurveyForSpeakerInSession(program.getId());
					final int speakerSurveyId = Configuration.getSurveyId(speakerSurvey);
					if (speakerSurveyId > 0) { //only show survey icon if survey exists
						// The icon also needs surveySpeakerInSession to be enabled, not just an
						// existing survey.
						if (Configuration.findBoolConfigByKey("surveySpeakerInSession")) {
							surveyIconIV.setVisibility(View.VISIBLE);
							surveyIconIV.setContentDescription(I18nUtil.getStr(this, R.string.txt_SpeakerSurvey));
							surveyIconIV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//check for login
									if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProgramDetailActivity.this);
										alertDialog.setTitle(null);
										alertDialog.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
										alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
												intent.putExtra("com.solnovik.confpal.c.activity.survey_id", speakerSurveyId);
												// The object id is the attendee's id, not its user
												// id, with object type 2.
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", attendee.getId());
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", 2);
												// The login redirect uses the speaker's full name as
												// the survey title.
												intent.putExtra("com.solnovik.confpal.c.activity.survey_title", BaseActivity.getUserFullName(attendee));
												intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
												intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
												startActivity(intent);
											}
										});
										alertDialog.show();
									} else {
										Scorecard scorecard = new Scorecard();
										scorecard.setSurveyId(speakerSurveyId);
										scorecard.setUserId(user.getId());
										scorecard.setObjectId(attendee.getId());
										scorecard.setObjectType(2);
										Scorecard existedCard = DataLoader.findScorecard(scorecard);
										if (existedCard != null)
											scorecard = existedCard;
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
										intent.putExtra("com.solnovik.confpal.c.activity.title", BaseActivity.getUserFullName(attendee));
										intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);	
										startActivity(intent);
									}
								}
							});
						} else
							surveyIconIV.setVisibility(View.INVISIBLE);
					} else
						surveyIconIV.setVisibility(View.INVISIBLE);
					// Tapping anywhere else on the speaker row opens the attendee detail screen
					// for that speaker.
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
		                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
			            	intent.setClass(ProgramDetailActivity.this, AttendeeDetailActivity.class);
			                startActivity(intent);
						}
					});
					row.addView(speakerLine);
					table.addView(row);
				}
			}
		}
    }
    
    /**
     * Builds a header row with the same styling as the inline headers above, but with its text set
     * and without adding it to a table.
     */
    private TableRow getTitleRow(String title) {
		TableRow row = new TableRow(this);
		TextView titleTV = new TextView(this);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		layoutParams.setMargins(0, 0, 0, 0);
		titleTV.setLayoutParams(layoutParams);
		titleTV.setPadding(0, 10, 0, 10);
		titleTV.setTextColor(Color.BLACK);
		titleTV.setText(title);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		titleTV.setTextSize(15);
		titleTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
		row.addView(titleTV);
		return row;
    }
    
    /**
     * A successful note edit (request 10000) is handed to the base note handler with the session
     * id and note type 2.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (resultCode == Activity.RESULT_OK && requestCode == 10000)
			super.onActivityResultForNote(requestCode, resultCode, "Session", program.getId(), 2);
    	else if (requestCode == 16100 || requestCode == 16000) {
    		Intent backIntent = new Intent();
    		backIntent.putExtra("com.solnovik.confpal.c.activity.program", program);
    		backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	backIntent.setClass(this, ProgramDetailActivity.class);
        	startActivity(backIntent);
    	}
	}
        
	/**
	 * Logged-in users open NoteActivity with request 10000, which onActivityResult handles. Guests
	 * go to login with the redirect "noteView" and the same extras, so the note screen can follow
	 * the login.
	 */
	private void noteClick() {
		if (user.getId() > 0) {
			Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", program.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", 2);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title", program.getName());
            intent.setClass(this, NoteActivity.class);
			startActivityForResult(intent, 10000);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", program.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", 2);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", program.getName());
            intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * A usable map address is preferred. It must be non-empty and not the literal text "null".
	 * With one, MapActivity opens with the address and location name and the method returns.
	 */
	private void mapClick() {
		Intent intent = new Intent();
		if (program.getLocationId() != 0) {
        	String mapAddress = Configuration.findMapAddressByLocationId(program.getLocationId());
        	if (mapAddress != null && mapAddress.length() > 0 && !mapAddress.equalsIgnoreCase("null")) {
	        	intent.putExtra("com.solnovik.confpal.c.activity.address", mapAddress);
	        	intent.putExtra("com.solnovik.confpal.c.activity.title", program.getLocName());
	        	intent.setClass(this, MapActivity.class);
	        	startActivity(intent);
	        	return;
        	}
		}				
        // The fallback passes the Location object when one is found. MapActivity is started even
        // when neither extra is present.
        Location location = Configuration.findLocationById(program.getLocationId());
        if (location != null)
        	intent.putExtra("com.solnovik.confpal.c.activity.location", location);
		intent.setClass(this, MapActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Toggles bit 2 of the session interests for a logged-in user, saves or removes the favorite,
	 * logs the action and shows a toast. Guests are sent to login with the redirect
	 * "programDetail".
	 */
	private void scheduleClick() {
    	if (user.getId() > 0) {
    		if ((program.getInterests() & 2) > 0) {
				// Subtracting 2 clears the bit only because the branch has already checked that it
				// is set. For example, 6 becomes 4.
				program.setInterests(program.getInterests() - 2);
				// Removal passes only the bit value 2, while saving below passes the full new
				// interests value.
				Configuration.removeFavoriteSession(user.getId(), program.getId(), 2);
				Configuration.logAction("add to schedule", ""+program.getId(), "-1", getDeviceInfo());
				Configuration.activityLogAction("sessionschedule-", program.getId());
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_RemovedFromMySchedule), Toast.LENGTH_LONG).show();
			} else {
				// Setting the bit with OR leaves the check-in bit unchanged. For example, 4
				// becomes 6.
				program.setInterests(program.getInterests() | 2);
				Configuration.saveFavoriteSession(user.getId(), program.getId(), program.getInterests());
				Configuration.logAction("add to schedule", ""+program.getId(), "+1", getDeviceInfo());
				Configuration.activityLogAction("sessionschedule", program.getId());
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_AddedMySchedule), Toast.LENGTH_LONG).show();
			}
    		//sync the favorite session data
			new SynchFavoriteSessions().execute(Integer.valueOf(user.getId()));
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
    /**
     * Runs DataLoader.syncFavoriteSessions off the UI thread. The first parameter must be the user
     * id as an Integer, the result is always null and nothing runs when it finishes.
     */
    public class SynchFavoriteSessions extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			DataLoader.syncFavoriteSessions((Integer)params[0]);
			return null;
		}
	}
    
	/**
	 * Logged-in users toggle bit 4 the same way schedule toggles bit 2. Guests are sent to login
	 * with the redirect "programDetail".
	 */
	private void checkinClick() {
		if (user.getId() > 0) {
			// With QR check-in enabled, only checking in goes through the scanner, which gets the
			// user and session ids. Removing an existing check-in skips the scanner and toggles
			// directly.
			if (Configuration.findBoolConfigByKey("checkinUsingQRCode") && (program.getInterests() & 4) == 0) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
				intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
	            intent.setClass(this, QRCodeCaptureActivity.class);
	            startActivity(intent);
	            return;
			}
			if ((program.getInterests() & 4) > 0) {
				// Subtraction clears bit 4 only because the branch already saw it set. For
				// example, 6 becomes 2.
				program.setInterests(program.getInterests() - 4);
				Configuration.removeFavoriteSession(user.getId(), program.getId(), 4);
				Configuration.logAction("session checkin", ""+program.getId(), "-1", getDeviceInfo());
				Configuration.activityLogAction("sessioncheckin-", program.getId());
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_CheckinRemoved), Toast.LENGTH_LONG).show();
			} else {
				program.setInterests(program.getInterests() | 4);
				// Saves the whole interests value, which now includes bit 4 and keeps bit 2 as it
				// was.
				Configuration.saveFavoriteSession(user.getId(), program.getId(), program.getInterests());
				Configuration.logAction("session checkin", ""+program.getId(), "+1", getDeviceInfo());
				Configuration.activityLogAction("sessioncheckin", program.getId());
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_CheckinRecorded), Toast.LENGTH_LONG).show();
			}
    		//sync the favorite session data
			new SynchFavoriteSessions().execute(Integer.valueOf(user.getId()));
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/** Opens the question board, or the login first if it is required.
	 */
	private void questionClick() {
		// The board opens directly unless the user is a guest and the configuration requires
		// login.
		if (!(user.getId() <= 0 && Configuration.findBoolConfigByKey("questionRequireLogin"))) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setClass(this, QuestionBoardActivity.class);
			startActivity(intent);
		} else  {
			Intent intent = new Intent();
			// After login, the "questionBoard" redirect and the program extra lead on to the
			// question board for this session.
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "questionBoard");
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	} 
	
    /**
     * Looks up the public callback by name and an Object parameter type, and caches the result.
     * Renaming loadTwitterMsgCompleted or changing its parameter type makes this throw
     * NoSuchMethodException.
     */
    public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null)
        	return loadTwitterMsgCompletedMethod;
    	loadTwitterMsgCompletedMethod = ProgramDetailActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", Object.class);
        return loadTwitterMsgCompletedMethod;
    }
    
    /**
     * Like the completed lookup, but it needs a method taking a ConfpalException.
     */
    public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null)
        	return loadTwitterMsgFailedMethod;
    	loadTwitterMsgFailedMethod = ProgramDetailActivity.class.getDeclaredMethod("loadTwitterMsgFailed", ConfpalException.class);
        return loadTwitterMsgFailedMethod;
    }
    
    /**
     * Does nothing for a non-positive session id. Any exception, including a failed reflective
     * lookup, is only logged, and no share screen opens.
     */
    private void twitterClick() {
		// fetch the message from the web service
    	int sessionId = program.getId();
    	if (sessionId <= 0)
    		return;
    	try {
    		//set complete method
			loadTwitterMsg(sessionId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
		}
    }
    
	/**
	 * Sends a GET to the post-info URL for this conference with the Twitter media value and the
	 * session id. The listener is given the two reflective callbacks, which it invokes on this
	 * activity when the request finishes.
	 */
	private void loadTwitterMsg(int sessionId, Method onCompletion, Method onFailed) {
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();		
		ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<>(this, 2, 
				"message", SimpleMessage.class, -1, onCompletion, onFailed);
		ConfpalParameters params = new ConfpalParameters();
		params.add("media", Constants.MEDIA_TWITTER);
		params.add("sessionid", sessionId);		
		AsyncRunner.request(2, url, params, "GET", listener);
	}
	
    //call back method for loadTwitterMsg
    public void loadTwitterMsgCompleted(Object result) {
    	// The result is cast to String. A null result still opens sharing, with empty text.
    	String tweetMsg = (String)result;
    	if (tweetMsg != null)
    		sendToTwitter(tweetMsg);
    	else
    		sendToTwitter("");
    }
    
    //call back method for loadTwitterMsg failed situation
    public void loadTwitterMsgFailed(ConfpalException ex) {
    	Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + ex.getMessage());
    	sendToTwitter("");
    }
    
	/**
	 * Maps category ids to handlers. Ids 5 and 15 both open the map, id 6 is deliberately ignored
	 * and any other id does nothing.
	 */
	protected void actionItemClick(Category category) {
		if (category.getId() == 14)
			checkinClick();
		else
			if (category.getId() == 2)
				noteClick();
			else
				if (category.getId() == 8)
					scheduleClick();
				else
					if (category.getId() == 7)
						questionClick();
					else
						if (category.getId() == 5)
							mapClick();
						else
							if (category.getId() == 15)
								mapClick();
							else if (category.getId() == 6) {
								// nothing to do
							}
							else
								if (category.getId() == 11)
									twitterClick();		    
	}
	
	/**
	 * Sends the session back to the caller together with the list filters it was opened with:
	 * track, category, name, display type and date. An int extra that was never passed comes back
	 * as -1.
	 */
	@Override
	public void onBackPressed() {
		clearEditTextFocus();
		Intent intentLast = new Intent();
		intentLast.putExtra("com.solnovik.confpal.c.activity.program", program);
		int trackId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.trackId", -1);
		int categoryId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.categoryId", -1);
		String sessionName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.name");
		int displayType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.displayType", -1);
		Date selectedDate = (Date)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.selectedDate");
		intentLast.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
		intentLast.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
		intentLast.putExtra("com.solnovik.confpal.c.activity.name", sessionName);
		intentLast.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
		intentLast.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);
    	setResult(Activity.RESULT_OK, intentLast);
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
    	// Logs a session-detail view on every resume, including returns from other screens.
    	Configuration.logAction("session detail", "" + program.getId(), program.getName(), getDeviceInfo());
		super.onResume();
	}
	
	@Override
 	public void onWindowFocusChanged(boolean hasFocus) {
   		// Runs only when focus returns after a slide download was flagged. It switches the
   		// remembered icon to the PDF image and resets the flag, so the switch happens once.
   		if (hasFocus == true && slideDownloaded == true) {
   			if (this.slideIconIV != null)
   				this.slideIconIV.setImageResource(R.drawable.pdf);
   			slideDownloaded = false;
   		}
 	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.programdetail_menu, menu);
		if (Configuration.findBoolConfigByKey("supportCheckIn")) {
	   		MenuItem menuItem = (MenuItem) menu.findItem(R.id.action_checkin);
	   		// Bit 4 set shows the checked-in title and icon. Otherwise the item keeps its default
	   		// icon with the check-in title.
	   		if ((program.getInterests() & 4) > 0) {
	   	    	menuItem.setTitle(I18nUtil.getStr(this, R.string.action_checkedin));
	   	    	menuItem.setIcon(R.drawable.my_checked_in_sessions);
	   		} else
	   	    	menuItem.setTitle(I18nUtil.getStr(this, R.string.action_checkin));
	   		menuItem.setVisible(true);
	   	}
		// check if hidden
	    if (!Configuration.findBoolConfigByKey("disableMySchedule") && !Configuration.findBoolConfigByKey("hideMyTab")) {
	    	MenuItem menuItem = menu.findItem(R.id.action_schedule);
	    	MenuItem viewScheduleItem = menu.findItem(R.id.action_view_schedule);
			if ((program.getInterests() & 2) > 0) {
		    	menuItem.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_schedule));
		    	menuItem.setIcon(R.drawable.my_schedule);
			} else
		    	menuItem.setTitle(I18nUtil.getStr(this, R.string.action_add_to_schedule));
	    	menuItem.setVisible(true);
	    	viewScheduleItem.setVisible(true);
	    }
    	if (!Configuration.findBoolConfigByKey("hideMyTab")) {
	    	MenuItem noteItem = menu.findItem(R.id.action_note);
			// Looks up the session note with type 2 for the current user. A non-empty body
			// switches the item to edit-note with a notes icon.
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), 2, user.getId());		
			if (note != null && StringUtil.isNotEmpty(note.getBody())) {
		    	noteItem.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
		    	noteItem.setIcon(R.drawable.my_session_notes);
			} else {
		    	noteItem.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
			}
	    	noteItem.setVisible(true);
    	}
    	// The map item appears only when the session's location exists. A usable address switches
    	// it to navigation, matching the choice mapClick makes.
    	Location location = Configuration.findLocationById(program.getLocationId());
    	if (location != null) {
        	String mapAddress = Configuration.findMapAddressByLocationId(program.getLocationId());
        	MenuItem mapItem = menu.findItem(R.id.action_map);
        	if (mapAddress != null && mapAddress.length() > 0 && !mapAddress.equalsIgnoreCase("null")) {
	        	mapItem.setTitle(I18nUtil.getStr(this, R.string.action_navigation));
	        	mapItem.setIcon(R.drawable.maps);
        	} else {
	        	mapItem.setTitle(I18nUtil.getStr(this, R.string.action_map));
	        	mapItem.setIcon(R.drawable.maps_location);
	        }
        	mapItem.setVisible(true);
    	}
    	if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
	    	MenuItem twitterItem = menu.findItem(R.id.action_share_on_twitter);
	    	twitterItem.setVisible(true);
    	}
    	// The ask-question item is hidden when question support is off.
    	if (!Configuration.findBoolConfigByKey("supportAskQuestion")) {
	    	MenuItem questionItem = menu.findItem(R.id.action_ask_questions);
	    	questionItem.setVisible(false);
    	}
    	return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        if (itemId == R.id.action_checkin) {
        	// Asks for the menu to be rebuilt, so onCreateOptionsMenu runs again and reads the
        	// interests bits changed below.
        	invalidateOptionsMenu();
        	if (user.getId() > 0) {
            	// Repeats the checkinClick logic: the QR scanner for a new check-in when
            	// configured, otherwise a direct toggle of bit 4 followed by a sync.
            	if (Configuration.findBoolConfigByKey("checkinUsingQRCode") && (program.getInterests() & 4) == 0) {
    				Intent intent = new Intent();
    				intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
    				intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
    	            intent.setClass(this, QRCodeCaptureActivity.class);
    	            startActivity(intent);
    	            return true;
            	}
        		if ((program.getInterests() & 4) > 0) {
					program.setInterests(program.getInterests() - 4);
					Configuration.removeFavoriteSession(user.getId(), program.getId(), 4);
					Configuration.logAction("session checkin", ""+program.getId(), "-1", getDeviceInfo());
					Configuration.activityLogAction("sessioncheckin-", program.getId());
					Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_CheckinRemoved), Toast.LENGTH_LONG).show();
				} else {
					program.setInterests(program.getInterests() | 4);
					Configuration.saveFavoriteSession(user.getId(), program.getId(), program.getInterests());
					Configuration.logAction("session checkin", ""+program.getId(), "+1", getDeviceInfo());
					Configuration.activityLogAction("sessioncheckin", program.getId());
					Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_CheckinRecorded), Toast.LENGTH_LONG).show();
				}
        		//sync the favorite session data
				new SynchFavoriteSessions().execute(Integer.valueOf(user.getId()));
			} else {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
    			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                intent.setClass(this, LoginActivity.class);
    			startActivity(intent);
			}
            return true;
        } else if (itemId == R.id.action_schedule) {
        	// Guests see a dialog explaining that login is needed. Its OK button opens login with
        	// the redirect "programDetail" and this session.
        	if (user.getId() <= 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(null);
				alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateSchedule));
				alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
				    	dialog.dismiss();
				    	Intent intent = new Intent();
				    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
				    	intent.putExtra("com.solnovik.confpal.c.activity.program", program);
				        intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
				    	startActivity(intent);
					}
				});
				alertDialog.show();
        	} else {
	        	// Rebuilds the menu so the item title flips between add and remove after
	        	// scheduleClick toggles bit 2.
	        	invalidateOptionsMenu();
	            scheduleClick();
        	}
        	return true;
        } else if (itemId == R.id.action_note) {
        	// Guests get the note-specific login dialog. Logged-in users open the note editor
        	// after the menu is refreshed.
        	if (user.getId() <= 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(null);
				alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateNotes));
				alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
				    	dialog.dismiss();
				    	Intent intent = new Intent();
				    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
				    	intent.putExtra("com.solnovik.confpal.c.activity.program", program);
				        intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
				    	startActivity(intent);
					}
				});
				alertDialog.show();
        	} else {
	        	invalidateOptionsMenu();
	            noteClick();
        	}
        	return true;
        } else if (itemId == R.id.action_map) {
        	mapClick();
        	return true;
        } else if (itemId == R.id.action_ask_questions) {
        	questionClick();
        	return true;
        } else if (itemId == R.id.action_share_on_twitter) {
        	twitterClick();
        	return true;
        }
        else if (itemId == R.id.action_view_schedule) {
        	// Viewing the schedule also needs a login and shows the same dialog as adding to it.
        	if (user.getId() <= 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(null);
				alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateSchedule));
				alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
				    	dialog.dismiss();
				    	Intent intent = new Intent();
				    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
				    	intent.putExtra("com.solnovik.confpal.c.activity.program", program);
				        intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
				    	startActivity(intent);
					}
				});
				alertDialog.show();
        	} else {
	            Intent intent = new Intent();
	            // The title is passed as a string resource id, not as text.
	            intent.putExtra("com.solnovik.confpal.c.activity.title", R.string.txt_MySchedule);
	            intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", YES_FOR_MY);
	            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
	            intent.setClass(this, MyScheduleActivity.class);
	            // Request code 16100 makes onActivityResult relaunch this screen when the schedule
	            // screen returns, so changes made there are reloaded.
	            startActivityForResult(intent, 16100);
        	}
        	return true;
        } else
        	return super.onOptionsItemSelected(item);
    }
}

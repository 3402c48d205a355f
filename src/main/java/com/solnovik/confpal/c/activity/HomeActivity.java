/*
 * Builds and runs the conference home screen: a pull-to-refresh list of header rows,
 * table-of-contents entries, miscellaneous items, info desks and fixed action rows, each tagged
 * with a section code. onCreate either sets up the current conference or, when none is current,
 * picks a stored one, logs the user out and downloads that conference before relaunching itself.
 * display fills the shared datas list once. HomeTocLVAdapter draws each row by its section code
 * and TOC type, and onClickItem uses the same list position to open the matching screen or dialog.
 * Twitter and Facebook sharing fetch a message asynchronously and receive the result through
 * reflected callback methods.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.ui.PullToRefreshBase;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the static conference and user held by BaseActivity. Throughout, a user id of 0 or
 * less is handled as nobody logged in: those branches prompt for login or leave rows out.
 */
public class HomeActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "HomeActivity";

	/**
	 * Section code the adapter draws as a header row, showing only its text. onClickItem has no
	 * branch for this code, so tapping a header does nothing.
	 */
	public final static int BMSECTION_SEPARATOR = -1;

	/**
	 * Section code of TOC rows, including the My QR Code row that display builds itself.
	 * onClickItem casts these rows to TOC and then dispatches on getType.
	 */
	public final static int BMSECTION_TOC = 1;

	/**
	 * Rows with this code are cast to MiscItem by both the adapter and onClickItem, so the code
	 * must only be used on MiscItem objects.
	 */
	public final static int BMSECTION_MISC_ITEM = 2;

	/**
	 * Announcements row; the adapter adds a badge with the number of new announcements each time
	 * the row is drawn.
	 */
	public final static int BMSECTION_ANNOUNCEMENTS = 3;

	/**
	 * A single row that opens the conference list; display adds it only when other conferences are
	 * stored.
	 */
	public final static int BMSECTION_OTHER_CONFERENCES = 4;

	// nearby people on HomePage
	public final static int BMSECTION_FIND_PEOPLE_NEARBY = 5;

	// display organization id and switch organization
	public final static int BMSECTION_SWITCH_ORGANIZATION = 6;

	/**
	 * Rows with this code are cast to InfoDesk in the adapter and in onClickItem.
	 */
	public final static int BMSECTION_INFODESK = 101;

	/**
	 * General survey row; display adds it only when generalSurveyId is greater than 0.
	 */
	public final static int BMSECTION_GENERAL_SURVEY = 102;

	/**
	 * About row; tapping it builds an HTML page from the app icon, name, version and the raw about
	 * text.
	 */
	public final static int BMSECTION_ABOUT = 110;

	/**
	 * QR code scanner row. Guests can see it, but tapping it sends them to login first.
	 */
	public final static int BMSECTION_QRCODE = 112;

	/**
	 * Share rows: a tap fetches a conference message from the server and hands it, or empty text,
	 * to sendToTwitter or sendToFacebook.
	 */
	public final static int BMSECTION_SHARE_ON_TWITTER = 120;

	public final static int BMSECTION_SHARE_ON_FACEBOOK = 121;

	/**
	 * TOC type given to the locally built My QR Code row. The TOC branches of the adapter and
	 * onClickItem use it to pick the QR icon and to open QrCodeActivity.
	 */
	public static final int EXT_QRCODE = -987;

	/**
	 * Value put in the type extra for HomeDetailWebActivity when the HTML points at files bundled
	 * in the app, such as the banner, logo or app icon.
	 */
	public final static int EXT_WITH_LOCAL_PIC = 100;

	/**
	 * Progress dialog for the pull-to-refresh reload. It is kept in a field so onDestroy can
	 * dismiss it if it is still showing when this instance goes away.
	 */
	private ProgressDialog confLoadingDialog;

	/**
	 * Inner list of the pull-to-refresh wrapper below. The click listener and adapter are set on
	 * this list, and the refresh listener on the wrapper.
	 */
	private ListView homeTocListView = null;

	private PullToRefreshListView homeTocListViewPull = null;

	private HomeTocLVAdapter adapter = null;

	/**
	 * Rows in screen order, shared by display, the adapter and onClickItem. A list position is
	 * used directly as an index here, so the three must agree on order.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	/**
	 * Quit confirmation, built once in onCreate and shown by onBackPressed.
	 */
	protected AlertDialog.Builder backKeyAlert;

	/**
	 * Holds the greeting title set in onCreate; the check-in and RSVP dialog later overwrites it
	 * with its own label.
	 */
	private String title = "";

	/**
	 * Survey id found by display, with 0 meaning no general survey. The survey row's tap and its
	 * login redirect both read it.
	 */
	private int generalSurveyId = 0;

	/**
	 * Sets up the list and the dialogs, then takes one of two paths. With a current conference
	 * (non-zero id), it checks for new conferences or loads connection requests once, and attaches
	 * a pull-to-refresh reload. Without one, it picks a conference, clears local data, logs out
	 * and downloads the chosen conference, relaunching home on success. Several early returns skip
	 * everything after them, so code added at the end runs only on the download path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize belongs to BaseActivity. A false result ends onCreate before any view lookup,
		// so nothing below runs in that case.
		if (!super.initialize(savedInstanceState, R.layout.home, R.string.title_home)) {
			return;
		}

		// shows welcome user on home page
		if (user != null && user.getId() > 0 && actionBar != null) {
			// The home title string is followed by a comma and the user's first name; only users
			// with a positive id get this greeting.
			title = I18nUtil.getStr(this, R.string.title_home) + ", " + user.getFirstName();
			actionBar.setTitle(title);
		}

		// Rebuilds the action bar menu, so onCreateOptionsMenu chooses between the login and
		// settings items for the current user.
		invalidateOptionsMenu();

		homeTocListViewPull = (PullToRefreshListView) findViewById(R.id.homeTocView);
		// The wrapper's inner ListView takes both the click listener and, via display, the
		// adapter.
		homeTocListView = homeTocListViewPull.getRefreshableView();

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped position indexes straight into datas, which the adapter draws in the
				// same order.
				onClickItem(position);
			}

		};

		homeTocListView.setOnItemClickListener(listener);

		// display only adds rows while datas is empty, so this first call is the one that builds
		// the list for this instance.
		display();

		mSP.getBoolean("kAnnouncementsLoaded", false);
		// load data announcements from web
		Configuration.loadNewAnnouncements();

		if(thisIntent != null) {
			// A launching intent can ask for the home advertisement dialog with this boolean
			// extra; when the extra is absent it counts as false.
			boolean displayHomeAd = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.displayHomeAd", false);
			if(displayHomeAd) {
				showAdBase(Constants.dialogIdForAd);
			}
		}

		// The quit dialog's OK ends the whole process with System.exit(0), and cancel only closes
		// the dialog. The message is a format string that takes the app's conference name.
		backKeyAlert = new AlertDialog.Builder(this);

		backKeyAlert.setTitle("");
		backKeyAlert.setMessage(String.format(I18nUtil.getStr(this, R.string.txt_SureToQuit),
				ConfForApp.APP_CONF_NAME));
		backKeyAlert.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		backKeyAlert.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});

		// Stored flag that limits the connection-request load below to one run for as long as the
		// preference stays true.
		Boolean kConnRequestsLoaded = mSP.getBoolean("kConnRequestsLoaded", false);
		Log.i(LOG_PREFIX_CONFPAL, "kConnRequestsLoaded: " + kConnRequestsLoaded);

		// 1. normal case
		if (conference != null && conference.getId() != 0) {
			// Only logged-in users are checked for new conferences or connection requests. Guests
			// go straight to the reload setup.
			if (user != null && user.getId() > 0) {
				// check kConferences for new conferences

				List<Conference> newConferences = Configuration
						.findNewConferences();

				// switchToANewConference comes from BaseActivity; after it returns, execution
				// still carries on to the reload setup below.
				if (newConferences.size() > 0) {
					switchToANewConference(this);
				}
				else {
					if (!kConnRequestsLoaded) {
						// The flag is saved before the load runs, so a load that returns null is
						// not tried again on later launches.
						mSP.edit().putBoolean("kConnRequestsLoaded", true).apply();

						// A null result returns from onCreate before the refresh listener is
						// attached, so pulling the list on this instance shows no reload dialog.
						if (Configuration.loadConnectionRequestsForUser(user.getId()) == null) {
							return;
						}
					}
				}
			}

			// pull to refresh asks whether to reload conference data from server
			final AlertDialog.Builder reloadConfirm = new AlertDialog.Builder(
					this);
			reloadConfirm.setTitle(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer));
			reloadConfirm.setMessage(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer_TIPS));

			reloadConfirm.setPositiveButton(I18nUtil.getStr(this, R.string.btn_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Kept in confLoadingDialog so onDestroy can dismiss it when the
							// relaunched home replaces this instance.
							confLoadingDialog = getNewLoadingDialog();
							confLoadingDialog.setCancelable(false);
							confLoadingDialog.show();

							// Clears stored conference data before asking the server for a fresh
							// copy.
							Configuration.cleanConferenceData(false);

							// Reloads the current conference by its cid and current data version,
							// with 1 as the fourth argument; the first-run download below passes 0
							// for both.
							DataLoader.sloadCurrentConferenceData(conference,
									conference.getCid(),
									conference.getDataVersion(),
									1,
									new Response.Listener<Conference>() {

										@Override
										public void onResponse(
												Conference loadedObject) {
											// A null conference is reported with the same
											// no-network text as a Volley error.
											if (loadedObject != null) {
												Intent intent = new Intent();
												// A new HomeActivity starts with an empty datas
												// list, so it rebuilds every row from the reloaded
												// data. CLEAR_TOP removes any activities above an
												// existing home instance.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.setClass(HomeActivity.this,
														HomeActivity.class);
												startActivity(intent);
											} else
												showSimpleDialog(I18nUtil.getStr(
														HomeActivity.this,
														R.string.txt_TIPS_NO_NETWORK));
										}

									},
									new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											showSimpleDialog(I18nUtil.getStr(
													HomeActivity.this,
													R.string.txt_TIPS_NO_NETWORK));
										}

									});

						}
					});
			reloadConfirm.setNegativeButton(I18nUtil.getStr(this, R.string.btn_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			homeTocListViewPull
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						// Shows the confirm dialog and resets the pull header at once, so the
						// header is back in place whichever button the user picks.
						public void onRefresh() {
							reloadConfirm.show();
							homeTocListViewPull.resetHeader();
						}
					});

			// The normal case ends here; everything below runs only when no conference with a
			// non-zero id is current.
			return;
		}

		// 2. load conference data after login again

		Conference currentConf = null;

		// Picks the stored conference to load. If exactly one is stored, it is used. Otherwise
		// exactly one new active conference is used, and several active ones, or several stored
		// ones with none active, open a chooser and return. For example, three stored and two
		// active give a chooser of the two; three stored and none active give a chooser of all
		// three.
		List<Conference> allConfs = Configuration.findAllConferences();

		if (allConfs.size() == 1) {
			currentConf = Configuration.findLatestConference();
			if (currentConf != null) {
				Configuration.makeConferenceCurrent(currentConf.getId());
				Configuration.markAllConferencesOld();
			}
		} else {
			// more than one conference, need to choose one to load data

			List<Conference> activeConfs = Configuration
					.findNewActiveConferences();
			// A single new active conference becomes current without asking, and every conference
			// is then marked old.
			if (activeConfs != null && activeConfs.size() == 1) {
				currentConf = activeConfs.get(0);

				Configuration.makeConferenceCurrent(currentConf.getId());
				Configuration.markAllConferencesOld();
			} else if (activeConfs != null && activeConfs.size() > 1) {
				AlertDialog.Builder chooseAlert = getChooseAConferenceAlert(this,
						activeConfs, Constants.NEW_ACTIVE_CONFERENCE_LIST);

				// When the builder is null, execution falls through with currentConf still null,
				// and home stays as it is (see below).
				if (chooseAlert != null) {
					chooseAlert.show();
					return;
				}
			} else if (allConfs.size() > 1) { // more than one conference, no
				// active
				AlertDialog.Builder chooseAlert = getChooseAConferenceAlert(this,
						allConfs, Constants.ALL_CONFERENCE_LIST);

				if (chooseAlert != null) {
					chooseAlert.show();
					return;
				}
			}
		}

		// No conference became current (none stored): nothing to load, and the data and the login
		// stay.
		if (currentConf == null) {
			return;
		}

		// Local progress dialog for the download; both callbacks dismiss it.
		final ProgressDialog loadingDialog = getNewLoadingDialog();
		loadingDialog.show();

		// remove all conference data from local DB.
		Configuration.cleanConferenceData(false);

		if (currentConf != null) {
			// when there's only one active conference, or only one conference,
			// this conference should become current conference
			Configuration.makeConferenceCurrent(currentConf.getId());
		}

		// The chosen conference replaces the shared static conference. The user is then logged out
		// and their id set to 0, so the relaunched home treats them as a guest: the menu shows
		// login, and display leaves out My QR Code.
		conference = currentConf;
		logoutClick();
		user.setId(0);

		if (currentConf != null) {
			// Full download of the chosen conference, with 0 passed for both the data version and
			// the fourth argument.
			DataLoader.sloadCurrentConferenceData(currentConf,
					currentConf.getCid(), 0, 0,
					new Response.Listener<Conference>() {
						@Override
						public void onResponse(Conference loadedObject) {
							if (loadedObject != null) {
								loadingDialog.dismiss();
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(HomeActivity.this, HomeActivity.class);
								startActivity(intent);

								// Conferences are marked old only after a download succeeds and
								// home has been relaunched.
								Configuration.markAllConferencesOld();
							} else {
								loadingDialog.dismiss();
								showSimpleDialog(I18nUtil.getStr(
										HomeActivity.this,
										R.string.txt_TIPS_NO_NETWORK));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							showSimpleDialog(I18nUtil.getStr(
									HomeActivity.this,
									R.string.txt_TIPS_NO_NETWORK));
						}
					});
		}
	}

	/**
	 * Returns at once while no conference with a non-zero id is current, so the first-run path
	 * does not redraw the list here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (conference == null || conference.getId() == 0) {
			return;
		}

		currentRadioId = R.id.radioHome;

		// display normally does nothing here because datas is already filled. notifyDataSetChanged
		// redraws the rows, which reloads the new-announcement count in the announcements row.
		display();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills datas once, in screen order: the conference header with its TOC entries, a Social
	 * block, a Utilities block, then optional More Information, Other Events and About blocks, and
	 * finally attaches a new adapter. When datas already has rows it returns unchanged, so a
	 * configuration key that changes later only shows up in a new activity.
	 */
	private void display() {
		if (datas == null)
			return;

		if (datas.size() == 0) {
			List<TOC> toc = Configuration.loadToc();

			String conferenceFullName = BaseActivity.conference.getName();

			// The first row is a header carrying the conference's full name.
			datas.add(BaseModel.getSeperator(conferenceFullName));

			if (toc.size() > 0)
				datas.addAll(toc);

			// below for social tab
			List<MiscItem> misc = Configuration.loadMiscItems();

			// Counts misc items whose summary is exactly "social". Those items go under Social,
			// and all others go under More Information.
			int numOfSocialItems = 0;
			for (int i = 0; i < misc.size(); i++) {
				if ("social".equals(misc.get(i).getSummary()))
					numOfSocialItems++;
			}

			// The Social header appears when connections or sharing are enabled, or when at least
			// one social misc item exists. If both are disabled and there are no social items,
			// there is no header and no social rows.
			if (!Configuration.findBoolConfigByKey("disableConnection")
					|| !Configuration
					.findBoolConfigByKey("disableSocialSharing")
					|| numOfSocialItems > 0)
				datas.add(BaseModel
						.getSeperator(I18nUtil.getStr(this, R.string.txt_Social)));

			if (!Configuration.findBoolConfigByKey("disableConnection")) {
				BaseModel people = new BaseModel();
				people.setBmSection(BMSECTION_FIND_PEOPLE_NEARBY);
				people.setBmText(I18nUtil
						.getStr(this, R.string.txt_FindPeopleNearby));
				datas.add(people);
			}

			if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
				BaseModel twitter = new BaseModel();
				twitter.setBmSection(BMSECTION_SHARE_ON_TWITTER);
				twitter.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
				datas.add(twitter);

				BaseModel facebook = new BaseModel();
				facebook.setBmSection(BMSECTION_SHARE_ON_FACEBOOK);
				facebook.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonFacebook));
				datas.add(facebook);
			}

			for (int i = 0; i < misc.size(); i++) {
				if ("social".equals(misc.get(i).getSummary()))
					datas.add(misc.get(i));
			}

			// The Utilities header is always added. The QR rows, announcements, info desks and
			// general survey follow it.
			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this,
					R.string.txt_Utilities)));

			// for QR Code
			if (user.getId() > 0
					&& Configuration
					.findBoolConfigByKey("supportQRCode")
					&& !Configuration
					.findBoolConfigByKey("disableConnection")) {
				// only for authorized user
				TOC qrCode = new TOC();
				// My QR Code needs a logged-in user, supportQRCode on and connections enabled. It
				// is built as a TOC, so the TOC branches handle it and tell it apart by type
				// EXT_QRCODE.
				qrCode.setTitle(I18nUtil.getStr(this, R.string.txt_MyQRCode));
				qrCode.setType(EXT_QRCODE);
				qrCode.setBmSection(BMSECTION_TOC);

				datas.add(qrCode);
			}

			// not checked for the user
			if (Configuration
					.findBoolConfigByKey("supportQRCode")
					&& !Configuration
					.findBoolConfigByKey("disableConnection")) {
				// The scanner row skips the login check, so guests see it; onClickItem sends them
				// to login when they tap it.
				BaseModel qrCodeScanner = new BaseModel();
				qrCodeScanner.setBmSection(BMSECTION_QRCODE);
				qrCodeScanner.setBmText(I18nUtil.getStr(this, R.string.txt_QRCodeScanner));
				datas.add(qrCodeScanner);
			}

			// The announcements row is added unconditionally, unlike most rows in this method.
			BaseModel anno = new BaseModel();
			anno.setBmSection(BMSECTION_ANNOUNCEMENTS);
			anno.setBmText(I18nUtil.getStr(this, R.string.txt_Announcements));

			datas.add(anno);

			// Every stored info desk is added, with no filter.
			List<InfoDesk> infodesks = Configuration.loadInfodesks();
			datas.addAll(infodesks);

			// general survey
			generalSurveyId = Configuration.getSurveyId(Configuration
					.findGeneralSurveyOfType(Constants.OBJ_TYPE_CONFERENCE));

			// A survey id of 0 or less adds no row. The same field later feeds the survey row's
			// tap and its login redirect.
			if (generalSurveyId > 0) {
				BaseModel generalSurveyBaseModel = new BaseModel();
				generalSurveyBaseModel.setBmSection(BMSECTION_GENERAL_SURVEY);
				generalSurveyBaseModel.setBmText(I18nUtil
						.getStr(this, R.string.txt_GeneralSurvey));
				datas.add(generalSurveyBaseModel);
			}

			List<MiscItem> misc2 = Configuration.loadMiscItems();

			// Adds the More Information header once, just before the first non-social misc item;
			// if there is no such item, no header appears.
			Boolean hasSeperator = true;
			for (int i = 0; i < misc2.size(); i++) {
				if (!"social".equals(misc2.get(i).getSummary())) {

					if (hasSeperator) {
						datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MoreInformation)));
						hasSeperator = false;
					}

					datas.add(misc2.get(i));
				}
			}

			List<Conference> otherConferences = Configuration
					.loadOtherConferences();

			// When other conferences exist, adds the Other Events header plus one switch row
			// labelled by getSwitchConfLabel.
			if (otherConferences.size() > 0) {
				BaseModel bmSperator = BaseModel
						.getSeperator(I18nUtil.getStr(this, R.string.txt_OtherEvents));

				datas.add(bmSperator);

				BaseModel otherConferenceBaseModel = new BaseModel();
				otherConferenceBaseModel
						.setBmSection(BMSECTION_OTHER_CONFERENCES);
				otherConferenceBaseModel.setBmText(getSwitchConfLabel());

				datas.add(otherConferenceBaseModel);
			}

			// Generic app builds add a switch-organization row under Other Events, and add that
			// header only when the block above did not.
			if (ConfForApp.isGenericApp) {

				if (otherConferences.size() == 0) {
					BaseModel bmSperator = BaseModel
							.getSeperator(I18nUtil.getStr(this, R.string.txt_OtherEvents));

					datas.add(bmSperator);
				}

				BaseModel orgSwitcherModel = new BaseModel();

				orgSwitcherModel
						.setBmSection(BMSECTION_SWITCH_ORGANIZATION);

				String orgLabel = Configuration
						.findStringConfigByKey("orgLabel");

				String orgLabelString = orgLabel;

				// An empty orgLabel setting falls back to "Organizer" as the argument of the
				// txt_SwitchOrg format.
				if (StringUtil.isEmpty(orgLabel))
					orgLabelString = "Organizer";

				orgSwitcherModel.setBmText(
						String.format(I18nUtil.getStr(this, R.string.txt_SwitchOrg),
								orgLabelString
								));

				datas.add(orgSwitcherModel);
			}

			BaseModel about = BaseModel.getSeperator(I18nUtil.getStr(this,
					R.string.txt_About));

			datas.add(about);

			BaseModel aboutThisApp = new BaseModel();
			aboutThisApp.setBmSection(BMSECTION_ABOUT);
			aboutThisApp.setBmText(I18nUtil
					.getStr(this, R.string.txt_AboutThisApp));
			datas.add(aboutThisApp);

			// The adapter is created after all rows are in place, because its row count is taken
			// from the size of datas at this moment.
			adapter = new HomeTocLVAdapter(HomeActivity.this, datas);

			homeTocListView.setAdapter(adapter);
		}

	}

	/**
	 * Draws datas rows into listview_item_withnetimage views, picking text and icon by each row's
	 * section code. A row whose code matches no branch keeps the inflated layout unchanged.
	 */
	public class HomeTocLVAdapter extends MyBaseAdapter {
		@Override
		protected View buildView(int pos) {
			// Inflates each row with no parent view.
			return inflater.inflate(R.layout.listview_item_withnetimage, null);
		}

		@Override
		protected void customView(View v, int pos) {
		}

		/**
		 * Looks up the row by position in datas and fills in its title and left icon. Only header
		 * rows hide the regular layout and change the background.
		 */
		@Override
		protected void fillDataToView(View v, int pos) {
			TextView homeNameTV;
			CustomNetworkImageView listItemLeftIV;
			LinearLayout regularListItemWithPicLL;

			BaseModel bm = datas.get(pos);
			if (bm.getBmSection() == BMSECTION_TOC) {

				TOC toc = (TOC) bm;

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				String text = toc.getTitle();

				homeNameTV.setText(text);

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				String iconString = toc.getIcon();

				// id is assigned inside the branch conditions by getResIdByName, so the branch
				// that uses it gets the resolved drawable.
				int id = 0;

				// TOC icons are chosen top to bottom, and the first match wins. The order is:
				// defaults for video, group and speaker with no icon; a named drawable; a server
				// image; case-sensitive title keywords; type defaults; and star. Keywords come
				// before types, so a navigation entry titled "News" with no icon gets the magazine
				// picture, not maps, and "daily schedule" in lower case matches no keyword.
				if (StringUtil.isEmpty(iconString) && toc.getType() == Constants.TOC_TYPE_VIDEO)
					listItemLeftIV.setDefaultImageResId(R.drawable.contest);
				else if (StringUtil.isEmpty(iconString) && toc.getType() == Constants.TOC_TYPE_GROUP) {
					// Group entries prefer an image file already on storage, scaled to 32 by 32,
					// over the groups drawable.
					if (toc.getIconFilePath() != null)
						Utilities.setImageBitmapFromSDCard(listItemLeftIV,
								toc.getIconFilePath(), 32, 32);
					else
						listItemLeftIV.setDefaultImageResId(R.drawable.groups);
				}
				else if (StringUtil.isEmpty(iconString) && toc.getType() == Constants.TOC_TYPE_SPEAKER)
					listItemLeftIV.setDefaultImageResId(R.drawable.speakers);
				else if (!StringUtil.isEmpty(iconString)
						&& (id = getResIdByName(iconString)) > 0) {
					// A non-empty icon that names a drawable resource uses that drawable directly,
					// with no network request.
					listItemLeftIV.setDefaultImageResId(id);
				}
				else if (!StringUtil.isEmpty(iconString)) {
					// icon is not a local resource, load it from the server
					String iconUrl = Constants.URL_PREFIX_FILE_IMAGES
							+ bm.getId()
							+ "&name="
							+ StringUtil
							.encodeUTF8ForPath(toc.getIcon());
					// The image URL is the prefix, the row's id and the URL-encoded icon name
					// joined with "&name=". Star is the default image, and 128 by 128 is passed as
					// the size.
					DataLoader.sGetNetworkImage(iconUrl, listItemLeftIV,
							R.drawable.star, ImageView.ScaleType.FIT_XY, toc.getIcon(),
							128, 128, null, null);

				}
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("Schedule"))
					listItemLeftIV.setDefaultImageResId(R.drawable.agenda_schedule_program);
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("Keynote"))
					listItemLeftIV.setDefaultImageResId(R.drawable.keynote_speaker);
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("Sponsor"))
					listItemLeftIV.setDefaultImageResId(R.drawable.sponsors);
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("Overview"))
					listItemLeftIV.setDefaultImageResId(R.drawable.wb_sunny);
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("Video"))
					listItemLeftIV.setDefaultImageResId(R.drawable.contest);
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("Winner"))
					listItemLeftIV.setDefaultImageResId(R.drawable.special_events);
				else if (StringUtil.isEmpty(iconString)
						&& text.contains("News"))
					listItemLeftIV.setDefaultImageResId(R.drawable.magazine);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == EXT_QRCODE)
					listItemLeftIV.setDefaultImageResId(R.drawable.qr_code_scanner);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_NAVIGATION)
					listItemLeftIV.setDefaultImageResId(R.drawable.maps);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY)
					listItemLeftIV.setDefaultImageResId(R.drawable.take_the_survey);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN)
					listItemLeftIV.setDefaultImageResId(R.drawable.todo);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP)
					listItemLeftIV.setDefaultImageResId(R.drawable.todo);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_RICHTEXT)
					listItemLeftIV.setDefaultImageResId(R.drawable.write_notes);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_GROUP_CHAT)
					listItemLeftIV.setDefaultImageResId(R.drawable.chat);
				else if (StringUtil.isEmpty(iconString)
						&& toc.getType() == Constants.TOC_TYPE_CHAT_LIST)
					listItemLeftIV.setDefaultImageResId(R.drawable.chat_conversations);
				else
					listItemLeftIV.setDefaultImageResId(R.drawable.star);

			}
			else if (bm.getBmSection() == BMSECTION_MISC_ITEM) {

				// Misc icons use a named drawable first, then subject keywords in order. A subject
				// holding two keywords, such as "Website Help", takes the first one checked (the
				// website icon); no match falls back to heart.
				MiscItem misc = (MiscItem) bm;

				String text = misc.getSubject();

				String icon = misc.getIcon();

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(text);

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				int id = 0;
				if ((id = getResIdByName(icon)) > 0) {
					listItemLeftIV.setDefaultImageResId(id);
				} else if (text.contains("Around"))
					listItemLeftIV.setDefaultImageResId(R.drawable.local_dining);
				else if (text.contains("Website"))
					listItemLeftIV
							.setDefaultImageResId(R.drawable.organization_website);
				else if (text.contains("Guide"))
					listItemLeftIV.setDefaultImageResId(R.drawable.magazine);
				else if (text.contains("Help"))
					listItemLeftIV.setDefaultImageResId(R.drawable.app_help);
				else if (text.contains("Photo"))
					listItemLeftIV.setDefaultImageResId(R.drawable.local_attractions);
				else if (text.contains("YouTube"))
					listItemLeftIV.setDefaultImageResId(R.drawable.youtube);
				else if (text.contains("About"))
					listItemLeftIV.setDefaultImageResId(R.drawable.about_the_app);
				else
					listItemLeftIV.setDefaultImageResId(R.drawable.heart);

			}
			else if (bm.getBmSection() == BMSECTION_ANNOUNCEMENTS) {

				TextView txt_Counts = null;

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				// New announcements are loaded each time this row is drawn, which is how the badge
				// refreshes after notifyDataSetChanged.
				List newAnnouncements = Configuration
						.loadNewAnnouncements();

				if (newAnnouncements != null && newAnnouncements.size() > 0) {

					txt_Counts = (TextView) v.findViewById(R.id.txt_Counts);

					txt_Counts.setVisibility(View.VISIBLE);

					// The count is padded on the left: 7 becomes two spaces and "7", and 42
					// becomes one space and "42". For 100 or more this method sets no text.
					if (newAnnouncements.size() < 10)
						txt_Counts.setText("  " + newAnnouncements.size());

					if (newAnnouncements.size() >= 10
							&& newAnnouncements.size() < 100)
						txt_Counts.setText(" " + newAnnouncements.size());

				}

				listItemLeftIV.setDefaultImageResId(R.drawable.announcements);

			}
			else if (bm.getBmSection() == BMSECTION_FIND_PEOPLE_NEARBY) {

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV.setDefaultImageResId(R.drawable.find_people_nearby);
			}
			else if (bm.getBmSection() == BMSECTION_INFODESK) {

				InfoDesk infodesk = (InfoDesk) bm;
				String infodeskName = infodesk.getName();
				String infodeskIcon = infodesk.getIcon();

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(infodeskName);

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				int id = 0;
				// An info desk whose icon names a drawable uses it; otherwise the help drawable is
				// shown.
				if ((id = getResIdByName(infodeskIcon)) > 0) {
					listItemLeftIV.setDefaultImageResId(id);
				} else {
					listItemLeftIV.setDefaultImageResId(R.drawable.app_help);
				}
			}
			else if (bm.getBmSection() == BMSECTION_ABOUT) {
				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV.setDefaultImageResId(R.drawable.about_the_app);
			}
			// for QR Code
			else if (bm.getBmSection() == BMSECTION_QRCODE) {

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV.setDefaultImageResId(R.drawable.qr_scanner);
			} else if (bm.getBmSection() == BMSECTION_SHARE_ON_TWITTER) {

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV.setDefaultImageResId(R.drawable.twitter);
			} else if (bm.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK) {

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV.setDefaultImageResId(R.drawable.facebook);
			} else if (bm.getBmSection() == BMSECTION_OTHER_CONFERENCES) {
				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV
						.setDefaultImageResId(R.drawable.switch_conferences);

			} else if (bm.getBmSection() == BMSECTION_SWITCH_ORGANIZATION) {

				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV
						.setDefaultImageResId(R.drawable.switch_organizer);

			} else if(bm.getBmSection() == BMSECTION_GENERAL_SURVEY) {
				homeNameTV = (TextView) v.findViewById(R.id.homeNameTV);

				homeNameTV.setText(bm.getBmText());

				listItemLeftIV = (CustomNetworkImageView) v
						.findViewById(R.id.listItemLeftIV);

				listItemLeftIV
						.setDefaultImageResId(R.drawable.take_the_survey);
			} else if (bm.getBmSection() == BMSECTION_SEPARATOR) {

				// Header rows show the separator text view and hide the picture layout.
				TextView textSeparator = (TextView) v
						.findViewById(R.id.separatorTV);

				textSeparator.setVisibility(View.VISIBLE);

				regularListItemWithPicLL = (LinearLayout) v
						.findViewById(R.id.regularListItemWithPicLL);

				regularListItemWithPicLL.setVisibility(View.GONE);

				// No other branch resets this background or the hidden layout.
				v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				textSeparator.setText(bm.getBmText());

			}

		}

		/**
		 * Passes the current size of datas as the row count, so rows added later are not counted;
		 * display creates the adapter only once it has filled the list. View caching is turned
		 * off. Because the header branch hides the picture layout and recolours the view, a view
		 * shared between a header and a regular row would keep that state.
		 */
		private HomeTocLVAdapter(Context c, List<BaseModel> homeTocArray) {
			super(c, homeTocArray.size(), "homeT");
			setUseCachedView(false);
		}

	}

	/**
	 * Handles a tap by the row's section code and, for TOC rows, by their type. Every branch
	 * except headers first logs a "home click" with the row's title. Branches that require login
	 * show a dialog whose OK opens LoginActivity with a redirect extra naming where to continue,
	 * and then return.
	 */
	private void onClickItem(int position) {

		BaseModel bm = datas.get(position);

		if (bm.getBmSection() == BMSECTION_TOC) {
			TOC toc = (TOC) bm;

			// The TOC click is logged before the type dispatch, so it is recorded even for types
			// that have no branch below.
			Configuration.logAction("home click", "0", toc.getTitle(),
					getDeviceInfo());

			// Web pages and videos both open the web view, with the description as its HTML
			// content.
			if (toc.getType() == Constants.TOC_TYPE_WEBPAGE || toc.getType() == Constants.TOC_TYPE_VIDEO) {
				Intent intent = new Intent();

				intent.putExtra("com.solnovik.confpal.c.activity.content",
						toc.getDescription());
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent",
						toc.getDescription());
				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());

				intent.setClass(HomeActivity.this, HomeDetailWebActivity.class);

				startActivity(intent);
			} else if (toc.getType() == Constants.TOC_TYPE_SPONSOR) {

				// Sponsors and vendors open the same activity; the tocType extra tells them apart.
				Intent intent = new Intent();

				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
				intent.putExtra("com.solnovik.confpal.c.activity.tocType", toc.getType());
				intent.putExtra("com.solnovik.confpal.c.activity.content",
						toc.getDescription());

				intent.setClass(HomeActivity.this,
						HomeDetailSponsorsActivity.class);

				startActivity(intent);

			} else if (toc.getType() == Constants.TOC_TYPE_SPEAKER) {

				// Speaker entries open the keynote screen with no extras. TOC_TYPE_FOR_BADGES
				// further down opens the same screen with a title and content.
				Intent intent = new Intent();

				intent.setClass(HomeActivity.this,
						HomeDetailKeynoteSpeakersActivity.class);

				startActivity(intent);

			}
			// Ad in TOC
			else if (toc.getType() == Constants.TOC_TYPE_ADVERTISEMENT) {

				Intent intent = new Intent();

				intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);

				String localAdString = "";

				// A missing or unreadable ad.html leaves the text empty, so only the banner image
				// is shown.
				try {
					localAdString = Utilities.loadAsset(getAssets(), "ad.html");
				} catch (Exception ex) {

				}

				String content = String
						.format("<p style='font-family:arial; font-size:13pt;'><img src='%s'>%s</p>",
								"file:///android_asset/banner.jpg", localAdString);

				intent.putExtra("com.solnovik.confpal.c.activity.content", content);
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());

				intent.setClass(HomeActivity.this, HomeDetailWebActivity.class);

				startActivity(intent);

			} else if (toc.getType() == Constants.TOC_TYPE_RICHTEXT) {

				Intent intent = new Intent();

				// Wraps the description in a large-font div. Unlike web pages, this sends no
				// originalContent extra.
				String content = String
						.format("<div style='font-family:helvetica;font-size:24pt;word-wrap:break-word'>%s</div>",
								toc.getDescription());

				intent.putExtra("com.solnovik.confpal.c.activity.content", content);
				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
				intent.setClass(HomeActivity.this, HomeDetailWebActivity.class);

				startActivity(intent);
			}
			// enable chat by group Id
			else if (toc.getType() == Constants.TOC_TYPE_GROUP_CHAT) {

				// Guests see the entry's own description as the prompt when it has one, and the
				// generic login text otherwise.
				if(user.getId() <= 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setTitle(null);

					if(StringUtil.isNotEmpty(toc.getDescription())) {
						builder.setMessage(toc.getDescription());
					} else {
						builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));
					}

					builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectHomePage");
								intent.setClass(
										HomeActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});

					builder.show();

					return;
				}


				// The TOC objectId is the chat group id; when no stored group matches, the tap
				// does nothing.
				int chatGroupId = toc.getObjectId();

				Group chatGroup = Configuration.loadChatGroup(chatGroupId);

				Intent intent = new Intent();
				if(chatGroup != null) {

					intent.putExtra(
							"com.solnovik.confpal.c.activity.name",
							chatGroup.getName());

					intent.putExtra(
							"com.solnovik.confpal.c.activity.msgboard_id",
							chatGroup.getMsgboardId());
					intent.putExtra(
							"com.solnovik.confpal.c.activity.chat_group_id",
							chatGroup.getId());
					intent.putExtra(
							"com.solnovik.confpal.c.activity.sync_time",
							chatGroup.getSince());

					intent.setClass(this,
							ChatMsgActivity.class);

					startActivity(intent);
				}

			} else if (toc.getType() == Constants.TOC_TYPE_CHAT_LIST) {
				if(user.getId() <= 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setTitle(null);

					if(StringUtil.isNotEmpty(toc.getDescription())) {
						builder.setMessage(toc.getDescription());
					} else {
						builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));
					}

					builder.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectHomePage");
									intent.setClass(HomeActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							});

					builder.show();

					return;
				}

				Intent intent = new Intent();

				intent.setClass(HomeActivity.this, ChatListActivity.class);

				startActivity(intent);

			}
			// pdf
			else if (toc.getType() == Constants.TOC_TYPE_PDF) {

				readPdf(toc.getDescription());

			} else if (toc.getType() == Constants.TOC_TYPE_VENDORS) {

				Intent intent = new Intent();

				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
				intent.putExtra("com.solnovik.confpal.c.activity.tocType", toc.getType());
				intent.putExtra("com.solnovik.confpal.c.activity.content",
						toc.getDescription());

				intent.setClass(HomeActivity.this,
						HomeDetailSponsorsActivity.class);

				startActivity(intent);

			} else if (toc.getType() == Constants.TOC_TYPE_FOR_BADGES) {

				Intent intent = new Intent();

				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
				intent.putExtra("com.solnovik.confpal.c.activity.content",
						toc.getDescription());

				intent.setClass(HomeActivity.this,
						HomeDetailKeynoteSpeakersActivity.class);

				startActivity(intent);

			}
			// Tabs
			else if (toc.getType() == Constants.TOC_TYPE_TABS) {

				String tmpDescription = toc.getDescription();

				// The description holds a tab index. Text that does not parse becomes -1, and an
				// index with no matching activity shows a toast naming it.
				int iTabIndex = StringUtil.parseInt(tmpDescription, -1);

				Class goToActivity = getTabActivityByIndex(iTabIndex);

				if (goToActivity != null) {

					Intent intent = new Intent();
					intent.setClass(this, goToActivity);

					startActivity(intent);
				} else {
					Toast.makeText(this, "None existed tabIndex: " + iTabIndex,
							Toast.LENGTH_LONG).show();
				}

			}
			// map
			else if (toc.getType() == Constants.TOC_TYPE_MAPS) {

				Intent intent = new Intent();

				intent.setClass(this, MapActivity.class);

				startActivity(intent);

			} else if (toc.getType() == Constants.TOC_TYPE_SPONSORAD) {
				Advertisement advertisement = Configuration
						.loadAdvertisementById(toc.getObjectId());

				// With no stored advertisement, one is built from the TOC entry: exhibitor id from
				// objectId, image name derived from the description, and clickable set to 1. Both
				// branches set type 1 and fill currentAdPopover and the two exhibitor fields
				// before calling showAdBase.
				if (advertisement == null) {
					advertisement = new Advertisement();
					advertisement.setExhibitorId(toc.getObjectId());

					currentAdPopover = advertisement;
					currentAdPopover.setType(1);

					// fields in BaseActivity
					exhibitorIdForAdInToc = toc.getObjectId();
					exhibitorImageForAdInToc = DataLoader
							.getP5ImageNameForTOCAd(toc.getDescription());

					advertisement.setClickable(1);

					showAdBase(Constants.dialogIdForAdInToc);
				}
				else {
					advertisement.setType(1);

					currentAdPopover = advertisement;

					// fields in BaseActivity
					exhibitorIdForAdInToc = advertisement.getExhibitorId();
					exhibitorImageForAdInToc = advertisement
							.getP5PortraitImage();

					showAdBase(Constants.dialogIdForAdInToc);
				}

			} else if (toc.getType() == Constants.TOC_TYPE_SESSIONS) {// tracks
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.trackId", toc.getObjectId());
				intent.putExtra("com.solnovik.confpal.c.activity.name", toc.getTitle());
				// Poster-board tracks and regular tracks open the same list; only the displayType
				// extra differs.
				intent.putExtra(
						"com.solnovik.confpal.c.activity.displayType",
						(Configuration.isPosterBoardTrack(toc.getObjectId()) ? Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD
								: Constants.PROGRAM_DISPLAY_TYPE_TRACK));
				intent.setClass(HomeActivity.this, ProgramListActivity.class);

				startActivity(intent);
			} else if (toc.getType() == EXT_QRCODE) {

				Intent intent = new Intent();
				// The code combines the people QR type with the user's id. display adds this row
				// only for logged-in users.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(
						"com.solnovik.confpal.c.activity.code",
						generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE,
								user.getId()));
				intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(user));
				intent.setClass(HomeActivity.this, QrCodeActivity.class);

				startActivity(intent);
			}
			else if(toc.getType() == Constants.TOC_TYPE_NAVIGATION) {

				//start navigation at current location to destination with google maps

				Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir//" + conference.getLatitude() + "," + conference.getLongitude());
				// The directions URL has an empty origin and the conference coordinates as its
				// destination. The intent is limited to the Google Maps app and is dropped when no
				// installed app can handle it.
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				if (mapIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(mapIntent);
				}
			}
			// survey
			else if(toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY) {

				// Login is needed only when adHocSurveyRequireLogin is set; otherwise a guest gets
				// a scorecard with user id 0.
				if(Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && user.getId() <= 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setTitle(null);

					if(StringUtil.isNotEmpty(toc.getDescription())) {
						builder.setMessage(toc.getDescription());
					} else {
						builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
					}

					builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent intent = new Intent();

								// The redirect carries the survey id, object id, object type and
								// title, so login can continue to this survey.
								intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");

								intent.putExtra("com.solnovik.confpal.c.activity.survey_id", toc.getObjectId());
								intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", conference.getId());
								intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_AD_HOC_SURVEY);

								intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
								intent.putExtra("com.solnovik.confpal.c.activity.survey_title", toc.getTitle());

								intent.setClass(HomeActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						});

					builder.show();

					return;
				}

				// A template scorecard keyed by survey, user, conference and ad hoc type.
				// findScorecard returns the stored one when it exists; otherwise the template is
				// shown as a new scorecard.
				Scorecard sc = new Scorecard();

				sc.setSurveyId(toc.getObjectId());

				sc.setUserId(user.getId());

				sc.setObjectId(conference.getId());
				sc.setObjectType(Constants.OBJ_TYPE_AD_HOC_SURVEY);

				Scorecard finalScorecardToShow = DataLoader.findScorecard(sc);

				if(finalScorecardToShow == null)
					finalScorecardToShow = sc;

				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.scorecard", finalScorecardToShow);
				intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
				intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);

				intent.setClass(this, SurveyPageActivity.class);
				startActivity(intent);
			} else if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN || toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP) {

				// 14: check in, 15: RSVP
				if(user.getId() <= 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setTitle(null);

					if(StringUtil.isNotEmpty(toc.getDescription())) {
						builder.setMessage(toc.getDescription());
					} else {
						builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));
					}

					builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.redirect", "checkInOrRSVP"); //check in or RSVP
								// The login redirect carries the preference bit to set once the
								// user has logged in.
								if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
									intent.putExtra("com.solnovik.confpal.c.activity.pref_value", Constants.AS_CHECKED_IN); //check in
								} else {
									intent.putExtra("com.solnovik.confpal.c.activity.pref_value", Constants.AS_RSVP); //RSVP
								}
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(HomeActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});

					builder.show();

					return;
				}
				else {
					Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());

					// getDirectoryOptout holds preference bits, and a bit is added only when it is
					// missing. Repeated taps therefore send an unchanged value, and the check-in
					// activity log is written only the first time. For example, bits that already
					// hold RSVP become RSVP plus check-in on the first check-in tap.
					int pref = attendee.getDirectoryOptout();

					if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
						if ((pref & Constants.AS_CHECKED_IN) == 0) {
							pref += Constants.AS_CHECKED_IN;
							Configuration.activityLogAction("confcheckin", conference.getId());
						}
					} else {
						if ((pref & Constants.AS_RSVP) == 0) {
							pref += Constants.AS_RSVP;
						}
					}

					// Sends the updated bits to the server for this attendee and user.
					DataLoader.sSendUserPreference(conference.getId(),
							attendee.getAttendeeId(),
							user.getId(),
							pref);

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

					if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
						// Reuses the title field for the dialog title from the configured label;
						// the action bar title was set earlier and stays as it was.
						title = Configuration.findStringConfigByKey("checkinSettingLabel");
					} else {
						title = Configuration.findStringConfigByKey("rsvpSettingLabel");
					}

					builder.setTitle(title);

					builder.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));

					builder.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									dialog.dismiss();

									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(HomeActivity.this, HomeActivity.class);
									startActivity(intent);
								}
							});

					builder.show();
				}
			} else if(toc.getType() == Constants.TOC_TYPE_GAME) {
				// Read before the dialog is built, so the click listener can put it in the login
				// redirect.
				int leaderboardId = toc.getObjectId();

				if(Configuration.findBoolConfigByKey("attendeeRequireLogin") && user.getId() <= 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setTitle(null);
					builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));

					builder.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									dialog.dismiss();

									Intent intent = new Intent();
									intent.putExtra("com.solnovik.confpal.c.activity.redirect", "leaderboard");
									intent.putExtra("com.solnovik.confpal.c.activity.leaderboard", leaderboardId);
									intent.setClass(HomeActivity.this,
										LoginActivity.class);
									startActivity(intent);
								}
							});

					builder.show();
				}
				else {
					Intent intent = new Intent();

					intent.putExtra("com.solnovik.confpal.c.activity.leaderboard", leaderboardId);
					intent.setClass(this, LeaderboardListActivity.class);
					startActivity(intent);
				}
			}
		} else if (bm.getBmSection() == BMSECTION_MISC_ITEM) {
			MiscItem ni = (MiscItem) bm;

			Configuration.logAction("home click", "0", ni.getSubject(),
					getDeviceInfo());

			// For misc type 3, the body is passed to readPdf instead of being shown as HTML.
			if (ni.getType() == 3) {
				String misc2pdf = ni.getBody();

				readPdf(misc2pdf);

			} else {
				Intent intent = new Intent();

				String tmpSummary = ni.getSummary();
				// A summary that names banner.jpg or banner.png at a position after 0 gets that
				// name rewritten to the asset URL of banner.jpg, and the intent is flagged
				// EXT_WITH_LOCAL_PIC; a name at index 0 is not matched by the greater-than-zero
				// test.
				if(tmpSummary != null && (tmpSummary.indexOf("banner.jpg") > 0 || tmpSummary.indexOf("banner.png") > 0)) {
					intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);

					if(tmpSummary.indexOf("banner.jpg") > 0) {
						tmpSummary = tmpSummary.replace("banner.jpg", "file:///android_asset/banner.jpg");
					} else {
						tmpSummary = tmpSummary.replace("banner.png", "file:///android_asset/banner.jpg");
					}
				}

				String tmpBody = ni.getBody();

				// The logo name in the body is rewritten to the bundled asset URL in the same way.
				if(tmpBody != null && tmpBody.indexOf("confpal-logo.png") > 0) {
					intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);

					tmpBody = tmpBody.replace("confpal-logo.png", "file:///android_asset/confpal-logo.png");
				}

				String content = String
						.format("<p style='font-family:arial; font-size:13pt;'>%s<br />%s</p>",
								tmpSummary, tmpBody);

				intent.putExtra("com.solnovik.confpal.c.activity.content", content);
				// originalContent gets the raw body, not the wrapped HTML with rewritten asset
				// names.
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent", ni.getBody());
				intent.putExtra("com.solnovik.confpal.c.activity.title", ni.getSubject());

				intent.setClass(HomeActivity.this, HomeDetailWebActivity.class);
				startActivity(intent);
			}
		} else if (bm.getBmSection() == BMSECTION_ANNOUNCEMENTS) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			List list = Configuration.loadAnnouncements();

			// With no announcements stored, the user gets a dialog instead of an empty
			// announcements screen.
			if (list.size() <= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
				builder.setTitle(null);
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_NoAnnouncements));

				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				builder.show();

			} else {
				Intent intent = new Intent();

				intent.setClass(this, AnnouncementActivity.class);
				startActivity(intent);
			}
		}
		else if (bm.getBmSection() == BMSECTION_FIND_PEOPLE_NEARBY) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			Intent intent = new Intent();
			intent.setClass(this, ShakerListActivity.class);
			startActivity(intent);
		}
		else if (bm.getBmSection() == BMSECTION_SHARE_ON_TWITTER) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			twitterClick();
		} else if (bm.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			facebookClick();
		}

		else if (bm.getBmSection() == BMSECTION_INFODESK) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			// The info desk id and name are what InfoQnaListActivity receives.
			InfoDesk ni = (InfoDesk) bm;

			Intent intent = new Intent();

			intent.putExtra("com.solnovik.confpal.c.activity.infodeskId", ni.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.infodeskName", ni.getName());

			intent.setClass(this, InfoQnaListActivity.class);
			startActivity(intent);
		} else if (bm.getBmSection() == BMSECTION_ABOUT) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			Intent intent = new Intent();

			intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);

			// If the raw about text cannot be loaded, the string stays empty and the page shows
			// only the icon, name and version.
			String aboutString = "";
			try {
				aboutString = Utilities.loadRaw(this, R.raw.about);
			} catch(Exception ex) {

			}

			// With version name 2.1 and edition 3, the line reads "Version 2.1.3" followed by
			// getAppSvnVersion in parentheses.
			String content = String.format(
					"<p align='center' style='font-family:arial; font-size:13pt;'><br />" +
							"<img src='%s' height='100px' weight='100px'/><br />" +
							"<div align='center' style='font-size:18pt; font-weight:bold;'>%s</div><br />" +
							"<div align='center' style='font-size:13pt;'>Version %s (%s)</div><br />" +
							"%s</p>",
					"file:///android_res/drawable/icon.png",
					ConfForApp.APP_CONF_NAME,
					getVersionName() + "." + getEdition(),
					getAppSvnVersion(),
					aboutString);

			intent.putExtra("com.solnovik.confpal.c.activity.content", content);
			intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
			intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());
			intent.putExtra("com.solnovik.confpal.c.activity.about", true);

			intent.setClass(this, HomeDetailWebActivity.class);
			startActivity(intent);
		}
		else if(bm.getBmSection() == BMSECTION_GENERAL_SURVEY) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			// Login is needed only when surveyRequireLogin is set and the user is a guest.
			if(Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
				builder.setTitle(null);
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));

				builder.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.dismiss();

							Intent intent = new Intent();

							intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");

							// generalSurveyId is the value display found; the redirect lets login
							// continue to this survey.
							intent.putExtra("com.solnovik.confpal.c.activity.survey_id", generalSurveyId);
							intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", conference.getId());
							intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_CONFERENCE);

							intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
							intent.putExtra("com.solnovik.confpal.c.activity.survey_title", bm.getBmText());

							intent.setClass(HomeActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					});

				builder.show();

				return;
			}

			// Same lookup as the ad hoc survey, but keyed to the conference object type and the
			// general survey id.
			Scorecard sc = new Scorecard();

			sc.setSurveyId(generalSurveyId);

			sc.setUserId(user.getId());

			sc.setObjectId(conference.getId());
			sc.setObjectType(Constants.OBJ_TYPE_CONFERENCE);

			Scorecard finalScorecardToShow = DataLoader.findScorecard(sc);

			if(finalScorecardToShow == null)
				finalScorecardToShow = sc;

			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.scorecard", finalScorecardToShow);
			intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());
			intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);

			intent.setClass(this, SurveyPageActivity.class);
			startActivity(intent);
		} else if (bm.getBmSection() == BMSECTION_OTHER_CONFERENCES) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			Intent intent = new Intent();

			intent.setClass(this, ConferenceListActivity.class);

			startActivity(intent);
		} else if (bm.getBmSection() == BMSECTION_SWITCH_ORGANIZATION) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			Intent intent = new Intent();

			intent.setClass(this, OrgCodeActivity.class);

			startActivity(intent);
		} else if (bm.getBmSection() == BMSECTION_QRCODE) {
			Configuration.logAction("home click", "0", bm.getBmText(),
					getDeviceInfo());

			// A guest is sent to login with a redirect back to the scanner; a logged-in user goes
			// straight to capture with their id.
			if (BaseActivity.user.getId() <= 0) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
				intent.setClass(this, QRCodeCaptureActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Cached reflection handle for the completion callback, looked up on first use by
	 * getDeclaredMethod with the exact parameter type Object. Renaming loadTwitterMsgCompleted or
	 * changing its parameter type makes the lookup throw NoSuchMethodException.
	 */
	private static Method loadTwitterMsgCompletedMethod;

	public static Method loadTwitterMsgCompletedMethod()
			throws NoSuchMethodException {
		if (loadTwitterMsgCompletedMethod != null) {
			return loadTwitterMsgCompletedMethod;
		}

		loadTwitterMsgCompletedMethod = HomeActivity.class.getDeclaredMethod(
				"loadTwitterMsgCompleted", Object.class);

		return loadTwitterMsgCompletedMethod;
	}

	/**
	 * Same caching for the failure callback, looked up with the parameter type ConfpalException.
	 */
	private static Method loadTwitterMsgFailedMethod;

	public static Method loadTwitterMsgFailedMethod()
			throws NoSuchMethodException {
		if (loadTwitterMsgFailedMethod != null) {
			return loadTwitterMsgFailedMethod;
		}

		loadTwitterMsgFailedMethod = HomeActivity.class.getDeclaredMethod(
				"loadTwitterMsgFailed", ConfpalException.class);
		return loadTwitterMsgFailedMethod;
	}

	/**
	 * Any exception from the method lookups or the request setup is only logged, and nothing
	 * visible happens on screen.
	 */
	private void twitterClick() {
		try {
			loadTwitterMsg(loadTwitterMsgCompletedMethod(),
					loadTwitterMsgFailedMethod());
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL,
					"laodTwitterMsg exception: " + e.getMessage());
		}
	}

	/**
	 * Sends a GET to the post-info URL for the current conference with media set to Twitter. The
	 * listener is given both reflected methods for the result.
	 */
	private void loadTwitterMsg(Method completedMethod, Method failedMethod) {
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();

		ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(
				this, Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class,
				-1, completedMethod, failedMethod);

		ConfpalParameters parameter = new ConfpalParameters();
		parameter.add("media", Constants.MEDIA_TWITTER);

		AsyncRunner.request(Constants.RUNNING_ON_UI, url, parameter, "GET",
				listener);
	}

	/**
	 * Reached through reflection with the response as Object and cast to String; a null body
	 * shares an empty message.
	 */
	public void loadTwitterMsgCompleted(Object response) {
		String body = (String) response;

		if (body != null) {
			sendToTwitter(body);
		} else {
			sendToTwitter("");
		}
	}

	/**
	 * A failure still opens the share with empty text, so the user can post without the server
	 * message.
	 */
	public void loadTwitterMsgFailed(ConfpalException exception) {
		Log.e(LOG_PREFIX_CONFPAL,
				"loadTwitterMsgFailed: " + exception.getMessage());

		sendToTwitter("");
	}

	/**
	 * Facebook versions of the Twitter handles above, looked up and cached the same way, with the
	 * same rule on renaming the target methods.
	 */
	private static Method loadFacebookMsgCompletedMethod;

	public static Method loadFacebookMsgCompletedMethod()
			throws NoSuchMethodException {
		if (loadFacebookMsgCompletedMethod != null) {
			return loadFacebookMsgCompletedMethod;
		}

		loadFacebookMsgCompletedMethod = HomeActivity.class.getDeclaredMethod(
				"loadFacebookMsgCompleted", Object.class);

		return loadFacebookMsgCompletedMethod;
	}

	private static Method loadFacebookMsgFailedMethod;

	public static Method loadFacebookMsgFailedMethod()
			throws NoSuchMethodException {
		if (loadFacebookMsgFailedMethod != null) {
			return loadFacebookMsgFailedMethod;
		}

		loadFacebookMsgFailedMethod = HomeActivity.class.getDeclaredMethod(
				"loadFacebookMsgFailed", ConfpalException.class);
		return loadFacebookMsgFailedMethod;
	}

	/**
	 * As with Twitter, a lookup or setup exception is only logged.
	 */
	private void facebookClick() {
		try {
			loadFacebookMsg(loadFacebookMsgCompletedMethod(),
					loadFacebookMsgFailedMethod());
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL,
					"laodFacebookMsg exception: " + e.getMessage());
		}
	}

	/**
	 * Same request as loadTwitterMsg, with media set to Facebook.
	 */
	private void loadFacebookMsg(Method completedMethod, Method failedMethod) {
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();

		ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(
				this, Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class,
				-1, completedMethod, failedMethod);

		ConfpalParameters parameter = new ConfpalParameters();
		parameter.add("media", Constants.MEDIA_FACEBOOK);

		AsyncRunner.request(Constants.RUNNING_ON_UI, url, parameter, "GET",
				listener);
	}

	/**
	 * A null body shares an empty message on Facebook.
	 */
	public void loadFacebookMsgCompleted(Object response) {
		String body = (String) response;

		if (body != null) {
			sendToFacebook(body);
		} else {
			sendToFacebook("");
		}
	}

	/**
	 * A failure still opens the Facebook share with empty text.
	 */
	public void loadFacebookMsgFailed(ConfpalException exception) {
		Log.e(LOG_PREFIX_CONFPAL,
				"loadFacebookMsgFailed: " + exception.getMessage());

		sendToFacebook("");
	}

	/**
	 * Shows a PDF given either a URL or a bare name. It works out a local file name under
	 * DATA_ROOT_PATH and opens that file if it already exists with non-zero length; otherwise it
	 * downloads the file behind a progress dialog and opens the result. A null download result
	 * shows the noPdfReader dialog, and any exception shows a try-again toast.
	 */
	private void readPdf(String pdfUrl) {
		try {
			if(StringUtil.isAUrl(pdfUrl)) {

				String tmpPdfUrl = pdfUrl.trim();

				// The file name is the text after "name=" up to the next "&": a URL ending in
				// ?id=9&name=guide.pdf&v=2 gives guide.pdf. When "name=" is absent, indexOf gives
				// -1, so the substring starts at index 4.
				int beginIndex = tmpPdfUrl.indexOf("name=") + 5;

				String tmpFileName = tmpPdfUrl.substring(beginIndex);

				if (tmpFileName.contains("&"))
					tmpFileName = tmpFileName.split("&")[0];

				// An empty name, as when "name=" ends the URL, becomes the MD5 of the trimmed URL
				// plus ".pdf", so each such URL still maps to one fixed file.
				if(tmpFileName.equals(""))
					tmpFileName = StringUtil.md5Str(tmpPdfUrl) + ".pdf";

				File pdfFile = new File(Configuration.DATA_ROOT_PATH
						+ File.separator + tmpFileName);

				// A zero-length file counts as missing and is downloaded again.
				boolean fileExisted = pdfFile.exists() && pdfFile.length() > 0;

				if (!fileExisted) {

					// Uses the inherited loadingDialog field, not onCreate's local one; the
					// callback dismisses it before doing anything else.
					loadingDialog = getNewLoadingDialog();

					loadingDialog.show();

					DataLoader.sgetFileFromUrl(pdfFile.getAbsolutePath(),
							tmpPdfUrl, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									loadingDialog.dismiss();

									if (response != null) {
										File newFile = new File(response);
										readPdfViewer(newFile);
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												HomeActivity.this);

										builder.setTitle(R.string.noPdfReader);

										builder.setPositiveButton(
												R.string.btn_ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();

													}

												});

										builder.show();

									}

								}
							});

				} else {
					readPdfViewer(pdfFile);
				}

			} else {
				// A value that is not a URL is used as a base name: "agenda" maps to agenda.pdf
				// under DATA_ROOT_PATH.
				String tmpPdfName = pdfUrl + ".pdf";
				File pdfFile = new File(Configuration.DATA_ROOT_PATH
						+ File.separator + tmpPdfName);

				boolean fileExisted = pdfFile.exists() && pdfFile.length() > 0;

				if (!fileExisted) {

					loadingDialog = getNewLoadingDialog();

					loadingDialog.show();

					DataLoader.sgetFileFromUrl(tmpPdfName, pdfUrl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									loadingDialog.dismiss();

									if (response != null) {
										File newFile = new File(response);
										readPdfViewer(newFile);
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												HomeActivity.this);

										builder.setTitle(R.string.noPdfReader);

										builder.setPositiveButton(
												R.string.btn_ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();

													}

												});

										builder.show();

									}

								}
							});

				} else {
					readPdfViewer(pdfFile);
				}
			}

		} catch (Exception ex) {

			// Covers any exception thrown while setting up either path, such as an error in
			// building the name or starting the download.
			Toast.makeText(this,
					I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater),
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Back never leaves directly; it shows the quit confirmation built in onCreate.
	 */
	@Override
	public void onBackPressed() {
		backKeyAlert.show();
	}

	/**
	 * Dismisses the reload progress dialog so it does not stay attached to a window that is being
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(confLoadingDialog != null) {
			confLoadingDialog.dismiss();
			confLoadingDialog = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_menu, menu);

		MenuItem loginItem = menu.findItem(R.id.action_login);

		MenuItem settingsItem = menu.findItem(R.id.action_settings);

		// Logged-in users see settings and not login, and guests see the reverse. onCreate calls
		// invalidateOptionsMenu so this check runs with the current user.
		if (user.getId() > 0) {
			loginItem.setVisible(false);

			settingsItem.setVisible(true);
		} else {
			loginItem.setVisible(true);

			settingsItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Both items open their screen with CLEAR_TOP, removing any activities above an existing
		// instance of it; any other item goes to the base class.
		if (id == R.id.action_login) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(HomeActivity.this, LoginActivity.class);
			startActivity(intent);

			return true;
		} else if (id == R.id.action_settings) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(HomeActivity.this, SettingsActivity.class);
			startActivity(intent);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

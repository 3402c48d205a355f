/*
 * Shared base for the app's activities: a subclass calls initialize() from its own setup, which
 * loads the stored user and conference, sends the user to login when a screen requires it, and
 * builds the toolbar, bottom tab bar and rotating banner ad from server-driven configuration.
 * Session state sits in static fields (user, conference, ticket, the preferences handle, the
 * current tab id and the list of stacked activities), so every subclass instance reads and writes
 * the same values. The lifecycle hooks drive the rest: onResume shows splash or popover ads,
 * restarts banner rotation and recounts pending requests and messages for the badge, while onPause
 * stops the timer and the shake listener. The other members are helpers for subclasses: name and
 * date formatting, survey rendering and saving, slide downloads, conference switching, contact
 * export, sharing, and connection requests whose callbacks are found by reflection.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.ShakeEventListener;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CountUtil;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The class implements RadioGroup.OnCheckedChangeListener, but initialize() attaches its own
 * anonymous listener to the footer's main_radio group. RadioGroup keeps only one listener, so that
 * anonymous one is what handles tab changes on the footer.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Intent extra read once in initialize(). onResume runs the popover-ad branch only while this
	 * extra is NO_FOR_MY, which is also the default when the extra is missing.
	 */
	public static final String PARAM_FOR_MY = "com.solnovik.confpal.c.activity.paramForMy";
	public static final int NO_FOR_MY = 0;
	public static final int YES_FOR_MY = 1;
	/**
	 * Optional title extra copied into paramTitle. The field stays null when the launching intent
	 * does not carry it.
	 */
	public static final String PARAM_TITLE = "com.solnovik.confpal.c.activity.title";

	/**
	 * Message code the banner timer sends to adBannerHandler. The handler ignores messages with
	 * any other what value.
	 */
	private static final int AD_BANNER_MSG = 10000;
	
	// radio button id
	protected static int currentRadioId = R.id.radioHome;

	/**
	 * One user is shared by all activities because the field is static. After loadLocalUserIfNull
	 * the field is not null: it falls back to an anonymous local user. The code here treats an id
	 * below 1 as not logged in.
	 */
	public static User user = null;
	/**
	 * Current conference shared by all screens. loadLocalConference fills it from the database, or
	 * with a placeholder when the database has none. onResume returns early, before any ads or
	 * counters, while the conference is null or has id 0.
	 */
	public static Conference conference = null;

	/**
	 * Session ticket read from ticket.txt during auto-login. logoutClick resets it to the empty
	 * string.
	 */
	public static String ticket = "";

	/**
	 * Starts true when the process starts, and onStop sets it again once the app is in the
	 * background. onStart logs an app start while it is set. The next onResume clears it,
	 * refreshes conference data and shows the splash ad.
	 */
	public static boolean isActivated = true;

	public static final String LOG_PREFIX_CONFPAL = "BaseActivity";
	
	public static final String EXTRA_FROM_LINKEDIN_AUTH ="com.solnovik.confpal.c.activity.fromlinkedinauth"; 
	
	/**
	 * Preference keys for the stored access token, its expiry time and the user id it was issued
	 * for. logoutClick zeroes all three, but only when an access token is present.
	 */
	public static final String KEY_LINKEDIN_TOKEN_EXPIRES = "LinkedInTokenExpires";
	public static final String KEY_LINKEDIN_ACCESS_TOKEN = "LinkedInAccessToken";
	public static final String KEY_USER_ID_USED_IN_LINKEDIN = "UserIdUsedInLinkedIn";
	
	protected Toolbar toolBar = null;
	protected ActionBar actionBar = null;

	/**
	 * Captured in initialize(). getDirectContacted and getPositionXOfRadioId read extras from it
	 * and check it for null first.
	 */
	protected Intent thisIntent = null;

	/**
	 * Cleared in onStart and set again in onPause and onStop, so it is false only between start
	 * and pause.
	 */
	protected boolean isFromPaused = true;
	
	private SensorManager mSensorManager;

	private ShakeEventListener mSensorListener;

	/**
	 * Preferences file named by ConfForApp.APP_CONF_NAME and reassigned by every initialize().
	 * Static helpers such as getDeviceInfoMap read it, so an activity must have been initialized
	 * before they are called.
	 */
	public static SharedPreferences mSP;

	protected ProgressDialog loadingDialog = null;

	private RadioGroup radioGroup = null;
	protected RelativeLayout menuLL = null;

	/**
	 * Screen metrics filled in initialize(). getDp returns its input unscaled while this is null.
	 * The survey score-button widths are computed from its widthPixels.
	 */
	protected static DisplayMetrics dm = null;
	protected Dialog adDlg = null;
	protected String deviceId = null;
	protected Handler scrollHandler = new Handler();

	/**
	 * Reusable OK dialog builder created in initialize(). Callers set its title, message or
	 * positive button before showing it, and because the builder is shared those settings stay for
	 * later uses. For example, the finishing OK button installed by sendConnRequestCompleted stays
	 * in place.
	 */
	protected AlertDialog.Builder baseTips = null;

	public static int lastMBScrollX = 0;

	protected boolean fromCreateForMenubar = false;

	/**
	 * Lets onResume show at most one popover ad per activity instance. It is cleared the first
	 * time the popover branch runs, even if no ad is then found.
	 */
	protected boolean displayAd = true;

	/**
	 * Used by the connection-request callbacks. sendDirectConnRequest sets toUser to the
	 * recipient. sendConnRequestCompleted logs toUser's id for a sent request and fromUserId for
	 * an accepted one. fromUserId is only changed by subclasses.
	 */
	protected  User toUser = null;
	protected  int fromUserId = 0;

	/**
	 * The exhibitor id and portrait image of the popover ad chosen in onResume. onCreateDialog
	 * builds the popover dialog only when the image name and currentAdPopover are both set.
	 */
	protected int exhibitorIdForAdInToc = 0;
	protected String exhibitorImageForAdInToc = null;

	List<Advertisement> adsPopover = null;
	protected Advertisement currentAdPopover = null;

	/**
	 * Created only when no app can open a PDF. It shows the explanation dialog with a clickable
	 * store link.
	 */
	protected AlertDialog.Builder showNoPdfReader = null;
	
	/**
	 * The banner view, its candidate ads, the rotation timer and the main-thread handler that the
	 * timer posts to. The handler is created only when more than one banner ad exists, and that is
	 * also the only case in which startAdBannerReresh schedules the timer.
	 */
	private CustomNetworkImageView ivAdBanner = null;
	private List<Advertisement> adBannerList = null;
	private Timer adBannerTimer = null;
	private Handler adBannerHandler = null;
	
	protected TelephonyManager tm = null;

	protected int paramForMy = 0;
	protected String paramTitle = null;
	
	/**
	 * Comment fields built by initSurveyPage. clearEditTextFocus takes focus away from each one,
	 * which fires their focus listeners and saves the typed text.
	 */
	protected List<EditText> editTexts  = new ArrayList<EditText>();

	/**
	 * Cached for getDeviceInfoMap. versionName and did are fetched only while they are empty, but
	 * editionNum is re-read on every initialize().
	 */
	private static String versionName = null;
	private static int editionNum = 0;
	private static String did = null;
	
	private ProgressDialog confLoadingDialog = null;
	
	/**
	 * Spinner that switchConf makes non-cancelable while the new conference loads. Both of the
	 * load's callbacks dismiss it.
	 */
	protected ProgressDialog confSwitchLoadingDialog = null;

	/**
	 * Callback methods found by reflection, looked up once by sendConnRequestCompletedMethod() and
	 * sendConnRequestFailedMethod() and cached here for every later request.
	 */
	private static Method sendConnRequestCompletedMethod = null;
	private static Method sendConnRequestFailedMethod = null;
	/**
	 * Maps lower-case image names without extension to drawable ids for the HTML image getter.
	 * Only the two keys put in the static block resolve; any other name makes the getter return
	 * null, so no image is drawn.
	 */
	protected static Map<String, Integer> imagesMap = new HashMap<String, Integer>();
	static{
		imagesMap.put("contacts", R.drawable.my_contacts);
		imagesMap.put("star+", R.drawable.add_to_my_favorites);
	}
	/**
	 * Resolves img sources for Html.fromHtml. A numeric source is used directly as a resource id.
	 * Otherwise the extension is stripped and the lower-cased name is looked up, so "Contacts.png"
	 * becomes "contacts" and maps to my_contacts.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Integer imageKey = 0;
			Drawable drawable = null;
			try {
				imageKey = Integer.parseInt(source);
			} catch (Exception e) {
				String imageName = StringUtil.getNameWithoutExt(source);
				String imageNameloweCase = imageName.toLowerCase();
				// imageKey is an Integer that getDrawable unboxes below, so the null check for an
				// unknown name must come before that call.
				imageKey = imagesMap.get(imageNameloweCase);
				if (imageKey == null) {
					return null;
				}
			}
			drawable = getResources().getDrawable(imageKey);
			// Bounds are set to the intrinsic size because a drawable whose bounds are empty is
			// not drawn inside the text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	
	/**
	 * Common setup a subclass runs from onCreate, given the layout to inflate and an optional
	 * title resource (0 skips each). It returns false when the screen has already started the
	 * login activity and finished itself, so the caller should stop its own setup then. On true,
	 * toolBar, actionBar and menuLL are set, but each stays null when the layout lacks it.
	 */
	public boolean initialize(Bundle savedInstanceState, int contentViewId, int barTitleResId) {
		// Splash and home are never tracked, so a tab switch, which finishes every tracked
		// activity, leaves them alive.
		if((!(this instanceof SplashActivity)) && (!(this instanceof HomeActivity))){
			runningActivities.add(this);
		}

		thisIntent = getIntent();

		paramForMy = thisIntent.getIntExtra(PARAM_FOR_MY, NO_FOR_MY);
		paramTitle = thisIntent.getStringExtra(PARAM_TITLE);

		fromCreateForMenubar = true;

		// Mode 0 is MODE_PRIVATE. A random UUID is stored as the device id on first run and reused
		// afterwards, so it survives restarts but not a wipe of the app's data.
		mSP = getApplicationContext().getSharedPreferences(ConfForApp.APP_CONF_NAME, 0);
		deviceId = mSP.getString("kDeviceId", null);
		if (StringUtil.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			SharedPreferences.Editor edit = mSP.edit();
			edit.putString("kDeviceId", deviceId).apply();
		}

		if (StringUtil.isEmpty(versionName)) {
			versionName = getVersionName();
		}

		if (StringUtil.isEmpty(did)) {
			// getAppDeviceId returns deviceId, so did is set by the first activity to initialize
			// and is the id the device-info map reports from then on.
			did = getAppDeviceId();
		}

		editionNum = getEdition();

		// Opens the database and loads the conference and user before anything below reads them.
		// Errors in that step are swallowed.
		checkStatusResource();

		// The shake listener is only built here. onResume registers it and onPause unregisters it,
		// and a detected shake opens ShakerListActivity.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, ShakerListActivity.class);
				startActivity(intent);
			}
		});

		loadLocalUserIfNull(); // including no login

		// Login gating by screen. Attendee screens and the home screen redirect only when their
		// configuration flag is set; the shaker list and meeting screens redirect whenever nobody
		// is logged in. Home starts login but neither finishes nor returns false, so it keeps
		// initializing underneath the login screen.
		if (user.getId() < 1) { // no login yet
			if (this instanceof AttendeeListActivity || this instanceof AttendeeGroupActivity) {
				if (Configuration.findBoolConfigByKey("attendeeRequireLogin")) { // force to login
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "attendeeRequireLogin");
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();
					return false;
				}
			} else if (this instanceof HomeActivity) {
				if (Configuration.findBoolConfigByKey("appRequireLogin")) {
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "appRequireLogin");
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			} else if (this instanceof ShakerListActivity) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectShakerLogin");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				return false;
			} else if (this instanceof MyMeetingActivity) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJustFinishLogin");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				return false;
			}
		}

		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (contentViewId > 0) {
			setContentView(contentViewId);

			// Toolbar setup is skipped for layouts without R.id.toolbar. The title is set only for
			// a positive resource id, otherwise the layout's title is kept.
			toolBar = (Toolbar) findViewById(R.id.toolbar);
			if (toolBar != null) {
				this.setSupportActionBar(toolBar);
				actionBar = this.getSupportActionBar();
				if (actionBar != null) {
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
					if(barTitleResId > 0){
						actionBar.setTitle(barTitleResId);
					}
				}
			}

			// Color config values use -1 to mean "not configured", which keeps the layout's
			// colors. toolBar is not null here, because actionBar is only ever assigned inside the
			// toolBar check above.
			if (actionBar != null) {
				// color scheme
				int titleColor = Configuration.findIntConfigByKey("titleColor");
				if (titleColor != -1) {
					toolBar.setTitleTextColor(Configuration.getUIColor(titleColor));
				}

				int barTintColor = Configuration.findIntConfigByKey("barTintColor");
				if (barTintColor != -1) {
					toolBar.setBackgroundColor(Configuration.getUIColor(barTintColor));
				}
			}
		}

		// The shared tips builder is created here, so methods that use baseTips depend on
		// initialize() having run first.
		baseTips = new AlertDialog.Builder(this);
		baseTips.setTitle("Tips");
		baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// Menu
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The footer tab bar is optional; layouts without R.id.footer skip all tab setup. When a
		// footer exists, the code below needs it to contain main_radio and all six radio buttons,
		// since it calls them without null checks.
		menuLL = (RelativeLayout) findViewById(R.id.footer);
		if (menuLL != null) {
			radioGroup = (RadioGroup) findViewById(R.id.main_radio);

			// color
			int tabBgColor = Configuration.findIntConfigByKey("tabBarBgColor");
			if (tabBgColor != -1) {
				radioGroup.setBackgroundColor(Configuration.getUIColor(tabBgColor));
			}

			RadioButton radioExibitors = (RadioButton) findViewById(R.id.radioExibitors);
			
			String exhibitorLable = Configuration.findStringConfigByKey("exhibitsCalled"); 
			if(exhibitorLable != null){
				radioExibitors.setText(exhibitorLable);
			}
			// Inactive tab icons are tinted this gray. Further down, the current tab is tinted
			// again with the highlight color.
			int colorGray = getResources().getColor(R.color.tabGray);
			
			String exhibitorTabIcon =Configuration.findStringConfigByKey("newExhibitorsTabIcon");
			if(exhibitorTabIcon!=null){
				int resIdByName = getResIdByName(exhibitorTabIcon);
				// An unknown icon name gives id 0 from getIdentifier, and in that case the
				// exhibitor tab keeps the icon from the layout.
				if(resIdByName !=0){
				Drawable newDrawable = changeDrawableColor(this, resIdByName, colorGray);
				radioExibitors.setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null);					
				}
				
			}
			
			// A tab is hidden when either the build-time ConfForApp flag or the server
			// configuration flag is set.
			if (ConfForApp.hideExhibitsTab ||  Configuration.findBoolConfigByKey("hideExhibitTab")) {
				radioExibitors.setVisibility(View.GONE);
			}
			
			RadioButton radioAttendees = (RadioButton) findViewById(R.id.radioAttendees);
			
			String attendeeLable = Configuration.findStringConfigByKey("attendeeTabLabel");
			if(attendeeLable != null){
				radioAttendees.setText(attendeeLable);
			}
			
			
			String attendeeTabIcon =Configuration.findStringConfigByKey("newAttendeesTabIcon");
			Drawable newDrawable = null;
			if(attendeeTabIcon!=null){
				int resIdByName = getResIdByName(attendeeTabIcon);
				newDrawable = changeDrawableColor(this, resIdByName, colorGray);
				radioAttendees.setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null);				
			}
			
	
			if (ConfForApp.hideAttendeeTab || Configuration.findBoolConfigByKey("hideAttendeeTab")) {
				radioAttendees.setVisibility(View.GONE);
			}

			RadioButton radioMy = (RadioButton) findViewById(R.id.radioMy);
			
			String myTabLable = Configuration.findStringConfigByKey("myStuffTabLabel"); 
			// The My tab always gets a label: the configured one, or the localized default when
			// the configuration value is null or empty.
			if(myTabLable == null || myTabLable.isEmpty()){
				radioMy.setText(I18nUtil.getStr(this, R.string.txt_My));
			}else{
				radioMy.setText(myTabLable);
			}	
			String myTabIcon =Configuration.findStringConfigByKey("newMyTabIcon");
			if(myTabIcon!=null){
				int resMyTabIcon = getResIdByName(myTabIcon);
				Drawable changeDrawableColor = changeDrawableColor(this, resMyTabIcon, colorGray);
				radioMy.setCompoundDrawablesWithIntrinsicBounds(null, changeDrawableColor, null, null);				
			}
			if (ConfForApp.hideMyTab || Configuration.findBoolConfigByKey("hideMyTab")) {
				radioMy.setVisibility(View.GONE);
			}

			RadioButton radioHome = (RadioButton) findViewById(R.id.radioHome);
			
			String homeTabLable = Configuration.findStringConfigByKey("homeTabLabel"); 
			if(homeTabLable != null && !homeTabLable.isEmpty()){
				radioHome.setText(homeTabLable);
			}
			String newHomeTabIcon = Configuration.findStringConfigByKey("newHomeTabIcon");
			if(newHomeTabIcon !=null){
				int resHomeTabIcon = getResIdByName(newHomeTabIcon);
			newDrawable = changeDrawableColor(this, resHomeTabIcon, colorGray);
			radioHome.setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null);				
		}
			RadioButton radioProgram = (RadioButton) findViewById(R.id.radioProgram);
			String programTabLable = Configuration.findStringConfigByKey("programTabLabel"); 
			if(programTabLable != null){
				radioProgram.setText(programTabLable);
			}
			String newProgramTabIcon =Configuration.findStringConfigByKey("newProgramTabIcon");
			if(newProgramTabIcon!=null){
				int resIdByName = getResIdByName(newProgramTabIcon);
				newDrawable = changeDrawableColor(this, resIdByName, colorGray);
				radioProgram.setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null);				
			}
		
			RadioButton radioMaps = (RadioButton) findViewById(R.id.radioMaps);
			String mapsTabLable = Configuration.findStringConfigByKey("mapsTabLabel"); 
			if(mapsTabLable != null){
				radioMaps.setText(mapsTabLable);
			}
			String newMapTabIcon =Configuration.findStringConfigByKey("newMapsTabIcon");
			if(newMapTabIcon!=null){
				int resIdByName = getResIdByName(newMapTabIcon);
				newDrawable = changeDrawableColor(this, resIdByName, colorGray);
				radioMaps.setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null);				
			}
		
			// The maps tab is shown only when at least one of the exhibitor, attendee or My tabs
			// is hidden by either kind of flag.
			if (ConfForApp.hideExhibitsTab || Configuration.findBoolConfigByKey("hideExhibitTab") || Configuration.findBoolConfigByKey("hideAttendeeTab") || ConfForApp.hideAttendeeTab || ConfForApp.hideMyTab || Configuration.findBoolConfigByKey("hideMyTab")) {
				radioMaps.setVisibility(View.VISIBLE);
			}

			// On screens at least 480 px wide the tab group is stretched to the full width, for
			// example 1080 px on a 1080-pixel-wide display. Narrower screens keep the layout's
			// width.
			if (dm != null) {
				if(dm.widthPixels >= 480){
					if(radioGroup != null){
						radioGroup.getLayoutParams().width = dm.widthPixels;
					}
				}
			}

			if(radioGroup != null){
				// A tab change finishes every tracked activity and logs the move as an old-new tab
				// index pair, for example "1-3" from Program to Exhibitors. It then opens the
				// tab's root screen with CLEAR_TOP, so an existing instance in the task is brought
				// forward and the screens above it are removed.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						clearRunningActivity();
						
						RadioButton radioBtn = ((RadioButton) findViewById(getCurrentRadioId()));

						// The old index comes from the static currentRadioId before it is
						// overwritten below. An unmatched id logs as 0, the same index as Home.
						int tabIndexOld = 0;
						if(currentRadioId == R.id.radioHome){
							tabIndexOld = 0;
						}else if(currentRadioId == R.id.radioProgram){
							tabIndexOld = 1;
						}else if(currentRadioId == R.id.radioAttendees){
							tabIndexOld = 2;
						}else if(currentRadioId == R.id.radioExibitors){
							tabIndexOld = 3;
						}else if(currentRadioId == R.id.radioMy){
							tabIndexOld = 4;
						}else if(currentRadioId == R.id.radioMaps){
							tabIndexOld = 5;
						}

						int tabIndex = 0;
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);
						if (checkedId == R.id.radioHome) {
							currentRadioId = R.id.radioHome;
							intent.setClass(BaseActivity.this, HomeActivity.class);
							tabIndex = 0;
						} else if (checkedId == R.id.radioProgram) {
							currentRadioId = R.id.radioProgram;
							intent.setClass(BaseActivity.this, ProgramActivity.class);
							tabIndex = 1;
						} else if (checkedId == R.id.radioAttendees) {
							currentRadioId = R.id.radioAttendees;
							intent.setClass(BaseActivity.this, AttendeeGroupActivity.class);
							tabIndex = 2;
						} else if (checkedId == R.id.radioExibitors) {
							currentRadioId = R.id.radioExibitors;
							intent.setClass(BaseActivity.this, ExhibitorGroupActivity.class);
							tabIndex = 3;
						} else if (checkedId == R.id.radioMy) {
							currentRadioId = R.id.radioMy;
							intent.setClass(BaseActivity.this, MyActivity.class);
							tabIndex = 4;
						} else if (checkedId == R.id.radioMaps) {
							intent.setClass(BaseActivity.this, MapActivity.class);
							tabIndex = 5;
						} else {
							currentRadioId = R.id.radioHome;
							intent.setClass(BaseActivity.this, HomeActivity.class);
						}

						// The device info sent with the log is built by getDeviceInfo and
						// URL-encoded as one value.
						Configuration.logAction("tab click", "" + tabIndexOld, tabIndexOld + "-" + tabIndex, getDeviceInfo());
						
						BaseActivity.this.startActivity(intent);
					}
				});

				// highlight the current tab
				int normalColor = Configuration.findIntConfigByKey("tabBarColor");
				RadioButton radioBtn = (RadioButton) findViewById(getCurrentRadioId());
				int currentId = getCurrentDrawable(getCurrentRadioId());
				int colorNormal = Configuration.getUIColor(normalColor);
				if(normalColor == -1){
					colorNormal = getResources().getColor(R.color.agendaPopGreen);
				}
				Drawable colorDrawable = changeDrawableColor(this, currentId, colorNormal);
				
				radioBtn.setCompoundDrawablesWithIntrinsicBounds(null, colorDrawable, null, null);				
				radioBtn.setTextColor(colorNormal);
			}

		}

		// Banner ads appear only on the screens listed in displayAdBanner.
		if (displayAdBanner()) {
			ivAdBanner = (CustomNetworkImageView) findViewById(R.id.headerAdBannerIv);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int nWidthPixels = metrics.widthPixels;

			final int WIDTH = 640;
			final int HEIGHT = 100;

			// The banner height keeps a 640:100 ratio to the screen width. For a 1080 px wide
			// screen that is 1080 / 640 * 100 = 168.75, which is truncated to 168 px.
			int nHeight = (int) (float) ((double) nWidthPixels / WIDTH * HEIGHT);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(nWidthPixels, nHeight);
			
			ivAdBanner.setLayoutParams(layoutParams);
			
			adBannerList = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_BANNER);
			// The banner strip becomes visible only when at least one banner ad exists. One ad is
			// drawn at once, and a click opens the ad currently stored in the view's tag.
			if (ivAdBanner != null && adBannerList.size() > 0) {
				final LinearLayout headerAdBanner = (LinearLayout) findViewById(R.id.headerAdBanner);
				headerAdBanner.setVisibility(View.VISIBLE);

				setIvAdBanner();
				
				headerAdBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Advertisement adItem = (Advertisement) ivAdBanner.getTag();
						adItemOnClick("ad click", adItem, false);
					}
				});
				
				// Rotation needs the handler only when there are two or more ads. Handler() binds
				// to the looper of the thread that creates it, here the main thread, so the Timer
				// thread can ask for UI updates through it.
				if (adBannerList.size() > 1) {
					adBannerHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							int msgId = msg.what;
							if (msgId == AD_BANNER_MSG) {
								setIvAdBanner();
							}
						}
					};
				}
			}
		}

		return true;
	}
	
	// picks a banner ad at random, weighted by ad weight
	private void setIvAdBanner() {
		// The weights are summed, a random r in [0, total) is drawn, and the ad whose cumulative
		// range [begin, end) contains r is chosen. With weights 3, 1 and 6 the ranges are 0-2, 3
		// and 4-9, so r = 3 picks the second ad and r = 7 the third.
		int maxWeight = 0;

		for (int i = 0; i < adBannerList.size(); ++i) {
			maxWeight += adBannerList.get(i).getWeight();
		}

		int randomWeight = 0;

		if (adBannerList.size() > 0) {
			randomWeight = new Random().nextInt(maxWeight);
		}

		int sumWeightBegin = 0;

		int sumWeightEnd = 0;

		for (int i = 0; i < adBannerList.size(); ++i) {
			int currentWeight = adBannerList.get(i).getWeight();
			sumWeightEnd += currentWeight;

			if (randomWeight >= sumWeightBegin && randomWeight < sumWeightEnd) {
				final Advertisement adLandscape = adBannerList.get(i);
				
				// The tag carries the chosen ad to the banner's click listener and is replaced on
				// every rotation.
				ivAdBanner.setTag(adLandscape);

				int scaleWithDpi = Constants.BANNER_AD_WIDTH;
				int scaleWithDpiHeight = Constants.BANNER_AD_HEIGHT;  
				
				// The image URL is built from the conference id and the path-encoded landscape
				// image name. A null result or a load error shows the generic exhibitors drawable
				// instead.
				String url4LandscapeImage = Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(adLandscape.getLandscapeImage());
				
				DataLoader.sGetNetworkImage(url4LandscapeImage, ivAdBanner, 0, ImageView.ScaleType.FIT_CENTER, adLandscape.getLandscapeImage(), scaleWithDpi, scaleWithDpiHeight, new Response.Listener<String>(){

					@Override
					public void onResponse(String result) {
						if (result == null) {
							ivAdBanner.setImageResource(R.drawable.exhibitors_sponsors_supporters_partners);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ivAdBanner.setImageResource(R.drawable.exhibitors_sponsors_supporters_partners);
					}
				});
				
				// Each display is logged, including every rotation triggered by the timer.
				Configuration.logAction("ad display", "" + adLandscape.getId(), adLandscape.getDescription(), getDeviceInfo());

				break;
			} else {
				sumWeightBegin += adBannerList.get(i).getWeight();
			}
		}
	}
	
	/**
	 * Cancels any running rotation timer before creating a new one, so repeated resumes do not
	 * stack timers. The first swap comes startDelay + 5000 ms later and then every 5000 ms.
	 * Nothing happens on screens without a banner or with only one ad.
	 */
	private void startAdBannerReresh(int startDelay) {
		if (ivAdBanner == null) {
			return;
		}

		if (adBannerList != null && adBannerList.size() > 1) {
			if (adBannerTimer != null) {
				adBannerTimer.cancel();
				adBannerTimer = null;
			}

			adBannerTimer = new Timer("adBannerTimer_" + this.getClass().getSimpleName());
			TimerTask timerTask = new TimerTask() {
				public void run() {
					// The send is wrapped because an exception thrown in a TimerTask ends the
					// Timer's thread and cancels all of its later runs.
					try {
						adBannerHandler.sendEmptyMessage(AD_BANNER_MSG);
					} catch (Exception e) {
					}
				}
			};

			adBannerTimer.schedule(timerTask, startDelay + 5000, 5000);
		}
	}
	
	/**
	 * Called from onPause so that no banner swaps happen while the screen is not in the
	 * foreground.
	 */
	private void cancelAdBannerReresh() {
		if (ivAdBanner == null) {
			return;
		}

		try {
			if (adBannerTimer != null) {
				adBannerTimer.cancel();
				adBannerTimer = null;
			}
		} catch (Exception ee) {
			Log.e(LOG_PREFIX_CONFPAL, "adBannerTimer cancel ex:" + ee, ee);
		}
	}
	

	private boolean displayAdBanner() {
		if (this instanceof HomeActivity || this instanceof ProgramActivity || this instanceof ProgramListActivity || this instanceof AttendeeGroupActivity || this instanceof AttendeeListActivity || this instanceof ContactListActivity || this instanceof ShakerListActivity || this instanceof ExhibitorGroupActivity || this instanceof ExhibitorListActivity || this instanceof ConferenceListActivity || this instanceof ChatListActivity||this instanceof MyActivity) {
			return true;
		}
		return false;
	}


	/**
	 * Indeterminate, cancelable spinner with the localized loading text. Callers show and dismiss
	 * it; the overload below takes the text from the caller.
	 */
	protected ProgressDialog getNewLoadingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_Loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		return dialog;
	}
	
	protected ProgressDialog getNewLoadingDialog(String str) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(str);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		return dialog;
	}
	
	/**
	 * Static list of activities registered by initialize() (all except splash and home).
	 * clearRunningActivity finishes each one and empties the list.
	 */
	private static List<Activity> runningActivities = new ArrayList<Activity>();
	
	/**
	 * Logs an app start only while isActivated is still set, that is, on the first start after
	 * launch or after a return from the background, before onResume clears the flag.
	 */
	@Override
	public void onStart(){
		super.onStart();

		isFromPaused = false;

		if (conference != null) {
			if (isActivated) {
				String deviceInfo = BaseActivity.getDeviceInfo();
				Configuration.logAction("app start", "" + conference.getId(), conference.getName(), deviceInfo);
			}
		}
	}
	
	/**
	 * Static badge counters recomputed on each onResume. The chat sync callback may update
	 * newMsgCount later, and the badge shows that value on the next resume.
	 */
	private static int newMsgCount = 0;
	private static int pendingRequests = 0;
	

	@Override
	public void onResume() {
		super.onResume();

		// Re-runs the database and state loading in case the static fields were lost, then
		// registers the shake listener before the early return below, so shake detection works
		// even without a conference.
		checkStatusResource();
		registerShakerListener();

		if (conference == null || (conference != null && conference.getId() == 0)) {
			return;
		}

		// First resume after launch or after returning from the background: the flag is cleared
		// and, except on the screens listed, conference data is reloaded and the splash ad is
		// shown.
		if (isActivated) {
			isActivated = false;

			if (!(this instanceof SplashActivity || this instanceof BizCardEditActivity || this instanceof HomeDetailWebActivity || this instanceof ShakerListActivity || this instanceof ChatMsgActivity)) {
				showAdBase(Constants.dialogIdForAd, true);
			}
		}

		// Popover ads run once per activity instance, only on the five tab root screens
		// (getTabIndexByActivity returns -1 on the others), and not when the screen was opened in
		// "for my" mode. The ad is chosen with the same weighted pick as the banner.
		if (displayAd && paramForMy == NO_FOR_MY) {
			displayAd = false;
			int tabIndex = getTabIndexByActivity();
			if (tabIndex >= 0) {
				adsPopover = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_POPOVER, tabIndex);
				if (adsPopover.size() > 0) {
					int maxWeight = 0;

					for (int i = 0; i < adsPopover.size(); ++i) {
						maxWeight += adsPopover.get(i).getWeight();
					}

					int randomWeight = 0;

					if (adsPopover.size() > 0) {
						randomWeight = new Random().nextInt(maxWeight);
					}

					int sumWeightBegin = 0;

					int sumWeightEnd = 0;

					for (int i = 0; i < adsPopover.size(); ++i) {
						int currentWeight = adsPopover.get(i).getWeight();
						sumWeightEnd += currentWeight;

						if (randomWeight >= sumWeightBegin && randomWeight < sumWeightEnd) {
							currentAdPopover = adsPopover.get(i);

							// count how often this ad has been shown
							String indexKey = String.format("ad:%d", currentAdPopover.getId());
							// For ad 42 the key is "ad:42"; a stored count of 3 becomes 4.
							int adIndexValue = mSP.getInt(indexKey, 0);
							adIndexValue += 1;

							mSP.edit().putInt(indexKey, adIndexValue).apply();

							// These two fields feed the dialogIdForAdInToc case of onCreateDialog,
							// so they must be set before showAdBase runs.
							exhibitorIdForAdInToc = currentAdPopover.getExhibitorId();
							exhibitorImageForAdInToc = currentAdPopover.getP5PortraitImage();

							showAdBase(Constants.dialogIdForAdInToc);

							break;
						} else {
							sumWeightBegin += adsPopover.get(i).getWeight();
						}
					}
				}
			}
		}

		// Rotation starts with no extra delay, so the first swap comes 5 s after resume.
		startAdBannerReresh(0);
		
		pendingRequests = 0;
		newMsgCount = 0;
		
		// Pending requests are first counted from the local database, so the badge can show
		// without waiting for the network.
		List<ConnRequest> userRequestedList = Configuration.loadConnectionRequestsForUser(user.getId());
		if(userRequestedList != null){
			pendingRequests = userRequestedList.size();
		}
		
		newMsgCount = Configuration.getNewMsgCount();
		
		// Only a logged-in user starts the network sync of connection requests and chat groups.
		if(user.getId() > 0){
			refreshConnRequestsAndChatGroups();
		}
		
		RadioButton radioAttendees = (RadioButton) findViewById(R.id.radioAttendees);
		int currentRadioId = getCurrentRadioId();
		String newAttendeesTabIcon = Configuration.findStringConfigByKey("newAttendeesTabIcon");
		TextView txt_Counts = (TextView) findViewById(R.id.txt_Counts);

		Drawable newDrawable = null;
		
		// Short counts get leading spaces: 7 shows as "  7", 42 as " 42", and 100 or more as
		// "...". A total of zero or less hides the badge.
		int totalCounts = pendingRequests + newMsgCount;
		
		if(txt_Counts != null){
			if(totalCounts >0 && totalCounts<10){
				txt_Counts.setVisibility(View.VISIBLE);
				txt_Counts.setText("  " +totalCounts);
			}else if(totalCounts >=10 && totalCounts <100){
				txt_Counts.setVisibility(View.VISIBLE);
				txt_Counts.setText(" " +totalCounts);
			}else if(totalCounts >=100){
				txt_Counts.setVisibility(View.VISIBLE);
				txt_Counts.setText("..." );
			}else{
				txt_Counts.setVisibility(View.GONE);
			}
		}
		
		// The attendee tab icon is tinted again on every resume, with the highlight color when it
		// is the current tab and gray otherwise, and only when a custom icon is configured. The
		// local currentRadioId hides the static field of the same name, which getCurrentRadioId
		// has just updated.
		if(currentRadioId == R.id.radioAttendees){
			if(radioAttendees != null){
				int normalColor = Configuration.findIntConfigByKey("tabBarColor");
				int colorNormal = Configuration.getUIColor(normalColor);
				if (normalColor == -1) {
					colorNormal = getResources().getColor(R.color.agendaPopGreen);
				}
				if(newAttendeesTabIcon!=null){
					int resIdByName = getResIdByName(newAttendeesTabIcon);
					Drawable changeDrawableColor = changeDrawableColor(this, resIdByName, colorNormal);
					radioAttendees.setCompoundDrawablesWithIntrinsicBounds(null, changeDrawableColor, null, null);
				}
				
			}
		}else{
			if(radioAttendees != null){
				int tabBarColor = getResources().getColor(R.color.tabGray);
				if(newAttendeesTabIcon!=null){
					int resIdByName = getResIdByName(newAttendeesTabIcon);
					newDrawable = changeDrawableColor(this, resIdByName, tabBarColor);
					radioAttendees.setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null);
				}
			}
		}
	}
	
	/**
	 * A shared in-progress flag keeps chat syncs from overlapping across activities: a call made
	 * while one is running returns at once. Both the success and the error callback clear the
	 * flag.
	 */
	protected void refreshConnRequestsAndChatGroups(){
		if(CountUtil.getInstance().getChatSyncInProgress()){
			return;
		}
		
		CountUtil.getInstance().setChatSyncInProgress(true);
		
		List<ConnRequest> userRequestedList = Configuration.loadConnectionRequestsForUser(user.getId());
		if(userRequestedList != null){
			pendingRequests = userRequestedList.size();
		}
		
		Response.Listener<List> chatGroupsListener = new Response.Listener<List>() {
			@Override
			public void onResponse(List response) {
				// newMsgCount is re-read from the database after the load, and the badge shows it
				// on the next onResume.
				newMsgCount = Configuration.getNewMsgCount();
				CountUtil.getInstance().setChatSyncInProgress(false);
			}
		};
		Response.ErrorListener chatGroupsErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CountUtil.getInstance().setChatSyncInProgress(false);
			}
		};
		DataLoader.sloadChatGroups(user.getId(), chatGroupsListener, chatGroupsErrorListener);
	}

	protected void registerShakerListener() {
		// Accelerometer samples at UI rate are fed to ShakeEventListener. Each registration is
		// undone by removeShakerListener in onPause.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Both steps swallow their errors, so a failed database open or load does not stop the screen,
	 * which then works with whatever static state already exists.
	 */
	protected void checkStatusResource() {
		try {
			Configuration.openDatabase(this);
		} catch (Exception ee) {
		}

		try {
			loadLocalConference();
			loadLocalUserIfNull();
		} catch (Exception ee) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isFromPaused = true;

		// The listener and the banner timer are released on every pause and started again on the
		// next resume.
		removeShakerListener();
		
		cancelAdBannerReresh();
	}

	protected void removeShakerListener() {
		mSensorManager.unregisterListener(mSensorListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// When Utilities.isInBackground reports that the app is in the background, isActivated is
		// set, so the next resume counts as a new session with a splash ad and an app-start log.
		if (Utilities.isInBackground(this)) {
			isActivated = true;
		}
		
		isFromPaused = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// load an image from the assets into the ImageView
	protected void setImageBitmap(ImageView view, String name) {
		// Decodes an asset by its path. Blank names are ignored, and an IOException leaves the
		// view unchanged.
		if(name != null && name.trim().length() >=1){
			try {
				InputStream is = getAssets().open(name);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				
				view.setImageBitmap(bitmap);
			} catch (IOException e) {
			}			
		}
	}

	// open the pdf with another app on the device
	protected void readPdfViewer(final File filePresentation) {
		// The file is shared through the FileProvider registered under the package name. The
		// read-permission flag lets the external viewer open the content URI.
		Uri uri = FileProvider.getUriForFile(this, ConfForApp.packageName , filePresentation);
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        try {
        	startActivity(intent);
        	
        	// The download is logged only after a viewer has started; when no viewer is found the
        	// catch branch runs instead.
        	Configuration.logAction("slide download", "", filePresentation.getName(), getDeviceInfo());
        	
        } catch (ActivityNotFoundException e) {
        	// Reached when no installed app handles application/pdf. The dialog text links to a
        	// store page, made clickable by LinkMovementMethod.
        	showNoPdfReader = new AlertDialog.Builder(this);
    		showNoPdfReader.setTitle(R.string.noPdfReader);
    		showNoPdfReader.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dialog.dismiss();
    			}
    		});
    		
    		
    		TextView messageText = new TextView(this);
    		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		messageText.setAutoLinkMask(Linkify.WEB_URLS);
    		
    		messageText.setText(Html.fromHtml(I18nUtil.getStr(this, R.string.txt_TIPS_NO_PDF_VIEWER) + " <a href=\"https://play.google.com/store/apps/details?id=com.adobe.reader\">https://play.google.com/store/apps/details?id=com.adobe.reader</a>"));
    		messageText.setMovementMethod(LinkMovementMethod.getInstance());
    		
    		showNoPdfReader.setView(messageText);
    		showNoPdfReader.show();
		}
    }

	/**
	 * Joins the first name, the optional middle name and the last name with single spaces, then
	 * appends ", suffix" when a suffix is set. "Ann", "B", "Lee" and "PhD" give "Ann B Lee, PhD".
	 * Null first or last names appear as "null" through string concatenation.
	 */
	public static String getUserFullName(User user) {
		String name = "";

		String suffix = "";
		if (StringUtil.isNotEmpty(user.getSuffix())) {
			suffix = ", " + user.getSuffix();
		}

		if (StringUtil.isNotEmpty(user.getMiddleName())) {
			name = user.getFirstName() + " " + user.getMiddleName() + " " + user.getLastName() + suffix;
		} else {
			name = user.getFirstName() + " " + user.getLastName() + suffix;
		}

		return name;
	}

	 
	/**
	 * Appends credentials after a comma and two spaces, so "Ann Lee" with "MD" gives "Ann Lee,
	 * MD". The name alone is returned when the credentials are empty.
	 */
	protected static String getUserNameCredentials(User user) {
		String name = getUserFullName(user);
		String nameCredentials = "";
		if (!StringUtil.isEmpty(user.getCredentials())) {
			nameCredentials = String.format("%s,  %s", name, user.getCredentials());
		} else {
			nameCredentials = name;
		}
		return nameCredentials;
	}

	/**
	 * Builds up to two lines, each "title, organization" or whichever part is set. When only the
	 * second pair is set, the result starts with a newline: title2 "Manager" alone gives
	 * "\nManager".
	 */
	protected static String getUserTitles(User user) {
		String titles = "";
		if (!StringUtil.isEmpty(user.getOrganization())) {
			if (!StringUtil.isEmpty(user.getTitle())) {
				titles = String.format("%s, %s", user.getTitle(), user.getOrganization());
			} else {
				titles = user.getOrganization();
			}
		} else if (!StringUtil.isEmpty(user.getTitle())) {
			titles = user.getTitle();
		}

		if (!StringUtil.isEmpty(user.getOrganization2())) {
			if (!StringUtil.isEmpty(user.getTitle2())) {
				titles = String.format("%s\n%s, %s", titles, user.getTitle2(), user.getOrganization2());
			} else {
				titles = String.format("%s\n%s", titles, user.getOrganization2());
			}
		} else if (!StringUtil.isEmpty(user.getTitle2())) {
			titles = String.format("%s\n%s", titles, user.getTitle2());
		}

		return titles;
	}

	/**
	 * Joins title and title2 with one space. When only title2 is set, the result has a leading
	 * space, as in " Manager".
	 */
	protected String getUserTitlesOnly(User user) {
		String title = "";

		if (!StringUtil.isEmpty(user.getTitle()))
			title = user.getTitle();

		if (!StringUtil.isEmpty(user.getTitle2()))
			title = String.format("%s %s", title, user.getTitle2());

		return title;
	}

	/**
	 * Same joining as getUserTitlesOnly, applied to the two organizations.
	 */
	protected String getUserOrgsOnly(User user) {
		String org = "";
		if (!StringUtil.isEmpty(user.getOrganization()))
			org = user.getOrganization();

		if (!StringUtil.isEmpty(user.getOrganization2()))
			org = String.format("%s %s", org, user.getOrganization2());

		return org;
	}

	protected void loadLocalConference() {
		// Loads only while the static field is null. When the database has no current conference,
		// a placeholder named after the app configuration is used, so the field is not left null
		// here.
		if (conference == null) {
			conference = Configuration.findCurrentConference();
			if (conference == null) {
				conference = Configuration.getFakeConference(ConfForApp.APP_CONF_NAME);
			}
		}
	}

	// get userId and ticket to support auto login
	protected void loadLocalUserIfNull() {
		// Auto-login needs autoLogin.txt to start with "true" and to contain "#" after its first
		// character, as in "true#". The id in userId.txt must then match a user in the local
		// database. Read errors are swallowed, and each failing case ends with the anonymous local
		// user.
		if (user == null) {
			try {
				String autoLogin = Utilities.readLineFromFile(this, "autoLogin.txt");

				if (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("true")) {
					String userName = Utilities.readLineFromFile(this, "userName.txt");

					if (autoLogin.indexOf("#") > 0) {
						// After logout userId.txt is empty, so the parse falls back to -1 and the
						// lookup is made with that value.
						int userId = StringUtil.parseInt(Utilities.readLineFromFile(this, "userId.txt"), -1);

						User userTemp = Configuration.findUserById(userId);

						// The ticket is cleared before the lookup and restored from ticket.txt
						// only when the user is found.
						ticket = "";
						if (userTemp != null) {
							user = userTemp;

							ticket = Utilities.readLineFromFile(this, "ticket.txt");

							String deviceInfo = BaseActivity.getDeviceInfo();

							Configuration.logAction("autologin", "" + user.getId(), deviceInfo);
						}
					}
				}
			} catch (Exception ee) {
			}

			if (user == null) {
				user = getLocalUser();
			}
		}
	}

	/**
	 * Builds a new anonymous user on each call, with id Constants.LOCAL_USER_ID, the localized
	 * anonymous first name and an empty last name.
	 */
	protected User getLocalUser() {
		User localUser = new User();
		localUser.setId(Constants.LOCAL_USER_ID);
		localUser.setFirstName(I18nUtil.getStr(this, R.string.txt_Anonymous));
		localUser.setLastName("");

		return localUser;
	}

	protected static String getAppSvnVersion() {
		// Build number reported as "build" in the device info. It is "1" when
		// ConfForApp.svnVersion is empty.
		String appSvnVersion = ConfForApp.svnVersion;
		if (StringUtil.isEmpty(appSvnVersion)) {
			return "1";
		} else {
			return appSvnVersion;
		}
	}

	// os=&model=&app=&version=&build=&ip=&agent=Android, url-encoded
	public static String getDeviceInfo() {
		Map<String, String> dim = getDeviceInfoMap();

		String deviceInfo = String.format("os=%s&model=%s&app=%s&version=%s&build=%s&ip=%s&agent=Android", dim.get("os"), dim.get("model"), dim.get("app"), dim.get("version"), dim.get("build"), dim.get("ip"));

		try {
			// The whole query string is URL-encoded, separators included, so "=" becomes %3D and
			// "&" becomes %26, and the result travels as one parameter value.
			deviceInfo = URLEncoder.encode(deviceInfo, "UTF-8");
		} catch (Exception e) {
			Log.e("BaseActivity", "getDeviceInfo: " + e);
		}

		return deviceInfo;
	}

	/**
	 * Built once and cached. resetDeviceInfoMap clears it so the next call picks up changed values
	 * such as a new app key or server.
	 */
	private static Map<String, String> deviceInfoMap = null;

	public static Map<String, String> getDeviceInfoMap() {
		if (deviceInfoMap != null) {
			return deviceInfoMap;
		}

		deviceInfoMap = new HashMap<String, String>();
		
		// did and versionName come from static fields filled by initialize(). A map built before
		// any activity was initialized keeps null for them until it is reset.
		deviceInfoMap.put("did", did);
		deviceInfoMap.put("model", Build.MODEL);
		deviceInfoMap.put("os", Build.VERSION.RELEASE);

		String appKeyName = "";

		// Generic builds take the app key stored in preferences, with the compiled key as the
		// default.
		if (ConfForApp.isGenericApp) {
			appKeyName = mSP.getString("kAppKeyName", ConfForApp.APP_KEYNAME);
		} else {
			appKeyName = ConfForApp.APP_KEYNAME;
		}

		deviceInfoMap.put("app", appKeyName);

		String appSvnVersion = BaseActivity.getAppSvnVersion();
		deviceInfoMap.put("build", appSvnVersion);

		// Combines the package version name and the edition: "2.3" with edition 7 gives "2.3.7".
		deviceInfoMap.put("version", versionName + "." + editionNum);

		// ip
		String currentServer = "";
		// A missing or failing ipServer setting leaves the ip field as the empty string.
		try {
			String temp = Configuration.findStringConfigByKey("ipServer");
			if (temp != null) {
				currentServer = temp;
			}
		} catch (Exception e) {
		}

		deviceInfoMap.put("ip", currentServer);

		return deviceInfoMap;
	}

	protected String getAppDeviceId() {
		return deviceId;
	}

	private int getCurrentDrawable(int id) {
		// Returns the icon resource for a tab: the custom icon when its config key is set,
		// otherwise the built-in drawable. Unknown ids get the home icon.
		int currentId = R.drawable.home;
		if (id == R.id.radioHome) {
			currentId = R.drawable.home;
			String newHomeTabIcon = Configuration.findStringConfigByKey("newHomeTabIcon");
			if(newHomeTabIcon!=null){
				currentId = getResIdByName(newHomeTabIcon);
			}
		} else if (id == R.id.radioProgram) {
			currentId = R.drawable.agenda_schedule_program;
			String newProgramTabIcon =Configuration.findStringConfigByKey("newProgramTabIcon");
			if(newProgramTabIcon!=null){
				currentId = getResIdByName(newProgramTabIcon);
			}
		} else if (id == R.id.radioAttendees) {
			currentId = R.drawable.attendees_people_delegates;
			String attendeeTabIcon = Configuration.findStringConfigByKey("newAttendeesTabIcon");
			if(attendeeTabIcon!=null){
				currentId = getResIdByName(attendeeTabIcon);
			}
		} else if (id == R.id.radioExibitors) {
			currentId = R.drawable.exhibitors_sponsors_supporters_partners;
			String exhibitorTabIcon = Configuration.findStringConfigByKey("newExhibitorsTabIcon");
			if(exhibitorTabIcon!=null){
				currentId = getResIdByName(exhibitorTabIcon);
			}
		} else if (id == R.id.radioMy) {
			currentId = R.drawable.my_info;
			String myTabIcon = Configuration.findStringConfigByKey("newMyTabIcon");
			if(myTabIcon !=null){
				currentId = getResIdByName(myTabIcon);
			}
		} else if (id == R.id.radioMaps) {
			currentId = R.drawable.maps_floor_plan;
			String newMapTabIcon =Configuration.findStringConfigByKey("newMapsTabIcon");
			if(newMapTabIcon!=null){
				currentId = getResIdByName(newMapTabIcon);
			}
		} else {
			currentId = R.drawable.home;
		}

		return currentId;
	}

	public void onRadioButtonClicked(View view) {
		// Click handler a layout can name in its onClick attribute. It does the same tab switch as
		// the listener in initialize(): it finishes the tracked activities, logs the old and new
		// tab indexes, and starts the tab root with CLEAR_TOP.
		int checkedId = view.getId();
		boolean checked = ((RadioButton) view).isChecked();

		clearRunningActivity();

		int tabIndexOld = 0;
		if(currentRadioId == R.id.radioHome){
			tabIndexOld = 0;
		}else if(currentRadioId == R.id.radioProgram){
			tabIndexOld = 1;
		}else if(currentRadioId == R.id.radioAttendees){
			tabIndexOld = 2;
		}else if(currentRadioId == R.id.radioExibitors){
			tabIndexOld = 3;
		}else if(currentRadioId == R.id.radioMy){
			tabIndexOld = 4;
		}else if(currentRadioId == R.id.radioMaps){
			tabIndexOld = 5;
		}
		
		int tabIndex = 0;
		
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);
		if (checkedId == R.id.radioHome) {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
			tabIndex = 0;
		} else if (checkedId == R.id.radioProgram) {
			currentRadioId = R.id.radioProgram;
			intent.setClass(this, ProgramActivity.class);
			tabIndex = 1;
		} else if (checkedId == R.id.radioAttendees) {
			currentRadioId = R.id.radioAttendees;
			intent.setClass(this, AttendeeGroupActivity.class);
			tabIndex = 2;
		} else if (checkedId == R.id.radioExibitors) {
			currentRadioId = R.id.radioExibitors;
			intent.setClass(this, ExhibitorGroupActivity.class);
			tabIndex = 3;
		} else if (checkedId == R.id.radioMy) {
			currentRadioId = R.id.radioMy;
			intent.setClass(this, MyActivity.class);
			tabIndex = 4;
		} else if (checkedId == R.id.radioMaps) {
			intent.setClass(this, MapActivity.class);
			tabIndex = 5;
		} else {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
		}
		
		Configuration.logAction("tab click", "" + tabIndexOld, tabIndexOld+"-"+tabIndex, getDeviceInfo());
		BaseActivity.this.startActivity(intent);
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The same switch as onRadioButtonClicked, except that this intent carries no CLEAR_TOP
		// flag, so activities above an existing instance of the tab screen are not removed.
		clearRunningActivity();

		RadioButton radioBtn = ((RadioButton) findViewById(getCurrentRadioId()));
		
		int tabIndexOld = 0;
		if(currentRadioId == R.id.radioHome){
			tabIndexOld = 0;
		}else if(currentRadioId == R.id.radioProgram){
			tabIndexOld = 1;
		}else if(currentRadioId == R.id.radioAttendees){
			tabIndexOld = 2;
		}else if(currentRadioId == R.id.radioExibitors){
			tabIndexOld = 3;
		}else if(currentRadioId == R.id.radioMy){
			tabIndexOld = 4;
		}else if(currentRadioId == R.id.radioMaps){
			tabIndexOld = 5;
		}

		int tabIndex = 0;
		
		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);
		if (checkedId == R.id.radioHome) {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
			tabIndex = 0;
		} else if (checkedId == R.id.radioProgram) {
			currentRadioId = R.id.radioProgram;
			intent.setClass(this, ProgramActivity.class);
			tabIndex = 1;
		} else if (checkedId == R.id.radioAttendees) {
			currentRadioId = R.id.radioAttendees;
			intent.setClass(this, AttendeeGroupActivity.class);
			tabIndex = 2;
		} else if (checkedId == R.id.radioExibitors) {
			currentRadioId = R.id.radioExibitors;
			intent.setClass(this, ExhibitorGroupActivity.class);
			tabIndex = 3;
		} else if (checkedId == R.id.radioMy) {
			currentRadioId = R.id.radioMy;
			intent.setClass(this, MyActivity.class);
			tabIndex = 4;
		} else if (checkedId == R.id.radioMaps) {
			intent.setClass(this, MapActivity.class);
			tabIndex = 5;
		} else {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
		}
		
		Configuration.logAction("tab click", "" + tabIndexOld, tabIndexOld+"-"+tabIndex, getDeviceInfo());
		BaseActivity.this.startActivity(intent);
	}
	
	protected void clearRunningActivity(){
		// The tab roots other than home, and the calling activity itself when it is tracked, are
		// also in this list. After a tab switch the only survivors are the newly started screen
		// and the untracked splash and home screens.
		for(Activity activity : runningActivities){
			if(activity != null){
				activity.finish();
			}
		}
		
		runningActivities.clear();
	}



	private int getPositionXOfRadioId() {
		// -999 marks a missing extra, and in that case the last offset stored in the static field
		// is used.
		int mbScrollX = -999;

		if (thisIntent != null) {
			mbScrollX = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.mbScrollX", -999);
		}

		if (mbScrollX == -999) {
			mbScrollX = lastMBScrollX;
		}

		return mbScrollX;
	}

	/**
	 * Maps tab index 0-5 to its root screen. Indexes 1-4 also update the static currentRadioId;
	 * index 0 leaves it unchanged, and index 5 changes it only when the maps button is visible.
	 * Any other index returns null.
	 */
	protected Class<? extends Activity> getTabActivityByIndex(int index) {
		Class<? extends Activity> clsTab = null;
		if (index == 0) {
			clsTab = HomeActivity.class;
		} else if (index == 1) {
			currentRadioId = R.id.radioProgram;
			clsTab = ProgramActivity.class;
		} else if (index == 2) {
			currentRadioId = R.id.radioAttendees;
			clsTab = AttendeeGroupActivity.class;
		} else if (index == 3) {
			currentRadioId = R.id.radioExibitors;
			clsTab = ExhibitorGroupActivity.class;
		} else if (index == 4) {
			currentRadioId = R.id.radioMy;
			clsTab =  MyActivity.class;
		} else if (index == 5) {
			RadioButton radioMaps = (RadioButton) findViewById(R.id.radioMaps);
			if(radioMaps.getVisibility() == View.VISIBLE){
				currentRadioId = R.id.radioMaps;
			}
			
			clsTab = MapActivity.class;
		}

		return clsTab;
	}

	protected int getTabIndexByActivity() {
		// Only the five tab root screens have an index. Every other screen gets -1, which turns
		// off popover ads in onResume.
		int tabIndex = -1;
		if (this instanceof HomeActivity) {
			tabIndex = 0;
		} else if (this instanceof ProgramActivity) {
			tabIndex = 1;
		} else if (this instanceof AttendeeGroupActivity) {
			tabIndex = 2;
		} else if (this instanceof ExhibitorGroupActivity) {
			tabIndex = 3;
		} else if (this instanceof MyActivity) {
			tabIndex = 4;
		}

		return tabIndex;
	}

	private int getCurrentRadioId() {
		// Derives the highlighted tab from the screen's class and writes it to the static
		// currentRadioId, so the next tab click logs the right old index. The maps screen and any
		// unlisted screen count as Home.
		if (this instanceof HomeActivity || this instanceof HomeDetailKeynoteSpeakersActivity || this instanceof MapActivity || this instanceof HomeDetailWebActivity) {
			currentRadioId = R.id.radioHome;
		} else if (this instanceof ProgramActivity || this instanceof ProgramListActivity || this instanceof ProgramDetailActivity || this instanceof ProgramDetailPresentationWebActivity) {
			currentRadioId = R.id.radioProgram;
		} else if (this instanceof AttendeeDetailActivity || this instanceof AttendeeGroupActivity || this instanceof AttendeeListActivity
				|| this instanceof ContactListActivity || this instanceof ChatListActivity 
				) {
			currentRadioId = R.id.radioAttendees;
		} else if (this instanceof ExhibitorDetailActivity || this instanceof ExhibitorGroupActivity || this instanceof ExhibitorListActivity || this instanceof ProductDetailActivity) {
			currentRadioId = R.id.radioExibitors;
		} else if (this instanceof MyActivity || this instanceof MyScheduleActivity || this instanceof MySessionActivity || this instanceof MyNotesListActivity  || this instanceof MyMeetingActivity
				|| this instanceof PresentationListActivity
|| this instanceof ReservedAttendeesActivity) {
			currentRadioId = R.id.radioMy;
		} else {
			currentRadioId = R.id.radioHome;
		}

		return currentRadioId;
	}

	public static String getSessionDateInfo(Session session, int lineCount) {
		// Returns "date  start-end" and the location on two lines. With lineCount 2, a missing
		// line is replaced by a leading newline so rows line up: location "Hall A" alone gives
		// "\nHall A", and a date alone gives "\n" followed by the date. Returns null when both are
		// missing.
		String line1 = null;
		if(session.getDate() != null){
			line1 = String.format("%s  %s-%s", TimeUtil.getReadableDate(session.getDateStr()), TimeUtil.getStringForTime(session.getStartTime()), TimeUtil.getStringForTime(session.getEndTime()).trim());			
		}

		String line2 = null;
		if (StringUtil.isNotEmpty(session.getLocName())) {
			line2 = String.format("%s", session.getLocName());
		}

		String log = "";
		if (line1 != null) {
			log += line1;
		}

		if (line2 != null) {
			if (log.length() > 0) {
				log += "\n";
			} else if (lineCount == 2) {
				log = "\n";
			}
			log += line2;
		} else {
			if (line1 != null) {
				if (lineCount == 2) {
					log = "\n" + log;
				}
			} else {
				return null;
			}
		}

		return log;
	}

	public static String getPresentationDateInfo(Session session, Presentation presentation, int lineCount) {
		// Same layout as getSessionDateInfo, but the times come from the presentation's own range
		// while the date and location come from its session.
		String line1 = null;
		if(session.getDate() != null){
			line1 = String.format("%s  %s-%s", TimeUtil.getReadableDate(session.getDateStr()), TimeUtil.getStringForTime(presentation.getPfromRtime()), TimeUtil.getStringForTime(presentation.getPtoRtime()).trim());			
		}

		String line2 = null;
		if (StringUtil.isNotEmpty(session.getLocName())) {
			line2 = String.format("%s", session.getLocName());
		}

		String log = "";
		if (line1 != null) {
			log += line1;
		}

		if (line2 != null) {
			if (log.length() > 0) {
				log += "\n";
			} else if (lineCount == 2) {
				log = "\n";
			}
			log += line2;
		} else {
			if (line1 != null) {
				if (lineCount == 2) {
					log = "\n" + log;
				}
			} else {
				return null;
			}
		}

		return log;
	}

	protected String getSessionTimeDate(Session session) {
		return String.format("%s-%s ", TimeUtil.getStringForTime(session.getStartTime()), TimeUtil.getStringForTime(session.getEndTime()), TimeUtil.getReadableDate(session.getDateStr()));
	}

	//location
	public static String getSessionLocation(Session session) {
		// Returns the empty string, not null, when the session has no location.
		String log = "";
		if (StringUtil.isNotEmpty(session.getLocName())) {
			log = String.format("%s", session.getLocName());
		}
		return log;
	}

	protected void onActivityResultForNote(int requestCode, int resultCode, String data, int sessionId, int noteId) {
		// Only RQ_NOTE_UPDATE has an effect: it rebuilds the options menu so that note-related
		// items match the stored note.
		if (requestCode == Constants.RQ_NOTE_UPDATE) {
			invalidateOptionsMenu();
		}
	}

	protected String getProfileJsonData(User user) {
		// Address fields are trimmed with StringUtil.myTrim before serializing; the other fields
		// go in as they are. Organization is sent under the key "company".
		Map profileMap = new HashMap();
		profileMap.put("userId", user.getId());
		profileMap.put("email1", user.getEmail1());
		profileMap.put("email2", user.getEmail2());
		profileMap.put("company", user.getOrganization());
		profileMap.put("title", user.getTitle());
		profileMap.put("phone", user.getPhone());
		profileMap.put("cellphone", user.getCellphone());
		profileMap.put("url", user.getUrl());
		profileMap.put("linkedin", user.getLinkedin());
		profileMap.put("twitter", user.getTwitter());
		profileMap.put("facebook", user.getFacebook());
		profileMap.put("bio", user.getBio());
		
		profileMap.put("addrStreet1", StringUtil.myTrim(user.getAddrStreet1()));
		profileMap.put("addrStreet2", StringUtil.myTrim(user.getAddrStreet2()));
		profileMap.put("addrCity", StringUtil.myTrim(user.getAddrCity()));
		profileMap.put("addrState", StringUtil.myTrim(user.getAddrState()));
		profileMap.put("addrZip", StringUtil.myTrim(user.getAddrZip()));
		profileMap.put("addrCountry", StringUtil.myTrim(user.getAddrCountry()));
		
		return JSONUtil.getJSONObjectFromMapString(profileMap).toString();
	}
	

	protected void logoutClick() { // remove user
		// Resets the sync flags so connection requests and chat messages load again for the next
		// user. It then clears any stored access token, swaps in the anonymous user, re-sends the
		// push registration and rewrites the auto-login files.
		SharedPreferences.Editor edit = mSP.edit();
		edit.putBoolean("kConnRequestsLoaded", false).apply();
		mSP.edit().putBoolean("kChatMessagesLoaded", false).apply();
		
		if(user.getId() > 0){
			Configuration.logAction("logout click", "" + user.getId(), getDeviceInfo());
		}

		try {
			String autoLogin = Utilities.readLineFromFile(this, "autoLogin.txt");
			// Only a file starting with "false" keeps auto-login off; an empty or missing file
			// counts as true. The flag is written back as "true#" or "false#", so
			// loadLocalUserIfNull still tries a login and finds an empty user id.
			boolean autoLoginExisted = (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("false")) ? false : true;

			String accessToken = mSP.getString(KEY_LINKEDIN_ACCESS_TOKEN, null);
			if (accessToken != null) {
				 SharedPreferences.Editor edit1 = mSP.edit();
				 edit1.putLong(BaseActivity.KEY_LINKEDIN_TOKEN_EXPIRES, 0);
				 edit1.putString(BaseActivity.KEY_LINKEDIN_ACCESS_TOKEN, null);
				 edit1.putLong(BaseActivity.KEY_USER_ID_USED_IN_LINKEDIN, 0);
				 edit1.commit();
			}
			
			user = getLocalUser();
			ticket = "";
			// The push registration is sent again with the "update" action because the user has
			// changed.
			MyFirebaseMessagingService.sendRegistrationToServer(getApplicationContext(), "update");

			Utilities.writeLineToFile(this, "autoLogin.txt", "" + autoLoginExisted + "#");
			Utilities.writeLineToFile(this, "ticket.txt", "");
			Utilities.writeLineToFile(this, "userId.txt", "");
			
			
		} catch (IOException e) {
		}
	}
	
	/**
	 * Splash-ad click: logged as "splash click", and the ad dialog is closed afterwards.
	 */
	private void adItemOnClick(Advertisement adItem) {
		adItemOnClick("splash click", adItem, true);
	}
    
	private void adItemOnClick(String actionName, Advertisement adItem, boolean isAdPopup) {
		// Ads whose clickable value is 0 ignore taps. Without a matching exhibitor, only a URL ad
		// opens, in the in-app web screen with an empty title. With an exhibitor, a URL still
		// takes priority and the exhibitor's name becomes the title; otherwise the exhibitor
		// detail screen opens.
		if (adItem.getClickable() == 0) {
			return;
		}

		final Exhibitor exhibitor = Configuration.loadExhibitorById(adItem.getExhibitorId(), user.getId());

		if (exhibitor == null) {
			if (StringUtil.isAUrl(adItem.getUrl())) {
				Intent intent = new Intent();
				String url = adItem.getUrl();

				intent.putExtra("com.solnovik.confpal.c.activity.content", url);
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent", url);  

				String detail = "" + adItem.getId();
				Configuration.logAction(actionName, detail, adItem.getUrl(), getDeviceInfo());

				intent.putExtra("com.solnovik.confpal.c.activity.title", "");

				intent.setClass(BaseActivity.this, HomeDetailWebActivity.class);
				BaseActivity.this.startActivity(intent);

			}
			// isAdPopup dismisses adDlg, so it should be true only for ads shown in that dialog;
			// the banner passes false.
			if(isAdPopup){
				adDlg.dismiss();
			}
		} else {
			Intent intent = new Intent();
			if (StringUtil.isAUrl(adItem.getUrl())) { // url
				String url = adItem.getUrl();

				intent.putExtra("com.solnovik.confpal.c.activity.content", url);
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent", url);  

				String detail = "" + adItem.getId();
				Configuration.logAction(actionName, detail, adItem.getUrl(), getDeviceInfo());

				intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());

				intent.setClass(BaseActivity.this, HomeDetailWebActivity.class);
			} else { // exhibitor valid
				String detail = "" + adItem.getId();

				Configuration.logAction(actionName, detail, "" + adItem.getExhibitorId(), getDeviceInfo());

				intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);

				intent.setClass(BaseActivity.this, ExhibitorDetailActivity.class);

			}

			BaseActivity.this.startActivity(intent);
			
			if(isAdPopup){
				adDlg.dismiss();
			}
		}
	}
	

	
	@Override   
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Constants.dialogIdForAd: // splash ad
			List<Advertisement> adsList = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_SPLASH);
			if (adsList.size() == 0) {
				break;
			}

			String adIds = "";
			for (Advertisement ad : adsList) {
				adIds += "," + ad.getId();
			}

			if (adIds.length() > 0) {
				adIds = adIds.substring(1);
			}

			if (adDlg == null) {
				adDlg = new Dialog(BaseActivity.this, R.style.TransparentNoTitle);
			}

			LayoutInflater lf = adDlg.getLayoutInflater();
			final View layout = lf.inflate(R.layout.ad_one, null);

			adDlg.setContentView(layout);

			
			final List<Advertisement> adsStretchedList = new ArrayList<Advertisement>();

			// pick one ad, weighted by ad weight
			if (adsList.size() > 0) {
				int maxWeight = 0;

				for (int i = 0; i < adsList.size(); ++i) {
					maxWeight += adsList.get(i).getWeight();
				}

				int randomWeight = 0;

				if (adsList.size() > 0) {
					randomWeight = new Random().nextInt(maxWeight);
				}

				int sumWeightBegin = 0;

				int sumWeightEnd = 0;

				for (int i = 0; i < adsList.size(); ++i) {
					int currentWeight = adsList.get(i).getWeight();
					sumWeightEnd += currentWeight;

					// Same weighted pick as the banner: with weights 2 and 8 the ranges are 0-1
					// and 2-9, so r = 1 picks the first ad.
					if (randomWeight >= sumWeightBegin && randomWeight < sumWeightEnd) {
						final Advertisement ad = adsList.get(i);

						// count how often this ad has been shown
						String indexKey = String.format("ad:%d", ad.getId());
						int adIndexValue = mSP.getInt(indexKey, 0);
						adIndexValue += 1;

						mSP.edit().putInt(indexKey, adIndexValue).apply();

						DisplayMetrics metrics = getResources().getDisplayMetrics();
						int width = metrics.widthPixels;
						int height = metrics.heightPixels;

						// The splash display is logged as soon as an ad is chosen, before its
						// image has finished loading.
						Configuration.logAction("splash display", "" + ad.getId(), ad.getDescription(), getDeviceInfo());

						final CustomNetworkImageView ivAd = (CustomNetworkImageView)layout.findViewById(R.id.adOneIV);

						String url4P5PortraitImage = Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(ad.getP5PortraitImage());

						// FIT_XY stretches the portrait image to the full screen size. The click
						// listener is attached only after the image loads, so an ad whose image
						// fails to load cannot be tapped.
						DataLoader.sGetNetworkImage(url4P5PortraitImage, ivAd, 0, ImageView.ScaleType.FIT_XY, ad.getP5PortraitImage(), width, height, new Response.Listener<String>(){

							@Override
							public void onResponse(String result) {
								if (result != null) {
			
									ivAd.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											adItemOnClick(ad);
										}
									});
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});

						break;
					} else {
						sumWeightBegin += adsList.get(i).getWeight();
					}
				}
			}

			return adDlg;
		case Constants.dialogIdForAdInToc: // popover ad
			if (exhibitorImageForAdInToc == null || currentAdPopover == null) {
				return null;
			}

			// The popover display is logged each time this dialog is built.
			Configuration.logAction("ad display", "" + currentAdPopover.getId(), currentAdPopover.getDescription(), getDeviceInfo());

			if (adDlg == null) {
				adDlg = new Dialog(BaseActivity.this, R.style.TransparentNoTitle);
			}

			LayoutInflater lf2 = adDlg.getLayoutInflater();
			final View layout2 = lf2.inflate(R.layout.ad_one, null);

			adDlg.setContentView(layout2);
			
			final CustomNetworkImageView ivAd2 = (CustomNetworkImageView)layout2.findViewById(R.id.adOneIV);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// The image name comes from the popover chosen in onResume, not from the ad list, so
			// this case depends on that earlier selection.
			String url4P5PortraitImage = Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(exhibitorImageForAdInToc);

			String currentImageName = exhibitorImageForAdInToc;

			DataLoader.sGetNetworkImage(url4P5PortraitImage, ivAd2, 0, ImageView.ScaleType.FIT_XY, currentImageName, width, height, new Response.Listener<String>(){

				@Override
				public void onResponse(String result) {
					if (result != null) {

						ivAd2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								adItemOnClick("ad click", currentAdPopover, true);
							}
						});
					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});

			return adDlg; 
		}

		return null;
	}
	
	protected int getVisibleHeight(){
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int displayValue = outRect.height();
		// The visible window frame height loses 40 px when it is not smaller than the display
		// height: 1920 visible on a 1920 px display gives 1880. A smaller frame, such as one with
		// the keyboard open, is returned unchanged.
		int windowDisplayValue = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		if(displayValue>=windowDisplayValue){
			displayValue = displayValue - 40;
		}
		
		return displayValue;
	}

	@Deprecated
	protected void showAdDlg() {
		// Posts showDialog to the main looper so the call can be made from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				showDialog(Constants.dialogIdForAd);
			}
		});
	}


	
	protected int getResIdByName(String resName){
		// Lower-cases the name and turns hyphens into underscores to follow resource naming, so
		// "My-Icon" looks up "my_icon" among drawables. getIdentifier returns 0 when there is no
		// match; -1 comes back for an empty name or an exception.
		int resId = -1;
		if(StringUtil.isNotEmpty(resName)){
			resName = resName.toLowerCase();
			try{
				resName = resName.replaceAll("-", "_");
				resId = getResources().getIdentifier(resName, "drawable", ConfForApp.packageName);
				
				return resId;
			}catch(Exception ex){
				return -1;
			}
		}
		return resId;
	}

	protected void loadingPdfAndShow(Presentation presentation, final ImageView ivPdf) {
		// Requires loadingDialog to be showing, as slideDownload arranges; each outcome dismisses
		// it. On success the response is a local file path, which is opened in an external viewer,
		// and the optional icon switches to the PDF image. A null path or an error shows the
		// no-file toast.
		try {
			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					loadingDialog.dismiss();
					
					if(response == null){
						Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".", Toast.LENGTH_LONG).show();
					}else{
						File filePresentation = new File(response);
				
						if(ivPdf != null){
							ivPdf.setImageResource(R.drawable.pdf);
						}
						
						readPdfViewer(filePresentation);
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingDialog.dismiss();
					Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".", Toast.LENGTH_LONG).show();
				}
			};

			DataLoader.sgetSlidePath(presentation, presentation.getSessionId(), listener, errorListener);
		} catch (Exception e) {
			loadingDialog.dismiss();
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".", Toast.LENGTH_LONG).show();
		}
	}
	
	protected void showAdBase(int id){
		showAdBase(id, false);
	}

	protected void showAdBase(final int id, boolean refreshData){
		// With refreshData, the conference is reloaded in the background unless a load is already
		// running, using the shared loading flag that both callbacks clear. When a loaded
		// conference reveals new conferences, a switch is offered. The ad dialog is then shown and
		// closed after getAdDialogMillis.
		if(refreshData){
			Log.i(LOG_PREFIX_CONFPAL, "sload called when loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());

			if(!CountUtil.getInstance().getLoadingInProgress()){
				CountUtil.getInstance().setLoadingInProgress(true);
				DataLoader.sload(getEdition(), new Response.Listener<Conference>() {
					@Override
					public void onResponse(Conference conferenceTemp) {
						if(conferenceTemp != null){
							conference = conferenceTemp;
							List<Conference> newConferences = Configuration.findNewConferences();
							if(newConferences.size() > 0){
								switchToANewConference(BaseActivity.this);
							}

						}
						Log.i(LOG_PREFIX_CONFPAL, "sload finished and loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());
						CountUtil.getInstance().setLoadingInProgress(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(LOG_PREFIX_CONFPAL, "sload: " + error.getLocalizedMessage());
						Log.i(LOG_PREFIX_CONFPAL, "sload finished and loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());
						CountUtil.getInstance().setLoadingInProgress(false);
					}
				});
			}


		}
		// A new Timer with its own thread is created on every call. Dialog.dismiss hands the work
		// to the dialog's own thread when it is called from another thread, so the timer thread
		// may call it.
		new Timer("showAdBase_" + this.getClass().getSimpleName()).schedule(new TimerTask() {
    		@Override
    		public void run() {
    			if(adDlg != null){
					adDlg.dismiss();
				}
    		}
    	}, getAdDialogMillis());
    	showDialog(id);
	}
	
	private int getAdDialogMillis(){
		// adDisplaySeconds below 1, including -1 when unset, becomes 5, so the default is 5000 ms;
		// a setting of 8 gives 8000 ms.
		int adDisplaySeconds = Configuration.findIntConfigByKey("adDisplaySeconds");
		if(adDisplaySeconds < 1){
			adDisplaySeconds = 5;
		}
		return adDisplaySeconds * 1000;
	}

	protected void switchToANewConference(Context context){
		// One new conference: offer a direct switch unless it is the conference last switched to.
		// Several: ask whether to open the list of new conferences. None, while no real conference
		// is loaded: prompt to choose from all conferences.
		List<Conference> newConferences = Configuration.findNewConferences();
		if(newConferences.size() == 1){
			AlertDialog.Builder latestAlert = getSwitchToLatestAlert(context, newConferences.get(0));
			if(latestAlert != null){
				latestAlert.show();
			}
		}else if(newConferences.size() > 1){
			AlertDialog.Builder selectAlert = getSelectAConferenceAlert(context, newConferences, Constants.NEW_CONFERENCE_LIST);
			if(selectAlert != null){
				selectAlert.show();
			}
		}else if(conference == null || (conference != null && conference.getId() == 0)){
			AlertDialog.Builder selectAlert = getChooseAConferenceAlert(context, Configuration.findAllConferences(), Constants.ALL_CONFERENCE_LIST);
            if(selectAlert != null){
            	selectAlert.show();
            }
		}
	}
	
	protected void baseTipsCenter(boolean centered){
		// The message view exists only once the dialog is shown, so centering is applied after
		// show().
		AlertDialog alertDialog = baseTips.show();
		if(centered){
			TextView text = ((TextView) alertDialog.findViewById(android.R.id.message));
			text.setGravity(Gravity.CENTER);
			alertDialog.show();
		}
	}

	// -- version --
	protected String getVersionName() {
		// Returns null when the package info lookup fails.
		String versionName = null;

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		return versionName;
	}
	

	protected int getEdition() {
		// Edition parsed from R.string.edition. It is 0 when that string is not an integer.
		int edition = 0;
		try {
			edition = Integer.parseInt(this.getString(R.string.edition));
		} catch (Exception e) {
		}

		return edition;
	}

	protected void loadWebViewContent(WebView contentWv, String strUrl) {
		// Empty input leaves the view untouched. Otherwise the trimmed text is wrapped in a styled
		// paragraph and loaded as inline HTML without a base URL, with zoom turned off.
		if (StringUtil.isEmpty(strUrl)) {
			return;
		}

		strUrl = String.format("<p style='font-family:helvetica; font-size:11pt;'>%s</p>", StringUtil.myTrim(strUrl));
		contentWv.loadDataWithBaseURL(null, strUrl, "text/html", "UTF-8", null);

		contentWv.getSettings().setSupportZoom(false);
		contentWv.getSettings().setBuiltInZoomControls(false);
	}

	protected Html.ImageGetter getImageGetter() {
		return this.imageGetter;
	}

	protected void loadUserIcon(List<? extends User> users, String photoText) {
		// For each user in order, requests the photo by user id and conference id at 120x150
		// pixels, with no target view and no callbacks.
		if (users == null) {
			return;
		}

		for (int i = 0; i < users.size(); ++i) {
			User userTemp = users.get(i);

			DataLoader.sGetImage(Constants.URL_PREFIX_FILE_USERPHOTO+userTemp.getId()+"&confid="+conference.getId(), null, userTemp.getPhoto(), 120, 150, null, null);
		}


	}

	protected static int getDp(int d) {
		// Converts dp to px using the density from initialize(), truncating the result: 14 dp at
		// density 2.625 gives 36 px.
		if (dm != null) {
			return (int) (d * dm.density);
		} else {
			return d;
		}
	}

	protected void hiddeIME(View view) {
		// Focus moves to the given view first, so a focused comment field loses focus and saves
		// its text. The keyboard is then hidden using the window token of whatever has focus now.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View currentFocusView = getCurrentFocus();
		IBinder windowToken = null;
		if(currentFocusView != null){
			windowToken = currentFocusView.getWindowToken();
		}
		if(imm != null){
			imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected void clearEditTextFocus(){
		for(EditText et : editTexts){
			if(et != null){
				et.clearFocus();
			}
		}
	}
	
	// ************************** Start of survey and scorecard ************************** //
	

	protected void surveyOnclick(Scorecard scorecard, SurveyIndicator item, int scoreInt, String scoreText, int choices) {
		// Saves one answer. The scorecard is stored as unsent first. The score defaults to
		// SURVEY_ANSWER_SCORE_NA and is kept only for score questions; the choice mask is kept
		// only for choice questions. Each call ends by sending the pending scorecards.
		if (isValidScore(scoreInt) || StringUtil.isNotEmpty(scoreText)) {
			// step 1: save scorecard
			scorecard.setSent(0);
			scorecard.setConfId(conference.getId());
			DataLoader.saveScorecard(scorecard);

			// A new scorecard gets its id from the database, so it is looked up again and the
			// answer can carry a real scorecard id.
			if (scorecard.getId() <= 0) {
				scorecard = DataLoader.findScorecard(scorecard);
			}

			// step 2: save scorecard answer
			ScorecardAnswer answer = new ScorecardAnswer();
			answer.setScorecardId(scorecard.getId());
			answer.setIndicatorId(item.getIndicatorId());
			answer.setScoreInt(Constants.SURVEY_ANSWER_SCORE_NA);

			if (item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE && isValidScore(scoreInt)) {
				answer.setScoreInt(scoreInt);
			}

			if (item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_MULTICHOICE || item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_SINGLECHOICE) {
				answer.setChoiceMask(choices);
			}

			if (StringUtil.isNotEmpty(scoreText)) {
				answer.setComment(scoreText);
			}

			DataLoader.saveScorecardAnswer(answer);

			DataLoader.sendScorecards(getAppDeviceId());
		}
	}

	protected void initSurveyPage(final TableLayout table, Scorecard scorecardParam) {
		// Builds one title row and one answer row per indicator, fills in stored answers, and
		// appends a submit button. Answers are saved as they change, so submitting only moves
		// focus away, closes the screen and sends.
		table.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEditTextFocus();
				hiddeIME(table);
			}
			
		});
		
		// Comment fields from an earlier build are dropped before the new ones are collected.
		editTexts.clear();
		// prefer the stored scorecard if there is one
		Scorecard scorecardTmp = DataLoader.findScorecard(scorecardParam);
		final Scorecard scorecard = scorecardTmp != null ? scorecardTmp : scorecardParam;
		Utilities.hideKeyboard(this);

		// Indicators are loaded for the survey of the scorecard that was found, so the stored
		// answers below belong to that same scorecard.
		List<SurveyIndicator> items = DataLoader.loadSurveyIndicators(scorecard.getSurveyId());

		for (int i = 0; i < items.size(); ++i) {
			final SurveyIndicator item = items.get(i);
			
			TableRow firstRow = new TableRow(this);
			final TableRow.LayoutParams itemLp4Row = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			itemLp4Row.setMargins(0, 0, 0, 0); // left, top, right, bottom

			WebView tvTitle = new WebView(this);
			tvTitle.setLayoutParams(itemLp4Row);
			firstRow.addView(tvTitle);
			loadWebViewContent(tvTitle, item.getBody());
			table.addView(firstRow);

			// Null when the indicator has no stored answer; each answer widget then starts empty.
			ScorecardAnswer answer = DataLoader.findScorecardAnswer(scorecard, item.getIndicatorId());

			TableRow secondRow = new TableRow(this);
			final LinearLayout.LayoutParams itemLp4Col = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemLp4Col.setMargins(10, 10, 10, 10);
			if (item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE) { // number : buttons
				int min = item.getMinScore();
				int max = item.getMaxScore();

				// Score buttons are built only for a valid range: min 1 and max 5 give the list
				// N/A, 1, 2, 3, 4, 5.
				if (max >= min && isValidScore(min)) {
					LinearLayout parentLL = new LinearLayout(this);
					parentLL.setGravity(Gravity.CENTER_HORIZONTAL);
					parentLL.setLayoutParams(itemLp4Row);

					LinearLayout containerLL = new LinearLayout(this);
					containerLL.setGravity(Gravity.CENTER_HORIZONTAL);
					containerLL.setLayoutParams(itemLp4Col);

					int currentIntScore = Constants.SURVEY_ANSWER_SCORE_NA;
					if (answer != null) {
						currentIntScore = answer.getScoreInt();
					}

					// -99999 stands for N/A
					List<Integer> scores = new ArrayList<Integer>();
					scores.add(Constants.SURVEY_ANSWER_SCORE_NA);

					for (int j = min; j <= max; ++j) {
						scores.add(j);
					}
					
					final Button[] bts = new Button[scores.size()];

					int widthOfOne = (dm.widthPixels - 240) / 2 / bts.length;
					int indentMarginLeft = getDp(14);
					final LinearLayout.LayoutParams paramsForLiner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Each button gets the screen width minus 14 dp on each side, split evenly. A
					// 1080 px screen at density 3 with six buttons gives (1080 - 84) / 6 = 166 px.
					widthOfOne=(dm.widthPixels-indentMarginLeft*2)/scores.size();
					int buttonCount = 0;
					for (int score : scores) {
						final int k = score;
						final Button bt = new Button(this);
						bt.setPadding(0, 0, 0, 0);
						bts[buttonCount] = bt;
						++buttonCount;

						if (k == Constants.SURVEY_ANSWER_SCORE_NA) {
							bt.setText("N/A");
						} else {
							bt.setText("" + k);
						}

						// The stored score is shown in the darker gray500. A click repaints every
						// button in the lighter color, marks the tapped one dark, and saves.
						if (k == currentIntScore) {
							bt.setBackgroundColor(getResources().getColor(R.color.gray500));
						} else {
							bt.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
						}

						final View.OnClickListener o = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								for (Button button : bts) {
									button.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
								}

								bt.setBackgroundColor(getResources().getColor(R.color.gray500));

								surveyOnclick(scorecard, item, k, null, 0);
								
								Utilities.hideKeyboard(BaseActivity.this);
							}
						};

						bt.setOnClickListener(o);
						containerLL.addView(bt);
						ViewGroup.LayoutParams layoutParams = bt.getLayoutParams();
						layoutParams.width = widthOfOne;
						bt.setLayoutParams(layoutParams);
						LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)bt.getLayoutParams();
						// Every button after the first gets a 2 px left gap.
						if(buttonCount>1){
							layoutParams2.leftMargin = 2;
						}
					}

					parentLL.addView(containerLL);
					secondRow.addView(parentLL);
				}
			} else if (item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_SINGLECHOICE) { // single choice
				List<SurveyIndicatorChoice> choices = item.getChoices();

				if (choices != null && choices.size() > 0) {
					RadioGroup rg = new RadioGroup(this);
					rg.setOrientation(RadioGroup.VERTICAL);
					rg.setLayoutParams(itemLp4Row);
					rg.setPadding(20, 0, 0, 0); // left, top, right, bottom

					int choiceIndex = 0;
					int choiceId = -1;
					for (SurveyIndicatorChoice choice : choices) {
						RadioButton rb = new RadioButton(this);
						rb.setText(choice.getLabel());
						rb.setTextColor(Color.BLACK);
						rb.setTag(choice);
						// Radio ids are the choice positions 0, 1, 2 and so on. choiceId stays -1
						// when no stored bit matches, and rg.check(-1) then clears the group. When
						// several stored bits match, the last matching choice is selected.
						rb.setId(choiceIndex);

						if (answer != null) {
							int maskExisted = answer.getChoiceMask();
							if ((choice.getMask() & maskExisted) > 0) {
								choiceId = choiceIndex;
							}
						}

						++choiceIndex;
						rg.addView(rb);
					}

					secondRow.addView(rg);
					// check is called before the listener is attached, so restoring a saved answer
					// does not save it again.
					rg.check(choiceId);

					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// checkedId is -1 when the group is cleared; only a real choice saves
							// its mask.
							if (checkedId != -1) {
								RadioButton temp = (RadioButton) group.findViewById(checkedId);
								int mask = ((SurveyIndicatorChoice) temp.getTag()).getMask();
								surveyOnclick(scorecard, item, 0, null, mask);
							}
							
							Utilities.hideKeyboard(BaseActivity.this);
						}
					});
				}
			} else if (item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_MULTICHOICE) { // multi-choices
				final List<SurveyIndicatorChoice> choices = item.getChoices();


				if (choices != null && choices.size() > 0) {
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(itemLp4Row);
					final CheckBox[] cbs = new CheckBox[choices.size()];

					int checkBoxIndex = 0;
					for (SurveyIndicatorChoice choice : choices) {
						LinearLayout ll2 = new LinearLayout(this);
						ll2.setPadding(20, 0, 0, 0); // left, top, right, bottom
						ll2.setLayoutParams(itemLp4Col);

						CheckBox cb = new CheckBox(this);
						cb.setText(choice.getLabel());
						cb.setTextColor(Color.BLACK);

						if (answer != null) {
							int maskExisted = answer.getChoiceMask();
							if ((choice.getMask() & maskExisted) > 0) {
								cb.setChecked(true);
							}
						}

						// Any toggle recomputes the mask from all boxes: boxes with masks 1, 2 and
						// 4 where the first and third are checked give 1 | 4 = 5. setChecked above
						// runs before this listener is attached, so filling in a stored answer
						// does not save.
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int mask = 0;
								for (CheckBox temp : cbs) {
									if (temp.isChecked()) {
										mask = mask | ((SurveyIndicatorChoice) temp.getTag()).getMask();
									}
								}

								surveyOnclick(scorecard, item, 0, null, mask);
								
								Utilities.hideKeyboard(BaseActivity.this);
							}
						});

						cb.setTag(choice);
						cbs[checkBoxIndex] = cb;
						++checkBoxIndex;

						ll2.addView(cb);
						ll.addView(ll2);
					}

					secondRow.addView(ll);
				}
			} else if (item.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT) { // comment
				final EditText et = new EditText(this);
				editTexts.add(et);
				et.setLines(3);
				et.setGravity(Gravity.TOP);
				et.setLayoutParams(itemLp4Row);
				et.setText("");

				if (answer != null) {
					et.setText(answer.getComment());
				}

				// A comment is saved only when its field loses focus. clearEditTextFocus and
				// hiddeIME force that before the screen is left.
				et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							surveyOnclick(scorecard, item, 0, StringUtil.getTextStringTrim(et), 0);
						}
					}
				});

				secondRow.addView(et);
			}

			table.addView(secondRow);
		}

		// submit button
		TableRow threeRow = new TableRow(this);
		final TableRow.LayoutParams itemLp4Row = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		itemLp4Row.setMargins(0, 0, 0, 0); // left, top, right, bottom
		threeRow.setGravity(Gravity.CENTER);

		Button btSub = new Button(this);
		btSub.setText(I18nUtil.getStr(this, R.string.btn_submit));
		btSub.setTypeface(Typeface.DEFAULT_BOLD);
		btSub.setTextColor(Color.WHITE);
		btSub.setGravity(Gravity.CENTER);

		// The submit button uses the same tabBarColor setting as the tab highlight, with
		// agendaPopGreen when it is -1.
		int tabBarColor = Configuration.findIntConfigByKey("tabBarColor");
		int color = Configuration.getUIColor(tabBarColor);

		if (tabBarColor == -1) {
			color = getResources().getColor(R.color.agendaPopGreen);
		}

		btSub.setBackgroundColor(color);
		btSub.setClickable(true);

		btSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving focus away first makes any open comment field save before onBackPressed
				// closes the screen. The submission is then logged and the pending scorecards are
				// sent.
				clearEditTextFocus();
				
				onBackPressed();
				
				Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_SurveySubmitted), Toast.LENGTH_LONG).show();

				Configuration.logAction("survey submission", "" + scorecard.getSurveyId(), BaseActivity.getDeviceInfo());
				Configuration.activityLogAction("surveysubmit", scorecard.getSurveyId());
				DataLoader.sendScorecards(getAppDeviceId());
			}
		});

		threeRow.addView(btSub);
		table.addView(threeRow);

	}

	protected boolean isValidScore(int score) {
		// Hook for subclasses. Here every score passes, including the N/A value.
		return true;
	}

	protected void showSimpleDialog(String strId) {
		// Shows a dialog with no title and an OK button; the argument is the message text itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(strId);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		builder.show();
	}
	protected void slideDownload(final Presentation presentation, final ImageView ivPdf) {
		// Anonymous users are stopped with a login prompt only when slideDownloadNeedLogin is set;
		// otherwise they download too. A presentation with an attachment list id below 1 gets a
		// toast. In all other cases the loading dialog is shown before loadingPdfAndShow, which
		// dismisses it.
		if(user.getId() < 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			if(Configuration.findBoolConfigByKey("slideDownloadNeedLogin")){
				builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToDownloadSlides));
				
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJustFinishLogin");
						intent.setClass(BaseActivity.this, LoginActivity.class);
						BaseActivity.this.startActivity(intent);
					}
				});

				builder.show();
				return;
			}
		}
		
		if (presentation.getAttachmentlistId() < 1) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG).show();		
		} else {
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
			
			loadingPdfAndShow(presentation, ivPdf);
			Configuration.logAction("slide download", "" + presentation.getAttachmentlistId(), presentation.getSubject(), getDeviceInfo());
			Configuration.activityLogAction("dlpresentation", presentation.getAttachmentlistId());
		}
	}
	
	protected String getTimeStr(Slot slot) {
		// Formats a slot as "date, from - to". The date is calculated from the conference start
		// date and the slot's start value, and both slot times go through the seconds-based
		// formatter.
		String date = TimeUtil.getDateStr(TimeUtil.caculateDate(conference.getFromDateDate(), slot.getFromTime()));
		
		String log = date + ", ";
		
		log += TimeUtil.getStringForTimeInSeconds(slot.getFromTime()) + " - ";
		log += TimeUtil.getStringForTimeInSeconds(slot.getToTime());
		
		return log;
	}

	// **************************** End of survey and scorecard ************************** //

	protected String generateQRCodeString(int type, int cid) {
		String qrCodeString = "";

		String protocol = Constants.get_SERVER_ROOT() + Constants.URL_PREFIX_GEN_QRCODE;

		String query = "data={\"type\":%d,\"id\":%d,\"conf\":%d}&app=%s://%s";

		String appKeyName = "";

		// Generic builds read the key from preferences with an empty default, which would leave
		// the scheme blank.
		if (ConfForApp.isGenericApp) {
			appKeyName = mSP.getString("kAppKeyName", "");
		} else {
			appKeyName = ConfForApp.APP_KEYNAME;
		}

		query = String.format(query, type, cid, conference.getId(), appKeyName.toLowerCase(), "com.solnovik.agendapop");

		qrCodeString = String.format("%s?%s", protocol, query);

		return qrCodeString;
	}

	protected String getConfLabel(){
		// Returns the configured label, or the localized default when the setting is empty; the
		// two getters below work the same way with their own keys.
		String confLabel = Configuration.findStringConfigByKey("confLabel");
		
		if(StringUtil.isEmpty(confLabel)){
			confLabel = I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES);
		}
		
		return confLabel;
	}
	
	protected String getOrgLabel(){
		String orgLabel = Configuration.findStringConfigByKey("orgLabel");
		
		if(StringUtil.isEmpty(orgLabel)){
			orgLabel = I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_ORGANIZER);
		}
		
		return orgLabel;
	}
	
	protected String getSwitchConfLabel(){
		String switchConfLabel = Configuration.findStringConfigByKey("switchConfLabel");
		
		if(StringUtil.isEmpty(switchConfLabel)){
			switchConfLabel = I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES);
		}
		
		return switchConfLabel;
	}
	
	public static String getAllTracksLabel() {
		// Returns null rather than an empty string when the setting is unset, so callers see a
		// single value for "no label".
		String allTracksLabel = Configuration.findStringConfigByKey("allTracksLabel");
		if (StringUtil.isEmpty(allTracksLabel)) {
			allTracksLabel = null;
		}

		return allTracksLabel;
	}
	
	public static String getTracksLabel(Context context) {
		String tracksLabel = Configuration.findStringConfigByKey("tracksLabel");
		if (StringUtil.isEmpty(tracksLabel)) {
			tracksLabel = I18nUtil.getStr(context, R.string.txt_LABEL_DEFAULT_TRACKS);
		}

		return tracksLabel;
	}
	
	protected String getTracksLabel() {
		return getTracksLabel(this);
	}
	
	protected void switchConf(Conference conferenceTemp) {
		// A negative data version marks a conference without data, and the switch is refused.
		// Otherwise local data is cleared, the target becomes current and is stored in the static
		// field, the user is logged out, and its data loads behind a spinner that cannot be
		// cancelled.
		if (conferenceTemp.getDataVersion() < 0) {
			Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_ConferenceDataNA), Toast.LENGTH_LONG).show();
			return;
		}

		confSwitchLoadingDialog=getNewLoadingDialog();
		confSwitchLoadingDialog.setCancelable(false);

		confSwitchLoadingDialog.show();
		Configuration.cleanConferenceData(false);
		Configuration.makeConferenceCurrent(conferenceTemp.getId());

		conference = conferenceTemp;
		
		// logoutClick runs before the load, so any switch signs the user out.
		logoutClick();

		
		DataLoader.sloadCurrentConferenceData(conferenceTemp, conferenceTemp.getCid(), 0, 0, new Response.Listener<Conference>() {

			@Override
			public void onResponse(Conference conferenceTemp) {
				// On success, all conferences are marked old, this one is saved as the latest
				// switched-to id, the sync flags are reset, and the tips dialog offers a button
				// back to Home. A null result or an error shows the no-network dialog.
				if (conferenceTemp != null) {
					confSwitchLoadingDialog.dismiss();
					baseTips.setTitle(null);
					baseTips.setMessage(String.format(I18nUtil.getStr(BaseActivity.this, R.string.txt_YourAppSwitched), conference.getName()));
					// This also replaces the positive button of the shared tips builder for its
					// later uses.
					baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(BaseActivity.this, HomeActivity.class);
							BaseActivity.this.startActivity(intent);
						}
					});

					// all conferences set to old
					Configuration.markAllConferencesOld();
					// The stored kLatestconfId makes getSwitchToLatestAlert return null for this
					// conference.
					mSP.edit().putInt("kLatestconfId", conference.getId()).apply();
					mSP.edit().putBoolean("kAnnouncementsLoaded", false).apply();
					// sync friends and chat msgs
					mSP.edit().putBoolean("kConnRequestsLoaded", false).apply();
					mSP.edit().putBoolean("kChatMessagesLoaded", false).apply();

					String deviceInfo = BaseActivity.getDeviceInfo();
					if (BaseActivity.conference != null) {
						Configuration.logAction("app start", "" + BaseActivity.conference.getId(), BaseActivity.conference.getName(), deviceInfo);
					}

					baseTips.show();
				} else { // switch failed
					confSwitchLoadingDialog.dismiss();
					showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				confSwitchLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
			}
		});

		
	}
	
	protected AlertDialog.Builder getSwitchToLatestAlert(final Context context, final Conference conferenceTemp) {
		
		// -9 is the default when no switch has been stored. When the candidate is the conference
		// last switched to, null is returned and nothing is shown.
		int lastestConfId = mSP.getInt("kLatestconfId", -9);
		if(conferenceTemp.getId() == lastestConfId){
			return null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(String.format(I18nUtil.getStr(BaseActivity.this, R.string.txt_Title_New_Event), conferenceTemp.getName()));
		builder.setMessage(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIP_Switch_Conference));

		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Configuration.markAllConferencesOld();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				switchConf(conferenceTemp);
				// Runs right after switchConf has started its asynchronous load, so the
				// conferences are marked old before that load finishes.
				Configuration.markAllConferencesOld();
			}
		});

        return builder;
	}
	
	protected AlertDialog.Builder getChooseAConferenceAlert(final Context context, final List<Conference> newConferences, final int listType) {
		// listType only changes the title and is passed on, so the OK button opens the conference
		// list of that type.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
		if(listType == Constants.NEW_CONFERENCE_LIST){
			builder.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_NewEventsFound), newConferences.size()));
            builder.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_PleaseChooseAnEvent)));
		}else{
			builder.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_EventsFound), newConferences.size()));
            builder.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_PleaseChooseAnEvent)));
		}
		
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.list_type", listType);
				intent.setClass(context, ConferenceListActivity.class);
				BaseActivity.this.startActivity(intent);
			}
		});

		return builder;
	}

	protected AlertDialog.Builder getSelectAConferenceAlert(final Context context, final List<Conference> newConferences, final int listType) {
		// Yes opens the conference list for listType; no marks all conferences old and closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_NewEventsFound), newConferences.size()));
		builder.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_DoYouWantToSwitch)));

		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Configuration.markAllConferencesOld();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.list_type", listType);
				intent.setClass(context, ConferenceListActivity.class);
				BaseActivity.this.startActivity(intent);
			}
		});

		return builder;
	}

	protected void sendDirectConnRequest(String event, int userIdTemp, String message) {
		// Only the "connect" event sends anything. The message is URL-encoded before it goes into
		// the POST parameters, and if encoding fails the raw text is sent. The callbacks found by
		// reflection call sendConnRequestCompleted or sendConnRequestFailed on this activity.
		try {
			message = URLEncoder.encode(message, "UTF-8");
		} catch (Exception ee) {
		}

		if ("connect".equals(event)) {
			// The conference id is concatenated into the format string, so String.format fills
			// only the %s, with the device info.
			String strUrl = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT + conference.getId() + "&%s", getDeviceInfo());
			try {
				ConfpalListenerWithMethod cl = new ConfpalListenerWithMethod(this, Constants.JSON_RESPONSE_OBJECT, "message", 
						SimpleResult.class, -1, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
				ConfpalParameters params = new ConfpalParameters();
				params.add("msg", message);
				params.add("fmuserid", user.getId());
				params.add("touserid", userIdTemp);
				
				// The recipient is looked up now so the completion callback can log its id.
				toUser = Configuration.findUserById(userIdTemp);
				
				AsyncRunner.request(Constants.RUNNING_ON_UI, strUrl, params, "POST", cl);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());
			}
		}
	}
	
	protected boolean getDirectContacted() {
		// True only when the intent flagged a direct contact and a user is logged in.
		boolean fromMsg = false;

		if (thisIntent != null) {

			fromMsg = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.directContacted", false);
			
		}

		if (fromMsg && user.getId() > 0) {

			return true;

		} else {

			return false;

		}
	}

	// export the user as a contact into the device address book
	protected void exportDirectly(int userIdTemp, String photoText) {
		// Adds one raw contact and its data rows in a single batch. Each data row refers back to
		// the raw contact insert by its index in ops, so all rows attach to the contact created in
		// the same batch. A failing batch is logged and reported, and the result dialog is
		// centered only on success.
		String resultText =  I18nUtil.getStr(BaseActivity.this, R.string.btn_done);
		boolean successful = true;
		User u = Configuration.findUserById(userIdTemp);
		if (u == null) {
			return;
		}

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				int rawContactID = 0;

				// The index of the raw contact operation in ops, 0 here, which
				// withValueBackReference uses.
				rawContactID = ops.size();
				// Null account type and name create a contact that belongs to no account.
				ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
				
				//add name
				ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, u.getFirstName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, u.getLastName()).build());

				//add note
				ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.CommonDataKinds.Note.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Note.NOTE, "Added at " + conference.getName())

						.build());

				// add Company
				ops.add(
						getOpsBuilder(rawContactID)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
							) 
							.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, u.getOrganization())
							.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, u.getTitle())
									.withValue(ContactsContract.Data.DATA2, 1)
									.build());

				// add a phone
				if (StringUtil.isNotEmpty(u.getPhone())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, u.getPhone())
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
				}

				//add cellphone
				if (StringUtil.isNotEmpty(u.getCellphone())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, u.getCellphone())
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
				}

				// add email
				if (StringUtil.isNotEmpty(u.getEmail1())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, u.getEmail1())
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
				}

				if (StringUtil.isNotEmpty(u.getEmail2())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, u.getEmail2())
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME).build());
				}

				//addr street city state zip country
				if (StringUtil.isNotEmpty(u.getAddrStreet1())) {

					// Both street lines are joined with ", " into one street value. The postal row
					// is added only when the first street line is set.
					String street =
							u.getAddrStreet1();
							
							
					if (StringUtil.isNotEmpty(u.getAddrStreet2())) {
						street += ", " + u.getAddrStreet2();
					}

					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street)
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, u.getAddrCity())
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, u.getAddrState())
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, u.getAddrZip())
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, u.getAddrCountry()).withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
				}

				//add business url
				if (StringUtil.isNotEmpty(u.getUrl())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Website.URL, u.getUrl())
							.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE).build());
				}
				
				//Website
               if (StringUtil.isNotEmpty(u.getLinkedin())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Website.URL, u.getLinkedin())
							.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE).build());
				}
                
              if (StringUtil.isNotEmpty(u.getFacebook())) {
					ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Website.URL, u.getFacebook())
							.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME).build());
				}
	
				// The photo is read from local storage at 120x150, the size loadUserIcon requests.
				// Any failure leaves out the photo row.
				Bitmap photoBitmap = null;
				try {
					photoBitmap = Utilities.setImageBitmapFromSDCard(null, photoText, 120, 150);
				} catch (Exception ex) {
				}

				if (photoBitmap != null) {
					 
					if (photoBitmap.getHeight() > 0) {
						try {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality argument of 100 has no effect.
							photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

							byte[] imageInByte = stream.toByteArray();
							ops.add(getOpsBuilder(rawContactID).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, imageInByte).build());
						} catch (Exception ex) {
							 
							Log.e(LOG_PREFIX_CONFPAL, "Export address booker, uid: " + u.getId() + ",photo ex:" + ex);
						}
					}
				}

				try {
					// The rows are inserted together in one batch, and an exception from the call
					// is logged and reported as a failed export.
					getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "Export address booker, uid: " + u.getId() + ",ex:" + e);
					successful = false;
					resultText =  I18nUtil.getStr(BaseActivity.this, R.string.txt_ExportContactFailed);
				}
		
		baseTips.setTitle(null);
		baseTips.setMessage(resultText);

		baseTipsCenter(successful);
	}

	private ContentProviderOperation.Builder getOpsBuilder(int rawContactID) {
		// Builds a data-row insert that points back at the raw contact.
		// Organization.RAW_CONTACT_ID is the shared Data column that every data kind uses.
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactID);
	}
	
	protected void sendToTwitter(final String info){
		// Queries the apps that accept plain-text ACTION_SEND and targets the first whose package
		// starts with the prefix checked below. With no match, a toast is shown instead of a
		// chooser.
		final Intent tweetIntent = new Intent();

		tweetIntent.putExtra(Intent.EXTRA_TEXT, info);
		tweetIntent.setAction(Intent.ACTION_SEND);
		tweetIntent.setType("text/plain");

		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean resolved = false;
		for(final ResolveInfo ri : lract){
			if(ri.activityInfo.packageName.startsWith("com.twitter.android")){
				tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				resolved = true;
				break;
			}
		}
		if(resolved){
			Configuration.logAction("share on twitter", "0", info, BaseActivity.getDeviceInfo());
			startActivity(tweetIntent);
		}else{
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TwitterAppNotFound), Toast.LENGTH_LONG).show();
		}
	}
	
	protected void sendToFacebook(String info){
		// The launch intent only tests whether the target package is installed; the plain text is
		// then sent directly to that package.
		PackageManager packageManager = getPackageManager();
	    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
	    
	    if(launchIntent != null){
	    	Intent intent = new Intent();
			intent.putExtra(android.content.Intent.EXTRA_TEXT, info);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage("com.facebook.katana");
			Configuration.logAction("share on facebook", "0", info, BaseActivity.getDeviceInfo());
			startActivity(intent);	        
	    }else{
	    	Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_FacebookAppNotFound), Toast.LENGTH_LONG).show();
	    }
	}

	public static Method sendConnRequestCompletedMethod() throws NoSuchMethodException {
		// Looked up lazily and cached. getDeclaredMethod needs the exact names and parameter
		// types, so renaming or retyping sendConnRequestCompleted or sendConnRequestFailed makes
		// the lookup throw NoSuchMethodException.
		if (sendConnRequestCompletedMethod != null)
			return sendConnRequestCompletedMethod;
		sendConnRequestCompletedMethod = BaseActivity.class.getDeclaredMethod("sendConnRequestCompleted", new Class[] { Object.class });
		return sendConnRequestCompletedMethod;
	}

	public static Method sendConnRequestFailedMethod() throws NoSuchMethodException {
		if (sendConnRequestFailedMethod != null)
			return sendConnRequestFailedMethod;
		sendConnRequestFailedMethod = BaseActivity.class.getDeclaredMethod("sendConnRequestFailed", ConfpalException.class);
		return sendConnRequestFailedMethod;
	}
	
	public void sendConnRequestCompleted(Object o) {
		// A null result or a null message counts as failure. For a logged-in user, contacts and
		// requests are reloaded, and an OK button that finishes the screen is installed on the
		// shared tips builder.
		SimpleResult result = (SimpleResult) o;
		if (result == null || result.getMessage() == null) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BusinessCardSentFailed));
			baseTips.setTitle("");
			baseTips.show();
		} else {
			if (user.getId() > 0) {	
				DataLoader.sloadContact(user.getId(), null, null);
				DataLoader.sloadConnRequest(user.getId(), null, null);

				baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						dialog.dismiss();
					}
				});

				baseTips.setMessage(result.getMessage());
				baseTips.setTitle("");
				baseTips.show();
			}
			
			// A result code of 2 is logged as an accepted request from fromUserId; any other
			// result is logged as sent to toUser.
			if (result.getResult() == 2) { // accept
				Configuration.logAction("conn request accepted", "" + fromUserId, getDeviceInfo());
				Configuration.activityLogAction("connection", fromUserId);
				Configuration.activityLogAction("connection", fromUserId, user.getId());
			} else { // sent
				Configuration.logAction("conn request sent", "" + toUser.getId(), getDeviceInfo());
			}
		}
	}

	public void sendConnRequestFailed(ConfpalException exception) {
		// A failure logs the exception and shows the same "sent failed" message as a null result.
		Log.e(LOG_PREFIX_CONFPAL, "sendConnRequestFailed: " + exception.getMessage());
		baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BusinessCardSentFailed));
		baseTips.setTitle("");
		baseTips.show();
	}
	
	public static Drawable changeDrawableColor(Context context, int resId, int color){
		// mutate() gives this drawable its own state, so the tint does not change other uses of
		// the same resource. SRC_IN keeps the icon's shape and replaces its colors with the given
		// one.
		Drawable newDrawable = ContextCompat.getDrawable(context, resId);
		newDrawable = newDrawable.mutate();
		newDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		
		return newDrawable;
	}
	
	public static void resetDeviceInfoMap(){
		// Makes getDeviceInfoMap rebuild the map on its next call.
		deviceInfoMap = null;
	}
}

/*
 * Signs a user in for the current conference and then continues wherever the caller left off.
 * onCreate fills the form from the intent or the saved name file and shows the config-gated
 * buttons. loginClick posts the credentials through AsyncRunner; the reply comes back to
 * loginCompleted or loginFailed, which the listener is given as Method objects looked up by name
 * and cached in static fields. loginCompleted stores the user and ticket, writes the login files
 * and registers for push. It then opens the forced password change, or loads the conference data
 * when the whole app needs a login, and finally hands off to redirectAfterLogin. The login-help
 * and forgot-password requests follow the same callback pattern and share requestFailed for
 * errors.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.FacebookUser;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.lang.reflect.Method;

import facebook.FacebookSignIn;

/**
 * Logs in with an e-mail address or registration id and a password, keeps the login files for the
 * next start's auto-login, and then resumes what the "redirect" extra (a Constants.REDIRECT_*
 * value, or the appRequireLogin / attendeeRequireLogin config key) says was interrupted, with the
 * extras the caller passed along. Without a known redirect the home screen is shown. New users
 * may create an account here, by e-mail or through Facebook (config supportFacebookLogin).
 */
public class LoginActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "LoginActivity";

	public static final String EXTRA_REDIRECT = "com.solnovik.confpal.c.activity.redirect";
	public static final String EXTRA_USERNAME = "com.solnovik.confpal.c.activity.username";
	public static final String EXTRA_FORCE_CHANGE_PASSWORD = "com.solnovik.confpal.constants.ForceChangePassword";

	/**
	 * Lazily filled caches of the callback Methods, shared by every LoginActivity instance, so
	 * each name is looked up at most once per process after the first successful lookup.
	 */
	private static Method loginCompletedMethod = null;
	private static Method loginFailedMethod = null;
	private static Method sendPasswordCompletedMethod = null;
	private static Method loginHelpCompletedMethod = null;
	private static Method requestFailedMethod = null;

	private EditText loginNameET = null;
	private EditText passwordET = null;

	/**
	 * Taken from the intent in onCreate and read by redirectAfterLogin and onBackPressed; null or
	 * an unknown value ends on the home screen.
	 */
	private String redirect = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.login, -1);

		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.menu_login));
		}

		// Runs before any button is wired, and every request below sends conference.getId().
		loadLocalConference();

		redirect = thisIntent.getStringExtra(EXTRA_REDIRECT);

		// The organiser may word the login field and add an instruction above it.
		String instruction = Configuration.findStringConfigByKey(Constants.S_LOGIN_INSTRUCTION);
		if (instruction != null) {
			TextView instructionTV = (TextView) findViewById(R.id.loginInstructionTV);
			instructionTV.setText(instruction);
			instructionTV.setVisibility(View.VISIBLE);
		}

		loginNameET = (EditText) findViewById(R.id.loginNameET);
		passwordET = (EditText) findViewById(R.id.loginPasswordET);

		String prompt = Configuration.findStringConfigByKey(Constants.S_LOGIN_PROMPT);
		if (prompt != null) {
			loginNameET.setHint(prompt);
		}

		// The name comes from sign-up ("user exists") or from the last login.
		String userName = thisIntent.getStringExtra(EXTRA_USERNAME);
		// An EXTRA_USERNAME passed by the caller wins over the remembered name; the file is only
		// read when the extra is null or empty, and nothing is filled in when both are empty.
		if (StringUtil.isEmpty(userName)) {
			userName = Utilities.readLineFromFile(this, Constants.LOGIN_USER_NAME_FILENAME);
		}
		if (StringUtil.isNotEmpty(userName)) {
			loginNameET.setText(userName);
		}

		Button loginButton = (Button) findViewById(R.id.loginSubmitBtn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginClick();
			}
		});

		// Each optional control is made visible and given a listener only when its config flag is
		// true; with the flag off it keeps the layout's visibility and does nothing.
		if (Configuration.findBoolConfigByKey(Constants.S_SUPPORT_CREATE_ACCOUNT)) {
			Button createAccountButton = (Button) findViewById(R.id.loginCreateAccountBtn);
			createAccountButton.setVisibility(View.VISIBLE);
			createAccountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, CreateAccountActivity.class);
					startActivity(intent);
				}
			});
		}

		if (Configuration.findBoolConfigByKey(Constants.S_SUPPORT_FACEBOOK_LOGIN)) {
			Button facebookButton = (Button) findViewById(R.id.loginFacebookBtn);
			facebookButton.setVisibility(View.VISIBLE);
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					facebookClick();
				}
			});
		}

		if (Configuration.findBoolConfigByKey(Constants.S_SUPPORT_LOGIN_HELP)) {
			findViewById(R.id.loginHelpLL).setVisibility(View.VISIBLE);
			findViewById(R.id.loginHelpBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginHelpClick();
				}
			});
			findViewById(R.id.loginForgotPasswordBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forgotPasswordClick();
				}
			});
		}
	}

	/**
	 * Signs in with Facebook; its profile opens CreateAccountActivity's Facebook sign-up.
	 */
	private void facebookClick() {
		// The account's fields are copied one-to-one into a FacebookUser. No session, ticket or
		// login file is written here, so the account step decides what follows.
		FacebookSignIn.signIn(this, new FacebookSignIn.SignInListener() {
			@Override
			public void onSignedIn(FacebookSignIn.Account account) {
				FacebookUser facebookUser = new FacebookUser();
				facebookUser.setFbUserId(account.id);
				facebookUser.setFirstName(account.firstName);
				facebookUser.setLastName(account.lastName);
				facebookUser.setEmail(account.email);
				facebookUser.setPictureUrl(account.pictureUrl);
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.facebookuser", facebookUser);
				intent.setClass(LoginActivity.this, CreateAccountActivity.class);
				startActivity(intent);
			}

			@Override
			public void onSignInFailed(String message) {
				showSimpleDialog(message);
			}
		});
	}

	@Override
	protected void registerShakerListener() {
		// shake detection is not used here
	}

	@Override
	protected void removeShakerListener() {
		// shake detection is not used here
	}

	/**
	 * An empty field stays on the screen with a message; otherwise the login goes to the server.
	 */
	private void loginClick() {
		// Both values are trimmed, so a password of only spaces counts as empty, and "  pw " is
		// sent as "pw".
		String loginName = StringUtil.getTextStringTrim(loginNameET);
		String password = StringUtil.getTextStringTrim(passwordET);

		if (StringUtil.isEmpty(loginName)) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_InputLoginName));
			return;
		}
		if (StringUtil.isEmpty(password)) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_InputLoginPassword));
			return;
		}

		hiddeIME(passwordET);

		try {
			ConfpalParameters params = new ConfpalParameters();
			// Whatever was typed in the name field is sent under the "email" key.
			params.add("email", loginName);
			params.add("password", password);
			params.add("confid", conference.getId());

			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();

			// The callback lookups run while the listener is built, after the dialog is shown; a
			// NoSuchMethodException from them lands in the catch below and is only logged.
			AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_LOGIN, params, Constants.HTTPMETHOD_POST,
					new ConfpalListenerWithMethod<LoginResult>(this, Constants.JSON_RESPONSE_LOGIN_RESULT, null,
							LoginResult.class, -1, loginCompletedMethod(), loginFailedMethod()));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "login exception: " + e.getMessage());
		}
	}

	/**
	 * getDeclaredMethod finds the private loginCompleted(Object) by name and parameter type, so
	 * renaming that method or changing its parameter makes this throw NoSuchMethodException.
	 */
	public static Method loginCompletedMethod() throws NoSuchMethodException {
		if (loginCompletedMethod != null) {
			return loginCompletedMethod;
		}
		loginCompletedMethod = LoginActivity.class.getDeclaredMethod("loginCompleted", Object.class);
		return loginCompletedMethod;
	}

	public static Method loginFailedMethod() throws NoSuchMethodException {
		if (loginFailedMethod != null) {
			return loginFailedMethod;
		}
		loginFailedMethod = LoginActivity.class.getDeclaredMethod("loginFailed", ConfpalException.class);
		return loginFailedMethod;
	}

	/**
	 * A reply without a user (result 0: wrong name or password) shows the server's message and
	 * stays. Otherwise the user becomes the current one, the login files are written for the next
	 * start's auto-login and the push token is registered for the user; a forced password change
	 * comes first, else the interrupted action resumes.
	 */
	private void loginCompleted(Object result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		// Failure is any of: no reply, result below 1, no user, or a user id below 1. For example,
		// result 1 with user id 0 still counts as a failed login and leaves the screen unchanged.
		LoginResult loginResult = (LoginResult) result;
		User loginUser = loginResult == null ? null : loginResult.getUser();

		if (loginResult == null || loginResult.getResult() < 1 || loginUser == null || loginUser.getId() < 1) {
			if (loginResult != null && StringUtil.isNotEmpty(loginResult.getMessage())) {
				showSimpleDialog(loginResult.getMessage());
			} else {
				showSimpleDialog(I18nUtil.getStr(this, R.string.txt_LoginFailed));
			}
			return;
		}

		// The trimmed field text is what gets saved as the remembered name that onCreate reads
		// back on the next start.
		String loginName = StringUtil.getTextStringTrim(loginNameET);

		Configuration.updateOneUser(loginUser);
		// user and ticket are the shared fields that syncUserData, redirectAfterLogin and
		// checkInOrRsvp read afterwards, so they must be set before any of those runs.
		user = loginUser;
		ticket = loginResult.getTicket();

		try {
			// All four writes share one try, so an IOException on one skips the writes after it.
			// The error is only logged and the login still goes on. The id is written as text,
			// e.g. 42 becomes "42".
			Utilities.writeLineToFile(this, Constants.LOGIN_USER_NAME_FILENAME, loginName);
			Utilities.writeLineToFile(this, Constants.LOGIN_AUTO_LOGIN_FILENAME, "true#");
			Utilities.writeLineToFile(this, Constants.LOGIN_TICKET_FILENAME, ticket);
			Utilities.writeLineToFile(this, Constants.LOGIN_USER_ID_FILENAME, "" + user.getId());
		} catch (IOException e) {
			Log.e(LOG_PREFIX_CONFPAL, "writing the login files failed: " + e.getMessage());
		}

		Configuration.logAction(Constants.LOG_LOGIN, "" + user.getId(), getDeviceInfo());

		// send the registration to the server for receiving notifications as this user
		MyFirebaseMessagingService.sendRegistrationToServer(getApplicationContext(), "update");

		final boolean appRequireLogin = Configuration.findBoolConfigByKey(Constants.S_APP_REQUIRE_LOGIN_KEY);

		// A forced change takes priority over any redirect. The redirect and its extras are not
		// passed on, and finish() keeps this screen out of the back stack.
		if (loginResult.getForceChangePwd() > 0) {
			// ChangePasswordActivity loads the data (appRequireLogin) and goes home after the change.
			if (!appRequireLogin) {
				syncUserData();
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_FORCE_CHANGE_PASSWORD, true);
			intent.setClass(this, ChangePasswordActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		if (appRequireLogin) {
			// the conference data may be for logged-in users only: load it now
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
			// Success and error both dismiss, sync and redirect, so a failed load still lets the
			// user in; only the conference data may be missing.
			DataLoader.sload(getEdition(), new Response.Listener<Conference>() {
				@Override
				public void onResponse(Conference response) {
					loadingDialog.dismiss();
					syncUserData();
					redirectAfterLogin();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingDialog.dismiss();
					syncUserData();
					redirectAfterLogin();
				}
			});
		} else {
			syncUserData();
			redirectAfterLogin();
		}
	}

	private void loginFailed(ConfpalException e) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Log.e(LOG_PREFIX_CONFPAL, "loginFailed: " + e.getMessage());
		// An exception without a message is reported as a network problem.
		showSimpleDialog(StringUtil.isNotEmpty(e.getMessage()) ? e.getMessage() : I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
	}

	/**
	 * Fetches the user's favorites and notes kept on the server.
	 */
	private void syncUserData() {
		// Depends on user having been set by loginCompleted; it is only called after that
		// assignment.
		DataLoader.syncFavorites(user.getId());
		DataLoader.syncNotes(user.getId());
	}

	/**
	 * Continues the interrupted action: the screen named by the redirect opens with the extras the
	 * caller passed (CLEAR_TOP, so a caller still below is rebuilt for the logged-in user).
	 */
	private void redirectAfterLogin() {
		// For a caller that started this screen for a result: RESULT_OK tells it the login
		// succeeded, and no new screen is opened.
		if (Constants.REDIRECT_JUST_FINISH_LOGIN.equals(redirect)) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		if (Constants.REDIRECT_CHECK_OR_RSVP.equals(redirect)) {
			// A missing pref_value gives 0. With 0, (pref & 0) is 0, pref += 0 leaves it
			// unchanged, and the unchanged value is still sent.
			checkInOrRsvp(thisIntent.getIntExtra("com.solnovik.confpal.c.activity.pref_value", 0));
			return;
		}

		// Every extra from the caller is carried over except the redirect itself, so the target
		// screen gets its ids back without seeing a redirect. CLEAR_TOP replaces an existing copy
		// of the target in the task.
		Intent intent = new Intent();
		intent.putExtras(thisIntent);
		intent.removeExtra(EXTRA_REDIRECT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The config key string itself serves as a redirect value here, alongside the REDIRECT_*
		// constants.
		if (Constants.S_ATTENDEE_REQUIRE_LOGIN_KEY.equals(redirect)) {
			intent.setClass(this, AttendeeGroupActivity.class);
		} else if (Constants.REDIRECT_SHAKER_LOGIN.equals(redirect)) {
			intent.setClass(this, ShakerListActivity.class);
		} else if (Constants.REDIRECT_ATTENDEE_DETAIL.equals(redirect) || Constants.REDIRECT_CHAT_WITH_ATTENDEE.equals(redirect)) {
			intent.setClass(this, AttendeeDetailActivity.class);
		} else if (Constants.REDIRECT_NOTE.equals(redirect)) {
			// the note belongs to the user who just logged in
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.setClass(this, NoteActivity.class);
		} else if (Constants.REDIRECT_CONTACT.equals(redirect)) {
			intent.setClass(this, BizCardActivity.class);
		} else if (Constants.REDIRECT_CONTACT_LIST.equals(redirect)) {
			intent.setClass(this, ContactListActivity.class);
		} else if (Constants.REDIRECT_JOIN_GROUP.equals(redirect)) {
			// back to the member group's list, where the user can now join
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_MEMBER_GROUPS);
			intent.putExtra(PARAM_TITLE, thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_name"));
			intent.setClass(this, AttendeeListActivity.class);
		} else if (Constants.REDIRECT_CHAT_LIST.equals(redirect)) {
			intent.setClass(this, ChatListActivity.class);
		} else if (Constants.REDIRECT_EXHIBITOR_DETAIL.equals(redirect)) {
			intent.setClass(this, ExhibitorDetailActivity.class);
		} else if (Constants.REDIRECT_EXHIBITOR_MEETING.equals(redirect) || Constants.REDIRECT_MEETING_LOGIN.equals(redirect)) {
			intent.setClass(this, MyMeetingActivity.class);
		} else if (Constants.REDIRECT_SURVEY.equals(redirect)) {
			// the user's own scorecard, so earlier answers carry over
			Scorecard scorecard = new Scorecard();
			scorecard.setSurveyId(thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_id", 0));
			scorecard.setUserId(user.getId());
			scorecard.setObjectId(thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_obj_id", 0));
			scorecard.setObjectType(thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_obj_type", 0));
			// A stored scorecard with the same survey, user and object replaces the freshly built
			// one. Otherwise the new one starts with only those four fields set.
			Scorecard existedCard = DataLoader.findScorecard(scorecard);
			if (existedCard != null) {
				scorecard = existedCard;
			}
			intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
			intent.putExtra(PARAM_TITLE, thisIntent.getStringExtra("com.solnovik.confpal.c.activity.survey_title"));
			intent.setClass(this, SurveyPageActivity.class);
		} else if (Constants.REDIRECT_LEADERBOARD.equals(redirect)) {
			intent.setClass(this, LeaderboardListActivity.class);
		} else if (Constants.REDIRECT_QRCODE_SCANNER.equals(redirect)) {
			// the scanner checks the user id it is given
			intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
			intent.setClass(this, QRCodeCaptureActivity.class);
		} else if (Constants.REDIRECT_DOWNLOAD_SLIDES_FROM_SESSION.equals(redirect) || Constants.REDIRECT_PROGRAM_DETAIL.equals(redirect)) {
			intent.setClass(this, ProgramDetailActivity.class);
		} else if (Constants.REDIRECT_DOWNLAOD_SLIDES_FROM_PRESENTATION.equals(redirect)) {
			intent.setClass(this, ProgramDetailPresentationWebActivity.class);
		} else if (Constants.REDIRECT_QUESTION_BOARD.equals(redirect)) {
			intent.setClass(this, QuestionBoardActivity.class);
		} else if (Constants.REDIRECT_MY_INFO.equals(redirect)) {
			intent.setClass(this, MyActivity.class);
		} else if (Constants.REDIRECT_PROFILE.equals(redirect)) {
			intent.setClass(this, ProfileActivity.class);
		} else {
			// appRequireLogin, redirectHomePage, or no redirect: home, rebuilt for the user
			intent.setClass(this, HomeActivity.class);
		}

		// Every branch that reaches here opens its screen and finishes this one, so Back from the
		// target does not return to the login form.
		startActivity(intent);
		finish();
	}

	/**
	 * Adds the check-in (256) or RSVP (512) bit to the user's preferences and sends them, as the
	 * home screen does for a logged-in user, then shows the home screen.
	 */
	private void checkInOrRsvp(final int prefValue) {
		// Without an attendee record nothing is sent and no dialog appears; the user goes straight
		// home.
		Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
		if (attendee == null) {
			goHome();
			return;
		}

		// The preference value is a set of bit flags; prefValue is added only when its bit is
		// clear, so adding works like OR. For example, pref 512 with prefValue 256 becomes 768,
		// while pref 768 stays 768 and logs no check-in.
		int pref = attendee.getDirectoryOptout();
		if ((pref & prefValue) == 0) {
			pref += prefValue;
			if (prefValue == Constants.AS_CHECKED_IN) {
				Configuration.activityLogAction("confcheckin", conference.getId());
			}
		}
		// Sent whether or not the bit was already set.
		DataLoader.sSendUserPreference(conference.getId(), attendee.getAttendeeId(), user.getId(), pref);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(prefValue == Constants.AS_CHECKED_IN ? Configuration.findStringConfigByKey(Constants.S_CHECKEDIN_SETTING_LABEL)
				: Configuration.findStringConfigByKey(Constants.S_RSVP_SETTING_LABEL));
		builder.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
		// Not cancelable, so the OK button is the only way out and always leads home.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goHome();
			}
		});
		builder.show();
	}

	/**
	 * Unlike redirectAfterLogin, no caller extras are passed on.
	 */
	private void goHome() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the server's login help text.
	 */
	private void loginHelpClick() {
		try {
			// A GET with confid in the query string and no body. The listener is given the
			// "message" key, and loginHelpCompleted casts its result to a String.
			AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_LOGIN_HELP + "confid=" + conference.getId(), null,
					Constants.HTTPMETHOD_GET, new ConfpalListenerWithMethod<SimpleMessage>(this, Constants.JSON_RESPONSE_STRING,
							"message", SimpleMessage.class, -1, loginHelpCompletedMethod(), requestFailedMethod()));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "loginHelp exception: " + e.getMessage());
		}
	}

	/**
	 * After a confirmation, asks the server to send a new password to the e-mail address entered.
	 */
	private void forgotPasswordClick() {
		final String email = StringUtil.getTextStringTrim(loginNameET);
		// Only a valid e-mail format passes, so a name that is not an e-mail address cannot ask
		// for a new password.
		if (!StringUtil.isValidEmail(email)) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_EnterValidEmail));
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		// The entered address is put into the localized confirmation text, and the request is only
		// sent from the OK button.
		builder.setMessage(String.format(I18nUtil.getStr(this, R.string.txt_SendNewPasswordTo), email));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					ConfpalParameters params = new ConfpalParameters();
					params.add("email", email);
					params.add("confid", conference.getId());
					AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_SEND_PASSWORD, params, Constants.HTTPMETHOD_POST,
							new ConfpalListenerWithMethod<SimpleResult>(LoginActivity.this, Constants.JSON_RESPONSE_OBJECT, null,
									SimpleResult.class, -1, sendPasswordCompletedMethod(), requestFailedMethod()));
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "sendPassword exception: " + e.getMessage());
				}
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static Method loginHelpCompletedMethod() throws NoSuchMethodException {
		if (loginHelpCompletedMethod != null) {
			return loginHelpCompletedMethod;
		}
		loginHelpCompletedMethod = LoginActivity.class.getDeclaredMethod("loginHelpCompleted", Object.class);
		return loginHelpCompletedMethod;
	}

	public static Method sendPasswordCompletedMethod() throws NoSuchMethodException {
		if (sendPasswordCompletedMethod != null) {
			return sendPasswordCompletedMethod;
		}
		sendPasswordCompletedMethod = LoginActivity.class.getDeclaredMethod("sendPasswordCompleted", Object.class);
		return sendPasswordCompletedMethod;
	}

	/**
	 * Shared by the help and send-password requests; a failed login goes to loginFailed instead.
	 */
	public static Method requestFailedMethod() throws NoSuchMethodException {
		if (requestFailedMethod != null) {
			return requestFailedMethod;
		}
		requestFailedMethod = LoginActivity.class.getDeclaredMethod("requestFailed", ConfpalException.class);
		return requestFailedMethod;
	}

	private void loginHelpCompleted(Object result) {
		String help = (String) result;
		// A null or empty help text falls back to the generic "unsuccessful" message.
		showSimpleDialog(StringUtil.isNotEmpty(help) ? help : I18nUtil.getStr(this, R.string.txt_TIPS_UNSUCCESSFUL));
	}

	/**
	 * The server answers with a result (1 = sent) and a message saying what happened.
	 */
	private void sendPasswordCompleted(Object result) {
		SimpleResult simpleResult = (SimpleResult) result;
		// The server's message is shown whatever the result code is; only a missing reply or empty
		// message gives the generic text.
		if (simpleResult != null && StringUtil.isNotEmpty(simpleResult.getMessage())) {
			showSimpleDialog(simpleResult.getMessage());
		} else {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_TIPS_UNSUCCESSFUL));
		}
	}

	/**
	 * No loading dialog is dismissed here, because the help and send-password requests never show
	 * one.
	 */
	private void requestFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "requestFailed: " + e.getMessage());
		showSimpleDialog(StringUtil.isNotEmpty(e.getMessage()) ? e.getMessage() : I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_close) {
			// Close goes through onBackPressed so that the require-login rule below also applies
			// to it.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * When the whole app needs a login, leaving this screen leaves the app instead of showing the
	 * home screen anonymously.
	 */
	@Override
	public void onBackPressed() {
		// moveTaskToBack(true) sends the whole task to the background without finishing this
		// screen. Coming back to the app therefore still shows the login form.
		if (Constants.S_APP_REQUIRE_LOGIN_KEY.equals(redirect)) {
			moveTaskToBack(true);
			return;
		}
		super.onBackPressed();
	}
}

/*
 * Sets a new password for the current user: the two entries are checked for emptiness and
 * equality, then posted to the server with the user id and conference id. The reply comes back by
 * reflection: submitClick builds a listener with the Method handles of changePasswordCompleted and
 * changePasswordFailed, which are cached in static fields. Local checks and both callbacks all
 * report through one shared dialog builder, whose OK handler acts only after passwordChanged is
 * set. After a forced change, OK leads to home; when the app requires a login, conference data is
 * reloaded and user lists are synced first. Otherwise OK just closes the screen.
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
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;

public class ChangePasswordActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ChangePasswordActivity";

	/**
	 * Static and overwritten from the intent extra in every onCreate, so the value from the most
	 * recently created instance is the one the OK handler reads.
	 */
	private static boolean forcePasswordChange;

	private EditText passwordTxt = null;
	private EditText passwordTxt2 = null;
	private View loginLayout = null;
	private Button submitButton = null;

	/**
	 * One builder serves every message on this screen: each caller sets the message just before
	 * show. The positive button is attached once in onCreate, so the same handler runs after
	 * validation errors, failures and success alike.
	 */
	private AlertDialog.Builder showRightorNot;

	/** Set once the server has changed the password; until then OK only closes the message. */
	private boolean passwordChanged = false;

	/**
	 * Reflective handles looked up lazily by the static accessors below and then kept for the life
	 * of the class.
	 */
	private static Method changePasswordCompletedMethod = null;
	private static Method changePasswordFailedMethod = null;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		super.initialize(icicle, R.layout.change_password, -1);

		if (actionBar != null) {
			
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_ChangePassword));
		}

		// a forced password change shows its own prompt
		forcePasswordChange = getIntent().getBooleanExtra("com.solnovik.confpal.constants.ForceChangePassword", false);
		// The extra defaults to false when absent, so a normal entry keeps the layout's own prompt
		// text.
		if (forcePasswordChange){
			TextView prompt=(TextView) findViewById(R.id.promptText);
			prompt.setText(I18nUtil.getStr(this, R.string.txt_forceChangePassword));
		}
		this.passwordTxt = (EditText) this.findViewById(R.id.newPasswordET);
		this.passwordTxt2 = (EditText) this.findViewById(R.id.newPasswordET2);
		this.passwordTxt.clearFocus();
		this.passwordTxt2.clearFocus();

		this.submitButton = (Button) this.findViewById(R.id.newPasswordSubmit);
		this.submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				submitClick();
			}
		});

		this.showRightorNot = new AlertDialog.Builder(this);
		this.showRightorNot.setTitle(null);
		this.showRightorNot.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Without this return, dismissing an error message such as a mismatch would close
				// the screen or navigate home.
				if (!passwordChanged) {
					return;
				}
				
            	final Intent intent = getIntent();
            	// After a forced change home opens (when the app requires a login, once the
            	// conference data is loaded); otherwise OK closes the screen.
            	if(forcePasswordChange){
	                // load the conference data now
	                if (Configuration.findBoolConfigByKey("appRequireLogin")) {
	            		// The loading dialog stays up while sload runs and is dismissed in each of
	            		// the three outcomes: a conference, a null result, or a request error.
	            		loadingDialog=getNewLoadingDialog();
		        		loadingDialog.show();
	                	Log.d(LOG_PREFIX_CONFPAL, "sload called from SyncDataTask");
	                	DataLoader.sload(getEdition(), new Response.Listener<Conference>() {
							@Override
							public void onResponse(final Conference conference) {								
								// These syncs run before the null check, so they are issued even
								// when no conference came back; user here is the updated user
								// stored by changePasswordCompleted.
								DataLoader.syncFavorites(user.getId());
								DataLoader.syncNotePeople(user.getId());
								DataLoader.syncNoteSession(user.getId());
								DataLoader.syncNoteExhibitor(user.getId());
								// Home opens only for a non-null conference; a null result or a
								// request error says there is no network.
								if(conference!=null) {
									loadingDialog.dismiss();
									/**
					                 * send the registration to the server for
					                 * receiving notifications
					                 */
					                MyFirebaseMessagingService.sendRegistrationToServer(getApplicationContext(),"update");
									
									Intent intent = new Intent();
									// With CLEAR_TOP, an existing HomeActivity in the task has the
									// activities above it removed, so back does not return to this
									// screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// go back to home
									intent.setClass(ChangePasswordActivity.this , HomeActivity.class);
									startActivity(intent);
									Log.d(LOG_PREFIX_CONFPAL, "sload finished from SyncDataTask");
									ChangePasswordActivity.this.finish();
								} else {
									loadingDialog.dismiss();
									showSimpleDialog(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_TIPS_NO_NETWORK));
								}
								
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(final VolleyError volleyError) {
								loadingDialog.dismiss();
								showSimpleDialog(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_TIPS_NO_NETWORK));
							}
						});
	                } else {
	                	// the data needs no reload: home, rebuilt for the user
	                	Intent home = new Intent(ChangePasswordActivity.this, HomeActivity.class);
	                	home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                	startActivity(home);
	                	finish();
	                }
            		
            	}else{
                    finish();
            	}
				
			}
		});
		this.showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_ChangePasswordFailed));

	}

	@Override
	protected void removeShakerListener() {
		// shake detection is not used here
	}

	@Override
	protected void registerShakerListener() {
		// shake detection is not used here
	}

	/**
	 * called when the submit button is clicked.
	 */
	private void submitClick() {
		
		// Both entries are read the same way, so the equality check below compares exactly the
		// value that is sent.
		String password=StringUtil.getTextStringTrim(passwordTxt);
		String password2=StringUtil.getTextStringTrim(passwordTxt2);
		if (StringUtil.isEmpty(password)) {
			showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_InputNewPassword));
			showRightorNot.show();
			return;
		}

		// Only the first entry is sent; the second exists for this check. An empty second entry
		// with a non-empty first one fails here as a mismatch.
		if (!password.equals(password2)) {
			showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_NewPasswordsDontMatch));
			showRightorNot.show();
			return;
		}

		// start async tasks
		try {
			
			// The listener is given the JSON key "user", the User class and the two cached Method
			// handles, which is how the private callbacks below are reached.
			ConfpalListenerWithMethod<User> listener = new ConfpalListenerWithMethod<User>(this,
					Constants.JSON_RESPONSE_ONE_OBJECT, "user", User.class, Constants.TS_ID_USER, changePasswordCompletedMethod(),
					changePasswordFailedMethod());
			
			// The user id is formatted into the query, e.g. user 42 gives the change-password
			// prefix followed by "userid=42".
			String url = String.format(Constants.URL_PREFIX_CHANGE_PWD + "userid=%d", user.getId());
			ConfpalParameters params = new ConfpalParameters();
			params.add("password", password);
			params.add("confid", conference.getId());
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
		} catch (Exception e) {
			String msg = "changePassword exception: " + e.getMessage();
			Log.e(LOG_PREFIX_CONFPAL, msg);
		}

	}

	/**
	 * getDeclaredMethod needs the exact name and a single Object parameter, so renaming
	 * changePasswordCompleted or changing its parameter type makes this throw.
	 */
	public static Method changePasswordCompletedMethod() throws NoSuchMethodException {
		if (changePasswordCompletedMethod != null) {
			return changePasswordCompletedMethod;
		}
		changePasswordCompletedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordCompleted", Object.class);
		return changePasswordCompletedMethod;
	}

	public static Method changePasswordFailedMethod() throws NoSuchMethodException {
		if (changePasswordFailedMethod != null) {
			return changePasswordFailedMethod;
		}
		// The parameter type must match ConfpalException exactly for the lookup to succeed.
		changePasswordFailedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordFailed", ConfpalException.class);
		return changePasswordFailedMethod;
	}

	/**
	 * The parameter is Object because the reflective lookup asks for Object.class; the value is
	 * cast back to User.
	 */
	private void changePasswordCompleted(final Object result) {
		final User changedUser = (User) result;

		// no user returned
		if (changedUser == null) {
			this.showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_ChangePasswordFailed));
			this.showRightorNot.show();
			return;
		}
		int id=changedUser.getId();
		// Only a positive id counts as success; 0 or a negative id shows the invalid-user message
		// and leaves passwordChanged false, so OK just closes the dialog.
		if (id > 0) {
			// The stored copy and the activity's user are both replaced, so the syncs in the OK
			// handler use the updated user.
			Configuration.updateOneUser(changedUser);
			user = changedUser;
			// Set before show, so the OK handler already sees true when the user confirms.
			passwordChanged = true;
			// log the action
			Configuration.logAction("pwd changed", "" + user.getId(), getDeviceInfo());
			this.showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_ChangePasswordSucceeded));
			this.showRightorNot.show();
		} else {
			this.showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_InvalidUser));
			this.showRightorNot.show();
		}

	}

	private void changePasswordFailed(final ConfpalException e) {
		// passwordChanged is not touched, so after an earlier success OK still navigates,
		// otherwise it only dismisses.
		Log.e(LOG_PREFIX_CONFPAL, "changePasswordFailed:" + e.getMessage());
		this.showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_ChangePasswordFailed));
		this.showRightorNot.show();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.changepwd_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_close) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

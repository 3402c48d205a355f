/*
 * Drives account sign-up for the current conference: two rounds for ordinary users, and one round
 * for users whose Facebook details arrive in the launching intent. The create button validates the
 * form in sendCodeAction and posts names, email and password without a code. A SIGNUP_SUCCESS
 * reply then locks the form and shows the code and resend rows, and the submit button posts email,
 * password and code through createAccountAction. Both paths share createAccountIn, whose
 * asynchronous reply is routed by reflection to createAccountCompleted or createAccountFailed. The
 * isVerifying flag tells createAccountCompleted which round a reply belongs to, and emailStr
 * carries the address into the login hand-off.
 */
package com.solnovik.confpal.c.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.FacebookUser;
import com.solnovik.confpal.c.model.LoginResult;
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

public class CreateAccountActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "CreateAccountActivity";

	/**
	 * Result codes compared with LoginResult.getResult() in createAccountCompleted; any other
	 * value falls through to the generic failure branch.
	 */
	private final static int SIGNUP_DENY = 0;
	private final static int SIGNUP_INVALID = -1;
	private final static int SIGNUP_SUCCESS = 1;
	private final static int SIGNUP_PENDING_USER_SELECTION = 2;

	/**
	 * Reflected callback handles, looked up once by the two static accessors below and then shared
	 * by every instance.
	 */
	private static Method createAccountCompletedMethod;
	private static Method createAccountFailedMethod;

	private EditText firstName;
	private EditText lastName;
	private EditText email1;
	private EditText email2;
	private EditText password1;
	private EditText password2;
	private EditText code;

	private Button createAccountButton;
	private Button createAccountSubmitButton;
	private Button createAccountResendButton;

	/**
	 * Last email sent, kept so the user-exists and pending-selection dialogs can prefill the login
	 * screen with it.
	 */
	private String emailStr;
	private String passwordStr;

	/**
	 * True only after the submit button is pressed; the create and resend buttons clear it, so a
	 * success reply is read as the code step rather than as a finished account.
	 */
	private boolean isVerifying = false;

	private FacebookUser facebookUser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		super.initialize(savedInstanceState, R.layout.create_account_edit, -1);

		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_CreateAnAccount));
		}

		if (thisIntent != null) {
			// Non-null only when the caller passed Facebook details; null selects the ordinary
			// email sign-up flow everywhere below.
			facebookUser = (FacebookUser) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.facebookuser");
		}
		
		firstName = (EditText) this.findViewById(R.id.createAccountFirstName);
		lastName = (EditText) this.findViewById(R.id.createAccountLastName);
		email1 = (EditText) this.findViewById(R.id.createAccountEmail1);
		email2 = (EditText) this.findViewById(R.id.createAccountEmail2);
		password1 = (EditText) this.findViewById(R.id.createAccountPassword1);
		password2 = (EditText) this.findViewById(R.id.createAccountPassword2);
		code = (EditText) this.findViewById(R.id.createAccountCode);
		
		// Facebook supplies the names and email, so the names are locked, and the confirmation
		// field gets the same address and is hidden so the equality check in sendCodeAction
		// passes.
		if (facebookUser != null) {

			firstName.setText(facebookUser.getFirstName());
			firstName.setEnabled(false);
			lastName.setText(facebookUser.getLastName());
			lastName.setEnabled(false);
			email1.setText(facebookUser.getEmail());
			email2.setText(facebookUser.getEmail());
			email2.setVisibility(View.GONE);
		}

		createAccountButton = (Button) findViewById(R.id.createAccountDoBtn);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVerifying = false;
				// Passed on as the resend parameter; the resend button sends 1 through the same
				// validation path.
				sendCodeAction(0);
			}
		});

		createAccountResendButton = (Button) findViewById(R.id.createAccountResendBtn);
		createAccountResendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVerifying = false;
				sendCodeAction(1);
			}
		});

		createAccountSubmitButton = (Button) findViewById(R.id.createAccountSubmitBtn);
		createAccountSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVerifying = true;
				createAccountAction();
			}
		});

	}

	/**
	 * Second round: reads the form without re-validating it and sends the code with resend 0. A
	 * non-empty code takes the code branch in createAccountIn; a blank code falls back to sending
	 * names and resend 0 instead.
	 */
	private void createAccountAction() {
		String tempFirstName = StringUtil.getTextStringTrim(firstName);
		String tempLastName = StringUtil.getTextStringTrim(lastName);
		String tempCode = StringUtil.getTextStringTrim(code);

		emailStr = StringUtil.getTextStringTrim(email1);
		passwordStr = StringUtil.getTextStringTrim(password1);
		
		createAccountIn(tempFirstName, tempLastName, emailStr, passwordStr, tempCode, 0);
	
	}

	/**
	 * Builds the POST for either the email or the Facebook sign-up URL, both ending in the
	 * conference id. For email users, a non-empty code with resend 0 sends only email, password
	 * and code; otherwise names and the resend flag are sent. For example, sendCodeAction(1)
	 * passes a null code and resend 1, so it always reaches the else branch. Facebook users always
	 * send the full set plus an md5 of the app hash key joined with their Facebook id as the code.
	 */
	private void createAccountIn(String tempFirstName, String tempLastName, String tempEmail, String tempPassword, String tempCode, int resend) {
		ConfpalParameters params = new ConfpalParameters();

		String url;

		if (facebookUser == null) {

			url = Constants.URL_PREFIX_SIGN_UP + conference.getId();

			params.add("email", tempEmail);
			params.add("pwd", tempPassword);
			
			if (StringUtil.isNotEmpty(tempCode) && resend == 0) {
				params.add("code", tempCode);
			} else {
				
				params.add("firstname", tempFirstName);
				params.add("lastname", tempLastName);
				params.add("resend", resend);

			}
		} else {
			// facebook user
			
			url = Constants.URL_PREFIX_FACEBOOK_SIGNUP + conference.getId();

			params.add("email", tempEmail);
			params.add("pwd", tempPassword);
			params.add("firstname", tempFirstName);
			params.add("lastname", tempLastName);
			params.add("facebookid", facebookUser.getFbUserId());
			params.add("usericonurl", facebookUser.getPictureUrl());
			params.add("code", StringUtil.md5Str(ConfForApp.facebookHashKey + facebookUser.getFbUserId()));
		
		}
		
		try {
			// The reply is parsed into a LoginResult and passed to createAccountCompleted, or a
			// ConfpalException is passed to createAccountFailed, through the reflected handles.
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", new ConfpalListenerWithMethod<>(this,
					Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT, Constants.ROOT_NOT_NEEDED, LoginResult.class, -1, createAccountCompletedMethod(), createAccountFailedMethod()));
		
		} catch (Exception e) {
			// Also catches NoSuchMethodException from the reflective lookups; in that case only a
			// log line is written and no dialog is shown.
			Log.e(LOG_PREFIX_CONFPAL, "createAccount exception: " + e.getMessage());
		}
	
	}

	/**
	 * First round and resend: checks, in order, first name, last name, email presence, email
	 * format, matching confirmation, and non-empty matching passwords. It stops at the first
	 * failure and shows a tip dialog.
	 */
	private void sendCodeAction(int resend) {
		String tempFirstName = StringUtil.getTextStringTrim(firstName);
		String tempLastName = StringUtil.getTextStringTrim(lastName);

		if (StringUtil.isEmpty(tempFirstName)) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputFirstName));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		if (StringUtil.isEmpty(tempLastName)) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputLastName));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		String email1Str = StringUtil.getTextStringTrim(email1);
		String email2Str = StringUtil.getTextStringTrim(email2);

		if (StringUtil.isEmpty(email1Str)) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputEmail));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		if (!StringUtil.isValidEmail(email1Str)) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_EnterValidEmail));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		// A blank confirmation fails here even when email1 is valid.
		if (StringUtil.isEmpty(email2Str) || !email1Str.equals(email2Str)) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BothEmailsNotSame));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		String password1Str = StringUtil.getTextStringTrim(password1);
		String password2Str = StringUtil.getTextStringTrim(password2);

		if (StringUtil.isEmpty(password1Str) || !password1Str.equals(password2Str)) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BothPassowrdsNotSame));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		emailStr = email1Str;
		createAccountIn(tempFirstName, tempLastName, email1Str, password1Str, null, resend);

	}

	private void startProfileActivity() {

		Intent intent = new Intent();
		// finish() closes this form after launching the profile, so Back does not return to
		// sign-up.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(CreateAccountActivity.this, ProfileActivity.class);
		startActivity(intent);
		CreateAccountActivity.this.finish();

	}

	/**
	 * Looks up the public callback by name for the reflective listener; renaming
	 * createAccountCompleted makes this throw NoSuchMethodException at run time.
	 */
	public static Method createAccountCompletedMethod() throws NoSuchMethodException {
		if (createAccountCompletedMethod != null)
			return createAccountCompletedMethod;
		createAccountCompletedMethod = CreateAccountActivity.class.getDeclaredMethod("createAccountCompleted", Object.class);
		return createAccountCompletedMethod;
	}

	public static Method createAccountFailedMethod() throws NoSuchMethodException {
		if (createAccountFailedMethod != null)
			return createAccountFailedMethod;
		createAccountFailedMethod = CreateAccountActivity.class.getDeclaredMethod("createAccountFailed", ConfpalException.class);
		return createAccountFailedMethod;
	}

	/**
	 * Routes on the result code. Deny and pending-selection send the user to login with the email
	 * prefilled, and invalid just shows the message. Success either opens the code step or, once
	 * verified or for Facebook users, stores the session and loads the conference before opening
	 * the profile. Every branch then reaches the shared message override and the single show() at
	 * the end.
	 */
	public void createAccountCompleted(Object returnObject) {
		LoginResult loginResult = (LoginResult)returnObject;
		
		if (loginResult == null) {

			baseTips.setMessage(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpFailed));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		// Cleared up front so a title from an earlier reply does not linger; branches that need a
		// title set it again.
		baseTips.setTitle("");
		if (loginResult.getResult() == SIGNUP_DENY) {
			
			baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_UserExists));
			baseTips.setMessage(loginResult.getMessage());
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("com.solnovik.confpal.c.activity.username", emailStr);
					intent.setClass(CreateAccountActivity.this, LoginActivity.class);
					startActivity(intent);

				}
			});
		} else if (loginResult.getResult() == SIGNUP_INVALID) {
			
			baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpFailed));
			baseTips.setMessage(loginResult.getMessage());
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		} else if (loginResult.getResult() == SIGNUP_PENDING_USER_SELECTION) {
			
			baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpPendingSelection));
			baseTips.setMessage(loginResult.getMessage());
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Configuration.logAction("create account", "" + user.getId(), "facebook", getDeviceInfo());
					
					dialog.dismiss();
					
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("com.solnovik.confpal.c.activity.username", emailStr);
					intent.setClass(CreateAccountActivity.this, LoginActivity.class);
					startActivity(intent);
		
				}
			});			

		} else if (loginResult.getResult() == SIGNUP_SUCCESS) {
			
			// Success after the first round means a code was sent, so the form is frozen and the
			// submit and resend rows appear. The next press then goes through createAccountAction.
			if (!isVerifying && facebookUser==null) {
				
				// didn't verify yet
				
				firstName.setEnabled(false);
				lastName.setEnabled(false);
				email1.setEnabled(false);
				email2.setEnabled(false);
				password1.setEnabled(false);
				password2.setEnabled(false);
			
				createAccountButton.setVisibility(View.GONE);
				findViewById(R.id.createAccountSubmitLL).setVisibility(View.VISIBLE);
				findViewById(R.id.createAccountResendLL).setVisibility(View.VISIBLE);
			
			} else {
				
				User tmpUser = loginResult.getUser();
				// Only a user with a positive id counts as created; otherwise nothing is stored
				// and only the message dialog at the end is shown.
				if (tmpUser != null && tmpUser.getId() > 0) {
					
					Configuration.updateOneUser(tmpUser);
					ticket = loginResult.getTicket();
		
					user = tmpUser;
					
					try {
						// Persists the session across four files, with auto-login written as
						// false#; an IOException skips any remaining writes without telling the
						// user.
						Utilities.writeLineToFile(this, "userName.txt", user.getEmail());
						Utilities.writeLineToFile(this, "autoLogin.txt", "false#");
						Utilities.writeLineToFile(this, "ticket.txt", ticket);
						Utilities.writeLineToFile(this, "userId.txt", "" + user.getId());

					} catch (IOException e) {

					}
					
					if (facebookUser != null) {
						Configuration.logAction("create account", "" + user.getId(), "facebook", getDeviceInfo());
					} else {					
						Configuration.logAction("create account", "" + user.getId(), "create", getDeviceInfo());

					}
			
					baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpSucceded));
					baseTips.setMessage(loginResult.getMessage());
					baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							loadingDialog = getNewLoadingDialog();
							loadingDialog.show();
							
							// Loads the edition's conference behind a loading dialog; the profile
							// opens only when a non-null conference arrives, and on error the user
							// stays on this screen.
							DataLoader.sload(
									getEdition(),
									new Response.Listener<Conference>() {
										@Override
										public void onResponse(final Conference response) {
											
											loadingDialog.dismiss();
											
											if (response != null) {
										
												startProfileActivity();
											}
										}
									},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											
											loadingDialog.dismiss();
										} 
									}
								);
						} 
					});
				} 

			}
			
		} else {
			baseTips.setMessage(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpFailed));
		}
		
		// Server text replaces whatever message a branch set. For example, result 5 with message
		// "Closed" shows "Closed" instead of the localized sign-up-failed text.
		if (StringUtil.isNotEmpty(loginResult.getMessage())) {
			baseTips.setMessage(loginResult.getMessage());
		}
			
		baseTips.show();
	}

	/**
	 * Request or parse failure path: shows the exception's localized message under an error title.
	 */
	public void createAccountFailed(ConfpalException e) {
		Log.e("CreateAccountActivity", "createAccountFailed: " + e.getMessage());
		baseTips.setMessage(e.getLocalizedMessage());
		baseTips.setTitle(R.string.txt_ErrorOccurred);
		baseTips.show();
	}

	/**
	 * Shake detection hooks are overridden as no-ops on this screen.
	 */
	@Override
	protected void registerShakerListener() {
	}

	@Override
	protected void removeShakerListener() {
	}
}

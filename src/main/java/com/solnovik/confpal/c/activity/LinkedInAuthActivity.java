package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import linkedin.LinkedInSignIn;

/**
 * Imports my profile from LinkedIn. The access token is kept in the KEY_LINKEDIN_* preferences
 * for the user it was granted to (logoutClick clears it) and reused until it expires; otherwise
 * the member signs in with the organiser's LinkedIn keys (config S_LINKEDIN_*). The profile read
 * opens BizCardEditActivity with the imported values in EXTRA_FROM_LINKEDIN_AUTH; once they are
 * saved, ProfileActivity is shown again with the new card.
 */
public class LinkedInAuthActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "LinkedInAuthActivity";

	private TextView statusTV = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.linkedin_auth, -1);

		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.menu_import_from_linkedin));
		}

		statusTV = (TextView) findViewById(R.id.linkedInAuthStatusTV);

		authorize();
	}

	/**
	 * Uses the stored token when it belongs to this user and has not expired, else signs in.
	 */
	private void authorize() {
		// Default 0 for the expiry and user id, so a missing token never passes the check.
		String accessToken = mSP.getString(KEY_LINKEDIN_ACCESS_TOKEN, null);
		long expires = mSP.getLong(KEY_LINKEDIN_TOKEN_EXPIRES, 0);
		long tokenUserId = mSP.getLong(KEY_USER_ID_USED_IN_LINKEDIN, 0);

		// All three conditions must hold: a token exists, its expiry (milliseconds, compared with
		// currentTimeMillis) is still ahead, and it was granted to this user. A token left by
		// another user on the device is never reused.
		if (accessToken != null && expires > System.currentTimeMillis() && tokenUserId == user.getId()) {
			loadProfile(accessToken);
			return;
		}

		statusTV.setText(I18nUtil.getStr(this, R.string.txt_LinkedInSigningIn));
		LinkedInSignIn.signIn(this, Configuration.findStringConfigByKey(Constants.S_LINKEDIN_API_KEY),
				Configuration.findStringConfigByKey(Constants.S_LINKEDIN_SECRET_KEY), new LinkedInSignIn.SignInListener() {
					@Override
					public void onSignedIn(LinkedInSignIn.AccessToken token) {
						// The reply can arrive after the screen has closed. The token is then
						// neither stored nor used.
						if (isFinishing()) {
							return;
						}
						SharedPreferences.Editor edit = mSP.edit();
						edit.putString(KEY_LINKEDIN_ACCESS_TOKEN, token.getValue());
						edit.putLong(KEY_LINKEDIN_TOKEN_EXPIRES, token.getExpiresOn());
						// The owner's id is stored with the token so authorize can tell users
						// apart.
						edit.putLong(KEY_USER_ID_USED_IN_LINKEDIN, user.getId());
						// commit writes synchronously, so the token is stored before the profile
						// is read.
						edit.commit();

						loadProfile(token.getValue());
					}

					@Override
					public void onSignInFailed(String message) {
						if (isFinishing()) {
							return;
						}
						importFailed(message);
					}
				});
	}

	private void loadProfile(String accessToken) {
		statusTV.setText(I18nUtil.getStr(this, R.string.txt_LinkedInReadingProfile));
		LinkedInSignIn.getProfile(accessToken, new LinkedInSignIn.ProfileListener() {
			@Override
			public void onProfile(LinkedInSignIn.Profile profile) {
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(EXTRA_FROM_LINKEDIN_AUTH, toUser(profile));
				intent.setClass(LinkedInAuthActivity.this, BizCardEditActivity.class);
				startActivityForResult(intent, Constants.RQ_BIZCARD_LINKEDIN);
			}

			@Override
			public void onProfileFailed(String message) {
				if (isFinishing()) {
					return;
				}
				// the token is no longer good: sign in afresh next time
				SharedPreferences.Editor edit = mSP.edit();
				edit.putLong(KEY_LINKEDIN_TOKEN_EXPIRES, 0);
				edit.putString(KEY_LINKEDIN_ACCESS_TOKEN, null);
				edit.putLong(KEY_USER_ID_USED_IN_LINKEDIN, 0);
				edit.commit();

				importFailed(message);
			}
		});
	}

	/**
	 * The LinkedIn profile as my User: only the fields LinkedIn has are set.
	 */
	private User toUser(LinkedInSignIn.Profile profile) {
		User imported = new User();
		// Carries the current user's id, so the edit screen works on this user's card.
		imported.setId(user.getId());
		imported.setFirstName(profile.firstName);
		imported.setLastName(profile.lastName);
		// The current position's title is preferred, with the headline as the fallback.
		imported.setTitle(StringUtil.isNotEmpty(profile.positionTitle) ? profile.positionTitle : profile.headline);
		imported.setOrganization(profile.companyName);
		imported.setEmail1(profile.emailAddress);
		imported.setLinkedin(profile.publicProfileUrl);
		imported.setBio(profile.summary);
		return imported;
	}

	private void importFailed(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(I18nUtil.getStr(this, R.string.txt_LinkedInImportFailed));
		builder.setMessage(message);
		// Not cancelable: only OK closes the dialog, and OK also closes this screen.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Saved: ProfileActivity (below this screen) is rebuilt to show the new card. Either way this
	 * screen closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.RQ_BIZCARD_LINKEDIN) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				// CLEAR_TOP closes the screens above an existing ProfileActivity. Without
				// SINGLE_TOP that instance is finished and recreated, which reloads the card. If
				// none is in the task, a new one starts.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, ProfileActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
			}
			// Also finishes when the edit was cancelled, so leaving the edit screen leaves the
			// import too.
			finish();
		}
	}
}

/*
 * Lets the user edit their business card. onCreate fills twenty text fields from the current user,
 * overlays any profile passed in the intent, and shows the photo. Picking an image returns through
 * onActivityResult to readPhoto, which decodes and shrinks it, and then to uploadPhoto, which
 * posts it as JPEG through Volley and on success stores the new photo name and redraws the photo.
 * Save checks the names, posts every field with AsyncRunner and names two private methods, looked
 * up by reflection, for the outcome. The inherited user, conference and loadingDialog fields are
 * shared by these steps; loadingDialog is replaced for each request and dismissed in that
 * request's callbacks.
 */
package com.solnovik.confpal.c.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.ProfilePhotoWS;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Edits my business card: the profile fields ProfileActivity shows and my photo. A chosen photo is
 * uploaded at once; Save sends the profile to the server, stores the user it returns and finishes
 * with RESULT_OK. Started from LinkedInAuthActivity, the imported profile (a User in
 * BaseActivity.EXTRA_FROM_LINKEDIN_AUTH) fills the fields it has.
 */
public class BizCardEditActivity extends BaseActivity {

	/**
	 * Tag used by every Log.e call in this class.
	 */
	public static final String LOG_PREFIX_CONFPAL = "BizCardEditActivity";

	/**
	 * Cached reflective handles for the save callbacks, filled on first use by the static lookup
	 * methods below; being static, they are shared by all instances.
	 */
	private static Method saveProfileCompletedMethod = null;
	private static Method saveProfileFailedMethod = null;

	private EditText firstNameET;
	private EditText lastNameET;
	private EditText credentialsET;
	private EditText titleET;
	private EditText organizationET;
	private EditText phoneET;
	private EditText cellphoneET;
	private EditText email1ET;
	private EditText email2ET;
	private EditText urlET;
	private EditText linkedinET;
	private EditText twitterET;
	private EditText facebookET;
	private EditText addrStreet1ET;
	private EditText addrStreet2ET;
	private EditText addrCityET;
	private EditText addrStateET;
	private EditText addrZipET;
	private EditText addrCountryET;
	private EditText bioET;

	/**
	 * Bound before showPhoto draws into it, and reused for the redraw after each successful
	 * upload.
	 */
	private CustomNetworkImageView photoIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.bizcard_edit, -1);

		if (actionBar != null) {
			actionBar.setTitle(I18nUtil.getStr(this, R.string.menu_edit_profile));
		}

		// Runs before showPhoto, whose URL is built from conference.getId().
		loadLocalConference();

		// The fields must be bound before fillFields writes into them, or setText would be called
		// on null.
		firstNameET = (EditText) findViewById(R.id.bizCardEditFirstNameET);
		lastNameET = (EditText) findViewById(R.id.bizCardEditLastNameET);
		credentialsET = (EditText) findViewById(R.id.bizCardEditCredentialsET);
		titleET = (EditText) findViewById(R.id.bizCardEditTitleET);
		organizationET = (EditText) findViewById(R.id.bizCardEditOrganizationET);
		phoneET = (EditText) findViewById(R.id.bizCardEditPhoneET);
		cellphoneET = (EditText) findViewById(R.id.bizCardEditCellphoneET);
		email1ET = (EditText) findViewById(R.id.bizCardEditEmail1ET);
		email2ET = (EditText) findViewById(R.id.bizCardEditEmail2ET);
		urlET = (EditText) findViewById(R.id.bizCardEditUrlET);
		linkedinET = (EditText) findViewById(R.id.bizCardEditLinkedinET);
		twitterET = (EditText) findViewById(R.id.bizCardEditTwitterET);
		facebookET = (EditText) findViewById(R.id.bizCardEditFacebookET);
		addrStreet1ET = (EditText) findViewById(R.id.bizCardEditAddrStreet1ET);
		addrStreet2ET = (EditText) findViewById(R.id.bizCardEditAddrStreet2ET);
		addrCityET = (EditText) findViewById(R.id.bizCardEditAddrCityET);
		addrStateET = (EditText) findViewById(R.id.bizCardEditAddrStateET);
		addrZipET = (EditText) findViewById(R.id.bizCardEditAddrZipET);
		addrCountryET = (EditText) findViewById(R.id.bizCardEditAddrCountryET);
		bioET = (EditText) findViewById(R.id.bizCardEditBioET);

		// The stored user is written first with onlyFilled false, so an import then overwrites
		// only the fields it has a value for. Example: a stored title "Dr" with an empty imported
		// title leaves "Dr" in place.
		fillFields(user, false);

		// getSerializableExtra gives null when the activity was started without this extra, which
		// skips the overlay.
		User imported = (User) thisIntent.getSerializableExtra(EXTRA_FROM_LINKEDIN_AUTH);
		if (imported != null) {
			fillFields(imported, true);
		}

		photoIV = (CustomNetworkImageView) findViewById(R.id.bizCardEditPhotoIV);
		showPhoto();

		// The button only opens the picker; the upload starts later from onActivityResult.
		findViewById(R.id.bizCardEditPhotoBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});
	}

	/**
	 * Puts the user's values into the fields; onlyFilled keeps a field as it is where u has no
	 * value (an import fills only what it brings).
	 */
	private void fillFields(User u, boolean onlyFilled) {
		setField(firstNameET, u.getFirstName(), onlyFilled);
		setField(lastNameET, u.getLastName(), onlyFilled);
		setField(credentialsET, u.getCredentials(), onlyFilled);
		setField(titleET, u.getTitle(), onlyFilled);
		setField(organizationET, u.getOrganization(), onlyFilled);
		setField(phoneET, u.getPhone(), onlyFilled);
		setField(cellphoneET, u.getCellphone(), onlyFilled);
		setField(email1ET, u.getEmail1(), onlyFilled);
		setField(email2ET, u.getEmail2(), onlyFilled);
		setField(urlET, u.getUrl(), onlyFilled);
		setField(linkedinET, u.getLinkedin(), onlyFilled);
		setField(twitterET, u.getTwitter(), onlyFilled);
		setField(facebookET, u.getFacebook(), onlyFilled);
		setField(addrStreet1ET, u.getAddrStreet1(), onlyFilled);
		setField(addrStreet2ET, u.getAddrStreet2(), onlyFilled);
		setField(addrCityET, u.getAddrCity(), onlyFilled);
		setField(addrStateET, u.getAddrState(), onlyFilled);
		setField(addrZipET, u.getAddrZip(), onlyFilled);
		setField(addrCountryET, u.getAddrCountry(), onlyFilled);
		setField(bioET, u.getBio(), onlyFilled);
	}

	/**
	 * With onlyFilled false the trimmed value is always written, even when it is empty; with
	 * onlyFilled true, a value that trims to empty leaves the field's current text.
	 */
	private void setField(EditText et, String value, boolean onlyFilled) {
		if (!onlyFilled || StringUtil.isNotEmpty(StringUtil.myTrim(value))) {
			et.setText(StringUtil.myTrim(value));
		}
	}

	/**
	 * My photo as ProfileActivity shows it; a new photo name misses the local cache and is fetched.
	 */
	private void showPhoto() {
		DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + user.getId() + "&confid=" + conference.getId(),
				photoIV, R.drawable.unknown, ImageView.ScaleType.FIT_CENTER, user.getPhoto(),
				240, 300,
				null, null);
	}

	private void choosePhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// The answer comes back in onActivityResult under RQ_BIZCARD_USERPHOTO; if no app can
			// handle the intent, the call throws and a message is shown instead.
			startActivityForResult(intent, Constants.RQ_BIZCARD_USERPHOTO);
		} catch (ActivityNotFoundException e) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_NoPhotoPicker));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes, a cancelled pick and a reply without a URI are all ignored, so
		// nothing is uploaded.
		if (requestCode == Constants.RQ_BIZCARD_USERPHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			uploadPhoto(data.getData());
		}
	}

	/**
	 * Sends the chosen image, scaled to the profile photo size, as a JPEG body. The reply is
	 * ProfilePhotoWS: the photo's new name, which is stored as the user's photo.
	 */
	private void uploadPhoto(Uri uri) {
		// Decoding runs on the calling thread before the dialog is shown; a null bitmap means the
		// image could not be read.
		Bitmap bitmap = readPhoto(uri);
		if (bitmap == null) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_PhotoUploadFailed));
			return;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality is 90 out of 100. The bytes are held in a final array because the anonymous
		// request below returns them from getBody.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		final byte[] body = bos.toByteArray();

		// This is the shared field; whichever listener runs dismisses it.
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();

		String url = Constants.URL_PREFIX_USERPHOTO_SEND + user.getId() + "&confid=" + conference.getId();
		StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						ProfilePhotoWS photoWS = new ProfilePhotoWS(response);
						// Success needs both a true result and a non-empty file name; otherwise
						// the stored photo is left unchanged and a failure message appears.
						if (photoWS.getResult() && StringUtil.isNotEmpty(photoWS.getPhotoFile())) {
							// The new name is set on user before showPhoto, so the redraw asks for
							// the new photo.
							user.setPhoto(photoWS.getPhotoFile());
							Configuration.updateUserProfilePhoto(user);
							Configuration.logAction(Constants.LOG_SETTINGS_PROFILE_PHOTO_ADDED, "" + user.getId(), getDeviceInfo());
							Configuration.activityLogAction(Constants.ACTIVITY_PROFILE_PHOTO, user.getId());
							showPhoto();
						} else {
							showSimpleDialog(I18nUtil.getStr(BizCardEditActivity.this, R.string.txt_PhotoUploadFailed));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						Log.e(LOG_PREFIX_CONFPAL, "uploadPhoto error: " + error);
						showSimpleDialog(I18nUtil.getStr(BizCardEditActivity.this, R.string.txt_PhotoUploadFailed));
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}

			@Override
			public String getBodyContentType() {
				// Declares the body as raw JPEG rather than form fields, matching the bytes
				// returned by getBody.
				return "image/jpeg";
			}

			@Override
			public byte[] getBody() {
				return body;
			}
		};
		// One retry is allowed. A backoff multiplier of 1.0 grows the timeout by its own size, so
		// the retry waits twice MY_SOCKET_TIMEOUT_MS.
		request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
		// The request is only queued here, so the method returns with the dialog still showing;
		// Volley delivers the listeners on the main thread.
		VolleyUtil.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * The image at uri, shrunk to fit PROFILE_PHOTO_WIDTH x PROFILE_PHOTO_HEIGHT; null when it
	 * cannot be read.
	 */
	private Bitmap readPhoto(Uri uri) {
		try {
			// The first pass decodes only the dimensions, because inJustDecodeBounds allocates no
			// pixels.
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles inSampleSize while halving once more still leaves both sides at or above
			// their limits, so sampling never takes a side below its limit. Example with limits
			// of, say, 200 by 250 and a 2000 by 1600 image: sizes 2 and 4 pass, 8 fails because
			// 1600/8 = 200 < 250, so the image decodes at about 500 by 400.
			while (bounds.outWidth / (options.inSampleSize * 2) >= Constants.PROFILE_PHOTO_WIDTH
					&& bounds.outHeight / (options.inSampleSize * 2) >= Constants.PROFILE_PHOTO_HEIGHT) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}

			// Continuing the example: min(200/500, 250/400) = 0.4, which gives 200 by 160. That
			// fits both limits and keeps the aspect ratio.
			float scale = Math.min((float) Constants.PROFILE_PHOTO_WIDTH / bitmap.getWidth(),
					(float) Constants.PROFILE_PHOTO_HEIGHT / bitmap.getHeight());
			// Images already within the limits are kept as decoded and never enlarged. Math.max(1,
			// ...) keeps a very thin image from getting a side of zero.
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (IOException e) {
			Log.e(LOG_PREFIX_CONFPAL, "readPhoto: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Sends every field under its User name (the server keeps what it is given) to
	 * URL_PREFIX_USERPROFILE; the reply is the updated user.
	 */
	private void saveClick() {
		// First and last names are required and checked in that order, so only the first missing
		// one is reported and nothing is sent.
		if (StringUtil.isEmpty(StringUtil.getTextStringTrim(firstNameET))) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_InputFirstName));
			return;
		}
		if (StringUtil.isEmpty(StringUtil.getTextStringTrim(lastNameET))) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_InputLastName));
			return;
		}

		hiddeIME(bioET);

		// Empty fields are sent too, as trimmed empty text, along with confid for the current
		// conference.
		ConfpalParameters params = new ConfpalParameters();
		params.add("firstName", StringUtil.getTextStringTrim(firstNameET));
		params.add("lastName", StringUtil.getTextStringTrim(lastNameET));
		params.add("credentials", StringUtil.getTextStringTrim(credentialsET));
		params.add("title", StringUtil.getTextStringTrim(titleET));
		params.add("organization", StringUtil.getTextStringTrim(organizationET));
		params.add("phone", StringUtil.getTextStringTrim(phoneET));
		params.add("cellphone", StringUtil.getTextStringTrim(cellphoneET));
		params.add("email1", StringUtil.getTextStringTrim(email1ET));
		params.add("email2", StringUtil.getTextStringTrim(email2ET));
		params.add("url", StringUtil.getTextStringTrim(urlET));
		params.add("linkedin", StringUtil.getTextStringTrim(linkedinET));
		params.add("twitter", StringUtil.getTextStringTrim(twitterET));
		params.add("facebook", StringUtil.getTextStringTrim(facebookET));
		params.add("addrStreet1", StringUtil.getTextStringTrim(addrStreet1ET));
		params.add("addrStreet2", StringUtil.getTextStringTrim(addrStreet2ET));
		params.add("addrCity", StringUtil.getTextStringTrim(addrCityET));
		params.add("addrState", StringUtil.getTextStringTrim(addrStateET));
		params.add("addrZip", StringUtil.getTextStringTrim(addrZipET));
		params.add("addrCountry", StringUtil.getTextStringTrim(addrCountryET));
		params.add("bio", StringUtil.getTextStringTrim(bioET));
		params.add("confid", conference.getId());

		try {
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();

			// The user's id is appended to the path. The listener receives the "user" key,
			// User.class and the two callback methods found by reflection.
			AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_USERPROFILE + user.getId(), params,
					Constants.HTTPMETHOD_POST, new ConfpalListenerWithMethod<User>(this, Constants.JSON_RESPONSE_ONE_OBJECT,
							"user", User.class, -1, saveProfileCompletedMethod(), saveProfileFailedMethod()));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "saveProfile exception: " + e.getMessage());
		}
	}

	/**
	 * Looks up the private saveProfileCompleted(Object) once and caches it. Renaming that method
	 * or changing its parameter type makes getDeclaredMethod throw NoSuchMethodException, and then
	 * save starts no request.
	 */
	public static Method saveProfileCompletedMethod() throws NoSuchMethodException {
		if (saveProfileCompletedMethod != null) {
			return saveProfileCompletedMethod;
		}
		saveProfileCompletedMethod = BizCardEditActivity.class.getDeclaredMethod("saveProfileCompleted", Object.class);
		return saveProfileCompletedMethod;
	}

	/**
	 * The same lazy lookup for saveProfileFailed(ConfpalException); getDeclaredMethod is used
	 * because the method is private.
	 */
	public static Method saveProfileFailedMethod() throws NoSuchMethodException {
		if (saveProfileFailedMethod != null) {
			return saveProfileFailedMethod;
		}
		saveProfileFailedMethod = BizCardEditActivity.class.getDeclaredMethod("saveProfileFailed", ConfpalException.class);
		return saveProfileFailedMethod;
	}

	/**
	 * The returned user replaces the stored one and the current one; without a user the screen
	 * stays with a message.
	 */
	private void saveProfileCompleted(Object result) {
		// Dismissed first, so the dialog closes on both the failure path and the success path.
		loadingDialog.dismiss();

		User savedUser = (User) result;
		// An id below 1 is treated the same as a missing user.
		if (savedUser == null || savedUser.getId() < 1) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_ProfileSaveFailed));
			return;
		}

		Configuration.updateOneUser(savedUser);
		user = savedUser;
		Configuration.logAction(Constants.LOG_SETTINGS_PROFILE_UPDATED, "" + user.getId(), getDeviceInfo());

		// RESULT_OK tells the caller the profile changed; the stored user has already been
		// updated.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows a failure message and leaves the fields as typed, so the user can save again.
	 */
	private void saveProfileFailed(ConfpalException e) {
		loadingDialog.dismiss();
		Log.e(LOG_PREFIX_CONFPAL, "saveProfileFailed: " + e.getMessage());
		showSimpleDialog(I18nUtil.getStr(this, R.string.txt_ProfileSaveFailed));
	}

	@Override
	protected void registerShakerListener() {
		// shake detection is not used here
	}

	@Override
	protected void removeShakerListener() {
		// shake detection is not used here
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the action_save and action_close items handled below.
		getMenuInflater().inflate(R.menu.bizcard_edit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save) {
			saveClick();
			return true;
		}

		if (id == R.id.action_close) {
			// Closes without calling setResult, so the caller gets RESULT_CANCELED. A photo
			// uploaded earlier has already been stored and is not undone.
			finish();
			return true;
		}

		// Any other item id falls through to BaseActivity's handling.
		return super.onOptionsItemSelected(item);
	}
}

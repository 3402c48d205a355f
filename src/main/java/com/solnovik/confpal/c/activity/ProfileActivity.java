/*
 * Shows the signed-in user's business card, taken from the user field inherited from BaseActivity.
 * It builds a multi-line contact block, a bio and a network photo. The options menu can close the
 * screen, open the card editor, start the LinkedIn import, or show a QR code for the user.
 * Returning from the editor re-runs displayContactInfo, so the card is redrawn from the user
 * object as it stands at that time.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class ProfileActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProfileActivity";

	private TextView info;
	private TextView bio;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title resource is passed here; the title is then set to the settings string.
		super.initialize(savedInstanceState, R.layout.profile, -1);

		if(actionBar!=null)
			actionBar.setTitle(I18nUtil.getStr(this, R.string.btn_settings));	

		if(user!=null)
			displayContactInfo(user);
	}

	/**
	 * Returns at once for a null user. Otherwise it rebuilds the whole card, and clearing the text
	 * first means a second call after editing replaces the content instead of adding to it.
	 */
	private void displayContactInfo(User u) {
		if(u==null)
			return;

		info = (TextView)findViewById(R.id.bizCardInfo);
		info.setText("");

		// The name line is bold HTML. Credentials follow after a comma only when they are
		// non-empty, for example "Ana", "Ruiz" and "PhD" give "<b>Ana Ruiz, PhD</b>".
		if(StringUtil.isEmpty(u.getCredentials()))
			info.append(Html.fromHtml("<b>" + u.getFirstName() + " " + u.getLastName() + "</b>"));
		else
			info.append(Html.fromHtml("<b>" + u.getFirstName() + " " + u.getLastName() + ", " + u.getCredentials() + "</b>"));
		// Each following field goes on its own line after a newline. The labels come from
		// I18nUtil, and the values are passed through myTrim.
		info.append("\n" + StringUtil.myTrim(u.getTitle()));
		info.append("\n" + StringUtil.myTrim(u.getOrganization()));
		// Street and country are trimmed first, while city, state and zip go to getFullAddress as
		// they are.
		info.append("\n" + StringUtil.getFullAddress(StringUtil.myTrim(u.getAddrStreet1()),
						StringUtil.myTrim(u.getAddrStreet2()),
						u.getAddrCity(),
						u.getAddrState(),
						u.getAddrZip(),
						StringUtil.myTrim(u.getAddrCountry()) ) );
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_Phone) + ": " + StringUtil.myTrim(u.getPhone()));
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_Cellphone) + ": " + StringUtil.myTrim(u.getCellphone()));
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_Email1) + ": " + StringUtil.myTrim(u.getEmail1()));
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_Email2) + ": " + StringUtil.myTrim(u.getEmail2()));
		info.append("\n" + "URL: " + StringUtil.myTrim(u.getUrl()));
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_LinkedIn) + ": " + StringUtil.myTrim(u.getLinkedin()));
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_Twitter) + ": " + StringUtil.myTrim(u.getTwitter()));
		info.append("\n" + I18nUtil.getStr(this, R.string.txt_Facebook) + ": " + StringUtil.myTrim(u.getFacebook()));

		bio = (TextView)findViewById(R.id.bizCardBio);
		// The bio is parsed as HTML only when isHtml detects markup. Otherwise it is shown as
		// plain trimmed text.
		if(StringUtil.isHtml(u.getBio()))
			bio.setText(Html.fromHtml(StringUtil.myTrim(u.getBio())));
		else
			bio.setText(StringUtil.myTrim(u.getBio()));

		CustomNetworkImageView ivb = (CustomNetworkImageView) findViewById( R.id.bizCardPhotoIV);
		// The photo URL is built from the user id and the conference id, with R.drawable.unknown
		// as the placeholder, at 240x300. No success or error callbacks are given.
		DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + u.getId() + "&confid=" + conference.getId(), 
				ivb, R.drawable.unknown, ImageView.ScaleType.FIT_CENTER, u.getPhoto(),
				240, 300,
				null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The card is redrawn for the editor's request code whatever the result code was, reading
		// the shared user field again.
		if (requestCode == Constants.RQ_BIZCARD_EDIT) {
				displayContactInfo(user);
			}
		}


		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.profile_menu, menu);
			return true;
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

		// Closing ends this activity and returns to the previous screen.
		if (id == R.id.action_close) {
			finish();
			return true;
		}

		if (id == R.id.action_edit) {
			Intent intent = new Intent();
			intent.setClass(this, BizCardEditActivity.class);
			// The activity is started for a result so that onActivityResult can refresh the card
			// when the editor returns.
			startActivityForResult(intent, Constants.RQ_BIZCARD_EDIT);
			return true;
		}
		
		if (id == R.id.action_import_from_linkedin) {
			Intent intent = new Intent();
			intent.setClass(this , LinkedInAuthActivity.class);
			startActivity(intent);

			return true;
		}			

		if (id == R.id.action_my_qr_code) {
			Intent intent = new Intent();
			// CLEAR_TOP makes an existing QR screen in the back stack be reused and anything above
			// it be removed, so QR screens do not stack up.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The code string comes from generateQRCodeString with type 2 and the user id. The
			// display name is passed alongside it.
			intent.putExtra("com.solnovik.confpal.c.activity.code", generateQRCodeString(2, user.getId()));
			intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(user));
			intent.setClass(this, QrCodeActivity.class);
			startActivity(intent);
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

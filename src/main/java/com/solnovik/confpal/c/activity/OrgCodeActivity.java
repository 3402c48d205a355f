/*
 * Lets the user enter an organizer code, sends it in a POST request to the app-settings endpoint,
 * and on a valid reply switches the app to that organizer's conference. onCreate builds the screen
 * and routes both the search button and the Enter key to searchClick, which calls loadAppSettings
 * only for a non-empty trimmed code. The request's listener is given two callbacks as Method
 * objects found by reflection, so loadAppSettingCompleted and loadAppSettingFailed must keep their
 * exact names and parameter types. A usable result stores the new app key, clears conference data
 * and login state, and restarts at SplashActivity. A null result, a non-positive id or a failure
 * shows a message through the one shared AlertDialog.Builder.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.lang.reflect.Method;

public class OrgCodeActivity extends BaseActivity {
	   
    public static final String LOG_PREFIX_CONFPAL = "OrgCodeActivity";
	/**
	 * Set from the intent extra in onCreate; while true, onBackPressed does nothing, so the user
	 * has to pick an organizer to leave.
	 */
	boolean modalView = false;
	
	private EditText orgCodeET;
	/**
	 * One builder is created in onCreate and reused by every result path. Each path sets its
	 * message and button before show(), but settings made earlier stay on the builder: the empty
	 * title set on failure carries over to later alerts.
	 */
	@SuppressWarnings("deprecation")
	private AlertDialog.Builder showAlert ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the keyboard when the screen opens and resizes the window, so the code field and
		// search button stay visible above it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.initialize(savedInstanceState, R.layout.enter_organizer_code, -1);
		thisIntent = getIntent();
		modalView = thisIntent.getBooleanExtra("com.solnovik.confpal.agendapop.modal",false);		
		LinearLayout organiserCodeLL=(LinearLayout)findViewById(R.id.OrgCodeView);
		int background=getResources().getColor(R.color.changeOrgCodeColor);
		
		int textColor=getResources().getColor(R.color.orgCodeTextColor);
        
		// The organizer label can be overridden by a config item; 'Organizer' is the default.
		String labelOverride = Configuration.findStringConfigByKey("orgLabel");
		if (StringUtil.isEmpty(labelOverride)) {
			labelOverride = "Organizer";
		}
		
		TextView enterOrgCodeTV=(TextView)findViewById(R.id.OrgId);
		// The label is put into the localized format string, so with no orgLabel config the prompt
		// reads with "Organizer".
		enterOrgCodeTV.setText(String.format(I18nUtil.getStr(this, R.string.txt_EnterOrgCode), labelOverride));
		organiserCodeLL.setBackgroundColor(background);
		ImageView imageView= (ImageView) this.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.orgcode);
		orgCodeET=(EditText)findViewById(R.id.orgCodeET);
		String txt_OrgCode = String.format(I18nUtil.getStr(this, R.string.txt_OrgCode), labelOverride);
		orgCodeET.setHint(txt_OrgCode);
		orgCodeET.setTextColor(textColor);
		showAlert = new AlertDialog.Builder(this);
		Button searchButton = (Button)findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				searchClick();
			}
		});
		orgCodeET.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				/* an Enter key press starts the search */
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					searchClick();
					// Returning true consumes the Enter press, so the field does not also handle
					// the key itself.
					return true;
				}
				return false;
			}

		});
	}
	
	private void searchClick()
	{
		// The text is trimmed first, so input of only spaces counts as empty and shows the toast
		// instead of sending a request.
		String orgCode = StringUtil.getTextStringTrim(orgCodeET);
		if(StringUtil.isNotEmpty(orgCode))
		{
			loadAppSettings(orgCode);			
		}
		else
		{
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_EnterValidOrgCode), Toast.LENGTH_LONG).show();
		}
	}
	
	// In modal mode the back key is ignored
	public void onBackPressed() {
		if (!modalView)
			super.onBackPressed();
	}
	
	// look up the app settings for the entered organizer code
	private void loadAppSettings(String appName) {
		String url = Constants.URL_PREFIX_APP_SETTINGS;
		ConfpalParameters params = new ConfpalParameters();
		params.add("name",appName);
		params.add("edition", 0);
		// The container id is sent only when ConfForApp.isGenericApp is set.
		if (ConfForApp.isGenericApp) {
			params.add("containerid", ConfForApp.containerAppId);
		}

		// relative URLs are resolved against the server root
		if (!url.startsWith("https://") && !url.startsWith("http://"))
			url = Constants.get_SERVER_ROOT() + url;

		try {
			// The reply is read as one object under the "app" key into an AppBean. Any exception
			// here, including NoSuchMethodException from the two callback lookups, is only logged,
			// so the user sees no message.
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params,
					"POST", new ConfpalListenerWithMethod<AppBean>(
							this, Constants.JSON_RESPONSE_ONE_OBJECT, "app", AppBean.class,
							-1, loadAppSettingCompletedMethod(), loadAppSettingFailedMethod()));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "orgCode search exception: "
					+ e.getMessage());
		}
	}

	public void loadAppSettingCompleted(Object result) {

		AppBean appBean = (AppBean)result;
		// A null bean is reported as a network problem, not as a wrong code.
		if (appBean == null) {
			showAlert.setMessage(R.string.txt_TIPS_NO_NETWORK);
			showAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			showAlert.show();
			return;
		}
		// A bean with an id of zero or less means the code matched no app.
		if (appBean.getId() <= 0) {
			showAlert.setMessage(R.string.txt_IncorrectOrgCode);
			showAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			showAlert.show();
			// then return
			return;
		}

		// unsubscribe from previous conference notifications
		String oldConferenceKey = mSP.getString("kAppKeyName", "");
		// An empty stored key (the default) means there is no earlier topic to unsubscribe from.
		if (oldConferenceKey.length() > 0) {
			FirebaseMessaging.getInstance().unsubscribeFromTopic(oldConferenceKey);
		}

		// The new app name is saved under the same key, so the next organizer change unsubscribes
		// from this one.
		mSP.edit().putString("kAppKeyName", appBean.getName()).apply();
		Configuration.cleanConferenceData(true);
		logoutClick();
		resetDeviceInfoMap();
		// Writes an empty line to the saved user name file; an IOException is ignored so the
		// switch still goes ahead.
		try {
			Utilities.writeLineToFile(
					OrgCodeActivity.this, "userName.txt", "");
		} catch (IOException e) {

		}
		Configuration.logAction("change org", appBean.getId() + "", appBean.getTarget(), BaseActivity.getDeviceInfo());
		Intent myintent = new Intent();
		// CLEAR_TOP together with finish() restarts from SplashActivity without leaving this
		// screen on the back stack.
		myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myintent.setClass(OrgCodeActivity.this, SplashActivity.class);
		startActivity(myintent);
		OrgCodeActivity.this.finish();
	}

	public void loadAppSettingFailed(ConfpalException e) {
		Log.e("OrgCodeActivity", "loadAppSettingFailed: "+e.getMessage());
		showAlert.setMessage(I18nUtil.getStr(this, R.string.txt_ErrorSearchingOrgCode));
		showAlert.setTitle("");
		showAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		showAlert.show();						
	}

	  /**
     * Method cache for the reflective callback lookup
     */
	private static Method loadAppSettingCompletedMethod;
	/**
	 * The lookup runs once and the Method is cached in the static field. getDeclaredMethod needs
	 * the exact name and an Object parameter, so renaming the callback makes the lookup throw.
	 */
	public static Method loadAppSettingCompletedMethod() throws NoSuchMethodException{
		if (loadAppSettingCompletedMethod != null) {
			return loadAppSettingCompletedMethod;
		}else{
			loadAppSettingCompletedMethod = OrgCodeActivity.class.getDeclaredMethod("loadAppSettingCompleted", Object.class);
			return loadAppSettingCompletedMethod;
		}
	}

	
	/**
     * Method cache for the reflective callback lookup
     */
    private static Method loadAppSettingFailedMethod;
	/**
	 * Same caching as the completed callback; this one needs a single ConfpalException parameter.
	 */
	public static Method loadAppSettingFailedMethod() throws NoSuchMethodException{
		if (loadAppSettingFailedMethod != null) {
			return loadAppSettingFailedMethod;
		}else{
			loadAppSettingFailedMethod = OrgCodeActivity.class.getDeclaredMethod("loadAppSettingFailed", ConfpalException.class);
			return loadAppSettingFailedMethod;
		}
	}	
}

/*
 * Lets the user point the app at a different server, then loads conference data from it. On Load,
 * the entered address is trimmed, replaced by the default address when empty, and checked with
 * StringUtil.checkURL, then written to the static Constants.SERVER_ROOT before the old conference
 * data is cleared and a new load starts. A non-cancelable progress dialog is shown during the
 * load, and every outcome (data, null response or error) dismisses it. On success an OK dialog
 * sends the user to HomeActivity; otherwise a no-network message is shown.
 */
package com.solnovik.confpal.c.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class ServerSettingActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ServerSettingActivity";

    protected ProgressDialog confLoadingDialog;

    private EditText urlET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.server_setting, -1);
        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_Setting));
        }

        urlET = (EditText) findViewById(R.id.serverSettingUrlET);
        // The field is filled in only when a non-default server is set, so with the default
        // address it stays empty and an empty submit falls back to the default below.
        if (!Constants.SERVER_ROOT.equals("https://www.eventhub.example")) {
            urlET.setText(Constants.SERVER_ROOT);
        }
        ((Button) findViewById(R.id.serverSettingLoad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = StringUtil.getTextStringTrim(urlET);
                if (StringUtil.isEmpty(url)) {
                    url = "https://www.eventhub.example";
                }

                // An invalid address returns before any change, so SERVER_ROOT and the stored
                // conference data stay as they were.
                if (!StringUtil.checkURL(url)) {
                    Toast.makeText(ServerSettingActivity.this, "Please enter a valid server url", Toast.LENGTH_LONG).show();
                    return;
                }
                // The static root is changed before the load begins and stays changed even if the
                // load then fails.
                Constants.SERVER_ROOT = url;

                confLoadingDialog = getNewLoadingDialog();
                // Back cannot dismiss it, so it closes only when one of the callbacks below calls
                // dismiss.
                confLoadingDialog.setCancelable(false);
                confLoadingDialog.show();
                Configuration.cleanConferenceData(false);
                DataLoader.sload(getEdition(), new Response.Listener<Conference>() {
                    @Override
                    public void onResponse(Conference response) {
                        if (response != null) {
                            conference = response;
                            confLoadingDialog.dismiss();
                            baseTips.setTitle(null);
                            baseTips.setMessage(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_LOAD_FINISH_FOR_TEST));
                            baseTips.setPositiveButton(R.string.btn_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent();
                                            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities
                                            // above an existing HomeActivity in the task, so
                                            // returning home does not leave this settings screen
                                            // on the back stack.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setClass(ServerSettingActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                            baseTips.show();
                        } else {
                            // 网络没打开TIPS
                            confLoadingDialog.dismiss();
                            showSimpleDialog(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_TIPS_NO_NETWORK));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL, "sload: " + error.getLocalizedMessage());
                        confLoadingDialog.dismiss();
                        showSimpleDialog(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_TIPS_NO_NETWORK));
                    }
                });
            }
        });

    }
}

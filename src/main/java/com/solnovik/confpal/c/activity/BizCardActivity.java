/*
 * Lets the signed-in user send a connection request, carrying a message and their own profile
 * data, to the attendee passed in the intent. onCreate reads the target and sets the title,
 * displayContactInfo wires the send button, and sendClick posts the request asynchronously.
 * Results go to the base class's completion and failure methods.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class BizCardActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "BizCardActivity";

    private EditText msgET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.biz_card, -1);

        // The target attendee comes from the intent's attendee extra, and the title is built from
        // its first and last name joined by a space.
        toUser = (User)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
        actionBar.setTitle(String.format(I18nUtil.getStr(this,
                        R.string.txt_SendBusinessCardTo),
                        toUser.getFirstName() + " " + toUser.getLastName()));

        if (user != null && toUser != null) {
            displayContactInfo(user);
        }
    }

    /**
     * Only checks the passed user for null and wires the send button; no contact details are
     * filled in.
     */
    private void displayContactInfo(final User attendee) {
        if (attendee == null) {
            return;
        }

        msgET = (EditText)this.findViewById(R.id.bizCardMsg);

        Button sendInvBtn = (Button)this.findViewById(R.id.bizCardSend);
        sendInvBtn.setText(I18nUtil.getStr(this, R.string.txt_SendInvitation));

        sendInvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick();
            }
        });
    }

    private void sendClick() {
        String data = getProfileJsonData(user);

        String msg = StringUtil.getTextStringTrim(msgET);

        // The prefix is followed by the conference id, and the %s placed after it is filled with
        // the device info, so the query ends with that info after an ampersand.
        String url = String.format(
                Constants.URL_PREFIX_SEND_CONN_REQUEST
                + conference.getId()+ "&%s", getDeviceInfo());
        // Any exception while building or queuing the request is only logged, so the user sees no
        // message.
        try {

            ConfpalListenerWithMethod<SimpleResult> myListener = new ConfpalListenerWithMethod<SimpleResult>(this, 3, 
                    "message", SimpleResult.class, -1, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());


            ConfpalParameters params = new ConfpalParameters();
            params.add("msg", msg);
            params.add("fmuserid", user.getId());
            params.add("touserid", toUser.getId());
            params.add("data", data);

            AsyncRunner.request(2, url, params, "POST", myListener);
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the activity started with request code 11000 returns, the button is wired again for
        // the current user; other results are ignored.
        if (requestCode == 11000) {
            displayContactInfo(user);
        }
    }
}

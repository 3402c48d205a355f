/*
 * Shows one conference attendee's profile. It takes the attendee from the launching intent,
 * reloads that record and any connection requests in either direction from Configuration, fills
 * the layout through displayAttendeeInfo, and adds a row for each of the attendee's sessions. It
 * then loads the user over the network to set the photo and redraw. The fields attendee,
 * attendeeIsAContact and the two requests are set in onCreate and read later by
 * displayAttendeeInfo, the menu builder and the click handlers, so onCreate must run first. Menu
 * actions act directly, send a request, or route to login when the current user id is not
 * positive.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;

/**
 * Relies on inherited members used unqualified here, such as thisIntent, user, conference,
 * actionBar and helpers like getUserNameCredentials and getDeviceInfo.
 */
public class AttendeeDetailActivity extends BaseActivity {
    public final static String LOG_PREFIX_CONFPAL = "AttendeeDetailActivity";

    /**
     * Holds the builder for the latest chat error dialog; each failure in chatClick replaces it.
     */
    private AlertDialog.Builder alertBox;
    /**
     * Stays -1 until onCreate reads it from the passed attendee; it is the key used to reload the
     * attendee again after the network fetch.
     */
    private int attendeeUserId = -1;
    private Attendee attendee = null;
    /**
     * When non-null, displayAttendeeInfo shows its time as a sent request, and the connect menu
     * item stays hidden.
     */
    private ConnRequest connRequestToUser = null;
    /**
     * When non-null, accept and ignore buttons appear, and sendClick uses its from-user id as the
     * reply's recipient, so sendClick is only reached while it is set.
     */
    private ConnRequest connRequestFromUser = null;
    /**
     * Computed once in onCreate; it gates the phones, emails, full address and the export menu
     * item.
     */
    private boolean attendeeIsAContact = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.attendee_detail, -1);
        // A positive id means the screen was opened from a notification, which is cancelled below;
        // a missing extra gives -1 and skips the cancel.
        int noticeId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noticeId", -1);

        attendee = (Attendee)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
        // The pair counts as contacts when Configuration lists them or the allUsersAsContacts key
        // is on.
        boolean isContact = (Configuration.attendeeIsAContact(attendee.getUserId(), user.getId()) ||
                Configuration.findBoolConfigByKey("allUsersAsContacts"));
        // The optout bit with value 2 overrides both: optout 2 or 3 masks to 2, so the attendee is
        // no contact even with allUsersAsContacts on, while optout 4 masks to 0 and leaves
        // isContact deciding.
        attendeeIsAContact = ((attendee.getDirectoryOptout() & 2) == 0 ) && isContact;

        if (noticeId > 0) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(noticeId);
        }

        if (actionBar != null) {
            // Temporary title; replaced by the attendee's name once the attendee is confirmed
            // non-null below.
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Attendee));
        }

        // Request the contacts permission up front unless a rationale should be shown
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user asked not to be asked again, so the request is skipped only when a
            // rationale is due; code 10002 matches onRequestPermissionsResult and
            // exportContactClick.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CONTACTS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        10002);
            }
        }

        if (attendee != null) {
            if (actionBar != null) {
                actionBar.setTitle(getUserNameCredentials(attendee));
            }

            attendeeUserId = attendee.getUserId();

            // Both requests are loaded before displayAttendeeInfo, which reads them to choose the
            // connection panels.
            connRequestFromUser = Configuration.loadConnectionRequestFromUser(attendeeUserId);
            connRequestToUser = Configuration.loadConnectionRequestToUser(attendeeUserId);

            // Replaces the intent copy with the stored record for this user as seen by the current
            // user; all later code uses this reloaded object.
            attendee = Configuration.loadAttendeeByUserId(attendeeUserId, BaseActivity.user.getId());

            displayAttendeeInfo(attendee);

            TableLayout attendeeDetailTL = (TableLayout)findViewById(R.id.attendeeDetailTL);
            // An empty list adds neither the header row nor any session rows.
            final List<Session> slides = Configuration.loadSpeakerSessions(BaseActivity.user.getId(),
                    attendee.getUserId());
            if (slides.size() > 0) {
                TableRow tr = new TableRow(this);
                TextView tv = new TextView(this);
                // One LayoutParams instance, full width with weight 1, is shared by the header
                // cell and every inflated session row.
                TableRow.LayoutParams tvlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1F);
                tv.setPadding(0, 10, 0, 10);
                tvlp.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(tvlp);
                tv.setTextColor(Color.BLACK);
                tv.setText(I18nUtil.getStr(this, R.string.txt_Sessions));
                tv.setTextSize(15);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                tr.addView(tv);
                attendeeDetailTL.addView(tr);

                for (int i = 0; i < slides.size(); i++) {

                    final Session program = slides.get(i);

                    TableRow tr2 = new TableRow(this);
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    // Inflated with a null parent so it can be added to a new TableRow; its size
                    // comes from tvlp set next.
                    LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.attendee_detail_slide_line, null);

                    ll.setLayoutParams(tvlp);
                    TextView slideTV = (TextView) ll.findViewById(R.id.attendeeDetailSlideTV);
                    slideTV.setText(program.getName());
                    slideTV.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
                    TextView slideContentTV = (TextView) ll.findViewById(R.id.attendeeDetailSlideContentTV);
                    ImageView iv = (ImageView) ll.findViewById(R.id.attendeeDetailSlideIV);
                    iv.setVisibility(View.GONE);
                    // When no date text comes back, the content view keeps the text from its
                    // layout.
                    String sessionDate = getSessionDateInfo(program, 1);
                    if (sessionDate != null) {
                        slideContentTV.setText(sessionDate);
                    }
                    slideContentTV.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));

                    tr2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View vi) {
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                            intent.setClass(AttendeeDetailActivity.this, ProgramDetailActivity.class);
                            startActivity(intent);
                        }
                    });

                    tr2.addView(ll);
                    attendeeDetailTL.addView(tr2);
                }
            }

            // On success the photo view is reset to the unknown placeholder and fetched only when
            // the user has a photo name; the attendee is then re-read from Configuration and drawn
            // again. A failed load is only logged, leaving what the first displayAttendeeInfo call
            // drew.
            DataLoader.sloadOneUser(attendee, new Response.Listener<User>() {
                @Override
                public void onResponse(User u1) {
                    // Example: with user id 42 and conference 7 this gives the photo prefix
                    // followed by "42&confid=7".
                    String fullphotoURL = Constants.URL_PREFIX_FILE_USERPHOTO + u1.getId() +
                            "&confid=" + conference.getId();
                    CustomNetworkImageView nivPhoto = (CustomNetworkImageView)findViewById(R.id.attendeeDetailIV);
                    nivPhoto.setDefaultImageResId(R.drawable.unknown);
                    nivPhoto.setImageResource(R.drawable.unknown);

                    if (!StringUtil.isEmpty(u1.getPhoto())) {
                        DataLoader.sGetNetworkImage(fullphotoURL, nivPhoto, R.drawable.unknown, u1.getPhoto(), 120, 150);
                    }
                    
                    attendee = Configuration.loadAttendeeByUserId(attendeeUserId, BaseActivity.user.getId());
                    displayAttendeeInfo(attendee);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(LOG_PREFIX_CONFPAL, "sLoadOneUser: " + error.getLocalizedMessage());
                }
            });
        } // end attendee not null
    }

    /*
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // 10002 is the code used in onCreate and exportContactClick. A grant is not acted on, so
        // after granting, the user must choose export again to reach the confirm dialog.
        switch (requestCode) {
            case 10002: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // No action is taken on the result.
                }
                break;
            }
        }
    }

    /**
     * Fills the profile views from attendeeLoaded and the request fields; a null argument draws
     * nothing. It only sets views VISIBLE and never hides them, so the second call from the
     * network callback can add sections but cannot remove ones the first call showed.
     */
    private void displayAttendeeInfo(Attendee attendeeLoaded) {
        if (attendeeLoaded == null) {
            return;
        }

        final Attendee attendee = attendeeLoaded;

        String attendeeFullName = getUserNameCredentials(attendee);
        TextView attendeeDetailTV = (TextView) findViewById(R.id.attendeeDetailTV);
        attendeeDetailTV.setText(attendeeFullName);

        String attendeeTitle = getUserTitles(attendee);
        TextView attendeeDetailTV2 = (TextView) findViewById(R.id.attendeeDetailTV2);
        attendeeDetailTV2.setText(attendeeTitle);

        // A received request puts its requester and time in the title; with a non-empty trimmed
        // personal message, the message view is shown as well.
        if (connRequestFromUser != null) {
            String personalMessage = StringUtil.myTrim(connRequestFromUser.getPersonalMsg());

            if (personalMessage != null && personalMessage.length() > 0) {
                // The pattern gets six arguments: first name, last name, readable date, readable
                // time, then first and last name again, so the string resource can name the
                // requester twice.
                String contactMessageTitle = StringUtil.myTrim(MessageFormat.format(
                        I18nUtil.getStr(this, R.string.txt_ContactRequestWithMessageTips),
                        connRequestFromUser.getFirstName(),
                        connRequestFromUser.getLastName(),
                        TimeUtil.getReadableDate(connRequestFromUser.getRequestTime()),
                        TimeUtil.getReadableTime(connRequestFromUser.getRequestTime()),
                        connRequestFromUser.getFirstName(),
                        connRequestFromUser.getLastName()));

                TextView contactMessageTypeTV = (TextView) findViewById(R.id.contactMessageTitleTV);
                contactMessageTypeTV.setText(contactMessageTitle);
                LinearLayout contactMessageLL = (LinearLayout) findViewById(R.id.contactMessageLL);
                contactMessageLL.setVisibility(View.VISIBLE);
                TextView contactMessageTV = (TextView) findViewById(R.id.contactMessageTV);
                contactMessageTV.setText(personalMessage);
                contactMessageTV.setVisibility(View.VISIBLE);
            } else {
                String contactMessageTitle = StringUtil.myTrim(MessageFormat.format(
                        I18nUtil.getStr(this, R.string.txt_ContactRequestTips),
                        connRequestFromUser.getFirstName(),
                        connRequestFromUser.getLastName(),
                        TimeUtil.getReadableDate(connRequestFromUser.getRequestTime()),
                        TimeUtil.getReadableTime(connRequestFromUser.getRequestTime()),
                        connRequestFromUser.getFirstName(),
                        connRequestFromUser.getLastName()));
                TextView contactMessageTypeTV = (TextView) findViewById(R.id.contactMessageTitleTV);
                contactMessageTypeTV.setText(contactMessageTitle);
                LinearLayout contactMessageLL = (LinearLayout) findViewById(R.id.contactMessageLL);
                contactMessageLL.setVisibility(View.VISIBLE);
            }

            // Both buttons call sendClick, which replies to connRequestFromUser: true sends a
            // connect with a greeting, false an ignore.
            LinearLayout contactActionLL = (LinearLayout) findViewById(R.id.contactActionLL);
            contactActionLL.setVisibility(View.VISIBLE);
            Button connectBtn = (Button) findViewById(R.id.connRequestAcceptBtn);
            connectBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendClick(true);
                }
            });
            Button ignoreBtn = (Button) findViewById(R.id.connRequestIgnoreBtn);
            ignoreBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendClick(false);
                }
            });
        }

        // Writes into the same title view as the received-request case, so when both requests
        // exist, this sent-request text is the one left showing.
        if (connRequestToUser != null) {
            String msg = StringUtil.myTrim(MessageFormat.format(
                    I18nUtil.getStr(this, R.string.txt_ConnectionRequestSentAt),
                    connRequestToUser.getFirstName(),
                    connRequestToUser.getLastName(),
                    TimeUtil.getReadableDate(connRequestToUser.getRequestTime()),
                    TimeUtil.getReadableTime(connRequestToUser.getRequestTime())));
            TextView contactMessageTypeTV = (TextView) findViewById(R.id.contactMessageTitleTV);
            contactMessageTypeTV.setText(msg);
            LinearLayout contactMessageLL = (LinearLayout)findViewById(R.id.contactMessageLL);
            contactMessageLL.setVisibility(View.VISIBLE);
        }

        // Contact fields come from the cached User rather than the Attendee; when no user is
        // found, only the bio below can appear.
        User u = Configuration.findUserById(attendee.getUserId());
        if (u != null) {
            String phone = u.getPhone();
            // Each contact field needs attendeeIsAContact and a non-empty trimmed value, and the
            // trimmed value is what is shown.
            if (attendeeIsAContact && phone != null && StringUtil.myTrim(phone).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailWorkPhoneTV);
                tv.setText(StringUtil.myTrim(phone));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeWorkPhoneLL);
                ll.setVisibility(View.VISIBLE);
            }

            String mobile = u.getCellphone();
            if (attendeeIsAContact && mobile != null && StringUtil.myTrim(mobile).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailMobilePhoneTV);
                tv.setText(StringUtil.myTrim(mobile));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeMobilePhoneLL);
                ll.setVisibility(View.VISIBLE);
            }

            String email1 = u.getEmail1();
            if (attendeeIsAContact && email1 != null && StringUtil.myTrim(email1).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailEmailTV);
                tv.setText(StringUtil.myTrim(email1));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeEmailLL);
                ll.setVisibility(View.VISIBLE);
            }

            String email2 = u.getEmail2();
            if (attendeeIsAContact && email2 != null && StringUtil.myTrim(email2).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailEmail2TV);
                tv.setText(StringUtil.myTrim(email2));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeEmail2LL);
                ll.setVisibility(View.VISIBLE);
            }

            String fullAddress = StringUtil.getFullAddress(u.getAddrStreet1(), u.getAddrStreet2(),
                    u.getAddrCity(), u.getAddrState(), u.getAddrZip(), u.getAddrCountry());

            // Contacts with a non-empty full address see all of it. Otherwise, if
            // displayAttendeeAddr is on, city, state and country go into a separate view, and an
            // empty result leaves that view as the layout has it.
            if (attendeeIsAContact && fullAddress != null && StringUtil.myTrim(fullAddress).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailAddressTV);
                tv.setText(StringUtil.myTrim(fullAddress));
                LinearLayout ll = (LinearLayout)findViewById(R.id.attendeeAddressLL);
                ll.setVisibility(View.VISIBLE);
            } else {
                boolean displayAttendeeAddr = Configuration.findBoolConfigByKey("displayAttendeeAddr");
                if (displayAttendeeAddr) {
                    String halfAddress = StringUtil.getHalfFullAddress(u.getAddrCity(), u.getAddrState(), u.getAddrCountry());
                    TextView tv = (TextView) findViewById(R.id.attendeeDetailAddrTV);
                    if (halfAddress.length() > 0) {
                        tv.setText(StringUtil.myTrim(halfAddress));
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // URL, LinkedIn, Twitter and Facebook values show whatever the contact status.
            String url = u.getUrl();
            if (url != null && StringUtil.myTrim(url).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailURLTV);
                tv.setText(StringUtil.myTrim(url));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeURLLL);
                ll.setVisibility(View.VISIBLE);
            }

            String linkedin = u.getLinkedin();
            if (linkedin != null && StringUtil.myTrim(linkedin).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailLinkedInTV);
                tv.setText(StringUtil.myTrim(linkedin));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeLinkedInLL);
                ll.setVisibility(View.VISIBLE);
            }

            final String twitter = u.getTwitter();
            if (twitter != null && StringUtil.myTrim(twitter).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailTwitterTV);
                tv.setText(StringUtil.myTrim(twitter));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeTwitterLL);
                ll.setVisibility(View.VISIBLE);
                // The tap opens a browsable view. A value starting with "http" is used as given,
                // "@name" drops the "@" and is appended to the profile address, and any other
                // value is appended as is, so "@conf" and "conf" reach the same profile.
                ll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View vi) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        if (twitter.startsWith("http")) {
                            i.setData(Uri.parse(twitter));
                        } else if (twitter.startsWith("@")) {
                            String twitterId = twitter.substring(1);
                            i.setData(Uri.parse("https://twitter.com/" + twitterId));
                        } else {
                            i.setData(Uri.parse("https://twitter.com/" + twitter));
                        }
                        startActivity(i);
                    }
                });
            }

            String facebook = u.getFacebook();
            if (facebook != null && StringUtil.myTrim(facebook).length() > 0) {
                TextView tv = (TextView) findViewById(R.id.attendeeDetailFacebookTV);
                tv.setText(StringUtil.myTrim(facebook));
                LinearLayout ll = (LinearLayout) findViewById(R.id.attendeeFacebookLL);
                ll.setVisibility(View.VISIBLE);
            }
        }

        // Bios that StringUtil.isHtml accepts are rendered as styled text through Html.fromHtml;
        // other bios are shown trimmed.
        if (attendee.getBio() != null && StringUtil.myTrim(attendee.getBio()).length() > 0) {
            TextView tv = (TextView) findViewById(R.id.attendeeDetailBioTV);
            if (StringUtil.isHtml(attendee.getBio())) {
                CharSequence sequence = Html.fromHtml(attendee.getBio());
                tv.setText(sequence);
            } else {
                tv.setText(StringUtil.myTrim(attendee.getBio()));
            }
            LinearLayout ll = (LinearLayout)findViewById(R.id.attendeeBioLL);
            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connect sends the URL-encoded greeting and ignore sends an empty msg. Both go as a POST
     * through AsyncRunner, with the outcome routed to sendConnRequestCompletedMethod or
     * sendConnRequestFailedMethod. connRequestFromUser is read without a null check.
     */
    private void sendClick(boolean isConnect) {
        String personalMsg = "";
        String actionUrl;

        if (isConnect) {
            try {
                personalMsg = I18nUtil.getStr(this, R.string.txt_NiceMeetingYou);
                // URLEncoder turns spaces into "+" and reserved characters into %XX escapes so the
                // text fits in the query string.
                personalMsg = URLEncoder.encode(personalMsg, "UTF-8");
                fromUserId = connRequestFromUser.getFromUserId();
            } catch (Exception e) {
                // keep whatever message was prepared so far
            }
            actionUrl = Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT;
        } else {
            actionUrl = Constants.URL_PREFIX_SEND_CONN_REQUEST_IGNORE;
        }

        // The conference id is joined into the format string itself, right after the first %s.
        // Example: prefix P, conference 7, user 3, requester 9 and message m give
        // "P7&fmuserid=3&touserid=9&msg=m&" followed by getDeviceInfo().
        final String url = String.format("%s" + conference.getId() + "&fmuserid=%d&touserid=%d&msg=%s&%s",
                actionUrl,
                user.getId(),
                connRequestFromUser.getFromUserId(),
                personalMsg,
                getDeviceInfo());
        try {
            AsyncRunner.request(2, url,
                    null, "POST",
                    new ConfpalListenerWithMethod(this,
                            3,
                            "message",
                            SimpleResult.class,
                            -1,
                            sendConnRequestCompletedMethod(),
                            sendConnRequestFailedMethod()));
        } catch (Exception e) {
            // Failures building the listener or sending, including a callback method that cannot
            // be found, are only logged, and the screen stays as it was.
            Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its codes, is forwarded as a note result for this attendee's user
        // id with type 1, the same type noteClick passes to NoteActivity.
        super.onActivityResultForNote(requestCode, resultCode, "Attendee", attendee.getUserId(), 1);
    }

    /**
     * For a signed-in user, toggles the favorite in the attendee object and in Configuration, then
     * calls DataLoader.syncFavoritePeople; otherwise opens login with a redirect back to this
     * attendee. Example: interests 0 becomes 0|1 = 1 and is saved; interests 1 becomes 0 and is
     * removed.
     */
    private void favoriteClick(Attendee attendee) {
        if (BaseActivity.user.getId() > 0) {
            if (attendee.getInterests() > 0) {
                attendee.setInterests(attendee.getInterests() - 1);
                Configuration.removeFavoritePeople(BaseActivity.user.getId(), attendee.getId(), 1);
                Toast.makeText(AttendeeDetailActivity.this, I18nUtil.getStr(this, R.string.txt_RemovedFromMyFavorite), Toast.LENGTH_LONG).show();
            } else {
                attendee.setInterests(attendee.getInterests() | 1);
                Configuration.saveFavoritePeople(BaseActivity.user.getId(), attendee.getId(), attendee.getInterests());
                Toast.makeText(AttendeeDetailActivity.this, I18nUtil.getStr(this, R.string.txt_AddedToMyFavorite), Toast.LENGTH_LONG).show();
            }
            DataLoader.syncFavoritePeople(BaseActivity.user.getId());
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "attendeeDetail");
            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Signed-in users open NoteActivity for a result with request code 10000. Others go to login
     * with the same extras plus redirect "noteView", so the note screen can follow the sign-in.
     */
    private void noteClick(Attendee attendee) {
        if (BaseActivity.user.getId() > 0) {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", attendee.getUserId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", 1);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", BaseActivity.user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title",
                    getUserNameCredentials(attendee));
            intent.setClass(AttendeeDetailActivity.this, NoteActivity.class);
            startActivityForResult(intent, 10000);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", attendee.getUserId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", 1);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", BaseActivity.user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title",
                    getUserNameCredentials(attendee));
            intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void contactClick(Attendee attendee) {
        // When getDirectContacted is true, the request goes out at once with the localized
        // greeting. Otherwise a signed-in user goes to the business card screen, and others go to
        // login with redirect "contactAction".
        if (getDirectContacted()) {
            sendDirectConnRequest("connect", attendee.getUserId(), I18nUtil.getStr(this, R.string.txt_LetsConnect));
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (BaseActivity.user.getId() > 0) {
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                intent.setClass(AttendeeDetailActivity.this, BizCardActivity.class);
            } else {
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactAction");
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
            }
            startActivity(intent);
        }
    }

    private static Method loadTwitterMsgCompletedMethod;
    private static Method loadTwitterMsgFailedMethod;

    /**
     * Looks up loadTwitterMsgCompleted(Object) by name on the first call and returns the cached
     * Method afterwards. Renaming that method or changing its parameter type makes
     * getDeclaredMethod throw NoSuchMethodException, which twitterClick catches and logs.
     */
    public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null) {
            return loadTwitterMsgCompletedMethod;
        }
        loadTwitterMsgCompletedMethod =
                AttendeeDetailActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", Object.class);
        return loadTwitterMsgCompletedMethod;
    }

    /**
     * Same lookup and caching for loadTwitterMsgFailed(ConfpalException).
     */
    public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null) {
            return loadTwitterMsgFailedMethod;
        }
        loadTwitterMsgFailedMethod =
                AttendeeDetailActivity.class.getDeclaredMethod("loadTwitterMsgFailed", ConfpalException.class);
        return loadTwitterMsgFailedMethod;
    }

    /**
     * Non-positive user ids are ignored. Otherwise it requests a share message and passes whatever
     * comes back, or empty text, to sendToTwitter.
     */
    private void twitterClick(Attendee attendee) {
        int toUserId = attendee.getUserId();
        if (toUserId <= 0) {
            return;
        }

        try {
            loadTwitterMsg(toUserId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
        }
    }

    /**
     * Sends a GET to the post-info URL for this conference with media and userid parameters. The
     * listener gets both Methods and invokes one of them on this activity when the request ends.
     */
    private void loadTwitterMsg(int userId, Method completedMethod, Method failedMethod) {
        String url = Constants.URL_PREFIX_WSPOSTINFO + BaseActivity.conference.getId();
        ConfpalListenerWithMethod onCompleted = new ConfpalListenerWithMethod(
                this,
                2,
                "message",
                SimpleMessage.class,
                -1,
                completedMethod,
                failedMethod);

        ConfpalParameters parameters = new ConfpalParameters();
        parameters.add("media", Constants.MEDIA_TWITTER);
        parameters.add("userid", userId);

        AsyncRunner.request(2, url,
                parameters, "GET", onCompleted);
    }

    public void loadTwitterMsgCompleted(Object obj) {
        // The cast expects the listener to deliver a String; a null message becomes empty text, so
        // the share still happens.
        String message = (String)obj;
        if(message != null) {
            sendToTwitter(message);
        } else {
            String subject = "";
            sendToTwitter(subject);
        }
    }

    /**
     * On failure the share still goes ahead with empty text after logging.
     */
    public void loadTwitterMsgFailed(ConfpalException ce) {
        Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + ce.getMessage());

        String subject = "";
        sendToTwitter(subject);
    }

    /**
     * Signed-out users get a dialog whose OK leads to login with a redirect back here; signed-in
     * users request a one-on-one chat group with the attendee. A null group and a request error
     * both show the same error dialog, and a group opens ChatMsgActivity with its name, id and
     * since time.
     */
    protected void chatClick(final Attendee attendee) {
        final int idTo = attendee.getUserId();
        if (user.getId() <= 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendeeDetailActivity.this);
            alertDialog.setTitle(null);
            alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToChat));
            alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "attendeeDetail");
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                    intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            alertDialog.show();
        } else {
            DataLoader.sCreateOneOnOneChat(user.getId(), idTo,
                    new Response.Listener<Group>() {
                        @Override
                        public void onResponse(Group g) {
                            if (g == null) {
                                alertBox = new AlertDialog.Builder(AttendeeDetailActivity.this);
                                alertBox.setTitle(R.string.txt_ErrorStartingChat);
                                alertBox.setPositiveButton(R.string.btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertBox.setMessage(R.string.txt_ChatErr);
                                alertBox.show();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("com.solnovik.confpal.c.activity.name", g.getName());
                                intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", g.getId());
                                intent.putExtra("com.solnovik.confpal.c.activity.sync_time", g.getSince());
                                intent.setClass(AttendeeDetailActivity.this, ChatMsgActivity.class);
                                startActivity(intent);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(LOG_PREFIX_CONFPAL, "create one on one chat: " + error.getLocalizedMessage());
                            alertBox = new AlertDialog.Builder(AttendeeDetailActivity.this);
                            alertBox.setTitle(R.string.txt_ErrorStartingChat);
                            alertBox.setPositiveButton(R.string.btn_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertBox.setMessage(R.string.txt_ChatErr);
                            alertBox.show();
                        }
                    });
        }
    }

    /**
     * Without WRITE_CONTACTS it only requests the permission and returns. With it, a confirm
     * dialog names the attendee, and Export writes the contact through exportDirectly.
     */
    protected void exportContactClick() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_CONTACTS},
                    10002);
        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendeeDetailActivity.this);
            alertDialog.setTitle(null);
            alertDialog.setMessage(String.format(I18nUtil.getStr(AttendeeDetailActivity.this, R.string.txt_ExportingToContacts),
                    getUserFullName(attendee)));
            alertDialog.setPositiveButton(R.string.btn_export, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // When a photo exists, the export waits until the image has been fetched to a
                    // file, so the contact is written together with its picture; when the fetch
                    // fails, the contact is written without it.
                    if (attendee.getPhoto() != null) {
                        // Same photo URL form as in onCreate.
                        String fullphotoURL = Constants.URL_PREFIX_FILE_USERPHOTO +
                                attendee.getUserId() + "&confid=" + conference.getId();
                        DataLoader.sGetImage(fullphotoURL, null,
                                attendee.getPhoto(), 120, 150,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String filePath) {
                                        exportDirectly(attendee.getUserId(), filePath);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        exportDirectly(attendee.getUserId(), null);
                                    }
                                }
                        );
                    } else {
                        exportDirectly(attendee.getUserId(), null);
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        if (attendee != null) {
            // Logs the view with the attendee's id and name before the base resume runs; skipped
            // when no attendee is set.
            Configuration.logAction("attendee detail", "" + attendee.getUserId(),
                    getUserNameCredentials(attendee), getDeviceInfo());
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attendeedetail_menu, menu);

        // Visibility changes below only turn items on; items left alone keep the visibility from
        // attendeedetail_menu.
        MenuItem favoriteActionMI = menu.findItem(R.id.action_favorite);
        // Favorite is always shown; a positive interests value gives the remove title and filled
        // icon.
        if (attendee.getInterests() > 0) {
            favoriteActionMI.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_favorite));
            favoriteActionMI.setIcon(R.drawable.my_favorites);
        } else {
            favoriteActionMI.setTitle(I18nUtil.getStr(this, R.string.action_add_to_favorite));
        }
        favoriteActionMI.setVisible(true);

        // The note item shows unless hideMyTab is on; its title says edit only when a note with a
        // non-empty body exists.
        boolean hideMyTab = Configuration.findBoolConfigByKey("hideMyTab");
        if (!hideMyTab) {
            MenuItem noteActionMI = menu.findItem(R.id.action_note);
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getId(), 1, BaseActivity.user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                noteActionMI.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
                noteActionMI.setIcon(R.drawable.my_people_notes);
            } else {
                noteActionMI.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
            }
            noteActionMI.setVisible(true);
        }

        // Connect shows only when optout bit 2 is clear, connections are not disabled, the
        // attendee is not yet a contact, and no request is pending either way.
        if (((attendee.getDirectoryOptout() & 2) == 0) &&
                !Configuration.findBoolConfigByKey("disableConnection")) {
            if (!attendeeIsAContact && connRequestToUser == null && connRequestFromUser == null) {
                MenuItem addBizAction = menu.findItem(R.id.action_connect_as_contact);
                addBizAction.setTitle(I18nUtil.getStr(this, R.string.action_connect_as_contact));
                addBizAction.setVisible(true);
            }
        }

        if (attendeeIsAContact) {
            MenuItem exportContactAction = menu.findItem(R.id.action_export_contact);
            exportContactAction.setVisible(true);
        }

        // Share shows when functions has its 8 bit set and social sharing is not disabled.
        if (((attendee.getFunctions() & 8) > 0)) {
            if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
                MenuItem twitterAction = menu.findItem(R.id.action_share_on_twitter);
                twitterAction.setVisible(true);
            }
        }

        // Chat shows when optout bit 4 is clear, messaging is supported, and the attendee id
        // differs from the current user's id.
        if ((attendee.getDirectoryOptout() & 4) == 0 &&
                Configuration.findBoolConfigByKey("supportMessaging") &&
                attendee.getId() != BaseActivity.user.getId()) {
            MenuItem chatAction = menu.findItem(R.id.action_chat);
            chatAction.setTitle(I18nUtil.getStr(this, R.string.action_chat));
            chatAction.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_favorite) {
            // invalidateOptionsMenu only schedules a rebuild, so onCreateOptionsMenu later sees
            // the interests that favoriteClick has just changed.
            invalidateOptionsMenu();
            favoriteClick(attendee);
            return true;
        } else if (id == R.id.action_note) {
            invalidateOptionsMenu();
            noteClick(attendee);
            return true;
        } else if (id == R.id.action_connect_as_contact) {
            contactClick(attendee);
            invalidateOptionsMenu();
            return true;
        } else if (id == R.id.action_export_contact) {
            // This branch does not return true itself and falls through to the base handler's
            // result.
            exportContactClick();
        } else if (id == R.id.action_share_on_twitter) {
            twitterClick(attendee);
            return true;
        } else if (id == R.id.action_chat) {
            chatClick(attendee);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

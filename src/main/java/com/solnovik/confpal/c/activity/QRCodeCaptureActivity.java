/*
 * Handles a conference QR scan from camera permission to the final screen. onCreate starts a scan
 * through IntentIntegrator, either directly or from onRequestPermissionsResult once the camera is
 * granted. The scanned text comes back in onActivityResult and goes to processScannedResult, which
 * takes a JSON payload from between "?data=" and "&app=", checks its conf against the current
 * conference, and acts on its type: 1 exhibitor, 2 attendee, 3 session, 4 conference check-in or
 * RSVP. The static BaseActivity.user and conference supply the login state and conference id; each
 * branch logs through Configuration and then opens a detail screen, the login screen or a dialog
 * whose OK returns home.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeCaptureActivity extends CaptureActivity {

    private static final String LOG_PREFIX_CONFPAL = "QRCodeCaptureActivity";

    /**
     * Launch intent, read once in onCreate for the user and session extras.
     */
    private Intent thisIntent = null;
    /**
     * User id from the launch intent, 0 when absent; the session branch loads and checks in with
     * this id, and when it is 0 it sends the user to login even if BaseActivity.user is signed in.
     */
    private int userId;
    /**
     * Session filter from the launch intent, -1 when absent; any value >= 0 makes a session QR
     * with a different id fail with the wrong-session dialog.
     */
    private int sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisIntent = getIntent();

        userId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0);
        sessionId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1);

        // The scan only starts once the camera permission is held; otherwise request code 10004 is
        // raised and the scan starts from onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA },
                    10004);
        }
        else
        {
            // Scanner setup: no beep, a localized prompt, and the barcode image kept; the outcome
            // comes back through onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setBeepEnabled(false);
            integrator.setPrompt(I18nUtil.getStr(this, R.string.txt_ScanAQRCode));
            integrator.setBarcodeImageEnabled(true);
            integrator.setCameraId(0);  // Use a specific camera of the device
            integrator.initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the integrator's own,
        // and those results go to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() == null) {
                // Null contents means the scan ended without a code, so only a toast is shown and
                // nothing is processed.
                Log.d(LOG_PREFIX_CONFPAL, "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Log.d(LOG_PREFIX_CONFPAL, "Scanned");
                processScannedResult(scanResult.getContents());
            }

        }
        else
            super.onActivityResult(requestCode, resultCode, intent);
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 10004 from onCreate is handled; any other code is ignored.
        switch (requestCode)
        {
            case 10004:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same scanner setup as in onCreate; both copies must be changed together.
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setBeepEnabled(false);
                    integrator.setPrompt(I18nUtil.getStr(this, R.string.txt_ScanAQRCode));
                    integrator.setBarcodeImageEnabled(true);
                    integrator.setCameraId(0);  // Use a specific camera of the device
                    integrator.initiateScan();

                }
                // When the permission is refused, no scan starts and the screen simply stays open.
                return;
            }
        }
    }


    /**
     * Routes one scanned string to its action; every path ends in a logged event plus a new
     * activity, a dialog, a toast, or nothing for unhandled types.
     */
    protected void processScannedResult(String contents) {
        // Text recorded with each capture action; it is the whole scan text unless both the
        // "?data=" and "&app=" markers are found, in which case it becomes just the payload.
        String strEvent = contents;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String json = null;
        // Example: for "scan?data=ABC&app=1", "?data=" is at 4, substring(10) gives "ABC&app=1",
        // "&app=" is at 3, so json and strEvent both become "ABC".
        int idx = contents.indexOf("?data=");
        // A marker that is absent (-1) or at index 0 is not used, which leaves json null.
        if ( idx > 0) {
            // 6 is the length of "?data=", so the payload starts just after the marker.
            json = contents.substring(idx+6);
            // Without "&app=", json keeps the whole remainder but strEvent stays the full scan
            // text.
            idx = json.indexOf("&app=");
            if ( idx > 0) {
                json = json.substring(0, idx);
                strEvent = json;
            }

        }
        // When no JSON object is obtained, control goes to the general-QR branch at the end.
        JSONObject jsonObject = JSONUtil.getJSONObject(json);

        // Each key is read in its own try, so a missing or non-integer key leaves only that value
        // at 0; a missing conf therefore matches only a conference whose id is 0.
        int conferenceId = 0, type = 0, id = 0;
        int myCObjectId = BaseActivity.conference.getId();
        if ( jsonObject != null) {
            try {
                type = jsonObject.getInt("type");
            } catch (JSONException e) {

            }
            try {
                id = jsonObject.getInt("id");
            } catch (JSONException e) {
            }
            try {
                conferenceId = jsonObject.getInt("conf");
            } catch (JSONException e) {
            }
            // Types other than 1 to 4 for the right conference match no branch, so nothing visible
            // happens.
            if ( conferenceId == myCObjectId) {
                if ( type == 2) {
                    // Attendee scans are open to signed-out users unless either
                    // attendeeRequireLogin or appRequireLogin is set.
                    if ( (BaseActivity.user.getId() > 0) || ! (Configuration.findBoolConfigByKey("attendeeRequireLogin") ||
                                    Configuration.findBoolConfigByKey("appRequireLogin")) ) {
                        Attendee attendee = null;
                        // An id of 0 (missing key) skips the lookup, leading straight to the
                        // not-found dialog.
                        if ( id > 0) {
                            attendee = Configuration.findAttendeeByUserId(id);
                        }
                        // Logged before the result is known, so scans of unknown attendees are
                        // recorded too.
                        Configuration.logAction("qr scanned", "" + type, json, BaseActivity.getDeviceInfo());
                        if ( attendee != null) {
                            Configuration.activityLogAction("qrattendee", attendee.getUserId());
                            // Recorded as the signed-in user (self) scanning another user, with
                            // the attendee's user id and strEvent as the event text.
                            Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_USER, attendee.getUserId(), strEvent);

                            Intent newIntent = new Intent();
                            newIntent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                            newIntent.putExtra("com.solnovik.confpal.c.activity.directContacted", true);
                            newIntent.setClass(QRCodeCaptureActivity.this, AttendeeDetailActivity.class);
                            startActivity(newIntent);
                        } else {
                            builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
                            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
                                    // existing HomeActivity in the task, so OK returns to home
                                    // instead of stacking another copy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                                    QRCodeCaptureActivity.this.startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // The redirect extra names this scanner as the place to come back to after
                        // login.
                        Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
                        Intent newIntent = new Intent();
                        newIntent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                        newIntent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
                        startActivity(newIntent);
                    }
                } else if ( type == 3) {
                    // Session scans always need a signed-in user, whatever the login configuration
                    // says.
                    if ( BaseActivity.user.getId() > 0) {
                        Configuration.logAction("qr scanned", "" + type, json, BaseActivity.getDeviceInfo());
                        Session session = null;
                        if ( id > 0) {
                            // Example: sessionId 12 and a QR id of 15 show the wrong-session
                            // dialog and return before any load; the default -1 accepts any id.
                            if ( sessionId != id && sessionId >= 0) {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                builder2.setTitle(null);
                                builder2.setMessage(I18nUtil.getStr(this, R.string.txt_WrongSession));
                                builder2.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                                        QRCodeCaptureActivity.this.startActivity(intent);
                                    }
                                });
                                builder2.show();
                                return;
                            }
                            // Loaded with the intent's userId, not BaseActivity.user, so the
                            // interests reflect that user.
                            session = Configuration.loadSessionById(id, userId);
                            if ( session != null) {
                                Configuration.activityLogAction("qrsession", session.getId());
                            }
                        }
                        if ( session != null) {
                            // A missing function key falls back to "view"; any value other than
                            // "checkin" opens the session detail.
                            String function = "view";

                            try {
                                function = jsonObject.getString("function");
                            } catch (JSONException e) {
                            }
                            if ( userId > 0) {
                                if ( function.equals("checkin")) {
                                    // interest bit 4 marks the session as checked in
                                    if ((session.getInterests() & 4) > 0) {
                                        // Check-in toggles bit 4: interests 5 becomes 1 and the
                                        // bit is removed, while 1 becomes 5 in the else branch;
                                        // subtracting is exact because the bit is known to be set.
                                        session.setInterests(session.getInterests() - 4);
                                        Configuration.removeFavoriteSession(userId, session.getId(), 4);
                                        Configuration.logAction("session checkin", "" + session.getId(), "-1", BaseActivity.getDeviceInfo());
                                        Configuration.activityLogAction("sessioncheckin-", session.getId());
                                        Toast.makeText(QRCodeCaptureActivity.this, I18nUtil.getStr(this, R.string.txt_CheckinRemoved), Toast.LENGTH_LONG).show();
                                    } else {
                                        session.setInterests(session.getInterests() | 4);
                                        // Saving passes the full interest value, whereas removal
                                        // above passes only the bit 4 being cleared.
                                        Configuration.saveFavoriteSession(userId, session.getId(), session.getInterests());
                                        Configuration.logAction("session checkin", "" + session.getId(), "+1", BaseActivity.getDeviceInfo());
                                        Configuration.activityLogAction("sessioncheckin", session.getId());
                                        Toast.makeText(QRCodeCaptureActivity.this, I18nUtil.getStr(this, R.string.txt_CheckinRecorded), Toast.LENGTH_LONG).show();
                                    }
                                    // sync with cloud
                                    DataLoader.syncFavoriteSessions(userId);

                                } else {
                                    Intent newIntent = new Intent();
                                    newIntent.putExtra("com.solnovik.confpal.c.activity.program", session);
                                    newIntent.setClass(QRCodeCaptureActivity.this, ProgramDetailActivity.class);
                                    startActivity(newIntent);
                                }

                                // Recorded for both check-in and view, after the action has been
                                // taken.
                                Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_SESSION, session.getId(), strEvent);

                            } else {
                                Intent newIntent = new Intent();
                                Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
                                newIntent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                                newIntent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
                                startActivity(newIntent);
                            }

                        } else {
                            // This not-found dialog sets no OK handler, so dismissing it does not
                            // navigate home.
                            builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_SESSION_NOT_FOUND));
                            builder.show();
                        }
                    } else {
                        Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
                        Intent newIntent = new Intent();
                        newIntent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                        // Unlike the other login redirects, this one also carries the intent's
                        // user and session ids.
                        newIntent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
                        newIntent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
                        newIntent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
                        startActivity(newIntent);
                    }

                } else if ( type == 1) {
                    // Exhibitor scans check only appRequireLogin, not attendeeRequireLogin.
                    if ( (BaseActivity.user.getId() > 0) || ! Configuration.findBoolConfigByKey("appRequireLogin")) {
                        Exhibitor exhibitor = null;
                        Configuration.logAction("qr scanned", "" + type, json, BaseActivity.getDeviceInfo());
                        if ( id > 0) {
                            exhibitor = Configuration.findExhibitorById(id);
                        }
                        if ( exhibitor != null) {
                            Configuration.activityLogAction("qrexhibitor", exhibitor.getId());

                            Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_EXHIBITOR, exhibitor.getId(), strEvent);

                            Intent newIntent = new Intent();
                            newIntent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
                            newIntent.putExtra("com.solnovik.confpal.c.activity.directContacted", true);
                            newIntent.setClass(QRCodeCaptureActivity.this, ExhibitorDetailActivity.class);
                            startActivity(newIntent);
                        } else {
                            builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_EXHIBITOR_NOT_FOUND));
                            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                                    QRCodeCaptureActivity.this.startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    } else {
                        Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
                        Intent newIntent = new Intent();
                        newIntent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                        newIntent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
                        startActivity(newIntent);
                    }
                }
                else if ( type == 4) {
                    // A missing function key stays "unknown" and is shown in the unknown-function
                    // dialog.
                    String function = "unknown";

                    try {
                        function = jsonObject.getString("function");
                    } catch (JSONException e) {
                    }
                    // process selects both the flag bit and the dialog title: 4 for check-in, 3
                    // for RSVP.
                    int process = 0;
                    if ( function.equals("checkin")) {
                        process = 4;
                    } else if ( function.equals("rsvp")) {
                        process = 3;
                    }
                    else {
                        builder.setMessage(I18nUtil.getStr(this, R.string.txt_UNKNOWN_FUNCTION) + " " + function);
                        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                                QRCodeCaptureActivity.this.startActivity(intent);
                            }
                        });
                        builder.show();
                        // Returning here means an unknown function is reported even to signed-out
                        // users, before the login check.
                        return;
                    }
                    if ( BaseActivity.user.getId() > 0) {
                        Configuration.logAction("qr scanned", "" + type, json, BaseActivity.getDeviceInfo());

                        // The signed-in user's own attendee record, loaded with that user id as
                        // both arguments.
                        Attendee myAttendee = Configuration.loadAttendeeByUserId(BaseActivity.user.getId(), BaseActivity.user.getId());
                        int directoryOptout = myAttendee.getDirectoryOptout();

                        // Recorded against the conference id from the QR, which has already been
                        // checked to equal the current conference.
                        Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_CONFERENCE, conferenceId, strEvent);

                        // bit 0x100 marks conference check-in, bit 0x200 marks RSVP
                        if ( process == 4) {
                            // Bits are only added when absent, so a repeat scan leaves the value
                            // unchanged but still sends it; example 0x005 becomes 0x105. Activity
                            // is logged only on the first check-in, and RSVP logs none.
                            if ((directoryOptout & 256) == 0) {
                                directoryOptout += 256;
                                Configuration.activityLogAction("confcheckin", BaseActivity.conference.getId());
                                Configuration.activityLogAction("qrconference", BaseActivity.conference.getId());

                            }
                        } else {
                            if ((directoryOptout & 512) == 0) {
                                directoryOptout += 512;
                            }
                        }
                        // send pref to server
                        DataLoader.sSendUserPreference(myCObjectId, myAttendee.getAttendeeId(), BaseActivity.user.getId(), directoryOptout);

                        // The dialog title comes from configuration labels, so it is chosen by
                        // process, not by the function text.
                        builder.setTitle(process == 4 ? Configuration.findStringConfigByKey("checkinSettingLabel") : Configuration.findStringConfigByKey("rsvpSettingLabel"));
                        // After the update is handed to DataLoader, the same confirmation is shown
                        // for both check-in and RSVP.
                        builder.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
                        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                                QRCodeCaptureActivity.this.startActivity(intent);
                            }
                        });
                        builder.show();
                    } else {
                        Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
                        Intent newIntent = new Intent();
                        newIntent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                        newIntent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
                        startActivity(newIntent);
                    }

                }
            } else {
                // The payload's conf differs from the current conference, so nothing is recorded
                // beyond this dialog.
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_SCANNER_NOT_FOR_CONFERENCE));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                        QRCodeCaptureActivity.this.startActivity(intent);
                    }
                });
                builder.show();
            }
        } else {
            // A scan without a JSON payload needs a signed-in user before it is recorded.
            if ( BaseActivity.user.getId() <= 0) {
                Configuration.logAction("qr scanned", "", "Not logged in", BaseActivity.getDeviceInfo());
                Intent newIntent = new Intent();
                newIntent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                newIntent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
                startActivity(newIntent);

            } else {
                // Logged with type "5" for a general QR, and captured with an unknown id and the
                // raw event text.
                Configuration.logAction("qr scanned", "5", strEvent, BaseActivity.getDeviceInfo());
                Configuration.activityLogAction("qrgeneral", BaseActivity.conference.getId());
                Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_QRCODE, Constants.CAPTURE_ID_UNKNOWN, strEvent);

                // Two titles are set; the later one wins, so the dialog shows strEvent.
                builder.setTitle(I18nUtil.getStr(this, R.string.txt_QRCodeSaved));
                builder.setTitle(strEvent);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
                        QRCodeCaptureActivity.this.startActivity(intent);
                    }
                });
                builder.show();
            }
        }
    }

}

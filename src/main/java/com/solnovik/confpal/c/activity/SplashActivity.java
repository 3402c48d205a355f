/*
 * Starts the app: it prepares the local database, checks Play Services, subscribes to push topics,
 * and then either sends a tapped notification to its screen or loads conference data and opens
 * Home. onCreate does the database work and the notification routing. onResume starts loadingData
 * unless a load is already running (the shared CountUtil flag) or a notification route has set
 * fromNotification. On success, loadingData calls switchScreen, which polls that same flag on a
 * timer until no load is running and then calls showAd to open Home. On a load error, a dialog is
 * shown and its OK button opens Home too.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.CountUtil;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    /**
     * Tag used for every log line written by this screen.
     */
    public static final String LOG_PREFIX_CONFPAL = "SplashActivity";

    /**
     * The switch timer first checks after 2000 ms, then once a second.
     */
    private static final int WAIT_MILLIS = 2000;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Topics subscribed to on every launch, in the loop in onCreate.
     */
    private static final String[] TOPICS = {"announcement", "connrequest", "chatmsg"};
    private static int NOT_LOADING;
    private static int LOADING_IN_PROGRESS = 1;
    private static int LOADING_FINISHED = 2;
    /**
     * Static, so it outlives one SplashActivity instance. onCreate resets it and onResume reads it
     * to skip the normal load once a notification route has taken over.
     */
    private static boolean fromNotification = false;

    private ProgressBar pb = null;
    private Handler mUserLocationHandler = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSP must be set before the database check, because the branch below edits it.
        mSP = getApplicationContext().getSharedPreferences(ConfForApp.APP_KEYNAME,
                Context.MODE_PRIVATE);

        Boolean databaseExists = Configuration.isDatabaseExist(this);
        // With no local database, the stored kLatestconfId is removed before the copy, so no
        // conference id saved alongside an earlier database is kept.
        if(!databaseExists) {
            mSP.edit().remove("kLatestconfId").apply();
        }
        // Any failure in the copy or close is swallowed, and startup goes on to initialize.
        try {
            Configuration.copyDatabase(getApplicationContext(), databaseExists);
            Configuration.closeDb();
        }catch(Exception e) {}
        // Called only after the database copy and close. The -1 arguments pass no layout here, and
        // the layout is set directly below.
        super.initialize(savedInstanceState, -1, -1);

        setContentView(R.layout.splash);

        // 初始化设备信息
        pb = findViewById(R.id.splashProgressBar);
        pb.setProgress(0);
        getDeviceInfoMap();

        // With no current conference (null or id 0), a generic build with no stored kAppKeyName
        // goes to OrgCodeActivity and returns. Because finish is called inside onCreate, Android
        // skips onStart and onResume, so no load and no Firebase setup happen.
        if(conference == null || conference.getId() == 0) {
            // 先判断是不是通过公版进来的, 又没有appKeyname
            if (ConfForApp.isGenericApp && mSP.getString("kAppKeyName", "").length() == 0) {

                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(SplashActivity.this, OrgCodeActivity.class);
                i.putExtra("com.solnovik.confpal.agendapop.modal", true);
                startActivity(i);

                SplashActivity.this.finish();
                return;
            }
        }

        // FirebaseApp is initialized before FirebaseMessaging.getInstance is used in the loop
        // below.
        FirebaseApp.initializeApp(this);
        // The result is ignored. Even if the check finishes the activity, onCreate carries on and
        // subscribes to the topics.
        checkPlayServices();
        for(String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        // Reset on each creation, because a value left over from an earlier instance would make
        // onResume skip the normal load.
        fromNotification = false;
        Bundle extras = getIntent().getExtras();

        // Open the screen a tapped notification points to
        do {
            if (extras != null) {
                String noticeType = extras.getString("notificationType");
                if(noticeType == null || noticeType.length() <= 0) {
                    break;
                }
                if(noticeType.equalsIgnoreCase("announcement")) {
                    // The extras must carry confId as decimal text. Integer.parseInt throws on
                    // null or non-numeric text, and nothing here catches it.
                    int confId = Integer.parseInt(extras.getString("confId"));
                    if(conference != null && confId == conference.getId()) {
                        // Set before the async load, so onResume does not start the normal load.
                        // If the response has no new announcements, or the request fails, the
                        // normal load runs instead.
                        fromNotification = true;
                        DataLoader.sloadAnnouncements(confId, new Response.Listener<List>() {
                            @Override
                            public void onResponse(List list) {
                                // The list passed to this callback is not read. The decision rests
                                // on what Configuration.loadNewAnnouncements returns after the
                                // request.
                                List<Announcement> announcementList = Configuration.loadNewAnnouncements();
                                if(announcementList != null && announcementList.size() > 0) {
                                    Intent i = new Intent();
                                    i.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_ANNOUNCEMENT);
                                    i.setClass(SplashActivity.this, AnnouncementActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    // With no new announcements, the screen falls back to the
                                    // normal load, which ends on Home.
                                    loadingData();
                                }
                            } // end of onResponse
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(LOG_PREFIX_CONFPAL, "sLoadAnnouncements: " + error.getLocalizedMessage());
                                loadingData();
                            }
                        });
                    }
                }else if(noticeType.equalsIgnoreCase("connRequest")) {
                    int confId = Integer.parseInt(extras.getString("confId"));
                    final int toUserId = Integer.parseInt(extras.getString("toUserId"));
                    final int fromUserId = Integer.parseInt(extras.getString("fromUserId"));
                    // The route is taken only when the notification is for the current conference
                    // and is addressed to the logged-in user.
                    if (conference != null && confId == conference.getId()
                            && user != null && user.getId() == toUserId
                            && confId == conference.getId()
                            && toUserId == user.getId()) {
                        fromNotification = true;
                        // The connection requests are refreshed first, so the attendee detail can
                        // show the pending request. On an empty list or an error, the normal load
                        // runs instead.
                        DataLoader.sloadConnRequest(user.getId(), new Response.Listener<List>() {
                            @Override
                            public void onResponse(List list) {
                                // A non-empty refreshed list opens the sender's attendee detail.
                                // The sender is looked up in local data by fromUserId.
                                if (list != null && list.size() > 0) {
                                    Intent i = new Intent();
                                    i.setClass(SplashActivity.this, AttendeeDetailActivity.class);
                                    Attendee at = Configuration.findAttendeeByUserId(fromUserId);
                                    i.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_REQUEST);
                                    // forRequest 1 and NOTICEID_REQUEST tell the detail screen it
                                    // was opened for a pending request.
                                    i.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
                                    i.putExtra("com.solnovik.confpal.c.activity.attendee", at);
                                    startActivity(i);
                                    SplashActivity.this.finish();
                                } else {
                                    loadingData();
                                }
                            } // end of onResponse
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(LOG_PREFIX_CONFPAL, "sLoadConnRequest: " + error.getLocalizedMessage());
                                loadingData();
                            }
                        });
                    }
                }else if(noticeType.equalsIgnoreCase("connAccept")) {
                    int confId = Integer.parseInt(extras.getString("confId"));
                    int toUserId = Integer.parseInt(extras.getString("toUserId"));
                    int fromUserId = Integer.parseInt(extras.getString("fromUserId"));
                    // Same checks as connRequest, but with no network call, so the detail screen
                    // opens and the splash finishes while still inside onCreate.
                    if (conference != null && confId == conference.getId()
                            && user != null && user.getId() == toUserId
                            && confId == conference.getId()
                            && toUserId == user.getId()) {
                        fromNotification = true;
                        Intent i = new Intent();
                        i.setClass(SplashActivity.this, AttendeeDetailActivity.class);
                        Attendee at = Configuration.findAttendeeByUserId(fromUserId);
                        i.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_ACCEPT);
                        i.putExtra("com.solnovik.confpal.c.activity.attendee", at);
                        startActivity(i);
                        SplashActivity.this.finish();
                    }
                }else if(noticeType.equalsIgnoreCase("chat")) {
                    int confId = Integer.parseInt(extras.getString("confId"));
                    String messageBody = extras.getString("messageBody");
                    Integer toUserId = Integer.parseInt(extras.getString("toUserId"));
                    Integer fromUserId = Integer.parseInt(extras.getString("fromUserId"));
                    final int chatGroupId = Integer.parseInt(extras.getString("chatGroupId"));
                    // Chat routing needs the current conference and a logged-in user. Group
                    // membership is checked against local data before the groups are refreshed.
                    if (conference != null && confId == conference.getId()
                            && user != null) {
                        if(Configuration.userIsMemberOfGroup(user.getId(), chatGroupId) != null) {
                            fromNotification = true;
                            DataLoader.sloadChatGroups(user.getId(), new Response.Listener<List>() {
                                @Override
                                public void onResponse(List list) {
                                    // After the refresh, the group is read locally. If found, the
                                    // chat opens with its sync time, name and board id. Otherwise
                                    // the chat list opens rather than the normal load.
                                    Group chatGroup = Configuration.loadChatGroup(chatGroupId);
                                    if (list != null && chatGroup != null) {
                                        Intent i = new Intent();
                                        i.setClass(SplashActivity.this, ChatMsgActivity.class);
                                        i.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
                                        i.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
                                        i.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
                                        i.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
                                        i.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_CHAT);
                                        startActivity(i);
                                        SplashActivity.this.finish();
                                    } else {
                                        Intent i = new Intent();
                                        i.setClass(SplashActivity.this, ChatListActivity.class);
                                        startActivity(i);
                                        SplashActivity.this.finish();
                                    }
                                } // end of onResponse
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(LOG_PREFIX_CONFPAL, "sLoadChatGroups: " + error.getLocalizedMessage());
                                    loadingData();
                                }
                            });
                        }
                    }
                }
            }
        }while(false);
      }

    private void loadingData() {
        // Edition stays 0 when getEdition throws.
        int edition = 0;
        try {
            edition = getEdition();
        } catch (Exception e) {}
        // The CountUtil singleton flag stops a second sload from overlapping one already running,
        // for example when onResume fires again while a request is out. Both callbacks below clear
        // it, and switchScreen polls it.
        if (CountUtil.getInstance().getLoadingInProgress()) {
            return;
        } else {
            CountUtil.getInstance().setLoadingInProgress(true);
        }

        DataLoader.sload(edition, new Response.Listener<Conference>() {
            @Override
            public void onResponse(Conference conference) {
                // The flag is cleared before switchScreen, so its first poll finds no load
                // running.
                CountUtil.getInstance().setLoadingInProgress(false);
                try {
                    // A null conference also clears the shared BaseActivity.conference. Both
                    // branches then switch to Home.
                    if (conference == null) {
                        BaseActivity.conference = null;
                        switchScreen();
                    } else {
                        loadLocalUserIfNull();
                        switchScreen();
                    }
                } catch (Exception e) {
                    if(pb != null) {
                        pb.setVisibility(View.GONE);
                    }
                    showSimpleDialog(e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, the shared conference is cleared and the loading flag is
                // reset. The dialog's OK button opens Home with the same extras showAd uses.
                BaseActivity.conference = null;
                Log.e(LOG_PREFIX_CONFPAL, "sload: " + error.getLocalizedMessage());
                Log.i(LOG_PREFIX_CONFPAL, "sload finished: loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());
                CountUtil.getInstance().setLoadingInProgress(false);
                if(pb != null) {
                    pb.setVisibility(View.GONE);
                }

                // 连不上server的弹框
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(SplashActivity.this, R.string.txt_TIPS_NO_NETWORK));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent i = new Intent();
                        i.putExtra("com.solnovik.confpal.c.activity.displayHomeAd", true);
                        i.putExtra("com.solnovik.confpal.c.activity.isFromSpalsh", true);
                        i.setClass(SplashActivity.this, HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SplashActivity.this.startActivity(i);
                        SplashActivity.this.finish();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Polls once a second, after WAIT_MILLIS, until no load is running, then opens Home. Timer
     * threads run off the UI thread.
     */
    private void switchScreen() {

        // timer2 and its task are built up front, so the polling task can schedule the looper quit
        // once it decides to leave.
        final Timer timer2 = new Timer("Switch Screen Timer 2");
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(mUserLocationHandler != null) {
                    mUserLocationHandler.getLooper().quit();
                }
            }
        };

        final Timer timer = new Timer("Switch Screen Timer");
        // The first poll runs 2000 ms after scheduling, then once every 1000 ms. If another
        // loadingData call has set the flag, the polls at 2 s and 3 s wait, and a load that clears
        // it at 3.5 s is picked up by the poll at 4 s.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if(!CountUtil.getInstance().getLoadingInProgress()) {
                    // 取消, 不然到了waiting_screen, 后台还在执行
                    timer.cancel();
                    // 2分钟后退出定位线程的looper
                    timer2.schedule(task, 2 * 60 * 1000);
                    // Reached from the timer thread, so startActivity and finish are called from
                    // there.
                    showAd();
                }
            } // end of run

        }, WAIT_MILLIS, 1000);// end of timer.schedule

    }

    /**
     * Opens Home with displayHomeAd and isFromSpalsh set, clears the task, and finishes the splash
     * so back does not return to it.
     */
    private void showAd() {
        Intent to = new Intent();
        to.putExtra("com.solnovik.confpal.c.activity.displayHomeAd", true);
        to.putExtra("com.solnovik.confpal.c.activity.isFromSpalsh", true);
        to.setClass(this, HomeActivity.class);
        to.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(to);

        finish();
    }

    /*** Life Cycle ***/
    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_PREFIX_CONFPAL, "loadingStage: " + CountUtil.getInstance().getLoadingInProgress() + " fromNotification:" + fromNotification);
        // The normal load starts here rather than in onCreate. It is skipped while a load runs or
        // after a notification route has taken over, and it can run again on a later resume once
        // the flag is clear.
        if (!CountUtil.getInstance().getLoadingInProgress() && !fromNotification) {
            loadingData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Resolvable errors show Google's dialog. Anything else finishes the activity. onCreate does
     * not use the boolean result.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        int result = ga.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(ga.isUserResolvableError(result)) {
                ga.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(LOG_PREFIX_CONFPAL, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /*** Overwrite ***/
    @Override
    protected void registerShakerListener() {};
    /**
     * Both overrides are empty, so this screen neither registers nor removes a shake listener.
     */
    @Override
    protected void removeShakerListener() {};
}

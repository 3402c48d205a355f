/*
 * Turns Firebase Cloud Messaging data pushes and token changes into system notifications and a
 * server registration call. A push's data map goes to sendNotification, which picks one of four
 * cases by its notification type and drops the push unless it belongs to the conference held in
 * BaseActivity's static fields. For a matching push it asks DataLoader to reload the related data,
 * and builds the notification only in the success callback, from Configuration's lookups. A new
 * token is saved in the preferences held by the static BaseActivity.mSP, and
 * sendRegistrationToServer reads it back from there and posts it through the shared Volley queue.
 */
package com.solnovik.confpal.c.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.AnnouncementActivity;
import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ChatMsgActivity;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.WSBean;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service driven by the Firebase messaging library, which calls onNewToken and onMessageReceived
 * on it; the public static sendRegistrationToServer can also be called from elsewhere with any
 * Context.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag used by each Log.e call in this class, including those inside the static
     * registration method's callbacks.
     */
    private static final String LOG_PREFIX_CONFPAL = "MyFcmListenerService";

    /**
     * Called when the FCM registration token is updated. Stores the new token
     * and sends it to the server.
     */
    @Override
    public void onNewToken(String token) {
        // A null token is ignored, so the stored token and the server registration stay as they
        // were.
        if (token != null){
            // mSP is a static field shared with BaseActivity and can still be null in this process
            // when the service runs first, so it is opened here from the application context; mode
            // 0 is MODE_PRIVATE.
            if (BaseActivity.mSP == null) {
                BaseActivity.mSP = this.getApplicationContext().getSharedPreferences(ConfForApp.APP_CONF_NAME, 0);
            }
            if (BaseActivity.mSP != null) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the getString in sendRegistrationToServer on the next line
                // already sees the new token without this callback waiting on disk I/O.
                BaseActivity.mSP.edit().putString("kPushToken", token).apply();  //not commit();
                // The registration request reads the token back from mSP instead of taking it as
                // an argument, which is why it has to be stored first; "update" is passed through
                // as the action form field.
                sendRegistrationToServer(getApplicationContext(), "update");
            }
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override

    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The library calls this on a background thread; only the data map is read, so any
        // notification part of the message plays no part here.
        if (remoteMessage != null) {
            Map<String, String> m = remoteMessage.getData();

            // This lookup and m read the same data map. A missing id leaves 0, while a present id
            // has to be a decimal int string, since Integer.valueOf throws NumberFormatException
            // for anything else and that exception leaves this method.
            String idValue = remoteMessage.getData().get("id");
            int id = 0;
            if (idValue != null) {
                id = Integer.valueOf(idValue);
            }

            // The id and the whole payload travel together, but the branches in sendNotification
            // read only the payload map, never the id.
            NotificationData data = new NotificationData(id, m);

            // show a notification for the data payload
            sendNotification(data);

        }

    }

    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow(RemoteMessage remoteMessage) {
        String fromUserId = remoteMessage.getData().get("from_user");
        String message = remoteMessage.getData().get("message");
    }

    /**
     * Posts at most one notification per push, choosing the case by the payload's
     * notification-type field compared without regard to case. Each case checks the push's confId
     * against the conference open in BaseActivity, starts a DataLoader reload and builds the
     * notification only in its success listener. All four error listeners are empty, so a failed
     * load shows nothing and logs nothing. An empty payload, a missing or empty type, or a type
     * matching none of the four constants does nothing.
     */
    private void sendNotification(final NotificationData data) {
        Map<String, String> messageData = data.getMessageData();
        if (messageData.size() > 0) {

            String notificationType = messageData.get(Constants.NOTIFICATION_TYPE);
            if (notificationType != null && notificationType.length() > 0) {

                if (notificationType.equalsIgnoreCase(Constants.NOTIFICATION_TYPE_ANNOUNCEMENT)) {
                    // Each key parsed here and in the other branches has to be present and
                    // numeric: Integer.parseInt throws NumberFormatException for null or
                    // non-numeric text, which ends the method before any load starts. Title and
                    // body are final so the anonymous listener below can capture them.
                    int confId = Integer.parseInt(messageData.get("confId"));
                    final String messageTitle = messageData.get("messageTitle");
                    final String messageBody = messageData.get("messageBody");
                    // A push for a conference other than the open one is dropped without any
                    // reload, and so is any push while no conference is open.
                    if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()) {
                        // The announcements of the open conference are reloaded first so that
                        // Configuration.loadNewAnnouncements in the callback counts against fresh
                        // data; the list handed to onResponse itself is not read.
                        DataLoader.sloadAnnouncements(BaseActivity.conference.getId(),
                                new Response.Listener<List>() {
                                    @Override
                                    public void onResponse(List response) {
                                        List<Announcement> annList = Configuration.loadNewAnnouncements();

                                        // A null or empty list of new announcements means nothing
                                        // is unread any more, so the push shows nothing.
                                        if (annList == null || annList.size() <= 0) {
                                            return;
                                        }
                                        int annSize = annList.size();
                                        // Only with exactly one new announcement does the text
                                        // come from the push's own title and body; more than one
                                        // switches to a localized summary with the count.
                                        if (annSize == 1) {
                                            Intent intent = new Intent();
                                            // FLAG_ACTIVITY_NEW_TASK is needed to start an
                                            // activity from a non-activity context such as this
                                            // service, and REORDER_TO_FRONT brings an already
                                            // running AnnouncementActivity forward instead of
                                            // stacking a second copy.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setClass(MyFirebaseMessagingService.this, AnnouncementActivity.class);
                                            // Request code 0 with flags 0: if an equal
                                            // PendingIntent already exists it is returned
                                            // unchanged, which does no harm here because this
                                            // intent carries no extras.
                                            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0 /* Request code */, intent, 0);

                                            // setAutoCancel removes the notification once the user
                                            // taps it, which fires the PendingIntent above.
                                            Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                    .setAutoCancel(true)
                                                    .setTicker(messageBody)
                                                    .setContentTitle(messageTitle)
                                                    .setContentText(messageBody)
                                                    .setSmallIcon(R.drawable.notification_icon)
                                                    .setContentIntent(pendingIntent)
                                                    .setOngoing(false);
                                            // setColor exists only from API 21, hence the version
                                            // check; the header colour comes from resources.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                            }

                                            NotificationManager notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            // From API 26 a notification without a channel is not
                                            // shown, so the builder gets the channel id and the
                                            // channel is created on every post; creating a channel
                                            // whose id already exists does not reset the settings
                                            // the user gave it.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                String NOTIFICATION_CHANNEL_ID = "announcement";
                                                CharSequence name = "Channel human readable title";

                                                // Create a notification channel
                                                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                                // IMPORTANCE_DEFAULT lets the notification make a
                                                // sound but not pop up as a heads-up notification.
                                                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                                if (notificationManager != null) {
                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                }
                                            }

                                            // setNumber is the count some launchers show as a
                                            // badge; a single announcement counts as 1.
                                            notificationBuilder.setNumber(1);
                                            // getNotification() builds the Notification from the
                                            // builder in the same way as build().
                                            Notification notification = notificationBuilder.getNotification();

                                            if (notificationManager != null) {
                                                // The fixed id NOTICEID_ANNOUNCEMENT makes a later
                                                // announcement notification replace this one instead
                                                // of adding a second one.
                                                notificationManager.notify(Constants.NOTICEID_ANNOUNCEMENT, notification);
                                            }

                                        } else if (annSize > 1) {
                                            // The localized template receives the count: with
                                            // three new announcements annSize is 3, the template's
                                            // number is filled with 3, and setNumber below gets 3
                                            // as well.
                                            String messageText = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_NewAccouncementsNum), annSize);
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setClass(MyFirebaseMessagingService.this, AnnouncementActivity.class);
                                            // Same PendingIntent slot as the single case (code 0,
                                            // same activity, no extras), so both forms open
                                            // AnnouncementActivity in the same way.
                                            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0 /* Request code */, intent, 0);

                                            Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                    .setAutoCancel(true)
                                                    .setTicker(messageText)
                                                    .setContentTitle(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_NewAnnouncements))
                                                    .setContentText(messageText)
                                                    .setSmallIcon(R.drawable.notification_icon)
                                                    .setContentIntent(pendingIntent)
                                                    .setOngoing(false);
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                            }

                                            NotificationManager notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                String NOTIFICATION_CHANNEL_ID = "announcement";
                                                CharSequence name = "Channel human readable title";

                                                // Create a notification channel
                                                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                                if (notificationManager != null) {
                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                }
                                            }

                                            // Unlike every other notification in this class, the
                                            // badge count here follows the number of new
                                            // announcements.
                                            notificationBuilder.setNumber(annSize);
                                            Notification notification = notificationBuilder.getNotification();

                                            if (notificationManager != null) {
                                                // Same id as the single case, so a summary replaces
                                                // an earlier single-announcement notification and
                                                // the other way round.
                                                notificationManager.notify(Constants.NOTICEID_ANNOUNCEMENT, notification);
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    // An empty error listener: a failed reload leaves any earlier
                                    // notification as it was and shows nothing new.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                    }
                } else if (notificationType.equalsIgnoreCase(Constants.NOTIFICATION_TYPE_CONN_REQUEST)) {
                    // A connection request is shown only to its addressee: the conference and
                    // toUserId both have to match. BaseActivity.user is read without a null check,
                    // so this branch relies on a user being set whenever a conference is.
                    int confId = Integer.parseInt(messageData.get("confId"));
                    String messageBody = messageData.get("messageBody");
                    int fromUserId = Integer.parseInt(messageData.get("fromUserId"));
                    int toUserId = Integer.parseInt(messageData.get("toUserId"));
                    // Copied into final locals because the anonymous listener can capture only
                    // final or effectively final variables.
                    final String finalMessageBody = messageBody;
                    if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()
                            && toUserId == BaseActivity.user.getId()) {
                        final int finalFromUserId = fromUserId;
                        // The sender's user and attendee are looked up only after the
                        // connection-request load for the current user succeeds; a null or empty
                        // result ends the callback without a notification.
                        DataLoader.sloadConnRequest(BaseActivity.user.getId(),
                                new Response.Listener<List>() {
                                    @Override
                                    public void onResponse(List response) {
                                        if (response == null || response.size() <= 0) {
                                            return;
                                        }
                                        // show notification
                                        User theUser = Configuration.findUserById(finalFromUserId);

                                        // The localized template is filled with the sender's full
                                        // name to form the title, while the push's own body
                                        // becomes the ticker and text.
                                        String title = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_ConnectionRequestFrom), BaseActivity.getUserFullName(theUser));

                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The sender's attendee record and the notice id go into
                                        // the extras, so AttendeeDetailActivity receives which
                                        // notice opened it and which attendee belongs to it.
                                        Attendee atd = Configuration.findAttendeeByUserId(finalFromUserId);

                                        intent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_REQUEST);
                                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", atd);

                                        intent.setClass(MyFirebaseMessagingService.this, AttendeeDetailActivity.class);
                                        // The request code is the notice id, so FLAG_UPDATE_CURRENT
                                        // replaces only an older request's extras, not those of an
                                        // acceptance (102).
                                        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, Constants.NOTICEID_REQUEST /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                .setAutoCancel(true)
                                                .setTicker(finalMessageBody)
                                                .setContentTitle(title)
                                                .setContentText(finalMessageBody)
                                                .setSmallIcon(R.drawable.notification_icon)
                                                .setContentIntent(pendingIntent)
                                                .setOngoing(false);
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                        }

                                        NotificationManager notificationManager =
                                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            // Requests get their own channel id, separate from
                                            // announcements and chat, so on API 26 and later the
                                            // user can change their settings on their own.
                                            String NOTIFICATION_CHANNEL_ID = "connRequest";
                                            CharSequence name = "Channel human readable title";

                                            // Create a notification channel
                                            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                            if (notificationManager != null) {
                                                notificationManager.createNotificationChannel(notificationChannel);
                                            }
                                        }

                                        notificationBuilder.setNumber(1);
                                        Notification notification = notificationBuilder.getNotification();

                                        if (notificationManager != null) {
                                            // NOTICEID_REQUEST serves as both request code and
                                            // notification id, so a newer request replaces both
                                            // the visible notification and the extras its tap
                                            // delivers.
                                            notificationManager.notify(Constants.NOTICEID_REQUEST, notification);
                                        }
                                    }

                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                    }
                } else if (notificationType.equalsIgnoreCase(Constants.NOTIFICATION_TYPE_CONN_ACCEPT)) {
                    // An acceptance follows the same addressing rule as a request but reads no
                    // body from the payload; its text is built on the device from the sender's
                    // name.
                    int confId = Integer.parseInt(messageData.get("confId"));
                    int fromUserId = Integer.parseInt(messageData.get("fromUserId"));
                    int toUserId = Integer.parseInt(messageData.get("toUserId"));
                    if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()
                            && toUserId == BaseActivity.user.getId()) {
                        final int finalFromUserId = fromUserId;
                        // The same connection-request load as in the request branch gates this
                        // notification: a null or empty result shows no acceptance.
                        DataLoader.sloadConnRequest(BaseActivity.user.getId(),
                                new Response.Listener<List>() {
                                    @Override
                                    public void onResponse(List response) {

                                        if (response == null || response.size() <= 0) {
                                            return;
                                        }

                                        // show notification
                                        User theUser = Configuration.findUserById(finalFromUserId);

                                        // The ConnectionAcceptedBy template filled with the
                                        // sender's full name becomes both ticker and text, while
                                        // the title below is set to an empty string.
                                        String messageBody = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_ConnectionAcceptedBy), BaseActivity.getUserFullName(theUser));

                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Attendee atd = Configuration.findAttendeeByUserId(finalFromUserId);

                                        intent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_ACCEPT);
                                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", atd);

                                        intent.setClass(MyFirebaseMessagingService.this, AttendeeDetailActivity.class);
                                        // Keyed by NOTICEID_ACCEPT, so FLAG_UPDATE_CURRENT lets a
                                        // newer acceptance replace the attendee extra of an
                                        // earlier acceptance's PendingIntent.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, Constants.NOTICEID_ACCEPT /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                .setAutoCancel(true)
                                                .setTicker(messageBody)
                                                .setContentTitle("")
                                                .setContentText(messageBody)
                                                .setSmallIcon(R.drawable.notification_icon)
                                                .setContentIntent(pendingIntent)
                                                .setOngoing(false);
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                        }

                                        NotificationManager notificationManager =
                                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            // connAccept is yet another channel id, so on API 26
                                            // and later acceptances have settings apart from
                                            // requests.
                                            String NOTIFICATION_CHANNEL_ID = "connAccept";
                                            CharSequence name = "Channel human readable title";

                                            // Create a notification channel
                                            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                            if (notificationManager != null) {
                                                notificationManager.createNotificationChannel(notificationChannel);
                                            }
                                        }

                                        notificationBuilder.setNumber(1);
                                        Notification notification = notificationBuilder.getNotification();

                                        if (notificationManager != null) {
                                            // Notification id NOTICEID_ACCEPT, so only the newest
                                            // acceptance stays visible.
                                            notificationManager.notify(Constants.NOTICEID_ACCEPT, notification);
                                        }
                                    }

                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });

                    }
                } else if (notificationType.equalsIgnoreCase(Constants.NOTIFICATION_TYPE_CHAT)) {
                    // Chat pushes carry no recipient id; instead the current user has to be a
                    // member of chatGroupId according to Configuration, where a null result means
                    // not a member and nothing is shown.
                    int confId = Integer.parseInt(messageData.get("confId"));
                    String messageBody = messageData.get("messageBody");
                    int fromUserId = Integer.parseInt(messageData.get("fromUserId"));
                    int chatGroupId = Integer.parseInt(messageData.get("chatGroupId"));
                    if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()) {
                        if (Configuration.userIsMemberOfGroup(BaseActivity.user.getId(), chatGroupId) != null) {
                            final int finalChatGroupId = chatGroupId;
                            final int finalFromUserId = fromUserId;
                            final String finalMessageBody = messageBody;
                            // sloadChatGroups is called for the current user, and only once it
                            // succeeds is the group read back with loadChatGroup; a group that is
                            // not found ends the callback without a notification.
                            DataLoader.sloadChatGroups(BaseActivity.user.getId(),
                                    new Response.Listener<List>() {
                                        @Override
                                        public void onResponse(List response) {

                                            Group theGroup = Configuration.loadChatGroup(finalChatGroupId);
                                            if (theGroup == null) {
                                                return;
                                            }

                                            // The unread count picks the form: exactly 1 shows the
                                            // plain message, more than 1 puts the count in front,
                                            // and 0 or less shows nothing. Inside each form,
                                            // one-to-one chats are titled by the sender and group
                                            // chats by the group name.
                                            if (theGroup.getNewMsgs() == 1) {
                                                if (theGroup.getType() == Constants.ONE2ONE_CHAT_GROUP) {
                                                    // p2p
                                                    User theUser = Configuration.findUserById(finalFromUserId);
                                                    String senderName = BaseActivity.getUserFullName(theUser);

                                                    Intent intent = new Intent();
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // The extras tell ChatMsgActivity which group to
                                                    // open, with the group's since value as its sync
                                                    // time, its name and its message-board id.
                                                    intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", finalChatGroupId);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.sync_time", theGroup.getSince());
                                                    intent.putExtra("com.solnovik.confpal.c.activity.name", theGroup.getName());
                                                    intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", theGroup.getMsgboardId());

                                                    intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                                    // Every chat notification uses request code 1 with
                                                    // FLAG_UPDATE_CURRENT, so there is one chat
                                                    // PendingIntent whose extras are replaced by those
                                                    // of the newest chat push, matching the single
                                                    // NOTICEID_CHAT notification it belongs to.
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                    Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                            .setAutoCancel(true)
                                                            .setTicker(finalMessageBody)
                                                            .setContentTitle(senderName)
                                                            .setContentText(finalMessageBody)
                                                            .setSmallIcon(R.drawable.notification_icon)
                                                            .setContentIntent(pendingIntent)
                                                            .setOngoing(false);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                        notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                                    }

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        String NOTIFICATION_CHANNEL_ID = "chat";
                                                        CharSequence name = "Channel human readable title";

                                                        // Create a notification channel
                                                        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                                        if (notificationManager != null) {
                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                        }
                                                    }

                                                    notificationBuilder.setNumber(1);
                                                    Notification notification = notificationBuilder.getNotification();

                                                    if (notificationManager != null) {
                                                        // NOTICEID_CHAT is shared by all four chat forms, so
                                                        // a new chat notification from any group replaces
                                                        // the previous one.
                                                        notificationManager.notify(Constants.NOTICEID_CHAT, notification);
                                                    }
                                                } else {
                                                    //group chat
                                                    User theUser = Configuration.findUserById(finalFromUserId);
                                                    String grpName = theGroup.getName();
                                                    // Group chat text names the sender inline: sender
                                                    // name N and body "hi" give "N: hi", while the title
                                                    // is the group name.
                                                    String chatMsg = BaseActivity.getUserFullName(theUser) + ": " + finalMessageBody;
                                                    Intent intent = new Intent();
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", finalChatGroupId);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.sync_time", theGroup.getSince());
                                                    intent.putExtra("com.solnovik.confpal.c.activity.name", theGroup.getName());
                                                    intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", theGroup.getMsgboardId());

                                                    intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                    Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                            .setAutoCancel(true)
                                                            .setTicker(chatMsg)
                                                            .setContentTitle(grpName)
                                                            .setContentText(chatMsg)
                                                            .setSmallIcon(R.drawable.notification_icon)
                                                            .setContentIntent(pendingIntent)
                                                            .setOngoing(false);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                        notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                                    }

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        String NOTIFICATION_CHANNEL_ID = "chat";
                                                        CharSequence name = "Channel human readable title";

                                                        // Create a notification channel
                                                        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                                        if (notificationManager != null) {
                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                        }
                                                    }

                                                    notificationBuilder.setNumber(1);
                                                    Notification notification = notificationBuilder.getNotification();

                                                    if (notificationManager != null) {
                                                        notificationManager.notify(Constants.NOTICEID_CHAT, notification);
                                                    }

                                                }
                                            } else if (theGroup.getNewMsgs() > 1) {
                                                if (theGroup.getType() == Constants.ONE2ONE_CHAT_GROUP) {
                                                    // p2p
                                                    User theUser = Configuration.findUserById(finalFromUserId);
                                                    String senderName = BaseActivity.getUserFullName(theUser);
                                                    // With 3 unread, sender name N and body "hi" the
                                                    // text is "[3]N: hi"; the title stays the sender's
                                                    // name, and only the latest message body is shown.
                                                    String chatGroupName = String.format("[%d]%s: %s", theGroup.getNewMsgs(), senderName, finalMessageBody);
                                                    Intent intent = new Intent();
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", finalChatGroupId);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.sync_time", theGroup.getSince());

                                                    intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                    Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                            .setAutoCancel(true)
                                                            .setTicker(chatGroupName)
                                                            .setContentTitle(senderName)
                                                            .setContentText(chatGroupName)
                                                            .setSmallIcon(R.drawable.notification_icon)
                                                            .setContentIntent(pendingIntent)
                                                            .setOngoing(false);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                        notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                                    }

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        String NOTIFICATION_CHANNEL_ID = "chat";
                                                        CharSequence name = "Channel human readable title";

                                                        // Create a notification channel
                                                        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                                        if (notificationManager != null) {
                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                        }
                                                    }

                                                    notificationBuilder.setNumber(1);
                                                    Notification notification = notificationBuilder.getNotification();

                                                    if (notificationManager != null) {
                                                        notificationManager.notify(Constants.NOTICEID_CHAT, notification);
                                                    }
                                                } else {
                                                    //group chat
                                                    User theUser = Configuration.findUserById(finalFromUserId);
                                                    String chatGroupName = theGroup.getName();
                                                    // The same "[count]name: body" text as the
                                                    // one-to-one form, e.g. "[4]N: ok" with four unread,
                                                    // but the title is the group name.
                                                    String chatMsgs = String.format("[%d]%s: %s", theGroup.getNewMsgs(), BaseActivity.getUserFullName(theUser), finalMessageBody);
                                                    Intent intent = new Intent();
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", finalChatGroupId);
                                                    intent.putExtra("com.solnovik.confpal.c.activity.sync_time", theGroup.getSince());

                                                    intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                                    Notification.Builder notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this)
                                                            .setAutoCancel(true)
                                                            .setTicker(chatMsgs)
                                                            .setContentTitle(chatGroupName)
                                                            .setContentText(chatMsgs)
                                                            .setSmallIcon(R.drawable.notification_icon)
                                                            .setContentIntent(pendingIntent)
                                                            .setOngoing(false);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                        notificationBuilder.setColor(getResources().getColor(R.color.headerBg));
                                                    }

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        String NOTIFICATION_CHANNEL_ID = "chat";
                                                        CharSequence name = "Channel human readable title";

                                                        // Create a notification channel
                                                        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

                                                        if (notificationManager != null) {
                                                            notificationManager.createNotificationChannel(notificationChannel);
                                                        }
                                                    }

                                                    notificationBuilder.setNumber(1);
                                                    Notification notification = notificationBuilder.getNotification();

                                                    if (notificationManager != null) {
                                                        notificationManager.notify(Constants.NOTICEID_CHAT, notification);
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        // An empty error listener, as in the other branches: a
                                        // failed chat-group load shows no notification and logs
                                        // nothing.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    });
                        }

                    }
                }
            }
        }
    }

    /**
     * Posts the stored FCM token to the push-token endpoint with the current user, conference and
     * app identity, passing action through unchanged as a form field, such as "update" from
     * onNewToken. It returns as soon as the request is queued and tells the caller nothing; the
     * outcome is only logged in the Volley listeners.
     */
    static public void sendRegistrationToServer(final Context context, final String action) {
        // The passed context is used only to open mSP when no one has done so yet.
        if (BaseActivity.mSP == null) {
            BaseActivity.mSP = context.getSharedPreferences(ConfForApp.APP_CONF_NAME, 0);
        }

        // The token is read once, here, when the method is called; with no token stored nothing is
        // logged or sent.
        final String token = BaseActivity.mSP.getString("kPushToken", "");
        if (StringUtil.isEmpty(token)) {
            return;
        }
        // The attempt is logged through Configuration before the request is even queued, so a log
        // entry does not mean the server received the token.
        Configuration.logAction("send device token", "0", token, BaseActivity.getDeviceInfo());
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, VolleyUtil.getUrl(Constants.URL_PREFIX_PUSH_TOKEN),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    // WSBean wraps the raw reply text; a null JSON object from it
                                    // skips the result check without any log line.
                                    WSBean wsBean = new WSBean(response);  //wrapper
                                    wsBean.setRetJson(response);
                                    JSONObject obj = wsBean.getJsonObj();
                                    if (obj != null) {
                                        try {
                                            // getJSONObject throws when "response" is missing or
                                            // is not an object; that, and any failure while
                                            // copying fields, is caught below and logged.
                                            JSONObject respObj = obj.getJSONObject("response");

                                            // simple result
                                            SimpleResult result = new SimpleResult();
                                            // JSONUtil copies the response object's fields onto
                                            // SimpleResult; a result of 0 counts as success and
                                            // any other value is logged with the server's message.
                                            JSONUtil.setMethodsValue(result, respObj);

                                            if (result.getResult() != 0) {//fail to send push token
                                                Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer error: " + result.getMessage());
                                            }
                                        } catch (Exception e) {
                                            Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer parse respObj error " + e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError ex) {
                                // Network errors and timeouts arrive here once the retry policy is
                                // used up, and are only logged.
                                Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer error:" + ex.getLocalizedMessage());
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Headers come from VolleyUtil each time Volley asks for them while it
                        // builds the request.
                        return VolleyUtil.getHeaders();
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> param = new HashMap<>();

                        String appKeyname = ConfForApp.APP_KEYNAME;
                        // For a generic app the key name is read from preferences under
                        // kAppKeyName, falling back to APP_KEYNAME when none is stored; otherwise
                        // APP_KEYNAME is used.
                        if (ConfForApp.isGenericApp) {
                            appKeyname = BaseActivity.mSP.getString("kAppKeyName", ConfForApp.APP_KEYNAME);
                        }
                        String encodedKeyname = "";
                        try {
                            // Every Java platform has to support UTF-8, so the catch is not
                            // expected to run; if it did, app would be sent with encodedKeyname's
                            // initial value.
                            encodedKeyname = URLEncoder.encode(appKeyname, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.e(LOG_PREFIX_CONFPAL, "APP Keyname encoding error: " + e.getMessage());
                            e.printStackTrace();
                        }

                        // Ids go as decimal strings built by concatenation, so user id 42 is sent
                        // as "42".
                        param.put("userid", "" + BaseActivity.user.getId());
                        param.put("confid", "" + BaseActivity.conference.getId());
                        // This is the token captured when the method was called, so a token stored
                        // while the request waits in the queue is not picked up.
                        param.put("token", token);
                        param.put("app", encodedKeyname);
                        param.put("appid", ConfForApp.packageName);
                        param.put("action", action);

                        return param;
                    }
                };
        // Timeout MY_SOCKET_TIMEOUT_MS, one retry, backoff multiplier 1.0: Volley adds the current
        // timeout times the multiplier on each retry, so with a timeout T the first attempt waits
        // T and the single retry waits 2T.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        // The request goes on the queue that VolleyUtil returns for AgendaPop's application
        // context, not for the context passed in.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(stringRequest);
    }
}

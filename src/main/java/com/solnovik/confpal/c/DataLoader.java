package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseBean;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConfigBean;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.ExhibitorStaff;
import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.GroupPermission;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Slide;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserActivityLog;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.model.ws.ChatWS;
import com.solnovik.confpal.c.model.ws.CommonMsgResultWS;
import com.solnovik.confpal.c.model.ws.ConferenceWS;
import com.solnovik.confpal.c.model.ws.ConferencesWS;
import com.solnovik.confpal.c.model.ws.ContactWS;
import com.solnovik.confpal.c.model.ws.DataStatusWS;
import com.solnovik.confpal.c.model.ws.FavoriteExhibitorWS;
import com.solnovik.confpal.c.model.ws.FavoritePeopleWS;
import com.solnovik.confpal.c.model.ws.FavoriteSessionWS;
import com.solnovik.confpal.c.model.ws.GenericWS;
import com.solnovik.confpal.c.model.ws.NoteWS;
import com.solnovik.confpal.c.model.ws.SendScorecardWS;
import com.solnovik.confpal.c.model.ws.ShakerWS;
import com.solnovik.confpal.c.model.ws.SlideTimestampWS;
import com.solnovik.confpal.c.model.ws.SurveyWS;
import com.solnovik.confpal.c.model.ws.UserOneWS;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's sync layer. Loads the conference list and one conference's data from the server into
 * the tables Configuration reads, sends what the user made on the device (favourites, notes,
 * preferences, scorecards, questions, captured data, logs) and marks it sent, and fetches images
 * and files to local paths. Every member is static.
 * <p>
 * Requests go through Volley (VolleyUtil, GenericWS and the model.ws parsers), so replies and
 * errors reach the listeners on the main thread. Listeners may be null, and no member throws a
 * checked exception.
 */
public class DataLoader {
    public static final String LOG_PREFIX_CONFPAL = "DataLoader";

    // ===== the tables filled from server rows =====

    /**
     * A local table filled from server rows: the columns that identify a row for update-or-insert,
     * and each column with the reply key it is read from. "first_name" reads the camel-case key
     * "firstName"; "spid:spId" names the key where it differs.
     */
    private static final class Table {
        final String name;
        final String[] keys;
        final String[] columns;
        final String[] fields;

        Table(String name, String keys, String columns) {
            this.name = name;
            // Splits on commas and any spaces after them: "type, mask" gives {"type", "mask"}.
            // Keys must be column names, not field names, because updateRow looks them up among
            // the row's values.
            this.keys = keys.split(",\\s*");
            String[] specs = columns.split(",\\s*");
            this.columns = new String[specs.length];
            this.fields = new String[specs.length];
            for (int i = 0; i < specs.length; i++) {
                int colon = specs[i].indexOf(':');
                this.columns[i] = colon < 0 ? specs[i] : specs[i].substring(0, colon);
                // "spid:spId" gives column spid, read from key spId; "sponsor_level_id" gives
                // column sponsor_level_id, read from sponsorLevelId. The same field names are used
                // when rows go back to the server in rowToJson.
                this.fields[i] = colon < 0 ? camelCase(specs[i]) : specs[i].substring(colon + 1);
            }
        }
    }

    private static final Table CONFIG = new Table("config", "id", "id, key, value");
    private static final Table TOC_TABLE = new Table("toc", "id",
            "id, title, description, type, weight, icon, icon_file_path, object_id");
    private static final Table MISC_ITEM = new Table("misc_item", "id", "id, subject, summary, body, type, weight, icon");
    private static final Table ADVERTISEMENT = new Table("advertisement", "id",
            "id, description, landscape_image, portrait_image, exhibitor_id, trigger, type, clickable, weight, url, max_view");
    private static final Table SPONSOR_LEVEL = new Table("sponsor_level", "id", "id, name, level");
    private static final Table EXHIBITOR = new Table("exhibitor", "id",
            "id, name, display_name, description, url, logo, membership_level_logo, floor_url, booth_num, sponsor_level,"
            + " sponsor_level_id, phone, address, contact_user_id, location_id, type");
    private static final Table EXHIBITOR_STAFF = new Table("exhibitor_staff", "exhibitor_id, user_id", "exhibitor_id, user_id");
    private static final Table SESSION = new Table("session", "id",
            "id, name, description, date, start_time, end_time, number, type, location_id, track_id, weight, host_user_id");
    // timestamp is left out: it is the local "slides downloaded" time (saveSlidesTimestamp).
    private static final Table PRESENTATION = new Table("presentation", "id",
            "id, spid:spId, subject, summary, session_id, attachmentlist_id, show, slides_avail, pfrom_rtime, pto_rtime, msgboard_id");
    private static final Table TALK = new Table("talk", "id", "id, user_id, session_id, presentation_id, functions, sequence");
    /**
     * Function rows carry no id. A row is found by its type and mask pair, and name is what an
     * update changes.
     */
    private static final Table FUNCTION = new Table("function", "type, mask", "name, type, mask");
    private static final Table TRACK = new Table("track", "id", "id, name, sname, description, weight, color, icon, track_type_id");
    private static final Table TRACK_TYPE = new Table("track_type", "id", "id, name, ttsname, weight");
    private static final Table FLOORMAP = new Table("floormap", "id", "id, name, file_path, map_address:address");
    private static final Table LOCATION = new Table("location", "id", "id, loc_name, floormap_id, x, y, width, height");
    private static final Table CATEGORY = new Table("category", "id", "id, dname, sname, icon, weight, color, type");
    private static final Table EXHIBITOR_CATEGORY = new Table("exhibitor_category", "exhibitor_id, category_id",
            "exhibitor_id, category_id");
    private static final Table SESSION_CATEGORY = new Table("session_category", "session_id, category_id",
            "session_id, category_id");
    private static final Table CATEGORY_TYPE = new Table("category_type", "id", "id, name, value, target, weight");
    private static final Table ANNOUNCEMENT = new Table("announcement", "id",
            "id, subject, body, type, object_id, update_time, status");
    private static final Table INFODESK = new Table("infodesk", "id", "id, name, icon, weight");
    private static final Table INFO_QNA = new Table("info_qna", "id", "id, infodesk_id, question, answer, icon, weight");
    private static final Table ATTENDEE_BADGE = new Table("attendee_badge", "user_id, badge_name", "user_id, badge_name");
    private static final Table SURVEY = new Table("survey", "id",
            "id, survey_id, name:description, type, scope_object_id, scope_object_type, weight");
    private static final Table SURVEY_INDICATOR = new Table("survey_indicator", "id",
            "id, survey_id, indicator_id, answer_type, body, min_score, max_score");
    private static final Table SURVEY_INDICATOR_CHOICE = new Table("survey_indicator_choice", "id",
            "id, indicator_id, label, score, mask, weight");
    private static final Table PRODUCT = new Table("product", "id",
            "id, exhibitor_id, name, summary, description, photo, attachmentlist_id");
    /**
     * last_msg_time is read from lastMsgTimeSecs and sync_time from since. saveChatGroups drops a
     * lastMsgTimeSecs of 0 before the write.
     */
    private static final Table GROUPS = new Table("groups", "id",
            "id, owner_user_id, user_id, type, name, description, visibility, enrollment_policy, msgboard_id,"
            + " last_msg_time:lastMsgTimeSecs, new_msgs, sync_time:since, status");
    private static final Table GROUP_MEMBER = new Table("group_member", "id", "id, group_id, member_user_id, join_time");
    private static final Table GROUP_PERMISSION = new Table("group_permission", "group_id, object_id, object_type, action",
            "group_id, object_id, object_type, action, permission");
    private static final Table SCORE_TYPE = new Table("score_type", "id",
            "id, conference_id, dname, sname, description, image, update_time");
    // No password: the server never sends it, and the logged-in user's md5 stays in place.
    private static final Table USER = new Table("user", "id",
            "id, email, first_name, middle_name, last_name, suffix, prefix, credentials, phone, cellphone, fax, email1,"
            + " email2, photo, bio, organization, title, organization2, title2, url, twitter, linkedin, facebook,"
            + " addr_street1, addr_street2, addr_city, addr_state, addr_zip, addr_country, org_staff_functions");
    private static final Table ATTENDEE = new Table("attendee", "id", "id, user_id, regid, functions, directory_optout");
    private static final Table SLIDE = new Table("slide", "id", "id, session_id, title, summary, attachmentlist_id, timestamp");
    private static final Table ATTACHMENT = new Table("attachment", "id",
            "id, attachmentlist_id, description, file_name, file_path, upload_time, file_size");
    private static final Table CONTACT = new Table("contact", "id", "id, user_id, contact_user_id, connection");
    private static final Table CONN_REQUEST = new Table("conn_request", "id",
            "id, from_user_id, to_user_id, personal_msg, request_time, accept_time, decline_time");
    private static final Table QUESTION = new Table("question", "id",
            "id, session_id, user_id, body, create_time, create_time_sec:createTimeSecs, status, answer_time");

    // Rows made on the device, read back as the JSON items the server takes.
    private static final Table FAVORITE_SESSION = new Table("favorite_session", "user_id, session_id, presentation_id",
            "user_id, session_id, presentation_id, interests, conference_id:confId");
    private static final Table FAVORITE_PEOPLE = new Table("favorite_people", "user_id, favorite_user_id",
            "user_id, favorite_user_id, interests, conference_id:confId");
    private static final Table FAVORITE_EXHIBITOR = new Table("favorite_exhibitor", "user_id, exhibitor_id",
            "user_id, exhibitor_id, interests, conference_id:confId");
    /**
     * sent is a column here, so each posted scorecard carries it. conference_id travels as confId.
     */
    private static final Table SCORECARD = new Table("scorecard", "id",
            "id, survey_id, user_id, object_id, object_type, conference_id:confId, sent");
    /**
     * Keyed by scorecard and indicator rather than by id. saveScorecardAnswer never writes id, so
     * it keeps one answer per indicator.
     */
    private static final Table SCORECARD_ANSWER = new Table("scorecard_answer", "scorecard_id, indicator_id",
            "id, scorecard_id, indicator_id, score_int, choice_mask, comment, answer_time");

    /**
     * One table of a conference's data: the URL prefix the conference id is appended to, the
     * reply's root key, the bean GenericWS maps each row to, and the sync timestamp it keeps.
     */
    private static final class Download {
        final String urlPrefix;
        final String root;
        final Class<?> beanClass;
        final int tsId;
        final Table table;

        Download(String urlPrefix, String root, Class<?> beanClass, int tsId, Table table) {
            this.urlPrefix = urlPrefix;
            this.root = root;
            this.beanClass = beanClass;
            this.tsId = tsId;
            this.table = table;
        }
    }

    /**
     * Everything sloadCurrentConferenceData downloads, one request each.
     */
    private static List<Download> conferenceDownloads() {
        // A new list is built on every call. Its length sets pending and the ids that
        // clearTimestamps removes, so a table added here is counted and cleared with the rest.
        // Requests are queued in this order but may complete in any order.
        List<Download> list = new ArrayList<Download>();
        list.add(new Download(Constants.URL_PREFIX_CONFIG, "configs", ConfigBean.class, Constants.TS_ID_CONFIG, CONFIG));
        list.add(new Download(Constants.URL_PREFIX_TOC, "tocs", TOC.class, Constants.TS_ID_TOC, TOC_TABLE));
        list.add(new Download(Constants.URL_PREFIX_MISCITEMS, "miscItems", MiscItem.class, Constants.TS_ID_MISCITEMS, MISC_ITEM));
        list.add(new Download(Constants.URL_PREFIX_ADVERTISEMENT, "advertisements", Advertisement.class,
                Constants.TS_ID_ADVERTISEMENT, ADVERTISEMENT));
        list.add(new Download(Constants.URL_PREFIX_SPONSORLEVEL, "sponsorLevels", SponsorLevel.class,
                Constants.TS_ID_SPONSORLEVEL, SPONSOR_LEVEL));
        list.add(new Download(Constants.URL_PREFIX_USER, "users", User.class, Constants.TS_ID_USER, USER));
        list.add(new Download(Constants.URL_PREFIX_ATTENDEES, "attendees", Attendee.class, Constants.TS_ID_ATTENDEE, ATTENDEE));
        // Join tables map to BaseBean: only the JSON rows are written, and the beans are not used.
        list.add(new Download(Constants.URL_PREFIX_ATTENDEE_BADGES, "attendeeBadges", BaseBean.class,
                Constants.TS_ID_ATTENDEE_BADGES, ATTENDEE_BADGE));
        list.add(new Download(Constants.URL_PREFIX_EXHIBITORS, "exhibitors", Exhibitor.class, Constants.TS_ID_EXIBITOR, EXHIBITOR));
        list.add(new Download(Constants.URL_PREFIX_EXHIBITOR_STAFFS, "exhibitorStaffs", ExhibitorStaff.class,
                Constants.TS_ID_EXHIBITOR_STAFFS, EXHIBITOR_STAFF));
        list.add(new Download(Constants.URL_PREFIX_EXHICATEGORY, "exhibitorCategories", BaseBean.class,
                Constants.TS_ID_EXHICATEGORY, EXHIBITOR_CATEGORY));
        list.add(new Download(Constants.URL_PREFIX_PRODUCTS, "products", Product.class, Constants.TS_ID_PRODUCTS, PRODUCT));
        list.add(new Download(Constants.URL_PREFIX_ATTACHMENT, "attachments", Attachment.class, Constants.TS_ID_ATTACHMENT, ATTACHMENT));
        list.add(new Download(Constants.URL_PREFIX_SESSION, "sessions", Session.class, Constants.TS_ID_SESSION, SESSION));
        list.add(new Download(Constants.URL_PREFIX_SESSIONCATEGORY, "sessionCategories", BaseBean.class,
                Constants.TS_ID_SESSIONCATEGORY, SESSION_CATEGORY));
        list.add(new Download(Constants.URL_PREFIX_PRESENTATION, "presentations", Presentation.class,
                Constants.TS_ID_PRESENTATION, PRESENTATION));
        list.add(new Download(Constants.URL_PREFIX_TALK, "talks", Talk.class, Constants.TS_ID_TALK, TALK));
        list.add(new Download(Constants.URL_PREFIX_FUNCTION, "functions", BaseBean.class, Constants.TS_ID_FUNCTION, FUNCTION));
        list.add(new Download(Constants.URL_PREFIX_SLIDE, "slides", Slide.class, Constants.TS_ID_SLIDE, SLIDE));
        list.add(new Download(Constants.URL_PREFIX_TRACK, "tracks", Track.class, Constants.TS_ID_TRACK, TRACK));
        list.add(new Download(Constants.URL_PREFIX_TRACKTYPES, "trackTypes", TrackType.class, Constants.TS_ID_TRACKTYPES, TRACK_TYPE));
        list.add(new Download(Constants.URL_PREFIX_FLOORMAPS, "floorMaps", FloorMap.class, Constants.TS_ID_FLOORMAPS, FLOORMAP));
        list.add(new Download(Constants.URL_PREFIX_LOCATION, "locations", Location.class, Constants.TS_ID_LOCATION, LOCATION));
        list.add(new Download(Constants.URL_PREFIX_CATEGORIES, "categories", Category.class, Constants.TS_ID_CATEGORIES, CATEGORY));
        list.add(new Download(Constants.URL_PREFIX_CATEGORYTYPES, "categoryTypes", CategoryType.class,
                Constants.TS_ID_CATEGORYTYPES, CATEGORY_TYPE));
        list.add(new Download(Constants.URL_PREFIX_ANNOUNCEMENTS, "announcements", Announcement.class,
                Constants.TS_ID_ANNOUNCEMENTS, ANNOUNCEMENT));
        list.add(new Download(Constants.URL_PREFIX_INFODESKS, "infoDesks", InfoDesk.class, Constants.TS_ID_INFODESKS, INFODESK));
        list.add(new Download(Constants.URL_PREFIX_INFOQNAS, "infoQnas", InfoQna.class, Constants.TS_ID_INFOQNAS, INFO_QNA));
        list.add(new Download(Constants.URL_PREFIX_SURVEYS, "surveys", Survey.class, Constants.TS_ID_SURVEYS, SURVEY));
        // loadTable sends this one through SurveyWS, which also fills survey_indicator_choice from
        // each row's choices.
        list.add(new Download(Constants.URL_PREFIX_LOAD_SURVEYS, "surveyIndicators", SurveyIndicator.class,
                Constants.TS_ID_SURVEY_MAPPING, SURVEY_INDICATOR));
        list.add(new Download(Constants.URL_PREFIX_GROUPS, "groups", Group.class, Constants.TS_ID_GROUPS, GROUPS));
        // The group member prefix also takes "action=" in groupMemeberAction, so the parameter
        // name is added here, before the conference id.
        list.add(new Download(Constants.URL_PREFIX_GROUP_MEMBER + "confid=", "groupMembers", GroupMember.class,
                Constants.TS_ID_GROUP_MEMBER, GROUP_MEMBER));
        list.add(new Download(Constants.URL_PREFIX_GROUP_PERMISSIONS, "groupPermissions", GroupPermission.class,
                Constants.TS_ID_GROUP_PERMISSIONS, GROUP_PERMISSION));
        list.add(new Download(Constants.URL_PREFIX_SCORE_TYPES, "scoreTypes", ScoreType.class, Constants.TS_ID_SCORE_TYPES, SCORE_TYPE));
        return list;
    }

    // ===== conferences =====

    /**
     * Mkdirs when missing.
     */
    public static void createDir(File dir) {
        // A failed mkdirs shows up later, when a file under the directory is written.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The main load: fetches the conference list for this app and edition and saves it
     * (Configuration.saveConferences: new ones are flagged new, status 0 removes one), then brings
     * the current conference's data up to date. Which conference is current is not changed here.
     * The listener gets the current conference as Configuration holds it afterwards, or null when
     * the list did not load or no conference is current.
     */
    public static void sload(int edition, final Response.Listener<Conference> listener,
            final Response.ErrorListener errorListener) {
        // The app key is path-encoded; edition is an int and needs no encoding.
        String url = Constants.URL_PREFIX_CONFERENCE + "?edition=" + edition + "&app="
                + StringUtil.encodeUTF8ForPath(getAppKeyName());
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Conference> conferences = new ConferencesWS(response).getList();
                // A reply that is not a conference list answers null, not an error. The error
                // listener only hears of network failures.
                if (conferences == null) {
                    respond(listener, null);
                    return;
                }
                // Read before saving, which overwrites data_version with the server's.
                Conference current = Configuration.findCurrentConference();
                try {
                    Configuration.saveConferences(conferences);
                } catch (Exception e) {
                    Log.e(LOG_PREFIX_CONFPAL, "sload: saving conferences failed: " + e);
                    respond(listener, null);
                    return;
                }
                // The current conference must exist both before and after the save, since saving
                // drops conferences whose status is 0.
                if (current == null || Configuration.findCurrentConference() == null) {
                    respond(listener, null);
                    return;
                }
                // The data version from before the save is passed in, so a version change in the
                // list forces a full reload. DONT_FORCE_RELOAD leaves that choice to the version
                // check.
                sloadCurrentConferenceData(current, current.getCid(), current.getDataVersion(),
                        Constants.CONF_DATA_VERSION_DONT_FORCE_RELOAD, listener, errorListener);
            }
        }, errorsTo(errorListener, "sload"));
    }

    /**
     * Downloads one conference's data into the local tables. The conference is fetched first (by
     * cid): the whole data is reloaded, each table replaced and images.zip unpacked into
     * Configuration.DIR_IMAGE, when flag is Constants.CONF_DATA_VERSION_SHOULD_RELOAD, when the
     * server's data version differs from dataVersion, or when nothing was loaded yet; otherwise
     * only the rows changed since the last load are fetched, and only when /wsdatastatus.do
     * reports changes. The listener gets the conference as stored afterwards, or null when a reply
     * could not be read; the error listener gets the first network error.
     */
    public static void sloadCurrentConferenceData(Conference conference, String cid, final int dataVersion, final int flag,
            Response.Listener<Conference> listener, Response.ErrorListener errorListener) {
        final ConferenceLoad load = new ConferenceLoad(conference, cid, listener, errorListener);
        String url = Constants.URL_PREFIX_CONFERENCE + "?confid=" + conference.getId();
        // cid is optional; without it the conference is fetched by id alone.
        if (StringUtil.isNotEmpty(cid)) {
            url += "&cid=" + StringUtil.encodeUTF8ForPath(cid);
        }
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Conference serverConference = new ConferenceWS(response).getConf();
                // Status 0 marks a removed conference. Nothing is loaded, and the listener gets
                // null.
                if (serverConference == null || serverConference.getStatus() == 0) {
                    respond(load.listener, null);
                    return;
                }
                // Any one of three things makes the load full: the caller forces it, the server's
                // data version has moved on, or the data-status timestamp is empty. The timestamp
                // is empty when nothing was loaded yet, and start also clears it for every full
                // load.
                boolean full = flag == Constants.CONF_DATA_VERSION_SHOULD_RELOAD
                        || serverConference.getDataVersion() != dataVersion
                        || StringUtil.isEmpty(Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS));
                load.start(serverConference, full);
            }
        }, load.errors("conference"));
    }

    /**
     * One run of sloadCurrentConferenceData: the downloads still out and how they went. All its
     * callbacks run on the main thread.
     */
    private static class ConferenceLoad {
        final Conference conference;
        final String cid;
        final Response.Listener<Conference> listener;
        final Response.ErrorListener errorListener;
        Conference serverConference;
        DataStatusWS dataStatus;
        /**
         * Zero until loadTables runs. errors() relies on this to tell the conference and
         * data-status requests apart from table requests.
         */
        int pending = 0;
        /**
         * Set when a reply could not be read or its rows were not saved; the listener then gets
         * null.
         */
        boolean unreadable = false;
        VolleyError error = null;

        ConferenceLoad(Conference conference, String cid, Response.Listener<Conference> listener,
                Response.ErrorListener errorListener) {
            this.conference = conference;
            this.cid = cid;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        void start(Conference serverConference, final boolean full) {
            this.serverConference = serverConference;
            if (full) {
                // With no timestamps every table is fetched whole and replaced.
                clearTimestamps();
            }
            // Kept in a field so that finish can write its sync time once the tables are in.
            dataStatus = new DataStatusWS(Constants.URL_PREFIX_DATASTATUS + conference.getId(), new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer changes) {
                    // A full load ignores the change count: its timestamps were just cleared, so
                    // every table has to come again.
                    if (full || changes > 0) {
                        loadTables(full);
                    } else {
                        finish();
                    }
                }
            }, errors("data status"));
        }

        void clearTimestamps() {
            List<Download> downloads = conferenceDownloads();
            // One placeholder per id: the data-status id plus each download's id, so 34 downloads
            // give 35 marks. Timestamps not listed in conferenceDownloads, such as those for
            // contacts and connection requests, are kept.
            StringBuilder sql = new StringBuilder("DELETE FROM timestamp WHERE id IN (?");
            Object[] ids = new Object[downloads.size() + 1];
            ids[0] = Constants.TS_ID_DATASTATUS;
            for (int i = 0; i < downloads.size(); i++) {
                sql.append(", ?");
                ids[i + 1] = downloads.get(i).tsId;
            }
            Configuration.getDBUtil().execSQL(sql.append(")").toString(), ids);
        }

        void loadTables(boolean full) {
            List<Download> downloads = conferenceDownloads();
            // pending must equal the number of done() calls still to come: one per download, plus
            // one for images.zip on a full load (34 + 1 = 35). It is set before any request is
            // queued, and errors() reads 0 as "no table request out yet".
            pending = downloads.size() + (full ? 1 : 0);
            for (Download download : downloads) {
                loadTable(download);
            }
            if (full) {
                loadImages();
            }
        }

        void loadTable(final Download download) {
            // A table whose timestamp is empty comes whole, so its rows are replaced.
            final boolean replace = StringUtil.isEmpty(Configuration.findTimestampForDataWithId(download.tsId));
            RowsListener rowsListener = new RowsListener() {
                @Override
                public void onRows(List beans, List<JSONObject> rows) {
                    // users are shared by all conferences, so they are only ever updated.
                    if (rows == null || !saveRows(download.table, rows, replace && download.table != USER)) {
                        unreadable = true;
                    } else if (download.table == SURVEY_INDICATOR
                            && !saveRows(SURVEY_INDICATOR_CHOICE, surveyChoices(rows), replace)) {
                        unreadable = true;
                    }
                    // Called once per table, whatever happened to its rows. rowsTo drops a second
                    // answer, so one table can never count down twice.
                    done();
                }
            };
            String url = download.urlPrefix + conference.getId();
            if (download.table == SURVEY_INDICATOR) {
                downloadSurveyIndicators(url, download.root, download.tsId, rowsListener, errors(download.root));
            } else {
                download(url, download.root, download.beanClass, download.tsId, rowsListener, errors(download.root));
            }
        }

        /**
         * images.zip from the conference's data folder (/data/&lt;cid, or the name&gt;/), unpacked
         * into Configuration.DIR_IMAGE. A failure is only logged: screens fetch missing images
         * one by one.
         */
        void loadImages() {
            // Uses cid when there is one, else the conference name. Only spaces are escaped:
            // "Spring Expo" gives /data/Spring%20Expo/.
            String folder = StringUtil.isEmpty(cid) ? conference.getName() : cid;
            String url = "/data/" + folder.replaceAll(" ", "%20") + "/" + Configuration.IMAGESZIP_FILE_NAME;
            // With an unzip directory given, FileRequest deletes the zip once it is unpacked into
            // DIR_IMAGE.
            VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(new FileRequest(url,
                    new File(Configuration.IMAGESZIP_FILE_LOCALPATH), new File(Configuration.DIR_IMAGE),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String path) {
                            done();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // A failed images.zip counts down like a success and never sets error,
                            // so the load still finishes without it.
                            Log.e(LOG_PREFIX_CONFPAL, "images.zip: " + e);
                            done();
                        }
                    }));
        }

        Response.ErrorListener errors(final String what) {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    Log.e(LOG_PREFIX_CONFPAL, "sloadCurrentConferenceData " + what + ": " + e);
                    if (pending == 0) {
                        // the conference or data status request: nothing else is out
                        fail(errorListener, e);
                        return;
                    }
                    // Only the first network error is kept. Later errors still count down, so
                    // finish runs once, after the last reply.
                    if (error == null) {
                        error = e;
                    }
                    done();
                }
            };
        }

        void done() {
            pending--;
            if (pending == 0) {
                finish();
            }
        }

        void finish() {
            // An error takes priority over an unreadable reply. In either case, neither the
            // data-status sync time nor the conference is stored.
            if (error != null) {
                fail(errorListener, error);
                return;
            }
            if (unreadable) {
                respond(listener, null);
                return;
            }
            // Stored only here, after every table was saved, so a run that failed part-way does
            // not move the data-status sync time on.
            dataStatus.updateSyncTimeStamp();
            Configuration.saveConference(serverConference);
            respond(listener, storedConference(serverConference));
        }
    }

    /**
     * The conference as Configuration reads it (fromDateDate filled); the given one, with
     * fromDateDate parsed from fromDate, when it is not stored.
     */
    private static Conference storedConference(Conference conference) {
        // Matched by id; the stored copy has fromDateDate filled by Configuration.
        for (Conference stored : Configuration.findAllConferences()) {
            if (stored.getId() == conference.getId()) {
                return stored;
            }
        }
        // Reached only when the conference is not stored. A null fromDate leaves fromDateDate
        // unset.
        if (conference.getFromDate() != null) {
            conference.setFromDateDate(TimeUtil.getDateShort(conference.getFromDate()));
        }
        return conference;
    }

    // ===== announcements, people, chat =====

    /**
     * The conference's announcements changed since the last load, into table announcement; the
     * listener gets them (null when the reply could not be read).
     */
    public static void sloadAnnouncements(int confId, final Response.Listener<List> listener,
            Response.ErrorListener errorListener) {
        // Read before the request: an empty timestamp means the reply holds every announcement, so
        // the table is replaced instead of merged.
        final boolean replace = StringUtil.isEmpty(Configuration.findTimestampForDataWithId(Constants.TS_ID_ANNOUNCEMENTS));
        download(Constants.URL_PREFIX_ANNOUNCEMENTS + confId, "announcements", Announcement.class,
                Constants.TS_ID_ANNOUNCEMENTS, new RowsListener() {
                    @Override
                    public void onRows(List beans, List<JSONObject> rows) {
                        if (rows != null) {
                            saveRows(ANNOUNCEMENT, rows, replace);
                        }
                        // The listener gets the beans even when the save failed.
                        respond(listener, beans);
                    }
                }, errorsTo(errorListener, "sloadAnnouncements"));
    }

    /**
     * The user's connection requests (both ways) changed since the last load, into conn_request,
     * with the other user of each into user. The listener gets the ConnRequest list.
     */
    public static void sloadConnRequest(int userId, final Response.Listener<List> listener,
            Response.ErrorListener errorListener) {
        final boolean replace = StringUtil.isEmpty(Configuration.findTimestampForDataWithId(Constants.TS_ID_CONN_REQUESTS));
        download(Constants.URL_PREFIX_CONN_REQUESTS + userId + "&confid=" + currentConferenceId(), "connRequests",
                ConnRequest.class, Constants.TS_ID_CONN_REQUESTS, new RowsListener() {
                    @Override
                    public void onRows(List beans, List<JSONObject> rows) {
                        if (rows != null) {
                            // Users are written first, update-or-insert only, as in the conference
                            // load. The nested user objects are not columns of conn_request, so
                            // toValues skips them.
                            saveRows(USER, nestedUsers(rows), false);
                            saveRows(CONN_REQUEST, rows, replace);
                        }
                        respond(listener, beans);
                    }
                }, errorsTo(errorListener, "sloadConnRequest"));
    }

    /**
     * The user's contacts changed since the last load (ContactWS), into contact, with each
     * contact's user into user. The listener gets the Contact list.
     */
    public static void sloadContact(int userId, final Response.Listener<List> listener,
            Response.ErrorListener errorListener) {
        final boolean replace = StringUtil.isEmpty(Configuration.findTimestampForDataWithId(Constants.TS_ID_CONTACTS));
        // Filled by postProcessOneBean as ContactWS reads each row, before rowsTo hands the rows
        // on.
        final List<JSONObject> rows = new ArrayList<JSONObject>();
        RowsListener rowsListener = new RowsListener() {
            @Override
            public void onRows(List beans, List<JSONObject> rows) {
                if (rows != null) {
                    saveRows(USER, nestedUsers(rows), false);
                    saveRows(CONTACT, rows, replace);
                }
                respond(listener, beans);
            }
        };
        new ContactWS(Constants.URL_PREFIX_CONTACTS + userId + "&confid=" + currentConferenceId(), "contacts",
                Contact.class, Constants.TS_ID_CONTACTS, rowsTo(rowsListener, rows),
                errorsTo(errorListener, "sloadContact")) {
            @Override
            protected void postProcessOneBean(JSONObject json, Contact bean) {
                // ContactWS's own handling of the row runs first; the JSON is only collected
                // afterwards.
                super.postProcessOneBean(json, bean);
                rows.add(json);
            }
        };
    }

    /**
     * The chat groups the user belongs to, with their unread count (new_msgs), last message time
     * and sync time, into groups; every other group's unread count drops to 0. Each group gets a
     * chatgroup_timestamp row for the user (data "ChatMessages_&lt;groupId&gt;_&lt;userId&gt;", sync
     * time "" until the chat screen moves it on), which getNewMsgCount joins on. The listener gets
     * the Group list.
     */
    public static void sloadChatGroups(final int userId, final Response.Listener<List> listener,
            Response.ErrorListener errorListener) {
        // TS_ID_NO_NEED keeps no sync timestamp, so the whole list comes every time.
        // saveChatGroups relies on that to clear the counts of the other groups.
        download(Constants.URL_PREFIX_GET_CHAT_GROUPS + currentConferenceId() + "&userid=" + userId, "groups", Group.class,
                Constants.TS_ID_NO_NEED, new RowsListener() {
                    @Override
                    public void onRows(List beans, List<JSONObject> rows) {
                        if (rows != null) {
                            saveChatGroups(rows, userId, true);
                        }
                        respond(listener, beans);
                    }
                }, errorsTo(errorListener, "sloadChatGroups"));
    }

    /**
     * Starts (or finds) the one-to-one chat of two users (ChatWS); the group and its members are
     * stored as sloadChatGroups does. The listener gets the Group, or null when the reply held
     * none.
     */
    public static void sCreateOneOnOneChat(final int fromUserId, int toUserId, final Response.Listener<Group> listener,
            Response.ErrorListener errorListener) {
        String url = Constants.URL_PREFIX_CREATE_ONE_2_ONE_CHAT + currentConferenceId() + "&userid=" + fromUserId
                + "&touserid=" + toUserId;
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ChatWS chat = new ChatWS(response);
                Group group = chat.getGroup();
                if (group != null) {
                    List<JSONObject> groupRow = new ArrayList<JSONObject>();
                    // saveRows needs the JSON row, so the group is read again from the raw reply.
                    groupRow.add(responseObject(response).optJSONObject("group"));
                    saveChatGroups(groupRow, fromUserId, false);
                    List<JSONObject> members = rowsOf(response, "members");
                    if (members != null) {
                        // The members replace that group's rows only: rows matching its group_id
                        // are deleted, then the new ones are inserted.
                        saveRows(GROUP_MEMBER, "group_id=?", new Object[]{group.getId()}, members, false);
                    }
                }
                respond(listener, group);
            }
        }, errorsTo(errorListener, "sCreateOneOnOneChat"));
    }

    /**
     * "join" or "leave" (Constants.GROUP_ACTION_*) a group; the group's members come back and
     * replace its group_member rows. The listener gets TRUE when the server did it (result 1),
     * FALSE when it refused.
     */
    public static void groupMemeberAction(String action, int userId, final int groupId,
            final Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String url = Constants.URL_PREFIX_GROUP_MEMBER + "action=" + action + "&groupid=" + groupId + "&userid=" + userId
                + "&confid=" + currentConferenceId();
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<JSONObject> members = rowsOf(response, "groupMembers");
                if (members != null) {
                    // The members are stored whenever the reply holds them, even when the action
                    // was refused.
                    saveRows(GROUP_MEMBER, "group_id=?", new Object[]{groupId}, members, false);
                }
                // Here result 1 means done, while the sending members below treat 0 as success.
                respond(listener, new CommonMsgResultWS(response).getResult() == 1 ? Boolean.TRUE : Boolean.FALSE);
            }
        }, errorsTo(errorListener, "groupMemeberAction"));
    }

    /**
     * Refreshes one user (UserOneWS) in table user; the listener gets the User. A reply without a
     * user goes to the error listener, since callers use the user at once.
     */
    public static void sloadOneUser(User user, final Response.Listener<User> listener,
            final Response.ErrorListener errorListener) {
        String url = Constants.URL_PREFIX_USER_ONE + user.getId() + "&confid=" + currentConferenceId();
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                User bean = new UserOneWS(response).getBean();
                if (bean == null) {
                    // A VolleyError is made up so that callers handle "no user" on their error
                    // path.
                    fail(errorListener, new VolleyError("No user in the reply"));
                    return;
                }
                List<JSONObject> userRow = new ArrayList<JSONObject>();
                // Updated or inserted by id. The password column is not among USER's columns, so
                // the stored one stays.
                userRow.add(responseObject(response).optJSONObject("user"));
                saveRows(USER, userRow, false);
                respond(listener, bean);
            }
        }, errorsTo(errorListener, "sloadOneUser"));
    }

    /**
     * Reports the user's position after a shake; the listener gets the Shaker list of the others
     * near by (ShakerWS; null when the reply could not be read). Nothing is stored.
     */
    public static void sloadShakers(int confId, int userId, double longitude, double latitude,
            final Response.Listener<List> listener, Response.ErrorListener errorListener) {
        String url = Constants.URL_PREFIX_SHAKERS + confId + "&userid=" + userId + "&latitude=" + latitude
                + "&longitude=" + longitude;
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                respond(listener, new ShakerWS(response).getList());
            }
        }, errorsTo(errorListener, "sloadShakers"));
    }

    /**
     * The reservations of a meeting slot, each with its attendee; query (may be null) is added as
     * is, e.g. "action=complete&amp;resid=3&amp;userid=7". The listener gets the Reservation list.
     */
    public static void sloadReservations(int slotId, String query, final Response.Listener<List> listener,
            Response.ErrorListener errorListener) {
        String url = Constants.URL_PREFIX_LOAD_RESERVATIONS + "?confid=" + currentConferenceId() + "&slotid=" + slotId;
        // query is appended without encoding, so the caller passes it already encoded.
        if (StringUtil.isNotEmpty(query)) {
            url += "&" + query;
        }
        new GenericWS<Reservation>(url, "reservations", Reservation.class, Constants.TS_ID_NO_NEED,
                new Response.Listener<List>() {
                    @Override
                    public void onResponse(List list) {
                        respond(listener, list);
                    }
                }, errorsTo(errorListener, "sloadReservations")) {
            @Override
            protected void postProcessOneBean(JSONObject json, Reservation bean) {
                JSONObject attendee = json.optJSONObject("attendee");
                // A reservation without an attendee object is left without one.
                if (attendee != null) {
                    Attendee a = new Attendee();
                    JSONUtil.setMethodsValue(a, attendee);
                    bean.setAttendee(a);
                }
            }
        };
    }

    // ===== questions =====

    /**
     * Posts a question to a session. The session's questions come back and replace its rows in
     * question; the listener gets them as Configuration.loadQuestionsForSession reads them.
     */
    public static void sSendQuestion(int confId, final int userId, final int sessionId, String body,
            final Response.Listener<List> listener, final Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", "" + sessionId);
        params.put("userid", "" + userId);
        params.put("body", body);
        // Collected row by row as GenericWS reads the reply, and handed over by rowsTo.
        final List<JSONObject> rows = new ArrayList<JSONObject>();
        new GenericWS<Question>(Constants.URL_PREFIX_SEND_QUESTION + confId, params, "questions", Question.class,
                Constants.TS_ID_NO_NEED, rowsTo(new RowsListener() {
                    @Override
                    public void onRows(List beans, List<JSONObject> rows) {
                        if (rows == null) {
                            // A reply without questions means the question was not taken, so it is
                            // reported on the error path.
                            fail(errorListener, new VolleyError("The question was not taken"));
                            return;
                        }
                        // Replaces the session's questions: rows with its session_id are deleted,
                        // then the reply's rows are inserted, all in one transaction.
                        saveRows(QUESTION, "session_id=?", new Object[]{sessionId}, rows, false);
                        // Read back through Configuration, so the listener sees the stored rows as
                        // this user sees them.
                        respond(listener, Configuration.loadQuestionsForSession(sessionId, userId));
                    }
                }, rows), errorsTo(errorListener, "sSendQuestion")) {
            @Override
            protected void postProcessOneBean(JSONObject json, Question bean) {
                rows.add(json);
            }
        };
    }

    /**
     * Reloads a session's questions into question. Called from a timer thread, it waits for the
     * reply, so the rows are stored when it returns; on the main thread it only starts the load.
     */
    public static void sLoadQuestions(int confId, final int sessionId) {
        String url = Constants.URL_PREFIX_LOAD_QUESTIONS + confId + "&sessionid=" + sessionId;
        // On the main thread Volley delivers the reply to this same thread, so waiting on a future
        // here could not return before the timeout. The asynchronous path is taken instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            post(url, null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    saveQuestions(sessionId, response);
                }
            }, errorsTo(null, "sLoadQuestions"));
            return;
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        post(url, null, future, future);
        try {
            // Waits at most MY_SOCKET_TIMEOUT_MS. post makes no retry, so one timeout covers the
            // whole request. A timeout, an interruption and a network error all end in the log
            // below.
            saveQuestions(sessionId, future.get(Constants.MY_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sLoadQuestions: " + e);
        }
    }

    private static void saveQuestions(int sessionId, String response) {
        List<JSONObject> rows = rowsOf(response, "questions");
        // Only a reply with a questions array touches the table. An empty array deletes all of the
        // session's questions.
        if (rows != null) {
            saveRows(QUESTION, "session_id=?", new Object[]{sessionId}, rows, false);
        }
    }

    // ===== what the user made on the device =====

    /**
     * Saves the preference mask locally (attendee.directory_optout: 0x100 checked in, 0x200 RSVP,
     * low bits opt-outs) and posts it.
     */
    public static void sSendUserPreference(int confId, int attendeeId, int userId, int pref) {
        // Saved locally before posting, so the new mask holds even when the post fails. A refused
        // post is only logged, not retried.
        Configuration.saveUserPreference(userId, pref);
        String url = Constants.URL_PREFIX_ATTENDEE + confId + "&action=preference&userid=" + userId
                + "&attendeeid=" + attendeeId + "&value=" + pref;
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonMsgResultWS result = new CommonMsgResultWS(response);
                if (result.getResult() != 0) {
                    Log.e(LOG_PREFIX_CONFPAL, "sSendUserPreference: " + response);
                }
            }
        }, errorsTo(null, "sSendUserPreference"));
    }

    /**
     * Sends one log row (with the device info the caller gives, as the app's encoded token) and
     * deletes it once the server has it.
     */
    public static void sSendLog(final UserLog log, String deviceInfo) {
        String url = Constants.URL_PREFIX_SEND_LOG + log.getConferenceId() + "&userid=" + log.getUserId();
        if (StringUtil.isNotEmpty(deviceInfo)) {
            // deviceInfo is appended as is, so it must already be a query string, e.g. "a=1&b=2".
            url += "&" + deviceInfo;
        }
        JSONObject item = new JSONObject();
        try {
            item.put("function", log.getFunction());
            item.put("parameters", log.getParameters());
            item.put("objects", log.getObjects());
            item.put("userId", log.getUserId());
            item.put("conferenceId", log.getConferenceId());
            item.put("createTime", log.getCreateTime());
        } catch (Exception e) {
            // A failing put is logged, and the item is still sent with the fields put so far.
            Log.e(LOG_PREFIX_CONFPAL, "sSendLog: " + e);
        }
        post(url, dataParams(item.toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The row is deleted only on result 0; otherwise it stays for the next send.
                if (new CommonMsgResultWS(response).getResult() == 0) {
                    Configuration.deleteLog(log.getId());
                }
            }
        }, errorsTo(null, "sSendLog"));
    }

    /**
     * Sends one activity log row (the game's points come from these) and deletes it once the
     * server has it.
     */
    public static void sSendActivityLog(final UserActivityLog activityLog) {
        JSONObject item = new JSONObject();
        try {
            item.put("activityName", activityLog.getActivityName());
            item.put("userId", activityLog.getUserId());
            item.put("objectId", activityLog.getObjectId());
            item.put("conferenceId", activityLog.getConferenceId());
            item.put("createTime", activityLog.getCreateTime());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sSendActivityLog: " + e);
        }
        post(Constants.URL_PREFIX_SEND_ACTIVITY_LOG + activityLog.getConferenceId(), dataParams(item.toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // As in sSendLog: only result 0 deletes the row.
                        if (new CommonMsgResultWS(response).getResult() == 0) {
                            Configuration.deleteActivityLog(activityLog.getId());
                        }
                    }
                }, errorsTo(null, "sSendActivityLog"));
    }

    /**
     * Sends the captured (scanned) data not sent yet; each row gets the server's id and sent=1.
     */
    public static void sendUnsentCapturedData() {
        // Loaded before posting. Only these rows are marked sent, not ones captured while the post
        // is out.
        final List<CapturedData> list = Configuration.loadCapturedData();
        if (list.isEmpty()) {
            return;
        }
        JSONArray data = new JSONArray();
        try {
            for (CapturedData cd : list) {
                JSONObject item = new JSONObject();
                item.put("confId", cd.getConfId());
                item.put("userId", cd.getUserId());
                item.put("oType", cd.getOType());
                item.put("oId", cd.getOId());
                item.put("tType", cd.getTType());
                item.put("tId", cd.getTId());
                item.put("method", cd.getMethod());
                item.put("data", cd.getData());
                item.put("captureTime", cd.getCaptureTime());
                data.put(item);
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendUnsentCapturedData: " + e);
            return;
        }
        // All rows go in one post, under the first row's conference id.
        post(Constants.URL_PREFIX_SEND_CAPTURED_DATA + "confid=" + list.get(0).getConfId(), dataParams(data.toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-zero result leaves every row unsent for the next call.
                        if (new CommonMsgResultWS(response).getResult() != 0) {
                            Log.e(LOG_PREFIX_CONFPAL, "sendUnsentCapturedData: " + response);
                            return;
                        }
                        // ids is matched to the rows by position: ids[i] is the server id of
                        // list[i]. A missing array, or a position past its end, gives 0.
                        JSONArray ids = responseObject(response).optJSONArray("ids");
                        for (int i = 0; i < list.size(); i++) {
                            CapturedData cd = list.get(i);
                            cd.setId(ids == null ? 0 : ids.optInt(i));
                            cd.setSent(1);
                            Configuration.updateCapturedDataAsSent(cd);
                        }
                    }
                }, errorsTo(null, "sendUnsentCapturedData"));
    }

    /**
     * Favourite sessions, people and exhibitors: see the three members below.
     */
    public static void syncFavorites(int userId) {
        // Three independent posts; their replies can arrive in any order.
        syncFavoriteSessions(userId);
        syncFavoritePeople(userId);
        syncFavoriteExhibitor(userId);
    }

    /**
     * Posts the user's unsent favourite_session rows; the server answers with the user's whole
     * set for the conference (FavoriteSessionWS), stored with sent=1. Callable from any thread.
     */
    public static void syncFavoriteSessions(int userId) {
        // Posts even when nothing is unsent ("[]"); the reply still brings down the server's whole
        // set.
        post(Constants.URL_PREFIX_SYNC_FAVOSESSION + userId + "&confid=" + currentConferenceId(),
                dataParams(unsentRows(FAVORITE_SESSION, userId).toString()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<FavoriteSession> list = new FavoriteSessionWS(response).getList();
                        if (list == null) {
                            return;
                        }
                        List<ContentValues> rows = new ArrayList<ContentValues>();
                        for (FavoriteSession f : list) {
                            ContentValues values = new ContentValues();
                            values.put("user_id", f.getUserId());
                            values.put("session_id", f.getSessionId());
                            values.put("presentation_id", f.getPresentationId());
                            values.put("interests", f.getInterests());
                            values.put("conference_id", f.getConfId());
                            // sent is written as the reply gives it.
                            values.put("sent", f.getSent());
                            rows.add(values);
                        }
                        // Updated or inserted by user, session and presentation. Local rows
                        // missing from the reply are left as they are.
                        saveValueRows(FAVORITE_SESSION, rows);
                    }
                }, errorsTo(null, "syncFavoriteSessions"));
    }

    /**
     * As syncFavoriteSessions, for favorite_people (FavoritePeopleWS).
     */
    public static void syncFavoritePeople(int userId) {
        post(Constants.URL_PREFIX_SYNC_FAVOPEOPLE + userId + "&confid=" + currentConferenceId(),
                dataParams(unsentRows(FAVORITE_PEOPLE, userId).toString()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<FavoritePeople> list = new FavoritePeopleWS(response).getList();
                        if (list == null) {
                            return;
                        }
                        List<ContentValues> rows = new ArrayList<ContentValues>();
                        for (FavoritePeople f : list) {
                            ContentValues values = new ContentValues();
                            values.put("user_id", f.getUserId());
                            values.put("favorite_user_id", f.getFavoriteUserId());
                            values.put("interests", f.getInterests());
                            values.put("conference_id", f.getConfId());
                            values.put("sent", f.getSent());
                            rows.add(values);
                        }
                        saveValueRows(FAVORITE_PEOPLE, rows);
                    }
                }, errorsTo(null, "syncFavoritePeople"));
    }

    /**
     * As syncFavoriteSessions, for favorite_exhibitor (FavoriteExhibitorWS).
     */
    public static void syncFavoriteExhibitor(int userId) {
        post(Constants.URL_PREFIX_SYNC_FAVOEXHIBITOR + userId + "&confid=" + currentConferenceId(),
                dataParams(unsentRows(FAVORITE_EXHIBITOR, userId).toString()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<FavoriteExhibitor> list = new FavoriteExhibitorWS(response).getList();
                        if (list == null) {
                            return;
                        }
                        List<ContentValues> rows = new ArrayList<ContentValues>();
                        for (FavoriteExhibitor f : list) {
                            ContentValues values = new ContentValues();
                            values.put("user_id", f.getUserId());
                            values.put("exhibitor_id", f.getExhibitorId());
                            values.put("interests", f.getInterests());
                            values.put("conference_id", f.getConfId());
                            values.put("sent", f.getSent());
                            rows.add(values);
                        }
                        saveValueRows(FAVORITE_EXHIBITOR, rows);
                    }
                }, errorsTo(null, "syncFavoriteExhibitor"));
    }

    /**
     * The user's notes of every type: people, sessions, exhibitors and presentations.
     */
    public static void syncNotes(int userId) {
        syncNotePeople(userId);
        syncNoteSession(userId);
        syncNoteExhibitor(userId);
        // Presentation notes have no member of their own, so they go through syncNote directly.
        syncNote(Constants.NOTE_TYPE_OBJ_PRESENTATION, Configuration.loadUnsentNotePresentation(), userId);
    }

    public static void syncNotePeople(int userId) {
        syncNote(Constants.NOTE_TYPE_OBJ_PEOPLE, Configuration.loadUnsentNotePeople(), userId);
    }

    public static void syncNoteSession(int userId) {
        syncNote(Constants.NOTE_TYPE_OBJ_SESSION, Configuration.loadUnsentNoteSession(), userId);
    }

    public static void syncNoteExhibitor(int userId) {
        syncNote(Constants.NOTE_TYPE_OBJ_EXHIBIT, Configuration.loadUnsentNoteExhibitor(), userId);
    }

    /**
     * Posts the user's unsent notes of one type; the server answers with all the user's notes of
     * that type (NoteWS), each kept by Configuration.saveNoteFromServer when its object is here.
     */
    private static void syncNote(int type, List<Note> unsent, int userId) {
        JSONArray data = new JSONArray();
        try {
            for (Note note : unsent) {
                // Unsent notes of other users on the device are skipped; only this user's notes go
                // into the post.
                if (note.getUserId() != userId) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("userId", note.getUserId());
                item.put("objectId", note.getObjectId());
                item.put("type", note.getType());
                item.put("body", note.getBody());
                item.put("confId", note.getConfId());
                data.put(item);
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "syncNote: " + e);
        }
        // Posted even when the list is empty, so the user's notes still come down.
        post(Constants.URL_PREFIX_SYNC_NOTE + type + "&userid=" + userId + "&confid=" + currentConferenceId(),
                dataParams(data.toString()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Note> list = new NoteWS(response).getList();
                        if (list == null) {
                            return;
                        }
                        for (Note note : list) {
                            try {
                                // A note that cannot be stored is logged, and the rest are still
                                // saved.
                                Configuration.saveNoteFromServer(note);
                            } catch (Exception e) {
                                Log.e(LOG_PREFIX_CONFPAL, "syncNote: " + e);
                            }
                        }
                    }
                }, errorsTo(null, "syncNote"));
    }

    /**
     * Sends every unsent scorecard with its answers (device id for anonymous users); once the
     * server has them (SendScorecardWS) they are marked sent.
     */
    public static void sendScorecards(String deviceId) {
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return;
        }
        final List<Integer> ids = new ArrayList<Integer>();
        JSONArray data = new JSONArray();
        // Reads every unsent scorecard on the device, whatever its user. deviceId goes with them
        // for anonymous users.
        Cursor c = dbUtil.getDb().rawQuery("SELECT * FROM scorecard WHERE sent=0", null);
        try {
            while (c.moveToNext()) {
                JSONObject scorecard = rowToJson(SCORECARD, c);
                // The answers travel nested under "answers", with fields named as in
                // SCORECARD_ANSWER, e.g. score_int as scoreInt.
                Cursor answers = dbUtil.getDb().rawQuery("SELECT * FROM scorecard_answer WHERE scorecard_id=?",
                        new String[]{"" + scorecard.optInt("id")});
                JSONArray list = new JSONArray();
                while (answers.moveToNext()) {
                    list.put(rowToJson(SCORECARD_ANSWER, answers));
                }
                answers.close();
                scorecard.put("answers", list);
                data.put(scorecard);
                // Only these ids are marked sent later. A scorecard saved while the post is out
                // stays unsent.
                ids.add(scorecard.optInt("id"));
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendScorecards: " + e);
            // A read failure sends nothing at all.
            return;
        } finally {
            c.close();
        }
        // With nothing unsent, no request is made.
        if (ids.isEmpty()) {
            return;
        }
        post(Constants.URL_PREFIX_SEND_SCORECARD + "?deviceid=" + StringUtil.encodeUTF8ForPath(deviceId)
                + "&confid=" + currentConferenceId(), dataParams(data.toString()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A refused batch leaves every scorecard unsent for the next call.
                        if (!new SendScorecardWS(response).getResult()) {
                            Log.e(LOG_PREFIX_CONFPAL, "sendScorecards: " + response);
                            return;
                        }
                        for (Integer id : ids) {
                            // Each scorecard is marked on its own, outside a transaction.
                            Configuration.getDBUtil().execSQL("UPDATE scorecard SET sent=1 WHERE id=?", new Object[]{id});
                        }
                    }
                }, errorsTo(null, "sendScorecards"));
    }

    // ===== scorecards kept on the device =====

    /**
     * The stored scorecard of the probe's survey, user and object, or null.
     */
    public static Scorecard findScorecard(Scorecard probe) {
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return null;
        }
        Scorecard scorecard = null;
        // Takes the first row that matches all four columns; the ids are bound as strings.
        Cursor c = dbUtil.getDb().rawQuery("SELECT * FROM scorecard WHERE survey_id=? AND user_id=? AND object_id=? AND object_type=?",
                new String[]{"" + probe.getSurveyId(), "" + probe.getUserId(), "" + probe.getObjectId(), "" + probe.getObjectType()});
        if (c.moveToNext()) {
            scorecard = new Scorecard();
            scorecard.setId(c.getInt(c.getColumnIndex("id")));
            scorecard.setSurveyId(c.getInt(c.getColumnIndex("survey_id")));
            scorecard.setUserId(c.getInt(c.getColumnIndex("user_id")));
            scorecard.setObjectId(c.getInt(c.getColumnIndex("object_id")));
            scorecard.setObjectType(c.getInt(c.getColumnIndex("object_type")));
            scorecard.setConfId(c.getInt(c.getColumnIndex("conference_id")));
            scorecard.setSent(c.getInt(c.getColumnIndex("sent")));
        }
        c.close();
        return scorecard;
    }

    /**
     * Updates the scorecard (by id, else by survey, user and object) or inserts it; a new one gets
     * its local id.
     */
    public static void saveScorecard(Scorecard scorecard) {
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return;
        }
        // A scorecard without an id is matched by survey, user and object, so saving it twice
        // updates one row.
        if (scorecard.getId() <= 0) {
            Scorecard stored = findScorecard(scorecard);
            if (stored != null) {
                scorecard.setId(stored.getId());
            }
        }
        // sent is written as the bean holds it, so the scorecard is sent again only when it is 0.
        Object[] values = {scorecard.getSurveyId(), scorecard.getUserId(), scorecard.getObjectId(), scorecard.getObjectType(),
                scorecard.getConfId(), scorecard.getSent()};
        if (scorecard.getId() > 0) {
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = scorecard.getId();
            dbUtil.execSQL("UPDATE scorecard SET survey_id=?, user_id=?, object_id=?, object_type=?, conference_id=?, sent=? WHERE id=?",
                    args);
        } else {
            SQLiteStatement insert = dbUtil.getDb().compileStatement(
                    "INSERT INTO scorecard (survey_id, user_id, object_id, object_type, conference_id, sent) VALUES (?, ?, ?, ?, ?, ?)");
            bind(insert, values);
            // The new local row id, cast to int.
            scorecard.setId((int) insert.executeInsert());
            insert.close();
        }
    }

    /**
     * The stored answer of the scorecard to one indicator, or null.
     */
    public static ScorecardAnswer findScorecardAnswer(Scorecard scorecard, int indicatorId) {
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return null;
        }
        ScorecardAnswer answer = null;
        Cursor c = dbUtil.getDb().rawQuery("SELECT * FROM scorecard_answer WHERE scorecard_id=? AND indicator_id=?",
                new String[]{"" + scorecard.getId(), "" + indicatorId});
        if (c.moveToNext()) {
            answer = new ScorecardAnswer();
            answer.setId(c.getInt(c.getColumnIndex("id")));
            answer.setScorecardId(c.getInt(c.getColumnIndex("scorecard_id")));
            answer.setIndicatorId(c.getInt(c.getColumnIndex("indicator_id")));
            answer.setScoreInt(c.getInt(c.getColumnIndex("score_int")));
            answer.setChoiceMask(c.getInt(c.getColumnIndex("choice_mask")));
            answer.setComment(c.getString(c.getColumnIndex("comment")));
            answer.setAnswerTime(c.getLong(c.getColumnIndex("answer_time")));
        }
        c.close();
        return answer;
    }

    /**
     * Updates the scorecard's answer to the indicator, or inserts it (score_int -99999 = N/A).
     * The answer time is now unless set.
     */
    public static void saveScorecardAnswer(ScorecardAnswer answer) {
        // The time is in milliseconds, e.g. 1700000000000; a time already set is kept.
        if (answer.getAnswerTime() == 0) {
            answer.setAnswerTime(System.currentTimeMillis());
        }
        ContentValues values = new ContentValues();
        values.put("scorecard_id", answer.getScorecardId());
        values.put("indicator_id", answer.getIndicatorId());
        values.put("score_int", answer.getScoreInt());
        values.put("choice_mask", answer.getChoiceMask());
        values.put("comment", answer.getComment());
        values.put("answer_time", answer.getAnswerTime());
        List<ContentValues> rows = new ArrayList<ContentValues>();
        rows.add(values);
        // Matched by scorecard_id and indicator_id, the keys of SCORECARD_ANSWER. id is never
        // written, so the row id stays local.
        saveValueRows(SCORECARD_ANSWER, rows);
    }

    /**
     * The survey's indicators (questions) with their choices; never null.
     */
    public static List<SurveyIndicator> loadSurveyIndicators(int surveyId) {
        List<SurveyIndicator> list = new ArrayList<SurveyIndicator>();
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return list;
        }
        // Ordered by row id. The cursor is closed before the choices are loaded, so only one
        // cursor is open at a time.
        Cursor c = dbUtil.getDb().rawQuery("SELECT * FROM survey_indicator WHERE survey_id=? ORDER BY id",
                new String[]{"" + surveyId});
        while (c.moveToNext()) {
            SurveyIndicator indicator = new SurveyIndicator();
            indicator.setId(c.getInt(c.getColumnIndex("id")));
            indicator.setIndicatorId(c.getInt(c.getColumnIndex("indicator_id")));
            indicator.setAnswerType(c.getInt(c.getColumnIndex("answer_type")));
            indicator.setBody(c.getString(c.getColumnIndex("body")));
            indicator.setMinScore(c.getInt(c.getColumnIndex("min_score")));
            indicator.setMaxScore(c.getInt(c.getColumnIndex("max_score")));
            list.add(indicator);
        }
        c.close();
        for (SurveyIndicator indicator : list) {
            // Choices are keyed by indicator_id, which surveyChoices copied into each choice row.
            indicator.setChoices(Configuration.loadSurveyIndicatorChoices(indicator.getIndicatorId()));
        }
        return list;
    }

    // ===== images and files =====

    /**
     * Shows an image in the view: the cached file Configuration.DIR_IMAGE + fileName when there
     * is one, else the url (a relative /wsgetimage.do or /wsusericon.do path) downloaded to that
     * file; decoded at about width x height. The listener gets the local path, or null (default
     * image shown) when there is no file name or the server sent no image; the error listener gets
     * network errors.
     */
    public static void sGetNetworkImage(String url, CustomNetworkImageView view, int defaultResId,
            ImageView.ScaleType scaleType, String fileName, int width, int height,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Applied only when given, so the view otherwise keeps its own scale type and default
        // image.
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        if (defaultResId != 0) {
            view.setDefaultImageResId(defaultResId);
        }
        loadImage(url, view, defaultResId, Configuration.DIR_IMAGE, fileName, width, height, listener, errorListener);
    }

    public static void sGetNetworkImage(String url, CustomNetworkImageView view, int defaultResId, String fileName,
            int width, int height) {
        sGetNetworkImage(url, view, defaultResId, null, fileName, width, height, null, null);
    }

    /**
     * As sGetNetworkImage, for a people icon kept in Configuration.DIR_PEOPLE_ICON; the view may
     * be null (the file is only fetched). The listener gets the local file path, or null.
     */
    public static void sGetImage(String url, ImageView view, String fileName, int width, int height,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        loadImage(url, view, 0, Configuration.DIR_PEOPLE_ICON, fileName, width, height, listener, errorListener);
    }

    private static void loadImage(String url, final ImageView view, final int defaultResId, String dir, String fileName,
            final int width, final int height, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        if (StringUtil.isEmpty(fileName)) {
            showDefault(view, defaultResId);
            respond(listener, null);
            return;
        }
        // Only the last segment of fileName is used: "icons/a/b.png" is kept as dir/b.png. Names
        // that differ only by folder therefore share one file.
        final File file = new File(dir, new File(fileName).getName());
        // A cached file is used only if it decodes; an empty or broken one is fetched again.
        if (file.length() > 0 && showImage(view, file.getPath(), width, height)) {
            respond(listener, file.getPath());
            return;
        }
        getFile(url, file, new Response.Listener<String>() {
            @Override
            public void onResponse(String path) {
                if (path != null && showImage(view, path, width, height)) {
                    respond(listener, path);
                    return;
                }
                // The download came empty or did not decode, so it is removed and fetched again
                // next time.
                file.delete();
                showDefault(view, defaultResId);
                respond(listener, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e(LOG_PREFIX_CONFPAL, "image " + file.getName() + ": " + e);
                showDefault(view, defaultResId);
                // On a network error only the error listener hears of it; the listener is not
                // called.
                fail(errorListener, e);
            }
        });
    }

    /**
     * True when the file decodes (and is then shown, when there is a view).
     */
    private static boolean showImage(ImageView view, String path, int width, int height) {
        if (view == null) {
            // Without a view, a non-empty file counts as shown; it is not decoded.
            return new File(path).length() > 0;
        }
        return Utilities.setImageBitmapFromSDCard(view, path, width, height) != null;
    }

    private static void showDefault(ImageView view, int defaultResId) {
        if (view != null && defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
    }

    /**
     * The portrait ad image named by a TOC entry's description (type 10 with no advertisement
     * row), in its "p5." form as Advertisement.getP5PortraitImage gives it.
     */
    public static String getP5ImageNameForTOCAd(String tocDescription) {
        String name = StringUtil.myTrim(tocDescription);
        // Returns null for a blank description.
        if (name.length() == 0) {
            return null;
        }
        Advertisement ad = new Advertisement();
        // Only the file name is kept; Advertisement derives the "p5." form from it.
        ad.setPortraitImage(new File(name).getName());
        return ad.getP5PortraitImage();
    }

    /**
     * Downloads a file (a PDF) to localPath, which is taken under Configuration.DATA_ROOT_PATH
     * when relative. urlOrName is a URL, or a file name in the conference's data folder
     * (Constants.getURL_PREFIX_DATA()). The listener gets the local path, or null on failure.
     */
    public static void sgetFileFromUrl(String localPath, String urlOrName, final Response.Listener<String> listener) {
        // A path that starts with the separator is absolute, e.g. "/tmp/x.pdf"; "docs/x.pdf" goes
        // under DATA_ROOT_PATH.
        File file = localPath.startsWith(File.separator) ? new File(localPath) : new File(Configuration.DATA_ROOT_PATH, localPath);
        // A URL is used as is after trimming. A bare name is path-encoded and put after the data
        // prefix.
        String url = StringUtil.isAUrl(urlOrName) ? urlOrName.trim()
                : Constants.getURL_PREFIX_DATA() + StringUtil.encodeUTF8ForPath(urlOrName);
        getFile(url, file, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e(LOG_PREFIX_CONFPAL, "sgetFileFromUrl: " + e);
                // Errors reach the listener as null, since there is no error listener here.
                respond(listener, null);
            }
        });
    }

    /**
     * The local path of a presentation's slides (a PDF in DATA_ROOT_PATH/slides). The slide's
     * timestamp (SlideTimestampWS) is compared with presentation.timestamp: a newer one, or no
     * local file, downloads the attachment list's file and saves the timestamp
     * (Configuration.saveSlidesTimestamp). A presentation with an attachmentId (a product
     * attachment) fetches that attachment. The listener gets null when the presentation has no
     * attachments; download errors go to the error listener.
     */
    public static void sgetSlidePath(final Presentation presentation, int sessionId, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        int confId = currentConferenceId();
        File dir = new File(Configuration.DATA_ROOT_PATH, Configuration.DIR_SLIDE_IN_ROOT);
        createDir(dir);
        if (presentation.getAttachmentId() > 0) {
            // Product attachments are cached by id and never checked for a newer version.
            File file = new File(dir, "attachment_" + presentation.getAttachmentId() + ".pdf");
            if (file.length() > 0) {
                respond(listener, file.getPath());
            } else {
                getFile(Constants.URL_PREFIX_ATTACHMENT + confId + "&id=" + presentation.getAttachmentId(), file,
                        listener, errorsTo(errorListener, "sgetSlidePath"));
            }
            return;
        }
        final int listId = presentation.getAttachmentlistId();
        // No attachment list means no slides, so the listener gets null, not an error.
        if (listId < 1) {
            respond(listener, null);
            return;
        }
        // The file is named by attachment list, so presentations that share a list share the file.
        final File file = new File(dir, "slide_" + listId + ".pdf");
        final String fileUrl = Constants.URL_PREFIX_FILE_SLIDES + confId + "&attachmentlistid=" + listId;
        String url = Constants.URL_PREFIX_SLIDE + confId + "&presentationid=" + presentation.getId()
                + "&attachmentlistid=" + listId + "&sessionid=" + sessionId;
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final int timestamp = new SlideTimestampWS(response).getTimestamp();
                // MIN_VALUE means the reply held no timestamp, and the local file is then taken as
                // it is. Otherwise the file is current only when a stored timestamp exists and is
                // not older: stored 1800 against server 1700 keeps the file, while stored 0 always
                // downloads.
                boolean current = timestamp == Integer.MIN_VALUE
                        || (presentation.getTimestamp() > 0 && presentation.getTimestamp() >= timestamp);
                if (file.length() > 0 && current) {
                    respond(listener, file.getPath());
                    return;
                }
                getFile(fileUrl, file, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String path) {
                        // Only a file that was actually downloaded, for a stored presentation,
                        // gets a timestamp.
                        if (path != null && presentation.getId() > 0) {
                            // Saves the server's timestamp, or now in seconds when it gave none,
                            // so the next call compares against it.
                            Configuration.saveSlidesTimestamp(presentation, timestamp != Integer.MIN_VALUE
                                    ? timestamp : (int) (System.currentTimeMillis() / 1000));
                        }
                        respond(listener, path);
                    }
                }, errorsTo(errorListener, "sgetSlidePath"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e(LOG_PREFIX_CONFPAL, "sgetSlidePath: " + e);
                // When the timestamp request fails, a local copy is still served.
                if (file.length() > 0) {
                    respond(listener, file.getPath());
                } else {
                    fail(errorListener, e);
                }
            }
        });
    }

    /**
     * Downloads url to file; the listener gets the file's path, or null when the body was empty.
     */
    private static void getFile(String url, File file, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(
                new FileRequest(url, file, null, listener, errorListener));
    }

    /**
     * A GET whose body is written to a file on Volley's network thread (through a temporary file,
     * so a reader never sees half of it), and unpacked into unzipDir when that is given (the zip
     * is deleted then). Delivers the file's path, or null for an empty body.
     */
    private static class FileRequest extends Request<String> {
        private final File file;
        private final File unzipDir;
        private final Response.Listener<String> listener;

        FileRequest(String url, File file, File unzipDir, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
            super(Request.Method.GET, VolleyUtil.getUrl(url), errorListener);
            this.file = file;
            this.unzipDir = unzipDir;
            this.listener = listener;
            // The file on disk serves as the cache; Volley keeps no copy of the body.
            setShouldCache(false);
            // One retry, unlike post: a GET only reads, so repeating it sends nothing twice.
            setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            return VolleyUtil.getHeaders();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            if (response.data == null || response.data.length == 0) {
                // An empty body delivers null instead of writing an empty file.
                return Response.success(null, null);
            }
            try {
                createDir(file.getAbsoluteFile().getParentFile());
                // The part file's name carries the network thread's id, so two requests writing
                // the same file never share a part file. The rename then puts only a complete file
                // in place, and the later rename wins.
                File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
                OutputStream out = new FileOutputStream(part);
                try {
                    out.write(response.data);
                } finally {
                    out.close();
                }
                // renameTo reports failure by returning false rather than throwing. The part file
                // is removed and the failure becomes a Volley error, so no half-written file is
                // left at the final path.
                if (!part.renameTo(file)) {
                    part.delete();
                    throw new IOException("cannot write " + file);
                }
                // The zip is unpacked from its final path and deleted only after every entry was
                // copied. An IOException from unzip skips the delete and goes to the error
                // listener.
                if (unzipDir != null) {
                    unzip(file, unzipDir);
                    file.delete();
                }
                // After unzipping, the path still names the zip, which is gone by then; loadImages
                // does not use the path.
                return Response.success(file.getPath(), null);
            } catch (IOException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String path) {
            // A null listener is skipped.
            respond(listener, path);
        }
    }

    /**
     * Unpacks every file of the zip into dir, by its bare name.
     */
    private static void unzip(File zip, File dir) throws IOException {
        createDir(dir);
        ZipFile zipFile = new ZipFile(zip);
        try {
            java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries hold no data; the files under them are unpacked by their bare
                // names.
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the entry's last name segment is used, so the archive's folders are
                // flattened and a later entry with the same name overwrites an earlier one.
                Configuration.copyOneFileToSDCard(zipFile.getInputStream(entry),
                        new File(dir, new File(entry.getName()).getName()).getAbsolutePath());
            }
        } finally {
            zipFile.close();
        }
    }

    // ===== requests =====

    /**
     * A form POST to a relative URL (Constants.URL_PREFIX_* plus parameters) with the common
     * headers; params may be null. Not retried, so nothing is sent twice.
     */
    private static void post(String url, final Map<String, String> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // With null params Volley sends no form body.
                return params;
            }
        };
        // No retry: a repeated post could send logs, questions or captured data twice.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 0, 1f));
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }

    private static Map<String, String> dataParams(String data) {
        Map<String, String> params = new HashMap<String, String>();
        // The server reads the JSON text from the single form field "data".
        params.put("data", data);
        return params;
    }

    /**
     * Hands a download's reply on: the beans GenericWS made and the JSON object each came from
     * (both null when the reply could not be read).
     */
    private interface RowsListener {
        void onRows(List beans, List<JSONObject> rows);
    }

    /**
     * GenericWS download of response.&lt;root&gt; whose rows are kept for the table writer.
     */
    private static <T> void download(String url, String root, Class<T> beanClass, int tsId, RowsListener listener,
            Response.ErrorListener errorListener) {
        final List<JSONObject> rows = new ArrayList<JSONObject>();
        new GenericWS<T>(url, root, beanClass, tsId, rowsTo(listener, rows), errorListener) {
            @Override
            protected void postProcessOneBean(JSONObject json, T bean) {
                rows.add(json);
            }
        };
    }

    /**
     * As download, through SurveyWS (each indicator with its choices).
     */
    private static void downloadSurveyIndicators(String url, String root, int tsId, RowsListener listener,
            Response.ErrorListener errorListener) {
        final List<JSONObject> rows = new ArrayList<JSONObject>();
        new SurveyWS(url, root, SurveyIndicator.class, tsId, rowsTo(listener, rows), errorListener) {
            @Override
            protected void postProcessOneBean(JSONObject json, SurveyIndicator bean) {
                super.postProcessOneBean(json, bean);
                rows.add(json);
            }
        };
    }

    private static Response.Listener<List> rowsTo(final RowsListener listener, final List<JSONObject> rows) {
        return new Response.Listener<List>() {
            private boolean answered = false;

            @Override
            public void onResponse(List beans) {
                // GenericWS answers again with null when a listener throws; only the first counts.
                if (answered) {
                    return;
                }
                answered = true;
                // rows is null exactly when beans is, so onRows sees both null or both set.
                listener.onRows(beans, beans == null ? null : rows);
            }
        };
    }

    private static <T> void respond(Response.Listener<T> listener, T value) {
        if (listener != null) {
            listener.onResponse(value);
        }
    }

    private static void fail(Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Logs the error, then passes it on to errorListener (which may be null).
     */
    private static Response.ErrorListener errorsTo(final Response.ErrorListener errorListener, final String what) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_PREFIX_CONFPAL, what + ": " + error);
                fail(errorListener, error);
            }
        };
    }

    private static int currentConferenceId() {
        // 0 when no conference is open; it then goes into URLs as confid=0.
        return BaseActivity.conference == null ? 0 : BaseActivity.conference.getId();
    }

    /**
     * The app key the server lists conferences for: a generic app's stored organisation key.
     */
    private static String getAppKeyName() {
        String appKeyName = ConfForApp.APP_KEYNAME;
        // Only a generic app with preferences loaded uses the stored key; every other case uses
        // the constant.
        if (ConfForApp.isGenericApp && BaseActivity.mSP != null) {
            appKeyName = BaseActivity.mSP.getString("kAppKeyName", appKeyName);
        }
        return appKeyName;
    }

    // ===== replies as rows =====

    /**
     * response{…} of a reply; an empty object when it has none.
     */
    private static JSONObject responseObject(String response) {
        JSONObject json = JSONUtil.getJSONObject(response);
        JSONObject res = json == null ? null : json.optJSONObject(Constants.keyRootResp);
        // Never null, so callers can chain optJSONObject and optJSONArray.
        return res == null ? new JSONObject() : res;
    }

    /**
     * The objects of response.&lt;root&gt;, or null when the reply has no such array.
     */
    private static List<JSONObject> rowsOf(String response, String root) {
        JSONArray array = responseObject(response).optJSONArray(root);
        if (array == null) {
            return null;
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The users nested as user{response{user{…}}} in contact and connection request rows.
     */
    private static List<JSONObject> nestedUsers(List<JSONObject> rows) {
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            JSONObject user = row.optJSONObject("user");
            // Rows without the whole user, response, user chain are skipped.
            user = user == null ? null : user.optJSONObject(Constants.keyRootResp);
            user = user == null ? null : user.optJSONObject("user");
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The choices of survey indicator rows, each with its indicator's id.
     */
    private static List<JSONObject> surveyChoices(List<JSONObject> indicators) {
        List<JSONObject> choices = new ArrayList<JSONObject>();
        for (JSONObject indicator : indicators) {
            JSONArray array = indicator.optJSONArray("choices");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject choice = array.optJSONObject(i);
                if (choice != null) {
                    try {
                        // Copied in so toValues fills indicator_id from the indicatorId field. The
                        // choice objects are changed in place.
                        choice.put("indicatorId", indicator.optInt("indicatorId"));
                    } catch (Exception e) {
                    }
                    choices.add(choice);
                }
            }
        }
        return choices;
    }

    /**
     * Chat group rows into groups (a group without messages keeps last_msg_time NULL), each with a
     * chatgroup_timestamp row for the user. With allGroups the reply is the user's whole list, so
     * the unread count of every group not in it drops to 0.
     */
    private static void saveChatGroups(List<JSONObject> rows, int userId, boolean allGroups) {
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return;
        }
        for (JSONObject row : rows) {
            if (row.optInt("lastMsgTimeSecs") == 0) {
                // Left out instead of written as 0: an update keeps the stored time, and an insert
                // leaves the column unset.
                row.remove("lastMsgTimeSecs");
            }
        }
        if (allGroups) {
            // Reset before the write, and the groups in the reply then get their counts back, so
            // only groups missing from the list end at 0. The two writes are separate, so a reader
            // in between may see 0.
            dbUtil.execSQL("UPDATE groups SET new_msgs=0", new Object[]{});
        }
        saveRows(GROUPS, rows, false);
        for (JSONObject row : rows) {
            // the key ChatMsgActivity keeps its newest fetched message time under
            String data = String.format("ChatMessages_%d_%d", row.optInt("id"), userId);
            // Created only when missing, so a sync time that the chat screen moved on is kept.
            if (Configuration.findChatTimestampForData(data) == null) {
                ChatGroupTimestamp timestamp = new ChatGroupTimestamp();
                timestamp.setGroupId(row.optInt("id"));
                timestamp.setUserId(userId);
                timestamp.setData(data);
                timestamp.setSyncTime("");
                Configuration.saveChatSyncTimestampWithData(timestamp);
            }
        }
    }

    // ===== the table writer =====

    /**
     * Replaces all the table's rows (replace) or updates-or-inserts each one by its keys.
     */
    private static boolean saveRows(Table table, List<JSONObject> rows, boolean replace) {
        // With replace, every row is deleted and the new ones are inserted without update lookups.
        // Without it, each row is updated or inserted by the table's keys.
        return saveRows(table, replace ? "" : null, new Object[]{}, rows, !replace);
    }

    /**
     * Writes server rows in one transaction: with a where clause ("" = all rows) the matching rows
     * are deleted first and the new ones inserted; otherwise, with update, each row updates the
     * row with the same keys or is inserted. Only the keys a row holds are written, so columns the
     * reply leaves out keep their local values. False when the database refused.
     */
    private static boolean saveRows(Table table, String where, Object[] whereArgs, List<JSONObject> rows, boolean update) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (JSONObject row : rows) {
            values.add(toValues(table, row));
        }
        return writeRows(table, where, whereArgs, values, update);
    }

    /**
     * Updates-or-inserts rows by the table's keys.
     */
    private static boolean saveValueRows(Table table, List<ContentValues> rows) {
        return writeRows(table, null, null, rows, true);
    }

    private static boolean writeRows(Table table, String where, Object[] whereArgs, List<ContentValues> rows, boolean update) {
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return false;
        }
        SQLiteDatabase db = dbUtil.getDb();
        db.beginTransaction();
        try {
            if (where != null) {
                // An empty where clause deletes every row. The delete and the inserts share one
                // transaction, so a failed insert leaves the old rows in place.
                db.execSQL("DELETE FROM " + quote(table.name) + (where.length() > 0 ? " WHERE " + where : ""), whereArgs);
            }
            for (ContentValues values : rows) {
                // A row holding none of the table's fields is skipped. Otherwise the row is
                // updated first, and inserted only when no row matched or a key was missing.
                if (values.size() > 0 && !(update && updateRow(db, table, values))) {
                    insertRow(db, table, values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "saving " + table.name + " failed: " + e);
            // Any SQL failure rolls back the whole batch, including the delete, and returns false.
            // Nothing is rethrown.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the row whose key columns match; false when there is none (or a key is missing).
     */
    private static boolean updateRow(SQLiteDatabase db, Table table, ContentValues values) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (String column : values.keySet()) {
            // The key columns are set as well, to the same values they are matched on.
            sql.append(args.isEmpty() ? "" : ", ").append(quote(column)).append("=?");
            args.add(values.get(column));
        }
        for (int i = 0; i < table.keys.length; i++) {
            if (!values.containsKey(table.keys[i])) {
                // A row without every key column cannot be matched, so it goes to insertRow
                // instead.
                return false;
            }
            sql.append(i == 0 ? " WHERE " : " AND ").append(quote(table.keys[i])).append("=?");
            args.add(values.get(table.keys[i]));
        }
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bind(statement, args.toArray());
            // Counts the matched rows; 0 makes the caller insert.
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    private static void insertRow(SQLiteDatabase db, Table table, ContentValues values) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (String column : values.keySet()) {
            columns.append(args.isEmpty() ? "" : ", ").append(quote(column));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(values.get(column));
        }
        SQLiteStatement statement = db.compileStatement("INSERT INTO " + quote(table.name) + " (" + columns + ") VALUES (" + marks + ")");
        try {
            bind(statement, args.toArray());
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            // SQLite parameters are numbered from 1.
            DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
        }
    }

    /**
     * The table's columns the row holds a plain value for (nested objects and arrays are left to
     * their own tables).
     */
    private static ContentValues toValues(Table table, JSONObject row) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < table.columns.length; i++) {
            // A key absent from the reply leaves its column out, so an update keeps the local
            // value. A JSON null writes NULL.
            if (!row.has(table.fields[i])) {
                continue;
            }
            Object value = row.opt(table.fields[i]);
            String column = table.columns[i];
            if (value == null || value == JSONObject.NULL) {
                values.putNull(column);
            } else if (value instanceof Integer) {
                // Integers and longs stay integral, other numbers become doubles, and booleans
                // become 1 or 0: {"show": true} writes show=1. Nested objects and arrays match no
                // branch and are skipped.
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            }
        }
        return values;
    }

    /**
     * The user's unsent rows of a device table, as the JSON items the server takes.
     */
    private static JSONArray unsentRows(Table table, int userId) {
        JSONArray items = new JSONArray();
        DBUtil dbUtil = Configuration.getDBUtil();
        if (dbUtil == null || dbUtil.getDb() == null) {
            return items;
        }
        // The table must have user_id and sent columns; only the three favourite tables are read
        // here.
        Cursor c = dbUtil.getDb().rawQuery("SELECT * FROM " + quote(table.name) + " WHERE user_id=? AND sent=0",
                new String[]{"" + userId});
        try {
            while (c.moveToNext()) {
                items.put(rowToJson(table, c));
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "unsent " + table.name + ": " + e);
        } finally {
            c.close();
        }
        return items;
    }

    private static JSONObject rowToJson(Table table, Cursor c) throws Exception {
        JSONObject item = new JSONObject();
        for (int i = 0; i < table.columns.length; i++) {
            int index = c.getColumnIndex(table.columns[i]);
            // Missing or NULL columns are left out of the item.
            if (index < 0 || c.isNull(index)) {
                continue;
            }
            if (c.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
                // Integers are written as long and keyed by field name, e.g. conference_id as
                // confId.
                item.put(table.fields[i], c.getLong(index));
            } else if (c.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
                item.put(table.fields[i], c.getDouble(index));
            } else {
                item.put(table.fields[i], c.getString(index));
            }
        }
        return item;
    }

    private static String quote(String identifier) {
        // Names such as key, value, trigger, function, action and groups are SQL keywords, so
        // every table and column name goes in double quotes.
        return "\"" + identifier + "\"";
    }

    /**
     * "track_type_id" gives "trackTypeId".
     */
    private static String camelCase(String column) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char ch : column.toCharArray()) {
            if (ch == '_') {
                // Each underscore is dropped and upper-cases the next character: "addr_zip" gives
                // "addrZip".
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(ch) : ch);
                upper = false;
            }
        }
        return sb.toString();
    }
}

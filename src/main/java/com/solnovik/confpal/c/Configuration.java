/*
 * Acts as a static data layer over a local SQLite database. It resolves storage paths, installs
 * the bundled database or upgrades it with numbered SQL scripts, and holds one shared DBUtil in a
 * static field. setDataPath must run, through copyDatabase, isDatabaseExist or openDatabase,
 * before path fields are read. openDatabase must succeed before the queries return data; most
 * return an empty list, empty map or null without it. Each query is built as SQL text, walked with
 * a Cursor and mapped by private helpers that read columns by name. Favourite, note, log and
 * captured-data writers keep a sent flag that later queries use to find rows still to send.
 */
package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConfigBean;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Schedule;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.ScoreValue;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Slide;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserActivityLog;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Configuration {
    public static final String LOG_PREFIX_CONFPAL = "Configuration";
    /**
     * Read only when setDataPath builds SPLASH_FILE_LOCALPATH from it, so a value assigned after
     * the first path setup does not change that local path.
     */
    public static String SPLASH_FILE_NAME = "";
    /**
     * Joined to DATA_ROOT_PATH in setDataPath to give IMAGESZIP_FILE_LOCALPATH. Like the other
     * names here, it is captured at that moment.
     */
    public static String IMAGESZIP_FILE_NAME = "images.zip";
    /**
     * Stays empty until setDataPath runs. After that it is DATA_ROOT_PATH, a separator and
     * SPLASH_FILE_NAME.
     */
    public static String SPLASH_FILE_LOCALPATH = "";
    public static String IMAGESZIP_FILE_LOCALPATH = "";
    public static String DIR_SLIDE_IN_ROOT = "slides";//in sdcard
    /**
     * Image folder name under DATA_ROOT_PATH. setDataPath turns it into DIR_IMAGE and creates that
     * directory, and deleteOneImage resolves file names inside it.
     */
    public static String DIR_IMAGE_IN_ROOT = "images";//sdcard
    /**
     * Null until setDataPath runs, then the base storage directory plus ConfForApp.APP_KEYNAME.
     * The database file, relative copy targets and image folders all live beneath it.
     */
    public static String DATA_ROOT_PATH;
    /**
     * Filled by setDataPath with DATA_ROOT_PATH, a separator, the literal folder images and a
     * trailing separator, so a file name can be appended directly.
     */
    public static String DIR_PEOPLE_ICON = "";
    /**
     * Same shape as DIR_PEOPLE_ICON but built from DIR_IMAGE_IN_ROOT; setDataPath also creates
     * this directory on disk.
     */
    public static String DIR_IMAGE = "";
    /**
     * Acts as the run-once flag for setDataPath. While its length is zero the paths are computed;
     * once set, it holds the chosen storage directory ending in a separator.
     */
    private static String DATA_BASE_ROOT_PATH = "";
    /**
     * Path of the .nomedia marker file, which is written at the top of the storage directory when
     * the bundled database is first copied.
     */
    private static String NO_MEDIA_IN_GALLERY = "";
    /**
     * The single shared database helper. openDatabase creates it lazily and closeDb drops it.
     * Nearly every query method checks it and its getDb() for null before running SQL.
     */
    private static DBUtil dbUtil;

    /**
     * Closes the underlying SQLiteDatabase and clears the shared helper, so the next openDatabase
     * builds a fresh DBUtil. Exceptions are logged rather than thrown. Because the field is
     * cleared after close(), a close that throws leaves the old helper in place.
     */
    public static void closeDb() {
        try {
            if (dbUtil != null && dbUtil.getDb() != null) {
                dbUtil.getDb().close();
            }
            dbUtil = null;
        } catch (Exception ex) {
            Log.w(LOG_PREFIX_CONFPAL, "Close db ex:" + ex);
        }
    }

    /**
     * Exposes the shared helper to code outside this class. It is null before openDatabase and
     * after closeDb, so callers need their own check.
     */
    public static DBUtil getDBUtil() {
        return dbUtil;
    }

    /**
     * Writes a stream to a file under app storage; a null stream makes it a no-op. Names that do
     * not start with a slash are resolved under DATA_ROOT_PATH, so setDataPath must already have
     * run: a name like sub/a.db becomes DATA_ROOT_PATH/sub/a.db. Missing parent folders are
     * created and an old file is removed first. Both streams are closed in finally, so the caller
     * gives up ownership of the input stream even when copying fails.
     */
    public static void copyOneFileToSDCard(InputStream inp, String storeFileName) throws IOException {
        if (inp == null)
            return;

        if (!storeFileName.startsWith("/")) {
            storeFileName = DATA_ROOT_PATH + File.separator + storeFileName;
        }
        File f = new File(storeFileName);
        File parent = f.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // A failed delete is only logged. The FileOutputStream opened next truncates the file
        // anyway, so the copy still replaces its contents.
        if (f.exists() && !f.delete()) {
            Log.w(LOG_PREFIX_CONFPAL, "delete file failed:" + storeFileName);
        }

        FileOutputStream fos = new FileOutputStream(storeFileName);
        // Closing happens in finally, so a read or write error still releases the file handle and
        // the input stream before the IOException reaches the caller.
        try {
            copyStream(inp, fos);
        } finally {
            fos.close();
            inp.close();
        }
    }

    /**
     * Copies in 1024-byte chunks until read reports no more data, then flushes. It closes neither
     * stream and leaves that to the caller. For a 2500-byte source whose reads fill the buffer,
     * the writes are 1024, 1024 and 452 bytes.
     */
    public static void copyStream(InputStream inp, OutputStream fos) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // The loop ends on any read result of zero or less, which covers the -1 end-of-stream
        // value.
        while ((len = inp.read(buf)) > 0)
            fos.write(buf, 0, len);
        fos.flush();
    }

    /**
     * Compares the version saved in preferences with the db_version resource. If the resource is
     * not newer, nothing happens. If it is newer and upgrades are allowed from the saved version,
     * the existing file is opened and patched by upgradeDB. Otherwise the bundled raw database
     * replaces the file and the new version is saved. Example: saved 5, resource 7, upgrades
     * allowed from 3, so from_5_to_6 and from_6_to_7 run. canUpgradeData is unboxed, so it must
     * not be null.
     */
    public static void copyDatabase(Context context, Boolean canUpgradeData) throws Exception {
        // Paths must exist before the version check, because both the copy and the open below
        // build file names from DATA_ROOT_PATH.
        setDataPath(context);
        // A missing key reads as -1. A fresh install therefore compares lower than any
        // non-negative resource version and takes the copy branch, unless DB_UPGRADE_START_VERSION
        // is -1 or lower.
        int db_currentVersion = BaseActivity.mSP.getInt(Constants.kDBVersion, -1);
        int db_newVersion = I18nUtil.getInt(context, R.string.db_version, 0);

        if (db_newVersion > db_currentVersion) {
            // In-place upgrades are attempted only from versions at or above
            // DB_UPGRADE_START_VERSION. Older saved versions fall through to a full overwrite,
            // which discards the data held in the old file.
            if (canUpgradeData && db_currentVersion >= Constants.DB_UPGRADE_START_VERSION) {
                // The upgrade runs against the shared helper, so the database is opened here
                // first. A failed open is logged and the saved version stays unchanged, so the
                // next call tries again.
                int retCode = openDatabase(context);
                if (retCode == 0) {
                    upgradeDB(context, db_currentVersion, db_newVersion);
                } else {
                    Log.e(LOG_PREFIX_CONFPAL, "openDatabase failed");
                }
            }
            //only do the first time
            else {
                // Overwrites any existing database file with the copy bundled in the APK. An
                // IOException from the copy propagates before the version is recorded below.
                InputStream inp = context.getResources().openRawResource(R.raw.confpal);
                Configuration.copyOneFileToSDCard(inp, Constants.DB_NAME);
                // The new version is stored only after the copy finished, so an interrupted copy
                // is retried on the next start.
                BaseActivity.mSP.edit().putInt(Constants.kDBVersion, db_newVersion).apply();

                // Marker-file errors are caught and logged here, so they do not undo the database
                // install that already succeeded.
                try {
                    File nomediafile = new File(NO_MEDIA_IN_GALLERY);
                    File nomediafile2Parent = nomediafile.getParentFile();
                    if (!nomediafile2Parent.exists()) {
                        nomediafile2Parent.mkdirs();
                    }
                    if (!nomediafile.exists()) {
                        // An empty file is enough; only its presence in the storage directory
                        // matters to the media scanner.
                        FileWriter out = new FileWriter(nomediafile);
                        out.write("");
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e(LOG_PREFIX_CONFPAL, "nomediafile error" + e);
                }
            }
        }
        return;
    }

    /**
     * Applies raw SQL scripts one version step at a time, looking each one up by the name
     * from_N_to_N+1. The reached version is saved after every step, so an interrupted run resumes
     * where it stopped. The loop ends at the first step with no script and leaves the saved
     * version at the last applied step: going from 5 to 7 with no from_6_to_7, it ends at 6. An
     * unreadable script raises a RuntimeException that escapes through copyDatabase.
     */
    private static void upgradeDB(Context context, int db_currentVersion,
                                  int db_newVersion) {
        if (dbUtil == null || dbUtil.getDb() == null) {
            Log.e(LOG_PREFIX_CONFPAL, "dbUtil is null or dbUtil.getDb is null");
            return;
        }
        int db_oldVersion = db_currentVersion;
        while (db_oldVersion < db_newVersion) {
            String upgradeFileName = String.format("from_%d_to_%d", db_oldVersion,
                    db_oldVersion + 1);
            // The counter is bumped before the lookup, so the value saved after the script is this
            // step's target version.
            db_oldVersion++;
            int resourceId = context.getResources().getIdentifier(upgradeFileName,
                    "raw", context.getPackageName());
            // getIdentifier returns 0 for a missing resource name, which ends the upgrade without
            // touching the saved version for this step.
            if (resourceId == 0)
                break;
            readAndExecuteSQLScript(dbUtil.getDb(), context, resourceId);
            // Saving after each script means that if a later script throws, the earlier ones are
            // not run again next time.
            BaseActivity.mSP.edit().putInt(Constants.kDBVersion, db_oldVersion).apply();
        }
    }

    /**
     * Opens the raw resource by id and streams it into executeSQLScript. An IOException is
     * rethrown unchecked, so the caller's loop stops at that script.
     */
    private static void readAndExecuteSQLScript(SQLiteDatabase db,
                                                Context context, Integer fileId) {
        Resources resources = context.getResources();
        try {
            InputStream is = resources.openRawResource(fileId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            executeSQLScript(db, reader);
            reader.close();
            is.close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to read SQL script", e);
        }
    }

    /**
     * Splits a script into statements line by line. Lines are accumulated, newlines included,
     * until a line ends with a semicolon; the accumulated text then runs through execSQL as one
     * statement. So a statement split over CREATE TABLE t ( and a INT); runs once. A semicolon
     * followed by trailing spaces does not end a statement, and text after the last line ending in
     * a semicolon is not executed.
     */
    private static void executeSQLScript(SQLiteDatabase db,
                                         BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");
            // endsWith tests the raw line, so a line whose semicolon sits at its end inside a
            // string literal also closes the statement.
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }

    /**
     * Checks only that the database file exists under DATA_ROOT_PATH, computing the paths first if
     * needed. It does not open or validate the file.
     */
    public static boolean isDatabaseExist(Context context) {
        setDataPath(context);
        final String dbPathname = DATA_ROOT_PATH + File.separator + Constants.DB_NAME;
        final File origDB = new File(dbPathname);
        return origDB.exists();
    }

    //if need, only open it once
    public static int openDatabase(Context context) {
        // Returns 0 when the shared helper has a usable database and -1 otherwise. A DBUtil is
        // built only while the field is null. A helper whose getDb() is null therefore stays
        // cached, and later calls return -1 without building another.
        setDataPath(context);
        final String dbpathname = DATA_ROOT_PATH + File.separator + Constants.DB_NAME;
        if (dbUtil == null) {
            dbUtil = new DBUtil(dbpathname, null);
        }

        if (dbUtil == null || dbUtil.getDb() == null) {
            Log.e(LOG_PREFIX_CONFPAL, "Could not open db: " + dbpathname);
            return -1;
        }
        return 0;
    }


    /**
     * Computes every storage path once per process, preferring the app's external files directory
     * and falling back to internal storage. For an external directory /x/files the base becomes
     * /x/files/ and DATA_ROOT_PATH becomes /x/files/ plus APP_KEYNAME. DIR_IMAGE then adds
     * /images/ while DIR_IMAGE_IN_ROOT keeps its default. If neither directory exists, the error
     * is logged and the paths start from a bare separator. The base is then non-empty, so later
     * calls do not retry.
     */
    private static void setDataPath(Context context) {
        // The non-empty base path doubles as the already-initialised flag, which makes repeated
        // calls from copyDatabase, isDatabaseExist and openDatabase cheap.
        if (DATA_BASE_ROOT_PATH.length() > 0) {
            return;
        }
        File externalPath = context.getExternalFilesDir(null);
        if (externalPath == null) {
            externalPath = context.getFilesDir();
            if (externalPath == null) {
                Log.e(LOG_PREFIX_CONFPAL, "No storage availabe");
            }
        }
        String pathName = (externalPath == null) ? "" : externalPath.toString();
        // The trailing separator added here is why DATA_ROOT_PATH and NO_MEDIA_IN_GALLERY below
        // append names without another separator.
        DATA_BASE_ROOT_PATH = pathName + File.separator;
        DATA_ROOT_PATH = DATA_BASE_ROOT_PATH + ConfForApp.APP_KEYNAME;
        NO_MEDIA_IN_GALLERY = DATA_BASE_ROOT_PATH + ".nomedia";
        SPLASH_FILE_LOCALPATH = DATA_ROOT_PATH + File.separator
                + Configuration.SPLASH_FILE_NAME;
        DIR_PEOPLE_ICON = DATA_ROOT_PATH + File.separator
                + "images" + File.separator;

        IMAGESZIP_FILE_LOCALPATH = DATA_ROOT_PATH + File.separator
                + Configuration.IMAGESZIP_FILE_NAME;

        DIR_IMAGE = DATA_ROOT_PATH + File.separator
                + Configuration.DIR_IMAGE_IN_ROOT + File.separator;
        File imgdir = new File(Configuration.DIR_IMAGE);
        // The image folder is created up front, so later writes into DIR_IMAGE do not have to
        // create it.
        DataLoader.createDir(imgdir);
    }

    /**
     * Builds the table-of-contents list from the toc table in weight, then id order, hiding
     * entries that do not apply to the signed-in user. It first loads that user's own attendee row
     * to read directory_optout, so BaseActivity.user must be set. With both the RSVP and check-in
     * opt-out bits set, those two entries are omitted and the rest are kept. Without a database
     * the list is empty.
     */
    public static List<TOC> loadToc() {
        List<TOC> list = new ArrayList<TOC>();
        // The same id is passed as the viewer, so the favourites join inside loadAttendeeByUserId
        // is filled. Only the opt-out value is used here; a missing attendee leaves it at 0, which
        // hides nothing.
        Attendee attendeeWorksOn = Configuration.loadAttendeeByUserId(BaseActivity.user.getId(), BaseActivity.user.getId());
        int directoryOptout = 0;
        if (attendeeWorksOn != null) {
            directoryOptout = attendeeWorksOn.getDirectoryOptout();
        }

        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT * FROM toc ORDER BY weight, id";
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                // This first branch has an empty body, so matching rows skip the else and are not
                // added, with the same effect as the continue statements below.
                if ((cursor.getInt(cursor
                        .getColumnIndex("type")) == 7) &&
                        (cursor.getInt(cursor
                                .getColumnIndex("object_id")) == 1 ||
                                cursor.getInt(cursor
                                        .getColumnIndex("object_id")) == 3)) {
                    // Entries of type 7 with object 1 or 3 are not listed
                } else if ((cursor.getInt(cursor
                        .getColumnIndex("type")) == Constants.TOC_TYPE_CONFERENCE_RSVP) &&
                        ((directoryOptout & Constants.AS_RSVP) != 0)) {
                    // Skip when the user's opt-out flag 0x200 is set
                    continue;
                } else if ((cursor.getInt(cursor
                        .getColumnIndex("type")) == Constants.TOC_TYPE_CONFERENCE_CHECKIN) &&
                        ((directoryOptout & Constants.AS_CHECKED_IN) != 0)) {
                    // Skip when the user's opt-out flag 0x100 is set
                    continue;
                } else {
                    // Columns are looked up by name for each field, so their order in the toc
                    // table does not matter.
                    TOC toc = new TOC();
                    toc.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    toc.setTitle(cursor.getString(cursor
                            .getColumnIndex("title")));
                    toc.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    toc.setType(cursor.getInt(cursor
                            .getColumnIndex("type")));
                    toc.setWeight(cursor.getInt(cursor
                            .getColumnIndex("weight")));
                    toc.setIcon(cursor.getString(cursor
                            .getColumnIndex("icon")));
                    toc.setIconFilePath(cursor.getString(cursor
                            .getColumnIndex("icon_file_path")));
                    toc.setObjectId(cursor.getInt(cursor
                            .getColumnIndex("object_id")));
                    // Section 1 tags these entries. loadMiscItems and setCategoryMapping use 2,
                    // and infodeskMapping uses 101, for the same field.
                    toc.setBmSection(1);
                    list.add(toc);
                }
            }

            cursor.close();
        }
        return list;
    }

    /**
     * Loads every misc_item row in weight, then id order, and tags each with section 2. An
     * unopened database gives an empty list.
     */
    public static List<MiscItem> loadMiscItems() {
        List<MiscItem> list = new ArrayList<MiscItem>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT * FROM misc_item ORDER BY weight, id";
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                MiscItem info = new MiscItem();
                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setSubject(cursor.getString(cursor
                        .getColumnIndex("subject")));
                info.setSummary(cursor.getString(cursor
                        .getColumnIndex("summary")));
                info.setBody(cursor.getString(cursor
                        .getColumnIndex("body")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setWeight(cursor.getInt(cursor
                        .getColumnIndex("weight")));
                info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                info.setBmSection(2);
                list.add(info);
            }

            cursor.close();
        }
        return list;
    }

    /**
     * Lists every track in weight order with its track type's short name. The LEFT JOIN keeps
     * tracks whose type row is missing; their ttsname is null.
     */
    public static List<Track> loadTracks() {
        List<Track> trackList = new ArrayList<Track>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            // ttsname is aliased explicitly because setTrackMapping reads the column by that name.
            String sql = "SELECT track.*, track_type.ttsname 'ttsname' FROM track"
                    + " LEFT JOIN track_type on track.track_type_id = track_type.id"
                    + " ORDER BY weight";
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Track track = new Track();
                setTrackMapping(track, cursor);
                trackList.add(track);
            }
            cursor.close();
        }
        return trackList;
    }

    /**
     * Copies one track row, including the joined ttsname alias and the raw track_type_id, and tags
     * it section 1. The cursor must come from a query that selects both track.* and ttsname.
     */
    private static void setTrackMapping(Track track, Cursor cursor) {
        track.setId(cursor.getInt(cursor.getColumnIndex("id")));
        track.setName(cursor.getString(cursor.getColumnIndex("name")));
        track.setSname(cursor.getString(cursor.getColumnIndex("sname")));
        track.setDescription(cursor.getString(cursor
                .getColumnIndex("description")));
        track.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        track.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        track.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        track.setTrackType(cursor.getString(cursor.getColumnIndex("ttsname")));
        track.setTrackTypeId(cursor.getInt(cursor.getColumnIndex("track_type_id")));
        track.setBmSection(1);
    }

    /**
     * Same mapping as loadTracks but limited to one track type. The id goes through %d, so only a
     * number can reach the SQL.
     */
    public static List<Track> loadTracksForType(int trackTypeId) {
        List<Track> trackList = new ArrayList<Track>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = String.format(
                    "SELECT track.*, track_type.ttsname 'ttsname' FROM track"
                            + " LEFT JOIN track_type ON track.track_type_id=track_type.id"
                            + " WHERE track_type_id=%d ORDER BY weight", trackTypeId);
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Track track = new Track();
                setTrackMapping(track, cursor);
                trackList.add(track);
            }
            cursor.close();
        }
        return trackList;
    }

    /**
     * Fills a Category from a track row rather than a category row: the track name goes to dname,
     * and track_type_id becomes the category type.
     */
    public static void setTrackCategoryMapping(Category category,
                                               Cursor cursor) {
        category.setId(cursor.getInt(cursor.getColumnIndex("id")));
        category.setDname(cursor.getString(cursor.getColumnIndex("name")));
        category.setSname(cursor.getString(cursor.getColumnIndex("sname")));
        category.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        category.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        category.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        category.setType(cursor.getInt(cursor.getColumnIndex("track_type_id")));
    }

    /**
     * Keeps only tracks that have at least one session with a talk whose speaker row exists in
     * user. DISTINCT folds the duplicate track rows that several sessions or talks would produce.
     */
    public static List<Category> loadTracksWithSpeakersAsCategories() {
        List<Category> categoryList = new ArrayList<Category>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT DISTINCT track.*, track_type.ttsname FROM track"
                    + " LEFT JOIN track_type ON track.track_type_id=track_type.id"
                    + " INNER JOIN session on session.track_id = track.id"
                    + " INNER JOIN talk on talk.session_id = session.id"
                    + " INNER JOIN user on user.id = talk.user_id"
                    + " ORDER BY weight";
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Category category = new Category();
                setTrackCategoryMapping(category, cursor);
                categoryList.add(category);
            }
            cursor.close();
        }
        return categoryList;
    }

    /**
     * Copies id, name and numeric level from a sponsor_level row.
     */
    private static void setSponsorLevelMapping(SponsorLevel sponsorLevel,
                                               Cursor cursor) {
        sponsorLevel.setId(cursor.getInt(cursor
                .getColumnIndex("id")));
        sponsorLevel.setName(cursor.getString(cursor
                .getColumnIndex("name")));
        sponsorLevel.setLevel(cursor.getInt(cursor
                .getColumnIndex("level")));
    }

    /**
     * Returns the first sponsor level with exactly this name, or null when none matches or the
     * database is closed. String.valueOf turns a null name into the text null, which is then what
     * gets searched for.
     */
    public static SponsorLevel loadSponsorLevelByName(String sSponsorName) {
        SponsorLevel sponsorLevel = null;
        if (dbUtil != null && dbUtil.getDb() != null) {
            // Quotes are doubled so the name cannot break out of the SQL literal
            String sql = "SELECT * FROM sponsor_level where name='"
                    + String.valueOf(sSponsorName).replace("'", "''") + "'";

            Cursor cursor = dbUtil.select(sql);
            if (cursor.moveToNext()) {
                sponsorLevel = new SponsorLevel();
                setSponsorLevelMapping(sponsorLevel, cursor);
            }
            cursor.close();
        }
        return sponsorLevel;
    }


    /**
     * Returns only the sponsor levels that at least one exhibitor points to through
     * sponsor_level_id, highest level first. DISTINCT removes repeats for levels with several
     * exhibitors.
     */
    public static List<SponsorLevel> loadSponsorLevels() {
        List<SponsorLevel> sponsorLevelList = new ArrayList<SponsorLevel>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT DISTINCT sponsor_level.* FROM sponsor_level"
                    + " inner join exhibitor on exhibitor.sponsor_level_id = sponsor_level.id"
                    + " ORDER BY level DESC";

            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                SponsorLevel sponsorLevel = new SponsorLevel();
                setSponsorLevelMapping(sponsorLevel, cursor);
                sponsorLevelList.add(sponsorLevel);
            }
            cursor.close();
        }
        return sponsorLevelList;
    }

    /**
     * A level of zero or below drops the WHERE clause and returns every exhibitor by name. The
     * filter compares exhibitor.sponsor_level, a different column from the sponsor_level_id used
     * by the other sponsor queries.
     */
    public static List<Exhibitor> loadSponsorsForLevel(int nSponsorLevel) {
        List<Exhibitor> sponsorList = new ArrayList<Exhibitor>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT * FROM exhibitor ";
            if (nSponsorLevel > 0) {
                sql += " WHERE sponsor_level=" + nSponsorLevel;
            }
            sql += " ORDER BY exhibitor.name";
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Exhibitor sponsor = new Exhibitor();
                // userId 0 tells setExhibitorMapping to skip the interests column, which this
                // query does not select.
                setExhibitorMapping(cursor, sponsor, 0);
                sponsorList.add(sponsor);
            }
            cursor.close();
        }
        return sponsorList;
    }

    /**
     * Finds exhibitors by the name of their sponsor level through the join, ordered by exhibitor
     * name. Quotes in the name are doubled before it goes into the literal.
     */
    public static List<Exhibitor> loadSponsorsForLevelName(String sSponsorLevelName) {
        List<Exhibitor> sponsorList = new ArrayList<Exhibitor>();
        String sql;
        if (dbUtil != null && dbUtil.getDb() != null) {
            sql = String.format(
                    "SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor"
                            + " LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id"
                            + " WHERE sponsor_level.name='%s' ORDER BY exhibitor.name",
                    String.valueOf(sSponsorLevelName).replace("'", "''"));
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Exhibitor sponsor = new Exhibitor();
                setExhibitorMapping(cursor, sponsor, 0);
                sponsorList.add(sponsor);
            }
            cursor.close();
        }
        return sponsorList;
    }

    /**
     * Same as loadSponsorsForLevelName but keyed on sponsor_level.id, which is formatted from an
     * int.
     */
    public static List<Exhibitor> loadSponsorsForLevelId(int nSponsorId) {
        List<Exhibitor> sponsorList = new ArrayList<Exhibitor>();
        String sql;
        if (dbUtil != null && dbUtil.getDb() != null) {
            sql = String.format(
                    "SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor"
                            + " LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id"
                            + " WHERE sponsor_level.id='%d' ORDER BY exhibitor.name",
                    nSponsorId);
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Exhibitor sponsor = new Exhibitor();
                setExhibitorMapping(cursor, sponsor, 0);
                sponsorList.add(sponsor);
            }
            cursor.close();
        }
        return sponsorList;
    }

    /**
     * Finds exhibitors linked to a category whose lowercased short name equals the argument. Only
     * the column side is lowercased, so callers must pass lowercase text to get a match. Results
     * are distinct and sorted by name, ignoring case.
     */
    public static List<Exhibitor> loadSponsorsForCategory(String sCategoryName) {
        List<Exhibitor> sponsorList = new ArrayList<Exhibitor>();
        String sql = "";
        if (dbUtil != null && dbUtil.getDb() != null) {
            sql = String
                    .format("SELECT distinct exhibitor.*, sponsor_level.name 'dname' FROM exhibitor, category, exhibitor_category ec"
                                    + " LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE"
                                    + " lower(category.sname)='%s'"
                                    + " AND category.id=ec.category_id AND exhibitor.id=ec.exhibitor_id ORDER BY exhibitor.name COLLATE NOCASE",
                            String.valueOf(sCategoryName).replace("'", "''"));
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Exhibitor sponsor = new Exhibitor();
                setExhibitorMapping(cursor, sponsor, 0);
                sponsorList.add(sponsor);
            }
            cursor.close();
        }
        return sponsorList;
    }

    /**
     * Builds a Conference that is neither read from nor saved to the database. It has id 0, the
     * given cid as its name, a start at the current time and a length of two days.
     */
    public static Conference getFakeConference(String cid) {
        Conference conference = new Conference();
        conference.setId(0);
        conference.setName(cid);
        conference.setFromDateDate(new Date());
        conference.setNumDays(2);
        return conference;
    }

    /**
     * Looks a conference up by its cid, with quotes doubled. Only the first matching row is
     * returned.
     */
    public static Conference loadConferenceByCid(String cid) {
        return findConferenceBySql("SELECT * FROM conference WHERE cid='"
                + String.valueOf(cid).replace("'", "''") + "'");
    }

    @Deprecated
    public static Conference loadConference(String name) {
        // Same lookup by display name instead of cid, returning the first match.
        return findConferenceBySql("SELECT * FROM conference WHERE name='"
                + String.valueOf(name).replace("'", "''") + "'");
    }

    public static Conference findCurrentConference() {
        // Returns the first row flagged current=1, the flag that makeConferenceCurrent moves.
        return findConferenceBySql("SELECT * FROM conference WHERE current=1");
    }

    public static Conference findLatestConference() {
        // Newest start date first; findConferenceBySql keeps only that first row.
        return findConferenceBySql("SELECT * FROM conference ORDER BY from_date DESC");
    }


    /**
     * Runs any conference query and maps only the first row, because the loop breaks after one
     * pass. The ordering in the SQL therefore decides which conference is returned. Null means no
     * rows or no database.
     */
    private static Conference findConferenceBySql(String sql) {
        Conference conference = null;
        if (dbUtil != null && dbUtil.getDb() != null) {
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                conference = new Conference();
                setConferenceMapping(conference, cursor);
                break;
            }
            cursor.close();
        }
        return conference;
    }

    /**
     * Public entry point for arbitrary conference queries. The SQL runs as given and each row
     * becomes a Conference; the list is empty when there is no database.
     */
    public static List<Conference> findConferencesBySql(String sql) {
        ArrayList<Conference> list = new ArrayList<Conference>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Conference conference = new Conference();
                setConferenceMapping(conference, cursor);
                list.add(conference);
            }
            cursor.close();
        }
        return list;
    }

    public static List<Conference> findAllConferences() {
        return findConferencesBySql("SELECT * FROM conference ORDER BY from_date DESC");
    }

    /**
     * Returns list of active conferences (i.e. future conferences + ongoing)
     *
     * @return active conferences
     */
    public static List<Conference> findActivteConferences() {
        // A conference is active when it starts no earlier than today minus its own num_days.
        // strftime gives the current epoch seconds, num_days*86400 is subtracted, and date() turns
        // the result back into a date string to compare with from_date. With num_days 3, a
        // conference that began three days ago still counts and one that began four days ago does
        // not.
        return findConferencesBySql("SELECT * FROM conference WHERE from_date >= date(strftime('%s','now')-(num_days*86400), 'unixepoch') ORDER BY from_date DESC");
    }


    public static List<Conference> findNewConferences() {
        // Conferences marked new=1. saveConference sets that flag on insert and clears it when an
        // existing id is saved again.
        return findConferencesBySql("SELECT * FROM conference WHERE new = 1 ORDER BY from_date DESC");
    }

    public static List<Conference> findNewActiveConferences() {
        // Combines the active-date rule of findActivteConferences with the new flag.
        return findConferencesBySql("SELECT * FROM conference WHERE from_date >= date(strftime('%s','now')-(num_days*86400), 'unixepoch') AND new = 1 ORDER BY from_date DESC");
    }


    /**
     * Every conference except the current one, newest first. String.format is given no arguments,
     * so the text is used unchanged.
     */
    public static List<Conference> loadOtherConferences() {
        List<Conference> confList = new ArrayList<Conference>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = String.format("SELECT * FROM conference WHERE current!=1 ORDER BY from_date DESC");
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                Conference conf = new Conference();
                setConferenceMapping(conf, cursor);
                confList.add(conf);
            }
            cursor.close();
        }
        return confList;
    }



	/**
	 * Copies a conference row into the model. from_date is parsed into a Date by
	 * TimeUtil.getDateShort. The four survey ids, default password and time zone name come
	 * straight from their columns.
	 */
	private static void setConferenceMapping(Conference conference, Cursor cursor) {
		conference.setId(cursor.getInt(cursor.getColumnIndex("id")));
		conference.setName(cursor.getString(cursor.getColumnIndex("name")));
		conference.setConventionCenter(cursor
				.getString(cursor.getColumnIndex("convention_center")));
		conference.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		conference.setNumDays(cursor.getInt(cursor.getColumnIndex("num_days")));
		conference.setDataVersion(cursor
				.getInt(cursor.getColumnIndex("data_version")));
		conference.setLatitude(cursor
				.getFloat(cursor.getColumnIndex("latitude")));
		conference.setLongitude(cursor
				.getFloat(cursor.getColumnIndex("longitude")));
		conference.setFromDateDate(TimeUtil.getDateShort(cursor.getString(cursor.getColumnIndex("from_date"))));

		conference.setLogo(cursor.getString(cursor
				.getColumnIndex("logo")));
		conference.setCity(cursor.getString(cursor
				.getColumnIndex("city")));
		conference.setBanner(cursor.getString(cursor
				.getColumnIndex("banner")));
		conference
				.setCid(cursor.getString(cursor
						.getColumnIndex("cid")));

		conference.setGeneralSurveyId(cursor.getInt(cursor
			.getColumnIndex("general_survey_id")));
		conference.setProgramSurveyId(cursor.getInt(cursor
			.getColumnIndex("program_survey_id")));
		conference.setSpeakerSurveyId(cursor.getInt(cursor
			.getColumnIndex("speaker_survey_id")));
		conference.setExhibitSurveyId(cursor.getInt(cursor
			.getColumnIndex("exhibit_survey_id")));

		conference.setDefaultPasswd(cursor.getString(cursor.getColumnIndex("default_passwd")));
		conference.setTzname(cursor.getString(cursor
			.getColumnIndex("tzname")));

	}

	/**
	 * Moves the current flag: every current row is cleared first, then the given id is set. The
	 * two statements run separately, so an id with no row leaves no conference current.
	 */
	public static void makeConferenceCurrent(int conferenceId) {
		if (dbUtil == null) return;
		if (dbUtil.getDb() == null) return;
		dbUtil.execSQL("UPDATE conference SET current=0 WHERE current=1", new Object[]{});
		dbUtil.execSQL("UPDATE conference SET current=1 WHERE id="
				+ conferenceId, new Object[]{});

	}

	/**
	 * Clears the new flag on every conference row.
	 */
	public static void markAllConferencesOld() {
		if (dbUtil == null) return;
		if (dbUtil.getDb() == null) return;
		dbUtil.execSQL("UPDATE conference SET new=0");
	}

	/**
	 * Deletes the rows of every table in the schema except those named in the exclusion set. With
	 * keepLastConf false, the conference table joins that set and keeps its rows; with true, its
	 * rows are deleted along with the rest. keepLastConf is unboxed, so it must not be null.
	 */
	public static void cleanConferenceData(Boolean keepLastConf) {
		if (dbUtil == null) return;
		if (dbUtil.getDb() == null) return;
        List<String> tables = new ArrayList<String>();
        Set<String> exclude = new HashSet<String>();
        exclude.add("sqlite_sequence");
        exclude.add("favorite_exhibitor");
        exclude.add("favorite_people");
        exclude.add("favorite_session");
        exclude.add("note");
        exclude.add("captured_data");
        exclude.add("scorecard");
        exclude.add("scorecard_answer");
        if (!keepLastConf)
        exclude.add("conference");
        // Table names come from sqlite_master, so tables added by later upgrade scripts are
        // emptied too unless added to the set. Names are lowercased before the lookup.
        Cursor c = dbUtil.select("SELECT name FROM sqlite_master WHERE type='table'");
        while (c.moveToNext()) {
            String table = c.getString(c.getColumnIndex("name"));
            if (!exclude.contains(table.toLowerCase()))
                tables.add(table);
        }
        c.close();
        // All deletes share one transaction. If any DELETE throws, endTransaction runs without the
        // success mark and every table keeps its rows.
        dbUtil.getDb().beginTransaction();
        try {
            for (String table : tables)
                dbUtil.execSQL("DELETE FROM " + table, new Object[]{});
            dbUtil.getDb().setTransactionSuccessful();
        } finally {
            dbUtil.getDb().endTransaction();
        }
	}

    /**
     * Returns the distinct start and end times of sessions on a date. With a track id, the query
     * also admits sessions that have an empty date, or a start equal to their end, whatever the
     * date. Without one, it spans all tracks but leaves out those whose type name contains poster.
     * %% in the format string becomes a single % in the LIKE pattern.
     */
    public static List<TimePeriod> loadTimePeriodsForDate(Date fromDate,
                                                          int trackid) {
        String sql;
        if (trackid > 0)
            sql = String.format("SELECT DISTINCT start_time, end_time FROM "
                            + "session WHERE (session.date='%s' OR session.date='' OR session.start_time=session.end_time) AND session.track_id=%d ORDER BY start_time, end_time, weight",
                TimeUtil.getDateStr(fromDate), trackid);
        else
            sql = String.format("SELECT DISTINCT session.start_time, session.end_time FROM "
                            + "session, track LEFT JOIN track_type on track.track_type_id = track_type.id WHERE (session.date='%s' OR session.date='') AND session.track_id=track.id AND (track_type.ttsname IS NULL OR (NOT track_type.ttsname LIKE '%%poster%%')) ORDER BY session.start_time, session.end_time, session.weight, session.name",
                TimeUtil.getDateStr(fromDate));
        return loadTimePeriodsBySql(sql);
    }

    /**
     * Distinct time pairs of sessions on a date that belong to a category. Zero or below means any
     * category, but a session still needs at least one session_category row to appear.
     */
    public static List<TimePeriod> loadTimePeriodsForDateCategoryId(Date date, int categoryId) {
        String sql;
        if (categoryId > 0)
            sql = String.format("SELECT DISTINCT start_time, end_time FROM session, session_category WHERE session.date='%s' AND session_category.category_id=%d AND session_category.session_id=session.id ORDER BY start_time, end_time",
                    TimeUtil.getDateStr(date), categoryId);
        else
            sql = String.format("SELECT DISTINCT start_time, end_time FROM session, session_category WHERE date='%s' AND session_category.session_id=session.id ORDER BY start_time, end_time",
                    TimeUtil.getDateStr(date));
        return loadTimePeriodsBySql(sql);
    }

    /**
     * Maps each row's start_time and end_time into a TimePeriod, in query order. No database gives
     * an empty list.
     */
    private static List<TimePeriod> loadTimePeriodsBySql(String sql) {
        List<TimePeriod> touples = new ArrayList<TimePeriod>();
        if (dbUtil == null) return touples;
        if (dbUtil.getDb() == null) return touples;
        Cursor cursor = dbUtil.select(sql);
        while (cursor.moveToNext()) {
            TimePeriod touple = new TimePeriod();
            touple.setStartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
            touple.setEndTime(cursor.getInt(cursor.getColumnIndex("end_time")));
            touples.add(touple);
        }
        cursor.close();
        return touples;
    }

    /**
     * Loads one session with its location name, track colour and short name, lowercased track
     * type, and the given user's favourite interests. The favourites join is not limited to
     * presentation_id 0, so with several favourite rows the first one supplies interests. Returns
     * null when no row matches.
     */
    public static Session loadSessionById(int id, int userid) {
        if (dbUtil == null) return null;
        if (dbUtil.getDb() == null) return null;
        String sql = String.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color, track.sname,"
                        + " LOWER(track_type.ttsname) 'ttsname' FROM session, track"
                        + " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
		                + " LEFT JOIN location ON session.location_id=location.id "
                        + " LEFT JOIN track_type on track.track_type_id = track_type.id"
                        + " WHERE session.id=%d AND track.id=session.track_id",
                userid, id);
        Session s = null;
        Cursor cursor = dbUtil.select(sql);
        if (cursor.moveToNext()) {
            s = new Session();
            sessionMapping(cursor, s);
        }
        cursor.close();
        return s;
    }

    /**
     * Finds a presentation by spid, not by its id, together with its session name and the user's
     * interests for that exact presentation. Returns null when no row matches.
     */
    public static Presentation loadPresentationById(int spid, int userid) {
        if (dbUtil == null) return null;
        if (dbUtil.getDb() == null) return null;
        String sql = String.format("SELECT DISTINCT p.*, s.name, interests"
                        + " FROM presentation p JOIN session s ON s.id = p.session_id"
                        + " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=s.id"
                        + " AND favorite_session.presentation_id = p.id WHERE p.spid=%d",
                userid, spid);
        Presentation p = null;
        Cursor cursor = dbUtil.select(sql);
        if (cursor.moveToNext()) {
            p = new Presentation();
            presentationMapping(cursor, p);
        }
        cursor.close();
        return p;
    }

    /**
     * Builds a Schedule from a loadScheduleForUser row. Poster sessions, recognised by poster in
     * the lowercased ttsname, get no date and zero times. For other sessions the date and times
     * are read, and an exception there leaves the fields as they were. Presentation fields come
     * from a LEFT JOIN, so session-level favourites yield empty presentation values. The status is
     * fixed at 1.
     */
    private static void scheduleMapping(Cursor cursor, Schedule schedule) {
        schedule.setId(cursor.getInt(cursor
                .getColumnIndex("id")));
        schedule.setSessionName(cursor.getString(cursor
                .getColumnIndex("name")));

        // 是否poster
        String ttsName = null;
        // The ttsname read is guarded, so a query without that column maps like a non-poster
        // session.
        try { ttsName = cursor.getString(cursor.getColumnIndex("ttsname")); } catch (Exception e) {}
        // indexOf is case-sensitive. The schedule queries lowercase ttsname, so a type named
        // Poster still matches.
        boolean isPoster = (ttsName != null) && (ttsName.indexOf("poster") >= 0);

        if (!isPoster) {
            try {
                schedule.setSessionDate(TimeUtil.getDateShort(cursor.getString(cursor.getColumnIndex("date"))));
                schedule.setSessionDateStr(cursor.getString(cursor.getColumnIndex("date")));
                schedule.setSessionStartTime(cursor.getInt(cursor
                        .getColumnIndex("start_time")));
                schedule.setSessionEndTime(cursor.getInt(cursor
                        .getColumnIndex("end_time")));
            } catch (Exception e) {}
        } else {
            schedule.setSessionDate(null);
            schedule.setSessionStartTime(0);
            schedule.setSessionEndTime(0);
        }

        schedule.setSessionLocName(cursor.getString(cursor
                .getColumnIndex("loc_name")));
        schedule.setSessionDescription(cursor.getString(cursor
                .getColumnIndex("description")));
        schedule.setInterests(cursor.getInt(cursor
                .getColumnIndex("interests")));
        schedule.setColor(cursor.getInt(cursor
                .getColumnIndex("color")));
        schedule.setSessionType(cursor.getInt(cursor
                .getColumnIndex("type")));
        schedule.setSessionLocationId(cursor.getInt(cursor
                .getColumnIndex("location_id")));
        schedule.setWeight(cursor.getInt(cursor
                .getColumnIndex("weight")));
        schedule.setSessionStatus(1);
        schedule.setSpId(cursor.getInt(cursor
                .getColumnIndex("spid")));
        schedule.setPresentationSubject(cursor.getString(cursor
                .getColumnIndex("subject")));
        schedule.setPresentationSummary(cursor.getString(cursor
                .getColumnIndex("summary")));
        schedule.setPresentationStartTime(cursor.getInt(cursor
                .getColumnIndex("pfrom_rtime")));
        schedule.setPresentationEndTime(cursor.getInt(cursor
                .getColumnIndex("pto_rtime")));
    }

    public static List<Schedule> loadScheduleForUser(int userId) {
    	return loadScheduleForUser(userId, null);
    }

    /**
     * Lists the sessions a user has favourited with bit 2 of interests set, along with the chosen
     * presentation, location, track colour and lowercased type. Interests 6 passes, since 6&2 is
     * 2, while 4 does not. Without dateStr, every date is returned in date order. With it, the
     * value follows session.date= unquoted, so the caller must pass it already written as an SQL
     * literal.
     */
    public static List<Schedule> loadScheduleForUser(int userId, String dateStr) {
        List<Schedule> schedules;
        schedules = new ArrayList<Schedule>();
        if (dbUtil == null) return schedules;
        if (dbUtil.getDb() == null) return schedules;
        String sql;
        if (dateStr == null)
        	sql = String
                .format("SELECT DISTINCT session.*,"
			            + " p.spid, p.pfrom_rtime, p.pto_rtime, "
			            + " p.subject, p.summary, location.loc_name, interests, track.color,"
			            + " LOWER (track_type.ttsname) 'ttsname'"
			            + " FROM session, favorite_session, track"
			            + " LEFT JOIN presentation p on p.id = favorite_session.presentation_id AND p.session_id = session.id"
			            + " LEFT JOIN track_type on track.track_type_id=track_type.id"
			            + " LEFT JOIN location on session.location_id=location.id"
			            + " WHERE favorite_session.user_id=%d AND favorite_session.session_id=session.id AND track.id=session.track_id AND favorite_session.interests&2>0 ORDER BY session.date, session.start_time, p.pfrom_rtime, p.pto_rtime, session.end_time, session.weight, session.name",
			            userId);
        else
        	sql = String
                .format("SELECT DISTINCT session.*,"
			            + " p.spid, p.pfrom_rtime, p.pto_rtime, "
			            + " p.subject, p.summary, location.loc_name, interests, track.color,"
			            + " LOWER (track_type.ttsname) 'ttsname'"
			            + " FROM session, favorite_session, track"
			            + " LEFT JOIN presentation p on p.id = favorite_session.presentation_id AND p.session_id = session.id"
			            + " LEFT JOIN track_type on track.track_type_id=track_type.id"
			            + " LEFT JOIN location on session.location_id=location.id"
			            + " WHERE favorite_session.user_id=%d AND favorite_session.session_id=session.id AND track.id=session.track_id AND favorite_session.interests&2>0 AND session.date=%s"
			            + " ORDER BY session.start_time, p.pfrom_rtime, p.pto_rtime, session.end_time, session.end_time, session.weight, session.name",
			            userId, dateStr);
        Cursor cursor = dbUtil.select(sql);
        while (cursor.moveToNext()) {
            Schedule schedule = new Schedule();
            scheduleMapping(cursor, schedule);
            schedules.add(schedule);
        }
        cursor.close();
        return schedules;
    }

    /**
     * Same bit-2 favourite filter and date handling as loadScheduleForUser, but mapped to Session
     * objects without presentation columns.
     */
    public static List<Session> loadScheduledSessionsForUser(
        int userId, String dateStr) {

        List<Session> sessions = new ArrayList<Session>();
        if (dbUtil == null) return sessions;
        if (dbUtil.getDb() == null) return sessions;
        String sql;
        if (dateStr == null)
        	sql = String
				.format("SELECT DISTINCT session.*, location.loc_name,"
					+ " interests, track.color, LOWER (track_type.ttsname) 'ttsname'"
					+ " FROM session, favorite_session, track"
					+ " LEFT JOIN track_type on track.track_type_id=track_type.id"
					+ " LEFT JOIN location on session.location_id=location.id "
					+ " WHERE favorite_session.user_id=%d AND favorite_session.session_id=session.id AND track.id=session.track_id AND favorite_session.interests&2>0 ORDER BY session.date, session.start_time, session.end_time, session.weight, session.name",
					userId);
        else
        	sql = String
                .format("SELECT DISTINCT session.*, location.loc_name,"
					+ " interests, track.color, LOWER (track_type.ttsname) 'ttsname'"
					+ " FROM session, favorite_session, track"
					+ " LEFT JOIN track_type on track.track_type_id=track_type.id"
					+ " LEFT JOIN location on session.location_id=location.id "
					+ " WHERE favorite_session.user_id=%d AND favorite_session.session_id=session.id AND track.id=session.track_id AND favorite_session.interests&2>0"
					+ " AND session.date=%s"
					+ " ORDER BY session.start_time, session.end_time, session.weight, session.name",
					userId, dateStr);

        Cursor cursor = dbUtil.select(sql);

	    while (cursor.moveToNext()) {
		    Session session = new Session();
            sessionMapping(cursor, session);
	        sessions.add(session);
	    }
	    cursor.close();
        return sessions;
    }

	/**
	 * Searches sessions for a keyword across session name and description, presentation subject
	 * and summary, location name and speaker first and last names. The keyword is lowercased,
	 * stripped of single quotes and wrapped in % signs, so O'Neil searches for %oneil%. A null
	 * keyword returns an empty list, and a positive trackid adds a track filter. DISTINCT drops
	 * copies produced by sessions with several talks.
	 */
	public static List<Session> searchSessionsByKeyword(String keyword,
			int userid, int trackid) {
	    List<Session> sessions = new ArrayList<Session>();
	    if (keyword == null)
	    	return sessions;
	    keyword = keyword.toLowerCase();
		String trackIdStr = "";
		// Quotes are removed rather than escaped, so text containing a quote is searched without
		// it.
		keyword = "%" + keyword.replaceAll("'", "") + "%";
		if (dbUtil == null) return sessions;
		if (dbUtil.getDb() == null) return sessions;
		if (trackid > 0)
			trackIdStr = " AND track_id=" + trackid;
		String sql = String
				.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color,"
                                + " LOWER(track_type.ttsname) 'ttsname'"
						+ " FROM session, track"
						+ " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
						+ " LEFT JOIN talk on talk.session_id = session.id"
						+ " LEFT JOIN presentation on presentation.id = talk.presentation_id"
                                + " LEFT JOIN track_type on track.track_type_id=track_type.id"
                                + " LEFT JOIN user on user.id = talk.user_id "
                                + " LEFT JOIN location on session.location_id = location.id "
						+ " WHERE track.id=session.track_id AND"
						+ " (LOWER(session.name) like '%s' OR LOWER(session.description) like '%s'"
						+ " OR LOWER(presentation.subject) like '%s' OR LOWER(presentation.summary) like '%s'"
                                + " OR LOWER (location.loc_name) like '%s'"
						+ " OR LOWER(user.first_name) like '%s' OR LOWER(user.last_name) like '%s')"
						+ " %s"
						+ " ORDER BY session.date, session.start_time, session.end_time, session.weight, session.name",
						userid, keyword, keyword, keyword, keyword,
                                keyword, keyword, keyword, trackIdStr);

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			Session session = new Session();
            sessionMapping(cursor, session);
			sessions.add(session);
		}
		cursor.close();
		return sessions;
	}

    /**
     * Keyword search as in searchSessionsByKeyword, but over sessions tied to categories; a
     * positive categoryId limits it to one category. GROUP BY session.id keeps one row per session
     * when it has several categories, talks or presentations.
     */
    public static List<Session> searchSessionsByKeywordInCategory(
                String keyword, int userid, int categoryId) {
        List<Session> sessions = new ArrayList<Session>();
        if (keyword == null)
        	return sessions;
        keyword = keyword.toLowerCase();
        String categoryIdStr = "";
        keyword = "%" + keyword.replaceAll("'", "") + "%";
        if (dbUtil == null) return sessions;
        if (dbUtil.getDb() == null) return sessions;
        if (categoryId > 0)
        	categoryIdStr = " AND category_id=" + categoryId;
        String sql = String
        	.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color, category.sname,"
        		+ " LOWER(track_type.ttsname) 'ttsname'"
                		+ " FROM session, session_category, category, track"
                		+ " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
                		+ " LEFT JOIN talk on talk.session_id = session.id"
                		+ " LEFT JOIN presentation on presentation.id = talk.presentation_id"
        			+ " LEFT JOIN track_type ON track.track_type_id=track_type.id"
                		+ " LEFT JOIN user on user.id = talk.user_id"
        			+ " LEFT JOIN location on session.location_id=location.id"
                		+ " WHERE session_category.session_id=session.id AND category.id=session_category.category_id AND track.id=session.track_id AND"
                		+ " (LOWER(session.name) like '%s' OR LOWER(session.description) like '%s'"
                		+ " OR LOWER(presentation.subject) like '%s' OR LOWER(presentation.summary) like '%s'"
                		+ " OR LOWER (location.loc_name) like '%s'"
                		+ " OR LOWER(user.first_name) like '%s' OR LOWER(user.last_name) like '%s')"
                		+ " %s"
                		+ " GROUP BY session.id"
                		+ " ORDER BY session.start_time, session.end_time, session.weight, session.name",
                		userid,
                		keyword, keyword, keyword, keyword,
                		keyword, keyword, keyword,
                		categoryIdStr);
        Cursor cursor = dbUtil.select(sql);
        while (cursor.moveToNext()) {
                Session session = new Session();
                sessionMapping(cursor, session);
                sessions.add(session);
        }
        cursor.close();
        return sessions;
    }

    /**
     * Loads a day's sessions that belong to categories, optionally just one, and groups them by
     * time slot through loadSessionsByDateWithSql. The favourites join is limited to
     * presentation_id 0, so interests reflect session-level favourites only.
     */
    public static Map<Integer, List<Session>> loadSessionsByDateCategoryId(
        Date date, int categoryId, TimePeriod touple, int userid) {
        String sql;
        if (categoryId > 0)
            sql = String.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color,"
					 + " category.sname, LOWER(track_type.ttsname) 'ttsname'"
					 + " FROM session, session_category, category, track"
					 + " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
					 + " AND favorite_session.presentation_id = 0"
					 + " LEFT JOIN track_type ON track.track_type_id=track_type.id"
					 + " LEFT JOIN location on session.location_id=location.id"
					 + " WHERE category.id=%d AND session.date='%s' AND session_category.session_id=session.id AND category.id=session_category.category_id AND track.id=session.track_id"
					 + " GROUP BY session.id ORDER BY session.start_time, session.end_time, session.weight, session.name",
            	userid, categoryId, TimeUtil.getDateStr(date));
        else
            sql = String.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color,"
					 + " category.sname, LOWER(track_type.ttsname) 'ttsname'"
					 + " FROM session, session_category, category, track"
					 + " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
					 + " AND favorite_session.presentation_id = 0"
					 + " LEFT JOIN track_type ON track.track_type_id=track_type.id"
					 + " LEFT JOIN location on session.location_id=location.id"
					 + " WHERE session.date='%s' AND session_category.session_id=session.id AND category.id=session_category.category_id AND track.id=session.track_id"
					 + " GROUP BY session.id ORDER BY session.start_time, session.end_time, session.weight, session.name",
            	userid, TimeUtil.getDateStr(date));
        return loadSessionsByDateWithSql(sql);
    }

    /**
     * Loads a day's sessions grouped by time slot. With a track id, sessions with a null date, or
     * with start equal to end, are included whatever the date. Without one, every track except
     * poster types is searched, and an empty date also counts. Interests come from session-level
     * favourites only.
     */
    public static Map<Integer, List<Session>> loadSessionsByDate(Date date,
                                                                 int trackid, TimePeriod touple, int userid) {
        String sql;
        if (trackid > 0)
            sql = String.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color,"
                    + " track.sname, LOWER(track_type.ttsname) 'ttsname'"
                    + " FROM session, track"
                    + " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
                    + " AND favorite_session.presentation_id = 0"
                    + " LEFT JOIN location ON session.location_id=location.id "
        			+ " LEFT JOIN track_type ON track.track_type_id=track_type.id"
                    + " WHERE session.track_id=%d AND (session.date='%s' OR session.date IS NULL OR session.start_time=session.end_time) AND track.id=session.track_id ORDER BY session.weight, session.name",
                    userid, trackid, TimeUtil.getDateStr(date));
        else
            sql = String.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color,"
					+ " track.sname, LOWER(track_type.ttsname) 'ttsname'"
					+ " FROM session, track"
					+ " LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id"
					+ " AND favorite_session.presentation_id = 0"
					+ " LEFT JOIN location ON session.location_id=location.id"
					+ " LEFT JOIN track_type on track.track_type_id = track_type.id"
					+ " WHERE (session.date='%s' OR session.date='') AND session.track_id=track.id AND track.id=session.track_id"
					+ " AND (track_type.ttsname IS NULL OR (NOT track_type.ttsname LIKE '%%poster%%'))"
					+ " ORDER BY session.weight, session.name",
            	userid, TimeUtil.getDateStr(date));
        return loadSessionsByDateWithSql(sql);
    }

	/**
	 * Groups mapped sessions by StringUtil.getTimeKey of their start and end times, so rows that
	 * yield the same key share one list. Each list keeps the SQL row order, but the HashMap keys
	 * come back in no particular order. An unopened database yields an empty map.
	 */
	private static Map<Integer, List<Session>> loadSessionsByDateWithSql(String sql) {
		Map<Integer, List<Session>> map = new HashMap<Integer, List<Session>>();
        if (dbUtil == null) return map;
        if (dbUtil.getDb() == null) return map;
		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			int startTime = cursor.getInt(cursor.getColumnIndex("start_time"));
			int endTime = cursor.getInt(cursor.getColumnIndex("end_time"));
			int key = StringUtil.getTimeKey(startTime, endTime);
			List<Session> sessions = map.get(key);
			if (sessions == null) {
				sessions = new ArrayList<Session>();
				map.put(key, sessions);
			}
			Session s = new Session();
            sessionMapping(cursor, s);
			sessions.add(s);
		}
		cursor.close();
		return map;
	}



	/**
	 * Shared Session mapper for queries with different column sets. Date and time are reset first
	 * and then filled only for non-poster rows, so poster sessions and failed reads end with a
	 * null date and zero times. The location name, colour and interests reads sit in try blocks,
	 * so queries that select only session columns still map.
	 */
	private static void sessionMapping(Cursor c, Session session) {
		session.setId(c.getInt(c.getColumnIndex("id")));
		session.setName(c.getString(c.getColumnIndex("name")));
		session.setDescription(c.getString(c.getColumnIndex("description")));
		String ttsname = null;
		try { ttsname = c.getString(c.getColumnIndex("ttsname")); } catch (Exception e) {}
		session.setDate(null);
		session.setDateStr(null);
		session.setStartTime(0);
		session.setEndTime(0);
		// poster sessions carry no date or time
		if (ttsname == null || ttsname.indexOf("poster") < 0) {
			// When the date or time columns are absent from the result, as in
			// loadPosterBoardSessions, the exception is swallowed and the values reset above
			// remain.
			try {
				session.setDate(TimeUtil.getDateShort(c.getString(c.getColumnIndex("date"))));
				session.setDateStr(c.getString(c.getColumnIndex("date")));
				session.setStartTime(c.getInt(c.getColumnIndex("start_time")));
				session.setEndTime(c.getInt(c.getColumnIndex("end_time")));
			} catch (Exception e) {}
		}
		session.setNumber(c.getString(c.getColumnIndex("number")));
		session.setType(c.getInt(c.getColumnIndex("type")));
		session.setLocationId(c.getInt(c.getColumnIndex("location_id")));
		try { session.setLocName(c.getString(c.getColumnIndex("loc_name"))); } catch (Exception e) {}
		try { session.setColor(c.getInt(c.getColumnIndex("color"))); } catch (Exception e) {}	
		try { session.setInterests(c.getInt(c.getColumnIndex("interests"))); } catch (Exception e) {}	
	}
	
	/**
	 * Sessions in which speakerId has a talk, with session-level favourites taken for the viewing
	 * user _id, ordered by date and time.
	 */
	public static List<Session> loadSpeakerSessions(int _id, int speakerId) {
		List<Session> sessions = new ArrayList<Session>();
				
		if (dbUtil != null && dbUtil.getDb() != null) {
			Session session = null;		
			String sql = String.format("SELECT DISTINCT session.*, location.loc_name, interests, track.color, LOWER(track_type.ttsname) 'ttsname' FROM session, talk, track " +
										"LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id AND favorite_session.presentation_id = 0 " +
										"LEFT JOIN track_type ON track.track_type_id =track_type.id " +
										"LEFT JOIN location on session.location_id = location.id " +
										"WHERE talk.user_id=%d AND session.id=talk.session_id AND track.id=session.track_id ORDER BY session.date, session.start_time, session.end_time, session.weight, session.name", _id, speakerId);
			Cursor c = dbUtil.select(sql);
			while (c.moveToNext()) {
				session = new Session();
				sessionMapping(c, session);
				sessions.add(session);
			}
			c.close();
		}
		return sessions;
	}
	
	/**
	 * Lists every session in one track without their date and time columns. sessionMapping's read
	 * of those columns therefore fails inside its try, so these sessions carry a null date and
	 * zero times even when the track type is not a poster type.
	 */
	public static List<Session> loadPosterBoardSessions(int trackId, int userId) {
		List<Session> sessions = new ArrayList<Session>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			Session session = null;
			String sql = String.format("SELECT DISTINCT session.id, session.name, session.track_id, session.number, session.host_user_id, session.description, session.type, session.location_id, session.weight, location.loc_name, interests, track.color, track.sname, LOWER(track_type.ttsname) 'ttsname' FROM session, track " + 
										"LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id AND favorite_session.presentation_id = 0 " +
										"LEFT JOIN location ON session.location_id=location.id " +
										"LEFT JOIN track_type ON track.track_type_id = track_type.id " +
										"WHERE session.track_id=%d AND track.id=session.track_id ORDER BY session.weight, session.name", userId, trackId);
			Cursor c = dbUtil.select(sql);
			while (c.moveToNext()) {
				session = new Session();
				sessionMapping(c, session);
				sessions.add(session);
			}
			c.close();
		}
		return sessions;
	}
	
	/**
	 * Looks up a user row by id and maps it with setUserMapping. Returns null when it is absent or
	 * the database is closed.
	 */
	public static User findUserById(int id) {
		User u = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = "SELECT user.* FROM user WHERE id=" + id;
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext()) {
				u = new User();
				setUserMapping(c, u);
			}
			c.close();
		}
		return u;
	}

	/**
	 * Check whether userId is a staff member of exhibitor.
	 * @param userId
	 * @param exhibitorId
	 * @return
	 */
	public static boolean isExhibitorStaff(int userId, int exhibitorId) {
		// A user counts as staff when listed in exhibitor_staff for the exhibitor, or failing
		// that, when the exhibitor names the user as contact_user_id. The second query runs only
		// when the first finds nothing.
		boolean isStaff = false;
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = String.format("SELECT * FROM exhibitor_staff es WHERE es.user_id=%d AND es.exhibitor_id=%d", userId, exhibitorId);
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext()) {
				isStaff = true;
			}
			c.close();

			if (!isStaff) {
				sql = String.format("SELECT * FROM exhibitor e where e.id=%d AND e.contact_user_id=%d", exhibitorId, userId);
				c = dbUtil.select(sql);
				if (c.moveToNext()) {
					isStaff = true;
				}
				c.close();
			}	
		}
		return isStaff;
	}
	
	/**
	 * Tries the user table's credentials first, then the attendee credentials, and returns the
	 * first match or null.
	 */
	public static User findUserForLogin(String emailOrLoginId, String password) {
		User u = Configuration.findUser(emailOrLoginId, password);
		if (u == null) {
			u = Configuration.findAttendeeUser(emailOrLoginId, password);
		}
		return u;
	}
	
	/**
	 * Matches the email ignoring case and compares the stored password with StringUtil.md5Str of
	 * the given one, so the plain password is never placed in the SQL. A null email is formatted
	 * as the text null.
	 */
	private static User findUser(String email, String password) {
		User u = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = String.format("SELECT user.* FROM user WHERE LOWER(email)=LOWER('%s') AND password='%s'",
					email == null ? null : email.replace("'", "''"), StringUtil.md5Str(password));
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext()) {
				u = new User();
				setUserMapping(c, u);
			}
			c.close();
		}
		return u;
	}
	
	/**
	 * Accepts either the user's email or the attendee regid, both compared ignoring case, and
	 * checks the attendee table's own hashed password. The escaped id is used twice in the query.
	 */
	private static User findAttendeeUser(String emailOrLoginId, String password) {
		User u = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			String escapedId = emailOrLoginId == null ? null : emailOrLoginId.replace("'", "''");
			String sql = String.format("SELECT user.* FROM user, attendee WHERE (LOWER(user.email)=LOWER('%s') OR LOWER(attendee.regid)=LOWER('%s')) " +
					"AND attendee.password='%s' AND attendee.user_id=user.id", escapedId, escapedId, StringUtil.md5Str(password));
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext()) {
				u = new User();
				setUserMapping(c, u);
			}
			c.close();
		}
		return u;
	}

	/**
	 * Finds a user by email ignoring case, with quotes doubled first. Returns null when not found.
	 */
	public static User findUserByEmail(String email) {
		User u = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = "SELECT user.* FROM user WHERE LOWER(email)=LOWER('" + (email == null ? null : email.replace("'", "''")) + "')";
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext()) {
				u = new User();
				setUserMapping(c, u);
			}
			c.close();
		}
		return u;
	}

	/**
	 * Lists attendees holding a badge, leaving out those with bit 1 of directory_optout set:
	 * directory_optout 3 hides an attendee, since 3&1 is 1. The favourites join for viewer _id
	 * supplies interests, and names sort ignoring case.
	 */
	public static List<Attendee> loadBadgedAttendees(String badge, int _id) {
		List<Attendee> attendees = new ArrayList<Attendee>();
		if (dbUtil != null && dbUtil.getDb() != null) {
			badge = badge == null ? null : badge.replace("'", "''");

			String sql = String.format("SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM user, attendee_badge ab, attendee " +
					"LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id " +
					"WHERE attendee.user_id=user.id AND ab.badge_name='%s' AND ab.user_id=user.id AND attendee.directory_optout&1=0 ORDER BY lower (user.last_name), lower (user.first_name)", _id, badge);

			Cursor c = dbUtil.select(sql);
			while (c.moveToNext()) {
				Attendee a = new Attendee();
				setAttendeeMapping(c, a, _id);
				attendees.add(a);
			}
			c.close();
		}
		return attendees;
	}
	
	/**
	 * Load speakers for program's session.
	 * @param session_id
	 * @param _id
	 */
	public static List<Attendee> loadSpeakersForProgram(int session_id, int _id) {
		
		// Speakers of a session in talk.sequence order. Favourites are joined only for a positive
		// viewer id, and setAttendeeMapping reads the interests columns under the same condition,
		// so the two branches must stay in step.
		List<Attendee> attendees = new ArrayList<Attendee>();
		if (dbUtil != null && dbUtil.getDb() != null) {

			String sql = "";
			if (_id > 0) {
				sql = String.format("SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM user, attendee, talk " + 
						"LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id " +
						"WHERE user.id = talk.user_id AND talk.session_id=%d AND attendee.user_id=user.id ORDER BY talk.sequence", _id, session_id);
			}
			else {
				sql = String.format("SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.* FROM user, attendee, talk " + 
						"WHERE user.id = talk.user_id AND talk.session_id=%d AND attendee.user_id=user.id ORDER BY talk.sequence", session_id);
			}

			Cursor c = dbUtil.select(sql);
			while (c.moveToNext()) {
				Attendee a = new Attendee();
				setAttendeeMapping(c, a, _id);
				attendees.add(a);
			}
			c.close();
		}
		return attendees;
	}
	
	/**
	 * Find the presenters of the given session and presentation.
	 * @param session_id
	 * @param presentation_id
	 * @return
	 */
	public static List<Attendee> findPresenters(int session_id, int presentation_id) {
		// Speakers of one presentation within a session, in talk order. -1 tells the mapper to
		// skip favourites, since none are selected.
		List<Attendee> attendees = new ArrayList<Attendee>();
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = String.format("SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, talk, user WHERE talk.session_id=%d AND talk.presentation_id=%d " +
					"AND user.id=talk.user_id AND attendee.user_id=user.id ORDER BY talk.sequence", session_id, presentation_id);

			Cursor c = dbUtil.select(sql);
			while (c.moveToNext()) {
				Attendee a = new Attendee();
				setAttendeeMapping(c, a, -1);
				attendees.add(a);
			}
			c.close();
		}

		return attendees;
	}
	
	/**
	 * Maps rows whose SELECT lists attendee.id as attendee_id before attendee.* and user.*; the
	 * alias is needed because both tables bring an id column. The model's id and userId both come
	 * from attendee.user_id. interests and favorite_user_id are read only when _id is positive,
	 * matching the queries that join favorite_people only in that case.
	 */
	private static void setAttendeeMapping(Cursor c, Attendee a, int _id) {
		setUserCommon(c, a);
		a.setAttendeeId(c.getInt(c.getColumnIndex("attendee_id")));
		a.setId(c.getInt(c.getColumnIndex("user_id")));
		a.setUserId(c.getInt(c.getColumnIndex("user_id")));
		a.setFunctions(c.getInt(c.getColumnIndex("functions")));
		a.setDirectoryOptout(c.getInt(c.getColumnIndex("directory_optout")));
		if (_id > 0) {
			a.setInterests(c.getInt(c.getColumnIndex("interests")));
			a.setFavoriteUserId(c.getInt(c.getColumnIndex("favorite_user_id")));
		}
	}

	/**
	 * Used for rows from the user table alone, where id is the user's id.
	 */
	private static void setUserMapping(Cursor c, User user) {
		setUserCommon(c, user);
		user.setId(c.getInt(c.getColumnIndex("id")));
	}

	/**
	 * Copies the profile columns shared by User and the types mapped through it. The display name
	 * is first name, a space and last name; a null part shows up as the text null.
	 */
	private static void setUserCommon(Cursor c, User user) {
		user.setEmail(c.getString(c.getColumnIndex("email")));
		user.setFirstName(c.getString(c.getColumnIndex("first_name")));
		user.setLastName(c.getString(c.getColumnIndex("last_name")));
		user.setSuffix(c.getString(c.getColumnIndex("suffix")));
		user.setPhone(c.getString(c.getColumnIndex("phone")));
		user.setCellphone(c.getString(c.getColumnIndex("cellphone")));
		user.setEmail1(c.getString(c.getColumnIndex("email1")));
		user.setPhoto(c.getString(c.getColumnIndex("photo")));
		user.setBio(c.getString(c.getColumnIndex("bio")));
		user.setOrganization(c.getString(c.getColumnIndex("organization")));
		user.setTitle(c.getString(c.getColumnIndex("title")));
		user.setOrganization2(c.getString(c.getColumnIndex("organization2")));
		user.setTitle2(c.getString(c.getColumnIndex("title2")));
		user.setUrl(c.getString(c.getColumnIndex("url")));
		user.setAddrStreet1(c.getString(c.getColumnIndex("addr_street1")));
		user.setAddrStreet2(c.getString(c.getColumnIndex("addr_street2")));
		user.setAddrCity(c.getString(c.getColumnIndex("addr_city")));
		user.setAddrZip(c.getString(c.getColumnIndex("addr_zip")));
		user.setAddrState(c.getString(c.getColumnIndex("addr_state")));
		user.setAddrCountry(c.getString(c.getColumnIndex("addr_country")));
		user.setEmail2(c.getString(c.getColumnIndex("email2")));
		user.setFax(c.getString(c.getColumnIndex("fax")));
		user.setMiddleName(c.getString(c.getColumnIndex("middle_name")));
		user.setTwitter(c.getString(c.getColumnIndex("twitter")));
		user.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
		user.setFacebook(c.getString(c.getColumnIndex("facebook")));
		user.setPassword(c.getString(c.getColumnIndex("password")));
		user.setOrgStaffFunctions(c.getString(c.getColumnIndex("org_staff_functions")));
		user.setPrefix(c.getString(c.getColumnIndex("prefix")));
		user.setCredentials(c.getString(c.getColumnIndex("credentials")));
		user.setName(user.getFirstName() + " " + user.getLastName());
	}
	
	/**
	 * Attendees whose functions value has bit 32 set, so functions 40 qualifies since 40&32 is 32.
	 * Unlike the directory queries, it does not check directory_optout.
	 */
	public static List<Attendee> loadKeynoteSpeakers() {
		List<Attendee> attendees = new ArrayList<Attendee>();
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = "SELECT attendee.id 'attendee_id', attendee.*, user.* FROM user, attendee WHERE attendee.functions&32>0 AND attendee.user_id=user.id ORDER BY lower (user.last_name), lower (user.first_name)";
			Cursor c = dbUtil.select(sql);
			while (c.moveToNext()) {
				Attendee a = new Attendee();
				setAttendeeMapping(c, a, 0);
				attendees.add(a);
			}
			c.close();
		}
		return attendees;
	}
	
	public static Attendee findAttendeeByUserId(int userId) {
		Attendee a = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			// Concatenating the int is enough here, since only a number can enter the SQL.
			String sql = "SELECT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user WHERE attendee.user_id=user.id AND user.id=" + userId;
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext() == true) {
				a = new Attendee();
				setAttendeeMapping(c, a, -1);
			}
			c.close();
		}
		return a;
	}

	/**  attendee id */
	public static Attendee findAttendeeById(int id) {
		// Looks the attendee up by the attendee table's own id, not by user id.
		Attendee a = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = "SELECT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user WHERE attendee.user_id=user.id AND attendee.id=" + id;
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext() == true) {
				a = new Attendee();
				setAttendeeMapping(c, a, -1);
			}
			c.close();
		}
		return a;
	}
	
	/** Find attendee by user id.
	 * @param userId
	 * @param _id
	 * @return
	 */
	public static Attendee loadAttendeeByUserId(int userId, int _id) {
		// Loads one attendee by user id. A positive _id joins that viewer's favourites so
		// interests are filled; loadToc passes the user's own id in both places.
		Attendee a = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			String sql = "";
			if (_id > 0) {
				sql = "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user " +
						"LEFT JOIN favorite_people ON favorite_people.user_id=" + _id + " AND favorite_people.favorite_user_id=user.id " +
						"WHERE attendee.user_id=user.id AND user.id=" + userId;
			}
			else {
				sql = "SELECT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user WHERE attendee.user_id=user.id AND user.id=" + userId;
			}

			Cursor c = dbUtil.select(sql);
			if (c.moveToNext() == true) {
				a = new Attendee();
				setAttendeeMapping(c, a, _id);
			}
			c.close();
		}
		return a;
	}
	
	/**
	 * Attendee directory for a badge, optionally filtered by search text over names, titles,
	 * organisations, city, state and bio. Results are grouped by the uppercased first letter of
	 * the last name. Search text is lowercased, stripped of quotes and wrapped in %. SQLite's LIKE
	 * ignores ASCII case, so smi still finds Smith under key S.
	 */
	public static Map<String, List<Attendee>> loadAttendeesWithBadge(int _id, String badge, String searchText) {
		Map<String, List<Attendee>> attendees = new HashMap<String, List<Attendee>>();
		if (dbUtil != null && dbUtil.getDb() != null) {
			badge = badge == null ? null : badge.replace("'", "''");
			
			String subQuery = null;
			if (searchText != null && searchText.length() > 0) {
				searchText = "%" + searchText.toLowerCase().replaceAll("'", "") + "%";
				subQuery = String.format("(user.first_name LIKE '%s' OR user.last_name LIKE '%s' OR user.title LIKE '%s' OR user.title2 LIKE '%s' " +
						"OR user.organization LIKE '%s' OR user.organization2 LIKE '%s' OR user.addr_city LIKE '%s' OR user.addr_state LIKE '%s' OR user.bio LIKE '%s')", 
						searchText, searchText, searchText, searchText, searchText, searchText, searchText, searchText, searchText);
			}
			
			String sql = "";
			if (_id > 0) {
				if (subQuery != null) {
					sql = String.format("SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM user, attendee_badge ab, attendee " +
							"LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id " +
							"WHERE attendee.user_id=user.id AND ab.badge_name='%s' AND ab.user_id=user.id AND attendee.directory_optout&1=0 AND %s ORDER BY lower (user.last_name), lower (user.first_name)", _id, badge, subQuery);
				}
				else {
					sql = String.format("SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM user, attendee_badge ab, attendee " +
							"LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id " +
							"WHERE attendee.user_id=user.id AND ab.badge_name='%s' AND ab.user_id=user.id AND attendee.directory_optout&1=0 ORDER BY lower (user.last_name), lower (user.first_name)", _id, badge);
				}
			} else {
				if (subQuery != null) {
					sql = String.format("SELECT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user, attendee_badge ab WHERE attendee.user_id=user.id AND ab.badge_name='%s' AND ab.user_id=user.id AND attendee.directory_optout&1=0 AND %s ORDER BY lower (user.last_name), lower (user.first_name)", badge, subQuery);
				}
				else {
					sql = String.format("SELECT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user, attendee_badge ab WHERE attendee.user_id=user.id AND ab.badge_name='%s' AND ab.user_id=user.id AND attendee.directory_optout&1=0 ORDER BY lower (user.last_name), lower (user.first_name)", badge);
				}
			}

			Cursor c = dbUtil.select(sql);
			// group attendees by the first letter of their last name
			while (c.moveToNext()) {
				// The key comes from the raw column before mapping, so a row without a last name
				// is not mapped at all.
				String lastname = c.getString(c.getColumnIndex("last_name"));
				if (lastname != null && lastname.length() > 0) {
					String N = lastname.substring(0, 1).toUpperCase();
					List<Attendee> attendeesList = attendees.get(N);
					if (attendeesList == null) {
						attendeesList = new ArrayList<Attendee>();
						attendees.put(N, attendeesList);
					}
					Attendee a = new Attendee();
					setAttendeeMapping(c, a, _id);
					attendeesList.add(a);
				}
			}
			c.close();
		}
		return attendees;
	}
	
	/**
	 * Returns a user's membership row in a group, or null for a non-positive user id, no match or
	 * no helper. Unlike userIsMemberOfGroup, it does not check getDb().
	 */
	public static GroupMember findUserGroupMember(int memberUserId, int groupId) {
		if (memberUserId > 0 && dbUtil != null) {
			String sql = String.format("SELECT * FROM `group_member` WHERE group_id=%d AND member_user_id=%d", groupId, memberUserId);
			Cursor c = dbUtil.select(sql);
			if (c.moveToNext()) {
				GroupMember gm = new GroupMember();
				groupMemberMapping(c, gm);
				c.close();
				return gm;
			}
			c.close();
		}
		return null;
	}
	
	/**
	 * Copies id, join time, group id and member user id from a group_member row.
	 */
	private static void groupMemberMapping(Cursor c, GroupMember groupMember) {
		groupMember.setId(c.getInt(c.getColumnIndex("id")));
		groupMember.setJoinTime(c.getString(c.getColumnIndex("join_time")));
		groupMember.setGroupId(c.getInt(c.getColumnIndex("group_id")));
		groupMember.setMemberUserId(c.getInt(c.getColumnIndex("member_user_id")));
	}


	/**
	 *
	 * @param attendee_id int
	 * @param group_id int
	 * @return Map
	 */
	public static Map<String, List<Attendee>> loadAttendeesInGroup( int userId, int group_id, String bywordString )
	{
		// Letter-grouped list of a group's members who are attendees with bit 1 of functions set
		// and bit 1 of directory_optout clear. They are ordered by user.indx and then by name.
		// Search works as in loadAttendeesWithBadge, and a positive userId adds that user's
		// favourites.
		Map<String, List<Attendee>> attendees = new HashMap<String, List<Attendee>>();

		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			String bywords = null;
			if ( bywordString != null && bywordString.length() > 0 )
			{
				bywordString = bywordString.toLowerCase().replaceAll( "'", "" );
				bywordString = "%" + bywordString + "%";
				bywords = String.format( "(user.first_name LIKE '%s' OR user.last_name LIKE '%s' OR user.title LIKE '%s' OR user.title2 LIKE '%s' OR user.organization LIKE '%s' OR user.organization2 LIKE '%s' OR user.addr_city LIKE '%s' OR user.addr_state LIKE '%s' OR user.bio LIKE '%s')",
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString );
			}
			String SQL;
			if ( userId > 0 )
			{
				if ( bywords != null )
					SQL = String.format( "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, group_member gm, user LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND functions&1>0 AND gm.group_id=%d AND gm.member_user_id=user.id AND attendee.directory_optout&1=0 AND %s ORDER BY user.indx, lower (user.last_name), lower (user.first_name)",
										 userId, group_id, bywords );
				else
					SQL = String.format( "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, group_member gm, user LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND functions&1>0 AND gm.group_id=%d AND gm.member_user_id=user.id AND attendee.directory_optout&1=0 ORDER BY user.indx, lower (user.last_name), lower (user.first_name)",
										 userId, group_id );
			}
			else
			{
				if ( bywords != null )
					SQL = String.format( "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, group_member gm, user WHERE attendee.user_id=user.id AND functions&1>0 AND gm.group_id=%d AND gm.member_user_id=user.id AND attendee.directory_optout&1=0 AND %s ORDER BY user.indx, lower (user.last_name), lower (user.first_name)",
										 group_id, bywords );
				else
					SQL = String.format( "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, group_member gm, user WHERE attendee.user_id=user.id AND functions&1>0 AND gm.group_id=%d AND gm.member_user_id=user.id AND attendee.directory_optout&1=0 ORDER BY user.indx, lower (user.last_name), lower (user.first_name)",
										 group_id );
			}
			Cursor cursor = dbUtil.select( SQL );

			while ( cursor.moveToNext() )
			{
				String lastName = cursor.getString( cursor.getColumnIndex( "last_name" ) );
				// Members without a last name have no letter key, so they are left out of the map.
				if ( lastName == null || lastName.length() <= 0 )
					continue;
				String firstCharactor = lastName.substring( 0, 1 ).toUpperCase();
				List<Attendee> au = attendees.get( firstCharactor );
				if ( au == null )
				{
					au = new ArrayList<Attendee>();
					attendees.put( firstCharactor, au );
				}

				Attendee a = new Attendee();
				setAttendeeMapping( cursor, a, userId );
				au.add( a );
			}
			cursor.close();
		}
		return attendees;
	}

	/**
	 *
	 * @param filter Integer 0: all, 1: speakers in the given tracks, 2: favorites
	 * @param trackCondition String SQL condition on the track, inserted as is
	 * @param bywordString String
	 * @return Map
	 */
	public static Map<String, List<Attendee>> loadAttendeesStartWith( int userId, Integer filter, String trackCondition, String bywordString )
	{
		// Letter-grouped attendee directory selected by filter: 0 lists everyone not opted out, 1
		// lists speakers with bit 8 of functions, and 2 lists the signed-in user's favourites with
		// interests above 0. trackCondition is appended as raw SQL right after the speaker test,
		// so it must be empty or begin with AND, for example AND tr.id=5. Without a positive
		// userId, filter 2 returns an empty map; other unknown values return null. filter must not
		// be null.
		Map<String, List<Attendee>> attendees = new HashMap<String, List<Attendee>>();
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			String bywords = null;
			if ( bywordString != null && bywordString.length() > 0 )
			{
				bywordString = bywordString.toLowerCase().replaceAll( "'", "" );
				bywordString = "%" + bywordString + "%";
				bywords = String.format( "(user.first_name LIKE '%s' OR user.last_name LIKE '%s' OR user.title LIKE '%s' OR user.title2 LIKE '%s' OR user.organization LIKE '%s' OR user.organization2 LIKE '%s' OR user.addr_city LIKE '%s' OR user.addr_state LIKE '%s' OR user.bio LIKE '%s')",
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString,
												   bywordString );
			}
			String SQL;
			if ( userId > 0 )
			{
				if ( filter == 0 )
				{
					if ( bywords != null )
						SQL = String.format( "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user LEFT JOIN favorite_people ON favorite_people.user_id=" +
											 userId +
											 " AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND %s GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)",
											 bywords );
					else
						SQL = "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user LEFT JOIN favorite_people ON favorite_people.user_id=" +
								userId +
								" AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
				}else if ( filter == 1 )
				{
					// The speaker queries join talks, sessions and tracks, so a speaker with
					// several talks appears several times until GROUP BY a.id folds the rows into
					// one.
					if ( bywords != null )
					{
						SQL = String.format( "SELECT DISTINCT tr.id, a.id 'attendee_id', a.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee a, user " +
											 "LEFT JOIN favorite_people ON favorite_people.user_id=" + userId + " AND favorite_people.favorite_user_id=user.id "+
											 "INNER JOIN talk t on t.user_id = a.user_id " +
											 "INNER JOIN session s on t.session_id = s.id " +
											 "INNER JOIN track tr on tr.id = s.track_id " +
											 "WHERE a.user_id=user.id AND directory_optout&1=0 AND a.functions&8>0 " + trackCondition + "  AND %s GROUP BY a.id  ORDER BY lower (user.last_name), lower (user.first_name)" , bywords );
					}else
					{
						SQL =  "SELECT DISTINCT tr.id, a.id 'attendee_id', a.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee a, user " +
							   "LEFT JOIN favorite_people ON favorite_people.user_id=" + userId + " AND favorite_people.favorite_user_id=user.id "+
							   "INNER JOIN talk t on t.user_id = a.user_id " +
							   "INNER JOIN session s on t.session_id = s.id " +
							   "INNER JOIN track tr on tr.id = s.track_id " +
							   "WHERE a.user_id=user.id AND directory_optout&1=0 AND a.functions&8>0 " +trackCondition+" GROUP BY a.id  ORDER BY lower (user.last_name), lower (user.first_name)";

					}
				}
				else if ( filter == 2 )
				{
					if ( bywords != null )
						SQL = "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user, favorite_people WHERE favorite_people.user_id=" +
								userId +
								" AND favorite_people.interests>0 AND favorite_people.favorite_user_id=user.id AND attendee.user_id=user.id AND attendee.directory_optout&1=0 AND " +
								bywords +
								" GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
					else
						SQL = "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user, favorite_people WHERE favorite_people.user_id=" +
								userId +
								" AND favorite_people.interests>0 AND favorite_people.favorite_user_id=user.id AND attendee.user_id=user.id AND attendee.directory_optout&1=0 GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
				}
				else
					return null;
			}
			else
			{
				if ( filter == 0 )
				{
					if ( bywords != null )
						SQL = "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND " +
								bywords +
								" ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
					else
						SQL = "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.* FROM attendee, user WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
				}else if ( filter == 1 )
				{
					if ( bywords != null )
					{
						SQL = String.format( "SELECT DISTINCT tr.id, a.id 'attendee_id', a.*, user.* FROM attendee a, user " +
							   "INNER JOIN talk t on t.user_id = a.user_id " +
							   "INNER JOIN session s on t.session_id = s.id " +
							   "INNER JOIN track tr on tr.id = s.track_id " +
							   "WHERE a.user_id=user.id AND directory_optout&1=0 AND a.functions&8>0 " +
							   trackCondition + "  AND %s GROUP BY a.id  ORDER BY lower (user.last_name), lower (user.first_name)" , bywords );
					}

					else
						SQL = "SELECT DISTINCT tr.id, a.id 'attendee_id', a.*, user.* FROM attendee a, user " +
							   "INNER JOIN talk t on t.user_id = a.user_id " +
							   "INNER JOIN session s on t.session_id = s.id " +
							   "INNER JOIN track tr on tr.id = s.track_id " +
							   "WHERE a.user_id=user.id AND directory_optout&1=0 AND a.functions&8>0 " + trackCondition + " GROUP BY a.id  ORDER BY lower (user.last_name), lower (user.first_name)";
				}
				else if ( filter == 2 )
				{
					// The anonymous favourites case returns the empty map rather than null.
					return attendees;
				}
				else
					return null;
			}
			Cursor cursor = dbUtil.select( SQL );

			while ( cursor.moveToNext() )
			{
				String lastName = cursor.getString( cursor.getColumnIndex( "last_name" ) );
				if ( lastName == null || lastName.length() <= 0 )
					continue;
				String firstCharactor = lastName.substring( 0, 1 ).toUpperCase();
				List<Attendee> au = attendees.get( firstCharactor );
				if ( au == null )
				{
					au = new ArrayList<Attendee>();
					attendees.put( firstCharactor, au );
				}

				Attendee a = new Attendee();
				setAttendeeMapping( cursor, a, userId );
				au.add( a );

			}
			cursor.close();
		}
		return attendees;
	}

	/**
	 *
	 * @param sessionId int
	 * @return List
	 */
	public static List<Slide> loadSlidesBySessionId( int sessionId )
	{
		// Slides attached to a session, in table order, each with its attachment list id and
		// timestamp.
		List<Slide> items = new ArrayList<Slide>();
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			String SQL = "SELECT slide.* FROM slide WHERE slide.session_id=" + sessionId;
			Cursor cursor = dbUtil.select( SQL );
			while ( cursor.moveToNext() )
			{
				Slide s = new Slide();
				s.setId( cursor.getInt( cursor.getColumnIndex( "id" ) ) );
				s.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
				s.setSummary( cursor.getString( cursor.getColumnIndex( "summary" ) ) );
				s.setAttachmentlistId( cursor.getInt( cursor.getColumnIndex( "attachmentlist_id" ) ) );
				s.setTimestamp( cursor.getInt( cursor.getColumnIndex( "timestamp" ) ) );
				items.add( s );
			}
			cursor.close();
		}
		return items;

	}

	/**
	 *
	 * @param p Presentation
	 * @param ts int
	 */
	public static void saveSlidesTimestamp( Presentation p, int ts )
	{
		// Records the slide timestamp both on the in-memory presentation and in its row. There is
		// no null check on the helper, so the database must be open.
		Object[] args =
				{
				ts, p.getId()};
		p.setTimestamp( ts );
		dbUtil.execSQL(
					   "UPDATE presentation SET timestamp=? WHERE id=?",
					   args );
	}

	/**
	 *
	 * @param user_id int
	 * @return int attendee id, 0 if none
	 */
	public static int getAttendeeIdFromUserId( int user_id )
	{
		// Returns the attendee id for a user, or 0 when the user id is not positive, no attendee
		// exists or the database is closed.
		int attendee_id = 0;
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			if (user_id <= 0)
				return 0;
			String SQL = "SELECT attendee.id 'attendee_id', attendee.* FROM attendee WHERE attendee.user_id=" + user_id;
			Cursor cursor = dbUtil.select( SQL );
			if ( cursor.moveToNext() )
			{
				attendee_id = cursor.getInt( cursor.getColumnIndex( "attendee_id" ) );
			}
			cursor.close();
		}
		return attendee_id;
	}

	/**
	 * Overwrites directory_optout with the given value rather than merging bits, so callers must
	 * pass the complete flag set; passing 1 clears any other bits stored before.
	 */
	public static void saveUserPreference(int user_id, int bDirectoryOptout)
	{
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			Object[] args =
					{
					bDirectoryOptout, user_id};
			dbUtil.execSQL(
						   "UPDATE attendee SET directory_optout=? WHERE user_id=?",
						   args );
		}
	}
	/**
	 *
	 * @param id int
	 * @return Exhibitor
	 */
	public static Exhibitor loadExhibitorById(int id, int userId)
	{
		// Loads one exhibitor with its sponsor level name and the viewer's favourite interests. A
		// viewer id of 0 or less makes the mapper skip interests.
		Exhibitor exhibitor = null;
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			String SQL = String.format( "SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.id=%d",
										userId,
										id );
			Cursor cursor = dbUtil.select( SQL );
			if ( cursor.moveToNext() )
			{
				exhibitor = new Exhibitor();
				setExhibitorMapping( cursor, exhibitor, userId );
			}
			cursor.close();
		}
		return exhibitor;
	}



    // filter picks the subset of exhibitors (0 all, 1 sponsored, 2 marked as interest, 3 and 4 by type flags);
    // an unknown filter gives an empty list.
    public static List<Exhibitor> loadExhibitorsForUser(int userId, int filter, int categoryId, String column, String searchText)
    {
        // Each combination of signed-in user, category, search text and filter value selects one
        // fixed query text. Filter 2 needs a signed-in user; the anonymous branches have no case
        // for it and return an empty list.
        List<Exhibitor> exhibitors = new ArrayList<>();

        if (dbUtil == null || dbUtil.getDb() == null)
            return exhibitors;

        // The sort column is wrapped as a quoted identifier, so display_name becomes
        // "display_name", and a double quote inside the name is doubled.
        column = quoteIdentifier(column);

        String search = null;
        if (searchText != null && searchText.length() > 0)
        {
            // The search pattern drops single quotes and adds % on both sides. It is matched
            // against name, address and description.
            searchText = "%" + searchText.toLowerCase().replaceAll("'", "") + "%";
            search = String.format("(exhibitor.name LIKE '%s' OR exhibitor.address LIKE '%s' OR exhibitor.description LIKE '%s')", searchText, searchText, searchText);
        }

        String sql;
        if (userId > 0)
        {
            if (categoryId > 0)
            {
                if (search != null)
                {
                    // Filter 2 joins favorite_exhibitor as an inner table and requires interests
                    // to equal 1, so a favourite stored with interests 3 is not listed.
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else if (filter == 2)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, userId, search, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else if (filter == 4)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else
                        return exhibitors;
                }
                else
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else if (filter == 2)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, userId, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else if (filter == 4)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else
                        return exhibitors;
                }
            }
            else if (search != null)
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 2)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&1>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else
                    return exhibitors;
            }
            else
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 2)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&1>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else
                    return exhibitors;
            }
        }
        else
        {
            // Anonymous users get the same query shapes without the favourites join, so
            // setExhibitorMapping skips interests for them.
            if (categoryId > 0)
            {
                if (search != null)
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else if (filter == 4)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else
                        return exhibitors;
                }
                else
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else if (filter == 4)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else
                        return exhibitors;
                }
            }
            else if (search != null)
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE %s ORDER BY %s COLLATE NOCASE", search, column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", search, column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&1>0 AND %s ORDER BY %s COLLATE NOCASE", search, column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", search, column);
                else
                    return exhibitors;
            }
            else
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id ORDER BY %s COLLATE NOCASE", column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&1>0 ORDER BY %s COLLATE NOCASE", column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", column);
                else
                    return exhibitors;
            }
        }

        // Runs the chosen query and maps each row. userId decides whether interests is read,
        // matching whether the query joined favourites.
        Cursor c = dbUtil.select(sql);
        while (c.moveToNext())
        {
            Exhibitor e = new Exhibitor();
            setExhibitorMapping(c, e, userId);
            exhibitors.add(e);
        }

        c.close();
        return exhibitors;
    }

    /**
     * Exhibitors with bit 16 of type set, sorted by name ignoring case. A positive user id
     * switches to the query that also joins that user's favourites.
     */
    public static List<Exhibitor> loadFeaturedExhibitorsForUser(int userId)
    {
        List<Exhibitor> exhibitors = new ArrayList<>();

        if (dbUtil == null || dbUtil.getDb() == null)
            return exhibitors;

        String featureSql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.name COLLATE NOCASE");

        String sql;
        if (userId > 0)
            sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.name COLLATE NOCASE", userId);
        else
            sql = featureSql;

        Cursor c = dbUtil.select(sql);
        while (c.moveToNext())
        {
            Exhibitor e = new Exhibitor();
            setExhibitorMapping(c, e, userId);
            exhibitors.add(e);
        }

        c.close();
        return exhibitors;
    }

    /**
     * Makes a string usable as an SQL identifier by wrapping it in double quotes and doubling any
     * inside, so a"b becomes "a""b". Null stays null.
     */
    private static String quoteIdentifier(String name)
    {
        if (name == null)
            return null;
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Exhibitor by id without favourites; -1 keeps the mapper from reading interests.
     */
    public static Exhibitor findExhibitorById(int exhibitorId)
    {
        if (dbUtil == null || dbUtil.getDb() == null)
            return null;

        String sql = "SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.id=" + exhibitorId;

        Cursor c = dbUtil.select(sql);
        Exhibitor e = null;
        if (c.moveToNext())
        {
            e = new Exhibitor();
            setExhibitorMapping(c, e, -1);
        }

        c.close();
        return e;
    }


	/**
	 * The interests column is read only when userId > 0, because only queries that join it have
	 * that column.
	 */
	private static void setExhibitorMapping(Cursor c, Exhibitor e, int userId) {
		// Reads the exhibitor columns plus dname, the alias of the joined sponsor level name.
		e.setId(c.getInt(c.getColumnIndex("id")));
		e.setName(c.getString(c.getColumnIndex("name")));
		e.setDescription(c.getString(c.getColumnIndex("description")));
		e.setUrl(c.getString(c.getColumnIndex("url")));
		e.setLogo(c.getString(c.getColumnIndex("logo")));
		e.setFloorUrl(c.getString(c.getColumnIndex("floor_url")));
		e.setBoothNum(c.getString(c.getColumnIndex("booth_num")));
		e.setSponsorLevelName(c.getString(c.getColumnIndex("dname")));
		e.setDisplayName(c.getString(c.getColumnIndex("display_name")));
		e.setMembershipLevelLogo(c.getString(c.getColumnIndex("membership_level_logo")));
		e.setSponsorLevel(c.getInt(c.getColumnIndex("sponsor_level")));
		e.setPhone(c.getString(c.getColumnIndex("phone")));
		e.setAddress(c.getString(c.getColumnIndex("address")));
		e.setContactUserId(c.getInt(c.getColumnIndex("contact_user_id")));
		e.setLocationId(c.getInt(c.getColumnIndex("location_id")));
		
		if (userId > 0) {
			e.setInterests(c.getInt(c.getColumnIndex("interests")));
		}
	}
	
	/**
	 * Copies a category row and tags it section 2.
	 */
	private static void setCategoryMapping(Cursor c, Category cat) {
		cat.setId(c.getInt(c.getColumnIndex("id")));
		cat.setDname(c.getString(c.getColumnIndex("dname")));
		cat.setSname(c.getString(c.getColumnIndex("sname")));
		cat.setIcon(c.getString(c.getColumnIndex("icon")));
		cat.setWeight(c.getInt(c.getColumnIndex("weight")));
		cat.setColor(c.getInt(c.getColumnIndex("color")));
		cat.setType(c.getInt(c.getColumnIndex("type")));
		
		cat.setBmSection(2);
	}
	
	public static List<Category> loadCategoriesForExhibitor() {
		// Exhibitor categories are those stored with type 0.
		return loadCategoriesByType(0);
	}
	
	public static List<Category> loadCategoriesByType(int type) {
		// Categories of one type, by weight and then display name. Empty with no database.
		List<Category> list = new ArrayList<Category>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}
		
		String sql = String.format("SELECT * FROM category WHERE type=%d" +
									" ORDER BY weight, dname", type);
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			Category cat = new Category();
			setCategoryMapping(c, cat);
			
			list.add(cat);
		}
		c.close();
		
		return list;
	}
	
	private static void setAdvertisementMapping(Cursor c, Advertisement adv) {
		adv.setId(c.getInt(c.getColumnIndex("id")));
		adv.setDescription(c.getString(c.getColumnIndex("description")));
		adv.setLandscapeImage(c.getString(c.getColumnIndex("landscape_image")));
		adv.setPortraitImage(c.getString(c.getColumnIndex("portrait_image")));
		adv.setExhibitorId(c.getInt(c.getColumnIndex("exhibitor_id")));
		adv.setTrigger(c.getInt(c.getColumnIndex("trigger")));
		adv.setType(c.getInt(c.getColumnIndex("type")));
		adv.setClickable(c.getInt(c.getColumnIndex("clickable")));
		adv.setWeight(c.getInt(c.getColumnIndex("weight")));
		if (c.getInt(c.getColumnIndex("weight")) == 0) adv.setWeight(1); // make all ads decent rotation in event that all have weight 0
		adv.setUrl(c.getString(c.getColumnIndex("url")));
		adv.setMaxView(c.getInt(c.getColumnIndex("max_view")));
	
	}
	
	/**
	 * A negative type lists every advertisement; any other value lists only that type. Heaviest
	 * weight first.
	 */
	public static List<Advertisement> loadAdvertisementsByType(int type) {
		List<Advertisement> list = new ArrayList<Advertisement>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}
		String sql = (type<0?String.format("SELECT * FROM advertisement ORDER BY weight DESC"):String.format("SELECT * FROM advertisement WHERE type=%d ORDER BY weight DESC", type));
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			Advertisement adv = new Advertisement();
			setAdvertisementMapping(c, adv);
			
			list.add(adv);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * Single advertisement by id, or null.
	 */
	public static Advertisement loadAdvertisementById(int adid) {
		Advertisement advert = null;
		if (dbUtil == null || dbUtil.getDb() == null) {
			return advert;
		}

		String sql = String.format("SELECT * FROM advertisement WHERE id=%d", adid);
		Cursor c = dbUtil.select(sql);

		if(c.moveToNext()) {
			advert = new Advertisement();
			setAdvertisementMapping(c, advert);
		}
		c.close();

		return advert;
	}

	
	/**
	 * Loads advertisements of one type and trigger and applies view limits. Type 3 ads are kept
	 * without any view check. For the rest, the view count stored in preferences under ad:<id> is
	 * compared with the ad's own max_view when that is non-zero, and otherwise with the
	 * conferenceMaxAdViews config value. A negative type skips both the type and trigger filters.
	 */
	public static List<Advertisement> loadAdvertisementsByType(int type,int trigger) {
		List<Advertisement> list = new ArrayList<Advertisement>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}
		
		String sql = (type<0?String.format("SELECT * FROM advertisement ORDER BY weight DESC"):String.format("SELECT * FROM advertisement WHERE type=%d AND trigger=%d ORDER BY weight DESC", type, trigger));
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			Advertisement a = new Advertisement();
			setAdvertisementMapping(c, a);
			if (a.getType()==3) {
				list.add(a);
			} else { // view limits apply only to ads not of type 3
				// Counts live in shared preferences per ad id. An ad with 4 recorded views and
				// max_view 5 is kept; at 5 views it is dropped.
				int currentViews = BaseActivity.mSP.getInt(String.format("ad:%d",a.getId()),0);
				// findIntConfigByKey gives -1 when the key is missing or not a number. No count is
				// below -1 and the value is non-zero, so in that case ads without their own
				// max_view are left out.
				int confParamMaxViews = Configuration.findIntConfigByKey("conferenceMaxAdViews");
				if (a.getMaxView()!=0) {
					if (currentViews < a.getMaxView()) list.add(a); // if current views < max then display
				} else if ((confParamMaxViews!=0)&&(currentViews < confParamMaxViews)) {
					list.add(a); // if current views < max then display
				} else if (confParamMaxViews==0) {
					list.add(a); // if max is set to zero then always add (disables this filter)
				}
			}
		}
		c.close();
		
		return list;
	}
	
	/**
	 * Letter-grouped contacts with connection above 0, gathered in two passes. The first pass
	 * takes contacts the user made; the second takes contacts others made that point at the user,
	 * marked opposite. Rows whose two ids are equal are left out of the second pass, so
	 * self-contacts from the first pass are not added again. Both queries select attendee.id first
	 * because setContactMapping reads it by position.
	 */
	public static Map<String, List<Contact>> loadContactsStartWith(int user_id)
	{
		Map<String, List<Contact>> map = new HashMap<String, List<Contact>>();
		
		// Find contacts the user has made for others
		if(dbUtil != null && dbUtil.getDb() != null) {
			String sql = String.format("SELECT attendee.id, contact.id as asContactId, contact.*," +
					" user.*, favorite_people.interests FROM" +
					" contact, user LEFT JOIN attendee ON user.id=attendee.user_id" +
					" LEFT JOIN favorite_people ON favorite_people.user_id=contact.user_id" +
					" AND favorite_people.favorite_user_id=user.id" +
					" WHERE contact.user_id=%d AND contact.contact_user_id=user.id AND contact.connection>0" +
					" ORDER BY lower (user.last_name), lower (user.first_name)", user_id);
			
			Cursor c = dbUtil.select(sql);
			
			while(c.moveToNext()) {
				String key = c.getString(c.getColumnIndex("last_name"));
				
				if(key == null || key.length() <= 0)
					continue;
				
				key = key.substring(0, 1).toUpperCase();
				
				List<Contact> contactList = map.get(key);
				if(contactList == null) {
					contactList = new ArrayList<Contact>();
					map.put(key, contactList);
				}
				
				Contact contact = new Contact();
				setContactMapping(c, contact);
				contactList.add(contact);
			}
			
			c.close();
		}
		
		// Find contacts others have made for the user
		if(dbUtil != null && dbUtil.getDb() != null) {
			// In this pass the joined user is the other person, and the favourites join is keyed
			// on contact.user_id, which here is also that other person.
			String sql = String.format("SELECT attendee.id, contact.id as asContactId, contact.*," +
					" user.*, favorite_people.interests FROM" +
					" contact, user LEFT JOIN attendee ON user.id=attendee.user_id" +
					" LEFT JOIN favorite_people ON favorite_people.user_id=contact.user_id" +
					" AND favorite_people.favorite_user_id=user.id" +
					" WHERE contact.contact_user_id=%d AND contact.user_id=user.id AND contact.contact_user_id!=contact.user_id AND contact.connection>0" +
					" ORDER BY lower (user.last_name), lower (user.first_name)", user_id);
			
			Cursor c = dbUtil.select(sql);
			
			while(c.moveToNext()) {
				String key = c.getString(c.getColumnIndex("last_name"));
				
				if(key == null || key.length() <= 0)
					continue;
				
				key = key.substring(0, 1).toUpperCase();
				
				List<Contact> contactList = map.get(key);
				if(contactList == null) {
					contactList = new ArrayList<Contact>();
					map.put(key, contactList);
				}
				
				Contact contact = new Contact();
				setContactMapping(c, contact);
				contact.setOpposite(true);
				contactList.add(contact);
			}
			
			c.close();
		}
		
		return map;
	}
	
	/**
	 * One contact by contact id. opposite picks which side of the contact row is joined to user:
	 * the creator when true, the contact person when false.
	 */
	public static Contact loadContactById(int contactId, boolean opposite) {
		Contact contact = null;
		if (dbUtil == null || dbUtil.getDb() == null) {
			return contact;
		}
		
		String sql = String.format("SELECT attendee.id, contact.id as asContactId, contact.*," +
				" user.*, favorite_people.interests FROM" +
				" contact, user LEFT JOIN attendee ON user.id=attendee.user_id" +
				" LEFT JOIN favorite_people ON favorite_people.user_id=contact.user_id" +
				" AND favorite_people.favorite_user_id=user.id" +
				" WHERE contact.id=%d AND contact.connection>0" + 
				(opposite ? " AND contact.user_id=user.id " : " AND contact.contact_user_id=user.id ") +
				"", contactId);
		Cursor c = dbUtil.select(sql);
		
		if(c.moveToNext()) {
			contact = new Contact();
			setContactMapping(c, contact);
		}
		c.close();
		
		return contact;
	}
	
	/**
	 * True when a connected contact row exists in either direction between the two users.
	 */
	public static Boolean attendeeIsAContact(int user_id, int contact_user_id) {
		if (dbUtil == null || dbUtil.getDb() == null) {
			return false;
		}

		String sql = String.format("SELECT * FROM contact" +
				" WHERE connection>0 AND ((user_id=%d AND contact_user_id=%d) OR (user_id=%d AND contact_user_id=%d))", user_id,contact_user_id,contact_user_id,user_id); 
		Cursor c = dbUtil.select(sql);
			
		while(c.moveToNext()) {
			c.close();
			return true;
		}
		
		c.close();
		
		return false;
	}

	
	/**
	 * attendee.id is read at position 0, which works because every contact query selects it first.
	 * id and userId both come from contact_user_id, and the contact row's own id arrives as
	 * asContactId.
	 */
	private static void setContactMapping(Cursor cur, Contact uc) { 
		setUserCommon(cur, uc);
		uc.setId(cur.getInt(cur.getColumnIndex("contact_user_id")));
		uc.setUserId(cur.getInt(cur.getColumnIndex("contact_user_id")));
		uc.setAttendeeId(cur.getInt(0));
		uc.setContactId(cur.getInt(cur.getColumnIndex("asContactId")));
		uc.setConnection(cur.getInt(cur.getColumnIndex("connection")));
		uc.setInterests(cur.getInt(cur.getColumnIndex("interests")));

	}
	
	/**
	 * Loads one connection request with the other party's profile. An incoming request joins the
	 * sender and an outgoing one the recipient. Favourites are taken for the local side of the
	 * request.
	 */
	public static ConnRequest loadConnectionRequestById(int connRequestId, boolean incoming) {
		ConnRequest connRequest = null;
		if (dbUtil == null || dbUtil.getDb() == null) {
			return connRequest;
		}
		
		String sql = (incoming?String.format("SELECT conn_request.id, conn_request.*, user.*," +
				" favorite_people.interests FROM" +
				" conn_request, user LEFT JOIN favorite_people ON favorite_people.user_id=conn_request.to_user_id" +
				" AND favorite_people.favorite_user_id=user.id" +
				" WHERE conn_request.id=%d AND conn_request.from_user_id=user.id", connRequestId):String.format("SELECT conn_request.id, conn_request.*, user.*," +
						" favorite_people.interests FROM" +
						" conn_request, user LEFT JOIN favorite_people ON favorite_people.user_id=conn_request.from_user_id" +
						" AND favorite_people.favorite_user_id=user.id" +
						" WHERE conn_request.id=%d AND conn_request.to_user_id=user.id", connRequestId));
		Cursor c = dbUtil.select(sql);
		
		if(c.moveToNext()) {
			connRequest = new ConnRequest();
			setConnRequestMapping(c, connRequest, incoming);
		}
		c.close();
		
		return connRequest;
	}
	
	/**
	 * Pending incoming requests, where both accept_time and decline_time are empty strings, each
	 * joined with the sender's profile.
	 */
	public static List<ConnRequest> loadConnectionRequestsForUser(int toUserId) {
		List<ConnRequest> list = new ArrayList<ConnRequest>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}
		
		String sql = String.format("SELECT conn_request.id, conn_request.*, user.*," +
				" favorite_people.interests FROM" +
				" conn_request, user LEFT JOIN favorite_people ON favorite_people.user_id=%d" +
				" AND favorite_people.favorite_user_id=user.id" +
				" WHERE conn_request.to_user_id=%d AND conn_request.from_user_id=user.id AND conn_request.accept_time=''" +
				" AND conn_request.decline_time = ''", toUserId, toUserId);
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			ConnRequest connRequest = new ConnRequest();
			setConnRequestMapping(c, connRequest, true);
			
			list.add(connRequest);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * Outgoing requests not yet accepted. decline_time is not tested here, so a declined request
	 * still appears.
	 */
	public static List<ConnRequest> loadConnectionRequestsFromUser(int fromUserId) {
		List<ConnRequest> list = new ArrayList<ConnRequest>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}
		
		String sql = String.format("SELECT conn_request.id, conn_request.*, user.*," +
				" favorite_people.interests FROM" +
				" conn_request, user LEFT JOIN favorite_people ON favorite_people.user_id=%d" +
				" AND favorite_people.favorite_user_id=user.id" +
				" WHERE conn_request.from_user_id=%d AND conn_request.to_user_id=user.id AND conn_request.accept_time=''", fromUserId, fromUserId);
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			ConnRequest connRequest = new ConnRequest();
			setConnRequestMapping(c, connRequest, false);
			
			list.add(connRequest);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * First pending request from a sender to the signed-in user, whose id is read from
	 * BaseActivity.user. Returns null when there is none.
	 */
	public static ConnRequest loadConnectionRequestFromUser(int fromUserId) {		
		if (dbUtil == null || dbUtil.getDb() == null) {
			return null;
		}

		String sql = String.format("SELECT conn_request.id, conn_request.*, user.*," +
				" favorite_people.interests FROM" +
				" conn_request LEFT JOIN user ON user.id = conn_request.from_user_id" +
				" LEFT JOIN favorite_people ON favorite_people.favorite_user_id = conn_request.from_user_id" +
				" WHERE conn_request.from_user_id =%d AND conn_request.to_user_id=%d AND conn_request.accept_time=''" +
				" AND conn_request.decline_time = ''", fromUserId, BaseActivity.user.getId());
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			ConnRequest connRequest = new ConnRequest();
			// Mapped as incoming, so the id is the sender's user id.
			setConnRequestMapping(c, connRequest, true);
			// The loop body returns on its first pass, so the cursor is closed here before
			// returning.
			c.close();
			
			return connRequest;
		}
		c.close();
		
		return null;
	}
	
	/**
	 * First unaccepted request from the signed-in user to a recipient, mapped as outgoing so its
	 * id is the recipient.
	 */
	public static ConnRequest loadConnectionRequestToUser(int toUserId) {
		if (dbUtil == null || dbUtil.getDb() == null) {
			return null;
		}
		
		String sql = String.format("SELECT conn_request.id, conn_request.*, user.*," +
				" favorite_people.interests FROM" +
				" conn_request LEFT JOIN user ON user.id = conn_request.to_user_id" +
				" LEFT JOIN favorite_people ON favorite_people.favorite_user_id = conn_request.to_user_id" +
				" WHERE conn_request.to_user_id = %d AND conn_request.from_user_id=%d AND conn_request.accept_time=''", toUserId, BaseActivity.user.getId());
		Cursor c = dbUtil.select(sql);
		
		while(c.moveToNext()) {
			ConnRequest connRequest = new ConnRequest();
			setConnRequestMapping(c, connRequest, false);
			c.close();
			
			return connRequest;
		}
		c.close();
		
		return null;
	}

	
	/**
	 * Column 0 is conn_request.id, because each request query selects it first. The model's id is
	 * the other party: the sender for incoming requests and the recipient for outgoing ones.
	 */
	private static void setConnRequestMapping(Cursor cur, ConnRequest cr, boolean incoming) {
		setUserCommon(cur, cr);
		cr.setConnRequestId(cur.getInt(0));
		if(incoming) {
			cr.setId(cur.getInt(cur.getColumnIndex("from_user_id")));
		} else {
			cr.setId(cur.getInt(cur.getColumnIndex("to_user_id")));
		}
		
		cr.setFromUserId(cur.getInt(cur.getColumnIndex("from_user_id")));
		cr.setToUserId(cur.getInt(cur.getColumnIndex("to_user_id")));
		cr.setPersonalMsg(cur.getString(cur.getColumnIndex("personal_msg")));
		
		// request_time is parsed twice: once into a Date and once into a local-time string by
		// TimeUtil.
		cr.setRequestTimeDate(TimeUtil.getDate(cur.getString(cur.getColumnIndex("request_time"))));
		cr.setRequestTime(TimeUtil.getLocalDateFromUTCString(cur.getString(cur.getColumnIndex("request_time"))));
		cr.setInterests(cur.getInt(cur.getColumnIndex("interests")));
	}

	/**
	 * REPLACE INTO inserts the row, or replaces an existing one that matches a uniqueness
	 * constraint, so one statement covers both cases. The helper is used without a null check.
	 */
	public static void saveSyncTimestamp(Timestamp timestamp) {
		Object[] params = new Object[3];
		params[0] = timestamp.getData();
		params[1] = timestamp.getSyncTime();
		params[2] = timestamp.getId();
		dbUtil.execSQL("REPLACE INTO timestamp (data, sync_time, id)" +
					" VALUES(?, ?, ?)", params);
	}

	public static void saveChatSyncTimestampWithData(ChatGroupTimestamp timestamp) {
		// if already exists - update otherwise insert
		String data = timestamp.getData();
		// escape quotes for the SQL string literal
		String sql = String.format("SELECT * FROM chatgroup_timestamp WHERE data='%s'", data == null ? null : data.replace("'", "''"));
		// The existence check uses a quote-doubled literal, while the update and insert below pass
		// the raw data value through ContentValues and selection arguments.
		if (Configuration.existRecord(sql)) {
			// update and exit
			ContentValues cv = new ContentValues(1);
			cv.put("sync_time", timestamp.getSyncTime());
			Configuration.getDBUtil().update("chatgroup_timestamp",cv,"data=?",new String[] {timestamp.getData()});
		} else {
			// insert
			ContentValues cv = new ContentValues(4);
			cv.put("chat_group_id", timestamp.getGroupId());
			cv.put("user_id", timestamp.getUserId());
			cv.put("data", timestamp.getData());
			cv.put("sync_time", timestamp.getSyncTime());		
			Configuration.getDBUtil().insert("chatgroup_timestamp", cv);		
		}
	}

	/**
	 * sync_time of the timestamp row with this id, or null when it is missing or there is no
	 * database.
	 */
	public static String findTimestampForDataWithId(int id) {
		String syncTime = null;
		if (dbUtil == null || dbUtil.getDb() == null) {
			return syncTime;
		}			
		Cursor c = dbUtil.select("SELECT * FROM timestamp WHERE id=" + id);
		if(c.moveToNext()) {
			syncTime = c.getString(c.getColumnIndex("sync_time"));
		}
		c.close();
		return syncTime;
	}

	/**
	 * sync_time stored for a chat data key, or null.
	 */
	public static String findChatTimestampForData(String data) {
		String syncTime = null;
		if (dbUtil == null || dbUtil.getDb() == null) {
			return syncTime;
		}			
		// escape quotes for the SQL string literal
		Cursor c = dbUtil.select("SELECT * FROM chatgroup_timestamp WHERE data='" + (data == null ? null : data.replace("'", "''")) + "'");
		if(c.moveToNext()) {
			syncTime = c.getString(c.getColumnIndex("sync_time"));
		}
		c.close();
		return syncTime;
	}
	

	/**
	 * All announcements, unread status 0 before read status 1, newest update first within each.
	 */
	public static List<Announcement> loadAnnouncements() {
		List<Announcement> list = new ArrayList<Announcement>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}

		String sql = String.format("SELECT * FROM announcement ORDER BY status ASC, update_time DESC");
		Cursor c = dbUtil.select(sql);

		while(c.moveToNext()) {
			Announcement a = new Announcement();
			setAnnouncementMapping(c, a);

			list.add(a);
		}
		c.close();

		return list;
	}

	/**
	 * Only unread announcements, newest first.
	 */
	public static List<Announcement> loadNewAnnouncements() {
		List<Announcement> list = new ArrayList<Announcement>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}

		String sql = String.format("SELECT * FROM announcement where status = 0 ORDER BY status ASC, update_time DESC");
		Cursor c = dbUtil.select(sql);

		while(c.moveToNext()) {
			Announcement a = new Announcement();
			setAnnouncementMapping(c, a);

			list.add(a);
		}
		c.close();

		return list;
	}
	
	
	
	// Announcement
	public static void markAnnouncementRead(int id) {
		// define the sql
		String sql = "UPDATE announcement set status=1  WHERE id=" + id;
		// Sets status 1, so loadNewAnnouncements no longer lists the announcement. Only the helper
		// is checked, not getDb().
		if (dbUtil == null) return;
		dbUtil.execSQL(sql, new Object[0]);
	}

	/**
	 * Copies announcement fields, keeping update_time as the stored string.
	 */
	private static void setAnnouncementMapping(Cursor cursor, Announcement announcement) {
		announcement.setId(cursor.getInt(cursor.getColumnIndex("id")));
		announcement.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
		announcement.setBody(cursor.getString(cursor.getColumnIndex("body")));
		announcement.setType(cursor.getInt(cursor.getColumnIndex("type")));
		announcement.setObjectId(cursor.getInt(cursor.getColumnIndex("object_id")));
		announcement.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
		announcement.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
	}
	
	
	// FloorMap
	public static List<FloorMap> loadFloorMaps() {
		
		// Floor maps by name, preceded by a synthetic entry with id -1 that is added even when the
		// database is closed.
		List<FloorMap> floorMapsList = new ArrayList<FloorMap>();
		
		// Add google map to the list
		FloorMap googleMap = new FloorMap();
		googleMap.setId(-1);
		googleMap.setName("Google Map");
		floorMapsList.add(googleMap);
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT * FROM floormap ORDER BY name");
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				FloorMap floorMap = new FloorMap();
				
				setFloorMapMapping(rs, floorMap);

				floorMapsList.add(floorMap);
			}
			
			rs.close();
		}
		
		return floorMapsList;
	}
	
	/**
	 * The map_address column goes into the model's address field.
	 */
	private static void setFloorMapMapping(Cursor cursor, FloorMap floorMap) {
		floorMap.setId(cursor.getInt(cursor.getColumnIndex("id")));
		floorMap.setName(cursor.getString(cursor.getColumnIndex("name")));
		floorMap.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
		floorMap.setAddress(cursor.getString(cursor.getColumnIndex("map_address")));
	}
	
	public static FloorMap findFloormapById(int id) {
		FloorMap floorMap = null;
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = "SELECT * FROM floormap WHERE id=" + id;
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				floorMap = new FloorMap();
				
				setFloorMapMapping(rs, floorMap);
				
				rs.close();
			}
			
			rs.close();
		}
		
		return floorMap;
	}
	
	/**
	 * Returns the address of the floor map a location belongs to. Location id 0 returns null
	 * without querying.
	 */
	public static String findMapAddressByLocationId(int locationId) {
		if (locationId == 0)
			return null;
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = "select * from floormap, location where floormap.id = location.floormap_id and location.id=" + locationId;
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				FloorMap floorMap = new FloorMap();
				
				setFloorMapMapping(rs, floorMap);
				
				rs.close();
				
				return floorMap.getAddress();
			}
			
			rs.close();
		}
		
		return null;
	}

	
	// CategoryType
	public static List<CategoryType> loadCategoryTypes(Context context, int target) {
		
		// Category types for a target, by weight and name. For target 1, a synthetic entry with id
		// -1 labelled with the tracks label is placed first.
		List<CategoryType> categoryTypeList = new ArrayList<CategoryType>();
		
		// Add a default category to the category type list				
		CategoryType defaultCatType = new CategoryType();
		
		
		if (target == 1) { // Add all tracks category type to the list for session
		
			defaultCatType.setId(-1);
			defaultCatType.setName(BaseActivity.getTracksLabel(context));
			categoryTypeList.add(defaultCatType);
		}
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT * FROM category_type WHERE target=" + target + " ORDER BY weight, name");
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				CategoryType categoryType = new CategoryType();
				
				categoryTypeMapping(rs, categoryType);

				categoryTypeList.add(categoryType);
			}
			
			rs.close();
		}
		
		return categoryTypeList;
	}
	
	/**
	 * Copies id, name, value, target and weight.
	 */
	private static void categoryTypeMapping(Cursor rs, CategoryType categoryType) {
		categoryType.setId(rs.getInt(rs.getColumnIndex("id")));
		categoryType.setName(rs.getString(rs.getColumnIndex("name")));
		categoryType.setValue(rs.getInt(rs.getColumnIndex("value")));
		categoryType.setTarget(rs.getInt(rs.getColumnIndex("target")));
		categoryType.setWeight(rs.getInt(rs.getColumnIndex("weight")));
	}
	
	
	// Groups
	public static Group loadGroupById(int groupId) {
		
		// init group
		Group group = null;
		
		// With an open database a Group object is returned even when no row matches, left with
		// default values. Null is returned only when the database is missing.
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT lower(name) as lower_name, * FROM groups where id=" + groupId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			group = new Group();
			
			if (rs.moveToNext()) {
				groupMapping(rs, group);
			}
			
			rs.close();
		}
		
		return group;
	}
	
	/**
	 * Type 2 lists visible groups of type 2. Type -1 lists visible groups that are type 2 or have
	 * the signed-in user as a member. Any other value lists every group. lower_name sets the sort
	 * order.
	 */
	public static List<Group> loadGroups(int type) {
		List<Group> groups = new ArrayList<Group>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = null;
			
			if (type == 2) {
				sql = String.format("SELECT lower(name) as lower_name, * FROM groups WHERE (type=%d AND visibility=1) order by lower_name", 2);
			}
			else if (type == -1) {
				// DISTINCT is needed because the LEFT JOIN yields one row per member.
				sql = String.format("SELECT DISTINCT lower(name) as lower_name, `groups`.* FROM `groups` LEFT JOIN group_member ON group_member.group_id = `groups`.id WHERE (`groups`.type=2 OR group_member.member_user_id=%d) AND `groups`.visibility = 1 ORDER BY lower_name", BaseActivity.user.getId());
			}
			else {
				sql = String.format("SELECT lower(name) as lower_name, * FROM groups order by lower_name");
			}
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				Group group = new Group();
				
				groupMapping(rs, group);
				
				groups.add(group);
			}
			
			rs.close();
		}
		
		return groups;
	}
	
	/**
	 * Groups with a non-null last_msg_time, newest message first. resetChatGroupsLastMsgTime
	 * writes 0, not null, so reset groups stay in this list.
	 */
	public static List<Group> loadChatGroups() {
		List<Group> chatGroupList = new ArrayList<Group>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT lower(name) as lower_name, * FROM groups WHERE last_msg_time IS NOT NULL ORDER BY last_msg_time DESC");
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				Group group = new Group();
				
				groupMapping(rs, group);
				
				chatGroupList.add(group);
			}
			
			rs.close();
		}
		
		return chatGroupList;
	}
	
	/**
	 * Chat group by id, or null.
	 */
	public static Group loadChatGroup(int groupId) {
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT lower(name) as lower_name, * FROM groups WHERE id=%d", groupId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				Group group = new Group();
				
				groupMapping(rs, group);
				
				rs.close();
				
				return group;
			}
			
			rs.close();
		}
		
		return null;
	}
	
	/**
	 * Finds the group whose message board holds the message, joined through msgboard_id.
	 */
	public static Group loadChatGroupByMessageId(int msgId) {
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT g.* FROM 'groups' g INNER JOIN msg m on m.msgboard_id = g.msgboard_id WHERE m.id=%d", msgId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				Group group = new Group();
				
				groupMapping(rs, group);
				
				rs.close();
				
				return group;
			}
			
			rs.close();
		}
		
		return null;
	}
	
	/*
	 * Check to see if the user is a member of the group.
	 */
	public static GroupMember userIsMemberOfGroup(int userId, int groupId) {
		// Returns the membership row, or null when the user is not in the group or the database is
		// closed.
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT * FROM `group_member` WHERE group_id=%d AND member_user_id=%d", groupId, userId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				GroupMember groupMember = new GroupMember();
				
				groupMemberMapping(rs, groupMember);
				
				rs.close();
				
				return groupMember;
			}
			
			rs.close();
		}
		
		return null;
	}
	
	/**
	 * Sets last_msg_time to 0 on every group; a null where clause and null arguments make the
	 * update cover all rows.
	 */
	public static void resetChatGroupsLastMsgTime() {
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			ContentValues cValues = new ContentValues(1);
			cValues.put("last_msg_time", 0);
			
			dbUtil.update("groups", cValues, null, null);
		}
	}
	
	/**
	 * Copies a group row. last_msg_time is in seconds and is multiplied by 1000l as a long, so
	 * 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow. Date.toString formats the
	 * result in the device's default time zone.
	 */
	private static void groupMapping(Cursor rs, Group group) {
		group.setId(rs.getInt(rs.getColumnIndex("id")));
		group.setOwnerUserId(rs.getInt(rs.getColumnIndex("owner_user_id")));
		group.setType(rs.getInt(rs.getColumnIndex("type")));
		group.setName(rs.getString(rs.getColumnIndex("name")));
		group.setUserId(rs.getInt(rs.getColumnIndex("user_id")));
		group.setDescription(rs.getString(rs.getColumnIndex("description")));
		group.setVisibility(rs.getInt(rs.getColumnIndex("visibility")));
		group.setEnrollmentPolicy(rs.getInt(rs.getColumnIndex("enrollment_policy")));
		group.setMsgboardId(rs.getInt(rs.getColumnIndex("msgboard_id")));
		group.setLastMsgTimeSecs(rs.getInt(rs.getColumnIndex("last_msg_time")));
		Date date = new Date();
		date.setTime(group.getLastMsgTimeSecs() * 1000l);
		group.setLastMsgTime(date.toString());
		group.setNewMsgs(rs.getInt(rs.getColumnIndex("new_msgs")));
		group.setSince(rs.getString(rs.getColumnIndex("sync_time")));
		group.setStatus(rs.getInt(rs.getColumnIndex("status")));
	}
	
	// Badges
	public static List<Badges> loadBadges(Context context) {
		
		// Badge menu entries are toc rows of the badge type whose object_id is 1 or 2, by weight
		// and then id.
		List<Badges> badgesList = new ArrayList<Badges>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT * FROM toc  where type=%d AND (object_id=%d OR object_id=%d) ORDER BY weight, id", Constants.TOC_TYPE_FOR_BADGES, 1, 2);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				Badges badges = new Badges();
				// set the mapping between cursor and badges object
				badgesMapping(rs, badges);
				badgesList.add(badges);
			}
			
			rs.close();
			
		}
		
		return badgesList;
	}
	
	private static void badgesMapping(Cursor rs, Badges badges) {
		// Rows of any other type would leave the Badges object with default values, but the badge
		// query already selects only that type.
		if (rs.getInt(rs.getColumnIndex("type")) == Constants.TOC_TYPE_FOR_BADGES) {                // map only rows of type 7
            badges.setId(rs.getInt(rs.getColumnIndex("id")));
            badges.setDname(rs.getString(rs.getColumnIndex("title")));
            badges.setSname(rs.getString(rs.getColumnIndex("description")));
            badges.setWeight(rs.getInt(rs.getColumnIndex("weight")));
            badges.setIcon(rs.getString(rs.getColumnIndex("icon")));
            badges.setIconFilePath(rs.getString(rs.getColumnIndex("icon_file_path")));
        }
	}
	
	
	// Track Types
	public static List<TrackType> loadTrackTypes() {
		
		// Only track types used by at least one track, by weight and name.
		List<TrackType> trackTypeList = new ArrayList<TrackType>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT DISTINCT track_type.* FROM track_type INNER JOIN track ON track.track_type_id = track_type.id ORDER BY track_type.weight, track_type.name");
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				TrackType trackType = new TrackType();
				
				trackTypeMapping(rs, trackType);
				
				trackTypeList.add(trackType);
			}
			
			rs.close();
		}
		
		return trackTypeList;
	}
	
	private static void trackTypeMapping(Cursor rs, TrackType trackType) {
		trackType.setId(rs.getInt(rs.getColumnIndex("id")));
		trackType.setName(rs.getString(rs.getColumnIndex("name")));
		trackType.setWeight(rs.getInt(rs.getColumnIndex("weight")));
	}
	
	
	// Locations
	private static void setLocationMapping(Cursor rs, Location location) {
		// Copies a location with its floor map id and its x, y, width and height.
		location.setId(rs.getInt(rs.getColumnIndex("id")));
		location.setLocName(rs.getString(rs.getColumnIndex("loc_name")));
		location.setFloormapId(rs.getInt(rs.getColumnIndex("floormap_id")));
		location.setX(rs.getInt(rs.getColumnIndex("x")));
		location.setY(rs.getInt(rs.getColumnIndex("y")));
		location.setWidth(rs.getInt(rs.getColumnIndex("width")));
		location.setHeight(rs.getInt(rs.getColumnIndex("height")));
	}
	
	/**
	 * Location by id, or null.
	 */
	public static Location findLocationById(int locId) {
		Location location = null;
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = "SELECT * FROM location WHERE id=" + locId;
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				location = new Location();
				
				setLocationMapping(rs, location);
			}
			
			rs.close();
		}
		
		return location;
	}
	
	
	// Talk
	private static void setTalkMapping(Cursor rs, Talk talk) {
		// name is the joined function name, so the cursor must come from a query that selects
		// function.name.
		talk.setId(rs.getInt(rs.getColumnIndex("id")));
		talk.setUserId(rs.getInt(rs.getColumnIndex("user_id")));
		talk.setSessionId(rs.getInt(rs.getColumnIndex("session_id")));
		talk.setPresentationId(rs.getInt(rs.getColumnIndex("presentation_id")));
		talk.setFunctions(rs.getInt(rs.getColumnIndex("functions")));
		talk.setFunctionName(rs.getString(rs.getColumnIndex("name")));
	}
	
	/**
	 * First talk of a user in a session, by sequence, that has a type-2 function whose mask shares
	 * a bit with talk.functions. Functions 5 and mask 4 match, because 5&4 is 4.
	 */
	public static Talk findTalkWithFunction(int userId, int sessionId) {
		Talk talk = null;
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT DISTINCT talk.*, function.name FROM talk, function WHERE talk.user_id=%d AND talk.session_id=%d AND function.type=2 AND talk.functions&function.mask>0 ORDER BY talk.sequence", userId, sessionId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				talk = new Talk();
				
				setTalkMapping(rs, talk);
			}
			
			rs.close();
		}
		
		return talk;
	}
	
	/**
	 * First talk for a session and presentation by sequence, or null.
	 */
	public static Talk findTalkBySessionPresentation(int sessionId, int presentationId) {
		Talk talk = null;
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT DISTINCT talk.* FROM talk WHERE talk.presentation_id=%d AND talk.session_id=%d ORDER BY talk.sequence", presentationId, sessionId);

			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			if (rs.moveToNext()) {
				talk = new Talk();
				
				setTalkMapping(rs, talk);
			}
			
			rs.close();
		}

		return talk;
	}
	
	
	// Presentations
	private static void presentationMapping(Cursor rs, Presentation presentation) {
		// Maps presentation rows from queries with different column sets. The session name and
		// interests are read in try blocks and fall back to null and 0 when they are absent.
		presentation.setId(rs.getInt(rs.getColumnIndex("id")));
		presentation.setSpId(rs.getInt(rs.getColumnIndex("spid")));
		presentation.setSubject(rs.getString(rs.getColumnIndex("subject")));
		presentation.setSummary(rs.getString(rs.getColumnIndex("summary")));
		presentation.setSessionId(rs.getInt(rs.getColumnIndex("session_id")));
		try {
			presentation.setSessionName(rs.getString(rs.getColumnIndex("name")));
		}
		catch(Exception exc) {
			presentation.setSessionName(null);
		}
		presentation.setAttachmentlistId(rs.getInt(rs.getColumnIndex("attachmentlist_id")));
		presentation.setShow(rs.getInt(rs.getColumnIndex("show")));
		presentation.setSlidesAvail(rs.getInt(rs.getColumnIndex("slides_avail")));
		presentation.setTimestamp(rs.getInt(rs.getColumnIndex("timestamp")));
		presentation.setPfromRtime(rs.getInt(rs.getColumnIndex("pfrom_rtime")));
		presentation.setPtoRtime(rs.getInt(rs.getColumnIndex("pto_rtime")));
		presentation.setMsgboardId(rs.getInt(rs.getColumnIndex("msgboard_id")));
		try {
			presentation.setInterests(rs.getInt(rs.getColumnIndex("interests")));
		}
		catch(Exception exc) {
			presentation.setInterests(0);
		}
	}
	
	public static List<Presentation> loadPresentationsBySessionId(int sessionId) {
		// define the sql
		String sql = String.format("SELECT DISTINCT p.*, s.name, interests FROM presentation p, talk, session s LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=s.id AND favorite_session.presentation_id = p.id WHERE talk.session_id=%d AND talk.presentation_id=p.id AND p.session_id = talk.session_id AND p.subject IS NOT NULL AND p.subject!='' AND p.session_id = s.id ORDER BY p.pfrom_rtime, p.pto_rtime, talk.sequence", BaseActivity.user.getId(), sessionId);
		
		// Presentations of a session with a non-empty subject, in presentation time and then talk
		// order, with favourites for the signed-in user from BaseActivity.
		return loadPresentationsBySQL(sql);
	}
	
	public static List<Presentation> loadPresentationsBySQL(String sql) {
		// init presentations
		List<Presentation> presentations = new ArrayList<Presentation>();
		
		// Runs the given SQL and maps each row. Empty with no database.
		if (dbUtil != null && dbUtil.getDb() != null) {
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				// create presentation
				Presentation presentation = new Presentation();
				
				presentationMapping(rs, presentation);
				
				presentations.add(presentation);
			}
			
			rs.close();
		}
		
		return presentations;
	}
	
	public static List<Presentation> loadDownloadedPresentations(String orderField, String searchQuery) {
		// init presentations
		List<Presentation> presentations = new ArrayList<Presentation>();
		
		// Presentations whose timestamp is above 0, which saveSlidesTimestamp sets when slides are
		// stored. The optional search doubles quotes and matches subject, session name and
		// summary. orderField goes into ORDER BY as given; the default is the subject.
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			String condition = "";
			if (searchQuery != null && searchQuery.length() > 0) {
				// quotes are doubled so the text stays inside the SQL string literal
				searchQuery = "%" + searchQuery.replace("'", "''") + "%";
				condition = String.format("AND (p.subject LIKE '%s' OR s.name LIKE '%s' OR p.summary LIKE '%s')", searchQuery, searchQuery, searchQuery);
			}
			
			// define the sql
			String sql = null;
			if (orderField != null && orderField.length() > 0)
				sql = String.format("SELECT DISTINCT p.*, s.name FROM presentation p, session s WHERE p.session_id = s.id AND p.timestamp>0 %s COLLATE NOCASE ORDER BY %s", condition, orderField);
			else
				sql = String.format("SELECT DISTINCT p.*, s.name FROM presentation p, session s WHERE p.session_id = s.id AND p.timestamp>0 %s COLLATE NOCASE ORDER BY p.subject", condition);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			while (rs.moveToNext()) {
				// create presentation
				Presentation presentation = new Presentation();
				
				presentationMapping(rs, presentation);
				
				presentations.add(presentation);
			}
			
			rs.close();
		}
		
		return presentations;
	}
	
	public static List<Presentation> loadAllDownloadablePresentations(String orderField, String searchQuery) {
		// define the sql
		String condition = "";
		// Presentations that are shown, have a subject and an attachment list, and have at least
		// one talk. Search and ordering work as in loadDownloadedPresentations.
		if (searchQuery != null && searchQuery.length() > 0) {
			// quotes are doubled so the text stays inside the SQL string literal
			searchQuery = "%" + searchQuery.replace("'", "''") + "%";
			condition = String.format("AND (p.subject LIKE '%s' OR s.name LIKE '%s' OR p.summary LIKE '%s')", searchQuery, searchQuery, searchQuery);
		}
		
		String sql = null;
		if (orderField != null && orderField.length() > 0)
			sql = String.format("SELECT DISTINCT p.*, s.name FROM presentation p, talk, session s WHERE talk.presentation_id=p.id AND p.subject IS NOT NULL AND p.subject!='' AND p.session_id = s.id AND p.attachmentlist_id > 0 AND p.show = 1 %s COLLATE NOCASE ORDER BY %s", condition, orderField);
		else
			sql = String.format("SELECT DISTINCT p.*, s.name FROM presentation p, talk, session s WHERE talk.presentation_id=p.id AND p.subject IS NOT NULL AND p.subject!='' AND p.session_id = s.id AND p.attachmentlist_id > 0 AND p.show = 1 %s COLLATE NOCASE ORDER BY p.subject", condition);
		
		return loadPresentationsBySQL(sql);
	}
	
	
	// SurveyIndicatorChoice
	private static void surveyIndicatorChoiceMapping(Cursor rs, SurveyIndicatorChoice surveyIndicatorChoice) {
		// Copies a survey choice: indicator id, label, score, mask and weight.
		surveyIndicatorChoice.setId(rs.getInt(rs.getColumnIndex("id")));
		surveyIndicatorChoice.setIndicatorId(rs.getInt(rs.getColumnIndex("indicator_id")));
		surveyIndicatorChoice.setLabel(rs.getString(rs.getColumnIndex("label")));
		surveyIndicatorChoice.setScore(rs.getInt(rs.getColumnIndex("score")));
		surveyIndicatorChoice.setMask(rs.getInt(rs.getColumnIndex("mask")));
		surveyIndicatorChoice.setWeight(rs.getInt(rs.getColumnIndex("weight")));
	}
	

    /**
     * Choices of one indicator, by weight. Empty with no database.
     */
    public static List<SurveyIndicatorChoice> loadSurveyIndicatorChoices(int indicatorId) {
        List<SurveyIndicatorChoice> surveyIndicatorChoices = new ArrayList<SurveyIndicatorChoice>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT * FROM survey_indicator_choice WHERE indicator_id=%d ORDER BY weight", indicatorId);
            Cursor cursor = Configuration.dbUtil.select(query);
            SurveyIndicatorChoice surveyIndicatorChoice;
            while (cursor.moveToNext()) {
                surveyIndicatorChoice = new SurveyIndicatorChoice();
                surveyIndicatorChoiceMapping(cursor, surveyIndicatorChoice);
                surveyIndicatorChoices.add(surveyIndicatorChoice);
            }
            cursor.close();
        }

        return surveyIndicatorChoices;
    }

    /**
     * Tags info desks with section 101.
     */
    private static void infodeskMapping(Cursor cursor, InfoDesk infoDesk) {
        infoDesk.setId(cursor.getInt(cursor.getColumnIndex("id")));
        infoDesk.setName(cursor.getString(cursor.getColumnIndex("name")));
        infoDesk.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        infoDesk.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        infoDesk.setBmSection(101);
    }

    /**
     * All info desks by weight.
     */
    public static List<InfoDesk> loadInfodesks() {
        List<InfoDesk> infoDesks = new ArrayList<InfoDesk>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT * FROM infodesk ORDER BY weight");
            Cursor cursor = Configuration.dbUtil.select(query);
            InfoDesk infoDesk;
            while (cursor.moveToNext()) {
                infoDesk = new InfoDesk();
                infodeskMapping(cursor, infoDesk);
                infoDesks.add(infoDesk);
            }
            cursor.close();
        }

        return infoDesks;
    }

    private static void infoQnaMapping(Cursor cursor, InfoQna infoQna) {
        infoQna.setId(cursor.getInt(cursor.getColumnIndex("id")));
        infoQna.setInfodeskId(cursor.getInt(cursor.getColumnIndex("infodesk_id")));
        infoQna.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
        infoQna.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
        infoQna.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        infoQna.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
    }

    /**
     * Questions and answers of one info desk, by weight.
     */
    public static List<InfoQna> loadInfoQnas(int infodeskId) {
        List<InfoQna> infoQnas = new ArrayList<InfoQna>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT * FROM info_qna WHERE infodesk_id=%d ORDER BY weight", infodeskId);
            Cursor cursor = Configuration.dbUtil.select(query);
            InfoQna infoQna;
            while (cursor.moveToNext()) {
                infoQna = new InfoQna();
                infoQnaMapping(cursor, infoQna);
                infoQnas.add(infoQna);
            }
            cursor.close();
        }

        return infoQnas;
    }

    /**
     * Reuses groupMapping, then adds the photo of the user joined on groups.user_id.
     */
    private static void chatConversationMapping(Cursor cursor, ChatConversation chatConversation) {
        groupMapping(cursor,chatConversation);
        chatConversation.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
    }

    /**
     * Groups with status 1 and a last message time above 0, newest first, each with the joined
     * user's photo.
     */
    public static List<ChatConversation> loadChatConversations(int userId) {
        List<ChatConversation> chatConversations = new ArrayList<ChatConversation>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("select groups.*, user.photo from groups " +
                    "LEFT JOIN user on groups.user_id = user.id " +
                    "WHERE groups.status = 1 AND groups.last_msg_time > 0 ORDER BY groups.last_msg_time DESC");
            Cursor cursor = Configuration.dbUtil.select(query);
            ChatConversation chatConversation;
            while (cursor.moveToNext()) {
                chatConversation = new ChatConversation();
                chatConversationMapping(cursor, chatConversation);
                chatConversations.add(chatConversation);
            }
            cursor.close();
        }

        return chatConversations;
    }

    /**
     * The seconds value is cast to long before multiplying by 1000, so large timestamps do not
     * overflow.
     */
    private static void msgMapping(Cursor cursor, Msg msg) {
        msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
        msg.setMsgboardId(cursor.getInt(cursor.getColumnIndex("msgboard_id")));
        msg.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        msg.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
        msg.setCreateTimeSecs(cursor.getInt(cursor.getColumnIndex("create_time")));
        Date date = new Date();
        date.setTime((long) msg.getCreateTimeSecs() * 1000);
        msg.setCreateTime(date.toString());
        msg.setSyncTime(cursor.getString(cursor.getColumnIndex("sync_time")));
        msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
    }

    /**
     * Like msgMapping, plus the author's formatted name and photo from the joined user row.
     */
    private static void chatMsgsMapping(Cursor cursor, ChatMessages chatMessages) {
        chatMessages.setId(cursor.getInt(cursor.getColumnIndex("id")));
        chatMessages.setMsgboardId(cursor.getInt(cursor.getColumnIndex("msgboard_id")));
        chatMessages.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        chatMessages.setName(formatUserFullName(cursor.getString(cursor.getColumnIndex("first_name")),
                cursor.getString(cursor.getColumnIndex("middle_name")),
                cursor.getString(cursor.getColumnIndex("last_name")),
                cursor.getString(cursor.getColumnIndex("suffix"))));
        chatMessages.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        chatMessages.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        chatMessages.setBody(cursor.getString(cursor.getColumnIndex("body")));
        chatMessages.setCreateTimeSecs(cursor.getInt(cursor.getColumnIndex("create_time")));
        Date date = new Date();
        date.setTime((long) chatMessages.getCreateTimeSecs() * 1000);
        chatMessages.setCreateTime(date.toString());
        chatMessages.setSyncTime(cursor.getString(cursor.getColumnIndex("sync_time")));
        chatMessages.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
    }

    /**
     * Joins the name parts with spaces and appends the suffix after a comma. Ann, B, Lee, Jr gives
     * Ann B Lee, Jr; without a middle name it gives Ann Lee, Jr. The local variable middle holds
     * the suffix part, and a null first or last name appears as the text null.
     */
    private static String formatUserFullName(String firstName, String middleName,  String lastName , String suffix){
        String middle = "";
        if(StringUtil.isNotEmpty(suffix)){
            middle = ", " + suffix;
        }
        if (StringUtil.isNotEmpty(middleName)) {
            return firstName + " " + middleName + " " + lastName + middle;
        }else{
            return firstName + " " + lastName + middle;
        }
    }

    /**
     * Messages of a group whose sync_time is greater than the given value, compared as text, in id
     * order, each with its author's name and photo. Quotes in the value are doubled first.
     */
    public static List<ChatMessages> loadChatMessages(int groupId, String lastMessageTime) {
        List<ChatMessages> chatMessages = new ArrayList<ChatMessages>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            ChatMessages chatMessage;
            // escape single quotes so the value cannot break out of the SQL literal
            String safeTime = lastMessageTime == null ? null : lastMessageTime.replace("'", "''");
            String query = String.format("SELECT msg.*, user.photo, user.first_name, user.middle_name, user.last_name, user.suffix " +
                    "FROM msg, user, groups " +
                    "WHERE msg.msgboard_id = groups.msgboard_id AND msg.user_id = user.id AND groups.id=%d AND msg.sync_time > '%s' ORDER BY msg.id", groupId, safeTime);
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    chatMessage = new ChatMessages();
                    chatMsgsMapping(cursor, chatMessage);
                    chatMessages.add(chatMessage);
                }
                cursor.close();
            }
        }

        return chatMessages;
    }

    /**
     * Single message by id, or null.
     */
    public static Msg loadMsg(int msgId) {
        Msg msg = null;
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT * from msg WHERE id=%d", msgId);
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    msg = new Msg();
                    msgMapping(cursor, msg);
                    break;
                }
                cursor.close();
            }
        }

        return msg;
    }


    /**
     * create_time of the group's newest message as a string, or an empty string when there are
     * none.
     */
    public static String getLastMessageTime(int groupId) {
        String lastMessageTime = "";
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT msg.* FROM msg, groups WHERE msg.msgboard_id = groups.msgboard_id AND groups.id=%d ORDER BY create_time DESC", groupId);
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    lastMessageTime = cursor.getString(cursor.getColumnIndex("create_time"));
                    break;
                }
                cursor.close();
            }
        }

        return lastMessageTime;
    }
    /**
     * Sums new_msgs over active groups that have a chat timestamp row for the signed-in user. SUM
     * yields one row, so the loop reads it once.
     */
    public static int getNewMsgCount() {
        int count = 0 ;
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT sum (new_msgs) as count FROM groups inner join chatgroup_timestamp ON groups.id=chatgroup_timestamp.chat_group_id WHERE groups.status > 0 AND chatgroup_timestamp.user_id=%d", BaseActivity.user.getId());
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                }
                cursor.close();
            }
        }

        return count;
    }
    /**
     * sync_time of a group row, or an empty string when not found.
     */
    public static String getGroupSyncTime(int groupId) {
        String returnSyncTime = "";
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT groups.* FROM groups WHERE groups.id=%d", groupId);
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    returnSyncTime = cursor.getString(cursor.getColumnIndex("sync_time"));
                    break;
                }
                cursor.close();
            }
        }

        return returnSyncTime;
    }
    /**
     * Copies id, key and value from a config row.
     */
    private static void configMapping(Cursor cursor, ConfigBean configBean){
        configBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        configBean.setKey(cursor.getString(cursor.getColumnIndex("key")));
        configBean.setValue(cursor.getString(cursor.getColumnIndex("value")));
    }

    /**
     * First config row with the key, with quotes doubled, or null.
     */
    private static ConfigBean findConfigByKey(String key){
        ConfigBean configBean = null;
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            // escape single quotes so the key cannot break out of the SQL literal
            String safeKey = key == null ? null : key.replace("'", "''");
            Cursor cursor = Configuration.dbUtil.select("SELECT * FROM config WHERE key='"+safeKey+"'");
            while(cursor.moveToNext()){
                configBean = new ConfigBean();
                configMapping(cursor, configBean);
                break;
            }
            cursor.close();
        }
        return configBean;
    }

    /**
     * True only when the value equals yes ignoring case. A missing key or any other value gives
     * false.
     */
    public static boolean findBoolConfigByKey(String key){
        ConfigBean configBean = findConfigByKey(key);
        if(configBean != null){
            return "yes".equalsIgnoreCase(configBean.getValue());
        }
        return false;
    }

    /**
     * The value, or null when the key is missing or the value is empty.
     */
    public static String findStringConfigByKey(String key){
        ConfigBean configBean = findConfigByKey(key);
        if(configBean != null && StringUtil.isNotEmpty(configBean.getValue())){
            return configBean.getValue();
        }
        return null;
    }

    /**
     * Parses the value as an int. A missing key or a value such as ten gives -1, so a stored -1
     * cannot be told apart from absence.
     */
    public static int findIntConfigByKey(String key){
        ConfigBean configBean = findConfigByKey(key);
        if(configBean != null){
            try{
                return Integer.parseInt(configBean.getValue());
            }catch(Exception e){

            }
        }
        return -1;
    }

    /**
     * Sessions the user favourited with bit 4 of interests, unlike the bit 2 used by the schedule
     * queries; interests 5 qualifies since 5&4 is 4. A non-positive user id returns an empty list.
     */
    public static List<Session> loadSessionsForUser(int userId) {
        List<Session> sessions = new ArrayList<Session>();

        if (userId > 0 && dbUtil != null && dbUtil.getDb() != null) {
            String query = String.format("SELECT session.*, location.loc_name, interests, track.color, LOWER(track_type.ttsname) 'ttsname' " + "FROM session, favorite_session, track " +
                    "LEFT JOIN location ON session.location_id=location.id " +
                    "LEFT JOIN track_type on track.track_type_id = track_type.id " +
                    "WHERE favorite_session.user_id=%d AND favorite_session.session_id=session.id AND "
                    + "track.id=session.track_id AND favorite_session.interests&4>0 "
                    + "ORDER BY session.date, session.start_time, session.end_time, session.weight, session.name", userId);
            Cursor cursor = dbUtil.select(query);
            while (cursor.moveToNext()) {
                Session session = new Session();
                sessionMapping(cursor, session);
                sessions.add(session);
            }
            cursor.close();
        }

        return sessions;
    }

    /**
     * Session by id with location, track colour and short name, lowercased type and the user's
     * interests. Only the first row is mapped.
     */
    public static Session findSessionById(int sessionId, int userId) {
        Session session = null;

        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = String
                    .format("SELECT DISTINCT session.*, location.loc_name, interests, track.color, track.sname, LOWER(track_type.ttsname) 'ttsname' FROM session, track "
                                    + "LEFT JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=session.id "
                                    + "LEFT JOIN location ON session.location_id=location.id "
                                    + "LEFT JOIN track_type on track.track_type_id = track_type.id "
                                    + "WHERE session.id=%d AND track.id=session.track_id",
                            userId, sessionId);
            Cursor cursor = Configuration.getDBUtil().select(query);
            while (cursor.moveToNext()) {
                session = new Session();
                sessionMapping(cursor, session);
                break;
            }
            cursor.close();
        }

        return session;
    }

    /**
     * Reads a plain session row. Without ttsname the poster check treats it as a non-poster, and
     * sessionMapping's try blocks cover any optional columns that are missing.
     */
    public static Session findSessionById(int sessionId) {
        Session session = null;

        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = String.format("SELECT * FROM session WHERE id=%d", sessionId);
            Cursor cursor = Configuration.getDBUtil().select(query);
            while (cursor.moveToNext()) {
                session = new Session();
                sessionMapping(cursor, session);
                break;
            }
            cursor.close();
        }

        return session;
    }

    /**
     * Presentation found by spid from the presentation table alone. presentationMapping's
     * fallbacks cover the session name and interests when they are not in the result.
     */
    public static Presentation findPresentationById(int spid) {
        Presentation presentation = null;
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = String.format("SELECT DISTINCT presentation.* FROM presentation "
                    + "WHERE presentation.spid=%d", spid);

            Cursor cursor = Configuration.getDBUtil().select(query);
            while (cursor.moveToNext()) {
                presentation = new Presentation();
                presentationMapping(cursor, presentation);
                break;
            }
            cursor.close();
        }

        return presentation;
    }

    /**
     * The favourites table is inner-joined here, so a null result can also mean the user has no
     * favourite row for that presentation.
     */
    public static Presentation findPresentationById(int spid, int userId) {
        Presentation presentation = null;
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = String
                    .format("SELECT DISTINCT p.*, s.name, interests FROM presentation p, talk, session s "
                                    + "JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=s.id AND favorite_session.presentation_id = p.id "
                                    + "WHERE p.spid=%d",
                            userId, spid);
            Cursor cursor = Configuration.getDBUtil().select(query);
            while (cursor.moveToNext()) {
                presentation = new Presentation();
                presentationMapping(cursor, presentation);
                break;
            }
            cursor.close();
        }

        return presentation;
    }

    /**
     * True when the track's type name contains poster. LIKE ignores ASCII case, so Poster also
     * matches.
     */
    public static boolean isPosterBoardTrack(int trackId) {
        String query = String.format("SELECT * FROM track, track_type " +
                "WHERE track.track_type_id = track_type.id " +
                "AND track.id=%d " +
                "AND track_type.ttsname LIKE '%%poster%%'", trackId);

        return existRecord(query);
    }

    /**
     * Adds interest bits for a person. An existing row ORs them in, so stored 1 plus 2 gives 3;
     * otherwise a new row is inserted with the current conference id. sent is set to 0 so the
     * change counts as unsent.
     */
    public static void saveFavoritePeople(int userId, int favoriteUserId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            if (existRecord(String.format("SELECT * FROM favorite_people WHERE user_id=%d AND favorite_user_id=%d", userId, favoriteUserId))) {
                query = "UPDATE favorite_people SET interests=interests|?, sent=0 WHERE user_id=? AND favorite_user_id=?";
                args = new Object[]{interests, userId, favoriteUserId};
            } else {
                query = "INSERT INTO favorite_people (interests, user_id, favorite_user_id, conference_id, sent) VALUES(?, ?, ?, ?, ?)";
                args = new Object[]{interests, userId, favoriteUserId, BaseActivity.conference.getId(), 0};
            }

            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Clears bits with a mask of 3 minus interests: stored 3 with interests 1 becomes 3&2, which
     * is 2. Because the mask is at most 3, any bits above the lowest two are cleared as well.
     */
    public static void removeFavoritePeople(int userId, int favoriteUserId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_people SET interests=interests&?, sent=0 WHERE user_id=? AND favorite_user_id=?";
            Object[] args = new Object[]{3 - interests, userId, favoriteUserId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Exhibitor counterpart of saveFavoritePeople: it ORs bits into an existing row or inserts a
     * new one.
     */
    public static void saveFavoriteExhibitor(int userId, int exhibitorId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            if (existRecord(String.format("SELECT * FROM favorite_exhibitor WHERE user_id=%d AND exhibitor_id=%d", userId, exhibitorId))) {
                query = "UPDATE favorite_exhibitor SET interests=interests|?, sent=0 WHERE user_id=? AND exhibitor_id=?";
                args = new Object[]{interests, userId, exhibitorId};
            } else {
                query = "INSERT INTO favorite_exhibitor (interests, user_id, exhibitor_id, conference_id, sent) VALUES(?, ?, ?, ?, ?)";
                args = new Object[]{interests, userId, exhibitorId, BaseActivity.conference.getId(), 0};
            }

            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Applies the same two-bit mask as removeFavoritePeople to favorite_exhibitor.
     */
    public static void removeFavoriteExhibitor(int userId, int exhibitorId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            Object[] args = new Object[]{3 - interests, userId, exhibitorId};
            String query = "UPDATE favorite_exhibitor SET interests=interests&?, sent=0 WHERE user_id=? AND exhibitor_id=?";
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Session-level favourites are the rows with presentation_id 0. Bits are ORed into an existing
     * row, or a new row is inserted.
     */
    public static void saveFavoriteSession(int userId, int sessionId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            if (existRecord(String.format("SELECT * FROM favorite_session WHERE user_id=%d AND session_id=%d AND presentation_id=0", userId, sessionId))) {
                query = "UPDATE favorite_session SET interests=interests|?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=0";
                args = new Object[]{interests, userId, sessionId};
            } else {
                query = "INSERT INTO favorite_session (user_id, session_id, presentation_id, interests, conference_id, sent) VALUES(?, ?, ?, ?, ?, ?)";
                args = new Object[]{userId, sessionId, 0, interests, BaseActivity.conference.getId(), 0};
            }

            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Uses a three-bit mask: stored 6 with interests 2 becomes 6&5, which is 4.
     */
    public static void removeFavoriteSession(int userId, int sessionId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_session SET interests=interests&?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=0";
            Object[] args = {7 - interests, userId, sessionId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Presentation favourites share favorite_session, with the presentation id filled in. An
     * existing row is updated through updateFavoritePresentation.
     */
    public static void saveFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            if (existRecord(String.format("SELECT * FROM favorite_session WHERE user_id=%d AND session_id=%d AND presentation_id=%d", userId, sessionId, presentationId))) {
                updateFavoritePresentation(userId, sessionId, presentationId, interests);
            } else {
                query = "INSERT INTO favorite_session (user_id, session_id, presentation_id, interests, conference_id, sent) VALUES(?, ?, ?, ?, ?, ?)";
                args = new Object[]{userId, sessionId, presentationId, interests, BaseActivity.conference.getId(), 0};
                Configuration.getDBUtil().execSQL(query, args);
            }
        }
    }

    /**
     * ORs bits into an existing presentation favourite and marks it unsent.
     */
    public static void updateFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_session SET interests=interests|?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=?";
            Object[] args = {interests, userId, sessionId, presentationId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Clears bits with the same three-bit mask as removeFavoriteSession, limited to one
     * presentation.
     */
    public static void removeFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_session SET interests=interests&?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=?";
            Object[] args = new Object[]{7 - interests, userId, sessionId, presentationId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    /**
     * Products of one exhibitor, in table order.
     */
    public static List<Product> loadProductsForExhibitor(int exhibitorId) {
        List<Product> products = new ArrayList<Product>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT product.* FROM product WHERE product.exhibitor_id=%d", exhibitorId);
            Cursor cursor = Configuration.dbUtil.select(query);
            while (cursor.moveToNext()) {
                Product product = new Product();
                productMapping(cursor, product);
                products.add(product);
            }
            cursor.close();
        }

        return products;
    }


	/**
	 * Copies product fields, including the product's attachment list id.
	 */
	private static void productMapping(Cursor cursor, Product pro) {
		pro.setId(cursor.getInt(cursor.getColumnIndex("id")));
		pro.setName(cursor.getString(cursor.getColumnIndex("name")));
		pro.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
		pro.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		pro.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
		pro.setExhibitorId(cursor.getInt(cursor.getColumnIndex("exhibitor_id")));
		pro.setAttachmentlistId(cursor.getInt(cursor.getColumnIndex("attachmentlist_id")));
	}

	/**
	 * Attachments of one attachment list. The parameter is that list id, not a product id.
	 */
	public static List<Attachment> loadAttachmentsForProduct(int attachListId) {
		List<Attachment> results = new ArrayList<Attachment>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		String sql = String.format("" +
				"SELECT attachment.* FROM attachment " +
				"WHERE attachment.attachmentlist_id=%d",
				attachListId);

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			Attachment attach = new Attachment();
			attachmentMapping(cursor, attach);
			results.add(attach);
		}
		cursor.close();

		return results;
	}

	/**
	 * Copies attachment metadata, keeping upload_time as a string.
	 */
	private static void attachmentMapping(Cursor cursor, Attachment attach) {
		attach.setId(cursor.getInt(cursor.getColumnIndex("id")));
		attach.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		attach.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
		attach.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
		attach.setUploadTime(cursor.getString(cursor.getColumnIndex("upload_time")));
		attach.setFileSize(cursor.getInt(cursor.getColumnIndex("file_size")));
		attach.setAttachmentlistId(cursor.getInt(cursor.getColumnIndex("attachmentlist_id")));
	}

	//User activity log
	public static UserActivityLog saveAndGetActivityLog(UserActivityLog actLog) {
		// Inserts the activity log and stores the returned row id, cast from long to int, on the
		// object. The helper is used without a null check, so the database must be open.
		ContentValues values = new ContentValues(6);
		values.put("activity_name", actLog.getActivityName());
		values.put("user_id", actLog.getUserId());
		values.put("conference_id", actLog.getConferenceId());
		values.put("object_id", actLog.getObjectId());
		values.put("create_time", actLog.getCreateTime());
		values.put("sent", actLog.getSent());
		int id = (int)getDBUtil().insert("activity_log", values);
		actLog.setId(id);
		return actLog;
	}

	public static void deleteActivityLog(int id) {
		// delete is given a complete SQL statement, not a table name.
		getDBUtil().delete("DELETE FROM activity_log WHERE id=" + id);
	}

	/**
	 * Activity logs still marked sent=0.
	 */
	public static List<UserActivityLog> loadActivityLogs() {
		List<UserActivityLog> results = new ArrayList<UserActivityLog>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		String sql = String.format("SELECT * FROM activity_log where sent = 0");

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			UserActivityLog actLog = new UserActivityLog();
			activityLogMapping(cursor, actLog);
			results.add(actLog);
		}
		cursor.close();
		return results;
	}

	/**
	 * create_time is read as a double and then truncated to long, so values stored as reals still
	 * map.
	 */
	private static void activityLogMapping(Cursor cursor, UserActivityLog actLog) {
		actLog.setId(cursor.getInt(cursor.getColumnIndex("id")));
		actLog.setActivityName(cursor.getString(cursor.getColumnIndex("activity_name")));
		actLog.setObjectId(cursor.getInt(cursor.getColumnIndex("object_id")));
		actLog.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		actLog.setConferenceId(cursor.getInt(cursor.getColumnIndex("conference_id")));
		actLog.setSent(cursor.getInt(cursor.getColumnIndex("sent")));
		actLog.setCreateTime(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("create_time"))).longValue());
	}

	/**
	 * Records an action for the signed-in user and current conference, using 0 when either is
	 * missing. The row is saved before DataLoader is called, so a local copy exists for
	 * sendOutstandingActivityLogs.
	 */
	public static void activityLogAction(String activityName, int objectId) {
		UserActivityLog activityLog = new UserActivityLog();

		activityLog.setActivityName(activityName);
		activityLog.setObjectId(objectId);
		activityLog.setSent(0);
		if (BaseActivity.conference != null) {
			activityLog.setConferenceId(BaseActivity.conference.getId());
		} else {
			activityLog.setConferenceId(0);
		}
		if (BaseActivity.user != null) {
			activityLog.setUserId(BaseActivity.user.getId());
		} else {
			activityLog.setUserId(0);
		}
		activityLog.setCreateTime(System.currentTimeMillis());

		activityLog = Configuration.saveAndGetActivityLog(activityLog);
		DataLoader.sSendActivityLog(activityLog);
	}

	/**
	 * Same as the other overload, but with an explicit user id.
	 */
	public static void activityLogAction(String activityName, int userId, int objectId) {
		UserActivityLog activityLog = new UserActivityLog();

		activityLog.setActivityName(activityName);
		activityLog.setObjectId(objectId);
		activityLog.setSent(0);
		if (BaseActivity.conference != null) {
			activityLog.setConferenceId(BaseActivity.conference.getId());
		} else {
			activityLog.setConferenceId(0);
		}
		activityLog.setUserId(userId);
		
		activityLog.setCreateTime(System.currentTimeMillis());

		activityLog = Configuration.saveAndGetActivityLog(activityLog);
		DataLoader.sSendActivityLog(activityLog);
	}

	/**
	 * Hands every unsent activity log to DataLoader again, one call per row.
	 */
	public static void sendOutstandingActivityLogs() {
		List<UserActivityLog> logs = loadActivityLogs();
		for (UserActivityLog log : logs) {
			DataLoader.sSendActivityLog(log);
		}
	}

	//Log
	public static UserLog saveAndGetLog(UserLog log) {
		// Inserts a log row and stores its new id on the object.
		ContentValues values = new ContentValues(6);
		values.put("function",log.getFunction());
		values.put("parameters",log.getParameters());
		values.put("user_id",log.getUserId());
		values.put("conference_id",log.getConferenceId());
		values.put("objects", log.getObjects());
		values.put("create_time", log.getCreateTime());
		int id = (int)getDBUtil().insert("log", values);
		log.setId(id);

		return log;
	}

	public static void deleteLog(int id) {
		getDBUtil().delete("DELETE FROM log WHERE id=" + id);
	}

	/**
	 * Reads every stored log. Unlike activity logs, there is no sent filter.
	 */
	public static List<UserLog> loadLogs() {
		List<UserLog> results = new ArrayList<UserLog>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		String sql = String.format("SELECT * FROM log");

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			UserLog log = new UserLog();
			logMapping(cursor, log);
			results.add(log);
		}
		cursor.close();
		return results;
	}

	/**
	 * create_time is truncated from a double, as in activityLogMapping.
	 */
	private static void logMapping(Cursor cursor, UserLog log) {
		log.setId(cursor.getInt(cursor.getColumnIndex("id")));
		log.setFunction(cursor.getString(cursor.getColumnIndex("function")));
		log.setObjects(cursor.getString(cursor.getColumnIndex("objects")));
		log.setParameters(cursor.getString(cursor.getColumnIndex("parameters")));
		log.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		log.setConferenceId(cursor.getInt(cursor.getColumnIndex("conference_id")));
		log.setCreateTime(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("create_time"))).longValue());
	}

	public static void logAction(String function, String objects, String deviceInfo) {
		// Delegates with an empty parameters string.
		logAction(function, objects, "", deviceInfo);
	}

	/**
	 * Fills the conference and user ids from BaseActivity, using 0 when missing, and stamps the
	 * time. It then saves the row and passes it to DataLoader with deviceInfo.
	 */
	public static void logAction(String function, String objects, String parameters, String deviceInfo) {
		UserLog aLog = new UserLog();
		aLog.setFunction(function);
		aLog.setObjects(objects);
		aLog.setParameters(parameters);

		if (BaseActivity.conference != null) {
			aLog.setConferenceId(BaseActivity.conference.getId());
		} else {
			aLog.setConferenceId(0);
		}
		if (BaseActivity.user != null) {
			aLog.setUserId(BaseActivity.user.getId());
		} else {
			aLog.setUserId(0);
		}

		aLog.setCreateTime(System.currentTimeMillis());

		// save actions to DB
		aLog = Configuration.saveAndGetLog(aLog);
		DataLoader.sSendLog(aLog, deviceInfo);
	}

	public static void sendOutstandingLogs() {
		// Resends every stored log with the current device info.
		List<UserLog> logs = loadLogs();
		for (UserLog log : logs) {
			DataLoader.sSendLog(log, BaseActivity.getDeviceInfo());
		}
	}

	/**
	 * Copies a question row and picks its display time and author. A non-zero create_time_sec is
	 * formatted as local time. Otherwise the first 19 characters of create_time are parsed, so
	 * that string must be at least 19 characters long. The author is Anonymous when either name is
	 * empty, which is checked before the Me case; then Me for the current user; otherwise first
	 * and last name.
	 */
	private static void questionMapping(Cursor cursor, Question question, int currentUserId) {
		question.setId(cursor.getInt(cursor.getColumnIndex("id")));
		question.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		question.setBody(cursor.getString(cursor.getColumnIndex("body")));
		question.setSessionId(cursor.getInt(cursor.getColumnIndex("session_id")));

		question.setCreateTimeSecs(cursor.getInt(cursor.getColumnIndex("create_time_sec")));
		if (question.getCreateTimeSecs() != 0) { // get last time only if it is set
			question.setCreateTime(TimeUtil.getFormattedLocalDateTime(question.getCreateTimeSecs() * 1000L));
		} else { // else - use old create time
			String dateString = cursor.getString(cursor.getColumnIndex("create_time")).substring(0, 19);
			question.setCreateTime(TimeUtil.getDateFromESTString(dateString));
		}
		question.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		question.setAnswerTime(cursor.getString(cursor.getColumnIndex("answer_time")));

		String first_name = cursor.getString(cursor.getColumnIndex("first_name"));
		String last_name = cursor.getString(cursor.getColumnIndex("last_name"));
		if (StringUtil.isEmpty(first_name) || StringUtil.isEmpty(last_name)) {
			question.setAuthorName("Anonymous");
		} else if (question.getUserId() == currentUserId) {
			question.setAuthorName("Me");
		} else {
			question.setAuthorName(first_name + " " + last_name);
		}
	}

	/**
	 * Questions of a session with the asker's name, newest first by seconds and then by stored
	 * time string.
	 */
	public static List<Question> loadQuestionsForSession(int id, int currentUserId) {
		List<Question> results = new ArrayList<Question>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		String sql = String.format("" +
				"SELECT question.*, user.first_name, user.last_name FROM question " +
				"LEFT JOIN user ON user.id=question.user_id " +
				"WHERE question.session_id='%d' ORDER BY question.create_time_sec DESC, question.create_time DESC", id);

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			Question question = new Question();
			questionMapping(cursor, question, currentUserId);

			results.add(question);
		}
		cursor.close();

		return results;
	}

	/**
	 * Deletes an image in the DIR_IMAGE_IN_ROOT folder under DATA_ROOT_PATH. Empty names do
	 * nothing and errors are ignored.
	 */
	public static void deleteOneImage(String fileName) {
		if (StringUtil.isEmpty(fileName)) {
			return;
		}

		final String filePath = DIR_IMAGE_IN_ROOT + File.separator + fileName;
		final String path = DATA_ROOT_PATH + File.separator + filePath;

		try {
			final File file = new File(path);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
		}
	}
	//Survey
	private static void surveyMapping(Cursor cursor, Survey sur) {
		// The survey's name column is stored as its description.
		sur.setId(cursor.getInt(cursor.getColumnIndex("id")));
		sur.setSurveyId(cursor.getInt(cursor.getColumnIndex("survey_id")));
		sur.setType(cursor.getInt(cursor.getColumnIndex("type")));
		sur.setScopeObjectId(cursor.getInt(cursor.getColumnIndex("scope_object_id")));
		sur.setScopeObjectType(cursor.getInt(cursor.getColumnIndex("scope_object_type")));
		sur.setDescription(cursor.getString(cursor.getColumnIndex("name")));
		sur.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
	}

	/**
	 * Returns 0 for a null survey, otherwise its survey id.
	 */
	public static int getSurveyId(Survey aSurvey) {
		if (aSurvey == null) {
			return 0;
		} else {
			return aSurvey.getSurveyId();
		}
	}

	// survey of the given type whose scope object type is 4 or unset
	public static Survey findGeneralSurveyOfType(int type) {
		// getSurveyOfSql keeps only the lowest-weight match. The null check before returning gives
		// the same result as returning it directly, with null when nothing matches.
		String sql = String.format(
				"SELECT * FROM survey WHERE type=%d AND (scope_object_type=%d OR scope_object_type=0) ORDER BY weight",
				type,
				Constants.OBJ_TYPE_CONFERENCE);
		Survey generalSurvey = getSurveyOfSql(sql);
		if (generalSurvey != null) {
			return generalSurvey;
		}

		return null;
	}

	/**
	 * Looks for a speaker survey from the narrowest scope to the widest: one scoped to the
	 * session, then one scoped to the session's track, then the general speaker survey. A
	 * non-positive session id goes straight to the general survey.
	 */
	public static Survey findSurveyForSpeakerInSession(int sessionId) {
		Survey availableSurvey;

		if (sessionId > 0) {
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_SPEAKER,
					sessionId,
					Constants.OBJ_TYPE_SESSION));
			if (availableSurvey != null) {
				return availableSurvey;
			}
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_SPEAKER,
					sessionId,
					Constants.OBJ_TYPE_TRACK));
			if (availableSurvey != null) {
				return availableSurvey;
			}
		}

		// tries to find general type survey which means a scope survey is missing in some way
		return findGeneralSurveyOfType(Constants.OBJ_TYPE_SPEAKER);
	}

	/**
	 * Same session, then track, then general fallback as findSurveyForSpeakerInSession, for
	 * session surveys.
	 */
	public static Survey findSurveyForSession(int sessionId) {
		Survey availableSurvey;

		if (sessionId > 0) {
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_SESSION,
					sessionId,
					Constants.OBJ_TYPE_SESSION));
			if (availableSurvey != null) {
				return availableSurvey;
			}
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_SESSION,
					sessionId,
					Constants.OBJ_TYPE_TRACK));
			if (availableSurvey != null) {
				return availableSurvey;
			}
		}

		return findGeneralSurveyOfType(Constants.OBJ_TYPE_SESSION);
	}

	/**
	 * Returns ad hoc surveys scoped to the session, or if there are none, those scoped to its
	 * track, appended to the empty session list. Returns null rather than an empty list when
	 * neither has entries or the id is not positive.
	 */
	public static List<Survey> findAdHocSurveyForSession(int sessionId) {
		List<Survey> surveyList;

		if (sessionId > 0) {
			surveyList = getSurveysOfSql(String.format(
					"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_AD_HOC_SURVEY,
					sessionId,
					Constants.OBJ_TYPE_SESSION));
			if (surveyList != null && surveyList.size() > 0) {
				return surveyList;
			}
			List<Survey> adHocList = getSurveysOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_AD_HOC_SURVEY,
					sessionId,
					Constants.OBJ_TYPE_TRACK));
			if (adHocList != null && adHocList.size() > 0) {
				surveyList.addAll(adHocList);
				return surveyList;
			}
		}

		return null;
	}

	/**
	 * Presentation survey lookup: first one scoped to the presentation with its type or type 0,
	 * then the session when its id is positive, then the session's track, then the general
	 * presentation survey. A non-positive presentation id skips straight to the general one.
	 */
	public static Survey findSurveyForPresentation(int presentationId, int sessionId) {
		Survey availableSurvey;

		if (presentationId > 0) {
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT * FROM survey WHERE (type=%d OR type=0) AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_PRESENTATION,
					presentationId,
					Constants.OBJ_TYPE_PRESENTATION));
			if (availableSurvey != null) {
				return availableSurvey;
			}
			if (sessionId > 0) {
				availableSurvey = getSurveyOfSql(String.format(
						"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
						Constants.OBJ_TYPE_PRESENTATION,
						sessionId,
						Constants.OBJ_TYPE_SESSION));
				if (availableSurvey != null) {
					return availableSurvey;
				}
			}
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					Constants.OBJ_TYPE_PRESENTATION,
					sessionId,
					Constants.OBJ_TYPE_TRACK));
			if (availableSurvey != null) {
				return availableSurvey;
			}
		}

		return findGeneralSurveyOfType(Constants.OBJ_TYPE_PRESENTATION);
	}

	/**
	 * Find the survey for specific type and scope object
	 */
	public static Survey findSurveyOfType(int type, int id) {
		// The same number serves as the survey type and the scope object type, so the scope must
		// be an object of that type. Type 0 surveys also match.
		String sql = String.format(
				"SELECT * FROM survey WHERE (type=%d OR type=0) AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
				type,
				id,
				type);
		Survey availableSurvey = getSurveyOfSql(sql);
		if (availableSurvey != null) {
			return availableSurvey;
		}

		// tries to find general type survey which means a scope survey is missing in some way
		return findGeneralSurveyOfType(type);
	}
	/**
	 * Maps only the first row, so the callers' ORDER BY weight picks the lowest weight.
	 */
	private static Survey getSurveyOfSql(String sql) {
		Survey survey = null;
		if (dbUtil != null && dbUtil.getDb() != null) {
			Cursor cursor = dbUtil.select(sql);
			if (cursor.moveToNext()) {
				survey = new Survey();
				surveyMapping(cursor, survey);
			}
			cursor.close();
		}

		return survey;
	}
	/**
	 * Maps every row. Empty with no database.
	 */
	private static List<Survey> getSurveysOfSql(String sql) {
		List<Survey> results = new ArrayList<Survey>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			Survey survey = new Survey();
			surveyMapping(cursor, survey);
			results.add(survey);
		}
		cursor.close();

		return results;
	}

	//Session slides
	public static List<Session> loadSessionsWithSlides() {
		// Sessions with at least one presentation whose attachment list holds a file. The WHERE
		// tests on joined columns make the LEFT JOINs act as inner joins. Only session columns are
		// selected, so sessionMapping treats these as non-posters.
		List<Session> results = new ArrayList<Session>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		String sql = String.format(
				"select DISTINCT s.*" +
						" FROM session s" +
						" LEFT JOIN presentation p ON p.session_id = s.id" +
						" LEFT JOIN attachment a ON a.attachmentlist_id = p.attachmentlist_id" +
						" WHERE p.attachmentlist_id > 0" +
						" AND a.file_name IS NOT NULL" +
						" ORDER BY s.date, s.start_time, s.end_time, s.weight, s.name");

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			Session session = new Session();
			sessionMapping(cursor, session);

			results.add(session);
		}
		cursor.close();

		return results;
	}

	/**
	 * Builds a captured-data record for the current conference, saves it and asks DataLoader to
	 * send everything unsent. BaseActivity.conference must be set.
	 */
	public static void captureAction(int uid, String method, int oboType, int oid, int targetType,int targetId, String data) {
		CapturedData captureData = new CapturedData();
		captureData.setUserId(uid);
		captureData.setConfId(BaseActivity.conference.getId());
		captureData.setMethod(method);
		captureData.setOType(oboType);
		captureData.setOId(oid);
		captureData.setTType(targetType);
		captureData.setTId(targetId);
		captureData.setData(data);
		captureData.setCaptureTime(Calendar.getInstance().getTimeInMillis());

		saveCapturedData(captureData);
		DataLoader.sendUnsentCapturedData();
	}

	/**
	 * Skips the insert when a row with the same data already exists for the signed-in user and
	 * current conference. The lookup uses BaseActivity's ids and quote-doubled data, while the
	 * insert uses the record's own ids with the raw data as a bound parameter. New rows get id 0
	 * and sent 0, and insert errors are logged.
	 */
	public static void saveCapturedData(CapturedData data){
		// quotes are doubled so the data stays inside the SQL string literal
		String escapedData = data.getData() == null ? null : data.getData().replace("'", "''");
		Object[] args = new Object[] { BaseActivity.user.getId(), BaseActivity.conference.getId(), escapedData};
		String sql = String.format("SELECT * FROM captured_data WHERE user_id=%d AND conference_id=%d AND data='%s'", args);
		boolean exists = existRecord(sql);

		if (!exists) {
			args = new Object[] {0,data.getConfId(),data.getUserId(),data.getOType(),data.getOId(),data.getTType(),
					data.getTId(),data.getMethod(),data.getData(),data.getCaptureTime(),0};
			try {
				getDBUtil().execSQL("INSERT INTO captured_data (id, conference_id, user_id, obo_object_type, obo_object_id, target_object_type, target_object_id, method, data, capture_time, sent) VALUES" +
							"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
			} catch (Exception e) {
				Log.e("Configuration", "saveCapturedData exception e="+e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Captured data still marked sent=0.
	 */
	public static List<CapturedData> loadCapturedData() {
		List<CapturedData> results = new ArrayList<CapturedData>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		String sql = String.format("SELECT * FROM captured_data WHERE sent=0");

		Cursor cursor = dbUtil.select(sql);
		while (cursor.moveToNext()) {
			CapturedData capturedData = new CapturedData();
			CapturedDataMapping(cursor, capturedData);
			results.add(capturedData);
		}
		cursor.close();
		return results;
	}

	public static void CapturedDataMapping(Cursor cursor, CapturedData capturedData) {
		// id and cap_id are separate columns: updateCapturedDataAsSent finds rows by cap_id and
		// overwrites id.
		capturedData.setId(cursor.getInt(cursor.getColumnIndex("id")));
		capturedData.setCaptureId(cursor.getInt(cursor.getColumnIndex("cap_id")));
		capturedData.setConfId(cursor.getInt(cursor.getColumnIndex("conference_id")));
		capturedData.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		capturedData.setMethod(cursor.getString(cursor.getColumnIndex("method")));
		capturedData.setOType(cursor.getInt(cursor.getColumnIndex("obo_object_type")));
		capturedData.setOId(cursor.getInt(cursor.getColumnIndex("obo_object_id")));
		capturedData.setTType(cursor.getInt(cursor.getColumnIndex("target_object_type")));
		capturedData.setTId(cursor.getInt(cursor.getColumnIndex("target_object_id")));
		capturedData.setData(cursor.getString(cursor.getColumnIndex("data")));
		capturedData.setCaptureTime(cursor.getLong(cursor.getColumnIndex("capture_time")));
		capturedData.setSent(cursor.getInt(cursor.getColumnIndex("sent")));
	}



    /**
     * True when the user is exhibitor staff or the contact of any exhibitor. False otherwise, or
     * without a database.
     */
    public static boolean userIsAnExhibitor(int userId){

        if(dbUtil != null){
            if(dbUtil.getDb() != null){
                String sql = String.format("SELECT * FROM exhibitor_staff es WHERE es.user_id=%d", userId);
                Cursor c = dbUtil.select(sql);
                while(c.moveToNext()){
                    c.close();
                    return true;
                }
                c.close();
                sql = String.format("SELECT * FROM exhibitor e where e.contact_user_id=%d", userId);
                c = dbUtil.select(sql);
                while(c.moveToNext()){
                    c.close();
                    return true;
                }
                c.close();
            }
        }

        return false;
    }

    /**
     * data_version of the current conference, or 0 when none is current.
     */
    public static int getDataVersion(){

        Conference c = Configuration.findCurrentConference();
        if(c != null)return c.getDataVersion();

        return 0;
    }

    /**
     * Note for a user, object and type, or null. The first matching row wins.
     */
    public static Note findNoteByObjectIdTypeAndUserId(int obj_id, int type, int usr_id){

        Note note = null;
        if(getDBUtil() != null){
            if(getDBUtil().getDb() != null) {
                String sql = String.format("SELECT * FROM note WHERE user_id=%d AND object_id=%d and type=%d", usr_id, obj_id, type);
                Cursor c = getDBUtil().select(sql);

                if (c.moveToNext()) {
                    note = new Note();
                    setNoteMapping(c, note);
                }

                c.close();
            }
        }

        return note;
    }

    /**
     * Upserts the user's note for an object. An existing row gets the new body, sent 0 and the
     * current conference id; otherwise a row is inserted. BaseActivity.conference must be set.
     */
    public static void saveNote(String msg, int user_id, int obj_id, int type){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "";
                Object[] o = new Object[]{};

                sql = String.format("SELECT * FROM note WHERE user_id=%d AND object_id=%d AND type=%d", user_id, obj_id, type);
                if (existRecord(sql)) {
                    sql = "UPDATE note SET body=?, sent=0, conference_id=? WHERE user_id=? AND object_id=? AND type=?";
                    o = new Object[]{msg, BaseActivity.conference.getId(), user_id, obj_id, type};
                } else {
                    sql = "INSERT INTO note (body, sent, user_id, object_id, type, conference_id) VALUES(?, 0, ?, ?, ?, ?)";
                    o = new Object[]{msg, user_id, obj_id, type, BaseActivity.conference.getId()};
                }

                getDBUtil().execSQL(sql, o);
            }
        }
    }

    /**
     * The table name is concatenated as given.
     */
    public static boolean existRecord(String table, int id){

        String sql = "SELECT * FROM " + table + " WHERE id=" + id;
        return existRecord(sql);
    }

    /**
     * True when the query returns any row, and false when there is no database. The loop walks the
     * entire result before closing.
     */
    public static boolean existRecord(String sql){

        boolean exist = false;
        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                Cursor c = getDBUtil().select(sql);
                while (c.moveToNext()) {
                    exist = true;
                }

                c.close();
            }
        }

        return exist;
    }

    /**
     * Sets the sent flag of a note row by id.
     */
    private static void saveNoteSent(int note_id, int flag){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                getDBUtil().execSQL("UPDATE note SET sent=? WHERE id=?", new Object[]{flag, note_id});
            }
        }
    }

    /**
     * Stores a note from the server only when the object it refers to exists locally; types
     * outside 1 to 4 are ignored. For type 4, the object id is looked up as a presentation spid.
     */
    public static void saveNoteFromServer(Note note){



        if(note.getType() == 1){//person

            if(findUserById(note.getObjectId()) != null){
                //insert note data to db

                saveNoteData(note);
            }
        }else if(note.getType() == 2){//session

            if(findSessionById(note.getObjectId()) != null) {
                saveNoteData(note);
            }
        }else if(note.getType() == 3){//exhibitor

            if(findExhibitorById(note.getObjectId()) != null) {
                saveNoteData(note);
            }
        }else if(note.getType() == 4){//presentation

            if(findPresentationById(note.getObjectId()) != null) {
                saveNoteData(note);
            }
        }
    }

    /**
     * Replaces the local note for the same object, type and user with the incoming one. The old
     * row is deleted by its note_id, then the new row is inserted with the server's id and sent 1.
     */
    public static void saveNoteData(Note note){

        if(getDBUtil() != null){
            if(getDBUtil().getDb() != null) {
                Note noteExist = findNoteByObjectIdTypeAndUserId(note.getObjectId(), note.getType(), note.getUserId());
                if(noteExist != null){
                    String sql = "DELETE FROM note where note_id=" + noteExist.getNotebookId();
                    getDBUtil().delete(sql);
                }

                // sent is written as the literal 1, so these rows are not picked up by the
                // unsent-note queries.
                String sql = "INSERT INTO note (id, body, object_id, type, user_id, sent, conference_id) VALUES(?, ?, ?, ?, ?, 1, ?)";
                Object[] o = new Object[]{note.getId(), note.getBody(), note.getObjectId(), note.getType(), note.getUserId(), BaseActivity.conference.getId()};

                getDBUtil().execSQL(sql, o);
            }
        }
    }

    /**
     * id and note_id are separate columns; note_id becomes the notebook id that saveNoteData's
     * delete uses.
     */
    private static void setNoteMapping(Cursor c, Note note){

        note.setId(c.getInt(c.getColumnIndex("id")));
        note.setNotebookId(c.getInt(c.getColumnIndex("note_id")));
        note.setUserId(c.getInt(c.getColumnIndex("user_id")));
        note.setObjectId(c.getInt(c.getColumnIndex("object_id")));
        note.setBody(c.getString(c.getColumnIndex("body")));
        note.setSent(c.getInt(c.getColumnIndex("sent")));
        note.setType(c.getInt(c.getColumnIndex("type")));
        note.setConfId(c.getInt(c.getColumnIndex("conference_id")));
    }

    /**
     * Unsent person notes, type 1, with positive user and object ids.
     */
    public static List<Note> loadUnsentNotePeople(){

        List<Note> list = new ArrayList<Note>();

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "SELECT DISTINCT * FROM note WHERE type=1 AND note.sent=0 AND user_id>0 AND object_id > 0";//select unsent note for people
                Cursor c = getDBUtil().select(sql);
                while (c.moveToNext()) {
                    Note note = new Note();
                    setNoteMapping(c, note);
                    list.add(note);
                }
                c.close();
            }
        }

        return list;
    }

    /**
     * Argument 2 selects notes stored with type 1 and argument 1 selects type 2, while 3 and 4 map
     * to themselves. Other values give an empty list.
     */
    public static List<Note> loadNotes(int type, int user_id, int confId){

        if(type == 2){
            return loadNotesBySql("SELECT DISTINCT * FROM note WHERE type=1 AND user_id=" + user_id + " AND conference_id=" + confId);
        }else if(type == 1){
            return loadNotesBySql("SELECT DISTINCT * FROM note WHERE type=2 AND user_id=" + user_id + " AND conference_id=" + confId);
        }else if(type == 3){
            return loadNotesBySql("SELECT DISTINCT * FROM note WHERE type=3 AND user_id=" + user_id + " AND conference_id=" + confId);
        }else if(type == 4){
            return loadNotesBySql("SELECT DISTINCT * FROM note WHERE type=4 AND user_id=" + user_id + " AND conference_id=" + confId);
        }

        return new ArrayList<Note>();
    }

    /**
     * Runs a note query and maps every row.
     */
    private static List<Note> loadNotesBySql(String sql){

        List<Note> list = new ArrayList<Note>();

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                Cursor c = getDBUtil().select(sql);
                while (c.moveToNext()) {
                    Note note = new Note();
                    setNoteMapping(c, note);
                    list.add(note);
                }

                c.close();
            }
        }

        return list;
    }


    /**
     * Unsent session notes, type 2.
     */
    public static List<Note> loadUnsentNoteSession(){

        List<Note> list = new ArrayList<Note>();

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "SELECT DISTINCT * FROM note WHERE note.sent=0 AND type=2 AND user_id>0 AND object_id > 0";
                Cursor c = getDBUtil().select(sql);
                while (c.moveToNext()) {
                    Note note = new Note();
                    setNoteMapping(c, note);
                    list.add(note);
                }
                c.close();
            }
        }

        return list;
    }


    /**
     * Unsent presentation notes, type 4.
     */
    public static List<Note> loadUnsentNotePresentation(){

        List<Note> list = new ArrayList<Note>();

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "SELECT DISTINCT * FROM note WHERE note.sent=0 AND type=4 AND user_id>0 AND object_id > 0";
                Cursor c = getDBUtil().select(sql);
                while (c.moveToNext()) {
                    Note note = new Note();
                    setNoteMapping(c, note);
                    list.add(note);
                }
                c.close();
            }
        }

        return list;
    }

    /**
     * Unsent exhibitor notes, type 3.
     */
    public static List<Note> loadUnsentNoteExhibitor(){

        List<Note> list = new ArrayList<Note>();

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "SELECT DISTINCT * FROM note WHERE note.user_id>0 AND note.sent=0 AND type=3 AND object_id > 0";
                Cursor c = getDBUtil().select(sql);
                while (c.moveToNext()) {
                    Note note = new Note();
                    setNoteMapping(c, note);
                    list.add(note);
                }
                c.close();
            }
        }

        return list;
    }

    /**
     * Writes the whole user row with REPLACE. The password on the object itself is replaced by
     * StringUtil.md5Str of its current value, so the caller must pass the plain password; saving
     * the same object twice hashes the hash. Empty first names and emails become empty strings,
     * and the later optional fields pass through StringUtil.myTrim.
     */
    public static void updateOneUser(User user){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "REPLACE INTO user (email, password, first_name, last_name, middle_name, suffix, phone, cellphone, photo, addr_street1, addr_street2, addr_city, addr_state, addr_zip, addr_country, bio, organization, title, url, email1, email2, fax, organization2, title2, twitter, linkedin, facebook, org_staff_functions, prefix, credentials, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                // If md5Str gives an empty result, an empty password is stored.
                String pswd = StringUtil.md5Str(user.getPassword());
                if(StringUtil.isNotEmpty(pswd)){
                    user.setPassword(pswd);
                }else{
                    user.setPassword("");
                }

                if(StringUtil.isEmpty(user.getFirstName())){
                    user.setFirstName("");
                }

                if(StringUtil.isEmpty(user.getEmail())){
                    user.setEmail("");
                }

                Object[] o = new Object[]{user.getEmail(), user.getPassword(), user.getFirstName(), user.getLastName(), user.getMiddleName(), user.getSuffix(),
                        user.getPhone(), user.getCellphone(), user.getPhoto(), user.getAddrStreet1(), user.getAddrStreet2(), user.getAddrCity(),
                        user.getAddrState(), user.getAddrZip(), user.getAddrCountry(), user.getBio(), user.getOrganization(), user.getTitle(), user.getUrl(), user.getEmail1(),
                        user.getEmail2(), user.getFax(), StringUtil.myTrim(user.getOrganization2()), StringUtil.myTrim(user.getTitle2()), StringUtil.myTrim(user.getTwitter()), StringUtil.myTrim(user.getLinkedin()), StringUtil.myTrim(user.getFacebook()),
                        StringUtil.myTrim(user.getOrgStaffFunctions()), StringUtil.myTrim(user.getPrefix()), StringUtil.myTrim(user.getCredentials()), user.getId()};

                getDBUtil().execSQL(sql, o);
            }
        }
    }

    /**
     * Updates only the photo column of the user row.
     */
    public static void updateUserProfilePhoto(User user){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "UPDATE user SET photo=? WHERE id=?";
                Object[] o = new Object[]{user.getPhoto(), user.getId()};

                getDBUtil().execSQL(sql, o);
            }
        }
    }

    /**
     * Decides whether the signed-in user may download an attachment list. With no permission rows
     * for it, download is allowed. A download grant through a group the user belongs to allows it
     * for a signed-in user. Otherwise permissionVal must have authorizedSessionInterestsFlag set,
     * and a permit-download grant through one of the user's groups must exist. Every other case
     * returns false.
     */
    public static boolean hasDownloadPermission(int attachmentlistId, int permissionVal){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                int uid = BaseActivity.user.getId();
                boolean bDownload = (permissionVal & Constants.authorizedSessionInterestsFlag) > 0;

                String sql = String.format("SELECT * FROM group_permission gp where object_id = %d and object_type = %d", attachmentlistId, Constants.OBJ_TYPE_PRESENTATION_SLIDE);
                Cursor c = getDBUtil().select(sql);
                boolean found = c.moveToNext();
                c.close();
                if ( !found )
                    return true;

                sql = String.format("SELECT * FROM group_permission gp INNER JOIN group_member gm ON gp.group_id = gm.group_id where object_id = %d and object_type = %d and action = %d and permission = 1 and gm.member_user_id = %d",
                        attachmentlistId, Constants.OBJ_TYPE_PRESENTATION_SLIDE, Constants.ACTION_TYPE_DOWNLOAD, uid);
                c = getDBUtil().select(sql);
                found = c.moveToNext();
                c.close();
                if (found && uid > 0)
                    return true;

                if ( !bDownload )
                    return false;

                sql = String.format("SELECT * FROM group_permission gp INNER JOIN group_member gm ON gp.group_id = gm.group_id where object_id = %d and object_type = %d and action = %d and permission = 1 and gm.member_user_id = %d",
                        attachmentlistId, Constants.OBJ_TYPE_PRESENTATION_SLIDE, Constants.ACTION_TYPE_PERMIT_DOWNLOAD, uid);
                c = getDBUtil().select(sql);
                found = c.moveToNext();
                c.close();
                if (found && uid > 0)
                    return bDownload;
            }
        }

        return false;
    }

    /**
     * True when any permission row of the object type controls download or permit-download.
     */
    public static boolean hasDownloadControll(int objectType){
        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = String.format("SELECT * FROM group_permission gp where object_type = %d AND (action = %d OR action = %d)", objectType, Constants.ACTION_TYPE_DOWNLOAD, Constants.ACTION_TYPE_PERMIT_DOWNLOAD);
                Cursor c = getDBUtil().select(sql);
                if ( c.moveToNext() )
                    return true;
            }
        }

        return false;
    }

    /**
     * Splits the number into three three-digit groups for Color.rgb; 0 returns 0 without
     * conversion. 255128000 gives red 255128000 / 1000000 = 255, green 255128 % 1000 = 128 and
     * blue 0.
     */
    public static int getUIColor(long color){

        if(color == 0) return  0;

        // colour is stored as decimal RRRGGGBBB
        int c = (int)color;
        return Color.rgb(c / 1000000, (c / 1000) % 1000, c % 1000);
    }

    /**
     * Saves a synced conference. Status 0 deletes it. Otherwise a new id is inserted with new=1
     * and an existing id is updated with new=0, so a conference sent again on a later sync loses
     * its new flag.
     */
    public static void saveConference(Conference conference){
        if(conference.getStatus() == 0){
            String sql = "DELETE FROM conference where id=" + conference.getId();
            getDBUtil().delete(sql);
        }else {
            String sql = "INSERT INTO conference (name, description, from_date, num_days, data_version, convention_center, latitude, longitude, general_survey_id, program_survey_id, speaker_survey_id, exhibit_survey_id, logo, city, banner, cid, default_passwd, tzname, id, new) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            Object[] o = new Object[]{conference.getName(), conference.getDescription(), conference.getFromDate(), conference.getNumDays(), conference.getDataVersion(), conference.getConventionCenter(), conference.getLatitude(), conference.getLongitude(),
                    conference.getGeneralSurveyId(), conference.getProgramSurveyId(), conference.getSpeakerSurveyId(), conference.getExhibitSurveyId(), conference.getLogo(), conference.getCity(), conference.getBanner(), conference.getCid(), conference.getDefaultPasswd(), conference.getTzname(), conference.getId(), 1};

            if(existRecord("conference", conference.getId())){
                sql = "UPDATE conference SET name=?, description=?, from_date=?, num_days=?, data_version=?, convention_center=?, latitude=?, longitude=?, general_survey_id=?, program_survey_id=?, speaker_survey_id=?, exhibit_survey_id=?, logo=?, city=?, banner=?, cid=?, default_passwd=?, tzname=?, new=0  WHERE id=?";
                o = new Object[]{conference.getName(), conference.getDescription(), conference.getFromDate(), conference.getNumDays(), conference.getDataVersion(), conference.getConventionCenter(), conference.getLatitude(), conference.getLongitude(),
                        conference.getGeneralSurveyId(), conference.getProgramSurveyId(), conference.getSpeakerSurveyId(), conference.getExhibitSurveyId(), conference.getLogo(), conference.getCity(), conference.getBanner(), conference.getCid(), conference.getDefaultPasswd(), conference.getTzname(), conference.getId()};
            }

            getDBUtil().execSQL(sql, o);
        }
    }

    public static void saveConferences(List<Conference> confs){
        // Saves the whole list in one transaction, so if any save throws, none of the changes are
        // kept.
        getDBUtil().getDb().beginTransaction();
        try {
            for(Conference conf : confs){
                saveConference(conf);
            }
            getDBUtil().getDb().setTransactionSuccessful();
        } finally {
            getDBUtil().getDb().endTransaction();
        }
    }

    /**
     * Inserts the server's copy when no local row has this capture id. Otherwise copies the server
     * id onto the local row and marks it sent.
     */
    public static void updateCapturedDataAsSent(CapturedData cd){
        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "";
                Object[] o = new Object[]{};
                if(findCapturedDataByCaptureId(cd.getCaptureId()) == null){
                    sql = "INSERT INTO captured_data (id, conference_id, user_id, obo_object_type, obo_object_id, target_object_type, target_object_id, method, data, capture_time, sent) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
                    o = new Object[]{cd.getId(), cd.getConfId(), cd.getUserId(), cd.getOType(), cd.getOId(), cd.getTType(), cd.getTId(), cd.getMethod(), cd.getData(), cd.getCaptureTime(), cd.getSent()};
                }else{
                    sql = "UPDATE captured_data SET id=?, sent=1 WHERE cap_id=?";
                    o = new Object[]{cd.getId(), cd.getCaptureId()};
                }
                getDBUtil().execSQL(sql, o);
            }
        }
    }

    /**
     * Captured data by its local cap_id, or null.
     */
    public static CapturedData findCapturedDataByCaptureId(int capid){

        CapturedData cd = null;
        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = String.format("SELECT * FROM captured_data WHERE cap_id=%d", capid);
                Cursor c = getDBUtil().select(sql);
                if (c.moveToNext()) {
                    cd = new CapturedData();
                    CapturedDataMapping(c, cd);
                }
                c.close();
            }
        }

        return cd;
    }

    /**
     * Score type by id, or null.
     */
    public static ScoreType getScoreType(int id){

        ScoreType type = null;
        if(getDBUtil() != null){
            if(getDBUtil().getDb() != null){
                String sql = String.format("SELECT * FROM score_type WHERE id=%d", id);
                Cursor c = getDBUtil().select(sql);
                if(c.moveToNext()){
                    type = new ScoreType();
                    scoreTypeMapping(c, type);
                }
                c.close();
            }
        }

        return type;
    }

    /**
     * Copies the score type fields.
     */
    public static void scoreTypeMapping(Cursor c, ScoreType type){

        type.setId(c.getInt(c.getColumnIndex("id")));
        type.setConferenceId(c.getInt(c.getColumnIndex("conference_id")));
        type.setDescription(c.getString(c.getColumnIndex("description")));
        type.setDname(c.getString(c.getColumnIndex("dname")));
        type.setSname(c.getString(c.getColumnIndex("sname")));
        type.setImage(c.getString(c.getColumnIndex("image")));
        type.setUpdateTime(c.getString(c.getColumnIndex("update_time")));
    }

    /**
     * Users' scores for a score type, highest first, optionally filtered by name parts with the
     * same quote stripping and % wrapping as the other searches. Ranks follow the query order
     * before any sort, so tied scores get consecutive ranks: 90, 90, 80 rank 1, 2, 3. With
     * checkFav, the list is then sorted by ScoreValue's own ordering and keeps those ranks.
     */
    public static List<ScoreValue> getTopScoreValues(int id, boolean checkFav, String filter){

        List<ScoreValue> list = new ArrayList<ScoreValue>();
        if(getDBUtil() != null){
            if(getDBUtil().getDb() != null){
                String fil = null;
                if(filter != null && filter.length() > 0) {
                    filter = filter.toLowerCase();
                    filter = filter.replaceAll("'", "");
                    filter = "%" + filter + "%";
                    fil = String.format("(u.first_name LIKE '%s' OR u.last_name LIKE '%s' OR u.middle_name LIKE '%s')", filter, filter, filter);
                }
                String sql = null;
                if(fil != null){
                    sql = String.format("SELECT * FROM score_value sv, user u WHERE sv.score_type_id=%d AND u.id = sv.user_id AND %s ORDER BY sv.score DESC, u.last_name DESC, u.first_name DESC, u.middle_name DESC", id, fil);
                }else {
                    sql = String.format("SELECT * FROM score_value sv, user u WHERE sv.score_type_id=%d AND u.id = sv.user_id ORDER BY sv.score DESC, u.last_name DESC, u.first_name DESC, u.middle_name DESC", id);
                }
                Cursor c = getDBUtil().select(sql);
                int i = 0;
                while(c.moveToNext()){
                    ScoreValue value = new ScoreValue();
                    setUserMapping(c, value);
                    scoreValueMapping(c, value);
                    i ++;
                    value.setRank(i);
                    list.add(value);
                }
                c.close();
            }
        }

        if(checkFav){
            Collections.sort(list);
        }

        return list;
    }

    /**
     * update_time is converted by TimeUtil from its stored string.
     */
    public static void scoreValueMapping(Cursor c, ScoreValue value){
        value.setId(c.getInt(c.getColumnIndex("id")));
        value.setUserId(c.getInt(c.getColumnIndex("user_id")));
        value.setScoreTypeId(c.getInt(c.getColumnIndex("score_type_id")));
        value.setScore(c.getInt(c.getColumnIndex("score")));
        value.setUpdateTime(TimeUtil.getLocalDateFromESTString(c.getString(c.getColumnIndex("update_time"))));
    }

    /**
     * Earliest distinct session date, within one track when trackId is positive. SQLite sorts
     * nulls first in ascending order, so a session without a date can be the one returned.
     */
    public static Date findFirstDateInTrack(int trackId){

        String sql;

        if(trackId > 0)
            sql = "SELECT DISTINCT date from session where track_id = " + trackId + " ORDER BY date";
        else
            sql = "SELECT DISTINCT date from session ORDER BY date";

        return findDateBySQL(sql);
    }

    /**
     * Latest distinct session date, with the same track rule.
     */
    public static Date findLastDateInTrack(int trackId){

        String sql;

        if(trackId > 0)
            sql = "SELECT DISTINCT date from session where track_id = " + trackId + " ORDER BY date DESC";
        else
            sql = "SELECT DISTINCT date from session ORDER BY date DESC";

        return findDateBySQL(sql);
    }

    /**
     * Parses the date of the first row only and closes the cursor before returning. Returns null
     * when there are no rows or no database.
     */
    private static Date findDateBySQL(String sql){
        if(dbUtil != null){
            if(dbUtil.getDb() != null){
                Cursor c = dbUtil.select(sql);
                while(c.moveToNext()){
                    String ds = c.getString(c.getColumnIndex("date"));
                    Date d = TimeUtil.getDateShort(ds);
                    c.close();
                    return d;
                };
            }
        }

        return null;
    }
}

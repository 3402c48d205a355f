package com.solnovik.confpal.c;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.I18nUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Configuration {
    public static final String LOG_PREFIX_CONFPAL = "Configuration";
    public static String SPLASH_FILE_NAME = "";
    public static String IMAGESZIP_FILE_NAME = "images.zip";
    public static String SPLASH_FILE_LOCALPATH = "";
    public static String IMAGESZIP_FILE_LOCALPATH = "";
    public static String DIR_SLIDE_IN_ROOT = "slides";//in sdcard
    public static String DIR_IMAGE_IN_ROOT = "images";//sdcard
    public static String DATA_ROOT_PATH;
    public static String DIR_PEOPLE_ICON = "";
    public static String DIR_IMAGE = "";
    private static String DATA_BASE_ROOT_PATH = "";
    private static String NO_MEDIA_IN_GALLERY = "";
    private static DBUtil dbUtil;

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

    public static DBUtil getDBUtil() {
        return dbUtil;
    }

    /**
     * Relative names are resolved under DATA_ROOT_PATH; names starting with "/" are used as
     * absolute paths. A null stream is a no-op, and both streams are closed afterwards even if the
     * copy fails.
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
        // A failed delete is only logged; the FileOutputStream below truncates the file anyway.
        if (f.exists() && !f.delete()) {
            Log.w(LOG_PREFIX_CONFPAL, "delete file failed:" + storeFileName);
        }

        FileOutputStream fos = new FileOutputStream(storeFileName);
        try {
            copyStream(inp, fos);
        } finally {
            fos.close();
            inp.close();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. Neither stream is closed here.
     */
    public static void copyStream(InputStream inp, OutputStream fos) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = inp.read(buf)) > 0)
            fos.write(buf, 0, len);
        fos.flush();
    }

    /**
     * Copies the bundled database on first run (or when the stored version is below 17 or upgrades
     * are off), otherwise applies stepwise upgrade scripts. A stored version of -1 means nothing
     * was copied yet, so any bundled version of 0 or more triggers the copy.
     */
    public static void copyDatabase(Context context, Boolean canUpgradeData) throws Exception {
        setDataPath(context);
        int db_currentVersion = BaseActivity.mSP.getInt("db_version", -1);
        int db_newVersion = I18nUtil.getInt(context, R.string.db_version, 0);

        if (db_newVersion > db_currentVersion) {
            // Installs at version 17 or later are upgraded in place so user data in the existing
            // file survives; older ones are overwritten by the bundled copy.
            if (canUpgradeData && db_currentVersion >= 17) {
                int retCode = openDatabase(context);
                if (retCode == 0) {
                    upgradeDB(context, db_currentVersion, db_newVersion);
                } else {
                    Log.e(LOG_PREFIX_CONFPAL, "openDatabase failed");
                }
            }
            //only do the first time
            else {
                // The bundled file replaces any existing confpal.db; copyOneFileToSDCard deletes
                // the old file first.
                InputStream inp = context.getResources().openRawResource(R.raw.confpal);
                Configuration.copyOneFileToSDCard(inp, "confpal.db");
                // The version is recorded only after the copy returns, so a copy that throws
                // leaves the old version and the copy is retried next time.
                BaseActivity.mSP.edit().putInt("db_version", db_newVersion).apply();

                try {
                    // An empty .nomedia file in the storage root keeps media scanners from listing
                    // the app's images in the gallery; failure here is logged and does not undo
                    // the copy.
                    File nomediafile = new File(NO_MEDIA_IN_GALLERY);
                    File nomediafile2Parent = nomediafile.getParentFile();
                    if (!nomediafile2Parent.exists()) {
                        nomediafile2Parent.mkdirs();
                    }
                    if (!nomediafile.exists()) {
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
     * Runs scripts named from_N_to_N+1 in order, e.g. stored 18 and bundled 21 runs from_18_to_19,
     * from_19_to_20, from_20_to_21.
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
            // The counter is advanced before the lookup so the version saved below is the one the
            // script just reached.
            db_oldVersion++;
            int resourceId = context.getResources().getIdentifier(upgradeFileName,
                    "raw", context.getPackageName());
            // A missing step script stops the chain; the stored version stays at the last step
            // applied, so later steps are not run out of order.
            if (resourceId == 0)
                break;
            readAndExecuteSQLScript(dbUtil.getDb(), context, resourceId);
            // Saving after each script means an interrupted upgrade resumes from the next step
            // instead of replaying finished ones.
            BaseActivity.mSP.edit().putInt("db_version", db_oldVersion).apply();
        }
    }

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
     * A statement ends only at a line whose last character is a semicolon, so statements may span
     * lines but a semicolon followed by trailing spaces or a comment does not end one. Text after
     * the last semicolon is never executed.
     */
    private static void executeSQLScript(SQLiteDatabase db,
                                         BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }

    public static boolean isDatabaseExist(Context context) {
        setDataPath(context);
        final String dbPathname = DATA_ROOT_PATH + File.separator + "confpal.db";
        final File origDB = new File(dbPathname);
        return origDB.exists();
    }

    //if need, only open it once
    public static int openDatabase(Context context) {
        setDataPath(context);
        final String dbpathname = DATA_ROOT_PATH + File.separator + "confpal.db";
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
     * Paths are computed once; later calls return early because DATA_BASE_ROOT_PATH is no longer
     * empty. Prefers app-specific external storage and falls back to internal files.
     */
    private static void setDataPath(Context context) {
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
        // With no storage at all the root becomes just the separator, so every derived path starts
        // at "/".
        String pathName = (externalPath == null) ? "" : externalPath.toString();
        DATA_BASE_ROOT_PATH = pathName + File.separator;
        DATA_ROOT_PATH = DATA_BASE_ROOT_PATH + ConfForApp.APP_KEYNAME;
        // The .nomedia marker sits in the storage root, above the DATA_ROOT_PATH folder, so it
        // covers everything the app stores there.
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
        DataLoader.createDir(imgdir);
    }

    /**
     * Builds the table of contents in weight then id order, hiding entries the current user has
     * opted out of. Needs BaseActivity.user set and the database opened; with no database it
     * returns an empty list.
     */
    public static List<TOC> loadToc() {
        List<TOC> list = new ArrayList<TOC>();
        Attendee attendeeWorksOn = Configuration.loadAttendeeByUserId(BaseActivity.user.getId(), BaseActivity.user.getId());
        // With no attendee record the mask is 0, so no entry is hidden by opt-out.
        int directoryOptout = 0;
        if (attendeeWorksOn != null) {
            directoryOptout = attendeeWorksOn.getDirectoryOptout();
        }

        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT * FROM toc ORDER BY weight, id";
            Cursor cursor = dbUtil.select(sql);
            while (cursor.moveToNext()) {
                // This branch adds nothing, and rows falling into it are dropped just as the
                // continue branches drop theirs.
                if ((cursor.getInt(cursor
                        .getColumnIndex("type")) == 7) &&
                        (cursor.getInt(cursor
                                .getColumnIndex("object_id")) == 1 ||
                                cursor.getInt(cursor
                                        .getColumnIndex("object_id")) == 3)) {
                    // Entries of type 7 with object 1 or 3 are not listed
                } else if ((cursor.getInt(cursor
                        .getColumnIndex("type")) == 15) &&
                        ((directoryOptout & 0x200) != 0)) {
                    // Skip when the user's opt-out flag 0x200 is set
                    continue;
                } else if ((cursor.getInt(cursor
                        .getColumnIndex("type")) == 14) &&
                        ((directoryOptout & 0x100) != 0)) {
                    // Skip when the user's opt-out flag 0x100 is set
                    continue;
                } else {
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
                    // Marks these entries as section 1; loadMiscItems uses 2 for its items.
                    toc.setBmSection(1);
                    list.add(toc);
                }
            }

            cursor.close();
        }
        return list;
    }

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

    public static List<Track> loadTracks() {
        List<Track> trackList = new ArrayList<Track>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            // The LEFT JOIN keeps tracks without a type; their ttsname is null.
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

    private static void setTrackMapping(Track track, Cursor cursor) {
        track.setId(cursor.getInt(cursor.getColumnIndex("id")));
        track.setName(cursor.getString(cursor.getColumnIndex("name")));
        track.setSname(cursor.getString(cursor.getColumnIndex("sname")));
        track.setDescription(cursor.getString(cursor
                .getColumnIndex("description")));
        track.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        track.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        track.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        // ttsname is read by the alias set in the query, so both track loaders must keep it.
        track.setTrackType(cursor.getString(cursor.getColumnIndex("ttsname")));
        track.setTrackTypeId(cursor.getInt(cursor.getColumnIndex("track_type_id")));
        track.setBmSection(1);
    }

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

    public static List<Category> loadTracksWithSpeakersAsCategories() {
        List<Category> categoryList = new ArrayList<Category>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            // The inner joins keep only tracks that have at least one talk with a matching user;
            // DISTINCT collapses the repeated rows from several sessions or talks.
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

    private static void setSponsorLevelMapping(SponsorLevel sponsorLevel,
                                               Cursor cursor) {
        sponsorLevel.setId(cursor.getInt(cursor
                .getColumnIndex("id")));
        sponsorLevel.setName(cursor.getString(cursor
                .getColumnIndex("name")));
        sponsorLevel.setLevel(cursor.getInt(cursor
                .getColumnIndex("level")));
    }

    public static SponsorLevel loadSponsorLevelByName(String sSponsorName) {
        SponsorLevel sponsorLevel = null;
        if (dbUtil != null && dbUtil.getDb() != null) {
            // Quotes are doubled so the name cannot break out of the SQL literal
            String sql = "SELECT * FROM sponsor_level where name='"
                    + String.valueOf(sSponsorName).replace("'", "''") + "'";

            Cursor cursor = dbUtil.select(sql);
            // Only the first matching row is used if several levels share a name.
            if (cursor.moveToNext()) {
                sponsorLevel = new SponsorLevel();
                setSponsorLevelMapping(sponsorLevel, cursor);
            }
            cursor.close();
        }
        return sponsorLevel;
    }


    public static List<SponsorLevel> loadSponsorLevels() {
        List<SponsorLevel> sponsorLevelList = new ArrayList<SponsorLevel>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            // Only levels with at least one exhibitor are listed, highest level first.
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

    public static List<Exhibitor> loadSponsorsForLevel(int nSponsorLevel) {
        List<Exhibitor> sponsorList = new ArrayList<Exhibitor>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            String sql = "SELECT * FROM exhibitor ";
            // A level of 0 or less applies no filter and returns every exhibitor.
            if (nSponsorLevel > 0) {
                sql += " WHERE sponsor_level=" + nSponsorLevel;
            }
            sql += " ORDER BY exhibitor.name";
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

    public static List<Exhibitor> loadSponsorsForLevelName(String sSponsorLevelName) {
        List<Exhibitor> sponsorList = new ArrayList<Exhibitor>();
        String sql;
        if (dbUtil != null && dbUtil.getDb() != null) {
            // Because the WHERE tests sponsor_level.name, exhibitors with no level are excluded
            // despite the LEFT JOIN.
            sql = String.format(
                    "SELECT *, sponsor_level.name 'dname' FROM exhibitor"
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
     * Builds an in-memory placeholder conference with id 0 that starts today and lasts 2 days;
     * nothing is read from or written to the database.
     */
    public static Conference getFakeConference(String cid) {
        Conference conference = new Conference();
        conference.setId(0);
        conference.setName(cid);
        conference.setFromDateDate(new Date());
        conference.setNumDays(2);
        return conference;
    }

    public static Conference loadConferenceByCid(String cid) {
        return findConferenceBySql("SELECT * FROM conference WHERE cid='"
                + String.valueOf(cid).replace("'", "''") + "'");
    }

    @Deprecated
    public static Conference loadConference(String name) {
        return findConferenceBySql("SELECT * FROM conference WHERE name='"
                + String.valueOf(name).replace("'", "''") + "'");
    }

    public static Conference findCurrentConference() {
        return findConferenceBySql("SELECT * FROM conference WHERE current=1");
    }

    public static Conference findLatestConference() {
        return findConferenceBySql("SELECT * FROM conference ORDER BY from_date DESC");
    }


    /**
     * Returns the first row only, or null when there is no row or no open database.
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
        // A conference counts as active while its start date is no earlier than today minus its
        // length in days; e.g. num_days 3 keeps a conference that began 3 days ago and drops one
        // that began 4 days ago.
        return findConferencesBySql("SELECT * FROM conference WHERE from_date >= date(strftime('%s','now')-(num_days*86400), 'unixepoch') ORDER BY from_date DESC");
    }


    public static List<Conference> findNewConferences() {
        return findConferencesBySql("SELECT * FROM conference WHERE new = 1 ORDER BY from_date DESC");
    }

    public static List<Conference> findNewActiveConferences() {
        // Same active test as findActivteConferences, limited to rows flagged new.
        return findConferencesBySql("SELECT * FROM conference WHERE from_date >= date(strftime('%s','now')-(num_days*86400), 'unixepoch') AND new = 1 ORDER BY from_date DESC");
    }


    public static List<Conference> loadOtherConferences() {
        List<Conference> confList = new ArrayList<Conference>();
        if (dbUtil != null && dbUtil.getDb() != null) {
            // Rows with current NULL are excluded too, because NULL != 1 is not true in SQL.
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

}

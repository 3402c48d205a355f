package com.solnovik.confpal.c;
import android.database.Cursor;
import android.graphics.Color;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.ScoreValue;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Configuration {

    private static DBUtil dbUtil = null;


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

    public static int getDataVersion(){

        Conference c = Configuration.findCurrentConference();
        if(c != null)return c.getDataVersion();

        return 0;
    }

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

    public static boolean existRecord(String table, int id){

        String sql = "SELECT * FROM " + table + " WHERE id=" + id;
        return existRecord(sql);
    }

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

    private static void saveNoteSent(int note_id, int flag){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                getDBUtil().execSQL("UPDATE note SET sent=? WHERE id=?", new Object[]{flag, note_id});
            }
        }
    }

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

    public static void saveNoteData(Note note){

        if(getDBUtil() != null){
            if(getDBUtil().getDb() != null) {
                Note noteExist = findNoteByObjectIdTypeAndUserId(note.getObjectId(), note.getType(), note.getUserId());
                if(noteExist != null){
                    String sql = "DELETE FROM note where note_id=" + noteExist.getNotebookId();
                    getDBUtil().delete(sql);
                }

                String sql = "INSERT INTO note (id, body, object_id, type, user_id, sent, conference_id) VALUES(?, ?, ?, ?, ?, 1, ?)";
                Object[] o = new Object[]{note.getId(), note.getBody(), note.getObjectId(), note.getType(), note.getUserId(), BaseActivity.conference.getId()};

                getDBUtil().execSQL(sql, o);
            }
        }
    }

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

    public static void updateOneUser(User user){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "REPLACE INTO user (email, password, first_name, last_name, middle_name, suffix, phone, cellphone, photo, addr_street1, addr_street2, addr_city, addr_state, addr_zip, addr_country, bio, organization, title, url, email1, email2, fax, organization2, title2, twitter, linkedin, facebook, org_staff_functions, prefix, credentials, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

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

    public static void updateUserProfilePhoto(User user){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = "UPDATE user SET photo=? WHERE id=?";
                Object[] o = new Object[]{user.getPhoto(), user.getId()};

                getDBUtil().execSQL(sql, o);
            }
        }
    }

    public static boolean hasDownloadPermission(int userId, int permissionVal){

        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                int uid = BaseActivity.user.getId();
                boolean bDownload = (permissionVal & 8) > 0;

                String sql = String.format("SELECT * FROM group_permission gp where object_id = %d and object_type = %d", userId, 9);
                Cursor c = getDBUtil().select(sql);
                if ( !c.moveToNext() )
                    return true;

                sql = String.format("SELECT * FROM group_permission gp INNER JOIN group_member gm ON gp.group_id = gm.group_id where object_id = %d and object_type = %d and action = %d and permission = 1 and gm.member_user_id = %d",
                        userId, 9, 8, uid);
                c = getDBUtil().select(sql);
                if (c.moveToNext() && uid > 0)
                    return true;

                if ( !bDownload )
                    return false;

                sql = String.format("SELECT * FROM group_permission gp INNER JOIN group_member gm ON gp.group_id = gm.group_id where object_id = %d and object_type = %d and action = %d and permission = 1 and gm.member_user_id = %d",
                        userId, 9, 256, uid);
                c = getDBUtil().select(sql);
                if (c.moveToNext() && uid > 0)
                    return bDownload;
            }
        }

        return false;
    }

    public static boolean hasDownloadControll(int objectType){
        if(getDBUtil() != null) {
            if(getDBUtil().getDb() != null) {
                String sql = String.format("SELECT * FROM group_permission gp where object_type = %d AND (action = %d OR action = %d)", objectType, 8, 256);
                Cursor c = getDBUtil().select(sql);
                if ( c.moveToNext() )
                    return true;
            }
        }

        return false;
    }

    public static int getUIColor(long color){

        if(color == 0) return  0;

        // colour is stored as decimal RRRGGGBBB
        int c = (int)color;
        return Color.rgb(c / 1000000, (c / 1000) % 1000, c % 1000);
    }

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

    public static void scoreTypeMapping(Cursor c, ScoreType type){

        type.setId(c.getInt(c.getColumnIndex("id")));
        type.setConferenceId(c.getInt(c.getColumnIndex("conference_id")));
        type.setDescription(c.getString(c.getColumnIndex("description")));
        type.setDname(c.getString(c.getColumnIndex("dname")));
        type.setSname(c.getString(c.getColumnIndex("sname")));
        type.setImage(c.getString(c.getColumnIndex("image")));
        type.setUpdateTime(c.getString(c.getColumnIndex("update_time")));
    }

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

    public static void scoreValueMapping(Cursor c, ScoreValue value){
        value.setId(c.getInt(c.getColumnIndex("id")));
        value.setUserId(c.getInt(c.getColumnIndex("user_id")));
        value.setScoreTypeId(c.getInt(c.getColumnIndex("score_type_id")));
        value.setScore(c.getInt(c.getColumnIndex("score")));
        value.setUpdateTime(TimeUtil.getLocalDateFromESTString(c.getString(c.getColumnIndex("update_time"))));
    }

    public static Date findFirstDateInTrack(int trackId){

        String sql;

        if(trackId > 0)
            sql = "SELECT DISTINCT date from session where track_id = " + trackId + " ORDER BY date";
        else
            sql = "SELECT DISTINCT date from session ORDER BY date";

        return findDateBySQL(sql);
    }

    public static Date findLastDateInTrack(int trackId){

        String sql;

        if(trackId > 0)
            sql = "SELECT DISTINCT date from session where track_id = " + trackId + " ORDER BY date DESC";
        else
            sql = "SELECT DISTINCT date from session ORDER BY date DESC";

        return findDateBySQL(sql);
    }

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

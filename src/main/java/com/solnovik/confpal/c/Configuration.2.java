package com.solnovik.confpal.c;

import android.database.Cursor;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Schedule;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Configuration {

	private static DBUtil dbUtil = null;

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

	public static void makeConferenceCurrent(int conferenceId) {
		if (dbUtil == null) return;
		if (dbUtil.getDb() == null) return;
		dbUtil.execSQL("UPDATE conference SET current=0 WHERE current=1", new Object[]{});
		dbUtil.execSQL("UPDATE conference SET current=1 WHERE id="
				+ conferenceId, new Object[]{});

	}

	public static void markAllConferencesOld() {
		if (dbUtil == null) return;
		if (dbUtil.getDb() == null) return;
		dbUtil.execSQL("UPDATE conference SET new=0");
	}

	public static void cleanConferenceData(Boolean keepLastConf) {
        System.currentTimeMillis();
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
        Cursor c = dbUtil.select("SELECT name FROM sqlite_master WHERE type='table'");
        while (c.moveToNext()) {
            String table = c.getString(c.getColumnIndex("name"));
            if (!exclude.contains(table.toLowerCase()))
                tables.add(table);
        }
        c.close();
        dbUtil.getDb().beginTransaction();
        try {
            for (String table : tables)
                dbUtil.execSQL("DELETE FROM " + table, new Object[]{});
            dbUtil.getDb().setTransactionSuccessful();
        } finally {
            dbUtil.getDb().endTransaction();
        }
	}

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

    public static Presentation loadPresentationById(int spid, int userid) {
        if (dbUtil == null) return null;
        if (dbUtil.getDb() == null) return null;
        String sql = String.format("SELECT DISTINCT p.*, s.name, interests"
                        + " FROM presentation p, talk, session s"
                        + " JOIN favorite_session ON favorite_session.user_id=%d AND favorite_session.session_id=s.id"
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

    private static void scheduleMapping(Cursor cursor, Schedule schedule) {
        schedule.setId(cursor.getInt(cursor
                .getColumnIndex("id")));
        schedule.setSessionName(cursor.getString(cursor
                .getColumnIndex("name")));

        // 是否poster
        String ttsName = null;
        try { ttsName = cursor.getString(cursor.getColumnIndex("ttsname")); } catch (Exception e) {}
        boolean isPoster = (ttsName != null) && (ttsName.indexOf("poster") >= 0);

        if (isPoster) {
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

	public static List<Session> searchSessionsByKeyword(String keyword,
			int userid, int trackid) {
	    List<Session> sessions = new ArrayList<Session>();
	    if (keyword == null)
	    	return sessions;
	    keyword = keyword.toLowerCase();
		String trackIdStr = "";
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

}

package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.UserActivityLog;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers that map local database rows to model objects and store logs and captured data.
 * Each loader returns empty results when the database is not open.
 */
public class Configuration {
	public static String DATA_ROOT_PATH;
	public static String DIR_IMAGE_IN_ROOT = "images";

	private static DBUtil dbUtil;

	private static void productMapping(Cursor cursor, Product pro) {
		pro.setId(cursor.getInt(cursor.getColumnIndex("id")));
		pro.setName(cursor.getString(cursor.getColumnIndex("name")));
		pro.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
		pro.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		pro.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
		pro.setExhibitorId(cursor.getInt(cursor.getColumnIndex("exhibitor_id")));
		pro.setAttachmentlistId(cursor.getInt(cursor.getColumnIndex("attachmentlist_id")));
	}

	public static List<Attachment> loadAttachmentsForProduct(int attachListId) {
		List<Attachment> results = new ArrayList<Attachment>();

		// Returns an empty list, not null, when the database is not open. The same holds for the
		// other list loaders.
		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		// The int id is formatted straight into the SQL, so no quoting is needed.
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
		// The cursor is closed only after a full iteration. An exception while mapping leaves it
		// open.
		cursor.close();

		return results;
	}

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
		ContentValues values = new ContentValues(6);
		values.put("activity_name", actLog.getActivityName());
		values.put("user_id", actLog.getUserId());
		values.put("conference_id", actLog.getConferenceId());
		values.put("object_id", actLog.getObjectId());
		values.put("create_time", actLog.getCreateTime());
		values.put("sent", actLog.getSent());
		// insert returns the row id as a long, and here it is narrowed to int.
		int id = (int)getDBUtil().insert("activity_log", values);
		actLog.setId(id);
		return actLog;
	}

	public static void deleteActivityLog(int id) {
		getDBUtil().delete("DELETE FROM activity_log WHERE id=" + id);
	}

	public static List<UserActivityLog> loadActivityLogs() {
		List<UserActivityLog> results = new ArrayList<UserActivityLog>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		// Only rows still marked unsent are returned for resending.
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

	private static void activityLogMapping(Cursor cursor, UserActivityLog actLog) {
		actLog.setId(cursor.getInt(cursor.getColumnIndex("id")));
		actLog.setActivityName(cursor.getString(cursor.getColumnIndex("activity_name")));
		actLog.setObjectId(cursor.getInt(cursor.getColumnIndex("object_id")));
		actLog.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		actLog.setConferenceId(cursor.getInt(cursor.getColumnIndex("conference_id")));
		actLog.setSent(cursor.getInt(cursor.getColumnIndex("sent")));
		// create_time is read as a double and truncated to long milliseconds.
		actLog.setCreateTime(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("create_time"))).longValue());
	}

	/**
	 * Missing conference or user is recorded as id 0 rather than failing.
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

		// The log is stored first so it carries a row id. It stays in the table with sent=0 until
		// it is delivered, and sendOutstandingActivityLogs can then retry it.
		activityLog = Configuration.saveAndGetActivityLog(activityLog);
		DataLoader.sSendActivityLog(activityLog);
	}

	/**
	 * Same as the two-argument form, but the caller supplies the user id instead of reading
	 * BaseActivity.user.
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

	public static void sendOutstandingActivityLogs() {
		List<UserActivityLog> logs = loadActivityLogs();
		for (UserActivityLog log : logs) {
			DataLoader.sSendActivityLog(log);
		}
	}

	//Log
	public static UserLog saveAndGetLog(UserLog log) {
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

	public static List<UserLog> loadLogs() {
		List<UserLog> results = new ArrayList<UserLog>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		// Every stored log row is returned. Unlike activity logs, there is no sent flag to filter
		// on.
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
		// Parameters default to an empty string.
		logAction(function, objects, "", deviceInfo);
	}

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
		List<UserLog> logs = loadLogs();
		for (UserLog log : logs) {
			// Resent logs take the device info at the time of the resend, not the info from when
			// they were first logged.
			DataLoader.sSendLog(log, BaseActivity.getDeviceInfo());
		}
	}

	private static void questionMapping(Cursor cursor, Question question, int currentUserId) {
		question.setId(cursor.getInt(cursor.getColumnIndex("id")));
		question.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		question.setBody(cursor.getString(cursor.getColumnIndex("body")));
		question.setSessionId(cursor.getInt(cursor.getColumnIndex("session_id")));

		question.setCreateTimeSecs(cursor.getInt(cursor.getColumnIndex("create_time_sec")));
		if (question.getCreateTimeSecs() != 0) { // get last time only if it is set
			// The 1000L keeps the multiplication in long. In int, 1,500,000,000 s times 1000 would
			// overflow.
			question.setCreateTime(TimeUtil.getFormattedLocalDateTime(question.getCreateTimeSecs() * 1000L));
		} else { // else - use old create time
			// Legacy rows carry a text time, and only its first 19 characters are parsed. For
			// example "2016-05-03 14:20:00.000" becomes "2016-05-03 14:20:00". A null value, or
			// one shorter than 19 characters, throws here.
			String dateString = cursor.getString(cursor.getColumnIndex("create_time")).substring(0, 19);
			question.setCreateTime(TimeUtil.getDateFromESTString(dateString));
		}
		question.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		question.setAnswerTime(cursor.getString(cursor.getColumnIndex("answer_time")));

		String first_name = cursor.getString(cursor.getColumnIndex("first_name"));
		String last_name = cursor.getString(cursor.getColumnIndex("last_name"));
		// The anonymous check runs first, so the current user's own question shows "Anonymous"
		// rather than "Me" when either name is empty, for example when the LEFT JOIN finds no user
		// row.
		if (StringUtil.isEmpty(first_name) || StringUtil.isEmpty(last_name)) {
			question.setAuthorName("Anonymous");
		} else if (question.getUserId() == currentUserId) {
			question.setAuthorName("Me");
		} else {
			question.setAuthorName(first_name + " " + last_name);
		}
	}

	public static List<Question> loadQuestionsForSession(int id, int currentUserId) {
		List<Question> results = new ArrayList<Question>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		// Newer rows sort by create_time_sec. Rows whose seconds are 0 fall to the end and are
		// ordered among themselves by the legacy create_time text.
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

	public static void deleteOneImage(String fileName) {
		if (StringUtil.isEmpty(fileName)) {
			return;
		}

		if (StringUtil.isNotEmpty(fileName)){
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
		sur.setId(cursor.getInt(cursor.getColumnIndex("id")));
		sur.setSurveyId(cursor.getInt(cursor.getColumnIndex("survey_id")));
		sur.setType(cursor.getInt(cursor.getColumnIndex("type")));
		sur.setScopeObjectId(cursor.getInt(cursor.getColumnIndex("scope_object_id")));
		sur.setScopeObjectType(cursor.getInt(cursor.getColumnIndex("scope_object_type")));
		sur.setDescription(cursor.getString(cursor.getColumnIndex("name")));
		sur.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
	}

	/**
	 * A null survey gives id 0.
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
		String sql = String.format(
				"SELECT * FROM survey WHERE type=%d AND (scope_object_type=%d OR scope_object_type=0) ORDER BY weight",
				type,
				4);
		Survey generalSurvey = getSurveyOfSql(sql);
		if (generalSurvey != null) {
			return generalSurvey;
		}

		return null;
	}

	public static Survey findSurveyForSpeakerInSession(int sessionId) {
		Survey availableSurvey;

		// Non-positive ids skip the scoped lookups and go straight to the general survey.
		if (sessionId > 0) {
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					2,
					sessionId,
					1));
			if (availableSurvey != null) {
				return availableSurvey;
			}
			// Track scope: the survey's scope_object_id is compared with the track_id of the given
			// session.
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					2,
					sessionId,
					7));
			if (availableSurvey != null) {
				return availableSurvey;
			}
		}

		// tries to find general type survey which means a scope survey is missing in some way
		return findGeneralSurveyOfType(2);
	}

	public static Survey findSurveyForSession(int sessionId) {
		Survey availableSurvey;

		if (sessionId > 0) {
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					1,
					sessionId,
					1));
			if (availableSurvey != null) {
				return availableSurvey;
			}
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					1,
					sessionId,
					7));
			if (availableSurvey != null) {
				return availableSurvey;
			}
		}

		return findGeneralSurveyOfType(1);
	}

	/**
	 * Returns null, not an empty list, when sessionId is not positive or neither the
	 * session-scoped query (scope type 1) nor the track-scoped query (scope type 7) finds
	 * anything.
	 */
	public static List<Survey> findAdHocSurveyForSession(int sessionId) {
		List<Survey> surveyList;

		if (sessionId > 0) {
			surveyList = getSurveysOfSql(String.format(
					"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					8,
					sessionId,
					1));
			if (surveyList != null && surveyList.size() > 0) {
				return surveyList;
			}
			List<Survey> adHocList = getSurveysOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					8,
					sessionId,
					7));
			if (adHocList != null && adHocList.size() > 0) {
				// The session-scoped list is empty at this point, so the result holds only the
				// track-scoped surveys.
				surveyList.addAll(adHocList);
				return surveyList;
			}
		}

		return null;
	}

	public static Survey findSurveyForPresentation(int presentationId, int sessionId) {
		Survey availableSurvey;

		// Lookup order is the presentation scope (type 5 or 0), then the session scope, then the
		// session's track, and finally the general survey of type 5.
		if (presentationId > 0) {
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT * FROM survey WHERE (type=%d OR type=0) AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
					5,
					presentationId,
					5));
			if (availableSurvey != null) {
				return availableSurvey;
			}
			if (sessionId > 0) {
				availableSurvey = getSurveyOfSql(String.format(
						"SELECT * FROM survey WHERE type=%d AND scope_object_id=%d AND scope_object_type=%d ORDER BY weight",
						5,
						sessionId,
						1));
				if (availableSurvey != null) {
					return availableSurvey;
				}
			}
			// This runs even when sessionId is not positive. It then simply finds no session row
			// and falls through.
			availableSurvey = getSurveyOfSql(String.format(
					"SELECT survey.* FROM survey, session WHERE survey.type=%d AND scope_object_id=session.track_id AND session.id=%d AND scope_object_type=%d ORDER BY weight",
					5,
					sessionId,
					7));
			if (availableSurvey != null) {
				return availableSurvey;
			}
		}

		return findGeneralSurveyOfType(5);
	}

	/**
	 * Find the survey for specific type and scope object
	 */
	public static Survey findSurveyOfType(int type, int id) {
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
	 * Only the first row is mapped. With "ORDER BY weight" that is the lowest-weight survey.
	 * Returns null when the database is not open or no row matches.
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
		List<Session> results = new ArrayList<Session>();

		if (dbUtil == null || dbUtil.getDb() == null) {
			return results;
		}

		// The joins give one row per attachment, so DISTINCT keeps each session once. The WHERE
		// conditions on p and a drop sessions without such rows, so in effect these behave as
		// inner joins.
		String sql = String.format(
				"select DISTINCT s.id, s.name" +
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

	public static void captureAction(int uid, String method, int oboType, int oid, int targetType,int targetId, String data) {
		CapturedData captureData = new CapturedData();
		captureData.setUserId(uid);
		// BaseActivity.conference must be non-null here. Unlike activityLogAction, there is no
		// fallback to 0.
		captureData.setConfId(BaseActivity.conference.getId());
		captureData.setMethod(method);
		captureData.setOType(oboType);
		captureData.setOId(oid);
		captureData.setTType(targetType);
		captureData.setTId(targetId);
		captureData.setData(data);
		captureData.setCaptureTime(Calendar.getInstance().getTimeInMillis());

		// The record is stored before sending, so sendUnsentCapturedData can read it from the
		// sent=0 rows.
		saveCapturedData(captureData);
		DataLoader.sendUnsentCapturedData();
	}

	public static void saveCapturedData(CapturedData data){
		// quotes are doubled so the data stays inside the SQL string literal
		String escapedData = data.getData() == null ? null : data.getData().replace("'", "''");
		Object[] args = new Object[] { BaseActivity.user.getId(), BaseActivity.conference.getId(), escapedData};
		// The duplicate check keys on the current BaseActivity user and conference plus the data
		// text, not on the ids stored in the CapturedData object. BaseActivity.user must be
		// non-null.
		String sql = String.format("SELECT * FROM captured_data WHERE user_id=%d AND conference_id=%d AND data='%s'", args);
		boolean exists = existRecord(sql);

		if (!exists) {
			args = new Object[] {0,data.getConfId(),data.getUserId(),data.getOType(),data.getOId(),data.getTType(),
					data.getTId(),data.getMethod(),data.getData(),data.getCaptureTime(),0};
			try {
				// The INSERT binds its values as arguments, so the raw data is stored without the
				// doubled quotes. The id is 0, and sent is 0 so loadCapturedData picks the row up.
				getDBUtil().execSQL("INSERT INTO captured_data (id, conference_id, user_id, obo_object_type, obo_object_id, target_object_type, target_object_id, method, data, capture_time, sent) VALUES" +
							"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
			} catch (Exception e) {
				// A failed insert is only logged, and captureAction still goes on to send unsent
				// data.
				Log.e("Configuration", "saveCapturedData exception e="+e.getLocalizedMessage());
			}
		}
	}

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
		capturedData.setId(cursor.getInt(cursor.getColumnIndex("id")));
		// cap_id is kept apart from the local row id.
		capturedData.setCaptureId(cursor.getInt(cursor.getColumnIndex("cap_id")));
		capturedData.setConfId(cursor.getInt(cursor.getColumnIndex("conference_id")));
		capturedData.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		capturedData.setMethod(cursor.getString(cursor.getColumnIndex("method")));
		capturedData.setOType(cursor.getInt(cursor.getColumnIndex("obo_object_type")));
		capturedData.setOId(cursor.getInt(cursor.getColumnIndex("obo_object_id")));
		capturedData.setTType(cursor.getInt(cursor.getColumnIndex("target_object_type")));
		capturedData.setTId(cursor.getInt(cursor.getColumnIndex("target_object_id")));
		capturedData.setData(cursor.getString(cursor.getColumnIndex("data")));
		// capture_time is stored as long milliseconds from Calendar, so it is read back directly
		// without a double conversion.
		capturedData.setCaptureTime(cursor.getLong(cursor.getColumnIndex("capture_time")));
		capturedData.setSent(cursor.getInt(cursor.getColumnIndex("sent")));
	}
}

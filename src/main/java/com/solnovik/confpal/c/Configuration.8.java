package com.solnovik.confpal.c;
import android.database.Cursor;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.ConfigBean;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static data access over one shared DBUtil. Every method first checks that the DBUtil and its
 * database exist, and does nothing, or returns an empty or default value, when they do not.
 */
public class Configuration {
    private static DBUtil dbUtil;

    public static List<SurveyIndicatorChoice> loadSurveyIndicatorChoices(int indicatorId) {
        List<SurveyIndicatorChoice> surveyIndicatorChoices = new ArrayList<SurveyIndicatorChoice>();
        // If no database is open, this returns an empty list rather than throwing. The other
        // loaders follow the same rule.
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

    private static void infodeskMapping(Cursor cursor, InfoDesk infoDesk) {
        infoDesk.setId(cursor.getInt(cursor.getColumnIndex("id")));
        infoDesk.setName(cursor.getString(cursor.getColumnIndex("name")));
        infoDesk.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        infoDesk.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        // Every info desk is given the fixed section value 101 rather than a value read from the
        // row.
        infoDesk.setBmSection(101);
    }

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

    private static void chatConversationMapping(Cursor cursor, ChatConversation chatConversation) {
        groupMapping(cursor,chatConversation);
        chatConversation.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
    }

    public static List<ChatConversation> loadChatConversations(int userId) {
        List<ChatConversation> chatConversations = new ArrayList<ChatConversation>();
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            // Only active groups (status 1) that have had at least one message are listed, most
            // recent first. The LEFT JOIN keeps a group even when it has no matching user, in
            // which case photo is null.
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

    private static void msgMapping(Cursor cursor, Msg msg) {
        msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
        msg.setMsgboardId(cursor.getInt(cursor.getColumnIndex("msgboard_id")));
        msg.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        msg.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
        msg.setCreateTimeSecs(cursor.getInt(cursor.getColumnIndex("create_time")));
        Date date = new Date();
        // create_time is stored in seconds. The cast to long comes before multiplying by 1000, so
        // values above about 2.1 million seconds do not overflow int. Example: 1000000 s becomes
        // 1000000000 ms.
        date.setTime((long) msg.getCreateTimeSecs() * 1000);
        msg.setCreateTime(date.toString());
        msg.setSyncTime(cursor.getString(cursor.getColumnIndex("sync_time")));
        msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
    }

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

    private static String formatUserFullName(String firstName, String middleName,  String lastName , String suffix){
        String middle = "";
        // A suffix is joined with a comma. Example: ("Ann", null, "Lee", "Jr") gives "Ann Lee,
        // Jr", and adding middle name "B" gives "Ann B Lee, Jr". A null first or last name shows
        // up as the text "null".
        if(StringUtil.isNotEmpty(suffix)){
            middle = ", " + suffix;
        }
        if (StringUtil.isNotEmpty(middleName)) {
            return firstName + " " + middleName + " " + lastName + middle;
        }else{
            return firstName + " " + lastName + middle;
        }
    }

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

    public static Msg loadMsg(int msgId) {
        Msg msg = null;
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            String query = String.format("SELECT * from msg WHERE id=%d", msgId);
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                // The loop reads at most one row, so the result is null when no row has that id.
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


    public static String getLastMessageTime(int groupId) {
        String lastMessageTime = "";
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            // The rows are sorted newest first, so the first row holds the latest create_time. An
            // empty string is returned when the group has no messages or no database is open.
            String query = String.format("SELECT msg.* FROM msg, groups WHERE msg.msgboard_id = groups.msgboard_id AND groups.id=%d ORDER BY create_time DESC", groupId);
            Cursor cursor = Configuration.dbUtil.select(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only the first row is needed; the loop breaks right after it.
                    lastMessageTime = cursor.getString(cursor.getColumnIndex("create_time"));
                    break;
                }
                cursor.close();
            }
        }

        return lastMessageTime;
    }
    public static int getNewMsgCount() {
        int count = 0 ;
        if (Configuration.dbUtil != null && Configuration.dbUtil.getDb() != null) {
            // SUM over no matching rows returns a single NULL row, and getInt on NULL reads as 0,
            // so count stays 0 when there is nothing unread. This line reads BaseActivity.user
            // directly, so a user must be set before calling.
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
    private static void configMapping(Cursor cursor, ConfigBean configBean){
        configBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        configBean.setKey(cursor.getString(cursor.getColumnIndex("key")));
        configBean.setValue(cursor.getString(cursor.getColumnIndex("value")));
    }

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

    public static boolean findBoolConfigByKey(String key){
        ConfigBean configBean = findConfigByKey(key);
        if(configBean != null){
            // Only "yes", in any letter case, counts as true. A missing key or any other value
            // gives false.
            return "yes".equalsIgnoreCase(configBean.getValue());
        }
        return false;
    }

    public static String findStringConfigByKey(String key){
        ConfigBean configBean = findConfigByKey(key);
        // A missing key and an empty value are both reported as null.
        if(configBean != null && StringUtil.isNotEmpty(configBean.getValue())){
            return configBean.getValue();
        }
        return null;
    }

    /**
     * Returns -1 when the key is missing or its value does not parse as an int, so -1 cannot be
     * told apart from a stored -1.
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

    public static List<Session> loadSessionsForUser(int userId) {
        List<Session> sessions = new ArrayList<Session>();

        // A non-positive userId returns an empty list without querying.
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

    public static boolean isPosterBoardTrack(int trackId) {
        // %% in the format string gives a literal % for the LIKE pattern, so this matches any type
        // name containing "poster".
        String query = String.format("SELECT * FROM track, track_type " +
                "WHERE track.track_type_id = track_type.id " +
                "AND track.id=%d " +
                "AND track_type.ttsname LIKE '%%poster%%'", trackId);

        return existRecord(query);
    }

    public static void saveFavoritePeople(int userId, int favoriteUserId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            if (existRecord(String.format("SELECT * FROM favorite_people WHERE user_id=%d AND favorite_user_id=%d", userId, favoriteUserId))) {
                // OR-merges the new bits into the existing mask, so saving never drops interests
                // already set. Resetting sent to 0 marks the row as changed again.
                query = "UPDATE favorite_people SET interests=interests|?, sent=0 WHERE user_id=? AND favorite_user_id=?";
                args = new Object[]{interests, userId, favoriteUserId};
            } else {
                query = "INSERT INTO favorite_people (interests, user_id, favorite_user_id, conference_id, sent) VALUES(?, ?, ?, ?, ?)";
                // New rows start with sent=0 and take their conference id from
                // BaseActivity.conference, which must be set before this is called.
                args = new Object[]{interests, userId, favoriteUserId, BaseActivity.conference.getId(), 0};
            }

            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    public static void removeFavoritePeople(int userId, int favoriteUserId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_people SET interests=interests&?, sent=0 WHERE user_id=? AND favorite_user_id=?";
            // Clears the caller's bits from a 2-bit interests mask. Example: interests=1 gives
            // mask 3-1=2, so stored 3 becomes 2; the other bit stays set. This only holds while
            // callers pass values within 0..3.
            Object[] args = new Object[]{3 - interests, userId, favoriteUserId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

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

    public static void removeFavoriteExhibitor(int userId, int exhibitorId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            // Clears only the caller's bits from the 2-bit mask. Example: interests=2 gives mask
            // 1, so stored 3 becomes 1.
            Object[] args = new Object[]{3 - interests, userId, exhibitorId};
            String query = "UPDATE favorite_exhibitor SET interests=interests&?, sent=0 WHERE user_id=? AND exhibitor_id=?";
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    public static void saveFavoriteSession(int userId, int sessionId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            // The existence check and the write are two separate statements, so this is an upsert
            // only as long as no other writer touches the same row in between.
            if (existRecord(String.format("SELECT * FROM favorite_session WHERE user_id=%d AND session_id=%d AND presentation_id=0", userId, sessionId))) {
                // presentation_id=0 picks the row for the session itself, apart from rows for its
                // presentations, which share the same table.
                query = "UPDATE favorite_session SET interests=interests|?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=0";
                args = new Object[]{interests, userId, sessionId};
            } else {
                query = "INSERT INTO favorite_session (user_id, session_id, presentation_id, interests, conference_id, sent) VALUES(?, ?, ?, ?, ?, ?)";
                args = new Object[]{userId, sessionId, 0, interests, BaseActivity.conference.getId(), 0};
            }

            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    public static void removeFavoriteSession(int userId, int sessionId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_session SET interests=interests&?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=0";
            // Session favorites use a 3-bit mask, hence 7 instead of 3. Example: interests=4 gives
            // mask 3, so stored 7 becomes 3 and bits 1 and 2 survive.
            Object[] args = {7 - interests, userId, sessionId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    public static void saveFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query;
            Object[] args;
            if (existRecord(String.format("SELECT * FROM favorite_session WHERE user_id=%d AND session_id=%d AND presentation_id=%d", userId, sessionId, presentationId))) {
                // An existing row is OR-merged through updateFavoritePresentation, so bits already
                // set are kept.
                updateFavoritePresentation(userId, sessionId, presentationId, interests);
            } else {
                query = "INSERT INTO favorite_session (user_id, session_id, presentation_id, interests, conference_id, sent) VALUES(?, ?, ?, ?, ?, ?)";
                args = new Object[]{userId, sessionId, presentationId, interests, BaseActivity.conference.getId(), 0};
                Configuration.getDBUtil().execSQL(query, args);
            }
        }
    }

    public static void updateFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
        if (Configuration.getDBUtil() != null && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_session SET interests=interests|?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=?";
            Object[] args = {interests, userId, sessionId, presentationId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

    public static void removeFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
        if (Configuration.getDBUtil() != null
                && Configuration.getDBUtil().getDb() != null) {
            String query = "UPDATE favorite_session SET interests=interests&?, sent=0 WHERE user_id=? AND session_id=? AND presentation_id=?";
            // Same 3-bit clearing as for sessions, applied to the row for one presentation within
            // a session.
            Object[] args = new Object[]{7 - interests, userId, sessionId, presentationId};
            Configuration.getDBUtil().execSQL(query, args);
        }
    }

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
}

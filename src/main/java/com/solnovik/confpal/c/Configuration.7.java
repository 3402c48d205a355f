package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.util.DBUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Configuration {
	
	private static DBUtil dbUtil;
	
	// Announcement
	public static void markAnnouncementRead(int id) {
		// define the sql
		String sql = "UPDATE announcement set status=1  WHERE id=" + id;
		// Unlike the other queries, this one does not check whether dbUtil or its database is null
		// first.
		dbUtil.execSQL(sql, new Object[0]);
	}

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
		
		List<FloorMap> floorMapsList = new ArrayList<FloorMap>();
		
		// Add google map to the list
		FloorMap googleMap = new FloorMap();
		// Id -1 marks the entry for Google Map, and it stays first in the list even when the
		// database is closed or the floormap table is empty.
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
			
			// The cursor is closed on the match path and again after it; the second close on an
			// already closed cursor has no effect.
			if (rs.moveToNext()) {
				floorMap = new FloorMap();
				
				setFloorMapMapping(rs, floorMap);
				
				rs.close();
			}
			
			rs.close();
		}
		
		return floorMap;
	}
	
	public static String findMapAddressByLocationId(int locationId) {
		// Location id 0 means none, so null is returned without a query.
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
				
				// The cursor is closed before returning, because the return skips the close at the
				// end of the block.
				rs.close();
				
				return floorMap.getAddress();
			}
			
			rs.close();
		}
		
		return null;
	}

	
	// CategoryType
	public static List<CategoryType> loadCategoryTypes(Context context, int target) {
		
		List<CategoryType> categoryTypeList = new ArrayList<CategoryType>();
		
		// Add a default category to the category type list				
		CategoryType defaultCatType = new CategoryType();
		
		
		// Only target 1 gets the all-tracks entry with id -1, labelled for the given context; for
		// other targets the list holds only database rows.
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
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT lower(name) as lower_name, * FROM groups where id=" + groupId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			// A Group is returned whenever the database is open, even when no row matches the id;
			// callers then get an unmapped object, not null. Null comes back only when the
			// database is closed.
			group = new Group();
			
			if (rs.moveToNext()) {
				groupMapping(rs, group);
			}
			
			rs.close();
		}
		
		return group;
	}
	
	public static List<Group> loadGroups(int type) {
		List<Group> groups = new ArrayList<Group>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = null;
			
			// Type 2 lists visible groups of type 2 only, -1 adds visible groups the current user
			// belongs to, and any other value lists all groups with no visibility filter.
			if (type == 2) {
				sql = String.format("SELECT lower(name) as lower_name, * FROM groups WHERE (type=%d AND visibility=1) order by lower_name", 2);
			}
			else if (type == -1) {
				// DISTINCT is needed because the LEFT JOIN returns one row per member, so a public
				// group with several members would otherwise be listed several times.
				// BaseActivity.user must be set before this branch runs.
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
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT * FROM `group_member` WHERE group_id=%d AND member_user_id=%d", groupId, userId);
			
			// execute sql
			Cursor rs = dbUtil.select(sql);
			
			// A match returns the membership row and null means no membership, so a caller can
			// test the result for null.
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
	
	public static void resetChatGroupsLastMsgTime() {
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			ContentValues cValues = new ContentValues(1);
			// Writing 0 rather than NULL keeps every group in loadChatGroups, whose filter is only
			// IS NOT NULL; the epoch-second ordering then puts reset groups last.
			cValues.put("last_msg_time", 0);
			
			// Null where-clause and args apply the update to every row in groups.
			dbUtil.update("groups", cValues, null, null);
		}
	}
	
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
		// A NULL last_msg_time reads as 0 through getInt, the same value the reset writes.
		group.setLastMsgTimeSecs(rs.getInt(rs.getColumnIndex("last_msg_time")));
		Date date = new Date();
		// Seconds are multiplied by a long literal so the product is computed in long; an int
		// product would overflow past about 24 days (2,147,483 seconds). For example,
		// 1,700,000,000 seconds becomes 1,700,000,000,000 ms.
		date.setTime(group.getLastMsgTimeSecs() * 1000l);
		// A stored value of 0, which resetChatGroupsLastMsgTime writes, turns into the epoch date
		// string, never null.
		group.setLastMsgTime(date.toString());
		group.setNewMsgs(rs.getInt(rs.getColumnIndex("new_msgs")));
		group.setSince(rs.getString(rs.getColumnIndex("sync_time")));
		group.setStatus(rs.getInt(rs.getColumnIndex("status")));
	}
	
	// Badges
	public static List<Badges> loadBadges(Context context) {
		
		List<Badges> badgesList = new ArrayList<Badges>();
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			// define the sql
			String sql = String.format("SELECT * FROM toc  where type=%d AND (object_id=%d OR object_id=%d) ORDER BY weight, id", 7, 1, 2);
			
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
		// The query already keeps only type 7, so every row is mapped. A row of any other type
		// would leave the Badges object with its default values while it is still added to the
		// list.
		if (rs.getInt(rs.getColumnIndex("type")) == 7) {                // map only rows of type 7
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
		location.setId(rs.getInt(rs.getColumnIndex("id")));
		location.setLocName(rs.getString(rs.getColumnIndex("loc_name")));
		location.setFloormapId(rs.getInt(rs.getColumnIndex("floormap_id")));
		location.setX(rs.getInt(rs.getColumnIndex("x")));
		location.setY(rs.getInt(rs.getColumnIndex("y")));
		location.setWidth(rs.getInt(rs.getColumnIndex("width")));
		location.setHeight(rs.getInt(rs.getColumnIndex("height")));
	}
	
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
		talk.setId(rs.getInt(rs.getColumnIndex("id")));
		talk.setUserId(rs.getInt(rs.getColumnIndex("user_id")));
		talk.setSessionId(rs.getInt(rs.getColumnIndex("session_id")));
		talk.setPresentationId(rs.getInt(rs.getColumnIndex("presentation_id")));
		talk.setFunctions(rs.getInt(rs.getColumnIndex("functions")));
		// "name" here is function.name, which only findTalkWithFunction selects; from other
		// queries this read depends on the Cursor's behaviour with a missing column.
		talk.setFunctionName(rs.getString(rs.getColumnIndex("name")));
	}
	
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
		presentation.setId(rs.getInt(rs.getColumnIndex("id")));
		presentation.setSpId(rs.getInt(rs.getColumnIndex("spid")));
		presentation.setSubject(rs.getString(rs.getColumnIndex("subject")));
		presentation.setSummary(rs.getString(rs.getColumnIndex("summary")));
		presentation.setSessionId(rs.getInt(rs.getColumnIndex("session_id")));
		// The column "name" is only in the result when the query joins session; queries that leave
		// it out fall back to a null session name.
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
		// "interests" comes from the favorite_session join in loadPresentationsBySessionId; other
		// queries leave it out, so the value falls back to 0.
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
		
		return loadPresentationsBySQL(sql);
	}
	
	/**
	 * The sql is run as given, so the caller builds it and must quote any values inside it. Every
	 * row must carry the presentation columns used in presentationMapping.
	 */
	public static List<Presentation> loadPresentationsBySQL(String sql) {
		// init presentations
		List<Presentation> presentations = new ArrayList<Presentation>();
		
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
		
		if (dbUtil != null && dbUtil.getDb() != null) {
			
			String condition = "";
			if (searchQuery != null && searchQuery.length() > 0) {
				// quotes are doubled so the text stays inside the SQL string literal
				searchQuery = "%" + searchQuery.replace("'", "''") + "%";
				condition = String.format("AND (p.subject LIKE '%s' OR s.name LIKE '%s' OR p.summary LIKE '%s')", searchQuery, searchQuery, searchQuery);
			}
			
			// define the sql
			String sql = null;
			// orderField is put into the SQL as written, so it must be a valid ORDER BY expression
			// over the p and s aliases. An empty or null value sorts by subject.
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
		if (searchQuery != null && searchQuery.length() > 0) {
			// quotes are doubled so the text stays inside the SQL string literal
			searchQuery = "%" + searchQuery.replace("'", "''") + "%";
			condition = String.format("AND (p.subject LIKE '%s' OR s.name LIKE '%s' OR p.summary LIKE '%s')", searchQuery, searchQuery, searchQuery);
		}
		
		String sql = null;
		// orderField is put into the query as written, as in loadDownloadedPresentations.
		if (orderField != null && orderField.length() > 0)
			sql = String.format("SELECT DISTINCT p.*, s.name FROM presentation p, talk, session s WHERE talk.presentation_id=p.id AND p.subject IS NOT NULL AND p.subject!='' AND p.session_id = s.id AND p.attachmentlist_id > 0 AND p.show = 1 %s COLLATE NOCASE ORDER BY %s", condition, orderField);
		else
			sql = String.format("SELECT DISTINCT p.*, s.name FROM presentation p, talk, session s WHERE talk.presentation_id=p.id AND p.subject IS NOT NULL AND p.subject!='' AND p.session_id = s.id AND p.attachmentlist_id > 0 AND p.show = 1 %s COLLATE NOCASE ORDER BY p.subject", condition);
		
		return loadPresentationsBySQL(sql);
	}
	
	
	// SurveyIndicatorChoice
	private static void surveyIndicatorChoiceMapping(Cursor rs, SurveyIndicatorChoice surveyIndicatorChoice) {
		surveyIndicatorChoice.setId(rs.getInt(rs.getColumnIndex("id")));
		surveyIndicatorChoice.setIndicatorId(rs.getInt(rs.getColumnIndex("indicator_id")));
		surveyIndicatorChoice.setLabel(rs.getString(rs.getColumnIndex("label")));
		surveyIndicatorChoice.setScore(rs.getInt(rs.getColumnIndex("score")));
		surveyIndicatorChoice.setMask(rs.getInt(rs.getColumnIndex("mask")));
		surveyIndicatorChoice.setWeight(rs.getInt(rs.getColumnIndex("weight")));
	}
	
}

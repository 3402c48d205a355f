package com.solnovik.confpal.c;
import android.database.Cursor;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration {

	private static DBUtil dbUtil;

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
	
	public static User findUserForLogin(String emailOrLoginId, String password) {
		User u = Configuration.findUser(emailOrLoginId, password);
		if (u == null) {
			u = Configuration.findAttendeeUser(emailOrLoginId, password);
		}
		return u;
	}
	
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

	private static void setUserMapping(Cursor c, User user) {
		setUserCommon(c, user);
		user.setId(c.getInt(c.getColumnIndex("id")));
	}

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
	
	public static Map<String, List<Attendee>> loadAttendeesWithBadge(int _id, String badge, String searchText) {
		Map<String, List<Attendee>> attendees = new HashMap<String, List<Attendee>>();
		if (dbUtil != null && dbUtil.getDb() != null) {
			System.currentTimeMillis();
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
			System.currentTimeMillis();
			// group attendees by the first letter of their last name
			while (c.moveToNext()) {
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
			System.currentTimeMillis();
		}
		return attendees;
	}
	
	public static GroupMember findUserGroupMember(int memberUserId, int groupId) {
		if (memberUserId > 0) {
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
	
	private static void groupMemberMapping(Cursor c, GroupMember groupMember) {
		groupMember.setId(c.getInt(c.getColumnIndex("id")));
		groupMember.setJoinTime(c.getString(c.getColumnIndex("join_time")));
		groupMember.setGroupId(c.getInt(c.getColumnIndex("group_id")));
		groupMember.setMemberUserId(c.getInt(c.getColumnIndex("member_user_id")));
	}
}

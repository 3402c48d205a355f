package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.database.Cursor;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration
{
	private static DBUtil dbUtil = null;

	/**
	 * The interests column is read only when interest > 0, because only queries that join it have
	 * that column.
	 */
	private static void setExhibitorMapping(Cursor c, Exhibitor e, int interest) {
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
		
		if (interest > 0) {
			e.setInterests(c.getInt(c.getColumnIndex("interests")));
		}
	}
	
	private static void setCategoryMapping(Cursor c, Category cat) {
		cat.setId(c.getInt(c.getColumnIndex("id")));
		cat.setDname(c.getString(c.getColumnIndex("dname")));
		cat.setSname(c.getString(c.getColumnIndex("sname")));
		cat.setIcon(c.getString(c.getColumnIndex("icon")));
		cat.setWeight(c.getInt(c.getColumnIndex("weight")));
		cat.setColor(c.getInt(c.getColumnIndex("color")));
		cat.setType(c.getInt(c.getColumnIndex("type")));
		
		// Every category loaded here is put in bookmark section 2.
		cat.setBmSection(2);
	}
	
	public static List<Category> loadCategoriesForExhibitor() {
		return loadCategoriesByType(0);
	}
	
	public static List<Category> loadCategoriesByType(int type) {
		List<Category> list = new ArrayList<Category>();
		// With no open database, every loader returns an empty list or null instead of throwing.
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
		// Weight 0 is mapped to 1 here, so callers never see a weight of 0.
		if (c.getInt(c.getColumnIndex("weight")) == 0) adv.setWeight(1); // make all ads decent rotation in event that all have weight 0
		adv.setUrl(c.getString(c.getColumnIndex("url")));
		adv.setMaxView(c.getInt(c.getColumnIndex("max_view")));
	
	}
	
	public static List<Advertisement> loadAdvertisementsByType(int type) {
		List<Advertisement> list = new ArrayList<Advertisement>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}
		// A negative type returns all advertisements, highest weight first.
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
	 * With a negative type, trigger is ignored and every advertisement is returned, still subject
	 * to the view limit below.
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
				// Views are counted per ad in shared preferences under "ad:<id>", defaulting to 0.
				// An ad's own max_view takes precedence over conferenceMaxAdViews. For example,
				// with max_view=0, conferenceMaxAdViews=5 and 5 recorded views, the ad is dropped.
				int currentViews = BaseActivity.mSP.getInt(String.format("ad:%d",a.getId()),0);
				// This is read once per row even though it does not depend on the ad.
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
	 * Merges both directions of a connection into one map keyed by initial letter. Within a key,
	 * the first query's rows come before the second's, so a letter's list is sorted only within
	 * each direction.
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
				// Contacts are grouped by the upper-cased first letter of the last name. For
				// example, "smith" and "Stone" share the key "S". Rows with a null or empty last
				// name are left out of the map.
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
				// These rows were created by the other user with this user as the target, so the
				// contact is flagged as opposite. loadContactById then needs opposite=true to join
				// on contact.user_id.
				contact.setOpposite(true);
				contactList.add(contact);
			}
			
			c.close();
		}
		
		return map;
	}
	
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
	 * Returns true if a connected contact row exists in either direction between the two users.
	 */
	public static Boolean attendeeIsAContact(int user_id, int contact_user_id) {
		if (dbUtil == null || dbUtil.getDb() == null) {
			return false;
		}

		String sql = String.format("SELECT * FROM contact" +
				" WHERE connection>0 AND ((user_id=%d AND contact_user_id=%d) OR (user_id=%d AND contact_user_id=%d))", user_id,contact_user_id,contact_user_id,user_id); 
		Cursor c = dbUtil.select(sql);
			
		// Only the existence of a row matters, so the cursor is closed and the method returns on
		// the first row.
		while(c.moveToNext()) {
			Contact contact = new Contact();
			c.close();
			return true;
		}
		
		c.close();
		
		return false;
	}

	
	private static void setContactMapping(Cursor cur, Contact uc) { 
		setUserCommon(cur, uc);
		// Id and UserId both take contact_user_id, so the mapped contact is keyed by the other
		// person's user id. The contact row's own id is kept apart through the asContactId alias.
		uc.setId(cur.getInt(cur.getColumnIndex("contact_user_id")));
		uc.setUserId(cur.getInt(cur.getColumnIndex("contact_user_id")));
		// Column 0 is attendee.id, the first item in every contact SELECT; reading it by position
		// avoids the clash with contact.id and user.id, which the name "id" could resolve to.
		uc.setAttendeeId(cur.getInt(0));
		uc.setContactId(cur.getInt(cur.getColumnIndex("asContactId")));
		uc.setConnection(cur.getInt(cur.getColumnIndex("connection")));
		uc.setInterests(cur.getInt(cur.getColumnIndex("interests")));

	}
	
	/**
	 * incoming joins user on the sender and interests on the receiver's favorites. Outgoing does
	 * the reverse, which keeps the favorite lookup tied to the local user's side.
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
	 * Finds the pending request from fromUserId to the signed-in user, which requires
	 * BaseActivity.user to be set. Only the first match is returned.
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
			// Mapped as outgoing, so the id comes from to_user_id, which is the signed-in user.
			setConnRequestMapping(c, connRequest, false);
			c.close();
			
			return connRequest;
		}
		c.close();
		
		return null;
	}
	
	/**
	 * Finds the request from the signed-in user to toUserId that has not been accepted yet.
	 * Declined requests are not excluded.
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

	
	private static void setConnRequestMapping(Cursor cur, ConnRequest cr, boolean incoming) {
		setUserCommon(cur, cr);
		// Column 0 is conn_request.id, listed first in every request SELECT because conn_request.*
		// and user.* both bring their own "id".
		cr.setConnRequestId(cur.getInt(0));
		// Incoming requests are keyed by the sender and outgoing ones by the receiver, so the id
		// is always the other party's user id.
		if(incoming) {
			cr.setId(cur.getInt(cur.getColumnIndex("from_user_id")));
		} else {
			cr.setId(cur.getInt(cur.getColumnIndex("to_user_id")));
		}
		
		cr.setFromUserId(cur.getInt(cur.getColumnIndex("from_user_id")));
		cr.setToUserId(cur.getInt(cur.getColumnIndex("to_user_id")));
		cr.setPersonalMsg(cur.getString(cur.getColumnIndex("personal_msg")));
		
		// Both the parsed date and the local-time conversion are taken from the same stored
		// request_time string.
		cr.setRequestTimeDate(TimeUtil.getDate(cur.getString(cur.getColumnIndex("request_time"))));
		cr.setRequestTime(TimeUtil.getLocalDateFromUTCString(cur.getString(cur.getColumnIndex("request_time"))));
		cr.setInterests(cur.getInt(cur.getColumnIndex("interests")));
	}

	/**
	 * REPLACE keyed on id overwrites any earlier timestamp with that id, so this acts as an
	 * upsert. It needs dbUtil to be set, because there is no null check here.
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
		// A lookup followed by a write is not atomic, so two concurrent callers could both insert
		// the same data.
		if (Configuration.existRecord(sql)) {
			// update and exit
			ContentValues cv = new ContentValues(1);
			cv.put("sync_time", timestamp.getSyncTime());
			// The update binds the raw data as a parameter, so no escaping is needed here.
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
	 * Returns null when the database is unavailable or no row matches the data.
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
	

	public static List<Announcement> loadAnnouncements() {
		List<Announcement> list = new ArrayList<Announcement>();
		if (dbUtil == null || dbUtil.getDb() == null) {
			return list;
		}

		// Status 0 sorts first, which puts new announcements at the top, newest update first
		// within each status.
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
	
}

package com.solnovik.confpal.c;
import android.database.Cursor;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Slide;
import com.solnovik.confpal.c.util.DBUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration
{

	private static DBUtil dbUtil;

	/**
	 *
	 * @param attendee_id int
	 * @param group_id int
	 * @return Map
	 */
	public static Map<String, List<Attendee>> loadAttendeesInGroup( int attendee_id, int group_id, String bywordString )
	{
		Map<String, List<Attendee>> attendees = new HashMap<String, List<Attendee>>();

		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			long start = System.currentTimeMillis();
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
			if ( attendee_id > 0 )
			{
				if ( bywords != null )
					SQL = String.format( "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, group_member gm, user LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND functions&1>0 AND gm.group_id=%d AND gm.member_user_id=user.id AND attendee.directory_optout&1=0 AND %s ORDER BY user.indx, lower (user.last_name), lower (user.first_name)",
										 attendee_id, group_id, bywords );
				else
					SQL = String.format( "SELECT DISTINCT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, group_member gm, user LEFT JOIN favorite_people ON favorite_people.user_id=%d AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND functions&1>0 AND gm.group_id=%d AND gm.member_user_id=user.id AND attendee.directory_optout&1=0 ORDER BY user.indx, lower (user.last_name), lower (user.first_name)",
										 attendee_id, group_id );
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
			long wait = System.currentTimeMillis();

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
				setAttendeeMapping( cursor, a, attendee_id );
				au.add( a );
			}
			cursor.close();
			start = System.currentTimeMillis();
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
	public static Map<String, List<Attendee>> loadAttendeesStartWith( int attendee_id, Integer filter, String trackCondition, String bywordString )
	{
		Map<String, List<Attendee>> attendees = new HashMap<String, List<Attendee>>();
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			long start = System.currentTimeMillis();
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
			if ( attendee_id > 0 )
			{
				if ( filter == 0 )
				{
					if ( bywords != null )
						SQL = String.format( "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user LEFT JOIN favorite_people ON favorite_people.user_id=" +
											 attendee_id +
											 " AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 AND %s GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)",
											 bywords );
					else
						SQL = "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user LEFT JOIN favorite_people ON favorite_people.user_id=" +
								attendee_id +
								" AND favorite_people.favorite_user_id=user.id WHERE attendee.user_id=user.id AND attendee.directory_optout&1=0 GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
				}else if ( filter == 1 )
				{
					if ( bywords != null )
					{
						SQL = String.format( "SELECT DISTINCT tr.id, a.id 'attendee_id', a.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee a, user " +
											 "LEFT JOIN favorite_people ON favorite_people.user_id=" + attendee_id + " AND favorite_people.favorite_user_id=user.id "+
											 "INNER JOIN talk t on t.user_id = a.user_id " +
											 "INNER JOIN session s on t.session_id = s.id " +
											 "INNER JOIN track tr on tr.id = s.track_id " +
											 "WHERE a.user_id=user.id AND directory_optout&1=0 AND a.functions&8>0 " + trackCondition + "  AND %s GROUP BY a.id  ORDER BY lower (user.last_name), lower (user.first_name)" , bywords );
					}else
					{
						SQL =  "SELECT DISTINCT tr.id, a.id 'attendee_id', a.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee a, user " +
							   "LEFT JOIN favorite_people ON favorite_people.user_id=" + attendee_id + " AND favorite_people.favorite_user_id=user.id "+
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
								attendee_id +
								" AND favorite_people.interests>0 AND favorite_people.favorite_user_id=user.id AND attendee.user_id=user.id AND attendee.directory_optout&1=0 AND " +
								bywords +
								" GROUP BY attendee.id ORDER BY lower (user.last_name), lower (user.first_name), lower (user.middle_name)";
					else
						SQL = "SELECT attendee.id 'attendee_id', attendee.*, user.*, favorite_people.interests, favorite_people.favorite_user_id FROM attendee, user, favorite_people WHERE favorite_people.user_id=" +
								attendee_id +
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
					return attendees;
				}
				else
					return null;
			}
			Cursor cursor = dbUtil.select( SQL );
			long wait = System.currentTimeMillis();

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
				setAttendeeMapping( cursor, a, attendee_id );
				au.add( a );

			}
			cursor.close();
			start = System.currentTimeMillis();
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
	public static Exhibitor loadExhibitorById(int id, int attendee_id)
	{
		Exhibitor exhibitor = null;
		if ( dbUtil != null && dbUtil.getDb() != null )
		{
			String SQL = String.format( "SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.id=%d",
										attendee_id,
										id );
			Cursor cursor = dbUtil.select( SQL );
			if ( cursor.moveToNext() )
			{
				exhibitor = new Exhibitor();
				setExhibitorMapping( cursor, exhibitor, attendee_id );
			}
			cursor.close();
		}
		return exhibitor;
	}

}

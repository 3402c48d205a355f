/*
 * Formats and parses dates and times for display. It converts among yyyy-MM-dd, yyyy-MM-dd
 * HH:mm:ss and readable English text. It also reads wall-clock strings at a fixed -0500 offset, in
 * UTC or in New York time, and converts them to the device's zone. Other methods build clock
 * labels from seconds or HHMM integers and relative labels from past timestamps. Several methods
 * share the static US-locale formatters, so changing one pattern string changes every method that
 * uses it. On a parse failure some methods return the text "null time" and others return null.
 */
package com.solnovik.confpal.c.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	
	public static final String LOG_PREFIX_CONFPAL = "TimeUtil" ;
	
	private static final int SECONDS_PER_DAY = 60 * 60 * 24;
	
	private static final int SECONDS_PER_MINUTE = 60 ;
	
	private static final int SECONDS_PER_HOUR = 60 * 60 ;
	
	/**
	 * The short and long formatters are used both to parse incoming strings and to format results.
	 */
	private static SimpleDateFormat formatterShort = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	private static SimpleDateFormat formatterLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * The trailing Z means parsed text must end with an offset such as "-0500"; several methods
	 * append one before parsing.
	 */
	private static SimpleDateFormat formatterFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
	
	private static SimpleDateFormat formatterRead = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
	
	private static SimpleDateFormat formatterDateMonth = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
	
	private static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm aa Z", Locale.US);
	
	private static SimpleDateFormat formatterWeekDay = new SimpleDateFormat("EEE", Locale.US);
	
	private static SimpleDateFormat formatterFullWeekDay = new SimpleDateFormat("EEEE", Locale.US);
	
	/**
	 * Splits seconds into minutes and seconds and zero-pads each part below 10. For example, 125
	 * gives "02:05" and 6000 gives "100:00", since minutes are never capped.
	 */
	public static String secondToString(int seconds) {
		int minute = seconds / SECONDS_PER_MINUTE;
		int sec = seconds % SECONDS_PER_MINUTE ;
		StringBuilder str = new StringBuilder();
		
		if ( minute < 10 ) {
			str.append('0');
		}
		str.append(minute);
	    
	    str.append(':');
	    
	    if ( sec < 10 ) {
	        str.append('0');
	    }
	    str.append(sec);
	    
	    return str.toString();
	}
	
	public static String getTodayStr() {
		Calendar today = Calendar.getInstance();
		java.util.Date newDate = today.getTime() ;
		
		return formatterShort.format(newDate);
	}
	
	public static String getNowStr() {
		Calendar today = Calendar.getInstance();
		java.util.Date newDate = today.getTime() ;
		
		return formatterLong.format(newDate);
	}
	
	/**
	 * "2010-01-01" gives "Friday, January 1, 2010". Text that does not parse gives the literal
	 * "null time".
	 */
	public static String getReadableDate(String dateStr) {
		java.util.Date date;
		try {
			date = formatterShort.parse(dateStr);
			return formatterRead.format(date);
		} catch (ParseException e) {
			return "null time"; 
		}
	}
	
	/**
	 * The input must carry an offset, as in "2015-06-01 09:00:00 -0500". The time is written in
	 * the device zone, followed by that zone's short name, which is chosen by whether daylight
	 * time is in effect at that instant.
	 */
	public static String getReadableTime(String dateStr) {
		java.util.Date date;
		try {
			Calendar calender = Calendar.getInstance() ;
			TimeZone curTimezone = calender.getTimeZone() ;
			
			SimpleDateFormat formatterReadTime = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
			formatterReadTime.setTimeZone(curTimezone) ;
			
			date = formatterFull.parse(dateStr);
			
			String format ="%s %s" ;
			return String.format(format, formatterReadTime.format(date), 
					curTimezone.getDisplayName(curTimezone.inDaylightTime(date), TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return "null time"; 
		}
	}
	
	public static String getReadableDateMonth(String dateStr) {
		java.util.Date date;
		try {
			date = formatterShort.parse(dateStr);
			return formatterDateMonth.format(date);
		} catch (ParseException e) {
			return "null time"; 
		}
	}
	
	/**
	 * Drops the time part: "2015-06-01 09:30:00" gives "2015-06-01".
	 */
	public static String getDateStr(String timeStr) {
		java.util.Date date;
		try {
			date = formatterLong.parse(timeStr);
			return formatterShort.format(date);
		} catch (ParseException e) {
			return "null time"; 
		}
	}
	
	public static String getDateStr(Date date) {
		if(date == null) return "" ;
		return formatterShort.format(date);
	}
	
	/**
	 * Shifts the date by calendar days (negative days go back) and then gives the short weekday
	 * name, such as "Mon".
	 */
	public static String getWeekDayStr(Date date, int days) {
		Calendar today = Calendar.getInstance();
		today.setTime(date) ;
		today.add(Calendar.DATE, days); 
		java.util.Date newDate = today.getTime() ;
		
		return formatterWeekDay.format(newDate);
	}
	
	public static String getFullWeekDayStr(Date date, int days) {
		Calendar today = Calendar.getInstance();
		today.setTime(date) ;
		today.add(Calendar.DATE, days); 
		java.util.Date newDate = today.getTime() ;
		
		return formatterFullWeekDay.format(newDate);
	}
	
	public static Date getDate(Date date, int days) {
		Calendar today = Calendar.getInstance();
		today.setTime(date) ;
		today.add(Calendar.DATE, days); 
		java.util.Date newDate = today.getTime() ;
		
		return newDate;
	}
	
	/**
	 * Adds the seconds to the instant directly, without calendar rules, so a daylight-saving
	 * change does not alter the result.
	 */
	public static Date caculateDate(Date date, int seconds) {
		Date desd = null ;
		// The 1000L keeps the multiplication in long, so offsets past about 24.8 days do not overflow.
		long lInput=date.getTime() + seconds * 1000L ;
		desd = new Date() ;
		desd.setTime(lInput);
		return desd ;
	}
	
	/**
	 * Whole days are dropped first. For example, 45000 gives 750 minutes, which is 1230 and then
	 * "12:30pm", and 90000 wraps to 3600 seconds, which gives " 1:00am".
	 */
	public static String getStringForTimeInSeconds(int timeInSecond) {
		int timeInMinute = (timeInSecond % SECONDS_PER_DAY) / SECONDS_PER_MINUTE ;
		int hour = timeInMinute / 60 ;
		int minute = timeInMinute % 60 ;
		
		return getStringForTime(hour * 100 + minute) ;
	}
	
	/**
	 * time is an HHMM integer. 1230 gives "12:30pm", 905 gives " 9:05am" (%2d pads with a space),
	 * and 0 gives "12:00am".
	 */
	public static String getStringForTime(int time) {
		String suffix = time >= 1200 ? "pm" : "am";
        int hours = (time / 100) % 12;
        if (hours == 0) {
            hours = 12;
        }
        int minutes = time % 100;
        return String.format("%2d:%02d%s", hours, minutes, suffix);
	}
	
	/**
	 * Writes HHMM as HH:MM:00 on a 24-hour clock, so 1830 gives "18:30:00". Hour 0 is written as
	 * 12, so 5 gives "12:05:00".
	 */
	public static String getCanonicalForTime(int time) {
        int hours = (time / 100) % 24;
        if (hours == 0) {
            hours = 12;
        }
        int minutes = time % 100;
        return String.format("%02d:%02d:00", hours, minutes);
	}
	
	public static Date getDate(String dateStr) {
		try {
			return formatterLong.parse(dateStr);
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Appending "-0500" reads the text at a fixed offset of minus five hours, whatever the date.
	 * The result is written in the device zone, and the label is always the standard-time short
	 * name, because the daylight flag is false.
	 */
	public static String getLocalDateFromESTString(String dateStr) {
		Date date;
		try {
			Calendar calender = Calendar.getInstance() ;
			TimeZone curTimezone = calender.getTimeZone() ;
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			formatter.setTimeZone(curTimezone) ;
			
			String format ="%s %s" ;
			date = formatterFull.parse(String.format(format, dateStr, "-0500"));
			return String.format(format, formatter.format(date), 
					curTimezone.getDisplayName(false, TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Converts a UTC date-time string to the local time zone.
	 * @param utcDateTimeStr date-time in UTC
	 * @return
	 */
	public static String getLocalDateFromUTCString(String utcDateTimeStr) {
		Date utcDateTime ;
		try {
			Calendar calender = Calendar.getInstance();
			Locale uiLocale = Locale.getDefault() ;
			TimeZone curTimezone = calender.getTimeZone() ;
			
			SimpleDateFormat formatterReadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			formatterReadTime.setTimeZone(curTimezone) ;
			
			String format ="%s %s" ;
			// Appending "+0000" reads the text as UTC. The label is localized with the default
			// locale and follows daylight time at that instant.
			utcDateTime = formatterFull.parse(String.format(format, utcDateTimeStr, "+0000"));
			return String.format(format, formatterReadTime.format(utcDateTime), 
					curTimezone.getDisplayName(curTimezone.inDaylightTime(utcDateTime), TimeZone.SHORT,uiLocale));
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return null;
		}
	}
	
	public static String getDateFromESTString(String dateStr) {
		Date date;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			String format ="%s %s" ;
			// The text is read at a fixed -0500 offset, so "2015-06-01 09:00:00" gives "2015-06-01
			// 14:00:00 GMT".
			date = formatterFull.parse(String.format(format, dateStr, "-0500"));
			// The result is formatted in GMT, matching its "GMT" label.
			return String.format(format, formatter.format(date), "GMT");
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return null;
		}
	}
	
	public static Date getUTCDateFromESTString(String dateStr) {
		Date date;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			// New York time, as MyScheduleActivity takes off New York's offset (with daylight saving)
			formatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			// Unlike the -0500 methods, this follows New York's rules, so summer dates are read
			// five hours behind UTC in winter but four in summer.
			date = formatter.parse(dateStr);
			return date;
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * The input is read in the formatter's zone. The output appends an AM/PM marker after the
	 * 24-hour time, followed by the standard-time short name.
	 */
	public static String getLocalDateString(String dateStr) {
		Date date;
		try {
			Calendar calender = Calendar.getInstance() ;
			TimeZone curTimezone = calender.getTimeZone() ;
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a", Locale.ENGLISH);
			formatter.setTimeZone(curTimezone) ;
			
			date = formatterLong.parse(dateStr);
			return String.format("%s %s", formatter.format(date), 
					curTimezone.getDisplayName(false, TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:" + e.getMessage());
			return null;
		}
	}
	
	public static Date getDateShort(String timeStr) {
		java.util.Date date;
		try {
			date = formatterShort.parse(timeStr);
			return date;
		} catch (ParseException e) {
			return null; 
		}
	}
	
	/**
	 * 125 gives "2 hr 5 min" and 60 gives "1 hr " with a trailing space. 0 gives "0 min", and any
	 * negative value gives "".
	 */
	public static String getTimeStrFromMinute(int minute) {
		String result = "" ;
		
		if(minute >= 60) {
			result += minute / 60 ;
			result += " hr " ;
		}
		
		if(minute % 60 != 0) {
			result += minute % 60 ;
			result += " min" ;
		}
		
		if(minute < 0) return "" ;
		
		if(minute == 0) return "0 min" ;
		
		return result ;
	}
	
	/**
	 * Negative input is clamped to 0: -90 / 60 is -1, which returns 0.
	 */
	public static int getHourFromMinute(int minute) {
		int hour = minute / 60 ;
		if(hour < 0) return 0 ;
		
		return hour ;
	}
	
	/**
	 * Java's % keeps the sign, so -90 gives -30, which is clamped to 0.
	 */
	public static int getMinutesFromMinute(int minute) {
		int minutes = minute % 60 ;
		if(minutes < 0) return 0 ;
		
		return minutes ;
	}


	/**
	 * @param begin
	 * @param end
	 * @return the number of whole days from end to begin (begin minus end)
     */
	public static int dateDiff(final Date begin, final Date end) {

		final long diff = begin.getTime() - end.getTime();
		// Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1.
		return (int) (diff / 3600 / 24 / 1000);
	}

	/**
	 * 根据时间戳获取距离当前时间的描述
	 * @param timestamp
	 * @return
	 */
	public static String getRelativeDate(long timestamp) {
		long current = new Date().getTime();
		String timeGap = "";
		// A zero or negative timestamp gives an empty string.
		if (timestamp <= 0) {
			timeGap = "";
		} else {
			long delta = current - timestamp;
			// The thresholds use a strict >, so exactly 60000 ms falls into the seconds branch. A
			// timestamp in the future gives a negative delta and reaches the last branch. All
			// products fit in an int; a week is 604,800,000 ms.
			if (delta > 7 * 24 * 60 * 60 * 1000) {
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern("yyyy年MM月dd日");
				timeGap = sdf.format(timestamp);
			} else if (delta > 24 * 60 * 60 * 1000) {
				timeGap = delta / (24 * 60 * 60 * 1000) + "天前";
			} else if (delta > 60 * 60 * 1000) {
				timeGap = delta / (60 * 60 * 1000) + "小时前";
			} else if (delta > 60 * 1000) {
				timeGap = delta / (60 * 1000) + "分钟前";
			} else if (delta > 1000) {
				timeGap = delta / 1000 + "秒前";
			} else {
				timeGap = "刚刚刷新";
			}
		}
		return timeGap;
	}

	/**
	 * Today gives only the time. If adding one day makes the value today, it was yesterday, so the
	 * localized "yesterday" string is prefixed. A date in the current year omits the year; any
	 * other date includes it. Formatting uses Android's DateFormat in the device zone.
	 */
	public static String getFormattedDate(long datelong) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(datelong);
	    Calendar yearTime = Calendar.getInstance();

	    if (DateUtils.isToday(datelong)) {
	        return DateFormat.format("h:mm aa", cal) + "";
        }

	    if (DateUtils.isToday(datelong + DateUtils.DAY_IN_MILLIS)) {
	        return I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_yesterday) + " " + DateFormat.format("h:mm aa", cal);
        }

	    if (yearTime.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
	        return DateFormat.format("MMMM d, h:mm aa", cal).toString();
        }

	    return DateFormat.format("MMMM dd, yyyy, h:mm aa", cal).toString();
    }

	/**
	 * Uses the same branches as getFormattedDate, but formats with SimpleDateFormat in the device
	 * zone and the default locale.
	 */
	public static String getFormattedLocalDateTime(long dateLong) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateLong);
		Calendar yearTime = Calendar.getInstance();

		TimeZone tz = yearTime.getTimeZone() ;
		SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm aa") ;
		sdfTime.setTimeZone(tz);
		SimpleDateFormat sdfTimeDate = new SimpleDateFormat("MMMM d, h:mm aa") ;
		sdfTimeDate.setTimeZone(tz);
		SimpleDateFormat sdfTimeDateYear = new SimpleDateFormat("MMMM dd, yyyy, h:mm aa") ;
		sdfTimeDateYear.setTimeZone(tz);

		sdfTimeDateYear.setTimeZone(tz);

		if (DateUtils.isToday(dateLong)) {
			return sdfTime.format(new Date(dateLong));
		}

		if (DateUtils.isToday(dateLong + DateUtils.DAY_IN_MILLIS)) {
			return I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_yesterday) + " " + sdfTime.format(new Date(dateLong));
		}

		if (yearTime.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			return sdfTimeDate.format(new Date(dateLong));
		}

		return sdfTimeDateYear.format(new Date(dateLong));
	}

	/**
	 * Same as getFormattedLocalDateTime, taking a Date instead of milliseconds.
	 */
	public static String getFormattedLocalDateTimeFromDate(Date date) {
		long dateLong = date.getTime() ;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateLong);
		Calendar yearTime = Calendar.getInstance();

		TimeZone tz = yearTime.getTimeZone() ;
		SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm aa") ;
		sdfTime.setTimeZone(tz);
		SimpleDateFormat sdfTimeDate = new SimpleDateFormat("MMMM d, h:mm aa") ;
		sdfTimeDate.setTimeZone(tz);
		SimpleDateFormat sdfTimeDateYear = new SimpleDateFormat("MMMM dd, yyyy, h:mm aa") ;
		sdfTimeDateYear.setTimeZone(tz);

		sdfTimeDateYear.setTimeZone(tz);

		if (DateUtils.isToday(dateLong)) {
			return sdfTime.format(new Date(dateLong));
		}

		if (DateUtils.isToday(dateLong + DateUtils.DAY_IN_MILLIS)) {
			return I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_yesterday) + " " + sdfTime.format(new Date(dateLong));
		}

		if (yearTime.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			return sdfTimeDate.format(new Date(dateLong));
		}

		return sdfTimeDateYear.format(new Date(dateLong));
	}
	
	public static void main(String[] args) {
		System.out.println(TimeUtil.getReadableDate("2010-01-01"));
		
		Date temd = new Date() ;
		System.out.println(TimeUtil.caculateDate(temd, 25200));
	}

	/**
	 * Shifts by calendar days like getDate(Date, int), rolling over month ends: January 31 plus 1
	 * gives February 1.
	 */
	public static Date addDays(Date date, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, amount);
		return calendar.getTime();
	}
}

/*
 * Static helpers that turn millisecond timestamps into display labels, weekday, week, day and
 * month numbers, and parse "yyyy-MM-dd HH:mm:ss" text back into milliseconds. No fields are kept:
 * each method that needs one creates its own SimpleDateFormat or Calendar, so calls share no
 * state. Parse failures print a stack trace and continue with timestamp 0, so callers get a value
 * near the epoch instead of an exception.
 */
package com.galsanex.xpj.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers using the default Calendar and time zone; only convertToWeek and getDate force GMT+8.
 */
public class DateUtil {
	
	/**
	 * Formats the current moment in the default zone with seconds, the same pattern that
	 * convertToTimeStamp and convertToWeekDayDate parse.
	 */
	public static String getTodayDate(){
		SimpleDateFormat  sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(new Date());
	}
	
	/**
	 * Day only, with the zone pinned to GMT+8, so near midnight it can differ from the date
	 * getTodayDate shows in the device zone.
	 */
	public static String getDate() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		sf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return sf.format(new Date());
	}
	
	public static String getTimeStamp(){
		// Passes the current millisecond count, as decimal text, to EncryptUtils.getSha1HexString
		// and returns that result instead of the raw number.
		return EncryptUtils.getSha1HexString(Long.toString(System.currentTimeMillis()));
	}
	/**
	 * 此方法用来将时间戳毫秒值转换成 指定格式的 当前时间/昨天/前天的时间
	 */
	public static String getDate(long time, boolean showTime) {
		Calendar curC = Calendar.getInstance();
		int currYearId = curC.get(Calendar.YEAR);
		// Only year and day-of-year are compared, so a message from the last day of one year
		// viewed on the first day of the next lands in the other-year branch, not "yesterday".
		int currDayId = curC.get(Calendar.DAY_OF_YEAR);
		
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);
		int msgYearId = msgC.get(Calendar.YEAR);
		int msgDayId = msgC.get(Calendar.DAY_OF_YEAR);
		String weekday = String.valueOf(msgC.get(Calendar.DAY_OF_WEEK));
		String title = "";
		if("1".equals(weekday)) weekday ="星期日";
		if("2".equals(weekday)) weekday ="星期一";
		if("3".equals(weekday)) weekday ="星期二";
		if("4".equals(weekday)) weekday ="星期三";
		if("5".equals(weekday)) weekday ="星期四";
		if("6".equals(weekday)) weekday ="星期五";
		if("7".equals(weekday)) weekday ="星期六";
		
		// Branches are tried in order: other year, one day earlier, same day, two days earlier,
		// else month-day; e.g. current day 100 and message day 99 with showTime gives "昨天  HH:mm"
		// filled with the message's time.
		if(msgYearId != currYearId ) {
			SimpleDateFormat sDateFormatYMD = new SimpleDateFormat(showTime? "yy-MM-dd  HH:mm" : "yy-M-d");
			title = sDateFormatYMD.format(date);
		} else if(msgDayId+1 == currDayId) {
			// The Chinese characters are not pattern letters, so SimpleDateFormat copies them as
			// literal text and only HH:mm is replaced.
			SimpleDateFormat sDFormat = new SimpleDateFormat(showTime? "昨天  HH:mm" : "昨天");
			title = sDFormat.format(date);
		} else if(msgDayId == currDayId ) {
			// Today's messages always show the time, even when showTime is false.
			SimpleDateFormat sDFormat = new SimpleDateFormat("HH:mm");
			title = sDFormat.format(date);
		} else if(msgDayId+2 == currDayId ) {
			SimpleDateFormat sDFormat = new SimpleDateFormat(showTime? "前天  HH:mm" : "前天");
			title = sDFormat.format(date);
		} else {
			// Any other day in the same year, including a later one, shows only month and day when
			// showTime is false.
			SimpleDateFormat sDateFormatMD = new SimpleDateFormat(showTime? "MM-dd HH:mm" : "M-d");
			title = sDateFormatMD.format(date);
		}
		
		return title;
	}

	/**
	 * 此方法是得到时间戳
	 */
	public static long convertToTimeStamp(String time) {
		// Parses in the default zone with lenient rules, so out-of-range fields roll over, e.g.
		// minute 60 becomes the next hour; text that does not match returns 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d;

		long timeStamp = 0;
		try {
			d = sdf.parse(time);
			timeStamp = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeStamp;
	}

	public static int convertToWeekDay(long time) {
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);

		int dayOfWeek =  msgC.get(Calendar.DAY_OF_WEEK);
		int result=0;
		// Shifts Calendar's Sunday=1..Saturday=7 to a Monday-first index: Monday gives 0, Saturday
		// 5, Sunday 6; DAY_OF_WEEK is always 1 to 7, so the default branch does not run.
		switch (dayOfWeek) {
			case 1:  result=6; break;
			case 2:  result=0; break;
			case 3:  result=1; break;
			case 4:  result=2; break;
			case 5:  result=3; break;
			case 6:  result=4; break;
			case 7:  result=5; break;
			default: break;
		}

		return result;
	}

	public static int convertToWeekId(long time) {
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);
		// Returns Calendar's raw value, Sunday 1 through Saturday 7, unlike convertToWeekDay's
		// Monday-first index.
		return msgC.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取年
	 */
	public static int convertYearId(long time) {
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);
		return msgC.get(Calendar.YEAR);
	}


	/**
	 * 获取日
	 */
	public static int convertDayId(long time) {
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);
		// Day of the month, 1 to 31, not the day of the year.
		return msgC.get(Calendar.DAY_OF_MONTH);
	}


	/**
	 * 获取月
	 */
	public static int convertToMonthId(long time) {
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);
		// Calendar.MONTH is zero-based: January gives 0 and December 11.
		return msgC.get(Calendar.MONTH);
	}


	/**
	 * 获取同一周内指定星期几的时间（index 0 为周一，6 为周日）
	 */
	public static String convertToWeekDayDate(String dataTime,int index) {

		// If parsing fails, timeStamp stays 0 and the result is a day in the epoch's week in the
		// default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d;

		long timeStamp = 0;
		try {
			d = sdf.parse(dataTime);
			timeStamp = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar msgC = Calendar.getInstance();
		// This must come before setTime and the set calls below, so that week fields are computed
		// on a Monday-start week.
		msgC.setFirstDayOfWeek(Calendar.MONDAY);
		Date date = new Date(timeStamp);
		msgC.setTime(date);
		// An index outside 0..6 leaves the date unchanged. The week runs Monday to Sunday, whatever
		// the locale, so index 6 gives the Sunday that ends it.
		switch (index){
			case 0: msgC.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) ;
				break;

			case 1: msgC.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY) ;
				break;

			case 2: msgC.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY) ;
				break;

			case 3: msgC.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY) ;
				break;

			case 4: msgC.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY) ;
				break;

			case 5: msgC.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY) ;
				break;

			case 6: msgC.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) ;
				break;
		}
		// The time of day is kept: a Wednesday 10:30:00 input with index 0 returns the Monday
		// before at 10:30:00, in the same pattern as the input.
		return sdf.format(msgC.getTime());
	}



	/**
	 * Returns the week-of-year number for the moment one week before time, using the default
	 * locale's week rules; e.g. week 10 gives 9, and week 1 rolls back to the last week of the
	 * previous year.
	 */
	public static int convertDayEnd(long time) {
		Calendar msgC = Calendar.getInstance();
		Date date = new Date(time);
		msgC.setTime(date);
		msgC.add(Calendar.WEEK_OF_YEAR,-1);//退回一周
		return msgC.get(Calendar.WEEK_OF_YEAR); //得到上周
	}

	/**
	 * 此方法是将周转换成数字
	 */
	public static int convertToWeek() {
		Calendar c = Calendar.getInstance();
		// Setting the zone after getInstance makes the fields recompute for GMT+8, so the weekday
		// follows that zone rather than the device's.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// The start value 1 is always replaced, since each DAY_OF_WEEK value 1 to 7 has a case;
		// the mapping is convertToWeekDay's plus one, Monday 1 through Sunday 7.
		int result = 1;
		switch (dayOfWeek) {
			case 1:
				result = 7;
				break;
			case 2:
				result = 1;
				break;
			case 3:
				result = 2;
				break;
			case 4:
				result = 3;
				break;
			case 5:
				result = 4;
				break;
			case 6:
				result = 5;
				break;
			case 7:
				result = 6;
				break;
		}
		return result;
	}

	/**
	 * Maps 9 to 20 onto 1 to 12 by subtracting 8, e.g. 14 gives 6; any other input returns 0.
	 */
	public static int geWeekId(int tomonth){
		int month=0;
		switch (tomonth){
			case 9:month=1;break;
			case 10:month=2;break;
			case 11:month=3;break;
			case 12:month=4;break;
			case 13:month=5;break;
			case 14:month=6;break;
			case 15:month=7;break;
			case 16:month=8;break;
			case 17:month=9;break;
			case 18:month=10;break;
			case 19:month=11;break;
			case 20:month=12;break;
		}
		return month;
	}
}

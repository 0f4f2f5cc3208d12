/*
 * Formats and parses dates with a new SimpleDateFormat or Calendar on each call, using the default
 * time zone except in getTimeFlag. Parsing helpers print the exception on bad input and return "0"
 * or the current time instead of throwing.
 */
package com.cn.pelvera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * Calendar fields, so they can be passed to getDateDivide and getJustTime.
	 */
	public static final int YEAR = Calendar.YEAR;
	public static final int MONTH = Calendar.MONTH;
	public static final int DATE = Calendar.DATE;

	public static final String DATEHOUR = "yyyy-MM-dd HH:mm";
	public static final String DATEDAY = "yyyy-MM-dd";
	public static final String LDAPHOUR = "yyyyMMddHHmmss";

	public static String dateDisplay(long time) {
		SimpleDateFormat format = new SimpleDateFormat(DATEHOUR);
		Date d = new Date(time);
		return format.format(d);
	}

	public static String dateDisplay(Date d) {
		SimpleDateFormat format = new SimpleDateFormat(DATEHOUR);
		return format.format(d);
	}

	public static String dateDisplay() {
		SimpleDateFormat format = new SimpleDateFormat(DATEDAY);
		return format.format(new Date());
	}

	public static String dateDisplay(Date d, String fm) {
		SimpleDateFormat format = new SimpleDateFormat(fm);
		return format.format(d);
	}

	/**
	 * Parses yyyy-MM-dd as local midnight and returns epoch milliseconds as text; null or
	 * unparseable input gives "0".
	 */
	public static String getTime(String date) {
		if (date == null) {
			return "0";
		}
		SimpleDateFormat format = new SimpleDateFormat(DATEDAY);
		try {
			return String.valueOf(format.parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}
	}

	public static String getDisplayTime(String key) {
		SimpleDateFormat format = new SimpleDateFormat(DATEHOUR);
		try {
			// key must be epoch milliseconds as decimal text; non-numeric text gives "0".
			Date date = new Date(Long.parseLong(key));
			return format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	public static long getLongTime(String date, String fm) {
		return getDateTime(date, fm).getTime();
	}

	public static Date getDateTime(String date, String fm) {
		// Null or unparseable input yields the current time, so getLongTime then returns now.
		if (date == null) {
			return new Date();
		}
		SimpleDateFormat format = new SimpleDateFormat(fm);
		try {
			return format.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
			return new Date();
		}
	}

	public static String getDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// MONTH is zero-based, hence +1, and month and day are not zero-padded, unlike DATEDAY.
		return calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DATE);

	}

	/**
	 * Splits a duration in milliseconds into parts; hour and minute are omitted when zero, and
	 * seconds are always added when non-negative. For example, 3725000 gives 1小时:2分种5秒.
	 */
	public static String getTime(long time) {
		StringBuffer str = new StringBuffer();
		int hour = (int) (time / (60 * 60 * 1000));
		int minute = (int) (time % (60 * 60 * 1000L)) / (60 * 1000);
		int second = (int) (time - hour * (60 * 60 * 1000L) - minute * 60 * 1000) / 1000;
		if (hour > 0) {
			str.append(hour + "小时:");
		}
		if (minute > 0) {
			str.append(minute + "分种");
		}
		if (second >= 0) {
			str.append(second + "秒");
		}
		return str.toString();
	}

	/**
	 * 增加几月
	 */
	public static Date addMonth(Date d, int month) {
		Calendar calendar = Calendar.getInstance();
		// A null date means adding to the current time; the same holds in addHour and addDay.
		if (d != null) {
			calendar.setTime(d);
		}
		calendar.add(Calendar.MONTH, month);
		return calendar.getTime();
	}

	/**
	 * 增加几小时
	 */
	public static Date addHour(Date d, int hour) {
		Calendar calendar = Calendar.getInstance();
		if (d != null) {
			calendar.setTime(d);
		}
		calendar.add(Calendar.HOUR, hour);
		return calendar.getTime();
	}

	/**
	 * 增加几天
	 */
	public static Date addDay(Date d, int day) {
		Calendar calendar = Calendar.getInstance();
		if (d != null) {
			calendar.setTime(d);
		}
		calendar.add(Calendar.DAY_OF_YEAR, day);
		return calendar.getTime();
	}

	/**
	 * 取得当前时间的指定Calendar字段值
	 */
	public static int getDateDivide(int type) {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(type);
	}

	/**
	 * Produces yyyyMMddHHmmss in UTC followed by "Z"; if formatting throws, for example on a null
	 * date, it returns just "Z".
	 */
	public static String getTimeFlag(Date d) {
		SimpleDateFormat format = new SimpleDateFormat(LDAPHOUR);
		try {
			// "Z" 表示 UTC, 所以按 UTC 格式化
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(d) + "Z";
		} catch (Exception e) {
			e.printStackTrace();
			return "Z";
		}
	}

	/**
	 * 取得年，月，日，小时的信息
	 * 
	 * @param date Calendar字段
	 * @return 字段值，月份从1开始
	 */
	public static int getJustTime(int date) {
		Calendar calendar = Calendar.getInstance();

		// Only MONTH is shifted to 1-based; every other field is returned as Calendar gives it.
		if (Calendar.MONTH == date) {
			return calendar.get(date) + 1;
		} else {
			return calendar.get(date);
		}

	}

	public static void main(String[] arg) {
		Date d1 = new Date(0 + System.currentTimeMillis());
		long l1 = d1.getTime();
		Date d2 = new Date();
		long l2 = d2.getTime();
	}

}

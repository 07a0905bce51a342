/*
 * Converts between epoch times and the text forms shown on screens, and checks whether files
 * exist. Each call builds its own SimpleDateFormat or Calendar, so the methods share no state and
 * can be called from any thread.
 */
package com.dalrivel.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and file helpers used by the screens. Times are epoch milliseconds, local time zone.
 */
public class Utils {

	/** "yyyy-MM-dd HH:mm:ss"; a value of fewer than 11 digits is taken as seconds. */
	public static String DateLongformatString(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The digit count decides the unit. A 10-digit value such as 1234567890 is multiplied by
		// 1000, while a 13-digit millisecond value is used as it is.
		if (String.valueOf(time).length() < 11) {
			return sdf.format(new Date(time * 1000));
		}
		return sdf.format(new Date(time));
	}

	/** Time of day "HH:mm:ss" (load list rows). */
	public static String timeStampToDate(long time) {
		// Unlike DateLongformatString, this method needs time already in milliseconds.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}

	/** Time of day "HH:mm" (chart labels). */
	public static String timeStampToDate2(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** Now, in ms. */
	public static long getcurrenttime() {
		return System.currentTimeMillis();
	}

	/** 00:00 of a "yyyy-MM-dd" day, in ms; 0 if it cannot be parsed. */
	public static long getcurrenttime(String day) {
		try {
			// Parsing is lenient and reads only a leading date. A month of 13 rolls into the next
			// year, and trailing text is ignored.
			return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 00:00 today, in ms. */
	public static long getcurrenttime1() {
		Calendar c = Calendar.getInstance();
		// All four fields must be cleared; leaving the milliseconds would put the result up to a
		// second after midnight.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A "yyyy-MM-dd_HH-mm-ss" time, in ms; 0 if it cannot be parsed. */
	public static long getCurrenttimeSoe(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Today as "yyyy-MM-dd". */
	public static String getDayTime1() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** "yyyy-MM-dd" of today plus dayOffset days (-1 is yesterday). */
	public static String getOldDate(int dayOffset) {
		Calendar c = Calendar.getInstance();
		// Calendar carries over month and year ends, so -1 on the 1st gives the last day of the
		// previous month.
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** "yyyy-MM" of monthsBack months ago. */
	public static String getOldMonth(int monthsBack) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// A monthsBack of 0 is the current month, and 12 is the same month a year earlier.
		c.add(Calendar.MONTH, -monthsBack);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** 00:00 on the 1st of the month monthsBack months ago, in ms. */
	public static long getOldMonth1(int monthsBack) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The fields are cleared before the month is subtracted, so the result is the start of
		// that month. For example, monthsBack 1 gives 00:00 on the 1st of last month.
		c.add(Calendar.MONTH, -monthsBack);
		return c.getTimeInMillis();
	}

	public static boolean fileIsExists(String path) {
		try {
			// A null path makes the File constructor throw, which is caught and reported as false.
			return new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Turns raw server strings and plain numbers into display text for titles, times, distances,
 * gender and birthdays. Times go through parseDate, which tries the own API format and then the
 * Sina format. Birthdays go through parseCalendar, which accepts epoch seconds or a date text and
 * feeds both parseBirthday and parseAge. Most formatters map null, empty and "null" to "" and pass
 * unreadable input through unchanged. Every pattern uses Locale.US, so month names, day names and
 * decimal points do not follow the device language.
 */
package com.ralrorix.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats server values for display. Times from the own API are "yyyy-MM-dd HH:mm:ss"; Sina
 * statuses use "EEE MMM dd HH:mm:ss Z yyyy". Birthdays are kept as epoch seconds.
 */
public class FormatUtil {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String SINA_TIME = "EEE MMM dd HH:mm:ss Z yyyy";
	private static final int MAX_TITLE_LENGTH = 10;

	/**
	 * Shortens a long title to its first 8 characters and "...". Applying it twice gives the same
	 * result.
	 */
	public static String parseTitle(String title) {
		if (title == null) {
			return "";
		}
		if (title.length() > MAX_TITLE_LENGTH) {
			// Example: an 11-character title keeps 8 characters plus "...", which is 11 characters
			// again and gives the same text on a second call; a 10-character title stays whole.
			return title.substring(0, MAX_TITLE_LENGTH - 2) + "...";
		}
		return title;
	}

	/**
	 * Maps null and the JSON text "null" to "".
	 */
	public static String filterNullStr(String str) {
		return (str == null || "null".equals(str)) ? "" : str;
	}

	public static boolean parseBoolean(String str) {
		// Case is ignored only for "true"; null and every other text give false.
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}

	/**
	 * @return "yyyy-MM-dd HH:mm:ss" (substring(11) is the time), or the input if it can't be read
	 */
	public static String parseDateTime(String dateTime) {
		if (TextUtils.isEmpty(dateTime) || "null".equals(dateTime)) {
			return "";
		}
		Date date = parseDate(dateTime);
		return date == null ? dateTime : format(DATE_TIME, date);
	}

	/**
	 * @return a time relative to now for the last day ("5 min ago"), else "MM-dd HH:mm"
	 */
	public static String parseStatusTime(String createdAt) {
		if (TextUtils.isEmpty(createdAt) || "null".equals(createdAt)) {
			return "";
		}
		Date date = parseDate(createdAt);
		if (date == null) {
			return createdAt;
		}
		// A time in the future gives a negative count and so "just now". Examples: 125 seconds
		// give "2 min ago", and 7300 seconds give "2 h ago".
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "just now";
		} else if (seconds < 3600) {
			return seconds / 60 + " min ago";
		} else if (seconds < 24 * 3600) {
			return seconds / 3600 + " h ago";
		}
		return format("MM-dd HH:mm", date);
	}

	/**
	 * @param distance metres
	 * @return "850m" or "1.2km"; the input as it is when it isn't a number
	 */
	public static String parseDistance(String distance) {
		if (TextUtils.isEmpty(distance) || "null".equals(distance)) {
			return "";
		}
		try {
			double metres = Double.parseDouble(distance);
			if (metres < 1000) {
				// Example: "850.4" rounds to "850m", while "1234" becomes 1.234 and so "1.2km".
				return Math.round(metres) + "m";
			}
			return String.format(Locale.US, "%.1fkm", metres / 1000);
		} catch (NumberFormatException e) {
			return distance;
		}
	}

	/**
	 * @param time milliseconds
	 */
	public static String parseRefreshTime(long time) {
		return format("yyyy-MM-dd HH:mm", new Date(time));
	}

	/**
	 * @param gender "m", "f" or anything else
	 */
	public static String parseGender(String gender) {
		Context context = FansbookApp.getContext();
		if ("m".equals(gender)) {
			// Without a Context the English words are returned instead of the resources; any other
			// gender code gives "".
			return context == null ? "male" : context.getString(R.string.male);
		} else if ("f".equals(gender)) {
			return context == null ? "female" : context.getString(R.string.female);
		}
		return "";
	}

	/**
	 * @return the stored birthday value: midnight of that date as epoch seconds
	 */
	public static String parseBirthdayBySeconds(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the value is midnight in the default time zone. set
		// takes a 0-based month, hence month - 1, so 1 becomes January.
		cal.clear();
		cal.set(year, month - 1, day);
		return String.valueOf(cal.getTimeInMillis() / 1000);
	}

	/**
	 * @param birthday epoch seconds, or a "yyyy-MM-dd" date; never null (the caller starts a
	 *            date picker from it)
	 */
	public static Calendar parseCalendar(String birthday) {
		Calendar cal = Calendar.getInstance();
		if (!TextUtils.isEmpty(birthday)) {
			try {
				// Text made only of digits is read as epoch seconds. Anything else falls back to
				// the date pattern, and if that fails too the calendar keeps the current time.
				cal.setTimeInMillis(Long.parseLong(birthday.trim()) * 1000);
			} catch (NumberFormatException e) {
				Date date = parse("yyyy-MM-dd", birthday);
				if (date != null) {
					cal.setTime(date);
				}
			}
		}
		return cal;
	}

	/**
	 * @return the birthday as "yyyy-MM-dd"
	 */
	public static String parseBirthday(String birthday) {
		if (TextUtils.isEmpty(birthday) || "null".equals(birthday)) {
			return "";
		}
		return format("yyyy-MM-dd", parseCalendar(birthday).getTime());
	}

	/**
	 * @return the age in whole years today
	 */
	public static String parseAge(String birthday) {
		Calendar born = parseCalendar(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// month * 100 + day orders dates within a year: born at month index 5, day 20 gives 520,
		// and today at 519 means the birthday has not come yet, so one year is taken off. An empty
		// or future birthday ends at 0.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < born
				.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return String.valueOf(Math.max(age, 0));
	}

	private static Date parseDate(String str) {
		// 'T' is replaced so an ISO-style separator matches the space in DATE_TIME. The Sina
		// fallback parses the original text, because the replacement would also change day names
		// such as "Tue".
		Date date = parse(DATE_TIME, str.replace('T', ' '));
		if (date == null) {
			try {
				date = new SimpleDateFormat(SINA_TIME, Locale.US).parse(str);
			} catch (ParseException e) {
				date = null;
			}
		}
		return date;
	}

	private static Date parse(String pattern, String str) {
		try {
			// A new formatter is made on every call, so no formatter state is shared between
			// calls. Parsing reads from the start of the text and ignores anything that follows
			// the pattern.
			return new SimpleDateFormat(pattern, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}

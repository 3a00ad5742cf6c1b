package com.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtility {

	/**
	 * Now in GMT as "yyyy-MM-dd HH:mm:ss", the form the server and the chat lists use.
	 */
	public static String getCurrentDateTimeInGMT() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}
}

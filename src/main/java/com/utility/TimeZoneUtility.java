/*
 * Builds a readable label for every time-zone ID the runtime lists, in the order getAvailableIDs
 * returns them. The label array is also kept in a static field, which each call replaces.
 */
package com.utility;

import java.util.TimeZone;

public class TimeZoneUtility {
	private static String[] mTimezonelist;
	private static String[] listItems;

	public static String[] getTimeZone() {
		listItems = TimeZone.getAvailableIDs();
		mTimezonelist = new String[listItems.length];
		for (int jj = 0; jj < listItems.length; jj++)
			mTimezonelist[jj] = getDisplayName(listItems[jj]);
		return mTimezonelist;
	}

	private static String getDisplayName(String timezoneName) {
		int slashLoc;
		String rString = timezoneName;
		// Only the first slash gets spaces around it, and underscores are replaced only when a
		// slash exists. For example, "America/Argentina/Buenos_Aires" becomes "America /
		// Argentina/Buenos Aires", and "UTC" is returned unchanged.
		if (-1 != (slashLoc = rString.indexOf('/'))) {
			rString = rString.substring(0, slashLoc) + " / " + rString.substring(slashLoc + 1);
			rString = rString.replace("_", " ");
		}
		return rString;
	}
}

/*
 * String helpers: a blank-to-default check, removal of date and time separators, and parsing of
 * compact digit strings into a java.util.Date.
 */
package com.galvetia.hsmart.nativeApp.util;

import java.util.Date;

public class StringUtil {
	public static String nullCheck(String target, String nullTarget) {
		// Whitespace-only input counts as empty: nullCheck("  ", "-") returns "-", while " a " is
		// returned untrimmed.
		return (target == null || target.trim().equals("")) ? nullTarget : target;
	}
	
	public static String deleteSplit(String target) {
		String stringDate = "";
		
		if (target != null) {
			// For example, "12:34:56" becomes "123456"; null input gives an empty string.
			stringDate = target.replaceAll("/", "")
				.replaceAll("-", "")
				.replaceAll(":", "");
		}
		
		return stringDate;
	}
	
	
	public static Date toDate(String stringDate, String stringTime) {
		Date date;
		try {
            int year = Integer.parseInt(stringDate.substring(0, 4));
            int month = Integer.parseInt(stringDate.substring(4, 6));
            int day = Integer.parseInt(stringDate.substring(6, 8));
            int hour;
            int minute;
            int second;

            // A four-character time such as "0930" gives 09:30:00, and a six-character one such as
            // "093015" gives 09:30:15. Any parse or length failure, including null, falls to the
            // catch and returns the current time.
            if (stringTime.length() > 4) {
                hour = Integer.parseInt(stringTime.substring(0, 2));
                minute = Integer.parseInt(stringTime.substring(2, 4));
                second = Integer.parseInt(stringTime.substring(4, 6));
            } else {
                hour = Integer.parseInt(stringTime.substring(0, 2));
                minute = Integer.parseInt(stringTime.substring(2, 4));
                second = 0;
            }

            // The deprecated Date constructor takes years since 1900 and a zero-based month, hence
            // the offsets.
            date = new Date(year - 1900, month - 1, day, hour, minute, second);
        } catch (Exception e) {
            date = new Date();
        }
		
		return date;
	}
}

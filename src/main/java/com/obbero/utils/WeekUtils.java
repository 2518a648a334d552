/*
 * Works out the weekday of a yyyy-MM-dd date string with arithmetic and returns its Chinese
 * character, with Sunday as the zero case, keeping the last result in a shared static field.
 */
package com.obbero.utils;

public class WeekUtils {

	public static String myWeek;

	public static String getWeekDay(String strDateTime) {

		// Reads fixed character positions, so the input must have a four-digit year and two-digit
		// month and day at those offsets.
		String strYear = strDateTime.substring(0, 4);

		String strMonth = strDateTime.substring(5, 7);

		String strDay = strDateTime.substring(8, 10);

		int inYear = Integer.parseInt(strYear);

		int inMonth = Integer.parseInt(strMonth);

		int inDay = Integer.parseInt(strDay);

		// January and February count as months 13 and 14 of the year before.
		if (inMonth < 3) {
			inMonth += 12;
			inYear--;
		}

		// For example, 2024-03-01 gives 2023 + 506 + 5 - 40 + 10 + 0 = 2504, and 2504 % 7 = 5, so
		// the Friday character.
		int inWeek = (inYear - 1 + inYear / 4 + 5 - 40 + (inMonth + 1) * 26 / 10 + inDay - 1) % 7;

		switch (inWeek) {
		case 0:
			myWeek = "日";
			break;
		case 1:
			myWeek = "一";
			break;
		case 2:
			myWeek = "二";
			break;
		case 3:
			myWeek = "三";
			break;
		case 4:
			myWeek = "四";
			break;
		case 5:
			myWeek = "五";
			break;
		case 6:
			myWeek = "六";
			break;
		}
		
		// The static field keeps its previous value if no case matches.
		return myWeek;

	}
}

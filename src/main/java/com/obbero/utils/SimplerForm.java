/*
 * Turns a Unix-seconds string into a "yyyy-MM-dd" date in the default time zone.
 */
package com.obbero.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SimplerForm {
	public static String getFormat(String str){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Long.valueOf throws NumberFormatException on non-numeric text; "86400" becomes 86400000
		// ms.
		Date d = new Date(Long.valueOf(str) * 1000);
		Calendar.getInstance().getTime();
	   return sdf.format(d);

	}

}

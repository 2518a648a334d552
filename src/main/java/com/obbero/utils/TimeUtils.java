/*
 * Turns millisecond timestamps into display strings for showing when something happened, using the
 * device's default time zone and locale throughout. showTime and showDynamicTime pick a format by
 * how many calendar days lie between the timestamp and today, and they get that count from
 * newchajitian, which passes two midnight-aligned calendars to getAbsDayDiff. The smaller getters
 * each format a single field through a new SimpleDateFormat, and the other helpers turn numbers
 * into Chinese month and weekday names or a day/hour/minute/second breakdown.
 */
package com.obbero.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * Fixed 24-hour day used to divide millisecond spans into days, both for calendar-day
	 * differences and for elapsed durations.
	 */
	public static final long DAY_MILLSECONDS = 86400000L;

	/**
	 * 处理时间
	 * 
	 * @param startime
	 *            时间戳
	 * @return 换成一般日期格式
	 */
	public static String showTime(long startime) {
		String showtimeString = "";
		// Both years come from formatted strings, so a timestamp from any earlier year takes the
		// full-date branch whatever its distance in days.
		int thisYear = Integer.parseInt(TimeUtils.getYear(System.currentTimeMillis()));
		int startYear = Integer.parseInt(TimeUtils.getYear(startime));

		// For example, a timestamp from 31 December viewed on 1 January shows yyyy-MM-dd HH:mm,
		// not the yesterday label.
		if (thisYear > startYear) {
			showtimeString = TimeUtils.getDateEN(startime);
		} else if (TimeUtils.newchajitian(startime) == 0) {

			// getShi returns 0 to 23, so hours 12 and later get the afternoon prefix.
			if (TimeUtils.getShi(startime) < 12) {
				showtimeString = "上午" + TimeUtils.getShiFen(startime);
			} else {
				showtimeString = "下午" + TimeUtils.getShiFen(startime);
			}
		} else if (TimeUtils.newchajitian(startime) == 1) {
			showtimeString = "昨天" + TimeUtils.getShiFen(startime);
		}

		else if (TimeUtils.newchajitian(startime) == 2) {

			showtimeString = "前天" + TimeUtils.getShiFen(startime);
		}

		else if (2 < TimeUtils.newchajitian(startime)
				&& TimeUtils.newchajitian(startime) < 7
				|| TimeUtils.newchajitian(startime) == 7) {

			// Distances of 3 to 7 days show the weekday, found by formatting the timestamp as
			// yyyy-MM-dd and parsing it back in dayForWeek; if that throws, the result stays an
			// empty string.
			try {
				showtimeString = "星期"
						+ TimeUtils.xingqiji(TimeUtils.dayForWeek(TimeUtils
								.getNianyueri(startime)))
						+ TimeUtils.getShiFen(startime);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		else if (TimeUtils.newchajitian(startime) > 7) {
			// More than a week back in the same year shows month, day and time without the year.
			showtimeString = TimeUtils.getDate(startime);

		}

		// A later day in the current year gives a negative distance, matches no branch and returns
		// an empty string.
		return showtimeString;
	}

	/**
	 * 处理时间（动态）
	 * 
	 * @param startime
	 *            时间戳
	 * @return 换成一般日期格式
	 */
	public static String showDynamicTime(long startime) {
		String showtimeString = "";
		int thisYear = Integer.parseInt(TimeUtils.getYear(System.currentTimeMillis()));
		int startYear = Integer.parseInt(TimeUtils.getYear(startime));

		if (thisYear > startYear) {
			showtimeString = TimeUtils.getDateEN(startime);
		} else if (TimeUtils.newchajitian(startime) == 0) {
			
			// Reached only for the current calendar day, so elapsed is under one day unless the
			// timestamp is ahead of the clock.
			long elapsed=System.currentTimeMillis()-startime;
			int minutes;
				if (elapsed<1000*60) {
					// The cast applies to elapsed before dividing, which fits in an int here since
					// elapsed is below 60000; a negative value is clamped so a slightly future
					// timestamp shows the just-now label.
					int seconds=(int)elapsed/1000;
				if (seconds<0) {
					seconds=0;
				}
				if (seconds==0) {
					showtimeString="刚刚";
				}else{
					showtimeString=""+seconds+"秒前";
				}	
				}else if (elapsed<60*1000*60) {
					// For example, 125000 ms elapsed gives 2 minutes.
					minutes=(int)(elapsed/1000/60);
				if (minutes<0) {
					minutes=0;
				}
				showtimeString=""+minutes+"分钟前";
				}else{
				// Hours are truncated, so 3 hours 59 minutes shows 3.
				int hours =(int)(elapsed/1000/60/60);
				showtimeString = ""+hours+"小时前";
				}	
	
		} else if (TimeUtils.newchajitian(startime) == 1) {
			showtimeString = "昨天" + TimeUtils.getShiFen(startime);
		}

		else if (TimeUtils.newchajitian(startime) == 2) {

			showtimeString = "前天" + TimeUtils.getShiFen(startime);
		}

		else {
			// Three or more days back, and any later day in the current year, show yyyy-MM-dd
			// only.
			showtimeString = TimeUtils.getNianyueri(startime);

		}

		return showtimeString;
	}

	/**
	 * 月份数字转换为中文月份
	 * 
	 * @param date
	 *            1-12
	 * @return 中文月份，其他值返回空串
	 */
	public static String dayForJiYue(int date) {
		// Values outside 1 to 12 fall through and return an empty string.
		String yue = "";
		switch (date) {
		case 1:
			yue = "一月";
			break;
		case 2:
			yue = "二月";
			break;
		case 3:
			yue = "三月";
			break;
		case 4:
			yue = "四月";
			break;
		case 5:
			yue = "五月";
			break;
		case 6:
			yue = "六月";
			break;
		case 7:
			yue = "七月";
			break;
		case 8:
			yue = "八月";
			break;
		case 9:
			yue = "九月";
			break;
		case 10:
			yue = "十月";
			break;
		case 11:
			yue = "十一月";
			break;
		case 12:
			yue = "十二月";
			break;
		}

		return yue;
	}

	/**
	 * Parses yyyy-MM-dd and converts Calendar's Sunday=1 to Saturday=7 numbering into Monday=1 to
	 * Sunday=7, the form xingqiji expects; unparsable text throws ParseException.
	 */
	public static int dayForWeek(String pTime) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		int dayForWeek = 0;
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;

	}

	/**
	 * 取得时间:月-日 时:分
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static String getDate(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
		return format1.format(new Date(time));
	}

	public static String xingqiji(int ji) {
		// Values outside 1 to 7 return the Monday character; 7 gives the character used for
		// Sunday.
		String strJiString = "一";
		switch (ji) {
		case 1:
			strJiString = "一";
			break;
		case 2:
			strJiString = "二";
			break;
		case 3:
			strJiString = "三";
			break;
		case 4:
			strJiString = "四";
			break;
		case 5:
			strJiString = "五";
			break;
		case 6:
			strJiString = "六";
			break;
		case 7:
			strJiString = "天";
			break;
		}

		return strJiString;
	}

	/**
	 * 取得时间:年
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static String getYear(Long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		return format.format(new Date(time));
	}

	/**
	 * 取得时间:年-月-日 时:分
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static String getDateEN(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format1.format(new Date(time));
	}

	/**
	 * 取得时间:月
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static int getyue(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("MM");
		String date1 = format1.format(new Date(time));
		return Integer.parseInt(date1);
	}

	public static int getAbsDayDiff(Calendar calStart, Calendar calEnd) {
		// Working on clones leaves the caller's calendars unchanged by the field resets below.
		Calendar start = (Calendar) calStart.clone();
		Calendar end = (Calendar) calEnd.clone();

		// 忽略时分秒
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
				end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		end.set(Calendar.MILLISECOND, 0);

		// The result is signed: it is positive when end falls on a later date than start, despite
		// the name.
		long diffMillis = end.getTimeInMillis() - start.getTimeInMillis();
		// Division truncates, so a span that is not an exact number of days, such as one crossing
		// a daylight-saving change, rounds toward zero.
		long diffDays = diffMillis / DAY_MILLSECONDS;

		return (int) diffDays;
	}

	public static long newchajitian(Long lstartTime) {

		// Today's date at 00:00; the seconds and milliseconds left over from getInstance are
		// cleared in getAbsDayDiff.
		Calendar c1 = Calendar.getInstance();
		int year = c1.get(Calendar.YEAR);
		int yue = c1.get(Calendar.MONTH);
		int ri = c1.get(Calendar.DAY_OF_MONTH);
		c1.set(year, yue, ri, 0, 0);

		Calendar c2 = Calendar.getInstance();
		// The start date's fields are read back from formatted strings in the default time zone.
		int lyear = Integer.parseInt(TimeUtils.getYear(lstartTime));
		int lyue = TimeUtils.getyue(lstartTime);
		int lri = TimeUtils.getDay(lstartTime);
		// getyue is 1-based, Calendar's month 0-based. Seconds left over from getInstance are cleared by
		// getAbsDayDiff.
		c2.set(lyear, lyue - 1, lri, 0, 0);

		// Argument order gives today minus the start date, so yesterday yields 1 and a future day
		// yields a negative number.
		return getAbsDayDiff(c2, c1);
	}

	/**
	 * 取得时间:日
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static int getDay(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("dd");
		String date1 = format1.format(new Date(time));
		return Integer.parseInt(date1);
	}

	/**
	 * 取得时间:时：分
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static String getShiFen(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
		return format1.format(new Date(time));
	}

	/**
	 * 取得时间:时
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static int getShi(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("HH");
		String date1 = format1.format(new Date(time));
		return Integer.parseInt(date1);
	}

	/**
	 * 取得时间:年月日
	 * 
	 * @param time
	 *            1371017589369
	 */
	public static String getNianyueri(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		return format1.format(new Date(time));
	}
	
	/**
	 * 按指定格式取得时间
	 * 
	 * @param time
	 *            1371017589369
	 * @param format
	 *            日期格式
	 */
	public static String getNianyueri(long time,String format) {
		SimpleDateFormat format1 = new SimpleDateFormat(format);
		return format1.format(new Date(time));
	}

	/**
	 * 返回给定时间与基准时间之差的绝对值（毫秒）
	 * 
	 * @param time
	 *            yyyy-MM-dd HH:mm
	 * @throws ParseException
	 */
	public static long getTimestamp(String time) throws ParseException {
		Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse("1970-wea-wea 08:00");
		// Returns whichever of the two subtractions is positive, so the result is never negative.
		return date1.getTime() - date2.getTime() > 0 ? date1.getTime()
				- date2.getTime() : date2.getTime() - date1.getTime();
	}

	/**
	 * 计算两个时间戳的时间差值
	 * 
	 * @param startTime
	 *            开始时间戳
	 * @param endTime
	 *            结束时间戳
	 * @return x天x小时x分x秒
	 */
	public static String getTimeSpacing(String startTime, String endTime) {
		String str = "";
		// Null or empty input yields the zero string; text that is not a number throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			// A span of zero or less also yields the zero string.
			if (Long.parseLong(endTime) - Long.parseLong(startTime) <= 0) {
				str = "0天0小时0分0秒";
			} else {
				long countTime = Long.parseLong(endTime)
						- Long.parseLong(startTime);

				// For example, 90061000 ms gives 1 day, then 25 - 24 = 1 hour, 1501 - 1440 - 60 =
				// 1 minute and 1 second.
				long day = countTime / DAY_MILLSECONDS;
				long hour = (countTime / (60 * 60 * 1000) - day * 24);
				long min = ((countTime / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (countTime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
				str = day + "天" + hour + "小时" + min + "分" + s + "秒";
			}
		} else {
			str = "0天0小时0分0秒";
		}
		return str;
	}
}

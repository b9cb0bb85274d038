/*
 * Builds calendar periods as "yyyy-MM-dd" text on top of DateTime: Monday-to-Sunday weeks, whole
 * months, and lists of days, weeks or months between two dates. Each step parses and reformats
 * through a new DateTime, so dates pass between methods as strings cut to 10 characters. The
 * period loops run at least once and stop when the next period start passes endDate, or after 101
 * entries.
 */
package waf.datatype;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DateTimeUtil {
	public static void main(String[] args)
	{
		List<String> list = getWeekPeriodList("2016-09-01","2016-09-20");
		list = getMonthList("2016-01-01","2016-09-20");
		System.out.println(getFirstWorkDayOfWeek("2016-09-12"));
		System.out.println(getLastWorkDayOfWeek("2016-09-12"));
		System.out.println(getFirstDayOfMonth("2016-07-30"));
		System.out.println(getLastDayOfMonth("2016-07-30"));
	}
	
	public static String getFirstWorkDayOfWeek() { 
		return getFirstWorkDayOfWeek(null);
	}	
	
	/**
	 * Null or empty input means today in Asia/Shanghai.
	 */
	public static String getFirstWorkDayOfWeek(String date)
	{
		String ret = "";
		DateTime dt = new DateTime(date);
		int dayOfWeek = dt.getDayOfWeek();
		if(dayOfWeek == Calendar.SUNDAY)//周天
		{
			ret = addDay(dt.getDateString(),-6).substring(0, 10);
		}
		else
		{
			// Calendar numbers Sunday 1 to Saturday 7, so MONDAY minus the weekday steps back to
			// Monday: Wednesday 2016-09-14 (4) moves by -2 to 2016-09-12. Sunday is handled apart
			// because it would move forward by 1.
			ret = addDay(dt.getDateString(),Calendar.MONDAY-dayOfWeek).substring(0, 10);
		}
		return ret;
	}
	public static String getLastWorkDayOfWeek(String date)
	{
		// Monday plus six gives Sunday, so 2016-09-12 yields 2016-09-18.
		return addDay(getFirstWorkDayOfWeek(date),6).substring(0, 10);
	}
	
	public static String getLastWorkDayOfWeek()
	{ 
		return getLastWorkDayOfWeek(null);
	}
	

	
	/**
	 * Counts the days between the dates of the inputs, times of day left out. Above zero it lists
	 * every date from begin to end, so 2016-09-01 22:00..2016-09-03 01:00 gives three dates.
	 * Otherwise it returns just begin and end, possibly the same date. Inputs need at least 10
	 * characters.
	 */
	public static List<String> getDayList(String beginDate,String endDate)
	{
		
		List<String> ret = new ArrayList();
		long diff = DateTime.diffDay(endDate.substring(0, 10),beginDate.substring(0, 10));
		if(diff>0)
		{
			for(int i=0;i<diff+1;i++)
			{
				// addDay parses beginDate with its time, and each offset date is cut back to
				// yyyy-MM-dd.
				String currDate = DateTime.addDay(beginDate, i).substring(0, 10);
				ret.add(currDate);
			}
		} else {
			ret.add(beginDate.substring(0, 10));
			ret.add(endDate.substring(0, 10));
		}
		
		
		return ret;
	}
	
	public static Map<String,String> getWeekMap(String beginDate,String endDate)
	{
		Map<String,String> map = new LinkedHashMap();
		
		String firstDay = getFirstWorkDayOfWeek(beginDate);
		String lastDay="";
		do
		{ 
			lastDay = DateTime.addDay(firstDay,6).substring(0, 10);
			// Keys are the Monday of each week and values the matching Sunday, in insertion order.
			map.put(firstDay, lastDay);
			firstDay = DateTime.addDay(lastDay,1).substring(0, 10);
		}
		while(DateTime.diffDay(endDate,firstDay)>=0&& map.size()<=100);
		return map;
	}
	
	public static String addDay(String strDateTime,int iDay)
	{
		
		DateTime dateTime = new DateTime();
		// The boolean from setString is ignored, so unparsable input is shifted from the current
		// time.
		dateTime.setString(strDateTime);
		return dateTime.addDay(iDay);
	} 
	
	public static String getFirstDayOfMonth()
	{
		// The first seven characters are yyyy-MM, and "-01" is appended to them.
		return new DateTime().getDateString().substring(0, 7)+"-01";
	}
	
	public static String getFirstDayOfMonth(String date)
	{
		return new DateTime(date).getDateString().substring(0, 7)+"-01";
	}
	
	public static String getLastDayOfMonth()
	{
		return addDay(getFirstDayOfMonth(new DateTime().addMonth(1)),-1).substring(0, 10);
	}
	
	public static String getLastDayOfMonth(String date)
	{ 
		// Goes to the first day of the next month and steps back one day. From 2016-07-30,
		// addMonth gives 2016-08-30, whose first day is 2016-08-01, so the result is 2016-07-31.
		return addDay(getFirstDayOfMonth(new DateTime(date).addMonth(1)),-1).substring(0, 10);
	}
	
	public static List<String> getWeekPeriodList(String beginDate,String endDate)
	{
		List<String> list = new ArrayList();
		String firstDay = getFirstWorkDayOfWeek(beginDate);
		String lastDay="";
		do
		{ 
			lastDay = getLastWorkDayOfWeek(firstDay);
			// Each entry reads like 2016-09-12_2016-09-18.
			list.add(firstDay+"_"+lastDay);
			firstDay = DateTime.addDay(lastDay,1).substring(0, 10);
		}
		while(DateTime.diffDay(endDate,firstDay)>=0 &&list.size()<=100);
		return list;
	}
	public static List<String> getMonthPeriodList(String beginDate,String endDate)
	{
		List<String> list = new ArrayList();
		String firstDay = getFirstDayOfMonth(beginDate);
		String lastDay="";
		do
		{ 
			lastDay = getLastDayOfMonth(firstDay);
			list.add(firstDay+"_"+lastDay);
			firstDay = DateTime.addDay(lastDay,1).substring(0, 10);
		}
		while(DateTime.diffDay(endDate,firstDay)>=0&&list.size()<=100);
		return list;
	}
	
	public static List<String> getMonthList(String beginDate,String endDate)
	{
		List<String> list = new ArrayList();
		String firstDay = getFirstDayOfMonth(beginDate);
		String lastDay="";
		do
		{ 
			lastDay = getLastDayOfMonth(firstDay);
			// Only yyyy-MM is kept, so 2016-01-01 to 2016-09-20 yields 2016-01 through 2016-09.
			list.add(firstDay.substring(0, 7));
			firstDay = DateTime.addDay(lastDay,1).substring(0, 10);
		}
		while(DateTime.diffDay(endDate,firstDay)>=0&&list.size()<=100);
		return list;
	}
}

/*
 * Wraps one instant, held both as a Date and as a Calendar, and keeps the two in step. Each
 * mutator changes one of them and then copies it into the other through OnDateUpdate or
 * OnCalendarUpdate. Text goes in through setString and comes out through getString, and both use
 * one shared SimpleDateFormat whose pattern is reapplied on every call. The static helpers build a
 * fresh instance, parse the input with setString, shift it and return "yyyy-MM-dd HH:mm:ss" text.
 * The working-day helpers add an offset and then move the end date forward past each Saturday or
 * Sunday in the covered range.
 */
package waf.datatype;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/*
 * 时间日期
 */
public class DateTime {
	/**
	 * Must always hold the same instant as date; every mutator ends by syncing one from the other.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Date date = new Date();
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
	/**
	 * Milliseconds in 24 hours; diffDay divides by it, so the result is truncated toward zero.
	 */
	public static final long  lADay =86400000L;
	public static final long  lASecond =1000L;

	public static void main(String[] args) throws ParseException{ 
		DateTime dateTime = new DateTime();
		formatDatetime("2010-1-1");
		String endTime = 	addDayForWorkingDay("2013-07-24 11:00:02.000", 3);
		endTime = 	addSecondForWorkingDay("2013-07-26 23:59:58",3);

		boolean bRet = isDateTime("202-12-56");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		Date d1 = df.parse("2004-03-26 13:31:40");    
		Date d2 = df.parse("2004-03-26 13:31:41");    

		long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
		long days = diff / lADay;
		long l = diffDay("2009-04-02 21:38:20","2009-03-02 21:38:24");
		
		DateTime dt = new DateTime();
		for(int i=0;i<100;i++) {
		  System.out.println(System.currentTimeMillis());
		  waf.lang.Thread.sleep(1000);
		}
	}
	
	public DateTime()
	{
		initFormLocal();
	}
	
	/**
	 * Only this path fixes the formatter and the calendar to Asia/Shanghai. Other constructors
	 * work in the JVM default zone.
	 */
	private void initFormLocal()
	{
		TimeZone timeZoneChina = TimeZone.getTimeZone("Asia/Shanghai");
		simpleDateFormat.setTimeZone(timeZoneChina);
		calendar.setTimeZone(timeZoneChina);
		OnDateUpdate();
	}
	
	/**
	 * Null or empty text gives the current time in Asia/Shanghai. Other text goes to setString in
	 * the JVM default zone, and if it fails to parse, the instance keeps its creation time.
	 */
	public DateTime(String strDateTime)
	{
		if( (strDateTime==null) || strDateTime.length()==0) {
			initFormLocal();
		}else {
			setString(strDateTime);
		}
		
	}
	
	public DateTime(long unixtime){
		date = new Date(unixtime);	
		OnDateUpdate();
	}
	
	/**
	 * A null date skips the sync, so the calendar getters report the creation time while date
	 * stays null.
	 */
	public DateTime(Date date){
		this.date = date;	
		if(date != null)
			OnDateUpdate();
	}
	
	public DateTime(Timestamp timestamp){
		date = new Date(timestamp.getTime());	
		OnDateUpdate();
	}
	
	
	public Date getDate(){
		return date;
	}
	
	public Timestamp getTimestamp(){
		return new Timestamp(date.getTime());
	}
	
	/*
	 * 默认的格式化
	 */
	public String getDateTime() {
		return getString("yyyy-MM-dd HH:mm:ss");
	}
	
	public String getDateTimeString() {
		return getString("yyyy-MM-dd HH:mm:ss");
	}
	
	public String getTimestampString() {
		return getString("yyyyMMddHHmmss");
	}
	
	/*
	 * 日期
	 */
	public String getDateString() {
		return getString("yyyy-MM-dd");
	}
	
	/*
	 * 时间
	 */
	public String getTimeString() {
		return getString("HH:mm:ss");
	}
	
	/*
	 * 将时间转换为字符串
	 */
	public String getString(String strFormatName){
		// applyPattern replaces the shared pattern, so every caller must pass its own pattern.
		String strRet="";
		simpleDateFormat.applyPattern(strFormatName);
		strRet = simpleDateFormat.format(date);
		return strRet;
	}
	
	public long getLong(){
		return date.getTime();
	}
	
	public int getHour(){
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getDayOfWeek(){
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	public int getDayOfMonth(){
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Calendar.MONTH is zero-based: January returns 0.
	 */
	public int getMonth(){
		return calendar.get(Calendar.MONTH);
	}
	
	/**
	 * Positive when this instant is later than the argument. The argument is parsed by
	 * DateTime(String), so unparsable text is measured against the current time.
	 */
	public long diffms(String strDateTime2) {
		DateTime dateTime2 = new DateTime(strDateTime2);
		long  lDiff  = getLong()-dateTime2.getLong();
		return lDiff;
	}
	
	public long diffDay(String strDateTime2) {
		long lRet=0;
		long lDiff  = diffms(strDateTime2);
		// Example in a zone with no clock change: 2009-04-02 21:38:20 minus 2009-03-02 21:38:24 is
		// 4 seconds short of 31 days, so the result is 30.
		lRet=lDiff/lADay;
		return lRet;
	}
	
	public static long diffms(String strDateTime1,String strDateTime2) {
		DateTime dateTime1 = new DateTime(strDateTime1);
		return dateTime1.diffms(strDateTime2);
	}
	
	public static List<String> getDayList(String beginDate,String endDate)
	{
		return DateTimeUtil.getDayList(beginDate, endDate);
	} 
	
	public static long diffDay(String strDateTime1,String strDateTime2) {
		DateTime dateTime1 = new DateTime(strDateTime1);
		return dateTime1.diffDay(strDateTime2);
	}
	
	public  void setDateTime(Date newDate) {
		date = newDate;
		OnDateUpdate();
	}
	
	public void setNow()
	{
		setDateTime(new Date());
	}
	
	public static boolean isDateTime(String strDateTime)
	{
		boolean ret = false;
		DateTime dt = new DateTime();
		// The formatter is lenient by default, so an out-of-range field rolls over instead of
		// failing: 2010-13-01 parses as 2011-01-01.
		ret = dt.setString(strDateTime);
		return ret;
	}
	/*
	 * 只处理基本格式,并截取19字符,其他格式返回false
	 */
	public boolean setString(String strDateTime){ 
		boolean bRet = true;
		String strSource = strDateTime;
		if(strSource == null) return (false);
		
		// Only lengths 4, 10, 16 and 19 or more are accepted. "2013" becomes 2013-01-01 00:00:00
		// and "2013-07-24" gets midnight. "2013-07-24 11:00" gets ":00", and "2013-07-24
		// 11:00:02.000" is cut to its first 19 characters.
		if(strSource.length() == 4){
			strSource +="-01-01 00:00:00";
		}else if(strSource.length() == 10){
			strSource +=" 00:00:00";
		}else if(strSource.length() == 16){
			strSource += ":00";
		}else if(strSource.length() >= 19){
			strSource = strSource.substring(0, 19);
		}else {
			return false;
		}
		
		simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		try {
			setDateTime(simpleDateFormat.parse(strSource));
			bRet = true;
		} catch (ParseException e) {
			// On failure setDateTime is not reached, so the instance keeps its previous instant.
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
	
	public String addMonth(int iMonth){
		 // Calendar.add clamps the day to the target month: 2016-01-31 plus one month gives
		 // 2016-02-29. The instance itself changes.
		 calendar.add(Calendar.MONTH, iMonth);
		 OnCalendarUpdate();
		 return getDateTimeString();
	}
	
	public static String addMonth(String strDateTime,int iMonth){
		DateTime dateTime = new DateTime();
		// The boolean from setString is ignored, so unparsable input is shifted from the current
		// time.
		dateTime.setString(strDateTime);
		return dateTime.addMonth(iMonth);
	}
	public String addDay(int iDay){
		 // DAY_OF_YEAR addition carries over into the next or previous year when it crosses one.
		 calendar.add(Calendar.DAY_OF_YEAR, iDay);
		 OnCalendarUpdate();
		 return getDateTimeString();
	}
	
	public String addYear(int year){
		calendar.add(Calendar.YEAR, year);
		OnCalendarUpdate();
		return getDateTimeString();
	}
	
	
	public static String addDay(String strDateTime,int iDay){ 
		return DateTimeUtil.addDay(strDateTime, iDay);
	}
	
	public String addSecond(int iSecond){
		 calendar.add(Calendar.SECOND, iSecond);
		 OnCalendarUpdate();
		 return getDateTimeString();
	}
	
	public static String addSecond(String strDateTime,int iSecond){
		DateTime dateTime = new DateTime();
		dateTime.setString(strDateTime);
		return dateTime.addSecond(iSecond);
	}
	
	
	/**
	 * Keeps the caller's Calendar object itself, including its time zone, then syncs date from it.
	 */
	public void setCalendar(Calendar c){
		calendar = c;
		OnCalendarUpdate();
	}
	
	private void OnCalendarUpdate(){
		date = calendar.getTime();
	}
	
	private void OnDateUpdate(){
		calendar.setTime(date);
	}

	/* 智能日期格式化为格式yyyy-MM-dd HH:mm:ss
	 * 将datetime中的日期和时间部分取出1/2/3或者4/5/6转为数字再转为规定的格式
	 * 必须是1/2/3..或者4/5/6..
	 */
	public static String formatDatetime(String datetime){
		String ret="";
		// Splits on a slash, dash, space or colon, so "2010/1/2 3:4:5" becomes 2010-01-02
		// 03:04:05. The year keeps its text as written. A non-numeric part ends the parsing and
		// returns what was built so far: empty when the date fails, date only when the time fails.
		String temp[] = datetime.split("/|-| |:");
		try {
			if(temp.length >=3){
				String sYear = String.format("%04d", Integer.parseInt(temp[0]));
				String sMonth = String.format("%02d", Integer.parseInt(temp[1]));
				String sDay = String.format("%02d", Integer.parseInt(temp[2]));
				ret = temp[0] + "-" + sMonth + "-" + sDay;
			}
			if(temp.length >=6){
				String sHour = String.format("%02d", Integer.parseInt(temp[3]));
				String sMinute = String.format("%02d", Integer.parseInt(temp[4]));
				String sSecond = String.format("%02d", Integer.parseInt(temp[5]));
				ret = ret + " " + sHour + ":" + sMinute + ":" + sSecond;
			}
		} catch (Exception e) { 
		}
		
		return ret;
	}
	
	public static boolean isWorkingday(String day)
	{ 
		boolean ret=true;
		
		// Only Saturday and Sunday are non-working. An unparsable day falls back to today.
		int dayOfWeek = new DateTime(day).getDayOfWeek();
		if(dayOfWeek == Calendar.SATURDAY || dayOfWeek==Calendar.SUNDAY)
			ret = false;
		return ret;
	}
	
	/*
	 * 将begin_time到end_time之间的非工作日顺延到end_time之后的工作日,
	 * 结果保留end_time的时间部分
	 */
	public static String reCalcEndTimeForWorkingDay(String begin_time,String end_time)
	{
		String time="";

		// Keeps everything after the date, leading space included, so the end time's time of day
		// is put back unchanged.
		if(end_time.length()>10)
			time = end_time.substring(10,end_time.length());
		// Dates repeated by getDayList collapse in the map, so a weekend day is counted once.
		List<String> list = getDayList(begin_time,end_time);
		
		Map<String,String> map = new LinkedHashMap();
		for(String day:list)
			map.put(day, "");
		
		int count=0;
		List<String> removeList = new ArrayList();
		String s="";
		for(String day:map.keySet())
		{
			if(!isWorkingday(day))
			{
				removeList.add(day);
				count++;
			}
			s = day;
		}
		
		for(String remove:removeList)
			map.remove(remove);
		
		String nextDay = s;
		// i advances only on working days, so count weekend days push the end past count working
		// days. Example: 2013-07-24 (Wednesday) 11:00:02 plus 3 days ends Saturday 27th, which is
		// one weekend day, so the result is Monday 2013-07-29 11:00:02.
		for(int i=1;i<=count;)
		{
			nextDay = addDay(nextDay,1);
			if(isWorkingday(nextDay))
			{
				map.put(nextDay, "");
				i++;
			}
		} 
		// nextDay is either a listed date or full addDay output, so both are cut to the date
		// before the time is added back.
		nextDay = nextDay.substring(0, 10)+time;
		return nextDay;
	}
	
	public static String addSecondForWorkingDay(String begin_time,int second) 
	{
		// An offset that crosses midnight into a weekend moves the same way: 2013-07-26 23:59:58
		// plus 3 seconds is Saturday 00:00:01, which becomes 2013-07-29 00:00:01.
		String end_time = addSecond(begin_time,second);
		return reCalcEndTimeForWorkingDay(begin_time,end_time);
	}
	
	public static String addDayForWorkingDay(String begin_time,int days) 
	{
		String end_time = addDay(begin_time,days);
		return reCalcEndTimeForWorkingDay(begin_time,end_time);
	}
}

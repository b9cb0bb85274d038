/*
 * Pins the behaviour of DateTime, DateTimeUtil and DataType.isNumber with fixed dates, so the
 * results do not depend on the current time.
 */
package waf.datatype;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class DateTimeTest {
	@Test
	public void dateTimeRules() {
		DateTime dt = new DateTime();
		// Partial strings are accepted and their missing parts set to zero; fractional seconds are
		// dropped.
		assertTrue(dt.setString("2010"));
		assertEquals("2010-01-01 00:00:00", dt.getDateTimeString());
		assertTrue(dt.setString("2010-05-06 07:08"));
		assertEquals("2010-05-06 07:08:00", dt.getDateTimeString());
		assertTrue(dt.setString("2010-05-06 07:08:09.123"));
		assertEquals("2010-05-06 07:08:09", dt.getDateTimeString());
		// A rejected string returns false and leaves the previous value in place.
		assertFalse(dt.setString("2010-5"));
		assertEquals("2010-05-06 07:08:09", dt.getDateTimeString());

		// 2016 is a leap year, so Jan 31 plus one month clamps to Feb 29.
		assertEquals("2016-02-29 00:00:00", DateTime.addMonth("2016-01-31", 1));
		// 31 days minus 4 seconds counts as 30, and 1.5 days back counts as -1, so partial days
		// are cut toward zero.
		assertEquals(30, DateTime.diffDay("2009-04-02 21:38:20", "2009-03-02 21:38:24"));
		assertEquals(-1, DateTime.diffDay("2009-03-01 00:00:00", "2009-03-02 12:00:00"));
		assertEquals("2010-01-01 08:05:03", DateTime.formatDatetime("2010/1/1 8:5:3"));
		assertEquals("2010-01-01", DateTime.formatDatetime("2010-1-1"));
		assertEquals("", DateTime.formatDatetime("2010-x"));

		// 2013-07-26 is a Friday. Two seconds finish Friday and the third lands after the weekend,
		// at Monday 00:00:01. Similarly, 27 hours from Friday 22:00 spend 2 on Friday, 24 on
		// Monday and 1 on Tuesday.
		assertEquals("2013-07-29 00:00:01", DateTime.addSecondForWorkingDay("2013-07-26 23:59:58", 3));
		assertEquals("2013-07-30 01:00:00", DateTime.addSecondForWorkingDay("2013-07-26 22:00:00", 27 * 3600));
		assertEquals("2013-07-25 11:00:02", DateTime.addDayForWorkingDay("2013-07-24 11:00:02", 1));
		assertFalse(DateTime.isWorkingday("2013-07-28"));
	}

	@Test
	public void periodListsAndMonthBounds() {
		// Weeks run Monday to Sunday, and both end dates fall inside listed weeks; 2016-09-01 is a
		// Thursday.
		assertEquals(Arrays.asList("2016-08-29_2016-09-04", "2016-09-05_2016-09-11", "2016-09-12_2016-09-18", "2016-09-19_2016-09-25"),
				DateTimeUtil.getWeekPeriodList("2016-09-01", "2016-09-20"));
		assertEquals(Arrays.asList("2016-01", "2016-02"), DateTimeUtil.getMonthList("2016-01-15", "2016-02-01"));
		// Whole months are listed even when the range covers only a few days of each.
		assertEquals(Arrays.asList("2016-07-01_2016-07-31", "2016-08-01_2016-08-31"), DateTimeUtil.getMonthPeriodList("2016-07-30", "2016-08-02"));
		assertEquals(Arrays.asList("2016-09-01", "2016-09-02", "2016-09-03"), DateTimeUtil.getDayList("2016-09-01", "2016-09-03"));
		// 2016-09-18 is a Sunday, and its week starts on Monday the 12th.
		assertEquals("2016-09-12", DateTimeUtil.getFirstWorkDayOfWeek("2016-09-18"));
		assertEquals("2016-02-01", DateTimeUtil.getFirstDayOfMonth("2016-02-15"));
		assertEquals("2016-02-29", DateTimeUtil.getLastDayOfMonth("2016-02-15"));

		// Only plain digit strings count: leading zeros pass, while a sign, a decimal point or
		// empty text fail.
		assertTrue(DataType.isNumber("0123"));
		assertFalse(DataType.isNumber("-1"));
		assertFalse(DataType.isNumber("1.5"));
		assertFalse(DataType.isNumber(""));
	}

	@Test
	public void mainPrintsWeekAndMonthBounds() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// stdout is captured and restored in finally, so a failure cannot leave System.out
		// redirected; \r is stripped so platform line endings do not matter.
		System.setOut(new PrintStream(out));
		try {
			DateTimeUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("2016-09-12\n2016-09-18\n2016-07-01\n2016-07-31\n", out.toString().replace("\r", ""));
	}
}

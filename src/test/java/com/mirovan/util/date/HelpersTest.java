/*
 * Plain JUnit tests of the Datetime helpers that combine dates, add time and give the weekday, and
 * of how Strings handles null. The at helper builds a Date in the default time zone from a cleared
 * Calendar, where months count from zero.
 */
package com.mirovan.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirovan.util.text.Strings;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class HelpersTest {
	private static Date at(int y, int mo, int d, int h, int mi, int s, int ms) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo, d, h, mi, s);
		c.set(Calendar.MILLISECOND, ms);
		return c.getTime();
	}

	@Test
	public void datetimeCombinesAddsAndGivesWeekday() {
		long before = System.currentTimeMillis();
		long now = Datetime.Now().getTime();
		assertTrue(before <= now && now <= System.currentTimeMillis());
		Date y = at(2020, 0, 1, 0, 0, 0, 0), m = at(1999, 1, 1, 0, 0, 0, 0), d = at(1999, 0, 31, 0, 0, 0, 0);
		Date t = at(1999, 0, 1, 13, 14, 15, 678);
		Date expected = at(2020, 2, 2, 13, 14, 15, 678);
		// The parts come from y (year 2020), m (February) and d (day 31), with the time from t;
		// February 2020 has 29 days, so the lenient calendar rolls day 31 over to March 2.
		assertEquals(expected, Datetime.combine(y, m, d, t, t, t, t));
		// The six-argument form is compared only to the whole second, so its milliseconds are not
		// checked.
		assertEquals(expected.getTime() / 1000, Datetime.combine(y, m, d, t, t, t).getTime() / 1000);
		// Taking one second off midnight on January 1 goes back into the previous year.
		assertEquals(at(2019, 11, 31, 23, 59, 59, 0), Datetime.addSecond(y, -1));
		assertEquals(at(2020, 0, 1, 1, 30, 0, 0), Datetime.addMinutes(y, 90));
		// One day after January 31 is February 1.
		assertEquals(at(1999, 1, 1, 0, 0, 0, 0), Datetime.addDay(d, 1));
		// getWeek gives 1 for Sunday up to 7 for Saturday: March 1, 2020 was a Sunday and February
		// 29 a Saturday.
		assertEquals(1, Datetime.getWeek(at(2020, 2, 1, 12, 0, 0, 0)));
		assertEquals(7, Datetime.getWeek(at(2020, 1, 29, 12, 0, 0, 0)));
	}

	@Test
	public void stringsTreatNullAsEmpty() {
		assertTrue(Strings.isNullOrEmpty(null));
		assertTrue(Strings.isNullOrEmpty(""));
		// Only null and the empty string count as empty; a single space does not.
		assertFalse(Strings.isNullOrEmpty(" "));
		assertEquals("", Strings.nullToEmpty(null));
		assertEquals("a", Strings.nullToEmpty("a"));
	}
}

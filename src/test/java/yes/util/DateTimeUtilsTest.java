/*
 * Checks that a day count between two local midnights ignores the clock changes.
 */
package yes.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/** Whole days between two local midnights, across both clock changes of a year. */
public class DateTimeUtilsTest {

	/**
	 * clear() zeroes all fields, so the result is 00:00 local time on that day.
	 */
	private static GregorianCalendar midnight(int month, int day) {
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
		gc.clear();
		gc.set(2026, month, day);
		return gc;
	}

	@Test
	public void daysAcrossAClockChangeAreWholeDays() {
		// The spring span is 47 hours and the autumn one 49; both must count as 2 days.
		assertEquals(2, DateTimeUtils.getNumberOfDays(midnight(Calendar.MARCH, 28), midnight(Calendar.MARCH, 30)));
		assertEquals(2, DateTimeUtils.getNumberOfDays(midnight(Calendar.OCTOBER, 24), midnight(Calendar.OCTOBER, 26)));
	}
}

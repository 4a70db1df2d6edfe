// Stand-in for the EMV kernel (not shipped with the project): date and time as the numbers held in tags 9A (YYMMDD) and 9F21 (HHMMSS).
package sts.common;

import java.util.Calendar;

public class STSDate {
	public static long getDateAsLong(Calendar c) {
		return (c.get(Calendar.YEAR) % 100) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
	}

	public static long getTimeAsLong(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 10000L + c.get(Calendar.MINUTE) * 100L + c.get(Calendar.SECOND);
	}
}

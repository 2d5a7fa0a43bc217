package com.galriria.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void parseTimestampFillsFieldsFromDigitRuns() {
		Calendar expected = Calendar.getInstance();
		expected.clear();
		expected.set(2024, Calendar.MARCH, 5, 14, 7, 9);
		assertEquals(expected.getTimeInMillis(), DateUtil.parseTimestamp("2024-03-05 14:07:09"));
		assertEquals(0, DateUtil.parseTimestamp(""));
	}

	@Test
	public void dateDiffRoundsToWholeDays() {
		assertEquals(2, DateUtil.dateDiff("2024-03-01 00:00:00", "2024-03-02 12:00:00"));
		assertEquals(1, DateUtil.dateDiff("2024-03-01 00:00:00", "2024-03-02 11:59:59"));
	}
}

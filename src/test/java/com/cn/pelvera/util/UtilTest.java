/*
 * Checks random codes and serial numbers from CodeGenUtil, and the date parsing, arithmetic and
 * formatting of DateUtil, including fallbacks for bad input.
 */
package com.cn.pelvera.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** 编码, 序列号和日期 */
class UtilTest {

	@Test
	void codesAndSerialNumbers() {
		assertTrue(CodeGenUtil.genCode(8).matches("[0-9A-Z]{8}"));
		assertTrue(CodeGenUtil.genRegCode(6).matches("[0-9A-Z]{6}"));
		// Longer requests are limited to CodeGenUtil.maxLen characters.
		assertEquals(CodeGenUtil.maxLen, CodeGenUtil.genCode(40).length());
		BigInteger serial = CodeGenUtil.genSerialNumber(128);
		// A 128-bit request yields hex text that starts with "10" and has at least 32 digits, and
		// two calls give different values.
		assertTrue(serial.toString(16).startsWith("10"));
		assertTrue(serial.toString(16).length() >= 32);
		assertNotEquals(serial, CodeGenUtil.genSerialNumber(128));
		// Leading zeros are stripped from hex serials.
		assertEquals("1a2b", CodeGenUtil.genRealSerial("001a2b"));
		assertEquals("1a2b", CodeGenUtil.genRealSerial("1a2b"));
	}

	@Test
	void dates() {
		Date d = DateUtil.getDateTime("2024-01-31 10:00", DateUtil.DATEHOUR);
		// Jan 31 plus one month clamps to Feb 29, since 2024 is a leap year.
		assertEquals("2024-02-29 10:00", DateUtil.dateDisplay(DateUtil.addMonth(d, 1)));
		assertEquals("2024-02-01 10:00", DateUtil.dateDisplay(DateUtil.addDay(d, 1)));
		assertEquals("2024-01-31 07:00", DateUtil.dateDisplay(DateUtil.addHour(d, -3)));
		assertEquals("2024-01-31", DateUtil.dateDisplay(d, DateUtil.DATEDAY));
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched to UTC+8 to show that getTimeFlag still prints UTC. The
		// finally block restores it so later tests keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("19700101000000Z", DateUtil.getTimeFlag(new Date(0)));
		} finally {
			TimeZone.setDefault(zone);
		}
		// 3725000 ms is 1 hour, 2 minutes and 5 seconds; with no hours or minutes, only seconds
		// appear.
		assertEquals("1小时:2分种5秒", DateUtil.getTime(3725000L));
		assertEquals("5秒", DateUtil.getTime(5000L));
		assertEquals(String.valueOf(DateUtil.getDateTime("2024-01-31", DateUtil.DATEDAY).getTime()), DateUtil.getTime("2024-01-31"));
		assertEquals(DateUtil.dateDisplay(d), DateUtil.getDisplayTime(String.valueOf(d.getTime())));
		// The month is returned 1-based, unlike Calendar.MONTH.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, DateUtil.getJustTime(Calendar.MONTH));
	}

	@Test
	void badDateInput() {
		// Null or unparsable input gives "0", while getLongTime falls back to the current time.
		assertEquals("0", DateUtil.getTime((String) null));
		assertEquals("0", DateUtil.getTime("2024/01/31"));
		assertEquals("0", DateUtil.getDisplayTime("soon"));
		long before = System.currentTimeMillis();
		assertTrue(DateUtil.getLongTime("bad", DateUtil.DATEDAY) >= before);
	}
}

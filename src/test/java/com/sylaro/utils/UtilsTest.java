/*
 * Checks that a session id is longer than 32 bits, that dateWithNoHour drops the time but keeps
 * the day, and that DoubleKeyHashMap keeps its reverse lookup in step when a key is overwritten.
 */
package com.sylaro.utils;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.text.SimpleDateFormat;

import org.junit.Test;

/** Plain helpers: session ids, MyDate and DoubleKeyHashMap. */
public class UtilsTest {

	@Test
	public void defaultSessionIdsHaveMoreThan32Bits() {
		// 130 random bits: 32 or fewer comes up once in 2^98
		String id = new BoxOfUtils.SessionIdentifierGenerator().nextSessionId();
		// The id is read as a base-32 number so its bits can be counted.
		assertTrue(id, new BigInteger(id, 32).bitLength() > 32);
	}

	@Test
	public void dateWithNoHourKeepsTheDay() throws Exception {
		MyDate d = new MyDate(new SimpleDateFormat("yyyyMMdd HH:mm").parse("20240305 17:45"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240305"), d.dateWithNoHour());
	}

	@Test
	public void aKeyPutAgainLeavesItsOldValue() {
		DoubleKeyHashMap<String, String> m = new DoubleKeyHashMap<String, String>();
		m.put("1", "Norte");
		m.put("1", "Sur");
		// Overwriting key "1" drops the reverse entry for "Norte", so only "Sur" maps back.
		assertNull(m.getAlternate("Norte"));
		assertEquals("1", m.getAlternate("Sur"));
	}
}

/*
 * Checks the calendar-day helpers of Uteis. getToday gives midnight of the current day, isToday
 * accepts both now and that midnight, and isYesterday accepts any time on the previous calendar
 * day, even 23:59, but not a time two days back.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The date rules of the day close, which isReducaoZPendente and isReducaoZPossivel rest on.
 */
public class UteisTest {

	@Test
	public void comparaSoODiaDoCalendario() {
		Calendar agora = Calendar.getInstance();
		Calendar inicio = Uteis.getToday();
		assertEquals(0, inicio.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, inicio.get(Calendar.MINUTE));
		assertEquals(agora.get(Calendar.DAY_OF_YEAR), inicio.get(Calendar.DAY_OF_YEAR));
		assertTrue(Uteis.isToday(agora.getTime()));
		assertTrue(Uteis.isToday(inicio.getTime()));
		assertFalse(Uteis.isYesterday(agora.getTime()));

		Calendar ontem = Calendar.getInstance();
		ontem.add(Calendar.DAY_OF_MONTH, -1);
		// 23:59 is the last minute before midnight, which must still count as yesterday and not as
		// today.
		ontem.set(Calendar.HOUR_OF_DAY, 23);
		ontem.set(Calendar.MINUTE, 59);
		assertTrue(Uteis.isYesterday(ontem.getTime()));
		assertFalse(Uteis.isToday(ontem.getTime()));
		ontem.add(Calendar.DAY_OF_MONTH, -1);
		assertFalse(Uteis.isYesterday(ontem.getTime()));
	}
}

/*
 * Opens the day with 50 in cash, makes cash in and out, closes the day, and checks the counts and
 * totals of the last reduction.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * Cash in and out, day open and close.
 */
public class CaixaTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	@Test
	public void lancaSangriaESuprimentoNosTotaisDoDia() {
		assertTrue(impressora.aberturaDoDia(50, "Dinheiro"));
		assertEquals(Integer.valueOf(2), impressora.getGNF());
		assertTrue(impressora.sangria(200));
		assertTrue(impressora.suprimento(100.5f));
		assertTrue(impressora.suprimento(10, "Dinheiro"));
		assertFalse(impressora.sangria(0));
		// The opening accounts for two documents, and the three accepted operations add three
		// more; the refused sangria of 0 counts for none.
		assertEquals(Integer.valueOf(5), impressora.getGNF());

		assertTrue(impressora.fechamentoDoDia());
		Map<String, Object> reducao = impressora.getDadosUltimaReducaoMFDToMap();
		assertEquals(Integer.valueOf(1), reducao.get("CRZ"));
		assertEquals(200.0, (Double) reducao.get("ttSangria"), 0.001);
		// 100.5 + 10 + the opening 50.
		assertEquals(160.5, (Double) reducao.get("ttSuprimento"), 0.001);
		// The day is already closed.
		assertFalse(impressora.fechamentoDoDia());
	}
}

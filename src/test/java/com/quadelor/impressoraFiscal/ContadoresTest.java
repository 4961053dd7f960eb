/*
 * Starts from a printer with no movement and checks its empty state. It then runs two sales, a
 * sangria and a management report, and checks each counter, the totals and the MFD ranges against
 * them.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * Counters and totals, and the day's movement before any Z: a printer of its own.
 */
public class ContadoresTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	/**
	 * Pays exactly the item value, so the cupom closes with nothing owed; the zero percentage adds
	 * nothing.
	 */
	private static void vende(float valor) {
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, valor, '$', 0));
		assertTrue(impressora.iniciaFechamentoCupom('A', '%', 0));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", valor));
		assertTrue(impressora.terminaFechamentoCupom(""));
	}

	@Test
	public void contaDocumentosEVendas() {
		assertFalse(impressora.isReducaoZPossivel());
		assertFalse(impressora.isReducaoZPendente());
		assertNull(impressora.getDataMovimento());
		assertNull(impressora.getDataHoraReducaoZ());
		Map<String, Object> semReducao = impressora.getDadosUltimaReducaoMFDToMap();
		assertEquals(Integer.valueOf(0), semReducao.get("CRZ"));
		assertEquals(0.0, (Double) semReducao.get("GT"), 0.001);
		assertFalse(impressora.isEcfBloqueado());

		assertTrue(impressora.programaAliquota(18, 0));
		vende(10);
		vende(25.5f);
		assertTrue(impressora.sangria(5));
		assertTrue(impressora.relatorioGerencial("Texto"));
		assertTrue(impressora.fechaRelatorioGerencial());

		// There are four documents: two cupons, the sangria and the report. CCF counts only the
		// cupons, GNF the sangria and GRG the report.
		assertEquals(Integer.valueOf(4), impressora.getCOO());
		assertEquals(Integer.valueOf(2), impressora.getCCF());
		assertEquals(Integer.valueOf(1), impressora.getGNF());
		assertEquals(Integer.valueOf(1), impressora.getGRG());
		assertEquals(Integer.valueOf(0), impressora.getCDC());
		assertEquals(35.5, impressora.getVendaBruta(), 0.001);
		// 10 + 25.5 = 35.50, written as 3550 in cents and padded to 18 digits.
		assertEquals("000000000000003550", impressora.getGrandeTotal());
		// The first and last COO take six digits each, and the GTs below run from zero to the same
		// 3550.
		assertEquals("000001,000004", impressora.getInicioFimCOOsMFD());
		assertEquals("000000000000000000,000000000000003550", impressora.getInicioFimGTsMFD());

		// With movement and no Z yet, a Z is possible but not pending.
		assertTrue(impressora.isReducaoZPossivel());
		assertFalse(impressora.isReducaoZPendente());
		assertTrue(Uteis.isToday(impressora.getDataMovimento()));
		assertTrue(Uteis.isToday(impressora.getDataHoraUltimoDocumentoMFD()));
	}
}

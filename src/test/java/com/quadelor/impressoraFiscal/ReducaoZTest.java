/*
 * Sells one cupom, prints an X reading, leaves a second cupom open and closes the day with a Z,
 * all once for the whole class. The tests then read the blocked state and the last reduction.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Day close and last reduction data, after one day of sales.
 */
public class ReducaoZTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	@BeforeClass
	public static void fechaODia() {
		// 18 becomes rate 01 and 7 becomes rate 02, the order checked by aliqTrib01 and
		// aliqTrib02.
		assertTrue(impressora.programaAliquota(18, 0));
		assertTrue(impressora.programaAliquota(7, 0));
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 2, 2, 10, '$', 0));
		assertTrue(impressora.vendeItem("2", "Item", 7, 'I', 1, 2, 5, '$', 0));
		// "II" sells without a programmed rate and lands in ttIICMS.
		assertTrue(impressora.vendeItem("3", "Item", "II", 'I', 1, 2, 3, '$', 0));
		assertTrue(impressora.vendeItem("4", "Item", 7, 'I', 1, 2, 50, '$', 0));
		// Cancels the last item, the 50, so the cupom is 20 + 5 + 3 = 28; less the discount of 1,
		// 27 is paid.
		assertTrue(impressora.cancelaItem());
		assertTrue(impressora.iniciaFechamentoCupom('D', '$', 1));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 27));
		assertTrue(impressora.terminaFechamentoCupom(""));
		assertTrue(impressora.leituraX());
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, 10, '$', 0));
		// The Z is accepted with the second cupom open, and that cupom's 10 counts as cancelled.
		assertTrue(impressora.reducaoZ(null, null));
	}

	@Test
	public void bloqueiaOECFAteOutroDia() {
		assertTrue(impressora.hasLeituraX());
		// After a Z the ECF stays blocked: no cupom, no second Z and no pending Z.
		assertTrue(impressora.isEcfBloqueado());
		assertFalse(impressora.isReducaoZPossivel());
		assertFalse(impressora.isReducaoZPendente());
		assertFalse(impressora.verificaReducaoZAutomatica(0));
		assertTrue(Uteis.isToday(impressora.getDataHoraReducaoZ()));
		assertTrue(Uteis.isToday(impressora.getDataMovimentoUltimaReducaoMFD()));
		assertNull(impressora.getDataMovimento());
		assertFalse(impressora.isCupomAberto());
		assertFalse(impressora.abreCupom());
		assertFalse(impressora.reducaoZ(null, null));
		assertEquals(8, impressora.getFlagsFiscais());
		// The flags go from 8 to 12, which adds 4.
		assertTrue(impressora.programaHorarioVerao());
		assertEquals(12, impressora.getFlagsFiscais());
	}

	@Test
	public void daOsTotaisDaUltimaReducao() {
		Map<String, Object> reducao = impressora.getDadosUltimaReducaoMFDToMap();
		assertEquals(Integer.valueOf(1), reducao.get("CRZ"));
		// The first cupom, the X, the second cupom and the Z take COO 1 to 4.
		assertEquals(Integer.valueOf(4), reducao.get("COO"));
		assertEquals(Integer.valueOf(2), reducao.get("CCF"));
		assertEquals(Integer.valueOf(1), reducao.get("CCFCan"));
		assertEquals(Integer.valueOf(1), reducao.get("primeiroCupom"));
		assertEquals(Integer.valueOf(4), reducao.get("ultimoCupom"));
		// Sold 20 + 5 + 3 + 50 and 10 in the cancelled cupom
		assertEquals(88.0, (Double) reducao.get("GT"), 0.001);
		assertEquals(88.0, (Double) reducao.get("GTFim"), 0.001);
		assertEquals("0.0", reducao.get("vendaBruta"));
		assertEquals(18.0, (Double) reducao.get("aliqTrib01"), 0.001);
		assertEquals(7.0, (Double) reducao.get("aliqTrib02"), 0.001);
		assertEquals(Character.valueOf('I'), reducao.get("tipoAliq02"));
		assertEquals(20.0, (Double) reducao.get("ttParcTrib01"), 0.001);
		assertEquals(5.0, (Double) reducao.get("ttParcTrib02"), 0.001);
		assertEquals(3.0, (Double) reducao.get("ttIICMS"), 0.001);
		assertEquals(1.0, (Double) reducao.get("ttDescICMS"), 0.001);
		// The cancelled item of 50 plus the cancelled cupom of 10.
		assertEquals(60.0, (Double) reducao.get("ttCancICMS"), 0.001);
		// There are 37 comma-separated fields, and the MFD variant gives the same text.
		assertEquals(37, impressora.getDadosUltimaReducao().split(",").length);
		assertEquals(impressora.getDadosUltimaReducao(), impressora.getDadosUltimaReducaoMFD());
	}
}

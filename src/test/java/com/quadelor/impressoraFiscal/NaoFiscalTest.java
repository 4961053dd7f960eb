/*
 * Configures two non-fiscal totalizers once, then runs receipts against them. After each test, any
 * receipt still open is cancelled so that the next test can open one. Totalizer names match
 * regardless of case and surrounding spaces. The last reduction shows "Conta de Luz" as 02 and
 * "Recarga" as 03.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Non-fiscal totalizers and receipts.
 */
public class NaoFiscalTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	@BeforeClass
	public static void configuraTotalizadores() {
		assertTrue(impressora.configuraTotalizadorNaoSujeitoIcms("Conta de Luz"));
		assertTrue(impressora.configuraTotalizadorNaoSujeitoIcms("Recarga"));
	}

	@After
	public void cancelaRecebimentoAberto() {
		// The result is ignored, because a test that closed or cancelled its own receipt leaves
		// nothing to cancel.
		impressora.cancelaRecebimentoNaoFiscalMFD("", "", "");
	}

	@Test
	public void lancaORecebimentoNoTotalizadorDoNome() {
		assertTrue(impressora.abreRecebimentoNaoFiscalMFD("12345678909", "José", "Rua A"));
		// "RECARGA" and "conta de luz" match the configured names even though the case differs.
		assertTrue(impressora.efetuaRecebimentoNaoFiscalMFD("RECARGA", 20));
		assertTrue(impressora.efetuaRecebimentoNaoFiscalMFD("conta de luz", 50));
		assertTrue(impressora.acrescimoItemNaoFiscalMFD(2, 'A', '$', 5));
		assertTrue(impressora.cancelaAcrescimoNaoFiscalMFD(2, "A"));
		// The $5 surcharge on item 2 is cancelled; then 10% of its 50 adds 5.
		assertTrue(impressora.acrescimoItemNaoFiscalMFD(2, 'A', '%', 10));
		assertTrue(impressora.subTotalizaRecebimentoMFD());
		assertTrue(impressora.acrescimoDescontoSubtotalRecebimentoMFD('D', '$', 3));
		// The subtotal discount of 3 is cancelled too, which leaves 20 + 50 + 5 = 75 to pay.
		assertTrue(impressora.cancelaAcrescimoDescontoSubtotalRecebimentoMFD('D'));
		assertTrue(impressora.totalizaRecebimentoMFD());
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 70));
		// Only 70 of the 75 is paid, so closing is refused until the other 5 is paid.
		assertFalse(impressora.fechaRecebimentoNaoFiscalMFD("Falta pagar"));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 5));
		assertTrue(impressora.fechaRecebimentoNaoFiscalMFD("Obrigado"));
		// Goes to totalizer 03 again and is paid at once. Recarga ends at 20 + 10 = 30 with two
		// entries, and Conta de Luz at 50 + 5 = 55.
		assertTrue(impressora.recebimentoNaoFiscal(3, 10, "Dinheiro"));

		assertTrue(impressora.reducaoZ(null, null));
		Map<String, Object> reducao = impressora.getDadosUltimaReducaoMFDToMap();
		assertEquals(0.0, (Double) reducao.get("ttParcialNIcms01"), 0.001);
		assertEquals(55.0, (Double) reducao.get("ttParcialNIcms02"), 0.001);
		assertEquals(30.0, (Double) reducao.get("ttParcialNIcms03"), 0.001);
		assertEquals(5.0, (Double) reducao.get("ttAcreNaoFisc"), 0.001);
		assertEquals(Integer.valueOf(2), reducao.get("CENF03"));
	}

	@Test
	public void nomeiaCadaTotalizadorUmaVez() {
		String antes = impressora.getVerificaTotalizadoresNaoFiscaisMFD();
		// A different case with spaces still names an existing totalizer, so the call is accepted
		// and nothing is added.
		assertTrue(impressora.configuraTotalizadorNaoSujeitoIcms(" recarga "));
		assertEquals(antes, impressora.getVerificaTotalizadoresNaoFiscaisMFD());
		String[] totalizadores = impressora.getTotalizadorNaoSujeitoIcms();
		assertEquals("Conta de Luz", totalizadores[0].trim());
		assertEquals("Recarga", totalizadores[1].trim());
		assertArrayEquals(totalizadores, impressora.getTotalizadorNaoSujeitoIcms());
	}

	@Test
	public void recusaTotalizadorDesconhecido() {
		// Null customer data still opens the receipt.
		assertTrue(impressora.abreRecebimentoNaoFiscalMFD(null, null, null));
		assertFalse(impressora.efetuaRecebimentoNaoFiscalMFD("Agua", 10));
		assertEquals("Totalizador \nAgua\n não encontrado!", impressora.getMensagemRetorno());
		// Nothing went to the reserved totalizer 01: the receipt has no item to total.
		assertFalse(impressora.totalizaRecebimentoMFD());
		// Index 9 has no totalizer programmed.
		assertFalse(impressora.recebimentoNaoFiscal(9, 10, "Dinheiro"));
		assertEquals("Totalizador não fiscal não programado", impressora.getMensagemRetorno());
		assertTrue(impressora.cancelaRecebimentoNaoFiscalMFD("", "", ""));
	}

	@Test
	public void aceitaItensDe1A999() {
		assertTrue(impressora.abreRecebimentoNaoFiscalMFD("", "", ""));
		assertTrue(impressora.efetuaRecebimentoNaoFiscalMFD("Recarga", 10));
		// Item numbers run from 1 to 999; 0 is reported as negative.
		assertFalse(impressora.acrescimoItemNaoFiscalMFD(0, 'A', '$', 1));
		assertEquals("Número de item negativo!", impressora.getMensagemRetorno());
		assertFalse(impressora.acrescimoItemNaoFiscalMFD(1000, 'A', '$', 1));
		assertEquals("Número de item maior que 999!", impressora.getMensagemRetorno());
		// Only $ and % are accepted.
		assertFalse(impressora.acrescimoItemNaoFiscalMFD(1, 'A', '#', 1));
		assertEquals("Tipo de acréscimo/desconto diferente de $ ou %!", impressora.getMensagemRetorno());
		assertFalse(impressora.cancelaAcrescimoNaoFiscalMFD(0, "A"));
		assertFalse(impressora.cancelaAcrescimoNaoFiscalMFD(1000, "A"));
		assertFalse(impressora.cancelaItemNaoFiscalMFD(0));
		assertFalse(impressora.cancelaItemNaoFiscalMFD(1000));
		assertEquals("Número de item maior que 999!", impressora.getMensagemRetorno());
		// Item 1 can be cancelled once; a second cancel is refused.
		assertTrue(impressora.cancelaItemNaoFiscalMFD(1));
		assertFalse(impressora.cancelaItemNaoFiscalMFD(1));
		assertTrue(impressora.cancelaRecebimentoNaoFiscalMFD("", "", ""));
	}
}

/*
 * Exercises linked vouchers (comprovante vinculado) tied to a paid cupom, their reversal and TEF
 * mode. Before each test a new cupom of 200.00 is paid with 182.50 by card and 17.50 in cash. Its
 * COO is kept, so the vouchers draw on that cupom's payments.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Linked voucher (comprovante vinculado) and TEF.
 */
public class VinculadoTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();
	private int cupom;

	@Before
	public void vendeNoCartao() {
		impressora.programaAliquota(12, 0);
		assertTrue(impressora.abreCupom());
		// Two items of 10 x 10.00 make 200.00, which the two payments match exactly.
		assertTrue(impressora.vendeItem("10", "Teste 1", 12, 'I', 10, 2, 10, '$', 0));
		assertTrue(impressora.vendeItem("20", "Teste 2", 12, 'I', 10, 2, 10, '$', 0));
		assertTrue(impressora.iniciaFechamentoCupom('D', '%', 0));
		assertTrue(impressora.efetuaFormaPagamento("Visa Crédito 01", 182.5f));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 17.5f));
		assertTrue(impressora.terminaFechamentoCupom("Teste"));
		cupom = impressora.getCOO();
	}

	@Test
	public void imprimeOComprovanteDaFormaPaga() {
		int cdc = impressora.getCDC();
		assertTrue(impressora.abreComprovanteNaoFiscalVinculado("Visa Crédito 01", 182.5f, cupom));
		assertTrue(impressora.usaComprovanteNaoFiscalVinculado("Teste de Comprovante"));
		assertTrue(impressora.fechaComprovanteNaoFiscalVinculado());
		assertEquals(cdc + 1, impressora.getCDC().intValue());
		assertFalse(impressora.usaComprovanteNaoFiscalVinculado("Fechado"));
		// The first voucher used the whole 182.50, so even 1.00 more is refused.
		assertFalse(impressora.abreComprovanteNaoFiscalVinculado("Visa Crédito 01", 1, cupom));

		// Reversing the last voucher frees its 182.50 again. A second reversal finds nothing left
		// to reverse.
		assertTrue(impressora.estornoNaoFiscalVinculadoMFD("12345678909", "José", "Rua A"));
		assertFalse(impressora.estornoNaoFiscalVinculadoMFD("", "", ""));
		// Value and cupom are both 0 here, and the voucher opens after the reversal above has made
		// the card amount free again.
		assertTrue(impressora.abreComprovanteNaoFiscalVinculado("Visa Crédito 01", 0, 0));
		assertTrue(impressora.fechaComprovanteNaoFiscalVinculado());
		int comprovante = impressora.getCOO();
		// A later reversal must name the method the voucher used: Dinheiro is refused, while Visa
		// with the full 182.50 is accepted.
		assertFalse(impressora.estornoNaoFiscalVinculadoPosteriorMFD("Dinheiro", 10, cupom, comprovante, "", "", ""));
		assertTrue(impressora.estornoNaoFiscalVinculadoPosteriorMFD("Visa Crédito 01", 182.5f, cupom, comprovante, "", "", ""));
	}

	@Test
	public void recusaFormaNaoPagaOuValorMaior() {
		assertFalse(impressora.abreComprovanteNaoFiscalVinculado("Cheque", 10, cupom));
		assertEquals("Forma de pagamento não programada", impressora.getMensagemRetorno());
		// Cash paid only 17.50 of the cupom, so a 20.00 voucher on it is refused.
		assertFalse(impressora.abreComprovanteNaoFiscalVinculado("Dinheiro", 20, cupom));
		assertFalse(impressora.abreComprovanteNaoFiscalVinculado("Visa Crédito 01", -1, cupom));
		assertEquals("Valor negativo inválido!", impressora.getMensagemRetorno());
		assertFalse(impressora.abreComprovanteNaoFiscalVinculado("", 1, cupom));
		assertEquals("Forma de pagamento nula ou vazia!", impressora.getMensagemRetorno());
	}

	@Test
	public void usaOComprovanteEmModoTEF() {
		int grg = impressora.getGRG();
		assertTrue(impressora.iniciaModoTEF());
		assertTrue(impressora.abreComprovanteNaoFiscalVinculado("Visa Crédito 01", 0, 0));
		assertTrue(impressora.usaComprovanteNaoFiscalVinculadoTEF("Teste de Comprovante TEF"));
		assertTrue(impressora.fechaComprovanteNaoFiscalVinculado());
		assertTrue(impressora.relatorioGerencialTEF("Via do estabelecimento"));
		assertTrue(impressora.fechaRelatorioGerencial());
		assertTrue(impressora.finalizaModoTEF());
		// Only relatorioGerencialTEF opens a management report here, so GRG rises by exactly one.
		assertEquals(grg + 1, impressora.getGRG().intValue());
	}
}

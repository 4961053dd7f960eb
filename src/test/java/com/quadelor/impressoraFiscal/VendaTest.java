/*
 * Exercises cupom sales on the shared printer: rate lookup, each vendeItem form, item and subtotal
 * adjustments, cancellations, partial payment and moving value between payment methods. Rates are
 * programmed once for the class. Each selling test opens its own cupom, which the @After hook
 * cancels if the test stopped before closing it.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rates, cupom sale, cancellations and payment methods.
 */
public class VendaTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	@BeforeClass
	public static void programaAliquotas() {
		// Tipo 0 programs 18% as an ICMS rate and tipo 1 programs 5% as ISS; the indices 01 and 02
		// asserted below assume these two rates took the printer's first two slots.
		assertTrue(impressora.programaAliquota(18, 0));
		assertTrue(impressora.programaAliquota(5, 1));
	}

	@After
	public void cancelaCupomAberto() {
		// A failed assertion can leave a cupom open, and cancelling it here keeps the next test's
		// abreCupom from being refused.
		if (impressora.isCupomAberto()) impressora.cancelaCupom();
	}

	private static double subTotal() {
		return impressora.getSubTotal();
	}

	@Test
	public void consultaAliquotasProgramadas() {
		assertTrue(impressora.aliquotaExiste('I', 18));
		assertTrue(impressora.aliquotaExiste('S', 5));
		assertFalse(impressora.aliquotaExiste('I', 5));
		assertEquals("01", impressora.getIndiceAliquota('I', 18));
		assertEquals("02", impressora.getIndiceAliquota('S', 5));
		assertNull(impressora.getIndiceAliquota('I', 7));
		assertEquals('I', impressora.isTipoAliq(1));
		assertEquals('S', impressora.isTipoAliq(2));
		assertEquals('\0', impressora.isTipoAliq(17));
	}

	@Test
	public void vendeDoisItensEFechaOCupom() {
		assertTrue(impressora.abreCupom("12345678909", "José da Silva", "Rua A, 1"));
		// 2 x 10.00 = 20.00. 'I' takes an integer quantity and 'F' below a fractional one, and '$'
		// with 0 gives no discount.
		assertTrue(impressora.vendeItem("001", "Café", 18, 'I', 2, 2, 10, '$', 0));
		// 1.5 x 4.00 = 6.00, less 10% = 5.40
		assertTrue(impressora.vendeItem("002", "Açúcar", 18, 'F', 1.5f, 2, 4, '%', 10));
		assertEquals(25.40, subTotal(), 0.001);
		assertEquals(Integer.valueOf(2), impressora.getUltimoItemVendido());
		// A 0.40 subtotal discount brings 20.00 + 5.40 = 25.40 down to 25.00, and paying 30.00
		// leaves 5.00 change, which is why the value paid differs from the subtotal.
		assertTrue(impressora.iniciaFechamentoCupom('D', '$', 0.4f));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 30));
		assertTrue(impressora.terminaFechamentoCupom("Obrigado"));
		// With the cupom closed, subTotal gives the total of the last cupom rather than 0.
		assertEquals(25.00, subTotal(), 0.001);
		assertEquals(30.00, impressora.getValorPagoUltimoCupom(), 0.001);
	}

	@Test
	public void fechaSoOCupomPagoPorInteiro() {
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.aumentaDescricaoItem("Produto 123/776 - 001 abc"));
		assertTrue(impressora.usaUnidadeMedida("KG"));
		// A three-letter unit is refused, while a two-letter one is accepted.
		assertFalse(impressora.usaUnidadeMedida("KGS"));
		assertTrue(impressora.vendeItem("001", "Item", 18, 'I', 1, 3, 10, '$', 1));
		assertTrue(impressora.subTotalizaCupomMFD());
		assertTrue(impressora.acrescimoDescontoSubtotalMFD('A', '$', 2));
		// The 2.00 addition is cancelled before payment, so only the 10% discount stands: 1 x
		// 10.00 less 1.00 is 9.00, and 9.00 less 0.90 is 8.10.
		assertTrue(impressora.cancelaAcrescimoDescontoSubtotalMFD('A'));
		assertTrue(impressora.acrescimoDescontoSubtotalMFD('D', '%', 10));
		assertEquals(8.10, subTotal(), 0.001);
		assertTrue(impressora.totalizaCupomMFD());
		assertTrue(impressora.efetuaFormaPagamentoDescricaoForma("Dinheiro", 5, "Pagar dia 10"));
		// Only 5.00 of 8.10 is paid, so closing is refused and the cupom stays open for the second
		// payment.
		assertFalse(impressora.terminaFechamentoCupom("Falta pagar"));
		assertTrue(impressora.efetuaFormaPagamentoDescricaoForma("Dinheiro", 5, "Pagar dia 20"));
		assertTrue(impressora.terminaFechamentoCupomPreVenda("md5", "0001", "Obrigado"));
		// Two payments of 5.00 give 10.00 paid against 8.10, because the value paid includes the
		// change.
		assertEquals(10.00, impressora.getValorPagoUltimoCupom(), 0.001);
	}

	@Test
	public void vendeEmCadaFormaDeVendeItem() {
		assertTrue(impressora.abreCupom());
		// Item 1 uses rate index 01 (18%) and costs 10.00. A '\0' discount type skips the
		// discount.
		assertTrue(impressora.vendeItem("1", "Por indice", "01", 'I', 1, 2, 10, '\0', 0));
		assertTrue(impressora.vendeItem("2", "Substituicao", "FF", 'I', 1, 2, 1, '$', 0.5f));
		// 2 x 2.50 + 1.00 - 0.50
		assertTrue(impressora.vendeItem("3", "Departamento", 18, 2.5f, 2, 1, 0.5f, "UN"));
		// The department form takes the unit price before the quantity, so item 4, at index 02 (5%
		// ISS), is 3.00 x 1 = 3.00.
		assertTrue(impressora.vendeItem("4", "Departamento", "02", 3, 1, 0, 0, "KG"));
		// Without a discount type the value is ignored
		assertTrue(impressora.vendeItem("5", "Sem desconto", 18, 'I', 1, 2, 10, '\0', 5));
		// 10.00 + 0.50 (FF, 1.00 less 0.50) + 5.50 + 3.00 + 10.00 = 29.00.
		assertEquals(29.00, subTotal(), 0.001);
	}

	@Test
	public void recusaVendaInvalida() {
		assertTrue(impressora.abreCupom());
		// Each invalid argument is refused with a message that names it. Nothing is sold, so the
		// subtotal is still 0 at the end.
		assertFalse(impressora.vendeItem(null, "Item", 18, 'I', 1, 2, 10, '$', 0));
		assertEquals("Código do produto não foi informado!", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", null, "01", 'I', 1, 2, 10, '$', 0));
		assertEquals("Descrição do produto não foi informada!", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", "Item", "", 'I', 1, 2, 10, '$', 0));
		assertEquals("Aliquota não foi informada!", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", "Item", 18, 'X', 1, 2, 10, '$', 0));
		assertEquals("Tipo de quantidade não prevista!", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", "Item", 18, 'I', 1, 4, 10, '$', 0));
		assertEquals("Número de casas decimais não prevista!", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, 10, '#', 1));
		assertEquals("Tipo de acréscimo/desconto diferente de $ ou %!", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", "Item", 18, 2.5f, 2, 0, 0, "KGS"));
		assertEquals("Unidade de medida não prevista!", impressora.getMensagemRetorno());
		assertEquals(0.00, subTotal(), 0.001);
	}

	@Test
	public void recusaAliquotaNaoProgramada() {
		assertTrue(impressora.abreCupom());
		// 7% was never programmed, so the rate is refused in each form it can take: the
		// percentage, the four-digit value 0700 and the department sale.
		assertFalse(impressora.vendeItem("1", "Item", 7, 'I', 1, 2, 10, '$', 0));
		assertEquals("Alíquota não programada", impressora.getMensagemRetorno());
		assertEquals("Al\u00edquota n\u00e3o programada.", impressora.getStatusImpessora());
		assertFalse(impressora.vendeItem("1", "Item", "0700", 'I', 1, 2, 10, '$', 0));
		assertEquals("Alíquota não programada", impressora.getMensagemRetorno());
		assertFalse(impressora.vendeItem("1", "Item", 7, 10, 1, 0, 0, "UN"));
		assertEquals(0.00, subTotal(), 0.001);
	}

	@Test
	public void ajustaItemEmValorOuPercentual() {
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, 10, '$', 0));
		assertTrue(impressora.vendeItem("2", "Item", 18, 'I', 1, 2, 20, '$', 0));
		// 10% of item 1's 10.00 is 1.00, and item 2 gains 1.50: 9.00 + 21.50 = 30.50.
		assertTrue(impressora.acrescimoDescontoItemMFD(1, 'D', '%', 10));
		assertTrue(impressora.acrescimoDescontoItemMFD(2, 'A', '$', 1.5f));
		assertEquals(30.50, subTotal(), 0.001);
		// Cancelling the discount restores item 1 to 10.00, which gives 31.50. A second cancel
		// fails because no discount remains.
		assertTrue(impressora.cancelaAcrescimoDescontoItemMFD('D', 1));
		assertEquals(31.50, subTotal(), 0.001);
		assertFalse(impressora.cancelaAcrescimoDescontoItemMFD('D', 1));
		assertFalse(impressora.acrescimoDescontoItemMFD(1, 'D', '#', 1));
		assertEquals("Tipo de acréscimo/desconto diferente de $ ou %!", impressora.getMensagemRetorno());
		// Item 0 gets the "negativo" message, so any number below 1 falls under it.
		assertFalse(impressora.acrescimoDescontoItemMFD(0, 'D', '$', 1));
		assertEquals("Número de item negativo!", impressora.getMensagemRetorno());
		assertFalse(impressora.acrescimoDescontoItemMFD(1000, 'D', '$', 1));
		assertEquals("Número de item maior que 999!", impressora.getMensagemRetorno());
		assertFalse(impressora.cancelaAcrescimoDescontoItemMFD('D', 0));
		assertFalse(impressora.cancelaAcrescimoDescontoItemMFD('D', 1000));
		assertEquals("Número de item maior que 999!", impressora.getMensagemRetorno());
		assertFalse(impressora.acrescimoDescontoSubtotalMFD('D', '#', 1));
		assertEquals(31.50, subTotal(), 0.001);
	}

	@Test
	public void cancelaItensECupons() {
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, 10, '$', 0));
		assertTrue(impressora.vendeItem("2", "Item", 18, 'I', 1, 2, 20, '$', 0));
		assertTrue(impressora.vendeItem("3", "Item", 18, 'I', 1, 2, 40, '$', 0));
		// cancelaItem() cancels the last item sold, 40.00, which leaves 30.00; cancelaItem(1) then
		// removes 10.00.
		assertTrue(impressora.cancelaItem());
		assertEquals(30.00, subTotal(), 0.001);
		assertTrue(impressora.cancelaItem(1));
		assertEquals(20.00, subTotal(), 0.001);
		assertFalse(impressora.cancelaItem(1));
		assertFalse(impressora.cancelaItem(9));
		assertFalse(impressora.cancelaItem(-1));
		assertEquals("Número de item negativo!", impressora.getMensagemRetorno());
		assertFalse(impressora.cancelaItem(1000));
		assertEquals("Número de item maior que 999!", impressora.getMensagemRetorno());
		assertTrue(impressora.cancelaCupom());
		assertFalse(impressora.isCupomAberto());

		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, 10, '$', 0));
		// A 0% addition is accepted and changes nothing, so the close needs exactly 10.00.
		assertTrue(impressora.iniciaFechamentoCupom('A', '%', 0));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 10));
		assertTrue(impressora.terminaFechamentoCupom(""));
		int coo = impressora.getCOO();
		// The closed cupom can still be cancelled while it is the last document. The cancellation
		// prints as a new document, so the COO grows by 1.
		assertTrue(impressora.cancelaCupomMFD("12345678909", "José", "Rua A"));
		assertEquals(coo + 1, impressora.getCOO().intValue());
		// The last document is now the cancellation, so no cupom is left to cancel.
		assertFalse(impressora.cancelaCupom());
	}

	@Test
	public void estornaEntreFormasDePagamento() {
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.vendeItem("1", "Item", 18, 'I', 1, 2, 100, '$', 0));
		assertTrue(impressora.iniciaFechamentoCupom('A', '%', 0));
		assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 50));
		assertTrue(impressora.efetuaFormaPagamento("Visa Crédito 01", 50));
		assertTrue(impressora.terminaFechamentoCupom("Obrigado"));
		// Each method is listed as its name padded to 16 characters, then two 20-digit values in
		// cents: the day total and the amount in the last cupom, here 50.00 each.
		assertTrue(impressora.verificaFormasPagamentoMFD().contains(String.format("%-16s", "Visa Crédito 01") + "00000000000000005000" + "00000000000000005000"));

		// Moving 20.00 from Dinheiro to Visa raises both Visa values to 70.00 and leaves Dinheiro
		// with 30.00 in the last cupom.
		assertTrue(impressora.estornoFormasPagamento("Dinheiro", "Visa Crédito 01", 20));
		String formas = impressora.getVerificaFormasPagamento();
		assertTrue(formas.contains(String.format("%-16s", "Visa Crédito 01") + "00000000000000007000" + "00000000000000007000"));
		// Cheque paid nothing in that cupom, and 31.00 is more than the 30.00 Dinheiro still
		// holds, so both moves are refused.
		assertFalse(impressora.estornoFormasPagamento("Cheque", "Dinheiro", 10));
		assertFalse(impressora.estornoFormasPagamento("Dinheiro", "Visa Crédito 01", 31));
		assertFalse(impressora.estornoFormasPagamento("", "Dinheiro", 10));
		assertEquals("Forma de pagamento original está nula ou vazia!", impressora.getMensagemRetorno());
	}
}

/*
 * Checks status queries, refusal messages, error-code translation and device identity on the
 * printer from ImpressoraFiscal.getImpressoraFiscal(). Each test that opens a cupom cancels it
 * before it returns, because a cupom left open would change how later calls on the same printer
 * behave.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Status, flags and messages, and identification.
 */
public class StatusTest {

	private final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	@Test
	public void informaStatusEFlags() {
		assertTrue(impressora.impressoraLigada());
		assertTrue(impressora.getRetornoImpressora());
		assertTrue(impressora.getRetornoImpressoraMFD());
		assertFalse(impressora.getVerificaSensorPoucoPapelMFD());
		assertEquals(Integer.valueOf(0), impressora.getMonitoramentoPapel());
		assertEquals(1, impressora.getModoOperacao());
		assertFalse(impressora.isImpressoraEmIntervencaoTecnica());
		assertTrue(impressora.acionaGuilhotinaMFD(1));
		assertEquals(0, impressora.getFlagsFiscais3MFD());

		// Zero means more than no open cupom: Bematech's FlagsFiscais also sets 4 in summer time
		// and 8 after a Z reduction on the same day.
		assertEquals(0, impressora.getFlagsFiscais());
		assertFalse(impressora.isCupomAberto());
		assertTrue(impressora.abreCupom());
		assertTrue(impressora.isCupomAberto());
		assertEquals("Ok", impressora.getMensagemRetorno());
		assertTrue(impressora.cancelaCupom());
		assertFalse(impressora.isCupomAberto());
	}

	@Test
	public void explicaUmComandoRecusado() {
		assertFalse(impressora.cancelaCupom());
		assertEquals("Status da impressora diferente de 6, 0, 0 (ack, st1, st2)!", impressora.getMensagemRetorno());
		assertEquals("6, 0, 1", impressora.getStatusImpessora());

		assertTrue(impressora.abreCupom());
		// The second open is refused while the first cupom is open, so ST1 reads 2 here, where the
		// refused cancel above left it at 0.
		assertFalse(impressora.abreCupom());
		assertEquals("6, 2, 1", impressora.getStatusImpessora());
		assertTrue(impressora.cancelaCupom());

		// An unprogrammed payment method fails with its own code, not with a state refusal, so the
		// status gives that code's description, ending in a period that the message lacks.
		assertFalse(impressora.abreComprovanteNaoFiscalVinculado("Cheque", 10, 0));
		assertEquals("Forma de pagamento não programada", impressora.getMensagemRetorno());
		assertEquals("Forma de pagamento n\u00e3o programada.", impressora.getStatusImpessora());
	}

	@Test
	public void traduzCodigosConhecidosEDesconhecidos() {
		assertEquals("Alíquota não programada", ImpressoraFiscalBematech.Error.getDescription(-3));
		// A code with no table entry maps to errNotFound, with a description that carries the
		// number.
		assertEquals("Código de erro não definido: 42", ImpressoraFiscalBematech.Error.getDescription(42));
		assertEquals(ImpressoraFiscalBematech.Error.errNotFound, ImpressoraFiscalBematech.Error.getError(42));
		assertEquals("Ítem não existe ou já cancelado", ImpressoraFiscalBematech.ErrorSt3.getDescription(115));
		assertEquals(ImpressoraFiscalBematech.ErrorSt3.detectAbertEquip, ImpressoraFiscalBematech.ErrorSt3.getError(217));
		assertEquals("Código de erro não definido: 216", ImpressoraFiscalBematech.ErrorSt3.getDescription(216));
	}

	@Test
	public void identificaAImpressora() throws Exception {
		assertEquals("BEMATECH", impressora.getMarcaEcf());
		assertEquals("SUBSTITUTO FI", impressora.getModeloEcf());
		assertEquals("ECF-IF", impressora.getTipoEcf());
		assertEquals("001", impressora.getNumeroEcf());
		assertEquals("SB000000000000000001", impressora.getNumeroSerie());
		assertEquals("01", impressora.getProprietarioEcf());
		assertEquals(" ", impressora.getMFAdicional());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("01/01/2020 12:30:00"), impressora.getDataHoraSWBasico());
		assertEquals("1.0", impressora.getVersaoDll());
		assertEquals("010000", impressora.getVersaoFirmware());
		Date dataHora = impressora.getDataHoraImpressora();
		assertNotNull(dataHora);
		// The printer clock is read only to the second, so a five-second window replaces an
		// equality check.
		assertTrue(Math.abs(dataHora.getTime() - System.currentTimeMillis()) < 5000);
	}
}

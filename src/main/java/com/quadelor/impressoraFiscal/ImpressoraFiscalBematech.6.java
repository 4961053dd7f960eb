package com.quadelor.impressoraFiscal;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressoraFiscalBematech extends ImpressoraFiscal {
	
	/**
	 * SimpleDateFormat is not thread-safe, and these static instances are shared by every instance
	 * of this class. Parsing from several threads at once must be serialized by the caller.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy");
	private static final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("ddMMyyHHmmss");
	
		
	/**
	 * The return code and the BemaString/BemaInteger out-parameters are reused by every call on
	 * this instance. So each getter reads only the buffers its own call just filled, and instances
	 * must not be shared across threads.
	 */
	Integer iRetorno;
	BemaString strArg0 = new BemaString();
	BemaString strArg1 = new BemaString();
	BemaString strArg2 = new BemaString();
	BemaInteger iArg0 = new BemaInteger();
	BemaInteger ack = new BemaInteger();
	BemaInteger st1 = new BemaInteger();
	BemaInteger st2 = new BemaInteger();
	BemaInteger st3 = new BemaInteger();

	@Override
	public Date getDataHoraImpressora() {
		// Every operation clears earlier messages first, so after a call the messages reflect only
		// that call. A return code of 1 means success; any other code is recorded and signalled by
		// null, false or -1.
		this.clearErrors();
		iRetorno = Bematech.DataHoraImpressora(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		try {
			// The two buffers are concatenated as date + time to fit the ddMMyyHHmmss pattern. A
			// ParseException yields null without recording any message, so callers cannot tell it
			// apart from a missing value.
			final Date data = simpleDateTimeFormat.parse(strArg0.buffer + strArg1.buffer);
			return data;
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public String getMFAdicional() {
		this.clearErrors();
		// This call fills three buffers; only the third is returned here, while
		// getDataHoraSWBasico reads the second buffer from the same call.
		iRetorno = Bematech.DataHoraGravacaoUsuarioSWBasicoMFAdicional(strArg0, strArg1, strArg2);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg2.buffer;
	}

	@Override
	public Date getDataHoraSWBasico() {
		this.clearErrors();
		iRetorno = Bematech.DataHoraGravacaoUsuarioSWBasicoMFAdicional(strArg0, strArg1, strArg2);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		// This local format uses hh, the 1–12 hour field, and shadows the static ddMMyyHHmmss
		// format. It is built per call because its pattern differs from the shared one.
		final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");//$NON-NLS-1$
		try {
			final Date data = simpleDateTimeFormat.parse(strArg1.buffer);
			return data;
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public String getProprietarioEcf() {
		this.clearErrors();
		iRetorno = Bematech.NumeroSubstituicoesProprietario(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public String getTipoEcf() {
		this.clearErrors();
		// One call yields brand, model and type in buffers 0, 1 and 2. getMarcaEcf, getModeloEcf
		// and getTipoEcf each repeat the call and pick a different buffer.
		iRetorno = Bematech.MarcaModeloTipoImpressoraMFD(strArg0, strArg1, strArg2);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg2.buffer;
	}

	@Override
	public String getModeloEcf() {
		this.clearErrors();
		iRetorno = Bematech.MarcaModeloTipoImpressoraMFD(strArg0, strArg1, strArg2);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg1.buffer;
	}

	@Override
	public String getMarcaEcf() {
		this.clearErrors();
		iRetorno = Bematech.MarcaModeloTipoImpressoraMFD(strArg0, strArg1, strArg2);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public String getNumeroEcf() {
		this.clearErrors();
		iRetorno = Bematech.NumeroCaixa(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public Date getDataHoraReducaoZ() {
		this.clearErrors();
		iRetorno = Bematech.DataHoraReducao(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor0 = strArg0.buffer;
		// The printer reports "000000" when no reduction has been recorded. That value is treated
		// as no date, not as a parse failure.
		if (valor0 == null || valor0.isEmpty() || valor0.equals("000000")) {
			return null;
		}
		final String valor1 = strArg1.buffer;
		if (valor1 == null || valor1.isEmpty() || valor1.equals("000000")) {
			return null;
		}

		try {
			// The date and time buffers are joined to match ddMMyyHHmmss, e.g. "150324" + "183005"
			// parses to 15/03/24 18:30:05.
			return simpleDateTimeFormat.parse(valor0 + valor1);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public Integer getCCF() {
		this.clearErrors();
		iRetorno = Bematech.ContadorCupomFiscalMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}

		// The counter buffer is expected to hold only digits. An empty or non-numeric buffer
		// throws NumberFormatException instead of returning null.
		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public Integer getUltimoItemVendido() {
		this.clearErrors();
		iRetorno = Bematech.UltimoItemVendido(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}

		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public Integer getGNF() {
		this.clearErrors();
		iRetorno = Bematech.NumeroOperacoesNaoFiscais(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}

		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public Integer getGRG() {
		this.clearErrors();
		iRetorno = Bematech.ContadorRelatoriosGerenciaisMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}

		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public Integer getCDC() {
		this.clearErrors();
		iRetorno = Bematech.ContadorComprovantesCreditoMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}

		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public Date getDataHoraUltimoDocumentoMFD() {
		this.clearErrors();
		iRetorno = Bematech.DataHoraUltimoDocumentoMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor = strArg0.buffer;
		// A twelve-zero string means no document has been recorded, so it yields null.
		if (valor == null || valor.isEmpty() || valor.equals("000000000000")) {
			return null;
		}

		try {
			return simpleDateTimeFormat.parse(valor);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public Date getDataMovimentoUltimaReducaoMFD() {
		this.clearErrors();
		iRetorno = Bematech.DataMovimentoUltimaReducaoMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor0 = strArg0.buffer;
		if (valor0 == null || valor0.isEmpty() || valor0.equals("000000")) {
			return null;
		}

		try {
			return simpleDateFormat.parse(valor0);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public Date getDataMovimento() {
		this.clearErrors();
		iRetorno = Bematech.DataMovimento(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor = strArg0.buffer;
		if (valor == null || valor.isEmpty() || valor.equals("000000")) {
			return null;
		}

		try {
			return simpleDateFormat.parse(valor);
		} catch (final ParseException e) {
			return null;
		}
	}

	/**
	 * Returns -1 on failure rather than null, because the return type is primitive int. Callers
	 * must check for -1 before testing flag bits.
	 */
	@Override
	public int getFlagsFiscais() {
		this.clearErrors();
		iRetorno = Bematech.FlagsFiscais(iArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return -1;
		}
		return iArg0.getNumber();
	}

	@Override
	public int getFlagsFiscais3MFD() {
		this.clearErrors();
		iRetorno = Bematech.FlagsFiscais3MFD(iArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return -1;
		}
		return iArg0.getNumber();
	}

	@Override
	public Integer getMonitoramentoPapel() {
		this.clearErrors();
		iRetorno = Bematech.MonitoramentoPapel(iArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return iArg0.getNumber();
	}

	@Override
	public Integer getCOO() {
		this.clearErrors();
		iRetorno = Bematech.NumeroCupom(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public String getInicioFimCOOsMFD() {
		this.clearErrors();
		iRetorno = Bematech.InicioFimCOOsMFD(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String cooInicio = strArg0.buffer;
		final String cooFim = strArg1.buffer;
		// Joins both COO values as "start,end", e.g. "000100,000250", so callers split on the
		// comma.
		return cooInicio + "," + cooFim;
	}

	@Override
	public String getInicioFimGTsMFD() {
		this.clearErrors();
		iRetorno = Bematech.InicioFimGTsMFD(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String gtInicial = strArg0.buffer;
		final String gtFinal = strArg1.buffer;
		// Same "start,end" form as the COO range; the GT values are passed through unparsed.
		return gtInicial + "," + gtFinal;
	}

	@Override
	public String getNumeroSerie() {
		this.clearErrors();
		iRetorno = Bematech.NumeroSerieMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public Double getSubTotal() {
		this.clearErrors();
		iRetorno = Bematech.SubTotal(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		// Converts an implied-decimal string by putting a point before the last two digits, e.g.
		// "000000012345" becomes "0000000123.45", which parses to 123.45. A buffer shorter than
		// two characters makes substring throw, and a non-numeric one makes Double.valueOf throw.
		final String valor = strArg0.buffer;
		final int tamanho = valor.length();
		final String casasDezCen = valor.substring(0, tamanho - 2);
		final String casasDecimais = valor.substring(tamanho - 2, tamanho);
		final String novoValor = casasDezCen + "." + casasDecimais;
		return Double.valueOf(novoValor);
	}

	@Override
	public Double getValorPagoUltimoCupom() {
		this.clearErrors();
		iRetorno = Bematech.ValorPagoUltimoCupom(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor = strArg0.buffer;
		final int tamanho = valor.length();
		final String casasDezCen = valor.substring(0, tamanho - 2);
		final String casasDecimais = valor.substring(tamanho - 2, tamanho);
		final String novoValor = casasDezCen + "." + casasDecimais;
		return Double.valueOf(novoValor);
	}

	@Override
	public Double getVendaBruta() {
		this.clearErrors();
		iRetorno = Bematech.VendaBruta(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor = strArg0.buffer;
		final int tamanho = valor.length();
		final String casasDezCen = valor.substring(0, tamanho - 2);
		final String casasDecimais = valor.substring(tamanho - 2, tamanho);
		final String novoValor = casasDezCen + "." + casasDecimais;
		return Double.valueOf(novoValor);
	}

	@Override
	public String getVerificaFormasPagamento() {
		this.clearErrors();
		iRetorno = Bematech.VerificaFormasPagamento(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public String getVerificaTotalizadoresNaoFiscaisMFD() {
		this.clearErrors();
		iRetorno = Bematech.VerificaTotalizadoresNaoFiscaisMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	/**
	 * Reads the status bytes and classifies only ST1 values 192 and 128 as low paper. In both
	 * cases it records the value minus 64 (128 or 64) as the message code, not the DLL return
	 * code. The DLL result in iRetorno is never checked here, so a failed call is judged on
	 * whatever ST1 still holds from an earlier call.
	 */
	@Override
	public boolean getVerificaSensorPoucoPapelMFD() {
		this.clearErrors();
		iRetorno = Bematech.RetornoImpressoraMFD(ack, st1, st2, st3);
		Integer sensor = st1.getNumber();
		if (sensor == 192) {
			sensor = sensor - 64;
			this.addMensagemRetorno(sensor);
			return true;
		} else if (sensor == 128) {
			sensor = sensor - 64;
			this.addMensagemRetorno(sensor);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getVersaoDll() {
		this.clearErrors();
		iRetorno = Bematech.VersaoDll(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public String getVersaoFirmware() {
		this.clearErrors();
		iRetorno = Bematech.VersaoFirmwareMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		return strArg0.buffer;
	}

	@Override
	public boolean iniciaModoTEF() {
		this.clearErrors();
		iRetorno = Bematech.IniciaModoTEF();
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean leituraMemoriaFiscalSerialData(final Date dataInicial, final Date dataFinal) {
		this.clearErrors();
		// The memory-read calls take dates as dd/MM/yyyy, e.g. 05/01/2024; this differs from the
		// ddMMyy format the printer returns.
		final DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
		final String strDataInicial = dateformat.format(dataInicial);
		final String strDataFinal = dateformat.format(dataFinal);
		iRetorno = Bematech.LeituraMemoriaFiscalSerialData(strDataInicial, strDataFinal);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	/**
	 * These has... methods always return true, advertising that this implementation supports the
	 * matching read operation.
	 */
	@Override
	public boolean hasLeituraMemoriaFiscalSerialData() {
		return true;
	}
	
	@Override
	public boolean leituraMemoriaFiscalSerialDataPAFECF(Date dataInicial, Date dataFinal, char tipoLeitura, String chavePublica, String chavePrivada) {
		this.clearErrors();
		final DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
		final String strDataInicial = dateformat.format(dataInicial);
		final String strDataFinal = dateformat.format(dataFinal);
		// The single-character read type is sent to the DLL as a one-character string.
		final String strTipoLeitura = ""+tipoLeitura;
		iRetorno = Bematech.LeituraMemoriaFiscalSerialDataPAFECF(strDataInicial, strDataFinal, strTipoLeitura, chavePublica, chavePrivada);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}
	
	@Override
	public boolean hasLeituraMemoriaFiscalSerialDataPAFECF() {
		return true;
	}
	
	@Override
	public boolean leituraMemoriaFiscalSerialReducaoPAFECF(int reducaoInicial, int reducaoFinal, char tipoLeitura, String chavePublica, String chavePrivada) {
		this.clearErrors();
		// Reduction numbers are zero-padded to four digits, e.g. 7 becomes "0007". Values above
		// 9999 keep all their digits, and negatives gain a leading minus.
		final DecimalFormat numberFormat = new DecimalFormat("0000");
		final String strReducaoInicial = numberFormat.format(reducaoInicial);
		final String strReducaoFinal = numberFormat.format(reducaoFinal);
		final String strTipoLeitura = ""+tipoLeitura;
		iRetorno = Bematech.LeituraMemoriaFiscalSerialReducaoPAFECF(strReducaoInicial, strReducaoFinal, strTipoLeitura, chavePublica, chavePrivada);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}
	
	@Override
	public boolean hasLeituraMemoriaFiscalSerialReducaoPAFECF() {
		return true;
	}
	
	

	@Override
	public boolean leituraMemoriaFiscalSerialDataMFD(final Date dataInicial, final Date dataFinal, final char tipo) {
		this.clearErrors();
		final DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
		final String strDateInicial = dateformat.format(dataInicial);
		final String strDateFinal = dateformat.format(dataFinal);
		// Converts the read-type char to a one-character string, the same as the concatenation
		// used in the PAF-ECF variants.
		final String strTipo = new StringBuilder().append(tipo).toString();
		iRetorno = Bematech.LeituraMemoriaFiscalSerialDataMFD(strDateInicial, strDateFinal, strTipo);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean hasLeituraMemoriaFiscalSerialDataMFD() {
		return true;
	}

	@Override
	public boolean leituraMemoriaFiscalData(final Date dataInicial, final Date dataFinal) {
		this.clearErrors();
		final DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
		final String strDateInicial = dateformat.format(dataInicial);
		final String strDateFinal = dateformat.format(dataFinal);
		iRetorno = Bematech.LeituraMemoriaFiscalData(strDateInicial, strDateFinal);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean hasLeituraMemoriaFiscalData() {
		return true;
	}

	@Override
	public boolean leituraMemoriaFiscalDataMFD(final Date dataInicial, final Date dataFinal, final char tipo) {
		this.clearErrors();
		final DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
		final String strDateInicial = dateformat.format(dataInicial);
		final String strDateFinal = dateformat.format(dataFinal);
		final String strTipo = new StringBuilder().append(tipo).toString();
		iRetorno = Bematech.LeituraMemoriaFiscalDataMFD(strDateInicial, strDateFinal, strTipo);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean hasLeituraMemoriaFiscalDataMFD() {
		return true;
	}

	@Override
	public boolean leituraMemoriaFiscalReducao(final int reducaoInicial, final int reducaoFinal) {
		this.clearErrors();
		final DecimalFormat numberFormat = new DecimalFormat("0000");
		final String strReducaoInicial = numberFormat.format(reducaoInicial);
		final String strReducaoFinal = numberFormat.format(reducaoFinal);
		iRetorno = Bematech.LeituraMemoriaFiscalReducao(strReducaoInicial, strReducaoFinal);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean hasLeituraMemoriaFiscalReducao() {
		return true;
	}

	@Override
	public boolean leituraMemoriaFiscalReducaoMFD(final int reducaoInicial, final int reducaoFinal, final char tipo) {
		this.clearErrors();
		final DecimalFormat numberFormat = new DecimalFormat("0000");
		final String strReducaoInicial = numberFormat.format(reducaoInicial);
		final String strReducaoFinal = numberFormat.format(reducaoFinal);
		final String strTipo = new StringBuilder().append(tipo).toString();
		iRetorno = Bematech.LeituraMemoriaFiscalReducaoMFD(strReducaoInicial, strReducaoFinal, strTipo);
		if (iRetorno == 1) {
			return true;
		}
		// second attempt before reporting the error
		iRetorno = Bematech.LeituraMemoriaFiscalReducaoMFD(strReducaoInicial, strReducaoFinal, strTipo);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean hasLeituraMemoriaFiscalReducaoMFD() {
		return true;
	}

	@Override
	public boolean leituraMemoriaFiscalSerialReducao(final int reducaoInicial, final int reducaoFinal) {
		this.clearErrors();
		final DecimalFormat numberFormat = new DecimalFormat("0000");
		final String strReducaoInicial = numberFormat.format(reducaoInicial);
		final String strReducaoFinal = numberFormat.format(reducaoFinal);
		iRetorno = Bematech.LeituraMemoriaFiscalSerialReducao(strReducaoInicial, strReducaoFinal);
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean leituraX() {
		this.clearErrors();
		iRetorno = Bematech.LeituraX();
		if (iRetorno == 1) {
			return true;
		} else {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean hasLeituraX() {
		return true;
	}

}

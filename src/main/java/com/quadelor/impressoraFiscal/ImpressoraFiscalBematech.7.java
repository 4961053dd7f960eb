package com.quadelor.impressoraFiscal;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import com.quadelor.Conversion;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Bematech implementation of the fiscal printer contract. Every command clears the previous error
 * state first, stores the driver return code in iRetorno and treats 1 as the only success value;
 * any other code is turned into text through addMensagemRetorno.
 */
public class ImpressoraFiscalBematech extends ImpressoraFiscal {

    /**
     * Return code of the last driver call; null means no driver call has been made since
     * clearErrors, which getMensagemRetorno uses to decide whether to show the accumulated text
     * instead.
     */
    Integer iRetorno;
    String mensagemRetorno;
    BemaString strArg0 = new BemaString();
    BemaString strArg1 = new BemaString();
    BemaInteger ack = new BemaInteger();
    BemaInteger st1 = new BemaInteger();
    BemaInteger st2 = new BemaInteger();
    BemaInteger st3 = new BemaInteger();
    /**
     * Cache filled by getAliquotas and reset to null by programaAliquota, so the next lookup reads
     * the printer again after a new rate is programmed.
     */
    Aliquota[] aliquotas;
    /**
     * Cache of the non-fiscal totalizer names; configuraTotalizadorNaoSujeitoIcms sets it to null
     * after naming a new totalizer so the next read picks up the change.
     */
    String[] totalizadorNaoFiscalMFD;

    @Override
    public boolean getSintegra(Date dataInicial, Date dataFinal) {
        clearErrors();
        DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        String strDateInicial = dateformat.format(dataInicial);
        String strDateFinal = dateformat.format(dataFinal);
        // The MFD variant is tried first; the plain variant runs only when it does not return 1,
        // and only the second code is reported on failure.
        iRetorno = Bematech.DadosSintegraMFD(strDateInicial, strDateFinal);
        if (iRetorno == 1) {
            return true;
        }
        iRetorno = Bematech.DadosSintegra(strDateInicial, strDateFinal);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean recebimentoNaoFiscal(int indiceTotalizador, float valorRecebimento, String formaPagamento) {
        clearErrors();
        DecimalFormat indiceFormat = new DecimalFormat("00");
        String strIndiceTotalizador = indiceFormat.format(indiceTotalizador);
        // Dot-free integer part with exactly two decimals, e.g. 1234.5f becomes "1234,50" or
        // "1234.50" depending on the default locale's decimal separator.
        DecimalFormat valorFormat = new DecimalFormat("###########0.00");
        String strValorRecebimento = valorFormat.format(valorRecebimento);
        iRetorno = Bematech.RecebimentoNaoFiscal(strIndiceTotalizador, strValorRecebimento, formaPagamento);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean reducaoZ(Date data, Date hora) {
        clearErrors();
        // A null date or time is sent as an empty string rather than being rejected.
        String strData = "";
        if (data != null) {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            strData = dateFormat.format(data);
        }
        String strHora = "";
        if (hora != null) {
            DateFormat horaFormat = new SimpleDateFormat("HH:mm:ss");
            strHora = horaFormat.format(hora);
        }
        iRetorno = Bematech.ReducaoZ(strData, strHora);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean relatorioGerencial(String texto) {
        clearErrors();
        iRetorno = Bematech.RelatorioGerencial(texto);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean relatorioGerencialTEF(String texto) {
        clearErrors();
        iRetorno = Bematech.RelatorioGerencialTEF(texto);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean sangria(float valor) {
        clearErrors();
        DecimalFormat valorFormat = new DecimalFormat("###########0.00");
        String strValor = valorFormat.format(valor);
        iRetorno = Bematech.Sangria(strValor);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean subTotalizaCupomMFD() {
        clearErrors();
        iRetorno = Bematech.SubTotalizaCupomMFD();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean subTotalizaRecebimentoMFD() {
        clearErrors();
        iRetorno = Bematech.SubTotalizaRecebimentoMFD();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean suprimento(float valor, String formaPagamento) {
        clearErrors();
        DecimalFormat valorFormat = new DecimalFormat("###########0.00");
        String strValor = valorFormat.format(valor);
        iRetorno = Bematech.Suprimento(strValor, formaPagamento);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean usaComprovanteNaoFiscalVinculado(String texto) {
        clearErrors();
        iRetorno = Bematech.UsaComprovanteNaoFiscalVinculado(texto);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean usaComprovanteNaoFiscalVinculadoTEF(String texto) {
        clearErrors();
        iRetorno = Bematech.UsaComprovanteNaoFiscalVinculadoTEF(texto);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean aberturaDoDia(float valor, String formaPagamento) {
        clearErrors();
        DecimalFormat valorFormat = new DecimalFormat("###########0.00");
        String strValor = valorFormat.format(valor);
        iRetorno = Bematech.AberturaDoDia(strValor, formaPagamento);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean fechamentoDoDia() {
        clearErrors();
        iRetorno = Bematech.FechamentoDoDia();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public String[] getTotalizadorNaoSujeitoIcms() {
        clearErrors();
        // Returns the cached array without asking the printer again once it has been loaded.
        if (totalizadorNaoFiscalMFD != null) {
            return totalizadorNaoFiscalMFD;
        }
        String dados = getVerificaTotalizadoresNaoFiscaisMFD();
        // String.split never returns null, so the null check below never triggers; an empty reply
        // yields a one-element array holding an empty string.
        totalizadorNaoFiscalMFD = dados.split(Pattern.quote(","));
        if (totalizadorNaoFiscalMFD == null) {
            return null;
        }
        return totalizadorNaoFiscalMFD;
    }

    @Override
    public boolean configuraTotalizadorNaoSujeitoIcms(String totalizador) {
        clearErrors();
        totalizador = totalizador.trim();
        // Matching ignores case and surrounding spaces, so an existing name is not programmed
        // twice.
        if (indexOfTotalizadorNaoSujeitoIcms(totalizador) >= 0) {
            return true;
        }
        String dados = getVerificaTotalizadoresNaoFiscaisMFD();
        totalizadorNaoFiscalMFD = dados.split(Pattern.quote(","));
        if (totalizadorNaoFiscalMFD == null) {
            addMensagemRetorno("Totalizadores n\u00e3o encontrados!");
            return false;
        }
        // The new name is programmed at index length - 1, derived from the number of
        // comma-separated entries; with five entries the call uses index 4.
        int indice = totalizadorNaoFiscalMFD.length;
        iRetorno = Bematech.NomeiaTotalizadorNaoSujeitoIcms(indice - 1, totalizador);
        // Invalidates the cache whether or not naming succeeded, so the next read reflects the
        // printer.
        totalizadorNaoFiscalMFD = null;
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    private int indexOfTotalizadorNaoSujeitoIcms(String nomeTotalizador) {
        clearErrors();
        nomeTotalizador = nomeTotalizador.trim();
        String dados = getVerificaTotalizadoresNaoFiscaisMFD();
        // Local array shadows the field on purpose, so this lookup never touches the cache.
        String[] totalizadorNaoFiscalMFD = dados.split(Pattern.quote(","));
        if (totalizadorNaoFiscalMFD == null) {
            return -1;
        }
        for (int i = 0; i < totalizadorNaoFiscalMFD.length; i++) {
            nomeTotalizador = nomeTotalizador.toUpperCase();
            // Entries are upper-cased in the local copy only; the trim happens at comparison time
            // so padded names still match.
            totalizadorNaoFiscalMFD[i] = totalizadorNaoFiscalMFD[i].toUpperCase();
            if (nomeTotalizador.equals(totalizadorNaoFiscalMFD[i].trim())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean programaAliquota(float valor, int tipo) {
        clearErrors();
        // Two integer and two decimal digits with the separator removed, e.g. 7.5f becomes "0750"
        // and 18f becomes "1800".
        DecimalFormat numberFormat = new DecimalFormat("00.00");
        // getDecimalFormatSymbols returns a copy, so this line does not change the format; both
        // replace calls below strip whichever separator the locale produced.
        numberFormat.getDecimalFormatSymbols().setDecimalSeparator('.');
        String strValor = numberFormat.format(valor);
        strValor = strValor.replace(".", "");
        strValor = strValor.replace(",", "");
        iRetorno = Bematech.ProgramaAliquota(strValor, tipo);
        if (iRetorno != 1) {
            addMensagemRetorno(iRetorno);
            return false;
        }
        // Forces getAliquotas to reload, since the printer now holds a new rate.
        aliquotas = null;
        return true;
    }

    @Override
    public boolean programaHorarioVerao() {
        clearErrors();
        iRetorno = Bematech.ProgramaHorarioVerao();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean getRegistrosTipo60() {
        clearErrors();
        iRetorno = Bematech.RegistrosTipo60();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean getRelatorioTipo60Mestre() {
        clearErrors();
        iRetorno = Bematech.RelatorioTipo60Mestre();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean isCupomAberto() {
        clearErrors();
        int valor = getFlagsFiscais();
        // Bit 0 of the fiscal flags marks an open receipt; the other bits are ignored.
        if ((valor & 0x01) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean getRetornoImpressora() {
        clearErrors();
        iRetorno = Bematech.RetornoImpressora(ack, st1, st2);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean getRetornoImpressoraMFD() {
        clearErrors();
        iRetorno = Bematech.RetornoImpressoraMFD(ack, st1, st2, st3);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    private Aliquota[] getAliquotas() {
        clearErrors();
        if (aliquotas != null) {
            return aliquotas;
        }

        // The return code of this call is not checked; an empty or null buffer is what signals
        // failure here.
        iRetorno = Bematech.RetornoAliquotas(strArg0);
        String strAliquotas = strArg0.getBuffer();
        if (strAliquotas == null || strAliquotas.isEmpty()) {
            return null;
        }
        // Each entry is a rate in hundredths, e.g. "1800" becomes 18.0 after the division by 100
        // below.
        String[] arrAliquotas = strAliquotas.split(",");
        if (arrAliquotas == null) {
            return null;
        }

        // The array is sized for every entry, so a value Conversion.toFloat rejects leaves a null
        // slot at the end, and later entries shift down one index.
        aliquotas = new Aliquota[arrAliquotas.length];
        int i = 0;
        for (String strAliquota : arrAliquotas) {
            Float valor = Conversion.toFloat(strAliquota);
            if (valor == null) {
                addMensagemRetorno("Aliquota desconhecida: " + strAliquota);
                continue;
            }
            aliquotas[i] = new Aliquota();
            // Every rate starts as type 'I'; the ISS index list read next marks some of them as
            // 'S'.
            aliquotas[i].tipo = 'I';
            aliquotas[i].valor = valor / 100;
            // Printer indexes are 1-based, so the first rate gets indice 1.
            aliquotas[i].indice = i + 1;
            i++;
        }
        iRetorno = Bematech.VerificaIndiceAliquotasIss(strArg1);
        if (iRetorno != 1) {
            return aliquotas;
        }
        if (strArg1.buffer.isEmpty()) {
            return aliquotas;
        }
        String indiceAux = strArg1.buffer;
        String[] indice = indiceAux.split(",");
        for (i = 0; i < indice.length; i++) {
            // Indexes reported by the printer are 1-based, hence posi - 1 into the array.
            int posi = Integer.parseInt(indice[i]);
            aliquotas[posi - 1].tipo = 'S';
        }
        return aliquotas;
    }

    @Override
    public boolean aliquotaExiste(char tipo, float valor) {
        clearErrors();
        Aliquota[] aliquotas = getAliquotas();
        for (int i = 0; i < aliquotas.length; i++) {
            // Exact float comparison: the caller's value must equal the stored value / 100 bit for
            // bit.
            if (tipo == aliquotas[i].tipo && valor == aliquotas[i].valor) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getIndiceAliquota(char tipo, float valor) {
        clearErrors();
        Aliquota[] aliquotas = getAliquotas();
        for (int i = 0; i < aliquotas.length; i++) {
            if (tipo == aliquotas[i].tipo && valor == aliquotas[i].valor) {
                Integer indice = aliquotas[i].indice;
                DecimalFormat numberFormat = new DecimalFormat("00");
                // Two-digit printer index, e.g. indice 3 becomes "03".
                String strDado = numberFormat.format(indice);
                return strDado;
            }
        }
        return null;
    }

    @Override
    public char isTipoAliq(int indice) {
        clearErrors();
        Aliquota[] aliquotas = getAliquotas();
        for (int i = 0; i < aliquotas.length; i++) {
            if (indice == aliquotas[i].indice) {
                char tipo = aliquotas[i].tipo;
                return tipo;
            }
        }
        return (Character) null;
    }

    @Override
    public boolean isReducaoZPendente() {
        clearErrors();
        Date dataMovimento = getDataMovimento();
        if (dataMovimento == null) {
            return false;
        }
        // A movement dated today never needs a Z reduction yet.
        if (Uteis.isToday(dataMovimento)) {
            return false;
        }
        Date dataMovimentoUltimaReducaoMFD = getDataMovimentoUltimaReducaoMFD();
        // Falls back to the date and time of the last Z reduction when the MFD movement date is
        // unavailable; with neither date, a reduction is considered pending.
        if (dataMovimentoUltimaReducaoMFD == null) {
            dataMovimentoUltimaReducaoMFD = getDataHoraReducaoZ();
        }
        if (dataMovimentoUltimaReducaoMFD == null) {
            return true;
        }
        if (Uteis.isToday(dataMovimentoUltimaReducaoMFD)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isReducaoZPossivel() {
        clearErrors();
        Date dataMovimento = getDataHoraUltimoDocumentoMFD();
        if (dataMovimento == null) {
            return false;
        }
        // A reduction is only possible when the last document was issued today and no reduction
        // has been done today.
        if (!Uteis.isToday(dataMovimento)) {
            return false;
        }
        Date dataMovimentoUltimaReducaoMFD = getDataMovimentoUltimaReducaoMFD();
        if (dataMovimentoUltimaReducaoMFD == null) {
            dataMovimentoUltimaReducaoMFD = getDataHoraReducaoZ();
        }
        if (dataMovimentoUltimaReducaoMFD == null) {
            return true;
        }
        if (Uteis.isToday(dataMovimentoUltimaReducaoMFD)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEcfBloqueado() {
        clearErrors();
        Date dataHoraImpressora = getDataHoraImpressora();
        Date dataMovimentoUltimaReducaoMFD = getDataMovimentoUltimaReducaoMFD();
        if (dataMovimentoUltimaReducaoMFD == null) {
            return false;
        }
        String strDateImp;
        String strDateRed;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Formatting and parsing back drops the time of day so the two dates compare by calendar
        // day only.
        strDateImp = dateFormat.format(dataHoraImpressora);
        strDateRed = dateFormat.format(dataMovimentoUltimaReducaoMFD);
        try {
            dataHoraImpressora = dateFormat.parse(strDateImp);
            dataMovimentoUltimaReducaoMFD = dateFormat.parse(strDateRed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar diaAtual = Calendar.getInstance();
        diaAtual.setTime(dataHoraImpressora);
        Calendar diaReducao = Calendar.getInstance();
        diaReducao.setTime(dataMovimentoUltimaReducaoMFD);
        // The printer counts as blocked only when the last reduction's movement day equals the
        // printer's current day.
        if (diaAtual.after(diaReducao)) {
            return false;
        }
        if (diaAtual.equals(diaReducao)) {
            return true;
        }
        return false;
    }

    @Override
    public String getStatusImpessora() {
        // describes the return code of the previous command
        if (iRetorno == null) {
            return null;
        }
        String valorRetorno = "";
        BemaInteger bemaIntegerAck = new BemaInteger();
        BemaInteger bemaIntegerSt1 = new BemaInteger();
        BemaInteger bemaIntegerSt2 = new BemaInteger();
        int ack, st1, st2;

        // Codes 0 and -27 are handled before the chain; -27 queries the printer status and reports
        // ack, st1 and st2 as "ack, st1, st2". This overwrites iRetorno with the status call's
        // result.
        if (iRetorno == 0) {
            return "Erro de comunica\u00e7\u00e3o com a impressora.";
        }
        if (iRetorno == -27) {
            iRetorno = Bematech.RetornoImpressora(bemaIntegerAck,
                    bemaIntegerSt1,
                    bemaIntegerSt2);
            ack = bemaIntegerAck.number;
            st1 = bemaIntegerSt1.number;
            st2 = bemaIntegerSt2.number;
            valorRetorno = ack + ", " + st1 + ", " + st2;
            return valorRetorno;
        } else if (iRetorno == -1) {
            return "Erro de execu\u00e7\u00e3o da fun\u00e7\u00e3o.";
        } else if (iRetorno == -2) {
            return "Par\u00e2metro inv\u00e1lido na fun\u00e7\u00e3o.";
        } else if (iRetorno == -3) {
            return "Al\u00edquota n\u00e3o programada.";
        } else if (iRetorno == -4) {
            return "O arquivo de inicializa\u00e7\u00e3o BemaFI32.ini n\u00e3o foi encontrado no diret\u00f3rio default. \nPor favor, copie esse arquivo para o diret\u00f3rio de sistema do Windows. \nSe for o Windows 95 ou 98 \u00e9 o diret\u00f3rio 'System' se for o Windows NT ou XP \u00e9 o diret\u00f3rio 'System32'.";
        } else if (iRetorno == -5) {
            return "Erro ao abrir a porta de comunica\u00e7\u00e3o.";
        } else if (iRetorno == -6) {
            return "Impressora desligada ou cabo de comunica\u00e7\u00e3o desconectado.";
        } else if (iRetorno == -7) {
            return "Banco n\u00e3o encontrado no arquivo BemaFI32.ini.";
        } else if (iRetorno == -8) {
            return "Erro ao criar ou gravar no arquivo status.txt ou retorno.txt.";
        } else if (iRetorno == -18) {
            return "N\u00e3o foi poss\u00edvel abrir arquivo INTPOS.001 !";
        } else if (iRetorno == -19) {
            return "Par\u00e2metros diferentes !";
        } else if (iRetorno == -20) {
            return "Transa\u00e7\u00e3o cancelada pelo Operador !";
        } else if (iRetorno == -21) {
            return "A Transa\u00e7\u00e3o n\u00e3o foi aprovada !";
        } else if (iRetorno == -22) {
            return "N\u00e3o foi poss\u00edvel terminar a Impress\u00e3o !";
        } else if (iRetorno == -23) {
            return "N\u00e3o foi poss\u00edvel terminar a Opera\u00e7\u00e3o !";
        } else if (iRetorno == -24) {
            return "Forma de pagamento n\u00e3o programada.";
        } else if (iRetorno == -25) {
            return "Totalizador n\u00e3o fiscal n\u00e3o programado.";
        } else if (iRetorno == -26) {
            return "Transa\u00e7\u00e3o j\u00e1 realizada.";
        } else if (iRetorno == -28) {
            return "N\u00e3o h\u00e1 dados para serem impressos.";
        }
        return null;
    }

    @Override
    public String getMensagemRetorno() {
        // Text added directly through addMensagemRetorno(String) is returned only when no driver
        // code is set; otherwise the description of the code is returned.
        if (iRetorno == null && mensagemRetorno != null && !mensagemRetorno.isEmpty()) {
            return mensagemRetorno;
        }
        if (iRetorno == null) {
            return null;
        }
        return Error.getDescription(iRetorno);
    }

    /**
     * Called at the start of every command so messages from earlier commands never leak into a
     * later result.
     */
    private void clearErrors() {
        iRetorno = null;
        mensagemRetorno = null;
    }

    private void addMensagemRetorno(Integer iRetorno) {
        if (iRetorno == null) {
            return;
        }
        String mensagemRetorno = Error.getDescription(iRetorno);
        addMensagemRetorno(mensagemRetorno);
    }

    /**
     * Messages accumulate separated by newlines until the next clearErrors; null or empty text is
     * ignored.
     */
    private void addMensagemRetorno(String mensagemRetorno) {
        if (mensagemRetorno == null || mensagemRetorno.isEmpty()) {
            return;
        }
        if (this.mensagemRetorno == null || this.mensagemRetorno.isEmpty()) {
            this.mensagemRetorno = mensagemRetorno;
        } else {
            this.mensagemRetorno = this.mensagemRetorno + "\n" + mensagemRetorno;
        }
    }

    @Override
    public boolean selecionaBibliotecaGeraChaves(int tipo) {
        clearErrors();
        iRetorno = Bematech.setLibType(tipo);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    /**
     *
     * @return chavePublicaPrivada[0] = Chave p\u00fablica<br>
     * chavePublicaPrivada[1] = Chave privada
     */
    @Override
    public String[] getChavePublicaPrivada() {
        clearErrors();
        // Library type 0 is selected before key generation; this call clears errors itself, and
        // its failure is not checked here.
        selecionaBibliotecaGeraChaves(0);
        BemaString chavePublica = new BemaString(); //chavePublicaPrivada[0]
        BemaString chavePrivada = new BemaString(); //chavePublicaPrivada[1]
        iRetorno = Bematech.genkkey(chavePublica, chavePrivada);
        if (iRetorno != 1) {
            addMensagemRetorno(iRetorno);
            return null;
        }
        // Index 0 is the public key and index 1 the private key.
        return new String[]{chavePublica.buffer, chavePrivada.buffer};
    }

    @Override
    public boolean hasEspelhoMFD() {
        return true;
    }

}

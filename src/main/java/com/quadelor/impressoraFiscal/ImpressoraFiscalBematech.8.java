package com.quadelor.impressoraFiscal;

import bemajava.BemaString;
import bemajava.Bematech;

import com.quadelor.Conversion;
import com.quadelor.UtilString;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressoraFiscalBematech extends ImpressoraFiscal {
    /**
     * Holds the return code of the most recent library call; it is shared by every method, so an
     * instance is not safe to use from more than one thread at once.
     */
    Integer iRetorno;

    @Override
    public boolean downloadMFD(final String nomeArquivo) {
        clearErrors();
        // The "0" mode with zero bounds and owner "1" asks the library for the full memory
        // download; only a return of 1 counts as success.
        iRetorno = Bematech.DownloadMFD(nomeArquivo, "0", "000000", "000000", "1");
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean downloadMFD(final String nomeArquivo, final Date dataInicial, final Date dataFinal, final String proprietario) {
        clearErrors();
        // Dates are sent as six digits, day-month-two-digit-year; 5 March 2021 becomes "050321".
        DateFormat dateFormat = new SimpleDateFormat(("ddMMyy"));
        String strDadoInicial = dateFormat.format(dataInicial);
        String strDadoFinal = dateFormat.format(dataFinal);
        // Left-pads the owner code to exactly two characters: "1" becomes "01", and "123" keeps
        // only its last two, "23".
        String strProprietario = UtilString.right("00" + proprietario, 2);
        // Mode "1" selects a date range here, while the COO overload below sends "2".
        iRetorno = Bematech.DownloadMFD(nomeArquivo, "1", strDadoInicial, strDadoFinal, strProprietario);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean downloadMFD(final String nomeArquivo, final int cooInicial, final int cooFinal, final String proprietario) {
        clearErrors();
        // COO bounds are sent as six zero-padded digits, so 42 becomes "000042"; a value above
        // 999999 gives more than six digits.
        DecimalFormat numberFormat = new DecimalFormat("000000");
        String strDadoInicial = numberFormat.format(cooInicial);
        String strDadoFinal = numberFormat.format(cooFinal);
        String strProprietario = UtilString.right("00" + proprietario, 2);
        iRetorno = Bematech.DownloadMFD(nomeArquivo, "2", strDadoInicial, strDadoFinal, strProprietario);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean formatoDadosMFD(final String nomeArquivoOrigem, final String nomeArquivoDestino,
                                   final int cooInicial, final int cooFinal, final String proprietario) {
        clearErrors();
        DecimalFormat numberFormat = new DecimalFormat("000000");
        String strDadoInicial = numberFormat.format(cooInicial);
        String strDadoFinal = numberFormat.format(cooFinal);
        String strProprietario = UtilString.right("00" + proprietario, 2);
        // Unlike downloadMFD, this call uses "2" for the COO range and "1" (in the date overload)
        // for a date range, after a fixed "0".
        iRetorno = Bematech.FormatoDadosMFD(nomeArquivoOrigem, nomeArquivoDestino, "0", "2", strDadoInicial, strDadoFinal, strProprietario);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean formatoDadosMFD(final String nomeArquivoOrigem, final String nomeArquivoDestino,
                                   final Date dataInicial, final Date dataFinal, final String proprietario) {
        clearErrors();
        DateFormat inicialFormat = new SimpleDateFormat("ddMMyy");
        String strDadoInicial = inicialFormat.format(dataInicial);
        DateFormat finalFormat = new SimpleDateFormat("ddMMyy");
        String strDadoFinal = finalFormat.format(dataFinal);
        String strProprietario = UtilString.right("00" + proprietario, 2);
        iRetorno = Bematech.FormatoDadosMFD(nomeArquivoOrigem, nomeArquivoDestino, "0", "1", strDadoInicial, strDadoFinal, strProprietario);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean espelhoMFD(final String nomeArquivo, final Date dataInicial, final Date dataFinal,
                              final String proprietario, final String chavePublica, final String chavePrivada) {
        clearErrors();
        DateFormat inicialFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDadoInicial = inicialFormat.format(dataInicial);
        DateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDadoFinal = finalFormat.format(dataFinal);
        // This call takes a one-character owner code: "2" stays "2", and "12" is cut to "2".
        String strProprietario = UtilString.right("0" + proprietario, 1);
        // "D" marks the bounds as dates and "C" in the COO overload marks them as COO numbers; the
        // format of the bounds has to agree with the letter.
        iRetorno = Bematech.EspelhoMFD(nomeArquivo, strDadoInicial, strDadoFinal, "D", strProprietario, chavePublica, chavePrivada);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean espelhoMFD(final String nomeArquivo, final int cooInicial, final int cooFinal,
                              final String proprietario, final String chavePublica, final String chavePrivada) {
        clearErrors();
        DecimalFormat numberFormat = new DecimalFormat("000000");
        String strDadoInicial = numberFormat.format(cooInicial);
        String strDadoFinal = numberFormat.format(cooFinal);
        String strProprietario = UtilString.right("0" + proprietario, 1);
        iRetorno = Bematech.EspelhoMFD(nomeArquivo, strDadoInicial, strDadoFinal, "C", strProprietario, chavePublica, chavePrivada);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean relatorioGerencialDavEmitidos(Date dataInicial, Date dataFinal) {
        clearErrors();
        DateFormat dateFormat = new SimpleDateFormat(("dd/MM/yyyy"));
        String strDateInicial = dateFormat.format(dataInicial);
        String strDateFinal = dateFormat.format(dataFinal);
        // A return of -1 means the report could not be named. The method then returns false and
        // adds no message.
        int indice = Bematech.NomeiaRelatorioDAVEmitidos();
        if (indice == -1) {
            return false;
        }
        // The report index is sent as decimal text.
        iRetorno = Bematech.DAVEmitidosRelatorioGerencial(String.valueOf(indice), strDateInicial, strDateFinal);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean arquivoDavEmitidos(String nomeArquivo, Date dataInicial, Date dataFinal, String chavePublica, String chavePrivada) {
        clearErrors();
        DateFormat dateFormat = new SimpleDateFormat(("dd/MM/yyyy"));
        String strDateInicial = dateFormat.format(dataInicial);
        String strDateFinal = dateFormat.format(dataFinal);
        // On failure no message is added, so callers see false with the error list emptied.
        iRetorno = Bematech.DAVEmitidosArquivo(nomeArquivo, strDateInicial, strDateFinal, chavePublica, chavePrivada);
        if (iRetorno == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean arquivoMFD(final String nomeArquivo, final Date dadoInicial, final Date dadoFinal,
        String proprietario, final int tipoGeracao, final String chavePublica, final String chavePrivada,
        final int unicoArquivo) {
        clearErrors();
        DateFormat dateFormat = new SimpleDateFormat(("dd/MM/yyyy"));
        String strDadoInicial = dateFormat.format(dadoInicial);
        String strDadoFinal = dateFormat.format(dadoFinal);
        String strProprietario = UtilString.right("00" + proprietario, 2);
        iRetorno = Bematech.ArquivoMFD(nomeArquivo, strDadoInicial, strDadoFinal, "D", strProprietario,
                tipoGeracao, chavePublica, chavePrivada, unicoArquivo);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean arquivoMFD(final String nomeArquivo, final int cooInicial, final int cooFinal,
        String proprietario, final int tipoGeracao, final String chavePublica, final String chavePrivada,
        final int unicoArquivo) {
        clearErrors();
        DecimalFormat numberFormat = new DecimalFormat("000000");
        String strDadoInicial = numberFormat.format(cooInicial);
        String strDadoFinal = numberFormat.format(cooFinal);
        String strProprietario = UtilString.right("00" + proprietario, 2);
        iRetorno = Bematech.ArquivoMFD(nomeArquivo, strDadoInicial, strDadoFinal, "C", strProprietario,
                tipoGeracao, chavePublica, chavePrivada, unicoArquivo);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean hasArquivoMFD() {
        return true;
    }

    @Override
    public boolean configuraRelatorioGerencialIdentificacaoPafEcf() {
        clearErrors();
        // Only indexes 1 to 30 count as success. The message added on failure uses iRetorno, which
        // this method does not set, so it holds whatever the last call left.
        int indice = Bematech.NomeiaRelatorioIdentificacaoPAFECF();
        if ((indice >= 1) && (indice <= 30)) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean relatorioGerencialIdentificacaoPafEcf(final String numeroLaudo, final String cnpj,
            final String razaoSocial, final String endereco, final String telefone, final String contato,
            final String nomeComercial, final String versao, final String path, final String md5,
            final String demaisArquivos, final String md5DemaisArquivos, final String numeroSerie) {
        clearErrors();
        Integer indice = Bematech.NomeiaRelatorioIdentificacaoPAFECF();
        if (indice == -1) {
            return false;
        }
        String strIndice = indice.toString();
        // Accents are removed from the free-text fields before printing; CNPJ, laudo number, MD5
        // values and serial number are passed unchanged.
        String rsCodificada = Conversion.toUnaccent(razaoSocial);
        String enderecoCodificado = Conversion.toUnaccent(endereco);
        String telefoneCodificado = Conversion.toUnaccent(telefone);
        String contatoCodificado = Conversion.toUnaccent(contato);
        String nomeComercialCodificado = Conversion.toUnaccent(nomeComercial);
        String versaoCodificada = Conversion.toUnaccent(versao);
        String pathCodificado = Conversion.toUnaccent(path);
        String demaisArquivosCodificado = Conversion.toUnaccent(demaisArquivos);

        iRetorno = Bematech.IdentificacaoPAFECF(strIndice, numeroLaudo, cnpj, rsCodificada, enderecoCodificado,
                telefoneCodificado, contatoCodificado, nomeComercialCodificado, versaoCodificada,
                pathCodificado, md5, demaisArquivosCodificado, md5DemaisArquivos, numeroSerie);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public String[] relacionaRelatoriosGerenciais() {
        clearErrors();
        BemaString bemaString = new BemaString();
        iRetorno = Bematech.VerificaRelatorioGerencialMFD(bemaString);
        if(iRetorno != 1) {
            addMensagemRetorno(iRetorno);
            return null;
        }
        // The buffer holds 30 entries of 22 characters; the name follows a 4-character prefix
        String[] relatoriosGerenciais = new String[30];
        // Each entry i occupies buffer positions i*22 to i*22+21; the name is read from i*22+4 up
        // to, not including, i*22+21, so with i = 2 the slice is 48..65. The buffer must hold at
        // least 30*22-1 = 659 characters or substring throws.
        for(int i=0; i < 30; i++) {
            int beg = (i*22);
            int fim = (beg + 21);
            String relatorioGerencial = bemaString.buffer.substring(beg+4, fim);
            // Trimming turns an unused slot into an empty string, which is what
            // configuraRelatorioGerencial looks for when picking a free index.
            relatoriosGerenciais[i] = relatorioGerencial.trim();
            System.out.println(relatoriosGerenciais[i]);
        }
        return relatoriosGerenciais;
    }

    @Override
    public boolean configuraRelatorioGerencial(String nomeRelatorio) {
        clearErrors();
        // A report already present under this name is reused rather than named a second time. The
        // lookup lists the reports once and the code below lists them again.
        if(indexOfRelatorioGerencial(nomeRelatorio) >= 0) return true;
        String[] relatoriosGerenciais = relacionaRelatoriosGerenciais();
        if(relatoriosGerenciais == null) return false;
        // Takes the first empty slot and names it with a 1-based index (slot 0 becomes "1"). If
        // every slot is taken no naming call is made and iRetorno keeps the value left by the
        // listing call.
        for(int i=0; i < relatoriosGerenciais.length; i++) {
            if(relatoriosGerenciais[i].isEmpty()) {
                iRetorno = Bematech.NomeiaRelatorioGerencialMFD(String.valueOf(i + 1), nomeRelatorio);
                break;
            }
        }
        relatoriosGerenciais = null;
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    private int indexOfRelatorioGerencial(String nomeRelatorio)  {
        String[] relatoriosGerenciais = relacionaRelatoriosGerenciais();
        if(relatoriosGerenciais == null) return -1;

        for(int i=0; i < relatoriosGerenciais.length; i++) {
            // The argument must not be null. Matching is exact and case-sensitive against the
            // trimmed names.
            if(nomeRelatorio.equals(relatoriosGerenciais[i])) return i;
        }
        return -1;
    }

    @Override
    public boolean usaRelatorioGerencial(final String linha) {
        clearErrors();
        iRetorno = Bematech.UsaRelatorioGerencialMFD(linha);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean fechaRelatorioGerencial() {
        clearErrors();
        iRetorno = Bematech.FechaRelatorioGerencial();
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public String geraEADArquivo(final String nomeArquivo, final String chavePublica,
                                 final String chavePrivada, boolean inclueEadArquivo) {
        clearErrors();
        BemaString bemaString = new BemaString();
        // The flag becomes the last argument of generateEAD, 1 when true and 0 when false; the
        // result string is returned only when the call returns 1.
        if (inclueEadArquivo) {
            iRetorno = Bematech.generateEAD(nomeArquivo, chavePublica, chavePrivada, bemaString, 1);
        } else {
            iRetorno = Bematech.generateEAD(nomeArquivo, chavePublica, chavePrivada, bemaString, 0);
        }
        if (iRetorno == 1) {
            return bemaString.buffer;
        }
        addMensagemRetorno(iRetorno);
        return null;
    }

    @Override
    public int getModoOperacao() {
        clearErrors();
        BemaString modo = new BemaString();
        iRetorno = Bematech.VerificaModoOperacao(modo);
        if (iRetorno == 1) {
            // The mode is parsed as an integer, so a buffer that is not numeric throws
            // NumberFormatException instead of returning -1.
            return Integer.valueOf(modo.buffer);
        }
        return -1;
    }

    @Override
    public boolean isImpressoraEmIntervencaoTecnica() {
        int modo = getModoOperacao();
        // Mode 0 is the only value read as technical intervention; -1 from a failed query reads as
        // not in intervention.
        if (modo == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getGrandeTotal() {
        clearErrors();
        BemaString grandeTotal = new BemaString();
        iRetorno = Bematech.GrandeTotal(grandeTotal);
        if (iRetorno == 1) {
            // On failure this returns null and records no message.
            return grandeTotal.getBuffer();
        }
        return null;
    }

    @Override
    public boolean validaArquivo(String nomeArquivo, String chavePublica, String chavePrivada) {
        clearErrors();
        iRetorno = Bematech.validateFile(nomeArquivo, chavePublica, chavePrivada);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean geraRegistrosSpedMFD(String arquivoOrigem, String arquivoDestino,
                                        Date dadoInicial, Date dadoFinal,
                                        String perfil, String cfop,
                                        String strAliqPis, String strAliqCofins) {
        clearErrors();
        DateFormat dateFormat = new SimpleDateFormat(("dd/MM/yyyy"));
        String strDadoInicial = dateFormat.format(dadoInicial);
        String strDadoFinal = dateFormat.format(dadoFinal);
        iRetorno = Bematech.GeraRegistrosSpedMFD(arquivoOrigem, arquivoDestino, strDadoInicial,
                strDadoFinal, perfil, cfop, " ", strAliqPis, strAliqCofins);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

}

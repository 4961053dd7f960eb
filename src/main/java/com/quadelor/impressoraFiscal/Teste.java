/*
 * JUnit 4 tests that drive a fiscal printer through one shared ImpressoraFiscal handle. Each test
 * calls one printer operation or one sequence of operations, then asserts on the boolean or
 * non-null result it returns. Some tests also open a yes/no Swing dialog so a person can confirm
 * that a paper printout or output file was produced. The first constructed instance obtains the
 * handle and issues any pending Z reduction, and later instances reuse it. Tests that open, sell
 * on, close or cancel coupons change state that lives in the printer, so a coupon left open by one
 * test is still open in the next.
 */
package com.quadelor.impressoraFiscal;

import com.quadelor.Conversion;
import com.quadelor.Debug;

import java.util.Date;
import java.util.Map;

import javax.swing.JOptionPane;

import static org.junit.Assert.*;

import org.junit.Ignore;

public class Teste {
    /**
     * Static so that one printer handle is shared by every instance. JUnit builds a new Teste
     * for each test method, so an instance field would reopen the printer every time.
     */
    static ImpressoraFiscal impFiscal;
    /**
     * Cria uma nova instancia de Teste
     */
    public Teste () {
        // Only the first construction gets past this check. Every later instance keeps the handle
        // already stored in the static field and skips the reduction check below.
        if (impFiscal != null) {
            return;
        }

        // The handle comes from the class's static factory and is stored before any other call, so
        // the early return above applies from the next instance onward.
        impFiscal = ImpressoraFiscal.getImpressoraFiscal();

        // If a reduction is pending, it is issued with two null arguments before any test body
        // runs. Tests therefore start from a printer with no reduction pending, at least at the
        // moment the first instance was built.
        if (impFiscal.isReducaoZPendente()) {
            impFiscal.reducaoZ(null, null);
        }

        // A null date ends construction here, so Uteis.isToday is only ever given a non-null date.
        Date ultimoDocMfd = impFiscal.getDataHoraUltimoDocumentoMFD();
        if (ultimoDocMfd == null) {
            return;
        }
        if (!Uteis.isToday(ultimoDocMfd)) {
            return;
        }
    }

    @org.junit.Test
    public void testeGetLibPath() {
        // Prints the directories the JVM searches for native libraries. This helps check where a
        // native printer library would be looked for on this machine.
        System.out.println(System.getProperty("java.library.path"));
    }

    @org.junit.Test
    public void testeSetupImpressora() {
        // Guards against a null handle from the factory, so a missing printer shows this message
        // instead of a NullPointerException in later calls.
        assertNotNull("Impressora Indefinida",impFiscal);
        boolean impressoraLigada = impFiscal.impressoraLigada();
        // Comparing with true works the same as assertTrue: any false return from impressoraLigada
        // fails with "Impressora Desligada".
        assertEquals("Impressora Desligada", true, impressoraLigada);
        System.out.println("Impressora Ligada");
    }

    @org.junit.Test
    @Ignore
    public void testeShowEnvironment() {
        Debug.showEnvironment();
    }
    
    @org.junit.Test
    @Ignore
    public void testeLeituraMemoriaFiscalSerialData() {
        // The dates are day/month/year strings, as "31/12/2012" shows. Both bounds are built with
        // toDateInicial.
        boolean resultado = impFiscal.leituraMemoriaFiscalSerialData(Conversion.toDateInicial("01/01/2012"), Conversion.toDateInicial("31/12/2012"));
        assertEquals("Falha no método de Leitura de Memória Fiscal", true, resultado);

        // showConfirmDialog blocks the test until someone answers. The null parent places the
        // dialog with no owner window. Closing the dialog returns CLOSED_OPTION, which fails the
        // assertion just as "No" does.
        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo Retorno na pasta do path do arquivo BemaFI32?", "Leitura de Memória Fiscal", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo de Leitura de Memória Fiscal", true, (perguntaArquivo == JOptionPane.YES_OPTION));
    }
    
    @org.junit.Test
    public void testeLeituraX() {
        boolean retorno = impFiscal.leituraX();
        assertTrue("Falhou ao fazer leitura X", retorno);
    }

    @org.junit.Test
    public void testeIsReducaoZPendente() {
        // The operator's answer is taken before the printer is queried. If the dialog is closed
        // instead, the answer is neither YES_OPTION nor NO_OPTION, so neither branch asserts and
        // the test passes.
        int deveSerPendente = JOptionPane.showConfirmDialog(null, "Impressora informa que existe redução Z pendente?", "Redução Z Pendente", JOptionPane.YES_NO_OPTION);
        boolean reducaoZPendente = impFiscal.isReducaoZPendente();

        if (deveSerPendente==JOptionPane.YES_OPTION) {
            assertTrue("Função informou que não existe redução Z pendente.", reducaoZPendente);
        }

        if (deveSerPendente==JOptionPane.NO_OPTION) {
            assertFalse("Função informou que existe redução Z pendente.", reducaoZPendente);
        }
    }

    @org.junit.Test
    public void testeEfetuaReducaoZ() {
        // Possibility is checked first, so a day with no allowed reduction fails with its own
        // message before reducaoZ is called.
        assertTrue("A Redução Z não é possível", impFiscal.isReducaoZPossivel());
        // Same call and null arguments as the constructor uses for a pending reduction.
        assertTrue("Falhou ao emitir a redução Z", impFiscal.reducaoZ(null, null));

        // A true return from reducaoZ is not enough on its own: the test also needs the operator
        // to confirm that the reduction was actually printed.
        int reducaoZEmitida = JOptionPane.showConfirmDialog(null, "Impressora imprimiu redução Z?", "Impressão Redução Z Pendente", JOptionPane.YES_NO_OPTION);
        assertTrue("Reducao Z não foi emitida!", (reducaoZEmitida == JOptionPane.YES_OPTION));
    }
    
    @org.junit.Test
    public void testeDownloadMFD() {
        // The output file goes to a fixed path on the C: drive, so this test expects a Windows
        // file system with write access there.
        boolean retorno = impFiscal.downloadMFD("C:/teste.txt");
        assertTrue("Falhou ao fazer o download MFD",retorno);
    }
    
    @org.junit.Test
    public void testeDownloadMFDCOO() {
        // Overload taking a path, two ints (1 and 30) and a string. The date overload below takes
        // the same path and string form, but with a date pair in place of the ints.
        boolean retorno = impFiscal.downloadMFD("C:/teste.txt",1,30, "1");
        assertTrue("Falhou ao fazer o download MFD",retorno);
    }
    
    @org.junit.Test
    public void testeDownloadMFDData() {
        boolean retorno = impFiscal.downloadMFD("C:/teste.mfd", Conversion.toDateInicial("01/01/2012"), Conversion.toDateInicial("31/12/2012"), "1");
        assertTrue("Falhou ao fazer o download MFD",retorno);
    }

    @org.junit.Test
    public void testeRelatorioGerencial() {
            // Opening and closing are asserted in order. If the open fails, the close is never
            // attempted, and any report the printer did open stays open for later tests.
            boolean retorno1 = impFiscal.relatorioGerencial("Relatório Geral");
            assertTrue("Falha ao gerar o relatório gerencial", retorno1);
            
            boolean retorno2 = impFiscal.fechaRelatorioGerencial(); 
            assertTrue("Falha ao fechar o relatório gerencial", retorno2);
    }
    
    @org.junit.Test
    public void testeRelatorioGerencialTEF() {
        // Only the opening call differs from the test above: the TEF variant is opened and then
        // closed with the same fechaRelatorioGerencial.
        boolean retorno1 = impFiscal.relatorioGerencialTEF("Relatório Geral");
        assertTrue("Falha ao gerar o relatório gerencial", retorno1);

        boolean retorno2 = impFiscal.fechaRelatorioGerencial();
        assertTrue("Falha ao fechar o relatório gerencial", retorno2);
    }
    
    @org.junit.Test
    public void testeRegistrosTipo60(){
        // The method returns only a success flag. The records themselves go to a file, which the
        // operator confirms through the dialog below.
        boolean retorno = impFiscal.getRegistrosTipo60();
        assertTrue("Falha na busca dos registros tipo 60",retorno);
        
        
        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo Retorno na pasta do path do arquivo BemaFI32?", "Registros Tipo 60", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo de Registros Tipo 60",true, (perguntaArquivo==JOptionPane.YES_OPTION));
    }
    
    @org.junit.Test
    public void testeDadosUltimaReducao(){
        String dadosReducao = impFiscal.getDadosUltimaReducao();
        assertNotNull("Falha na busca dos dados no momento da última Redução Z",dadosReducao);
        System.out.println(dadosReducao);
    }

    @org.junit.Test
    public void testeRelatorioSintegra(){
        boolean retorno = impFiscal.getSintegra(Conversion.toDateInicial("01/11/2011"), Conversion.toDateInicial("30/11/2011"));
        assertTrue("Falha na busca das informações do relatório Sintegra",retorno);

        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo Retorno na pasta do path do arquivo BemaFI32?", "Relatório Sintegra", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo do Relatório Sintegra",true, (perguntaArquivo==JOptionPane.YES_OPTION));
    }
    
    @org.junit.Test
    public void testeDataHoraReducaoZ(){
        // The printed value comes from a second call to getDataHoraReducaoZ, not from the value
        // that was asserted non-null. The same holds for the next five getter tests.
        assertNotNull("Falha na busca da Data/Hora Redução Z", impFiscal.getDataHoraReducaoZ());
        System.out.println("DataHoraReducaoZ: "+impFiscal.getDataHoraReducaoZ());
    }

    @org.junit.Test
    public void testeDataUltimoMovimento(){
        assertNotNull("Falha na busca da data do último movimento", impFiscal.getDataMovimento());
        System.out.println("DataHoraMovimento: "+impFiscal.getDataMovimento());
    }

    @org.junit.Test
    public void testeNumeroSerie(){
        assertNotNull("Falha na busca do número de série", impFiscal.getNumeroSerie());
        System.out.println("Número de série: "+impFiscal.getNumeroSerie());
    }

    @org.junit.Test
    public void testeGrandeTotal(){
        assertNotNull("Falha na busca do Grande Total da impressora.", impFiscal.getGrandeTotal());
        System.out.println("Grande total:"+impFiscal.getGrandeTotal());
    }

    @org.junit.Test
    public void testeVersaoFirmware(){
        assertNotNull("Falha na busca da versão do firmware da impressora.", impFiscal.getVersaoFirmware());
        System.out.println("Versão Firmware: "+impFiscal.getVersaoFirmware());
    }

    @org.junit.Test
    public void testeModeloImpressora(){
        assertNotNull("Falha na busca do modelo da impressora",impFiscal.getModeloEcf());
        System.out.println("Modelo Impressora: "+impFiscal.getModeloEcf());
    }

    @org.junit.Test
    public void testeFlagsFiscais(){
        int flagsFiscais = impFiscal.getFlagsFiscais();
        // The flags come back as an int, and any negative value is treated as a failed read.
        assertTrue("Falha na busca do flag fiscal da impressora", flagsFiscais >= 0);
        System.out.println("Flag fiscal: "+flagsFiscais);
    }

    @org.junit.Test
    public void testeAberturaCupom(){
        // Opens a coupon with three identification strings and does not close it, so the printer
        // keeps the coupon open after this test.
        boolean retorno = impFiscal.abreCupom("12345678000195", "Comercio de", "Rua Exemplo, 100, Bairro Modelo, Cidade - Estado");
        assertTrue("Falha na abertura do cupom", retorno);
    }
    
    public void testeEmissaoCupomSubtotaliza() {
        // The 12 programmed here is the same value passed in third position to both vendeItem
        // calls below.
        impFiscal.programaAliquota(12, 0);
        assertTrue("Falha na abertura do cupom", impFiscal.abreCupom("", "Consumidor Final", ""));
        assertTrue("Falha ao vender item 1", impFiscal.vendeItem("codigo1","modelo001",12,'I',1,2,10,'$',0));
        assertTrue("Falha ao vender item 2", impFiscal.vendeItem("codigo2","modelo002",12,'I',1,2,10,'$',0));
        // 'D' and 'A' select discount or increase, as the assertion messages state. Item 1 gets a
        // discount here, which is cancelled on the next line; later it gets an increase.
        assertTrue("Falha ao aplicar acréscimo/desconto no item 1", impFiscal.acrescimoDescontoItemMFD(1, 'D', '$', 1));
        assertTrue("Falha ao cancelar acréscimo/desconto do item 1", impFiscal.cancelaAcrescimoDescontoItemMFD('D', 1));
        assertTrue("Falha ao aplicar acréscimo/desconto no item 2", impFiscal.acrescimoDescontoItemMFD(2, 'D', '$', 1));
        assertTrue("Falha ao reaplicar acréscimo/desconto no item 1", impFiscal.acrescimoDescontoItemMFD(1, 'A', '$', 1));
        // Item-level adjustments all come before subtotalization. Subtotal-level adjustments all
        // come after it and before totalizaCupomMFD.
        assertTrue("Falha ao subtotalizar cupom", impFiscal.subTotalizaCupomMFD());
        assertTrue("Falha ao aplicar desconto no subtotal", impFiscal.acrescimoDescontoSubtotalMFD('D', '$', 1));
        // Cancelling the subtotal discount takes only the 'D' type, with no amount or index. An
        // increase of 2 and then a new discount of 1 are applied afterwards.
        assertTrue("Falha ao cancelar desconto no subtotal", impFiscal.cancelaAcrescimoDescontoSubtotalMFD('D'));
        assertTrue("Falha ao aplicar acréscimo no subtotal", impFiscal.acrescimoDescontoSubtotalMFD('A', '$', 2));
        assertTrue("Falha ao reaplicar desconto no subtotal", impFiscal.acrescimoDescontoSubtotalMFD('D', '$', 1));        
        assertTrue("Falha ao totalizar cupom", impFiscal.totalizaCupomMFD());
        // A single payment of 25 in "Dinheiro" is made after totalization and before the closing
        // message.
        assertTrue("Falha ao efetuar forma pagamento", impFiscal.efetuaFormaPagamento("Dinheiro", 25));
        assertTrue("Falha ao terminar fechamento cupom", impFiscal.terminaFechamentoCupom("Obrigado, volte sempre!"));
    }

    @org.junit.Test
    public void testeCancelamentoUltimoCupom(){
        boolean retorno = impFiscal.cancelaCupom();
        assertTrue("Falha no cancelamento do último cupom emitido.", retorno);
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalReducaoMFD(){
        // Reads reductions 1 through 20 with the 's' flag, and prints the raw result before
        // asserting it.
        boolean retorno = impFiscal.leituraMemoriaFiscalReducaoMFD(1, 20, 's');
        System.out.println("Retorno: "+retorno);
        assertTrue("Erro na leitura da memória fiscal da impressora", retorno);
    }
    
    @org.junit.Test
    public void testeVendaItem(){
        // The no-argument abreCupom opens a coupon without the three identification strings used
        // in testeAberturaCupom.
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom",retorno1);
        
        boolean retorno2 = impFiscal.vendeItem("001", "Item Teste", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do item",retorno2);
        
        // Closing is started with 'A', '%' and a zero value. The test then finishes the coupon
        // without calling efetuaFormaPagamento.
        boolean retorno3 = impFiscal.iniciaFechamentoCupom('A', '%', 0);
        assertTrue("Falha no inicio do fechamento do cupom",retorno3);
        
        boolean retorno4 = impFiscal.terminaFechamentoCupom("Obrigado");
        assertTrue("Falha no final do fechamento do cupom",retorno4);        
    }

    @org.junit.Test
    public void testeEspelhoMFD(){
        // The key pair array is used at index 0 (public) and index 1 (private), matching the order
        // printed in testeGetChavePublicaPrivada, so it needs at least two elements.
        String[] c = impFiscal.getChavePublicaPrivada();
        boolean retorno = impFiscal.espelhoMFD("C:/teste.txt",1,30,"1", c[0], c[1]);
        assertTrue("Falha na execução do método espelhoMFD",retorno);
        
        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo teste.txt no diretório C com o Espelho MFD?", "Espelho MFD", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo do Espelho MFD",true, (perguntaArquivo==JOptionPane.YES_OPTION));
    }
    
    @org.junit.Test
    public void testeEspelhoMFDData(){
        String[] c = impFiscal.getChavePublicaPrivada();
        // This date range is built with toDateInicial for the start and toDateFinal for the end.
        // The same date pair is used in testeLeituraMemoriaFiscalSerialDataMFD.
        boolean retorno = impFiscal.espelhoMFD("C:/teste.txt",Conversion.toDateInicial("01/05/2012"), Conversion.toDateFinal("20/07/2012"), "1", c[0], c[1]);
        assertTrue("Falha na execução do método espelhoMFD",retorno);
        
        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo teste.txt no diretório C com o Espelho MFD?", "Espelho MFD", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo do Espelho MFD",true, (perguntaArquivo==JOptionPane.YES_OPTION));
    }

    @org.junit.Test
    public void testeDataHoraImpressora(){
        Date dataHoraImpressora = impFiscal.getDataHoraImpressora();
        assertNotNull("Falha na busca da data e hora da impressora.",dataHoraImpressora);
        System.out.println("Data/Hora impressora: "+dataHoraImpressora.toString());
    }

    @org.junit.Test
    public void testeShowProperties(){
        assertTrue("Falha na busca das propiedades da impressora",impFiscal.showProperties());
    }
    
     @org.junit.Test
    public void testeComprovanteNaoFiscalVinculado(){
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom.", retorno1);
        
        boolean retorno2 = impFiscal.vendeItem("10", "Teste 1", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do primeiro item.", retorno2);
        
        boolean retorno3 = impFiscal.vendeItem("20", "Teste 2", 18, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do segundo item.", retorno3);
        
        // Two items are sold at different third-position values (12 and 18) before closing starts
        // with 'D', '%' and zero.
        boolean retorno4 = impFiscal.iniciaFechamentoCupom('D', '%', 0);
        assertTrue("Falha no inicio do fenchamento do cupom.", retorno4);
        
        String formaPagamento = "Visa Crédito 01";
        // The coupon is paid in two parts: 182.5 on the card form plus 17.5 in cash, which is
        // 200.0 in total. The form name is kept in a variable because the linked voucher below
        // must name the same form.
        boolean retorno5 = impFiscal.efetuaFormaPagamento(formaPagamento, 182.5F);
        assertTrue("Falha no primeiro pagamento.", retorno5);
        
        boolean retorno6 = impFiscal.efetuaFormaPagamento("Dinheiro", 17.5F);
        assertTrue("Falha no segundo pagamento.", retorno6);
        
        boolean retorno7 = impFiscal.terminaFechamentoCupom("Teste Completado");
        assertTrue("Falaha no término do fechamento do cupom.", retorno7);
                
        // COO is read right after the coupon closes. The linked voucher is then opened with that
        // COO, the card form name and the same 182.5 amount.
        Integer coo = impFiscal.getCOO();
        boolean retorno8 = impFiscal.abreComprovanteNaoFiscalVinculado(formaPagamento, 182.5F, coo);
        assertTrue("Falha na abertura do comprovante não fiscal.", retorno8);
        
        // The voucher is opened, filled and then closed in that order. Each step is asserted, so a
        // failure leaves the voucher open on the printer.
        boolean retorno9 = impFiscal.usaComprovanteNaoFiscalVinculado("Teste de Comprovante");
        assertTrue("Falha na impressão do comprovante não fiscal.", retorno9);
        
        boolean retorno10 = impFiscal.fechaComprovanteNaoFiscalVinculado();
        assertTrue("Falha no encerramento do comprovante não fiscal.", retorno10);
    }
    
    @org.junit.Test
    public void testeComprovanteNaoFiscalVinculadoTEF(){
        // Identical coupon to testeComprovanteNaoFiscalVinculado. Only the voucher body call
        // differs, using the TEF variant at step nine.
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom.", retorno1);
        
        boolean retorno2 = impFiscal.vendeItem("10", "Teste 1", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do primeiro item.", retorno2);
        
        boolean retorno3 = impFiscal.vendeItem("20", "Teste 2", 18, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do segundo item.", retorno3);
        
        boolean retorno4 = impFiscal.iniciaFechamentoCupom('D', '%', 0);
        assertTrue("Falha no inicio do fenchamento do cupom.", retorno4);
        
        String formaPagamento = "Visa Crédito 01";
        boolean retorno5 = impFiscal.efetuaFormaPagamento(formaPagamento, 182.5F);
        assertTrue("Falha no primeiro pagamento.", retorno5);
        
        boolean retorno6 = impFiscal.efetuaFormaPagamento("Dinheiro", 17.5F);
        assertTrue("Falha no segundo pagamento.", retorno6);
        
        boolean retorno7 = impFiscal.terminaFechamentoCupom("Teste Completado");
        assertTrue("Falaha no término do fechamento do cupom.", retorno7);
                
        Integer coo = impFiscal.getCOO();
        boolean retorno8 = impFiscal.abreComprovanteNaoFiscalVinculado(formaPagamento, 182.5F, coo);
        assertTrue("Falha na abertura do comprovante não fiscal.", retorno8);
        
        boolean retorno9 = impFiscal.usaComprovanteNaoFiscalVinculadoTEF("Teste de Comprovante TEF");
        assertTrue("Falha na impressão do comprovante não fiscal (TEF).", retorno9);
        
        boolean retorno10 = impFiscal.fechaComprovanteNaoFiscalVinculado();
        assertTrue("Falha no encerramento do comprovante não fiscal.", retorno10);
    }
    
    @org.junit.Test
    public void testeRelatoriosMeiosPagamento(){
        // relacionaRelatoriosGerenciais runs before opening the "MEIOS PAGTO" report, and its
        // result is not checked. On failure, the assertion message appends the printer's last
        // return message.
        impFiscal.relacionaRelatoriosGerenciais();
        boolean retorno = impFiscal.abreRelatorioGerencial("MEIOS PAGTO");
        assertTrue("Não foi possivel abrir o Relatório Gerencial de Meios de Pagamento: "+impFiscal.getMensagemRetorno(), retorno);
        
        Date data = Uteis.getToday().getTime();
        // Each line is tab-separated: form, total, amount, and the Date's toString() text. The
        // returns of these four calls and of the close are not asserted, so only the open can fail
        // this test.
        impFiscal.usaRelatorioGerencial("Forma 01\tTOT 01\t10.5\t" + data);
        impFiscal.usaRelatorioGerencial("Forma 01\tTOT 02\t15.0\t" + data);
        impFiscal.usaRelatorioGerencial("Forma 02\tTOT 02\t5.3\t" + data);
        impFiscal.usaRelatorioGerencial("Forma 02\tTOT 02\t7.9\t" + data);
        
        impFiscal.fechaRelatorioGerencial();
    }

    @org.junit.Test
    public void testeUltimoItemVendido(){
        Integer numUltimoItem = impFiscal.getUltimoItemVendido();
        assertNotNull("Falha na busca do último item vendido", numUltimoItem);
        System.out.println("Número do último item vendido: "+numUltimoItem.toString());
    }

    @org.junit.Test
    public void testeMFAdicional(){
        String letraMFAdicional = impFiscal.getMFAdicional();
        assertNotNull("Falha na busca da letra indicativa de MF Adicional",letraMFAdicional);
        System.out.println("Letra indicativa de MF Adicional: "+letraMFAdicional);
    }

    @org.junit.Test
    public void testeDataHoraSWBasico() {
        Date dataHoraSWBasico = impFiscal.getDataHoraSWBasico();
        assertNotNull("Falha na busca da data e hora de gravação do último usuário da impressora.",dataHoraSWBasico);
        System.out.println("Data e hora de gravação do último usuário da impressora: "+dataHoraSWBasico.toString());
    }

    @org.junit.Test
    public void testePropietarioEcf(){
        String numPropietarioEcf = impFiscal.getProprietarioEcf();
        assertNotNull("Falha busca dos dados do propietário portador do Ecf.",numPropietarioEcf);
        System.out.println("Número do propietário portador do Ecf: "+numPropietarioEcf);
    }

    @org.junit.Test
    public void testeTipoEcf(){
        String tipoEcf = impFiscal.getTipoEcf();
        assertNotNull("Falha na busca do tipo do Ecf.",tipoEcf);
        System.out.println("Tipo do Ecf: "+tipoEcf);
    }

    @org.junit.Test
    public void testeMarcaEcf() {
        String marcaEcf = impFiscal.getMarcaEcf();
        assertNotNull("Falha na busca da marca do Ecf.",marcaEcf);
        System.out.println("Marca do Ecf: "+marcaEcf);
    }

    @org.junit.Test
    public void testeNumeroEcf() {
        String numeroEcf = impFiscal.getNumeroEcf();
        assertNotNull("Falha na busca do número do Ecf.", numeroEcf);
        System.out.println("Número do Ecf: "+numeroEcf);
    }

    @org.junit.Test
    public void testeDadosUltimaReducaoMFD(){
        String dadosUltimaReducaoMFD = impFiscal.getDadosUltimaReducaoMFD();
        assertNotNull("Falha na busca dos dados do movimento da última redução Z", dadosUltimaReducaoMFD);
        System.out.println(dadosUltimaReducaoMFD);
    }

    @org.junit.Test
    public void testeCCF() {
        Integer ccf = impFiscal.getCCF();
        assertNotNull("Falha na busca do CCF.",ccf);
        System.out.println("Número atual do Contador de Cupom Fiscal (CCF): "+ccf.toString());
    }

    @org.junit.Test
    public void testeGNF() {
        Integer gnf = impFiscal.getGNF();
        assertNotNull("Falha na busca do GNF.",gnf);
        System.out.println("Número atual do Contador Geral de Operação Não Fiscal (GNF): "+gnf.toString());
    }

    @org.junit.Test
    public void testeGRG() {
        Integer grg = impFiscal.getGRG();
        assertNotNull("Falha na busca do GRG.",grg);
        System.out.println("Número atual do Contador Geral de Relatório Gerencial (GRG): "+grg.toString());
    }

    @org.junit.Test
    public void testeCDC() {
        Integer cdc = impFiscal.getCDC();
        assertNotNull("Falha na busca do CDC.",cdc);
        System.out.println("Número atual do Contador de Compravante de Crédito ou Débito (CDC): "+cdc.toString());
    }

    @org.junit.Test
    public void testeCOO() {
        Integer coo = impFiscal.getCOO();
        assertNotNull("Falha na busca do COO.",coo);
        System.out.println("Número atual do Contador de Ordem de Operação (COO): "+coo.toString());
    }

    @org.junit.Test
    public void testeDataMovimentoUltimaReducaoMFD() {
        Date dataMovimentoUltimaReducaoMFD = impFiscal.getDataMovimentoUltimaReducaoMFD();
        assertNotNull("Falha na busca da data do movimento da última redução Z.", dataMovimentoUltimaReducaoMFD);
        System.out.println("Data do movimento da última redução Z: "+dataMovimentoUltimaReducaoMFD.toString());
    }

    @org.junit.Test
    public void testeMonitoriamentoPapel() {
        Integer numMonitoriamentoPapel = impFiscal.getMonitoramentoPapel();
        assertNotNull("Falha na busca da quantidade de linhas impressas.", numMonitoriamentoPapel);
        System.out.println("Número de linhas impressas após o status de pouco papel: "+numMonitoriamentoPapel.toString());
    }

    @org.junit.Test
    public void testeSubTotal() {
        Double subTotal = impFiscal.getSubTotal();
        assertNotNull("Falha na busca do subtotal do último cupom.", subTotal);
        System.out.println("Subtotal do último cupom: "+subTotal);
    }

    @org.junit.Test
    public void testeValorPagoUltimoCupom() {
        Double valorPagoUltimoCupom = impFiscal.getValorPagoUltimoCupom();
        assertNotNull("Falha na busca do valor pago no útltimo cupom.", valorPagoUltimoCupom);
        System.out.println("Valor pago no último cupom: "+valorPagoUltimoCupom);
    }

    @org.junit.Test
    public void testeVendaBruta() {
        Double valorVendaBruta = impFiscal.getVendaBruta();
        assertNotNull("Falaha na busca do valor da venda bruta do dia.", valorVendaBruta);
        System.out.println("Venda bruta do dia: "+valorVendaBruta);
    }

    @org.junit.Test
    public void testeFormasPagamento() {
        String formasPagamento = impFiscal.getVerificaFormasPagamento();
        assertNotNull("Falha na busca das informações das formas de pagamento",formasPagamento);
        System.out.println("Informações das formas de pagamento:\n"+formasPagamento);
    }
    
    @org.junit.Test
    public void testeTotalizadoresNaoFiscais() {
        String totalizadoresNaoFiscaisMFD = impFiscal.getVerificaTotalizadoresNaoFiscaisMFD();
        assertNotNull("Falha na busca da descrição dos totalizadores não fiscais programados na impressora.",totalizadoresNaoFiscaisMFD);
        System.out.println("Descrição dos totalizadores não fiscais programados na impressora:\n"+totalizadoresNaoFiscaisMFD);
    }

    @org.junit.Test
    public void testeVersaoDll() {
        String versaoDll = impFiscal.getVersaoDll();
        assertNotNull("Falha na busca da versão", versaoDll);
        System.out.println("Versão atual do arquivo BemaFI32.dll: "+versaoDll);
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalSerialDataMFD(){
        // Same date pair as the espelhoMFD date test, with 'C' as the third argument. The file it
        // produces is confirmed by the operator below.
        assertTrue("Falha na leitura da memória fiscal da impressora.",impFiscal.leituraMemoriaFiscalSerialDataMFD(Conversion.toDateInicial("01/05/2012"), Conversion.toDateFinal("20/07/2012"), 'C'));

        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo Retorno na pasta do path do arquivo BemaFI32?", "Leitura de Memória Fiscal", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo de Leitura de Memória Fiscal", true, (perguntaArquivo== JOptionPane.YES_OPTION));
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalDataMFD(){
        boolean retorno = impFiscal.leituraMemoriaFiscalDataMFD(Conversion.toDateInicial("01/05/2012"), Conversion.toDateInicial("20/07/2012"), 'C');
        System.out.println("Retorno: "+retorno);
        assertTrue("Falha na leitura da memória fiscal da impressora.", retorno);
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalReducao(){
        // Reads reductions 1 through 30 directly, with no file check. The serial variant below
        // reads the same range and then asks the operator about the Retorno file.
        boolean retorno = impFiscal.leituraMemoriaFiscalReducao(1, 30);
        System.out.println("Retorno: "+retorno);
        assertTrue("Falha na leitura da memória fiscal da impressora.", retorno);
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalSerialReducao(){
        assertTrue("Falha na leitura da memória fiscal da impressora.",impFiscal.leituraMemoriaFiscalSerialReducao(1, 30));
        int perguntaArquivo = JOptionPane.showConfirmDialog(null, "Foi gerado um arquivo Retorno na pasta do path do arquivo BemaFI32?", "Leitura de Memória Fiscal", JOptionPane.YES_NO_OPTION);
        assertEquals("Falha na geração do arquivo de Leitura de Memória Fiscal", true, (perguntaArquivo== JOptionPane.YES_OPTION));
    }

    @org.junit.Test
    public void testeRecebimentoNaoFiscal(){
        // Arguments are 30, 100 and the "Dinheiro" form. Only the boolean result is checked, after
        // it is printed.
        boolean retorno = impFiscal.recebimentoNaoFiscal(30, 100, "Dinheiro");
        System.out.println("Retorno: "+retorno);
        assertTrue("Falha na emissão do comprovante não fiscal não vinculado.", retorno);
    }

    @org.junit.Test
    public void testeSuprimento(){
        // Suprimento takes a float amount and a payment form, while sangria below takes only an
        // amount (200).
        boolean retorno = impFiscal.suprimento(100.00F, "Dinheiro");
        assertTrue("Falha na tentativa de suprimento.", retorno);
    }

    @org.junit.Test
    public void testeSangria(){
        boolean retorno = impFiscal.sangria(200);
        assertTrue("Falha na tentativa de sangria.", retorno);
    }

    @org.junit.Test
    public void testeAberturaDoDia(){
        boolean retorno = impFiscal.aberturaDoDia(50, "Dinheiro");
        assertTrue("Falha na tentativa de abertura do dia.", retorno);
    }

    @org.junit.Test
    public void testeFechamentoDoDia(){
        boolean retorno = impFiscal.fechamentoDoDia();
        assertTrue("Falha na tentativa de fechamento do dia.", retorno);
    }

    @org.junit.Test
    public void testeRelatorioTipo60Mestre(){
        boolean retorno = impFiscal.getRelatorioTipo60Mestre();
        assertTrue("Falha na montagem do relatório tipo 60 mestre.", retorno);
        System.out.println("Relatório gerado no arquivo Retorno.txt.");
    }

    @org.junit.Test
    public void testeIsCupomAberto(){
         boolean retorno = impFiscal.isCupomAberto();
         // Passes only if a coupon is open at the moment it runs, for example one left open by
         // testeAberturaCupom.
         assertTrue("Não há cupom aberto.", retorno);
         System.out.println("Há cupom aberto.");
    }

    @org.junit.Test
    public void testeRetornoImpressora(){
        boolean retorno = impFiscal.getRetornoImpressora();
        assertTrue("Falha na tentativa de leitura do último comando.", retorno);
        System.out.println("Retorno gravado no último arquivo BemaFI32.txt");
    }

    @org.junit.Test
    public void testeIsReducaoPossivel(){
        boolean retorno = impFiscal.isReducaoZPossivel();
        // Passes only when the printer reports that a reduction is possible now. Once
        // testeEfetuaReducaoZ has issued one, the result depends on later movement that day.
        assertTrue("Redução Z não possível", retorno);
        System.out.println("Houve movimentação no dia e a Redução Z não foi efetuada");
    }

    @org.junit.Test
    public void testeIsEcfBloqueado() {
        boolean retorno = impFiscal.isEcfBloqueado();
        // Inverted check: the test passes only when isEcfBloqueado returns false.
        assertFalse("ECF bloqueado.",retorno);
        System.out.println("ECF não bloqueado.");
    }

    @org.junit.Test
    public void testeGetChavePublicaPrivada() {
        // getChavePublicaPrivada is called once for the null check and again for the printed
        // array.
        assertNotNull("Falha na busca das chaves pública e privada.", impFiscal.getChavePublicaPrivada());
        String[] chaves = impFiscal.getChavePublicaPrivada();
        System.out.println("Chave pública:");
        System.out.println(chaves[0]);
        System.out.println("Chave privada:");
        System.out.println(chaves[1]);
    }

    @org.junit.Test
    public void testeGetDadosUltimaReducaoToMap() {
        // The empty message leaves a failure here with no description. The map is fetched a second
        // time and printed with Map.toString.
        assertNotNull("", impFiscal.getDadosUltimaReducaoMFDToMap());
        Map<String, Object> dadosReducaoZ = impFiscal.getDadosUltimaReducaoMFDToMap();
        System.out.println(dadosReducaoZ.toString());
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalSerialDataPAFECF() {
        assertNotNull("Falha na busca das chaves pública e privada.", impFiscal.getChavePublicaPrivada());
        String[] chaves = impFiscal.getChavePublicaPrivada();
        boolean retorno = impFiscal.leituraMemoriaFiscalSerialDataPAFECF(Conversion.toDateInicial("01/05/2012"), Conversion.toDateInicial("20/07/2012"), 'C', chaves[0], chaves[1]);
        assertTrue("Falha na leitura da memoria fiscal.", retorno);
        System.out.println("Resultado gerado no arquivo Retorno.txt.");
    }

    @org.junit.Test
    public void testeLeituraMemoriaFiscalSerialReducaoPAFECF() {
        assertNotNull("Falha na busca das chaves pública e privada.", impFiscal.getChavePublicaPrivada());
        String[] chaves = impFiscal.getChavePublicaPrivada();
        // Reads the reduction range 0 to 30 with 'C' and the key pair, writing its result to
        // Retorno.txt as the printed line states.
        boolean retorno = impFiscal.leituraMemoriaFiscalSerialReducaoPAFECF(0, 30, 'C', chaves[0], chaves[1]);
        assertTrue("Falha na leitura da memoria fiscal.", retorno);
        System.out.println("Resultado gerado no arquivo Retorno.txt.");
    }

    @org.junit.Test
    public void testeModoOperacao() {
        int modo = impFiscal.getModoOperacao();
        // Any negative mode counts as a failed read. Zero and above pass and are printed.
        assertFalse("Falha na busca do modo de operação da impressora.", modo < 0);
        System.out.println("Modo de operação da impressora: " + modo);
    }
    
    @org.junit.Test
    public void testeIsImpressoraEmIntervencaoTecnica() {
        boolean retorno = impFiscal.isImpressoraEmIntervencaoTecnica();
        assertFalse("Impresssora em intervenção técnica.", retorno);
        System.out.println("Impresssora não está em intervenção técnica.");
    }
    
    @org.junit.Test
    public void testeCancelamentoItem() {
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom",retorno1);

        boolean retorno2 = impFiscal.vendeItem("001", "Item Teste", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do item",retorno2);
        
        boolean retorno3 = impFiscal.vendeItem("002", "Item Teste 2", 12, 'I', 10, 2, 5, '$', 0);
        assertTrue("Falha na venda do item",retorno3);
        
        // After two sales, item 2 is the second sale ("002"). Cancelling it leaves item 1 as the
        // only item when closing starts.
        boolean retorno4 = impFiscal.cancelaItem(2);
        assertTrue("Falha no cancelamento do item 2.",retorno4);

        boolean retorno5 = impFiscal.iniciaFechamentoCupom('A', '%', 0);
        assertTrue("Falha no inicio do fechamento do cupom",retorno5);

        boolean retorno6 = impFiscal.terminaFechamentoCupom("Obrigado");
        assertTrue("Falha no final do fechamento do cupom",retorno6);
        System.out.println("Cancelamento efetuado com sucesso.");
    }
    
    @org.junit.Test
    public void testeDescricaoFormasPagamento() {
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom",retorno1);

        boolean retorno2 = impFiscal.vendeItem("001", "Item Teste", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do item",retorno2);
        
        boolean retorno3 = impFiscal.iniciaFechamentoCupom('A', '%', 0);
        assertTrue("Falha no inicio do fechamento do cupom",retorno3);
        
        // Two cash payments of 50, each with its own description text, add up to 100. The coupon
        // is then closed with terminaFechamentoCupom.
        boolean retorno4 = impFiscal.efetuaFormaPagamentoDescricaoForma("Dinheiro", 50, "Pagar dia 10");
        assertTrue("Falha na primeira descrição.",retorno4);
        
        boolean retorno5 = impFiscal.efetuaFormaPagamentoDescricaoForma("Dinheiro", 50, "Pagar dia 20");
        assertTrue("Falha na segunda descrição.",retorno5);
         
        boolean retorno6 = impFiscal.terminaFechamentoCupom("Obrigado");
        assertTrue("Falha no final do fechamento do cupom",retorno6);
        System.out.println("Descrições adicionadas com sucesso.");
    }
    
    @org.junit.Test
    public void testeEstornoFormasPagamento() {
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom",retorno1);

        boolean retorno2 = impFiscal.vendeItem("001", "Item Teste", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do item",retorno2);

        boolean retorno4 = impFiscal.iniciaFechamentoCupom('A', '%', 0);
        assertTrue("Falha no inicio do fechamento do cupom",retorno4);
        
        boolean retorno5 = impFiscal.efetuaFormaPagamento("Dinheiro", 50);
        assertTrue("Falha no primeiro pagamento.",retorno5);
        
        boolean retorno6 = impFiscal.efetuaFormaPagamento("Visa Crédito 01", 50);
        assertTrue("Falha no segundo pagamento.",retorno6);
         
        boolean retorno7 = impFiscal.terminaFechamentoCupom("Obrigado");
        assertTrue("Falha no final do fechamento do cupom",retorno7);  
        
        // The reversal runs after the coupon is closed. It names the source form, the target form
        // and 50, which equals each of the two payments made above.
        boolean retorno8 = impFiscal.estornoFormasPagamento("Dinheiro", "Visa Crédito 01", 50);
        assertTrue("Falha no processo de estorno.",retorno8);
        System.out.println("Estorno efetuado com sucesso.");
    }
    
    @org.junit.Test
    public void testeAumentaDescricaoItem() {
        boolean retorno1 = impFiscal.abreCupom();
        assertTrue("Falha na abertura do cupom",retorno1);
        
        // The longer description is sent after the coupon opens and before vendeItem, the item it
        // is meant to extend.
        boolean retorno2 = impFiscal.aumentaDescricaoItem("Produto 123/776 - 001 abc");
        assertTrue("Falha no aumento da descrição do item",retorno2);
        
        boolean retorno3 = impFiscal.vendeItem("001", "Item Teste", 12, 'I', 10, 2, 10, '$', 0);
        assertTrue("Falha na venda do item",retorno3);
               
        boolean retorno4 = impFiscal.iniciaFechamentoCupom('A', '%', 0);
        assertTrue("Falha no inicio do fechamento do cupom",retorno4);
        
        // A single cash payment of 100 is made between starting and finishing the close.
        boolean retorno5 = impFiscal.efetuaFormaPagamento("Dinheiro", 100);
        assertTrue("Falha no primeiro pagamento.",retorno5);
         
        boolean retorno6 = impFiscal.terminaFechamentoCupom("Obrigado");
        assertTrue("Falha no final do fechamento do cupom",retorno6);
        System.out.println("Aumento de descrição efetuado com sucesso.");
    }

    /**
     * Runs after every test, including failed ones, but only prints. It does not close or cancel
     * anything, so a coupon or report left open by a failed test stays open on the printer.
     */
    @org.junit.After
    public void tearDown () throws Exception {
        System.out.println("\n\n");
        System.out.println("Teste finalizado");
    }
}

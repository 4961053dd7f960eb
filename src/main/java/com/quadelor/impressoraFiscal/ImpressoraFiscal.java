/*
 * Declares an abstract fiscal printer API and keeps one shared implementation instance for the
 * whole JVM, created by reflection from a class name. getImpressoraFiscal loads the named class
 * and builds it with its no-argument constructor. The result is cached only when it is a subclass
 * of this type, and it is then returned to every later caller. Concrete subclasses implement all
 * the queries and commands. The few concrete methods here either fill blank or zero arguments
 * before delegating to an abstract overload, or print what getProperties returns.
 */
package com.quadelor.impressoraFiscal;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

public abstract class ImpressoraFiscal {

	/**
	 * Default path for the return file, kept protected so subclasses can read it or assign a
	 * different path. Nothing in this class reads it.
	 */
	protected String pathArquivoRetorno = "C:/Retorno.txt";
	/**
	 * Static cache shared by both getImpressoraFiscal overloads. It stays null until a lookup
	 * succeeds. After a failed lookup it is null again, so the next call retries the reflection.
	 */
	private static ImpressoraFiscal impressoraFiscal = null;

	public ImpressoraFiscal() {
		super();
	}
	/**
	 * Delegates with a fixed implementation class name. If an instance is already cached, that
	 * instance is returned whatever class it is.
	 */
	public static ImpressoraFiscal getImpressoraFiscal() {
		return ImpressoraFiscal.getImpressoraFiscal("com.quadelor.impressoraFiscal.ImpressoraFiscalBematech");
	}
	/**
	 * Returns the cached instance when there is one. Otherwise it tries to create and cache one,
	 * and it returns null instead of throwing on the three reflection failures caught below.
	 */
	public static ImpressoraFiscal getImpressoraFiscal(String nomeClasseImpressora) {
		// The name argument is ignored once the cache is set. For example, a first call with class
		// A followed by a call with class B still returns the A instance.
		if (impressoraFiscal != null) {
			return impressoraFiscal;
		} else {
			try {
				Class<?> classe = Class.forName(nomeClasseImpressora);
				// Needs an accessible no-argument constructor. Only the exceptions caught below
				// become null; anything else the constructor throws propagates to the caller.
				Object obj = classe.newInstance();
				// A class that loads but does not extend ImpressoraFiscal leaves the cache null
				// instead of causing a ClassCastException.
				if (obj instanceof ImpressoraFiscal) {
					impressoraFiscal = (ImpressoraFiscal) obj;					
				} else {
					impressoraFiscal = null;
				}
			} catch (ClassNotFoundException e) {
				impressoraFiscal = null;
			} catch (InstantiationException e) {
				impressoraFiscal = null;
			} catch (IllegalAccessException e) {
				impressoraFiscal = null;
			}			
		}
		
		// Callers must check for null, because null means no printer implementation could be
		// created.
		return impressoraFiscal;
	}	
	/**
	 * May return null; showProperties treats null as having no configuration to show.
	 */
	public abstract Properties getProperties();
	/**
	 * Returns false only when getProperties gives null. Otherwise it prints a header and one key =
	 * value line per entry, in the unspecified order of the Properties key set. It returns true
	 * even for an empty set.
	 */
	public boolean showProperties() {
		Properties properties = this.getProperties();
		if (properties != null) {
			System.out.println("**********************   Configura\u00e7\u00e3o da Impressora");
			for (Object chave : properties.keySet()) {
			    System.out.println (chave + " = " + properties.get(chave));
			}

			return true;
		} else {
			return false;					
		}
	}
	
	public abstract Boolean impressoraLigada();
	public abstract int getFlagsFiscais();
	public abstract int getFlagsFiscais3MFD();
	public abstract Date getDataMovimento();
	public abstract Date getDataHoraImpressora();
	public abstract String getMFAdicional();
	public abstract String getMarcaEcf();
	public abstract String getModeloEcf();
	public abstract String getTipoEcf();
	public abstract Date getDataHoraSWBasico();
	public abstract String getNumeroEcf();
	public abstract String getProprietarioEcf();
	public abstract String getNumeroSerie();
	public abstract Integer getCOO();
	public abstract Integer getCCF();
	public abstract Integer getGNF();
	public abstract Integer getGRG();
	public abstract Integer getCDC();
	public abstract String getInicioFimCOOsMFD();
	public abstract String getInicioFimGTsMFD();
	public abstract String getDadosUltimaReducaoMFD();
	public abstract Integer getUltimoItemVendido();
	public abstract Double getVendaBruta();
	public abstract Double getValorPagoUltimoCupom();
	public abstract Date getDataHoraReducaoZ();
	public abstract Date getDataHoraUltimoDocumentoMFD();
	public abstract Date getDataMovimentoUltimaReducaoMFD();
	public abstract String getDadosUltimaReducao();
	public abstract Map<String, Object> getDadosUltimaReducaoMFDToMap();
	public abstract Integer getMonitoramentoPapel();
	public abstract Double getSubTotal();
	public abstract String getVerificaFormasPagamento();
	public abstract String getVerificaTotalizadoresNaoFiscaisMFD();
	public abstract boolean getVerificaSensorPoucoPapelMFD();
	public abstract String getVersaoDll();
	public abstract String getVersaoFirmware();


	
	/**
	 * Chains down to the three-argument form as abreCupom("", "", ""), so the subclass receives
	 * blank customer document, name and address.
	 */
	public boolean abreCupom() {
		return this.abreCupom("");
	}	
	/**
	 * Keeps the given document number and passes empty strings for the name and address.
	 */
	public boolean abreCupom(String cnpj_cpf) {
		return this.abreCupom(cnpj_cpf, "", "");
	}	
	public abstract boolean abreCupom(String cnpjCpf, String nomeCliente, String endereco);
	public abstract boolean abreRecebimentoNaoFiscalMFD(String cnpj_cpf, String nome, String endereco);
	public abstract boolean abreComprovanteNaoFiscalVinculado(String forma, float valor, int coo);
	public abstract boolean acionaGuilhotinaMFD(int modo);
	public abstract boolean aberturaDoDia(float valor, String formaPagamento);
	public abstract boolean acrescimoDescontoItemMFD(int numeroItem, char acrDesc, char tipoAcrDesc, float valorAcrDesc);
	public abstract boolean acrescimoDescontoSubtotalMFD(char acrDesc, char tipoAcrDesc, float valorAcrDesc);
	public abstract boolean acrescimoItemNaoFiscalMFD(int numeroItem, char acrDesc, char tipoAcrDesc, float valorAcrDesc);
	public abstract boolean acrescimoDescontoSubtotalRecebimentoMFD(char acrDesc, char tipoAcrDesc, float valorAcrDesc);
	public abstract boolean abreRelatorioGerencial(String nomeRelatorio);
	public abstract boolean aumentaDescricaoItem(String descricao);
	public abstract boolean usaUnidadeMedida(String unidade);
	/**
	 * The first two vendeItem overloads differ only in how the tax rate is given, as a number or
	 * as text. Both also take a quantity type, a decimal-places count and a discount type
	 * character.
	 */
	public abstract boolean vendeItem(String codigo, String descricao, float aliquota, char tipoQuant, float quant, int casasDecimais, float valorUnit, char tipoAcrDesc, float valorDesc);
	public abstract boolean vendeItem(String codigo, String descricao, String strAliquota, char tipoQuant, float quant, int casasDecimais, float valorUnit, char tipoAcrDesc, float valorDesc);
	/**
	 * In this overload the unit price comes before the quantity. The String-rate overload below
	 * takes the quantity first, and since both are floats a swapped call still compiles.
	 */
	public abstract boolean vendeItem(String codigo, String descricao, float aliquota, float valorUnitario, float quant, float vlrAcrescimo, float vlrDesconto, String unidadeMedida);
	public abstract boolean vendeItem(String codigo, String descricao, String strAliquota, float quant, float valorUnitario, float vlrAcrescimo, float vlrDesconto, String unidadeMedida);
	public abstract boolean verificaReducaoZAutomatica(Integer tempoMaximoResposta);
	public abstract String verificaFormasPagamentoMFD();
	public abstract boolean iniciaFechamentoCupom(char acrDesc, char tipoAcrDesc ,float valorAcrDesc);
	public abstract boolean efetuaFormaPagamento(String forma, float valor);
	public abstract boolean efetuaRecebimentoNaoFiscalMFD(String nomeTotalizador, float valorRecebimento);
	public abstract boolean efetuaFormaPagamentoDescricaoForma(String forma, float valor, String descricao);
	public abstract boolean estornoFormasPagamento(String formaOrigem, String formaDestino, float valor);
	public abstract boolean estornoNaoFiscalVinculadoMFD(String cnpj_cpf, String nome, String endereco);
	public abstract boolean estornoNaoFiscalVinculadoPosteriorMFD(String formaPagamento, float valor, int cooCupom, int cooCDC, String cnpj_cpf, String nome, String endereco);
	public abstract boolean terminaFechamentoCupom(String mensagemPromocional);
	public abstract boolean terminaFechamentoCupomPreVenda(String md5, String numeroPreVenda, String mensagem);
	public abstract boolean totalizaCupomMFD();
	public abstract boolean totalizaRecebimentoMFD();
	public abstract boolean cancelaAcrescimoDescontoItemMFD(char tipo, int indice);
	public abstract boolean cancelaAcrescimoDescontoSubtotalMFD(char tipo);
	public abstract boolean cancelaAcrescimoDescontoSubtotalRecebimentoMFD(char tipo);
	public abstract boolean cancelaAcrescimoNaoFiscalMFD(int indice, String tipo);
	public abstract boolean cancelaCupom();
	public abstract boolean cancelaCupomMFD(String cnpj_cpf, String nome, String endereco);
	/**
	 * Delegates with item index 0. What 0 selects is defined by the subclass implementation of
	 * cancelaItem(int).
	 */
	public boolean cancelaItem() {
		return this.cancelaItem(0);
	}	
	public abstract boolean cancelaItem(int item);
	public abstract boolean cancelaItemNaoFiscalMFD(int indice);
	public abstract boolean cancelaRecebimentoNaoFiscalMFD(String cnpj_cpf, String nome, String endereco);
	public abstract boolean usaComprovanteNaoFiscalVinculado(String mensagem);
	public abstract boolean usaComprovanteNaoFiscalVinculadoTEF(String texto);
	public abstract boolean fechaComprovanteNaoFiscalVinculado();
	public abstract boolean fechaRecebimentoNaoFiscalMFD(String texto);
	public abstract String[] getTotalizadorNaoSujeitoIcms();
	public abstract boolean configuraTotalizadorNaoSujeitoIcms(String totalizador);
	public abstract boolean recebimentoNaoFiscal(int indiceTotalizador, float valorRecebimento, String formaPagamento);
	public abstract boolean subTotalizaCupomMFD();
	public abstract boolean subTotalizaRecebimentoMFD();

	/**
	 * Delegates with an empty payment form string, leaving the subclass to choose how a blank form
	 * is handled.
	 */
	public boolean suprimento(float valor) {
		return this.suprimento(valor, "");
	}	
	public abstract boolean suprimento(float valor, String formaPagamento);
	public abstract boolean sangria(float sangria);
	public abstract boolean leituraX();
	public abstract boolean hasLeituraX();
	public abstract boolean reducaoZ(Date data, Date hora);
	public abstract boolean getSintegra(Date dataInicial, Date dataFinal);
	public abstract boolean relatorioGerencial(String texto);
	public abstract boolean relatorioGerencialTEF (String texto);
	public abstract boolean iniciaModoTEF();
	public abstract boolean finalizaModoTEF();
	public abstract boolean leituraMemoriaFiscalSerialReducao(int reducaoInicial, int reducaoFinal);
	public abstract boolean leituraMemoriaFiscalData(Date dataInicial, Date dataFinal);
	public abstract boolean hasLeituraMemoriaFiscalData();
	public abstract boolean leituraMemoriaFiscalDataMFD(Date dataInicial, Date dataFinal, char tipo);
	public abstract boolean hasLeituraMemoriaFiscalDataMFD();
	public abstract boolean leituraMemoriaFiscalReducao(int reducaoInicial, int reducaoFinal);
	public abstract boolean hasLeituraMemoriaFiscalReducao();
	public abstract boolean leituraMemoriaFiscalReducaoMFD(int reducaoInicial, int reducaoFinal, char tipo);
	public abstract boolean hasLeituraMemoriaFiscalReducaoMFD();
	public abstract boolean leituraMemoriaFiscalSerialData(Date dataInicial, Date dataFinal);
	public abstract boolean hasLeituraMemoriaFiscalSerialData();
	public abstract boolean leituraMemoriaFiscalSerialDataPAFECF(Date dataInicial, Date dataFinal, char tipoLeitura, String chavePublica, String chavePrivada);
	public abstract boolean hasLeituraMemoriaFiscalSerialDataPAFECF();
	public abstract boolean leituraMemoriaFiscalSerialReducaoPAFECF(int reducaoInicial, int reducaoFinal, char tipoLeitura, String chavePublica, String chavePrivada);
	public abstract boolean hasLeituraMemoriaFiscalSerialReducaoPAFECF();
	public abstract boolean leituraMemoriaFiscalSerialDataMFD(Date dataInicial, Date dataFinal, char tipo);
	public abstract boolean hasLeituraMemoriaFiscalSerialDataMFD();
	public abstract boolean fechamentoDoDia();
	public abstract boolean programaAliquota(float valor, int tipo);
	public abstract boolean programaHorarioVerao();
	public abstract boolean getRegistrosTipo60();
	public abstract boolean getRelatorioTipo60Mestre();
	public abstract boolean isCupomAberto();
	public abstract boolean getRetornoImpressora();
	public abstract boolean aliquotaExiste(char tipo, float aliquota);
	public abstract String getIndiceAliquota(char tipoAliquota, float aliquota);
	public abstract char isTipoAliq(int indiceAliquota);
	public abstract boolean isReducaoZPendente();
	public abstract boolean isReducaoZPossivel();
	public abstract boolean isEcfBloqueado();
	public abstract String getStatusImpessora();
	public abstract String getMensagemRetorno();
	public abstract boolean selecionaBibliotecaGeraChaves(int numBiblioteca);
	public abstract String[] getChavePublicaPrivada();
	public abstract boolean hasEspelhoMFD(); 
	public abstract boolean espelhoMFD(String nomeArquivo, Date dataInicial, Date dataFinal, String proprietario, String chavePublica, String chavePrivada); 
	public abstract boolean espelhoMFD(String nomeArquivo, int cooInicial, int cooFinal, String proprietario, String chavePublica, String chavePrivada); 
	public abstract boolean relatorioGerencialDavEmitidos(Date dataInicial, Date dataFinal);
	public abstract boolean arquivoDavEmitidos(String nomeArquivo, Date dataInicial, Date dataFinal, String chavePublica, String chavePrivada); 
	public abstract boolean arquivoMFD(String nomeArquivo, Date dataInicial, Date dataFinal, String proprietario, int tipoGeracao, String chavePublica, String chavePrivada, int unicoArquivo); 
	public abstract boolean arquivoMFD(String nomeArquivo, int cooInicial, int cooFinal, String proprietario, int tipoGeracao, String chavePublica, String chavePrivada, int unicoArquivo); 
	public abstract boolean hasArquivoMFD();
	public abstract boolean configuraRelatorioGerencialIdentificacaoPafEcf();
	public abstract String[] relacionaRelatoriosGerenciais();
	public abstract boolean configuraRelatorioGerencial(String identificacaoRelatorioGerencial);
	public abstract boolean downloadMFD(String nomeArquivo);
	public abstract boolean downloadMFD(String nomeArquivo, Date dataInicial, Date dataFinal, String proprietario);
	public abstract boolean downloadMFD(String nomeArquivo, int cooInicial, int cooFinal, String proprietario);
	public abstract boolean formatoDadosMFD(String nomeArquivoOrigem, String nomeArquivoDestino, int cooInicial, int cooFinal, String proprietario);
	public abstract boolean formatoDadosMFD(String nomeArquivoOrigem, String nomeArquivoDestino, Date dataInicial, Date dataFinal, String proprietario);
	public abstract boolean relatorioGerencialIdentificacaoPafEcf(String numeroLaudo, String cnpj, String razaoSocial, String endereco, String telefone, String contato, String nomeComercial, String versao, String path, String md5, String demaisArquivos, String md5DemaisArquivos, String numeroSerie); 
	public abstract boolean usaRelatorioGerencial(String mensagem);
	public abstract boolean fechaRelatorioGerencial();
	public abstract String geraEADArquivo(String nomeArquivo, String chavePublica, String chavePrivada, boolean inclueEadArquivo);	
	public abstract int getModoOperacao();
	public abstract boolean isImpressoraEmIntervencaoTecnica();
	public abstract String getGrandeTotal();
	public abstract boolean validaArquivo(String nomeArquivo, String chavePublica, String chavePrivada);
	public abstract boolean geraRegistrosSpedMFD(String arquivoOrigem, String arquivoDestino, Date dataInicial, Date dataFinal, String perfil, String cfop, String strAliqPis, String strAliqCofins);
	public abstract boolean getRetornoImpressoraMFD();
	
	
	
 	/**
 	 * Inner class that is not static, so each instance needs an enclosing ImpressoraFiscal to be
 	 * created. Its fields are package-private and have no accessors.
 	 */
 	public class Aliquota {
		char tipo;
		float valor;
		int indice;
		@Override
		public String toString() {
			// For tipo 'T', valor 18.0 and indice 1 this yields "Aliquota[T, 18.0, 1]".
			return "Aliquota" + "[" + tipo + ", " + valor + ", " + indice + "]";
		}
	}
}

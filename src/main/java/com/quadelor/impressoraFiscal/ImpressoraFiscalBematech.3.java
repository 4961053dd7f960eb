package com.quadelor.impressoraFiscal;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Execucao;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

public class ImpressoraFiscalBematech extends ImpressoraFiscal {
	enum ErrorSt3 {
		;
		int id;
		String description;

		ErrorSt3(int id, String description){
			this.id = id;
			this.description = description;
		}

		public static ErrorSt3 getError(int id) {
			for (ErrorSt3 error: values()) {
				if (error.id == id) {
					return error;
				}
			}
			// The enum declares no constants, so values() is empty and every id falls through to
			// errNotFound.
			return errNotFound;
		}

		public static String getDescription(int id) {
			for (ErrorSt3 error: values()) {
				if (error.id == id) {
					return error.description;
				}
			}
			// Puts the unknown id at the end of the fallback description.
			return errNotFound.description + id;
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, and these static instances are shared by every printer
	 * object.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("ddMMyy");
	private static final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("ddMMyyHHmmss");
	Integer iRetorno;
	String mensagemRetorno;
	BemaString strArg0 = new BemaString();
	BemaString strArg1 = new BemaString();
	BemaString strArg2 = new BemaString();
	BemaInteger iArg0 = new BemaInteger();
	BemaInteger ack = new BemaInteger();
	BemaInteger st1 = new BemaInteger();
	BemaInteger st2 = new BemaInteger();
	BemaInteger st3 = new BemaInteger();
	Aliquota[] aliquotas;
	String[] totalizadorNaoFiscalMFD;
	Properties properties;

	/**
	 * Checks the driver files, makes the system ini match the local reference, and loads the
	 * native libraries. Each failure shows a message and ends the process with its own exit code
	 * from 1 to 4.
	 */
	public ImpressoraFiscalBematech(){
		boolean debug = false;
		String titulo = "Inicialização Impressora Fiscal";
		String systemPath = Execucao.getSystemPath();
		String iniPath = null;
		String iniFile = null;
		String[] files = null;
		String[] libraries = null;
		// Both branches use the same 32-bit file set, so only the suffix of the system path is
		// checked. Any other suffix ends the process with exit code 1.
		if (systemPath.endsWith("32")) {
			iniPath = systemPath;
			iniFile = "BemaFi32.ini";
			files = new String[]{"BemaFI32.dll", "BemaFI32.ini", "libeay32.dll", "sign_bema.dll"};
			libraries = new String[]{"libeay32","sign_bema","BemaFI32"};
		}
		else if (systemPath.endsWith("64")) {
			iniPath = systemPath;
			iniFile = "BemaFi32.ini";
			files = new String[]{"BemaFI32.dll", "BemaFI32.ini", "libeay32.dll", "sign_bema.dll"};
			libraries = new String[]{"libeay32","sign_bema","BemaFI32"};
		}
		else{
			String mensagem = "Não foi possível confirmar a versão do SO!";
			Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
			System.exit(1);
		}
		//Verifica se os arquivos necessários estão dentro do diretório
		String arquivosFaltam = "";
		int i = 0;
		for ( String strFile: files ) {
			File file = new File(iniPath + File.separator + strFile);
			if ( !file.exists() ) {
				if ( i > 0 ) arquivosFaltam += "\n";
				arquivosFaltam += strFile;
				i++;
			}
		}
		if ( !arquivosFaltam.isEmpty() ) {
			String mensagem = "Foi detectado que faltam os seguintes arquivos no dirtetório \"" + iniPath + "\": \n" + arquivosFaltam;
			Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
			System.exit(2);
		}

		String library = null;
		String iniText = Execucao.carregaArquivoTexto(iniPath + File.separator + iniFile);
		String iniLocal = Execucao.carregaArquivoTexto("BemaFI.ini");
		//Se o arquivo de configuração não é o mesmo também restaura o ini
		if ( iniLocal != null && !iniLocal.isEmpty() )
			if ( !Arrays.equals(iniText.toCharArray(), iniLocal.toCharArray() ) ){
				String mensagem = "O arquivo de configuração que está dentro de \"" + iniPath + File.separator + iniFile + "\" está diferente da configuração de referência \"BemaFI.ini\" no diretório executável";
				Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
				if ( !Execucao.salvaTexto2Arquivo(iniPath, iniFile, iniLocal) ){
					mensagem = "Não foi possível atualizar o arquivo de configuração para que fique igual a configuração de referência. "
							+ "\nCertifique-se que o usuário do SO possue permissões para escrever dentro dos diretórios do sistema Windows/System32 e/ou Windows/SysWow64.";
					Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
					System.exit(3);
				}
			}
		// The names are loaded in array order, and library keeps the last name tried so the error
		// message can name the one that failed.
		try {
			for (String libraryName: libraries) {
				library = libraryName;
				System.loadLibrary(library);
			}
		} catch (UnsatisfiedLinkError e) {
			String mensagem = "Ocorreu erro durante a tentativa de carregamento da biblioteca \"" +  library + "\".\n"
					+ "Certifique-se de que as dlls necessárias estão na pasta \"windows/sysWow64\" do sistema operacional.";
			Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
			e.printStackTrace();
			if ( debug ) System.out.println(iniText);
			properties = Execucao.carregaPropriedades(iniPath);
			TreeSet<Object> keys = new TreeSet<Object>(properties.keySet());
			for ( Object key : keys ){
				if ( debug ) System.out.println(key + "=" + properties.get(key));
			}
			Debug.showJavaLibraryPath();
			System.exit(4);
		}
		// Runs only after every library has loaded, because any failure above ends the process
		// first.
		Bematech.VerificaImpressoraLigada();
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public Boolean impressoraLigada() {
		clearErrors();
		iRetorno = Bematech.VerificaImpressoraLigada();
		// The driver returns 1 on success. Any other code is recorded through addMensagemRetorno.
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean abreComprovanteNaoFiscalVinculado(String formaPagamento, float valor, int numeroCupom) {
		clearErrors();
		if ( valor < 0 ) {
			addMensagemRetorno("Valor negativo inválido!");
			return false;
		}
		if ( numeroCupom < 0 ) {
			addMensagemRetorno("Número de cupom negativo inválido!");
			return false;
		}
		if ( formaPagamento == null || formaPagamento.isEmpty() ) {
			addMensagemRetorno("Forma de pagamento nula ou vazia!");
			return false;
		}
		// Longer payment method names are cut to 16 characters before the call.
		if ( formaPagamento.length() > 16 )
			formaPagamento = formaPagamento.substring(0, 16);
		String strValor = "";
		if ( valor > 0 ){
			// Pads to at least two integer digits, e.g. 5 gives "05.00". A zero value goes out as
			// an empty string instead.
			DecimalFormat decimalformat = new DecimalFormat("###########00.00");
			strValor = decimalformat.format(valor);
		}
		String strNumeroCupom = "";
		// Zero is sent as an empty string, the same way a zero value is sent.
		if ( numeroCupom > 0 ) strNumeroCupom = String.valueOf(numeroCupom);
		iRetorno = Bematech.AbreComprovanteNaoFiscalVinculado(formaPagamento, strValor, strNumeroCupom);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	//Abre uma operação de CUPOM Fiscal identificando (cpf_cnpj, nome, endereco) ou não identificando o cliente.
	@Override
	public boolean abreCupom(String cnpj_cpf, String nome, String endereco) {
		clearErrors();
		// Missing fields are sent as empty strings. The name is cut to 30 characters and the
		// address to 80, and accents are removed after cutting.
		if ( cnpj_cpf == null ) cnpj_cpf = "";
		if ( nome == null ) nome = "";
		else if ( nome.length() > 30 ) nome = nome.substring(0, 30);
		if ( endereco == null ) endereco = "";
		else if ( endereco.length() > 80 ) endereco = endereco.substring(0, 80);
		nome = Conversion.toUnaccent(nome);
		endereco = Conversion.toUnaccent(endereco);
		iRetorno = Bematech.AbreCupomMFD(cnpj_cpf, nome, endereco);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}
	@Override
	public boolean abreRelatorioGerencial(String nomeRelatorio) {
		clearErrors();
		int indice = indexOfRelatorioGerencial(nomeRelatorio);
		// The driver takes a 1-based report number, so the 0-based index is increased by one.
		// Unlike the other calls, a failure here records no return message.
		iRetorno = Bematech.AbreRelatorioGerencialMFD(String.valueOf(indice + 1));
		if ( iRetorno == 1 ) return true;
		return false;
	}
	@Override
	//Abre o recebimento não fiscal para MFD, conforme CPF, Nome e endereço.
	public boolean abreRecebimentoNaoFiscalMFD(String cnpj_cpf, String nome, String endereco) {
		clearErrors();
		if ( cnpj_cpf == null ) cnpj_cpf = "";
		if ( nome == null ) nome = "";
		else if ( nome.length() > 30 ) nome = nome.substring(0, 30);
		if ( endereco == null ) endereco = "";
		else if ( endereco.length() > 80 ) endereco = endereco.substring(0, 80);
		nome = Conversion.toUnaccent(nome);
		endereco = Conversion.toUnaccent(endereco);
		iRetorno = Bematech.AbreRecebimentoNaoFiscalMFD(cnpj_cpf, nome, endereco);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}
	@Override
	public boolean acionaGuilhotinaMFD(int tipoCorte) {
		clearErrors();
		iRetorno = Bematech.AcionaGuilhotinaMFD(tipoCorte);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean acrescimoDescontoItemMFD(int numeroItem, char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		clearErrors();
		// Item numbers must be from 1 to 999. The error text says "negative" but zero is also
		// rejected.
		if ( numeroItem <= 0 ) {
			addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if ( numeroItem > 999 ) {
			addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		String strNumItem = "" + numeroItem;
		String strAcrDesc = "" + acrDesc;
		String strTipoAcrDesc = "" + tipoAcrDesc;
		DecimalFormat onde = null;
		// '$' allows up to six integer digits. '%' pads to two, e.g. 5 gives "05.00".
		if ( tipoAcrDesc == '$' ) onde =  new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) onde =  new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strValorAcrDesc = onde.format(valorAcrDesc);
		iRetorno = Bematech.AcrescimoDescontoItemMFD(strNumItem, strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean acrescimoDescontoSubtotalMFD(char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		clearErrors();
		DecimalFormat onde = null;
		if ( tipoAcrDesc == '$' ) onde = new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) onde = new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strAcrDesc = "" + acrDesc;
		String strTipoAcrDesc = "" + tipoAcrDesc;
		String strValorAcrDesc = onde.format(valorAcrDesc);
		iRetorno = Bematech.AcrescimoDescontoSubtotalMFD(strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean acrescimoItemNaoFiscalMFD(int numeroItem, char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		clearErrors();
		if ( numeroItem <= 0 ) {
			addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if ( numeroItem > 999 ) {
			addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		String strAcrDesc = Conversion.toString(Character.valueOf(acrDesc));
		String strTipoAcreDesc = Conversion.toString(Character.valueOf(tipoAcrDesc));
		DecimalFormat onde = null;
		if ( tipoAcrDesc == '$' ) onde = new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) onde = new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strValorAcrDesc = onde.format(valorAcrDesc);
		String strNumItem = "" + numeroItem;
		iRetorno = Bematech.AcrescimoItemNaoFiscalMFD(strNumItem, strAcrDesc, strTipoAcreDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			// Both branches return false, so this test does not change the result.
			if ( Error.getError(iRetorno) == Error.aliqNaoProgramada ){
				return false;
			}
			return false;
		}
	}
	@Override
	public boolean acrescimoDescontoSubtotalRecebimentoMFD(char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		clearErrors();
		String strAcrDesc = "" + acrDesc;
		String strTipoAcreDesc = "" + tipoAcrDesc;
		DecimalFormat onde = null;
		if ( tipoAcrDesc == '$' ) onde = new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) onde =  new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strValorAcrDesc = onde.format(valorAcrDesc);
		iRetorno = Bematech.AcrescimoDescontoSubtotalRecebimentoMFD(strAcrDesc, strTipoAcreDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			if ( Error.getError(iRetorno) == Error.aliqNaoProgramada ){
				return false;
			}
			return false;
		}
	}

	@Override
	public boolean aumentaDescricaoItem(String descricao) {
		clearErrors();
		descricao = Conversion.toUnaccent(descricao);
		iRetorno = Bematech.AumentaDescricaoItem(descricao);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean efetuaFormaPagamento(String formaPagamento, float valorFormaPagamento) {
		clearErrors();
		if ( valorFormaPagamento < 0 ) {
			addMensagemRetorno("Valor da forma de pagamento menor que zero!");
			return false;
		}
		if ( formaPagamento == null ) {
			addMensagemRetorno("Forma de pagamento indefinida!");
			return false;
		}
		if ( formaPagamento.length() > 16 )
			formaPagamento = formaPagamento.substring(0, 16);
		DecimalFormat onde =  new DecimalFormat("###########0.00");
		String strValorFormaPagamento = onde.format(valorFormaPagamento);
		iRetorno = Bematech.EfetuaFormaPagamento(formaPagamento, strValorFormaPagamento);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean iniciaFechamentoCupom(char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		clearErrors();
		String strAcrDesc = "" + acrDesc;
		String strTipoAcrDesc = "" + tipoAcrDesc;
		// The adjustment type is passed through without checking it against '$' or '%'.
		DecimalFormat onde = new DecimalFormat("#########0.00");
		String strValorAcrDesc = onde.format(valorAcrDesc);
		iRetorno =  Bematech.IniciaFechamentoCupom(strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean usaUnidadeMedida(String unidadeMedida) {
		// A null unit throws here. This method does not call clearErrors, so earlier messages are
		// kept.
		if ( unidadeMedida.length() > 2 ) {
			addMensagemRetorno("Unidade de medida não prevista!");
			return false;
		}
		iRetorno = Bematech.UsaUnidadeMedida(unidadeMedida);
		if ( iRetorno == 1 ) return true;
		return false;
	}

	@Override
	public boolean vendeItem(String codigo, String descricao, float aliquota, char tipoQuant, float quant, int casasDecimais, float valorUnit, char tipoAcrDesc, float valorDesc) {
		clearErrors();
		if ( codigo == null ) {
			addMensagemRetorno("Código do produto não foi informado!");
			return false;
		}
		if ( descricao == null ) {
			addMensagemRetorno("Descrição do produto não foi informada!");
			return false;
		}
		// The code is cut to 13 characters and the description to 29, before accents are removed.
		if ( codigo.length() > 13 ) codigo = codigo.substring(0, 13);
		if ( descricao.length() > 29 ) descricao = descricao.substring(0, 29);
		DecimalFormat onde = new DecimalFormat("00.00");
		String strAliquota = onde.format(aliquota);
		// Deletes the decimal separator so the rate goes out as four digits with two implied
		// decimals, e.g. 18 gives "18.00" and then "1800". If the default locale uses a comma as
		// separator, nothing is deleted and the comma is sent.
		strAliquota = strAliquota.replace(".", "");
		String strTipoQuantidade = "" + tipoQuant;
		DecimalFormat onde2 = null;
		if ( tipoQuant == 'I' ) onde2 = new DecimalFormat("0000");
		else if ( tipoQuant == 'F' ) onde2 = new DecimalFormat("0000.000");
		else {
			addMensagemRetorno("Tipo de quantidade não prevista!");
			return false;
		}
		String strQuantidade = onde2.format(quant);
		// Removes the separator so an 'F' quantity goes out as seven digits with three implied
		// decimals, e.g. 1.5 gives "0001.500" and then "0001500". An 'I' pattern has no separator,
		// so this changes nothing there.
		strQuantidade = strQuantidade.replace(".", "");
		DecimalFormat onde3 = null;
		if ( casasDecimais == 2 ) onde3 = new DecimalFormat("#####0.00");
		else if ( casasDecimais == 3 ) onde3 = new DecimalFormat("####0.000");
		else {
			addMensagemRetorno("Número de casas decimais não prevista!");
			return false;
		}
		String strValUnit = onde3.format(valorUnit);
		// A zero char means no discount type was given, and "%" is sent by default.
		String strTipoDesconto = "%";
		if ( tipoAcrDesc != 0 ) strTipoDesconto = "" + tipoAcrDesc;
		DecimalFormat onde4 = null;
		if ( tipoAcrDesc != 0 ){
			if ( tipoAcrDesc == '$' ) onde4 = new DecimalFormat("#####0.00");
			else if ( tipoAcrDesc == '%' ) onde4 = new DecimalFormat("00.00");
			else {
				addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
				return false;
			}
		}
		String strDesconto = "0000";
		// When tipoAcrDesc is 0, onde4 is still null here, so a nonzero valorDesc reaches format
		// on a null reference. A zero discount always goes out as "0000" with type "%".
		if ( valorDesc != 0 ) strDesconto = onde4.format(valorDesc);
		descricao = Conversion.toUnaccent(descricao);
		iRetorno = Bematech.VendeItem(codigo, descricao, strAliquota, strTipoQuantidade, strQuantidade, casasDecimais, strValUnit, strTipoDesconto, strDesconto);
		if ( iRetorno == 1 ) return true;
		else{
			// On a rate the printer does not have programmed, the messages also list the rates it
			// does have. Every other error only records its code.
			addMensagemRetorno(iRetorno);
			if ( Error.getError(iRetorno) == Error.aliqNaoProgramada ){
				addMensagemRetorno("Não existe a aliquota: "+aliquota);
				addMensagemRetorno("As aliquotas programadas são: ");
				Aliquota[] aliquotas = getAliquotas();
				addMensagemRetorno(Conversion.toLista(aliquotas));
				return false;
			}
			return false;
		}
	}

}

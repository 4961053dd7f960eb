package com.quadelor.impressoraFiscal;
import bemajava.BemaString;
import bemajava.Bematech;

import com.quadelor.Conversion;
import java.text.DecimalFormat;

public class ImpressoraFiscalBematech extends ImpressoraFiscal {

	Integer iRetorno;
	BemaString strArg0 = new BemaString();

	ImpressoraFiscal.Aliquota[] aliquotas;





	/**
	 * vendeItem
	 * 
	 * Envia parâmetros para a impressora e efetua a VENDA.
	 * 
	 * NÃO esquecer que esse método só pode ser utilizado depois do cupom ser aberto.
	 * Caso a aliquota informada não esteja programada, as aliquotas programadas
	 * são adicionadas às mensagens de retorno.
	 *
	 * @param codigo: O código do produto. (até 13 caracteres)
	 * @param descricao: A descrição do produto. (até 29 caracteres)
	 * @param strAliquota
	 *   É possivel informar o índice, a letra ou o caractere ($).
	 * @param tipoQuant: Tipo da quantidade vendida. (I=Inteiro, F=Fracionário).
	 * @param quant
	 *   Quantidade vendida do produto. (formato 0000 para tipoQuant = "I"; e 0000.000 para
	 *   tipoQuant = "F");
	 * @param casasDecimais
	 *   Número de casas de decimais. Para essa função valores aceitos para o unitário são: 2 ou 3 casas.
	 * @param valorUnit
	 *   Valor unitário do produto, em reais.
	 * @param tipoAcrDesc
	 *   Tipo de acréscimo/desconto, definido através do caractere:
	 *   	. Caractere $: Acrescimo ou desconto em valor . 
	 * 		. Caractere %: Acrescimo ou desconto em percentual. 
	 * 		. Caractere nulo: Nenhum acréscimo ou desconto.
	 * @param valorDesc
	 * Valor ou percentual de acréscimo/desconto sobre o ítem vendido. (desconsiderado caso
	 *  tipoAcrDesc seja nulo).
	 * 
	 * @return true se o método não retornou nenhum erro, false se ocorreu algum.
	 */
	@Override
	public boolean vendeItem(String codigo, String descricao,
			String strAliquota, char tipoQuant, float quant, int casasDecimais,
			float valorUnit, char tipoAcrDesc, float valorDesc){

		//TODO validação se o cupom está aberto, e validação sobre o parâmetro quantidade

		//Limpa as mensagens de retorno
		this.clearErrors();

		if (codigo==null){
			addMensagemRetorno("Código do produto não foi informado!");
			return false;
		}
		if (descricao==null){
			addMensagemRetorno("Descrição do produto não foi informada!");
			return false;
		}
		if (strAliquota==null || strAliquota.isEmpty()){
			addMensagemRetorno("Aliquota não foi informada!");
			return false;
		}

		if (codigo.length()>13){
			codigo = codigo.substring(0, 13);
		}
		if (descricao.length()>29){
			descricao = descricao.substring(0, 29);
		}

		String strTipoQuantidade = (new StringBuilder()).append(tipoQuant).toString();
		DecimalFormat decimalformat = null;

		if (tipoQuant=='I'){
			decimalformat = new DecimalFormat("0000");
		}
		else if (tipoQuant=='F') {
			decimalformat = new DecimalFormat("0000.000");
		}
		else{
			addMensagemRetorno("Tipo de quantidade não prevista!");
			return false;
		}
		// Quantity is sent without a decimal point. With 'I', 12 becomes "0012". With 'F', 1.5
		// becomes "0001.500" and is sent as "0001500", so the printer reads the last three digits
		// as fractional. The dot assumes the default locale uses '.' as the decimal separator.
		// Under a comma locale the replace removes nothing.
		String strQuantidade = decimalformat.format(quant);
		strQuantidade = strQuantidade.replace(".", "");

		// The unit price keeps its decimal separator, unlike quantity. For example, 2 places gives
		// 3.5 -> "3.50" and 3 places gives 3.5 -> "3.500". Any value other than 2 or 3 is rejected
		// before the printer is called.
		if (casasDecimais==2){
			decimalformat = new DecimalFormat("#####0.00");
		}
		else if (casasDecimais==3) {
			decimalformat = new DecimalFormat("####0.000");
		}
		else{
			addMensagemRetorno("Número de casas decimais não prevista!");
			return false;
		}
		String strValUnit = decimalformat.format(valorUnit);

		// The discount type defaults to "%" even when tipoAcrDesc is '\0'. In that case the
		// discount value stays at the "0000" placeholder.
		String strTipoDesconto = "%";
		if (tipoAcrDesc != '\0')
			strTipoDesconto = (new StringBuilder()).append(tipoAcrDesc).toString();


		if (tipoAcrDesc != '\0'){
			if(tipoAcrDesc=='$'){
				decimalformat = new DecimalFormat("#####0.00");
			}
			else if(tipoAcrDesc=='%'){
				// Percent discounts use the "00.00" pattern, which pads to at least two integer
				// digits. For example, 5 becomes "05.00".
				decimalformat = new DecimalFormat("00.00");
			}
			else{
				this.addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
				return false;
			}
		}		
		//Sem tipo de acréscimo/desconto o valor é desconsiderado
		String strDesconto = "0000";
		// decimalformat is reassigned only when tipoAcrDesc is non-zero. The tipoAcrDesc check
		// here keeps the unit-price format from being used for the discount. A zero valorDesc also
		// keeps the "0000" placeholder.
		if(valorDesc!=0 && tipoAcrDesc != '\0'){
			strDesconto = decimalformat.format(valorDesc);
		}

		descricao = Conversion.toUnaccent(descricao);

		//Só então fazemos a verdadeira venda
		iRetorno = bemajava.Bematech.VendeItem(codigo, descricao, strAliquota, strTipoQuantidade, strQuantidade, casasDecimais, strValUnit, strTipoDesconto, strDesconto);
		if (iRetorno==1){
			//vendeu, tudo ok;
			return true;
		}

		//Aqui sim trabalhamos com erro mesmo. 
		this.addMensagemRetorno(iRetorno);
		// Only the "aliquota not programmed" error adds the programmed rates to the messages. This
		// costs an extra printer query through getAliquotas after the sale has already failed.
		if (Error.getError(iRetorno)==Error.aliqNaoProgramada){
			this.addMensagemRetorno("Não existe a aliquota: "+strAliquota);
			this.addMensagemRetorno("As aliquotas programadas são: ");
			Aliquota[] aliquotas = this.getAliquotas();
			this.addMensagemRetorno(Conversion.toLista(aliquotas));
		}
		return false;
	}


	@Override
	public boolean vendeItem(String codigo, String descricao,
			float aliquota, float valorUnitario, float quant,
			float vlrAcrescimo, float vlrDesconto,
			String unidadeMedida) {
		// Limpa os resultados anteriores
		this.clearErrors();

		if (codigo == null) {
			addMensagemRetorno("Código do produto não foi informado!");
			return false;
		}
		if (descricao == null) {
			addMensagemRetorno("Descrição do produto não foi informada!");
			return false;
		}

		if (codigo.length() > 13) {
			codigo = codigo.substring(0, 13);
		}
		if (descricao.length() > 29) {
			descricao = descricao.substring(0, 29);
		}

		// The rate is sent as four digits with no separator. For example, 18.0 gives "18.00",
		// which is sent as "1800". A rate of 100 or more produces five or more digits.
		DecimalFormat decimalformat = new DecimalFormat("00.00");
		String strAliquota = decimalformat.format(aliquota);
		strAliquota = strAliquota.replace(".", "");

		decimalformat = new DecimalFormat("####0.000");
		String strValUnit = decimalformat.format(valorUnitario);

		decimalformat = new DecimalFormat("0000.000");
		String strQuantidade = decimalformat.format(quant);
		strQuantidade = strQuantidade.replace(".", "");

		// Surcharge and discount both use "00.00" and keep the separator, unlike the rate and the
		// quantity.
		decimalformat = new DecimalFormat("00.00");
		String strAcrescimo = decimalformat.format(vlrAcrescimo);

		String strDesconto = decimalformat.format(vlrDesconto);

		// unidadeMedida has no null check, so a null unit causes a NullPointerException here. This
		// check runs after all the formatting, so the formatting work is wasted when the unit is
		// too long.
		if (unidadeMedida.length() > 2) {
			addMensagemRetorno("Unidade de medida não prevista!");
			return false;
		} // do if

		// Só então fazemos a verdadeira venda
		iRetorno = bemajava.Bematech.VendeItemDepartamento(codigo, descricao,
				strAliquota, strValUnit, strQuantidade, strAcrescimo,
				strDesconto, "01", unidadeMedida);
		// Unlike the first overload, a failure here returns false without recording iRetorno in
		// the messages, so the caller sees no reason for the failure.
		if (iRetorno == 1) {
			// vendeu, tudo ok;
			return true;
		} // do if

		return false;
	} // do VendeItem

	//TODO definir nome de método coerente
	@Override
	public boolean vendeItem(String codigo, String descricao,
			String strAliquota, float quant, 
			float valorUnitario, float vlrAcrescimo, 
			float vlrDesconto, String unidadeMedida) {
		//Limpa os resultados anteriores
		this.clearErrors();

		if (codigo==null){
			this.addMensagemRetorno("Código do produto não foi informado!");
			return false;
		}
		if (descricao==null){
			this.addMensagemRetorno("Descrição do produto não foi informada!");
			return false;
		}
		if (codigo.length()>13){
			codigo = codigo.substring(0, 13);
		}
		if (descricao.length()>29){
			descricao = descricao.substring(0, 29);
		}

		// This overload truncates codigo and descricao before validating the rate. An empty rate
		// therefore still leaves the error message as the only output.
		if (strAliquota == null || strAliquota.isEmpty()) {
			this.addMensagemRetorno("Aliquota não foi informada!");
			return false;
		} // do if

		DecimalFormat decimalformat;


		decimalformat = new DecimalFormat("####0.000");
		String strValUnit = decimalformat.format(valorUnitario);

		decimalformat = new DecimalFormat("0000.000");
		String strQuantidade = decimalformat.format(quant);
		strQuantidade = strQuantidade.replace(".", "");

		decimalformat = new DecimalFormat("00.00");
		String strAcrescimo = decimalformat.format(vlrAcrescimo);

		String strDesconto = decimalformat.format(vlrDesconto);

		// There is no null check, so a null unidadeMedida throws. A unit longer than 2 characters
		// is rejected.
		if (unidadeMedida.length()>2){
			this.addMensagemRetorno("Unidade de medida não prevista!");
			return false;
		}//do if

		//Só então fazemos a verdadeira venda
		iRetorno = Bematech.VendeItemDepartamento(codigo, descricao, strAliquota, strValUnit, strQuantidade, strAcrescimo, strDesconto, "01", unidadeMedida);
		if (iRetorno==1){
			//vendeu, tudo ok;
			return true;
		}//do if


		// The printer code is not added to the messages on failure.
		return false;
	}






	/**
	 * verificaReducaoZAutomatica
	 * 
	 * @param flag: Parâmetro que não é usado.
	 * 
	 * @return true se o primeiro bit das flags fiscais 3 estiver ligado, false caso contrário.
	 * 
	 *   Precondições: Metodo utilizado em impressora onde possa ser realizado cupom Fiscal.
	 */
	@Override
	public boolean verificaReducaoZAutomatica(Integer flag){
		// Only bit 0 of the fiscal-flags-3 value is tested. The flag parameter is ignored.
		int valor = getFlagsFiscais3MFD();

		if ((valor & 1)==1){
			return true;
		}
		return false;
	}


	/**
	 * Obtém os meios de pagamento programados.
	 * 
	 * @return o texto com as formas de pagamento retornado pela impressora,
	 * ou null caso ocorra algum erro.
	 * 
	 */
	@Override
	public String verificaFormasPagamentoMFD(){

		// The result comes back through the shared strArg0 buffer. A later call that fills it,
		// such as getDadosUltimaReducao, overwrites the buffer, so callers should not hold on to
		// its contents across calls.
		iRetorno = bemajava.Bematech.VerificaFormasPagamento(strArg0);

		if (iRetorno!=1){
			addMensagemRetorno(iRetorno);
			return null;
		}

		// The buffer is returned as filled by the library. This method does not trim it.
		return strArg0.buffer;


	}


	/**
	 * terminaFechamentoCupom
	 * 
	 * @param mensagem: a mensagem promocional que irá compor a parte final do cupom.
	 * 
	 * @return true se o método foi executado corretamente, false se ocorreu algum erro
	 * apos executar.
	 * 
	 * Finaliza o cupom fiscal. 
	 * Também imprime o texto de encerramento.
	 */
	@Override
	public boolean terminaFechamentoCupom(String mensagem){
		clearErrors();

		// The closing message loses its accents before printing. No length limit is applied here.
		mensagem = Conversion.toUnaccent(mensagem);
		iRetorno = Bematech.TerminaFechamentoCupom(mensagem);
		if (iRetorno==1){
			return true;
		}

		addMensagemRetorno(iRetorno);
		return false;
	}


	@Override
	public boolean terminaFechamentoCupomPreVenda(String md5,
			String numeroPreVenda, String mensagem) {
		//Limpa as mensagens de erro da classe
		this.clearErrors();

		mensagem = Conversion.toUnaccent(mensagem);
		iRetorno = Bematech.TerminaFechamentoCupomPreVenda(md5, numeroPreVenda, mensagem);
		if (iRetorno==1){
			//tudo ok, terminou de realizar a venda
			return true;
		}

		addMensagemRetorno(iRetorno);
		return false;

	}




	/**
	 * totalizaCupomMFD
	 * 
	 * @see ImpressoraFiscal#totalizaCupomMFD()
	 * 
	 * Totaliza o cupom fiscal e imprime o valor obtido.
	 * Método para impressoras de linhas 3MFD e 6RFD
	 * Obs.: O método DEVE ser chamado APENAS durante a impressão de um cupom fiscal,
	 * consequentemente após a chamada dos métodos de venda/cancelamento do cupom.
	 * 
	 * 
	 * @return se ocorreu algum problema caso false, foi executado com sucesso caso true;
	 * 
	 */
	@Override
	public boolean totalizaCupomMFD(){
		//clears errors
		this.clearErrors();

		iRetorno = Bematech.TotalizaCupomMFD();
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * totalizaRecebimentoMFD
	 * 
	 * Totaliza o recebimento não fiscal, imprimindo o valor total obtido.
	 *
	 * Metodo para impressoras de linhas 3MFD e 6RFD
	 * 
	 * @return Se ocorreu tudo certo ao executar o metodo.
	 * 
	 */
	@Override
	public boolean totalizaRecebimentoMFD(){
		//clears errors
		this.clearErrors();

		iRetorno = Bematech.TotalizaRecebimentoMFD();
		if(iRetorno==1){
			//tudo ok
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/**
	 *@see ImpressoraFiscal#cancelaAcrescimoDescontoItemMFD 
	 * 
	 *Cancela acréscimo ou desconto de um item vendido do CF.
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 *@param char acrDesc: Tipo de acréscimo/desconto, definido através do caractere:
	 *Caractere $: Acréscimo em valor;
	 *Caractere %: Acréscimo em percentual. 
	 *
	 *@param int numeroItem: Número sequencial do item para o qual será cancelado o acréscimo 
	 *ou desconto [1-999].
	 *
	 */
	@Override
	public boolean cancelaAcrescimoDescontoItemMFD(char acrDesc, int numeroItem){
		clearErrors();

		// The character is sent as a one-character string, and it is passed through without
		// checking that it is '$' or '%'.
		String strAcrDesc = (new StringBuilder()).append(acrDesc).toString();

		String strNumItem;
		// Zero and negative item numbers are both rejected with the "negativo" message. The
		// accepted range is 1 to 999.
		if (numeroItem<=0){
			this.addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if (numeroItem>999){
			this.addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		strNumItem = (new StringBuilder()).append(numeroItem).toString();

		iRetorno = Bematech.CancelaAcrescimoDescontoItemMFD(strAcrDesc, strNumItem);
		if (iRetorno==1){
			//Tudo ok
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/*
	 *Cancela acréscimo ou desconto para o subtotal em um CF aberto.
	 *Método para impressoras de linhas 3MFD e 6RFD
	 */
	@Override
	public boolean cancelaAcrescimoDescontoSubtotalMFD(char acrDesc){
		clearErrors();

		String strAcrDesc = (new StringBuilder()).append(acrDesc).toString();

		iRetorno = Bematech.CancelaAcrescimoDescontoSubtotalMFD(strAcrDesc);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * cancelaAcrescimoDescontoSubtotalRecebimentoMFD
	 * Cancela acréscimo ou desconto para o subtotal de um recebimento não fiscal aberto.
	 * Método para impressoras de linhas 3MFD e 6RFD
	 * 
	 */
	@Override
	public boolean cancelaAcrescimoDescontoSubtotalRecebimentoMFD(char acrDesc){
		clearErrors();

		String strAcrDesc = (new StringBuilder()).append(acrDesc).toString();

		iRetorno = Bematech.CancelaAcrescimoDescontoSubtotalRecebimentoMFD(strAcrDesc);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}





	/**
	 * cancelaAcrescimoNaoFiscalMFD
	 *Cancela acréscimo ou desconto de um item de um CDC ou CNF.
	 *Método para impressoras de linhas 3MFD e 6RFD
	 * 
	 * @param int numeroItem: Numero sequencial do item para o qual será cancelado o acréscimo 
	 * ou desconto
	 * 
	 *	Numeros de Itens: 	1 até 999
	 *
	 * @param String acrDesc:Tipo de acréscimo/desconto, definido através do caractere:
	 *Caractere “$”: Acréscimo em valor;
	 *Caractere “%”: Acréscimo em percentual.
	 */
	@Override
	public boolean cancelaAcrescimoNaoFiscalMFD(int numeroItem, String acrDesc) {
		clearErrors();

		String strNumItem;
		if (numeroItem<=0){
			this.addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if (numeroItem>999){
			this.addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		strNumItem = (new StringBuilder()).append(numeroItem).toString();

		// acrDesc is already a String here, so this only copies it. A null value becomes the text
		// "null".
		String strAcrDesc = (new StringBuilder()).append(acrDesc).toString();

		iRetorno = Bematech.CancelaAcrescimoNaoFiscalMFD(strNumItem, strAcrDesc);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/*
	 * cancelaCupom
	 *Cancela o CF que está sendo impresso.
	 *Método para impressoras de linhas 3MFD e 6RFD
	 */
	@Override
	public boolean cancelaCupom(){
		clearErrors();
		iRetorno = Bematech.CancelaCupom();
		if (iRetorno==1){
			return true;
		}

		addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * cancelaCupomMFD
	 * 
	 * Cancela o CF que está sendo impresso com os parâmetros opcionais para o CPF / CNPJ do consumidor, 
	 * nome do consumidor (até 30 caracteres) e endereço do consumidor (até 80 caracteres).
	 * 
	 * 
	 * Método para impressoras de linhas 3MFD e 6RFD
	 */
	@Override
	public boolean cancelaCupomMFD(String cnpj_cpf, String nome, String endereco){
		clearErrors();

		// A null CPF/CNPJ is sent as an empty string because the printer call takes no nulls from
		// this method.
		if (cnpj_cpf==null)
			cnpj_cpf = "";

		if (nome==null)
			nome="";
		// The name is limited to 30 characters and the address to 80 characters.
		if (nome.length()>30)
			nome = nome.substring(0, 30);

		if (endereco==null)
			endereco="";
		else if (endereco.length()>80)
			endereco = endereco.substring(0, 80);

		// The name and address are not stripped of accents here, unlike the estorno methods.
		iRetorno = Bematech.CancelaCupomMFD(cnpj_cpf, nome, endereco);
		if (iRetorno==1){
			return true;
		}

		addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * cancelaItem
	 * 
	 * O método realiza o cancelamento de um item vendido 
	 * Método para impressoras de linhas 3MFD e 6RFD
	 * 
	 * @param int numeroItem: Número sequencial do item que será cancelado.
	 * Numeros de Itens: 1 até 999.
	 * 
	 * @return true se tudo terminou com sucesso, false caso ocorre algum erro na operação.
	 * 
	 */
	@Override
	public boolean cancelaItem(int numeroItem){
		clearErrors();

		String strNumItem;

		if (numeroItem<=0){
			this.addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if (numeroItem>999){
			this.addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		strNumItem = (new StringBuilder()).append(numeroItem).toString();

		//Se for 0, tem que chamar o método CancelaItemAnterior
		if (numeroItem==0){
			iRetorno = Bematech.CancelaItemAnterior();
		}
		else{
			//é outro número, é no generico
			iRetorno = Bematech.CancelaItemGenerico(strNumItem);
		}

		if (iRetorno==1){
			//tudo ok
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/**
	 *cancelaItemNaoFiscalMFD:
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 *Parâmetros:
	 *@param int numeroItem: Número sequencial do item não fiscal que será cancelado
	 *numeros de itens: 1 até 999
	 */
	@Override
	public boolean cancelaItemNaoFiscalMFD(int numeroItem){
		clearErrors();

		String strNumItem;
		if (numeroItem<=0){
			this.addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if (numeroItem>999){
			this.addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		strNumItem = (new StringBuilder()).append(numeroItem).toString();

		iRetorno = Bematech.CancelaItemNaoFiscalMFD(strNumItem);
		if (iRetorno==1){
			//tudo ok
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * cancelaRecebimentoNaoFiscalMFD
	 * 
	 * Cancela o CNF que está sendo impresso com os parâmetros opcionais para o CNPJ / CPF do recebedor, 
	 * nome do recebedor e o endereço do recebedor.
	 * 
	 * @param String cnpj_cpf: Número do CPF/CNPJ.
	 * @param String nome: Nome do recebedor.
	 * @param String endereco: Endereço do recebedor.
	 * 
	 * @return true se o comando foi executado com sucesso, caso contrário, false é retornado.
	 * 
	 */
	@Override
	public boolean cancelaRecebimentoNaoFiscalMFD(String cnpj_cpf, String nome, String endereco){
		clearErrors();

		// There is no null or length check before the accent removal and the printer call. This
		// method relies on the caller to supply valid values.
		nome = Conversion.toUnaccent(nome);
		endereco = Conversion.toUnaccent(endereco);

		iRetorno = Bematech.CancelaRecebimentoNaoFiscalMFD(cnpj_cpf, nome, endereco);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 *Registra no CF uma forma de pagamento com a descrição da forma passada como parametro do metodo
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 * @param formaPagamento: Descrição da forma de pagamento (máximo de 16 caracteres).
	 * @param valorFormaPagamento: Valor pago na forma de pagamento, em reais, com duas casas decimais.
	 * @param descricaoFormaPagto: Texto descritivo da forma de pagamento.
	 * 
	 */
	@Override
	public boolean efetuaFormaPagamentoDescricaoForma(String formaPagamento,
			float valorFormaPagamento,
			String descricaoFormaPagto) {
		clearErrors();

		if(formaPagamento==null || formaPagamento.isEmpty()){
			this.addMensagemRetorno("Forma pagamento nula ou vazia!");
			return false;
		}

		// The payment name is truncated to 16 characters after the null and empty check. An empty
		// name is rejected rather than sent.
		if (formaPagamento.length()>16){
			formaPagamento=formaPagamento.substring(0, 16);
		}

		// The value is formatted with at least one integer digit and exactly two decimals, and the
		// printer receives the separator. For example, 7 becomes "7.00".
		DecimalFormat decimalformat = new DecimalFormat("###########0.00");
		String strValorFormaPagamento = decimalformat.format(valorFormaPagamento);

		descricaoFormaPagto = Conversion.toUnaccent(descricaoFormaPagto);
		iRetorno = bemajava.Bematech.EfetuaFormaPagamentoDescricaoForma(formaPagamento, strValorFormaPagamento, descricaoFormaPagto);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * efetuaRecebimentoNaoFiscalMFD : 
	 *Registra um recebimento não fiscal no totalizador informado, com o valor passado como parametro do metodo
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 * @param nomeTotalizador: Nome do totalizador não sujeito a ICMS. 
	 *O indice do totalizador é obtido varrendo os totalizadores não sujeitos a ICMS.
	 * 
	 * @param valorRecebimento: Valor do recebimento não fiscal, em reais, com duas casas decimais.
	 */
	@Override
	public boolean efetuaRecebimentoNaoFiscalMFD(String nomeTotalizador, float valorRecebimento){
		clearErrors();

		//Ok, vamos varrer todos os totalizadores não sujeitos a ICMS e pegar o indice dele
		Integer indiceTotalizador = this.indexOfTotalizadorNaoSujeitoIcms(nomeTotalizador);
		//Agora devemos obter o indice do totalizador, com mais dois
		indiceTotalizador = indiceTotalizador+2;

		// indexOfTotalizadorNaoSujeitoIcms must return a value below -1 for a missing name for
		// this check to fire. Any result of -1 or more gives an index of 1 or more. For example, a
		// found position 0 is sent as "02".
		if (indiceTotalizador<=0){
			this.addMensagemRetorno("Totalizador \n"+nomeTotalizador+"\n não encontrado!");
			return false;
		}

		DecimalFormat decimalformat = new DecimalFormat("00");
		String strIndiceTotalizador = decimalformat.format(indiceTotalizador);

		decimalformat = new DecimalFormat("###########0.00");
		String strValorRecebimento = decimalformat.format(valorRecebimento);

		iRetorno = Bematech.EfetuaRecebimentoNaoFiscalMFD(strIndiceTotalizador, strValorRecebimento);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}



	/**
	 * estornoFormasPagamento : 
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 *Parâmetros:
	 *
	 *@param formaOrigem: Forma de pagamento original (máximo de 16 caracteres).
	 *@param formaDestino: Forma de pagamento substituta (máximo de 16 caracteres).
	 *@param valorEstorno: Valor estornado, em reais.
	 */
	@Override
	public boolean estornoFormasPagamento(String formaOrigem, String formaDestino, float valorEstorno){
		clearErrors();

		if (formaOrigem==null || formaOrigem.isEmpty()){
			this.addMensagemRetorno("Forma de pagamento original está nula ou vazia!");
			return false;
		}
		if (formaDestino==null || formaDestino.isEmpty()){
			this.addMensagemRetorno("Forma de pagamento substituta está nula ou vazia!");
			return false;
		}

		if (formaOrigem.length()>16){
			formaOrigem = formaOrigem.substring(0, 16);
		}
		if (formaDestino.length()>16){
			formaDestino = formaDestino.substring(0, 16);
		}

		DecimalFormat decimalformat = new DecimalFormat("###########0.00");
		// The reversal value uses the same two-decimal format as the payment methods.
		String strValorEstorno = decimalformat.format(valorEstorno);


		iRetorno = Bematech.EstornoFormasPagamento(formaOrigem, formaDestino, strValorEstorno);

		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/**
	 * estornoNaoFiscalVinculadoMFD : 
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 *@param cnpj_cpf: CPF ou CNPJ do recebedor.
	 *@param nome: Nome do recebedor vinculado ao documento (até 30 caracteres).
	 *@param endereco: Endereço do recebedor vinculado ao documento (até 80 caracteres).
	 * 
	 */
	@Override
	public boolean estornoNaoFiscalVinculadoMFD(String cnpj_cpf, String nome,
			String endereco) {
		//Clears errors
		this.clearErrors();

		if (cnpj_cpf==null)
			cnpj_cpf="";
		if (nome==null)
			nome="";
		else if(nome.length()>30)
			nome = nome.substring(0, 30);
		if (endereco==null)
			endereco="";
		else if(endereco.length()>80)
			endereco = endereco.substring(0, 80);

		// Accents are removed after truncation, so the printed length limit applies to the
		// original text.
		nome = Conversion.toUnaccent(nome);
		endereco = Conversion.toUnaccent(endereco);

		iRetorno = Bematech.EstornoNaoFiscalVinculadoMFD(cnpj_cpf, nome, endereco);
		if (iRetorno==1){
			return true;
		}

		this.addMensagemRetorno(iRetorno);
		return false;
	}





	/**
	 * estornoNaoFiscalVinculadoPosteriorMFD : 
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *
	 *@param formaPagamento: Descrição da forma de pagamento (máximo de 16 caracteres).
	 *@param valor: Valor estornado, em reais, com duas casas decimais.
	 *@param cooCupom: Número do Contador de Ordem de Operação (COO) do cupom.
	 *@param cooCDC: Número do COO do comprovante de crédito ou débito (CDC).
	 *@param cnpj_cpf: CPF ou CNPJ do recebedor.
	 *@param nome: Nome do recebedor (até 30 caracteres).
	 *@param endereco: Endereço do recebedor (até 80 caracteres).
	 * 
	 */
	@Override
	public boolean estornoNaoFiscalVinculadoPosteriorMFD(String formaPagamento,
			float valor, int cooCupom, int cooCDC, String cnpj_cpf,
			String nome, String endereco) {
		clearErrors();

		if (formaPagamento==null || formaPagamento.isEmpty()){
			this.addMensagemRetorno("Forma pagamento está nula ou vazia!");
			return false;
		}

		if (formaPagamento.length()>16){
			formaPagamento = formaPagamento.substring(0, 16);
		}

		DecimalFormat decimalformat = new DecimalFormat("###########0.00");
		String strValorEstorno = decimalformat.format(valor);

		//cupom
		if (cooCupom<0){
			this.addMensagemRetorno("Numero de COO \""+cooCupom+"\" inválido!");
			return false;
		}

		//cdc
		if (cooCDC<0){
			this.addMensagemRetorno("Numero de CDC \""+cooCDC+"\" inválido!");
			return false;
		}

		String strCooCupom = String.valueOf(cooCupom);
		String strCooCDC = String.valueOf(cooCDC);

		if (cnpj_cpf==null)
			cnpj_cpf="";
		if (nome==null)
			nome="";
		else if(nome.length()>30)
			nome = nome.substring(0, 30);
		if (endereco==null)
			endereco="";
		else if(endereco.length()>80)
			endereco = endereco.substring(0, 80);

		nome = Conversion.toUnaccent(nome);
		endereco = Conversion.toUnaccent(endereco);

		iRetorno = Bematech.EstornoNaoFiscalVinculadoPosteriorMFD(formaPagamento, strValorEstorno, strCooCupom, strCooCDC, cnpj_cpf, nome, endereco);
		if (iRetorno==1){
			return true;
		}
		
		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/**
	 * fechaComprovanteNaoFiscalVinculado :
	 *Método para impressoras de linhas 3MFD e 6RFD
	 *Fecha o comprovante não fiscal vinculado que está sendo impresso.
	 */
	@Override
	public boolean fechaComprovanteNaoFiscalVinculado() {
		clearErrors();
		
		iRetorno = Bematech.FechaComprovanteNaoFiscalVinculado();
		if (iRetorno==1){
			return true;
		}
		
		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/**
	 * fechaRecebimentoNaoFiscalMFD: 
	 * 
	 * Fecha o CNF que está sendo impresso.
	 * Método para impressoras de linhas 3MFD e 6RFD .
	 * 
	 * Precondição: Método para ser utilizado apenas durante a impressão de Recebimentos Não 
	 * Fiscais e somente após ter utilizado o método TotalizaRecebimentoMFD().
	 * 
	 *@param texto: Texto promocional impresso no fechamento.
	 */
	@Override
	public boolean fechaRecebimentoNaoFiscalMFD(String texto) {
		clearErrors();
		
		// The text goes to the printer as given, with no accent removal or null handling.
		iRetorno = Bematech.FechaRecebimentoNaoFiscalMFD(texto);
		if (iRetorno==1){
			return true;
		}
		
		this.addMensagemRetorno(iRetorno);
		return false;
	}




	/**
	 * finalizaModoTEF
	 * 
	 * Finaliza o modo TEF, retornando para o modo Normal
	 * Método para impressoras de linhas 3MFD e 6RFD.
	 */
	@Override
	public boolean finalizaModoTEF(){
		this.clearErrors();
		
		this.iRetorno = Bematech.FinalizaModoTEF();
		if(iRetorno==1){
			return true;
		}
		
		this.addMensagemRetorno(iRetorno);
		return false;
	}
	
	
	/**
	 * getDadosUltimaReducao
	 * 
	 * Retorna a string contendo as informações sobre a última Redução (CRZ).
	 * 
	 * @return O texto com as informaçãos da ultima redução Z, será null caso ocorra algum erro ao 
	 * executar.
	 * 
	 */
	@Override
	public String getDadosUltimaReducao(){
		//Limpa os erros da biblioteca
		this.clearErrors();
		
		// This uses the shared strArg0 buffer, so the string returned by an earlier call through
		// it can be replaced by this one.
		this.iRetorno = bemajava.Bematech.DadosUltimaReducao(this.strArg0);
		
		if (iRetorno!=1){
			//ocorreu algum erro
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		
		//tudo ok
		return this.strArg0.buffer;
	}



	/**
	 * getDadosUltimaReducaoMFD : 
	 * 
	 * Obtém a string contendo as informações a respeito da última Redução (CRZ) realizada.
	 * Método para impressoras de linhas 3MFD e 6RFD.
	 * 
	 * @return O texto com as informaçãos da ultima redução Z, será null caso ocorra algum erro ao 
	 * executar.
	 * 
	 */
	@Override
	public String getDadosUltimaReducaoMFD(){
		//Limpa os erros da biblioteca
		this.clearErrors();
		
		// This shares the strArg0 buffer with the other query methods, so an earlier result can be
		// overwritten by this call.
		this.iRetorno = bemajava.Bematech.DadosUltimaReducaoMFD(this.strArg0);
		
		if (iRetorno!=1){
			//ocorreu algum erro
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		
		//tudo ok
		return this.strArg0.buffer;
	}


}

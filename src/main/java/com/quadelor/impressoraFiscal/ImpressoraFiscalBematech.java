/*
 * Adapts the Bematech fiscal printer driver to the ImpressoraFiscal contract. Java arguments
 * become the fixed-width text fields that the static Bematech functions take, and the driver's
 * output buffers become dates, numbers and maps. The constructor must finish first: it checks the
 * driver files in the system folder, copies a local reference ini over a differing system ini, and
 * loads the native libraries, ending the process if any step fails. After that, iRetorno and
 * mensagemRetorno hold the outcome of the latest command for getMensagemRetorno and
 * getStatusImpessora, and the BemaString and BemaInteger fields carry each query's output until
 * the next call overwrites them. The rate and non-fiscal totalizer lists are cached in fields and
 * dropped after the commands that reprogram them.
 */
package com.quadelor.impressoraFiscal;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.UtilString;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Bematech-specific subclass of ImpressoraFiscal. The nested ErrorSt3 table maps the printer's
 * numeric status codes to readable Portuguese messages.
 *
 * Bematech implementation of the fiscal printer contract. Every command clears the previous error
 * state first, stores the driver return code in iRetorno and treats 1 as the only success value;
 * any other code is turned into text through addMensagemRetorno.
 */
public class ImpressoraFiscalBematech extends ImpressoraFiscal {
	/**
	 * Six digits, two each for day, month and two-digit year, with no separators. The
	 * movement-date queries parse driver buffers with it, and the MFD download and format methods
	 * write their date bounds with it.
	 */
	private static final String PATTERN_DATA_BEMATECH = "ddMMyy";
	/**
	 * Six digits of 24-hour time. Appended to the date pattern, it forms the twelve-character
	 * ddMMyyHHmmss layout that the date-and-time queries parse.
	 */
	private static final String PATTERN_HORA_BEMATECH = "HHmmss";
	
	// Maps the numeric codes returned by the printer to their messages.
	enum Error {
		// GENERICOS:
		comm                (0, "Erro de comunicação!"),
		/**
		 * Only code 1 means success. Every command compares its return with 1 before any lookup,
		 * so getMensagemRetorno yields this "Ok" text after a call that succeeded.
		 */
		ok                  (1, "Ok"),
		arquivoTXT          (3, "Não foi possível criar arquivo TXT"),
		invalidData         (4, "Data informada inválida"),
		// GENERICOS - EXECUCAO:
		invalidExec         (-1,"Erro de execução"),
		invalidParam        (-2,"Parâmetro inválido na função"),
		aliqNaoProgramada   (-3,"Alíquota não programada"),
		bemaIniNotFound     (-4,"O arquivo de inicialização BemaFI32.ini não foi encontrado no diretório de sistema do Windows. \n" +
                 											"Para Windows 32 bits, o arquivo deve estar dentro do diretório \"Windows\\System32\\\" \n" +
                 											"Para Windows 64 bits, o arquivo deve estar dentro do diretório \"Windows\\SysWOW64\\\"."),
		comPort             (-5,"Erro na porta de comunicação!"),
		impOuCabo           (-6,"Impressora desligada ou cabo de comunicação desconectado!"),
		bcoNaoEncont        (-7,"Banco não encontrado no arquivo BemaFI32.ini"),
		erroStatusRetorno   (-8,"Erro ao criar ou gravar no arquivo STATUS.TXT ou RETORNO.TXT!"),
		erroTimeOut         (-9,"Time-out na leitura do cheque."),
		// FISCAIS:
		formaPagNaoProgr        (-24,"Forma de pagamento não programada"),
		totalzNaoFiscalNaoProg  (-25,"Totalizador não fiscal não programado"),
		status600               (-27,"Status da impressora diferente de 6, 0, 0 (ack, st1, st2)!"),
		naoCompatImpr           (-30,"Funcao nao compatível com a impressora YANCO"),
		// BALANCA:
		pesoCondicao            (-33,"Condicao de alivio (para modelos CS) ou peso negativo (para modelos BP)"),
		pesoInstavel            (-34,"Peso instável"),
		pesoExcedido            (-35,"Peso excedido"),
		pagtoNaoFinalz          (-36,"Forma de pagamento não finalizada"),
		// Status
		poucoPapel(64, "Impressora com Pouco Papel!"),
		fimPapel(128, "Impressora sem Papel!"),
		// Outros
		errNotFound(-99, "Código de erro não definido: ");
		
		/**
		 * Both lookups compare codes with ==. The codes in this table are all distinct, so at most
		 * one constant matches any code.
		 */
		int id;
		String description;
		
		private Error(int id, String description) {
			this.id = id;
			this.description = description;
		}
		
		/**
		 * Returns a constant, never null, for unknown codes, so the vendeItem overloads can
		 * compare the result with Error.aliqNaoProgramada directly. Any unknown code yields
		 * errNotFound.
		 */
		public static Error getError(int id) {
			for (Error error : values()) {
				if(error.id == id) {
					return error;
				}
			}
			return errNotFound;
		}
		
		/**
		 * Same scan as getError, but returns text; unknown codes get errNotFound's prefix plus the
		 * number. Every addMensagemRetorno(Integer) and getMensagemRetorno call goes through here
		 * to turn a code into words.
		 */
		public static String getDescription(int id) {
			for (Error error : values()) {
				if(error.id == id) {
					return error.description;
				}
			}
			return errNotFound.description + id;
		}
	}


	// ECF command/status accomplishment messages
	enum ErrorSt3 {
		/**
		 * Each constant pairs a numeric code with its message. The constants are declared in
		 * ascending code order from 0, so for codes 0 through 215 the ordinal() value equals the
		 * code. Any lookup by code should still compare id rather than rely on ordinal().
		 */
		comm(0, "Comando OK!"), invalidComm(1, "Comando"), erroDesconh(2, "Erro desconhecido"),

		numParamInvalid(3, "Número de Parâmetro inválido"), tipoParamInvalid(4, "Tipo de parâmetro inválido"),
		todasAliqProg(5, "Todas alíquotas já programado"), totalzNaoFiscalProg(6,
				"Totalizador não fiscal já programado"),
		/**
		 * cfFechado8 and cfFechado96 share one message, as do comprCDAberto28 and 82 and
		 * paramAcrDescInvalid103 and 113. The numeric suffix keeps the constant names distinct,
		 * and id is what tells them apart.
		 */
		cfAberto(7, "Cupom fiscal aberto"), cfFechado8(8, "Cupom fiscal fechado"),
		ecfOcupado(9, "ECF ocupado"), erroImpr(10, "Impressora com erro"), imprSemPapel(11, "Impressora sem papel"),
		imprCabecaLevant(12, "Impressora com cabeça levantada"), imprOffLine(13, "Impressora off line"),
		aliqNProg(14, "Alíquota não programada"), terminStrFaltando(15, "Terminador de string faltando"),
		acrDescMaiorTtCf(16, "Acréscimo ou desconto maior que o total do cumpom fiscal"),
		cfSemItemVend(17, "Cupom fiscal sem item vendido"),
		commNEfet(18, "Comando não efetivado"), semEspacoFpto(19, "Sem espaço para novas formas de pagamento"),
		fpgtoNProg(20, "Forma de pagamento não programada"),
		indiceMaiorFpgto(21, "Indice maior que n[umero de forma de pagamento"),
		fpgtoEncer(22, "Forma de pagamento encerrada"), cupomNTotalz(23, "Cupom não totalizado"),

		commMaior7fh(24, "Comando maior que 7Fh (127d"), cumpomAbertoSemItem(25, "Cupom fiscal aberto e sem item"),
		cancelNaoImediat(26, "Cancelamento não imediatamente após"),
		cancelJaEfet(27, "Cancelamnento já efetuado"), comprCDAberto28(28,
				"Comprovante de Crédito ou Débito já aberto"), meioPgtoTef(29,
						"Meio de pagamento não permite TEF"), semComprNFiscalAberto(30,
								"Sem comprovante não fiscal aberto"),
		comprCredDebAberto(31, "COMPROVANTE DE CRÉDITO OU DÉBITO JÁ ABERTO"), ReimprNPermit(32,
				"REIMPRESSÃO NÃO PERMITIDA"), comprNFiscalAberto(33, "COMPROVANTE NÃO FISCAL JÁ ABERTO"),
		totalzNFiscalNProg(34, "Totalizador não fiscal não programado"), cupomNaoFiscalSemItemVend(35,
				"Cupom não fiscal sem item vendido"), acrDecMaiorTtCnf(36,
						"Acréscimo e desconto maior que total CNF"), meioPgtoNIndicad(37,
								"Meio de pagamento não indicado"),
		meioPgtoDifTtReceb(38, "Meio de pagamento diferente do total do recebimento"), naoPermitMaisSangria(39,
				"Não permitido mais de uma sangria ou suprimento"), relatGerencJaProg(40,
						"Relatório gerencial já programado"),
		relatGerencNProg(41, "Relatório gerencial não programado"), relatGerencNPermit(42,
				"Relatório gerencial não permitido"), mfdNInicialz(43, "MFD não inicializada"),
		mfdAusente(44, "MFD ausente"), mfdSemNumSerie(45, "MFD sem número de série"), mfdJaInicialz(46,
				"MFD já inicializada"), mfdLotada(47, "MFD lotada"),
		cumpomNFiscalAberto(48, "Cupom não fiscal aberto"), memoFiscalDesconec(49,
				"Memória fiscal desconectada"), memoFiscalSemNumSerieMfd(50,
						"Memória fiscal sem número de série da MFD"), memoFiscalLotada(51,
								"Memória fiscal lotada"),
		DataIniInvalid(52, "Data inicial inválida"), DataFinInvalid(53, "Data final inválida"), contReduZIniInvalid(54,
				"Contador de Redução Z incial inválido"), contReduZFinInvalid(55,
						"Contador de Redução Z final inválido"), erroAlocacao(56, "Erro de alocação"),
		dadosRtcIncorret(57, "Dados do RTC incorretos"), dtAntUltDocEmit(58,
				"Data anterior ao último documento emitido"), foraIntervTecnic(59,
						"Fora de intervenção técnica"), emIntervTecnic(60, "Em intervenção técnica"),
		erroMemoTrab(61, "Erro na memória de trabalho"), jaHouveMovDia(62,
				"Já houve movimento no dia"), bloqPorRz(63, "Bloqueio por RZ"), fpgtoAberta(64,
						"Forma de pagamento aberta"),
		aguardPrimPropriet(65, "Aguardando primeiro proprietário"), aguardRz(66,
				"Aguardando RZ"), ecfOuLojaZero(67, "ECF ou loja igual a zero"), cupomAddNPermit(68,
						"Cupom adicional não permitido"),
		descMaiorTtVendIcms(69, "Desconto maior que total vendido em ICMS"), recvNFiscalNuloNPermit(70,
				"Recebimento não fiscal nulo não permitido"), AcrDescMaiorTtNFiscal(71,
						"Acréscimo ou desconto maior que total não fiscal"),
		memoFiscalLotdNovoCartucho(72, "Memória fiscal lotada para novo cartucho"), erroGravaMf(73,
				"Erro de gravação na MF"), erroGravaMfd(74, "Erro de gravação na MFD"),
		dadosRtcAnteriorDocArmaz(75, "Dados do RTC anteriores ao último doc armazenado"), memoFiscalSemEspacMfd(76,
				"Memória fiscal sem espaço para gravar leituras da MFD"), memoFiscalSemEspacSb(77,
						"Memória fiscal sem espaço para gravar versão do SB"),
		descDefaulNPermit(78, "Descrição igual a default não permitido"), extrapNumRepetPermit(79,
				"Extrapolado número de repetições permitidas"), segundaViaComprCDNPermit(80,
						"Segunda via do comprovante de crédito ou débito não permitido"),
		parcForaSeq(81, "Parcelamento fora da sequência"), comprCDAberto82(82,
				"Comprovante de crédito ou débito aberto"), textoSeqEscInvalid(83,
						"Texto com sequência de ESC inválida"),
		textoSeqEscIncomp(84, "Texto com sequência de ESC incompleta"), vendVlrNulo(85,
				"Venda com valor nulo"), estornoVlrNulo(86, "Estorno de valor nulo"),
		fpgtoDifTtSang(87, "Forma de pagamento diferente do total da sangria"), reducaoNPermitIntervTec(88,
				"Redução não permitida em intervenção técnica"), aguardRZParaEntrIntervTec(89,
						"Aguardando RZ para entrada em intervençao técnica"),
		fpgtoVlrNulo(90, "Forma de pagamento com valor nulo não permitido"), AcrDescMaiorVlrItem(91,
				"Acréscimo e desconto maior que valor do item"), AutentNPermit(92,
						"Autenticação não permitida"),
		timoutNaValid(93, "Timeout na validação"), commNaoExecImprBPassagem(94,
				"Comando não executado em impressora bilhete de passagem"), commNaoExecImprCf(95,
						"Comando não executado em impressora de cupom fiscal"),
		cfFechado96(96, "Cupom fiscal fechado"), paramNAscEmAsc(97, "Parâmetro não ASCII em campo ASCII"),
		paramNAscNumAscNUm(98, "Parâmetro não ASCII numérico em campo ASCII numérico"), tpTransInvalid(99,
				"Tipo de transporte inválido"), dtHrInvalid(100, "Data e hora inválida"),
		semRelatGerencComprCDAberto(101, "Sem relatório gerencial ou comprovante de crédito ou débito aberto"),
		numTotalizNFiscalInvalid(102,
				"Número do totalizador não fiscal inválido"), paramAcrDescInvalid103(103,
						"Parâmetro de acréscimo ou desconto inválido"),
		acrDescSangSuprNPermit(104,
				"Acréscimo ou desconto em sangria ou suprimento não permitido"), numRelatGerencInvalid(105,
						"Número do relatório gerencial inválido"), fgtoOrigNProg(106,
								"Forma de pagamento origem não programada"), fgtoDestNProg(107,
										"Forma de pagamento destino não programada"), estornoMaiorFpgto(108,
												"Estorno maior que forma pagamento"), caracCodGTNPermit(109,
														"Caracter numérico na codificação GT não permitido"),
		erroInicialzMF(110, "Erro na inicialização da MF"),
		nomeTotalizBrancoNPermit(111,
				"Nome do totalizador em branco não permitido"), dtHrAnterUltDocArmaz(112,
						"Data e hora anteriores ao último doc armazenado"), paramAcrDescInvalid113(113,
								"Parâmetro de acréscimo ou desconto inválido"),
		itemAntTrezentosUlt(114, "Ítem anterior aos trezentos últimos"), itemNExistJaCancel(115,
				"Ítem não existe ou já cancelado"), codComEspacoNPermit(116,
						"Código com espaços não permitido"),
		descrSemCaracAlfabNPermit(117, "Descrição sem caracter alfabético não permitido"), acrMaiorVlrItem(118,
				"Acréscimo maior que valor do item"), descMaiorVlrItem(119,
						"Desconto maior que valor do item"),
		descISSNPermit(120, "Desconto em ISS não permitido"), acrItemJaEfet(121,
				"Acréscimo em item já efetuado"), descItemJaEfet(122, "Desconto em ítem já efetuado"),
		erroMemoFiscalChmCred(123, "Erro na memória fiscal chamar credenciado"), aguarGravMemoFiscal(124,
				"Aguardando gravação na memória fiscal"), caractRepetidoCodifGT(125,
						"Caracter repetido na codificação do GT"),
		versaoJaGravaMemoFiscal(126, "Versão já gravada na memória fiscal"), estouroCapacChq(127,
				"Estouro de capacidade no cheque"), timeoutLeitChq(128, "Timeout na leitura do cheque"),
		mesInvalid(129, "Mês inválido"), coordInvalid(130, "Coordenada inválida"), sobrepTxt(131,
				"Sobreposição de texto"), sobrepTxtVlr(132, "Sobreposição de texto no valor"),
		sobrepTxtExt(133, "Sobreposição de texto no extenso"), sobrepTxtFavorec(134,
				"Sobreposição de texto no favorecido"), sobrepTxtLocal(135, "Sobreposição de texto na localidade"),
		sobrepTxtOpcion(136, "Sobreposição de texto no opcional"), sobrepTxtDia(137,
				"Sobreposição de texto no dia"), sobrepTxtMes(138,
						"Sobreposição de texto no mês"), sobrepTxtAno(139,
								"Sobreposição de texto no ano"),
		usandoMfdOutroEcf(140, "Usando MFD de outro ECF"), primeiroDadoDifEsc(141,
				"Primeiro dado diferente de ESC ou 1C"), alterSemIntervTec(142,
						"Não permitido alterar sem intervenção técnica"),
		dadoUltRZCorromp(143, "Dados da última RZ corrompidos"), commNPermitModoIniciliz(144,
				"Comando não permitido no modo inicialização"), aguarAcertRelogio(145,
						"Aguardando acerto de relógio"),
		mfdJaInicialzOutraMf(146, "MFD já inicializada para outra MF"), aguarAcertRelogioDesblTeclado(147,
				"Aguardando acerto do relógio ou desbloqueio pelo teclado"), vlrFpgtoMaiorMaxPermit(148,
						"Valor forma de pagamento maior que máximo permitido"),
		razaoSocialBranco(149, "Razão social em branco"), nomeFantBranco(150,
				"Nome de fantasia em branco"), endBranco(151,
						"Endereço em branco"),
		estornoCdcNPermit(152, "Estorno de CDC não permitido"), dadosProprIguaisAtual(153,
				"Dados do proprietário iguais ao atual"), estornoFpgtoNPermit(154,
						"Estorno de forma de pagamento não permitido"),
		descFpgtoIgualJaProg(155, "Descrição forma de pagamento igual já programada"), acertoHrVsSoImedAposRz(156,
				"Acerto de horário de versão só imediatamente após RZ"), itNPermitMfReservaRz(157,
						"IT não permitida MF reservada para RZ"),
		senhaCnpjInvalid(158, "Senha CNPJ inválida"), timeoutInicialzNovaMf(159,
				"Timeout na inicialização da nova MF"), naoEncontrDadosMfd(160,
						"Não encontrado dados na MFD"),
		sangSuprDevemUnicosCnf(161, "Sangria ou suprimento devem ser únicos no CNF"), indicFpgtoNuloNPermit(162,
				"Índice da forma de pagamento nulo não permitido"), ufDestInvalid(163,
						"UF destino inválida"),
		transpIncompUFdest(164, "Tipo de transporte incompatível com UF destino"), descrItemBPassagemDifTarifa(165,
				"Descrição do primeiro item do bilhete de passagem diferente de tarifa"), aguarImprChqAut(166,
						"Aguardando impressão de cheque ou autenticação"),
		progCnpjIeEspBrancoNPermit(167,
				"Não permitido programação CNPJ IE com espaços em branco"), proUfEspBrancoNPermit(168,
						"Não permitido programaçãp UF com espaços em branco"), esgotadoNumFitaImpres(169,
								"Número de impressão da fita detalhe nesta intervenção técnica esgotado"),
		cfJaSubtotalz(170, "CF já subtotalizado"), cupomNaoSubtotalz(171,
				"Cupom não subtotalizado"), acrSubtotalJaEfet(172,
						"Acréscimo em subtotal já efetuado"),
		descSubtotalJaEfet(173, "Desconto em subtotal já efetuado"), acrNuloNPemit(174,
				"Acréscimo nulo não permitido"), descNuloNPermit(175,
						"Desconto nulo não permitido"),
		cancelAcrDescSubtotalNPermit(176,
				"Cancelamento de acréscimo ou desconto em subtotal não permitido"), dtInvalid(177,
						"Data inválida"), vlrChqNuloNPermit(178, "Valor do cheque nulo não permitido"),
		vlrChqInvalid(179, "Valor do cheque inválido"), chqSemLocalNPermit(180,
				"Cheque sem localidade não permitido"), cancelAcrItemNPermit(181,
						"Cancelamento acréscimo em item não permitido"),
		cancelDescItemNPermit(182, "Cancelamento desconto em item não permitido"), numMaxItemAting(183,
				"Número máximo de item atingido"), numItemNuloNPermit(184,
						"Número de item nulo não permitido"),
		maisDuasAliqDifBPassagemNPermit(185,
				"Mais que duas alíquotas diferentes no bilhete de passagem não permitido"), acrDescItemNPermit(186,
						"Acréscimo ou desconto em item não permitido"), cancelAcrDescEmItemNPermit(187,
								"Cancelamento de acréscimo ou desconto em item não permitido"),
		clicheJaImpres(188, "Cliche já impresso"), txtOpcionExcedeuMax(189,
				"Texto opcional do cheque excedeu o máximo permitido"), imprAutoVsNPermitNesteEquip(190,
						"Impressão automática no verso não permitido neste equipamento"),
		timeoutInsercaoChq(191, "Timeout na inserção do cheque"), ouverflowCapacTxtComprCD(192,
				"Overflow na capacidade de texto do comprovante de crédito ou débito"),
		progEspEntreCupomMenorMinPermit(193,
				"Programação de espaços entre cupons menor que o mínimo permitido"),
		equipSemLeitorChq(194, "Equipamento não possui leitor de cheque"), progAliqVlrNuloNPermit(195,
				"Programação de alíquota com valor nulo não permitido"), paramBauteRateInvalid(196,
						"Parâmetro Baud Rate inválido"),
		configPermitSomentePortaFisco(197, "Configuração permitida somente pela porta dos fisco"), vlrTtItemExecedDig(
				198,
				"Valor total do item excede 11 dígitos"), progMoedaEspBrancoNPermit(199,
						"Programação da moeda com espaços em branco não permitido"),
		cdecimaisNProg(200, "Casas decimais devem ser programadas com 2 ou 3"), nPermitCadUserDifMesmaMfd(201,
				"Não permite cadastrar usuários diferentes na mesma MFD"), idConsumNPermitSangSupr(202,
						"Identificação do consumidor não permitida para sangria ou suprimento"),
		cdecimaisQtdMaiorPermit(203,
				"Casas decimais em quantidade maior do que a permitida"), cdecimaisUnitMaiorPermit(204,
						"Casas decimais do unitário maior do que o permitida"), posicReservIcms(205,
								"Posição reservada para ICMS"),
		posicReservIss(206, "Posição reservada para ISS"), todasAliqMesmaVincNPermit(207,
				"Todas as alíquotas com a mesma vinculação não permitido"), dtEmbarqAntDtEmis(208,
						"Data de embarque anterior a data de emissão"),
		aliqIssSemInscrMunic(209,
				"Alíquota de ISS não permitida sem Incrição Municipal"), retornPcteClicheForaSeq(210,
						"Retorno pacote cliche fora da sequência"), espArmazEsgotCliche(211,
								"Espaço para armazenamento do cliche esgotado"),
		clicheGrafNDispConfirm(212,
				"Cliche gráfico não disponível para confirmação"), crcClicheGrafDifInformad(213,
						"CRC do cliche gráfico diferente do informado"), intervInvalid(214,
								"Intervalo inválido"),
		/**
		 * No constant carries code 216, so the sequence jumps from 215 to 217. From
		 * detectAbertEquip onward, ordinal() is one less than id. For example,
		 * detectAbertEquip has code 217 but ordinal 216.
		 */
		userJaProgr(215, "Usuário já programado"), detectAbertEquip(217,
				"Detectada abertura do equipamento"), cancelAcrDecrNPermit(218,
						"Cancelamento de acréscimo/desconto não permitido"),
		errNotFound(-99, "Código de erro não definido: ");

		/**
		 * The numeric status exactly as the printer reports it. Duplicate messages make this
		 * field, not description, the unique key within the table.
		 */
		private final int id;
		/**
		 * Readable text returned by getDescription. For an unknown code the fallback appends the
		 * requested number to errNotFound's text.
		 */
		private final String description;

		private ErrorSt3(int id, String description) {
			this.id = id;
			this.description = description;
		}

		/**
		 * Matches by id and never by ordinal, so neither the gap at 216 nor the negative fallback
		 * code shifts any lookup.
		 */
		public static ErrorSt3 getError(int id) {
			for (ErrorSt3 error: values()) {
				if (error.id == id) {
					return error;
				}
			}
			// A code without a constant, such as 216, falls through to errNotFound.
			return errNotFound;
		}

		/**
		 * Returns text directly. For a code with no constant, such as 216 or 300, the result is
		 * errNotFound's text followed by that number.
		 */
		public static String getDescription(int id) {
			for (ErrorSt3 error: values()) {
				if (error.id == id) {
					return error.description;
				}
			}
			return errNotFound.description + id;
		}
	}

	/**
	 * Date-only parser for the six-digit movement and reduction dates, shared by all instances.
	 * SimpleDateFormat is lenient by default, so an out-of-range field such as day 32 rolls into
	 * the next month instead of failing to parse.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_DATA_BEMATECH);
	/**
	 * Twelve-character ddMMyyHHmmss parser. getDataHoraImpressora and getDataHoraReducaoZ feed it
	 * a date buffer and a time buffer joined together; getDataHoraUltimoDocumentoMFD feeds it one
	 * buffer already in this layout. getDataHoraSWBasico declares a local of the same name that
	 * hides this one.
	 */
	private static final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat(PATTERN_DATA_BEMATECH + PATTERN_HORA_BEMATECH);

	/**
	 * Return code of the last driver call; null means no driver call has been made since
	 * clearErrors, which getMensagemRetorno uses to decide whether to show the accumulated text
	 * instead. It is shared by every method, so an instance is not safe to use from more than one
	 * thread at once.
	 */
	Integer iRetorno;
	/**
	 * Messages gathered since the last clearErrors, joined with newlines. getMensagemRetorno
	 * returns this text only while iRetorno is null.
	 */
	String mensagemRetorno;
	/**
	 * Output buffers that the driver writes into. Every query reuses them, so each method reads
	 * its buffer right after its own call and before any other driver call.
	 */
	BemaString strArg0 = new BemaString();
	BemaString strArg1 = new BemaString();
	BemaString strArg2 = new BemaString();
	/**
	 * Integer output slot for the flag and paper queries, read with getNumber right after the
	 * call.
	 */
	BemaInteger iArg0 = new BemaInteger();
	/**
	 * Status bytes filled by RetornoImpressora and RetornoImpressoraMFD. Of these, only st1 is
	 * read back, by the low-paper check.
	 */
	BemaInteger ack = new BemaInteger();
	BemaInteger st1 = new BemaInteger();
	BemaInteger st2 = new BemaInteger();
	BemaInteger st3 = new BemaInteger();
	/**
	 * Rate cache built by getAliquotas; null means the rates have not yet been read from the
	 * printer. programaAliquota sets it back to null after a successful programming call, so the
	 * next lookup rereads the list.
	 */
	Aliquota[] aliquotas;
	/**
	 * Cache of non-fiscal totalizer names returned by getTotalizadorNaoSujeitoIcms.
	 * configuraTotalizadorNaoSujeitoIcms sets it to null after naming a totalizer, so the next
	 * read refreshes it.
	 */
	String[] totalizadorNaoFiscalMFD;
	/**
	 * Key-value pairs read from the system ini once in the constructor and handed out unchanged by
	 * getProperties.
	 */
	Properties properties;

	/**
	 * Runs four checks in order, each ending the JVM with its own exit status on failure: the
	 * system-folder variant (1), the presence of the driver files (2), the ini sync with the
	 * reference copy (3) and the loading of the native libraries (4). The message goes to Execucao
	 * before each exit, so the user sees why the program stopped.
	 */
	public ImpressoraFiscalBematech(){
		// Only affects the library-failure path: when true, the ini text and every property are
		// printed before exiting.
		boolean debug = false;
		String titulo = "Inicialização Impressora Fiscal";
		String systemPath = Execucao.getSystemPath();
		String iniPath = null;
		String iniFile = null;
		String[] files = null;
		String[] libraries = null;
		// The last two characters of the system path choose the branch, as for a path ending in
		// System32 or SysWOW64. Both branches set the same ini name, four required files and three
		// libraries.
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
			// Any other suffix stops the program here with status 1, so the file loop below never
			// runs with files still null.
			String mensagem = "Não foi possível confirmar a versão do SO!";
			Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
			System.exit(1);
		}
		//Verifica se os arquivos necessários estão dentro do diretório
		String arquivosFaltam = "";
		// Counts the missing files so that a newline goes between names but not before the first
		// one.
		int i = 0;
		// Every required file is checked before anything is reported, so one message lists all
		// that are missing; two absent DLLs appear as two lines.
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
			// Status 2 marks missing driver files; nothing after this point runs unless all four
			// files are present.
			System.exit(2);
		}

		String library = null;
		// The system copy is read first. The sync below runs only when a non-empty reference file
		// named BemaFI.ini, given without a folder, is found.
		String iniText = Execucao.carregaArquivoTexto(iniPath + File.separator + iniFile);
		String iniLocal = Execucao.carregaArquivoTexto("BemaFI.ini");
		//Se o arquivo de configuração não é o mesmo também restaura o ini
		if ( iniLocal != null && !iniLocal.isEmpty() )
			if ( !Arrays.equals(iniText.toCharArray(), iniLocal.toCharArray() ) ){
				// The contents are compared character by character. On any difference the user is
				// told first, then the reference text is written over the system ini. Only a
				// failed write stops the program, with status 3; after a successful write, startup
				// goes on with the updated file.
				String mensagem = "O arquivo de configuração que está dentro de \"" + iniPath + File.separator + iniFile + "\" está diferente da configuração de referência \"BemaFI.ini\" no diretório executável";
				Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
				if ( !Execucao.salvaTexto2Arquivo(iniPath, iniFile, iniLocal) ){
					mensagem = "Não foi possível atualizar o arquivo de configuração para que fique igual a configuração de referência. "
							+ "\nCertifique-se que o usuário do SO possue permissões para escrever dentro dos diretórios do sistema Windows/System32 e/ou Windows/SysWow64.";
					Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
					System.exit(3);
				}
			}
		// Read once, after the sync above, from the system folder's BemaFI32.ini.
		properties = Uteis.carregaPropriedades(iniPath + File.separator + "BemaFI32.ini");
		try {
			// Loads the libraries in the listed order, libeay32 and sign_bema before BemaFI32.
			// library keeps the name being loaded, so the catch below can name the one that
			// failed.
			for (String libraryName: libraries) {
				library = libraryName;
				System.loadLibrary(library);
			}
		} catch (UnsatisfiedLinkError e) {
			// The loop stops at the first library that fails, so the message names exactly one
			// library.
			String mensagem = "Ocorreu erro durante a tentativa de carregamento da biblioteca \"" +  library + "\".\n"
					+ "Certifique-se de que as dlls necessárias estão na pasta \"windows/sysWow64\" do sistema operacional.";
			Execucao.getExecucao().sendMensagem(this, 4, titulo, mensagem);
			e.printStackTrace();
			if ( debug ) System.out.println(iniText);
			// TreeSet sorts the keys, so a debug run prints the properties in order. With debug
			// false the loop still runs but prints nothing.
			TreeSet<Object> keys = new TreeSet<Object>(properties.keySet());
			for ( Object key : keys ){
				if ( debug ) System.out.println(key + "=" + properties.get(key));
			}
			Debug.showJavaLibraryPath();
			// Status 4 marks a native library that could not be linked.
			System.exit(4);
		}
		// First driver call after the libraries load. Its return code is neither stored nor
		// checked, so the constructor finishes even when the printer does not answer.
		Bematech.VerificaImpressoraLigada();
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Same driver probe as the constructor, but the code is kept in iRetorno so a false result can
	 * be explained through getMensagemRetorno; for example, -6 reads as the printer being off or
	 * the cable disconnected.
	 */
	@Override
	public Boolean impressoraLigada() {
		clearErrors();
		iRetorno = Bematech.VerificaImpressoraLigada();
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	/**
	 * A zero value and a zero coupon number are valid and go out as empty strings; only negatives
	 * are refused. The payment name is required and is cut to 16 characters.
	 */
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
		if ( formaPagamento.length() > 16 )
			formaPagamento = formaPagamento.substring(0, 16);
		String strValor = "";
		if ( valor > 0 ){
			// At least two integer digits and always two decimals, with the separator of the
			// default locale: 5.5 becomes "05.50" and 1234.5 becomes "1234.50".
			DecimalFormat decimalformat = new DecimalFormat("###########00.00");
			strValor = decimalformat.format(valor);
		}
		String strNumeroCupom = "";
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
		// Null fields become empty strings, so null never reaches toUnaccent or the driver. The
		// name is cut to 30 characters and the address to 80 before accents are stripped.
		clearErrors();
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
	/**
	 * Looks the report up by exact name and sends its 1-based slot, so a name in slot 0 goes out
	 * as "1". A name that is not found gives -1 and so "0". A failure adds no text, but iRetorno
	 * keeps the driver code, which getMensagemRetorno then describes.
	 */
	@Override
	public boolean abreRelatorioGerencial(String nomeRelatorio) {
		clearErrors();
		int indice = indexOfRelatorioGerencial(nomeRelatorio);
		iRetorno = Bematech.AbreRelatorioGerencialMFD(String.valueOf(indice + 1));
		if ( iRetorno == 1 ) return true;
		return false;
	}
	@Override
	//Abre o recebimento não fiscal para MFD, conforme CPF, Nome e endereço.
	public boolean abreRecebimentoNaoFiscalMFD(String cnpj_cpf, String nome, String endereco) {
		clearErrors();
		// Same normalization as abreCupom: nulls become empty text, the name is capped at 30 and
		// the address at 80 characters, and accents are stripped after the cut.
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
		// The cut type is passed through unchecked; which values are accepted is decided by the
		// driver.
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
		// Item numbers run from 1 to 999, and zero is refused with the same message as negatives.
		// The value format depends on the type character: "$" allows any number of integer digits,
		// "%" requires at least two.
		clearErrors();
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
		DecimalFormat formato = null;
		// A "$" amount of 2.5 gives "2.50", and a "%" rate of 5 gives "05.00". A rate of 150 still
		// gives "150.00", because the pattern sets only a minimum width.
		if ( tipoAcrDesc == '$' ) formato =  new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) formato =  new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		// formato is never null here, since any type other than $ or % has already returned.
		String strValorAcrDesc = formato.format(valorAcrDesc);
		iRetorno = Bematech.AcrescimoDescontoItemMFD(strNumItem, strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean acrescimoDescontoSubtotalMFD(char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		// Only the type character is validated; acrDesc goes out as typed, as in the item form.
		clearErrors();
		DecimalFormat formato = null;
		if ( tipoAcrDesc == '$' ) formato = new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) formato = new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strAcrDesc = "" + acrDesc;
		String strTipoAcrDesc = "" + tipoAcrDesc;
		String strValorAcrDesc = formato.format(valorAcrDesc);
		iRetorno = Bematech.AcrescimoDescontoSubtotalMFD(strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean acrescimoItemNaoFiscalMFD(int numeroItem, char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		// Same range and type rules as acrescimoDescontoItemMFD. The characters become one-letter
		// strings through Conversion.toString instead of concatenation.
		clearErrors();
		if ( numeroItem <= 0 ) {
			addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if ( numeroItem > 999 ) {
			addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		String strAcrDesc = Conversion.toString(acrDesc);
		String strTipoAcrDesc = Conversion.toString(tipoAcrDesc);
		DecimalFormat formato = null;
		if ( tipoAcrDesc == '$' ) formato = new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) formato = new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strValorAcrDesc = formato.format(valorAcrDesc);
		String strNumItem = "" + numeroItem;
		iRetorno = Bematech.AcrescimoItemNaoFiscalMFD(strNumItem, strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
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
	public boolean acrescimoDescontoSubtotalRecebimentoMFD(char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		// There is no item number here; only the type selects the value format before the subtotal
		// call.
		clearErrors();
		String strAcrDesc = "" + acrDesc;
		String strTipoAcrDesc = "" + tipoAcrDesc;
		DecimalFormat formato = null;
		if ( tipoAcrDesc == '$' ) formato = new DecimalFormat("#####0.00");
		else if ( tipoAcrDesc == '%' ) formato =  new DecimalFormat("00.00");
		else {
			addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
			return false;
		}
		String strValorAcrDesc = formato.format(valorAcrDesc);
		iRetorno = Bematech.AcrescimoDescontoSubtotalRecebimentoMFD(strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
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
		// Accents are removed before sending; the length of the text is not checked here.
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
		// Negative values are refused and zero is allowed. A null name is refused, but an empty
		// one is sent as is; names longer than 16 characters are cut.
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
		// Two decimals and at least one integer digit: 0 becomes "0.00" and 12.3 becomes "12.30".
		DecimalFormat formato =  new DecimalFormat("###########0.00");
		String strValorFormaPagamento = formato.format(valorFormaPagamento);
		iRetorno = Bematech.EfetuaFormaPagamento(formaPagamento, strValorFormaPagamento);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	@Override
	public boolean iniciaFechamentoCupom(char acrDesc, char tipoAcrDesc, float valorAcrDesc) {
		// Neither character is validated, and the value uses the two-decimal money pattern
		// whatever the type, so 10 percent goes out as "10.00".
		clearErrors();
		String strAcrDesc = "" + acrDesc;
		String strTipoAcrDesc = "" + tipoAcrDesc;
		DecimalFormat formato = new DecimalFormat("#########0.00");
		String strValorAcrDesc = formato.format(valorAcrDesc);
		iRetorno =  Bematech.IniciaFechamentoCupom(strAcrDesc, strTipoAcrDesc, strValorAcrDesc);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			return false;
		}
	}

	/**
	 * Units longer than two characters are refused before any driver call. A driver failure adds
	 * no text, so getMensagemRetorno describes the code left in iRetorno.
	 */
	@Override
	public boolean usaUnidadeMedida(String unidadeMedida) {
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
		// Code and description are required; the code is cut to 13 characters and the description
		// to 29. The numeric rate becomes four digits, and tipoQuant and casasDecimais choose the
		// fixed layouts of the quantity and the unit value.
		clearErrors();
		if ( codigo == null ) {
			addMensagemRetorno("Código do produto não foi informado!");
			return false;
		}
		if ( descricao == null ) {
			addMensagemRetorno("Descrição do produto não foi informada!");
			return false;
		}
		if ( codigo.length() > 13 ) codigo = codigo.substring(0, 13);
		if ( descricao.length() > 29 ) descricao = descricao.substring(0, 29);
		// Two integer and two decimal digits: 7 gives "07.00", which the next step turns into
		// "0700".
		DecimalFormat formatoAliquota = new DecimalFormat("00.00");
		String strAliquota = formatoAliquota.format(aliquota);
		// Deletes the decimal separator, "." or the "," of a comma locale, so the rate goes out as
		// four digits with two implied decimals, e.g. 18 gives "18.00" and then "1800".
		strAliquota = strAliquota.replace(".", "").replace(",", "");
		String strTipoQuantidade = "" + tipoQuant;
		DecimalFormat formatoQuantidade = null;
		// An integer quantity is rounded to whole units, so 3 gives "0003" and 2.6 also gives
		// "0003". A fractional quantity keeps three decimals: 0.25 gives "0000.250", which is sent
		// as "0000250".
		if ( tipoQuant == 'I' ) formatoQuantidade = new DecimalFormat("0000");
		else if ( tipoQuant == 'F' ) formatoQuantidade = new DecimalFormat("0000.000");
		else {
			addMensagemRetorno("Tipo de quantidade não prevista!");
			return false;
		}
		String strQuantidade = formatoQuantidade.format(quant);
		strQuantidade = strQuantidade.replace(".", "").replace(",", "");
		DecimalFormat formatoValorUnitario = null;
		// casasDecimais also goes to the driver as a number, so the unit price is formatted with
		// the same count: 4.5 gives "4.50" with 2 and "4.500" with 3.
		if ( casasDecimais == 2 ) formatoValorUnitario = new DecimalFormat("#####0.00");
		else if ( casasDecimais == 3 ) formatoValorUnitario = new DecimalFormat("####0.000");
		else {
			addMensagemRetorno("Número de casas decimais não prevista!");
			return false;
		}
		String strValUnit = formatoValorUnitario.format(valorUnit);
		// With no type (char 0) the driver still receives "%" as the type, paired with the "0000"
		// value below.
		String strTipoDesconto = "%";
		if ( tipoAcrDesc != 0 ) strTipoDesconto = "" + tipoAcrDesc;
		DecimalFormat formatoDesconto = null;
		// formatoDesconto stays null when there is no type; it is used below only when a type was
		// given.
		if ( tipoAcrDesc != 0 ){
			if ( tipoAcrDesc == '$' ) formatoDesconto = new DecimalFormat("#####0.00");
			else if ( tipoAcrDesc == '%' ) formatoDesconto = new DecimalFormat("00.00");
			else {
				addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
				return false;
			}
		}
		String strDesconto = "0000";
		// Without a discount type the value is ignored, as in the other forms. A zero discount
		// always goes out as "0000" with type "%".
		if ( valorDesc != 0 && tipoAcrDesc != 0 ) strDesconto = formatoDesconto.format(valorDesc);
		descricao = Conversion.toUnaccent(descricao);
		iRetorno = Bematech.VendeItem(codigo, descricao, strAliquota, strTipoQuantidade, strQuantidade, casasDecimais, strValUnit, strTipoDesconto, strDesconto);
		if ( iRetorno == 1 ) return true;
		else{
			addMensagemRetorno(iRetorno);
			// For an unprogrammed rate, the failure text is followed by the requested rate and by
			// the list of programmed rates from getAliquotas, which adds messages without clearing
			// them. While iRetorno holds -3, getMensagemRetorno returns only the table text, so
			// these extra lines remain in mensagemRetorno.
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

		// Same checks and cuts as the overload with a numeric rate, but here the rate is text that
		// is sent exactly as given.
		if (codigo==null){
			addMensagemRetorno("Código do produto não foi informado!");
			return false;
		}
		if (descricao==null){
			addMensagemRetorno("Descrição do produto não foi informada!");
			return false;
		}
		// Null or empty rate text is refused. Any other text reaches the driver unchanged, with no
		// padding and no separator removal.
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

		// Only 'I' and 'F' select a quantity layout; any other character ends the sale before the
		// driver is called.
		String strTipoQuantidade = String.valueOf(tipoQuant);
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
		// as fractional. A comma locale's ',' separator is removed the same way.
		String strQuantidade = decimalformat.format(quant);
		strQuantidade = strQuantidade.replace(".", "").replace(",", "");

		// One DecimalFormat variable serves the quantity, the unit price and the discount, so each
		// step assigns its own pattern before formatting.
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

		// A missing type (char 0) still sends "%". A type that is given must be $ or %, which is
		// checked next.
		String strTipoDesconto = "%";
		if (tipoAcrDesc != '\0')
			strTipoDesconto = String.valueOf(tipoAcrDesc);


		if (tipoAcrDesc != '\0'){
			if(tipoAcrDesc=='$'){
				decimalformat = new DecimalFormat("#####0.00");
			}
			else if(tipoAcrDesc=='%'){
				decimalformat = new DecimalFormat("00.00");
			}
			else{
				this.addMensagemRetorno("Tipo de acréscimo/desconto diferente de $ ou %!");
				return false;
			}
		}		
		//Sem tipo de acréscimo/desconto o valor é desconsiderado
		String strDesconto = "0000";
		if(valorDesc!=0 && tipoAcrDesc != '\0'){
			strDesconto = decimalformat.format(valorDesc);
		}

		descricao = Conversion.toUnaccent(descricao);

		//Só então fazemos a verdadeira venda
		iRetorno = Bematech.VendeItem(codigo, descricao, strAliquota, strTipoQuantidade, strQuantidade, casasDecimais, strValUnit, strTipoDesconto, strDesconto);
		if (iRetorno==1){
			//vendeu, tudo ok;
			return true;
		}

		//Aqui sim trabalhamos com erro mesmo. 
		this.addMensagemRetorno(iRetorno);
		// Reports the requested rate as the text that was passed, next to the programmed rates. As
		// in the other overload, getMensagemRetorno still returns only the table text while
		// iRetorno holds -3.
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

		// Department sale: every number has a fixed layout and no discount type is taken. The
		// department is always "01", and the unit of measure goes last.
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

		// The rate becomes four digits without a separator: 12 gives "12.00" and then "1200".
		DecimalFormat decimalformat = new DecimalFormat("00.00");
		String strAliquota = decimalformat.format(aliquota);
		strAliquota = strAliquota.replace(".", "").replace(",", "");

		// The unit price always has three decimals: 4.5 gives "4.500".
		decimalformat = new DecimalFormat("####0.000");
		String strValUnit = decimalformat.format(valorUnitario);

		// The quantity is always fractional, with three decimals and the separator removed: 2
		// gives "0002.000" and then "0002000".
		decimalformat = new DecimalFormat("0000.000");
		String strQuantidade = decimalformat.format(quant);
		strQuantidade = strQuantidade.replace(".", "").replace(",", "");

		// The increase and the discount share the "00.00" pattern and keep their separator: 1.5
		// gives "01.50".
		decimalformat = new DecimalFormat("00.00");
		String strAcrescimo = decimalformat.format(vlrAcrescimo);

		String strDesconto = decimalformat.format(vlrDesconto);

		// The unit is checked only after all the formatting, and a unit longer than two characters
		// is refused without any driver call.
		if (unidadeMedida.length() > 2) {
			addMensagemRetorno("Unidade de medida não prevista!");
			return false;
		} // do if

		// Só então fazemos a verdadeira venda
		iRetorno = Bematech.VendeItemDepartamento(codigo, descricao,
				strAliquota, strValUnit, strQuantidade, strAcrescimo,
				strDesconto, "01", unidadeMedida);
		if (iRetorno == 1) {
			// vendeu, tudo ok;
			return true;
		} // do if

		this.addMensagemRetorno(iRetorno);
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

		// Differs from the department sale with a numeric rate only in taking the rate as ready
		// text, which is checked after the code and description are cut.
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

		if (strAliquota == null || strAliquota.isEmpty()) {
			this.addMensagemRetorno("Aliquota não foi informada!");
			return false;
		} // do if

		DecimalFormat decimalformat;


		// Same fixed layouts as the other department sale: the unit price with three decimals, the
		// quantity as seven digits with three implied decimals, and the increase and discount as
		// "00.00".
		decimalformat = new DecimalFormat("####0.000");
		String strValUnit = decimalformat.format(valorUnitario);

		decimalformat = new DecimalFormat("0000.000");
		String strQuantidade = decimalformat.format(quant);
		strQuantidade = strQuantidade.replace(".", "").replace(",", "");

		decimalformat = new DecimalFormat("00.00");
		String strAcrescimo = decimalformat.format(vlrAcrescimo);

		String strDesconto = decimalformat.format(vlrDesconto);

		// Units of up to two characters pass; the department argument is fixed at "01".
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


		this.addMensagemRetorno(iRetorno);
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
		// getFlagsFiscais3MFD returns -1 when its driver call fails, and -1 has every bit set, so
		// a failed read also yields true here.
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

		// Same driver query as getVerificaFormasPagamento, but without clearErrors first, so a
		// failure appends to any text left by the previous command.
		iRetorno = Bematech.VerificaFormasPagamento(strArg0);

		if (iRetorno!=1){
			addMensagemRetorno(iRetorno);
			return null;
		}

		// The text is read from the shared buffer before any other call can overwrite it.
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

		// Accents are stripped from the closing text before it is printed; its length is not
		// checked here.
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

		// Only the message is stripped of accents; the checksum and the pre-sale number are sent
		// as given.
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

		// Takes no input, so every check on the coupon's state is left to the printer, whose
		// refusal comes back as the return code.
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

		// Like totalizaCupomMFD, takes no input and leaves every state check to the printer.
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

		// The type character becomes a one-letter string, then the item is checked against the
		// range 1 to 999; zero is refused with the message for negatives.
		String strAcrDesc = String.valueOf(acrDesc);

		String strNumItem;
		if (numeroItem<=0){
			this.addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if (numeroItem>999){
			this.addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		strNumItem = String.valueOf(numeroItem);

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

		// The single type character is the only argument and is not validated here.
		String strAcrDesc = String.valueOf(acrDesc);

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

		String strAcrDesc = String.valueOf(acrDesc);

		// Same one-character form as the coupon subtotal variant, but aimed at the subtotal of a
		// non-fiscal receipt.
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
		// Only item numbers from 1 to 999 pass. The type arrives as a String, and String.valueOf
		// leaves it as is, except that null becomes the text "null".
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
		strNumItem = String.valueOf(numeroItem);

		String strAcrDesc = String.valueOf(acrDesc);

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
		// Cancels without identification data; cancelaCupomMFD is the variant that sends the buyer
		// fields.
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
		// Nulls become empty text, and the name is cut to 30 characters and the address to 80;
		// unlike abreCupom, no accents are stripped.
		clearErrors();

		if (cnpj_cpf==null)
			cnpj_cpf = "";

		if (nome==null)
			nome="";
		if (nome.length()>30)
			nome = nome.substring(0, 30);

		if (endereco==null)
			endereco="";
		else if (endereco.length()>80)
			endereco = endereco.substring(0, 80);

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

		// Zero passes on to the last item sold below.
		if (numeroItem<0){
			this.addMensagemRetorno("Número de item negativo!");
			return false;
		}
		if (numeroItem>999){
			this.addMensagemRetorno("Número de item maior que 999!");
			return false;
		}
		// The text form is used only by the generic cancel, and it is not padded: 12 is sent as
		// "12".
		strNumItem = String.valueOf(numeroItem);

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
		// Item numbers from 1 to 999 go out as plain decimal text, 7 as "7".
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
		strNumItem = String.valueOf(numeroItem);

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

		// There are no null defaults or length caps here, unlike in the opening methods. The name
		// and the address go through toUnaccent as received, and cnpj_cpf is sent untouched.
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
		// The name is required and is cut to 16 characters. The value is not range-checked, and
		// only the descriptive text is stripped of accents.
		clearErrors();

		if(formaPagamento==null || formaPagamento.isEmpty()){
			this.addMensagemRetorno("Forma pagamento nula ou vazia!");
			return false;
		}

		if (formaPagamento.length()>16){
			formaPagamento=formaPagamento.substring(0, 16);
		}

		DecimalFormat decimalformat = new DecimalFormat("###########0.00");
		String strValorFormaPagamento = decimalformat.format(valorFormaPagamento);

		descricaoFormaPagto = Conversion.toUnaccent(descricaoFormaPagto);
		iRetorno = Bematech.EfetuaFormaPagamentoDescricaoForma(formaPagamento, strValorFormaPagamento, descricaoFormaPagto);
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

		// A missing name gives -1 from indexOfTotalizadorNaoSujeitoIcms, so 1 here, the reserved
		// totalizer. A found position 0 is sent as "02". The lookup leaves the code of its query in
		// iRetorno; it is cleared so that getMensagemRetorno gives the text added below.
		if (indiceTotalizador<=1){
			iRetorno = null;
			this.addMensagemRetorno("Totalizador \n"+nomeTotalizador+"\n não encontrado!");
			return false;
		}

		// At least two digits: the fourth name in the list, at position 3, goes out as "05".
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
		// Both payment names are required, and each is cut to 16 characters. The value is
		// formatted with two decimals and is not range-checked.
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

		// Nulls become empty text, and the name is capped at 30 and the address at 80 characters
		// before accents are stripped, as in abreCupom.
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
		// The value is formatted before the counter checks, but nothing is sent until both COO
		// numbers pass; zero is accepted for either.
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

		// The counters go out without padding, 42 as "42".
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
		
		// Takes no arguments; whatever linked receipt the printer has open is closed, and a
		// refusal comes back as the code.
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
		
		// The closing text is sent without the accent stripping that terminaFechamentoCupom
		// applies.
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
		
		// Leaves TEF mode, the counterpart of iniciaModoTEF.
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
		
		// The MFD variant below uses a different driver call but the same buffer and the same
		// error handling.
		this.iRetorno = Bematech.DadosUltimaReducao(this.strArg0);
		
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
		
		// Feeds getDadosUltimaReducaoMFDToMap, which splits this comma-separated text and reads
		// the fields by position.
		this.iRetorno = Bematech.DadosUltimaReducaoMFD(this.strArg0);
		
		if (iRetorno!=1){
			//ocorreu algum erro
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		
		//tudo ok
		return this.strArg0.buffer;
	}



    @Override
    public Map<String, Object> getDadosUltimaReducaoMFDToMap() {
        // Builds the map from several queries: the first and last COO, the comma-separated
        // reduction record, the start and end grand totals, the gross sale and the rate types.
        // Each helper clears errors again, so only the last failure's message survives.
        clearErrors();
        // Keys are the counter and total names written below. Values are Integer counters, Double
        // amounts, Character rate types, a String gross sale and a Date.
        Map<String, Object> dadosReducaoZ = new HashMap<String, Object>();

        // The COO pair arrives as "first,last"; Pattern.quote makes the comma a literal split
        // character.
        String[] inicioFimCOOsMFD = getInicioFimCOOsMFD().split(Pattern.quote(","));

        Integer primeiroCupom = Integer.valueOf(inicioFimCOOsMFD[0]);
        Integer ultimoCupom = Integer.valueOf(inicioFimCOOsMFD[1]);

        // A failed reduction query makes the method return null, after the COO query has already
        // run.
        String reducaoMFD = getDadosUltimaReducaoMFD();
        if (reducaoMFD == null)
            return null;
        // The record is read by position: field 0 is the reduction mode, fields 1 to 14 are single
        // counters, 15 is the grand total, 16 to 34 are amounts, 35 holds the rates and 36 the
        // movement date.
        String[] dados = reducaoMFD.split(Pattern.quote(","));
        Integer modoReducaoZ = Integer.valueOf(dados[0]);
        Integer cro = Integer.valueOf(dados[1]);
        Integer crz = Integer.valueOf(dados[2]);
        Integer coo = Integer.valueOf(dados[3]);
        Integer gnf = Integer.valueOf(dados[4]);
        Integer ccf = Integer.valueOf(dados[5]);
        Integer grg = Integer.valueOf(dados[6]);
        Integer cFitaEmita = Integer.valueOf(dados[7]);
        Integer cnfCan = Integer.valueOf(dados[8]);
        Integer ccfCan = Integer.valueOf(dados[9]);
        // Contadores de 4 digitos concatenados em um unico campo
        Integer cenf01 = Integer.valueOf(dados[10].substring(0, 4));
        // Counter n of field 10 sits at characters 4(n-1) to 4n, so 30 counters need 120
        // characters; CENF10 reads characters 36 to 40.
        Integer cenf02 = Integer.valueOf(dados[10].substring(4, 8));
        Integer cenf03 = Integer.valueOf(dados[10].substring(8, 12));
        Integer cenf04 = Integer.valueOf(dados[10].substring(12, 16));
        Integer cenf05 = Integer.valueOf(dados[10].substring(16, 20));
        Integer cenf06 = Integer.valueOf(dados[10].substring(20, 24));
        Integer cenf07 = Integer.valueOf(dados[10].substring(24, 28));
        Integer cenf08 = Integer.valueOf(dados[10].substring(28, 32));
        Integer cenf09 = Integer.valueOf(dados[10].substring(32, 36));
        Integer cenf10 = Integer.valueOf(dados[10].substring(36, 40));
        Integer cenf11 = Integer.valueOf(dados[10].substring(40, 44));
        Integer cenf12 = Integer.valueOf(dados[10].substring(44, 48));
        Integer cenf13 = Integer.valueOf(dados[10].substring(48, 52));
        Integer cenf14 = Integer.valueOf(dados[10].substring(52, 56));
        Integer cenf15 = Integer.valueOf(dados[10].substring(56, 60));
        Integer cenf16 = Integer.valueOf(dados[10].substring(60, 64));
        Integer cenf17 = Integer.valueOf(dados[10].substring(64, 68));
        Integer cenf18 = Integer.valueOf(dados[10].substring(68, 72));
        Integer cenf19 = Integer.valueOf(dados[10].substring(72, 76));
        Integer cenf20 = Integer.valueOf(dados[10].substring(76, 80));
        Integer cenf21 = Integer.valueOf(dados[10].substring(80, 84));
        Integer cenf22 = Integer.valueOf(dados[10].substring(84, 88));
        Integer cenf23 = Integer.valueOf(dados[10].substring(88, 92));
        Integer cenf24 = Integer.valueOf(dados[10].substring(92, 96));
        Integer cenf25 = Integer.valueOf(dados[10].substring(96, 100));
        Integer cenf26 = Integer.valueOf(dados[10].substring(100, 104));
        Integer cenf27 = Integer.valueOf(dados[10].substring(104, 108));
        Integer cenf28 = Integer.valueOf(dados[10].substring(108, 112));
        Integer cenf29 = Integer.valueOf(dados[10].substring(112, 116));
        Integer cenf30 = Integer.valueOf(dados[10].substring(116, 120));
        // Field 11 uses the same layout of 30 four-digit counters for the CER counters, with CER01
        // at 0 to 4 and CER30 at 116 to 120.
        Integer cer01 = Integer.valueOf(dados[11].substring(0, 4));
        Integer cer02 = Integer.valueOf(dados[11].substring(4, 8));
        Integer cer03 = Integer.valueOf(dados[11].substring(8, 12));
        Integer cer04 = Integer.valueOf(dados[11].substring(12, 16));
        Integer cer05 = Integer.valueOf(dados[11].substring(16, 20));
        Integer cer06 = Integer.valueOf(dados[11].substring(20, 24));
        Integer cer07 = Integer.valueOf(dados[11].substring(24, 28));
        Integer cer08 = Integer.valueOf(dados[11].substring(28, 32));
        Integer cer09 = Integer.valueOf(dados[11].substring(32, 36));
        Integer cer10 = Integer.valueOf(dados[11].substring(36, 40));
        Integer cer11 = Integer.valueOf(dados[11].substring(40, 44));
        Integer cer12 = Integer.valueOf(dados[11].substring(44, 48));
        Integer cer13 = Integer.valueOf(dados[11].substring(48, 52));
        Integer cer14 = Integer.valueOf(dados[11].substring(52, 56));
        Integer cer15 = Integer.valueOf(dados[11].substring(56, 60));
        Integer cer16 = Integer.valueOf(dados[11].substring(60, 64));
        Integer cer17 = Integer.valueOf(dados[11].substring(64, 68));
        Integer cer18 = Integer.valueOf(dados[11].substring(68, 72));
        Integer cer19 = Integer.valueOf(dados[11].substring(72, 76));
        Integer cer20 = Integer.valueOf(dados[11].substring(76, 80));
        Integer cer21 = Integer.valueOf(dados[11].substring(80, 84));
        Integer cer22 = Integer.valueOf(dados[11].substring(84, 88));
        Integer cer23 = Integer.valueOf(dados[11].substring(88, 92));
        Integer cer24 = Integer.valueOf(dados[11].substring(92, 96));
        Integer cer25 = Integer.valueOf(dados[11].substring(96, 100));
        Integer cer26 = Integer.valueOf(dados[11].substring(100, 104));
        Integer cer27 = Integer.valueOf(dados[11].substring(104, 108));
        Integer cer28 = Integer.valueOf(dados[11].substring(108, 112));
        Integer cer29 = Integer.valueOf(dados[11].substring(112, 116));
        Integer cer30 = Integer.valueOf(dados[11].substring(116, 120));
        // Fields 12 to 14 are plain decimal counters, parsed whole.
        Integer cdc = Integer.valueOf(dados[12]);
        Integer cdcNEmit = Integer.valueOf(dados[13]);
        Integer cdcCan = Integer.valueOf(dados[14]);
        // Valores monetarios com duas casas decimais implicitas
        Double gt = Double.valueOf(dados[15].substring(0, 16) + "." + dados[15].substring(16, 18));
        // The grand-total pair comes from a separate query as "start,end". Like field 15 above,
        // the end value has 18 digits split 16 plus 2, so "000000000000012345" becomes
        // "0000000000000123.45", that is, 123.45.
        String[] inicioFimGTsMFD = getInicioFimGTsMFD().split(Pattern.quote(","));
        Double gtFim = Double.valueOf(inicioFimGTsMFD[1].substring(0, 16) + "." + inicioFimGTsMFD[1].substring(16, 18));
        // getVendaBruta already returns a Double; toString stores it in the map as text such as
        // "123.45", unlike the other totals.
        String vendaBruta = getVendaBruta().toString();
        // Field 16 packs 16 amounts of 14 digits, 12 whole and 2 decimal, so amount n spans
        // 14(n-1) to 14n; ttParcTrib03 reads 28 to 40 and then 40 to 42.
        Double ttParcTrib01 = Double.valueOf(dados[16].substring(0, 12) + "." + dados[16].substring(12, 14));
        Double ttParcTrib02 = Double.valueOf(dados[16].substring(14, 26) + "." + dados[16].substring(26, 28));
        Double ttParcTrib03 = Double.valueOf(dados[16].substring(28, 40) + "." + dados[16].substring(40, 42));
        Double ttParcTrib04 = Double.valueOf(dados[16].substring(42, 54) + "." + dados[16].substring(54, 56));
        Double ttParcTrib05 = Double.valueOf(dados[16].substring(56, 68) + "." + dados[16].substring(68, 70));
        Double ttParcTrib06 = Double.valueOf(dados[16].substring(70, 82) + "." + dados[16].substring(82, 84));
        Double ttParcTrib07 = Double.valueOf(dados[16].substring(84, 96) + "." + dados[16].substring(96, 98));
        Double ttParcTrib08 = Double.valueOf(dados[16].substring(98, 110) + "." + dados[16].substring(110, 112));
        Double ttParcTrib09 = Double.valueOf(dados[16].substring(112, 124) + "." + dados[16].substring(124, 126));
        Double ttParcTrib10 = Double.valueOf(dados[16].substring(126, 138) + "." + dados[16].substring(138, 140));
        Double ttParcTrib11 = Double.valueOf(dados[16].substring(140, 152) + "." + dados[16].substring(152, 154));
        Double ttParcTrib12 = Double.valueOf(dados[16].substring(154, 166) + "." + dados[16].substring(166, 168));
        Double ttParcTrib13 = Double.valueOf(dados[16].substring(168, 180) + "." + dados[16].substring(180, 182));
        Double ttParcTrib14 = Double.valueOf(dados[16].substring(182, 194) + "." + dados[16].substring(194, 196));
        Double ttParcTrib15 = Double.valueOf(dados[16].substring(196, 208) + "." + dados[16].substring(208, 210));
        Double ttParcTrib16 = Double.valueOf(dados[16].substring(210, 222) + "." + dados[16].substring(222, 224));
        // Field 35 packs 16 rates of four digits with two implied decimals, with rate n at 4(n-1)
        // to 4n: "1800" becomes 18.00 and "0700" becomes 7.00.
        Double aliqTrib01 = Double.valueOf(dados[35].substring(0, 2) + "." + dados[35].substring(2, 4));
        Double aliqTrib02 = Double.valueOf(dados[35].substring(4, 6) + "." + dados[35].substring(6, 8));
        Double aliqTrib03 = Double.valueOf(dados[35].substring(8, 10) + "." + dados[35].substring(10, 12));
        Double aliqTrib04 = Double.valueOf(dados[35].substring(12, 14) + "." + dados[35].substring(14, 16));
        Double aliqTrib05 = Double.valueOf(dados[35].substring(16, 18) + "." + dados[35].substring(18, 20));
        Double aliqTrib06 = Double.valueOf(dados[35].substring(20, 22) + "." + dados[35].substring(22, 24));
        Double aliqTrib07 = Double.valueOf(dados[35].substring(24, 26) + "." + dados[35].substring(26, 28));
        Double aliqTrib08 = Double.valueOf(dados[35].substring(28, 30) + "." + dados[35].substring(30, 32));
        Double aliqTrib09 = Double.valueOf(dados[35].substring(32, 34) + "." + dados[35].substring(34, 36));
        Double aliqTrib10 = Double.valueOf(dados[35].substring(36, 38) + "." + dados[35].substring(38, 40));
        Double aliqTrib11 = Double.valueOf(dados[35].substring(40, 42) + "." + dados[35].substring(42, 44));
        Double aliqTrib12 = Double.valueOf(dados[35].substring(44, 46) + "." + dados[35].substring(46, 48));
        Double aliqTrib13 = Double.valueOf(dados[35].substring(48, 50) + "." + dados[35].substring(50, 52));
        Double aliqTrib14 = Double.valueOf(dados[35].substring(52, 54) + "." + dados[35].substring(54, 56));
        Double aliqTrib15 = Double.valueOf(dados[35].substring(56, 58) + "." + dados[35].substring(58, 60));
        Double aliqTrib16 = Double.valueOf(dados[35].substring(60, 62) + "." + dados[35].substring(62, 64));
        // The types come from the rate cache through isTipoAliq: 'I' or 'S' for a programmed index
        // and '\0' for one the printer lacks. Each call clears errors.
        Character tipoAliq01 = isTipoAliq(1);
        Character tipoAliq02 = isTipoAliq(2);
        Character tipoAliq03 = isTipoAliq(3);
        Character tipoAliq04 = isTipoAliq(4);
        Character tipoAliq05 = isTipoAliq(5);
        Character tipoAliq06 = isTipoAliq(6);
        Character tipoAliq07 = isTipoAliq(7);
        Character tipoAliq08 = isTipoAliq(8);
        Character tipoAliq09 = isTipoAliq(9);
        Character tipoAliq10 = isTipoAliq(10);
        Character tipoAliq11 = isTipoAliq(11);
        Character tipoAliq12 = isTipoAliq(12);
        Character tipoAliq13 = isTipoAliq(13);
        Character tipoAliq14 = isTipoAliq(14);
        Character tipoAliq15 = isTipoAliq(15);
        Character tipoAliq16 = isTipoAliq(16);
        // The ICMS and ISSQN totals interleave in the record: fields 17 to 19 and 20 to 22 hold
        // the first three totals of each group, 23 and 24 the discounts, 25 and 26 the increases,
        // and 27 and 28 the cancellations. Only the first 14 characters of each field are read.
        Double ttIICMS = Double.valueOf(dados[17].substring(0, 12) + "." + dados[17].substring(12, 14));
        Double ttNICMS = Double.valueOf(dados[18].substring(0, 12) + "." + dados[18].substring(12, 14));
        Double ttFICMS = Double.valueOf(dados[19].substring(0, 12) + "." + dados[19].substring(12, 14));
        Double ttDescICMS = Double.valueOf(dados[23].substring(0, 12) + "." + dados[23].substring(12, 14));
        Double ttAcreICMS = Double.valueOf(dados[25].substring(0, 12) + "." + dados[25].substring(12, 14));
        Double ttCancICMS = Double.valueOf(dados[27].substring(0, 12) + "." + dados[27].substring(12, 14));
        Double ttIISSQN = Double.valueOf(dados[20].substring(0, 12) + "." + dados[20].substring(12, 14));
        Double ttNISSQN = Double.valueOf(dados[21].substring(0, 12) + "." + dados[21].substring(12, 14));
        Double ttFISSQN = Double.valueOf(dados[22].substring(0, 12) + "." + dados[22].substring(12, 14));
        Double ttDescISSQN = Double.valueOf(dados[24].substring(0, 12) + "." + dados[24].substring(12, 14));
        Double ttAcreISSQN = Double.valueOf(dados[26].substring(0, 12) + "." + dados[26].substring(12, 14));
        Double ttCancISSQN = Double.valueOf(dados[28].substring(0, 12) + "." + dados[28].substring(12, 14));
        // Field 29 holds 28 non-ICMS totals of 14 digits each, 392 characters in all, with the
        // same split of 12 whole digits and 2 decimals.
        Double ttParcialNIcms01 = Double.valueOf(dados[29].substring(0, 12) + "." + dados[29].substring(12, 14));
        Double ttParcialNIcms02 = Double.valueOf(dados[29].substring(14, 26) + "." + dados[29].substring(26, 28));
        Double ttParcialNIcms03 = Double.valueOf(dados[29].substring(28, 40) + "." + dados[29].substring(40, 42));
        Double ttParcialNIcms04 = Double.valueOf(dados[29].substring(42, 54) + "." + dados[29].substring(54, 56));
        Double ttParcialNIcms05 = Double.valueOf(dados[29].substring(56, 68) + "." + dados[29].substring(68, 70));
        Double ttParcialNIcms06 = Double.valueOf(dados[29].substring(70, 82) + "." + dados[29].substring(82, 84));
        Double ttParcialNIcms07 = Double.valueOf(dados[29].substring(84, 96) + "." + dados[29].substring(96, 98));
        Double ttParcialNIcms08 = Double.valueOf(dados[29].substring(98, 110) + "." + dados[29].substring(110, 112));
        Double ttParcialNIcms09 = Double.valueOf(dados[29].substring(112, 124) + "." + dados[29].substring(124, 126));
        Double ttParcialNIcms10 = Double.valueOf(dados[29].substring(126, 138) + "." + dados[29].substring(138, 140));
        Double ttParcialNIcms11 = Double.valueOf(dados[29].substring(140, 152) + "." + dados[29].substring(152, 154));
        Double ttParcialNIcms12 = Double.valueOf(dados[29].substring(154, 166) + "." + dados[29].substring(166, 168));
        Double ttParcialNIcms13 = Double.valueOf(dados[29].substring(168, 180) + "." + dados[29].substring(180, 182));
        Double ttParcialNIcms14 = Double.valueOf(dados[29].substring(182, 194) + "." + dados[29].substring(194, 196));
        Double ttParcialNIcms15 = Double.valueOf(dados[29].substring(196, 208) + "." + dados[29].substring(208, 210));
        Double ttParcialNIcms16 = Double.valueOf(dados[29].substring(210, 222) + "." + dados[29].substring(222, 224));
        Double ttParcialNIcms17 = Double.valueOf(dados[29].substring(224, 236) + "." + dados[29].substring(236, 238));
        Double ttParcialNIcms18 = Double.valueOf(dados[29].substring(238, 250) + "." + dados[29].substring(250, 252));
        Double ttParcialNIcms19 = Double.valueOf(dados[29].substring(252, 264) + "." + dados[29].substring(264, 266));
        Double ttParcialNIcms20 = Double.valueOf(dados[29].substring(266, 278) + "." + dados[29].substring(278, 280));
        Double ttParcialNIcms21 = Double.valueOf(dados[29].substring(280, 292) + "." + dados[29].substring(292, 294));
        Double ttParcialNIcms22 = Double.valueOf(dados[29].substring(294, 306) + "." + dados[29].substring(306, 308));
        Double ttParcialNIcms23 = Double.valueOf(dados[29].substring(308, 320) + "." + dados[29].substring(320, 322));
        Double ttParcialNIcms24 = Double.valueOf(dados[29].substring(322, 334) + "." + dados[29].substring(334, 336));
        Double ttParcialNIcms25 = Double.valueOf(dados[29].substring(336, 348) + "." + dados[29].substring(348, 350));
        Double ttParcialNIcms26 = Double.valueOf(dados[29].substring(350, 362) + "." + dados[29].substring(362, 364));
        Double ttParcialNIcms27 = Double.valueOf(dados[29].substring(364, 376) + "." + dados[29].substring(376, 378));
        Double ttParcialNIcms28 = Double.valueOf(dados[29].substring(378, 390) + "." + dados[29].substring(390, 392));
        // Fields 30 to 34 are single 14-digit amounts, read the same way.
        Double ttSangria = Double.valueOf(dados[30].substring(0, 12) + "." + dados[30].substring(12, 14));
        Double ttSuprimento = Double.valueOf(dados[31].substring(0, 12) + "." + dados[31].substring(12, 14));
        Double ttDescNaoFisc = Double.valueOf(dados[32].substring(0, 12) + "." + dados[32].substring(12, 14));
        Double ttAcreNaoFisc = Double.valueOf(dados[33].substring(0, 12) + "." + dados[33].substring(12, 14));
        Double ttCancNaoFisc = Double.valueOf(dados[34].substring(0, 12) + "." + dados[34].substring(12, 14));
        // Field 36 is a ddMMyy date. If it does not parse, dataMov keeps the current time set just
        // above and the stack trace is printed.
        SimpleDateFormat formatDateMFD = new SimpleDateFormat(PATTERN_DATA_BEMATECH);
        Date dataMov = new Date();
        try {
            dataMov = formatDateMFD.parse(dados[36]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The COO pair goes in first, then the record's counters in field order.
        dadosReducaoZ.put("primeiroCupom", primeiroCupom);
        dadosReducaoZ.put("ultimoCupom", ultimoCupom);
        dadosReducaoZ.put("modoReducaoZ", modoReducaoZ);
        dadosReducaoZ.put("CRO", cro);
        dadosReducaoZ.put("CRZ", crz);
        dadosReducaoZ.put("COO", coo);
        dadosReducaoZ.put("GNF", gnf);
        dadosReducaoZ.put("CCF", ccf);
        dadosReducaoZ.put("GRG", grg);
        dadosReducaoZ.put("CFitaEmita", cFitaEmita);
        dadosReducaoZ.put("CNFCan", cnfCan);
        dadosReducaoZ.put("CCFCan", ccfCan);
        dadosReducaoZ.put("CENF01", cenf01);
        dadosReducaoZ.put("CENF02", cenf02);
        dadosReducaoZ.put("CENF03", cenf03);
        dadosReducaoZ.put("CENF04", cenf04);
        dadosReducaoZ.put("CENF05", cenf05);
        dadosReducaoZ.put("CENF06", cenf06);
        dadosReducaoZ.put("CENF07", cenf07);
        dadosReducaoZ.put("CENF08", cenf08);
        dadosReducaoZ.put("CENF09", cenf09);
        dadosReducaoZ.put("CENF10", cenf10);
        dadosReducaoZ.put("CENF11", cenf11);
        dadosReducaoZ.put("CENF12", cenf12);
        dadosReducaoZ.put("CENF13", cenf13);
        dadosReducaoZ.put("CENF14", cenf14);
        dadosReducaoZ.put("CENF15", cenf15);
        dadosReducaoZ.put("CENF16", cenf16);
        dadosReducaoZ.put("CENF17", cenf17);
        dadosReducaoZ.put("CENF18", cenf18);
        dadosReducaoZ.put("CENF19", cenf19);
        dadosReducaoZ.put("CENF20", cenf20);
        dadosReducaoZ.put("CENF21", cenf21);
        dadosReducaoZ.put("CENF22", cenf22);
        dadosReducaoZ.put("CENF23", cenf23);
        dadosReducaoZ.put("CENF24", cenf24);
        dadosReducaoZ.put("CENF25", cenf25);
        dadosReducaoZ.put("CENF26", cenf26);
        dadosReducaoZ.put("CENF27", cenf27);
        dadosReducaoZ.put("CENF28", cenf28);
        dadosReducaoZ.put("CENF29", cenf29);
        dadosReducaoZ.put("CENF30", cenf30);
        dadosReducaoZ.put("CER01", cer01);
        dadosReducaoZ.put("CER02", cer02);
        dadosReducaoZ.put("CER03", cer03);
        dadosReducaoZ.put("CER04", cer04);
        dadosReducaoZ.put("CER05", cer05);
        dadosReducaoZ.put("CER06", cer06);
        dadosReducaoZ.put("CER07", cer07);
        dadosReducaoZ.put("CER08", cer08);
        dadosReducaoZ.put("CER09", cer09);
        dadosReducaoZ.put("CER10", cer10);
        dadosReducaoZ.put("CER11", cer11);
        dadosReducaoZ.put("CER12", cer12);
        dadosReducaoZ.put("CER13", cer13);
        dadosReducaoZ.put("CER14", cer14);
        dadosReducaoZ.put("CER15", cer15);
        dadosReducaoZ.put("CER16", cer16);
        dadosReducaoZ.put("CER17", cer17);
        dadosReducaoZ.put("CER18", cer18);
        dadosReducaoZ.put("CER19", cer19);
        dadosReducaoZ.put("CER20", cer20);
        dadosReducaoZ.put("CER21", cer21);
        dadosReducaoZ.put("CER22", cer22);
        dadosReducaoZ.put("CER23", cer23);
        dadosReducaoZ.put("CER24", cer24);
        dadosReducaoZ.put("CER25", cer25);
        dadosReducaoZ.put("CER26", cer26);
        dadosReducaoZ.put("CER27", cer27);
        dadosReducaoZ.put("CER28", cer28);
        dadosReducaoZ.put("CER29", cer29);
        dadosReducaoZ.put("CER30", cer30);
        dadosReducaoZ.put("CDC", cdc);
        dadosReducaoZ.put("CDCNEmit", cdcNEmit);
        dadosReducaoZ.put("CDCCan", cdcCan);
        dadosReducaoZ.put("GT", gt);
        dadosReducaoZ.put("GTFim", gtFim);
        // Stored as text, unlike the Double totals around it.
        dadosReducaoZ.put("vendaBruta", vendaBruta);
        dadosReducaoZ.put("ttParcTrib01", ttParcTrib01);
        dadosReducaoZ.put("ttParcTrib02", ttParcTrib02);
        dadosReducaoZ.put("ttParcTrib03", ttParcTrib03);
        dadosReducaoZ.put("ttParcTrib04", ttParcTrib04);
        dadosReducaoZ.put("ttParcTrib05", ttParcTrib05);
        dadosReducaoZ.put("ttParcTrib06", ttParcTrib06);
        dadosReducaoZ.put("ttParcTrib07", ttParcTrib07);
        dadosReducaoZ.put("ttParcTrib08", ttParcTrib08);
        dadosReducaoZ.put("ttParcTrib09", ttParcTrib09);
        dadosReducaoZ.put("ttParcTrib10", ttParcTrib10);
        dadosReducaoZ.put("ttParcTrib11", ttParcTrib11);
        dadosReducaoZ.put("ttParcTrib12", ttParcTrib12);
        dadosReducaoZ.put("ttParcTrib13", ttParcTrib13);
        dadosReducaoZ.put("ttParcTrib14", ttParcTrib14);
        dadosReducaoZ.put("ttParcTrib15", ttParcTrib15);
        dadosReducaoZ.put("ttParcTrib16", ttParcTrib16);
        dadosReducaoZ.put("aliqTrib01", aliqTrib01);
        dadosReducaoZ.put("aliqTrib02", aliqTrib02);
        dadosReducaoZ.put("aliqTrib03", aliqTrib03);
        dadosReducaoZ.put("aliqTrib04", aliqTrib04);
        dadosReducaoZ.put("aliqTrib05", aliqTrib05);
        dadosReducaoZ.put("aliqTrib06", aliqTrib06);
        dadosReducaoZ.put("aliqTrib07", aliqTrib07);
        dadosReducaoZ.put("aliqTrib08", aliqTrib08);
        dadosReducaoZ.put("aliqTrib09", aliqTrib09);
        dadosReducaoZ.put("aliqTrib10", aliqTrib10);
        dadosReducaoZ.put("aliqTrib11", aliqTrib11);
        dadosReducaoZ.put("aliqTrib12", aliqTrib12);
        dadosReducaoZ.put("aliqTrib13", aliqTrib13);
        dadosReducaoZ.put("aliqTrib14", aliqTrib14);
        dadosReducaoZ.put("aliqTrib15", aliqTrib15);
        dadosReducaoZ.put("aliqTrib16", aliqTrib16);
        dadosReducaoZ.put("tipoAliq01", tipoAliq01);
        dadosReducaoZ.put("tipoAliq02", tipoAliq02);
        dadosReducaoZ.put("tipoAliq03", tipoAliq03);
        dadosReducaoZ.put("tipoAliq04", tipoAliq04);
        dadosReducaoZ.put("tipoAliq05", tipoAliq05);
        dadosReducaoZ.put("tipoAliq06", tipoAliq06);
        dadosReducaoZ.put("tipoAliq07", tipoAliq07);
        dadosReducaoZ.put("tipoAliq08", tipoAliq08);
        dadosReducaoZ.put("tipoAliq09", tipoAliq09);
        dadosReducaoZ.put("tipoAliq10", tipoAliq10);
        dadosReducaoZ.put("tipoAliq11", tipoAliq11);
        dadosReducaoZ.put("tipoAliq12", tipoAliq12);
        dadosReducaoZ.put("tipoAliq13", tipoAliq13);
        dadosReducaoZ.put("tipoAliq14", tipoAliq14);
        dadosReducaoZ.put("tipoAliq15", tipoAliq15);
        dadosReducaoZ.put("tipoAliq16", tipoAliq16);
        dadosReducaoZ.put("ttIICMS", ttIICMS);
        dadosReducaoZ.put("ttNICMS", ttNICMS);
        dadosReducaoZ.put("ttFICMS", ttFICMS);
        dadosReducaoZ.put("ttDescICMS", ttDescICMS);
        dadosReducaoZ.put("ttAcreICMS", ttAcreICMS);
        dadosReducaoZ.put("ttCancICMS", ttCancICMS);
        dadosReducaoZ.put("ttIISSQN", ttIISSQN);
        dadosReducaoZ.put("ttNISSQN", ttNISSQN);
        dadosReducaoZ.put("ttFISSQN", ttFISSQN);
        // The ISSQN discount is stored under the key "ttDecsISSQN", which differs from the local
        // name; readers must use the key exactly as written.
        dadosReducaoZ.put("ttDecsISSQN", ttDescISSQN);
        dadosReducaoZ.put("ttAcreISSQN", ttAcreISSQN);
        dadosReducaoZ.put("ttCancISSQN", ttCancISSQN);
        dadosReducaoZ.put("ttParcialNIcms01", ttParcialNIcms01);
        dadosReducaoZ.put("ttParcialNIcms02", ttParcialNIcms02);
        dadosReducaoZ.put("ttParcialNIcms03", ttParcialNIcms03);
        dadosReducaoZ.put("ttParcialNIcms04", ttParcialNIcms04);
        dadosReducaoZ.put("ttParcialNIcms05", ttParcialNIcms05);
        dadosReducaoZ.put("ttParcialNIcms06", ttParcialNIcms06);
        dadosReducaoZ.put("ttParcialNIcms07", ttParcialNIcms07);
        dadosReducaoZ.put("ttParcialNIcms08", ttParcialNIcms08);
        dadosReducaoZ.put("ttParcialNIcms09", ttParcialNIcms09);
        dadosReducaoZ.put("ttParcialNIcms10", ttParcialNIcms10);
        dadosReducaoZ.put("ttParcialNIcms11", ttParcialNIcms11);
        dadosReducaoZ.put("ttParcialNIcms12", ttParcialNIcms12);
        dadosReducaoZ.put("ttParcialNIcms13", ttParcialNIcms13);
        dadosReducaoZ.put("ttParcialNIcms14", ttParcialNIcms14);
        dadosReducaoZ.put("ttParcialNIcms15", ttParcialNIcms15);
        dadosReducaoZ.put("ttParcialNIcms16", ttParcialNIcms16);
        dadosReducaoZ.put("ttParcialNIcms17", ttParcialNIcms17);
        dadosReducaoZ.put("ttParcialNIcms18", ttParcialNIcms18);
        dadosReducaoZ.put("ttParcialNIcms19", ttParcialNIcms19);
        dadosReducaoZ.put("ttParcialNIcms20", ttParcialNIcms20);
        dadosReducaoZ.put("ttParcialNIcms21", ttParcialNIcms21);
        dadosReducaoZ.put("ttParcialNIcms22", ttParcialNIcms22);
        dadosReducaoZ.put("ttParcialNIcms23", ttParcialNIcms23);
        dadosReducaoZ.put("ttParcialNIcms24", ttParcialNIcms24);
        dadosReducaoZ.put("ttParcialNIcms25", ttParcialNIcms25);
        dadosReducaoZ.put("ttParcialNIcms26", ttParcialNIcms26);
        dadosReducaoZ.put("ttParcialNIcms27", ttParcialNIcms27);
        dadosReducaoZ.put("ttParcialNIcms28", ttParcialNIcms28);
        dadosReducaoZ.put("ttSangria", ttSangria);
        dadosReducaoZ.put("ttSuprimento", ttSuprimento);
        dadosReducaoZ.put("ttDescNaoFisc", ttDescNaoFisc);
        dadosReducaoZ.put("ttAcreNaoFisc", ttAcreNaoFisc);
        dadosReducaoZ.put("ttCancNaoFisc", ttCancNaoFisc);
        dadosReducaoZ.put("dataMov", dataMov);

        return dadosReducaoZ;
    }


	@Override
	public Date getDataHoraImpressora() {
		this.clearErrors();
		// The driver returns the date and the time in two buffers, ddMMyy and HHmmss, which
		// together match simpleDateTimeFormat. A parse failure returns null while iRetorno is
		// still 1, so getMensagemRetorno then reads "Ok".
		iRetorno = Bematech.DataHoraImpressora(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		try {
			return simpleDateTimeFormat.parse(strArg0.buffer + strArg1.buffer);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public String getMFAdicional() {
		this.clearErrors();
		// Same driver call as getDataHoraSWBasico; this method returns only the third buffer.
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
		// This local format uses HH, the 0–23 hour field, and shadows the static ddMMyyHHmmss
		// format. It is built per call because its pattern differs from the shared one.
		final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");//$NON-NLS-1$
		try {
			return simpleDateTimeFormat.parse(strArg1.buffer);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public String getProprietarioEcf() {
		this.clearErrors();
		// Returns the buffer text from NumeroSubstituicoesProprietario unchanged, without parsing
		// it.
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
		// One driver call fills three buffers. getTipoEcf returns the third, getModeloEcf the
		// second and getMarcaEcf the first, and each repeats the same call.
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
		// Returns the buffer text as is; unlike getCOO, it is not parsed into a number.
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
		// A null or empty buffer, or one equal to "000000", makes the result null without any
		// message, while iRetorno stays 1.
		iRetorno = Bematech.DataHoraReducao(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor0 = strArg0.buffer;
		if (valor0 == null || valor0.isEmpty() || valor0.equals("000000")) {
			return null;
		}
		final String valor1 = strArg1.buffer;
		if (valor1 == null || valor1.isEmpty() || valor1.equals("000000")) {
			return null;
		}

		try {
			return simpleDateTimeFormat.parse(valor0 + valor1);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	public Integer getCCF() {
		this.clearErrors();
		// Integer.parseInt drops leading zeros, so "000123" gives 123; a non-numeric buffer throws
		// NumberFormatException instead of returning null.
		iRetorno = Bematech.ContadorCupomFiscalMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}

		return Integer.parseInt(strArg0.buffer);
	}

	@Override
	public Integer getUltimoItemVendido() {
		this.clearErrors();
		// The counter queries that follow use this same parse-or-null pattern, each with its own
		// driver function.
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
		// The buffer already holds the date and the time as twelve digits; "000000000000" is
		// treated as absent and returns null.
		iRetorno = Bematech.DataHoraUltimoDocumentoMFD(strArg0);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String valor = strArg0.buffer;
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
		// A six-digit ddMMyy date. An all-zero value returns null, and isReducaoZPendente and
		// isReducaoZPossivel then fall back to getDataHoraReducaoZ.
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
		// The movement date, read with the date-only format; isReducaoZPendente compares it with
		// today.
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

	@Override
	public int getFlagsFiscais() {
		this.clearErrors();
		// Returns -1 on failure, which callers that test bits read as every flag set;
		// isCupomAberto tests bit 0 of this value.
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
		// Same contract for the third set of flags; verificaReducaoZAutomatica tests its bit 0.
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
		// Unlike the flag queries, a failure here gives null, not -1.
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
		// Parsed like getCCF; for its COO range, getDadosUltimaReducaoMFDToMap uses
		// getInicioFimCOOsMFD instead.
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
		// Joins start and end with a comma so callers can split them again;
		// getDadosUltimaReducaoMFDToMap reads index 0 as the first COO and index 1 as the last.
		iRetorno = Bematech.InicioFimCOOsMFD(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String cooInicio = strArg0.buffer;
		final String cooFim = strArg1.buffer;
		return cooInicio + "," + cooFim;
	}

	@Override
	public String getInicioFimGTsMFD() {
		this.clearErrors();
		// Same comma join for the grand totals; each part is the raw 18-digit buffer with two
		// implied decimals.
		iRetorno = Bematech.InicioFimGTsMFD(strArg0, strArg1);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return null;
		}
		final String gtInicial = strArg0.buffer;
		final String gtFinal = strArg1.buffer;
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
		// The last two characters are the cents: "1234" becomes "12.34" and then 12.34. A buffer
		// shorter than two characters makes substring throw.
		iRetorno = Bematech.SubTotal(strArg0);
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
	public Double getValorPagoUltimoCupom() {
		this.clearErrors();
		// Same cents conversion as getSubTotal.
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
		// Same cents conversion; getDadosUltimaReducaoMFDToMap stores this value as text.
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
		// Comma-separated payment names, exactly as the driver returns them.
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
		// Comma-separated totalizer names; the totalizer lookups split this text and match the
		// names by position.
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
	 * code. A failed call records its code and returns false.
	 */
	@Override
	public boolean getVerificaSensorPoucoPapelMFD() {
		this.clearErrors();
		iRetorno = Bematech.RetornoImpressoraMFD(ack, st1, st2, st3);
		if (iRetorno != 1) {
			this.addMensagemRetorno(iRetorno);
			return false;
		}
		Integer sensor = st1.getNumber();
		// ST1 192 records 128, which the Error table reads as "Impressora sem Papel!"; ST1 128
		// records 64, read as "Impressora com Pouco Papel!". The Integer overload of
		// addMensagemRetorno leaves the field alone, so iRetorno stays 1 and getMensagemRetorno
		// returns "Ok" rather than this text.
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
		// Version text is returned as the driver writes it, and the firmware query below works the
		// same way.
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
		// Enters TEF mode; finalizaModoTEF returns to normal mode.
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
		// The dates go out as dd/MM/yyyy with slashes, unlike the six-digit ddMMyy bounds of the
		// MFD download methods.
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
	 * A fixed answer for this printer; every has* method here returns true.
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
		// The reading type becomes a one-character string; both keys are passed through unchanged.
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
		// Reduction numbers are padded to four digits, so 7 gives "0007"; numbers above 9999 keep
		// all their digits.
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
		final String strTipo = String.valueOf(tipo);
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
		final String strTipo = String.valueOf(tipo);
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
		final String strTipo = String.valueOf(tipo);
		// Only the second attempt's code is recorded; the code of the first failure is overwritten
		// without a message.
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


    @Override
    public boolean getSintegra(Date dataInicial, Date dataFinal) {
        clearErrors();
        DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        String strDateInicial = dateformat.format(dataInicial);
        String strDateFinal = dateformat.format(dataFinal);
        // The MFD variant is tried first and the older DadosSintegra second; only the second
        // call's code reaches the messages.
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
        // The totalizer index is padded to two digits, 3 as "03". The payment name is sent
        // unchanged, without a length cut.
        DecimalFormat indiceFormat = new DecimalFormat("00");
        String strIndiceTotalizador = indiceFormat.format(indiceTotalizador);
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
        // A null date or time goes out as an empty string instead of being formatted.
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
        // The text is sent without accent stripping or length checks, as in the TEF variant below.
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
        // Two-decimal money text, 50 as "50.00"; there is no range check here.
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
        // Same money format as sangria; the payment name goes out unchanged.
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
        // Same value and name handling as suprimento.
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
        // When the cache is filled, the cached array itself is returned, so a caller that changes
        // an element changes the cache.
        if (totalizadorNaoFiscalMFD != null) {
            return totalizadorNaoFiscalMFD;
        }
        // On a miss, the driver's comma list becomes the new cache.
        String dados = getVerificaTotalizadoresNaoFiscaisMFD();
        totalizadorNaoFiscalMFD = dados.split(Pattern.quote(","));
        if (totalizadorNaoFiscalMFD == null) {
            return null;
        }
        return totalizadorNaoFiscalMFD;
    }

    @Override
    public boolean configuraTotalizadorNaoSujeitoIcms(String totalizador) {
        clearErrors();
        // Trims the name, then returns true without any driver call when a match that ignores case
        // already exists.
        totalizador = totalizador.trim();
        if (indexOfTotalizadorNaoSujeitoIcms(totalizador) >= 0) {
            return true;
        }
        // Rereads the list to count its entries; the new name goes to position count minus one, so
        // a list of 4 names makes the naming call with 3.
        String dados = getVerificaTotalizadoresNaoFiscaisMFD();
        totalizadorNaoFiscalMFD = dados.split(Pattern.quote(","));
        if (totalizadorNaoFiscalMFD == null) {
            addMensagemRetorno("Totalizadores n\u00e3o encontrados!");
            return false;
        }
        int indice = totalizadorNaoFiscalMFD.length;
        iRetorno = Bematech.NomeiaTotalizadorNaoSujeitoIcms(indice - 1, totalizador);
        // The cache is dropped whatever the outcome, so the next read shows the printer's current
        // names.
        totalizadorNaoFiscalMFD = null;
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    /**
     * Returns the 0-based position of the first entry that equals the trimmed name, ignoring case
     * and the entry's surrounding spaces, or -1. It works on a local copy of the list, so the
     * cache field is not touched, and it leaves the list query's code in iRetorno.
     */
    private int indexOfTotalizadorNaoSujeitoIcms(String nomeTotalizador) {
        clearErrors();
        nomeTotalizador = nomeTotalizador.trim();
        String dados = getVerificaTotalizadoresNaoFiscaisMFD();
        String[] totalizadorNaoFiscalMFD = dados.split(Pattern.quote(","));
        if (totalizadorNaoFiscalMFD == null) {
            return -1;
        }
        for (int i = 0; i < totalizadorNaoFiscalMFD.length; i++) {
            nomeTotalizador = nomeTotalizador.toUpperCase();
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
        DecimalFormat numberFormat = new DecimalFormat("00.00");
        numberFormat.getDecimalFormatSymbols().setDecimalSeparator('.');
        String strValor = numberFormat.format(valor);
        // Removing both separators covers either locale: 12.5 gives "12.50" and then "1250".
        strValor = strValor.replace(".", "");
        strValor = strValor.replace(",", "");
        iRetorno = Bematech.ProgramaAliquota(strValor, tipo);
        if (iRetorno != 1) {
            addMensagemRetorno(iRetorno);
            return false;
        }
        // The cache is cleared only on success; after a failed call the old list stays.
        aliquotas = null;
        return true;
    }

    @Override
    public boolean programaHorarioVerao() {
        clearErrors();
        // Takes no input; the printer applies the change and reports its result as the code.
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
        // Bit 0 of the fiscal flags decides. A failed read returns -1, whose bit 0 is set, so a
        // failure also gives true.
        int valor = getFlagsFiscais();
        if ((valor & 0x01) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean getRetornoImpressora() {
        clearErrors();
        // Fills the shared ack, st1 and st2 fields but returns only success or failure; the bytes
        // stay in the fields until the next status call.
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
        // The MFD form also fills st3; getVerificaSensorPoucoPapelMFD makes the same call and
        // reads st1.
        iRetorno = Bematech.RetornoImpressoraMFD(ack, st1, st2, st3);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    /**
     * Leaves iRetorno and the messages alone, so a failed sale keeps its code while the rates are
     * listed.
     */
    private Aliquota[] getAliquotas() {
        if (aliquotas != null) {
            return aliquotas;
        }

        // The return code of this call is not checked; an empty or null buffer is what signals
        // failure here, and gives no rates.
        Bematech.RetornoAliquotas(strArg0);
        String strAliquotas = strArg0.getBuffer();
        if (strAliquotas == null || strAliquotas.isEmpty()) {
            return new Aliquota[0];
        }
        // Each comma-separated entry becomes one rate, and the rates are numbered 1, 2, 3 in the
        // order received.
        String[] arrAliquotas = strAliquotas.split(",");
        if (arrAliquotas == null) {
            return null;
        }

        // The cache is assigned before it is filled, so later calls return this same array.
        aliquotas = new Aliquota[arrAliquotas.length];
        int i = 0;
        for (String strAliquota : arrAliquotas) {
            Float valor = Conversion.toFloat(strAliquota);
            if (valor == null) {
                addMensagemRetorno("Aliquota desconhecida: " + strAliquota);
                continue;
            }
            aliquotas[i] = new Aliquota();
            aliquotas[i].tipo = 'I';
            // The driver value carries two implied decimals: if Conversion.toFloat reads "1800" as
            // 1800, the stored rate is 18.0.
            aliquotas[i].valor = valor / 100;
            aliquotas[i].indice = i + 1;
            i++;
        }
        // Rates start as 'I', and the ISS index list marks some as 'S'; if that query fails or
        // returns nothing, all stay 'I'.
        if (Bematech.VerificaIndiceAliquotasIss(strArg1) != 1) {
            return aliquotas;
        }
        if (strArg1.buffer.isEmpty()) {
            return aliquotas;
        }
        // The indexes are 1-based: "02,05" marks the second and fifth rates, in array slots 1 and
        // 4.
        String[] indice = strArg1.buffer.split(",");
        for (i = 0; i < indice.length; i++) {
            int posi = Integer.parseInt(indice[i]);
            aliquotas[posi - 1].tipo = 'S';
        }
        return aliquotas;
    }

    @Override
    public boolean aliquotaExiste(char tipo, float valor) {
        clearErrors();
        // Type and value are compared with ==, so the float passed must equal the stored value
        // exactly; 17.5 matches a rate stored from "1750".
        Aliquota[] aliquotas = getAliquotas();
        for (int i = 0; i < aliquotas.length; i++) {
            if (tipo == aliquotas[i].tipo && valor == aliquotas[i].valor) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getIndiceAliquota(char tipo, float valor) {
        clearErrors();
        // Returns the 1-based index as two digits, the third rate as "03", or null when no rate
        // matches.
        Aliquota[] aliquotas = getAliquotas();
        for (int i = 0; i < aliquotas.length; i++) {
            if (tipo == aliquotas[i].tipo && valor == aliquotas[i].valor) {
                DecimalFormat numberFormat = new DecimalFormat("00");
                return numberFormat.format(aliquotas[i].indice);
            }
        }
        return null;
    }

    @Override
    public char isTipoAliq(int indice) {
        clearErrors();
        Aliquota[] aliquotas = getAliquotas();
        // An index the printer doesn't have has no type: '\0'.
        for (int i = 0; i < aliquotas.length; i++) {
            if (indice == aliquotas[i].indice) {
                return aliquotas[i].tipo;
            }
        }
        return '\0';
    }

    @Override
    public boolean isReducaoZPendente() {
        clearErrors();
        // Pending means that a movement date exists and is not today, and that the last reduction,
        // if one is found, is not from today either. No movement date gives false and no reduction
        // date at all gives true, with today judged by Uteis.isToday.
        Date dataMovimento = getDataMovimento();
        if (dataMovimento == null) {
            return false;
        }
        if (Uteis.isToday(dataMovimento)) {
            return false;
        }
        // The MFD reduction date is preferred; when it is absent or zero, the reduction date and
        // time from DataHoraReducao are used instead.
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
    public boolean isReducaoZPossivel() {
        clearErrors();
        // Possible only when the last document is from today and no reduction is dated today;
        // without any reduction date it returns true.
        Date dataMovimento = getDataHoraUltimoDocumentoMFD();
        if (dataMovimento == null) {
            return false;
        }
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
        // Both dates are cut to whole days by formatting and reparsing them as dd/MM/yyyy. The
        // result is true only when the printer's day equals the movement day of the last
        // reduction; a later printer day, or no reduction date, gives false.
        Date dataHoraImpressora = getDataHoraImpressora();
        Date dataMovimentoUltimaReducaoMFD = getDataMovimentoUltimaReducaoMFD();
        if (dataMovimentoUltimaReducaoMFD == null) {
            return false;
        }
        String strDateImp;
        String strDateRed;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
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
        BemaInteger bemaIntegerAck = new BemaInteger();
        BemaInteger bemaIntegerSt1 = new BemaInteger();
        BemaInteger bemaIntegerSt2 = new BemaInteger();

        // Checked before the list below: 0 is a communication failure, while 1 and any code not
        // listed give null.
        if (iRetorno == 0) {
            return "Erro de comunica\u00e7\u00e3o com a impressora.";
        }
        // For -27 the status bytes are read into fresh locals, iRetorno is replaced by that call's
        // code, and the bytes come back as "ack, st1, st2".
        if (iRetorno == -27) {
            iRetorno = Bematech.RetornoImpressora(bemaIntegerAck,
                    bemaIntegerSt1,
                    bemaIntegerSt2);
            return bemaIntegerAck.number + ", " + bemaIntegerSt1.number + ", " + bemaIntegerSt2.number;
        } else if (iRetorno == -1) {
            return "Erro de execu\u00e7\u00e3o da fun\u00e7\u00e3o.";
        } else if (iRetorno == -2) {
            return "Par\u00e2metro inv\u00e1lido na fun\u00e7\u00e3o.";
        } else if (iRetorno == -3) {
            return "Al\u00edquota n\u00e3o programada.";
        } else if (iRetorno == -4) {
            // The text for -4 differs from the Error table's wording for the same code.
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
        // The accumulated text wins only when no code is set, as after a validation failure or a
        // lookup that cleared iRetorno. With a code set, only its Error text comes back; after an
        // unprogrammed rate in vendeItem that is "Alíquota não programada" alone, without the
        // listed rates.
        if (iRetorno == null && mensagemRetorno != null && !mensagemRetorno.isEmpty()) {
            return mensagemRetorno;
        }
        if (iRetorno == null) {
            return null;
        }
        return Error.getDescription(iRetorno);
    }

    /**
     * Resets both fields together, so a code from an earlier command cannot hide new text and new
     * text is not appended to old.
     */
    private void clearErrors() {
        iRetorno = null;
        mensagemRetorno = null;
    }

    /**
     * The parameter hides the field: only the code's text is appended, and iRetorno itself does
     * not change. A null code adds nothing.
     */
    private void addMensagemRetorno(Integer iRetorno) {
        if (iRetorno == null) {
            return;
        }
        addMensagemRetorno(Error.getDescription(iRetorno));
    }

    /**
     * Null or empty text is ignored. Other text is appended after a newline, so two failures read
     * as two lines.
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
        // The library type is passed through unchanged; getChavePublicaPrivada calls this with 0.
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
        // Selects library type 0 first. Its boolean result is ignored, and genkkey's code replaces
        // the one it stored.
        selecionaBibliotecaGeraChaves(0);
        // Fresh buffers for each call keep the key pair out of the shared strArg fields.
        BemaString chavePublica = new BemaString(); //chavePublicaPrivada[0]
        BemaString chavePrivada = new BemaString(); //chavePublicaPrivada[1]
        iRetorno = Bematech.genkkey(chavePublica, chavePrivada);
        if (iRetorno != 1) {
            addMensagemRetorno(iRetorno);
            return null;
        }
        return new String[]{chavePublica.buffer, chavePrivada.buffer};
    }

    @Override
    public boolean hasEspelhoMFD() {
        return true;
    }


    @Override
    public boolean downloadMFD(final String nomeArquivo) {
        clearErrors();
        // There are three forms of the same download. This one sends type "0" with "000000" bounds
        // and "1" as the last field; the date form sends "1" with ddMMyy dates, and the COO form
        // sends "2" with six-digit numbers.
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
        DateFormat dateFormat = new SimpleDateFormat(PATTERN_DATA_BEMATECH);
        String strDadoInicial = dateFormat.format(dataInicial);
        String strDadoFinal = dateFormat.format(dataFinal);
        // The owner text gets a "00" prefix and goes through UtilString.right with width 2.
        String strProprietario = UtilString.right("00" + proprietario, 2);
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
        DecimalFormat numberFormat = new DecimalFormat("000000");
        // The COO bounds are padded to six digits, 42 as "000042".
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
        // The third argument is "0" in both forms; the fourth is "2" for COO bounds here and "1"
        // for dates in the next overload.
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
        DateFormat inicialFormat = new SimpleDateFormat(PATTERN_DATA_BEMATECH);
        String strDadoInicial = inicialFormat.format(dataInicial);
        DateFormat finalFormat = new SimpleDateFormat(PATTERN_DATA_BEMATECH);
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
        // Unlike the download methods, the mirror sends dd/MM/yyyy dates with "D", and the owner
        // is one character wide.
        DateFormat inicialFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDadoInicial = inicialFormat.format(dataInicial);
        DateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDadoFinal = finalFormat.format(dataFinal);
        String strProprietario = UtilString.right("0" + proprietario, 1);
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
        // COO form of the mirror: six-digit bounds and "C".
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
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDateInicial = dateFormat.format(dataInicial);
        String strDateFinal = dateFormat.format(dataFinal);
        // The naming call returns an index. On -1 the method ends with no message and iRetorno
        // null, so getMensagemRetorno then returns null.
        int indice = Bematech.NomeiaRelatorioDAVEmitidos();
        if (indice == -1) {
            return false;
        }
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
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDateInicial = dateFormat.format(dataInicial);
        String strDateFinal = dateFormat.format(dataFinal);
        iRetorno = Bematech.DAVEmitidosArquivo(nomeArquivo, strDateInicial, strDateFinal, chavePublica, chavePrivada);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean arquivoMFD(final String nomeArquivo, final Date dataInicial, final Date dataFinal,
        String proprietario, final int tipoGeracao, final String chavePublica, final String chavePrivada,
        final int unicoArquivo) {
        clearErrors();
        // The date form sends dd/MM/yyyy with "D" and the COO form six-digit bounds with "C". The
        // owner is two characters, and the generation type and the single-file flag pass through
        // unchanged.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDadoInicial = dateFormat.format(dataInicial);
        String strDadoFinal = dateFormat.format(dataFinal);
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
        // Only indexes 1 to 30 count as success. Any other answer of the naming call is its error
        // code, and gives the message.
        int indice = Bematech.NomeiaRelatorioIdentificacaoPAFECF();
        if ((indice >= 1) && (indice <= 30)) {
            return true;
        }
        // iRetorno is still null here, so this text is what getMensagemRetorno returns.
        addMensagemRetorno(indice);
        return false;
    }

    @Override
    public boolean relatorioGerencialIdentificacaoPafEcf(final String numeroLaudo, final String cnpj,
            final String razaoSocial, final String endereco, final String telefone, final String contato,
            final String nomeComercial, final String versao, final String path, final String md5,
            final String demaisArquivos, final String md5DemaisArquivos, final String numeroSerie) {
        clearErrors();
        // Only -1 stops the report here; any other index is sent as decimal text.
        Integer indice = Bematech.NomeiaRelatorioIdentificacaoPAFECF();
        if (indice == -1) {
            return false;
        }
        String strIndice = indice.toString();
        // Accents are stripped from the descriptive fields only; the report number, CNPJ,
        // checksums and serial number are sent as given.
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
        for(int i=0; i < 30; i++) {
            // Entry i starts at 22i, and the name is read from 22i+4 up to 22i+21, which is 17
            // characters, so entry 2 reads 48 to 65. The buffer must reach 659 characters for
            // entry 29.
            int beg = (i*22);
            int fim = (beg + 21);
            String relatorioGerencial = bemaString.buffer.substring(beg+4, fim);
            relatoriosGerenciais[i] = relatorioGerencial.trim();
            // Each name is also printed to standard output.
            System.out.println(relatoriosGerenciais[i]);
        }
        return relatoriosGerenciais;
    }

    @Override
    public boolean configuraRelatorioGerencial(String nomeRelatorio) {
        clearErrors();
        // Exact, case-sensitive match; the totalizer lookup, by contrast, ignores case and
        // surrounding spaces.
        if(indexOfRelatorioGerencial(nomeRelatorio) >= 0) return true;
        String[] relatoriosGerenciais = relacionaRelatoriosGerenciais();
        if(relatoriosGerenciais == null) return false;
        // Takes the first empty slot and names it with a 1-based index (slot 0 becomes "1"). If
        // every slot is taken no naming call is made, iRetorno stays cleared and it fails.
        iRetorno = null;
        for(int i=0; i < relatoriosGerenciais.length; i++) {
            if(relatoriosGerenciais[i].isEmpty()) {
                iRetorno = Bematech.NomeiaRelatorioGerencialMFD(String.valueOf(i + 1), nomeRelatorio);
                break;
            }
        }
        relatoriosGerenciais = null;
        if (iRetorno == null) {
            addMensagemRetorno("Não há relatório gerencial livre!");
            return false;
        }
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    private int indexOfRelatorioGerencial(String nomeRelatorio)  {
        // Returns the 0-based slot of the first exact match, or -1. It does not clear errors
        // itself, but the list query it makes does.
        String[] relatoriosGerenciais = relacionaRelatoriosGerenciais();
        if(relatoriosGerenciais == null) return -1;

        for(int i=0; i < relatoriosGerenciais.length; i++) {
            if(nomeRelatorio.equals(relatoriosGerenciais[i])) return i;
        }
        return -1;
    }

    @Override
    public boolean usaRelatorioGerencial(final String linha) {
        clearErrors();
        // Each line goes out as passed; the report must already be open at the printer, which
        // otherwise refuses with a code.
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
        // The include flag goes out as 1 or 0, and the resulting text comes from a fresh buffer,
        // not the shared ones.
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
        // Integer.valueOf parses the mode text. A failure returns -1 without adding text, but
        // iRetorno keeps the code for getMensagemRetorno.
        iRetorno = Bematech.VerificaModoOperacao(modo);
        if (iRetorno == 1) {
            return Integer.valueOf(modo.buffer);
        }
        return -1;
    }

    @Override
    public boolean isImpressoraEmIntervencaoTecnica() {
        // Mode 0 counts as intervention; -1 from a failed query gives false.
        int modo = getModoOperacao();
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
        // Returns the raw buffer, without the decimal point that getSubTotal inserts; a failure
        // adds no text and returns null.
        iRetorno = Bematech.GrandeTotal(grandeTotal);
        if (iRetorno == 1) {
            return grandeTotal.getBuffer();
        }
        return null;
    }

    @Override
    public boolean validaArquivo(String nomeArquivo, String chavePublica, String chavePrivada) {
        clearErrors();
        // The file name and both keys are passed through unchanged; only 1 counts as a valid
        // result.
        iRetorno = Bematech.validateFile(nomeArquivo, chavePublica, chavePrivada);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

    @Override
    public boolean geraRegistrosSpedMFD(String arquivoOrigem, String arquivoDestino,
                                        Date dataInicial, Date dataFinal,
                                        String perfil, String cfop,
                                        String strAliqPis, String strAliqCofins) {
        clearErrors();
        // The dates go out as dd/MM/yyyy, and the seventh driver argument is always a single
        // space, between cfop and the PIS rate.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDadoInicial = dateFormat.format(dataInicial);
        String strDadoFinal = dateFormat.format(dataFinal);
        iRetorno = Bematech.GeraRegistrosSpedMFD(arquivoOrigem, arquivoDestino, strDadoInicial,
                strDadoFinal, perfil, cfop, " ", strAliqPis, strAliqCofins);
        if (iRetorno == 1) {
            return true;
        }
        addMensagemRetorno(iRetorno);
        return false;
    }

}

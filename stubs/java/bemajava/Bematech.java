/*
 * Stand-in for the printer vendor's JNI wrapper (bemajava) and for the fiscal printer behind it,
 * which no registry serves. It is written from the driver's calls (ImpressoraFiscalBematech), not
 * from the vendor's software: one printer per JVM, kept in memory, whose answers are computed from
 * what the driver sent, and which prints on standard output what a printer would print. A real
 * install uses the vendor's jar and its DLLs in the Windows system folder.
 *
 * Return codes: 1 success, -2 a parameter that does not parse, -3 a rate not programmed, -24 a
 * payment method not found, -25 a non-fiscal totalizer not programmed, -27 a command the state of
 * the printer refuses (ST1/ST2/ST3 then tell why, for RetornoImpressora).
 */
package bemajava;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bematech {

	private static final int OK = 1, PARAMETRO = -2, ALIQUOTA = -3, FORMA = -24, TOTALIZADOR = -25, ESTADO = -27;
	private static final BigInteger EXPOENTE_PUBLICO = BigInteger.valueOf(65537);

	// Device identity
	private static final String MARCA = "BEMATECH", MODELO = "SUBSTITUTO FI", TIPO = "ECF-IF";
	private static final String NUMERO_SERIE = "SB000000000000000001", CAIXA = "001", PROPRIETARIOS = "01";
	private static final String FIRMWARE = "010000", VERSAO_DLL = "1.0", MODO_NORMAL = "1";
	private static final String GRAVACAO_USUARIO = "01/01/2020 10:00:00", GRAVACAO_SW_BASICO = "01/01/2020 12:30:00";
	private static final String MF_ADICIONAL = " ";

	/** A document of the printer's log: the MFD that the file calls read. */
	private static class Documento {
		int coo;
		Date quando = new Date();
		String tipo;
		long valor;
		List<String> linhas = new ArrayList<String>();
	}

	/** An item of the open cupom or non-fiscal receipt; slot 0-15 a rate, 16-18 I, F, N, or a totalizer number. */
	private static class Item {
		int numero, slot;
		long bruto, acrescimo, desconto;
		boolean cancelado;

		long liquido() {
			return bruto + acrescimo - desconto;
		}
	}

	/** A payment method with its day total and its value in the last receipt. */
	private static class Forma {
		String nome;
		long dia, ultimo;
	}

	/** A linked voucher (CDC) issued, for the estorno calls. */
	private static class Comprovante {
		int coo, cupom;
		String forma;
		long valor;
		boolean estornado;
	}

	/** A Z reduction stored in the fiscal memory. */
	private static class Reducao {
		int crz, coo;
		Date movimento, quando;
		long gt, vendaBruta;
		long[] aliquota, totalAliquota;
		String registro;
	}

	// Counters
	private static int coo, ccf, gnf, grg, cdc, crz, cro = 1, ccfCancelados, cnfCancelados, cdcCancelados;
	// Rates: value in hundredths, ISS or ICMS, how many slots are programmed
	private static final long[] aliquota = new long[16];
	private static final boolean[] aliquotaIss = new boolean[16];
	private static int aliquotas;
	private static final List<Forma> formas = new ArrayList<Forma>();
	private static final List<String> totalizadores = new ArrayList<String>();
	private static final String[] relatorios = new String[30];
	private static final int[] relatorioUsos = new int[30];

	// The open document: 0 none, 1 cupom, 2 non-fiscal receipt, 3 linked voucher, 4 management report
	private static final int NENHUM = 0, CUPOM = 1, RECEBIMENTO = 2, VINCULADO = 3, RELATORIO = 4;
	private static int aberto = NENHUM;
	// Phase of the open receipt: 0 items, 1 subtotalled, 2 payments
	private static int fase;
	private static Documento documento;
	private static final List<Item> itens = new ArrayList<Item>();
	private static long acrescimoSubtotal, descontoSubtotal;
	private static final Map<String, Long> pagamentos = new LinkedHashMap<String, Long>();
	private static String descricaoExtra, unidade;
	private static boolean modoTEF, horarioVerao;

	// The last cupom: its COO, total, value paid, and what it put in the day totals
	private static int ultimoCupom, ultimoItem;
	private static long subTotal, valorPago;
	private static long[] ultimoPorSlot = new long[19];
	// Per cupom COO, what each method paid and is still free for a linked voucher
	private static final Map<Integer, Map<String, Long>> livreParaVinculado = new LinkedHashMap<Integer, Map<String, Long>>();
	private static final List<Comprovante> comprovantes = new ArrayList<Comprovante>();

	// Day totals since the last Z: 16 rate slots then I, F, N
	private static long[] totalSlot = new long[19];
	private static long descontoIcms, acrescimoIcms, cancelamentoIcms;
	private static long[] totalizadorDia = new long[30];
	private static final int[] operacoesTotalizador = new int[30];
	private static long sangria, suprimento, descontoNaoFiscal, acrescimoNaoFiscal, cancelamentoNaoFiscal, vendaBruta, grandeTotal;
	private static boolean diaAberto;
	private static int cooInicioDia;
	private static long gtInicioDia;
	private static Date dataMovimento, dataUltimoDocumento;

	private static final List<Reducao> reducoes = new ArrayList<Reducao>();
	private static final List<Documento> log = new ArrayList<Documento>();
	private static int st1, st2, st3;

	static {
		programaForma("Dinheiro");
	}

	// ------------------------------------------------------------------ helpers

	private static int ok() {
		st1 = 0;
		st2 = 0;
		st3 = 0;
		return OK;
	}

	/** Refuses a command: ST1 2 while a receipt is open, ST2 1 command not executed, ST3 the reason. */
	private static int recusa(int motivo) {
		st1 = aberto == CUPOM ? 2 : 0;
		st2 = 1;
		st3 = motivo;
		return ESTADO;
	}

	/** A number with the given implied decimals, or with its own "." or "," separator; null when it doesn't parse. */
	private static BigDecimal numero(String texto, int casas) {
		if (texto == null) return null;
		texto = texto.trim();
		try {
			if (texto.contains(".") || texto.contains(",")) return new BigDecimal(texto.replace(',', '.'));
			if (!texto.matches("\\d+")) return null;
			return new BigDecimal(new BigInteger(texto), casas);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Long centavos(String texto) {
		BigDecimal valor = numero(texto, 2);
		return valor == null ? null : centavos(valor);
	}

	private static long centavos(BigDecimal valor) {
		return valor.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	private static Integer inteiro(String texto) {
		if (texto == null || !texto.trim().matches("\\d+")) return null;
		return Integer.valueOf(texto.trim());
	}

	private static String digitos(long valor, int largura) {
		return String.format("%0" + largura + "d", valor);
	}

	private static String dinheiro(long centavos) {
		return new BigDecimal(centavos).movePointLeft(2).toPlainString();
	}

	private static String formata(Date data, String padrao) {
		return new SimpleDateFormat(padrao).format(data);
	}

	/** A date in the given pattern, strictly; null when it doesn't parse. */
	private static Date data(String texto, String padrao) {
		SimpleDateFormat formato = new SimpleDateFormat(padrao);
		formato.setLenient(false);
		try {
			return formato.parse(texto);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	private static boolean mesmoDia(Date a, Date b) {
		return a != null && b != null && formata(a, "yyyyMMdd").equals(formata(b, "yyyyMMdd"));
	}

	private static boolean entreDias(Date data, Date inicio, Date fim) {
		String dia = formata(data, "yyyyMMdd");
		return dia.compareTo(formata(inicio, "yyyyMMdd")) >= 0 && dia.compareTo(formata(fim, "yyyyMMdd")) <= 0;
	}

	private static Forma forma(String nome) {
		for (Forma forma : formas) {
			if (forma.nome.equalsIgnoreCase(nome.trim())) return forma;
		}
		return null;
	}

	/** The payment method of that name, programmed now when it is new. */
	private static Forma programaForma(String nome) {
		Forma forma = forma(nome);
		if (forma != null) return forma;
		forma = new Forma();
		forma.nome = nome.trim();
		formas.add(forma);
		return forma;
	}

	/** Starts a document: next COO, the day opened by its first document, the header printed. */
	private static Documento inicia(String tipo, String titulo) {
		coo++;
		if (!diaAberto) {
			diaAberto = true;
			cooInicioDia = coo;
			gtInicioDia = grandeTotal;
			dataMovimento = new Date();
		}
		documento = new Documento();
		documento.coo = coo;
		documento.tipo = tipo;
		dataUltimoDocumento = documento.quando;
		log.add(documento);
		System.out.println("---------------------------------------- COO " + digitos(coo, 6));
		imprime(formata(documento.quando, "dd/MM/yyyy HH:mm:ss") + " " + titulo);
		return documento;
	}

	private static void imprime(String linha) {
		documento.linhas.add(linha);
		System.out.println(linha);
	}

	/** Opens a cupom or non-fiscal receipt with its consumer identification. */
	private static void abre(int tipoDocumento, String tipo, String titulo, String cpfCnpj, String nome, String endereco) {
		inicia(tipo, titulo);
		aberto = tipoDocumento;
		fase = 0;
		itens.clear();
		pagamentos.clear();
		acrescimoSubtotal = 0;
		descontoSubtotal = 0;
		imprimeConsumidor(cpfCnpj, nome, endereco);
	}

	/** The consumer identification given to a document, the fields given only. */
	private static void imprimeConsumidor(String cpfCnpj, String nome, String endereco) {
		if (cpfCnpj != null && !cpfCnpj.isEmpty()) imprime("CPF/CNPJ consumidor: " + cpfCnpj);
		if (nome != null && !nome.isEmpty()) imprime("Nome: " + nome);
		if (endereco != null && !endereco.isEmpty()) imprime("Endereco: " + endereco);
	}

	private static long total() {
		long total = acrescimoSubtotal - descontoSubtotal;
		for (Item item : itens) {
			if (!item.cancelado) total += item.liquido();
		}
		return total;
	}

	private static long pago() {
		long pago = 0;
		for (long valor : pagamentos.values()) pago += valor;
		return pago;
	}

	private static Item item(String numero) {
		Integer n = inteiro(numero);
		if (n == null || n < 1 || n > itens.size()) return null;
		return itens.get(n - 1);
	}

	/** The slot of a rate: a 4-digit value of a programmed slot, a 2-digit slot index, or II/FF/NN; -1 when not programmed. */
	private static int slot(String texto) {
		texto = texto.trim().toUpperCase();
		if (texto.equals("II")) return 16;
		if (texto.equals("FF")) return 17;
		if (texto.equals("NN")) return 18;
		if (texto.matches("\\d{2}")) {
			int indice = Integer.parseInt(texto);
			return indice >= 1 && indice <= aliquotas ? indice - 1 : -1;
		}
		BigDecimal valor = numero(texto, 2);
		if (valor == null) return -2;
		for (int i = 0; i < aliquotas; i++) {
			if (aliquota[i] == centavos(valor)) return i;
		}
		return -1;
	}

	/** An item or subtotal adjustment: "$" a value, "%" a share of the base; null when it doesn't parse. */
	private static Long ajuste(String tipo, String valor, long base) {
		BigDecimal numero = numero(valor, 2);
		if (numero == null) return null;
		if (tipo.equals("%")) return centavos(new BigDecimal(base).multiply(numero).movePointLeft(4));
		if (tipo.equals("$")) return centavos(numero);
		return null;
	}

	/** Sells an item on the open cupom; quantity and unit price already parsed. */
	private static int vende(String codigo, String descricao, String strAliquota, BigDecimal quantidade, BigDecimal unitario, long acrescimo, long desconto) {
		if (aberto != CUPOM || fase != 0) return recusa(aberto == CUPOM ? 170 : 96);
		int slot = slot(strAliquota);
		if (slot == -2) return PARAMETRO;
		if (slot == -1) return ALIQUOTA;
		Item item = new Item();
		item.numero = itens.size() + 1;
		item.slot = slot;
		item.bruto = centavos(quantidade.multiply(unitario));
		item.acrescimo = acrescimo;
		item.desconto = desconto;
		if (item.desconto > item.bruto + item.acrescimo) return recusa(119);
		itens.add(item);
		ultimoItem = item.numero;
		String nomeSlot = slot < 16 ? "T" + digitos(slot + 1, 2) : new String[] {"I", "F", "N"}[slot - 16];
		imprime(digitos(item.numero, 3) + " " + codigo + " " + descricao + (descricaoExtra != null ? " " + descricaoExtra : ""));
		imprime("    " + quantidade.stripTrailingZeros().toPlainString() + (unidade != null ? unidade : "") + " x " + unitario.toPlainString() + " " + nomeSlot + " " + dinheiro(item.bruto));
		if (acrescimo > 0) imprime("    acrescimo item " + dinheiro(acrescimo));
		if (desconto > 0) imprime("    desconto item -" + dinheiro(desconto));
		descricaoExtra = null;
		unidade = null;
		return ok();
	}

	private static int subtotaliza(int tipoDocumento) {
		if (aberto != tipoDocumento || fase != 0) return recusa(170);
		fase = 1;
		imprime("SUBTOTAL R$ " + dinheiro(total()));
		return ok();
	}

	/** Starts the payments of the open receipt of that kind, with an optional subtotal adjustment. */
	private static int iniciaPagamentos(int tipoDocumento) {
		if (aberto != tipoDocumento || fase == 2) return recusa(tipoDocumento == CUPOM ? 96 : 30);
		if (total() == 0 && itens.isEmpty()) return recusa(17);
		fase = 2;
		imprime("TOTAL R$ " + dinheiro(total()));
		return ok();
	}

	private static int ajustaSubtotal(int tipoDocumento, String acrDesc, String tipo, String valor) {
		if (aberto != tipoDocumento || fase == 2) return recusa(171);
		long base = total();
		Long ajuste = ajuste(tipo, valor, base);
		if (ajuste == null || !(acrDesc.equalsIgnoreCase("A") || acrDesc.equalsIgnoreCase("D"))) return PARAMETRO;
		if (ajuste == 0) return ok();
		if (acrDesc.equalsIgnoreCase("A")) {
			if (acrescimoSubtotal > 0) return recusa(172);
			acrescimoSubtotal = ajuste;
			imprime("acrescimo subtotal " + dinheiro(ajuste));
		} else {
			if (descontoSubtotal > 0) return recusa(173);
			if (ajuste > base) return recusa(16);
			descontoSubtotal = ajuste;
			imprime("desconto subtotal -" + dinheiro(ajuste));
		}
		return ok();
	}

	private static int cancelaAjusteSubtotal(int tipoDocumento, String acrDesc) {
		if (aberto != tipoDocumento || fase == 2) return recusa(176);
		if (acrDesc.equalsIgnoreCase("A") && acrescimoSubtotal > 0) {
			imprime("cancelado acrescimo subtotal " + dinheiro(acrescimoSubtotal));
			acrescimoSubtotal = 0;
		} else if (acrDesc.equalsIgnoreCase("D") && descontoSubtotal > 0) {
			imprime("cancelado desconto subtotal " + dinheiro(descontoSubtotal));
			descontoSubtotal = 0;
		} else {
			return recusa(176);
		}
		return ok();
	}

	private static int ajustaItem(int tipoDocumento, String numero, String acrDesc, String tipo, String valor) {
		if (aberto != tipoDocumento || fase != 0) return recusa(186);
		Item item = item(numero);
		if (item == null || item.cancelado) return recusa(115);
		Long ajuste = ajuste(tipo, valor, item.bruto);
		if (ajuste == null) return PARAMETRO;
		if (acrDesc.equalsIgnoreCase("A")) {
			if (item.acrescimo > 0) return recusa(121);
			item.acrescimo = ajuste;
			imprime("acrescimo item " + item.numero + " " + dinheiro(ajuste));
		} else if (acrDesc.equalsIgnoreCase("D")) {
			if (item.desconto > 0) return recusa(122);
			if (ajuste > item.bruto + item.acrescimo) return recusa(119);
			item.desconto = ajuste;
			imprime("desconto item " + item.numero + " -" + dinheiro(ajuste));
		} else {
			return PARAMETRO;
		}
		return ok();
	}

	private static int cancelaAjusteItem(int tipoDocumento, String numero, String acrDesc) {
		if (aberto != tipoDocumento || fase != 0) return recusa(187);
		Item item = item(numero);
		if (item == null || item.cancelado) return recusa(115);
		if (acrDesc.equalsIgnoreCase("A") && item.acrescimo > 0) {
			item.acrescimo = 0;
		} else if (acrDesc.equalsIgnoreCase("D") && item.desconto > 0) {
			item.desconto = 0;
		} else {
			return recusa(187);
		}
		imprime("cancelado " + (acrDesc.equalsIgnoreCase("A") ? "acrescimo" : "desconto") + " item " + item.numero);
		return ok();
	}

	private static int cancelaItem(int tipoDocumento, Item item) {
		if (aberto != tipoDocumento || fase != 0) return recusa(26);
		if (item == null || item.cancelado) return recusa(115);
		item.cancelado = true;
		imprime("cancelado item " + digitos(item.numero, 3) + " -" + dinheiro(item.liquido()));
		return ok();
	}

	private static int paga(String nomeForma, String valor, String descricao) {
		if ((aberto != CUPOM && aberto != RECEBIMENTO) || fase != 2) return recusa(23);
		Long centavos = centavos(valor);
		if (centavos == null || nomeForma == null || nomeForma.trim().isEmpty()) return PARAMETRO;
		if (centavos == 0) return recusa(90);
		Forma forma = programaForma(nomeForma);
		Long anterior = pagamentos.get(forma.nome);
		pagamentos.put(forma.nome, (anterior == null ? 0 : anterior) + centavos);
		imprime(forma.nome + " " + dinheiro(centavos));
		if (descricao != null && !descricao.isEmpty()) imprime("    " + descricao);
		return ok();
	}

	/** Books the payments of the receipt being closed in the payment methods and prints the change. */
	private static void fechaPagamentos(long total) {
		for (Forma forma : formas) forma.ultimo = 0;
		for (Map.Entry<String, Long> pagamento : pagamentos.entrySet()) {
			Forma forma = forma(pagamento.getKey());
			forma.dia += pagamento.getValue();
			forma.ultimo = pagamento.getValue();
		}
		valorPago = pago();
		if (valorPago > total) imprime("TROCO R$ " + dinheiro(valorPago - total));
	}

	private static int fechaCupom(String mensagem) {
		if (aberto != CUPOM || fase != 2) return recusa(23);
		long total = total();
		if (pago() < total) return recusa(64);
		long[] porSlot = new long[19];
		long bruto = acrescimoSubtotal, desconto = descontoSubtotal;
		for (Item item : itens) {
			bruto += item.bruto + item.acrescimo;
			if (item.cancelado) {
				cancelamentoIcms += item.liquido();
				continue;
			}
			porSlot[item.slot] += item.liquido();
			acrescimoIcms += item.acrescimo;
			desconto += item.desconto;
		}
		for (int i = 0; i < porSlot.length; i++) totalSlot[i] += porSlot[i];
		acrescimoIcms += acrescimoSubtotal;
		descontoIcms += desconto;
		vendaBruta += bruto;
		grandeTotal += bruto;
		fechaPagamentos(total);
		if (mensagem != null && !mensagem.isEmpty()) imprime(mensagem);
		ccf++;
		ultimoCupom = documento.coo;
		ultimoPorSlot = porSlot;
		subTotal = total;
		documento.valor = total;
		livreParaVinculado.put(documento.coo, new LinkedHashMap<String, Long>(pagamentos));
		aberto = NENHUM;
		return ok();
	}

	/** Cancels the open cupom, or the last one when it is the last document. */
	private static int cancelaCupom(String cpfCnpj, String nome, String endereco) {
		if (aberto == CUPOM) {
			long bruto = acrescimoSubtotal;
			for (Item item : itens) bruto += item.bruto + item.acrescimo;
			vendaBruta += bruto;
			grandeTotal += bruto;
			cancelamentoIcms += total();
			imprime("CUPOM FISCAL CANCELADO");
			ccf++;
		} else if (aberto == NENHUM && ultimoCupom > 0 && ultimoCupom == coo) {
			for (int i = 0; i < totalSlot.length; i++) totalSlot[i] -= ultimoPorSlot[i];
			cancelamentoIcms += subTotal;
			for (Forma forma : formas) forma.dia -= forma.ultimo;
			livreParaVinculado.remove(ultimoCupom);
			inicia("CF", "CANCELAMENTO DO CUPOM FISCAL COO " + digitos(ultimoCupom, 6));
			imprime("VALOR CANCELADO R$ " + dinheiro(subTotal));
		} else {
			return recusa(26);
		}
		imprimeConsumidor(cpfCnpj, nome, endereco);
		ccfCancelados++;
		aberto = NENHUM;
		return ok();
	}

	/** The number of a non-fiscal totalizer: 01 reserved, then the programmed ones; -1 when not programmed. */
	private static int totalizador(String indice) {
		Integer numero = inteiro(indice);
		if (numero == null) return -2;
		return numero >= 1 && numero - 2 < totalizadores.size() ? numero : -1;
	}

	private static String nomeTotalizador(int numero) {
		return numero == 1 ? "RESERVADO" : totalizadores.get(numero - 2);
	}

	private static int fechaRecebimento(String mensagem) {
		if (aberto != RECEBIMENTO || fase != 2) return recusa(30);
		long total = total();
		if (pago() < total) return recusa(38);
		for (Item item : itens) {
			if (item.cancelado) {
				cancelamentoNaoFiscal += item.liquido();
				continue;
			}
			totalizadorDia[item.slot - 1] += item.liquido();
			operacoesTotalizador[item.slot - 1]++;
			acrescimoNaoFiscal += item.acrescimo;
			descontoNaoFiscal += item.desconto;
		}
		acrescimoNaoFiscal += acrescimoSubtotal;
		descontoNaoFiscal += descontoSubtotal;
		fechaPagamentos(total);
		if (mensagem != null && !mensagem.isEmpty()) imprime(mensagem);
		documento.valor = total;
		aberto = NENHUM;
		return ok();
	}

	/** A whole non-fiscal document of one value: sangria, suprimento or a receipt in one call. */
	private static void naoFiscal(String titulo, String nomeForma, long valor) {
		inicia("CNF", titulo);
		gnf++;
		imprime((nomeForma == null || nomeForma.isEmpty() ? "Dinheiro" : nomeForma) + " " + dinheiro(valor));
		documento.valor = valor;
	}

	private static int abreRelatorio(int indice, String titulo) {
		if (aberto != NENHUM) return recusa(aberto == RELATORIO ? 42 : 7);
		if (indice < 1 || indice > 30) return recusa(105);
		inicia("RG", "RELATORIO GERENCIAL " + digitos(indice, 2) + " " + titulo);
		grg++;
		relatorioUsos[indice - 1]++;
		aberto = RELATORIO;
		return ok();
	}

	/** Names the first free management report slot on first use of that name and gives its number. */
	private static int nomeiaRelatorio(String nome) {
		for (int i = 0; i < 30; i++) {
			if (nome.equals(relatorios[i])) return i + 1;
		}
		for (int i = 0; i < 30; i++) {
			if (relatorios[i] == null) {
				relatorios[i] = nome;
				return i + 1;
			}
		}
		return -1;
	}

	private static void imprimeLinhas(String texto) {
		for (String linha : texto.split("\r?\n")) imprime(linha);
	}

	private static String relatorioLivre(int indice) {
		return relatorios[indice - 1] == null ? "" : relatorios[indice - 1];
	}

	// Z reductions and day totals

	private static String totais14(long[] valores, int quantos) {
		StringBuilder campo = new StringBuilder();
		for (int i = 0; i < quantos; i++) campo.append(digitos(i < valores.length ? valores[i] : 0, 14));
		return campo.toString();
	}

	private static String contadores4(int[] valores) {
		StringBuilder campo = new StringBuilder();
		for (int valor : valores) campo.append(digitos(valor, 4));
		return campo.toString();
	}

	private static String aliquotas4(long[] valores) {
		StringBuilder campo = new StringBuilder();
		for (long valor : valores) campo.append(digitos(valor, 4));
		return campo.toString();
	}

	/** The record of a Z: 37 comma-separated fields, in the widths of DadosUltimaReducaoMFD. */
	private static String registro(Date movimento) {
		String[] campos = {"00", digitos(cro, 4), digitos(crz, 4), digitos(coo, 6), digitos(gnf, 6), digitos(ccf, 6),
				digitos(grg, 6), digitos(0, 6), digitos(cnfCancelados, 4), digitos(ccfCancelados, 4),
				contadores4(operacoesTotalizador), contadores4(relatorioUsos), digitos(cdc, 4), digitos(0, 4),
				digitos(cdcCancelados, 4), digitos(grandeTotal, 18), totais14(totalSlot, 16),
				digitos(totalSlot[16], 14), digitos(totalSlot[18], 14), digitos(totalSlot[17], 14),
				digitos(0, 14), digitos(0, 14), digitos(0, 14), digitos(descontoIcms, 14), digitos(0, 14),
				digitos(acrescimoIcms, 14), digitos(0, 14), digitos(cancelamentoIcms, 14), digitos(0, 14),
				totais14(totalizadorDia, 28), digitos(sangria, 14), digitos(suprimento, 14),
				digitos(descontoNaoFiscal, 14), digitos(acrescimoNaoFiscal, 14), digitos(cancelamentoNaoFiscal, 14),
				aliquotas4(aliquota), movimento == null ? "000000" : formata(movimento, "ddMMyy")};
		return String.join(",", campos);
	}

	private static void imprimeTotaisDia() {
		for (int i = 0; i < aliquotas; i++) {
			imprime("T" + digitos(i + 1, 2) + " " + (aliquotaIss[i] ? "S" : "T") + " " + dinheiro(aliquota[i]) + "% " + dinheiro(totalSlot[i]));
		}
		imprime("Isento " + dinheiro(totalSlot[16]) + "  Subst. " + dinheiro(totalSlot[17]) + "  Nao incid. " + dinheiro(totalSlot[18]));
		imprime("Descontos " + dinheiro(descontoIcms) + "  Acrescimos " + dinheiro(acrescimoIcms) + "  Cancelamentos " + dinheiro(cancelamentoIcms));
		for (int i = 0; i < totalizadores.size(); i++) {
			imprime(digitos(i + 2, 2) + " " + totalizadores.get(i) + " " + dinheiro(totalizadorDia[i + 1]));
		}
		imprime("Sangria " + dinheiro(sangria) + "  Suprimento " + dinheiro(suprimento));
		for (Forma forma : formas) imprime(forma.nome + " " + dinheiro(forma.dia));
		imprime("VENDA BRUTA " + dinheiro(vendaBruta) + "  GT " + dinheiro(grandeTotal));
	}

	private static int leituraX() {
		if (aberto != NENHUM) return recusa(7);
		inicia("LX", "LEITURA X");
		gnf++;
		imprimeTotaisDia();
		return ok();
	}

	private static int reducaoZ() {
		if (aberto == CUPOM) cancelaCupom(null, null, null);
		if (aberto != NENHUM) return recusa(7);
		if (!reducoes.isEmpty() && mesmoDia(reducoes.get(reducoes.size() - 1).quando, new Date())) return recusa(63);
		Date movimento = dataMovimento != null ? dataMovimento : new Date();
		crz++;
		inicia("RZ", "REDUCAO Z");
		imprime("CRZ " + digitos(crz, 4) + "  movimento " + formata(movimento, "dd/MM/yyyy"));
		imprimeTotaisDia();
		Reducao reducao = new Reducao();
		reducao.crz = crz;
		reducao.coo = coo;
		reducao.movimento = movimento;
		reducao.quando = documento.quando;
		reducao.gt = grandeTotal;
		reducao.vendaBruta = vendaBruta;
		reducao.aliquota = aliquota.clone();
		reducao.totalAliquota = totalSlot.clone();
		reducao.registro = registro(movimento);
		reducoes.add(reducao);
		totalSlot = new long[19];
		totalizadorDia = new long[30];
		descontoIcms = acrescimoIcms = cancelamentoIcms = 0;
		sangria = suprimento = descontoNaoFiscal = acrescimoNaoFiscal = cancelamentoNaoFiscal = vendaBruta = 0;
		for (Forma forma : formas) forma.dia = 0;
		diaAberto = false;
		dataMovimento = null;
		return ok();
	}

	private static Reducao ultimaReducao() {
		return reducoes.isEmpty() ? null : reducoes.get(reducoes.size() - 1);
	}

	/** The Z records whose movement date is in the range, given as dd/MM/yyyy; null when a date doesn't parse. */
	private static List<Reducao> reducoesPorData(String inicio, String fim) {
		Date dataInicial = data(inicio, "dd/MM/yyyy"), dataFinal = data(fim, "dd/MM/yyyy");
		if (dataInicial == null || dataFinal == null) return null;
		List<Reducao> lista = new ArrayList<Reducao>();
		for (Reducao reducao : reducoes) {
			if (entreDias(reducao.movimento, dataInicial, dataFinal)) lista.add(reducao);
		}
		return lista;
	}

	/** The Z records whose CRZ is in the range; null when a number doesn't parse. */
	private static List<Reducao> reducoesPorCrz(String inicio, String fim) {
		Integer crzInicial = inteiro(inicio), crzFinal = inteiro(fim);
		if (crzInicial == null || crzFinal == null) return null;
		List<Reducao> lista = new ArrayList<Reducao>();
		for (Reducao reducao : reducoes) {
			if (reducao.crz >= crzInicial && reducao.crz <= crzFinal) lista.add(reducao);
		}
		return lista;
	}

	private static List<String> linhasMemoriaFiscal(List<Reducao> lista) {
		List<String> linhas = new ArrayList<String>();
		linhas.add("LEITURA DA MEMORIA FISCAL - ECF " + NUMERO_SERIE);
		for (Reducao reducao : lista) {
			linhas.add("CRZ " + digitos(reducao.crz, 4) + " COO " + digitos(reducao.coo, 6) + " movimento "
					+ formata(reducao.movimento, "dd/MM/yyyy") + " VB " + dinheiro(reducao.vendaBruta) + " GT " + dinheiro(reducao.gt));
		}
		return linhas;
	}

	/** Prints a fiscal memory reading. */
	private static int imprimeMemoriaFiscal(List<Reducao> lista) {
		if (lista == null) return PARAMETRO;
		if (aberto != NENHUM) return recusa(7);
		inicia("LMF", "LEITURA DA MEMORIA FISCAL");
		gnf++;
		for (String linha : linhasMemoriaFiscal(lista)) imprime(linha);
		return ok();
	}

	/** Writes a fiscal memory reading to Retorno.txt, signed when keys are given. */
	private static int gravaMemoriaFiscal(List<Reducao> lista, String chavePublica, String chavePrivada) {
		if (lista == null) return PARAMETRO;
		return grava("Retorno.txt", linhasMemoriaFiscal(lista), chavePublica, chavePrivada);
	}

	// Files

	/** Writes the lines to the file and, when keys are given, signs it with an EAD last line. */
	private static int grava(String arquivo, List<String> linhas, String chavePublica, String chavePrivada) {
		try {
			StringBuilder texto = new StringBuilder();
			for (String linha : linhas) texto.append(linha).append("\r\n");
			Files.write(new File(arquivo).toPath(), texto.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return -8;
		}
		if (chavePublica == null) return ok();
		return generateEAD(arquivo, chavePublica, chavePrivada, new BemaString(), 1);
	}

	/** The logged documents in a COO range ("C", six digits) or a date range ("D", in the given pattern). */
	private static List<String> documentos(String tipo, String inicio, String fim, String padraoData) {
		List<String> linhas = new ArrayList<String>();
		Date dataInicial = null, dataFinal = null;
		Integer cooInicial = null, cooFinal = null;
		if (tipo.equals("D")) {
			dataInicial = data(inicio, padraoData);
			dataFinal = data(fim, padraoData);
			if (dataInicial == null || dataFinal == null) return null;
		} else if (tipo.equals("C")) {
			cooInicial = inteiro(inicio);
			cooFinal = inteiro(fim);
			if (cooInicial == null || cooFinal == null) return null;
		} else if (!tipo.equals("T")) {
			return null;
		}
		for (Documento documento : log) {
			if (dataInicial != null && !entreDias(documento.quando, dataInicial, dataFinal)) continue;
			if (cooInicial != null && (documento.coo < cooInicial || documento.coo > cooFinal)) continue;
			linhas.add("COO:" + digitos(documento.coo, 6) + "|" + formata(documento.quando, "dd/MM/yyyy HH:mm:ss") + "|"
					+ documento.tipo + "|" + dinheiro(documento.valor));
			for (String linha : documento.linhas) linhas.add("  " + linha);
		}
		return linhas;
	}

	/** The range kind of the MFD calls that take "1" for dates (ddMMyy) and "2" for COOs; "0" everything. */
	private static int gravaDocumentos(String arquivo, String tipo, String inicio, String fim) {
		String letra = tipo.equals("0") ? "T" : tipo.equals("1") ? "D" : tipo.equals("2") ? "C" : "?";
		List<String> linhas = documentos(letra, inicio, fim, "ddMMyy");
		if (linhas == null) return PARAMETRO;
		return grava(arquivo, linhas, null, null);
	}

	private static List<String> registros60(List<Reducao> lista, boolean analiticos) {
		List<String> linhas = new ArrayList<String>();
		for (Reducao reducao : lista) {
			String dia = formata(reducao.movimento, "yyyyMMdd");
			linhas.add("60M|" + dia + "|" + NUMERO_SERIE + "|" + CAIXA + "|" + digitos(reducao.crz, 4) + "|"
					+ digitos(reducao.coo, 6) + "|" + digitos(reducao.vendaBruta, 16) + "|" + digitos(reducao.gt, 16));
			if (!analiticos) continue;
			for (int i = 0; i < 16; i++) {
				if (reducao.totalAliquota[i] != 0) linhas.add("60A|" + dia + "|" + NUMERO_SERIE + "|" + digitos(reducao.aliquota[i], 4) + "|" + digitos(reducao.totalAliquota[i], 12));
			}
			String[] outros = {"I", "F", "N"};
			for (int i = 16; i < 19; i++) {
				if (reducao.totalAliquota[i] != 0) linhas.add("60A|" + dia + "|" + NUMERO_SERIE + "|" + outros[i - 16] + "|" + digitos(reducao.totalAliquota[i], 12));
			}
		}
		return linhas;
	}

	// Keys

	private static PublicKey chavePublica(String chave) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(chave, 16), EXPOENTE_PUBLICO));
	}

	private static PrivateKey chavePrivada(String publica, String privada) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(new BigInteger(publica, 16), new BigInteger(privada, 16)));
	}

	// ------------------------------------------------------------------ status and identity

	public static int VerificaImpressoraLigada() {
		// This stub always reports the printer on, whereas the vendor library reports a
		// communication error when no printer answers.
		return ok();
	}

	public static int RetornoImpressora(BemaInteger ack, BemaInteger st1, BemaInteger st2) {
		// ACK is fixed at 6 in this stub, whereas the vendor library passes on whatever the
		// printer answered.
		ack.number = 6;
		st1.number = Bematech.st1;
		st2.number = Bematech.st2;
		return OK;
	}

	public static int RetornoImpressoraMFD(BemaInteger ack, BemaInteger st1, BemaInteger st2, BemaInteger st3) {
		RetornoImpressora(ack, st1, st2);
		st3.number = Bematech.st3;
		return OK;
	}

	public static int FlagsFiscais(BemaInteger flags) {
		boolean zHoje = ultimaReducao() != null && mesmoDia(ultimaReducao().quando, new Date());
		flags.number = (aberto == CUPOM ? 1 : 0) | (aberto == CUPOM && fase == 2 ? 2 : 0) | (horarioVerao ? 4 : 0) | (zHoje ? 8 : 0);
		return ok();
	}

	public static int FlagsFiscais3MFD(BemaInteger flags) {
		// This stub always returns 0, whereas the vendor library reads these flags from the
		// printer.
		flags.number = 0;
		return ok();
	}

	public static int MonitoramentoPapel(BemaInteger linhas) {
		// This stub always returns 0, whereas the vendor library reads the value from the printer.
		linhas.number = 0;
		return ok();
	}

	public static int VerificaModoOperacao(BemaString modo) {
		// This stub always returns normal mode, whereas the vendor library asks the printer.
		modo.buffer = MODO_NORMAL;
		return ok();
	}

	public static int AcionaGuilhotinaMFD(int modo) {
		if (modo != 0 && modo != 1) return PARAMETRO;
		System.out.println(modo == 1 ? "--- corte total ---" : "--- corte parcial ---");
		return ok();
	}

	public static int MarcaModeloTipoImpressoraMFD(BemaString marca, BemaString modelo, BemaString tipo) {
		marca.buffer = MARCA;
		modelo.buffer = MODELO;
		tipo.buffer = TIPO;
		return ok();
	}

	public static int NumeroSerieMFD(BemaString numero) {
		numero.buffer = NUMERO_SERIE;
		return ok();
	}

	public static int NumeroCaixa(BemaString numero) {
		numero.buffer = CAIXA;
		return ok();
	}

	public static int NumeroSubstituicoesProprietario(BemaString numero) {
		numero.buffer = PROPRIETARIOS;
		return ok();
	}

	public static int VersaoFirmwareMFD(BemaString versao) {
		versao.buffer = FIRMWARE;
		return ok();
	}

	public static int VersaoDll(BemaString versao) {
		versao.buffer = VERSAO_DLL;
		return ok();
	}

	public static int DataHoraGravacaoUsuarioSWBasicoMFAdicional(BemaString usuario, BemaString swBasico, BemaString mfAdicional) {
		// This stub returns fixed dates, whereas the vendor library reads them from the printer's
		// fiscal memory.
		usuario.buffer = GRAVACAO_USUARIO;
		swBasico.buffer = GRAVACAO_SW_BASICO;
		mfAdicional.buffer = MF_ADICIONAL;
		return ok();
	}

	public static int DataHoraImpressora(BemaString data, BemaString hora) {
		// This stub uses the JVM clock, whereas the vendor library reads the printer's own clock,
		// so the two clocks never differ here.
		Date agora = new Date();
		data.buffer = formata(agora, "ddMMyy");
		hora.buffer = formata(agora, "HHmmss");
		return ok();
	}

	// ------------------------------------------------------------------ rates

	public static int ProgramaAliquota(String valor, int tipo) {
		Long centavos = centavos(valor);
		if (centavos == null || centavos <= 0 || (tipo != 0 && tipo != 1)) return PARAMETRO;
		if (aliquotas == 16) return recusa(5);
		aliquota[aliquotas] = centavos;
		aliquotaIss[aliquotas] = tipo == 1;
		aliquotas++;
		return ok();
	}

	public static int RetornoAliquotas(BemaString retorno) {
		StringBuilder lista = new StringBuilder();
		for (int i = 0; i < 16; i++) lista.append(i > 0 ? "," : "").append(digitos(aliquota[i], 4));
		retorno.buffer = lista.toString();
		return ok();
	}

	public static int VerificaIndiceAliquotasIss(BemaString retorno) {
		StringBuilder lista = new StringBuilder();
		for (int i = 0; i < aliquotas; i++) {
			if (aliquotaIss[i]) lista.append(lista.length() > 0 ? "," : "").append(i + 1);
		}
		retorno.buffer = lista.toString();
		return ok();
	}

	// ------------------------------------------------------------------ cupom

	public static int AbreCupomMFD(String cpfCnpj, String nome, String endereco) {
		if (aberto != NENHUM) return recusa(aberto == CUPOM ? 7 : 48);
		if (ultimaReducao() != null && mesmoDia(ultimaReducao().quando, new Date())) return recusa(63);
		abre(CUPOM, "CF", "CUPOM FISCAL", cpfCnpj, nome, endereco);
		return ok();
	}

	public static int AumentaDescricaoItem(String descricao) {
		descricaoExtra = descricao;
		return ok();
	}

	public static int UsaUnidadeMedida(String unidadeMedida) {
		unidade = unidadeMedida;
		return ok();
	}

	public static int VendeItem(String codigo, String descricao, String aliquota, String tipoQuantidade, String quantidade,
			int casasDecimais, String valorUnitario, String tipoDesconto, String desconto) {
		if (casasDecimais != 2 && casasDecimais != 3) return PARAMETRO;
		BigDecimal qtd = tipoQuantidade.equals("I") ? numero(quantidade, 0) : tipoQuantidade.equals("F") ? numero(quantidade, 3) : null;
		BigDecimal unitario = numero(valorUnitario, casasDecimais);
		if (qtd == null || unitario == null) return PARAMETRO;
		Long valorDesconto = ajuste(tipoDesconto, desconto, centavos(qtd.multiply(unitario)));
		if (valorDesconto == null) return PARAMETRO;
		return vende(codigo, descricao, aliquota, qtd, unitario, 0, valorDesconto);
	}

	public static int VendeItemDepartamento(String codigo, String descricao, String aliquota, String valorUnitario,
			String quantidade, String acrescimo, String desconto, String departamento, String unidadeMedida) {
		BigDecimal qtd = numero(quantidade, 3), unitario = numero(valorUnitario, 3);
		Long valorAcrescimo = centavos(acrescimo), valorDesconto = centavos(desconto);
		if (qtd == null || unitario == null || valorAcrescimo == null || valorDesconto == null || inteiro(departamento) == null) return PARAMETRO;
		unidade = unidadeMedida;
		return vende(codigo, descricao, aliquota, qtd, unitario, valorAcrescimo, valorDesconto);
	}

	public static int AcrescimoDescontoItemMFD(String item, String acrDesc, String tipo, String valor) {
		return ajustaItem(CUPOM, item, acrDesc, tipo, valor);
	}

	public static int CancelaAcrescimoDescontoItemMFD(String acrDesc, String item) {
		return cancelaAjusteItem(CUPOM, item, acrDesc);
	}

	public static int SubTotalizaCupomMFD() {
		return subtotaliza(CUPOM);
	}

	public static int AcrescimoDescontoSubtotalMFD(String acrDesc, String tipo, String valor) {
		return ajustaSubtotal(CUPOM, acrDesc, tipo, valor);
	}

	public static int CancelaAcrescimoDescontoSubtotalMFD(String acrDesc) {
		return cancelaAjusteSubtotal(CUPOM, acrDesc);
	}

	public static int TotalizaCupomMFD() {
		return iniciaPagamentos(CUPOM);
	}

	public static int IniciaFechamentoCupom(String acrDesc, String tipo, String valor) {
		if (aberto != CUPOM || fase == 2) return recusa(96);
		int retorno = ajustaSubtotal(CUPOM, acrDesc, tipo, valor);
		if (retorno != OK) return retorno;
		return iniciaPagamentos(CUPOM);
	}

	public static int EfetuaFormaPagamento(String forma, String valor) {
		return paga(forma, valor, null);
	}

	public static int EfetuaFormaPagamentoDescricaoForma(String forma, String valor, String descricao) {
		return paga(forma, valor, descricao);
	}

	public static int TerminaFechamentoCupom(String mensagem) {
		return fechaCupom(mensagem);
	}

	public static int TerminaFechamentoCupomPreVenda(String md5, String numeroPreVenda, String mensagem) {
		if (aberto != CUPOM || fase != 2) return recusa(23);
		if (pago() < total()) return recusa(64);
		imprime("PRE-VENDA " + numeroPreVenda + "  MD5 " + md5);
		return fechaCupom(mensagem);
	}

	public static int SubTotal(BemaString retorno) {
		retorno.buffer = digitos(aberto == CUPOM ? total() : subTotal, 14);
		return ok();
	}

	public static int ValorPagoUltimoCupom(BemaString retorno) {
		retorno.buffer = digitos(valorPago, 14);
		return ok();
	}

	public static int UltimoItemVendido(BemaString retorno) {
		retorno.buffer = digitos(ultimoItem, 4);
		return ok();
	}

	// ------------------------------------------------------------------ cancellations

	public static int CancelaItemAnterior() {
		return cancelaItem(CUPOM, itens.isEmpty() ? null : itens.get(itens.size() - 1));
	}

	public static int CancelaItemGenerico(String numero) {
		return cancelaItem(CUPOM, item(numero));
	}

	public static int CancelaCupom() {
		return cancelaCupom(null, null, null);
	}

	public static int CancelaCupomMFD(String cpfCnpj, String nome, String endereco) {
		return cancelaCupom(cpfCnpj, nome, endereco);
	}

	// ------------------------------------------------------------------ payment methods

	public static int VerificaFormasPagamento(BemaString retorno) {
		StringBuilder lista = new StringBuilder();
		for (Forma forma : formas) {
			if (lista.length() > 0) lista.append(",");
			lista.append(String.format("%-16.16s", forma.nome)).append(digitos(forma.dia, 20)).append(digitos(forma.ultimo, 20));
		}
		retorno.buffer = lista.toString();
		return ok();
	}

	public static int EstornoFormasPagamento(String origem, String destino, String valor) {
		Long centavos = centavos(valor);
		if (centavos == null) return PARAMETRO;
		if (aberto != NENHUM || ultimoCupom == 0) return recusa(154);
		Map<String, Long> pagos = livreParaVinculado.get(ultimoCupom);
		Forma formaOrigem = forma(origem);
		if (formaOrigem == null || pagos == null || !pagos.containsKey(formaOrigem.nome)) return FORMA;
		if (formaOrigem.ultimo < centavos) return recusa(108);
		Forma formaDestino = programaForma(destino);
		formaOrigem.ultimo -= centavos;
		formaOrigem.dia -= centavos;
		formaDestino.ultimo += centavos;
		formaDestino.dia += centavos;
		pagos.put(formaOrigem.nome, pagos.get(formaOrigem.nome) - centavos);
		Long anterior = pagos.get(formaDestino.nome);
		pagos.put(formaDestino.nome, (anterior == null ? 0 : anterior) + centavos);
		inicia("CNF", "ESTORNO DE FORMA DE PAGAMENTO");
		gnf++;
		imprime(formaOrigem.nome + " -" + dinheiro(centavos));
		imprime(formaDestino.nome + " " + dinheiro(centavos));
		return ok();
	}

	// ------------------------------------------------------------------ non-fiscal receipts

	public static int VerificaTotalizadoresNaoFiscaisMFD(BemaString retorno) {
		StringBuilder lista = new StringBuilder();
		for (String nome : totalizadores) lista.append(String.format("%-19.19s", nome)).append(",");
		if (totalizadores.size() < 29) lista.append(String.format("%19s", ""));
		else lista.setLength(lista.length() - 1);
		retorno.buffer = lista.toString();
		return ok();
	}

	public static int NomeiaTotalizadorNaoSujeitoIcms(int indice, String nome) {
		if (nome == null || nome.trim().isEmpty()) return recusa(111);
		if (indice < 0 || indice > totalizadores.size() || indice >= 29) return PARAMETRO;
		if (indice == totalizadores.size()) totalizadores.add(nome.trim());
		else totalizadores.set(indice, nome.trim());
		return ok();
	}

	public static int AbreRecebimentoNaoFiscalMFD(String cpfCnpj, String nome, String endereco) {
		if (aberto != NENHUM) return recusa(aberto == RECEBIMENTO ? 33 : 7);
		abre(RECEBIMENTO, "CNF", "COMPROVANTE NAO-FISCAL", cpfCnpj, nome, endereco);
		gnf++;
		return ok();
	}

	public static int EfetuaRecebimentoNaoFiscalMFD(String indice, String valor) {
		int numero = totalizador(indice);
		Long centavos = centavos(valor);
		if (numero == -2 || centavos == null) return PARAMETRO;
		if (numero == -1) return TOTALIZADOR;
		if (aberto != RECEBIMENTO || fase != 0) return recusa(30);
		if (centavos == 0) return recusa(70);
		Item item = new Item();
		item.numero = itens.size() + 1;
		item.slot = numero;
		item.bruto = centavos;
		itens.add(item);
		imprime(digitos(item.numero, 3) + " " + digitos(numero, 2) + " " + nomeTotalizador(numero) + " " + dinheiro(centavos));
		return ok();
	}

	public static int AcrescimoItemNaoFiscalMFD(String item, String acrDesc, String tipo, String valor) {
		return ajustaItem(RECEBIMENTO, item, acrDesc, tipo, valor);
	}

	public static int CancelaAcrescimoNaoFiscalMFD(String item, String acrDesc) {
		return cancelaAjusteItem(RECEBIMENTO, item, acrDesc);
	}

	public static int CancelaItemNaoFiscalMFD(String item) {
		return cancelaItem(RECEBIMENTO, item(item));
	}

	public static int SubTotalizaRecebimentoMFD() {
		return subtotaliza(RECEBIMENTO);
	}

	public static int AcrescimoDescontoSubtotalRecebimentoMFD(String acrDesc, String tipo, String valor) {
		return ajustaSubtotal(RECEBIMENTO, acrDesc, tipo, valor);
	}

	public static int CancelaAcrescimoDescontoSubtotalRecebimentoMFD(String acrDesc) {
		return cancelaAjusteSubtotal(RECEBIMENTO, acrDesc);
	}

	public static int TotalizaRecebimentoMFD() {
		return iniciaPagamentos(RECEBIMENTO);
	}

	public static int FechaRecebimentoNaoFiscalMFD(String mensagem) {
		return fechaRecebimento(mensagem);
	}

	public static int CancelaRecebimentoNaoFiscalMFD(String cpfCnpj, String nome, String endereco) {
		if (aberto != RECEBIMENTO) return recusa(30);
		cancelamentoNaoFiscal += total();
		imprime("COMPROVANTE NAO-FISCAL CANCELADO");
		imprimeConsumidor(cpfCnpj, nome, endereco);
		cnfCancelados++;
		aberto = NENHUM;
		return ok();
	}

	public static int RecebimentoNaoFiscal(String indice, String valor, String forma) {
		int numero = totalizador(indice);
		Long centavos = centavos(valor);
		if (numero == -2 || centavos == null || forma == null || forma.trim().isEmpty()) return PARAMETRO;
		if (numero == -1) return TOTALIZADOR;
		if (aberto != NENHUM) return recusa(7);
		naoFiscal("COMPROVANTE NAO-FISCAL " + digitos(numero, 2) + " " + nomeTotalizador(numero), forma, centavos);
		totalizadorDia[numero - 1] += centavos;
		operacoesTotalizador[numero - 1]++;
		programaForma(forma).dia += centavos;
		return ok();
	}

	// ------------------------------------------------------------------ linked voucher and TEF

	public static int AbreComprovanteNaoFiscalVinculado(String forma, String valor, String numeroCupom) {
		if (aberto != NENHUM) return recusa(aberto == VINCULADO ? 28 : 7);
		Integer cooCupom = numeroCupom == null || numeroCupom.isEmpty() ? Integer.valueOf(ultimoCupom) : inteiro(numeroCupom);
		Long centavos = valor == null || valor.isEmpty() ? null : centavos(valor);
		if (cooCupom == null || (centavos == null && valor != null && !valor.isEmpty())) return PARAMETRO;
		Map<String, Long> livres = livreParaVinculado.get(cooCupom);
		Forma paga = forma(forma);
		if (livres == null || paga == null || !livres.containsKey(paga.nome)) return FORMA;
		long livre = livres.get(paga.nome);
		if (centavos == null) centavos = livre;
		if (centavos == 0 || centavos > livre) return recusa(148);
		livres.put(paga.nome, livre - centavos);
		inicia("CCD", "COMPROVANTE CREDITO OU DEBITO");
		cdc++;
		Comprovante comprovante = new Comprovante();
		comprovante.coo = coo;
		comprovante.cupom = cooCupom;
		comprovante.forma = paga.nome;
		comprovante.valor = centavos;
		comprovantes.add(comprovante);
		imprime("COO do cupom: " + digitos(cooCupom, 6) + "  " + paga.nome + " " + dinheiro(centavos));
		aberto = VINCULADO;
		return ok();
	}

	public static int UsaComprovanteNaoFiscalVinculado(String texto) {
		if (aberto != VINCULADO) return recusa(101);
		imprimeLinhas(texto);
		return ok();
	}

	public static int UsaComprovanteNaoFiscalVinculadoTEF(String texto) {
		return UsaComprovanteNaoFiscalVinculado(texto);
	}

	public static int FechaComprovanteNaoFiscalVinculado() {
		if (aberto != VINCULADO) return recusa(101);
		aberto = NENHUM;
		return ok();
	}

	/** Reverses a linked voucher: its value is free again for the method of its cupom. */
	private static int estorna(Comprovante comprovante, long centavos, String cpfCnpj, String nome, String endereco) {
		if (aberto != NENHUM) return recusa(7);
		comprovante.estornado = true;
		Map<String, Long> livres = livreParaVinculado.get(comprovante.cupom);
		if (livres != null) livres.put(comprovante.forma, livres.get(comprovante.forma) + centavos);
		inicia("CCD", "ESTORNO DE COMPROVANTE CREDITO OU DEBITO COO " + digitos(comprovante.coo, 6));
		cdcCancelados++;
		imprime(comprovante.forma + " -" + dinheiro(centavos));
		imprimeConsumidor(cpfCnpj, nome, endereco);
		return ok();
	}

	public static int EstornoNaoFiscalVinculadoMFD(String cpfCnpj, String nome, String endereco) {
		Comprovante ultimo = comprovantes.isEmpty() ? null : comprovantes.get(comprovantes.size() - 1);
		if (ultimo == null || ultimo.estornado) return recusa(152);
		return estorna(ultimo, ultimo.valor, cpfCnpj, nome, endereco);
	}

	public static int EstornoNaoFiscalVinculadoPosteriorMFD(String forma, String valor, String cooCupom, String cooComprovante,
			String cpfCnpj, String nome, String endereco) {
		Long centavos = centavos(valor);
		Integer numero = inteiro(cooComprovante);
		if (centavos == null || numero == null || inteiro(cooCupom) == null) return PARAMETRO;
		for (Comprovante comprovante : comprovantes) {
			if (comprovante.coo != numero || comprovante.estornado) continue;
			if (!comprovante.forma.equalsIgnoreCase(forma.trim())) return FORMA;
			if (centavos > comprovante.valor) return recusa(108);
			return estorna(comprovante, centavos, cpfCnpj, nome, endereco);
		}
		return recusa(152);
	}

	public static int IniciaModoTEF() {
		modoTEF = true;
		return ok();
	}

	public static int FinalizaModoTEF() {
		modoTEF = false;
		return ok();
	}

	public static int RelatorioGerencialTEF(String texto) {
		return RelatorioGerencial(texto);
	}

	// ------------------------------------------------------------------ cash, day open and close

	public static int Sangria(String valor) {
		Long centavos = centavos(valor);
		if (centavos == null) return PARAMETRO;
		if (aberto != NENHUM) return recusa(7);
		if (centavos == 0) return recusa(86);
		naoFiscal("SANGRIA", null, centavos);
		sangria += centavos;
		return ok();
	}

	public static int Suprimento(String valor, String forma) {
		Long centavos = centavos(valor);
		if (centavos == null) return PARAMETRO;
		if (aberto != NENHUM) return recusa(7);
		if (centavos == 0) return recusa(86);
		naoFiscal("SUPRIMENTO", forma, centavos);
		suprimento += centavos;
		return ok();
	}

	public static int AberturaDoDia(String valor, String forma) {
		if (centavos(valor) == null) return PARAMETRO;
		int retorno = leituraX();
		if (retorno != OK) return retorno;
		return Suprimento(valor, forma);
	}

	public static int FechamentoDoDia() {
		return reducaoZ();
	}

	// ------------------------------------------------------------------ management reports

	public static int VerificaRelatorioGerencialMFD(BemaString retorno) {
		StringBuilder lista = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			lista.append(digitos(relatorioUsos[i], 4)).append(String.format("%-17.17s", relatorioLivre(i + 1))).append(",");
		}
		retorno.buffer = lista.toString();
		return ok();
	}

	public static int NomeiaRelatorioGerencialMFD(String indice, String nome) {
		Integer numero = inteiro(indice);
		if (numero == null || numero < 1 || numero > 30 || nome == null || nome.trim().isEmpty()) return PARAMETRO;
		if (relatorios[numero - 1] != null || Arrays.asList(relatorios).contains(nome.trim())) return recusa(40);
		relatorios[numero - 1] = nome.trim();
		return ok();
	}

	public static int AbreRelatorioGerencialMFD(String indice) {
		Integer numero = inteiro(indice);
		if (numero == null) return PARAMETRO;
		if (numero < 1 || numero > 30 || relatorios[numero - 1] == null) return recusa(41);
		return abreRelatorio(numero, relatorios[numero - 1]);
	}

	public static int UsaRelatorioGerencialMFD(String linha) {
		if (aberto != RELATORIO) return recusa(101);
		imprimeLinhas(linha);
		return ok();
	}

	public static int FechaRelatorioGerencial() {
		if (aberto != RELATORIO) return recusa(101);
		aberto = NENHUM;
		return ok();
	}

	/** Prints in report 01, opening it unless a report is open. */
	public static int RelatorioGerencial(String texto) {
		if (aberto != RELATORIO) {
			int retorno = abreRelatorio(1, relatorioLivre(1));
			if (retorno != OK) return retorno;
		}
		imprimeLinhas(texto);
		return ok();
	}

	public static int NomeiaRelatorioIdentificacaoPAFECF() {
		return nomeiaRelatorio("IDENTIF. PAF-ECF");
	}

	public static int NomeiaRelatorioDAVEmitidos() {
		return nomeiaRelatorio("DAV EMITIDOS");
	}

	public static int IdentificacaoPAFECF(String indice, String numeroLaudo, String cnpj, String razaoSocial, String endereco,
			String telefone, String contato, String nomeComercial, String versao, String principal, String md5,
			String demaisArquivos, String md5DemaisArquivos, String numeroSerie) {
		Integer numero = inteiro(indice);
		if (numero == null) return PARAMETRO;
		int retorno = abreRelatorio(numero, "IDENTIFICACAO DO PAF-ECF");
		if (retorno != OK) return retorno;
		imprime("Laudo: " + numeroLaudo);
		imprime("Desenvolvedor: " + razaoSocial + "  CNPJ " + cnpj);
		imprime("Endereco: " + endereco + "  Telefone: " + telefone + "  Contato: " + contato);
		imprime("PAF-ECF: " + nomeComercial + "  Versao: " + versao);
		imprime("Principal: " + principal + "  MD5: " + md5);
		imprime("Demais arquivos: " + demaisArquivos + "  MD5: " + md5DemaisArquivos);
		imprime("ECF autorizado: " + numeroSerie);
		aberto = NENHUM;
		return ok();
	}

	public static int DAVEmitidosRelatorioGerencial(String indice, String dataInicial, String dataFinal) {
		Integer numero = inteiro(indice);
		if (numero == null || data(dataInicial, "dd/MM/yyyy") == null || data(dataFinal, "dd/MM/yyyy") == null) return PARAMETRO;
		int retorno = abreRelatorio(numero, "DAV EMITIDOS");
		if (retorno != OK) return retorno;
		imprime("Periodo: " + dataInicial + " a " + dataFinal);
		imprime("Nenhum DAV emitido no periodo");
		aberto = NENHUM;
		return ok();
	}

	public static int DAVEmitidosArquivo(String arquivo, String dataInicial, String dataFinal, String chavePublica, String chavePrivada) {
		if (data(dataInicial, "dd/MM/yyyy") == null || data(dataFinal, "dd/MM/yyyy") == null) return PARAMETRO;
		List<String> linhas = new ArrayList<String>();
		linhas.add("DAV EMITIDOS - ECF " + NUMERO_SERIE + " - periodo " + dataInicial + " a " + dataFinal);
		linhas.add("Nenhum DAV emitido no periodo");
		return grava(arquivo, linhas, chavePublica, chavePrivada);
	}

	// ------------------------------------------------------------------ counters and totals

	public static int NumeroCupom(BemaString retorno) {
		retorno.buffer = digitos(coo, 6);
		return ok();
	}

	public static int ContadorCupomFiscalMFD(BemaString retorno) {
		retorno.buffer = digitos(ccf, 6);
		return ok();
	}

	public static int NumeroOperacoesNaoFiscais(BemaString retorno) {
		retorno.buffer = digitos(gnf, 6);
		return ok();
	}

	public static int ContadorRelatoriosGerenciaisMFD(BemaString retorno) {
		retorno.buffer = digitos(grg, 6);
		return ok();
	}

	public static int ContadorComprovantesCreditoMFD(BemaString retorno) {
		retorno.buffer = digitos(cdc, 4);
		return ok();
	}

	public static int VendaBruta(BemaString retorno) {
		retorno.buffer = digitos(vendaBruta, 18);
		return ok();
	}

	public static int GrandeTotal(BemaString retorno) {
		retorno.buffer = digitos(grandeTotal, 18);
		return ok();
	}

	public static int InicioFimCOOsMFD(BemaString inicio, BemaString fim) {
		inicio.buffer = digitos(cooInicioDia, 6);
		fim.buffer = digitos(coo, 6);
		return ok();
	}

	public static int InicioFimGTsMFD(BemaString inicio, BemaString fim) {
		inicio.buffer = digitos(gtInicioDia, 18);
		fim.buffer = digitos(grandeTotal, 18);
		return ok();
	}

	// ------------------------------------------------------------------ day close

	public static int LeituraX() {
		return leituraX();
	}

	public static int ReducaoZ(String data, String hora) {
		if ((!data.isEmpty() && data(data, "dd/MM/yyyy") == null) || (!hora.isEmpty() && data(hora, "HH:mm:ss") == null)) return PARAMETRO;
		return reducaoZ();
	}

	public static int ProgramaHorarioVerao() {
		horarioVerao = !horarioVerao;
		return ok();
	}

	public static int DataMovimento(BemaString retorno) {
		retorno.buffer = dataMovimento == null ? "000000" : formata(dataMovimento, "ddMMyy");
		return ok();
	}

	public static int DataHoraReducao(BemaString data, BemaString hora) {
		Reducao ultima = ultimaReducao();
		data.buffer = ultima == null ? "000000" : formata(ultima.quando, "ddMMyy");
		hora.buffer = ultima == null ? "000000" : formata(ultima.quando, "HHmmss");
		return ok();
	}

	public static int DataMovimentoUltimaReducaoMFD(BemaString retorno) {
		retorno.buffer = ultimaReducao() == null ? "000000" : formata(ultimaReducao().movimento, "ddMMyy");
		return ok();
	}

	public static int DataHoraUltimoDocumentoMFD(BemaString retorno) {
		retorno.buffer = dataUltimoDocumento == null ? "000000000000" : formata(dataUltimoDocumento, "ddMMyyHHmmss");
		return ok();
	}

	// ------------------------------------------------------------------ last reduction data

	public static int DadosUltimaReducaoMFD(BemaString retorno) {
		Reducao ultima = ultimaReducao();
		if (ultima != null) {
			retorno.buffer = ultima.registro;
			return ok();
		}
		String[] zeros = registro(null).split(",");
		for (int i = 0; i < zeros.length; i++) zeros[i] = zeros[i].replaceAll("\\d", "0");
		retorno.buffer = String.join(",", zeros);
		return ok();
	}

	public static int DadosUltimaReducao(BemaString retorno) {
		return DadosUltimaReducaoMFD(retorno);
	}

	// ------------------------------------------------------------------ fiscal memory readings

	public static int LeituraMemoriaFiscalData(String dataInicial, String dataFinal) {
		return imprimeMemoriaFiscal(reducoesPorData(dataInicial, dataFinal));
	}

	public static int LeituraMemoriaFiscalDataMFD(String dataInicial, String dataFinal, String tipo) {
		// The tipo argument is ignored here, and in the other MFD readings below, so every reading
		// prints the same lines; in the vendor library it chooses between a complete and a
		// simplified reading.
		return imprimeMemoriaFiscal(reducoesPorData(dataInicial, dataFinal));
	}

	public static int LeituraMemoriaFiscalReducao(String reducaoInicial, String reducaoFinal) {
		return imprimeMemoriaFiscal(reducoesPorCrz(reducaoInicial, reducaoFinal));
	}

	public static int LeituraMemoriaFiscalReducaoMFD(String reducaoInicial, String reducaoFinal, String tipo) {
		return imprimeMemoriaFiscal(reducoesPorCrz(reducaoInicial, reducaoFinal));
	}

	public static int LeituraMemoriaFiscalSerialData(String dataInicial, String dataFinal) {
		return gravaMemoriaFiscal(reducoesPorData(dataInicial, dataFinal), null, null);
	}

	public static int LeituraMemoriaFiscalSerialDataMFD(String dataInicial, String dataFinal, String tipo) {
		return gravaMemoriaFiscal(reducoesPorData(dataInicial, dataFinal), null, null);
	}

	public static int LeituraMemoriaFiscalSerialReducao(String reducaoInicial, String reducaoFinal) {
		return gravaMemoriaFiscal(reducoesPorCrz(reducaoInicial, reducaoFinal), null, null);
	}

	public static int LeituraMemoriaFiscalSerialDataPAFECF(String dataInicial, String dataFinal, String tipo, String chavePublica, String chavePrivada) {
		return gravaMemoriaFiscal(reducoesPorData(dataInicial, dataFinal), chavePublica, chavePrivada);
	}

	public static int LeituraMemoriaFiscalSerialReducaoPAFECF(String reducaoInicial, String reducaoFinal, String tipo, String chavePublica, String chavePrivada) {
		return gravaMemoriaFiscal(reducoesPorCrz(reducaoInicial, reducaoFinal), chavePublica, chavePrivada);
	}

	// ------------------------------------------------------------------ MFD files and SPED

	public static int DownloadMFD(String arquivo, String tipo, String inicio, String fim, String usuario) {
		return gravaDocumentos(arquivo, tipo, inicio, fim);
	}

	public static int FormatoDadosMFD(String origem, String destino, String formato, String tipo, String inicio, String fim, String usuario) {
		if (!new File(origem).isFile()) return PARAMETRO;
		return gravaDocumentos(destino, tipo, inicio, fim);
	}

	public static int EspelhoMFD(String arquivo, String inicio, String fim, String tipo, String usuario, String chavePublica, String chavePrivada) {
		List<String> linhas = documentos(tipo, inicio, fim, "dd/MM/yyyy");
		if (linhas == null) return PARAMETRO;
		return grava(arquivo, linhas, chavePublica, chavePrivada);
	}

	public static int ArquivoMFD(String arquivo, String inicio, String fim, String tipo, String usuario, int tipoGeracao,
			String chavePublica, String chavePrivada, int unicoArquivo) {
		List<String> linhas = documentos(tipo, inicio, fim, "dd/MM/yyyy");
		if (linhas == null) return PARAMETRO;
		linhas.add(0, "ARQUIVO MFD - ECF " + NUMERO_SERIE + " - " + MARCA + " " + MODELO);
		return grava(arquivo, linhas, chavePublica, chavePrivada);
	}

	/** Writes SPED records for the fiscal cupons of the given MFD file whose date is in the range. */
	public static int GeraRegistrosSpedMFD(String origem, String destino, String dataInicial, String dataFinal, String perfil,
			String cfop, String codigoObservacao, String aliquotaPis, String aliquotaCofins) {
		Date inicio = data(dataInicial, "dd/MM/yyyy"), fim = data(dataFinal, "dd/MM/yyyy");
		if (inicio == null || fim == null) return PARAMETRO;
		List<String> mfd;
		try {
			mfd = Files.readAllLines(new File(origem).toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return PARAMETRO;
		}
		List<String> linhas = new ArrayList<String>();
		linhas.add("|0000|" + formata(inicio, "ddMMyyyy") + "|" + formata(fim, "ddMMyyyy") + "|" + perfil + "|");
		linhas.add("|C400|2D|" + MODELO + "|" + NUMERO_SERIE + "|" + CAIXA + "|");
		for (String linha : mfd) {
			if (!linha.startsWith("COO:")) continue;
			String[] campos = linha.substring(4).split("\\|");
			Date quando = data(campos[1], "dd/MM/yyyy HH:mm:ss");
			if (!campos[2].equals("CF") || quando == null || !entreDias(quando, inicio, fim)) continue;
			linhas.add("|C460|2D|00|" + campos[0] + "|" + formata(quando, "ddMMyyyy") + "|" + campos[3].replace('.', ',') + "|"
					+ cfop + "|" + aliquotaPis + "|" + aliquotaCofins + "|");
		}
		linhas.add("|9999|" + (linhas.size() + 1) + "|");
		return grava(destino, linhas, null, null);
	}

	// ------------------------------------------------------------------ tax records

	public static int DadosSintegraMFD(String dataInicial, String dataFinal) {
		List<Reducao> lista = reducoesPorData(dataInicial, dataFinal);
		if (lista == null) return PARAMETRO;
		return grava("Retorno.txt", registros60(lista, true), null, null);
	}

	public static int DadosSintegra(String dataInicial, String dataFinal) {
		return DadosSintegraMFD(dataInicial, dataFinal);
	}

	public static int RegistrosTipo60() {
		List<Reducao> lista = new ArrayList<Reducao>();
		if (ultimaReducao() != null) lista.add(ultimaReducao());
		return grava("Retorno.txt", registros60(lista, true), null, null);
	}

	public static int RelatorioTipo60Mestre() {
		List<Reducao> lista = new ArrayList<Reducao>();
		if (ultimaReducao() != null) lista.add(ultimaReducao());
		return grava("Retorno.txt", registros60(lista, false), null, null);
	}

	// ------------------------------------------------------------------ keys and signatures (EAD)

	public static int setLibType(int tipo) {
		return ok();
	}

	/** An RSA key pair: the public key as its modulus, the private key as its exponent, in hexadecimal. */
	public static int genkkey(BemaString chavePublica, BemaString chavePrivada) {
		try {
			KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
			gerador.initialize(1024);
			KeyPair par = gerador.generateKeyPair();
			chavePublica.buffer = ((RSAPublicKey) par.getPublic()).getModulus().toString(16).toUpperCase();
			chavePrivada.buffer = ((RSAPrivateKey) par.getPrivate()).getPrivateExponent().toString(16).toUpperCase();
			return ok();
		} catch (GeneralSecurityException e) {
			return -1;
		}
	}

	/** Signs the file's contents (MD5 with RSA); with incluiEAD 1, appends the signature as a last line "EAD...". */
	public static int generateEAD(String arquivo, String chavePublica, String chavePrivada, BemaString assinatura, int incluiEAD) {
		try {
			byte[] conteudo = Files.readAllBytes(new File(arquivo).toPath());
			Signature assinador = Signature.getInstance("MD5withRSA");
			assinador.initSign(chavePrivada(chavePublica, chavePrivada));
			assinador.update(conteudo);
			assinatura.buffer = String.format("%0256X", new BigInteger(1, assinador.sign()));
			if (incluiEAD == 1) {
				String quebra = conteudo.length > 0 && conteudo[conteudo.length - 1] == '\n' ? "" : "\r\n";
				Files.write(new File(arquivo).toPath(), (quebra + "EAD" + assinatura.buffer + "\r\n").getBytes(StandardCharsets.ISO_8859_1),
						java.nio.file.StandardOpenOption.APPEND);
			}
			return ok();
		} catch (IOException e) {
			return -8;
		} catch (GeneralSecurityException | NumberFormatException | NullPointerException e) {
			return PARAMETRO;
		}
	}

	/** Checks the file's last line "EAD..." against the rest of the file; -1 when it doesn't match. */
	public static int validateFile(String arquivo, String chavePublica, String chavePrivada) {
		try {
			byte[] conteudo = Files.readAllBytes(new File(arquivo).toPath());
			String texto = new String(conteudo, StandardCharsets.ISO_8859_1);
			int inicio = texto.lastIndexOf("\r\nEAD") + 2;
			String ead = texto.substring(inicio).trim();
			if (inicio < 2 || !ead.matches("EAD[0-9A-F]{256}")) return -1;
			byte[] assinatura = new byte[128];
			for (int i = 0; i < 128; i++) assinatura[i] = (byte) Integer.parseInt(ead.substring(3 + 2 * i, 5 + 2 * i), 16);
			// The signed text ends before the EAD line, or before the line break put ahead of it.
			return confere(conteudo, inicio, chavePublica, assinatura) || confere(conteudo, inicio - 2, chavePublica, assinatura) ? ok() : -1;
		} catch (IOException e) {
			return -8;
		} catch (GeneralSecurityException | NumberFormatException | NullPointerException e) {
			return PARAMETRO;
		}
	}

	private static boolean confere(byte[] conteudo, int fim, String chavePublica, byte[] assinatura) throws GeneralSecurityException {
		Signature verificador = Signature.getInstance("MD5withRSA");
		verificador.initVerify(chavePublica(chavePublica));
		verificador.update(conteudo, 0, fim);
		return verificador.verify(assinatura);
	}
}

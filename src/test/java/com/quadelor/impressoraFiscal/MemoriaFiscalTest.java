/*
 * Closes one day once for the whole class, then checks readings, files and signatures against that
 * day. The day holds two cupons as COO 1 and 2 and the Z as COO 3, so each range test checks which
 * of those COOs, or which reduction, falls inside the range. Serial readings and Sintegra write
 * Retorno.txt in the working folder, and each call overwrites it. The MFD files go to a temporary
 * folder for each test.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fiscal memory readings, MFD files and SPED, Sintegra and type 60, keys and signatures, after a
 * day of two cupons closed by a Z.
 */
public class MemoriaFiscalTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();
	private static final Date hoje = new Date();
	/**
	 * A day with no movement: 24 × 60 × 60 × 1000 = 86,400,000 ms before now.
	 */
	private static final Date ontem = new Date(hoje.getTime() - 24L * 60 * 60 * 1000);
	/**
	 * The pair from getChavePublicaPrivada, set once in fechaUmDia and used by every signing and
	 * validating call below.
	 */
	private static String[] chaves;

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@BeforeClass
	public static void fechaUmDia() {
		assertTrue(impressora.programaAliquota(18, 0));
		// Quantity i at price 10 gives cupons of 10 and 20, each paid exactly, for 30 in all.
		for (int i = 1; i <= 2; i++) {
			assertTrue(impressora.abreCupom());
			assertTrue(impressora.vendeItem("1", "Item", 18, 'I', i, 2, 10, '$', 0));
			assertTrue(impressora.iniciaFechamentoCupom('A', '%', 0));
			assertTrue(impressora.efetuaFormaPagamento("Dinheiro", 10 * i));
			assertTrue(impressora.terminaFechamentoCupom(""));
		}
		assertTrue(impressora.reducaoZ(null, null));
		// The library is selected before the key pair is taken.
		assertTrue(impressora.selecionaBibliotecaGeraChaves(0));
		chaves = impressora.getChavePublicaPrivada();
	}

	private static String le(String arquivo) throws IOException {
		// ISO-8859-1 maps each byte to one char, so any file content reads without a decoding
		// error.
		return new String(Files.readAllBytes(new File(arquivo).toPath()), StandardCharsets.ISO_8859_1);
	}

	private String arquivo(String nome) {
		return new File(pasta.getRoot(), nome).getPath();
	}

	@Test
	public void leAMemoriaFiscalPorDataOuReducao() throws Exception {
		// This asks for reduction 1 only; the later range of 2 to 9 holds no reduction, so no CRZ
		// line appears there.
		assertTrue(impressora.leituraMemoriaFiscalSerialReducao(1, 1));
		assertTrue(le("Retorno.txt").contains("CRZ 0001 COO 000003"));
		assertTrue(impressora.leituraMemoriaFiscalSerialReducao(2, 9));
		assertFalse(le("Retorno.txt").contains("CRZ 0001"));
		assertTrue(impressora.leituraMemoriaFiscalSerialData(hoje, hoje));
		assertTrue(le("Retorno.txt").contains("CRZ 0001"));
		// Yesterday had no Z.
		assertTrue(impressora.leituraMemoriaFiscalSerialDataMFD(ontem, ontem, 'C'));
		assertFalse(le("Retorno.txt").contains("CRZ 0001"));

		// The output is signed with the class's keys, so validaArquivo accepts it.
		assertTrue(impressora.leituraMemoriaFiscalSerialDataPAFECF(hoje, hoje, 'C', chaves[0], chaves[1]));
		assertTrue(impressora.validaArquivo("Retorno.txt", chaves[0], chaves[1]));
		assertTrue(impressora.leituraMemoriaFiscalSerialReducaoPAFECF(0, 30, 'S', chaves[0], chaves[1]));
		assertTrue(le("Retorno.txt").contains("CRZ 0001"));
		assertTrue(impressora.validaArquivo("Retorno.txt", chaves[0], chaves[1]));

		// Each printed reading is a document and takes a COO, so four calls add four.
		int coo = impressora.getCOO();
		assertTrue(impressora.leituraMemoriaFiscalData(hoje, hoje));
		assertTrue(impressora.leituraMemoriaFiscalDataMFD(hoje, hoje, 'C'));
		assertTrue(impressora.leituraMemoriaFiscalReducao(1, 30));
		assertTrue(impressora.leituraMemoriaFiscalReducaoMFD(1, 20, 's'));
		assertEquals(coo + 4, impressora.getCOO().intValue());
		assertTrue(impressora.hasLeituraMemoriaFiscalData() && impressora.hasLeituraMemoriaFiscalDataMFD()
				&& impressora.hasLeituraMemoriaFiscalReducao() && impressora.hasLeituraMemoriaFiscalReducaoMFD()
				&& impressora.hasLeituraMemoriaFiscalSerialData() && impressora.hasLeituraMemoriaFiscalSerialDataMFD()
				&& impressora.hasLeituraMemoriaFiscalSerialDataPAFECF() && impressora.hasLeituraMemoriaFiscalSerialReducaoPAFECF());
	}

	@Test
	public void gravaOsDocumentosDaMfdNoIntervalo() throws Exception {
		// With no range, the file holds the whole MFD, up to the Z at COO 3.
		assertTrue(impressora.downloadMFD(arquivo("tudo.mfd")));
		assertTrue(le(arquivo("tudo.mfd")).contains("COO:000003|"));
		assertTrue(impressora.downloadMFD(arquivo("hoje.mfd"), hoje, hoje, "1"));
		assertTrue(le(arquivo("hoje.mfd")).contains("COO:000001|"));
		assertTrue(impressora.downloadMFD(arquivo("ontem.mfd"), ontem, ontem, "1"));
		assertEquals("", le(arquivo("ontem.mfd")));
		// A range by COO, 2 to 2: the file starts at COO 2 and holds nothing of COO 1.
		assertTrue(impressora.downloadMFD(arquivo("coo.mfd"), 2, 2, "1"));
		assertTrue(le(arquivo("coo.mfd")).startsWith("COO:000002|"));
		assertFalse(le(arquivo("coo.mfd")).contains("COO:000001|"));

		// Reads the downloaded tudo.mfd back and keeps COO 1 only; a range of yesterday gives an
		// empty file.
		assertTrue(impressora.formatoDadosMFD(arquivo("tudo.mfd"), arquivo("formato.txt"), 1, 1, "1"));
		assertTrue(le(arquivo("formato.txt")).startsWith("COO:000001|"));
		assertFalse(le(arquivo("formato.txt")).contains("COO:000002|"));
		assertTrue(impressora.formatoDadosMFD(arquivo("tudo.mfd"), arquivo("formato.txt"), ontem, ontem, "1"));
		assertEquals("", le(arquivo("formato.txt")));

		// COO 2 to 3 includes the Z and leaves out COO 1.
		assertTrue(impressora.espelhoMFD(arquivo("espelho.txt"), 2, 3, "1", chaves[0], chaves[1]));
		String espelho = le(arquivo("espelho.txt"));
		assertTrue(espelho.startsWith("COO:000002|") && espelho.contains("COO:000003|") && !espelho.contains("COO:000001|"));
		assertTrue(impressora.hasEspelhoMFD());
		assertTrue(impressora.validaArquivo(arquivo("espelho.txt"), chaves[0], chaves[1]));
		assertTrue(impressora.espelhoMFD(arquivo("espelhoData.txt"), ontem, ontem, "1", chaves[0], chaves[1]));
		assertFalse(le(arquivo("espelhoData.txt")).contains("COO:"));

		// By date the file takes all three COOs; by COO 1 to 1 it leaves out COO 2.
		assertTrue(impressora.arquivoMFD(arquivo("arquivo.txt"), hoje, hoje, "1", 1, chaves[0], chaves[1], 1));
		assertTrue(le(arquivo("arquivo.txt")).contains("COO:000003|"));
		assertTrue(impressora.arquivoMFD(arquivo("arquivo.txt"), 1, 1, "1", 1, chaves[0], chaves[1], 1));
		assertFalse(le(arquivo("arquivo.txt")).contains("COO:000002|"));
		assertTrue(impressora.hasArquivoMFD());
		assertTrue(impressora.validaArquivo(arquivo("arquivo.txt"), chaves[0], chaves[1]));

		// There is one C460 for each cupom, at COO 1 and 2; the Z at COO 3 has none.
		assertTrue(impressora.geraRegistrosSpedMFD(arquivo("tudo.mfd"), arquivo("sped.txt"), hoje, hoje, "A", "5102", "1.65", "7.60"));
		String sped = le(arquivo("sped.txt"));
		assertTrue(sped, sped.contains("|C460|2D|00|000001|") && sped.contains("|C460|2D|00|000002|"));
		assertFalse(sped.contains("|000003|"));
	}

	@Test
	public void gravaOsRegistrosTipo60() throws Exception {
		assertTrue(impressora.getSintegra(hoje, hoje));
		// 3000 is the day's 10 + 20 in cents.
		assertTrue(le("Retorno.txt").contains("|0001|000003|0000000000003000|0000000000003000"));
		assertTrue(le("Retorno.txt").contains("60A|"));
		assertTrue(impressora.getSintegra(ontem, ontem));
		assertEquals("", le("Retorno.txt"));
		assertTrue(impressora.getRegistrosTipo60());
		assertTrue(le("Retorno.txt").contains("60A|"));
		// The master report writes 60M and no 60A records.
		assertTrue(impressora.getRelatorioTipo60Mestre());
		assertTrue(le("Retorno.txt").startsWith("60M|"));
		assertFalse(le("Retorno.txt").contains("60A|"));
	}

	@Test
	public void assinaEValidaArquivos() throws Exception {
		assertNotNull(chaves[0]);
		String arquivo = arquivo("dados.txt");
		Files.write(new File(arquivo).toPath(), "linha 1\r\nlinha 2\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// With true, the file gets "EAD", the signature and CRLF appended, and the same signature
		// is returned.
		String assinatura = impressora.geraEADArquivo(arquivo, chaves[0], chaves[1], true);
		assertTrue(le(arquivo).endsWith("EAD" + assinatura + "\r\n"));
		assertTrue(impressora.validaArquivo(arquivo, chaves[0], chaves[1]));

		String[] outras = impressora.getChavePublicaPrivada();
		// A different key pair fails validation, and so does a line added after signing.
		assertFalse(impressora.validaArquivo(arquivo, outras[0], outras[1]));
		Files.write(new File(arquivo).toPath(), "linha 3\r\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
		assertFalse(impressora.validaArquivo(arquivo, chaves[0], chaves[1]));

		String semEad = arquivo("semEad.txt");
		Files.write(new File(semEad).toPath(), "linha 1\r\nlinha 2\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// With false, the same content and keys give the same signature back, and the file is left
		// unchanged.
		assertEquals(assinatura, impressora.geraEADArquivo(semEad, chaves[0], chaves[1], false));
		assertEquals("linha 1\r\nlinha 2\r\n", le(semEad));
	}
}

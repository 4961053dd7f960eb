/*
 * Configures management reports by name and prints them, prints the PAF-ECF identification, and
 * emits the DAV report and a signed DAV file.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Management reports, PAF-ECF identification and DAV reports.
 */
public class RelatorioGerencialTest {

	private static final ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void imprimeORelatorioPeloNome() {
		// A report must be configured before it can be opened by name.
		assertTrue(impressora.configuraRelatorioGerencial("MEIOS PAGTO"));
		assertTrue(Arrays.asList(impressora.relacionaRelatoriosGerenciais()).contains("MEIOS PAGTO"));
		int grg = impressora.getGRG();
		assertTrue(impressora.abreRelatorioGerencial("MEIOS PAGTO"));
		assertTrue(impressora.usaRelatorioGerencial("Forma 01\tTOT 01\t10.5"));
		assertTrue(impressora.usaRelatorioGerencial("Forma 02\tTOT 02\t5.3"));
		assertTrue(impressora.fechaRelatorioGerencial());
		// Lines print only while the report is open; after fechaRelatorioGerencial a line is
		// refused.
		assertFalse(impressora.usaRelatorioGerencial("Fechado"));
		// Opens and prints in one call but still needs fechaRelatorioGerencial. Each report adds
		// one to GRG, hence grg + 2.
		assertTrue(impressora.relatorioGerencial("Relatório Geral"));
		assertTrue(impressora.fechaRelatorioGerencial());
		assertEquals(grg + 2, impressora.getGRG().intValue());
	}

	@Test
	public void nomeiaCadaRelatorioUmaVez() {
		assertTrue(impressora.configuraRelatorioGerencial("SANGRIAS"));
		// A second configuration of the same name succeeds and adds no entry.
		assertTrue(impressora.configuraRelatorioGerencial("SANGRIAS"));
		assertEquals(1, Collections.frequency(Arrays.asList(impressora.relacionaRelatoriosGerenciais()), "SANGRIAS"));
		assertFalse(impressora.abreRelatorioGerencial("NUNCA CONFIGURADO"));
	}

	@Test
	public void imprimeAIdentificacaoDoPafEcf() {
		assertTrue(impressora.configuraRelatorioGerencialIdentificacaoPafEcf());
		assertTrue(Arrays.asList(impressora.relacionaRelatoriosGerenciais()).contains("IDENTIF. PAF-ECF"));
		PrintStream saida = System.out;
		ByteArrayOutputStream impresso = new ByteArrayOutputStream();
		// The identification text goes to standard output, so it is captured here. The old stream
		// is restored in finally even when the call fails.
		System.setOut(new PrintStream(impresso));
		try {
			assertTrue(impressora.relatorioGerencialIdentificacaoPafEcf("ABC1234567", "12345678000195", "Software Ltda",
					"Rua São João, 10", "1133334444", "João", "PDV", "1.0", "pdv.exe", "d41d8cd98f00b204e9800998ecf8427e",
					"pdv.jar", "0cc175b9c0f1b6a831c399e269772661", "SB000000000000000001"));
		} finally {
			System.setOut(saida);
		}
		String texto = impresso.toString();
		assertTrue(texto, texto.contains("Laudo: ABC1234567"));
		// The name and the CNPJ share one line.
		assertTrue(texto, texto.contains("Desenvolvedor: Software Ltda  CNPJ 12345678000195"));
		// The printed address has lost its accents.
		assertTrue(texto, texto.contains("Endereco: Rua Sao Joao, 10"));
		assertTrue(texto, texto.contains("ECF autorizado: SB000000000000000001"));
	}

	@Test
	public void emiteOsDavsAssinados() throws Exception {
		Date hoje = new Date();
		// After the DAV report, "DAV EMITIDOS" is among the report names.
		assertTrue(impressora.relatorioGerencialDavEmitidos(hoje, hoje));
		assertTrue(Arrays.asList(impressora.relacionaRelatoriosGerenciais()).contains("DAV EMITIDOS"));
		String[] chaves = impressora.getChavePublicaPrivada();
		File arquivo = new File(pasta.getRoot(), "dav.txt");
		// The file is signed with a fresh pair; it starts with "DAV EMITIDOS" and validates with
		// that same pair.
		assertTrue(impressora.arquivoDavEmitidos(arquivo.getPath(), hoje, hoje, chaves[0], chaves[1]));
		String texto = new String(Files.readAllBytes(arquivo.toPath()), "ISO-8859-1");
		assertTrue(texto, texto.startsWith("DAV EMITIDOS"));
		assertTrue(impressora.validaArquivo(arquivo.getPath(), chaves[0], chaves[1]));
	}
}

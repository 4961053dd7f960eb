/*
 * Checks that the driver is made once and then kept, and that it reads its configuration. It also
 * checks that a start in a new JVM ends with a distinct exit code for each failed condition.
 */
package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/**
 * The driver's start and its configuration, in a JVM of their own.
 */
public class InicializacaoTest {

	@Test
	public void carregaODriverUmaVezEOGuarda() {
		// Before any driver exists, a class that doesn't exist and a class that isn't a driver
		// both give null.
		assertNull(ImpressoraFiscal.getImpressoraFiscal("com.quadelor.impressoraFiscal.NaoExiste"));
		assertNull(ImpressoraFiscal.getImpressoraFiscal("java.lang.String"));
		ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();
		assertTrue(impressora instanceof ImpressoraFiscalBematech);
		// Once the driver is made, the same instance comes back whatever class name is asked for.
		assertSame(impressora, ImpressoraFiscal.getImpressoraFiscal("java.lang.String"));
		assertTrue(impressora.impressoraLigada());
	}

	@Test
	public void mostraAConfiguracaoDoBemaFI32Ini() {
		ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();
		assertEquals("COM1", impressora.getProperties().getProperty("Porta"));
		assertTrue(impressora.showProperties());
	}

	/** The driver started in a new JVM, whose exit code and messages the test reads. */
	public static class Inicia {
		public static void main(String[] args) {
			ImpressoraFiscal.getImpressoraFiscal();
		}
	}

	/**
	 * Runs Inicia in a new JVM with the given library path and windir, and returns its exit code
	 * and its output. Stderr is merged into stdout and read to the end before waitFor, so the
	 * child never blocks on a full pipe.
	 */
	private static Object[] inicia(String windir, String libraryPath) throws Exception {
		ProcessBuilder processo = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=" + libraryPath, "-cp", System.getProperty("java.class.path"), Inicia.class.getName());
		Map<String, String> ambiente = processo.environment();
		// The inherited windir is removed, so that a null argument means no windir at all.
		ambiente.remove("windir");
		if (windir != null) ambiente.put("windir", windir);
		processo.redirectErrorStream(true);
		Process inicio = processo.start();
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		byte[] bloco = new byte[4096];
		for (int lidos; (lidos = inicio.getInputStream().read(bloco)) > 0;) saida.write(bloco, 0, lidos);
		return new Object[] {inicio.waitFor(), new String(saida.toByteArray(), StandardCharsets.UTF_8)};
	}

	@Test
	public void terminaComOCodigoDaFalha() throws Exception {
		String libraryPath = System.getProperty("java.library.path");
		// An empty Windows folder: it has System32 and no SysWOW64, so getSystemPath resolves to
		// that empty System32.
		File vazio = Files.createTempDirectory("windows").toFile();
		new File(vazio, "System32").mkdir();

		// The exit code is 1 without windir, 2 when the system folder lacks the listed files, and
		// 4 when a library can't load from an empty library path.
		Object[] semWindows = inicia(null, libraryPath);
		assertEquals(1, semWindows[0]);
		assertTrue((String) semWindows[1], ((String) semWindows[1]).contains("Não foi possível confirmar a versão do SO!"));

		Object[] semArquivos = inicia(vazio.getPath(), libraryPath);
		assertEquals(2, semArquivos[0]);
		assertTrue(((String) semArquivos[1]).contains("BemaFI32.dll\nBemaFI32.ini\nlibeay32.dll\nsign_bema.dll"));

		Object[] semBibliotecas = inicia(System.getenv("windir"), vazio.getPath());
		assertEquals(4, semBibliotecas[0]);
		assertTrue(((String) semBibliotecas[1]).contains("biblioteca \"libeay32\""));
	}
}

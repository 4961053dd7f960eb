package com.quadelor.impressoraFiscal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Start: a local BemaFI.ini that differs is copied over the system folder's BemaFI32.ini before
 * the configuration is read. Its own JVM, so that this is the driver's first start.
 */
public class IniReferenciaTest {

	@Test
	public void copiaOIniDeReferenciaSobreODoSistema() throws Exception {
		// The system folder is the build's copy under target/, and the working folder is target/.
		File sistema = new File(System.getenv("windir"), "System32/BemaFI32.ini");
		File referencia = new File("BemaFI.ini");
		byte[] original = Files.readAllBytes(sistema.toPath());
		List<String> linhas = Arrays.asList("Porta=COM9", "TimeOut=7");
		try {
			Files.write(referencia.toPath(), linhas);
			// The copy happens inside the first getImpressoraFiscal, so this must be the driver's
			// first start in the JVM.
			ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();
			assertEquals(linhas, Files.readAllLines(sistema.toPath()));
			assertEquals("COM9", impressora.getProperties().getProperty("Porta"));
		} finally {
			Files.delete(referencia.toPath());
			// Puts back the system file's bytes, so the configuration the other tests expect is
			// unchanged.
			Files.write(sistema.toPath(), original);
		}
	}
}

package com.quadelor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * The program's run on Windows: its messages to the operator, the Windows system folder and the
 * text files kept there. Windows names files without regard to case, so a file asked for as
 * "BemaFi32.ini" is the one stored as "BemaFI32.ini".
 */
public class Execucao {

	/**
	 * One shared instance, created when the class loads.
	 */
	private static final Execucao execucao = new Execucao();

	public static Execucao getExecucao() {
		return execucao;
	}

	/**
	 * Shows the message to the operator, on standard error.
	 */
	public void sendMensagem(Object origem, int tipo, String titulo, String mensagem) {
		System.err.println(titulo + "\n" + mensagem);
	}

	/**
	 * The Windows system folder under %windir%: SysWOW64 on a 64-bit Windows, else System32.
	 * Without windir it is not Windows, and the path is empty.
	 */
	public static String getSystemPath() {
		String windir = System.getenv("windir");
		if (windir == null) return "";
		File sysWow64 = new File(windir, "SysWOW64");
		// On a 64-bit Windows the 32-bit system files live in SysWOW64, so that folder is checked
		// first.
		if (sysWow64.isDirectory()) return sysWow64.getPath();
		return new File(windir, "System32").getPath();
	}

	/**
	 * The file's text, or null when it is missing or can't be read.
	 */
	public static String carregaArquivoTexto(String caminho) {
		File arquivo = localiza(new File(caminho));
		try {
			// Read in the platform's default charset, the same one salvaTexto2Arquivo writes with.
			return new String(Files.readAllBytes(arquivo.toPath()), Charset.defaultCharset());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the text to the file in the folder; false when it can't.
	 */
	public static boolean salvaTexto2Arquivo(String pasta, String nomeArquivo, String texto) {
		File arquivo = localiza(new File(pasta, nomeArquivo));
		try {
			Files.write(arquivo.toPath(), texto.getBytes(Charset.defaultCharset()));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The file of that name in its folder, whatever the case of its letters.
	 */
	private static File localiza(File arquivo) {
		File[] iguais = arquivo.getAbsoluteFile().getParentFile().listFiles();
		// The path stays as given when the file exists, when the folder can't be listed, or when
		// no name matches without regard to case. A later write then creates the file.
		if (arquivo.exists() || iguais == null) return arquivo;
		for (File igual : iguais) {
			if (igual.getName().equalsIgnoreCase(arquivo.getName())) return igual;
		}
		return arquivo;
	}
}

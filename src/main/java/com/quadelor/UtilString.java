package com.quadelor;

/**
 * Text helpers.
 */
public class UtilString {

	/**
	 * The last n characters of the text, or the whole text when it is shorter.
	 */
	public static String right(String texto, int n) {
		// A null text stays null. right("12345", 3) gives "345".
		if (texto == null || texto.length() <= n) return texto;
		return texto.substring(texto.length() - n);
	}
}

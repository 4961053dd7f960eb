package com.quadelor;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.quadelor.impressoraFiscal.ImpressoraFiscal.Aliquota;

/**
 * Conversions of texts, numbers and dates used by the printer drivers.
 */
public class Conversion {

	/**
	 * Removes the accents, e.g. "Crédito" gives "Credito". Null stays null.
	 */
	public static String toUnaccent(String texto) {
		if (texto == null) return null;
		// NFD splits each accented letter into its base letter and a combining mark, and the regex
		// drops the marks, so "Ç" gives "C".
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public static String toString(Character caractere) {
		if (caractere == null) return null;
		return caractere.toString();
	}

	/**
	 * The rates in one readable line, separated by commas. Null gives an empty string.
	 */
	public static String toLista(Aliquota[] aliquotas) {
		StringBuilder lista = new StringBuilder();
		if (aliquotas == null) return "";
		for (Aliquota aliquota : aliquotas) {
			// Null entries are skipped and add no separator.
			if (aliquota == null) continue;
			if (lista.length() > 0) lista.append(", ");
			lista.append(aliquota);
		}
		return lista.toString();
	}

	/**
	 * The number in the text, or null when it doesn't parse.
	 */
	public static Float toFloat(String texto) {
		if (texto == null) return null;
		try {
			// Accepts a decimal comma as well as a point, so " 12,5 " gives 12.5.
			return Float.valueOf(texto.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The start of the day given as dd/MM/yyyy, at 00:00:00.000; null when it doesn't parse.
	 */
	public static Date toDateInicial(String data) {
		// A null date becomes the text "null 00:00:00.000", which does not parse, so the result is
		// null.
		return toDate(data + " 00:00:00.000");
	}

	/**
	 * The end of the day given as dd/MM/yyyy, at 23:59:59.999; null when it doesn't parse.
	 */
	public static Date toDateFinal(String data) {
		return toDate(data + " 23:59:59.999");
	}

	private static Date toDate(String dataHora) {
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		// Strict parsing: a day such as 31/02 is refused and gives null, rather than rolling over
		// into March.
		formato.setLenient(false);
		try {
			return formato.parse(dataHora);
		} catch (ParseException e) {
			return null;
		}
	}
}

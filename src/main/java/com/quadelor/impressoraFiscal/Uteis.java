/*
 * Provides static date helpers and a loader for properties files. isToday and isYesterday truncate
 * both the current time and the given date to midnight through getDataHoraInicio. They then
 * compare the two within one second. carregaPropriedades reads a file into a Properties object and
 * returns null on I/O failure.
 */
package com.quadelor.impressoraFiscal;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class Uteis {

	public static Timestamp getDataHora() {
		return new Timestamp(Calendar.getInstance().getTimeInMillis());
	}

	public static Calendar getToday() {
		Calendar hoje = Calendar.getInstance();
		hoje = getDataHoraInicio(hoje);
		return hoje;  
	}

	/**
	 * Mutates the Calendar it receives and returns that same object, so the caller's calendar
	 * changes too. For example, 14:35:20.500 becomes 00:00:00.000 on the same day.
	 */
	public static Calendar getDataHoraInicio(Calendar dataHora) {
		dataHora.set(Calendar.AM_PM, Calendar.AM);
		dataHora.set(Calendar.HOUR_OF_DAY, 0);
		dataHora.clear(Calendar.MINUTE);
		dataHora.clear(Calendar.SECOND);
		dataHora.clear(Calendar.MILLISECOND);
		return dataHora;
	}

	public static boolean isToday(Date data) {
		Calendar hoje = getToday();
		Calendar dataHoje = Calendar.getInstance();
		dataHoje.setTime(data);
		dataHoje = getDataHoraInicio(dataHoje);
		long resultado = hoje.getTimeInMillis() - dataHoje.getTimeInMillis();
		// Both values are truncated to midnight, so the same day gives 0. Other days usually
		// differ by multiples of 86,400,000 ms, which falls far outside the one-second window.
		if (resultado < 1000 && resultado > -1000) {
			return true;
		} else {
			return false;			
		}
	}
	public static boolean isYesterday(Date data) {
		Calendar hoje = getToday();
		// Calendar handles month and year rollover, so March 1 becomes the last day of February.
		hoje.add(Calendar.DAY_OF_MONTH, -1);
		Calendar dataHoje = Calendar.getInstance();
		dataHoje.setTime(data);
		dataHoje = getDataHoraInicio(dataHoje);
		long resultado = hoje.getTimeInMillis() - dataHoje.getTimeInMillis();
		if (resultado < 1000 && resultado > -1000) {
			return true;
		} else {
			return false;			
		}
	}
	/**
	 * Instance method, unlike the rest of the class. It prints isToday for now and isYesterday for
	 * the same moment one day earlier.
	 */
	public void testeDataHora() {
		Calendar myCal = Calendar.getInstance();
		System.out.println("IsToday: " + Uteis.isToday(myCal.getTime()));
		myCal.add(Calendar.DAY_OF_MONTH, -1);
		System.out.println("IsYesterday: " + Uteis.isYesterday(myCal.getTime()));
	}

	/**
	 * A missing or unreadable file returns null after printing the message. FileReader decodes
	 * with the platform default charset.
	 */
	public static Properties carregaPropriedades(String caminho) {
		File arquivo = new File(caminho);
		Reader meuFile = null;
		try {
			meuFile = new FileReader(arquivo);
			Properties propriedades = new Properties();
			propriedades.load(meuFile);
			return propriedades;
		} catch (IOException e) {
			System.out.println("Erro do IOException: " + e.getMessage());
			return null;
		} finally {
			// Runs on both success and failure, so the reader is closed even when load throws.
			if (meuFile != null) {
				try {
					meuFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

}

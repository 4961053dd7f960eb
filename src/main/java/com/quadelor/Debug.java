package com.quadelor;

import java.util.Map;
import java.util.TreeMap;

/**
 * Prints facts of the running JVM to standard output, to find out why a library does not load.
 */
public class Debug {

	public static void showJavaLibraryPath() {
		System.out.println("java.library.path = " + System.getProperty("java.library.path"));
	}

	public static void showEnvironment() {
		// A TreeMap lists the variables sorted by name, so the output of two runs can be compared
		// line by line.
		Map<String, String> ambiente = new TreeMap<String, String>(System.getenv());
		for (Map.Entry<String, String> variavel : ambiente.entrySet()) {
			System.out.println(variavel.getKey() + " = " + variavel.getValue());
		}
	}
}

package com.dormetia.odm.kissfit.common;

public class ApiConfig {

	public static boolean debugMode = false;

	/**
	 * Evaluated once at class load; setting debugMode later leaves baseUrl unchanged.
	 */
	public static final String baseUrl = debugMode ? "http://test.api.example/open/" : "https://open.api.example";

}

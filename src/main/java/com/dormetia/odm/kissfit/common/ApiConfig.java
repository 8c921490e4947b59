package com.dormetia.odm.kissfit.common;

public class ApiConfig {

	public static boolean debugMode = false;

	/**
	 * Evaluated once at class load; setting debugMode later leaves baseUrl unchanged. The system
	 * property kissfit.baseUrl, when set, replaces it (it must end with "/").
	 */
	public static final String baseUrl = System.getProperty("kissfit.baseUrl", debugMode ? "http://test.api.example/open/" : "https://open.api.example/");

}

package com.obmetra.vinci_android.httpclient;

/**
 * The setting api.host (a system property such as http://127.0.0.1:8089) points every base URL at
 * another server: the URL keeps its path and takes that scheme and host. Unset, URLs stay as given.
 */
public class ApiHost {

	public static String of(String url) {
		String host = System.getProperty("api.host");
		return host == null ? url : url.replaceFirst("^[a-z]+://[^/]+", host);
	}
}

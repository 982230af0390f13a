/*
 * Holds the ComiteoAPI proxy whose base URL follows the session page, starting from the page-1
 * host at class load.
 */
package com.obmetra.vinci_android.httpclient;

import com.obmetra.vinci_android.util.AppState;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ComiteoClient {

	private static ComiteoAPI api;
	private static final AppState session = AppState.getInstance();
	private static String endpoint = "https://api.vendor.example/api/shop/v1";

	static {
		buildApi();
	}

	public static ComiteoAPI getApi() {
		return api;
	}

	public static void refreshEndpoint() {

		// Page 1 selects the first host and any other value, for example 2, the second. The proxy
		// is then rebuilt, so callers must call getApi again to use it.
		if(session.getPage() == 1) {
			endpoint = "https://api.vendor.example/api/shop/v1";
		} else {
			endpoint = "https://marketplace.vendor.example/_marketplace/api/v1";
		}
		buildApi();

	}

	private static void buildApi() {

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ApiHost.of(endpoint))
				.setLogLevel(RestAdapter.LogLevel.BASIC).setClient(new OkClient(new OkHttpClient()))
				.build();

		api = restAdapter.create(ComiteoAPI.class);
	}

}

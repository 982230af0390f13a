/*
 * Creates one ComiteoAPI proxy for a fixed base URL at class load, and getApi returns it
 * unchanged; no method here rebuilds it or changes the endpoint.
 */
package com.obmetra.vinci_android.httpclient;

import com.obmetra.vinci_android.util.AppState;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class PushClient {

	private static ComiteoAPI api;
	private static final AppState session = AppState.getInstance();
	private static String endpoint = "https://push.vendor.example/api";

	static {
		buildApi();
	}

	public static ComiteoAPI getApi() {
		return api;
	}

	private static void buildApi() {

		// Same adapter settings as the other clients: BASIC logging over OkHttp.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ApiHost.of(endpoint))
				.setLogLevel(RestAdapter.LogLevel.BASIC).setClient(new OkClient(new OkHttpClient()))
				.build();

		api = restAdapter.create(ComiteoAPI.class);
	}

}

/*
 * Like AscClient, creates a single ComiteoAPI proxy for its own fixed base URL in the static
 * initializer; getApi never rebuilds it.
 */
package com.obmetra.vinci_android.httpclient;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class AuthClient {

	private static ComiteoAPI api;
	private static String endpoint = "https://auth.vendor.example/";

	static {
		buildApi();
	}

	public static ComiteoAPI getApi() {
		return api;
	}

	private static void buildApi() {

		// Uses BASIC log level over an OkHttp client.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ApiHost.of(endpoint))
				.setLogLevel(RestAdapter.LogLevel.BASIC).setClient(new OkClient(new OkHttpClient()))
				.build();

		api = restAdapter.create(ComiteoAPI.class);
	}

}

/*
 * One instance describes one call: the constructor chosen stores either a parameter map or a
 * model, and getResponseObject builds the request from the mode, executes it on the calling
 * thread, and parses the returned text. The call blocks until the answer arrives or a timeout
 * occurs.
 */
package com.zallator.meddocket.cms.ws;

import android.util.Log;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.model.Base;
import com.zallator.meddocket.cms.model.WsModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous call of one CMS web service operation. Mode 0 sends a map of parameters as a GET
 * with the query parameters request_header (JSON null) and request_body (the map as JSON); mode 1
 * posts a model as a JSON body. The answer is parsed with Gson into the response class.
 */
public class WebService<T> {

	private static final String TAG = "WebService";
	private static final String REQUEST_HEADER = "request_header";
	private static final String REQUEST_BODY = "request_body";
	private static final int MODE_POST = 1;
	/**
	 * The error code the login screen reads as "slow network, sign in offline".
	 */
	private static final long SLOW_NETWORK = 7L;
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * A single client shared by all instances, so connections are pooled; clients with timeouts
	 * are derived from it with newBuilder.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient();

	private final Gson gson = new Gson();
	private final Map<String, ?> params;
	private final WsModel body;
	private final String url;
	private final Class<T> cls;
	private final int mode;
	private boolean debug;
	private boolean connTimeout;

	public WebService(Map<String, ?> params, String url, Class<T> cls, int mode) {
		this.params = params;
		this.body = null;
		this.url = url;
		this.cls = cls;
		this.mode = mode;
	}

	public WebService(WsModel body, String url, Class<T> cls, int mode) {
		this.params = null;
		this.body = body;
		this.url = url;
		this.cls = cls;
		this.mode = mode;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * When set, the connect and read timeouts are AttributeSet.Constants.DEFAULT_TIMEOUT, and a
	 * timeout gives a response whose error code is 7 instead of an exception.
	 */
	public void setConnTimeout(boolean connTimeout) {
		this.connTimeout = connTimeout;
	}

	/**
	 * Returns null when the server answers with a non-2xx status.
	 */
	public T getResponseObject() throws IOException {
		Request request = buildRequest();
		OkHttpClient client = CLIENT;
		// A derived client is built for each call that wants timeouts, so the shared client's
		// settings stay untouched.
		if (connTimeout) {
			client = CLIENT.newBuilder()
					.connectTimeout(AttributeSet.Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
					.readTimeout(AttributeSet.Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
					.build();
		}
		String text;
		try (Response response = client.newCall(request).execute()) {
			// The body is read before the status check, so a debug log also shows the text of
			// failed answers. Closing the Response at the end of the try releases the connection.
			text = response.body() != null ? response.body().string() : "";
			if (debug) {
				Log.d(TAG, "Response " + response.code() + " from " + url + ": " + text);
			}
			if (!response.isSuccessful()) {
				return null;
			}
		} catch (SocketTimeoutException e) {
			// The slow-network answer applies only when timeouts are switched on and the response
			// class extends Base, because only Base has setErrorCode; otherwise the caller gets
			// the timeout as an exception.
			if (connTimeout && Base.class.isAssignableFrom(cls)) {
				return slowNetworkResponse(e);
			}
			throw e;
		}
		return gson.fromJson(text, cls);
	}

	private Request buildRequest() {
		// Only mode 1 posts; every other mode value, not just 0, builds the GET.
		if (mode == MODE_POST) {
			String json = gson.toJson(body);
			if (debug) {
				Log.d(TAG, "POST " + url + ": " + json);
			}
			return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
		}
		// HttpUrl URL-encodes both values: a map of id to 5 gives request_header=null and
		// request_body={"id":5} before encoding.
		HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
				.addQueryParameter(REQUEST_HEADER, gson.toJson(null))
				.addQueryParameter(REQUEST_BODY, gson.toJson(params))
				.build();
		if (debug) {
			Log.d(TAG, "GET " + httpUrl);
		}
		return new Request.Builder().url(httpUrl).get().build();
	}

	private T slowNetworkResponse(SocketTimeoutException e) throws IOException {
		if (debug) {
			Log.d(TAG, "Timeout calling " + url);
		}
		try {
			// Needs a no-argument constructor that reflection may call. If reflection fails, the
			// original timeout is thrown instead of the reflection error.
			T response = cls.getDeclaredConstructor().newInstance();
			((Base) response).setErrorCode(SLOW_NETWORK);
			return response;
		} catch (ReflectiveOperationException ex) {
			throw e;
		}
	}
}

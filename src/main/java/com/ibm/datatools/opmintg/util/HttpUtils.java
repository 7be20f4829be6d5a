package com.ibm.datatools.opmintg.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * HTTP calls of the OPM REST client.
 */
public class HttpUtils {

	/**
	 * 60,000 ms, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 60 * 1000;

	/**
	 * A GET without a body, else a POST of the JSON body.
	 */
	public static HttpURLConnection makeHTTPCall(List<?> cookies, String url, String body) throws IOException {
		return makeHTTPCall(cookies, url, body, body == null ? "GET" : "POST", "application/json");
	}

	/**
	 * Opens the connection, sends the session cookies (the name=value part of each Set-Cookie
	 * value) and the body; throws ConnectException when nothing listens at the URL.
	 */
	public static HttpURLConnection makeHTTPCall(List<?> cookies, String url, String body, String method,
			String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		if (cookies != null) {
			for (Object cookie : cookies) {
				// Keeps only the part before the first ';'. For example, "a=1; Path=/" is sent as
				// "a=1".
				conn.addRequestProperty("Cookie", String.valueOf(cookie).split(";")[0]);
			}
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
		}
		conn.connect();
		if (body != null) {
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	/**
	 * The response text; an HTTP error status is thrown as an IOException.
	 */
	public static String readHTTPBuffer(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any status of 400 or above counts as an error.
		if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + readHTTPBuffer(code, conn));
		}
		return readHTTPBuffer(code, conn);
	}

	/**
	 * The response text, also for an error status (empty when there is none).
	 */
	public static String readHTTPBuffer(int code, HttpURLConnection conn) throws IOException {
		// getErrorStream can return null when the server sent no body, hence the empty-string
		// result.
		InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

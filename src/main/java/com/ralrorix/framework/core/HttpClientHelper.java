/*
 * Lazily created singleton that performs GET and POST requests over HttpURLConnection. get and
 * both post overloads turn their input into a URL or a byte body and then call execute. execute
 * opens the connection, writes any body, reads the whole reply as UTF-8 text and disconnects.
 * Every IOException, from building the body to reading the reply, ends in failure. failure logs
 * the URL without its query string and returns status -1.
 */
package com.ralrorix.framework.core;

import com.ralrorix.framework.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP client all tasks share. Each call opens its own HttpURLConnection (http or https), so
 * the helper holds no state and may be called from any thread. It never returns null: an I/O
 * error gives a Response with status -1 and an empty body. Parameters whose value is null are
 * left out.
 */
public class HttpClientHelper {

	private static final String TAG = HttpClientHelper.class.getSimpleName();
	private static final String CHARSET = "UTF-8";
	/**
	 * Both timeouts are in milliseconds: 20 seconds to connect and 60 seconds between reads.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private static HttpClientHelper httpClientHelper;

	private HttpClientHelper() {
	}

	public static synchronized HttpClientHelper getInstance() {
		if (httpClientHelper == null) {
			httpClientHelper = new HttpClientHelper();
		}
		return httpClientHelper;
	}

	/**
	 * GET with the parameters in the query string.
	 */
	public Response get(String url, HashMap<String, String> params) {
		String query = encodeParams(params);
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return execute("GET", url, null, null);
	}

	/**
	 * POST with the parameters form-urlencoded in the body.
	 */
	public Response post(String url, HashMap<String, String> params) {
		try {
			// getBytes with a named charset can throw UnsupportedEncodingException, which is an
			// IOException and is caught here.
			return execute("POST", url, "application/x-www-form-urlencoded; charset=" + CHARSET,
					encodeParams(params).getBytes(CHARSET));
		} catch (IOException e) {
			return failure(url, e);
		}
	}

	/**
	 * POST of a multipart body; a body that could not be built (null) counts as an I/O error.
	 */
	public Response post(String url, MultipartEntity entity) {
		try {
			if (entity == null) {
				throw new IOException("no body to send");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole multipart body is buffered in memory before sending, so a large upload
			// needs that much heap.
			entity.writeTo(out);
			// The entity's content type carries the multipart boundary, so it must be sent exactly
			// as given.
			return execute("POST", url, entity.getContentType().getValue(), out.toByteArray());
		} catch (IOException e) {
			return failure(url, e);
		}
	}

	private Response execute(String method, String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// A null body means no output stream is opened, so GET never sends a request body.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body);
				} finally {
					os.close();
				}
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and up are read from the error stream, so the server's error body is
			// still returned. A null error stream gives an empty string in readAll.
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = readAll(is);
			// Everything after the first '?' is cut off before logging, so query parameters stay
			// out of the log.
			LogUtil.log(TAG, method + " " + url.replaceFirst("\\?.*", "") + " -> " + status);
			return new Response(status, text);
		} catch (IOException e) {
			return failure(url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Response failure(String url, IOException e) {
		LogUtil.error(TAG, url.replaceFirst("\\?.*", ""), e);
		return new Response(-1, "");
	}

	private static String readAll(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The bytes are collected first and decoded once, so a multibyte UTF-8 character split
			// across two 4096-byte reads stays intact.
			return out.toString(CHARSET);
		} finally {
			is.close();
		}
	}

	private static String encodeParams(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// For example, {a=1, b=null} encodes to "a=1". Pairs follow HashMap order,
					// which is unspecified.
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					// URLEncoder turns a space into '+', so "a b" becomes "a+b".
					sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
			} catch (IOException e) {
				// UTF-8 is always there
			}
		}
		return sb.toString();
	}
}

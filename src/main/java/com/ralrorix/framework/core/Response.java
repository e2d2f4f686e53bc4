/*
 * Holds the status code and body of one request, as returned by HttpClientHelper. The body is
 * never null. Status -1 marks a request that failed before any reply arrived, and asJsonObject
 * parses the current body again on every call.
 */
package com.ralrorix.framework.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status code and body of one HTTP call. The body is parsed as JSON only when asked, so a
 * body replaced through setResponseStr is the one parsed.
 */
public class Response {

	private int mStatusCode;
	private String mResponseStr;

	public Response(int statusCode, String responseStr) {
		mStatusCode = statusCode;
		mResponseStr = responseStr == null ? "" : responseStr;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getResponseStr() {
		return mResponseStr;
	}

	public void setResponseStr(String responseStr) {
		mResponseStr = responseStr == null ? "" : responseStr;
	}

	/**
	 * @return the body as a JSON object, or an empty object when it isn't one
	 */
	public JSONObject asJsonObject() {
		try {
			return new JSONObject(mResponseStr);
		} catch (JSONException e) {
			// A body that is not a JSON object, including the empty body of a failed call, gives
			// {} instead of an exception.
			return new JSONObject();
		}
	}

	@Override
	public String toString() {
		return mStatusCode + " " + mResponseStr;
	}
}

/*
 * Reads the comment and repost totals of several statuses from a count response and indexes them
 * by status id, so each status's counts can be looked up. The totals stay strings and are not
 * parsed into numbers.
 */
package com.ralrorix.framework.sinamodel;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Comment and repost counts of one status, from the top-level array of statuses/count.json:
 * [{"id":..., "comments":..., "reposts":...}].
 */
public class Count {

	private static final String TAG = Count.class.getSimpleName();

	private String comments;
	private String reposts;

	public Count(JSONObject json) {
		// A missing total reads as "0", never as an empty string.
		comments = json.optString("comments", "0");
		reposts = json.optString("reposts", "0");
	}

	/**
	 * Keyed by the status id as a String, the same as Status.getId(). A body that is no array
	 * gives an empty map.
	 */
	public static HashMap<String, Count> constructCounts(String response) {
		HashMap<String, Count> counts = new HashMap<String, Count>();
		try {
			// Throws JSONException when the body is not a JSON array, and the catch turns that
			// into the empty map.
			JSONArray list = new JSONArray(response);
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				// A repeated id replaces the earlier entry; a non-object element ends the loop,
				// leaving the counts read so far.
				counts.put(json.optString("idstr", json.optString("id")), new Count(json));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return counts;
	}

	public String getComments() {
		return comments;
	}

	public String getReposts() {
		return reposts;
	}
}

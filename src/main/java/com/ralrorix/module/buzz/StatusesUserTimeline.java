/*
 * Parses one status of a timeline on top of the fields that Status reads. A repost carries its
 * source status, which is parsed recursively into another StatusesUserTimeline. The static helpers
 * turn a whole list response into objects and read the total count.
 */
package com.ralrorix.module.buzz;

import com.ralrorix.module.fans.Status;
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One status of a timeline: the Status keys plus counts, time, distance, the author and, for a
 * repost, the reposted status. Lists come as {"statuses":[...], "total_number": n}.
 */
public class StatusesUserTimeline extends Status {

	private static final long serialVersionUID = 1L;

	private static final String TAG_STATUSES = "statuses";
	private static final String KEY_TOTAL_NUMBER = "total_number";
	private static final String KEY_REPOSTS_COUNT = "reposts_count";
	private static final String KEY_COMMENTS_COUNT = "comments_count";
	private static final String KEY_CREATED_AT = "created_at";
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_USER = "user";
	private static final String KEY_REPOSTED_STATUS = "reposted_status";

	private String repostsCount;
	private String commentsCount;
	private String createdAt;
	private String distance;
	private User user;
	/**
	 * Null unless the JSON had a reposted_status object; each nested level is parsed by the same
	 * constructor.
	 */
	private StatusesUserTimeline repostedStatus;

	/**
	 * An empty placeholder: every getter returns null.
	 */
	public StatusesUserTimeline() {
	}

	/**
	 * Counts default to "0" and the author to an empty User, so neither is ever null.
	 */
	public StatusesUserTimeline(JSONObject json) {
		super(json);
		repostsCount = json.optString(KEY_REPOSTS_COUNT, "0");
		commentsCount = json.optString(KEY_COMMENTS_COUNT, "0");
		// Missing created_at or distance gives null, unlike the counts, which default to "0".
		createdAt = json.optString(KEY_CREATED_AT, null);
		distance = json.optString(KEY_DISTANCE, null);
		JSONObject userJson = json.optJSONObject(KEY_USER);
		// A missing or non-object user gives an empty User, so getUser() needs no null check.
		user = userJson == null ? new User() : new User(userJson);
		JSONObject repostedJson = json.optJSONObject(KEY_REPOSTED_STATUS);
		if (repostedJson != null) {
			// Recursive: a reposted status that itself has a reposted_status is parsed the same
			// way.
			repostedStatus = new StatusesUserTimeline(repostedJson);
		}
	}

	/**
	 * Never returns null; a missing list gives an empty one.
	 */
	public static ArrayList<StatusesUserTimeline> constructStatuses(JSONObject json) {
		ArrayList<StatusesUserTimeline> statuses = new ArrayList<StatusesUserTimeline>();
		// A null json or a missing or non-array "statuses" both give size 0 and an empty list.
		JSONArray list = json == null ? null : json.optJSONArray(TAG_STATUSES);
		int size = list == null ? 0 : list.length();
		for (int i = 0; i < size; i++) {
			JSONObject obj = list.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			if (obj != null) {
				statuses.add(new StatusesUserTimeline(obj));
			}
		}
		return statuses;
	}

	/**
	 * The total number of matching statuses, not the size of this page.
	 */
	public static int getCount(JSONObject json) {
		// optInt gives 0 when total_number is missing.
		return json == null ? 0 : json.optInt(KEY_TOTAL_NUMBER);
	}

	public String getRepostsCount() {
		return repostsCount;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDistance() {
		return distance;
	}

	public User getUser() {
		return user;
	}

	public StatusesUserTimeline getRepostedStatus() {
		return repostedStatus;
	}
}

/*
 * Parses FAQ entries from JSON into serializable objects, and every entry must have all three
 * fields. constructFaqs walks the "faqs" array in order and stops at the first bad entry.
 */
package com.ralrorix.module.settings;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question with its answer, from faqs.json ({"faqs":[{"id","title","text"}]}). Serializable,
 * as it is handed to FaqDetailActivity in an Intent.
 */
public class Faq implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = Faq.class.getSimpleName();

	private String id;
	private String title;
	private String text;

	/**
	 * Throws if "id", "title" or "text" is missing or null, so a Faq never has an unset field.
	 */
	public Faq(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.getString("title");
		text = json.getString("text");
	}

	/** Never returns null; entries after a malformed one are dropped. */
	public static ArrayList<Faq> constructFaqs(JSONObject json) {
		ArrayList<Faq> faqs = new ArrayList<Faq>();
		try {
			// A missing or null "faqs" gives an empty list instead of an exception.
			JSONArray list = json.isNull("faqs") ? new JSONArray() : json.getJSONArray("faqs");
			// Example: if entries 0 and 1 are valid and entry 2 lacks "text", the list holds 0 and
			// 1, and entries from 2 onward are dropped.
			for (int i = 0; i < list.length(); i++) {
				faqs.add(new Faq(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return faqs;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}

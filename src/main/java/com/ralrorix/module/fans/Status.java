/*
 * Holds one status entry read from a JSON object and exposes its fields through getters only; it
 * is Serializable so a whole entry can be passed along or stored. The JSON constructor reads six
 * required keys in a fixed order, then two optional source keys. A missing required key raises
 * JSONException, which is logged. Parsing stops there, so the fields after the failing key stay
 * null and a partly filled object is still returned.
 */
package com.ralrorix.module.fans;

import com.ralrorix.framework.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Status implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = Status.class.getSimpleName();
	
	private static final String KEY_ID = "id";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_ACCOUNT_ID = "account_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_TYPE_ID = "type";
	private static final String KEY_TEXT = "text";
	private static final String KEY_SOURCE_ID = "source_id";
	private static final String KEY_SOURCE_URL = "source_url";
	
	private String id;
	private String appId;
	private String accountId;
	private String userId;
	private String type;
	private String text;
	private String sourceId;
	private String sourceUrl;
	
	/**
	 * Leaves every field null.
	 */
	public Status()
	{
	}

	/**
	 * Keys are read in the order below. If "type" is missing, for example, id, appId, accountId
	 * and userId are set, while type, text, sourceId and sourceUrl stay null.
	 */
	public Status(JSONObject json)
	{
		try
		{
			id = json.getString(KEY_ID);
			appId = json.getString(KEY_APP_ID);
			accountId = json.getString(KEY_ACCOUNT_ID);
			userId = json.getString(KEY_USER_ID);
			type = json.getString(KEY_TYPE_ID);
			text = json.getString(KEY_TEXT);
			
			// The source fields are optional, and has() guards them so that their absence does not
			// throw.
			if(json.has(KEY_SOURCE_ID)) sourceId = json.getString(KEY_SOURCE_ID);
			if(json.has(KEY_SOURCE_URL)) sourceUrl = json.getString(KEY_SOURCE_URL);
		}
		catch(JSONException e)
		{
			LogUtil.log(TAG, e.toString());
		}
	}

	
	public String getId()
	{
		return id;
	}


	public String getAppId()
	{
		return appId;
	}


	public String getAccountId()
	{
		return accountId;
	}


	public String getUserId()
	{
		return userId;
	}


	public String getType()
	{
		return type;
	}


	public String getText()
	{
		return text;
	}


	public String getSourceId()
	{
		return sourceId;
	}
	

	public String getSourceUrl()
	{
		return sourceUrl;
	}


	/**
	 * The text leaves out sourceId and sourceUrl.
	 */
	@Override
	public String toString()
	{
		return "Status [id=" + id + ", appId=" + appId + ", accountId=" + accountId + ", userId=" + userId + ", type=" + type + ", text=" + text + "]";
	}

}

/*
 * Models a user read from JSON, with an optional nested Status, and builds lists of users from a
 * response that holds a "users" array. constructUsers walks that array and passes each element to
 * the JSON constructor. Each level catches and logs its own JSONException, so one bad field leaves
 * a partly filled User instead of failing the whole list. Setters exist for only some fields, and
 * the rest can only come from JSON.
 */
package com.ralrorix.module.fans;

import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = User.class.getSimpleName();
	
	/**
	 * This is the key of the array that constructUsers reads.
	 */
	private static final String TAG_USER = "users";
	/**
	 * This is the key of a nested object that is parsed with Status's own JSON constructor.
	 */
	private static final String TAG_STATUS = "status";
	
	private static final String KEY_ID = "id";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_ACCOUNT_ID = "account_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_INTRO = "introduction";
	private static final String KEY_CITY = "city";
	private static final String KEY_IS_ONLINE = "is_online";
	
	private static final String KEY_LOCATION_LAT = "lat";
	private static final String KEY_LOCATION_LNG = "lng";
	
	private static final String KEY_FOLLOWER_COUNT = "followers_count";
	private static final String KEY_STATUS_COUNT = "statuses_count";
	private static final String KEY_GIFT_COUNT = "gifts_count";
	
	private String id;
	private String appId;
	private String accountId;
	private String name;
	private String avatar;
	private String gender;
	private String distance;
	private String introduction;
	private String birthday;
	private String signature;
	private String city;
	/**
	 * It stays false, the default, whenever parsing stops before is_online is read.
	 */
	private boolean isOnline;
	private String lat;
	private String lng;
	/**
	 * The counts are kept as the raw strings from the JSON and are not parsed into numbers.
	 */
	private String followersCount;
	private String statusesCount;
	private String giftsCount;
	private Status status;
	
	public User(){}

	/**
	 * Eleven required keys go through FormatUtil.filterNullStr, in order from id to introduction.
	 * If "city" is missing, for example, city, distance, introduction, lat, lng and the counts
	 * stay null, isOnline stays false, and status is never parsed.
	 */
	public User(JSONObject json)
	{
		try
		{
			id = FormatUtil.filterNullStr(json.getString(KEY_ID));
			appId = FormatUtil.filterNullStr(json.getString(KEY_APP_ID));
			accountId = FormatUtil.filterNullStr(json.getString(KEY_ACCOUNT_ID));
			name = FormatUtil.filterNullStr(json.getString(KEY_NAME));
			avatar = FormatUtil.filterNullStr(json.getString(KEY_AVATAR));
			signature = FormatUtil.filterNullStr(json.getString(KEY_SIGNATURE));
			gender = FormatUtil.filterNullStr(json.getString(KEY_GENDER));
			birthday = FormatUtil.filterNullStr(json.getString(KEY_BIRTHDAY));
			city = FormatUtil.filterNullStr(json.getString(KEY_CITY));
			distance = FormatUtil.filterNullStr(json.getString(KEY_DISTANCE));
			introduction = FormatUtil.filterNullStr(json.getString(KEY_INTRO));
			
			// lat and lng are optional and, unlike the required strings, do not pass through
			// filterNullStr.
			if(json.has(KEY_LOCATION_LAT)) lat = json.getString(KEY_LOCATION_LAT);
			if(json.has(KEY_LOCATION_LNG)) lng = json.getString(KEY_LOCATION_LNG);
			
			// is_online is required. If it is missing, the exception skips the counts and status
			// that follow.
			isOnline = FormatUtil.parseBoolean(json.getString(KEY_IS_ONLINE)); 
			if(json.has(KEY_FOLLOWER_COUNT)) followersCount = json.getString(KEY_FOLLOWER_COUNT);
			if(json.has(KEY_STATUS_COUNT)) statusesCount = json.getString(KEY_STATUS_COUNT);
			if(json.has(KEY_GIFT_COUNT)) giftsCount = json.getString(KEY_GIFT_COUNT);
			// If "status" is present but is not an object, getJSONObject throws, and that
			// exception is caught here. Errors inside the Status itself are logged by Status and
			// leave it partly filled.
			if(json.has(TAG_STATUS)) status = new Status(json.getJSONObject(TAG_STATUS));
		}
		catch (JSONException e)
		{
			LogUtil.log(TAG, e.toString());
		}
	}
	
	/**
	 * The result is never null. When "users" is absent or JSON null, size is 0 and the list is
	 * empty. If element 2 is not an object, the loop stops there and only users 0 and 1 are
	 * returned.
	 */
	public static ArrayList<User> constructUsers(JSONObject json)
	{
		ArrayList<User> users = new ArrayList<User>();
		try
		{
			JSONArray list = null;
			if(!json.isNull(User.TAG_USER)) list = json.getJSONArray(User.TAG_USER);
			
			int size = list == null ? 0 : list.length();
			for(int i=0; i<size; ++i)
			{
				JSONObject obj = list.getJSONObject(i);
				// The User constructor handles its own exceptions, so a malformed element is still
				// added, with some fields unset.
				users.add(new User(obj));
			}
		}
		catch (JSONException e)
		{
			LogUtil.log(TAG, e.toString());
		}
		
		return users;
	}

	public String getId()
	{
		return id;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}

	public String getDistance()
	{
		return distance;
	}

	public boolean isOnline()
	{
		return isOnline;
	}

	public void setOnline(boolean isOnline)
	{
		this.isOnline = isOnline;
	}

	public String getFollowersCount()
	{
		return followersCount;
	}

	public void setFollowersCount(String followersCount)
	{
		this.followersCount = followersCount;
	}

	public String getStatusesCount()
	{
		return statusesCount;
	}

	public String getGiftsCount()
	{
		return giftsCount;
	}

	public Status getStatus()
	{
		return status;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getLat()
	{
		return lat;
	}

	public String getLng()
	{
		return lng;
	}
	
	@Override
	public String toString()
	{
		// The text leaves out lat and lng and prints the nested status through Status.toString.
		return "User [id=" + id + ", appId=" + appId + ", accountId=" + accountId + 
			", name=" + name + ", avatar=" + avatar + ", gender=" + gender + ", distance=" + distance + 
			", introduction=" + introduction + ", birthday=" + birthday + ", signature=" + signature + ", city=" + city + 
			", isOnline=" + isOnline + ", followersCount=" + followersCount + 
			", statusesCount=" + statusesCount + ", giftsCount=" + giftsCount + ", status=" + status + "]";
	}

}

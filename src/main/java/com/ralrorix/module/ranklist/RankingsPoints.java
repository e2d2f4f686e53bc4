/*
 * Builds CountUser rows from a points rankings JSON reply, each pairing a user with that user's
 * points as a string. The static builder takes the "rankings" array, parses each element through
 * the constructor, and moves the points and user into a new CountUser.
 */
package com.ralrorix.module.ranklist;

import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsPoints {
    private static final String TAG = RankingsPoints.class.getSimpleName();

    private String points;

    private User user;

    /**
     * A JSONException is logged, not thrown, so the object exists with null fields after the
     * failed read.
     */
    public RankingsPoints(JSONObject jsonObject) {
        try {
            points = jsonObject.getString("points");
            user = new User(jsonObject.getJSONObject("user"));
        } catch (JSONException e) {
            LogUtil.error(TAG, "JSONException", e);
        }
    }

    public static ArrayList<CountUser> constructRankingsPoints(JSONObject jsonObject) {
        ArrayList<CountUser> list = new ArrayList<CountUser>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("rankings");
            // Because isNull(0) is true past the end, an empty array returns an empty list.
            if (!jsonArray.isNull(0)) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    RankingsPoints itemOld = new RankingsPoints(jsonArray.getJSONObject(i));
                    CountUser itemNew = new CountUser();
                    itemNew.setCount(itemOld.getPoints());
                    itemNew.setUser(itemOld.getUser());
                    list.add(itemNew);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at a missing array or a non-object element; rows parsed before it are
            // still returned.
            LogUtil.log(TAG, e.toString());
        }

        return list;
    }

    public String getPoints() {
        return points;
    }

    public User getUser() {
        return user;
    }
}

/*
 * Sends a POST to the users/update_avatar endpoint to make a photo the user's avatar. It uses the
 * app client id, the Fansbook token inherited from BaseTask and a photo id given before the task
 * runs.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * 设置为头像
 */
public class UsersUpdateAvatarTask extends BaseTask {
    private static final String URL = "https://api.clubsite.example/users/update_avatar.json";
    private static final String TAG = UsersUpdateAvatarTask.class.getSimpleName();
    private int photoId;
    public UsersUpdateAvatarTask() {
        setTaskId(12);
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }
    
    /**
     * Writes the same photoId field as setPhotoId, so whichever of the two is called last decides
     * the photo_id that is sent.
     */
    public void setSourceId(int sourceId) {
        this.photoId = sourceId;
    }

    @Override
    public void doWork() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token",  mFansbookAccessToken.getAccessToken());
        parameters.put("photo_id", String.valueOf(photoId));
        LogUtil.log(TAG, URL);
        Response resp  = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());


    }


}

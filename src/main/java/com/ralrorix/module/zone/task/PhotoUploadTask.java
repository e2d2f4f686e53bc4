package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class PhotoUploadTask extends BaseTask {

    private static final String TAG = PhotoUploadTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/photos/upload.json";

    private String url;

    public PhotoUploadTask() {
        setTaskId(67);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());

        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}

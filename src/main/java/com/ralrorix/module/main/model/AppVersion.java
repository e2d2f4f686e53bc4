/*
 * Copies six string fields out of a JSON object once, in the constructor, and then only exposes
 * them through read-only getters.
 */
package com.ralrorix.module.main.model;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion {

    private static final String TAG = AppVersion.class.getSimpleName();

    private String appId;
    private String osType;
    private String revision;
    private String downloadUrl;
    private String changeLogs;
    private String forceUpdate;


    /**
     * Keys are read in order with getString, so the first missing key throws, is logged, and
     * leaves that field and every later one null. force_update is kept as a string, not parsed
     * into a boolean.
     */
    public AppVersion(JSONObject json) {
        try {
            appId = json.getString("app_id");
            osType = json.getString("os_type");
            revision = json.getString("revision");
            downloadUrl = json.getString("download_url");
            changeLogs = json.getString("change_logs");
            forceUpdate = json.getString("force_update");
        } catch (JSONException e) {
            LogUtil.error(TAG, "JSONException", e);
        }
    }
    
    public static String getTag() {
        return TAG;
    }
    
    public String getAppId() {
        return appId;
    }
    
    public String getOsType() {
        return osType;
    }
    
    public String getRevision() {
        return revision;
    }
    
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public String getChangeLogs() {
        return changeLogs;
    }
    
    public String getForceUpdate() {
        return forceUpdate;
    }
}

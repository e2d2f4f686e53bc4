/*
 * Loads per-service client IDs, keys and secrets from the `config.properties` asset into public
 * static fields when the application starts, next to fixed endpoint constants for the Sina and QQ
 * OAuth2 APIs, the Renren API, the app's own API and its chat server. Other code reads these
 * fields directly, so the loaded ones stay null until `onCreate` has run `init`. A key absent from
 * the file leaves its field null, and a failed read leaves every loaded field unset. The static
 * context saved in `init` serves code that has no `Context` of its own.
 */
package com.ralrorix.chuangyipz;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.ralrorix.framework.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FansbookApp extends Application {
	
    /**
     * Set from `getApplicationContext()` in `init`, so it stays null until `onCreate` runs; the
     * application context lives as long as the process, so keeping it static does not hold an
     * activity.
     */
    private static Context mContext;
    private static final String TAG = FansbookApp.class.getSimpleName();
    /**
     * Path relative to the APK's assets directory, opened through `AssetManager` rather than the
     * file system.
     */
    private static final String mFilePath = "config.properties";
    
    /**
     * 是否输出Log信息    
     */
    public final static boolean ENABLE_LOG = true;
    
    /**
     * Not read from the properties file; `Provider.onCreate` writes it with the authority of the
     * package's first declared provider, and it stays null if that lookup fails.
     */
    public static String AUTHORITIES = null;
    
    /**
     * Fixed constants, unlike the non-final key fields, which are only filled at runtime by
     * `init`.
     */
    public static final String FANSBOOK_API_URL = "https://api.socialhub.example";
    
    /**
     * 客户端ID和密钥
     */
    public static String CLIENT_ID;
    /**
     * Filled from the property keys of the same name; null until `init` runs or when the key is
     * absent.
     */
    public static String CLIENT_SECRET;
    
    public static final String SINA_REDIRECT_URI = "www.socialhub.example";
    public static final String SINA_API_URL = "https://api.weibo.com/2";
    public static final String SINA_OAUTH2_ACCESS_AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";
    public static final String SINA_OAUTH2_ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    
    /**
     * Read from the properties file like the keys, not obtained from a login.
     */
    public static String SINA_UID;

    /**
     * 新浪微博
     */
    public static String SINA_APP_KEY;
    public static String SINA_APP_SECRET;
    
    /**
     * 有米
     */
    public static String YOUMI_APP_ID;
    public static String YOUMI_APP_SECRET;
    
    public static String LIMEI_APP_ID;
    
    public static String DATOUNIAO_APP_ID;
    public static String DATOUNIAO_APP_KEY;
    
    /**
     * 万普
     */
    public static String WAPS_APP_ID;
    public static String WAPS_APP_PID;
    
    /**
     * 点金
     */
    public static String DIANJIN_APP_ID;
    public static String DIANJIN_APP_KEY;
    
    /**
     * QQ微博
     */
    public static String QQ_APP_KEY;
    public static String QQ_APP_SECRET;
    
    public static final String QQ_REDIRECT_URI = "http://socialhub.example";
    public static final String QQ_API_URL = "https://open.t.qq.com/api";
    public static final String QQ_OAUTH2_AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
    public static final String QQ_OAUTH2_ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token";
    
    public static final String RENREN_REDIRECT_URI = "http://socialhub.example";
    public static final String RENREN_API_URL = "http://api.renren.com/restserver.do";
    public static final String RENREN_OAUTH2_AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
    public static final String RENREN_OAUTH2_ACCESS_TOKEN_URL = "https://graph.renren.com/oauth/token";

    /**
     * 人人网
     */
    public static String RENREN_APP_ID;
    public static String RENREN_APP_KEY;
    public static String RENREN_APP_SECRET;
    
    public static final String CHAT_SERVER = "chat.socialhub.example";
    public static final String XMPP_HOST = "im.socialhub.example";
    /**
     * 5222 is the standard XMPP client port.
     */
    public static final int XMPP_PORT = 5222;
    
    /**
     * Holds every entry of the file after a successful load; only the keys copied below are
     * exposed as fields.
     */
    private Properties properties;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Runs before any activity is created, so the static fields are filled by the time UI code
        // reads them.
        init();
    }

    /**
     * Returns null if called before the application's `onCreate`.
     */
    public static Context getContext() {
    	return mContext;
    }
    
    private void init() {
    	mContext = getApplicationContext();
    	AssetManager assetManager  = mContext.getAssets();
		try {
			// Throws `IOException` when the asset is missing; control then jumps to the catch and
			// no field below is assigned.
			InputStream inputStream = assetManager.open(mFilePath);
			properties = new Properties();
			properties.load(inputStream);
    		inputStream.close();
    		
    		// `getProperty` returns null for an absent key, so each field is overwritten with null
    		// rather than keeping an earlier value.
    		SINA_UID = properties.getProperty("SINA_UID");
    		CLIENT_ID = properties.getProperty("CLIENT_ID");
    		CLIENT_SECRET = properties.getProperty("CLIENT_SECRET");
    		
        	SINA_APP_KEY = properties.getProperty("SINA_APP_KEY");
        	SINA_APP_SECRET = properties.getProperty("SINA_APP_SECRET");
        	
        	YOUMI_APP_ID = properties.getProperty("YOUMI_APP_ID");
        	YOUMI_APP_SECRET = properties.getProperty("YOUMI_APP_SECRET");
        	
        	LIMEI_APP_ID = properties.getProperty("LIMEI_APP_ID");
        	
        	DATOUNIAO_APP_ID = properties.getProperty("DATOUNIAO_APP_ID");
        	DATOUNIAO_APP_KEY = properties.getProperty("DATOUNIAO_APP_KEY");
        	
        	WAPS_APP_ID = properties.getProperty("WAPS_APP_ID");
        	WAPS_APP_PID = properties.getProperty("WAPS_APP_PID");
        	
        	DIANJIN_APP_ID = properties.getProperty("DIANJIN_APP_ID");
        	DIANJIN_APP_KEY = properties.getProperty("DIANJIN_APP_KEY");
        	
        	QQ_APP_KEY = properties.getProperty("QQ_APP_KEY");
        	QQ_APP_SECRET = properties.getProperty("QQ_APP_SECRET");
        	
        	RENREN_APP_ID = properties.getProperty("RENREN_APP_ID");
        	RENREN_APP_KEY = properties.getProperty("RENREN_APP_KEY");
        	RENREN_APP_SECRET = properties.getProperty("RENREN_APP_SECRET");
        	
        	// Writes the loaded IDs and most of the keys to the log in one line; the secrets are
        	// left out of this message.
        	LogUtil.log(TAG, "onTaskFinished: "
        			+ "CLIENT_ID=" + CLIENT_ID + ", "
        			+ "YOUMI_APP_ID=" + YOUMI_APP_ID + ", "
        			+ "DATOUNIAO_APP_ID=" + DATOUNIAO_APP_ID + ", "
        			+ "DATOUNIAO_APP_KEY=" + DATOUNIAO_APP_KEY + ", "
        			+ "WAPS_APP_ID=" + WAPS_APP_ID + ", "
        			+ "WAPS_APP_PID=" + WAPS_APP_PID + ", "
        			+ "SINA_UID=" + SINA_UID + ", "
        			+ "SINA_APP_KEY=" + SINA_APP_KEY + ", "
        			+ "QQ_APP_KEY=" + QQ_APP_KEY + ", "
        			+ "RENREN_APP_ID=" + RENREN_APP_ID + ", "
        			+ "RENREN_APP_KEY=" + RENREN_APP_KEY);
        	
		} catch (IOException e) {
			// The app keeps running after a failed read; the key fields keep their previous
			// values, which are null on a fresh process.
			LogUtil.log(TAG, e.toString());
		}
    }
    
}

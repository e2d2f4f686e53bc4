/*
 * Holds shared integer codes with no behaviour: gold-coin ad types and sub-types, activity result
 * codes, social network types and notification types. The private constructor prevents instances.
 */
package com.ralrorix.chuangyipz;

public class Globals {
    
    
    /**
     * 金币广告类型及子类型
     */
    public static final int GOLD_COIN_AD_TYPE_APP = 1;
    /**
     * Sub-type values 1 to 8 are distinct across all three ad types, so a sub-type alone
     * identifies its parent type; for example, 6 can only be a pay sub-type.
     */
    public static final int GOLD_COIN_AD_TYPE_WEIBO = 2;
    public static final int GOLD_COIN_AD_TYPE_PAY = 3;
    public static final int GOLD_COIN_AD_SUB_TYPE_APP_1 = 1;
    public static final int GOLD_COIN_AD_SUB_TYPE_APP_2 = 2;
    public static final int GOLD_COIN_AD_SUB_TYPE_APP_3 = 3;
    public static final int GOLD_COIN_AD_SUB_TYPE_WEIBO = 4;
    public static final int GOLD_COIN_AD_SUB_TYPE_PAY_5 = 5;
    public static final int GOLD_COIN_AD_SUB_TYPE_PAY_10 = 6;
    public static final int GOLD_COIN_AD_SUB_TYPE_PAY_20 = 7;
    public static final int GOLD_COIN_AD_SUB_TYPE_PAY_50 = 8;
    
    /**
     * -1 and 0 equal the platform's `Activity.RESULT_OK` and `RESULT_CANCELED`; 1 lies in the
     * range free for custom result codes.
     */
    public static final int RESULT_CODE_OK = -1;
    public static final int RESULT_CODE_CANCELED = 0;
    public static final int RESULT_CODE_UPDATE = 1;
    
    /**
     * 0 is the app's own network; the external networks start at 1.
     */
    public static final int SNS_TYPE_FANSBOOK = 0;
    public static final int SNS_TYPE_SINA = 1;
    public static final int SNS_TYPE_QQ = 2;
    public static final int SNS_TYPE_RENREN = 3;
    
    /**
     * Notification types start at 1, not 0.
     */
    public static final int NOTIFICATION_TYPE_SYSTEM = 1;
    public static final int NOTIFICATION_TYPE_APP = 2;
    public static final int NOTIFICATION_TYPE_POINTS = 3;
    public static final int NOTIFICATION_TYPE_FANS = 4;
    public static final int NOTIFICATION_TYPE_STATUS = 5;
    public static final int NOTIFICATION_TYPE_PHOTO = 6;
    
    private Globals() {
    }
}

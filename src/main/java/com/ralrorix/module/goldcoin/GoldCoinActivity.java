/*
 * Shows the user's coin balance and a list of offer walls, and lets the user earn coins through an
 * offer wall, a microblog share or a paid deposit. init starts a balance request and a wall-config
 * request. When the wall config arrives, onTaskFinished copies the wall ids and keys into
 * FansbookApp statics, then initAds sets up the three SDKs, whose point callbacks each report
 * earned points to the server through doUpdateUserPointsTask. Every server task goes through
 * executeTask and returns to onTaskFinished, which dispatches on the task id. The deposit path
 * passes a server-signed order to MobileSecurePayer, whose result comes back on mHandler and, on
 * success, triggers a confirmation task.
 */
package com.ralrorix.module.goldcoin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.datouniao.AdPublisher.ReceiveNotifier;
import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.alipay.BaseHelper;
import com.ralrorix.framework.alipay.MobileSecurePayHelper;
import com.ralrorix.framework.alipay.MobileSecurePayer;
import com.ralrorix.framework.alipay.ResultChecker;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ExecuteAsyncTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.ViewUtil;
import com.ralrorix.module.zone.task.SinaStatusesUploadTask;
import com.waps.UpdatePointsNotifier;

import java.util.List;

import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.EarnedPointsNotifier;
import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.YoumiOffersManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推粉币
 */

public class GoldCoinActivity extends CommonActivity implements
        EarnedPointsNotifier, CheckStatusNotifier, UpdatePointsNotifier, InitData {

    /**
     * Dialog ids used with showDialog and removeDialog and built in onCreateDialog; any other id,
     * such as the inherited DIALOG_PLEASE_WAIT, falls through to the superclass.
     */
    private static final int DIALOG_PROMPT = 1;
    private static final int DIALOG_SHARE_SINA_WEIBO = 0;

    // 广告
    private GoldCoinAdapter mAdapter;
    /**
     * Set only in initAds, so it stays null until a successful wall-config response has arrived;
     * onDestroy checks for null before releasing it.
     */
    private AppConnect appConnectInstance;
    /**
     * Type codes sent with doUpdateUserPointsTask so the server can tell which SDK callback
     * produced the points.
     */
    private static final String YOUMI_AD = "7";
    private static final String DATOUNIAO_AD = "11";
    private static final String WAPS_AD = "12";
    private static final String TAG = GoldCoinActivity.class.getSimpleName();
    /**
     * Deposit type that onClick passes to doAccountDepositTask for a payment.
     */
    private static final String AD_ALIPAY = "1";

    // title
    private String mShareSinaWeiboTitle, mShareSinaWeiboMessage;

    /**
     * On cancel, sends a back-key press with a null event to the activity, so cancelling a dialog
     * acts like pressing back.
     */
    public static class AlixOnCancelListener implements
            DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    /**
     * Receives the payment result from MobileSecurePayer.pay as message 1, with the raw result
     * string in obj. It is created in a field initializer on the UI thread, so its callbacks run
     * on the UI thread and may touch dialogs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                LogUtil.error(TAG, strRet);
                switch (msg.what) {
                    case 1: {
                        closeProgress();
                        try {
                            // 获取交易状态码，具体状态代码请参看文档
                            String tradeStatus = "resultStatus={";
                            // Slices the status out between the markers, e.g.
                            // "resultStatus={9000};memo=..." gives start = index + 14 (the length
                            // of "resultStatus={"), end at "};memo=", so tradeStatus = "9000".
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            tradeStatus = strRet.substring(imemoStart, imemoEnd);

                            // 先验签通知
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            int retVal = resultChecker.checkSign(); 
                            // 1: sign check failed
                            if (retVal == 1) {
                                BaseHelper.showDialog(
                                        GoldCoinActivity.this,
                                        "\u63d0\u793a",
                                        getResources().getString(
                                                R.string.alipay_check_sign_failed),
                                        android.R.drawable.ic_dialog_alert);
                            } else { 
                                // 验签成功。验签成功后再判断交易状态码
                                if (tradeStatus.equals("9000")) {
                                    // Only the exact status "9000" counts as paid; any other value
                                    // is shown to the user along with its code.
                                    BaseHelper.showDialog(GoldCoinActivity.this, "\u63d0\u793a", "\u652f\u4ed8\u6210\u529f\u3002",
                                            R.drawable.alipay_infoicon);
                                    // 充值成功，需要通知数据方
                                    String outTradeNo = "out_trade_no=\"";
                                    // Extracts the order number the same way, e.g.
                                    // out_trade_no="123"&subject=... gives start just past the
                                    // 14-character out_trade_no=" and end at "&subject, so
                                    // outTradeNo = "123".
                                    int start = strRet.indexOf("out_trade_no=");
                                    start += outTradeNo.length();
                                    int end = strRet.indexOf("\"&subject");
                                    outTradeNo = strRet.substring(start, end);
                                    LogUtil.error(TAG, "outTradeNo=" + outTradeNo);
                                    // Reports the paid order number to the server; the reply comes
                                    // back through onTaskFinished like every other task.
                                    AccountDepositSuccessTask task = new AccountDepositSuccessTask();
                                    task.setId(outTradeNo);
                                    executeTask(task, GoldCoinActivity.this);
                                } else {
                                    // 判断resultStatus 为非“9000”则代表可能支付失败
                                    BaseHelper.showDialog(GoldCoinActivity.this, "\u63d0\u793a",
                                            "\u652f\u4ed8\u5931\u8d25\u3002\u4ea4\u6613\u72b6\u6001\u7801:" + tradeStatus,
                                            R.drawable.alipay_infoicon);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure ends up here, for example a missing marker that
                            // makes indexOf return -1 and gives a bad substring range. The user
                            // then sees the raw result string.
                            e.printStackTrace();
                            BaseHelper.showDialog(GoldCoinActivity.this, "\u63d0\u793a", strRet,
                                    R.drawable.alipay_infoicon);
                        }
                    }
                        break;
                }
                // Runs for every message, including ones other than 1; the outer catch only logs,
                // so a bad message never reaches the looper.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Balance label; rewritten by several branches of onTaskFinished whenever the server sends
     * back a new points value.
     */
    private TextView mCurrentGolds;
    /**
     * Progress dialog shown while a payment runs; closeProgress dismisses it and clears the field.
     */
    private ProgressDialog mProgress;
    private ListView mList;

    /**
     * getViews must run before init, because the responses to init's tasks write into
     * mCurrentGolds, mAdapter and mList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_coin_main);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mCurrentGolds = (TextView) findViewById(R.id.gold_coin_layout_your_current_gold_coin_counts_textview);
        mAdapter = new GoldCoinAdapter(this);

        mList = (ListView) findViewById(R.id.lv_gold_coin_list);
        mList.setAdapter(mAdapter);
        // Sizes the list to its rows; this is repeated after the adapter is refilled from the wall
        // config.
        ViewUtil.setListViewHeightBasedOnChildren(mList);
    }

    @Override
    public void setListeners() {
    }

    /**
     * The balance and wall-config requests are started together and may return in either order.
     * The SDKs are not set up here, only once the wall config has supplied their ids.
     */
    @Override
    public void init() {
        initTitlebar(getString(R.string.gold_coin));
        // Initialization
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
        // The return value is ignored here; the payment branch calls detectMobile_sp again and
        // pays only when it returns true.
        mspHelper.detectMobile_sp();

        // 用户当前拥有的金币数
        doCountsPointsTask();
        // 获取广告墙
        doAppWallsTask();
    }

    /**
     * Reads the SDK ids and keys from FansbookApp statics, so it must run after the wall-config
     * response has stored them. It runs again on every successful wall-config response.
     */
    private void initAds() {
        // 有米
        YoumiOffersManager.init(this, FansbookApp.YOUMI_APP_ID, FansbookApp.YOUMI_APP_SECRET);

        // 使用SDK前先调用该方法，检测 App 及 当前设备可用状态
        YoumiOffersManager.checkStatus(this, this);

        // 大头鸟
        AppConfig config = new AppConfig();
        config.setAppID(FansbookApp.DATOUNIAO_APP_ID);
        config.setSecretKey(FansbookApp.DATOUNIAO_APP_KEY);
        config.setCtx(this);
        // SDK的回调
        config.setReceiveNotifier(new ReceiveNotifier() {
            @Override
            // 当获取到积分时，通知此方法。
            public void GetReceiveResponse(String currencyName, float receiveAmount,
                    float totalAmount,
                    String serverOrderID) {
                // Only positive amounts are reported. The float goes out as its string form, e.g.
                // 5 becomes "5.0".
                if (receiveAmount > 0) {
                    doUpdateUserPointsTask(DATOUNIAO_AD, String.valueOf(receiveAmount));
                }
            }
        });
        // 实例化
        appConnectInstance = AppConnect.getInstance(config);

        // 万普
        com.waps.AppConnect.getInstance(FansbookApp.WAPS_APP_ID, FansbookApp.WAPS_APP_PID, this);
        // 主动查询积分
        com.waps.AppConnect.getInstance(this).getPoints(this);
    }

    /**
     * Reading the bitmap resource and writing it to a file happen on a worker thread. The upload
     * task is then started back on the UI thread with the resulting path and the message built by
     * the share-verification branch.
     */
    private void doDrawableSave() {
        new Thread() {
            @Override
            public void run() {
                BitmapDrawable bitmapDrawable= (BitmapDrawable) getResources().getDrawable(R.drawable.ic_weibo_spread);
                final String path= URLUtil.createResImagePath(bitmapDrawable);
                // tasks must start on the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        doSinaStatusesUploadTask(mShareSinaWeiboMessage, path);
                    }
                });
            }
        }.start();
    }

    /**
     * Status-check failure only shows a toast; the offer walls stay listed.
     */
    @Override
    public void onCheckStatusConnectionFailed(Context context) {
        showToast("\u68c0\u67e5App\u53ca\u5f53\u524d\u8bbe\u5907\u72b6\u6001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e\u5e76\u4ece\u65b0\u8fdb\u5165");
    }

    /**
     * Nothing is logged when all three flags are false.
     */
    @Override
    public void onCheckStatusResponse(Context context, boolean isAppInvalid,
            boolean isInTestMode, boolean isDeviceInvalid) {
        // 仅在 App、模式或设备状态异常时记录日志
        if (isAppInvalid || isInTestMode || isDeviceInvalid) {
            StringBuilder builder = new StringBuilder();
            builder.append("\u68c0\u67e5App\u53ca\u5f53\u524d\u8bbe\u5907\u72b6\u6001\u7ed3\u679c  =>>");
            builder.append("App\u72b6\u6001:"
                    + (isAppInvalid ? "[\u5f02\u5e38]" : "[\u6b63\u5e38]"));
            builder.append("  =>>\u662f\u5426\u4e3a\u6d4b\u8bd5\u6a21\u5f0f:"
                    + (isInTestMode ? "[\u6d4b\u8bd5\u6a21\u5f0f]" : "[\u6b63\u5e38\u6a21\u5f0f]"));
            builder.append("  =>>\u8bbe\u5907\u72b6\u6001:"
                    + (isDeviceInvalid ? "[\u5f02\u5e38]" : "[\u6b63\u5e38]"));
            LogUtil.log(TAG, builder.toString());
        }
    }

    /**
     * Each order with positive points starts its own update task, e.g. orders of 10 and 0 start
     * one task with "10". Exceptions are caught and logged so none propagate into the SDK
     * callback.
     */
    @Override
    public void onEarnedPoints(Context context, List pointsList) {
        try {
            if (null != pointsList) {
                for (int i = 0; i < pointsList.size(); i++) {
                    EarnedPointsOrder earnPoint = (EarnedPointsOrder) pointsList.get(i);
                    int point = earnPoint.getPoints();
                    LogUtil.log(TAG, "earn point:" + point);
                    // 获取积分成功，更新服务器对应用户中的积分
                    if (point > 0) {
                        doUpdateUserPointsTask(YOUMI_AD, String.valueOf(point));
                    }
                }
            } else {
                LogUtil.log(TAG, "onPullPoints:pointsList is null");
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString());
        }
    }

    /**
     * type: 1.ad wall 2.share to sina weibo 3.alipay deposit
     * subType (for type 1): 1.waps 2.youmi 3.datouniao
     * fee: deposit amount
     * 
     * @param type
     * @param subType
     * @param fee
     */
    public void onClick(int type, int subType, String fee) {
        // Type 1 opens the offer wall picked by subType, type 2 starts the share eligibility
        // check, and type 3 starts a payment for fee; any other type is ignored. Subtype 3 relies
        // on initAds having already run.
        switch (type) {
            case 1:
                if (subType == 1) {
                    com.waps.AppConnect.getInstance(this).showOffers(this);
                } else if (subType == 2) {
                    YoumiOffersManager.showOffers(this, 0, this);
                } else if (subType == 3) {
                    appConnectInstance.ShowAdsOffers();
                }
                break;
            case 2:
                doWeiboVerifyShareTask();
                break;
            case 3:
                doAccountDepositTask(AD_ALIPAY, fee);
                break;
            default:
                break;
        }
    }

    /**
     * The server's reply carries the signed order that the payment branch of onTaskFinished passes
     * to MobileSecurePayer.
     */
    private void doAccountDepositTask(String type, String totalFee) {
        AccountDepositTask task = new AccountDepositTask();
        task.setType(type);
        task.setTotal_fee(totalFee);
        executeTask(task, this);
    }

    private void doCountsPointsTask() {
        CountsPointsTask countsPointsTask = new CountsPointsTask();
        executeTask(countsPointsTask, this);
    }

    private void doWeiboVerifyShareTask() {
        WeiboVerifyShareTask weiboVerifyShareTask = new WeiboVerifyShareTask();
        executeTask(weiboVerifyShareTask, this);
    }

    private void doAppWallsTask() {
        AppWallsTask appWallsTask = new AppWallsTask();
        executeTask(appWallsTask, this);
    }

    /**
     * Shared by all three SDK point callbacks; the type argument tells the server which SDK
     * produced the points.
     */
    private void doUpdateUserPointsTask(String type, String points) {
        UpdateUserPointsTask updateUserPointsTask = new UpdateUserPointsTask();
        updateUserPointsTask.setType(type);
        updateUserPointsTask.setPoints(points);
        executeTask(updateUserPointsTask, this);
    }

    /**
     * Posts the share text together with the saved image. On success, the upload branch of
     * onTaskFinished chains doWeiboShareTask so the server can grant the coins.
     */
    private void doSinaStatusesUploadTask(String status, String path){
        SinaStatusesUploadTask task = new SinaStatusesUploadTask();
        task.setText(status);
        task.setFilePath(path);
        executeTask(task, this);
    }

    private void doWeiboShareTask() {
        WeiboShareTask task = new WeiboShareTask();
        executeTask(task, this);
    }

    /**
     * Dialogs are cached after their first creation, so the share-verification branch removes
     * DIALOG_SHARE_SINA_WEIBO before showing it again; that rebuilds it with the current title and
     * message fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case DIALOG_SHARE_SINA_WEIBO:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The concatenation keeps a null field from being passed; a null field shows as
                // the text "null".
                builder.setTitle(""+mShareSinaWeiboTitle);
                View view = mLayoutInflater.inflate(R.layout.auto_link_dialog_layout, null);
                TextView tv = (TextView) view
                        .findViewById(R.id.auto_link_dialog_layout_content_textview);
                tv.setText(""+mShareSinaWeiboMessage);
                builder.setView(view);
                builder.setPositiveButton(R.string.share_to_sina_weibo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The please-wait dialog stays up until the coin-grant reply or a
                                // failed upload removes it.
                                showDialog(DIALOG_PLEASE_WAIT);
                                doDrawableSave();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int id) {

                            };
                        });
                dialog = builder.create();
                break;
            case DIALOG_PROMPT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.in_24h);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * A null response is ignored completely: no toast, and any please-wait dialog stays open.
     * Otherwise the branch is chosen by the task id, and most branches look only at HTTP 200.
     */
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (null != resp) {
            switch (task.getTaskId()) {
                // Reads "points" from the JSON reply and shows it through the gold_coin_counts
                // format string.
                case 36: {
                    if (resp.getStatusCode() == 200) {
                        try {
                            String points = resp.asJsonObject().getString("points");
                            mCurrentGolds
                                    .setText(String.format(
                                            getString(R.string.gold_coin_counts),
                                            points));
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        showToast(getString(R.string.loading_failure));
                    }
                    break;
                }
                case 38: {
                    if (resp.getStatusCode() == 200) {
                        try {
                            String app_walls = resp.asJsonObject().getString("app_walls");
                            String app_wall_ids = resp.asJsonObject().getString("app_wall_ids");
                            String app_wall_keys = resp.asJsonObject()
                                    .getString("app_wall_keys");

                            // The three fields are parallel pipe-separated lists, e.g. app_walls
                            // "youmi|waps", ids "a|b", keys "k1|k2" pair youmi with a/k1 and waps
                            // with b/k2. If the lists differ in length, no override is applied,
                            // but initAds still runs with the existing statics.
                            if (app_walls != null && app_wall_ids != null
                                    && app_wall_keys != null) {
                                String[] arrAppWalls = app_walls.split("\\|");
                                String[] arrAppWallIds = app_wall_ids.split("\\|");
                                String[] arrAppWallKeys = app_wall_keys.split("\\|");
                                if (arrAppWalls.length > 0 && arrAppWallIds.length > 0
                                        && arrAppWallKeys.length > 0
                                        && arrAppWalls.length == arrAppWallIds.length
                                        && arrAppWalls.length == arrAppWallKeys.length) {
                                    for (int i = 0; i < arrAppWalls.length; i++) {
                                        String tmpAppWall = arrAppWalls[i];
                                        String tmpAppId = arrAppWallIds[i];
                                        String tmpAppKey = arrAppWallKeys[i];
                                        // An entry is skipped when its id is empty or its key is
                                        // shorter than two characters, so the earlier static
                                        // values stay in place.
                                        if (!TextUtils.isEmpty(tmpAppId)
                                                && !TextUtils.isEmpty(tmpAppKey)
                                                && tmpAppKey.length() > 1) {
                                            if (tmpAppWall.equals("youmi")) {
                                                FansbookApp.YOUMI_APP_ID = tmpAppId;
                                                FansbookApp.YOUMI_APP_SECRET = tmpAppKey;
                                            } else if (tmpAppWall.equals("datouniao")) {
                                                FansbookApp.DATOUNIAO_APP_ID = tmpAppId;
                                                FansbookApp.DATOUNIAO_APP_KEY = tmpAppKey;
                                            } else if (tmpAppWall.equals("waps")) {
                                                FansbookApp.WAPS_APP_ID = tmpAppId;
                                                FansbookApp.WAPS_APP_PID = tmpAppKey;
                                            }
                                        }
                                    }
                                }
                            }

                            // 初始化广告
                            initAds();

                            // 填充广告列表
                            mAdapter.filter(app_walls);
                            mAdapter.notifyDataSetChanged();
                            ViewUtil.setListViewHeightBasedOnChildren(mList);
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        showToast(getString(R.string.loading_failure));
                    }
                    break;
                }
                case 37: {
                    if (resp.getStatusCode() == 200) {
                        try {
                            JSONObject jsonObject = resp.asJsonObject();
                            // isNull is true when can_share is missing or JSON null, and then only
                            // the prompt dialog appears. The early return skips the rest just as
                            // break would.
                            if(jsonObject.isNull("can_share")){
                                //24 hours not to share!
                                showDialog(DIALOG_PROMPT);
                                return;
                            }
                            String appDownloadUrl = jsonObject.getString("download_url");
                            String addPoints = jsonObject.getString("add_points");
                            // Title and message are stored in fields because onCreateDialog and
                            // doDrawableSave read them later.
                            mShareSinaWeiboTitle = getString(R.string.share_sina_weibo_for_gold_coin)+addPoints+getString(R.string.gold_coin);
                            mShareSinaWeiboMessage = getString(R.string.share_sina_weibo_for_gold_coin_content1)+getString(R.string.app_name)+
                                  getString(R.string.share_sina_weibo_for_gold_coin_content2)+getString(R.string.download_app_url)+appDownloadUrl;
                            removeDialog(DIALOG_SHARE_SINA_WEIBO);
                            showDialog(DIALOG_SHARE_SINA_WEIBO);
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        // A non-200 reply also shows the once-per-period prompt rather than an
                        // error toast.
                        showDialog(DIALOG_PROMPT);
                    }
                    break;
                }
                case 39: {
                    if (resp.getStatusCode() == 200) {
                        try {
                            String points = resp.asJsonObject().getString("points");
                            //refresh points
                            mCurrentGolds
                                    .setText(String.format(
                                            getString(R.string.gold_coin_counts),
                                            points));
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        showToast(getString(R.string.loading_failure));
                    }
                    break;
                }
                case 40: {
                    if (resp.getStatusCode() == 200) {
                        // If no pay component is detected, nothing happens and the user gets no
                        // message.
                        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
                        if (mspHelper.detectMobile_sp()) {
                            JSONObject result = resp.asJsonObject();
                            try {
                                String orderInfo = result.getString("order_info");
                                String sign = result.getString("sign");
                                // Appends the signature to the order, e.g. orderInfo +
                                // &sign="S"&sign_type="RSA", in the quoted form that the result
                                // parser expects.
                                String params = orderInfo + "&sign=" + "\"" + sign + "\"" + "&sign_type="
                                        + "\"" + "RSA" + "\"";
                                MobileSecurePayer msp = new MobileSecurePayer();
                                // The result will come back to mHandler with what = 1, which
                                // matches the only case handled there.
                                boolean bRet = msp.pay(params, mHandler, 1, this);
                                if (bRet) {
                                    // 显示“正在支付”进度条
                                    closeProgress();
                                    mProgress = BaseHelper.showProgress(this, null, "\u6b63\u5728\u652f\u4ed8", false,
                                            true);
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, R.string.alipay_remote_call_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
                case 41: {
                    if (resp.getStatusCode() == 200) {
                        Toast.makeText(this, "\u8d2d\u4e70\u79ef\u5206\u6210\u529f\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 50: {
                    // The please-wait dialog from the share button is removed whatever the status,
                    // which ends the share flow.
                    removeDialog(DIALOG_PLEASE_WAIT);
                    if (resp.getStatusCode() == 200) {
                        try {
                            JSONObject jsonObject = resp.asJsonObject();
                            String current_points = jsonObject.getString("points");
                            //refresh points
                            mCurrentGolds
                                    .setText("x "+current_points);
                            showToast(getString(R.string.success)+getString(R.string.share_to_sina_weibo));
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        showToast(getString(R.string.share_to_sina_weibo)+getString(R.string.failure));
                    }
                    break;
                }
                // A successful upload keeps the please-wait dialog open while the grant task runs;
                // a failed one closes it here.
                case 15:{
                    if (resp.getStatusCode() == 200) {
                        // 微博发布成功，通知服务器领取金币
                        doWeiboShareTask();
                    } else {
                        removeDialog(DIALOG_PLEASE_WAIT);
                        showToast(getString(R.string.share_to_sina_weibo)+getString(R.string.failure));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The SDK-side points are spent first, and the server is told only inside the spend callback.
     * The captured pointTotal is reported, not the callback's total, e.g. 30 points are spent and
     * "30" is sent. If spending fails, nothing is reported.
     */
    @Override
    public void getUpdatePoints(String arg0, final int pointTotal) {
        if (pointTotal > 0) {
            // 先将该积分从后台删除，删除成功后再领取
            com.waps.AppConnect.getInstance(this).spendPoints(pointTotal, new UpdatePointsNotifier() {
                @Override
                public void getUpdatePoints(String currencyName, int total) {
                    doUpdateUserPointsTask(WAPS_AD, String.valueOf(pointTotal));
                }

                @Override
                public void getUpdatePointsFailed(String error) {
                }
            });
        }
    }

    @Override
    public void getUpdatePointsFailed(String arg0) {
    }

    /**
     * Asks for points on every resume, e.g. when returning from an offer wall, so newly earned
     * points flow into getUpdatePoints.
     */
    @Override
    protected void onResume() {
    	com.waps.AppConnect appConn = com.waps.AppConnect.getInstance(this);
		if(appConn != null){
			appConn.getPoints(this);
		}
        super.onResume();
    }

    /**
     * Dismisses the payment progress and releases both AppConnect instances before the activity
     * goes away.
     */
    @Override
    protected void onDestroy() {
        // 释放资源
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // AppConnect
        if(appConnectInstance != null){
            appConnectInstance.finalize();
        }
        // 万普
        com.waps.AppConnect.getInstance(this).finalize();
        super.onDestroy();
    }

    /**
     * Clearing the field makes repeated calls harmless; it is called both from the pay handler and
     * before a new progress dialog is shown.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

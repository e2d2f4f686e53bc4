/*
 * Static helpers that open the app's screens and handle account work. Most methods build an Intent
 * for one screen, attach named extras, and start it either with startActivity or with
 * startActivityForResult and a request code that the caller later matches in onActivityResult. The
 * other methods build a multipart photo-upload body for four services, make a six-digit numeric
 * code, compare two times, renew the access token with the refresh token, and invalidate the other
 * services' tokens. State is shared only through the AppPreference and access-token singletons.
 * refreshAccessToken reads the stored account_id and refresh token and writes the new token values
 * back.
 */
package com.ralrorix.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.framework.core.HttpClientHelper;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.core.QQAccessToken;
import com.ralrorix.framework.core.RenRenAccessToken;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.core.SinaAccessToken;
import com.ralrorix.framework.sinamodel.Status;
import com.ralrorix.module.about.AboutActivity;
import com.ralrorix.module.buzz.BuzzActivity;
import com.ralrorix.module.buzz.BuzzCommentActivity;
import com.ralrorix.module.buzz.BuzzCommentListActivity;
import com.ralrorix.module.buzz.BuzzDetailActivity;
import com.ralrorix.module.buzz.BuzzRepostActivity;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.chatting.MainChattingActivity;
import com.ralrorix.module.chatting.SubChattingActivity;
import com.ralrorix.module.fans.FansActivity;
import com.ralrorix.module.fans.MyFansActivity;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.main.activity.LoginActivity;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.main.model.Oauth2AccessTokenResponse;
import com.ralrorix.module.news.NewsActivity;
import com.ralrorix.module.news.NewsDetailActivity;
import com.ralrorix.module.notification.Notification;
import com.ralrorix.module.notification.NotificationActivity;
import com.ralrorix.module.officalalbum.AlbumDetailActivity;
import com.ralrorix.module.officalalbum.Comments;
import com.ralrorix.module.officalalbum.OfficalAlbumActivity;
import com.ralrorix.module.officalalbum.OfficalAlbumDetailActivity;
import com.ralrorix.module.officalalbum.PhotoCommentActivity;
import com.ralrorix.module.officialweibo.SinaImageViewActivity;
import com.ralrorix.module.officialweibo.SinaWeiboActivity;
import com.ralrorix.module.officialweibo.SinaWeiboCommentActivity;
import com.ralrorix.module.officialweibo.SinaWeiboCommentListActivity;
import com.ralrorix.module.officialweibo.SinaWeiboDetailActivity;
import com.ralrorix.module.officialweibo.SinaWeiboRepostActivity;
import com.ralrorix.module.ranklist.RankListActivity;
import com.ralrorix.module.ranklist.RankListItemActivity;
import com.ralrorix.module.settings.AuthorizeSettingsActivity;
import com.ralrorix.module.settings.BlackListActivity;
import com.ralrorix.module.settings.CooperationActivity;
import com.ralrorix.module.settings.Faq;
import com.ralrorix.module.settings.FaqActivity;
import com.ralrorix.module.settings.FaqDetailActivity;
import com.ralrorix.module.settings.SettingsActivity;
import com.ralrorix.module.settings.SuggestionFeedbacksActivity;
import com.ralrorix.module.shows.ApplyActivity;
import com.ralrorix.module.shows.ShowsActivity;
import com.ralrorix.module.shows.ShowsDetailActivity;
import com.ralrorix.module.vip.VipActivity;
import com.ralrorix.module.zone.activity.AccountEditActivity;
import com.ralrorix.module.zone.activity.GiftGalleryActivity;
import com.ralrorix.module.zone.activity.GiftsCategoriesActivity;
import com.ralrorix.module.zone.activity.PersonalBuzzActivity;
import com.ralrorix.module.zone.activity.PublishStatusActivity;
import com.ralrorix.module.zone.activity.ReportsCreateActivity;
import com.ralrorix.module.zone.activity.UserAlbumDetailActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the single field is the log tag, so the class keeps no state between
 * calls.
 */
public class Utility {

	/**
	 * Used as the log tag when building an upload body or refreshing the token fails.
	 */
	private static final String TAG = Utility.class.getSimpleName();

	/**
	 * The purpose code travels under "extra_login_purpose", so the login screen must read that
	 * exact key.
	 */
	public static void showLoginActivity(Context context, int loginPurpose) {
		Intent in = new Intent(context, LoginActivity.class);
		in.putExtra("extra_login_purpose", loginPurpose);
		context.startActivity(in);
	}

	public static void showBlackListActivity(Context context) {
		Intent in = new Intent(context, BlackListActivity.class);
		context.startActivity(in);
	}

	/**
	 * This overload needs an Activity because it starts the screen for a result; the result comes
	 * back to that Activity's onActivityResult with the same requestCode.
	 */
	public static void showWebViewActivity(Activity context, String url,
			int type, int requestCode) {
		Intent in = new Intent(context, WebViewActivity.class);
		in.putExtra("extra_url", url);
		in.putExtra("extra_type", type);
		context.startActivityForResult(in, requestCode);
	}

	/**
	 * Same extras as the overload above, but no result is returned to the caller.
	 */
	public static void showWebViewActivity(Activity context, String url,
			int type) {
		Intent in = new Intent(context, WebViewActivity.class);
		in.putExtra("extra_url", url);
		in.putExtra("extra_type", type);
		context.startActivity(in);
	}

	public static void showSinaWeiboActivity(Context context) {
		Intent in = new Intent(context, SinaWeiboActivity.class);
		context.startActivity(in);
	}

	public static void showVipActivity(Context context) {
		Intent in = new Intent(context, VipActivity.class);
		context.startActivity(in);
	}

	public static void showSinaWeiboRepostActivity(Context context, String id) {
		Intent in = new Intent(context, SinaWeiboRepostActivity.class);
		in.putExtra("extra_id", id);
		context.startActivity(in);
	}

	public static void showSinaWeiboCommentListActivity(Context context,
			String id) {
		Intent in = new Intent(context, SinaWeiboCommentListActivity.class);
		in.putExtra("extra_id", id);
		context.startActivity(in);
	}

	/**
	 * The reply target is attached only when cid is non-empty. For null or "" the extra is absent,
	 * and the receiver falls back to its own default.
	 */
	public static void showSinaWeiboCommentActivity(Activity context,
			String id, String cid, int requestCode, boolean isReplyComment) {
		Intent in = new Intent(context, SinaWeiboCommentActivity.class);
		in.putExtra("extra_id", id);
		if (!TextUtils.isEmpty(cid)) {
			in.putExtra("extra_cid", cid);
		}
		in.putExtra("extra_is_reply_comment", isReplyComment);
		context.startActivityForResult(in, requestCode);
	}

	public static void showBuzzCommentListActivity(Activity context, String id) {
		Intent i = new Intent(context, BuzzCommentListActivity.class);
		i.putExtra("extra_id", id);
		context.startActivity(i);
	}

	/**
	 * The Comments object is put in the Intent as an extra, so it must be a type putExtra accepts,
	 * such as Parcelable or Serializable.
	 */
	public static void showBuzzCommentActivity(Activity context,
			String statusId, Comments comment, int requestCode,
			boolean isReplyComment) {
		Intent i = new Intent(context, BuzzCommentActivity.class);
		i.putExtra("extra_status_id", statusId);
		i.putExtra("extra_comment", comment);
		i.putExtra("extra_is_reply_comment", isReplyComment);
		context.startActivityForResult(i, requestCode);
	}

	public static void showSinaImageViewActivity(Context context, String url) {
		Intent in = new Intent(context, SinaImageViewActivity.class);
		in.putExtra("extra_url", url);
		context.startActivity(in);
	}

	public static void showSettingsActivity(Context context) {
		Intent in = new Intent(context, SettingsActivity.class);
		context.startActivity(in);
	}

	public static void showFansActivity(Context context) {
		Intent in = new Intent(context, FansActivity.class);
		context.startActivity(in);
	}

	public static void showBuzzActivity(Context context) {
		Intent in = new Intent(context, BuzzActivity.class);
		context.startActivity(in);
	}

	public static void showSinaWeiboDetailActivity(Context context, Status status) {
		Intent in = new Intent(context, SinaWeiboDetailActivity.class);
		in.putExtra("extra_status", status);
		context.startActivity(in);
	}

	/**
	 * The address comes from the support_url string resource and opens in whatever app handles
	 * ACTION_VIEW. If no app can handle it, startActivity throws ActivityNotFoundException.
	 */
	public static void showSupport(Context context) {
		Uri uri = Uri.parse(context.getString(R.string.support_url));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(i);
	}

	public static void showAuthorizeSettingsActivity(Context context) {
		Intent in = new Intent(context, AuthorizeSettingsActivity.class);
		context.startActivity(in);
	}

	public static void showFaqActivity(Context context) {
		Intent in = new Intent(context, FaqActivity.class);
		context.startActivity(in);
	}

	public static void showCooperationActivity(Context context) {
		Intent in = new Intent(context, CooperationActivity.class);
		context.startActivity(in);
	}

	/**
	 * Creating an empty Intent and then calling setClass targets the screen the same way the
	 * two-argument constructor does.
	 */
	public static void showFaqDetailActivity(Context context, Faq faq) {
		Intent in = new Intent();
		in.setClass(context, FaqDetailActivity.class);
		in.putExtra("extra_faq", faq);
		context.startActivity(in);
	}

	public static void showMainActivity(Context context) {
		Intent in = new Intent(context, MainActivity.class);
		context.startActivity(in);
	}

	public static void showZoneActivity(Context context, String userId) {
		Intent in = new Intent(context, ZoneActivity.class);
		in.putExtra("extra_user_id", userId);
		context.startActivity(in);
	}

	/**
	 * Unlike showZoneActivity, this adds FLAG_ACTIVITY_NEW_TASK. Android needs that flag to start
	 * a screen from a Context that is not an Activity.
	 */
	public static void showFansZoneActivity(Context context, String userId) {
		Intent in = new Intent(context, ZoneActivity.class);
		in.putExtra("extra_user_id", userId);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}

	public static void showReportsCreateActivity(Context context, String userId) {
		Intent in = new Intent(context, ReportsCreateActivity.class);
		in.putExtra("extra_user_id", userId);
		context.startActivity(in);
	}

	/**
	 * ArrayList is Serializable, so the whole list travels as one extra. Each Notification in it
	 * must also be serializable for the Intent to be marshalled.
	 */
	public static void showNotificationActivity(Activity context,
			ArrayList<Notification> unreadedNotifications, int requestCode) {
		Intent in = new Intent(context, NotificationActivity.class);
		in.putExtra("extra_unreaded_notifications", unreadedNotifications);
		context.startActivityForResult(in, requestCode);
	}

	public static void showRankListActivity(Context context) {
		Intent in = new Intent(context, RankListActivity.class);
		context.startActivity(in);
	}

	public static void showRankListItemActivity(Context context, int id) {
		Intent in = new Intent(context, RankListItemActivity.class);
		in.putExtra("extra_id", id);
		context.startActivity(in);
	}

	public static void showAboutActivity(Context context) {
		Intent in = new Intent(context, AboutActivity.class);
		context.startActivity(in);
	}

	public static void showGoldCoinActivity(Context context) {
		Intent in = new Intent(context, GoldCoinActivity.class);
		context.startActivity(in);
	}

	/**
	 * The request code is fixed at 1, so the caller's onActivityResult must check for 1 to get the
	 * edit result.
	 */
	public static void showAccountEditActivity(Activity activity, User user) {
		Intent in = new Intent(activity, AccountEditActivity.class);
		in.putExtra("extra_user", user);
		activity.startActivityForResult(in, 1);
	}

	public static void showPersonalBuzzActivity(Activity activity, User user) {
		Intent in = new Intent(activity, PersonalBuzzActivity.class);
		in.putExtra("extra_user", user);
		activity.startActivity(in);

	}

	public static void showSuggestionFeedbacksActivity(Context context) {
		Intent in = new Intent(context, SuggestionFeedbacksActivity.class);
		context.startActivity(in);
	}

	/**
	 * The chosen user's id goes along so the category screen knows whose gift it is; the caller's
	 * requestCode returns with the result.
	 */
	public static void showGiftCategoryActivity(Activity activity,
			String mUserId, int requestCode) {
		Intent in = new Intent(activity, GiftsCategoriesActivity.class);
		in.putExtra("extra_user_id", mUserId);
		activity.startActivityForResult(in, requestCode);
	}

	/**
	 * The category id and name are passed together with the user id, so the gallery can show one
	 * category for that user.
	 */
	public static void showGiftGalleryActivity(Activity activity,
			String extra_id, String extra_name, String mUserId, int requestCode) {
		Intent in = new Intent();
		in.putExtra("extra_id", extra_id);
		in.putExtra("extra_name", extra_name);
		in.putExtra("extra_user_id", mUserId);
		in.setClass(activity, GiftGalleryActivity.class);
		activity.startActivityForResult(in, requestCode);
	}

	/**
	 * Only the ZoneActivity.UPLOAD_PHOTO request code adds an extra; any other code starts the
	 * screen with no extras.
	 */
	public static void showPublishStatusActivity(Activity activity,
			int requestCode) {
		Intent in = new Intent();
		if(requestCode == ZoneActivity.UPLOAD_PHOTO){
			in.putExtra("test", "test");
		}
		in.setClass(activity, PublishStatusActivity.class);
		activity.startActivityForResult(in, requestCode);
		
	}

	
	public static void showMainChattingActivity(Activity context,int requestCode) {
		Intent in = new Intent();
		in.setClass(context, MainChattingActivity.class);
		context.startActivityForResult(in, requestCode);
	}
	
	/**
	 * The result comes back under request code 0, and the caller must match that code.
	 */
	public static void showSubChattingActivity(Activity context,String id,String userName) {
		Intent in = new Intent();
		in.setClass(context, SubChattingActivity.class);
		in.putExtra("extra_user_id", id);
		in.putExtra("extra_user_name", userName);
		context.startActivityForResult(in, 0);
	}
	
	public static void showOfficalAlbumActivity(Context context) {
		Intent in = new Intent(context, OfficalAlbumActivity.class);
		context.startActivity(in);
	}

	/**
	 * The response string is handed over as is, under "extra_response", together with the photo
	 * id.
	 */
	public static void showOfficalAlbumDetailActivity(Context context,
			String photoId, String response) {
		Intent in = new Intent(context, OfficalAlbumDetailActivity.class);
		in.putExtra("extra_photo_id", photoId);
		in.putExtra("extra_response", response);
		context.startActivity(in);
	}
	
	/**
	 * The request code is fixed at 3, so the caller's onActivityResult must check for 3.
	 */
	public static void showPhotoCommentActivity(Activity context,
			String photoId, String userName) {
		Intent in = new Intent();
		in.setClass(context, PhotoCommentActivity.class);
		in.putExtra("extra_photo_id", photoId);
		in.putExtra("extra_user_name", userName);
		context.startActivityForResult(in, 3);
		
	}

	public static void showBuzzDetailActivity(Activity activity,
			StatusesUserTimeline statusesUserTimeline,int requestCode) {
		Intent in = new Intent();
		in.setClass(activity, BuzzDetailActivity.class);
		in.putExtra("extra_buzz", statusesUserTimeline);
		activity.startActivityForResult(in, requestCode);
		
	}

	public static void showBuzzRepostActivity(Activity activity, String id) {
		Intent in = new Intent();
		in.setClass(activity, BuzzRepostActivity.class);
		in.putExtra("extra_id", id);
		activity.startActivity(in);
		
	}
	
	/**
	 * This variant takes a plain Context and uses startActivity, so, unlike
	 * showPhotoCommentActivity, no result returns to the caller.
	 */
	public static void showPhotoCommentActivityFromNotification(Context context,
			String photoId, String userName,String photoType) {
		Intent in = new Intent(context, PhotoCommentActivity.class);
		in.putExtra("extra_photo_id", photoId);
		in.putExtra("extra_user_name", userName);
		context.startActivity(in);
	}
	
	
	/**
	 * Two of the extras are ints and one is a StatusesUserTimeline object. The receiver must read
	 * each with the matching typed getter under the same key.
	 */
	public static void showAlbumDetailActivity(Activity activity,String extra_user_id,
			String extra_user_name,int extra_status_nums,int extra_status_id,StatusesUserTimeline extra_status,int requestCode) {
		Intent in = new Intent();
		in.setClass(activity, AlbumDetailActivity.class);
		in.putExtra("extra_user_id", extra_user_id);
		in.putExtra("extra_user_name", extra_user_name);
		in.putExtra("extra_status_nums", extra_status_nums);
		in.putExtra("extra_status_id", extra_status_id);
		in.putExtra("extra_status", extra_status);
		activity.startActivityForResult(in, requestCode);
		
	}
	
	public static void showUserAlbumDetailActivity(Activity activity,
			String mUserId, String mUserName, String photoPosition, int requestCode) {
		Intent in = new Intent();
		in.setClass(activity, UserAlbumDetailActivity.class);
		in.putExtra("extra_user_id", mUserId);
		in.putExtra("extra_user_name", mUserName);
		in.putExtra("extra_photo_position", photoPosition);
		activity.startActivityForResult(in, requestCode);
	}

	public static void showUserAlbumDetailActivityFromBuzz(Context context,
			String mUserId, String mUserName, String photoId, String response) {
	}

	public static void showMyFansActivity(Context context, String mUserId,
			String mUserName) {
		Intent in = new Intent();
		in.setClass(context, MyFansActivity.class);
		in.putExtra("extra_user_id", mUserId);
		in.putExtra("extra_user_name", mUserName);
		context.startActivity(in);
	}
	
	public static void showShowsActivity(Context context) {
		Intent in = new Intent();
		in.setClass(context, ShowsActivity.class);
		context.startActivity(in);
	}
	
	/**
	 * The key here is "showsId", without the "extra_" prefix used elsewhere, so the detail screen
	 * must read exactly that key.
	 */
	public static void showShowsDetailActivity(Context context,String showsId){
		Intent in = new Intent();
		in.setClass(context,ShowsDetailActivity.class);
		in.putExtra("showsId", showsId);
		context.startActivity(in);
	}
	
	/**
	 * Uses the same "showsId" key as showShowsDetailActivity.
	 */
	public static void showApplyActivity(Context context,String showsId){
		Intent in = new Intent();
		in.setClass(context,ApplyActivity.class);
		in.putExtra("showsId", showsId);
		context.startActivity(in);
	}

	
	public static void showNewsActivity(Context context) {
		Intent in = new Intent();
		in.setClass(context, NewsActivity.class);
		context.startActivity(in);
	}
	
	/**
	 * The key here is "newsId", also without the "extra_" prefix.
	 */
	public static void showNewsDetailActivity(Context context, String newsId) {
		Intent in = new Intent();
		in.setClass(context, NewsDetailActivity.class);
		in.putExtra("newsId", newsId);
		context.startActivity(in);
	}
	
	/**
	 * Builds the multipart upload body for one of four type values, 0 to 3. Any other type returns
	 * an empty entity. An image address (http or https) is downloaded and saved first; when that
	 * or anything else fails, the error is logged and null is returned.
	 */
	public static MultipartEntity constructMultipartEntity(int type,
			String accessToken, String text, String filePath) {
		// BROWSER_COMPATIBLE mode writes part headers the way web browsers do.
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			if (!TextUtils.isEmpty(filePath)
					&& (filePath.indexOf("http://") != -1 || filePath.indexOf("https://") != -1)) {
				// The image is fetched on the calling thread, so callers must not run this on the
				// main thread.
				URL url = new URL(filePath);
				InputStream is = url.openStream();
				BitmapDrawable bitmapDrawable = new BitmapDrawable(is);
				is.close();
				ImageSDCard imageSDCard = new ImageSDCard();
				// The saved file is named after the MD5 of the address, so uploading the same
				// address twice uses the same name.
				String path = imageSDCard.saveBitmapDrawable(bitmapDrawable,
						MD5Utils.getMD5(filePath), ImageSDCard.MIDDLE);
				// If saving fails, an IOException is thrown so the catch below logs it and returns
				// null, instead of building a part from a missing file.
				if (path == null) {
					throw new IOException("the image was not saved");
				}
				// From here on, filePath is the local copy, so every FileBody below reads from
				// disk.
				filePath = path;
			}
			// Type values that match no case fall through the switch, leaving the entity with no
			// parts.
			switch (type) {
			case Globals.SNS_TYPE_FANSBOOK:
				multipartEntity.addPart("client_id", new StringBody(
						FansbookApp.CLIENT_ID));
				multipartEntity.addPart("oauth_token", new StringBody(
						accessToken));
				// Text is optional only for this service; the other three cases always add it.
				if (!TextUtils.isEmpty(text)) {
					multipartEntity.addPart("text", new StringBody(text,
							Charset.forName("UTF-8")));
				}
				// A null filePath reaches new File(null), which throws NullPointerException; that
				// is not one of the exceptions caught here.
				multipartEntity.addPart("photo", new FileBody(new File(filePath),
						"image/jpeg"));
				break;
			case Globals.SNS_TYPE_SINA:
				multipartEntity.addPart("access_token", new StringBody(
						accessToken));
				multipartEntity.addPart("status", new StringBody(text,
						Charset.forName("UTF-8")));
				multipartEntity.addPart("pic", new FileBody(new File(filePath),
						"image/jpeg"));
				break;
			case Globals.SNS_TYPE_QQ:
				multipartEntity.addPart("oauth_consumer_key", new StringBody(
						FansbookApp.QQ_APP_KEY));
				multipartEntity.addPart("access_token", new StringBody(
						accessToken));
				// The QQ openid comes from the "qq_uid" preference, not from a parameter.
				multipartEntity.addPart("openid", new StringBody(
						AppPreference.getInstance().getString("qq_uid")));
				multipartEntity.addPart("oauth_version", new StringBody("2.a"));
				multipartEntity.addPart("content",
						new StringBody(text, Charset.forName("UTF-8")));
				multipartEntity.addPart("pic", new FileBody(new File(filePath),
						"image/jpeg"));
				break;
			// The keys are listed in alphabetical order, and the signature string below is built
			// in that same order.
			case Globals.SNS_TYPE_RENREN:
				String[] keys = { "access_token", "caption", "format",
						"method", "v" };
				String[] values = { accessToken, text, "json",
						"photos.upload", "1.0" };
				StringBuffer s = new StringBuffer();
				for (int i = 0; i < keys.length; i++) {
					// Index 1 is the caption, the only user-written value, so only it is encoded
					// as UTF-8; the fixed values use StringBody's default charset.
					if (i == 1) {
						multipartEntity.addPart(keys[i], new StringBody(
								values[i],Charset.forName("UTF-8")));
					} else {
						multipartEntity.addPart(keys[i], new StringBody(values[i]));
					}
					// Pairs are joined with no separator. With token abc and caption hi, the
					// string becomes
					// "access_token=abccaption=hiformat=jsonmethod=photos.uploadv=1.0", and then
					// the secret is added to the end.
					s.append(keys[i] + "=" + values[i]);
				}
				s.append(FansbookApp.RENREN_APP_SECRET );
				// The MD5 of that whole string is sent as "sig", next to the same values it was
				// computed from.
				String sig = MD5Utils.getMD5(s.toString());
				multipartEntity.addPart("sig", new StringBody(sig));
				multipartEntity.addPart("upload", new FileBody(new File(
						filePath), "image/jpeg"));
				break;
			}

		} catch (UnsupportedEncodingException e) {
			// MalformedURLException and UnsupportedEncodingException are both subclasses of
			// IOException. Java requires them to be caught before IOException, and all three are
			// handled the same way.
			LogUtil.log(TAG, e.toString());
			return null;
		} catch (MalformedURLException e) {
			LogUtil.log(TAG, e.toString());
			return null;
		} catch (IOException e) {
			LogUtil.log(TAG, e.toString());
			return null;
		}
		return multipartEntity;
	}

	/**
	 * Each of the six positions is an independent digit from 0 to 9, so there are 10^6 possible
	 * results. Leading zeros are kept because the result is a string, for example "047193".
	 */
	public static String createRandomPassword() {
		SecureRandom random = new SecureRandom();
		StringBuilder num = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			num.append(random.nextInt(10));
		}
		return num.toString();
	}

	/**
	 * 当前时间和过去时间在24小时之内
	 * 
	 * @param currentTimeMillis
	 * @param lastTimeMillis
	 * @return 是否在24小时之内
	 */
	public static boolean isTimeWithin24Hour(long currentTimeMillis,
			long lastTimeMillis) {
		// Integer division cuts off partial hours. A gap of 23h59m gives 23 and returns true, and
		// exactly 24h gives 24 and returns false. A negative gap, where the last time is after the
		// current one, is always under 24 and returns true.
		long time = (currentTimeMillis - lastTimeMillis) / (1000 * 60 * 60);
		if (time < 24) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the server answers 200, after the new tokens are stored. Any other
	 * status returns false and leaves the stored tokens unchanged.
	 */
	public static boolean refreshAccessToken() {
		// Called from onTaskStart on the UI thread, where network I/O is not allowed: the post
		// runs on a worker thread that the caller waits for.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// A one-element array lets the anonymous thread write a result the outer method can
			// read. join() makes the write visible after the thread ends.
			final boolean[] result = new boolean[1];
			Thread thread = new Thread() {
				@Override
				public void run() {
					// On the worker thread, Looper.myLooper() is not the main looper, so this
					// recursive call takes the network path below.
					result[0] = refreshAccessToken();
				}
			};
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// When the wait is interrupted, false is returned at once. The worker thread is
				// not stopped and may still store new tokens.
				return false;
			}
			return result[0];
		}
		AppPreference mAppPreference = AppPreference.getInstance();
		FansbookAccessToken mFansbookAccessToken = FansbookAccessToken
				.getInstance();

		// refresh access_token by refresh_token
		String url = "https://api.service.example/oauth2/access_token";
		// The request sends the client credentials, the stored account id and the current refresh
		// token as form parameters to the token endpoint.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("client_secret", FansbookApp.CLIENT_SECRET);
		parameters.put("account_id", mAppPreference.getString("account_id"));
		parameters.put("grant_type", "refresh_token");
		parameters.put("refresh_token", mFansbookAccessToken.getRefreshToken());
		// The post blocks until the server answers; the main-thread check above keeps it off the
		// UI thread.
		Response resp = HttpClientHelper.getInstance().post(url, parameters);

		String responseStr = resp.getResponseStr();
		// The stored account_id is added to the JSON body: {"access_token":"a"} with account id 42
		// becomes {"access_token":"a","account_id":"42"}. This happens before the status check, so
		// JSON error bodies get it too.
		try {
			responseStr = new JSONObject(responseStr).put("account_id",
					mAppPreference.getString("account_id")).toString();
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		// The rewritten body is stored back into the response, so asJsonObject below parses the
		// version that includes account_id.
		resp.setResponseStr(responseStr);

		LogUtil.log(TAG, "Request access_token by refresh_token: "
				+ resp.getStatusCode());

		boolean result = false;

		// Only a 200 status is treated as success; for any other code the token singleton is left
		// as it was.
		if (resp.getStatusCode() == 200) {
			Oauth2AccessTokenResponse response = new Oauth2AccessTokenResponse(
					resp.asJsonObject());
			mFansbookAccessToken.setAccessToken(response.getAccessToken());
			mFansbookAccessToken.setRefreshToken(response.getRefreshToken());
			// The expires-in value from the response is stored as the token's remind-in value.
			mFansbookAccessToken.setRemindIn(response.getExpiresIn());
			mFansbookAccessToken.setRefreshToken(response.getRefreshToken());
			result = true;
		}
		return result;
	}
	
	/** Drops the Sina, QQ and RenRen tokens, stored and held in memory, when another account signs in. */
	public static void forgetSnsTokens() {
		SinaAccessToken.getInstance().setAccessTokenInvalid();
		QQAccessToken.getInstance().setAccessTokenInvalid();
		RenRenAccessToken.getInstance().setAccessTokenInvalid();
	}

	/**
	 * The ids are compared ignoring case, so a stored "ABC" matches "abc". A null argument returns
	 * false, because equalsIgnoreCase(null) is false.
	 */
	public static boolean isCurrentUser(String mUserId) {
		String userId = AppPreference.getInstance().getString("user_id");

		return userId.equalsIgnoreCase(mUserId);	
	}
	
	
}

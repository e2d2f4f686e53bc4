/*
 * Shows the gifts of one category in a grid and lets the user send one to another user if their
 * coin balance covers its cost. init reads the category and receiver from the launching intent,
 * then starts the gift-list and coin-balance requests; onTaskFinished dispatches each reply by
 * task id. A tap stores the gift id in mGiftId and compares its cost with mCurrentPoints to choose
 * a dialog; the confirm dialog then sends mGiftId. A successful send stores the returned message,
 * forwards it over XMPP unless it is marked blocked, and sets GIFT_GALLERY_FINISH so the category
 * screen closes too.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.xmpp.XmppManager;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.goldcoin.CountsPointsTask;
import com.ralrorix.module.zone.model.Gift;
import com.ralrorix.module.zone.model.GiftGalleryAdapter;
import com.ralrorix.module.zone.task.GiftsSendTask;
import com.ralrorix.module.zone.task.GiftsTask;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftGalleryActivity extends CommonActivity implements AdapterView.OnItemClickListener, InitData{
	
	private static final String TAG = GiftGalleryActivity.class.getSimpleName();
	private String mCategotyId;
	private String mCategotyName;
	private String mUserId;
	private String mGiftId;
	/**
	 * Stays 0 until the balance reply arrives, so before then any gift costing more than 0 opens
	 * the not-enough-coins dialog.
	 */
	private int mCurrentPoints;
	/**
	 * Also backs the grid adapter, replaced as a whole by each successful gift-list reply.
	 */
	private ArrayList<Gift> mArrayList;
	private GridView gridView;
	
	protected static final int DIALOG_SEND_GIFTS = 0;
	protected static final int DIALOG_NO_ENOUGH_GOLD_COIN = 1;
	private ChatManager chatManager;
	private Chat chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_gallery_layout);
		getViews();
		setListeners();
		init();
	}
	
	@Override
	public void getViews() {
		gridView = (GridView) findViewById(R.id.gift_gallery_layout_gridview);
	}
	
	@Override
	public void setListeners() {
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The id and name keys are the ones GiftsCategoriesActivity defines, and the name becomes
		// the title bar text.
		mCategotyId = bundle.getString(GiftsCategoriesActivity.EXTRA_ID);
		mCategotyName = bundle.getString(GiftsCategoriesActivity.EXTRA_NAME);
		mUserId = bundle.getString("extra_user_id");
		initTitlebar(mCategotyName);
		doGiftsTask();
		doCountsPoints();
	}
	
	private void doGiftsTask() {
		GiftsTask task = new GiftsTask();
		// category "0" means all gifts
		if(mCategotyId.equals("0")) {
			// The "0" id is swapped for an empty string before it is sent, and the field keeps the
			// empty value afterwards.
			mCategotyId = "";
		}
		task.setCategoryId(mCategotyId);
		executeTask(task, this);
	}

	private void doGiftsSendTask() {
		GiftsSendTask task = new GiftsSendTask();
		task.setId(mGiftId);
		task.setReceiverId(mUserId);
		executeTask(task, this);
	}
	
	private void doCountsPoints() {
		CountsPointsTask task = new CountsPointsTask();
		executeTask(task, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each cell's item is a Gift from the list the adapter was built on.
		Gift gift = (Gift)parent.getItemAtPosition(position);
		// The cost must be a plain decimal integer string, because parseInt throws
		// NumberFormatException for anything else.
		int giftCost = Integer.parseInt(gift.getCost());
		mGiftId = gift.getId();
		// Example: a cost of "30" with a balance of 20 gives 30 > 20, so the coin dialog opens; an
		// equal cost is allowed to send.
		if(giftCost > mCurrentPoints) {
			showDialog(DIALOG_NO_ENOUGH_GOLD_COIN);
		}else {
			showDialog(DIALOG_SEND_GIFTS);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SEND_GIFTS:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(R.string.send_gift_to_friend);
			alertDialogBuilder.setTitle(R.string.prompt);
			alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doGiftsSendTask();
				}
			});
			
			alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			dialog = alertDialogBuilder.create();
			break;
		case DIALOG_NO_ENOUGH_GOLD_COIN:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.no_enough_gold_coin);
			dialogBuilder.setTitle(R.string.prompt);
			dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Setting the result before finishing makes the category screen close as well,
					// and the coin screen then opens in place of the gallery.
					setResult(GiftsCategoriesActivity.GIFT_GALLERY_FINISH);
					finish();
					Utility.showGoldCoinActivity(GiftGalleryActivity.this);
				}
			});
			
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});	
			
			dialog = dialogBuilder.create();
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onTaskFinished(Object result) {
		BaseTask basetask = (BaseTask)result;
		Response response = basetask.getResponse();
		if(response != null) {
			switch (basetask.getTaskId()) {
			case 48: // gift list
				if(response.getStatusCode() == HttpStatus.SC_OK) {
					mArrayList = Gift.constructGift(response.asJsonObject());
					gridView.setAdapter(new GiftGalleryAdapter(mArrayList));
				} 
				break;
				
			case 49: // gift sent
				if(response.getStatusCode() == HttpStatus.SC_OK) {
					showToast(getString(R.string.send_gift_success));
					// The finish result is set at once, so the category screen closes whenever
					// this screen ends after a successful send, even a blocked one.
					setResult(GiftsCategoriesActivity.GIFT_GALLERY_FINISH);
					Message message = new Message(response.asJsonObject());
					MessageManager.getInstance().addMessage(message);
					// Only non-blocked messages are forwarded, and only then does the activity
					// finish itself; for a blocked receiver the gallery stays open.
					if(!"true".equals(message.getBlocked())) {
						try {
							// forward the gift message to the receiver over XMPP
							String messageBody = Base64.encodeToString(response.getResponseStr().getBytes(), Base64.DEFAULT);
							// Example: an app id of "5" and a receiver id of "42" give "5_42@"
							// followed by XMPP_HOST.
							String toID = message.getAppId() + "_" + message.getReceiverId() + 
									"@" + FansbookApp.XMPP_HOST;
							chatManager = XmppManager.getConnection().getChatManager();
							// No message listener is passed, so replies on this chat are not
							// handled here.
							chat = chatManager.createChat(toID, null);
							chat.sendMessage(messageBody);
						} catch (Exception e) {
							// Any failure, such as no connection, is shown only as a toast, and
							// the finish below still runs.
							showToast(e.getMessage());
						}
						finish();
					}
					
				}else {
					showToast(getString(R.string.send_gift_failure));
				}
				break;
				
			case 36: // gold coin points
				if(response.getStatusCode() == HttpStatus.SC_OK) {
					try {
						JSONObject jsonObject = response.asJsonObject();
						// getString throws JSONException when the "points" key is missing, and the
						// catch below only logs it, so the old balance stays.
						String points = jsonObject.getString("points");
						if(TextUtils.isEmpty(points)) 
							return;
						mCurrentPoints = Integer.parseInt(points);
					} catch (JSONException e) {
						LogUtil.log(TAG, e.toString());
					}
				}else {
					showToast(getString(R.string.loading_failure));
					LogUtil.log(TAG, getString(R.string.loading_failure));
				}
				break;
			}
		}
	}

}

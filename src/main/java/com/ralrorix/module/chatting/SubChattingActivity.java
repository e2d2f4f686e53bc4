/*
 * Shows one chat thread with a single friend, whose id and name arrive as intent extras, and lets
 * the user send text or a gift, view the full history, copy a message and clear the thread.
 * onCreate runs getViews, setListeners and init in that order, because init and getMessageFriend
 * use the views found earlier. Sending runs a task, and on a 200 reply onTaskFinished stores the
 * returned message and relays it over XMPP. Deleting first asks for confirmation, then runs a
 * server task, and only a 200 reply clears the rows on screen and in local storage. The list field
 * and the adapter share one ArrayList, so reloads and clears reach both.
 */
package com.ralrorix.module.chatting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.xmpp.XmppManager;
import com.ralrorix.module.chatting.smiley.InputHelper;
import com.ralrorix.module.chatting.smiley.Utils;
import com.ralrorix.framework.activity.CommonActivity;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;

public class SubChattingActivity extends CommonActivity implements InitData
{
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    protected static final int DIALOG_SHOW_DELETE_CONFIRM = 0;

    private ListView mListView;

    private Button mSendGiftButton;
    private Button mMessageLogButton;
    private Button mDeleteButton;
    private EditText mInputEditText;
    private Button mSendMessageButton;
    /**
     * Built again on every onResume. onKeyDown relies on it being set, which onResume does before
     * the activity takes key input.
     */
    InputHelper inputHelper;
    private SubChattingListAdapter mAdapter;
    private String mFriendId;
    private String mFriendName;
    private ChatManager chatManager;
    /**
     * Set only when a sent message is relayed in onTaskFinished, and replaced on each relay.
     */
    private Chat chat;

    /**
     * The same object the adapter holds after its first reloadMessage, so rows that later reloads
     * copy in, and clears, show up here for the long-press copy lookup.
     */
    ArrayList<Message> list;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_chatting_layout);

        getViews();

        setListeners();

        init();
      
    }
    
    @Override
    protected void onResume()
    {
    	 inputHelper = new InputHelper(this, R.id.sub_chatting_layout_input_button, R.id.sub_chatting_layout_input_edittext);
        super.onResume();
    }

    @Override
    public void getViews()
    {
        mListView = (ListView) findViewById(R.id.sub_chatting_layout_listview);
        mSendGiftButton = (Button) findViewById(R.id.sub_chatting_layout_send_gift_button);
        mMessageLogButton = (Button) findViewById(R.id.sub_chatting_layout_message_log_button);
        mDeleteButton = (Button) findViewById(R.id.sub_chatting_layout_delete_button);
        mInputEditText = (EditText) findViewById(R.id.sub_chatting_layout_input_edittext);
        mSendMessageButton = (Button) findViewById(R.id.sub_chatting_layout_send_message_button);

    }

    @Override
    public void setListeners()
    {
        mSendGiftButton.setOnClickListener(this);
        mMessageLogButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mSendMessageButton.setOnClickListener(this);

    }

    @Override
    public void init()
    {
        Intent intent = getIntent();
        // Either extra may be absent. A missing name falls back to the id for the title.
        mFriendId = intent.getStringExtra("extra_user_id");
        mFriendName = intent.getStringExtra("extra_user_name");
        if(TextUtils.isEmpty(mFriendName))
        {
            initTitlebar(FormatUtil.parseTitle(mFriendId));
        }else
        {
            initTitlebar(FormatUtil.parseTitle(mFriendName));
        }
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setText(getString(R.string.zone));
        mTitlebarRightButton.setOnClickListener(this);
        // Runs last, after the views exist and mFriendId has been read.
        getMessageFriend();
    }
    private void getMessageFriend()
    {
        // Asks MessageManager for this friend's messages with "10" as the second argument.
        // doCheckoutHistoryMessage passes null instead.
        list = MessageManager
                .getInstance().getFriendMessages(mFriendId, "10");
        mAdapter = new SubChattingListAdapter(list);
        mListView.setAdapter(mAdapter);
        // Scrolls to the last row so the newest message shows, since the adapter sorts rows
        // ascending.
        mListView.setSelection(mAdapter.getCount() -1);
        registerForContextMenu(mListView);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Records the pressed row's text. Returning false lets the press go on to the
                // registered context menu, whose copy item then reads copyStr.
                copyStr = list.get(position).getText();
                
                return false;
            }
        });
    }
    /**
     * Holds the text of the last long-pressed row. It is empty until a row is pressed.
     */
    String copyStr = "";
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			case R.id.menu_copy:
				// Copies whatever the last long press stored in copyStr.
				Utils.copyMsg(this, copyStr);
				return true;
			default:
				return super.onContextItemSelected(item);
        }
    }

    private void deleteMessage()
    {
    	// Clearing the adapter's list also empties the list field, because both refer to one
    	// object.
    	mAdapter.getList().clear();
        mAdapter.notifyDataSetChanged();
    	 // The storage delete runs on a separate thread, while the list on screen is already
    	 // cleared on the UI thread.
    	 new Thread()
         {
              public void run()
              {
                  MessageManager.getInstance().deleteFriendALLMessages(mFriendId);
              }
         }.start();
    }

    private void doMessagesDestroyTask()
    {
        MessagesDestroyTask messagesDestroyTask = new MessagesDestroyTask();
        messagesDestroyTask.setWithUserId(mFriendId);
        // The result comes back through onTaskFinished, where the reply's status decides whether
        // anything local is cleared.
        executeTask(messagesDestroyTask,this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sub_chatting_layout_send_gift_button:
            {
            	Utility.showGiftCategoryActivity(this, mFriendId, 7);
            }
                break;
            case R.id.sub_chatting_layout_message_log_button:
            {
                doCheckoutHistoryMessage();
            }
                break;
            case R.id.sub_chatting_layout_delete_button:
            {
                // Deleting goes through the confirmation dialog built in onCreateDialog, so
                // nothing is removed by this click alone.
                showDialog(DIALOG_SHOW_DELETE_CONFIRM);
            }
                break;
            case R.id.sub_chatting_layout_send_message_button:
            {
                sendMessage();
            }
                break;
            case R.id.title_bar_layout_right_button:
                Utility.showZoneActivity(this, mFriendId);
                
                break;
            default:
                break;

        }
        // Every click is also passed to the base class after the switch, including ids handled
        // above.
        super.onClick(v);

    }
    private void sendMessage()
    {
        String msg = mInputEditText.getText().toString();
        // Empty input sends nothing and only shows a toast. Whitespace-only text is not empty and
        // is sent.
        if(!TextUtils.isEmpty(msg))
        {
    	    doMessagesSendTextTask(msg);
    	    // The field is cleared as soon as the task is queued, before the server answers.
    	    mInputEditText.setText("");
    	    hideSoftKeyboard();
        }else
        {
        	 showToast(getString(R.string.input_is_empty));
        }
    }

    private void doMessagesSendTextTask(String text)
    {
    	MessagesSendTextTask  messagesSendTextTask  = new MessagesSendTextTask();
    	messagesSendTextTask.setReceiverId(mFriendId);
    	messagesSendTextTask.setText(text);
        executeTask(messagesSendTextTask, this);
    }

    private void doCheckoutHistoryMessage()
    {
        // Passing null instead of "10" to getFriendMessages, into a fresh adapter that replaces
        // the current one; the list field follows it so the long-press copy reads these rows.
        list = MessageManager.getInstance().getFriendMessages(mFriendId,null);
        mAdapter = new SubChattingListAdapter(list);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    @Override
	protected void onIMChange(String msgId) {
    	// This local list hides the field. reloadMessage copies its rows into the adapter's
    	// existing list, which is the field's object, so the field stays in step.
    	ArrayList<Message> list = MessageManager
                .getInstance().getFriendMessages(mFriendId, "10");
    	mAdapter.reloadMessage(list);
        mAdapter.notifyDataSetChanged();
        // Scrolls back to the newest row after each incoming change, even if the full history was
        // on screen.
        mListView.setSelection(mAdapter.getCount() -1);
	}

	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_SHOW_DELETE_CONFIRM:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_friend_messages);
                builder.setMessage(R.string.delete_friend_messages_confirm);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button starts the server delete. Cancel just closes
                        // the dialog.
                        doMessagesDestroyTask();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                dialog = builder.create();
            }
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onTaskFinished(Object object)
    {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();

        // A null response is dropped without a toast, so neither branch below runs.
        if (resp != null)
        {
            switch (task.getTaskId())
            {
                // On status 200 the local thread is cleared through deleteMessage. Any other
                // status only shows a failure toast.
                case 56:
                {
                    if (resp.getStatusCode() == 200)
                    {
                        deleteMessage();
                        showToast(getString(R.string.delete) + getString(R.string.success));
                    }
                    else
                    {
                        showToast(getString(R.string.delete) + getString(R.string.failure));
                    }
                }

                    break;
                case 57:
                {
                    if (resp.getStatusCode() == 200)
                    {
                        // The message is built from the reply's JSON and stored before the relay,
                        // so it is saved even if the XMPP send fails.
                        Message message = new Message(resp.asJsonObject());
                        MessageManager
                                .getInstance().addMessage(message);
                        
                                    // Relay the sent message to the receiver over XMPP unless blocked
                                    if(!"true".equals(message.getBlocked()))
                                    {
                                try {
                                    // The relay body is the whole raw reply text, Base64-encoded,
                                    // rather than only the message text.
                                    String body = Base64.encodeToString(resp.getResponseStr().getBytes(), Base64.DEFAULT);
                                    // The address joins app id and receiver id with an underscore
                                    // at FansbookApp.XMPP_HOST. For example, app id "a" and
                                    // receiver "42" give "a_42@" followed by that host.
                                    String user = message.getAppId()+"_"+message.getReceiverId()+"@"+FansbookApp.XMPP_HOST;
                                    chatManager = XmppManager.getConnection().getChatManager();
                                    // A new Chat is made for every relayed message, with no
                                    // listener for replies.
                                    chat = chatManager.createChat(user, null);
                                    chat.sendMessage(body);
                            } catch (Exception e) {
                                // Any failure in the relay, including getting the connection,
                                // shows only the exception's message as a toast.
                                showToast(e.getMessage());
                            }
                              
                         
                        }

                    }
                }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When hideMethod reports true the key is consumed, whatever key it was. Otherwise the
        // usual handling, such as Back, goes ahead.
        if (inputHelper.hideMethod())
        {
            return true;
        }else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}

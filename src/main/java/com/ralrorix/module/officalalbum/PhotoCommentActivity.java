/*
 * Shows the comments on one photo and lets the user post a new one. init reads the photo id and
 * the owner's name from the launching Intent, attaches an adapter over an empty list, and requests
 * the existing comments. Every request result comes back through onTaskFinished, which tells them
 * apart by task id: 63 fills the list, and 64 handles a comment just posted. A successful post
 * starts a second request that publishes a status quoting the comment, then puts the comment at
 * the top of the list. Text is length-checked before sending, and the input is cleared as soon as
 * it passes.
 */
package com.ralrorix.module.officalalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.buzz.StatusesRepostTask;

import java.util.ArrayList;

/**
 * The PhotoComment Activity
 * 
 */
public class PhotoCommentActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener {

	/**
	 * LOG TAG
	 */
	private final static String TAG = PhotoCommentActivity.class.getSimpleName();
	/**
	 * 评论列表view
	 */
	private ListView mCommentListView;
	/**
	 * 评论输入框
	 */
	private EditText mInputEditText;
	/**
	 * 评论按钮
	 */
	private Button mCommentButton;
	/**
	 * 提示图片
	 */
	private ImageView mPromptImageView;
	/**
	 * 适配器
	 */
	private PhotoCommentAdapter mPhotoCommentAdapter;
	/**
	 * 照片ID
	 */
	private String mPhotoId;
	/**
	 * 评论的文本
	 */
	private String mCommentContent;
	/**
	 * 图片所属用户的用户名
	 */
	private String mUserName;
	/**
	 * 评论的图片
	 */
	private static final String COMMENTS_TYPE_PHOTO = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_comment_layout);

		// getViews must run first, because setListeners and init both use the view fields it
		// fills.
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mCommentListView = (ListView) findViewById(R.id.photo_comment_layout_comment_listview);
		mInputEditText = (EditText) findViewById(R.id.photo_comment_layout_input_edittext);
		mCommentButton = (Button) findViewById(R.id.photo_comment_layout_comment_button);
		mPromptImageView = (ImageView) findViewById(R.id.photo_comment_layout_prompt_imageview);
	}

	@Override
	public void setListeners() {
		mCommentButton.setOnClickListener(this);
		mCommentListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {

		// 初始化标题栏
		initTitlebar(getString(R.string.comment));

		Intent intent = getIntent();

		// getStringExtra returns null when an extra is absent, and that null is then used as the
		// source id and in the status text.
		mPhotoId = intent.getStringExtra("extra_photo_id");
		mUserName = intent.getStringExtra("extra_user_name");
		// The adapter is given its own mutable list, because setArrayList and addArrayList change
		// that list in place.
		mPhotoCommentAdapter = new PhotoCommentAdapter(new ArrayList<Comments>());

		mCommentListView.setAdapter(mPhotoCommentAdapter);

		doCommentsTask();
	}

	/**
	 * 获取当前图片的所有评论
	 */
	private void doCommentsTask() {

		CommentsTask task = new CommentsTask();
		// "2" marks these as photo comments, and the same value is sent when a comment is created,
		// so both requests refer to the same kind of source.
		task.setType(COMMENTS_TYPE_PHOTO);
		task.setSourceId(mPhotoId);

		executeTask(task, this);
	}

	/**
	 * 给图片发表评论
	 */
	private void doCommentsCreateTask() {

		// 检测输入内容的长度
		if (isCorrectLength()) {
			// mCommentContent was just filled by isCorrectLength, so the check must run before the
			// text is read here.
			CommentsCreateTask task = new CommentsCreateTask();
			task.setSourceId(mPhotoId);
			task.setText(mCommentContent);
			task.setType(COMMENTS_TYPE_PHOTO);

			executeTask(task, this);
		}
	}

	/**
	 * 发表评论微博任务
	 * 
	 * @param sourceId
	 */
	private void doBuzzCreatTask(String sourceId) {

		// 当前评论文本
		String comment_buzz = "评论了" + mUserName + "的图片：" + mCommentContent;

		// 发送微博
		StatusesRepostTask task = new StatusesRepostTask();
		// The text combines the photo owner's name with mCommentContent, which still holds the
		// last comment that passed the check.
		task.setText(comment_buzz);
		task.setType("3");
		// sourceId is the id the server returned for the comment just created.
		task.setSourceId(sourceId);

		executeTask(task, this);
	}

	/**
	 * 检测输入文本长度是否符合要求
	 * 
	 * @return
	 */
	private boolean isCorrectLength() {

		boolean isCorrect = false;

		// Besides checking the text, this stores it in mCommentContent for doCommentsCreateTask
		// and doBuzzCreatTask to read.
		mCommentContent = mInputEditText.getText().toString();

		int len = mCommentContent.length();

		// Length is counted in UTF-16 chars. Text of 141 chars shows a toast and keeps the input,
		// 0 shows a different toast, and 1 to 140 (even spaces only) passes.
		if (len > 140) {
			showToast(getString(R.string.input_no_more));
		} else if (len == 0) {
			showToast(getString(R.string.input_is_empty));
		} else {

			// 清空输入框中内容
			mInputEditText.setText("");
			// 隐藏键盘
			hideSoftKeyboard();

			isCorrect = true;
		}
		return isCorrect;
	}

	@Override
	public void onClick(View v) {

		// Only the comment button is handled here, and every click, this one included, is still
		// passed on to super.onClick.
		switch (v.getId()) {
		// 评论
		case R.id.photo_comment_layout_comment_button:
			doCommentsCreateTask();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Tapping a row opens the zone of that comment's author.
		Comments comment = (Comments) parent.getItemAtPosition(position);
		Utility.showZoneActivity(PhotoCommentActivity.this, comment.getUser().getId());
	}

	@Override
	public void onTaskFinished(Object object) {

		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();

		// A null response is only logged, so the list and prompt stay as they were.
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			case 63:
				// Any status other than 200 is ignored silently for both task ids.
				if (resp.getStatusCode() == 200) {

					// setArrayList appends to the current items rather than replacing them.
					mPhotoCommentAdapter.setArrayList(Comments.constructComments(resp.asJsonObject()));
					mPhotoCommentAdapter.notifyDataSetChanged();

					// The prompt image is shown only when the loaded list is empty.
					if (!mPhotoCommentAdapter.isEmpty()) {
						mPromptImageView.setVisibility(View.GONE);
					} else {
						mPromptImageView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 64:
				if (resp.getStatusCode() == 200) {
					// The new comment is parsed from the response body, and its id becomes the
					// source of the status post.
					Comments comment = new Comments(resp.asJsonObject());

					// 评论成功，发表评论微博
					doBuzzCreatTask(comment.getId());

					// 隐藏图片
					mPromptImageView.setVisibility(View.GONE);
					// 添加该条item到第一个
					mPhotoCommentAdapter.addArrayList(comment);
					// 更新列表
					mPhotoCommentAdapter.notifyDataSetChanged();

					// 显示成功提示
					showToast(getString(R.string.comment_success));
				}
				break;
			default:
				break;
			}
		}
	}
}

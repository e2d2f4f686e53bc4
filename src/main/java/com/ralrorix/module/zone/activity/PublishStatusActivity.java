/*
 * Lets the user write a status, optionally attach one photo taken with the camera or picked from
 * the gallery, and publish it, then sync it to whichever of three share targets are switched on. A
 * photo result passes through adjustBitmap, which downsamples it, and is then saved to storage;
 * the saved path in mImagePath decides whether sending runs the text-only task or the photo upload
 * task. The text watcher and the photo handlers together keep the title bar send button and the
 * remaining-character label in step with the 140 limit. Once the main task returns 200,
 * onTaskFinished reads the share flags, starts one sync task per selected target and closes the
 * screen.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.zone.task.QQStatusesUpdateTask;
import com.ralrorix.module.zone.task.QQStatusesUploadTask;
import com.ralrorix.module.zone.task.RenRenStatusesUpdateTask;
import com.ralrorix.module.zone.task.RenRenStatusesUploadTask;
import com.ralrorix.module.zone.task.SinaStatusesUpdateTask;
import com.ralrorix.module.zone.task.SinaStatusesUploadTask;
import com.ralrorix.module.zone.task.StatusesUpdateTask;
import com.ralrorix.module.zone.task.StatusesUploadTask;

import java.io.IOException;
import java.io.InputStream;

public class PublishStatusActivity extends CommonActivity implements
        TextWatcher, InitData {

    private static final String TAG = PublishStatusActivity.class
            .getSimpleName();

    /**
     * Passed to showDialog by the upload photo button and built in onCreateDialog; any other
     * dialog id falls through to the superclass.
     */
    private static final int DIALOG_CHOOSE_PHOTO_IN_WHERE = 0;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_GALLERY = 2;

    private static final int REQUEST_CAPTURE_IMAGE = 1;

    public static final int IN_SAMPLE_SIZE = 3;

    /**
     * Limit in characters: onTextChanged, and both photo branches of onActivityResult, compare the
     * text length against it before enabling send.
     */
    private static final int MAX_LENGTH = 140;

    private EditText mStatusInputEditText;

    private Button mUploadPhotoButton;

    /**
     * Refreshed on every text change and again when a photo upload starts; the text-only task and
     * the sync tasks read this copy rather than the edit text.
     */
    private String mSaysayText;

    /**
     * Stays null until a photo has been decoded and saved; once set, sending goes through the
     * upload tasks, and empty text is allowed because the upload tasks then post the share_photo
     * string.
     */
    private String mImagePath;

    private ImageView mPhotoPreviewImageView;

    private TextView mMaxInputLengthTextView;

    /**
     * Bitmap shown in the preview; each new photo recycles the one it replaces.
     */
    private Bitmap mPic;

    /**
     * Media store row the camera writes its photo into; it is kept across recreation so the
     * capture result can still be read back after the screen is rebuilt.
     */
    private Uri mUri;

    private ImageView mIVShare2Sina;

    /**
     * Each share flag is flipped by its icon in onClick, cleared in onRestart if the target has no
     * valid token, and read in onTaskFinished to pick the sync tasks.
     */
    private boolean isShare2Sina = false;

    private ImageView mIVShare2QQ;

    private boolean isShare2QQ = false;
    
    private ImageView mIVShare2RenRen;

    private boolean isShare2RenRen = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_status_layout);
        // A screen recreated while the camera was open gets back the row the camera writes into.
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable("extra_uri");
        }
        getViews();
        setListeners();
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_uri", mUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // Runs on return from another screen, such as the authorization page opened from onClick.
        // A target stays selected only if its inherited token is now valid; for example, tapping
        // Sina and then leaving the authorization page without logging in turns isShare2Sina false
        // here and resets its icon.
        isShare2Sina = isShare2Sina && mSinaAccessToken.isAccessTokenValid();
        if (!isShare2Sina) {
            mIVShare2Sina.setImageResource(R.drawable.ic_share_sina_normal);
        }
        
        isShare2QQ = isShare2QQ && mQQAccessToken.isAccessTokenValid();
        if (!isShare2QQ) {
            mIVShare2QQ.setImageResource(R.drawable.ic_share_qq_normal);
        }
        
        isShare2RenRen = isShare2RenRen && mRenRenAccessToken.isAccessTokenValid();
        if (!isShare2RenRen) {
            mIVShare2RenRen.setImageResource(R.drawable.ic_share_renren_normal);
        }
        
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void getViews() {
        mStatusInputEditText = (EditText) findViewById(R.id.publish_status_layout_status_input_edittext);
        mUploadPhotoButton = (Button) findViewById(R.id.publish_status_layout_upload_photo_button);
        mPhotoPreviewImageView = (ImageView) findViewById(R.id.publish_status_layout_photo_preview_imageview);
        mMaxInputLengthTextView = (TextView) findViewById(R.id.publish_status_layout_max_length_textview);
        mIVShare2Sina = (ImageView) findViewById(R.id.iv_sync_to_sina_weibo);
        mIVShare2QQ = (ImageView) findViewById(R.id.iv_sync_to_qq_weibo);
        mIVShare2RenRen = (ImageView) findViewById(R.id.iv_sync_to_renren);
    }

    @Override
    public void setListeners() {
        mStatusInputEditText.addTextChangedListener(this);
        mUploadPhotoButton.setOnClickListener(this);
        mIVShare2Sina.setOnClickListener(this);
        mIVShare2QQ.setOnClickListener(this);
        mIVShare2RenRen.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.say_say));
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        // Send starts disabled and is enabled only by typed text or a loaded photo.
        mTitlebarRightButton.setEnabled(false);
        mTitlebarRightButton.setOnClickListener(this);
        // Any extras at all, whatever their content, open the camera straight away, unless a
        // recreated screen is still waiting for that camera.
        if (getIntent().getExtras() != null && mUri == null) {
            doCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CAPTURE_IMAGE:
            if (resultCode == RESULT_OK) {
                try {
                    // The camera wrote its photo into the row at mUri, so the picture is read back
                    // from there and not from the result intent.
                    Bitmap pic = adjustBitmap(mUri);
                    if (pic != null) {
                        // The previous preview bitmap is recycled once it is replaced, so a second
                        // photo does not keep the first in memory.
                        if (mPic != null) {
                            mPic.recycle();
                        }
                        mPic = pic;
                        // The file name is the current time in milliseconds, and the returned path
                        // is what every upload task sends, so the posted image is the downsampled
                        // bitmap rather than the camera's full-size file.
                        mImagePath = new ImageSDCard().saveBitmapDrawable(
                                new BitmapDrawable(mPic),
                                String.valueOf(System.currentTimeMillis()),
                                ImageSDCard.ORIGIN);
                        mPhotoPreviewImageView.setImageBitmap(mPic);
                        // A photo now allows sending even with empty text, but only while the text
                        // is still within the limit.
                        mTitlebarRightButton.setEnabled(mStatusInputEditText.length() <= MAX_LENGTH);
                    }
                } catch (IOException e) {
                    LogUtil.log(TAG, e.toString());
                    showToast(getString(R.string.loading_failure));
                }
            } else if (getIntent().getExtras() != null && mPic == null) {
                // Cancelling the camera that the extras opened straight away closes the screen;
                // cancelling one opened from the photo dialog leaves the screen as it is.
                finish();
            }
            break;
        case REQUEST_CODE_GALLERY:
            if (resultCode == RESULT_OK) {
                try {
                    // The gallery returns the picked image as the data URI of the result intent.
                    Bitmap pic = adjustBitmap(data.getData());
                    if (pic != null) {
                        if (mPic != null) {
                            mPic.recycle();
                        }
                        mPic = pic;
                        mImagePath = new ImageSDCard().saveBitmapDrawable(
                                new BitmapDrawable(mPic),
                                String.valueOf(System.currentTimeMillis()),
                                ImageSDCard.ORIGIN);
                        mPhotoPreviewImageView.setImageBitmap(mPic);
                        mTitlebarRightButton.setEnabled(mStatusInputEditText.length() <= MAX_LENGTH);
                    }
                } catch (IOException e) {
                    LogUtil.log(TAG, e.toString());
                    showToast(getString(R.string.loading_failure));
                }
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the image twice: the first pass reads only its size, and the second decodes pixels
     * with a sample size meant to bring the longer side down to about 600. Android may round
     * inSampleSize down to a power of two, so the result can still exceed 600 pixels. Returns null
     * when the stream cannot be decoded, and both callers then leave the current photo unchanged.
     */
    private Bitmap adjustBitmap(Uri uri) throws IOException {
        final int ADJUST_BITMAP_SIZE = 600;
        Options op = new Options();
        op.inJustDecodeBounds = true;
        // A URI that cannot be opened throws an IOException, which the caller catches and reports
        // with the loading_failure toast.
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, op);
        in.close();
        int width = op.outWidth;
        int height = op.outHeight;
        Bitmap bitmap;
        if (width > ADJUST_BITMAP_SIZE || height > ADJUST_BITMAP_SIZE) {
            // The larger ratio is rounded up: a 2448x3264 photo gives ratios 4.08 and 5.44, so
            // the sample size is 6, and a 1000x800 image gives 1.67 and 1.33, so it is 2.
            float rateWidth = (float) width / ADJUST_BITMAP_SIZE;
            float rateHeight = (float) height / ADJUST_BITMAP_SIZE;
            float maxRate = Math.max(rateWidth, rateHeight);
            Options op2 = new Options();
            op2.inSampleSize = (int) Math.ceil(maxRate);
            op2.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, op2);
        } else {
            // An image no larger than 600 on either side is decoded at full size.
            Options op2 = new Options();
            op2.inSampleSize = 1;
            op2.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, op2);
        }
        in.close();
        return bitmap;
    }

    /**
     * Starts the camera, writing the photo to a new media store entry.
     */
    private void doCamera() {
        hideSoftKeyboard();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues cv = new ContentValues(3);
        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // The inserted row holds only a MIME type until the camera fills it in; every call adds a
        // new row, and its URI is kept in mUri for onActivityResult.
        mUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    private void doPickPhotoFromGallery() {
        hideSoftKeyboard();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Takes the text straight from the edit text, and empty text is replaced by the share_photo
     * string. The wait dialog stays up until onTaskFinished removes it or the screen finishes.
     */
    private void doStatusesUploadTask() {
        showDialog(DIALOG_PLEASE_WAIT);
        mSaysayText = mStatusInputEditText.getText().toString();
        StatusesUploadTask task = new StatusesUploadTask();
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setText(getString(R.string.share_photo));
        } else {
            task.setText(mSaysayText);
        }
        task.setImagePath(mImagePath);
        executeTask(task, this);
    }

    /**
     * Sends mSaysayText exactly as onTextChanged last stored it; no fallback text is applied on
     * this path.
     */
    private void doStatusesUpdateTask() {
        showDialog(DIALOG_PLEASE_WAIT);
        StatusesUpdateTask task = new StatusesUpdateTask();
        task.setText(mSaysayText);
        executeTask(task, this);
    }

    /**
     * Sync tasks show no wait dialog: they are started right before doSuccessFinish closes the
     * screen.
     */
    private void doSinaStatusesUpdateTask() {
        SinaStatusesUpdateTask task = new SinaStatusesUpdateTask();
        task.setText(mSaysayText);
        executeTask(task, this);
    }

    /**
     * The photo syncs repeat the share_photo fallback because mSaysayText still holds the raw,
     * possibly empty, text.
     */
    private void doSinaStatusesUploadTask() {
        SinaStatusesUploadTask task = new SinaStatusesUploadTask();
        task.setFilePath(mImagePath);
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setText(getString(R.string.share_photo));
        } else {
            task.setText(mSaysayText);
        }
        executeTask(task, this);
    }
    
    private void doQQStatusesUpdateTask() {
        QQStatusesUpdateTask task = new QQStatusesUpdateTask();
        // QQ text posts also need the user id that was stored in preferences under "qq_uid".
        task.setUid(mAppPreference.getString("qq_uid"));
        task.setContent(mSaysayText);
        executeTask(task, this);
    }

    private void doQQStatusesUploadTask() {
        QQStatusesUploadTask task = new QQStatusesUploadTask();
        task.setFilePath(mImagePath);
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setContent(getString(R.string.share_photo));
        } else {
            task.setContent(mSaysayText);
        }
        executeTask(task, this);
    }

    private void doRenRenStatusesUpdateTask() {
        RenRenStatusesUpdateTask task = new RenRenStatusesUpdateTask();
        task.setContent(mSaysayText);
        executeTask(task, this);
    }

    private void doRenRenStatusesUploadTask() {
        RenRenStatusesUploadTask task = new RenRenStatusesUploadTask();
        task.setFilePath(mImagePath);
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setContent(getString(R.string.share_photo));
        } else {
            task.setContent(mSaysayText);
        }
        executeTask(task, this);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Worked cases: 100 characters show 40 in gray and enable send; 150 characters show 10 in
        // red and disable it; empty text with no photo disables send and sets the label to 0;
        // empty text with a photo shows 140 and enables send.
        mSaysayText = mStatusInputEditText.getText().toString();
        int len = mSaysayText.length();
        // Empty text disables send unless a photo is loaded, which posts with share_photo.
        if (len == 0 && TextUtils.isEmpty(mImagePath)) {
            mTitlebarRightButton.setEnabled(false);
        } else if (len <= MAX_LENGTH) {
            len = MAX_LENGTH - len;
            mMaxInputLengthTextView.setTextColor(getResources().getColor(
                    R.color.gray));
            if (!mTitlebarRightButton.isEnabled()) {
                mTitlebarRightButton.setEnabled(true);
            }
        } else {
            len = len - MAX_LENGTH;
            mMaxInputLengthTextView.setTextColor(Color.RED);
            if (mTitlebarRightButton.isEnabled()) {
                mTitlebarRightButton.setEnabled(false);
            }
        }
        mMaxInputLengthTextView.setText(String.valueOf(len));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void doSuccessFinish() {
        // The result code tells the calling screen that publishing finished; the wait dialog is
        // removed before the screen closes.
        setResult(ZoneActivity.ACTIVITY_FINISH);
        removeDialog(DIALOG_PLEASE_WAIT);
        showToast(getString(R.string.publish_success));
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.publish_status_layout_upload_photo_button:
            showDialog(DIALOG_CHOOSE_PHOTO_IN_WHERE);
            break;
        case R.id.iv_sync_to_sina_weibo:
            // Selecting a target whose token is not valid opens its authorization page at once;
            // onRestart clears the selection again if that page returns without a valid token.
            isShare2Sina = !isShare2Sina;
            if (isShare2Sina) {
                mIVShare2Sina.setImageResource(R.drawable.ic_share_sina_selected);
                if (!mSinaAccessToken.isAccessTokenValid()) {
                    Utility.showWebViewActivity(this, URLUtil.createSinaOauth2Url(),
                            WebViewActivity.AUTHORIZE_SINA);
                }
            } else {
                mIVShare2Sina.setImageResource(R.drawable.ic_share_sina_normal);
            }
            break;
        case R.id.iv_sync_to_qq_weibo:
            isShare2QQ = !isShare2QQ;
            if (isShare2QQ) {
                mIVShare2QQ.setImageResource(R.drawable.ic_share_qq_selected);
                if (!mQQAccessToken.isAccessTokenValid()) {
                    Utility.showWebViewActivity(this ,URLUtil.buildQQOauth2Url(), 
                            WebViewActivity.AUTHORIZE_QQ);
                }
            } else {
                mIVShare2QQ.setImageResource(R.drawable.ic_share_qq_normal);
            }
            break;
        case R.id.iv_sync_to_renren:
            isShare2RenRen = !isShare2RenRen;
            if (isShare2RenRen) {
                mIVShare2RenRen.setImageResource(R.drawable.ic_share_renren_selected);
                if (!mRenRenAccessToken.isAccessTokenValid()) {
                    Utility.showWebViewActivity(this ,URLUtil.buildRenRenOauth2Url(), 
                            WebViewActivity.AUTHORIZE_RENREN);
                }
            } else {
                mIVShare2RenRen.setImageResource(R.drawable.ic_share_renren_normal);
            }
            break;
        case R.id.title_bar_layout_right_button:
            // Having a saved photo path picks the upload task; otherwise only the text is posted.
            if (TextUtils.isEmpty(mImagePath)) {
                doStatusesUpdateTask();
            } else {
                doStatusesUploadTask();
            }
            break;
        default: 
            // Clicks on any other view, including the rest of the title bar, go to the superclass.
            super.onClick(v);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Android creates this dialog once and reuses it on later showDialog calls with the same
        // id.
        case DIALOG_CHOOSE_PHOTO_IN_WHERE:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new CharSequence[] {
                    getString(R.string.capture_photo),
                    getString(R.string.mobile_album) },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item order in the array decides the mapping: 0 is the camera and
                            // 1 is the gallery.
                            if (which == 0) {
                                doCamera();
                            } else {
                                doPickPhotoFromGallery();
                            }
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            dialog.setTitle(getString(R.string.upload_photo));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp != null) {
            // 53 and 54 start the selected syncs and finish; the sync results (15, 51, 4, 5,
            // 8) arrive after that and are ignored.
            switch (task.getTaskId()) {
            case 53:
                if (resp.getStatusCode() == 200) {
                    // sync the text status to the selected platforms
                    if (isShare2Sina) {
                        doSinaStatusesUpdateTask();
                    }
                    if (isShare2QQ) {
                        doQQStatusesUpdateTask();
                    }
                    if (isShare2RenRen) {
                        doRenRenStatusesUpdateTask();
                    }
                    doSuccessFinish();
                } else {
                    // On failure the screen stays open with its text and photo, so the user can
                    // send again.
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.publish_failure));
                }
                break;
            case 54:
                if (resp.getStatusCode() == 200) {
                    // sync the photo status to the selected platforms
                    if (isShare2Sina) {
                        doSinaStatusesUploadTask();
                    }
                    if (isShare2QQ) {
                        doQQStatusesUploadTask();
                    }
                    if (isShare2RenRen) {
                        doRenRenStatusesUploadTask();
                    }
                    doSuccessFinish();
                } else {
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.publish_failure));
                }
                break;
            default:
                break;
            }
        }
    }

}

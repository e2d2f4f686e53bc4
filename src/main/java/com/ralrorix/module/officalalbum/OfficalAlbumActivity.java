/*
 * init shows a wait dialog and runs one task. onTaskFinished handles only id 61: it removes the
 * dialog and, on status 200, keeps the raw answer and fills the grid from Photo.constructPhotos.
 * Until then the grid has no adapter and no cells, so onItemClick cannot run while mAdapter is
 * null.
 */
package com.ralrorix.module.officalalbum;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.zone.model.Photo;

/**
 * The official album: a grid of the app's photos. A tap opens the photo pager at that photo.
 */
public class OfficalAlbumActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener {

	private static final String TAG = OfficalAlbumActivity.class.getSimpleName();

	private GridView mGridView;
	private OfficalAlbumAdapter mAdapter;
	/**
	 * The raw list answer, handed to the pager so that it pages through the same photos.
	 */
	private String mResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offical_album_layout);

		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mGridView = (GridView) findViewById(R.id.offical_album_layout_officalalbum);
	}

	@Override
	public void setListeners() {
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.offical_album));
		showDialog(DIALOG_PLEASE_WAIT);
		executeTask(new AppPhotosTask(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Photo photo = mAdapter.getItem(position);
		// The pager receives the whole raw answer and rebuilds the same list, so this photo's id
		// finds the same photo there.
		Utility.showOfficalAlbumDetailActivity(this, photo.getId(), mResponse);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// With no response the answer is only logged.
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			case 61:
				removeDialog(DIALOG_PLEASE_WAIT);
				if (resp.getStatusCode() == 200) {
					mResponse = resp.getResponseStr();
					mAdapter = new OfficalAlbumAdapter(Photo.constructPhotos(resp.asJsonObject()));
					mGridView.setAdapter(mAdapter);
				} else {
					// On any other status the grid stays empty and a toast reports the failure.
					showToast(getString(R.string.app_photo_failure));
				}
				break;
			default:
				break;
			}
		}
	}
}

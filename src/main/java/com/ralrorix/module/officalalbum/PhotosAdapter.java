/*
 * Shows a list of Photo items, one image per row, loaded at ImageSDCard.ORIGIN from each photo's
 * URL. The list given to the constructor is kept, not copied, and setArrayList appends to it, so
 * callers then call notifyDataSetChanged. Rows are reused through a ViewHolder stored in the
 * view's tag.
 */
package com.ralrorix.module.officalalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.module.zone.model.Photo;

import java.util.ArrayList;

public class PhotosAdapter extends BaseAdapter {

	private ArrayList<Photo> mArrayList;
	private Context mContext;

	public PhotosAdapter(ArrayList<Photo> arrayList) {
		mArrayList = arrayList;
		mContext = FansbookApp.getContext();
	}

	public ArrayList<Photo> getArrayList() {
		return mArrayList;
	}

	public void setArrayList(ArrayList<Photo> arrayList) {
		// Adds the new photos after the existing ones and never clears the list.
		mArrayList.addAll(arrayList);
	}

	@Override
	public int getCount() {
		return null == mArrayList ? 0 : mArrayList.size();
	}

	@Override
	public Photo getItem(int position) {
		return null == mArrayList ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder;

		Photo photo = getItem(position);

		// A row is inflated only when there is no recycled view, and recycled rows reuse their
		// holder.
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_offical_album_detail_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) view.findViewById(R.id.listitem_offical_album_detail_layout_imageview);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The loader is called on every bind, so a recycled row is pointed at the current photo's
		// URL.
		AsyncImageLoader.getInstance().load(photo.getUrl(), ImageSDCard.ORIGIN, viewHolder.mImageView);

		return view;
	}

	class ViewHolder {
		ImageView mImageView;
	}
}

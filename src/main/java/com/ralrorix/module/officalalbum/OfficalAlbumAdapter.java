/*
 * Fills the grid cells from the PhotosAdapter data, loading each photo at its small size.
 */
package com.ralrorix.module.officalalbum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.module.zone.model.Photo;

import java.util.ArrayList;

/**
 * The official album's grid cells: the small size of each photo.
 */
public class OfficalAlbumAdapter extends PhotosAdapter {

	public OfficalAlbumAdapter(ArrayList<Photo> arrayList) {
		super(arrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			// Inflated with a null parent, so the item root's layout params are not applied; a
			// recycled view is reused as it is.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_offical_album, null);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.listitem_offical_album_catrgory_imageview);
		// replace changes every "origin" in the URL, so .../origin/p.jpg becomes .../small/p.jpg,
		// and a URL without "origin" loads unchanged.
		AsyncImageLoader.getInstance().load(getItem(position).getUrl().replace("origin", "small"), ImageSDCard.SMALL, imageView);
		return view;
	}
}

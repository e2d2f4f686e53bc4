/*
 * Loads an image for a URL into an ImageView in three tiers: a soft-reference memory cache keyed
 * by URL, then a JPEG on external storage named by the URL's MD5 under the given directory, then a
 * download. Disk and network work runs on a pool of four threads, and the result is posted back
 * through a Handler to set the view. Only downloaded images enter the memory cache, and only they
 * are handed to AsyncImageSaver for writing to disk.
 */
package com.ralrorix.framework.core;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.MD5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	private static final String TAG = AsyncImageLoader.class.getSimpleName();
	
	private static AsyncImageLoader asyncImageLoader;
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(4);
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure. A cleared entry stays
	 * in the map and simply fails the get() check below, which falls through to a reload.
	 */
	private Map<String, SoftReference<Drawable>> mImageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	
	private ImageSDCard mImageSDCard = new ImageSDCard();
	
	/**
	 * Bound to the Looper of the thread that first calls getInstance, so that first call must come
	 * from the UI thread for the posted setImageDrawable to run there.
	 */
	private Handler mHandler = new Handler();
	
	public static AsyncImageLoader getInstance(){
		if(asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}
	
	public void load(final String url, final String cate, final ImageView iv){
		if (TextUtils.isEmpty(url)) {
			LogUtil.log(TAG, "url is null or \"\"");
		} else {
		// 先从内存缓存中获取，如果没有就从SDCard中获取，如果SDCard中没有，再从网络加载
			if (mImageCache.containsKey(url)) {
				SoftReference<Drawable> softReference = mImageCache.get(url);
				if (softReference != null && softReference.get() != null) {
					iv.setImageDrawable(softReference.get());
					return;
				}
			}
			// 线程池加载图像
			mExecutorService.submit(new Runnable() {
				// A field rather than a local so the nested posted Runnable can read it after it
				// is assigned.
				BitmapDrawable bitmapDrawable = null;

				@Override
				public void run() {
					String md5Code = MD5Utils.getMD5(url);
					bitmapDrawable = mImageSDCard.getDrawable(md5Code, cate);
					if (bitmapDrawable == null) {
						LogUtil.log(TAG, "SDCard(" + url + ") don't exists the image");
						try {
							URL imgUrl = new URL(url);
							InputStream is = imgUrl.openStream();
							bitmapDrawable = new BitmapDrawable(is);
							is.close();
							//先把图片保存在内存缓存中，然后保存在SDCard中
							mImageCache.put(url, new SoftReference<Drawable>(
									bitmapDrawable));
							AsyncImageSaver.getInstance().saveBitmapDrawable(bitmapDrawable, md5Code, cate);
						} catch (MalformedURLException e) {
							LogUtil.log(TAG, e.toString());
						} catch (IOException e) {
							LogUtil.log(TAG, e.toString());
						}
					} else {
						LogUtil.log(TAG, "SDCard(" + url + " exist the image");
					}

					if (bitmapDrawable != null) {
						//回调到view线程中设置图片
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								iv.setImageDrawable(bitmapDrawable);
							}
						});
					}
				}
			});
		}
	}
}

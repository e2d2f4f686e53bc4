/*
 * Process-wide singleton that queues image saves onto one worker thread. Saves run one at a time,
 * in the order they were submitted, and never block the caller.
 */
package com.ralrorix.framework.core;

import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves downloaded images to the SD-card cache on one background thread, in order.
 */
public class AsyncImageSaver {

	private static AsyncImageSaver asyncImageSaver;

	/**
	 * Only one thread exists, so a second save waits for the first. This class never shuts the
	 * executor down.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	private ImageSDCard mImageSDCard = new ImageSDCard();

	public static synchronized AsyncImageSaver getInstance() {
		if (asyncImageSaver == null) {
			asyncImageSaver = new AsyncImageSaver();
		}
		return asyncImageSaver;
	}

	public void saveBitmapDrawable(final BitmapDrawable bitmapDrawable, final String fileName,
			final String cate) {
		// The drawable stays referenced until its job runs. An exception thrown inside ImageSDCard
		// is captured in the returned Future, which is discarded here.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				mImageSDCard.saveBitmapDrawable(bitmapDrawable, fileName, cate);
			}
		});
	}
}

/*
 * Reads and writes images as JPEG files at <external root>/<cate>/<fileName>.jpeg, so the same
 * fileName and cate pair finds the file for both saving and loading. Both methods return null
 * instead of throwing when storage is unmounted, the file is absent or an I/O step fails.
 */
package com.ralrorix.framework.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSDCard {

	private static final String TAG = ImageSDCard.class.getSimpleName();
		
	/**
	 * The leading dot hides the small and middle folders in file listings; the origin folder is
	 * not hidden.
	 */
	public static final String SMALL = FansbookApp.AUTHORITIES + "/.small";
	public static final String MIDDLE = FansbookApp.AUTHORITIES + "/.middle";
	public static final String ORIGIN = FansbookApp.AUTHORITIES + "/origin";
	
	/**
	 * Resolved once at class load, so a later change of storage root is not picked up.
	 */
	private static String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static final String IMAGE_PATH = sdCard + "/" + ORIGIN;
	
	/**
	 * 保存图片到SDCard中，如果成功返回路径，失败返回null
	 * @param bitmapDrawable 要保存的图片
	 * @param fileName 文件名（不含扩展名）
	 * @param cate 保存目录
	 * @return 图片的本地路径
	 */
	public String saveBitmapDrawable(BitmapDrawable bitmapDrawable, String fileName, String cate) {
		String localfile = null;
		// Only the exact MEDIA_UNMOUNTED state is skipped; every other state goes on to the file
		// calls.
		if (bitmapDrawable != null && !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
			File dir = new File(sdCard + "/" + cate);
			if(!dir.exists()) {
				dir.mkdirs();
				// An empty .nomedia file in a newly made folder keeps the media scanner from
				// indexing these images.
				File[] files = {
						new File(dir.getAbsolutePath() + "/.nomedia")
				};
				for(File file : files) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			File file = new File(sdCard + "/" + cate + "/" + fileName + ".jpeg");
			// An existing file is kept as it is, and its path is returned without rewriting it.
			if(!file.exists()) {
				LogUtil.log(TAG, "SDCard don't exist the image");
				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						fos.flush();
					} else {
						fos.close();
						throw new IOException("the image was not written");
					}
					fos.close();
				} catch (IOException e) {
					LogUtil.log(TAG, e.toString());
					// Deletes the partly written file so a later getDrawable does not find it.
					file.delete();
					return null;
				}
			}
			localfile = file.getAbsolutePath();
		}
		return localfile;
	}
	
	/**
	 * 从本地SDCard中读取图片
	 * @param fileName 文件名（不含扩展名）
	 * @param cate 所在目录
	 * @return 读取到的图片，不存在时返回null
	 */
	public BitmapDrawable getDrawable(String fileName, String cate) {
		FileInputStream fis = null;
		BitmapDrawable bitmapDrawable = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
			bitmapDrawable = null;
		} else {
			File imgFile = new File(sdCard + "/" + cate + "/" + fileName + ".jpeg");
			if (imgFile.exists()) {
				try {
					fis = new FileInputStream(imgFile);
					bitmapDrawable = new BitmapDrawable(fis);
					fis.close();
				} catch (IOException e) {
					LogUtil.log(TAG, e.toString());
				}
			}
		}
		return bitmapDrawable;
	}
}

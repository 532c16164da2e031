/*
 * Caches bitmaps as PNG files in an imageCache folder under the app's external pictures directory,
 * named by the last path segment of a URL or name. Saving, loading and the existence check each
 * build the same path, so they must change together.
 */
package com.selvovia.su;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ComTools {

	public static void saveBitmap2(Bitmap mBitmap,String imageURL,Context cxt){
		// The text after the last slash names the file, so a/b/c.png becomes c.png. A name with no
		// slash is used whole, because lastIndexOf returns -1 and adding 1 gives index 0.
		String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
		String sdpath = cxt.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/";
		String mSavePath = sdpath + "imageCache";
		// 判断文件夹是否存在,如果不存在则创建文件夹
		File file = new File(mSavePath);
		if (!file.exists()) {
			file.mkdirs();
			Log.e("Su","saveBitmap2: "+mSavePath);
		}
		File imgFile = new File(mSavePath, bitmapName);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgFile);
			// PNG is lossless, so the quality value 100 does not change the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap getBitmap2(String fileName, Context cxt) {
		Bitmap bitmap = null;
		String bitmapName = fileName.substring(fileName.lastIndexOf("/") + 1);
		String sdpath = cxt.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/";
		String mSavePath =  sdpath +  "imageCache";
		File imgFile = new File(mSavePath, bitmapName);
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inJustDecodeBounds = false;
		int sampleSize = 1;
		bfOptions.inSampleSize = sampleSize;
		try (FileInputStream in = new FileInputStream(imgFile)) {
			bitmap = BitmapFactory.decodeStream(in, null, bfOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Still null when the file is missing or cannot be decoded, because those errors are only
		// logged.
		return bitmap;
	}

	public static boolean isFileExist(String fileName, Context cxt) {
		String bitmapName = fileName.substring(fileName.lastIndexOf("/") + 1);
		String sdpath = cxt.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/";
		String mSavePath =  sdpath + "imageCache";
		File imgfile = new File(mSavePath, bitmapName);
		return imgfile.exists();
	}
}

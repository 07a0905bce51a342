/*
 * Downloads one image URL on a background thread, decodes it into a Bitmap and hands the result,
 * possibly null, to an InterfacePhoto callback on the main thread. The body is read fully into
 * memory so the same bytes can be both decoded and, when external storage is mounted, written to a
 * numbered jpg file in its root. setInterfacePhoto must be called before execute, since
 * onPostExecute calls the callback unconditionally.
 */
package com.dalrivel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalrivel.xhdlsm.inter.InterfacePhoto;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private File photoFile, sdcard;
	private String TAG = "PhotoAsyncTask";

	/**
	 * Per-instance file counter starting at 0, so the first file each task writes is myphoto0.jpg,
	 * replacing any earlier file of that name.
	 */
	private int x;
	private InterfacePhoto interfacePhoto;

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first parameter is used as the URL.
		return getBitmapFromURL(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		interfacePhoto.setPhoto(result);
	}

	public void setInterfacePhoto(InterfacePhoto interfacePhoto) {
		this.interfacePhoto = interfacePhoto;
	}

	public Bitmap getBitmapFromURL(String urlString) {

		BufferedInputStream in = null;
		try {
			Bitmap bitmap;
			try {
				URL url = new URL(urlString);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				in = new BufferedInputStream(con.getInputStream());
				// 先读出全部数据，解码和保存图片各用一次
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[2048];
				int ch = 0;
				while ((ch = in.read(buf)) != -1) {
					data.write(buf, 0, ch);
				}
				// decodeByteArray returns null for bytes that are not a decodable image; those
				// bytes are still saved below.
				bitmap = BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size());
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
					sdcard = Environment.getExternalStorageDirectory();// 获取跟目录
					photoFile = new File(sdcard, "myphoto" + x + ".jpg");
					if (!photoFile.exists())
						photoFile.createNewFile();
					Log.d(TAG, "getBitmapFromURL urlString:" + urlString);
					Log.d(TAG,
							"getBitmapFromURL path:"
									+ photoFile.getAbsolutePath());
					x++;

					FileOutputStream fos = new FileOutputStream(photoFile);
					data.writeTo(fos);
					fos.close();

				}

				// An exception returns null before this line; the finally block still closes the
				// input stream either way.
				con.disconnect();
				Log.i(TAG, "return bitmap:" + (bitmap == null ? 0 : bitmap.getByteCount()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e(TAG, "MalformedURLException:" + e.toString());
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "IOException:" + e.toString());
				return null;
			}
			return bitmap;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "Exception:" + e.toString());
				}
			}
		}
	}

}

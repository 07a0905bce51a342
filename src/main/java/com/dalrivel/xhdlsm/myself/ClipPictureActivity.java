/*
 * Decodes the image at the "image_path_original" path and crops the centered square, which is kept
 * in clipBitmap from onCreate until a button is clicked. Confirm writes that square as a JPEG to
 * "image_path_after_crop" and returns RESULT_OK. Cancel, a failed save or an unreadable source
 * returns RESULT_CANCELED.
 */
package com.dalrivel.xhdlsm.myself;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrivel.util.PublicFunction;
import com.dalrivel.xhdlsm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @类描述: 头像裁剪: 取原图中间的正方形, 写到image_path_after_crop
 */
public class ClipPictureActivity extends Activity {
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_picture);
		final String afterCrop = getIntent().getStringExtra("image_path_after_crop");
		Bitmap original = BitmapFactory.decodeFile(getIntent().getStringExtra("image_path_original"));
		if (original == null) {
			PublicFunction.getToast(this, "图片读取失败");
			// Ends before any button is wired, so no click can reach a null clipBitmap.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The side is the shorter edge, and the origin is offset by half the spare length. For
		// example, a 400x300 image gives side 300 and origin (50, 0).
		int side = Math.min(original.getWidth(), original.getHeight());
		clipBitmap = Bitmap.createBitmap(original, (original.getWidth() - side) / 2,
				(original.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clipBitmap);

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(afterCrop);
				// Creates missing parent folders so that the output stream can open.
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					// Quality 90 of 100. The try-with-resources block closes the stream on both
					// paths, and an IOException reports RESULT_CANCELED instead of success.
					clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					setResult(RESULT_OK);
				} catch (IOException e) {
					PublicFunction.getToast(ClipPictureActivity.this, "图片保存失败");
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}
}

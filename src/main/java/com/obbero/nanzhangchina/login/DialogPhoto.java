/*
 * Lets the user take a photo or pick one from the gallery, then stores it as the avatar. onClick
 * launches the camera or the picker with a request code. onActivityResult turns the returned data
 * into a Bitmap. savePhoto shrinks it, writes it as PNG to img.png under FilesUtils.getPath(), and
 * stores the same bytes Base64-encoded in shared preferences along with the chosen flag. The
 * activity finishes after a successful save or when any other button is tapped.
 */
package com.obbero.nanzhangchina.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.obbero.nanzhangchina.R;
import com.obbero.utils.FilesUtils;
import com.obbero.utils.SharedPreferenceUtil;
import com.obbero.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择头像：拍照或从相册选择。图片存到 FilesUtils.getPath()/img.png 和 SharedPreference，
 * 由个人资料界面显示和上传。
 */
public class DialogPhoto extends Activity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/** 头像最大边长 */
	private static final int MAX_SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_photo);
		findViewById(R.id.tv_take_photo).setOnClickListener(this);
		findViewById(R.id.tv_pick_photo).setOnClickListener(this);
		findViewById(R.id.tv_cancel_photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.tv_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the activity open, so the user can try again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == TAKE_PHOTO) {
				// The camera intent carries no output URI, so the result is the small bitmap in
				// the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == PICK_PHOTO && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			if (bitmap == null) {
				ToastUtil.makeShortText(this, "获取图片失败");
				return;
			}
			savePhoto(bitmap);
			finish();
		} catch (Exception e) {
			ToastUtil.makeShortText(this, "获取图片失败");
		}
	}

	/** 缩小后存成 PNG 文件和 Base64 字符串，并记下已选头像 */
	private void savePhoto(Bitmap bitmap) throws Exception {
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > MAX_SIZE) {
			// Scales the image so its longer side becomes MAX_SIZE while keeping its proportions.
			// For example, 1200x900 has max 1200 and becomes 300x225.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIZE / max,
					bitmap.getHeight() * MAX_SIZE / max, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] bytes = out.toByteArray();
		FileOutputStream fos = new FileOutputStream(FilesUtils.getPath() + "/img.png");
		fos.write(bytes);
		fos.close();
		SharedPreferenceUtil.saveBitmapToSharedPreferences(this, Base64.encodeToString(bytes, Base64.DEFAULT));
		SharedPreferenceUtil.saveisPhoto(this, true);
	}
}

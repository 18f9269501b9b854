/*
 * Runs the avatar flow through activity results. getDialog shows a full-width chooser whose
 * buttons start the album picker or the camera. cropPhoto takes either a Bitmap or a File, and
 * both forms end in one square crop request. The camera writes to a timestamped file under
 * Settings.TEMP_PATH. Its name is kept in mImgUrl, where getImgUrl can read it once the result
 * arrives.
 */
package com.telrilio.vocabulary.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import com.telrilio.vocabulary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar picker: a chooser dialog for camera or album, then the crop step. Results come back to
 * the activity's onActivityResult with Settings.CAMERA, Settings.ALBUM and Settings.CROP.
 */
public class UpdatePhoto {
	private static final String IMAGE_SUFFIX = "Image.jpg";
	private Context mContext;
	private Activity mActivity;
	/**
	 * Holds only a file name relative to Settings.TEMP_PATH, not a full path. It stays null until
	 * openCamera or setImgUrl sets it.
	 */
	private String mImgUrl;

	public UpdatePhoto(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void getDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		// setContentView is called after show() so the custom layout replaces the content
		// AlertDialog installs when it is shown. The window is then widened to full width.
		dialog.show();
		dialog.setContentView(R.layout.modify_avatar_dialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.findViewById(R.id.choose_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openAlbum();
			}
		});
		dialog.findViewById(R.id.photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openCamera();
			}
		});
		dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void openCamera() {
		// Example: a call at 1500000000000 ms gives the name 1500000000000Image.jpg, so each
		// capture gets a new file.
		mImgUrl = System.currentTimeMillis() + IMAGE_SUFFIX;
		File dir = new File(Settings.TEMP_PATH);
		dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.TEMP_PATH, mImgUrl)));
		mActivity.startActivityForResult(intent, Settings.CAMERA);
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, Settings.ALBUM);
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public void setImgUrl(String fileName) {
		mImgUrl = fileName;
	}

	public void cropPhoto(Bitmap source, int outW, int outH) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		// The bitmap travels inside the intent as the data extra, with no URI.
		intent.putExtra("data", source);
		startCrop(intent, outW, outH);
	}

	public void cropPhoto(File source, int outW, int outH) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(source), "image/*");
		startCrop(intent, outW, outH);
	}

	private void startCrop(Intent intent, int outW, int outH) {
		// Asks for a 1:1 crop scaled to outW by outH. return-data requests the cropped bitmap in
		// the returned intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outW);
		intent.putExtra("outputY", outH);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, Settings.CROP);
	}

	public void saveBitmapToFile(Bitmap bitmap, File file) {
		// A null bitmap writes nothing and leaves any existing file as it is. IO errors are only
		// printed, and the stream is closed in finally.
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * A test screen that picks a gallery image, sends it to an edit action through an intent, and
 * shows both the original and the edited result. The album button starts a pick. onActivityResult
 * routes by request code, and the pick branch resolves the content URI to a file path, shows a
 * preview scaled against the display width, and stores the path in inputPath. Each deco button
 * reads inputPath, builds a timestamped output file under external storage into outputPath, and
 * launches an edit action that carries that file as EXTRA_OUTPUT. The deco result branch then
 * decodes outputPath and shows it with its path, so a pick must succeed before any deco button
 * does anything.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LinkageDecoActivity extends Activity {

	/**
	 * The request codes let onActivityResult tell an album pick (1001) apart from an edit
	 * returning (1002).
	 */
	private static final int REQ_CODE_PICK_PICTURE = 1001;

	/**
	 * All three deco buttons use this code, so their results take the same path through
	 * onDecoResult.
	 */
	private static final int REQ_CODE_DECO_WITH_LINECAMERA = 1002;

	/**
	 * Set only after a successful album pick; the deco buttons build a File from it and do nothing
	 * while it is still null.
	 */
	private String inputPath;
	/**
	 * The target file of the most recently launched edit. onDecoResult reads it back, so a later
	 * launch before the result arrives would point it at a different file.
	 */
	private String outputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_test_linkage_layout);

	}

	public void onClickAlbumBtn(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
		startActivityForResult(intent, REQ_CODE_PICK_PICTURE);

	}

	/**
	 * Starts the EDIT action with the picked file as the data URI and a fresh output file as
	 * EXTRA_OUTPUT. Nothing happens until a pick has set inputPath.
	 */
	public void onClickDecoWithTypeA(View v) {
		if (inputPath == null) {
			return;
		}
		Uri imageUri = Uri.fromFile(new File(inputPath));

		Intent intent = new Intent("com.welsatra.camera.open.EDIT");
		intent.setDataAndType(imageUri, "image/*");

		Date date = new Date();
		// The name is built from the time to the second, as in yyyy-MM-dd-HH-mm-ss, so two
		// launches within the same second produce the same file name. A fixed locale keeps the
		// digits independent of the device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
		outputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		outputPath += "/aillis_test_" + dateFormat.format(date) + ".jpg";

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));

		startActivityForResult(intent, REQ_CODE_DECO_WITH_LINECAMERA);

	}

	/**
	 * Same flow as type A; only the action string, DIRECT_EDIT, differs.
	 */
	public void onClickDecoWithTypeC(View v) {
		if (inputPath == null) {
			return;
		}
		Uri imageUri = Uri.fromFile(new File(inputPath));

		Intent intent = new Intent("com.welsatra.camera.open.DIRECT_EDIT");
		intent.setDataAndType(imageUri, "image/*");

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
		outputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		outputPath += "/aillis_test_" + dateFormat.format(date) + ".jpg";

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));

		startActivityForResult(intent, REQ_CODE_DECO_WITH_LINECAMERA);
	}

	/**
	 * Same flow with the DIRECT_EDIT_FREE_RATIO action. Here outputPath is set before the intent
	 * is built, which does not change what is sent.
	 */
	public void onClickDecoWithTypeCFreeRatio(View v) {
		if (inputPath == null) {
			return;
		}
		Uri imageUri = Uri.fromFile(new File(inputPath));

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
		outputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		outputPath += "/aillis_test_" + dateFormat.format(date) + ".jpg";

		Intent intent = new Intent("com.welsatra.camera.open.DIRECT_EDIT_FREE_RATIO");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
		startActivityForResult(intent, REQ_CODE_DECO_WITH_LINECAMERA);
	}


	/**
	 * Unknown request codes skip both branches and reach only the superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_PICK_PICTURE) {
			onAlbumResult(resultCode, data);
		} else if (requestCode == REQ_CODE_DECO_WITH_LINECAMERA) {
			onDecoResult(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only RESULT_OK is acted on, and a cancelled edit leaves the previous image in place. The
	 * image is read from outputPath rather than from data, because the editor was given that file
	 * as its output.
	 */
	private void onDecoResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// inPurgeable and inInputShareable are legacy decode hints that newer platform versions
		// ignore.
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bm = BitmapFactoryEx.decodeFile(outputPath, options);
		((ImageView) findViewById(R.id.decorated_image)).setImageBitmap(bm);
		((TextView) findViewById(R.id.text)).setText("deco output file path:  " + outputPath);
	}

	/**
	 * Turns the picked content URI into a file path by querying its MediaStore DATA column.
	 * Missing data, a null or empty cursor, any exception, or a null path each show the same
	 * warning toast and leave inputPath unchanged.
	 */
	private void onAlbumResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		if (data == null || data.getData() == null) {
			CustomToastHelper.showWarn(this, R.string.album_select_error);
			return;
		}

		Uri uri = data.getData();
		String path;

		Cursor cursor = null;
		final String[] columns = new String[] {
				MediaStore.Images.Media.DATA
		};

		try {
			cursor = getContentResolver().query(uri, columns, null, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				CustomToastHelper.showWarn(this, R.string.album_select_error);
				return;
			}
			int columnIndex = cursor.getColumnIndexOrThrow(columns[0]);
			// Only the first row is read. The count check above guarantees that moveToNext lands
			// on a real row.
			cursor.moveToNext();
			path = cursor.getString(columnIndex);
		} catch (Exception e) {
			CustomToastHelper.showWarn(this, R.string.album_select_error);
			return;
		} finally {
			// This runs on every path, including the early return inside try, so the cursor is
			// always closed.
			if (cursor != null) {
				cursor.close();
			}
		}

		if (path == null) {
			CustomToastHelper.showWarn(this, R.string.album_select_error);
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bm = BitmapEx.scaleGracefully(path, getWindowManager().getDefaultDisplay().getWidth(), false);
		((ImageView) findViewById(R.id.original_image)).setImageBitmap(bm);

		// The path is assigned last, so inputPath changes only after the path resolved and the
		// preview was set.
		inputPath = path;
	}

	/**
	 * Reads only the image header (inJustDecodeBounds) to return {width, height} without decoding
	 * any pixels. It returns {0, 0} for null, for a non-file, or when reading fails. Because only
	 * one dimension has to be positive, a header reporting width 640 and height -1 is still copied
	 * as {640, -1}.
	 */
	public int[] getImageSize(File file) {
		int[] imageSize = new int[] { 0, 0 };

		if ((file == null) || (!file.isFile()))
			return imageSize;

		FileInputStream imageStream = null;
		try {
			try {
				imageStream = new FileInputStream(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactoryEx.decodeStream(imageStream, null, options);

				int width = options.outWidth;
				int height = options.outHeight;
				if ((width > 0) || (height > 0)) {
					imageSize[0] = width;
					imageSize[1] = height;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			// Close errors are swallowed, so the size already read is still returned.
			if (imageStream != null)
				try {
					imageStream.close();
				} catch (IOException localIOException) {
				}
		}
		return imageSize;
	}

}

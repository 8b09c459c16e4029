/*
 * Builds a deduplicated path list once in onCreate from the media database and two public folders
 * and shows it through ImageAdapter. The activity ends through finishWithResult on either a grid
 * tap or a returned camera photo. Grid position and list index differ by one when the camera cell
 * is shown, and cameraFile links openCamera to onActivityResult, surviving recreation through the
 * saved-state bundle.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A plain image picker: the device's images (MediaStore, Pictures and DCIM) in a grid, with a
 * camera cell first when show_camera is set, and the default_list images dimmed. Every caller
 * asks for one image (max_select_count 1, select_count_mode 0), so a tap (or a photo) returns it:
 * RESULT_OK with the path in the string list "select_result".
 */
public class MultiImageSelectorActivity extends BaseActivity {
	private static final String TAG = MultiImageSelectorActivity.class.getSimpleName();
	private static final int REQUEST_CAMERA = 100;
	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> defaultList = new ArrayList<String>();
	private boolean showCamera;
	/**
	 * Target file of the current camera request; saved in the state bundle under camera_file.
	 */
	private File cameraFile;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		showCamera = getIntent().getBooleanExtra("show_camera", false);
		// Restores the photo target when the activity was recreated while the camera app was in
		// front.
		if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
			cameraFile = new File(savedInstanceState.getString("camera_file"));
		}
		if (getIntent().getStringArrayListExtra("default_list") != null) {
			defaultList.addAll(getIntent().getStringArrayListExtra("default_list"));
		}
		loadImages();
		getLayoutInflater().inflate(R.layout.extra_multi_image_selector, fragment_container);
		GridView grid = (GridView) findViewById(R.id.extra_image_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell only when showCamera is set; every other position
				// maps to an image through adapter.getItem.
				if (showCamera && position == 0) {
					openCamera();
					return;
				}
				finishWithResult(adapter.getItem(position));
			}
		});
	}

	private void loadImages() {
		// A LinkedHashSet drops paths found by more than one source while keeping first-seen
		// order: media database rows newest first, then Pictures, then DCIM.
		Set<String> paths = new LinkedHashSet<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows whose path is null or no longer names an existing file are skipped.
				if (cursor.getString(0) != null && new File(cursor.getString(0)).isFile()) {
					paths.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		addImageFiles(paths, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		addImageFiles(paths, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		images.addAll(paths);
	}

	private void addImageFiles(Set<String> paths, File dir) {
		// listFiles gives null for a missing or unreadable folder, which simply adds nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// The name is lower-cased so that .JPG and .Png match too; subfolders are walked
			// recursively.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				addImageFiles(paths, f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(f.getAbsolutePath());
			}
		}
	}

	private void openCamera() {
		// Each request gets a new time-stamped file in the app's cache dir, and the camera writes
		// into it through the content URI below.
		cameraFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority passed to FileProvider has to match a provider declared in the manifest,
		// or getUriForFile throws.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.norbelia.android.fileProvider", cameraFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// When no app can handle the capture intent, a toast is shown and nothing starts.
		if (intent.resolveActivity(getPackageManager()) == null) {
			toast("无法打开相机");
			return;
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty or absent file counts as no photo, so the picker stays open.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
			finishWithResult(cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	private void finishWithResult(String path) {
		ArrayList<String> result = new ArrayList<String>();
		result.add(path);
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", result);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Cell height is a third of the screen width, for example 360 px on a 1080-px-wide
		 * display.
		 */
		private final int size = getResources().getDisplayMetrics().widthPixels / 3;

		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public String getItem(int position) {
			// Shifts by one past the camera cell; position 0 must not reach here while the camera
			// cell is shown.
			return images.get(showCamera ? position - 1 : position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (showCamera && position == 0) {
				// The camera cell is built fresh each time; only ImageViews are reused as
				// convertView below.
				TextView camera = new TextView(MultiImageSelectorActivity.this);
				camera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				camera.setGravity(Gravity.CENTER);
				camera.setText("拍照");
				return camera;
			}
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MultiImageSelectorActivity.this);
			image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(decode(getItem(position)));
			// Images in default_list are only dimmed; tapping them still returns them.
			image.setAlpha(defaultList.contains(getItem(position)) ? 0.5f : 1f);
			return image;
		}

		/**
		 * Decodes the file scaled down to about one cell.
		 */
		private Bitmap decode(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Sample size is the shorter side divided by the cell size: a 4000x3000 photo with
			// 360-px cells gives 3000 / 360 = 8, so about 500x375 is decoded. If the bounds pass
			// fails, width and height are -1 and the size falls back to 1. The inner max guards
			// against dividing by zero.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("选择图片");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

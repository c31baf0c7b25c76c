package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.crop.CropImageUtils;
import com.bramerel.collage.musically.grid.gallery.GalleryImage;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;

import face.emoji.photo.effect.R;

/**
 * Opens the photo file of its intent, shows its thumbnail, and opens one editor at a time over it
 * on the working bitmap.
 */
public class EditorActivity extends FragmentActivity implements CropFragment.CropListener {

	/**
	 * The mutable working bitmap, or null when no photo could be decoded.
	 */
	Bitmap photo;
	ImageView photoView;
	Fragment editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		photoView = (ImageView) findViewById(R.id.photo_view);

		Uri data = getIntent().getData();
		String path = data == null ? null : data.getPath();
		Bitmap decoded = path == null ? null : CropImageUtils.decodeBitmap(path, CropImageUtils.getDirectory(this), new int[1], new int[1]);
		if (decoded == null) {
			Toast.makeText(this, R.string.exception_load_bitmap, Toast.LENGTH_SHORT).show();
			return;
		}
		photo = decoded.copy(Bitmap.Config.ARGB_8888, true);

		BitmapLoadTask task = new BitmapLoadTask(this, photoView, new GalleryImage(path), false, GalleryImage.THUMBNAIL_SIZE);
		photoView.setImageDrawable(new BitmapLoadTask.AsyncDrawable(getResources(), null, task));
		task.execute(1L);
	}

	public void openCrop(View view) {
		CropFragment crop = new CropFragment();
		crop.setBitmap(photo);
		crop.setListener(this);
		openEditor(crop);
	}

	void openEditor(Fragment fragment) {
		if (photo == null) {
			Toast.makeText(this, R.string.exception_load_bitmap, Toast.LENGTH_SHORT).show();
			return;
		}
		closeEditor();
		editor = fragment;
		getSupportFragmentManager().beginTransaction().add(R.id.editor_container, fragment).commit();
	}

	void closeEditor() {
		if (editor != null)
			getSupportFragmentManager().beginTransaction().remove(editor).commit();
		editor = null;
	}

	@Override
	public void onCrop(int left, int top, int right, int bottom) {
		// Rounding back to source pixels can pass the bitmap's edge by a pixel.
		right = Math.min(right, photo.getWidth());
		bottom = Math.min(bottom, photo.getHeight());
		photo = Bitmap.createBitmap(photo, left, top, right - left, bottom - top).copy(Bitmap.Config.ARGB_8888, true);
		photoView.setImageBitmap(photo);
		closeEditor();
	}

	@Override
	public void onCancel() {
		closeEditor();
	}
}

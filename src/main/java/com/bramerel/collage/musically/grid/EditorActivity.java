package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.crop.CropImageUtils;
import com.bramerel.collage.musically.grid.gallery.GalleryImage;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.bramerel.collage.musically.grid.tilt.TiltArtFragment;
import com.bramerel.collage.musically.grid.tilt.TiltEffect;
import com.bramerel.collage.musically.grid.tilt.TiltView;

import face.emoji.photo.effect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the photo file of its intent, shows its thumbnail, and opens one editor at a time over it
 * on the working bitmap.
 */
public class EditorActivity extends FragmentActivity implements CropFragment.CropListener, TiltArtFragment.TiltCallback, StickerGalleryFragment.OnStickersChosenListener {

	/**
	 * The mutable working bitmap, or null when no photo could be decoded.
	 */
	Bitmap photo;
	ImageView photoView;
	LinearLayout stickerRow;
	Fragment editor;
	/**
	 * The tilt effect from the last OK, or null before one.
	 */
	TiltEffect tiltEffect;
	/**
	 * The blurred copy of the photo that the tilt picker was last given.
	 */
	Bitmap blurred;
	/**
	 * Made at the first Filter press; nextPreset is the index the next press applies.
	 */
	LightFilterHelper filters;
	int nextPreset = 0;
	/**
	 * The stickers chosen in the gallery so far.
	 */
	List<StickerItem> stickers = new ArrayList<StickerItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An editor restored by a restart has lost its photo and listener, so it is closed.
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.editor_container);
		if (restored != null) {
			getSupportFragmentManager().beginTransaction().remove(restored).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		setContentView(R.layout.activity_editor);
		photoView = (ImageView) findViewById(R.id.photo_view);
		stickerRow = (LinearLayout) findViewById(R.id.sticker_row);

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

	/**
	 * The editor buttons' handler: opens the editor of the pressed button over the photo.
	 */
	public void openEditor(View button) {
		if (photo == null) {
			Toast.makeText(this, R.string.exception_load_bitmap, Toast.LENGTH_SHORT).show();
			return;
		}
		if (button.getId() == R.id.button_filter) {
			applyNextFilter();
			return;
		}
		Fragment fragment;
		if (button.getId() == R.id.button_tilt) {
			TiltArtFragment tilt = new TiltArtFragment();
			// The blurred copy: the photo scaled down to an eighth and back up.
			Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 8), Math.max(1, photo.getHeight() / 8), true);
			blurred = Bitmap.createScaledBitmap(small, photo.getWidth(), photo.getHeight(), true);
			tilt.setBitmaps(photo, blurred);
			// The picker changes the effect it is given, so it gets a copy: Cancel keeps the kept one.
			TiltEffect effect = null;
			if (tiltEffect != null) {
				effect = new TiltEffect();
				effect.mode = tiltEffect.mode;
			}
			tilt.setEffect(effect);
			tilt.setCallback(this);
			fragment = tilt;
		} else if (button.getId() == R.id.button_stickers) {
			StickerGalleryFragment gallery = new StickerGalleryFragment();
			gallery.setListener(this);
			fragment = gallery;
		} else {
			CropFragment crop = new CropFragment();
			crop.setBitmap(photo);
			crop.setListener(this);
			fragment = crop;
		}
		closeEditor();
		editor = fragment;
		getSupportFragmentManager().beginTransaction().add(R.id.editor_container, fragment).commit();
		if (fragment instanceof StickerGalleryFragment) {
			// The header shows the count only once the gallery's view exists.
			getSupportFragmentManager().executePendingTransactions();
			((StickerGalleryFragment) fragment).setBaseSelectedCount(stickers.size());
		}
	}

	void applyNextFilter() {
		if (filters == null)
			filters = new LightFilterHelper(this);
		try {
			filters.applyPreset(photo, nextPreset);
		} catch (IndexOutOfBoundsException e) {
			// Past the last preset: start again at the first.
			nextPreset = 0;
			filters.applyPreset(photo, nextPreset);
		}
		nextPreset++;
		photoView.setImageBitmap(photo);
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
	public void onApply(TiltEffect effect) {
		tiltEffect = effect;
		// Drawn at the photo's own size, the view shows the effect over the whole photo at scale 1.
		Bitmap tilted = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		new TiltView(this, photo, blurred, photo.getWidth(), photo.getHeight(), effect).draw(new Canvas(tilted));
		photo = tilted;
		photoView.setImageBitmap(photo);
		closeEditor();
	}

	@Override
	public void onStickersChosen(StickerItem[] items) {
		stickers.addAll(Arrays.asList(items));
		for (StickerItem item : items) {
			ImageView sticker = new ImageView(this);
			sticker.setAdjustViewBounds(true);
			sticker.setImageResource(item.resourceId);
			stickerRow.addView(sticker, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		closeEditor();
	}

	@Override
	public void onSelectionReset() {
		stickers.clear();
		stickerRow.removeAllViews();
		((StickerGalleryFragment) editor).setBaseSelectedCount(0);
	}

	@Override
	public void onCancel() {
		closeEditor();
	}
}

package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;

import com.bramerel.collage.musically.grid.crop.CropImageUtils;

/**
 * One image file and its thumbnail, which is cached once built.
 */
public class GalleryImage {

	/**
	 * The longer side of a built thumbnail, in pixels.
	 */
	public static final int THUMBNAIL_SIZE = 256;

	private final String path;
	private Bitmap thumbnail;

	public GalleryImage(String path) {
		this.path = path;
	}

	/**
	 * Null until createThumbnail has built one.
	 */
	public Bitmap getCachedThumbnail() {
		return thumbnail;
	}

	/**
	 * Decodes the file upright and scales it to THUMBNAIL_SIZE. Returns null, and caches nothing,
	 * when the file can't be decoded.
	 */
	public Bitmap createThumbnail() {
		Bitmap bitmap = CropImageUtils.decodeBitmap(path, null, new int[1], new int[1]);
		if (bitmap != null)
			thumbnail = scale(bitmap, THUMBNAIL_SIZE);
		return thumbnail;
	}

	/**
	 * The cached thumbnail with its longer side at size.
	 */
	public Bitmap getThumbnail(int size) {
		return scale(thumbnail, size);
	}

	private static Bitmap scale(Bitmap bitmap, int size) {
		float factor = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)), Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}
}

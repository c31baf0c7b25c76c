package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bramerel.collage.musically.grid.storage.StoragePath;

import java.io.File;
import java.io.IOException;

/**
 * Decodes photos for the crop editor: sampled down to fit MAX_SIZE and turned upright.
 */
public class CropImageUtils {

	/**
	 * The longer side of a decoded bitmap is at most this many pixels.
	 */
	static final int MAX_SIZE = 1024;

	public static String getDirectory(Context context) {
		return StoragePath.getStoragePath(context);
	}

	/**
	 * A path that is not absolute is taken inside directory. ratio[0] gets the sample size and
	 * rot[0] the degrees the bitmap was turned by its EXIF orientation. Returns null when the file
	 * can't be decoded.
	 */
	public static Bitmap decodeBitmap(String path, String directory, int[] ratio, int[] rot) {
		File file = new File(path);
		if (!file.isAbsolute())
			file = new File(directory, path);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		// Halve until the longer side fits. For example, 3000x1000 gives 4 and 750x250.
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null)
			return null;

		int degrees = 0;
		try {
			int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				degrees = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				degrees = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				degrees = 270;
		} catch (IOException e) {
			// No readable EXIF data: the bitmap stays as decoded.
		}
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		ratio[0] = sample;
		rot[0] = degrees;
		return bitmap;
	}
}

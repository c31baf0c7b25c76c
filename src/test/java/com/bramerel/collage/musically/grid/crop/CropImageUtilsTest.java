/*
 * Checks how CropImageUtils.decodeBitmap shrinks large JPEGs and rotates them upright, using
 * photos written on the fly with ImageIO. decodeBitmap reports its results through one-element
 * arrays: the sample ratio goes into the first and the rotation in degrees into the second. The
 * arrays are reused across calls, so each assertion reads what the latest call wrote.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropImageUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes a JPEG photo of the given size, with its left half blue and its right half orange. */
	public static File writePhoto(File dir, int width, int height) throws IOException {
		// RGB without alpha, since JPEG stores no alpha; the two flat halves make the picture easy
		// to recognise after decoding.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, x < width / 2 ? 0x2040C0 : 0xF0A020);
		// The name is fixed, so a second call in the same directory overwrites the first photo.
		File file = new File(dir, "photo.jpg");
		ImageIO.write(image, "jpg", file);
		return file;
	}

	@Test
	public void decodeSamplesByPowersOfTwoUntilTheLongerSideFits() throws IOException {
		// The longer side is 3000; halving twice gives 750 by 250, so ratio 4 shows that 1500 was
		// still too large.
		writePhoto(folder.getRoot(), 3000, 1000);
		int[] ratio = new int[1];
		int[] rot = new int[1];
		// A relative path is taken inside the directory.
		Bitmap bitmap = CropImageUtils.decodeBitmap("photo.jpg", folder.getRoot().getPath(), ratio, rot);
		assertEquals(4, ratio[0]);
		assertEquals(750, bitmap.getWidth());
		assertEquals(250, bitmap.getHeight());
		assertEquals(0, rot[0]);

		// This overwrites the first photo; 1024 is kept at ratio 1, so the largest side that fits
		// is between 1024 and 1499.
		writePhoto(folder.getRoot(), 1024, 600);
		// An absolute path with a null directory is read as it stands.
		CropImageUtils.decodeBitmap(folder.getRoot() + "/photo.jpg", null, ratio, rot);
		assertEquals(1, ratio[0]);
	}

	@Test
	public void decodeTurnsThePhotoUprightByItsExifOrientation() throws IOException {
		File file = writePhoto(folder.getRoot(), 400, 200);
		ExifInterface exif = new ExifInterface(file.getPath());
		// Only the EXIF tag changes; the stored pixels stay 400 by 200.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		int[] ratio = new int[1];
		int[] rot = new int[1];
		// The rotation is applied to the decoded bitmap, so width and height swap to 200 by 400.
		Bitmap bitmap = CropImageUtils.decodeBitmap(file.getPath(), null, ratio, rot);
		assertEquals(90, rot[0]);
		assertEquals(200, bitmap.getWidth());
		assertEquals(400, bitmap.getHeight());
	}
}

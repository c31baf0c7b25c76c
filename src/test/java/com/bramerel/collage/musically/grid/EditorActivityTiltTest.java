/*
 * Tests the tilt picker with native drawing, so that pixels of the tilted photo can be compared.
 * OK with LINEAR mode draws the blurred copy where the mask is opaque and keeps the source where
 * it is clear. The mode is kept in the activity. After that, Cancel leaves both the kept mode and
 * the photo as they were, because the picker was given a copy of the effect.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.bramerel.collage.musically.grid.tilt.TiltEffect;

import face.emoji.photo.effect.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Real drawing, so the tilted photo's pixels can be read; Filter is never pressed here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTiltTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static int[] row(Bitmap bitmap, int y) {
		int[] pixels = new int[bitmap.getWidth()];
		bitmap.getPixels(pixels, 0, pixels.length, 0, y, pixels.length, 1);
		return pixels;
	}

	@Test
	public void tiltOkAppliesAndKeepsTheModeCancelKeepsBoth() throws Exception {
		// Black and white columns a pixel wide: their blurred copy is grey.
		BufferedImage stripes = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		// White is set on every even column, and the odd columns stay black.
		for (int x = 0; x < 64; x += 2)
			for (int y = 0; y < 64; y++)
				stripes.setRGB(x, y, 0xFFFFFF);
		File file = new File(folder.getRoot(), "stripes.png");
		ImageIO.write(stripes, "png", file);
		EditorActivity activity = EditorActivityTest.open(file);
		Bitmap before = activity.photo;

		activity.findViewById(R.id.button_tilt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tilt_button_linear).performClick();
		activity.findViewById(R.id.tilt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TiltEffect.TiltMode.LINEAR, activity.tiltEffect.mode);
		assertEquals(activity.photo, EditorActivityTest.shown(activity));
		// Row 0 is above 15% of the 64-pixel height (9.6), where the mask is opaque, so it shows
		// the grey blurred copy instead of the stripes.
		assertFalse(Arrays.equals(row(before, 0), row(activity.photo, 0)));
		// Row 32 is at 50% of the height, inside the clear band from 40% to 60%, so it keeps the
		// source pixels exactly.
		assertArrayEquals(row(before, 32), row(activity.photo, 32));

		Bitmap tilted = activity.photo;
		activity.findViewById(R.id.button_tilt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reopened picker starts from a copy of the kept LINEAR effect, and the test expects
		// the linear button's background to be a ColorDrawable.
		assertTrue(activity.findViewById(R.id.tilt_button_linear).getBackground() instanceof ColorDrawable);
		activity.findViewById(R.id.tilt_button_radial).performClick();
		activity.findViewById(R.id.tilt_cancel).performClick();
		// RADIAL was set only on the picker's copy, so the effect kept by the activity is still
		// LINEAR.
		assertEquals(TiltEffect.TiltMode.LINEAR, activity.tiltEffect.mode);
		assertEquals(tilted, activity.photo);
	}
}

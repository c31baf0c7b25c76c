/*
 * Draws a TiltView into a real bitmap and classifies three of its pixels to show where the blur
 * overlay is masked in for each tilt mode. The source bitmap is solid red and the overlay solid
 * blue, so any pixel that is neither pure red nor pure blue is a mix of the two.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Real drawing, so the preview's pixels can be read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltViewTest {

	static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The preview's corner, top middle and centre pixels. */
	static String preview(TiltView view) {
		// Zero specs are UNSPECIFIED, so the view chooses its own size before layout and drawing.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap screen = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		String shown = "";
		// In the 200 by 100 fitted image these are the top-left corner, a point near the top edge
		// in the middle, and the centre.
		for (int pixel : new int[] { screen.getPixel(0, 0), screen.getPixel(100, 1), screen.getPixel(100, 50) })
			shown += pixel == Color.RED ? "source " : pixel == Color.BLUE ? "overlay " : "mixed ";
		return shown.trim();
	}

	@Test
	public void theMaskFollowsTheMode() {
		// A 100x50 source fits 200x200 as 200x100.
		TiltView view = new TiltView(RuntimeEnvironment.getApplication(), solid(Color.RED), solid(Color.BLUE), 200, 200, null);
		assertEquals(200, (int) view.bounds.width());
		// With no tilt mode the source shows everywhere.
		assertEquals("source source source", preview(view));
		view.tiltController.setMode(TiltEffect.TiltMode.RADIAL);
		// Radial: the corner is fully blurred, the top middle sits in the feather, and the centre
		// stays sharp.
		assertEquals("overlay mixed source", preview(view));
		view.tiltController.setMode(TiltEffect.TiltMode.LINEAR);
		// Linear: the whole top band is blurred while the centre line stays sharp.
		assertEquals("overlay overlay source", preview(view));
	}
}

/*
 * Drives CropView's corner handles and ratio modes directly through its fields and moveHandle,
 * then reads the crop back through the get...Pos methods. The view is built straight at 1080 by
 * 1920 with no layout pass, either from a ready bitmap or from a photo path that it decodes
 * itself. Each expected number below comes from the sizes given in the class comment: image spans
 * 36..1044 by 36..792, and the crop must be at least 180 wide and high.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 400x300 bitmap in a 1080x1920 view: padding 72, offset 36, scale 2.52, so the image spans
 * 36..1044 by 36..792 and the minimum crop is 180.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	CropView view() {
		// A ready 400 by 300 bitmap, so no file is decoded.
		return new CropView(RuntimeEnvironment.getApplication(), null, 1080, 1920, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 1);
	}

	@Test
	public void eachRatioModeResetsToTheLargestCentredRectangleOfItsAspect() {
		CropView view = view();
		// Modes 1 to 10 are the fixed ratio modes; 0 is free.
		for (int mode = 1; mode <= 10; mode++) {
			view.setMode(mode);
			float width = view.bottomRight.x - view.topLeft.x;
			float height = view.bottomRight.y - view.topLeft.y;
			assertEquals("mode " + mode, view.aspectRatio, width / height, 0.01f);
			// The image area is 1008 by 756; a narrower aspect than 4:3 fills the height and
			// centres across, a wider one fills the width and centres down.
			if (view.aspectRatio < 1008 / 756f) {
				assertEquals(756, height, 1);
				assertEquals(36 + (1008 - width) / 2, view.topLeft.x, 1);
			} else {
				assertEquals(1008, width, 1);
				assertEquals(36 + (756 - height) / 2, view.topLeft.y, 1);
			}
		}
		// The loop leaves mode 10 in force, whose aspect is 16:9.
		assertEquals(16f / 9f, view.aspectRatio, 0.001f);

		// Free mode and an unknown mode leave the rectangle as it is.
		view.moveHandle(view.topLeft, 100, 100);
		float left = view.topLeft.x;
		// Mode 11 is ignored, so mode stays 0 and the moved corner keeps its place.
		view.setMode(0);
		view.setMode(11);
		assertEquals(0, view.mode);
		assertEquals(left, view.topLeft.x, 0);
	}

	@Test
	public void aHandleMoveStopsAtTheMinimumCropSize() {
		CropView view = view();
		view.setMode(0);
		// The bottom-right corner is at 1044 by 792, so 1000 by 700 would leave 44 by 92, under
		// the 180 minimum; the whole move is refused.
		view.moveHandle(view.topLeft, 1000, 700);
		assertEquals(36, view.topLeft.x, 0);
		assertEquals(36, view.topLeft.y, 0);

		// 1044 - 180 = 864 and 792 - 180 = 612, exactly the minimum, so the move is taken and the
		// neighbouring corners follow it.
		view.moveHandle(view.topLeft, 864, 612);
		assertEquals(864, view.topLeft.x, 0);
		assertEquals(612, view.topLeft.y, 0);
		assertEquals(864, view.bottomLeft.x, 0);
		assertEquals(612, view.topRight.y, 0);

		// 865 would leave 179, so the left edge stays at 864.
		view.moveHandle(view.leftMid, 865, 0);
		assertEquals(864, view.topLeft.x, 0);
	}

	@Test
	public void positionsMapBackToSourcePixelsThroughTheSampleRatio() throws IOException {
		// Decoded with sample 2 to 800x600, which spans the same rectangle at scale 1.26.
		File photo = CropImageUtilsTest.writePhoto(folder.getRoot(), 1600, 1200);
		// A 1600 by 1200 photo is decoded at sample 2 to 800 by 600; 1008 / 800 = 1.26.
		CropView view = new CropView(RuntimeEnvironment.getApplication(), photo.getPath(), 1080, 1920, null, 0);
		assertEquals(0, view.getLeftPos());
		assertEquals(0, view.getTopPos());
		assertEquals(1600, view.getRightPos());
		assertEquals(1200, view.getBottomPos());

		// 252 / 1.26 = 200 decoded pixels, times sample 2 = 400 source pixels; 126 / 1.26 * 2 =
		// 200.
		view.moveHandle(view.topLeft, 36 + 252, 36 + 126);
		assertEquals(400, view.getLeftPos());
		assertEquals(200, view.getTopPos());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy decoder makes a bitmap from any path
	public void aPhotoThatCannotBeDecodedDrawsAndTakesTouchesWithoutCrashing() {
		// The file does not exist, yet the view must still draw and accept a touch at the image
		// corner.
		CropView view = new CropView(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "missing.jpg").getPath(), 1080, 1920, null, 0);
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 36, 36, 0)));
	}
}

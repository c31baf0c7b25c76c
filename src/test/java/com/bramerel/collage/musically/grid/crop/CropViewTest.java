package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 400x300 bitmap in a 1080x1920 view: padding 72, offset 36, scale 2.52, so the image spans
 * 36..1044 by 36..792 and the minimum crop is 180.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

	CropView view(int ratio) {
		return new CropView(RuntimeEnvironment.getApplication(), null, 1080, 1920, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), ratio);
	}

	@Test
	public void eachRatioModeResetsToTheLargestCentredRectangleOfItsAspect() {
		CropView view = view(1);
		for (int mode = 1; mode <= 10; mode++) {
			view.setMode(mode);
			float width = view.bottomRight.x - view.topLeft.x;
			float height = view.bottomRight.y - view.topLeft.y;
			assertEquals("mode " + mode, view.aspectRatio, width / height, 0.01f);
			if (view.aspectRatio < 1008 / 756f) {
				assertEquals(756, height, 1);
				assertEquals(36 + (1008 - width) / 2, view.topLeft.x, 1);
			} else {
				assertEquals(1008, width, 1);
				assertEquals(36 + (756 - height) / 2, view.topLeft.y, 1);
			}
		}
		assertEquals(16f / 9f, view.aspectRatio, 0.001f);

		// Free mode and an unknown mode leave the rectangle as it is.
		view.moveHandle(view.topLeft, 100, 100);
		float left = view.topLeft.x;
		view.setMode(0);
		view.setMode(11);
		assertEquals(0, view.mode);
		assertEquals(left, view.topLeft.x, 0);
	}

	@Test
	public void aHandleMoveStopsAtTheMinimumCropSize() {
		CropView view = view(1);
		view.setMode(0);
		view.moveHandle(view.topLeft, 1000, 700);
		assertEquals(36, view.topLeft.x, 0);
		assertEquals(36, view.topLeft.y, 0);

		view.moveHandle(view.topLeft, 864, 612);
		assertEquals(864, view.topLeft.x, 0);
		assertEquals(612, view.topLeft.y, 0);
		assertEquals(864, view.bottomLeft.x, 0);
		assertEquals(612, view.topRight.y, 0);

		view.moveHandle(view.leftMid, 865, 0);
		assertEquals(864, view.topLeft.x, 0);
	}

	@Test
	public void positionsMapBackToSourcePixelsThroughTheSampleRatio() {
		CropView view = view(2);
		assertEquals(0, view.getLeftPos());
		assertEquals(0, view.getTopPos());
		assertEquals(800, view.getRightPos());
		assertEquals(600, view.getBottomPos());

		view.moveHandle(view.topLeft, 36 + 252, 36 + 126);
		assertEquals(200, view.getLeftPos());
		assertEquals(100, view.getTopPos());
	}
}

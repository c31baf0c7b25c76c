/*
 * Tests the curve builder, preset loading and the native filter passes of LightFilterHelper on a
 * fixed 16 by 16 photo. The helper neutral builds a filter that should leave pixels unchanged:
 * identity curves from LightFilter.curve(null), saturation, contrast and opacity all 1, and a
 * black vignette colour. Each pass test then changes one field and compares one or a few pixels
 * with values worked out by hand. Presets are read from raw resources through LightFilter.load or
 * applied by index through LightFilterHelper.applyPreset.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import face.emoji.photo.effect.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

	Context context = RuntimeEnvironment.getApplication();

	static LightFilter neutral() {
		LightFilter filter = new LightFilter();
		// LightFilter.curve(null) gives the identity curve, which is also what a preset leaves
		// out.
		filter.rgbCurve = filter.redCurve = filter.greenCurve = filter.blueCurve = LightFilter.curve(null);
		filter.saturation = filter.contrast = filter.opacity = 1;
		filter.vignetteColor = Color.BLACK;
		return filter;
	}

	/** A 16x16 photo of varied colours, filtered, as its pixels. */
	static int[] filtered(LightFilter filter) {
		// Every pixel is set, so the result depends only on the photo and the filter.
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(photo(), 0, 16, 0, 0, 16, 16);
		// A null filter returns the photo unfiltered.
		if (filter != null)
			LightFilterHelper.applyFilter(bitmap, filter);
		int[] pixels = new int[256];
		bitmap.getPixels(pixels, 0, 16, 0, 0, 16, 16);
		return pixels;
	}

	static int[] photo() {
		int[] pixels = new int[256];
		for (int i = 0; i < 256; i++)
			pixels[i] = Color.rgb(i, 255 - i, (i * 7) % 256);
		return pixels;
	}

	@Test
	public void buildCurveHoldsTheEndValuesBeforeTheFirstAndAfterTheLastPoint() {
		int[] curve = new int[256];
		// Filling with -1 shows that every entry below the first point and above the last point is
		// actually written.
		Arrays.fill(curve, -1);
		LightFilterHelper.buildCurve(new ControlPoint[] { new ControlPoint(10, 20), new ControlPoint(200, 180) }, curve);
		assertEquals(20, curve[0]);
		assertEquals(20, curve[9]);
		assertEquals(180, curve[200]);
		assertEquals(180, curve[255]);

		Arrays.fill(curve, -1);
		// Points at both ends leave nothing to hold, so the end values come straight from the
		// points.
		LightFilterHelper.buildCurve(new ControlPoint[] { new ControlPoint(0, 0), new ControlPoint(255, 200) }, curve);
		assertEquals(0, curve[0]);
		assertEquals(200, curve[255]);
	}

	@Test
	public void splineDerivativesBendAtAPeak() {
		double[] d = LightFilterHelper.computeSplineDerivatives(new ControlPoint(0, 0), new ControlPoint(100, 100), new ControlPoint(200, 0));
		// (200 / 3) * d1 = -1 - 1, with both ends held at zero.
		assertArrayEquals(new double[] { 0, -0.03, 0 }, d, 1e-9);
	}

	@Test
	public void aPresetsKeysAreReadAndLeftOutKeysStayNeutral() {
		// old3 sets only some keys; all of the asserted values come from that preset file.
		LightFilter old3 = LightFilter.load(context, R.raw.old3);
		assertEquals(0.3f, old3.saturation, 0);
		assertEquals(0xFF3A2A1A, old3.vignetteColor);
		assertEquals(10, old3.offsetX);
		assertEquals(-10, old3.offsetY);
		assertEquals(50, old3.rgbCurve[0]);
		assertEquals(210, old3.rgbCurve[255]);
		// Left out: the identity curve and neutral values.
		assertArrayEquals(LightFilter.curve(null), old3.redCurve);
		assertEquals(1f, old3.contrast, 0);
		assertEquals(1f, old3.getOpacity(), 0);
		assertEquals(0, old3.plasmaType);
	}

	@Test
	public void theNativePassesDoAsTheirHeaderSays() {
		int[] photo = photo();
		// The neutral filter must give back every pixel unchanged.
		assertArrayEquals(photo, filtered(neutral()));

		LightFilter inverted = neutral();
		inverted.rgbCurve = LightFilter.curve("0:255 255:0");
		// Pixel 10 is (10, 245, 70); the inverted curve maps each channel v to 255 - v.
		assertEquals(Color.rgb(255 - 10, 10, 255 - 70), filtered(inverted)[10]);

		LightFilter multiply = neutral();
		multiply.tintColor = 0xFF808080;
		multiply.blendMode = 1;
		// Pixel 100 is (100, 155, 188); times 128 / 255.
		assertEquals(Color.rgb(50, 78, 94), filtered(multiply)[100]);

		LightFilter vignette = neutral();
		vignette.vignetteType = 1;
		vignette.vignetteRadius = 0.5f;
		vignette.vignetteFeather = 0.5f;
		vignette.vignetteStrength = 1;
		int[] shaded = filtered(vignette);
		// Pixel 0 is a corner and goes fully black; pixel (8, 8) is at the centre, inside the
		// radius, and stays as it was.
		assertEquals(Color.BLACK, shaded[0]);
		assertEquals(photo[8 * 16 + 8], shaded[8 * 16 + 8]);

		LightFilter faded = neutral();
		faded.plasmaColor = Color.RED;
		faded.plasmaIntensity = 1;
		faded.plasmaType = 0;
		faded.saturation = 0;
		// With opacity 0 the result with plasma type 0 matches the photo, but plasma type 1 still
		// changes it.
		faded.opacity = 0;
		assertArrayEquals(photo, filtered(faded));
		faded.plasmaType = 1;
		assertFalse(Arrays.equals(photo, filtered(faded)));
	}

	@Test
	public void everyPresetChangesAPhotoAndAnIndexPastThemThrows() {
		LightFilterHelper helper = new LightFilterHelper(context);
		// Presets 0 to 48 must each change the photo.
		for (int index = 0; index < 49; index++) {
			Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(photo(), 0, 16, 0, 0, 16, 16);
			helper.applyPreset(bitmap, index);
			int[] pixels = new int[256];
			bitmap.getPixels(pixels, 0, 16, 0, 0, 16, 16);
			assertFalse("preset " + index, Arrays.equals(photo(), pixels));
		}
		try {
			// Index 49 is one past the last preset and must throw.
			helper.applyPreset(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 49);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}

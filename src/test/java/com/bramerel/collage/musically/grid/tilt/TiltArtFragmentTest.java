/*
 * Tests TiltArtFragment's mode buttons and its cancel path, using a fragment attached to a fresh
 * activity with a small blank photo. open sets the bitmaps, the effect and the callback before the
 * fragment is added, so both the effect and the callback are in place when its views are built.
 * The helper highlights reads the three mode buttons in index order and marks those whose
 * background is a ColorDrawable.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import face.emoji.photo.effect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltArtFragmentTest {

	/**
	 * Counts onCancel calls from the second half of the cancel test.
	 */
	int cancels = 0;

	TiltArtFragment open(TiltEffect effect, TiltArtFragment.TiltCallback callback) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TiltArtFragment fragment = new TiltArtFragment();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The same bitmap serves as both inputs; only the buttons and the callbacks are under
		// test.
		fragment.setBitmaps(photo, photo);
		fragment.setEffect(effect);
		fragment.setCallback(callback);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** Which mode buttons show the chosen background, in the order none, radial, linear. */
	static String highlights(TiltArtFragment fragment) {
		String shown = "";
		// One letter per button: "X" for a ColorDrawable background, "-" otherwise.
		for (View button : fragment.modeButtons)
			shown += button.getBackground() instanceof ColorDrawable ? "X" : "-";
		return shown;
	}

	@Test
	public void theHighlightFollowsTheGivenEffectElseTheControllers() {
		TiltEffect linear = new TiltEffect();
		linear.mode = TiltEffect.TiltMode.LINEAR;
		// A given linear effect highlights the third button; with no effect the controller's
		// default lights the first.
		assertEquals("--X", highlights(open(linear, null)));
		assertEquals("X--", highlights(open(null, null)));
	}

	@Test
	public void eachModeButtonSetsTheControllersMode() {
		TiltArtFragment fragment = open(null, null);
		// The loop ends on NONE, so the first button must be highlighted afterwards.
		for (TiltEffect.TiltMode mode : new TiltEffect.TiltMode[] { TiltEffect.TiltMode.LINEAR, TiltEffect.TiltMode.RADIAL, TiltEffect.TiltMode.NONE }) {
			fragment.modeButtons[mode.getIndex()].performClick();
			assertEquals(mode, fragment.tiltView.tiltController.tiltEffect.mode);
		}
		assertEquals("X--", highlights(fragment));
	}

	@Test
	public void cancelAndOkNotifyOnlyASetCallback() {
		TiltArtFragment fragment = open(null, null);
		// With no callback set, the cancel button, cancel() and the OK button must all run without
		// throwing.
		fragment.getView().findViewById(R.id.tilt_cancel).performClick();
		fragment.cancel();
		fragment.getView().findViewById(R.id.tilt_ok).performClick();

		fragment = open(null, new TiltArtFragment.TiltCallback() {
			public void onApply(TiltEffect effect) {
			}

			public void onCancel() {
				cancels++;
			}
		});
		fragment.getView().findViewById(R.id.tilt_cancel).performClick();
		fragment.cancel();
		// The button click and the direct cancel() each call onCancel once.
		assertEquals(2, cancels);
	}
}

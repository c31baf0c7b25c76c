/*
 * Robolectric tests that drive EditorActivity through its buttons. They check the thumbnail size,
 * crop, filter, sticker choice, what happens to an open editor on a restart, and the case of an
 * intent with no photo. open starts the activity on a photo file and waits for the thumbnail's
 * background load to finish. shown reads the bitmap the photo view displays, which the tests
 * compare with the activity's working photo.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;

import com.bramerel.collage.musically.grid.crop.CropImageUtilsTest;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGroups;

import face.emoji.photo.effect.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the activity on a 600x400 photo and waits for its thumbnail. */
	public EditorActivity openPhoto() throws Exception {
		// The file is written by CropImageUtilsTest.writePhoto at 600 by 400 pixels.
		return open(CropImageUtilsTest.writePhoto(folder.getRoot(), 600, 400));
	}

	/** Starts the activity on the photo file and waits for its thumbnail. */
	public static EditorActivity open(File photo) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
		// setup() runs the activity through create, start and resume with the file's Uri as the
		// intent data.
		EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
		// setup() idles the main looper, which may already have shown the thumbnail.
		if (activity.photoView.getDrawable() instanceof BitmapLoadTask.AsyncDrawable) {
			((BitmapLoadTask.AsyncDrawable) activity.photoView.getDrawable()).getTask().get(5, TimeUnit.SECONDS);
			// The task's result is posted to the main looper, so the looper is idled to let the
			// thumbnail be set.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	static Bitmap shown(EditorActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
	}

	@Test
	public void openingAPhotoShowsItsThumbnail() throws Exception {
		EditorActivity activity = openPhoto();
		Bitmap thumbnail = shown(activity);
		// Scaled to THUMBNAIL_SIZE on the longer side: 256/600 is about 0.4267, so the height is
		// 400 × 0.4267, which is 170.67 and rounds to 171.
		assertEquals(256, thumbnail.getWidth());
		assertEquals(171, thumbnail.getHeight());
		// The working photo keeps its full width, since 600 is under MAX_SIZE and the decode is
		// not sampled.
		assertEquals(600, activity.photo.getWidth());
	}

	@Test
	public void cropWithARatioThenOkCutsTheWorkingBitmap() throws Exception {
		EditorActivity activity = openPhoto();
		activity.findViewById(R.id.button_crop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a 2:1 ratio on a 600-wide photo the crop is 600 by 300. The height check allows 1
		// pixel of slack for rounding back to source pixels.
		activity.findViewById(R.id.button3).performClick(); // 2:1
		activity.findViewById(R.id.button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(600, activity.photo.getWidth());
		assertEquals(300, activity.photo.getHeight(), 1);
		// onCrop shows the new working bitmap itself, not a thumbnail of it.
		assertEquals(activity.photo, shown(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor_container));
	}

	@Test
	public void cropOnAPortraitPhotoFitsItsContainer() throws Exception {
		EditorActivity activity = open(CropImageUtilsTest.writePhoto(folder.getRoot(), 400, 600));
		activity.findViewById(R.id.button_crop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.crop_view_container);
		View crop = container.getChildAt(0);
		assertTrue(crop.getHeight() > 0 && crop.getHeight() <= container.getHeight());
		assertTrue(crop.getWidth() <= container.getWidth());
	}

	@Test
	public void filterChangesTheShownPhotosPixels() throws Exception {
		EditorActivity activity = openPhoto();
		Bitmap before = activity.photo.copy(Bitmap.Config.ARGB_8888, false);
		activity.findViewById(R.id.button_filter).performClick();
		assertEquals(activity.photo, shown(activity));
		assertFalse(before.sameAs(activity.photo));
	}

	@Test
	public void stickersChosenInACategoryShowOverThePhotoAndCountInTheHeader() throws Exception {
		EditorActivity activity = openPhoto();
		activity.findViewById(R.id.button_stickers).performClick();
		// This advances the main looper clock by a second and runs whatever falls due in that
		// time, before the drawer is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The list's first row is a header, so the fourth category, emoji (row 3 of
		// StickerGroups), sits at position 4.
		shadowOf((ListView) activity.findViewById(R.id.sticker_nav_drawer)).performItemClick(4); // emoji, after the header
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(2);
		activity.findViewById(R.id.sticker_gallery_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, activity.stickers.size());
		assertEquals(StickerGroups.resourceIds[3][0], activity.stickers.get(0).resourceId);
		assertEquals(StickerGroups.resourceIds[3][2], activity.stickers.get(1).resourceId);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor_container));
		// onStickersChosen adds one ImageView to the sticker row for each chosen sticker.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.sticker_row)).getChildCount());

		// No idle is needed here, because openEditor runs the gallery's transaction at once and
		// then sets its base count to the 2 stickers kept.
		activity.findViewById(R.id.button_stickers).performClick();
		assertTrue(((TextView) activity.findViewById(R.id.textView_header)).getText().toString().startsWith("2/12"));
	}

	@Test
	public void anEditorOpenAtARestartIsClosed() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(CropImageUtilsTest.writePhoto(folder.getRoot(), 600, 400)));
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
		controller.get().findViewById(R.id.button_tilt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating the activity restores the tilt fragment, and onCreate removes it again.
		controller.recreate(); // as on a rotation
		assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.editor_container));
	}

	@Test
	public void withoutAPhotoItShowsTheErrorAndOpensNoEditor() {
		// With no intent data the path is null, nothing is decoded, and photo stays null after the
		// toast.
		EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
		assertEquals(activity.getString(R.string.exception_load_bitmap), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.button_crop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// openEditor returns at the null photo before it adds any fragment.
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor_container));
	}
}

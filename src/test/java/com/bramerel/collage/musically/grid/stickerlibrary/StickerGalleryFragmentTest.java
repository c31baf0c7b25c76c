/*
 * Checks StickerGalleryFragment's selection limit, its menu button and drawer, and
 * StickerGridAdapter's cancelling of image loads. The test class itself is the fragment's listener
 * and counts its selection resets. open attaches a new gallery to a fresh activity with a given
 * base count, tap clicks a grid item through Robolectric's shadow, and settle lets the drawer
 * animation finish. The last test replaces the AsyncTask executor, so loads run only when the test
 * calls runAll.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import face.emoji.photo.effect.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryFragmentTest implements StickerGalleryFragment.OnStickersChosenListener {

	/**
	 * Incremented by onSelectionReset; the menu test expects exactly one reset.
	 */
	int resets = 0;

	public void onStickersChosen(StickerItem[] items) {
	}

	public void onSelectionReset() {
		resets++;
	}

	StickerGalleryFragment open(int base) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StickerGalleryFragment gallery = new StickerGalleryFragment();
		gallery.setListener(this);
		// The base counts toward the limit of 12, as if that many stickers were already chosen.
		gallery.setBaseSelectedCount(base);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commit();
		// Runs the fragment transaction, so the views exist before the test touches them.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	static void tap(StickerGalleryFragment gallery, int position) {
		shadowOf(gallery.gridView).performItemClick(position);
	}

	/** The drawer moves only while drawn. */
	static void settle(StickerGalleryFragment gallery) {
		// One second of looper time lets the drawer's timed steps run, and the draw that follows
		// lets it move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = gallery.getActivity().getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLimitCountsTheBaseAndASelectedStickerStillDeselects() {
		// Base 10 plus two taps reaches the limit of 12.
		StickerGalleryFragment gallery = open(10);
		StickerItem[] stickers = gallery.gridAdapter.stickers;
		tap(gallery, 0);
		tap(gallery, 1);
		assertEquals("12/12 stickers selected", gallery.headerText.getText().toString());

		// A third pick past the limit shows a dialog and leaves the sticker unselected.
		tap(gallery, 2);
		assertEquals("You can choose up to 12 stickers.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, stickers[2].selectionCount);

		// Tapping a selected sticker at the limit still removes it, leaving only sticker 1.
		tap(gallery, 0);
		assertEquals(0, stickers[0].selectionCount);
		assertEquals(Arrays.asList(stickers[1]), gallery.selectedStickers);
		assertEquals("11/12 stickers selected", gallery.headerText.getText().toString());
	}

	@Test
	public void theMenuOpensAClosedDrawerAndResetsTheSelectionInAnOpenOne() {
		StickerGalleryFragment gallery = open(0);
		settle(gallery); // the drawer opens by itself at first
		gallery.drawerLayout.closeDrawer(gallery.navDrawerList);
		settle(gallery);
		// 3 is the value of Gravity.LEFT, the side the drawer list uses.
		assertFalse(gallery.drawerLayout.isDrawerOpen(3));
		tap(gallery, 1);

		View menu = gallery.getView().findViewById(R.id.imb_fragment_sticker_menu);
		// On a closed drawer the menu only opens it; the selection and the reset count stay as
		// they were.
		menu.performClick();
		settle(gallery);
		assertTrue(gallery.drawerLayout.isDrawerOpen(3));
		assertEquals(1, gallery.selectedStickers.size());
		assertEquals(0, resets);

		// On an open drawer the menu clears the selection, hides the item's marker and calls
		// onSelectionReset once.
		menu.performClick();
		settle(gallery);
		assertEquals(0, gallery.gridAdapter.stickers[1].selectionCount);
		assertTrue(gallery.selectedStickers.isEmpty());
		assertEquals(1, resets);
		assertEquals("0/12 stickers selected", gallery.headerText.getText().toString());
		assertEquals(View.INVISIBLE, gallery.gridView.getChildAt(1).findViewById(R.id.image_view_item_selected).getVisibility());
	}

	@Test
	public void aLoadForAnotherIdIsCancelledAndOneForTheSameIdKept() {
		// The paused executor holds the background work until runAll, so the task can be inspected
		// before and after it starts.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		StickerGridAdapter adapter = new StickerGridAdapter(RuntimeEnvironment.getApplication(), new StickerItem[0], null);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// The ImageView is given a TaskBitmapDrawable that keeps a link to its load task.
		adapter.loadSticker(7, view, R.drawable.empty_photo);
		AsyncTask<?, ?, ?> load = ((StickerGridAdapter.TaskBitmapDrawable) view.getDrawable()).getTask();
		executor.runAll(); // the load has taken its id

		// The same id keeps the running load and returns false; another id cancels it and returns
		// true.
		assertFalse(StickerGridAdapter.cancelPotentialLoad(7, view));
		assertFalse(load.isCancelled());
		assertTrue(StickerGridAdapter.cancelPotentialLoad(8, view));
		assertTrue(load.isCancelled());
	}
}

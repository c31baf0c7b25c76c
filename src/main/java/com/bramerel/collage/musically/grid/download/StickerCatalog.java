package com.bramerel.collage.musically.grid.download;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerNavItem;

/**
 * Downloaded sticker categories. This program holds no sticker download, so there are none and
 * the gallery shows its built-in categories alone.
 */
public class StickerCatalog {

	/**
	 * One row of sticker drawables per downloaded category, or null when nothing is downloaded.
	 */
	public static int[][] getDownloadedResources() {
		return null;
	}

	/**
	 * The downloaded categories, in the order of getDownloadedResources, or null.
	 */
	public static StickerNavItem[] getDownloadedCategories(Context context) {
		return null;
	}
}

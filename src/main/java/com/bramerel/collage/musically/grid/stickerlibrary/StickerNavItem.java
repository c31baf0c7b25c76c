package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One category in the gallery's drawer. A selected category is marked in the list.
 */
public class StickerNavItem {

	public String name;
	public int iconResId;
	public int id;
	public boolean selected;

	public StickerNavItem(String name, int iconResId, int id) {
		this.name = name;
		this.iconResId = iconResId;
		this.id = id;
	}
}

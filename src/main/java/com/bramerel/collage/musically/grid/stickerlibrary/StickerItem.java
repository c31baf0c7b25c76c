package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the gallery: its drawable and how often it is selected.
 */
public class StickerItem {

	public int resourceId;
	public boolean loaded;
	public int selectionCount;

	public StickerItem(int resourceId) {
		this.resourceId = resourceId;
	}
}

package com.bramerel.collage.musically.grid.stickerlibrary;

import face.emoji.photo.effect.R;

/**
 * The built-in sticker drawables, a row per category in the order of the gallery's drawer:
 * accessory, cat face, dog face, emoji, monster, glasses, hat, flower crown, rainbow, text, others.
 */
public class StickerGroups {

	public static int[][] resourceIds = {
		{ R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3 },
		{ R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3 },
		{ R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3 },
		{ R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3 },
		{ R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3 },
		{ R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3 },
		{ R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3 },
		{ R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3 },
		{ R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3 },
		{ R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3 },
		{ R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3 },
	};
}

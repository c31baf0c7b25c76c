/*
 * Binds an array of StickerNavItem to the drawer's list rows. Each row gets its icon and name, and
 * its text colour depends on the item's selected flag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import face.emoji.photo.effect.R;

/**
 * The drawer list's rows: a category's icon and name, with a selected category in its own colour.
 */
public class NavDrawerAdapter extends BaseAdapter {

	Context context;
	StickerNavItem[] items;

	public NavDrawerAdapter(Context context, StickerNavItem[] items) {
		this.context = context;
		// The array is kept by reference, so changes to an item's selected flag show the next time
		// its row is drawn.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position, because items carry no other key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and its icon, text and colour are all set again on every call,
		// so no earlier item's values stay on it.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker_nav, parent, false);
		StickerNavItem item = items[position];
		((ImageView) convertView.findViewById(R.id.nav_icon)).setImageResource(item.iconResId);
		TextView name = (TextView) convertView.findViewById(R.id.nav_name);
		name.setText(item.name);
		name.setTextColor(ContextCompat.getColor(context, item.selected ? R.color.sticker_nav_selected : R.color.sticker_nav_text));
		return convertView;
	}
}

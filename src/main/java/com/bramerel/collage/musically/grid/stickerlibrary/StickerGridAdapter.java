/*
 * Adapts one category's StickerItem array to the gallery grid and decodes each sticker image off
 * the UI thread at half size. Each cell's ImageView holds a TaskBitmapDrawable that shows a
 * placeholder and weakly links to the DecodeStickerTask filling it. getLoadTask reads that link,
 * so a new load can cancel a stale one, and a finished task sets its bitmap only if it is still
 * the view's current task. getView also shows or hides each cell's badge from selectionCount, and
 * after setStickers swaps the array the caller has to call notifyDataSetChanged.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.loader.AsyncLoadTask;

import face.emoji.photo.effect.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter { 

	LayoutInflater inflater;
	GridView gridView;
	Bitmap placeholder;
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	Context context;

	/**
	 * Returns true when a new load should start: either no task is attached, or the attached one
	 * is for another id and is cancelled. loadedId stays 0 until doInBackground runs and 0 counts
	 * as no match, so such a task is also cancelled and replaced. Returns false when the attached
	 * task already loads resId.
	 */
	public static boolean cancelPotentialLoad(long resId, ImageView imageView) {
		DecodeStickerTask loadTask = getLoadTask(imageView);
		if (loadTask != null) {
			long loadedId = loadTask.loadedId;
			if ((loadedId == 0) || (loadedId != resId)) {
				loadTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	class DecodeStickerTask extends AsyncLoadTask<Long, Void, Bitmap> {
		/**
		 * Weak, so a pending decode does not keep a scrolled-away view alive.
		 */
		private final WeakReference<ImageView> targetView;
		private int resourceId;
		private Resources resources;
		private long loadedId = 0;

		public DecodeStickerTask(ImageView targetIV, Resources r, Integer resId) {
			targetView = new WeakReference<ImageView>(targetIV);
			resourceId = resId;
			resources = r;
		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			loadedId = params[0];
			// Uses the adapter's shared options with inSampleSize 2, so a 200×200 resource decodes
			// to 100×100.
			Bitmap b = BitmapFactory.decodeResource(resources, resourceId, decodeOptions);
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The bitmap of a cancelled task is dropped.
			if (isCancelled()) {
				bitmap = null;
			}
			if (targetView != null && bitmap != null) {
				final ImageView imageView = targetView.get();
				final DecodeStickerTask bitmapWorkerTask = getLoadTask(imageView);
				// The view may have been recycled for another position, so only the task its
				// drawable still links to may set the bitmap.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	private static DecodeStickerTask getLoadTask(ImageView view) {
		if (view != null) {
			Drawable drawable = view.getDrawable();
			if (drawable instanceof TaskBitmapDrawable) {
				TaskBitmapDrawable tDrawable = (TaskBitmapDrawable) drawable;
				return tDrawable.getTask();
			}
		}
		return null;
	}

	static class TaskBitmapDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a finished or cancelled task alive; getTask then
		 * returns null.
		 */
		private final WeakReference<DecodeStickerTask> taskRef;

		public TaskBitmapDrawable(Resources res, Bitmap bitmap, DecodeStickerTask bitmapWorkerTask) {
			super(res, bitmap);
			taskRef = new WeakReference<DecodeStickerTask>(bitmapWorkerTask);
		}

		public DecodeStickerTask getTask() {
			return taskRef.get();
		}
	}

	StickerItem[] stickers;

	public StickerGridAdapter(Context context, StickerItem[] stickers, GridView grView) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridView = grView;
		placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
		this.context = context;
		// Halves width and height, which leaves a quarter of the pixels.
		decodeOptions.inSampleSize = 2;
		this.stickers = stickers;
	}

	public StickerItem getSticker(int pos) {
		return stickers[pos];
	}

	public void loadSticker(long itemId, ImageView iv, int resourceId) {
		if (cancelPotentialLoad(itemId, iv)) {
			DecodeStickerTask decodeStickerTask = new DecodeStickerTask(iv, context.getResources(), resourceId);
			TaskBitmapDrawable tDrawable = new TaskBitmapDrawable(context.getResources(), placeholder, decodeStickerTask);
			iv.setImageDrawable(tDrawable);
			decodeStickerTask.execute(Long.valueOf(itemId));
		}
	}

	public void setStickers(StickerItem[] values) {
		stickers = values;
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int position) {
		return getSticker(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the load id that getView passes to loadSticker.
		return position;
	}

	static class ViewHolder {
		ImageView thumbnail;
		ImageView selectedBadge;
	}

	/**
	 * Holds the most recently bound holder; each getView call overwrites it.
	 */
	ViewHolder holder;

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sticker_grid, null);

			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
			holder.selectedBadge = (ImageView) convertView.findViewById(R.id.image_view_item_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items whose loaded flag is set are not requested again.
		if (!stickers[position].loaded) {
			this.loadSticker(position, holder.thumbnail, stickers[position].resourceId);
		}

		// Sets the badge in both directions because a recycled cell may still carry the previous
		// item's visibility.
		if (stickers[position].selectionCount > 0) {
			if (holder.selectedBadge.getVisibility() == View.INVISIBLE) 
				holder.selectedBadge.setVisibility(View.VISIBLE);
		}
		else {
			if (holder.selectedBadge.getVisibility() == View.VISIBLE) 
				holder.selectedBadge.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}

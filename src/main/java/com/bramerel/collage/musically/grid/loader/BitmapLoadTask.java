/*
 * Loads a gallery thumbnail off the UI thread and places it into an ImageView that may be reused
 * for another image. The ImageView is held weakly. An AsyncDrawable in the view links weakly back
 * to its task, so getTask can tell which load owns a view. cancelPotentialLoad uses that to stop a
 * stale load, and onPostExecute sets the bitmap only if this task still owns the view.
 */
package com.bramerel.collage.musically.grid.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.gallery.GalleryImage;

import face.emoji.photo.effect.R;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncLoadTask<Long, Void, Bitmap> {

	private final WeakReference<ImageView> imageRef;
	private GalleryImage source;
	private Context context;
	private int targetSize;
	private boolean preferCache;
	/**
	 * Taken from the first execute argument in doInBackground; 0 means the task has not started,
	 * and cancelPotentialLoad treats such a task as stale.
	 */
	private long requestId = 0;


	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapLoadTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap,BitmapLoadTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<BitmapLoadTask>(task);
		}

		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}

	public BitmapLoadTask(Context context, ImageView imageView, GalleryImage source, boolean preferCache, int targetSize) {
		imageRef = new WeakReference<ImageView>(imageView);
		this.source = source;
		this.preferCache = preferCache;
		this.context = context;
		this.targetSize = targetSize;
	}

	private static BitmapLoadTask getTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Returns false when the view's task already serves this id, so no duplicate is started. For
	 * example, a running task with id 42 and a call with 42 gives false; a call with 7 cancels it
	 * and gives true.
	 */
	public static boolean cancelPotentialLoad(long requestId, ImageView imageView) {
		BitmapLoadTask load = getTask(imageView);
		if (load != null) {
			if (load.requestId == 0 || load.requestId != requestId) {
				load.cancel(true);
			} else {
				return false;
			}
		}

		return true;
	}

	@Override
	protected Bitmap doInBackground(Long... params) {
		requestId = params[0];
		Bitmap thumb = null;
		
		try {
			// Uses getThumbnail(targetSize) only when caching is preferred and a cached thumbnail
			// exists.
			if (preferCache && source.getCachedThumbnail() != null) {
				thumb = source.getThumbnail(targetSize);
			} else {
				thumb = source.createThumbnail();
			}
		} catch (OutOfMemoryError e) {
			// Null out the thumb, we failed to load it
			thumb = null;
		} catch (Exception e) {
			thumb = null;
		}

		return thumb;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Any load failure, out-of-memory included, ends here as null and shows a toast.
		if(result == null) {
			Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
		}
		
		if (isCancelled()) {
			result = null;
		}

		if (imageRef != null) {
			if (result != null && !result.isRecycled()) {
				final ImageView imageView = imageRef.get();

				BitmapLoadTask load = getTask(imageView);
				// The identity check keeps a late result from overwriting a view that now belongs
				// to a newer load.
				if (this == load) {
					if (imageView != null)
						imageView.setImageBitmap(result);
				}
			}
		}
	}

}

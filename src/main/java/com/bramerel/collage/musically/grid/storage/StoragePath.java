/*
 * Builds a path by appending the app's directory string resource to the external storage root.
 */
package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.os.Environment;

import face.emoji.photo.effect.R;

public class StoragePath {
	
	public static String getStoragePath(Context context) {

		String path = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
		return path;
	
	}
	
}

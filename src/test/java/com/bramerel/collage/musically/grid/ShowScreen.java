package com.bramerel.collage.musically.grid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The app's start on this host: Robolectric stands in for the device. Runs EditorActivity on the
 * photo file named by -Dphoto and writes what its screen shows to the PNG file named by -Dscreen.
 * Only the README's start command runs it; its name keeps it out of the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

	@Test
	public void show() throws Exception {
		ShadowView.setUseRealDrawTraversals(true);
		Uri photo = Uri.fromFile(new File(System.getProperty("photo", "photo.jpg")).getAbsoluteFile());
		EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, new Intent(Intent.ACTION_VIEW, photo)).setup().get();
		// The thumbnail is decoded in the background and shown through the main looper.
		for (int i = 0; i < 100 && activity.photoView.getDrawable() instanceof BitmapLoadTask.AsyncDrawable; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (OutputStream out = new FileOutputStream(System.getProperty("screen", "screen.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

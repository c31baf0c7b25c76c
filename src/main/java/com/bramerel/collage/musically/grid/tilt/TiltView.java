package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * Previews a tilt effect: the source scaled to fit, and over it the overlay (the blurred copy)
 * through a mask that keeps the middle sharp. NONE shows the source alone; RADIAL keeps a disc
 * and LINEAR a horizontal band, each fading into the overlay.
 */
public class TiltView
  extends View
{
  // Mask alpha: clear keeps the source sharp, opaque shows the overlay.
  static final int CLEAR = 0x00000000;
  static final int OPAQUE = 0xFF000000;
  public TiltController tiltController;
  Bitmap source;
  Bitmap overlay;
  RectF bounds;
  Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  Paint maskPaint = new Paint();
  
  public TiltView(Context context, Bitmap source, Bitmap overlay, int width, int height, TiltEffect effect)
  {
    super(context);
    this.source = source;
    this.overlay = overlay;
    float scale = Math.min((float)width / source.getWidth(), (float)height / source.getHeight());
    bounds = new RectF(0.0F, 0.0F, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    tiltController = new TiltController(this, effect);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension((int)bounds.width(), (int)bounds.height());
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.drawBitmap(source, null, bounds, bitmapPaint);
    TiltEffect.TiltMode mode = tiltController.tiltEffect.mode;
    if ((mode == TiltEffect.TiltMode.NONE) || (overlay == null)) {
      return;
    }
    float w = bounds.width();
    float h = bounds.height();
    if (mode == TiltEffect.TiltMode.RADIAL) {
      // Sharp out to 40% of the radius, all overlay from the radius on.
      maskPaint.setShader(new RadialGradient(w / 2.0F, h / 2.0F, Math.min(w, h) / 2.0F, new int[] { CLEAR, CLEAR, OPAQUE }, new float[] { 0.0F, 0.4F, 1.0F }, Shader.TileMode.CLAMP));
    } else {
      // Sharp from 40% to 60% of the height, all overlay above 15% and below 85%.
      maskPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, h, new int[] { OPAQUE, CLEAR, CLEAR, OPAQUE }, new float[] { 0.15F, 0.4F, 0.6F, 0.85F }, Shader.TileMode.CLAMP));
    }
    int count = canvas.saveLayer(bounds, null);
    canvas.drawBitmap(overlay, null, bounds, bitmapPaint);
    canvas.drawRect(bounds, maskPaint);
    canvas.restoreToCount(count);
  }
}

package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import face.emoji.photo.effect.R;

/**
 * Shows the bitmap scaled to fit, with a crop rectangle made of four corner points and four edge
 * midpoints in view coordinates. The get*Pos methods convert the rectangle back to source pixels.
 */
public class CropView extends View {

	final float handleScale = 2.0f;
	
	Matrix matrix;
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int bitmapWidth;
	int bitmapHeight;

	float scale = 1.0f;

	int padding = 50; // padding default 
	int viewWidth;
	int viewHeight;
	PointF originPoint;
	PointF topLeft, bottomLeft, topRight, bottomRight;

	Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int offset = 25;

	int ratio = 1;
	float scaledWidth, scaledHeight;

	int left, top, right, bottom;
	float downX, downY;
	boolean moved = false;
	Bitmap bitmap;
	int mode;
	boolean insideCrop = false;
	float minCropSize;
	PointF activeHandle;
	PointF leftMid, rightMid, topMid, bottomMid;
	Paint edgePaint;
	Paint clearPaint;
	float touchRadius;
	float aspectRatio=1f;
	float handleHalfWidth;
	float handleHalfHeight;
	float handleCornerRadius;
	RectF leftHandle, rightHandle, topHandle, bottomHandle;
	Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int rotation = 0;

	public CropView(Context context, String path, int viewWidth, int viewHeight, Bitmap parm_bitmap,int parm_ratio) {
		super(context);

		left = offset;
		top = left;
		
		gridPaint.setStrokeWidth(3f);
		gridPaint.setColor(Color.WHITE);

		edgePaint = new Paint(gridPaint);
		edgePaint.setStrokeWidth(4f);

		handlePaint.setColor(Color.WHITE);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// Calculate some constants to use for drawing the crop window
		int smallest = Math.min(viewWidth, viewHeight); //choose smaller between width and height
		// All layout sizes derive from the smaller view side. For example, with 1080: padding 72,
		// offset 36, touchRadius 36, minCropSize 180, handle half sizes 27 and 36.
		padding = (int) (smallest / 15f);
		// Padding is kept even so that offset = padding / 2 is exact and the image is inset
		// equally on each side.
		if (padding % 2 == 1)
			padding--;

		offset = padding / 2;
		left = offset;
		top = offset;
		touchRadius = offset*1f;  //touchRadius of touchButton
		minCropSize = (smallest / 6f); //division for minimum crop size
		handleHalfHeight = (smallest / 40f); //division for height of touchButton
		handleHalfWidth = (smallest / 30f); //division for width of touchButton
		handleCornerRadius = (smallest / 50f); //division for radius of rect Button

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		if(parm_bitmap == null) {
			// Single-element arrays act as out-parameters for the decode's ratio and rotation.
			int[] rot = new int[1];
			int[] ratio = new int[1];
			bitmap = CropImageUtils.decodeBitmap(path, CropImageUtils.getDirectory(context), ratio, rot);
			// ratio multiplies every get*Pos result, mapping bitmap pixels back to source pixels.
			this.ratio = ratio[0];
			rotation = rot[0];
		} else {
			bitmap = parm_bitmap;
			this.ratio = parm_ratio;
		}
	
		float paddingTopBottom = context.getResources().getDimension(R.dimen.crop_button_size); //size of bottom buttons
		// The bottom button bar plus a 20% margin is also taken out of the available height.
		paddingTopBottom = paddingTopBottom*1.2f;
		
		float titlebarSize = context.getResources().getDimension(R.dimen.toolbar_height); //titlebar size
		
		if (bitmap != null) {
			// Get the size of the bitmap
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		
			float scaleW = (float) (viewWidth - padding) / (float) bitmapWidth;
			float scaleH = (float) (viewHeight - padding - paddingTopBottom-titlebarSize) / (float) bitmapHeight;

			// A uniform fit: the smaller factor keeps the whole bitmap visible. For example, a
			// view 1080 wide with padding 72 and a bitmap 2000 wide gives scaleW 0.504.
			scale = Math.min(scaleW, scaleH);

			// Create the matrix
			matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Translating after scaling keeps the shift unscaled, so the bitmap's corner lands
			// exactly at (offset, offset), which matches left and top.
			matrix.postTranslate(offset, offset);

			
			scaledWidth = Math.round(bitmapWidth * scale);
			scaledHeight = Math.round(bitmapHeight * scale);

			// Create the points
			originPoint = new PointF(left, top);

			topLeft = new PointF(left, top);
			bottomLeft = new PointF(left, top + scaledHeight);
			topRight = new PointF(left + scaledWidth, top);
			bottomRight = new PointF(left + scaledWidth, top + scaledHeight);

			// Create the sides
			right = (int) (scaledWidth + left);
			bottom = (int) (scaledHeight + left);

			leftMid = new PointF(left, top + (scaledHeight / 2));
			rightMid = new PointF(right, top + (scaledHeight / 2));
			topMid = new PointF(left + (scaledWidth / 2), top);
			bottomMid = new PointF(left + (scaledWidth / 2), bottom);

			// Create the handles
			topHandle = new RectF(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight, topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
			bottomHandle = new RectF(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight, bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
			// The left and right handles swap half width and half height so they stand upright.
			leftHandle = new RectF(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth, leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
			rightHandle = new RectF(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth, rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);

		}

	}

	/**
	 * Resets the crop to the largest aspectRatio rectangle that fits the image, centred along the
	 * longer axis. For example, a 400x300 scaled image with ratio 1 gives a 300x300 crop inset 50
	 * from the left.
	 */
	private void adjustToAspect() {
		float scaledAspect = scaledWidth / scaledHeight;

		topLeft.x = offset;
		topLeft.y = offset;

		bottomLeft.x = offset;
		topRight.y = offset;

		// Adjust the coordinates to match the aspect ratio, and recenter on the image
		if (scaledAspect > aspectRatio) {
			topLeft.x = left + ((scaledWidth - Math.round(scaledHeight * aspectRatio)) / 2f);
			bottomLeft.x = topLeft.x;
			bottomRight.y = bottom;
			bottomLeft.y = bottomRight.y;
			topRight.x = (bottomLeft.x + (scaledHeight * aspectRatio));
			bottomRight.x = topRight.x;
		} else {
			topLeft.y = top + (scaledHeight - Math.round(scaledWidth / aspectRatio)) / 2f;
			topRight.y = topLeft.y;
			bottomLeft.y = topRight.y + (scaledWidth / aspectRatio);
			bottomRight.y = bottomLeft.y;
			bottomRight.x = right;
			topRight.x = bottomRight.x;
		}

		updateHandles();
	}

	/**
	 * Hit-tests within a squared distance of 2 * touchRadius², that is a radius of touchRadius *
	 * sqrt(2). Corners are tried in a fixed order, so an overlap resolves to the first match.
	 * Returns null when nothing is hit.
	 */
	PointF findCornerAt(float x, float y) {
		PointF closest = null;

		// Check the top left
		if (((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y)) < (touchRadius * touchRadius * 2f)) {
			closest = topLeft;
		} else if (((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y)) < (touchRadius * touchRadius * 2f)) {
			closest = bottomLeft;
		} else if (((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y)) < (touchRadius * touchRadius * 2f)) {
			closest = topRight;
		} else if (((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y)) < (touchRadius * touchRadius * 2f)) {
			closest = bottomRight;
		}

		return closest;
	}

	/**
	 * Recomputes the midpoints and handle rectangles from the corners. It must run after any
	 * corner change, otherwise the handles are drawn and hit-tested at old positions.
	 */
	void updateHandles() {
		leftMid.x = topLeft.x;
		rightMid.x = topRight.x;

		topMid.y = topLeft.y;
		bottomMid.y = bottomLeft.y;

		leftMid.y = rightMid.y = topLeft.y + ((bottomLeft.y - topLeft.y) / 2f);
		topMid.x = bottomMid.x = topLeft.x + ((topRight.x - topLeft.x) / 2f);

		topHandle.set(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight, topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
		bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight, bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
		leftHandle.set(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth, leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
		rightHandle.set(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth, rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
	}

	/**
	 * The touch is clamped to the image first. In ratio modes y is derived from x. If the result
	 * would be smaller than minCropSize in either direction, the whole move is dropped rather than
	 * applied partly, so the corners never cross.
	 */
	void moveHandle(PointF handle, float x, float y) {
		// Keep things positive
		if (x < left)
			x = left;
		if (x > right)
			x = right;
		if (y < left)
			y = left;
		if (y > bottom)
			y = bottom;

		// Work out which drag function to use
		if (handle == leftMid) {
			handle = topLeft;
			y = topLeft.y;
		} else if (handle == topMid) {
			handle = topLeft;
			x = topLeft.x;
		} else if (handle == rightMid) {
			handle = bottomRight;
			y = bottomRight.y;
		} else if (handle == bottomMid) {
			handle = bottomRight;
			x = bottomRight.x;
		}

		// Top-left corner
		if (handle == topLeft) {
			// Adjust for aspect ratio when not in free mode
			if (mode != 0) {
				// Keeps the crop's aspect ratio. For example, moving the corner 30 right with
				// aspectRatio 1.5 moves it 20 down.
				y = topLeft.y + ((x - topLeft.x) / aspectRatio);

				// If the ratio would push the edge past the image, the edge is pinned to the image
				// and x is recomputed from the current height.
				if (y < left) {
					y = top;
					x = topRight.x - ((bottomLeft.y - top) * aspectRatio);
				}
			}

			// Move and update the other points
			if (x <= (topRight.x - minCropSize) && y <= (bottomLeft.y - minCropSize)) {
				topLeft.x = x;
				bottomLeft.x = x;
				leftMid.x = x;

				topMid.y = y;
				topRight.y = y;
				topLeft.y = y;
			} else
				return;
		}

		// Bottom-left corner
		else if (handle == bottomLeft) {
			// Adjust for aspect ratio when not in free mode
			if (mode != 0) {
				y = bottomLeft.y + ((bottomLeft.x - x) / aspectRatio);

				if (y > bottom) {
					y = bottom;
					x = bottomRight.x - (aspectRatio * (bottom - topLeft.y));
				}
			}

			// Move and update the other points
			if (x <= (bottomRight.x - minCropSize) && y >= (topLeft.y + minCropSize)) {
				bottomLeft.x = x;
				topLeft.x = x;
				leftMid.x = x;

				bottomMid.y = y;
				bottomRight.y = y;
				bottomLeft.y = y;
			} else
				return;
		}

		// Top-right corner
		else if (handle == topRight) {
			// Adjust for aspect ratio when not in free mode
			if (mode != 0) {
				y = topRight.y + ((topRight.x - x) / aspectRatio);

				if (y < top) {
					y = top;
					x = topLeft.x + (aspectRatio * (bottomRight.y - top));
				}
			}

			// Move and update the other points
			if (x >= (topLeft.x + minCropSize) && y <= (bottomRight.y - minCropSize)) {
				topRight.x = x;
				bottomRight.x = x;
				rightMid.x = x;

				topMid.y = y;
				topLeft.y = y;
				topRight.y = y;
			} else
				return;
		}

		// Bottom-right corner
		else if (handle == bottomRight) {
			// Adjust for aspect ratio when not in free mode
			if (mode != 0) {
				y = bottomRight.y + ((x - bottomRight.x) / aspectRatio);

				if (y > bottom) {
					y = bottom;
					x = bottomLeft.x + (aspectRatio * (bottom - topRight.y));
				}
			}

			// Move and update the other points
			if (x >= (bottomLeft.x + minCropSize) && y >= (topRight.y + minCropSize)) {
				bottomRight.x = x;
				topRight.x = x;
				rightMid.x = x;

				bottomMid.y = y;
				bottomLeft.y = y;
				bottomRight.y = y;
			} else
				return;
		}

		// Update the handle positions
		updateHandles();
	}

	PointF findMidpointAt(float x, float y) {
		PointF closest = null;

		// Check the left midpoint
		if (((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y)) < (touchRadius * touchRadius * 2f)) {
			closest = leftMid;
		} else if (((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y)) < (touchRadius * touchRadius * 2f)) {
			closest = topMid;
		} else if (((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y)) < (touchRadius * touchRadius * 2f)) {
			closest = rightMid;
		} else if (((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y)) < (touchRadius * touchRadius * 2f)) {
			closest = bottomMid;
		}

		return closest;
	}

	/**
	 * Strict comparisons: a touch exactly on the border does not count as inside.
	 */
	boolean isInsideCrop(float x, float y) {
		return x > topLeft.x && x < bottomRight.x && y > topLeft.y && y < bottomRight.y;
	}

	/**
	 * x and y are deltas. They are shrunk so the whole rectangle stays within the image while
	 * keeping its size.
	 */
	void moveCrop(float x, float y) {
		// Keep the view contained inside the picture bounds
		if (topLeft.x + x < left)
			x = left - topLeft.x;
		if (topLeft.y + y < left)
			y = left - topLeft.y;
		if (bottomRight.x + x > right)
			x = right - bottomRight.x;
		if (bottomRight.y + y > bottom)
			y = bottom - bottomRight.y;

		// Update the crop corner points
		topLeft.x += x;
		topLeft.y += y;

		bottomLeft.x += x;
		bottomLeft.y += y;

		topRight.x += x;
		topRight.y += y;

		bottomRight.x += x;
		bottomRight.y += y;

		// Update the handle positions
		updateHandles();
	}

	public int getBottomPos() {
		// View to source conversion: subtract the inset, divide by scale, round, then multiply by
		// ratio. Negative values clamp to 0. For example, (136 - 36) / 0.5 * 2 = 400.
		int bottomPos = ratio * Math.round((bottomRight.y - top) / scale);
		if(bottomPos < 0) bottomPos = 0;
		
		return bottomPos;
	}

	public int getLeftPos() {
		int leftPos = ratio * Math.round((topLeft.x - left) / scale);
		if(leftPos < 0) leftPos = 0;
		return leftPos;
	}

	public int getRightPos() {
		int rightPos = ratio * Math.round((bottomRight.x - left) / scale);
		if(rightPos < 0) rightPos = 0;
		return rightPos;
	}

	public int getTopPos() {
		int topPos = ratio * Math.round((topLeft.y - top) / scale);
		if(topPos < 0) topPos = 0;
		return topPos;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draw the image part to be cropped
		
		if (bitmap != null && !bitmap.isRecycled()) { //check if bitmap is NULL
			canvas.drawBitmap(bitmap, matrix, bitmapPaint); 
		}
		// Without a decoded bitmap there are no crop points to draw.
		if (topLeft == null)
			return;
		
		// Make a semi-transparent overlay and cut away the crop area
		int count = canvas.saveLayer(left, top, right, bottom, null, Canvas.ALL_SAVE_FLAG);

		canvas.drawColor(0x95000000); // Make overlay semi transparent
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);

		canvas.restoreToCount(count);

		float x = topLeft.x;
		float y = topLeft.y;

		float hSpacing = ((topRight.x - topLeft.x) / 3);
		float vSpacing = ((bottomLeft.y - topLeft.y) / 3);

		// Draw the grid
		for (int step = 0; step < 4; step++) {
			if (step == 0 || step == 3)
				canvas.drawLine(x, topLeft.y, x, bottomLeft.y, edgePaint);
			else
				canvas.drawLine(x, topLeft.y, x, bottomLeft.y, gridPaint);

			if (step == 0 || step == 3)
				canvas.drawLine(topLeft.x, y, topRight.x, y, edgePaint);
			else {

				canvas.drawLine(topLeft.x, y, topRight.x, y, gridPaint);
			}

			x += hSpacing;
			y += vSpacing;
		}

		// Draw the touch areas
		canvas.drawCircle(topLeft.x, topLeft.y, touchRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, touchRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, touchRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, touchRadius, handlePaint);

		// Draw the drag handles
		if (mode == 0) {
			canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);	
		}	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Set the size of the view
		this.setMeasuredDimension(Math.round(bitmapWidth * scale) + padding, Math.round(bitmapHeight * scale) + padding);

	}

	/**
	 * On down, a corner is tried first, then a midpoint in free mode only, and otherwise the start
	 * point is recorded for moving the whole crop. On move, an active handle or a touch outside
	 * the crop drags the handle, and a touch inside shifts the crop. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Get the coordinates
		float x = event.getX();
		float y = event.getY();

		moved = false;
		if (topLeft == null)
			return true;

		switch (event.getAction()) {
		// Check when the user touches the view
		case MotionEvent.ACTION_DOWN: {
			// Check if the user is touching a handle
			activeHandle = findCornerAt(x, y);

			if (activeHandle == null) {
				// Check if the user is touching a midpoint
				if (mode == 0)
					activeHandle = findMidpointAt(x, y);

				// If user is not touching a handle or midpoint then they
				// might be trying to move the whole crop area
				if (activeHandle == null) {
					insideCrop = isInsideCrop(x, y);
					downX = x;
					downY = y;
				}
			}

			break;
		}

		// Check when the user releases touch
		case MotionEvent.ACTION_UP: {
			insideCrop = false;
			if (activeHandle != null)
				break;
		}

		// Check when user moves over the screen
		case MotionEvent.ACTION_MOVE: {
			if (activeHandle != null || insideCrop == false) {
				moved = true;
				moveHandle(activeHandle, x, y);
			} else {
				moveCrop(x - downX, y - downY);
				// Resetting the start point each time makes every delta relative to the previous
				// event, not to the first touch.
				downX = x;
				downY = y;
			}

			break;
		}
		}

		// Redraw the image
		this.postInvalidate();
		return true;
	}

	/**
	 * aspectRatio is width / height. An out-of-range mode is ignored and the current mode is kept.
	 * Any nonzero mode resets the crop rectangle through adjustToAspect, while mode 0 leaves the
	 * crop as it is.
	 */
	public void setMode(int mode) {
		// Mode 0 is freeform, the other modes fix an aspect ratio
		if (mode >= 0 && mode < 11)
			this.mode = mode;

		if (this.mode == 0) { // free
			aspectRatio = 1.0f;
		}
		
		if (this.mode == 1) { // 1:1
			aspectRatio = 1.0f;
		} else if (this.mode == 2) { // 2:1
			aspectRatio = 2.0f;
		} else if (this.mode == 3) { // 1:2
			aspectRatio = 0.5f;
		} else if (this.mode == 4) { // 3:2
			aspectRatio = 3.0f/2.0f;
		} else if (this.mode == 5) { // 2:3
			aspectRatio = 2.0f/3.0f;
		} else if (this.mode == 6) { // 4:3
			aspectRatio = 4.0f/3.0f;
		} else if (this.mode == 7) { // 3:4
			aspectRatio = 3.0f/4.0f;
		} else if (this.mode == 8) { // 4:5
			aspectRatio = 4.0f/5.0f;
		} else if (this.mode == 9) { // 5:7
			aspectRatio = 5.0f/7.0f;
		} else if (this.mode == 10) { // 16:9
			aspectRatio = 16.0f/9.0f;
		}

		if (this.mode != 0) {
			
			adjustToAspect();
			
		}

		this.postInvalidate();
	}
}

/*
 * A crop view whose frame stays fixed in the centre while the image moves under it. place computes
 * the frame rectangle from the dp size and the image rectangle from the view size. onDraw paints
 * the image, dims everything outside the frame and outlines the frame. onTouchEvent drags with one
 * finger and pinches with two, calling zoom and keepCropCovered after each move. getCropImage
 * renders the drawable into a bitmap the size of the frame, and setDrawable or a size change
 * clears placed so both rectangles are recomputed.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪：居中固定的裁剪框下，图片可用单指拖动、双指缩放，图片始终盖满裁剪框。
 * getCropImage返回裁剪框内的图片。
 */
public class CropImageView extends View {

	/**
	 * A null drawable, or one without a positive intrinsic width and height, counts as no image in
	 * hasImage.
	 */
	private Drawable drawable = null;
	/** 裁剪框大小（dp） */
	private int cropWidth = 0;
	private int cropHeight = 0;
	/** 图片当前位置 */
	private Rect drawableRect = new Rect();
	/** 裁剪框位置 */
	private Rect cropRect = new Rect();
	/** 图片已按当前视图大小摆放 */
	private boolean placed = false;

	/**
	 * shadowPaint fills the four bands around the frame; framePaint strokes the frame outline 2 px
	 * wide.
	 */
	private Paint shadowPaint = new Paint();
	private Paint framePaint = new Paint();

	/**
	 * lastX and lastY hold the last single-finger position; lastSpacing holds the last distance
	 * between the first two pointers, and while it is 0 there is no pinch baseline yet.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastSpacing = 0;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
	}

	/**
	 * 设置要裁剪的图片和裁剪框大小（dp）
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		this.drawable = drawable;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		// Makes the next draw or crop run place again for the new image and frame size.
		placed = false;
		invalidate();
	}

	/**
	 * 取裁剪框内的图片，大小与裁剪框相同
	 */
	public Bitmap getCropImage() {
		// Places on demand, so a crop taken before the first draw still uses the current view
		// size. If the view was never placed, cropRect is empty and the result is a 1x1 bitmap.
		if (!placed && hasImage() && getWidth() > 0 && getHeight() > 0) {
			place();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, cropRect.width()), Math.max(1, cropRect.height()),
				Bitmap.Config.ARGB_8888);
		if (hasImage()) {
			Canvas canvas = new Canvas(bitmap);
			// Shifting by the frame's top-left corner puts that corner at the bitmap's origin, so
			// only the part of the image under the frame lands in the bitmap.
			canvas.translate(-cropRect.left, -cropRect.top);
			drawable.setBounds(drawableRect);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	private boolean hasImage() {
		return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placed = false;
	}

	/**
	 * 裁剪框居中；图片按能盖满裁剪框、且尽量铺满视图的比例居中摆放
	 */
	private void place() {
		float density = getResources().getDisplayMetrics().density;
		// The dp size is converted to pixels and clamped to the view, e.g. 300dp at density 2 in a
		// 480 px wide view gives a 480 px frame width.
		int frameWidth = Math.min((int) (cropWidth * density), getWidth());
		int frameHeight = Math.min((int) (cropHeight * density), getHeight());
		int left = (getWidth() - frameWidth) / 2;
		int top = (getHeight() - frameHeight) / 2;
		cropRect.set(left, top, left + frameWidth, top + frameHeight);
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		// The scale is the larger of the fit-inside-view scale and the cover-the-frame scale. For
		// example, a 1000x500 image in a 500x800 view with a 400x400 frame gives fit = min(0.5,
		// 1.6) = 0.5 and cover = max(0.4, 0.8) = 0.8. The scale is therefore 0.8, producing
		// 800x400.
		float scale = Math.max(Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight),
				Math.max((float) frameWidth / imageWidth, (float) frameHeight / imageHeight));
		int width = (int) (imageWidth * scale);
		int height = (int) (imageHeight * scale);
		drawableRect.set(0, 0, width, height);
		// Centres the image on the frame's centre, which is the view's centre apart from integer
		// halving.
		drawableRect.offset(cropRect.centerX() - width / 2, cropRect.centerY() - height / 2);
		placed = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is placed or drawn until there is an image and a measured size, because place
		// divides by the image size and uses the view size.
		if (!hasImage() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (!placed) {
			place();
		}
		drawable.setBounds(drawableRect);
		drawable.draw(canvas);
		// 裁剪框外变暗
		canvas.drawRect(0, 0, getWidth(), cropRect.top, shadowPaint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadowPaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadowPaint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadowPaint);
		canvas.drawRect(cropRect, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when ignored, so the rest of the gesture keeps arriving here.
		if (!hasImage() || !placed) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Sets the pinch baseline when a second finger lands; spacing measures only pointers 0
			// and 1.
			lastSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动，从它当前位置算起
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			// Resetting to the remaining finger keeps the image from jumping by the distance
			// between the two fingers.
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			// With two or more fingers, the image zooms by the ratio of new to old spacing, e.g.
			// going from 150 to 180 px gives a factor of 1.2. With one finger, it moves by the
			// change since the last event, truncated to whole pixels.
			if (event.getPointerCount() >= 2) {
				float spacing = spacing(event);
				if (lastSpacing > 0) {
					zoom(spacing / lastSpacing);
				}
				lastSpacing = spacing;
			} else {
				drawableRect.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));
				lastX = event.getX();
				lastY = event.getY();
			}
			// Runs after both zooming and dragging, so the image is pushed back over the frame
			// before it is redrawn.
			keepCropCovered();
			invalidate();
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 以图片中心缩放，不小于裁剪框
	 */
	private void zoom(float factor) {
		// minFactor is the smallest factor that keeps both sides at least as large as the frame;
		// any smaller factor, including a shrinking pinch, is raised to it. For example, an
		// 800x400 image over a 400x400 frame gives max(0.5, 1.0) = 1.0, so the image cannot
		// shrink.
		float minFactor = Math.max((float) cropRect.width() / drawableRect.width(),
				(float) cropRect.height() / drawableRect.height());
		factor = Math.max(factor, minFactor);
		// Rounding up keeps truncation from shrinking a side below the frame. The rectangle is
		// then rebuilt around the old centre with exactly these sizes.
		int width = (int) Math.ceil(drawableRect.width() * factor);
		int height = (int) Math.ceil(drawableRect.height() * factor);
		int centerX = drawableRect.centerX();
		int centerY = drawableRect.centerY();
		drawableRect.set(centerX - width / 2, centerY - height / 2, centerX - width / 2 + width, centerY - height / 2 + height);
	}

	/**
	 * 移回图片，使其盖满裁剪框
	 */
	private void keepCropCovered() {
		int dx = 0;
		int dy = 0;
		// Each axis checks its leading edge first and its trailing edge second, and applies one
		// offset to close the gap. For example, an image left edge at 120 with a frame left edge
		// at 100 gives dx = -20.
		if (drawableRect.left > cropRect.left) {
			dx = cropRect.left - drawableRect.left;
		} else if (drawableRect.right < cropRect.right) {
			dx = cropRect.right - drawableRect.right;
		}
		if (drawableRect.top > cropRect.top) {
			dy = cropRect.top - drawableRect.top;
		} else if (drawableRect.bottom < cropRect.bottom) {
			dy = cropRect.bottom - drawableRect.bottom;
		}
		drawableRect.offset(dx, dy);
	}
}

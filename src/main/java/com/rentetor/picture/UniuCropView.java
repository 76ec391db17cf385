package com.rentetor.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap scaled to fit and centred, with a selection rectangle: a drag inside it moves it,
 * a drag starting near a corner resizes it from that corner. getCroppedImage returns the selected
 * part of the bitmap.
 */
public class UniuCropView extends View {

	/**
	 * Touch modes: NONE ignores the gesture, MOVE drags the whole selection, RESIZE drags the
	 * corner held in mCorner.
	 */
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int RESIZE = 2;

	private Bitmap mBitmap;
	/** Where the bitmap is drawn, in view coordinates. */
	private final RectF mImageRect = new RectF();
	/** The selection, in view coordinates. */
	private final RectF mSelection = new RectF();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Sizes are given in dp and converted to pixels. For example, at density 2 the corner hit zone
	 * is 48 px and the minimum selection side is 96 px.
	 */
	private final float mCornerTouch;
	private final float mMinSize;

	private int mMode = NONE;
	/** Corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
	private int mCorner;
	private float mLastX;
	private float mLastY;

	public UniuCropView(Context context) {
		this(context, null);
	}

	public UniuCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mCornerTouch = 24 * density;
		mMinSize = 48 * density;
		// Black at alpha 0x99, which is 153 of 255 or about 60 percent.
		mShadePaint.setColor(0x99000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
	}

	/**
	 * Shows bitmap and resets the selection to a centred square of 2/3 of its shorter side.
	 */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		// This must run first, because the selection below is computed from mImageRect.
		layoutImage();
		// Example: an image drawn at 900 x 600 gives a square of side 400, centred on the image.
		float side = Math.min(mImageRect.width(), mImageRect.height()) * 2 / 3;
		mSelection.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
				mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
		invalidate();
	}

	/**
	 * The part of the bitmap under the selection, or null when there is no bitmap or the selection
	 * does not overlap the image.
	 */
	public Bitmap getCroppedImage() {
		if (mBitmap == null || mImageRect.width() <= 0 || mImageRect.height() <= 0) {
			return null;
		}
		// A single factor serves both axes because layoutImage keeps the aspect ratio. Example: a
		// 2000 px bitmap drawn 500 px wide gives a scale of 4, so a selection edge 50 px inside
		// the image maps to bitmap x 200.
		float scale = mBitmap.getWidth() / mImageRect.width();
		Rect src = new Rect(
				Math.round((mSelection.left - mImageRect.left) * scale),
				Math.round((mSelection.top - mImageRect.top) * scale),
				Math.round((mSelection.right - mImageRect.left) * scale),
				Math.round((mSelection.bottom - mImageRect.top) * scale));
		// The selection is clamped to the view rather than the image, so it can stick out into the
		// letterbox. intersect clips it to the bitmap and is false when the two do not overlap at
		// all.
		if (!src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || src.width() <= 0 || src.height() <= 0) {
			return null;
		}
		return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBitmap == null) {
			return;
		}
		// The old rect is copied before layoutImage overwrites it.
		RectF old = new RectF(mImageRect);
		layoutImage();
		// Keep the selection over the same part of the image.
		if (old.width() > 0 && old.height() > 0) {
			// An empty old rect leaves the selection untouched. Otherwise every offset from the
			// image corner is scaled by s; for example, an image going from 500 to 1000 px wide
			// doubles them.
			float s = mImageRect.width() / old.width();
			mSelection.set(mImageRect.left + (mSelection.left - old.left) * s,
					mImageRect.top + (mSelection.top - old.top) * s,
					mImageRect.left + (mSelection.right - old.left) * s,
					mImageRect.top + (mSelection.bottom - old.top) * s);
		}
		invalidate();
	}

	/**
	 * Fits the bitmap into the view, centred; before the view is laid out, the view is taken to
	 * be the bitmap's size.
	 */
	private void layoutImage() {
		if (mBitmap == null) {
			mImageRect.setEmpty();
			return;
		}
		// Before layout, getWidth and getHeight are 0, so the bitmap's own size is used and the
		// scale becomes 1.
		float vw = getWidth() > 0 ? getWidth() : mBitmap.getWidth();
		float vh = getHeight() > 0 ? getHeight() : mBitmap.getHeight();
		// The smaller ratio keeps the whole bitmap visible. Example: a 1080 x 1920 view and a 2000
		// x 1000 bitmap give a scale of 0.54 and an image drawn at 1080 x 540 with its top at 690.
		float scale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale;
		float h = mBitmap.getHeight() * scale;
		mImageRect.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
	}

	/**
	 * Uses the same fallback as layoutImage, so the clamping matches the image layout before the
	 * view is measured.
	 */
	private float viewWidth() {
		return getWidth() > 0 ? getWidth() : (mBitmap != null ? mBitmap.getWidth() : 0);
	}

	private float viewHeight() {
		return getHeight() > 0 ? getHeight() : (mBitmap != null ? mBitmap.getHeight() : 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
		float w = getWidth();
		float h = getHeight();
		// Shades the top and bottom bands across the full width, then the left and right bands
		// only between them, so no area is darkened twice.
		canvas.drawRect(0, 0, w, mSelection.top, mShadePaint);
		canvas.drawRect(0, mSelection.bottom, w, h, mShadePaint);
		canvas.drawRect(0, mSelection.top, mSelection.left, mSelection.bottom, mShadePaint);
		canvas.drawRect(mSelection.right, mSelection.top, w, mSelection.bottom, mShadePaint);
		canvas.drawRect(mSelection, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Corners are tested before the inside, so a touch near a corner resizes instead
				// of moving.
				mCorner = cornerAt(x, y);
				if (mCorner >= 0) {
					mMode = RESIZE;
				} else if (mSelection.contains(x, y)) {
					mMode = MOVE;
				} else {
					mMode = NONE;
				}
				mLastX = x;
				mLastY = y;
				// Returning false on down means the view receives none of the rest of this
				// gesture.
				return mMode != NONE;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MOVE) {
					// Only pointer 0 is read. The move delta is measured from the previous event,
					// not from the down position.
					moveBy(x - mLastX, y - mLastY);
				} else if (mMode == RESIZE) {
					resizeTo(x, y);
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return mMode != NONE;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean handled = mMode != NONE;
				mMode = NONE;
				return handled;
			default:
				// Other actions, such as a second pointer, keep the gesture while a mode is
				// active.
				return mMode != NONE;
		}
	}

	private int cornerAt(float x, float y) {
		float[][] corners = {
				{mSelection.left, mSelection.top},
				{mSelection.right, mSelection.top},
				{mSelection.right, mSelection.bottom},
				{mSelection.left, mSelection.bottom}};
		for (int i = 0; i < corners.length; i++) {
			// The hit zone is a square of plus or minus mCornerTouch around each corner. Corners
			// are checked in order 0 to 3, so on a small selection the lower index wins.
			if (Math.abs(x - corners[i][0]) <= mCornerTouch && Math.abs(y - corners[i][1]) <= mCornerTouch) {
				return i;
			}
		}
		return -1;
	}

	/** Moves the selection, keeping it inside the view. */
	private void moveBy(float dx, float dy) {
		// The delta is clamped so the selection stays inside the view. Example: with left at 10
		// and dx of -30, dx becomes -10.
		dx = Math.max(-mSelection.left, Math.min(dx, viewWidth() - mSelection.right));
		dy = Math.max(-mSelection.top, Math.min(dy, viewHeight() - mSelection.bottom));
		mSelection.offset(dx, dy);
	}

	/** Moves the dragged corner to (x, y), inside the view and keeping a minimum size. */
	private void resizeTo(float x, float y) {
		// The minimum is capped at the view's shorter side, so a very small view can still hold a
		// selection.
		float minSize = Math.min(mMinSize, Math.min(viewWidth(), viewHeight()));
		x = Math.max(0, Math.min(x, viewWidth()));
		y = Math.max(0, Math.min(y, viewHeight()));
		if (mCorner == 0 || mCorner == 3) {
			// Corners 0 and 3 move the left edge; 1 and 2 move the right. An edge never comes
			// closer than minSize to the opposite edge. Example: with right at 300, minSize 96 and
			// x 250, left becomes 204.
			mSelection.left = Math.max(0, Math.min(x, mSelection.right - minSize));
		} else {
			mSelection.right = Math.min(viewWidth(), Math.max(x, mSelection.left + minSize));
		}
		if (mCorner == 0 || mCorner == 1) {
			mSelection.top = Math.max(0, Math.min(y, mSelection.bottom - minSize));
		} else {
			mSelection.bottom = Math.min(viewHeight(), Math.max(y, mSelection.top + minSize));
		}
	}
}

/*
 * Keeps one Matrix holding the fit, zoom and pan, and a separate scale for the zoom alone. Every
 * touch event goes to a pinch detector and a tap detector. Pinch and double tap zoom through
 * zoomBy, and drags move through moveBy. Both end in keepInView, so the picture never leaves a gap
 * or drifts off-centre. A new picture or view size resets everything through fitImage.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the picture browser pages through: the picture is fitted in the view, a pinch or a
 * double tap zooms it (1x to 3x), a drag moves a zoomed picture, and a single tap is a click.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	/**
	 * Rebuilt from scratch by fitImage and changed only by post operations after that.
	 */
	private final Matrix matrix = new Matrix();
	/** Zoom relative to the fitted picture; 1 is fitted. */
	private float scale = 1f;
	/**
	 * Last pointer position, the base for each drag step.
	 */
	private float lastX;
	private float lastY;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new PinchListener());
		gestureDetector = new GestureDetector(context, new TapListener());
	}

	/**
	 * Whether a zoomed picture still has a hidden part on that side: direction < 0 left, > 0 right.
	 * ExtendedViewPager leaves the swipe to the picture while this is true.
	 */
	public boolean canScrollHorizontallyBy(int direction) {
		RectF rect = getImageRect();
		if (scale <= 1f || rect == null) {
			return false;
		}
		if (direction < 0) {
			// The 1-pixel margins keep float rounding at an edge from counting as a hidden part.
			return rect.left < -1f;
		}
		return direction > 0 && rect.right > getWidth() + 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view has no size before layout; fitImage returns early then and runs again here once
		// it has one.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Two fingers are a pinch, so the parent pager may not take the gesture.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Drags pan only a zoomed picture and not during a pinch, so a pinch does not also
				// pan.
				if (!scaleDetector.isInProgress() && scale > 1f) {
					moveBy(event.getX() - lastX, event.getY() - lastY);
				}
				// Updated even when nothing moved, so the next step is measured from here and not
				// from where a pinch began.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left on the screen goes on with the drag.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}

	/** Centres the whole picture in the view at zoom 1. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (getWidth() == 0 || getHeight() == 0 || drawable == null
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 2000x1000 picture in a 1080x1920 view takes min(0.54, 1.92) = 0.54, shows as
		// 1080x540, and moves down by (1920-540)/2 = 690.
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fit, fit);
		matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		// The picture's own bounds, mapped through the matrix, give where it now lies on screen.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	void zoomBy(float factor, float focusX, float focusY) {
		// Example: scale 2.5 and factor 1.5 would give 3.75, clamped to 3, so the matrix is scaled
		// by 3/2.5 = 1.2 about the focus, which stays in place.
		float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		keepInView();
	}

	void moveBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInView();
	}

	/** A side smaller than the view is centred; a larger one leaves no gap at its edges. */
	private void keepInView() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		matrix.postTranslate(correction(rect.left, rect.right, getWidth()),
				correction(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, float size) {
		if (end - start <= size) {
			// Example in a 1080-wide view: a picture 540 wide at left 0 moves by (1080-540)/2 - 0
			// = 270.
			return (size - (end - start)) / 2f - start;
		}
		// For a wider picture, a left edge at 50 moves by -50, a right edge at 1000 moves by 80,
		// and with both edges beyond the view nothing moves.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0f;
	}

	private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// onSingleTapConfirmed comes only once a double tap is ruled out, so a double tap
			// never also clicks.
			return performClick();
		}

		/** Zooms in 2x at the tap; a zoomed picture goes back to fitted. */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (scale > 1f) {
				// Any zoom above 1 resets to the fit, which drops the pan as well.
				fitImage();
			} else {
				zoomBy(2f, e.getX(), e.getY());
			}
			return true;
		}
	}
}

/*
 * Shows a bitmap through an image matrix built from two parts. baseMatrix fits and centres the
 * image in the padded content area, and suppMatrix carries the user's zoom and pan on top of it.
 * Both gesture detectors see every touch and call zoomBy or panBy, which change suppMatrix and
 * then go through applyMatrix. applyMatrix clamps the image into view and hands base-then-supp to
 * ImageView. resetMatrix must run whenever the drawable or the view size changes, because the
 * fitted scale depends on both, and it also drops any zoom.
 */
package com.galvetia.hsmart.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.galvetia.hsmart.core.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one image fitted into the view and centred. Two fingers zoom (pinch), one finger drags a
 * zoomed image, a double tap zooms in at the tapped point or back to the fitted size.
 * Zoom stays between the fitted size (1x) and MAX_ZOOM times it; a zoomed image is kept from
 * leaving empty space at its edges, a smaller one stays centred.
 */
public class ImageViewerTouch extends ImageView {
	private static final String TAG = "ImageViewerTouch";

	/**
	 * Largest zoom relative to the fitted size; zoomBy clamps every step into the range 1 to
	 * MAX_ZOOM.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	// 화면에 맞춘 기본 행렬 (fit center)
	private final Matrix baseMatrix = new Matrix();
	// 사용자 확대/이동
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix for base followed by supp, rebuilt on each applyMatrix so nothing is
	 * allocated per touch event.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final RectF imageRect = new RectF();

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	// the bitmap last given to this view, recycled by releaseMemory
	private Bitmap bitmap;

	public ImageViewerTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The detector reports the change since its last event, so zoomBy
						// multiplies it onto the current zoom around the fingers' centre.
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets GestureDetector go on to report scrolls and
				// double taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// No pan while pinching, and none at the fitted size, where applyMatrix would
				// centre the image back anyway.
				if (scaleDetector.isInProgress() || getScale() <= 1f) {
					return false;
				}
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				panBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fitted goes straight back to fitted. Otherwise the image zooms by
				// DOUBLE_TAP_ZOOM: at 1x the factor f is 2, and the tapped point stays under the
				// finger.
				if (getScale() > 1f) {
					suppMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		// Runs after super so that getDrawable already returns the new image when the fitted
		// matrix is computed.
		resetMatrix();
	}

	/**
	 * Decodes the image itself through the ContentResolver (file:// or content://, e.g. the app's
	 * LocalFileProviderHsmart, which serves openFile only) and shows it with setImageBitmap.
	 * An image that cannot be read leaves the view empty.
	 */
	@Override
	public void setImageURI(Uri uri) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			if (uri != null) {
				is = getContext().getContentResolver().openInputStream(uri);
				bm = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			Logger.e(TAG, "setImageURI " + uri + " : " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bm == null) {
			Logger.d(TAG, "no image : " + uri);
		}
		// A null bm clears the view, and resetMatrix then leaves both matrices at identity.
		setImageBitmap(bm);
	}

	/**
	 * Clears the view and frees the bitmap it shows. The view shows nothing afterwards.
	 */
	public void releaseMemory() {
		Bitmap bm = bitmap;
		// The field and the drawable are cleared before recycling, so the view holds nothing that
		// refers to the recycled pixels.
		bitmap = null;
		setImageDrawable(null);
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fitted scale depends on the content size, so a resize refits the image and drops any
		// zoom.
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an image, touches go to the normal ImageView handling.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Back to the fitted size: the image scaled to fit inside the view, centred.
	 */
	private void resetMatrix() {
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable d = getDrawable();
		int vw = getContentWidth();
		int vh = getContentHeight();
		if (d != null && vw > 0 && vh > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			if (dw > 0 && dh > 0) {
				// Example: content 400x300 and image 40x20 give min(10, 15) = 10, so the image is
				// drawn 400x200 and moved down (300 - 200) / 2 = 50.
				float scale = Math.min((float) vw / dw, (float) vh / dh);
				baseMatrix.setScale(scale, scale);
				baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
			}
		}
		applyMatrix();
	}

	/**
	 * Zoom relative to the fitted size (1 = fitted).
	 */
	private float getScale() {
		// Only uniform scales and translations are ever posted to suppMatrix, so its x scale is
		// the zoom factor.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float current = getScale();
		// Example: at 3x a factor of 2 asks for 6, which is clamped to 4, so the step is f = 4/3.
		float target = Math.max(1f, Math.min(MAX_ZOOM, current * factor));
		float f = target / current;
		// The focus is shifted by the padding because the image matrix works in content
		// coordinates.
		suppMatrix.postScale(f, f, focusX - getPaddingLeft(), focusY - getPaddingTop());
		applyMatrix();
	}

	private void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	/**
	 * Keeps the image on screen (centred on an axis where it is smaller than the view, no empty
	 * space at an edge where it is larger) and hands the result to ImageView.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// First pass: map the image bounds through the current matrices to see where the image
			// would land.
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(imageRect);
			float dx = fitDelta(imageRect.left, imageRect.right, getContentWidth());
			float dy = fitDelta(imageRect.top, imageRect.bottom, getContentHeight());
			// The correction goes into suppMatrix, so later pans and zooms start from the clamped
			// position.
			suppMatrix.postTranslate(dx, dy);
		}
		// Rebuilt because suppMatrix may just have changed.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Shift that puts one axis of the mapped image in place. Example with a view of 300: a
	 * 100-wide image at 10..110 fits, so it moves by 90 to 100..200, centred. A 600-wide image at
	 * 20..620 moves by -20 to close the gap at its start. At -400..200 it moves by 100 so its end
	 * meets 300. At -100..500 it stays put.
	 */
	private static float fitDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0f;
	}
}

/*
 * Records touch input as one Path and paints it black on white. onMeasure shrinks the view to the
 * output image's width:height ratio, and getBitmap replays the same path, scaled from the view's
 * size to any requested size.
 */
package com.galvetia.hsmart.nativeApp.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 손가락으로 그린 서명을 경로(Path)로 기록하고 그려주는 뷰.
 * 화면에서는 저장할 이미지의 가로:세로 비율을 유지한다.
 */
public class SignatureView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint();
	private final float ratio;

	public SignatureView(Context context, int signatureWidth, int signatureHeight) {
		super(context);
		// Casting first avoids integer division, so 128/64 gives 2.0 and 100/64 gives 1.5625
		// instead of 1.
		ratio = (float) signatureWidth / signatureHeight;
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke is 8 dp in screen pixels, and getBitmap scales it too, so it thins or
		// thickens with the output size.
		paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Fits the largest box of that ratio into the offered space: with ratio 2 and 1000 x 400
		// offered, 1000 > 800, so the width becomes 800 and the height stays 400.
		if (w > h * ratio) {
			w = (int) (h * ratio);
		} else {
			h = (int) (w / ratio);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				// 점만 찍어도 보이도록
				path.lineTo(x + 0.1f, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Also replays the batched intermediate points, so fast strokes follow the finger
				// instead of jumping between events.
				for (int i = 0; i < event.getHistorySize(); i++) {
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				path.lineTo(x, y);
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	/**
	 * 흰 바탕에 검은 서명을 width x height 크기로 그린 비트맵.
	 */
	public Bitmap getBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (getWidth() > 0 && getHeight() > 0) {
			// Scaling maps view coordinates to output coordinates; before layout the view's size
			// is 0, and the path is then drawn unscaled.
			canvas.scale((float) width / getWidth(), (float) height / getHeight());
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}
}

/*
 * Shows a bitmap and lets the user trace a freehand outline on it by touch, drawing the traced
 * points as a dashed white path with a shadow. Points go into a static list shared by every
 * instance. The outline closes by appending the start point, either when the finger comes back
 * near the start after ten points or when it lifts with more than twelve points, and tracing then
 * stops until resetView. While tracing, a magnifier square around the finger is cut from a
 * snapshot of the crop_it view and shown in the preview ImageView, which is moved out of the
 * finger's way.
 */
package com.dalladex.clonefoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CropPathView extends View implements View.OnTouchListener {
	private Paint paint;
	/**
	 * Raw touch points in order; onDraw reads them in pairs, and a closed outline ends with the
	 * start point again.
	 */
	public static List<Point> points;
	boolean selecting = true;
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;
	Point startPoint = null;
	boolean hasStartPoint = false;
	Point endPoint = null;
	boolean selectionClosed = false;
	/**
	 * Set by onDraw and cleared after each tracing touch, so the preview is rebuilt at most once
	 * per drawn frame, not on every move event.
	 */
	boolean hasDrawn = false;
	int cropSize = 300;
	int halfCropSize = 150;
	// Cropped preview bitmap.
	Bitmap croppedBitmap;
	// Instance of a reusable matrix.
	Matrix cropMatrix = new Matrix();
	/**
	 * Static, so the image drawn at the canvas origin is shared across instances; ACTION_CANCEL
	 * replaces it.
	 */
	static Bitmap sourceImage;
	float touchX, touchY;
	ImageView previewView;
	RelativeLayout previewLayout;
	int imageWidth;
	int imageHeight;
	/**
	 * Allocated at the source image's size with RGB_565 (no alpha) and reused for every snapshot
	 * through snapshotCanvas.
	 */
	static Bitmap snapshotBitmap;
	static Canvas snapshotCanvas;
	// Metrics
	int screenWidth;
	int screenHeight;

	public CropPathView(Context context, Bitmap bitmap, ImageView view,
			RelativeLayout relativeLayout) {
		super(context);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		CropPathView.sourceImage = bitmap;
		previewView = view;
		previewLayout = relativeLayout;
		previewView.setImageBitmap(bitmap);
		previewView.setVisibility(View.INVISIBLE);
		imageWidth = sourceImage.getWidth();
		imageHeight = sourceImage.getHeight();
		System.out.println("img_width" + imageWidth + "img_height"
				+ imageHeight);
		System.out.println("img_width" + "D_width " + screenWidth
				+ "img_height" + screenHeight);
		System.out.println();
		// The preview square's side follows the screen width; for example, a 720 px screen falls
		// in the second band, giving cropSize 200 and halfCropSize 100.
		if (screenWidth < 600) {
			cropSize = 100;
			halfCropSize = 100/2;
		} else if (screenWidth < 800) {
			cropSize = 200;
			halfCropSize = 200/2;
		} else if (screenWidth < 1100) {
			cropSize = 300;
			halfCropSize = 300/2;
		} else {
			cropSize = 400;
			halfCropSize = 400/2;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 10 }, 3));
		paint.setStrokeWidth(5);
		paint.setColor(Color.WHITE);
		// Forces software rendering so that the shadow layer set below is drawn on the path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		}
		// The shadow is offset 6 px right and down, in half-transparent black.
		paint.setShadowLayer(5.5f, 6.0f, 6.0f, 0x80000000);
		setOnTouchListener(this);
		points = new ArrayList<>();
		hasStartPoint = false;

		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		CropPathView.snapshotBitmap = Bitmap.createBitmap(
				CropPathView.sourceImage.getWidth(),
				CropPathView.sourceImage.getHeight(), Bitmap.Config.RGB_565);

		CropPathView.snapshotCanvas = new Canvas(snapshotBitmap);
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scales add up by multiplying; for example, 4.5 then a 1.2 gesture gives 5.4, which
			// the clamp cuts to 5.0.
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

			invalidate();
			return true;
		}
	}

	/**
	 * Layout constructor: unlike the four-argument one, it sets no source image, preview views,
	 * crop size or snapshot canvas.
	 */
	public CropPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		setOnTouchListener(this);
		points = new ArrayList<>();
		hasStartPoint = false;
	}

	public static boolean GetValue() {
		return true;
	}

	/**
	 * True only when first lies strictly within 3 px of second on both axes and at least 10 points
	 * exist; with second at (100,100), (102,98) matches but (103,100) does not.
	 */
	private boolean comparepoint(Point first, Point second) {
		int x1 = second.x - 3;
		int x2 = second.x + 3;
		int y1 = second.y - 3;
		int y2 = second.y + 3;
		if (x1 < first.x && first.x < x2 && y1 < first.y && first.y < y2) {
			return points.size() >= 10;
		}
		return false;
	}

	/**
	 * Each call draws into the one shared bitmap and returns it, overwriting the previous
	 * snapshot, so a caller that keeps it must copy it.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.draw(CropPathView.snapshotCanvas);
		return CropPathView.snapshotBitmap;
	}

	/**
	 * Closes the outline by appending a copy of the first point; on an empty list, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public void fillinPartofPath() {
		Point point = new Point();
		point.x = points.get(0).x;
		point.y = points.get(0).y;
		points.add(point);
		invalidate();
	}

	public boolean getBooleanValue() {
		return selectionClosed;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Scaling first makes both the image and the path follow the pinch factor.
		canvas.scale(mScaleFactor, mScaleFactor);
		canvas.drawBitmap(sourceImage, 0, 0, null);
		Path path = new Path();
		boolean first = true;
		// Points at even indices drive the path: each is a quadratic control point with the next
		// point as its end. With five points, p0 is the moveTo, (p2,p3) form a quad and p4 is a
		// lineTo; p1 is skipped.
		for (int i = 0; i < points.size(); i += 2) {
			Point point = points.get(i);
			if (first) {
				first = false;
				path.moveTo(point.x, point.y);
			} else if (i < points.size() - 1) {
				Point next = points.get(i + 1);
				path.quadTo(point.x, point.y, next.x, next.y);
			} else {
				endPoint = points.get(i);
				path.lineTo(point.x, point.y);
			}
		}
		canvas.drawPath(path, paint);
		hasDrawn = true;
	}

	@Override
	@SuppressLint("LongLogTag")
	public boolean onTouch(View view, MotionEvent event) {
		// The point is truncated to ints, and touchX and touchY are capped at the image size but
		// not at zero.
		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();
		previewView.setVisibility(View.VISIBLE);
		touchX = event.getX();
		touchY = event.getY();
		if (touchX >= imageWidth) {
			touchX = imageWidth;
		}
		if (touchY >= imageHeight) {
			touchY = imageHeight;
		}

		if (selecting) {
			if (hasStartPoint) {
				if (comparepoint(startPoint, point)) {
					points.add(startPoint);
					selecting = false;
					GetValue();
				} else {
					// Points past the image's right or bottom edge are dropped; negative
					// coordinates are not filtered.
					if (point.x <= imageWidth && point.y <= imageHeight)
						points.add(point);
				}
			} else {
				if (point.x <= imageWidth && point.y <= imageHeight)
					points.add(point);
			}
			// The first touch becomes the start point even if it was outside the image and so was
			// not added.
			if (!hasStartPoint) {
				startPoint = point;
				hasStartPoint = true;
			}
			Log.e("Hi  ==>", "Size: " + point.x + " " + point.y);
			if (hasDrawn && touchX > 0 && touchY >= 0
					&& touchX <= imageWidth && touchY <= imageHeight) {
				// Center the preview square on the finger, kept inside the image.
				touchX -= halfCropSize;
				touchY -= halfCropSize;
				// Example: with imageWidth 1000, cropSize 200 and a touch at 950, touchX becomes
				// 850, and since 850 + 200 >= 1000 it ends at 800.
				if (touchX <= 0) {
					touchX = 0;
				}
				if (touchY <= 0) {
					touchY = 0;
				}
				if (touchX + cropSize >= imageWidth) {
					touchX = imageWidth - cropSize;
				}
				if (touchY + cropSize >= imageHeight) {
					touchY = imageHeight - cropSize;
				}
				// The snapshot is sized to the source image, so touchX and touchY act as image
				// pixels when cropping.
				View cropView = getRootView().findViewById(R.id.crop_it);
				Bitmap capturedImage = getBitmapFromView(cropView);
				croppedBitmap = Bitmap.createBitmap(capturedImage, (int) touchX,
						(int) touchY, cropSize, cropSize, cropMatrix, true);
				previewView.setImageBitmap(croppedBitmap);
				// Move the preview away when the finger is in the top-left corner.
				if (touchX >= 0 && touchX <= cropSize
						&& touchY <= cropSize) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout
							.getLayoutParams();
					layoutParams.leftMargin = 1;
					float scale = getResources().getDisplayMetrics().density;
					// Example: a 1280 px screen height, halfCropSize 100 and density 2 give 1280 -
					// 130 - 200 = 950, placing the preview near the bottom.
					int padding = (int) (screenHeight - 130 - halfCropSize
							* scale);
					layoutParams.topMargin = padding;
					previewLayout.setLayoutParams(layoutParams);

				} else {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout
							.getLayoutParams();
					layoutParams.leftMargin = 1;
					layoutParams.topMargin = 1;
					previewLayout.setLayoutParams(layoutParams);

				}
			} else if (hasDrawn) {
				previewView.setVisibility(View.INVISIBLE);
			}
			// The next preview waits for the next onDraw.
			hasDrawn = false;
		} else {
			previewView.setVisibility(View.INVISIBLE);
		}
		invalidate();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.d("Action up*******~~~~~~~>>>>", "called");
			endPoint = point;
			// Lifting with more than twelve points away from the start also closes the outline
			// automatically.
			if ((selecting) && (points.size() > 12)
					&& (!comparepoint(startPoint, endPoint))) {
				selecting = false;
				points.add(startPoint);
				GetValue();
			}
			previewView.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_CANCEL:
			View cropView = getRootView().findViewById(R.id.crop_it);
			// On cancel the shown image is replaced by a copy of a snapshot of the crop_it view,
			// so later snapshots into the shared static bitmap don't draw into it.
			sourceImage = Bitmap.createBitmap(getBitmapFromView(cropView));
			break;
		default:
			break;
		}
		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}

	/**
	 * Clears the outline and allows selecting again; the next touch starts the new outline.
	 */
	public void resetView() {
		// The scale factor, source image and preview position are kept.
		points.clear();
		hasStartPoint = false;
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		selecting = true;
		invalidate();
	}
}

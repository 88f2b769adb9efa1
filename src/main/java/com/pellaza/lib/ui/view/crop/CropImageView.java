/*
 * Shows a bitmap under a crop overlay and cuts the selected square out of it. The constructor sets
 * the overlay's minimum size to 40% of the screen's shorter side. Once the view has a size,
 * setupCrop centres a CropCircle, scales the image so its shorter side spans the circle, and hands
 * the shared CropOverlay and image matrix to a touch listener. onDraw draws nothing extra until
 * setupCrop has created the circle. getCroppedBitmap maps the circle back into bitmap pixels
 * through the current matrix.
 */
package com.pellaza.lib.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import app.crop.CropCircle;
import app.crop.CropLayoutListener;
import app.crop.CropOverlay;
import app.crop.CropTouchListener;
import app.crop.MatrixValues;

public class CropImageView extends AppCompatImageView
{
	public static final int DEFAULT_MODE = 0;
	/**
	 * Shared with the touch and layout listeners; its circle stays null until setupCrop runs.
	 */
	public CropOverlay params;

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		setScaleType(ScaleType.MATRIX);

		params = new CropOverlay();

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int winSize = Math.min(point.x, point.y);
		// For example, a 1080×1920 display gives min(1080, 1920) = 1080, and 1080 × 0.4 = 432.
		params.minSize = (int) (winSize * 0.4F);

		// Only a drawable already present at construction registers a layout listener here; later
		// images do this in setImageBitmap.
		if (getDrawable() != null)
		{
			getViewTreeObserver().addOnGlobalLayoutListener(new CropLayoutListener(this));
		}
	}

	/** 设置剪裁参数 */
	public final void setupCrop()
	{
		int width = getWidth();
		int height = getHeight();
		params.viewWidth = width;
		params.viewHeight = height;
		// The circle is centred in the view, with minSize as its third argument.
		params.circle = new CropCircle(width / 2, height / 2, params.minSize);
		params.overlayPath = params.new OverlayPath();
		params.frameStyle = params.new BorderPaint();
		params.gridStyle = params.new GridPaint();
		Matrix matrix = getImageMatrix();
		Bitmap bitmap = getBitmap();
		if (bitmap != null && params.circle != null)
		{
			RectF imgRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			CropCircle circle = params.circle;
			RectF fitRect;
			// The shorter bitmap side is scaled to the circle's diameter and the longer side is
			// centred: a 2000×1000 bitmap with radius 216 gives scale 0.432, width 864, offset
			// (864 − 1080) / 2 = −108, so the target runs from x 108 to 972.
			if (bitmap.getWidth() > bitmap.getHeight())
			{
				float scale = circle.radius * 2 / (float) bitmap.getHeight();
				float newWidth = scale * bitmap.getWidth();
				float offset = (newWidth - getWidth()) / 2F;
				fitRect = new RectF(-offset, circle.getTop(), getWidth() + offset, circle.getBottom());
			}
			else
			{
				float scale = circle.radius * 2 / (float) bitmap.getWidth();
				float newHeight = scale * bitmap.getHeight();
				float offset = (newHeight - getHeight()) / 2F;
				fitRect = new RectF(circle.getLeft(), -offset, circle.getRight(), getHeight() + offset);
			}
			// The target rect has the image's aspect ratio, so the CENTER fit fills it exactly
			// with one uniform scale.
			matrix.setRectToRect(imgRect, fitRect, Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
		setOnTouchListener(new CropTouchListener(params, getImageMatrix()));
	}

	/**
	 * Expects the drawable to be a BitmapDrawable; any other type fails the cast.
	 */
	private Bitmap getBitmap()
	{
		return ((BitmapDrawable) getDrawable()).getBitmap();
	}

	/** 获取裁剪后的图片 */
	public Bitmap getCroppedBitmap()
	{
		MatrixValues matrixValues = MatrixValues.fromMatrix(getImageMatrix());
		Bitmap original = getBitmap();
		CropCircle circle = params.circle;
		// The circle's corner moves to bitmap pixels by removing the translation and dividing by
		// the scale. Continuing the example, (324 − 108) / 0.432 = 500 and 432 / 0.432 = 1000,
		// giving a 1000-pixel square at x 500, y 0. Y also uses scaleX because the fit applies one
		// uniform scale.
		float circleLeft = Math.max(circle.getLeft() - matrixValues.transX, 0);
		float circleTop = Math.max(circle.getTop() - matrixValues.transY, 0);
		int circleSize = (int) (circle.radius * 2 / matrixValues.scaleX);
		int x = (int) (circleLeft / matrixValues.scaleX);
		int y = (int) (circleTop / matrixValues.scaleX);
		return Bitmap.createBitmap(original, x, y, circleSize, circleSize);
	}

	public CropOverlay getParams()
	{
		return params;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		CropCircle circle = params.circle;
		if (circle == null)
		{
			return;
		}
		// Ordinals other than 0–2 draw only the image.
		switch (params.shape.ordinal())
		{
			case 0: // 圆形模板
				canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, params.frameStyle.paint);
				break;
			case 1: // 路径模板
				canvas.drawPath(params.overlayPath.path, params.overlayPath.paint);
				break;
			case 2: // 方形模板
				Paint rectPaint = params.gridStyle.paint;
				canvas.drawRect(circle.getLeft(), circle.getTop(), circle.getRight(), circle.getBottom(), rectPaint);
				break;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		// Before the first layout the view has no size yet, so the crop is set up after it.
		if (isLaidOut())
			setupCrop();
		else
			getViewTreeObserver().addOnGlobalLayoutListener(new CropLayoutListener(this));
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		Drawable drawable = getDrawable();
		// Routes the decoded image through setImageBitmap so crop setup follows; the URI must load
		// as a BitmapDrawable.
		setImageBitmap(((BitmapDrawable) drawable).getBitmap());
	}
}

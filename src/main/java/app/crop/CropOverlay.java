/*
 * Holds the crop overlay's settings and paints. OverlayPath reads the outer viewWidth, viewHeight
 * and circle when it is constructed, so those must be set, and circle non-null, beforehand, and
 * later changes need a new OverlayPath. BorderPaint and GridPaint build identical anti-aliased
 * white 5-pixel strokes.
 */
package app.crop;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class CropOverlay {

    public int minSize = 400;
    public CropShape shape = CropShape.HOLE;
    public int viewWidth, viewHeight;
    public CropCircle circle;
    public OverlayPath overlayPath;

    public class OverlayPath {

        public Path path;
        public Paint paint;

        public OverlayPath() {
            path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            // With EVEN_ODD fill the circle inside the rectangle is left unfilled, so the paint
            // covers only the area outside the crop circle.
            path.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);

            path.addCircle(circle.centerX, circle.centerY, circle.radius, Path.Direction.CW);
            paint = new Paint();
            paint.setColor(Color.parseColor("#AA000000"));
        }

    }

    public class BorderPaint {

        public Paint paint;

        public BorderPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    public BorderPaint frameStyle;

    public class GridPaint {
        public Paint paint;

        public GridPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    public GridPaint gridStyle;
}

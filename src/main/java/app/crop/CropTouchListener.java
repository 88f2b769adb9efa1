/*
 * Turns one- and two-finger touches on an ImageView into pan and pinch-zoom of its image matrix.
 * At each gesture start savedMatrix snapshots currentMatrix, and every move rebuilds currentMatrix
 * from that snapshot plus the change over the whole gesture, so per-event steps never add up.
 * Drags are clamped so the image edges stay at least overlay.minSize beyond the view center. Zooms
 * are clamped to keep the circle covered, within a cap of 4 on the x-scale and a floor of 200
 * image pixels across the circle. The matrix is set on the view after every event.
 */
package app.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CropTouchListener implements View.OnTouchListener {

    public final CropCircle circle;
    public CropOverlay overlay;

    /**
     * circle is captured once, so replacing overlay.circle later is not seen here, while changes
     * to the same CropCircle's fields are.
     */
    public CropTouchListener(CropOverlay overlay, Matrix matrix) {
        this.overlay = overlay;
        this.circle = overlay.circle;

        currentMatrix.set(matrix);
        savedMatrix.set(matrix);
    }

    public enum TouchMode {
        NONE, DRAG, ZOOM
    }

    public Matrix currentMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();

    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    public float oldDist = 1.0f;
    public TouchMode mode = TouchMode.NONE;

    // Find 2D euclidean distance between two points for zoom pinching
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) x * x + y * y);
    }

    /**
     * Handles touch actions for pan and zoom
     **/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
            String[] actions = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN",
                    "POINTER_UP", "7?", "8?", "9?"};
        String actionName = actions[event.getAction() & MotionEvent.ACTION_MASK];
        for (int i = 0; i < event.getPointerCount(); i++) {
            event.getPointerId(i);
            event.getX(i);
            event.getY(i);
        }
        ImageView imageView = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // first pressed
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = TouchMode.DRAG;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A spacing of 10 pixels or less starts no zoom, which keeps a tiny oldDist from
                // producing a huge scale ratio.
                if (oldDist > 10f) {
                    savedMatrix.set(currentMatrix);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = TouchMode.ZOOM;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; a finger left down does not resume dragging
                // until a new ACTION_DOWN.
                mode = TouchMode.NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == TouchMode.DRAG) {
                    currentMatrix.set(savedMatrix);

                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;

                    float[] values = new float[9];
                    savedMatrix.getValues(values);

                    float currentScaleX = values[Matrix.MSCALE_X];
                    float currentScaleY = values[Matrix.MSCALE_Y];
                    float currentTransX = values[Matrix.MTRANS_X];
                    float currentTransY = values[Matrix.MTRANS_Y];

                    int centerX = imageView.getWidth() / 2;
                    int centerY = imageView.getHeight() / 2;

                    int limit = overlay.minSize;

                    float currentImageWidth = currentScaleX * imageView.getDrawable().getIntrinsicWidth();
                    float currentImageHeight = currentScaleY * imageView.getDrawable().getIntrinsicHeight();

                    // Only one side is clamped per axis. With a 1080-pixel-wide view and limit
                    // 400, centerX is 540 and the left edge may not pass 140, so transX 100 with
                    // dx 80 would give 180 and dx becomes 40.
                    if (currentTransX + dx > centerX - limit) {
                        dx = centerX - limit - currentTransX;
                    } else if ((currentTransX + dx + currentImageWidth) < (centerX + limit)) {
                        dx = (centerX + limit) - currentTransX - currentImageWidth;
                    }
                    if (currentTransY + dy > centerY - limit) {
                        dy = centerY - limit - currentTransY;
                    } else if ((currentTransY + dy + currentImageHeight) < (centerY + limit)) {
                        dy = (centerY + limit) - currentTransY - currentImageHeight;
                    }

                    currentMatrix.postTranslate(dx, dy);

                } else if (mode == TouchMode.ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        float scale = newDist / oldDist;

                        MatrixValues matrixValues = MatrixValues.fromMatrix(savedMatrix);

                        float currentImageWidth = matrixValues.scaleX * imageView.getDrawable().getIntrinsicWidth();
                        float currentImageHeight = matrixValues.scaleY * imageView.getDrawable().getIntrinsicHeight();

                        // Distances at gesture start from the pinch midpoint to the image's left
                        // and right edges; scaling about the midpoint multiplies both by scale.
                        float distanceFromMidX = midPoint.x - matrixValues.transX;
                        float distanceFromRight = matrixValues.transX + currentImageWidth - midPoint.x;

                        float distanceFromMidY = midPoint.y - matrixValues.transY;
                        float distanceFromBottom = matrixValues.transY + currentImageHeight - midPoint.y;

                        // Each check sets scale so that its edge lands on the circle's matching
                        // edge, and later checks can override earlier ones; with midPoint.x 500,
                        // distanceFromMidX 300 and circle left 300, scale 0.5 would leave the edge
                        // at 350, so scale becomes 200/300.
                        if (midPoint.x - (scale * distanceFromMidX) > circle.getLeft()) {
                            scale = (midPoint.x - circle.getLeft()) / distanceFromMidX;
                        }
                        if (midPoint.x + (scale * distanceFromRight) < circle.getRight()) {
                            scale = (circle.getRight() - midPoint.x) / distanceFromRight;
                        }
                        if (midPoint.y - (scale * distanceFromMidY) > circle.getTop()) {
                            scale = (midPoint.y - circle.getTop()) / distanceFromMidY;
                        }
                        if (midPoint.y + (scale * distanceFromBottom) < circle.getBottom()) {
                            scale = (circle.getBottom() - midPoint.y) / distanceFromBottom;
                        }

                        // With scaleX 2 and scale 3, pendingScale is 6, so scale becomes 2 and the
                        // x-scale ends at 4.
                        float pendingScale = matrixValues.scaleX * scale;
                        if (pendingScale > 4) {
                            scale = 4 / matrixValues.scaleX;
                        }

                        // Uses pendingScale from before the cap; the diameter divided by the scale
                        // is the number of image pixels under the circle, and below 200 the scale
                        // is reset so the x-scale equals diameter/200, for example 3 when the
                        // radius is 300.
                        float croppedImageSize = (circle.radius * 2) / pendingScale;
                        if (croppedImageSize < 200){
                            scale = ((circle.radius * 2) / 200f) / matrixValues.scaleX;
                        }

                        currentMatrix.set(savedMatrix);
                        // Scaling about the pinch midpoint keeps the image point under the fingers
                        // in place.
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        currentMatrix.toString();
        imageView.setImageMatrix(currentMatrix);
        // Returning true consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}

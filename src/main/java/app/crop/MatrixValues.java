/*
 * Copies the translation and scale entries out of a Matrix's nine values, ignoring skew and
 * perspective; the result is a snapshot that does not follow later changes to the matrix.
 */
package app.crop;

import android.graphics.Matrix;

public class MatrixValues {
    public float transX;
    public float transY;
    public float scaleX;
    public float scaleY;

    public static MatrixValues fromMatrix(Matrix matrix){
        float[] values = new float[9];
        matrix.getValues(values);

        MatrixValues result = new MatrixValues();
        result.transX = values[Matrix.MTRANS_X];
        result.transY = values[Matrix.MTRANS_Y];
        result.scaleX = values[Matrix.MSCALE_X];
        result.scaleY = values[Matrix.MSCALE_Y];
        return result;
    }
}

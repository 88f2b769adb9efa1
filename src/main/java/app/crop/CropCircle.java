/*
 * Circle in integer pixels whose getters give its bounding box: center (500, 400) with radius 200
 * yields left 300, top 200, right 700 and bottom 600.
 */
package app.crop;

public class CropCircle {

    public int centerX;
    public int centerY;
    public int radius;

    public CropCircle(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public int getBottom() {
        return centerY + radius;
    }

    public int getLeft() {
        return centerX - radius;
    }

    public int getRight() {
        return centerX + radius;
    }

    public int getTop() {
        return centerY - radius;
    }
}

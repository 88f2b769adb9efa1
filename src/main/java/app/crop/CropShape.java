/*
 * Crop shape choices; CropOverlay starts with HOLE.
 */
package app.crop;

public enum CropShape {
    CIRCLE,
    HOLE,
    SQUARE
}

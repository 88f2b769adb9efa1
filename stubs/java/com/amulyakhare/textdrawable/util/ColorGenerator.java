// Stand-in for TextDrawable's ColorGenerator (com.amulyakhare, not served here): picks a colour
// from a list by the key's hash, so a key always gets the same colour.
package com.amulyakhare.textdrawable.util;

import java.util.List;

public class ColorGenerator {
    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public static ColorGenerator create(List<Integer> colors) {
        return new ColorGenerator(colors);
    }

    /**
     * Only create and getColor exist here; the library also offers the MATERIAL and DEFAULT
     * palettes and getRandomColor.
     */
    public int getColor(Object key) {
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}

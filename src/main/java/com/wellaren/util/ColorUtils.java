/*
 * Picks black or white text for a background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White for a dark colour, black for a light one, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        // The weights sum to 1000, giving 0 to 255; pure red gives 76, below 128, so white.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}

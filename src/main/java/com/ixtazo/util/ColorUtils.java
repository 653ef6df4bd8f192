/*
 * Picks random opaque colours and prints colours as six-digit hex.
 */
package com.ixtazo.util;

import android.graphics.Color;

import java.util.Random;

public class ColorUtils {

    public static int randomArgbColor() {
        Random rnd = new Random();
        int maxValue = 180;
        // Each channel falls between 0 and 179 because the bound is exclusive, and alpha is 255.
        return Color.argb(255, rnd.nextInt(maxValue), rnd.nextInt(maxValue), rnd.nextInt(maxValue));
    }

    public static String toHexColorString(int color) {
        // The mask drops alpha, so 0xFF1A2B3C prints as "#1A2B3C".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}

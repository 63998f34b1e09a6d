package com.dalrelio.photohairstyles.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the brightness and saturation sliders.
 */
public class ColorFilterGenerator {

    /**
     * value from -100 to 100, 0 means no change: adds value to each of red, green and blue.
     */
    public static ColorFilter adjustBrightness(int value) {
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /**
     * value from 0 (grey) to 2, 1 means no change.
     */
    public static ColorFilter adjustSaturation(float value) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(value);
        return new ColorMatrixColorFilter(colorMatrix);
    }
}

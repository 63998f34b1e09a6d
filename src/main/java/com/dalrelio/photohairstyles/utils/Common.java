/*
 * Loads a bitmap from a file path, and flips or rotates bitmaps. Each transform builds a Matrix
 * and passes it to transform, which draws a new bitmap.
 */
package com.dalrelio.photohairstyles.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Loading and the transform tools' bitmap operations. Each operation returns a new bitmap.
 */
public class Common {

    public static Bitmap loadBitmapImageFromFile(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return transform(bitmap, matrix);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return transform(bitmap, matrix);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        // Bitmap.createBitmap shifts the result to start at 0,0, so turning a 40x20 bitmap 90
        // degrees returns a 20x40 one. The true argument turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

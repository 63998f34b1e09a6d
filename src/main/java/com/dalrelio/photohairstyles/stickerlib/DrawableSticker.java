package com.dalrelio.photohairstyles.stickerlib;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A picture on the StickerView. Its matrix places it in the view's coordinates.
 */
public class DrawableSticker {
    private Drawable drawable;
    Matrix matrix = new Matrix();
    /**
     * Mirrored inside its own box, so its corners and icons keep their places.
     */
    boolean flipped;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * x, y of the corners top-left, top-right, bottom-left, bottom-right, then of the centre, as
     * placed in the view.
     */
    float[] getPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight(),
                getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}

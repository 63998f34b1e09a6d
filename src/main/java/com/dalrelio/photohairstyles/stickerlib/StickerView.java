/*
 * Keeps an ordered list of DrawableStickers drawn after the FrameLayout's children, plus one
 * selected sticker (handlingSticker) that touch edits. A down event tests the selected sticker's
 * icons first, then the stickers from top to bottom. It records the sticker's matrix and a
 * starting line, so each later move rebuilds the matrix from that copy instead of adding up small
 * steps. Moves translate, or scale and rotate about a fixed point, and constrain can pull the
 * centre back into the view. configDefaultIcons must run before any icon is drawn or hit.
 */
package com.dalrelio.photohairstyles.stickerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalrelio.photohairstyles.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over its children. A touch on a sticker selects and drags it, two fingers
 * scale and rotate it. The selected sticker gets a border and three icons on its corners:
 * delete (top left), flip (top right) and zoom (bottom right, drag to scale and rotate).
 */
public class StickerView extends FrameLayout {
    /**
     * Indices into icons. ICON_CORNERS gives each icon's corner k in getPoints order, whose x and
     * y sit at 2k and 2k+1: delete on corner 0, flip on 1, zoom on 3.
     */
    private static final int DELETE = 0, FLIP = 1, ZOOM = 2;
    private static final int[] ICON_CORNERS = {0, 1, 3};
    /**
     * DRAG translates, PINCH scales and rotates with two fingers, and ZOOM_ICON does the same
     * about the sticker's centre with the one finger on the zoom icon.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, ZOOM_ICON = 3;
    private List<DrawableSticker> stickers = new ArrayList<>();
    private DrawableSticker handlingSticker;
    private Drawable[] icons;
    private boolean locked, constrained, borderShown, iconsShown;
    private Paint borderPaint = new Paint();
    private int mode = NONE;
    private int touchedIcon = -1;
    /**
     * The sticker's matrix at the gesture's start. Each move resets to it and applies the whole
     * change since then, so rounding does not pile up.
     */
    private Matrix downMatrix = new Matrix();
    /**
     * downX and downY are the first finger's start, and midX and midY the fixed point for scaling
     * and rotating. downDistance and downAngle (in degrees) describe the starting line.
     */
    private float downX, downY, midX, midY, downDistance, downAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setStrokeWidth(2);
    }

    public void configDefaultIcons() {
        icons = new Drawable[]{
                ContextCompat.getDrawable(getContext(), R.drawable.ic_delete),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_flip),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_zoom)};
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * true: a sticker's centre is kept inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void showBorder(boolean show) {
        borderShown = show;
    }

    public void showIcons(boolean show) {
        iconsShown = show;
    }

    /**
     * Centred, scaled to fit half the view, and selected.
     */
    public void addSticker(DrawableSticker sticker) {
        // Reads the current size, so the view must already be laid out. Example: a 40x20 sticker
        // in an 800x600 view gets scale min(400/40, 300/20) = 10, becomes 400x200, and moves by
        // (200, 200) to sit centred.
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    /**
     * The view's content with its stickers, without border and icons.
     */
    public Bitmap createBitmap() {
        // Clearing the selection makes dispatchDraw stop before the border and icons. The
        // selection is restored afterwards, so the screen keeps them.
        DrawableSticker selected = handlingSticker;
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handlingSticker = selected;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // List order is drawing order, so later stickers cover earlier ones, and all of them cover
        // the children.
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker == null || locked) {
            return;
        }
        float[] p = handlingSticker.getPoints();
        if (borderShown) {
            // Four segments given as point pairs: top left to top right, top right to bottom
            // right, bottom right to bottom left, and bottom left to top left.
            canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7],
                    p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, borderPaint);
        }
        if (iconsShown && icons != null) {
            for (int i = 0; i < icons.length; i++) {
                // Each icon is a square centred on its corner. It follows the sticker's position
                // but is not rotated with it.
                int x = (int) p[ICON_CORNERS[i] * 2], y = (int) p[ICON_CORNERS[i] * 2 + 1];
                int r = icons[i].getIntrinsicWidth() / 2;
                icons[i].setBounds(x - r, y - r, x + r, y + r);
                icons[i].draw(canvas);
            }
        }
    }

    /**
     * Only a down event is tested. If it lands on an icon or a sticker, the whole gesture comes to
     * onTouchEvent and the children get a cancel; otherwise they keep the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch on a sticker or an icon is taken from the children.
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(event.getX(), event.getY()) >= 0 || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch on an icon keeps the current selection. Anywhere else selects the
                // topmost sticker under the finger, or clears the selection on empty space.
                touchedIcon = findIcon(x, y);
                if (touchedIcon < 0) {
                    handlingSticker = findSticker(x, y);
                }
                // The zoom icon starts ZOOM_ICON and a sticker body starts DRAG. The delete and
                // flip icons and empty space start NONE; those icons act only on ACTION_UP.
                mode = touchedIcon == ZOOM ? ZOOM_ICON : touchedIcon < 0 && handlingSticker != null ? DRAG : NONE;
                downX = x;
                downY = y;
                if (handlingSticker != null) {
                    float[] p = handlingSticker.getPoints();
                    midX = p[8];
                    midY = p[9];
                    // The starting line runs from the sticker's centre to the finger, which is
                    // what ZOOM_ICON later measures against.
                    startGesture(midX, midY, x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch about the two fingers' midpoint,
                // restarting from the current matrix.
                if (handlingSticker != null) {
                    mode = PINCH;
                    float x1 = event.getX(1), y1 = event.getY(1);
                    midX = (x + x1) / 2;
                    midY = (y + y1) / 2;
                    startGesture(x, y, x1, y1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    handlingSticker.matrix.set(downMatrix);
                    handlingSticker.matrix.postTranslate(x - downX, y - downY);
                } else if (mode == PINCH && event.getPointerCount() > 1) {
                    scaleRotate(x, y, event.getX(1), event.getY(1));
                } else if (mode == ZOOM_ICON) {
                    scaleRotate(midX, midY, x, y);
                }
                // Runs after every handled move, so no step can leave the centre outside the view.
                if (mode != NONE) {
                    constrain();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch ends the gesture; the remaining finger does not
                // drag until a new down.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // Icons act on lift, so a finger that moved off the delete or flip icon still
                // triggers it.
                if (touchedIcon == DELETE) {
                    stickers.remove(handlingSticker);
                    handlingSticker = null;
                } else if (touchedIcon == FLIP) {
                    handlingSticker.flipped = !handlingSticker.flipped;
                }
                touchedIcon = -1;
                mode = NONE;
                break;
            default:
                break;
        }
        // While unlocked, every event triggers a redraw and is consumed, including those on empty
        // space.
        invalidate();
        return true;
    }

    /**
     * Remembers the line from x0, y0 to x1, y1 where a move, scale or rotate starts.
     */
    private void startGesture(float x0, float y0, float x1, float y1) {
        downMatrix.set(handlingSticker.matrix);
        downDistance = (float) Math.hypot(x1 - x0, y1 - y0);
        downAngle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    private void scaleRotate(float x0, float y0, float x1, float y1) {
        // The scale is the current line's length over the starting length: 50 px at the start and
        // 100 px now gives 2. The rotation is the change in angle, and both turn about midX, midY.
        float scale = (float) Math.hypot(x1 - x0, y1 - y0) / downDistance;
        handlingSticker.matrix.set(downMatrix);
        handlingSticker.matrix.postScale(scale, scale, midX, midY);
        handlingSticker.matrix.postRotate((float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0)) - downAngle, midX, midY);
    }

    private void constrain() {
        if (!constrained) {
            return;
        }
        float[] p = handlingSticker.getPoints();
        // Shifts the sticker by how far its centre lies outside: a centre at x = 1500 in a 1000 px
        // wide view moves left by 500, and one at -20 moves right by 20.
        handlingSticker.matrix.postTranslate(Math.min(Math.max(p[8], 0), getWidth()) - p[8],
                Math.min(Math.max(p[9], 0), getHeight()) - p[9]);
    }

    private DrawableSticker findSticker(float x, float y) {
        // Searches from the end of the list, so the topmost sticker under the point wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private int findIcon(float x, float y) {
        if (handlingSticker == null || icons == null || !iconsShown) {
            return -1;
        }
        float[] p = handlingSticker.getPoints();
        for (int i = 0; i < icons.length; i++) {
            // A hit is anything within half the icon's intrinsic width of its corner: a circle
            // around the drawn square.
            if (Math.hypot(x - p[ICON_CORNERS[i] * 2], y - p[ICON_CORNERS[i] * 2 + 1])
                    <= icons[i].getIntrinsicWidth() / 2f) {
                return i;
            }
        }
        return -1;
    }
}

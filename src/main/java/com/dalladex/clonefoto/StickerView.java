/*
 * Draws one bitmap through a Matrix that setBitmap resets and bitmapBounds centres lazily, once
 * the view has a width. onDraw and onTouchEvent both work from the same mapped bounds. Handle
 * rectangles are centred on their corners, so what is drawn and what is tappable always match.
 * Delete and erase taps go straight to the OperationListener. Resize and body touches start a
 * gesture that changes the matrix on each move.
 */
package com.dalladex.clonefoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One cut-out placed on the editor's picture. It fills its parent, draws its bitmap where the
 * matrix puts it and takes only the touches that land on that bitmap or on its handles, so
 * touches elsewhere reach the views beneath. In edit it shows a frame with three handles: delete
 * (top left), erase (top right) and resize (bottom right).
 */
public class StickerView extends View {

    /**
     * onTouchEvent calls the listener without a null check, so one must be set before the view is
     * touched on its bitmap or handles.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);

        void onErase();
    }

    /**
     * Gesture state, set on ACTION_DOWN and returned to NONE on UP or CANCEL.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;

    /**
     * Stored through the constructor and setPath. Nothing in this class reads it.
     */
    public String filePath;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * False until bitmapBounds has centred the bitmap. setBitmap sets it back so a new bitmap is
     * centred again.
     */
    private boolean centred;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Bitmap deleteIcon, eraseIcon, resizeIcon;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = NONE;
    /**
     * The touch position of the previous handled event. Drags and resizes are computed as changes
     * from it.
     */
    private float lastX, lastY;

    public StickerView(Context context, String filePath) {
        super(context);
        this.filePath = filePath;
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        eraseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_erase);
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // The label size is half the delete handle's height, so the words scale with the handle
        // images.
        labelPaint.setTextSize(deleteIcon.getHeight() / 2f);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Shows the bitmap centred in the view; the position is fixed at the first draw, once the view
     * has its size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix.reset();
        centred = false;
        invalidate();
    }

    public void setPath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Centring waits for a non-zero width, because before layout the view measures 0x0. For
     * example, a 160x96 bitmap in a 480x800 view is translated by (160, 352). The returned
     * rectangle is the bitmap's own rectangle mapped through matrix, so it follows drags and
     * resizes. Callers check that bitmap is non-null first.
     */
    private RectF bitmapBounds() {
        if (!centred && getWidth() > 0) {
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            centred = true;
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * onDraw and onTouchEvent both build handle areas with this, so the drawn and tappable areas
     * are identical.
     */
    private static RectF iconRect(Bitmap icon, float centreX, float centreY) {
        return new RectF(centreX - icon.getWidth() / 2f, centreY - icon.getHeight() / 2f,
                centreX + icon.getWidth() / 2f, centreY + icon.getHeight() / 2f);
    }

    /**
     * Draws a handle with its word on it, in white or black, whichever stands out on the handle.
     */
    private void drawHandle(Canvas canvas, Bitmap icon, float centreX, float centreY, String word) {
        canvas.drawBitmap(icon, null, iconRect(icon, centreX, centreY), null);
        // The handle's top-left pixel decides the word's colour: a luminance above 0.4 gives
        // black, otherwise white.
        labelPaint.setColor(Color.luminance(icon.getPixel(0, 0)) > 0.4f ? Color.BLACK : Color.WHITE);
        // ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically. For example, ascent -30 and descent 8 put the baseline 11 pixels below
        // centreY.
        canvas.drawText(word, centreX, centreY - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF bounds = bitmapBounds();
        // Drawing through matrix itself keeps the picture and the bounds used for the frame and
        // touches in agreement.
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            canvas.drawRect(bounds, framePaint);
            drawHandle(canvas, deleteIcon, bounds.left, bounds.top, "Delete");
            drawHandle(canvas, eraseIcon, bounds.right, bounds.top, "Erase");
            drawHandle(canvas, resizeIcon, bounds.right, bounds.bottom, "Resize");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap every touch is declined, so it reaches the views beneath.
            return false;
        }
        float x = event.getX(), y = event.getY();
        RectF bounds = bitmapBounds();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body and only in edit. Where handle rectangles
                // overlap on a small sticker, delete wins over erase, and erase wins over resize.
                if (inEdit && iconRect(deleteIcon, bounds.left, bounds.top).contains(x, y)) {
                    // The tap is consumed here, before lastX and lastY are updated and before mode
                    // changes.
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && iconRect(eraseIcon, bounds.right, bounds.top).contains(x, y)) {
                    operationListener.onErase();
                    return true;
                }
                if (inEdit && iconRect(resizeIcon, bounds.right, bounds.bottom).contains(x, y)) {
                    mode = RESIZE;
                } else if (bounds.contains(x, y)) {
                    // A body touch on a sticker not in edit calls onEdit and then onTop, and the
                    // same touch goes on to drag it.
                    if (!inEdit) {
                        operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                    mode = DRAG;
                } else {
                    // Refusing the DOWN means this view gets no further events of the gesture, so
                    // it passes to views beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The drag moves by the change since the last event. postTranslate applies
                    // after any scale already in the matrix.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    // The scale is the ratio of the finger's distance from the bounds' centre now
                    // and at the last event, applied around that centre. For example, moving from
                    // 100 to 120 pixels away gives 1.2, so a 160-wide sticker becomes 192 wide.
                    float before = (float) Math.hypot(lastX - bounds.centerX(), lastY - bounds.centerY());
                    float after = (float) Math.hypot(x - bounds.centerX(), y - bounds.centerY());
                    // Zero distances are skipped, which avoids dividing by zero or collapsing the
                    // matrix with a zero scale.
                    if (before > 0 && after > 0) {
                        float scale = after / before;
                        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // These are stored for every handled event, including DOWN, so the first MOVE measures
        // from the touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }
}

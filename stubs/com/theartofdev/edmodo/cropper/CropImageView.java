// Stands in for the cropper library (com.theartofdev.edmodo.cropper), which no registry here
// serves: the picture with its crop frame, shown by CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture scaled to fit with a crop frame over it. Dragging moves the frame corner
 * nearest the finger; with multi-touch on, two fingers span the frame between them.
 */
public class CropImageView extends View {

    /**
     * Only ON exists in this stub; the library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines { ON }

    private final Bitmap picture;
    private final boolean guidelines;
    private final boolean multiTouch;
    /** The frame in the picture's pixels; it starts a tenth inside each edge. */
    private final Rect frame;
    private final Matrix toScreen = new Matrix();
    private final Matrix toPicture = new Matrix();
    private final Paint line = new Paint();
    private float anchorX;
    private float anchorY;
    private boolean spanned = true;

    /**
     * The library's view is made from a Context and layout attributes and gets its picture later;
     * this one takes the picture and options in its constructor.
     */
    CropImageView(Context context, Bitmap picture, boolean guidelines, boolean multiTouch) {
        super(context);
        this.picture = picture;
        this.guidelines = guidelines;
        this.multiTouch = multiTouch;
        int dx = picture.getWidth() / 10;
        int dy = picture.getHeight() / 10;
        frame = new Rect(dx, dy, picture.getWidth() - dx, picture.getHeight() - dy);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(3);
    }

    Rect getCropRect() {
        return new Rect(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        toScreen.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        toScreen.invert(toPicture);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(picture, toScreen, null);
        RectF box = new RectF(frame);
        toScreen.mapRect(box);
        canvas.drawRect(box, line);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = box.left + box.width() * i / 3;
                float y = box.top + box.height() * i / 3;
                canvas.drawLine(x, box.top, x, box.bottom, line);
                canvas.drawLine(box.left, y, box.right, y, line);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(0), event.getY(0), 0, 0};
        if (multiTouch && event.getPointerCount() > 1) {
            p[2] = event.getX(1);
            p[3] = event.getY(1);
            toPicture.mapPoints(p);
            spanned = true;
        } else {
            toPicture.mapPoints(p);
            if (spanned || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                anchorX = p[0] < frame.exactCenterX() ? frame.right : frame.left;
                anchorY = p[1] < frame.exactCenterY() ? frame.bottom : frame.top;
                spanned = false;
            }
            p[2] = anchorX;
            p[3] = anchorY;
        }
        Rect next = new Rect(Math.round(Math.min(p[0], p[2])), Math.round(Math.min(p[1], p[3])),
                Math.round(Math.max(p[0], p[2])), Math.round(Math.max(p[1], p[3])));
        if (next.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            frame.set(next);
            invalidate();
        }
        return true;
    }
}

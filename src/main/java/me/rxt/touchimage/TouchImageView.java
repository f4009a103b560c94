/*
 * Draws its drawable through mMatrix, which is refitted to the view whenever the drawable or the
 * size changes, dropping any zoom or pan. Every touch event goes first to the
 * ScaleGestureDetector, whose onScale post-multiplies a scale about the pinch focus. Single-finger
 * moves post-translate by the distance from mLast. mLast is reset on down, pointer-up and every
 * move, so each step moves the image only by the latest finger motion.
 */
package me.rxt.touchimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted to the view; a pinch zooms it and a drag moves it.
 */
public class TouchImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final PointF mLast = new PointF();
    private final ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only in MATRIX mode does the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Scales after the current transform, about the focus: a factor of 1.1 at
                        // focus (100,100) moves an image point shown at (200,100) to (210,100).
                        mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(mMatrix);
                        return true;
                    }
                });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        // ImageView's constructor may set a drawable before mMatrix is assigned, but the view is
        // not laid out yet, so the zero-width check returns first.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mMatrix.setRectToRect(
                new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays.
                int stays = (event.getActionIndex() == 0) ? 1 : 0;
                mLast.set(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_MOVE:
                // A pinch, or more than one finger, must not also pan the image.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    setImageMatrix(mMatrix);
                }
                mLast.set(event.getX(), event.getY());
                break;
        }
        return true;
    }
}

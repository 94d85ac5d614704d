/*
 * Stand-in for the platform photo viewer's com.android.ex.photo.views.PhotoView (AOSP
 * frameworks/opt/photoviewer, not served by any registry): an ImageView that fits its photo into the
 * view (scaled up at most to the maximum initial scale) and, while image transforms are enabled,
 * lets the user zoom it by pinching and pan it by dragging. A tap is a click.
 */
package com.android.ex.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /** How far the photo can be zoomed in, relative to its fitted size. */
    private static final float MAX_ZOOM = 8.0f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    private boolean mTransformsEnabled = false;
    private float mMaxInitialScale = Float.MAX_VALUE;
    /** The scale of the fitted photo, the smallest the user can zoom out to. */
    private float mFitScale = 1.0f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float scale = getScale();
                final float newScale = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                mMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows the photo fitted into the view; null shows nothing.
     */
    public void bindPhoto(Bitmap photo) {
        setImageBitmap(photo);
        resetTransformations();
    }

    /**
     * Turns zooming and panning on or off; turning them off returns the photo to its fitted size.
     */
    public void enableImageTransforms(boolean enable) {
        mTransformsEnabled = enable;
        if (!enable) {
            resetTransformations();
        }
    }

    /**
     * Limits how far the fitted photo may be scaled up (1.0: never beyond its own size).
     */
    public void setMaxInitialScale(float scale) {
        mMaxInitialScale = scale;
        resetTransformations();
    }

    /**
     * Returns the photo to its fitted size, centred.
     */
    public void resetTransformations() {
        mMatrix.reset();
        final Drawable drawable = getDrawable();
        mFitScale = 1.0f;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            mFitScale = Math.min(mMaxInitialScale, Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight()));
            mMatrix.postScale(mFitScale, mFitScale);
            mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * mFitScale) / 2,
                    (getHeight() - drawable.getIntrinsicHeight() * mFitScale) / 2);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * @return true if a right-to-left drag starting at (origX, origY) would pan the photo: it
     * starts on the photo and the photo reaches past the view's right edge
     */
    public boolean interceptMoveLeft(float origX, float origY) {
        final RectF bounds = getPhotoBounds();
        return mTransformsEnabled && bounds.contains(origX, origY) && Math.round(bounds.right) > getWidth();
    }

    /**
     * @return true if a left-to-right drag starting at (origX, origY) would pan the photo: it
     * starts on the photo and the photo reaches past the view's left edge
     */
    public boolean interceptMoveRight(float origX, float origY) {
        final RectF bounds = getPhotoBounds();
        return mTransformsEnabled && bounds.contains(origX, origY) && Math.round(bounds.left) < 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTransformsEnabled) {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetTransformations();
    }

    private float getScale() {
        final float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the photo is drawn, in view coordinates.
     */
    private RectF getPhotoBounds() {
        final RectF bounds = new RectF();
        final Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(bounds);
        }
        return bounds;
    }

    /**
     * Keeps the photo on screen (centred along a side where it is smaller than the view) and shows
     * it with the current matrix.
     */
    private void applyMatrix() {
        final RectF bounds = getPhotoBounds();
        float dx = 0;
        float dy = 0;
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        }
        else if (bounds.left > 0) {
            dx = -bounds.left;
        }
        else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        }
        else if (bounds.top > 0) {
            dy = -bounds.top;
        }
        else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}

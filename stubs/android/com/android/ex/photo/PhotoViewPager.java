/*
 * Stand-in for the platform photo viewer's com.android.ex.photo.PhotoViewPager (AOSP
 * frameworks/opt/photoviewer, not served by any registry): a ViewPager that asks its listener, when
 * a touch starts, which drag directions the page below wants for itself (a zoomed photo panning),
 * and leaves those drags to the page instead of turning pages.
 */
package com.android.ex.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {

    /**
     * The drag directions the page wants: LEFT is right-to-left, RIGHT is left-to-right.
     */
    public enum InterceptType {
        NONE, LEFT, RIGHT, BOTH
    }

    public interface OnInterceptTouchListener {
        InterceptType onTouchIntercept(float origX, float origY);
    }

    private OnInterceptTouchListener mListener;
    private InterceptType mIntercept = InterceptType.NONE;
    private float mDownX;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mIntercept = mListener != null ? mListener.onTouchIntercept(ev.getX(), ev.getY()) : InterceptType.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = ev.getX() - mDownX;
                final boolean pageTakesLeft = mIntercept == InterceptType.LEFT || mIntercept == InterceptType.BOTH;
                final boolean pageTakesRight = mIntercept == InterceptType.RIGHT || mIntercept == InterceptType.BOTH;
                if ((dx < 0 && pageTakesLeft) || (dx > 0 && pageTakesRight)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

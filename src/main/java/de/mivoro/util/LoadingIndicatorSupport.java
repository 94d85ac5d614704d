/*
 * Shows a progress bar while any loading work is pending, with the count kept in one static
 * counter shared by all instances. Each show increments the count and each hide decrements it, and
 * the bar is hidden only when the count returns to zero. addTo sets a newly found bar's visibility
 * from the current count, so a screen attached during loading shows the bar.
 */
package de.mivoro.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.obreto.android.util.MyLog;

public class LoadingIndicatorSupport {
    /**
     * Tag written to the log when callers use the overloads without a tag.
     */
    private final String TAG = "UNKNOWN";

	/**
	 * Static, so shows and hides from every instance and activity add to one shared count.
	 */
	private static final Counter sCounter = new Counter();

	private ProgressBar mProgressBar;
    private int mContainerRes;

    private final FragmentActivity mActivity;

    public LoadingIndicatorSupport(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Returns this so it can be chained after the constructor; an id that is not found leaves the
     * bar null and later calls only count.
     */
    public LoadingIndicatorSupport addTo(int container) {
        mContainerRes = container;
        mProgressBar = (ProgressBar) mActivity.findViewById(mContainerRes);

        if (mProgressBar != null) {
            mProgressBar.setVisibility(sCounter.isZero() ? View.GONE : View.VISIBLE);
        }

        return this;
    }

	public void showLoadingIndicator() {
		showLoadingIndicator(TAG);
	}

	public void hideLoadingIndicator() {
		hideLoadingIndicator(TAG);
	}

	public void showLoadingIndicator(String tag) {
		// The count changes even while the activity is finishing; only the visibility change is
		// skipped.
		if (mActivity != null && !mActivity.isFinishing()) {
		    if (mProgressBar != null) {
		        mProgressBar.setVisibility(View.VISIBLE);
		    }
		}
		MyLog.d("Increment Loading Indicator for -> " + tag);
		sCounter.increment();
	}

	public void hideLoadingIndicator(String tag) {
		// decrement runs first in the condition, so the count drops even when the activity is
		// finishing or no bar is set.
		if (sCounter.decrement().isZero() && mActivity != null && !mActivity.isFinishing()) {
		    if (mProgressBar != null) {
		        mProgressBar.setVisibility(View.GONE);
		    }
		}
		MyLog.d("Decrement Loading Indicator for -> " + tag + " " + sCounter.get());
	}

    private static class Counter {
        private int count = 0;

        public synchronized Counter increment() {
            ++count;
    		return this;
    	}

    	public synchronized Counter decrement() {
    		// Never goes below zero: at 0 the test 0 - 1 >= 0 fails and 0 is subtracted, so counts
    		// go 2, 1, 0, 0 and extra hides are ignored.
    		count -= count - 1 >= 0 ? 1 : 0;
    		return this;
    	}

    	public synchronized boolean isZero() {
    		return count == 0;
    	}

    	public synchronized int get() {
    		return count;
    	}
    }
}

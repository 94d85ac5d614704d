package com.obreto.android.list.prefetcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;

import java.util.ArrayList;

/**
 * An OnScrollListener that prefetches data as the user scrolls.
 * <p/>
 * To take advantage of the prefetcher features, attach it as an OnScrollListener to your AbsListView.
 *
 */
public abstract class Prefetcher implements AbsListView.OnScrollListener {
    public static final String LOG_TAG = "insfx-prefetcher";

    private static final long DEFAULT_FETCH_DELAY_MILLIS = 500;

    private static final int DEFAULT_PREFETCH_SIZE = 10;

    public static final int MSG_FETCH_FORWARDS = 1;
    public static final int MSG_FETCH_BACKWARDS = 2;

    private ArrayList<PrefetcherListener> mListeners = new ArrayList<>();
    private long mFetchDelay = DEFAULT_FETCH_DELAY_MILLIS;
    private int mPrevFirstVisibleItem;
    private int mPrevLastVisibleItem;
    private int mPrefetchSize = DEFAULT_PREFETCH_SIZE;

    /**
     * Runs on the main looper, so fetch callbacks and listener notifications happen on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH_FORWARDS:
                    // Forward window: one item before the first visible item, up to mPrefetchSize
                    // items past the last. With first 5, last 12 and size 10, that is 4 to 22.
                    int firstForwardsPosition = Math.max(0, msg.arg1 - 1);
                    // Can run past the end of the list, so subclasses must accept positions that
                    // don't exist.
                    int lastForwardsPosition = msg.arg2 + mPrefetchSize;
                    onFetchForwards(firstForwardsPosition, lastForwardsPosition);
                    break;
                case MSG_FETCH_BACKWARDS:
                    // Backward window mirrors the forward one and is clamped at 0. With first 5,
                    // last 12 and size 10, that is 0 to 13.
                    int firstBackwardsPosition = Math.max(0, msg.arg1 - mPrefetchSize);
                    int lastBackwardsPosition = msg.arg2 + 1;
                    onFetchBackwards(firstBackwardsPosition, lastBackwardsPosition);
                    break;
            }
        }
    };

    /**
     * Optional method that is called right before the prefetcher gets destroyed.
     */
    public void onDestroy() {
    }

    /**
     * Optional method that is called whenever the surrounding Activity or Fragment
     * starts.
     */
    public void onStart() {
    }

    /**
     * Optional method that is called whenever the surrounding Activity or Fragment
     * stops.
     */
    public void onStop() {
    }

    public final void setFetchDelay(long fetchDelay) {
        mFetchDelay = fetchDelay;
    }

    public final void setPrefetchSize(int prefetchSize) {
        mPrefetchSize = prefetchSize;
    }

    /**
     * Re-requests data for the current view, as if the user had just scrolled down.
     */
    public void reload() {
        // Uses the default delay, not the value set through setFetchDelay.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FETCH_FORWARDS,
                mPrevFirstVisibleItem, mPrevLastVisibleItem), DEFAULT_FETCH_DELAY_MILLIS);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position, so the fetch windows reach one item further.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        // A forward move takes priority; only when neither edge moved forward is a backward move
        // checked.
        if ((firstVisibleItem > mPrevFirstVisibleItem) || (lastVisibleItem > mPrevLastVisibleItem)) {
            // Both message types are dropped so only the latest scroll position is fetched, once
            // scrolling pauses for mFetchDelay.
            mHandler.removeMessages(MSG_FETCH_FORWARDS);
            mHandler.removeMessages(MSG_FETCH_BACKWARDS);

            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FETCH_FORWARDS,
                    firstVisibleItem, lastVisibleItem), mFetchDelay);
        } else if ((firstVisibleItem < mPrevFirstVisibleItem) || (lastVisibleItem < mPrevLastVisibleItem)) {
            mHandler.removeMessages(MSG_FETCH_FORWARDS);
            mHandler.removeMessages(MSG_FETCH_BACKWARDS);

            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FETCH_BACKWARDS,
                    firstVisibleItem, lastVisibleItem), mFetchDelay);
        }

        // Stored even when nothing was scheduled, so the next call compares against the current
        // view.
        mPrevFirstVisibleItem = firstVisibleItem;
        mPrevLastVisibleItem = lastVisibleItem;
    }

    public abstract void onFetchForwards(int firstRequiredItem, int lastRequiredItem);

    public abstract void onFetchBackwards(int firstRequiredItem, int lastRequiredItem);

    public final void addPrefetcherListener(PrefetcherListener listener) {
        // Duplicates are ignored, so each listener is notified at most once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public final void removePrefetcherListener(PrefetcherListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void notifyListeners() {
        // Iterates backwards so a listener can remove itself during the callback without skipping
        // another.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onPrefetcherChanged(this);
        }
    }

    public interface PrefetcherListener {
        /**
         * Called whenever the Prefetcher is updated with new data.
         *
         * @param prefetcher the Prefetcher that updated.
         */
        public void onPrefetcherChanged(Prefetcher prefetcher);
    }
}

package com.obreto.android.list;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obreto.android.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list of items held on a server and loaded page by page, each page a Volley request on the
 * app's queue.
 * <p/>
 * Pages are numbered from zero and hold getPageSize() items; items are kept by their absolute
 * position, and positions not loaded yet give null. The count is the server's total, known once
 * the first page arrived. Observers are notified whenever a page arrived.
 */
public abstract class RemoteDataSource<T> extends DataSetObservable implements Parcelable {
    private int mPageSize;
    private int mCount;
    private ArrayList<T> mItems = new ArrayList<>();
    private Set<Integer> mLoadedPages = new HashSet<>();
    /**
     * Pages asked for and not answered yet, with their requests.
     */
    private Map<Integer, Request<?>> mPendingPages = new HashMap<>();
    private Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mListening = false;

    /**
     * Told about every request the queue finishes. A page whose request finished without an
     * answer (an error) is no longer pending, so it can be asked for again.
     */
    private final RequestQueue.RequestFinishedListener<Object> mRequestFinishedListener =
            new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(final Request<Object> request) {
                    if (request.getTag() != RemoteDataSource.this) {
                        return;
                    }

                    // Handled on the main thread, where pages are asked for, and outside the
                    // queue's walk over its listeners, so this listener may remove itself.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageRequestFinished(request);
                        }
                    });
                }
            };

    protected RemoteDataSource(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * Restores what {@link #writeToParcel(Parcel, int)} wrote; subclasses read their own state
     * after it.
     */
    protected RemoteDataSource(Parcel source) {
        mPageSize = source.readInt();
        mCount = source.readInt();
        source.readList(mItems, getClass().getClassLoader());
        for (int page : source.createIntArray()) {
            mLoadedPages.add(page);
        }
    }

    /**
     * Builds the request for a page. Its response listener hands the answer to
     * {@link #onPageReceived(int, int, List)}.
     *
     * @param page the zero-based page number
     * @return the request to send, or null to send none
     */
    protected abstract Request<?> onPageRequested(int page);

    /**
     * Stores a page's items from position page * getPageSize() on and takes the server's total
     * as count.
     */
    protected void onPageReceived(int totalCount, int page, List<T> items) {
        mCount = totalCount;
        mPendingPages.remove(page);
        mLoadedPages.add(page);

        if (items != null) {
            int first = page * mPageSize;
            int end = first + items.size();

            while (mItems.size() < end) {
                mItems.add(null);
            }
            for (int i = 0; i < items.size(); i++) {
                mItems.set(first + i, items.get(i));
            }

            // A source that answers with more than one page (an unpaged list, for example) also
            // fills the following pages: each page it covers up to its end, or the list's end,
            // counts as loaded.
            for (int next = page + 1; next * mPageSize < end; next++) {
                if (Math.min((next + 1) * mPageSize, mCount) <= end) {
                    mLoadedPages.add(next);
                }
            }
        }

        notifyChanged();
    }

    /**
     * Asks for a page unless it is loaded, pending, or lies past the end of the list.
     *
     * @param page the zero-based page number
     */
    public void fetchPage(int page) {
        // The end of the list is known once a first page has arrived.
        if (page < 0 || (!mLoadedPages.isEmpty() && page * mPageSize >= mCount)) {
            return;
        }

        if (mLoadedPages.contains(page) || mPendingPages.containsKey(page)) {
            return;
        }

        Request<?> request = onPageRequested(page);

        if (request != null) {
            RequestQueue queue = App.getRequestQueue();

            request.setTag(this);
            mPendingPages.put(page, request);

            if (!mListening) {
                queue.addRequestFinishedListener(mRequestFinishedListener);
                mListening = true;
            }

            queue.add(request);
        }
    }

    private void onPageRequestFinished(Request<?> request) {
        mPendingPages.values().remove(request);

        // Listens to the queue only while pages are pending.
        if (mListening && mPendingPages.isEmpty()) {
            App.getRequestQueue().removeRequestFinishedListener(mRequestFinishedListener);
            mListening = false;
        }
    }

    /**
     * @return the item at a position, or null when it is not loaded yet
     */
    public T getItem(int position) {
        return position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * @return the total number of items on the server; 0 until the first page arrived
     */
    public int getCount() {
        return mCount;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * @return the activity given to {@link #onStart(Activity)}
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Called when the surrounding activity or fragment starts.
     */
    public void onStart(Activity activity) {
        mContext = activity;
    }

    /**
     * Called when the surrounding activity or fragment stops. Pending pages are still received
     * and the context is kept, since their listeners may still need it.
     */
    public void onStop() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPageSize);
        dest.writeInt(mCount);
        dest.writeList(mItems);

        int[] loadedPages = new int[mLoadedPages.size()];
        int index = 0;
        for (int page : mLoadedPages) {
            loadedPages[index++] = page;
        }
        dest.writeIntArray(loadedPages);
    }
}

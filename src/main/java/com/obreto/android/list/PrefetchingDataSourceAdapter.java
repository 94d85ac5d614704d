package com.obreto.android.list;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obreto.android.list.prefetcher.Prefetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a {@link RemoteDataSource} that, as the list's scroll listener, lets its
 * {@link Prefetcher}s load what the user is about to see, and refreshes the list whenever one of
 * them has new data. Subclasses build the rows in getView; items not loaded yet are null.
 */
public abstract class PrefetchingDataSourceAdapter<T> extends BaseAdapter
        implements AbsListView.OnScrollListener, Prefetcher.PrefetcherListener {
    private RemoteDataSource<T> mDataSource;
    private List<Prefetcher> mPrefetchers = new ArrayList<>();
    private Context mContext;

    public PrefetchingDataSourceAdapter(RemoteDataSource<T> dataSource) {
        mDataSource = dataSource;
    }

    protected void addPrefetcher(Prefetcher prefetcher) {
        mPrefetchers.add(prefetcher);
        prefetcher.addPrefetcherListener(this);
    }

    /**
     * @return the activity given to {@link #onStart(Activity)}
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Called when the surrounding activity or fragment starts; loads the first page unless it is
     * loaded or pending already.
     */
    public void onStart(Activity activity) {
        mContext = activity;
        mDataSource.onStart(activity);

        for (Prefetcher prefetcher : mPrefetchers) {
            prefetcher.onStart();
        }

        // The prefetchers only fetch once the visible range changes, which an empty list never
        // does.
        mDataSource.fetchPage(0);
    }

    /**
     * Called when the surrounding activity or fragment stops.
     */
    public void onStop() {
        for (Prefetcher prefetcher : mPrefetchers) {
            prefetcher.onStop();
        }

        mDataSource.onStop();
    }

    /**
     * Called when the surrounding activity or fragment is destroyed.
     */
    public void onDestroy() {
        for (Prefetcher prefetcher : mPrefetchers) {
            prefetcher.removePrefetcherListener(this);
            prefetcher.onDestroy();
        }
    }

    /**
     * @return the total number of items on the server, loaded or not
     */
    @Override
    public int getCount() {
        return mDataSource.getCount();
    }

    /**
     * @return the item at a position, or null when it is not loaded yet
     */
    @Override
    public T getItem(int position) {
        return mDataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (Prefetcher prefetcher : mPrefetchers) {
            prefetcher.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (Prefetcher prefetcher : mPrefetchers) {
            prefetcher.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onPrefetcherChanged(Prefetcher prefetcher) {
        notifyDataSetChanged();
    }
}

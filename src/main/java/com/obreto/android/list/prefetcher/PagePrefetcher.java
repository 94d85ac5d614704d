/*
 * Converts the item ranges passed in by the scroll handling into page numbers of a remote data
 * source and asks it to fetch every page in the range, treating both directions the same way. It
 * observes the data source from construction until onDestroy and passes each change on as a
 * prefetcher notification.
 */
package com.obreto.android.list.prefetcher;

import android.database.DataSetObserver;

import com.obreto.android.list.RemoteDataSource;

public class PagePrefetcher<T> extends Prefetcher {
    private RemoteDataSource<T> mDataSource;
    private DataSetObserver mObserver;

    public PagePrefetcher(RemoteDataSource<T> dataSource) {
        mDataSource = dataSource;

        // Any change in the data source is passed on to this prefetcher's listeners, until it is
        // destroyed.
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyListeners();
            }
        };

        mDataSource.registerObserver(mObserver);
    }

    @Override
    public void onDestroy() {
        mDataSource.unregisterObserver(mObserver);
    }

    @Override
    public void onFetchForwards(int firstRequiredItem, int lastRequiredItem) {
        // Integer division gives the page holding an item; with a page size of 20, items 15 to 42
        // map to pages 0 to 2.
        int firstPage = firstRequiredItem / mDataSource.getPageSize();
        int lastPage = lastRequiredItem / mDataSource.getPageSize();

        for (int page = firstPage; page <= lastPage; page++) {
            fetchPage(page);
        }
    }

    @Override
    public void onFetchBackwards(int firstRequiredItem, int lastRequiredItem) {
        int firstPage = firstRequiredItem / mDataSource.getPageSize();
        int lastPage = lastRequiredItem / mDataSource.getPageSize();

        for (int page = firstPage; page <= lastPage; page++) {
            fetchPage(page);
        }
    }

    private void fetchPage(int page) {
        mDataSource.fetchPage(page);
    }
}

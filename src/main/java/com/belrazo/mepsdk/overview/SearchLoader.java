/*
 * Keeps a paged cache of GlobalSearchInteractor results, 100 per request, and serves it through
 * two operations. retrieve returns the current cache at once and refreshes it from the start.
 * loadMore appends the page after the cache end. A request made while the other operation runs is
 * flagged pending and started when that one finishes. Callbacks are queued per operation, and each
 * receives its own copy of the whole cache. An optional OverviewFilter filters retrieve's
 * immediate result, is registered after each completed refresh and is unregistered by cleanup.
 */
package com.belrazo.mepsdk.overview;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

final class SearchLoader {
    interface QueryProvider {
        GlobalSearchInteractor.SearchSource getQuery();
    }

    /**
     * items is a per-callback copy when delivered to callbacks, and the filtered or raw cache list
     * when returned by retrieve.
     */
    static final class Result {
        public final List<GlobalSearchInteractor.SearchResult> items;
        public final boolean hasMore;
        
        Result(List<GlobalSearchInteractor.SearchResult> items, boolean hasMore) {
            this.items = items;
            this.hasMore = hasMore;
        }
    }

    /**
     * offset is the sum of getCount over fetched pages and is where the next page starts; hasMore
     * holds when the last page was full. refreshAll fills a separate instance so the live cache
     * stays intact until the pass ends.
     */
    private static class CacheState {
        int offset = 0;
        boolean hasMore = false;
        final ArrayList<GlobalSearchInteractor.SearchResult> items =
                new ArrayList<>();

        void reset() {
            offset = 0;
            hasMore = false;
            items.clear();
        }
    }

    private final String logTag;
    private final GlobalSearchInteractor interactor;
    private final QueryProvider provider;
    private final OverviewFilter listener;

    /**
     * Rebuilt from the provider at each refresh; fetchMore reuses it and only moves its start.
     */
    private GlobalSearchInteractor.SearchSource query;

    /**
     * The pending flags record a request that came in while the other operation was in flight; the
     * in-progress flags mark which one that is.
     */
    private boolean refreshPending = false;
    private boolean loadMorePending = false;

    private boolean refreshing = false;
    private boolean loadingMore = false;

    private int refreshPass = 0;

    private final CacheState cache = new CacheState();

    private final ArrayList<Callback<Result>> loadMoreCallbacks = new ArrayList<>();
    private final ArrayList<Callback<Result>> refreshCallbacks = new ArrayList<>();

    SearchLoader(GlobalSearchInteractor interactor,
                 QueryProvider provider,
                 OverviewFilter listener,
                 String tag) {
        this.interactor = interactor;
        this.provider = provider;
        this.listener = listener;

        this.query = provider.getQuery();
        // TextUtils.isEmpty treats null and empty alike, so either falls back to the class name.
        this.logTag = TextUtils.isEmpty(tag) ? SearchLoader.class.getSimpleName() : tag;
    }

    // Internal helpers
    private void notifyError(ArrayList<Callback<Result>> callbacks, int code, String msg) {
        // The list is copied and cleared before any callback runs, so a callback that calls
        // loadMore or retrieve again queues for the next operation instead of altering the list
        // being iterated.
        List<Callback<Result>> copy = new ArrayList<>(callbacks);
        callbacks.clear();
        for (Callback<Result> cb : copy) {
            cb.onError(code, msg);
        }
    }

    private void notifyCompleted(ArrayList<Callback<Result>> callbacks,
                                 List<GlobalSearchInteractor.SearchResult> items,
                                 boolean hasMore) {
        List<Callback<Result>> copy = new ArrayList<>(callbacks);
        callbacks.clear();
        for (Callback<Result> cb : copy) {
            cb.onCompleted(new Result(new ArrayList<>(items), hasMore));
        }
    }

    /**
     * Fetches from offset 0 into a fresh snapshot until a page is short or the snapshot reaches
     * the old cache offset, then swaps it in. Example: three full pages left offset 300, so a
     * refresh fetches 100, 200, 300 and replaces at 300. If the second page returns 40, it stops
     * at 140 and the cache shrinks to 140 entries.
     */
    private void refreshAll() {
        refreshing = true;
        refreshPending = false;
        final int pass = ++refreshPass;

        final CacheState snapshot = new CacheState();
        query = provider.getQuery()
                .setStart(snapshot.offset)
                .setCount(MAX_PAGE_SIZE);

        Callback<GlobalSearchInteractor.SearchResponse> callback =
                new Callback<GlobalSearchInteractor.SearchResponse>() {
                    @Override
                    public void onCompleted(GlobalSearchInteractor.SearchResponse result) {
                        // Cleared by cleanup, and each new pass changes refreshPass, which makes
                        // late responses from a dropped pass get ignored.
                        if (!refreshing || pass != refreshPass) {
                            Log.d(logTag, "refresh aborted!");
                            return;
                        }

                        // Accumulate refresh result
                        snapshot.offset += result.getCount();
                        snapshot.items.addAll(result.getResults());
                        snapshot.hasMore = result.getCount() >= MAX_PAGE_SIZE;

                        if (!snapshot.hasMore || snapshot.offset >= cache.offset) {
                            // Replace cache at the end of refresh
                            cache.offset = snapshot.offset;
                            cache.hasMore = snapshot.hasMore;
                            cache.items.clear();
                            cache.items.addAll(snapshot.items);

                            Log.d(logTag, "refresh completed, totalCount={}, hasMore={}",
                                    cache.items.size(), cache.hasMore);

                            // Cleared before notifying so a callback that calls retrieve or
                            // loadMore starts new work instead of waiting on this finished pass.
                            refreshing = false;
                            notifyCompleted(refreshCallbacks, cache.items, cache.hasMore);

                            if(listener != null) {
                                listener.register();
                            }

                            // A loadMore queued during the refresh now runs from the new cache
                            // end.
                            if (loadMorePending) {
                                fetchMore();
                            }
                            return;
                        }

                        // Keep paginating toward old cache
                        query.setStart(snapshot.offset);
                        Log.d(logTag, "refresh, start={}, count={}...",
                                snapshot.offset, MAX_PAGE_SIZE);
                        // Passing this keeps the same pass number and snapshot across pages.
                        interactor.searchAggregated(query, this);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!refreshing || pass != refreshPass) {
                            Log.d(logTag, "refresh aborted!");
                            return;
                        }

                        Log.d(logTag, "refresh failed: code={}, msg={}",
                                errorCode, errorMessage);

                        refreshing = false;
                        notifyError(refreshCallbacks, errorCode, errorMessage);

                        // A failed refresh leaves the old cache in place, and a pending loadMore
                        // still runs from its end.
                        if (loadMorePending) {
                            fetchMore();
                        }
                    }
                };

        Log.d(logTag, "refresh, start={}, count={}...", snapshot.offset, MAX_PAGE_SIZE);
        interactor.searchAggregated(query, callback);
    }

    /**
     * Appends straight into the live cache; unlike refresh there is no pass number, so only
     * loadingMore decides whether a response is dropped.
     */
    private void fetchMore() {
        loadingMore = true;
        loadMorePending = false;

        // Continue from end of current cache
        query.setStart(cache.offset);
        Log.d(logTag, "loadMore, start={}, count={}...", cache.offset, MAX_PAGE_SIZE);

        interactor.searchAggregated(query, new Callback<GlobalSearchInteractor.SearchResponse>() {
            @Override
            public void onCompleted(GlobalSearchInteractor.SearchResponse result) {
                if (!loadingMore) {
                    Log.d(logTag, "loadMore aborted!");
                    return;
                }

                // Append into cache
                cache.offset += result.getCount();
                cache.items.addAll(result.getResults());
                cache.hasMore = result.getCount() >= MAX_PAGE_SIZE;

                Log.d(logTag, "loadMore completed, totalCount={}, hasMore={}",
                        cache.items.size(), cache.hasMore);

                // Cleared before notifying so a callback's next loadMore fetches at once; the
                // presenter's paging chains rely on this.
                loadingMore = false;
                notifyCompleted(loadMoreCallbacks, cache.items, cache.hasMore);

                if (refreshPending) {
                    refreshAll();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!loadingMore) {
                    Log.d(logTag, "loadMore aborted!");
                    return;
                }

                Log.d(logTag, "loadMore failed: code={}, msg={}",
                        errorCode, errorMessage);

                loadingMore = false;
                notifyError(loadMoreCallbacks, errorCode, errorMessage);

                if (refreshPending) {
                    refreshAll();
                }
            }
        });
    }

    /**
     * Queued callbacks are dropped without being called, and responses still in flight are
     * discarded by the in-progress checks. The start returns to 0 so a fetchMore before any
     * refresh begins at the first page.
     */
    void cleanup() {
        Log.d(logTag, "cleanup...");

        refreshPending = false;
        loadMorePending = false;

        refreshing = false;
        loadingMore = false;

        loadMoreCallbacks.clear();
        refreshCallbacks.clear();
        cache.reset();
        query.setStart(0);

        if(listener != null) {
            listener.unregister();
        }
    }

    /**
     * The callback is queued before the state checks, so the next fetch to finish serves it,
     * whether that fetch is running now or starts after the current refresh.
     */
    void loadMore(Callback<Result> cb) {
        if (cb != null) {
            loadMoreCallbacks.add(cb);
        }

        if (loadingMore) {
            Log.d(logTag, "loadMore, already in-progress, wait for results");
            return;
        }

        if (refreshing) {
            Log.d(logTag, "loadMore, refresh in-progress, mark pending");
            loadMorePending = true;
            return;
        }

        fetchMore();
    }

    Result retrieve(Callback<Result> cb) {
        if (cb != null) {
            refreshCallbacks.add(cb);
        }

        // If already refreshing, just wait for the existing pass to complete
        if (refreshing) {
            Log.d(logTag, "retrieve, already in-progress, wait for results");
        } else if (loadingMore) {
            // If loadingMore, mark pending refresh after current pass finishes
            Log.d(logTag, "retrieve, loadMore in-progress, mark pending");
            refreshPending = true;
        } else {
            // Start a new refresh pass
            refreshAll();
        }

        // Return the cached results synchronously, with a refresh that answered at once in them
        List<GlobalSearchInteractor.SearchResult> items = cache.items;
        if(listener != null) {
            items = listener.filter(items);
        }
        Log.d(logTag, "retrieve: cache count={}, hasMore={}",
                cache.items.size(), cache.hasMore);
        return new Result(items, cache.hasMore);
    }

    // Maximum limit per page
    private static final int MAX_PAGE_SIZE = 100;
}

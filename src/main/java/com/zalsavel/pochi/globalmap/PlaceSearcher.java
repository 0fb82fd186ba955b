/*
 * Runs place queries for the global map on a background worker thread. changeLocation and search
 * put QueryParam requests on a blocking queue, and filterResult adds site requeries for places in
 * results. The worker takes requests in order and drops stale, repeated or nearby location
 * queries. It throttles the rest, then runs a PlaceUpdater or SiteUpdater and waits for it to
 * finish. The start of each update, its places and its errors reach the UpdatedListener on the
 * worker thread. start launches a worker, stop cancels the running updater and interrupts the
 * worker, and resetToNeutral drops the active search and pending queries.
 */
package com.zalsavel.pochi.globalmap;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.maputil.SearchParam;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.PlaceCache;
import com.zalsavel.pochi.models.PlaceUpdater;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.SiteUpdater;
import com.zalsavel.util.GeoUtils;
import com.zalsavel.util.Log;

import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class PlaceSearcher {
    /**
     * Minimum gap in milliseconds between the start of the last successful query and the next
     * location query that may be delayed.
     */
    private static final long QUERY_INTERVAL = 2 * 1000;
    private static final String TAG = "PlaceSearcher";
    /**
     * changeLocation ignores zoom levels below this; for example, zoom 9 queues nothing.
     */
    private static final int MIN_SEARCH_ZOOMLEVEL = 10;

    /**
     * One queued request. Queries from search and site requeries set dontSkip, which exempts them
     * from being dropped for a newer queued query, from the near-location check and from the wait.
     */
    private static class QueryParam {
        public boolean isSearch = false;
        public double latitude = Double.NaN;
        public double longitude = Double.NaN;
        public int zoomlevel = 0;
        public String siteId; // != nullのとき、サイトをキーにクエリを投げる
        public Date createdTime = new Date();
        public Date startQueryTime = null;
        public Date endQueryTime = null;
        public SearchParam searchParam = null;
        public boolean dontSkip = false;

        /**
         * Coordinates are compared with ==, and zoomlevel and siteId are not compared. Site
         * queries keep NaN coordinates, and NaN never equals NaN, so a site query is never treated
         * as a repeat.
         */
        public boolean isSameParam(QueryParam other) {
            boolean same = false;
            if (this.latitude == other.latitude && this.longitude == other.longitude) {
                if (this.searchParam == null && other.searchParam == null) {
                    same = true;
                } else if (this.searchParam != null || other.searchParam == null) {
                    same = this.searchParam.isSameParam(other.searchParam);
                }
            }
            return same;
        }

        @Override
        public String toString() {
            // Times are printed as epoch milliseconds, and 0 means the time was never set.
            return String.format("{latitude:%f, longitude:%f, zoomlevel:%d, siteId:%s createdTime:%d, startQueryTime:%d, endQueryTime:%d, searchParam:%s, dontSkip=%s}",
                    this.latitude, this.longitude, this.zoomlevel, this.siteId,
                    this.createdTime != null ? this.createdTime.getTime() : 0,
                    this.startQueryTime != null ? this.startQueryTime.getTime() : 0,
                    this.endQueryTime != null ? this.endQueryTime.getTime() : 0,
                    this.searchParam, this.dontSkip);
        }
    }

    private Runnable searchRunner = new Runnable() {
        @Override
        public void run() {
            searchImpl();
        }
    };

    /** スレッドの中止要求 */
    private boolean isPause = false;

    private UpdatedListener updatedListener;
    /**
     * Set by search and copied into each later changeLocation query, so panning keeps the active
     * search; resetToNeutral clears it.
     */
    private SearchParam lastSearchParam = null;
    private Date lastSearchTime = null;
    /**
     * Updated only after a successful query and used as the baseline for the repeat, near-location
     * and wait checks, so failed or cancelled queries never become that baseline.
     */
    private QueryParam lastQuery = null;
    private PlaceUpdater placeUpdater;
    /**
     * The worker loop exits once this no longer refers to its own thread, so stop or a later start
     * retires the running worker.
     */
    private Thread searchThread;
    /**
     * Held by the running worker: a stopped worker may still finish the query it took, and the next
     * worker takes queries only after that, so results keep the order of the queries.
     */
    private final ReentrantLock workerLock = new ReentrantLock();
    /**
     * Unbounded, so offer never blocks the caller or fails.
     */
    private LinkedBlockingQueue<QueryParam> queryQueue = new LinkedBlockingQueue<QueryParam>();
    private PlaceCache placeCache;
    private FilterSearchResult filter;
    /**
     * Read per query, so setEnablePlaceLimiter takes effect from the next query the worker runs.
     */
    private boolean enableResultCountLimiter;

    /**
     * コンストラクタ
     *
     * @param updatedListener 結果を返す時のコールバック先
     */
    public PlaceSearcher(UpdatedListener updatedListener) {
        this.updatedListener = updatedListener;
        this.placeUpdater = null;
        this.searchThread = null;
        this.filter = new FilterSearchResult();
        this.placeCache = new PlaceCache();
        this.enableResultCountLimiter = true;
    }

    /**
     * 処理を開始する
     *
     * 初期化時または{@link #stop}を実行後にのみ実行可能です。
     */
    public void start() {
        Log.v(TAG, "start");
        this.isPause = false;

        // 実行中のスレッドがある可能性があるため、同期処理
        synchronized (this) {
            // 処理を開始
            this.searchThread = new Thread(searchRunner);
            // A new thread starts on every call; it waits on workerLock until any earlier worker
            // has finished its current query.
            this.searchThread.start();
        }
    }

    /**
     * 処理を停止する
     *
     * 処理中のスレッドがある場合には、interrupt()メソッドを実行します。
     */
    public void stop() {
        Log.v(TAG, "stop");
        // Cancelling the updater asks the running query to end, while interrupt breaks a blocked
        // take() or sleep() with InterruptedException. Clearing the field then ends the worker
        // loop.
        this.isPause = true;

        synchronized (this) {
            if (this.placeUpdater != null) {
                this.placeUpdater.cancel();
            }
            if (this.searchThread != null) {
                this.searchThread.interrupt();
                this.searchThread = null;
            }
        }
    }

    /**
     * 地点を変更する
     *
     * 地点を変更するとSpotの取得を実行します。
     * 続けて複数回実行された場合、最後のクエリのみを実行します。
     *
     * @param latitude 緯度
     * @param longitude 経度
     * @param zoomlevel ズームレベル
     */
    public void changeLocation(double latitude, double longitude, int zoomlevel) {
        // The query is only offered here; the worker later drops it if a newer location or search
        // query is queued behind it.
        if (MIN_SEARCH_ZOOMLEVEL <= zoomlevel) {
            Log.v(TAG, String.format("changeLocation: %.6f %.6f %d", latitude, longitude, zoomlevel));
            QueryParam query = new QueryParam();
            query.isSearch = this.lastSearchParam == null ? false : true;
            query.latitude = latitude;
            query.longitude = longitude;
            query.zoomlevel = zoomlevel;
            query.searchParam = this.lastSearchParam;
            query.dontSkip = false;
            this.queryQueue.offer(query);
        }
    }

	/**
	 * 検索を実行する
	 *
	 * 直前と同じ条件で1秒以内に呼ばれた場合は何もしません。
	 * @param params 検索条件とか
	 */
	public void search(double latitude, double longitude, int zoomlevel, SearchParam params) {
		Date now = new Date();
		// A repeat of the same parameters within 1000 ms is ignored. For example, a call at 600 ms
		// after the last returns, but one at 1200 ms runs. params is dereferenced whenever an
		// earlier search exists.
		if (this.lastSearchTime != null &&
				((now.getTime() - this.lastSearchTime.getTime()) < 1000 &&
						params.isSameParam(this.lastSearchParam))) {
			return ;
		}

		this.lastSearchParam = params;
		this.lastSearchTime = now;
		// Cancels the query in progress so the new search doesn't wait behind a location query.
		synchronized (this) {
			if (this.placeUpdater != null) {
				this.placeUpdater.cancel();
			}
		}

        QueryParam query = new QueryParam();
        query.isSearch = true;
        query.latitude = latitude;
        query.longitude = longitude;
        query.zoomlevel = zoomlevel;
        query.searchParam = params;
        // Still subject to skipQuery: a search with the same coordinates and SearchParam as the
        // last successful query is skipped by the worker.
        query.dontSkip = true;
        this.queryQueue.offer(query);
    }

    /**
     * Doesn't cancel a running updater. With lastQuery null, the next query is neither skipped nor
     * delayed.
     */
    public void resetToNeutral() {
        this.lastSearchParam = null;
        this.lastSearchTime = null;
        this.lastQuery = null;
        this.queryQueue.clear();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////////
    private void searchImpl() {
        this.workerLock.lock();
        try {
            // The next start() clears isPause again, so a stopped worker also ends once it is no
            // longer the current one.
            while (!this.isPause && this.searchThread == Thread.currentThread()) {
                // 一件クエリーを取り出す
                Log.v(TAG, "take()");
                QueryParam query = this.queryQueue.take();
                Log.v(TAG, "taked()");
                // A location query is dropped whenever a location or search query is already
                // queued, so only the newest runs.
                if (query.dontSkip || !hasQueuedPlaceQuery()) {
                    // 同じ地点、ズームレベルであったらスキップ
                    if (skipQuery(this.lastQuery, query)) {
                        Log.v(TAG, "skip this query");
                        continue;
                    }

                    // 直前に検索したときより近い位置だったらスキップ
                    if (!query.dontSkip && skipNearLocation(this.lastQuery, query)) {
                        Log.v(TAG, "skip this query because near position");
                        continue;
                    }

                    // 直近のクエリが来てからQUERY_INTERVAL経っていなかったら待てば良い
                    if (!query.dontSkip) {
                        // For example, if the last query started 500 ms ago, the worker sleeps
                        // 1500 ms. The sleep ends early with InterruptedException when stop
                        // interrupts it.
                        long wait = waitTime(this.lastQuery);
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    }
                } else {
                    // 次のクエリーがあるので、スキップ
                    Log.v(TAG, "skip to last query");
                    continue;
                }

                // Built under the lock so stop() and search() can see and cancel the current
                // updater. The worker keeps its own reference: the field may already hold a newer
                // worker's updater.
                PlaceUpdater placeUpdater;
                synchronized (this) {
                    if (query.siteId == null) {
                        this.placeUpdater = new PlaceUpdater(this.placeCache);
                        this.placeUpdater.setLatitude(query.latitude);
                        this.placeUpdater.setLongitude(query.longitude);
                        this.placeUpdater.setSearchParam(query.searchParam);
                    } else {
                        // Site queries carry no coordinates or search parameters; only the site ID
                        // is passed on.
                        this.placeUpdater = new SiteUpdater(this.placeCache);
                        ((SiteUpdater) this.placeUpdater).setSiteId(query.siteId);
                    }
                    placeUpdater = this.placeUpdater;
                }
                placeUpdater.setEnablePlaceLimiter(this.enableResultCountLimiter);
                // The shared cache gets the same setting, so both places that limit result counts
                // agree for this query.
                this.placeCache.setEnablePlaceLimiter(this.enableResultCountLimiter);
                query.startQueryTime = new Date();
                this.updatedListener.onStartedToUpdate(this);
                placeUpdater.update();
                // Blocks the worker until the update ends, so only one query runs at a time.
                placeUpdater.join();
                query.endQueryTime = new Date();
                if (placeUpdater != null && placeUpdater.getLastError() == null) {
                    // 成功
                    Log.v(TAG, "updated place. " + query.toString());
                    this.lastQuery = query;
                    List<Place> places = placeUpdater.getResults();
                    if (places != null) {
                        // May queue site requeries, which run after the queries already waiting.
                        places = filterResult(places, query.isSearch);
                        this.updatedListener.onUpdatedPlaces(this, places, query.isSearch);
                    }
                    // Clears the field so a later stop or search has nothing left to cancel.
                    this.placeUpdater = null;
                } else {
                    // 失敗
                    if (placeUpdater != null && placeUpdater.getLastError().getCode() != AppException.Code.Canceled) {
                        Log.w(TAG, "Failed to placeUpdater.update", placeUpdater.getLastError());
                        this.updatedListener.onUpdatedError(this, placeUpdater.getLastError());
                    }
                }
            }
        } catch (InterruptedException e) {
            // Ends this worker; the finally block releases workerLock so the next worker can begin
            // taking queries.
            Log.v(TAG, "interrupted searchRunner");
        } finally {
            this.workerLock.unlock();
        }
    }

    /**
     * Site requeries don't count here, so a queued site query never causes a location query to be
     * dropped.
     */
    private boolean hasQueuedPlaceQuery() {
        for (QueryParam queued : this.queryQueue) {
            if (queued.siteId == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同じクエリーを発行するかどうか
     *
     * @return 同じクエリーを発行する場合true
     */
    private boolean skipQuery(QueryParam before, QueryParam current) {
        // With no earlier successful query, such as the first one or the first after
        // resetToNeutral, nothing is skipped.
        if (before == null) {
            return false;
        } else {
            return before.isSameParam(current);
        }
    }

    /**
     * 直前のクエリーと現在のクエリーが近い位置かどうか
     *
     * @return 直前のクエリーと近い位置の場合trueを返します
     */
    private boolean skipNearLocation(QueryParam before, QueryParam current) {
        boolean isSkip;
        if (before == null) {
            isSkip = false;
        } else {
            double dist = GeoUtils.geoDist(before.latitude, before.longitude, current.latitude, current.longitude);
            // The radius halves for each zoom step: zoom 21 gives 20, zoom 15 gives 1280 and zoom
            // 10 gives 40960, in the units geoDist returns.
            double r = 20 * Math.pow(2, 21 - current.zoomlevel);
            isSkip = dist <= r;
        }
        return isSkip;
    }

    /**
     * 直近のクエリーを発行してからQUERY_INTERVAL経つまでの時間を返す
     */
    private long waitTime(QueryParam before) {
        long waitTime = 0;
        if (before != null) {
            Date now = new Date();
            // Measured from when the last successful query started, not when it ended.
            long elapsedTime = now.getTime() - before.startQueryTime.getTime();
            if (QUERY_INTERVAL > elapsedTime) {
                waitTime = QUERY_INTERVAL - elapsedTime;
            }
        }
        return waitTime;
    }

    private List<Place> filterResult(List<Place> places, boolean isSearch) {
        this.filter.reset();
        places = this.filter.filterResult(places, isSearch);
        if (this.filter.needRequery()) {
            Site placeDao = Site.newInstance();
            // A site query is queued only when Site.findBySiteId finds nothing for that ID; it is
            // forced with dontSkip.
            for (String siteId : this.filter.getRequerySiteIds()) {
                if (placeDao.findBySiteId(siteId) == null) {
                    QueryParam query = new QueryParam();
                    query.siteId = siteId;
                    query.dontSkip = true;
                    this.queryQueue.offer(query);
                }
            }
        }
        return places;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////////
    public void setEnablePlaceLimiter(boolean enable) {
        this.enableResultCountLimiter = enable;
    }

    /**
     * All three callbacks run on the worker thread. onUpdatedPlaces fires only when results are
     * non-null, and onUpdatedError only for failures other than cancellation.
     */
    public interface UpdatedListener {
        public void onStartedToUpdate(PlaceSearcher sender);

        public void onUpdatedPlaces(PlaceSearcher sender, List<Place> places, boolean isSearchResult);

        public void onUpdatedError(PlaceSearcher sender, AppException error);
    }

}

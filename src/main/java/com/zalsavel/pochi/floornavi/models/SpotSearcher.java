/*
 * Runs spot searches for one site on a background thread. The search methods build a SearchParam
 * and enqueue it. A single worker thread, created by start and ended by stop, takes requests off
 * the queue. It drops a request when a newer one is already waiting or when it matches the last
 * query it ran, then queries the database and passes the result to the listener on that worker
 * thread. search also refuses a request that repeats the last accepted one within one second.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.maputil.SearchParam;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SpotSearcher {
    final private static String TAG = SpotSearcher.class.getSimpleName();

    public static enum SearchMode {
        All, Keyword, Category
    }

    public static interface SearchedListener {
        public void onSearchedSpots(SpotSearcher searcher, List<Spot> spots, SearchMode searchMode, SearchParam searchParam);
        public void onSearchError(SpotSearcher searcher, AppException e);
    }

    // 比較的フレキシブルに検索条件が作られることから、なるべく多忙を避けたいため、連続した同一検索条件は1秒以内は受け付けない
    private static class LastSearchParam {
        public Date time;
        public SearchParam param;
        public SearchMode searchMode;
    }

    // 処理待ちにするための検索条件
    private static class QueryParam {
        public Date createdTime = new Date();
        public Date startQueryTime = null;
        public Date endQueryTime = null;
        public SearchParam searchParam = null;
        public SearchMode searchMode = SearchMode.All;

        public boolean isSameParam(QueryParam o) {
            // Two null params count as equal and a null against a non-null counts as different;
            // otherwise the comparison goes to SearchParam.isSameParam.
            return this.searchParam == null && o.searchParam == null ? true
                   : this.searchParam == null && o.searchParam != null ? false
                   : this.searchParam.isSameParam(o.searchParam);
        }

        @Override
        public String toString() {
            // Times not yet set print as 0.
            return String.format("{createdTime:%d, startQueryTime:%d, endQueryTime:%d, searchParam:%s}",
                                       createdTime != null ? createdTime.getTime() : 0,
                                       startQueryTime != null ? startQueryTime.getTime() : 0,
                                       endQueryTime != null ? endQueryTime.getTime() : 0,
                                       searchParam);
        }
    }

    /**
     * Every database search is scoped to this site.
     */
    private final String siteId;
    /**
     * Unbounded queue: callers of search add to it and the worker thread takes from it.
     */
    private final LinkedBlockingQueue<QueryParam> queryQueue;
    private Thread searchThread;
    /**
     * Starts true, so no worker runs until start; it is also the worker loop's exit condition.
     */
    private boolean isPause;
    /**
     * Last query the worker actually ran, used by skipQuery to drop repeats.
     */
    private QueryParam lastQuery;
    /**
     * Last request accepted by search, used for the one-second check and by searchAgainWithAreaId.
     */
    private LastSearchParam lastSearchParam;
    private SearchedListener searchedListener;

    public SpotSearcher(String siteId)
    {
        this.siteId = siteId;
        isPause = true;
        queryQueue = new LinkedBlockingQueue<QueryParam>();
    }

    public SpotSearcher(String siteId, SearchedListener searchedListener)
    {
        this(siteId);
        this.searchedListener = searchedListener;
    }

    public String getSiteId() { return siteId; }

    public void setSearchedListener(SearchedListener value) { searchedListener = value; }

    public void start()
    {
        Log.v(TAG, "start");
        // Only acts while paused, so a second start without stop does not spawn a second worker.
        if (isPause)
        {
            isPause = false;
            synchronized(this)
            {
                searchThread = new Thread(searchRunner);
                searchThread.start();
            }
        }
    }

    public void stop()
    {
        Log.v(TAG, "stop");
        // isPause is set before the interrupt so the loop ends and a result that finishes at that
        // moment is not delivered.
        isPause = true;
        synchronized(this)
        {
            if (searchThread != null)
            {
                // The interrupt wakes a worker blocked in take(), which throws
                // InterruptedException and ends the thread.
                searchThread.interrupt();
                searchThread = null;
            }
        }
    }

    public void searchAll(String areaId)
    {
        SearchParam searchParam = new SearchParam();
        searchParam.setAreaId(areaId);
        search(searchParam, SearchMode.All);
    }

    public void searchWithKeyword(String keywords, String areaId)
    {
        SearchParam searchParam = new SearchParam();
        searchParam.setAreaId(areaId);
        searchParam.setKeywords(keywords);
        search(searchParam, SearchMode.Keyword);
    }

    public void searchWithKeyword(String keywords, String[] categoryIds, String areaId)
    {
        SearchParam searchParam = new SearchParam();
        searchParam.setAreaId(areaId);
        searchParam.setKeywords(keywords);
        searchParam.setCategoryIds(categoryIds);
        search(searchParam, SearchMode.Keyword);
    }

    public void searchWithCategoryIds(String[] categoryIds, String areaId)
    {
        SearchParam searchParam = new SearchParam();
        searchParam.setAreaId(areaId);
        searchParam.setCategoryIds(categoryIds);
        search(searchParam, SearchMode.Category);
    }

    public void searchAgainWithAreaId(String areaId)
    {
        // Clearing lastQuery keeps the worker from skipping a query equal to the last one it ran.
        lastQuery = null;
        if (lastSearchParam == null) {
            searchAll(areaId);
        } else {
            // A zero time makes the one-second check pass, so the repeated request is always
            // accepted.
            lastSearchParam.time = new Date(0);
            // The area is replaced only if the earlier request had one, so a request without an
            // area stays without one.
            if (lastSearchParam.param.getAreaId() != null) {
                lastSearchParam.param.setAreaId(areaId);
            }
            search(lastSearchParam.param, lastSearchParam.searchMode);
        }
    }

    private void search(SearchParam searchParam, SearchMode mode)
    {
        Date now = new Date();
        // Accepts a request when there is no earlier one, when at least 1000 ms have passed, or
        // when the params differ. With the same keyword at 0 ms and 400 ms the second is dropped,
        // and at 1000 ms it is accepted.
        if (lastSearchParam == null || (now.getTime() - lastSearchParam.time.getTime() >= 1000) 
            || searchParam.isSameParam(lastSearchParam.param) == false)
        {
            lastSearchParam = new LastSearchParam();
            // The baseline kept for later checks is the makeClone result, while the queued request
            // holds the caller's object.
            lastSearchParam.param = searchParam.makeClone();
            lastSearchParam.time = now;
            lastSearchParam.searchMode = mode;

            QueryParam param = new QueryParam();
            param.searchMode = mode;
            param.searchParam = searchParam;
            queryQueue.offer(param);
        }
    }

    public void clearSearchParam() {
        lastSearchParam = null;
    }

    private Runnable searchRunner = new Runnable()
    {
        @Override
        public void run()
        {
            searchImpl();
        }
    };

    private void searchImpl()
    {
        QueryParam param = null;
        try
        {
            while (!isPause)
            {
                Log.v(TAG, "take()");
                // Blocks until a request arrives.
                param = queryQueue.take();
                Log.v(TAG, "taked()");
                // With requests A, B and C queued quickly, A and B are dropped because the queue
                // is not empty when they are taken, and only C runs.
                if (skipQuery(lastQuery, param) == false && queryQueue.isEmpty())
                {
                    param.startQueryTime = new Date();
                    List<Spot> spots = searchDatabase(siteId, param.searchParam);
                    param.endQueryTime = new Date();

                    Log.v(TAG, "searched param: " + param.toString());
                    Log.v(TAG, "searched spots: " + spots.toString());

                    // Recorded before the listener call, so a request equal to this one is skipped
                    // from now on.
                    lastQuery = param;

                    // Checked again so that results finished after stop are not delivered; the
                    // listener runs on the worker thread, not the caller's.
                    if (searchedListener != null && isPause == false)
                        searchedListener.onSearchedSpots(this, spots, param.searchMode, param.searchParam);
                }
            }
        }
        catch (InterruptedException e)
        {
            Log.v(TAG, "interrupted searchRunner");
            // thread stop
        }
    }

    private boolean skipQuery(QueryParam prevParam, QueryParam nextParam)
    {
        boolean ret = false;

        // Before any query has run nothing is skipped.
        if (prevParam != null)
        {
            ret = prevParam.isSameParam(nextParam);
        }

        return ret;
    }

    /**
     * Keywords take precedence: a keyword search also passes the category ids, a category search
     * runs only when keywords are empty, and with neither the area filter goes to the database.
     * Keyword and category results are reordered by area, not filtered. A null result becomes an
     * empty list, so callers never get null.
     */
    public static List<Spot> searchDatabase(String siteId, SearchParam param)
    {
        List<Spot> ret;
        if (param.getKeywords() != null && param.getKeywords().length() > 0)
        {
            ret = Spot.<Spot>newInstance().findAllByKeywords(siteId, param.getKeywords(), param.getCategoryIds());
            ret = listingByArea(ret, param.getAreaId());
        }
        else if (param.getCategoryIds() != null && param.getCategoryIds().length > 0)
        {
            ret = Spot.<Spot>newInstance().findAllByCategoryIds(siteId, param.getCategoryIds());
            ret = listingByArea(ret, param.getAreaId());
        }
        else
        {
            ret = Spot.<Spot>newInstance().findAllByAreaId(siteId, param.getAreaId());
        }

        if (ret == null) {
            ret = new ArrayList<Spot>();
        }
        return ret;
    }

    /**
     * Moves spots not on the area to the end and keeps the order inside both groups, so [a in, b
     * out, c in] becomes [a, c, b]. It changes the given list in place through its iterator, so
     * that list must support removal; a null list or area is returned as is.
     */
    public static List<Spot> listingByArea(List<Spot> spots, String areaId)
    {
        if (spots == null || areaId == null) {
            return spots;
        }

        List<Spot> back = new ArrayList<Spot>();
        for (Iterator<Spot> it = spots.iterator(); it.hasNext(); ) {
            Spot spot = it.next();
            if (spot.isLocatedOnAreaId(areaId) == false) {
                it.remove();
                back.add(spot);
            }
        }

        spots.addAll(back);
        return spots;
    }

    /**
     * Unlike listingByArea, this removes spots not on the area from the given list in place.
     */
    public static List<Spot> filterByArea(List<Spot> spots, String areaId)
    {
        if (spots == null || areaId == null) {
            return spots;
        }

        for (Iterator<Spot> it = spots.iterator(); it.hasNext(); ) {
            Spot spot = it.next();
            if (spot.isLocatedOnAreaId(areaId) == false) {
                it.remove();
            }
        }

        return spots;
    }

}

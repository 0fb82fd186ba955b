/*
 * Runs a background thread that, whenever the location, floor or place list changes, picks out the
 * places within the popup distance and hands them to a listener. Callers write pending inputs into
 * nextParams while holding its lock and then notify; the Searcher thread waits on that lock,
 * copies nextParams into searchParams, reads the popup distance from AppPrefs, and scans.
 * lastParams holds the last accepted location, so a move of less than 10 by GeoUtils.geoDist
 * triggers no search; changePlaces, addPlace and reset replace it so that the next update searches
 * again. A notify sent before start wakes nobody, and stop interrupts the thread and clears the
 * parameters.
 */
package com.zalsavel.pochi.maputil;

import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.models.Grade;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.util.GeoUtils;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 近傍ピン検索を行うクラス.
 *
 * <p>スレッドで別の処理が行われるのでメインスレッドでの検索負担が減る.
 */
public class NearPlaceSearcher {

    /** ログ用のタグ. */
    private static final String TAG = "NearPlaceSearcher";

    /** スレッドへ渡すパラメタなど. */
    private SearchParams searchParams = new SearchParams();
    /** 現在処理中の次に処理するパラメタ. */
    private SearchParams nextParams = new SearchParams();
    /** 前回処理したときのパラメタ. */
    private SearchParams lastParams = new SearchParams();

    /** ポップアップする距離. */
    private Double popupDistance = null;
    /** 検索した近傍ピン. */
    private List<Place> nearPlaces = null;

    /** 検索などの処理を行うスレッド. */
    private Thread searcher;
    /** 近傍の場所を知らせるためのインスタンス. */
    private OnCloseToPlacesListener listener;
    /** フィルターするためのインスタンス. */
    private FilterPlaceListener filterPlaceListener;

    /**
     * コンストラクタ.
     */
    public NearPlaceSearcher(OnCloseToPlacesListener listener) {
        // The listener is called on the search thread, not on the caller's thread, and it must be
        // non-null by the time a search finds places.
        this.listener = listener;
        searcher = null;
        filterPlaceListener = null;
    }

    /**
     * 近傍ピンの検索を開始させる.
     */
    public void start() {
        // Each call creates a new thread, but the field keeps only the latest one, so stop
        // interrupts only that thread.
        searcher = new Thread(new Searcher(this));
        searcher.start();
    }

    /**
     * 近傍ピンの検索を停止させる.
     */
    public void stop() {
        if (searcher != null) {
            // The interrupt ends the Searcher's wait with InterruptedException, after which it
            // drops its parent reference and returns.
            searcher.interrupt();
        }

        // Replacing searchParams, rather than clearing it, leaves any scan already in progress
        // working on the old object.
        searchParams = new SearchParams();
        synchronized (nextParams) {
            nextParams.clear();
        }
        // With lastParams back to NaN, the next changeLocation is never skipped as too close.
        lastParams.clear();
    }

    /**
     * 近傍ピンの検索状態をリセットする（再検索を行う)
     * 同じ場所で再動作させたい時などに呼び出す
     */
    public void reset() {
        // popupDistance and lastParams are guarded by this; clearing popupDistance makes the
        // thread read the preference again on its next pass.
        synchronized (this) {
            popupDistance = null;
            lastParams = new SearchParams();
        }

        synchronized (nextParams) {
            // Wakes the thread so that it re-runs the queued parameters even though no input
            // changed.
            nextParams.notify();
        }
    }

    /**
     * 現在地点などが変更されたのを伝える.
     *
     * @param lati 緯度.
     * @param longi 経度.
     */
    public void changeLocation(double lati, double longi) {
        changeLocation(lati, longi, null);
    }

    /**
     * 現在地点や対象とするフロアーなどが変更されたのを伝える.
     *
     * @param lati 緯度.
     * @param longi 経度.
     * @param floor フロアー番号.
     */
    public void changeLocation(double lati, double longi, Integer floor) {
        // 前回検索時からの変更距離が小さかったら検索しない.
        if (lastLocationIsTooClose(lati, longi, floor)) {
            // Returning here leaves nextParams untouched and sends no notify, so a small move
            // produces no callback.
            return;
        }

        Log.d(TAG, "start NearPlaceSearch");

        // 次に検索する座標を更新する.
        synchronized (nextParams) {
            // All three values are written under the nextParams lock, and the thread copies them
            // under the same lock, so it never sees a half-updated location.
            nextParams.latitude = lati;
            nextParams.longitude = longi;
            nextParams.floor = floor;
            nextParams.notify();
        }
    }

    /**
     * 対象となる場所リストが変更された事を伝える.
     *
     * @param places リスト.
     */
    public void changePlaces(List<Place> places) {
        // すでに処理されている範囲かもしれないが、
        // 処理される事で再度ポップアップなどを行いたいので
        // ここで処理する
        lastParams = new SearchParams();

        // 次に検索する場所リストを更新する.
        synchronized (nextParams) {
            // The places are copied element by element into this object's own list, so later
            // changes to the caller's list do not reach the thread.
            nextParams.places.clear();
            for (Place place : places) {
                nextParams.places.add(place);
            }
            nextParams.notify();
        }
    }

    /**
     * 新しい場所を追加させる.
     *
     * @param place 場所情報.
     */
    public void addPlace(Place place) {
        // すでに処理されている範囲かもしれないが、
        // 処理される事で再度ポップアップなどを行いたいので
        // ここで処理する
        lastParams = new SearchParams();

        // 次に検索する場所リストを更新する.
        synchronized (nextParams) {
            // indexOf relies on Place.equals, so a place already queued is not added twice, but
            // the thread is still notified and searches again.
            if (nextParams.places.indexOf(place) == -1) {
                nextParams.places.add(place);
            }
            nextParams.notify();
        }
    }

    /**
     * 前回の座標からの変更が小さ過ぎたら処理しない.
     *
     * @return true the place mustn't be set
     */
    private boolean lastLocationIsTooClose(double latitude, double longitude, Integer floor) {
        // Every path that returns false also stores the new point into the lastParams object, so
        // this check doubles as recording the last searched location. Example: with no previous
        // point (NaN) it returns false and stores the point; a second call 5 away returns true and
        // keeps the first point, so slow drift is measured from that stored point.
        boolean retVal = false;

        SearchParams params;
        synchronized (this) {
            // reset swaps in a new object under this same lock; the writes below go to whichever
            // object was read here.
            params = lastParams;
        }
        // フロアーが変更になっているか？
        if (floor != null && params.floor != null && floor != params.floor) {
            // フロアーが変更になっていたなら場所が移動しているかどうか
            // の確認も不要. すぐに処理する.
            params.latitude = latitude;
            // On a floor change the new location is recorded and false is returned without any
            // distance check.
            params.longitude = longitude;
            params.floor = floor;
        } else {
            // 前回チェックから変更ないか
            if (!Double.isNaN(params.longitude) && !Double.isNaN(params.latitude)
                    && GeoUtils.geoDist(latitude, longitude, params.latitude, params.longitude) < 10) {
                // A call is skipped only when a previous location exists and the new one is within
                // 10 of it by GeoUtils.geoDist.
                retVal = true;
            } else {
                params.latitude = latitude;
                params.longitude = longitude;
                params.floor = floor;
            }
        }

        return retVal;
    }

    /**
     * 近傍となっているピンを返す.
     *
     * @return 近傍ピンのリスト.
     */
    public List<Place> getNearPlaces() {
        // Holds the last non-empty result, set by the search thread; it is null until a search
        // first finds something and is not cleared by stop or reset.
        return nearPlaces;
    }

    /**
     * 検索した場所（複数）の中から、指定した場所が近傍かどうかをチェックする
     * @param place
     * @return true：近傍、false:近傍ではない
     */
    public boolean hasNearPlacesWithPlace(Place place) {
        // Matching is by getUniqId rather than equals, so place and its id must not be null.
        String placeUniqId = place.getUniqId();
        if (nearPlaces != null) {
            for (Place nPlace : nearPlaces) {
                if (placeUniqId.equals(nPlace.getUniqId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 場所・座標・フロアをフィルタリングするリスナーを取得する.
     *
     * @return 場所・座標・フロアをフィルタリングするリスナー.
     */
    public FilterPlaceListener getFilterPlaceListener() {
        return filterPlaceListener;
    }

    /**
     * 場所・座標・フロアをフィルタリングするリスナーを設定する.
     * <p>
     * 返り値は true がフィルタリングされて近傍ピンとしない・false がフィルタリングされない
     * </p>
     *
     * @param filterPlaceListener 場所・座標・フロアをフィルタリングするリスナー.
     */
    public void setFilterPlaceListener(FilterPlaceListener filterPlaceListener) {
        this.filterPlaceListener = filterPlaceListener;
    }

    /**
     * 近傍ピンとして見つかった場所のリスナー.
     *
     * <p>
     *  毎回、新たにポップアップする場所はこのメソッドへ渡される.
     * </p>
     */
    public interface OnCloseToPlacesListener {
        /**
         * 新たな、近傍ピンを見つけた時に呼び出される.
         *
         * @param places 近傍ピンのリスト.
         */
        void onCloseToPlaces(List<Place> places);
    }

    /**
     * 場所・座標・フロアをフィルタリングするリスナー
     *
     * <p>
     * 返り値は true がフィルタリングされて近傍ピンとしない・false がフィルタリングされない
     * </p>
     */
    public interface FilterPlaceListener {
        /**
         * Called on the search thread only for places that have already passed the grade and
         * distance checks.
         */
        boolean filterPlace(Place place, double latitude, double longitude, Integer floor);
    }

    /**
     * 実際に近傍ピンを検索などの処理を行うスレッド.
     *
     * <p>
     *  変更が通知される度に新たに検索を実行する.
     * </p>
     *
     * <p>
     *  すでに検索中の際に次の変更が発生した場合、次の処理はキャンセルされる。
     * </p>
     */
    private static class Searcher implements Runnable {

        /** 近傍検索をするNearPlaceSearcherクラスのインスタンス. */
        private NearPlaceSearcher parent = null;

        /**
         * コンストラクタ.
         */
        public Searcher(NearPlaceSearcher parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // Each pass blocks in wait until a caller notifies. A notify that arrives while a scan
            // is running wakes nobody, and that change is picked up only with the next notify.
            while (!Thread.currentThread().isInterrupted()) {
                // The copy is taken while the lock is still held, so searchParams is a consistent
                // snapshot and callers can keep editing nextParams during the scan.
                synchronized (parent.nextParams) {
                    // 次の変更を待つ.
                    try {
                        parent.nextParams.wait();
                    } catch (InterruptedException e) {
                        // interruptedされていたら終了する.
                        Log.d(TAG, "NearPlaceSearcher: terminate");
                        parent = null;
                        return;
                    }

                    // 処理するパラメタのコピーを行う.
                    parent.searchParams.set(parent.nextParams);
                }

                // 以下、検索をして結果を更新する.
                double popupDistance;
                // Any exception while reading or parsing popup_notification_distance skips this
                // pass; popupDistance stays null, so the next wake-up tries again.
                try {
                    // ポップアップなどを行う距離の設定を取得する.
                    synchronized (parent) {
                        if (parent.popupDistance == null) {
                            // The parsed value is cached until reset sets it back to null.
                            parent.popupDistance = Double.parseDouble(AppPrefs
                                    .get("popup_notification_distance"));
                        }
                        popupDistance = parent.popupDistance;
                    }
                } catch (Exception e) {
                    // 距離の設定が取得できなければ今回は検索しない.
                    continue;
                }

                // 場所を変更する.
                searchNearPlaces(parent.searchParams, popupDistance);
            }
            // Reached when the loop condition sees the interrupt flag rather than the wait
            // throwing.
            parent = null;
        }

        /**
         * 近傍のピンを検索する.
         *
         * @param params 検索パラメタ.
         * @param popupDistance ポップアップさせる距離.
         */
        private void searchNearPlaces(SearchParams params, double popupDistance) {
            // Until a location is known (NaN), nothing is searched and nearPlaces is left as it
            // was.
            if (Double.isNaN(params.latitude) || Double.isNaN(params.longitude)) {
                return;
            }
            ArrayList<Place> retVal = new ArrayList<Place>();
            for (Place place : params.places) {
                // Economy-grade places are never reported.
                if (place.getGrade() == Grade.Economy) {
                    continue;
                }

                double dist = GeoUtils.geoDist(params.latitude, params.longitude,
                    place.getLatitude(), place.getLongitude());
                // Only a distance strictly below popupDistance counts as near: with popupDistance
                // 100, a place at 100 is skipped and one at 99.9 is kept.
                if (dist >= popupDistance) {
                    continue;
                }
                if (parent.filterPlaceListener != null
                        && parent.filterPlaceListener.filterPlace(place, params.latitude, params.longitude, params.floor)) {
                    continue;
                }
                // 近傍のピンとして追加する.
                retVal.add(place);
            }
            // 近傍の場所があればリストを通知して、新しいのが出現したのを通知
            if (retVal.size() > 0) {
                // nearPlaces and the listener are updated only when at least one place qualifies,
                // so moving away from every place produces no callback.
                parent.nearPlaces = retVal;
                parent.listener.onCloseToPlaces(retVal);
            }
        }
    }

    /**
     * 近傍のピンの検索などの処理を行うためのパラメタを格納するクラス.
     */
    private static class SearchParams {

        /** 検索対象の場所のリスト. */
        ArrayList<Place> places = new ArrayList<Place>();
        /** 現在地点の緯度. */
        double latitude = Double.NaN;
        /** 現在地点の経度. */
        double longitude = Double.NaN;
        /** 対象とするフロアー番号. */
        Integer floor = null;

        /**
         * コンストラクタ.
         */
        public SearchParams() {
            // do nothing
        }

        /**
         * 他のSearchParamsからコピーする.
         *
         * @param src コピー元.
         */
        public void set(SearchParams src) {
            // The places are copied into this object's own list, so the snapshot survives later
            // edits to the source.
            this.latitude = src.latitude;
            this.longitude = src.longitude;
            this.floor = src.floor;

            places.clear();
            for (Place place : src.places) {
                this.places.add(place);
            }
        }

        /**
         * 中身をクリアする.
         */
        public void clear() {
            // NaN coordinates mean no location, which both lastLocationIsTooClose and
            // searchNearPlaces check for.
            places.clear();
            latitude = Double.NaN;
            longitude = Double.NaN;
            floor = null;
        }
    }
}

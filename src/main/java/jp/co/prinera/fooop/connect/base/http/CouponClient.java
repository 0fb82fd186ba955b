/*
 * Fetches the coupon list, updates coupon status by ID and pages through coupon history. The list
 * call follows the same pattern as the other list clients: onParsed runs resolveCoupons on the
 * data before forwarding getCoupons. The history call pages by a border history ID. When a border
 * is given it asks for one row more than the page size. In onParsed it stamps every entry with the
 * requested contentId and drops any entry whose ID matches the border.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetCouponHistoryResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetCouponListResponse;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class CouponClient extends IPLAssClient {
    final static String TAG = CouponClient.class.getSimpleName();

    public static RequestTask getCouponList(final Listener<List<Coupon>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_COUPON_LIST, param, GetCouponListResponse.class,
                new CallbackWrapper(listener) {
                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCouponListResponse res = (GetCouponListResponse)resModel;
                        // Resolves the data before the coupons are read for onParsed. onSucceeded
                        // forwards getCoupons without this call.
                        res.getData().resolveCoupons();

                        listener.onParsed(res.getData().getCoupons());

                    }

                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCouponListResponse res = (GetCouponListResponse)resModel;

                        listener.onSucceeded(res.getData().getCoupons());
                    }

                });
    }

    /**
     * Wraps the single ID in a one-element list so that both overloads share one request path. The
     * joined contentId is then just that ID.
     */
    public static RequestTask updateCouponStatus(String couponId, final Listener<Void> listener) {
        List<String> couponIds = new ArrayList<>();
        couponIds.add(couponId);
        return updateCouponStatus(couponIds, listener);
    }

    public static RequestTask updateCouponStatus(List<String> couponIds, final Listener<Void> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        // Several IDs become one comma-separated value, so ["c1","c2"] is sent as "c1,c2".
        param.put("contentId", TextUtils.join(",", couponIds));
        return downloadRequestAsync(IPLAss.API.UPDATE_COUPON_STATUS, param, EmptyResponse.class,
                new CallbackWrapper(listener));
    }

    public static RequestTask getCouponHistory(String contentId, final Listener<List<CouponHistory>> listener) {
        // Passes no border ID, so orderMax is 20, and fixes the direction to OLDER.
        return getCouponHistory(contentId, null, StaticTables.BorderMethod.OLDER, listener);
    }

    public static RequestTask getCouponHistory(final String contentId, final String historyId, final StaticTables.BorderMethod borderMethod, final Listener<List<CouponHistory>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        if (contentId != null) {
            param.put("contentId", contentId);
        }

        // With a border, the page size grows by one. If 21 rows come back and one of them is the
        // border row, onParsed removes it and 20 remain.
        if (historyId != null) {
            param.put("borderHistoryId", historyId);
            param.put("orderMax", 21); // limitにプラス１指定する
        } else {
            param.put("orderMax", 20);
        }

        // A null borderMethod leaves the field out of the request. The short overload always
        // passes OLDER.
        if (borderMethod != null) {
            param.put("borderMethod", borderMethod.getId());
        }
        return downloadRequestAsync(IPLAss.API.GET_COUPON_HISTORY, param, GetCouponHistoryResponse.class,
                new CallbackWrapper(listener) {
                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCouponHistoryResponse res = (GetCouponHistoryResponse)resModel;

                        listener.onSucceeded(res.getData().getCouponHistories());
                    }

                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCouponHistoryResponse res = (GetCouponHistoryResponse)resModel;
                        List<CouponHistory> histories = res.getData().getCouponHistories();

                        // アプリ側でcouponIdを追加しておく
                        for (CouponHistory history: histories) {
                            // contentId is copied onto each entry, even when it is null and was
                            // therefore not sent.
                            history.setCouponId(contentId);
                        }

                        // サーバから +1された場合は一部をここで削除する
                        if (!TextUtils.isEmpty(historyId)) {
                            Iterator<CouponHistory> ite = histories.iterator();
                            while (ite.hasNext()) {
                                CouponHistory history = ite.next();
                                // Every entry that matches the border ID is removed through the
                                // iterator, so modifying the list inside this loop does not throw
                                // ConcurrentModificationException.
                                if (historyId.equals(history.getCouponHistoryId())) {
                                    ite.remove();
                                }
                            }
                        }

                        listener.onParsed(res.getData().getCouponHistories());

                    }
                });
    }
}

/*
 * Wraps the point endpoints: current balance, paged history and bonuses. Each method builds a
 * default parameter map, adds any paging fields and starts an asynchronous download request
 * through a CallbackWrapper. In onSucceeded the wrapper casts the response and passes its data to
 * the caller's Listener. History paging requests one extra row when a border id is given, and
 * onParsed strips that border row back out of the parsed list.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetPointBonusResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetPointDetailResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetPointHistoryResponse;
import jp.co.prinera.fooop.connect.base.model.MemberPoint;
import jp.co.prinera.fooop.connect.base.model.MemberPointBonus;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class PointClient extends IPLAssClient {

    static final String TAG = PointClient.class.getSimpleName();

    public static RequestTask getPointDetail(Listener<MemberPoint> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        
        return downloadRequestAsync(IPLAss.API.GET_POINT_DETAIL, param, GetPointDetailResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetPointDetailResponse res = (GetPointDetailResponse)result;

                        GetPointDetailResponse.Data data = res.getData();
                        // resolveMemberPoint must run on the data before getMemberPoint is read,
                        // so the listener gets the resolved value.
                        data.resolveMemberPoint();
                        listener.onSucceeded(data.getMemberPoint());
                    }
                    
                });
    }

    public static RequestTask getPointHistory(Listener<List<MemberPointHistory>> listener) {
        // The convenience overload for the first page: passing null for both arguments means no
        // border is sent and the page size is 20.
        return getPointHistory(null, null, listener);
    }

    /**
     * historyId is final because the anonymous callback compares against it after parsing.
     * borderMethod is sent only when non-null.
     */
    public static RequestTask getPointHistory(final String historyId, StaticTables.BorderMethod borderMethod,
            Listener<List<MemberPointHistory>> listener) {

        Map<String, Object> param = createDefaultParameterMap();

        // 基準の履歴自体も返るため、その分を1件多く取得する
        if (historyId != null) {
            param.put("borderHistoryId", historyId);
            // For example, 21 rows are requested. When the border row comes back and is removed in
            // onParsed, 20 remain, the same count as an unbounded first page.
            param.put("orderMax", 21);
        } else {
            param.put("orderMax", 20);
        }
        if (borderMethod != null) {
            param.put("borderMethod", borderMethod.getId());
        }

        return downloadRequestAsync(IPLAss.API.GET_POINT_HISTORY, param, GetPointHistoryResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetPointHistoryResponse res = (GetPointHistoryResponse)result;
                        listener.onSucceeded(res.getData().getPointHistories());
                    }

                    @Override
                    public void onParsed(RequestTask task, BaseResponse<?> result) throws Exception {
                        GetPointHistoryResponse res = (GetPointHistoryResponse)result;
                        // This works on the parsed history list in place.
                        List<MemberPointHistory> histories = res.getData().getPointHistories();

                        // The filter runs only for a non-empty id, while the request adds the
                        // border for any non-null id. An empty id is therefore sent, with orderMax
                        // 21, but nothing is filtered.
                        if (!TextUtils.isEmpty(historyId)) {
                            Iterator<MemberPointHistory> ite = histories.iterator();
                            while (ite.hasNext()) {
                                MemberPointHistory history = ite.next();
                                if (historyId.equals(history.getPointHistoryId())) {
                                    ite.remove();
                                }
                            }
                        }
                    }
                    
                });
    }

    /**
     * Sends only the default parameters and delivers the bonus list from the response data.
     */
    public static RequestTask getPointBonus(Listener<List<MemberPointBonus>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        
        return downloadRequestAsync(IPLAss.API.GET_POINT_BONUS, param, GetPointBonusResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetPointBonusResponse res = (GetPointBonusResponse)result;
                        listener.onSucceeded(res.getData().getPointBonuses());
                    }
                    
                });
    }
    
}

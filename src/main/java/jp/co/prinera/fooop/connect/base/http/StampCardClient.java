/*
 * Issues stamp card requests to the IPLAss API and delivers the results to a Listener: the card
 * list, per-card status, paged history, and the smartphone stamp count update. Each method copies
 * its non-null arguments into the default parameter map and sends it asynchronously. A
 * CallbackWrapper subclass casts the response model and extracts the data. Status and history
 * reshape that data in onParsed: status builds a map keyed by stamp card id, which onSucceeded
 * later reuses, and history tags each entry with the requested content id and drops the border
 * entry used for paging.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetStampCardHistoryResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetStampCardListResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetStampCardStatusResponse;
import jp.co.prinera.fooop.connect.base.http.response.UpdateStampCountForSmartPhoneResponse;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.base.model.StampCountForSmartPhone;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class StampCardClient extends IPLAssClient {
    static final String TAG = AccountClient.class.getSimpleName();

    /**
     * Only onSucceeded is overridden here, so onParsed handling comes from CallbackWrapper.
     */
    public static RequestTask getStampCardList(String shopContentId,  String contentId, final Listener<List<StampCard>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        if (shopContentId != null) param.put("shopContentId", shopContentId);
        if (contentId != null) param.put("contentId", contentId);
        return downloadRequestAsync(IPLAss.API.GET_STAMP_CARD_LIST, param, GetStampCardListResponse.class, new IPLAssClient.CallbackWrapper(listener) {
            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                GetStampCardListResponse res = (GetStampCardListResponse)model;
                listener.onSucceeded(res.getData().getStampCards());
            }
        });
    }


    public static RequestTask getStampCardStatus(String contentId, final Listener<Map<String, StampCardStatus>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        if (contentId != null) {
            param.put("contentId", contentId);
        }
        return downloadRequestAsync(IPLAss.API.GET_STAMP_CARD_STATUS, param, GetStampCardStatusResponse.class, new IPLAssClient.CallbackWrapper(listener) {
            // Holds the map built in onParsed so that onSucceeded hands the same object to the
            // listener. It stays null until onParsed runs, and if onSucceeded runs first it passes
            // null.
            private Map<String, StampCardStatus>  mFormattedResult = null;

            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                listener.onSucceeded(mFormattedResult);

            }

            @Override
            public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                GetStampCardStatusResponse res = (GetStampCardStatusResponse)model;
                List<StampCardStatus> statuses = res.getData().getStampCardStatuses();
                // A fresh map is made on every parse, and a null status list gives an empty map
                // rather than null. If two statuses share a stamp card id, the later one in the
                // list wins.
                mFormattedResult = new HashMap<String, StampCardStatus>();
                if (statuses != null) {
                    for(StampCardStatus status : statuses) {
                        mFormattedResult.put(status.getStampCardId(), status);
                    }
                }
                listener.onParsed(mFormattedResult);
            }
        });
    }


    public static RequestTask getStampCardHistory(final String contentId, final Listener<List<StampCardHistory>> listener) {
       // Requests history with no border id and no border method, so orderMax is 20.
       return getStampCardHistory(contentId, null, null, listener);
    }

    public static RequestTask getStampCardHistory(final String contentId, final String historyId, final StaticTables.BorderMethod borderMethod, final Listener<List<StampCardHistory>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        if (contentId != null) {
            param.put("contentId", contentId);
        }
        if (historyId != null) {
            // データありの場合、対象のデータは排除するため多めに取得したあと排除
            param.put("borderHistoryId", historyId);
            // For example, with a border id 21 entries are requested. If the border entry comes
            // back, onParsed removes it, leaving 20 entries, the same page size used without a
            // border.
            param.put("orderMax", 21);
        } else {
            param.put("orderMax", 20);
        }
        if ( borderMethod != null ) param.put("borderMethod", borderMethod.getId());


        return downloadRequestAsync(IPLAss.API.GET_STAMP_CARD_HISTORY, param, GetStampCardHistoryResponse.class, new IPLAssClient.CallbackWrapper(listener) {
            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                GetStampCardHistoryResponse res = (GetStampCardHistoryResponse)model;
                listener.onSucceeded(res.getData().getStampCardHistories());
            }

            @Override
            public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                GetStampCardHistoryResponse res = (GetStampCardHistoryResponse)model;
                List<StampCardHistory> histories =  res.getData().getStampCardHistories();
                // Every history entry is stamped with the content id the request used, which is
                // null when no contentId was passed.
                for (StampCardHistory h : histories) {
                    h.setStampCardId(contentId);
                }
                // Entries are removed in place through the iterator, and every entry whose id
                // equals the border id is dropped. An empty id skips this step.
                if (!TextUtils.isEmpty(historyId)) {
                    Iterator<StampCardHistory> ite = histories.iterator();
                    while(ite.hasNext()) {
                        StampCardHistory history = ite.next();
                        if (historyId.equals(history.getStampCardHistoryId())) {
                            ite.remove();
                        }
                    }
                }
                listener.onParsed(res.getData().getStampCardHistories());
            }
        });

    }


    /**
     * A null deviceId leaves that key out of the request.
     */
    public static RequestTask updateStampCountForSmartPhone(String deviceId, final Listener<StampCountForSmartPhone> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        if (deviceId != null) {
            param.put("deviceId", deviceId);
        }
        return downloadRequestAsync(IPLAss.API.UPDATE_STAMP_COUNT_FOR_SMART_PHONE, param, UpdateStampCountForSmartPhoneResponse.class, new IPLAssClient.CallbackWrapper(listener) {
            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                UpdateStampCountForSmartPhoneResponse res = (UpdateStampCountForSmartPhoneResponse)model;
                listener.onSucceeded(res.getData().getStampCountForSmartPhone());
            }

            @Override
            public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                UpdateStampCountForSmartPhoneResponse res = (UpdateStampCountForSmartPhoneResponse)model;
                StampCountForSmartPhone stampCount = res.getData().getStampCountForSmartPhone();
                // No reshaping happens here; the parsed count object is passed straight through.
                listener.onParsed(stampCount);
            }
        });
    }

}

/*
 * Wraps three information APIs (fetching the list, marking items read or unread, and counting
 * unread items) as background requests built on IPLAssClient. Each call starts from
 * createDefaultParameterMap, so the stored session key is sent when present. A CallbackWrapper
 * subclass turns the typed response model into the value the caller's Listener expects. For the
 * list, onParsed resolves the entries on the worker thread, and onSucceeded then hands the result
 * over on the main thread.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetInformationListResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetUnreadCountResponse;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.model.Information;

/**
 * お知らせ取得ロジックを提供する
 *
 */
public class InformationClient extends IPLAssClient {

    static final String TAG = InformationClient.class.getSimpleName();

    /**
     * Unlike the base CallbackWrapper, the overrides below call the listener without a null check,
     * so a listener is required.
     */
    public static RequestTask getInformationList(final Listener<List<Information>> listener) {
        // 必須の追加パラメータ
        Map<String, Object> param = createDefaultParameterMap();

        // サービスAPIを呼び出す
        return downloadRequestAsync(API.GET_INFORMATIONS, param, GetInformationListResponse.class, new CallbackWrapper(listener) {
            @Override
            public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
                // Runs on the worker thread, so resolveInformations is done before the main thread
                // ever sees the list.
                GetInformationListResponse res = (GetInformationListResponse) model;
                // お知らせ情報を解決する
                res.getData().resolveInformations();
                // listener#onParsedに返り値を渡す
                listener.onParsed(res.getData().getInformations());
            }

            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                // Reads the list again from the same model that onParsed already processed.
                GetInformationListResponse res = (GetInformationListResponse) model;
                // listener#onSucceededに返り値を渡す
                listener.onSucceeded(res.getData().getInformations());
            }
        });
    }

    /**
     * Wraps the single ID in a one-element list so that both overloads share one request path.
     */
    public static RequestTask updateInformationStatus(final String informationId, final boolean readFlag,
            final Listener<Void> listener) {
        List<String> informationIds = new ArrayList<String>();
        informationIds.add(informationId);
        return updateInformationStatus(informationIds, readFlag, listener);
    }

    public static RequestTask updateInformationStatus(final List<String> informationIds, final boolean readFlag,
            final Listener<Void> listener) {
        // 必須の追加パラメータ
        Map<String, Object> param = createDefaultParameterMap();
        // IDs are sent as one comma-joined value, e.g. ["a", "b"] becomes "a,b".
        param.put("contentId", TextUtils.join(",", informationIds));
        // Sent as a Boolean, so the form text comes from the parameter encoding.
        param.put("readFlg", readFlag);

        // サービスAPIを呼び出す
        return downloadRequestAsync(API.UPDATE_INFORMATION_STATUS, param, EmptyResponse.class, new CallbackWrapper(listener));
    }

    /**
     * Overrides only onSucceeded, so the listener's onParsed is called with null.
     */
    public static RequestTask getUnreadCount(final Listener<Integer> listener) {
        // 必須の追加パラメータ
        Map<String, Object> param = createDefaultParameterMap();

        // サービスAPIを呼び出す
        return downloadRequestAsync(API.GET_UNREAD_COUNT, param, GetUnreadCountResponse.class, new CallbackWrapper(listener) {
            @Override
            public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
                GetUnreadCountResponse res = (GetUnreadCountResponse) model;
                // listener#onSucceededに返り値を渡す
                listener.onSucceeded(res.getData().getUnreadCount());
            }
        });
    }

}

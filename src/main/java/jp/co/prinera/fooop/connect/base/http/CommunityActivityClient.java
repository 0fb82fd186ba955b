/*
 * Fetches the community activity list from the GET_COMMUNITY_ACTIVITY API, using only the default
 * parameters. Both methods send the same request and install the same callbacks. onParsed calls
 * resolveCommunityActivities on the response data before it passes the activities on. onSucceeded
 * passes getCommunityActivities on without making that call.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetCommunityActivityListResponse;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;

public class CommunityActivityClient extends IPLAssClient {
    static final String TAG = CommunityActivityClient.class.getSimpleName();

    public static RequestTask getCommunityActivityList(final Listener<List<CommunityActivity>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_COMMUNITY_ACTIVITY, param, GetCommunityActivityListResponse.class,
                new CallbackWrapper(listener) {
                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCommunityActivityListResponse res = (GetCommunityActivityListResponse)resModel;
                        // Resolution runs before the list is read, so whatever
                        // resolveCommunityActivities sets on the data is already in place when
                        // onParsed forwards the list.
                        res.getData().resolveCommunityActivities();
                        listener.onParsed(res.getData().getCommunityActivities());
                    }

                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCommunityActivityListResponse res = (GetCommunityActivityListResponse)resModel;

                        // Reads the list straight from the data object. The cast throws
                        // ClassCastException if the wrapper is ever given another response type.
                        listener.onSucceeded(res.getData().getCommunityActivities());
                    }
                }
        );
    }

    public static RequestTask getCommunityActivityById(final Listener<List<CommunityActivity>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_COMMUNITY_ACTIVITY, param, GetCommunityActivityListResponse.class,
                new CallbackWrapper(listener) {
                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCommunityActivityListResponse res = (GetCommunityActivityListResponse)resModel;
                        // Same order as in getCommunityActivityList: resolve the data first, then
                        // read the activities for onParsed.
                        res.getData().resolveCommunityActivities();
                        listener.onParsed(res.getData().getCommunityActivities());
                    }

                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCommunityActivityListResponse res = (GetCommunityActivityListResponse)resModel;
                        listener.onSucceeded(res.getData().getCommunityActivities());
                    }
                }
        );
    }
}

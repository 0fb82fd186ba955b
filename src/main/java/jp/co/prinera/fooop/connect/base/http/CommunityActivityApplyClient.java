/*
 * Sends a join request for one community activity. The content ID goes out as communityActivityId,
 * and on success the whole cast response, not just its data, is passed to the listener.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushCommunityActivityApplyButtonResponse;

public class CommunityActivityApplyClient extends IPLAssClient {
    static final String TAG = CommunityActivityApplyClient.class.getSimpleName();

    public static RequestTask applyJoinButton(String contentId, final Listener<PushCommunityActivityApplyButtonResponse> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        param.put("communityActivityId", contentId);
        return downloadRequestAsync(IPLAss.API.PUSH_COMMUNITY_ACTIVITY_APPLY, param, PushCommunityActivityApplyButtonResponse.class,
                new CallbackWrapper(listener) {
                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        PushCommunityActivityApplyButtonResponse res = (PushCommunityActivityApplyButtonResponse)resModel;
                        // Forwards the response wrapper itself rather than getData(), which
                        // matches the listener's type parameter.
                        listener.onSucceeded(res);
                    }
                }
        );
    }
}

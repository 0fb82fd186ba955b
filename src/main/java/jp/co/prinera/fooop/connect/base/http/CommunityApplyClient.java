/*
 * Sends a community join request. The content ID goes out as communityId along with applyFlg, and
 * on success only getData() of the PushCommunityApplyButtonResponse reaches the listener.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushCommunityApplyButtonResponse;

public class CommunityApplyClient extends IPLAssClient {
    static final String TAG = CommunityApplyClient.class.getSimpleName();

    public static RequestTask pushJoinButton(String contentId, String applyFlg, final Listener<PushCommunityApplyButtonResponse.Data> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        param.put("communityId", contentId);
        // applyFlg is passed through as a string with no check, so the caller decides its value.
        param.put("applyFlg", applyFlg);
        return downloadRequestAsync(IPLAss.API.PUSH_COMMUNITY_APPLY, param, PushCommunityApplyButtonResponse.class,
                new CallbackWrapper(listener) {
                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        PushCommunityApplyButtonResponse res = (PushCommunityApplyButtonResponse)resModel;
                        listener.onSucceeded(res.getData());
                    }
                }
        );
    }
}

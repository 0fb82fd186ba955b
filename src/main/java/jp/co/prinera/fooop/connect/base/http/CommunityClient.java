/*
 * Wraps two community APIs: the community list and the join button. getCommunityList sends only
 * the default parameters. Its onParsed calls resolveCommunities on the data before forwarding the
 * list, while onSucceeded forwards getCommunities directly. pushJoinButton sends communityId and
 * applyFlg to PUSH_COMMUNITY_APPLY and passes the whole cast response to the listener.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetCommunityListResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushCommunityApplyButtonResponse;
import jp.co.prinera.fooop.connect.base.model.Community;

public class CommunityClient extends IPLAssClient {
    static final String TAG = CommunityClient.class.getSimpleName();

    public static RequestTask getCommunityList(final Listener<List<Community>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_COMMUNITY, param, GetCommunityListResponse.class,
                new CallbackWrapper(listener) {
                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCommunityListResponse res = (GetCommunityListResponse)resModel;
                        // Called before getCommunities, so the forwarded list reflects whatever
                        // resolveCommunities has done to the data.
                        res.getData().resolveCommunities();
                        listener.onParsed(res.getData().getCommunities());
                    }

                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCommunityListResponse res = (GetCommunityListResponse)resModel;

                        listener.onSucceeded(res.getData().getCommunities());
                    }
                }
        );
    }

    /**
     * Builds the same request as CommunityApplyClient.pushJoinButton, but the listener is typed
     * for the full PushCommunityApplyButtonResponse rather than its Data.
     */
    public static RequestTask pushJoinButton(String contentId, String applyFlg, final Listener<PushCommunityApplyButtonResponse> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        param.put("communityId", contentId);
        param.put("applyFlg", applyFlg);
        return downloadRequestAsync(IPLAss.API.PUSH_COMMUNITY_APPLY, param, PushCommunityApplyButtonResponse.class,
                new CallbackWrapper(listener) {
                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        PushCommunityApplyButtonResponse res = (PushCommunityApplyButtonResponse)resModel;
                        listener.onSucceeded(res);
                    }
                }
        );
    }
}

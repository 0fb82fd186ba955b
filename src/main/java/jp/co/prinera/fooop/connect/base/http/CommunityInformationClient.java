/*
 * Reads community information items and updates their read status. The two fetch methods send the
 * same request to GET_COMMUNITY_INFORMATION, using only the default parameters, and install the
 * same callbacks. Their onParsed calls resolveCommunities on the data before forwarding
 * getCommunityInformation. updateCommunityInfoStatus sends a comma-joined ID list and a read flag
 * and expects an EmptyResponse, so its Void listener gets no payload.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetCommunityInfoListResponse;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;

public class CommunityInformationClient extends IPLAssClient {
    static final String TAG = CommunityInformationClient.class.getSimpleName();

    public static RequestTask getCommunityInfoList(final Listener<List<CommunityInformation>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_COMMUNITY_INFORMATION, param, GetCommunityInfoListResponse.class,
                new CallbackWrapper(listener) {
                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCommunityInfoListResponse res = (GetCommunityInfoListResponse)resModel;
                        // The resolve call comes before the read, so onParsed hands on the list
                        // after resolveCommunities has run. onSucceeded skips this call.
                        res.getData().resolveCommunities();

                        listener.onParsed(res.getData().getCommunityInformation());
                    }

                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCommunityInfoListResponse res = (GetCommunityInfoListResponse)resModel;
                        listener.onSucceeded(res.getData().getCommunityInformation());
                    }
                }
        );
    }

    public static RequestTask getCommunityInfoById(final Listener<List<CommunityInformation>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_COMMUNITY_INFORMATION, param, GetCommunityInfoListResponse.class,
                new CallbackWrapper(listener) {

                    public void onParsed(RequestTask task, BaseResponse<?> resModel) throws Exception {
                        GetCommunityInfoListResponse res = (GetCommunityInfoListResponse)resModel;
                        // Same resolve-then-read order as getCommunityInfoList, so both fetch
                        // paths deliver data in the same state.
                        res.getData().resolveCommunities();
                        listener.onParsed(res.getData().getCommunityInformation());
                    }

                    public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
                        GetCommunityInfoListResponse res = (GetCommunityInfoListResponse)resModel;
                        listener.onSucceeded(res.getData().getCommunityInformation());
                    }
                }
        );
    }

    public static RequestTask updateCommunityInfoStatus(List<String> communityInfoIds, boolean readFlag, final Listener<Void> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        // The IDs are joined with commas into one string, so ["a","b","c"] goes out as "a,b,c". A
        // null list makes TextUtils.join throw before any request is made.
        param.put("contentId", TextUtils.join(",", communityInfoIds));
        // readFlg is put as a boxed Boolean, not a string, and the request layer decides how it is
        // encoded.
        param.put("readFlg", readFlag);
        return downloadRequestAsync(IPLAss.API.UPDATE_COMMUNITY_INFORMATION_STATUS, param,
                EmptyResponse.class,
                new CallbackWrapper(listener)
        );
    }
}

/*
 * Exposes the like endpoints as static calls. Each call builds a parameter map from
 * createDefaultParameterMap, adds its own fields and starts an asynchronous download request. The
 * request carries a CallbackWrapper around the caller's Listener. On success the wrapper casts the
 * parsed BaseResponse to the expected response type and passes one piece of its data to the
 * listener. pushLikeButton also bumps a static success counter, which getCalledPushLikeButtonCount
 * reads back.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetLikeDetailResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetLikeHistoryResponse;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.LikeHistory;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class LikeClient extends IPLAssClient {

    static final String TAG = LikeClient.class.getSimpleName();
    
    /** pushLikeButton のリクエストが成功した回数 */
    public static int sCalledPushLikeButtonCount = 0;

    /**
     * The single-content variant. acquisitionType is the like type's id converted to a string, so
     * likeType must be non-null because getId is called on it.
     */
    public static RequestTask getLikeDetail(StaticTables.LikeType likeType, String contentId, Listener<LikeModel> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        param.put("acquisitionType", likeType.getId().toString());
        param.put("contentId", contentId);
        
        return downloadRequestAsync(IPLAss.API.GET_LIKE_DETAIL, param, GetLikeDetailResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetLikeDetailResponse res = (GetLikeDetailResponse)result;
                        // Only the first model is delivered. If the response list is empty, get(0)
                        // throws out of this callback instead of reaching the listener.
                        listener.onSucceeded(res.getData().getLikeModels().get(0));
                    }
                    
                });
    }

    /**
     * The multi-content variant shares the endpoint and response type of the single-id overload
     * and delivers the whole model list.
     */
    public static RequestTask getLikeDetail(StaticTables.LikeType likeType, Collection<String> contentIds, Listener<List<LikeModel>> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        param.put("acquisitionType", likeType.getId().toString());
        // The ids go out as one comma-joined value: for example, the ids a, b and c are sent as
        // "a,b,c". An empty collection yields an empty string.
        param.put("contentId", TextUtils.join(",", contentIds));
        
        return downloadRequestAsync(IPLAss.API.GET_LIKE_DETAIL, param, GetLikeDetailResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetLikeDetailResponse res = (GetLikeDetailResponse)result;
                        listener.onSucceeded(res.getData().getLikeModels());
                    }
                    
                });
    }
    
    public static RequestTask pushLikeButton(StaticTables.ContentType contentType, String contentId, Listener<PushLikeButtonResponse.Data> listener) {
        Map<String, Object> param = createDefaultParameterMap();
        // Unlike getLikeDetail, the content type id is put exactly as getId returns it, with no
        // conversion to a string.
        param.put("contentType", contentType.getId());
        param.put("contentId", contentId);
        
        return downloadRequestAsync(IPLAss.API.PUSH_LIKE_BUTTON, param, PushLikeButtonResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        // The count is bumped before the cast and the listener call, so a success
                        // is recorded even if delivering it afterwards throws.
                        sCalledPushLikeButtonCount++;
                        
                        PushLikeButtonResponse res = (PushLikeButtonResponse)result;
                        listener.onSucceeded(res.getData());
                    }
                    
                });
    }
    
    /**
     * Sends only the default parameters. The listener receives the history list taken from the
     * response data.
     */
    public static RequestTask getLikeHistory(Listener<List<LikeHistory>> listener) {
        Map<String, Object> param = createDefaultParameterMap();

        return downloadRequestAsync(IPLAss.API.GET_LIKE_HISTORY, param, GetLikeHistoryResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task, BaseResponse<?> result, String response) throws Exception {
                        GetLikeHistoryResponse res = (GetLikeHistoryResponse)result;
                        listener.onSucceeded(res.getData().getLikeHistories());
                    }
                    
                });
    }
    
    /**
     * pushLikeButton のリクエストが成功した回数を返す
     */
    public static int getCalledPushLikeButtonCount() {
        return sCalledPushLikeButtonCount;
    }
}

/*
 * Fetches the recommended-facility list through the shared asynchronous download helper, tying the
 * GET_FACILITIES_RECOMMEND endpoint to SearchFacilityRecommendResponse and adapting the wrapper's
 * two callbacks to a listener that expects a plain list. onParsed first resolves the
 * recommendations inside the parsed data and then hands the list to the listener. onSucceeded
 * passes the list read from the same response data.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchFacilityRecommendResponse;
import jp.co.prinera.fooop.connect.base.model.FacilityRecommend;

public class FacilityRecommendClient extends IPLAssClient {
    static final String TAG = FacilityRecommendClient.class.getSimpleName();

    /**
     * おすすめ施設情報を取得する。
     *
     * @param listener
     *            コールバックリスナ
     * @return 非同期タスク
     */
    public static RequestTask searchFacilityRecommend(
            Listener<List<FacilityRecommend>> listener) {
        // Only the default parameter map is sent; no search conditions of its own are added for
        // this endpoint.
        Map<String, Object> param = createDefaultParameterMap();
        return downloadRequestAsync(IPLAss.API.GET_FACILITIES_RECOMMEND, param,
                SearchFacilityRecommendResponse.class,
                new CallbackWrapper(listener) {

                    @Override
                    public void onSucceeded(RequestTask task,
                                            BaseResponse<?> model, String body)
                            throws Exception {
                        // The cast holds because SearchFacilityRecommendResponse.class is the
                        // response type passed to downloadRequestAsync above.
                        SearchFacilityRecommendResponse res = (SearchFacilityRecommendResponse) model;
                        listener.onSucceeded(res.getData()
                                .getFacilityRecommends());
                    }

                    @Override
                    public void onParsed(RequestTask task,
                                         BaseResponse<?> model) throws Exception {
                        SearchFacilityRecommendResponse res = (SearchFacilityRecommendResponse) model;
                        // Resolving comes before reading the list, so the listener's onParsed
                        // receives the list after resolveFacilityRecommends has run on it.
                        res.getData().resolveFacilityRecommends();
                        List<FacilityRecommend> recommends = res.getData()
                                .getFacilityRecommends();
                        listener.onParsed(recommends);
                    }

                });
    }

}

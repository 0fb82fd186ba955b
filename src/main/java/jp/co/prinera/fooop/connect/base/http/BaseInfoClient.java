/*
 * Requests base-information data from the server: per-type update dates, recommended spots, and
 * total and per-period counts. Each call adds at most one identifier to the default parameter map,
 * sends it with downloadRequestAsync and returns the RequestTask. The CallbackWrapper overrides
 * cast the model to the expected response type and give the listener the unwrapped map or list
 * instead of the response object. The list calls override both onParsed and onSucceeded, and the
 * period count call alone post-processes its data before returning it.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.CheckUpdateDateForBaseInfoResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetRecommendSpotListResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchPeriodCountResponse;
import jp.co.prinera.fooop.connect.base.http.response.SearchTotalCountResponse;
import jp.co.prinera.fooop.connect.base.model.BaseModelInfo;
import jp.co.prinera.fooop.connect.base.model.PeriodCount;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;
import jp.co.prinera.fooop.connect.base.model.TotalCount;

public class BaseInfoClient extends IPLAssClient {

	static final String TAG = BaseInfoClient.class.getSimpleName();

	/**
	 * 基本情報の各データの更新をチェックする。
	 */
	public static RequestTask checkUpdateDateForBaseInfo(Listener<Map<String, BaseModelInfo>> listener) {

		// Sends no extra parameters. On success, the response data, a map from string to
		// BaseModelInfo, is passed through unchanged.
		Map<String, Object> param = createDefaultParameterMap();

		return downloadRequestAsync(
				IPLAss.API.CHECK_UPDATE_DATE_BASE_INFO,
				param, CheckUpdateDateForBaseInfoResponse.class,
				new CallbackWrapper(listener) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						CheckUpdateDateForBaseInfoResponse m = (CheckUpdateDateForBaseInfoResponse) model;
						listener.onSucceeded(m.getData());
					}
				});
	}

	/**
	 * おすすめスポットを取得する。
	 */
	public static RequestTask getRecommendSpotList(Listener<List<RecommendSpot>> listener) {
		Map<String, Object> param = createDefaultParameterMap();

		return downloadRequestAsync(IPLAss.API.SEARCH_RECOMMEND_SPOT, param,
				GetRecommendSpotListResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						// onParsed and onSucceeded both give the listener the same recommended
						// spot list, read from the model.
						GetRecommendSpotListResponse res = (GetRecommendSpotListResponse) model;
						listener.onParsed(res.getData().getRecommendSpots());
					}

					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						GetRecommendSpotListResponse res = (GetRecommendSpotListResponse) model;
						listener.onSucceeded(res.getData().getRecommendSpots());
					}
				});

	}

	/**
	 * コンテンツの累計ペロ数を取得する。
	 *
	 * @param shopContentId
	 *            店舗ID
	 */
	public static RequestTask searchTotalCount(String shopContentId, Listener<List<TotalCount>> listener) {
		Map<String, Object> param = createDefaultParameterMap();

		// The shop content id is sent under the key contentId.
		param.put("contentId", shopContentId);

		return downloadRequestAsync(IPLAss.API.SEARCH_TOTAL_COUNT, param, SearchTotalCountResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						SearchTotalCountResponse res = (SearchTotalCountResponse) model;
						// Both callbacks read getTotalCounts from the same model without any extra
						// processing.
						listener.onParsed(res.getData().getTotalCounts());
					}

					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						SearchTotalCountResponse res = (SearchTotalCountResponse) model;
						listener.onSucceeded(res.getData().getTotalCounts());
					}
				});
	}

	/**
	 * エリアIDを元に各期間別でのペロ取得数を取得する。
	 *
	 * @param areaId
	 *            エリアID
	 */
	public static RequestTask searchPeriodCount(String areaId, Listener<List<PeriodCount>> listener) {
		Map<String, Object> param = createDefaultParameterMap();

		// The area id is sent under the key areaId.
		param.put("areaId", areaId);

		return downloadRequestAsync(IPLAss.API.SEARCH_PERIOD_COUNT, param, SearchPeriodCountResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
						SearchPeriodCountResponse res = (SearchPeriodCountResponse) model;
						// resolvePeriodCounts is called here before the list is read. onSucceeded
						// below reads getPeriodCounts without calling it.
						res.getData().resolvePeriodCounts();
						List<PeriodCount> periodCounts = res.getData().getPeriodCounts();
						listener.onParsed(periodCounts);
					}

					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> model, String json) throws Exception {
						SearchPeriodCountResponse res = (SearchPeriodCountResponse) model;
						List<PeriodCount> periodCounts = res.getData().getPeriodCounts();
						listener.onSucceeded(periodCounts);
					}
				});
	}
}

/*
 * Holds the parsed result of a total count search, bound from the JSON key shop. The list is a
 * PeeledList, whose elements FocoJSON flattens before building TotalCount objects.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.TotalCount;

import net.arnx.jsonic.JSONHint;

public class SearchTotalCountResponse extends
		BaseResponse<SearchTotalCountResponse.Data> {
	private Results<Data> results;

	@Override
	public Results<Data> getResults() {
		return results;
	}

	@Override
	public void setResults(Results<Data> results) {
		this.results = results;
	}

	public static class Data {
		private PeeledList<TotalCount> totalCounts;

		/**
		 * Null when the response carried no shop value, because the field is never initialised.
		 */
		public List<TotalCount> getTotalCounts() {
			return totalCounts;
		}

		@JSONHint(name = "shop")
		public void setTotalCounts(PeeledList<TotalCount> totalCounts) {
			this.totalCounts = totalCounts;
		}

	}
}

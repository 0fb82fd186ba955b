/*
 * Holds the parsed result of an SNS post search, bound from the JSON key snsPost. The list is a
 * PeeledList, so FocoJSON merges each element's inner maps into one before the SnsPost fields are
 * set.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.SnsPost;

import net.arnx.jsonic.JSONHint;

public class SearchSnsPostResponse extends
		BaseResponse<SearchSnsPostResponse.Data> {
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
		private PeeledList<SnsPost> snsPosts;

		public List<SnsPost> getSnsPosts() {
			return snsPosts;
		}

		@JSONHint(name = "snsPost")
		public void setSnsPosts(PeeledList<SnsPost> snsPosts) {
			this.snsPosts = snsPosts;
		}
	}
}

/*
 * Holds the parsed result of a mood search as a PeeledList of Mood. FocoJSON therefore merges the
 * inner maps of each element before building a Mood from it.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.Mood;

public class SearchMoodResponse extends
		BaseResponse<SearchMoodResponse.Data> {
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
		private PeeledList<Mood> mood;

		public List<Mood> getMood() {
			return mood;
		}

		public void setMood(PeeledList<Mood> mood) {
			this.mood = mood;
		}
	}
}

/*
 * Holds the parsed result of a period count search, read from the JSON key shop into
 * PeriodCountMapper entries. Each mapper receives stage objects during parsing. Their icon URLs
 * reach the PeriodCount fields only when resolvePeriodCounts is called afterwards.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.PeriodCount;

import net.arnx.jsonic.JSONHint;

public class SearchPeriodCountResponse extends
		BaseResponse<SearchPeriodCountResponse.Data> {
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
		private PeeledList<PeriodCountMapper> periodCounts;

		public void resolvePeriodCounts() {
			if (periodCounts != null) {
				for (PeriodCountMapper p : periodCounts) {
					p.setresolvePeriodCount();
				}
			}
		}

		@SuppressWarnings("unchecked")
		public List<PeriodCount> getPeriodCounts() {
			// Casts through a wildcard list to expose the mappers as their PeriodCount supertype.
			// The cast makes no copy, so the same list object is returned, or null if the setter
			// was never called.
			return (List<PeriodCount>) (List<?>) periodCounts;
		}

		@JSONHint(name = "shop")
		public void setPeriodCounts(PeeledList<PeriodCountMapper> periodCounts) {
			this.periodCounts = periodCounts;
		}
	}

	public static class PeriodCountMapper extends PeriodCount {
		private static final long serialVersionUID = 4411749099221495668L;

		public static class MachiStage implements PeeledMap {
			public String pubBinUrlStageIcon;
		}

		public static class LikeStage implements PeeledMap {
			public String pubBinUrlStageIcon;
		}

		private MachiStage machiStage = null;
		private LikeStage likeStage = null;

		public void setMachiStage(MachiStage machiStage) {
			this.machiStage = machiStage;
		}

		public void setLikeStage(LikeStage likeStage) {
			this.likeStage = likeStage;
		}

		/**
		 * Copies each stage's icon URL into its PeriodCount field. A missing stage leaves the
		 * matching URL unchanged rather than clearing it.
		 */
		public void setresolvePeriodCount() {
			if (machiStage != null) {
				this.setMachiTweetIconUrl(machiStage.pubBinUrlStageIcon);
			}
			if (likeStage != null) {
				this.setLikeIconUrl(likeStage.pubBinUrlStageIcon);

			}
		}
	}

}

/*
 * Holds the parsed result of a bookmark update as three plain fields: a content type, a content id
 * and a process type.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import jp.co.prinera.fooop.connect.common.StaticTables;

public class UpdateBookmarkResponse extends
		BaseResponse<UpdateBookmarkResponse.Data> {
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
		/**
		 * The parser fills the two StaticTables fields. FocoJSON converts them by id only when
		 * those types implement EnumUtils.Identifiable; otherwise the base parser handles them.
		 */
		private StaticTables.ContentType contentType;
		private String contentId;
		private StaticTables.BookmarkProcessType processType;

		public StaticTables.ContentType getContentType() {
			return contentType;
		}

		public void setContentType(StaticTables.ContentType contentType) {
			this.contentType = contentType;
		}

		public String getContentId() {
			return contentId;
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

		public StaticTables.BookmarkProcessType getProcessType() {
			return processType;
		}

		public void setProcessType(StaticTables.BookmarkProcessType processType) {
			this.processType = processType;
		}
	}
}

/*
 * Holds the parsed result of a stamp count update. The model sits two levels deep in the JSON,
 * under stampCount and then properties. StampCount holds the middle level only long enough for
 * Data to keep the inner StampCountForSmartPhone.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import jp.co.prinera.fooop.connect.base.model.StampCountForSmartPhone;

import net.arnx.jsonic.JSONHint;

public class UpdateStampCountForSmartPhoneResponse extends
		BaseResponse<UpdateStampCountForSmartPhoneResponse.Data> {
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
		private StampCountForSmartPhone stampCountForSmartPhone;

		public StampCountForSmartPhone getStampCountForSmartPhone() {
			return stampCountForSmartPhone;
		}

		/**
		 * Keeps only the inner model, and the StampCount wrapper is not stored.
		 */
		@JSONHint(name = "stampCount")
		public void setStampCountForSmartPhone(StampCount stampCount) {
			this.stampCountForSmartPhone = stampCount
					.getStampCountForSmartPhone();
		}

	}

	public static class StampCount {
		private StampCountForSmartPhone stampCountForSmartPhone;

		public StampCountForSmartPhone getStampCountForSmartPhone() {
			return stampCountForSmartPhone;
		}

		/**
		 * Binds the properties key inside stampCount to the model that Data finally keeps.
		 */
		@JSONHint(name = "properties")
		public void setStampCountForSmartPhone(
				StampCountForSmartPhone stampCountForSmartPhone) {
			this.stampCountForSmartPhone = stampCountForSmartPhone;
		}
	}
}

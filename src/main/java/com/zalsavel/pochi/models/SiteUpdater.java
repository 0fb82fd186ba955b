/*
 * Specializes PlaceUpdater to request a single site. addUrlParameter appends the stored site id,
 * and checkResult rejects any parsed place that is not a Site. reset clears the site id along with
 * the inherited state.
 */
package com.zalsavel.pochi.models;

import com.zalsavel.pochi.AppException;

public class SiteUpdater extends PlaceUpdater {
	private String siteId;

	public SiteUpdater() {
	}

	public SiteUpdater(PlaceCache cache) {
		super(cache);
	}

	public String getSiteId() {
		return(siteId);
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public void reset () {
		super.reset();
		siteId = null;
	}

	@Override
	protected String addUrlParameter(String url) {
		String ret = super.addUrlParameter(url);
		// The id is appended without encoding. "...?a=1" becomes "...?a=1&site_ids=S1&spot_ids",
		// with spot_ids sent without a value.
		ret = ret + "&site_ids=" + siteId;
		ret = ret + "&spot_ids";
		return(ret);
	}

	@Override
	protected void checkResult(Place place) {
		if (!(place instanceof Site)) {
			throw new AppException(AppException.Code.FailedToParseJson);
		}
	}
}

/*
 * Replaces the single stored site with the site described in a JSON file and returns the
 * positioning files that must be downloaded for it. Mapper is a FocoSite whose setters take the
 * endpoint's field names, so jsonic decodes the response straight into a saveable site.
 * mapFromJSON decodes the file, copies metadata from any stored site with the same id, and applies
 * fixed defaults before saving. It then deletes every other stored site and compares download URLs
 * with the previous site's values.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.text.TextUtils;

import com.zalsavel.pochi.models.FocoSite;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.json.PeeledMapMap;

import net.arnx.jsonic.JSON;

public class SiteMapper{
	private static final String TAG = SiteMapper.class.getSimpleName();

	/**
	 * Setter names follow the endpoint's JSON fields; each forwards to the FocoSite setter that
	 * stores that value.
	 */
	public static class Mapper extends FocoSite implements PeeledMapMap {
		private static final long serialVersionUID = 8937568909774883505L;

		@Deprecated
		public Mapper() {
			// JSONのデシリアライズに必要なため、コンストラクタを隠す
		}

		/**
		 * エンドポイントから取得できないデフォルトのフィールド
		 */
		public void setDefaultFields() {
			setCategories("fake-category-id");
			setLatitude(35.6246);
			setLongitude(139.7392);
		}

		/** Implements for PeeledMapMap */

		public void setFacilityId(String facilityId) {
			setSiteId(facilityId);
		}

		/**
		 * Accepts the contentType field and discards it.
		 */
		public void setContentType(String contentType) {
			// No operation
		}

		public void setFacilityName(String facilityName) {
			setName(facilityName);
		}

		public void setFacilityNameKana(String facilityNameKana) {
			setNameRuby(facilityNameKana);
		}

		public void setPubBinUrlFacilityIcon(String pubBinUrlFacilityIcon) {
			setIconUrl(pubBinUrlFacilityIcon);
		}

		/**
		 * One logo URL fills all three thumbnail slots.
		 */
		public void setPubBinUrlFacilityLogo(String pubBinUrlFacilityLogo) {
			setThumbnailUrlMenu(pubBinUrlFacilityLogo);
			setThumbnailUrlList(pubBinUrlFacilityLogo);
			setThumbnailUrlBalloon(pubBinUrlFacilityLogo);
		}

		public void setPubBinUrlFacilityMap(String pubBinUrlFacilityMap) {
			setImageUrl(pubBinUrlFacilityMap);
		}

		public void setPubBinUrlPlaceEngineLocalDb(
				String pubBinUrlPlaceEngineLocalDb) {
			setPeLocalDbUrl(pubBinUrlPlaceEngineLocalDb);
		}

		public void setPubBinUrlPlaceEngineParameterFile(
				String pubBinUrlPlaceEngineParameterFile) {
			setPeParameterFileUrl(pubBinUrlPlaceEngineParameterFile);
		}

		/**
		 * These geofence setters skip null so a missing value leaves the site's existing value in
		 * place; points 1 to 5 each set one latitude or longitude.
		 */
		public void setRadius(Double radius) {
			// 値がない場合は設定しない
			if (radius != null) {
				super.setGeoFenceRadius(radius);
			}
		}

		public void setLatitude1(Double latitude) {
			if (latitude != null) {
				super.setGeoFenceLatitude1(latitude);
			}
		}

		public void setLongitude1(Double longitude) {
			if (longitude != null) {
				super.setGeoFenceLongitude1(longitude);
			}
		}

		public void setLatitude2(Double latitude) {
			if (latitude != null) {
				super.setGeoFenceLatitude2(latitude);
			}
		}

		public void setLongitude2(Double longitude) {
			if (longitude != null) {
				super.setGeoFenceLongitude2(longitude);
			}
		}

		public void setLatitude3(Double latitude) {
			if (latitude != null) {
				super.setGeoFenceLatitude3(latitude);
			}
		}

		public void setLongitude3(Double longitude) {
			if (longitude != null) {
				super.setGeoFenceLongitude3(longitude);
			}
		}

		public void setLatitude4(Double latitude) {
			if (latitude != null) {
				super.setGeoFenceLatitude4(latitude);
			}
		}

		public void setLongitude4(Double longitude) {
			if (longitude != null) {
				super.setGeoFenceLongitude4(longitude);
			}
		}

		public void setLatitude5(Double latitude) {
			if (latitude != null) {
				super.setGeoFenceLatitude5(latitude);
			}
		}

		public void setLongitude5(Double longitude) {
			if (longitude != null) {
				super.setGeoFenceLongitude5(longitude);
			}
		}

	}

	/**
	 * Returns null if cancelled after the save; otherwise it returns a list of zero, one or two
	 * download files. A decode failure maps to -99005 and a failed save maps to -99007.
	 */
	public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(BaseModelsFetcher caller, String dbPath, File json) throws IPLAssException {
		FileInputStream is = null;
		FocoSite lastSite = null;
		try {
			Mapper site;
			try {
				is = new FileInputStream(json);
				site = JSON.decode(is, Mapper.class);
			} catch (Exception e) {
				Log.w(TAG, "failed to parse site json", e);
				throw new IPLAssException(null, Integer.valueOf(-99005), e);
			}

			FocoSite dao = (FocoSite) FocoSite.newInstance();
			Map<String, FocoSite> sites = new HashMap<String, FocoSite>();
			List<FocoSite> allSites = dao.findAll();
			for (FocoSite s : allSites) {
				sites.put(s.getSiteId(), s);
			}
			// removingIds is the map's live key view, so removing the new id also removes it from
			// sites. What remains is every other stored site, deleted below; for example, stored A
			// and B with JSON site A deletes B.
			Set<String> removingIds = sites.keySet();
			if (removingIds.contains(site.getSiteId())) {
				lastSite = sites.get(site.getSiteId());
				// lastSite keeps the previous row so its URLs can be compared after the new values
				// are saved.
				site.copyMetadata(lastSite);
			}
			site.setDefaultFields();
			boolean saved = site.save();
			if (!saved) {
				throw new IPLAssException(null, Integer.valueOf(-99007));
			}
			removingIds.remove(site.getSiteId());
			dao.deleteWithColumnList("site_id", removingIds);

			// Cancellation is checked only after the save and delete have already run.
			if (caller.isCancelled()) return null;

			List<BaseModelsFetcher.DownloadFile> downloadFiles = new ArrayList<BaseModelsFetcher.DownloadFile>();
			// A file is queued when its URL is non-empty and either no site had this id before or
			// needDownload reports the new and old URLs as differing.
			if (!TextUtils.isEmpty(site.getPeLocalDbUrl()) && (lastSite == null
					|| BaseModelsFetcher.DownloadFile.needDownload(site.getPeLocalDbUrl(),
					lastSite.getPeLocalDbUrl()))) {
				downloadFiles.add(new BaseModelsFetcher.DownloadFile(BaseModelsFetcher.DownloadFile.Type.NORMAL,
						site.getPeLocalDbUrl(), "localdb.dat"));
			}
			if (!TextUtils.isEmpty(site.getPeParameterFileUrl()) && (lastSite == null
					|| BaseModelsFetcher.DownloadFile.needDownload(site.getPeParameterFileUrl(),
					lastSite.getPeParameterFileUrl()))) {
				downloadFiles.add(new BaseModelsFetcher.DownloadFile(BaseModelsFetcher.DownloadFile.Type.NORMAL,
						site.getPeParameterFileUrl(), "amp.json"));
			}
			return downloadFiles;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {}
			}
		}
	}

}

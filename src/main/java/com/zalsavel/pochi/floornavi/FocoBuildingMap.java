/*
 * A singleton building map that, besides the base areas, loads the site and all spot records, with
 * the spots keyed by spot id. getInstance builds the map lazily through initialize, which
 * constructs it and calls create. The overrides createImpl and createAreaList extend the base
 * loading. The area equal to FocoAppDefs.focoAreaId is centred at (0.5, 0.5) with zoom 1; other
 * areas use the base centre and zoom 2.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.PointF;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.FocoAppDefs;

public class FocoBuildingMap extends BuildingMap {

	private static FocoBuildingMap instance;

	private Site site;
	private Map<String, Spot> spots;

	private FocoBuildingMap() {
		super(FocoAppDir.getDbPath(), FocoAppDir.getNaviPath().getExtraPath(), FocoAppDefs.kCMSSiteId);
		this.spots = new HashMap<String, Spot>();
		// The instance is assigned in the constructor, before create runs, so getInstance called
		// during loading returns this partly loaded map.
		instance = this;
	}

	public static FocoBuildingMap getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static void initialize() {
		// Each call replaces the singleton with a newly loaded map.
		new FocoBuildingMap().create();
	}

	public Site getSite() {
		return this.site;
	}

	public Spot getSpot(String spotId) {
		return this.spots.get(spotId);
	}

	public int getSpotCount() {
		return this.spots.size();
	}

	public String getFloorName(String areaId) {
		return getFloorName(getArea(areaId));
	}

	public String getFloorName(Area area) {
		String floorName = null;
		if (area != null) {
			AreaGroup group = area.getAreaGroup();
			if (group != null) {
				// A group name "A" and floor "3F" give "A 3F"; with no group the result is just
				// the floor, and a null area gives null.
				floorName = group.getName() + " " + area.getFloor();
			} else {
				floorName = area.getFloor();
			}
		}
		return floorName;
	}
	
	@Override
	public PointF getAreaCenter(int areaId) {
		Area area = getArea(areaId);
		// getArea must resolve areaId, since its result is dereferenced without a check;
		// getDefaultZoom has the same requirement.
		if (FocoAppDefs.focoAreaId.equals(area.getAreaId())) {
			return new PointF(0.5f, 0.5f);
		} else {
			return super.getAreaCenter(areaId);
		}
	}
	@Override
	public float getDefaultZoom(int areaId) {
		Area area = getArea(areaId);
		if (FocoAppDefs.focoAreaId.equals(area.getAreaId())) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	protected void createImpl() {
		super.createImpl();
		List<Site> slist = Site.newInstance().findAll();
		if (slist != null && slist.size() > 0) {
			// Only the first site found is kept.
			this.site = slist.get(0);
		}
		List<Spot> list = Spot.newInstance().findAll();
		if (list != null) {
			for (Spot spot : list) {
				// When spot ids repeat, the later spot replaces the earlier one in the map.
				this.spots.put(spot.getSpotId(), spot);
				// The favorite and notification-cache flags are cleared on every load.
				spot.setFavorite(false);
				spot.setNotificationCache(false);
			}
		}
	}

	@Override
	protected List<Area> createAreaList() {
		// The cast requires Area.newInstance to return a FocoArea; the areas come back ordered by
		// their sort order.
		FocoArea area = (FocoArea) Area.newInstance(getNaviDbPath());
		return area.findAllSortedBySortOrder();
	}
}

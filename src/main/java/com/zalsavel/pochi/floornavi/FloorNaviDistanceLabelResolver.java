/*
 * Produces the distance label shown beside each place in the map list, from the navigator's
 * current location. A spot gets a distance when its display region lies on the user's current
 * floor, and otherwise gets an "another floor" or "another building" text. Other places get a
 * geographic distance. Null means no label, which happens when the location is missing or invalid,
 * when the current floor has no area, or when a spot has no visible regions.
 */
package com.zalsavel.pochi.floornavi;

import android.content.Context;
import android.text.TextUtils;

import com.zalsavel.pochi.App;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.MapListAdapter;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.GeoUtils;

import java.util.List;

public class FloorNaviDistanceLabelResolver implements MapListAdapter.LabelResolver {
	
	private Context context;
	private Navigator navigator;
	
	public FloorNaviDistanceLabelResolver(Navigator navigator) {
		this.context = App.getContext();
		this.navigator = navigator;
	}
	
	@Override
	public String getLabel(Place spot) {
		Location currLocation = navigator.getCurrentLocation();
		
		// 現在地が取得できていない場合はそのまま
		if (currLocation == null || !currLocation.isValid()) {
			return null;
		}
		
		// 位置情報は有効なのでそれを取得
		final Location.Coordinate currLocationCoord = currLocation.getCoordinate();
		final Integer currLocatedFloorId = currLocation.getPeFloor();
		// A missing floor id becomes Integer.MAX_VALUE before the area lookup.
		final int currFloorId = (currLocatedFloorId != null) ? currLocatedFloorId : Integer.MAX_VALUE;
		
		String label = null;
		
		if (spot instanceof Spot) {
			Spot floorSpot = (Spot)spot;
			BuildingMap buildingMap = navigator.getBuildingMap();
			Area currArea = buildingMap.getAreaByFloor(currFloorId);
			if (currArea == null) {
				// 異常ケース
				return null;
			}
			
			Area displayArea = navigator.getDisplayArea();
			
			// 表示されている距離の準備
			Region displayRegion = null;
			// Smallest distance to any of the spot's regions on the user's floor; when the display
			// region lies on that floor, the loop has measured it too, so this is set before use.
			long minCurrDist = Long.MAX_VALUE;
			List<Region> regions = buildingMap.getVisibleRegionsBySpot(floorSpot);
			for (Region region : regions) {
				// 表示するエリアと一致したのがあればそのまま ID が一致しているのを取得
				if (region.getAreaId() == displayArea.getId() && displayRegion == null) {
					displayRegion = region;
				}
				
				// 一致しているものをを取得
				if (region.getAreaId() == currArea.getId()) {
					long newDist = (long) region.getDistance(
							currLocationCoord.getLatitude(), currLocationCoord.getLongitude());
					
					if (minCurrDist > newDist) {
						minCurrDist = newDist;
					}
				}
			}
			
			// 表示エリアにない場合、一致するものがないかもしれないため
			if (displayRegion == null && regions.size() > 0) {
				// とりあえず一つめに RegionArea を取得
				displayRegion = regions.get(0);
			}
			
			// フロア ID が取得できた場合
			if (displayRegion != null) {
				if (displayRegion.getAreaId() == currArea.getId()) {
					// フロアが同じ場合
					label = getDistanceStr(minCurrDist);
				} else {
					// The display region's area is compared with the user's area to pick between
					// "another floor" and "another building".
					label = getFloorStr(displayRegion.getArea(), currArea);
				}
			}
		} else {
			// A と B の距離
			long currDist = (long) GeoUtils.geoDist(spot.getLatitude(), spot.getLongitude(),
					currLocationCoord.getLatitude(), currLocationCoord.getLongitude());
			
			label = getDistanceStr(currDist);
		} 
		
		return label;
	}
	
	private String getFloorStr(Area curr, Area comp) {
		boolean isSameGroup;
		
		AreaGroup currGroup = curr.getAreaGroup();
		AreaGroup compGroup = comp.getAreaGroup();
		
		// When only one area has a group they count as different buildings, when neither has one
		// they count as the same, and otherwise the group ids decide.
		if ((currGroup != null) != (compGroup != null)) {
			isSameGroup = false;
		} else {
			isSameGroup = (currGroup != null) ? 
					TextUtils.equals(currGroup.getAreaGroupId(), compGroup.getAreaGroupId()) : true;
		}
		
		if (isSameGroup) {
			return context.getString(R.string.map_distance_another_floor);
		} else {
			return context.getString(R.string.map_distance_another_building);
		}
	}
	
	private String getDistanceStr(long distance) {
		// The first threshold gives the too-far text. Above 1000 the value is whole km, truncated,
		// so 2500 gives 2. Above 10 it is rounded to the nearest ten, so 47 and 45 both give 50
		// and exactly 1000 gives 1000. Anything of 10 or less gives the too-close text.
		if (distance >= 1000000) {
			// 1000 km以上
			return context.getString(R.string.map_distance_too_far);
		} else if (distance > 1000) {
			// KMの表示
			long kmDist = distance / 1000;
			return String.format(context.getString(R.string.map_distance_format_km), kmDist);
		} else if (distance > 10) {
			// 10 m 以上
			long mDist = Math.round(distance / 10.0) * 10;
			return String.format(context.getString(R.string.map_distance_format_m), mDist);
		} else  {
			return context.getString(R.string.map_distance_too_close);
		}
	}
	
}

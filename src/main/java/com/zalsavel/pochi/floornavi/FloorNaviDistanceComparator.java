/*
 * Orders list places by nearness to the user's current indoor position. When there is no valid
 * location, every pair compares equal. Spots come before other places. Among spots, the order is:
 * spots on the user's floor, spots with a fitting region on the current area, the current building
 * group before others, the current floor before other floors, and then squared on-map distance.
 * Any pair not decided by those rules falls back to geographic distance.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Point;

import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.GeoUtils;

import java.util.Comparator;

public class FloorNaviDistanceComparator implements Comparator<Place> {
	
	private Navigator navigator;
	
	public FloorNaviDistanceComparator(Navigator navigator) {
		this.navigator = navigator;
	}
	
	@Override
	public int compare(Place spot1, Place spot2) {
		Location currLocation = navigator.getCurrentLocation();
		
		// 現在地が取得できていない場合はそのまま
		if (currLocation == null || !currLocation.isValid()) {
			return 0;
		}
		
		// 位置情報は有効なのでそれを取得
		final Location.Coordinate currLocationCoord = currLocation.getCoordinate();
		final Integer currLocatedFloorId = currLocation.getPeFloor();
		// A missing floor id becomes Integer.MAX_VALUE, which is then used as the floor for the
		// floor checks and the area lookup.
		final int currFloorId = (currLocatedFloorId != null) ? currLocatedFloorId : Integer.MAX_VALUE;
		
		
		final boolean isA = (spot1 instanceof Spot);
		final boolean isB = (spot2 instanceof Spot);
		
		// A spot ranks ahead of a non-spot place.
		if (isA != isB) {
			return isA ? -1 : 1;
		}
		
		if (isA) {
			Spot spotA = (Spot) spot1;
			Spot spotB = (Spot) spot2;
			
			boolean located1 = spotA.isLocatedOnPeFloor(currFloorId);
			boolean located2 = spotB.isLocatedOnPeFloor(currFloorId);
			
			if (located1 != located2) {
				return located1 ? -1 : 1;
			}
			
			BuildingMap buildingMap = navigator.getBuildingMap();
			
			// When the current floor has no area, both regions stay null and the pair falls
			// through to geographic distance.
			Area currArea = buildingMap.getAreaByFloor(currFloorId);
			Point currLocationPoint = (currArea != null) ? currArea.locationToPoint(currLocationCoord.getLatitude(), currLocationCoord.getLongitude()) : null;
			
			Region a = (currArea != null) ? buildingMap.getFittestRegionBySpot(spotA, currLocationPoint, currArea) : null;
			Region b = (currArea != null) ? buildingMap.getFittestRegionBySpot(spotB, currLocationPoint, currArea) : null;
			
			if ((a != null) != (b != null)) {
				return (a != null) ? -1 : 1;
			}
			
			if (a != null) {
				Area areaA = a.getArea();
				Area areaB = b.getArea();

				if (areaA.isSameGroup(currArea) != areaB.isSameGroup(currArea)) {
					return areaA.isSameGroup(currArea) ? -1 : 1;
				}

				// Areas outside the user's group are ordered by AreaGroup.compares.
				if (!areaA.isSameGroup(currArea)) {
					// グループが異なる場合はグループの一覧順による
					return AreaGroup.compares(areaA, areaB);
				} else {
					// 同じグループの場合
					if ((areaA.getId() == currArea.getId()) != (areaB.getId() == currArea.getId())) {
						return (areaA.getId() == currArea.getId()) ? -1 : 1;
					}
					
					// Two spots on other floors of the user's group tie.
					if (areaA.getId() != currArea.getId()) {
						// 現在のフロアと異なるが同じグループの場合は常に同列
						return 0;
					}
					
					// Squared map distance from the user's point to each region, so an offset of
					// (3, 4) gives 25; comparing squares gives the same order as true distances.
					Point ap = a.getPosition();
					int ax = ap.x - currLocationPoint.x;
					int ay = ap.y - currLocationPoint.y;
					long aDist = ax * ax + ay * ay;
					
					Point bp = b.getPosition();
					int bx = bp.x - currLocationPoint.x;
					int by = bp.y - currLocationPoint.y;
					long bDist = bx * bx + by * by;
					
					return Long.signum(aDist - bDist);
				}
			}
		}
		
		// A と B の距離
		long dist1 = (long) GeoUtils.geoDist(spot1.getLatitude(), spot1.getLongitude(),
				currLocationCoord.getLatitude(), currLocationCoord.getLongitude());
		long dist2 = (long) GeoUtils.geoDist(spot2.getLatitude(), spot2.getLongitude(),
				currLocationCoord.getLatitude(), currLocationCoord.getLongitude());
		
		return Long.signum(dist1 - dist2);
	}
	
}

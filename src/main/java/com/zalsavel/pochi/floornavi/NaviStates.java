/*
 * Builds a starting navigation state (area id, zoom, longitude, latitude) for when no earlier
 * state is available, and turns it into the serializable SavedNaviStates form.
 * createDefaultSavedNaviStates tries the floor setting "default_position" first and falls back to
 * the centre of the first floor, returning null only when both fail. Each builder turns a pixel
 * point on the area map into coordinates with Area.pointToLocation, storing x as longitude and y
 * as latitude, and takes its zoom from BuildingMap.getDefaultZoom for the chosen area.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Point;
import android.graphics.PointF;

import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.FloorNavi;
import com.zalsavel.util.Log;
import com.zalsavel.util.PointD;

import java.io.Serializable;

public class NaviStates {

	private static final String TAG = "NaviStates";
	
	public float zoomFactor;
	public double longitude;
	public double latitude;
	public int areaId;

	public NaviStates(float zoomFactor, double longitude, double latitude, int areaId) {
		this.zoomFactor = zoomFactor;
		this.longitude = longitude;
		this.latitude = latitude;
		this.areaId = areaId;
	}
	
	public static SavedNaviStates createDefaultSavedNaviStates(String dbPath, BuildingMap buildingMap) {
		// ナビ状態の復元 フェーズ１.フロア情報にdefault_positionの指定がある場合はそのフロアの座標
		FloorNavi floorNavi = new FloorNavi(dbPath);
		NaviStates ret = createFromDefaultPosition(floorNavi.get("default_position"), dbPath, buildingMap);
		if( ret != null )
			return ret.createSavedNaviStates();
		
		// ナビ状態の復元 フェーズ２.default_positionから復元できない場合は最初のフロアの中心
		ret = createDefaultPositionOfFirstFloor(dbPath, buildingMap);
		if( ret != null )
			return ret.createSavedNaviStates();
		
		return null;
	}
	
	/**
	 * Parses "areaId" or "areaId,longitude,latitude"; with fewer than three fields the area centre
	 * is used instead. For example "3,139.5,35.6" gives area 3 at those coordinates, while "3" or
	 * "3,139.5" uses area 3's centre. A non-numeric id or coordinate, such as an empty first
	 * field, is logged and yields null; other exceptions propagate.
	 */
	public static NaviStates createFromDefaultPosition(String positionStr, String dbPath, BuildingMap buildingMap) {
		if( positionStr == null )
			return null;
		String[] positions = positionStr.split(",");
		// split drops trailing empty strings, so an input made only of commas gives an empty array
		// and ends here.
		if( positions.length < 1 )
			return null;
		try {
			int areaId = Integer.parseInt(positions[0]);
			float zoom = buildingMap.getDefaultZoom(areaId);
			double longitude, latitude;
			if( positions.length >= 3 ) {
				longitude = Double.parseDouble(positions[1]);
				latitude = Double.parseDouble(positions[2]);
			}
			else {
				Area area = buildingMap.getArea(areaId);
				PointF pPos = buildingMap.getAreaCenter(areaId);
				// getAreaCenter gives fractions of the map size, so scaling by the map width and
				// height gives a pixel point; e.g. (0.5, 0.25) on a 1000x800 map becomes (500,
				// 200).
				Point point = new Point((int)(pPos.x * area.getMapWidth()), (int)(pPos.y * area.getMapHeight()));
				PointD pd = area.pointToLocation(point);
				longitude = pd.x;
				latitude  = pd.y;
			}
			return new NaviStates(zoom, longitude, latitude, areaId);
		} catch(NumberFormatException ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}
		return null;
	}
	
	public static NaviStates createDefaultPositionOfFirstFloor(String dbPath, BuildingMap buildingMap) {
		// The first floor is looked up in the database at dbPath, but its geometry comes from
		// buildingMap by that floor's id.
		Area areaDB = Area.newInstance(dbPath).findFirstFloor();
		if( areaDB == null )
			return null;
		Area area = buildingMap.getArea(areaDB.getId());
		double longitude, latitude;
		int areaId = area.getId();
		PointF pPos = buildingMap.getAreaCenter(areaId);
		Point point = new Point((int)(pPos.x * area.getMapWidth()), (int)(pPos.y * area.getMapHeight()));
		PointD pd = area.pointToLocation(point);
		longitude = pd.x;
		latitude = pd.y;
		float zoom = buildingMap.getDefaultZoom(areaId);
		return new NaviStates(zoom, longitude, latitude, areaId);
	}
	
	public SavedNaviStates createSavedNaviStates() {
		SavedNaviStates ret = new SavedNaviStates();
		ret.areaId = areaId;
		ret.zoom = zoomFactor;
		ret.latitude = latitude;
		ret.longitude = longitude;
		return ret;
	}

	public static SavedNaviStates createSavedNaviStatesFromArea(Area area, BuildingMap buildingMap) {
		if( area == null )
			return null;
		// Unlike the other builders, the centre here is the exact middle of the area map, not
		// BuildingMap.getAreaCenter.
		Point pos = new Point(area.getMapWidth() / 2, area.getMapHeight() / 2);
		PointD latitudeAndLongitude = area.pointToLocation(pos);

		SavedNaviStates ret = new SavedNaviStates();
		ret.areaId = area.getId();
		ret.zoom = buildingMap.getDefaultZoom(area.getId());
		ret.latitude = latitudeAndLongitude.y;
		ret.longitude = latitudeAndLongitude.x;
		return ret;
	}

	public static class SavedNaviStates implements Serializable {

		private static final long serialVersionUID = -4046479184746205996L;
		
		public float zoom;
		public double longitude;
		public double latitude;
		public int areaId;
		
		@Override
		public String toString(){
			return String.format("%f %f %f %d", zoom, longitude, latitude, areaId);
		}
	}
	
}

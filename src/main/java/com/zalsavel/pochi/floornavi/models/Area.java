/*
 * Database model for one row of the areas table, holding a floor map's size, tile layout, image
 * directory and two reference points that pair pixel coordinates with latitude and longitude.
 * initWithRecord and getValues map the same columns in both directions, and the find methods build
 * SQL for the inherited findWithSQL and findAllWithSQL. Conversions between location and pixels go
 * through the BuildingInfo of the current BuildingMap, so they return null or leave their output
 * untouched when no building map is loaded. Distance scaling and the GeoSpace come from the two
 * reference points instead, and need initGeoSpace, directly or through getGeoSpace, before
 * pixelsToMeters or metersToPixels give a number.
 */
package com.zalsavel.pochi.floornavi.models;

import android.graphics.Point;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.floornavi.BuildingInfo;
import com.zalsavel.pochi.floornavi.BuildingMap;
import com.zalsavel.pochi.floornavi.CGPoint;
import com.zalsavel.pochi.floornavi.MapPlacement;
import com.zalsavel.pochi.floornavi.MapPoint;
import com.zalsavel.util.GeoSpace;
import com.zalsavel.util.GeoUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.PointD;
import com.zalsavel.util.UrlUtils;
import com.galtanor.slutilities.type.SLCoordinate3D;

import java.util.List;
import java.util.Map;

public class Area extends DatabaseModel implements MapPlacement {
	
	private static final long serialVersionUID = 6105599217396318455L;
	
	/**
	 * Class that newInstance instantiates; it is public and not final, so assigning a subclass
	 * here makes every newInstance call create that subclass.
	 */
	public static Class<? extends Area> prototype = Area.class;
	
	@SuppressWarnings("unchecked")
	public static <T extends Area> T newInstance(String dbPath) {
		// The cast is unchecked, so asking for a subtype that prototype is not set to fails with
		// ClassCastException at the caller's assignment, not here.
		return (T)createInstance(prototype, dbPath);
	}
	
	private String areaId = null;
	private String areaGroupId = null;
	private String name = null;
	private String nameRuby = null;
	private String nameEn = null;
	private String description = null;
	private String floor = null;
	private int peFloor = 0;
	private String iconUrl = null;
	private int mapWidth = 0;
	private int mapHeight = 0;
	private int mapDivX = 0;
	private int mapDivY = 0;
	private String mapImageDir = null;
	private int x1 = 0;
	private int y1 = 0;
	/**
	 * Reference coordinates start as NaN, so until a record or setter fills them,
	 * getCenterLocation returns NaN values.
	 */
	private double longitude1 = Double.NaN;
	private double latitude1 = Double.NaN;
	private int x2 = 0;
	private int y2 = 0;
	private double longitude2 = Double.NaN;
	private double latitude2 = Double.NaN;
	private String mapExtendData = null;
	
	private AreaGroup areaGroup = null;
	/**
	 * Built lazily by getGeoSpace and not rebuilt when the reference-point setters change the
	 * coordinates later; initGeoSpace has to be called again after such changes.
	 */
	private GeoSpace geoSpace = null;
	
	/**
	 * 1pixelあたりの距離（メートル）
	 */
	private double meterPerPixel = Double.NaN;
	
	@Override
	public String toString() {
		// Gives for example "Lobby/A01"; a null name prints as "null/A01".
		return name + "/" + areaId;
	}
	
	@Deprecated
	public Area(String dbPath) {
		// Passes the "floornavi" database name to DatabaseModel, whereas Edge uses
		// "floornavi_extra".
		super(dbPath, "floornavi");
	}
	
	@Override
	public String getTableName() {
		return "areas";
	}
	
	@Override
	public void initWithRecord(Row r) {
		// Reads every column that getValues writes, plus the building column, which serves only as
		// a name fallback below.
		areaId = r.getString("area_id");
		areaGroupId = r.getString("area_group_id");
		name = r.getString("name");
		nameRuby = r.getString("name_ruby");
		nameEn = r.getString("name_en");
		description = r.getString("description");
		floor = r.getString("floor");
		peFloor = r.getInt("pe_floor");
		iconUrl = r.getString("icon_url");
		
		mapWidth = r.getInt("map_width");
		mapHeight = r.getInt("map_height");
		mapDivX = r.getInt("map_divx");
		mapDivY = r.getInt("map_divy");
		mapImageDir = r.getString("map_imagedir");
		x1 = r.getInt("x1");
		y1 = r.getInt("y1");
		longitude1 = r.getDouble("longitude1");
		latitude1 = r.getDouble("latitude1");
		x2 = r.getInt("x2");
		y2 = r.getInt("y2");
		longitude2 = r.getDouble("longitude2");
		latitude2 = r.getDouble("latitude2");
		
		mapExtendData = r.getString("map_extend_data");
		
		// カラムにビル名を持つところはカラムよりビル名を優先させる。
		if (name == null) {
			// getValues has no building column, so a name taken from here is saved under name on
			// the next write.
			name = r.getString("building");
		}
	}
	
	@Override
	public Values getValues() {
		Values r = new Values();
		
		r.put("area_id", areaId);
		r.put("area_group_id", areaGroupId);
		r.put("name", name);
		r.put("name_ruby", nameRuby);
		r.put("name_en", nameEn);
		r.put("description", description);
		r.put("floor", floor);
		r.put("pe_floor", peFloor);
		r.put("icon_url", iconUrl);
		r.put("map_width", mapWidth);
		r.put("map_height", mapHeight);
		r.put("map_divx", mapDivX);
		r.put("map_divy", mapDivY);
		r.put("map_imagedir", mapImageDir);
		r.put("x1", x1);
		r.put("y1", y1);
		r.put("longitude1", longitude1);
		r.put("latitude1", latitude1);
		r.put("x2", x2);
		r.put("y2", y2);
		r.put("longitude2", longitude2);
		r.put("latitude2", latitude2);
		r.put("map_extend_data", mapExtendData);
		
		return r;
	}
	
	/**
	 * 回転のない Row/Col のみの座標系変換を初期化する。
	 */
	public void initGeoSpace() {
		// Replaces any earlier GeoSpace, so each call resets both the transform and meterPerPixel
		// from the current reference fields.
		geoSpace = new GeoSpace();
		
		GeoSpace.RefPoint[] rp = new GeoSpace.RefPoint[2];
		rp[0] = new GeoSpace.RefPoint();
		rp[1] = new GeoSpace.RefPoint();
		
		rp[0].ltude.x = longitude1;
		rp[0].ltude.y = latitude1;
		rp[0].map_point.x = x1;
		rp[0].map_point.y = y1;
		
		rp[1].ltude.x = longitude2;
		rp[1].ltude.y = latitude2;
		rp[1].map_point.x = x2;
		rp[1].map_point.y = y2;
		
		geoSpace.reset();
		geoSpace.setRPs(rp);
		
		// Scale is ground distance over pixel distance between the two reference points: pixels
		// (100, 100) and (400, 500) are 500 apart, so 250 meters between them gives 0.5 meters per
		// pixel. Equal pixel points make pixels 0 and the ratio infinite or NaN.
		double meters = GeoUtils.geoDist(latitude1, longitude1, latitude2, longitude2);
		double dx = x1 - x2;
		double dy = y1 - y2;
		double pixels = Math.sqrt(dx * dx + dy * dy);
		meterPerPixel = meters / pixels;
		
		// Logs each reference point's converted position beside its stored pixels; the conversion
		// goes through BuildingInfo, not the GeoSpace just built, and prints null when no building
		// map is loaded.
		Log.d("Area", "initGeoSpace: " + locationToPoint(latitude1, longitude1) + ", " + x1 + ", " + y1);
		Log.d("Area", "initGeoSpace: " + latitude1 + ", " + longitude1);
		Log.d("Area", "initGeoSpace: " + locationToPoint(latitude2, longitude2) + ", " + x2 + ", " + y2);
		Log.d("Area", "initGeoSpace: " + latitude2 + ", " + longitude2);
	}
	
	// MapPlacement
	
	/**
	 * 位置をピクセル座標に変換する。
	 * @param lat 緯度
	 * @param lng 経度
	 * @return android.graphics.Point
	 */
	@Override
	public Point locationToPoint(double lat, double lng) {
		int floor = getPeFloor();	// 下駄を履かせる現在の階に注意！
		return locationToPoint(lat, lng, floor);
	}
	
	/**
	 * Fetched anew on every conversion, so results follow whichever building map is current, and
	 * are empty when BuildingMap.getBuildingMap() returns null.
	 */
	private BuildingInfo getBuildingInfo() {
		BuildingInfo buildingInfo = null;
		BuildingMap buildingMap = BuildingMap.getBuildingMap();
		if (buildingMap != null) {
			buildingInfo = buildingMap.getBuildingInfo(); 
		}
		return buildingInfo;
	}

	/**
	 * 位置をピクセル座標に変換する。
	 * @param lat 緯度
	 * @param lng 経度
	 * @param floor 階
	 * @return android.graphics.Point
	 */
	@Override
	public Point locationToPoint(double lat, double lng, int floor) {
		// Stays null when there is no BuildingInfo or no pixel point comes back; fractional pixels
		// are truncated toward zero, so 12.9 becomes 12 and -0.4 becomes 0.
		Point p = null;
		BuildingInfo buildingInfo = getBuildingInfo();
		if (null != buildingInfo) {
			SLCoordinate3D coordinate3D = new SLCoordinate3D(lat, lng, floor);
			CGPoint pixelPoint = buildingInfo.longLat2PixelPoint(coordinate3D);
			if (null != pixelPoint) {
				p = new Point();
				p.x = (int) pixelPoint.x;
				p.y = (int) pixelPoint.y;
			}
		}
		return p;
	}
	
	@Override
	public Point locationToPointBasedOnPochiMapLocation(double lat, double lng, int floor) {
		Point p = null;
		BuildingInfo buildingInfo = getBuildingInfo();
		if (null != buildingInfo) {
			SLCoordinate3D coordinate3D = new SLCoordinate3D(lat, lng, floor);
			// Differs from locationToPoint only in also handing reference point 1's latitude and
			// longitude to longLat2PixelPoint.
			CGPoint pixelPoint = buildingInfo.longLat2PixelPoint(coordinate3D, latitude1, longitude1);
			if (null != pixelPoint) {
				p = new Point();
				p.x = (int) pixelPoint.x;
				p.y = (int) pixelPoint.y;
			}
		}
		return p;
	}
	
	@Override
	public void locationToPoint(double lat, double lng, int floor, Point out) {
		// When the conversion fails, out keeps whatever it held before, so a caller can only
		// detect failure by presetting out.
		Point p = locationToPoint(lat, lng, floor);
		if (p != null && out != null) {
			out.set(p.x, p.y);
		}
	}
	
	/**
	 * ピクセル座標を位置に変換する。
	 * @param pt ピクセル座標
	 * @return 位置
	 */
	@Override
	public PointD pointToLocation(Point pt) {
		int floor = getPeFloor();	// 下駄を履かせる現在の階に注意！
		return pointToLocation(pt, floor);
	}
	
	@Override
	public PointD pointToLocation(Point pt, int floor) {
		// A new PointD is returned even if the conversion fails, in which case it keeps the values
		// it was constructed with.
		PointD ret = new PointD();
		pointToLocation(pt, floor, ret);
		return ret;
	}
	
	@Override
	public void pointToLocation(Point pt, int floor, PointD out) {
		BuildingInfo buildingInfo = getBuildingInfo();
		if (null != buildingInfo) {
			CGPoint p = new CGPoint(pt.x, pt.y); 
			// out is written only when a coordinate comes back; otherwise it is left as it was.
			SLCoordinate3D coordinate3D = buildingInfo.pixelPoint2LongLat(p, floor);
			if (null != coordinate3D) {
				// x is the longitude and y the latitude, as in the GeoSpace reference points.
				out.x = coordinate3D.longitude;
				out.y = coordinate3D.latitude;
			}
		}
	}
	
	@Override
	public double pixelsToMeters(float pixels) {
		// NaN until initGeoSpace has set meterPerPixel; with 0.5 meters per pixel, 40 pixels give
		// 20 meters.
		return pixels * meterPerPixel;
	}
	
	@Override
	public float metersToPixels(double meters) {
		// Inverse of pixelsToMeters: 20 meters at 0.5 meters per pixel give 40 pixels; NaN before
		// initGeoSpace runs.
		return (float)(meters / meterPerPixel);
	}
	
	@Override
	public Map<Integer, MapPoint> getMapPoints() {
		// Areas hold no map points, so every call throws.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * ID から Area を検索して返す.
	 * @param areaId
	 */
	public Area findByAreaId(String areaId) {
		// シングルクォートをエスケープして SQL に埋め込む
		String escaped = areaId == null ? null : areaId.replace("'", "''");
		// Doubling each single quote keeps the value inside the SQL string literal, so a'b is sent
		// as 'a''b'.
		return (Area)findWithSQL("SELECT * FROM " + getTableName() + " WHERE area_id = '" + escaped + "'");
	}
	
	/**
	 * 階層から Area を検索して返す.
	 * @param peFloor
	 */
	public Area findByPeFloor(int peFloor) {
		return (Area)findWithSQL("SELECT * FROM " + getTableName() + " WHERE pe_floor=" + peFloor);
	}

	/**
	 * 最初の階 (マイナス階を一度無視して選択し、無ければ再選択)
	 */
	public Area findFirstFloor() {
		// Picks the lowest floor at or above 0; only if there is none does the second query take
		// the highest floor, so an area set with floors -2 and -1 only yields -1.
		String sql = String.format("SELECT * FROM " + getTableName() + " WHERE pe_floor>=0 ORDER BY pe_floor ASC LIMIT 1");
		Area ret = (Area)findWithSQL(sql);
		if (ret == null) {
			sql = String.format("SELECT * FROM " + getTableName() + " ORDER BY pe_floor DESC LIMIT 1");
			ret = (Area)findWithSQL(sql);
			if (ret == null) { 
				ret = null;
			}
		}
		return ret;
	}
	
	public List<Area> findAllSortedByPeFloor() {
		// No direction is given, so the SQL sort is ascending, lowest pe_floor first.
		return findAllWithSQL("SELECT * FROM " + getTableName() + " ORDER BY pe_floor");
	}
	
	/**
	 * 同じグループのエリアか判別する。
	 * @param other 比較対象のエリア
	 * @return true または false
	 */
	public boolean isSameGroup(Area other) {
		// Two null group ids count as the same group; a null other, or a null id on only one side,
		// counts as different.
		boolean result = false;
		if (other != null) {
			if (areaGroupId != null) {
				result = areaGroupId.equals(other.areaGroupId);
			} else {
				if (other.areaGroupId == null) {
					result = true;
				} else {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	
	public String getGroup() {
		// initWithRecord never loads areaGroup, so this is null until setAreaGroup has been
		// called.
		return areaGroup != null ? areaGroup.getName() : null;
	}
	
	/**
	 * 表示用の階、名前という書式の文字列を取得する。
	 */
	public String getFloorAndName() {
		// Gives for example "3F Lobby"; a null or empty floor yields the name alone.
		if (floor != null && floor.length() > 0) {
			return floor + " " + name;
		} else {
			return name;
		}
	}

	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	
	public String getAreaGroupId() {
		return areaGroupId;
	}
	public void setAreaGroupId(String areaGroupId) {
		this.areaGroupId = areaGroupId;
	}
	
	public AreaGroup getAreaGroup() {
		return areaGroup;
	}
	public void setAreaGroup(AreaGroup areaGroup) {
		this.areaGroup = areaGroup;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNameRuby() {
		return nameRuby;
	}
	public void setNameRuby(String nameRuby) {
		this.nameRuby = nameRuby;
	}
	
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	
	public String getIconUrl() {
		// The field and getValues keep the raw value; only this getter normalizes it against
		// AppDefs.kCMSUrl.
		return UrlUtils.normalizeUrl(iconUrl, AppDefs.kCMSUrl);
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String desription) {
		this.description = desription;
	}
	
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	
	public int getPeFloor() {
		return peFloor;
	}
	public void setPeFloor(int peFloor) {
		this.peFloor = peFloor;
	}
	
	public int getMapWidth() {
		return mapWidth;
	}
	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}
	
	public int getMapHeight() {
		return mapHeight;
	}
	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}
	
	public int getMapDivX() {
		return mapDivX;
	}
	public void setMapDivX(int mapDivX) {
		this.mapDivX = mapDivX;
	}
	
	public int getMapDivY() {
		return mapDivY;
	}
	public void setMapDivY(int mapDivY) {
		this.mapDivY = mapDivY;
	}
	
	public String getMapImageDir() {
		return mapImageDir;
	}
	public void setMapImageDir(String mapImageDir) {
		this.mapImageDir = mapImageDir;
	}
	
	public int getX1() {
		return x1;
	}
	public void setX1(int x1) {
		this.x1 = x1;
	}
	
	public int getY1() {
		return y1;
	}
	public void setY1(int y1) {
		this.y1 = y1;
	}
	
	public double getLongitude1() {
		return longitude1;
	}
	public void setLongitude1(double longitude1) {
		this.longitude1 = longitude1;
	}
	
	public double getLatitude1() {
		return latitude1;
	}
	public void setLatitude1(double latitude1) {
		this.latitude1 = latitude1;
	}
	
	public double[] getCenterLocation() {
		// Each coordinate is averaged, so latitudes 35.0 and 35.2 give 35.1; index 0 holds
		// latitude and index 1 longitude, the reverse of the x-longitude, y-latitude order used in
		// PointD.
		return new double[]{
				(latitude1 + latitude2) / 2,    // 緯度
				(longitude1 + longitude2) / 2};    // 経度
	}

	public int getX2() {
		return x2;
	}
	public void setX2(int x2) {
		this.x2 = x2;
	}
	
	public int getY2() {
		return y2;
	}
	public void setY2(int y2) {
		this.y2 = y2;
	}
	
	public double getLongitude2() {
		return longitude2;
	}
	public void setLongitude2(double longitude2) {
		this.longitude2 = longitude2;
	}
	
	public double getLatitude2() {
		return latitude2;
	}
	public void setLatitude2(double latitude2) {
		this.latitude2 = latitude2;
	}
	
	public String getMapExtendData() {
		return mapExtendData;
	}
	public void setMapExtendData(String mapExtendData) {
		this.mapExtendData = mapExtendData;
	}
	
	public GeoSpace getGeoSpace() {
		// The first call builds the GeoSpace and meterPerPixel through initGeoSpace; later calls
		// return that same object.
		if (this.geoSpace == null) {
			initGeoSpace();
		}
		return this.geoSpace;
	}
}

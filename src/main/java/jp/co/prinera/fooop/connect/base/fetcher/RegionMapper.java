/*
 * Merges a region JSON file into the areas, regions, region events and spots already stored
 * locally. Container loads all four tables into memory once, and the update methods then work on
 * those shared objects. mapFromJSON streams the JSON and decodes each object named "properties"
 * into a MapperWork. It passes that to mapRegion, then passes the resulting region to
 * mapRegionEvent, and copies the floor onto the matching area. Regions and spots are saved as each
 * object is handled, while areas are saved only after the whole file has been read.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.graphics.Point;
import android.util.SparseArray;

import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.FocoRegion;
import com.zalsavel.pochi.floornavi.models.FocoRegionEvent;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.floornavi.models.RegionEvent;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.SpotDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.json.FocoJSON;

import net.arnx.jsonic.JSONEventType;
import net.arnx.jsonic.JSONHint;
import net.arnx.jsonic.JSONReader;

public class RegionMapper {
	private static final String TAG = RegionMapper.class.getSimpleName();

	/**
	 * Nested area reference in each JSON record; oid is matched against the stored area ids.
	 */
	public static class MapperAreaId{
		public String oid;
		public String name;
	}

	/**
	 * One JSON "properties" object; jsonic fills fields by name, with spotId and spotName mapped
	 * onto regionId and regionName.
	 */
	public static class MapperWork{
		public MapperAreaId area;
		public Double latitude;
		public Double longitude;
		public Integer peFloor;

		@JSONHint(name="spotId")
		public String regionId;
		public String polygonRegion;
		@JSONHint(name="spotName")
		public String regionName;
		public Integer x;
		public Integer y;
	}

	/**
	 * In-memory snapshot of the stored spots, regions, region events and areas, built once per
	 * mapFromJSON call. Edits to these shared objects accumulate across every record in the file.
	 */
	private static class Container{
        Map<String, FocoSpot> spotMap;
        Map<String, FocoRegion> regionMap;
        SparseArray<FocoRegionEvent> regionEventMap;
        Map<String, FocoArea> areaMap;

        Container(String dbPath) throws DaoException {
        	List<FocoSpot> spotList = SpotDao.getSpotListBlock();
        	spotMap = new HashMap<String, FocoSpot>();
            // A later row with the same id replaces an earlier one in each map.
            for(FocoSpot s : spotList) {
                spotMap.put(s.getSpotId(), s);
            }

            regionMap = new HashMap<String, FocoRegion>();
            List<FocoRegion> regionList = FocoRegion.newInstance(dbPath).findAll();
            if ( regionList != null ) {
	            for (FocoRegion r : regionList) {
	                regionMap.put(r.getRegionId(), r);
	            }
            }

            regionEventMap = new SparseArray<FocoRegionEvent>();
            List<FocoRegionEvent> regionEventList = FocoRegionEvent.newInstance(dbPath).findAll();
            if ( regionEventList != null ) {
                for (FocoRegionEvent r : regionEventList) {
                	// Region events are keyed by their region id, which mapRegionEvent matches
                	// against the region's primary key from getId(), not its string region id.
                	regionEventMap.put(r.getRegionId(), r);
                }
            }

            areaMap = new HashMap<String, FocoArea>();
            List<FocoArea> areaList = FocoArea.newInstance(dbPath).findAll();
            for(FocoArea a : areaList){
            	areaMap.put(a.getAreaId(), a);
            }
        }
    }

	/**
	 * Returns null both on cancellation and on success, so no download files are queued. A failed
	 * Container load maps to -99007. Any exception while reading, including a failed region or
	 * spot save or a non-numeric floor entry, is rethrown as -99005. A failed area save maps to
	 * -99007.
	 */
	public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(BaseModelsFetcher caller, String dbPath, File json) throws IPLAssException {
	    FileInputStream is = null;
	    try {
	    	Container container;
	        try {
	        	container = new Container(dbPath);
	        } catch (DaoException e) {
	            throw new IPLAssException(null, Integer.valueOf(-99007), e);
	        }

	        try {
	        	is = new FileInputStream(json);
	        	FocoJSON jresp = new FocoJSON();
	        	JSONReader jsonReader = jresp.getReader(is);
	        	JSONEventType et = null;
	        	String name = null;
	        	// name holds the last key read, so a START_OBJECT right after the key "properties"
	        	// is decoded whole by getValue. For example, in
	        	// {"type":"Feature","properties":{...}} the event sequence NAME "properties" then
	        	// START_OBJECT triggers mapping.
	        	while ( (et = jsonReader.next() ) != null ){
	        		if ( caller.isCancelled() ) {
	        			return null;
	        		}
	        		if ( et == JSONEventType.START_OBJECT ) {
	        			if ( "properties".equals(name) ){
		        			MapperWork work = jsonReader.getValue(MapperWork.class);
		        			final Region region = mapRegion(work, container);
		        			mapRegionEvent(work, container, region);
		        			
		        			// The area's floor is updated even when mapRegion skipped the record
		        			// because its region is not stored locally.
		        			FocoArea area = container.areaMap.get(work.area.oid);
		        			if ( area != null && work.peFloor != null ){
		        				area.setPeFloor(work.peFloor);
		        			}
	        			}
	        		} else if ( et == JSONEventType.END_OBJECT ){
	        			// Clearing on END_OBJECT keeps a key from the closed object from matching
	        			// a later object.
	        			name = null;
	        		} else if ( et == JSONEventType.NAME ){
	        			name = jsonReader.getString();
	        		}
	        	}
	        } catch(Exception e){
	        	Log.w(TAG, "failed to parse region json", e);
	        	throw new IPLAssException(null, Integer.valueOf(-99005), e);
	        }
	        
	        // エリアを保存
	        for(FocoArea area : container.areaMap.values()){
	        	boolean saved = area.save();
                if ( !saved ) {
                    throw new IPLAssException(null, Integer.valueOf(-99007));
                }
	        }

			return null;

	    } finally {
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException ignored) {}
	        }
	    }
	}

	/**
	 * Updates only regions that already exist locally and belong to a known area; records for
	 * unknown areas or regions return null and are not created. The region stores the area's
	 * primary key from getId(), not its oid.
	 */
	private static Region mapRegion(MapperWork work, Container container) throws IPLAssException {
		//不要なリージョンは除外
        FocoArea area = container.areaMap.get(work.area.oid);
		if ( area == null ) return null;
		
		FocoRegion region = container.regionMap.get(work.regionId);
        if ( region == null ) {
        	return null;
        }

        Log.v(TAG, "mapRegion rgionid=" + region.getRegionId());
		region.setRegionId(work.regionId);
		region.setAreaId(area.getId());
		// Position is set only when both x and y are present; otherwise the stored position is
		// kept.
		if ( work.x != null && work.y != null ){
			region.setPosition(new Point(work.x, work.y));
		}
        region.setPolygonRegion(Region.convertPolygonRegion(work.polygonRegion));

        boolean saved = region.save();
        if ( !saved ) {
            throw new IPLAssException(null, Integer.valueOf(-99007));
        }
        
        return region;
	}
	
	/**
	 * Returns the stored event for the region, or null when there is no region or no event. When
	 * the event names a known spot, the spot gains this region's floor and area in its comma lists
	 * and is saved.
	 */
	public static RegionEvent mapRegionEvent(MapperWork work, Container container, Region r) throws IPLAssException {
		//親リージョンがない場合は除外
		if ( r == null ) return null;
		
		FocoRegionEvent re = container.regionEventMap.get(r.getId());
		if ( re == null ) {
            Log.v(TAG, "mapRegionEvent pkey is null : " + r.getId());
            return null;
		} else {
	        Log.v(TAG, "mapRegionEvent pkey=" + r.getId() + ", rgionid=" + re.getRegionId());

	        if ( re.getSpotId() != null ) {
		        FocoSpot s = container.spotMap.get(re.getSpotId());
		        if ( s != null ) {
		        	// A priority of 0, or a spot with no area yet, lets this region overwrite the
		        	// spot's floor, area and coordinates. Coordinates change only when both
		        	// latitude and longitude are given.
		        	if ( re.getPriority() == 0 || s.getAreaId() == null ){
			        	if ( work.peFloor != null )
			        		s.setPeFloor(work.peFloor);
				        s.setAreaId(work.area.oid);
					    if ( work.latitude != null && work.longitude != null ) {
						    s.setLatitude(work.latitude);
						    s.setLongitude(work.longitude);
					    }
		        	}
		        	StringBuffer peFloors = new StringBuffer();
		        	// Adds the floor to the comma list only if absent. For example, "1,2" with
		        	// floor 3 becomes "1,2,3", and with floor 2 it stays "1,2". Each entry must
		        	// parse as an integer.
		        	if (work.peFloor != null && s.getPeFloors() != null && s.getPeFloors().length() > 0) {
			        	boolean existFlag = false;
			        	String[] peFloorArray = s.getPeFloors().split(",");
			        	for(int i = 0; i < peFloorArray.length; i++){
			        		String peFloorStr = peFloorArray[i];
			        		if(Integer.valueOf(peFloorStr).equals(work.peFloor)){
			        			existFlag = true;
			        			break;
			        		}
			        	}
			        	peFloors.append(s.getPeFloors());
			        	if(!existFlag){
				        	peFloors.append("," + work.peFloor);
			        	}
		        	} else if (work.peFloor != null) {
		        		peFloors.append(work.peFloor);
		        	}
		        	StringBuffer areaids = new StringBuffer();
		        	// Same rule for area ids: "a1" with oid "a2" becomes "a1,a2", and an empty
		        	// list becomes just the oid.
		        	if (s.getAreaIds() != null && s.getAreaIds().length() > 0) {
		        		boolean existFlag = false;
		        		String[] areaidArray = s.getAreaIds().split(",");
		        		for (int i = 0; i < areaidArray.length; i++) {
		        			String areaidStr = areaidArray[i];
		        			if (areaidStr.equals(work.area.oid)) {
		        				existFlag = true;
		        				break;
		        			}
		        		}
		        		areaids.append(s.getAreaIds());
		        		if (!existFlag ) {
		        			areaids.append("," + work.area.oid);
		        		}
		        	} else {
		        		areaids.append(work.area.oid);
		        	}
			        s.setAreaIds(areaids.toString());
			        // Without a floor from this region, the spot's floor list is kept as it is.
			        s.setPeFloors(peFloors.length() > 0 ? peFloors.toString() : s.getPeFloors());
			        boolean saved = s.save();
		            if ( !saved ) {
						throw new IPLAssException(null, Integer.valueOf(-99007));
					}
		        }
	        }
		}
        
        // The event is returned even when its spot is missing or unchanged.
        return re;
	}
}

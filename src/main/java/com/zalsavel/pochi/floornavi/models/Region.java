/*
 * Models the regions table. A region belongs to an area and has a position, an image rectangle and
 * an optional polygon. contains and getBounds both pick the first shape present, in this order:
 * the polygon, then a square of TEMPORARY_REGION_SIZE around position, then the image rectangle.
 * The polygon is stored as comma-separated numbers: convertPolygonRegion parses the column and
 * getValues writes it back.
 */
package com.zalsavel.pochi.floornavi.models;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.util.GeoUtils;
import com.zalsavel.util.PointD;

import java.util.List;

/**
 * テーブル regions のモデルクラス.<br>
 * 座標とマップ画像上の矩形位置、もしくは、各フロアでのポリゴンを持つ.
 * 
 *
 */
public class Region extends DatabaseModel {

	private static final long serialVersionUID = 7841536348482861006L;
	
    private static final String TAG = Region.class.getSimpleName();
	
	private static Integer TEMPORARY_REGION_SIZE = 100;

	private int areaId = 0;
	private Point position = new Point(0, 0);
	private Rect imageRect = new Rect(0, 0, 0, 0);
	private String imagePath = null;
	private Point[] polygonRegion = null;

	
	/**
	 * When non-null, this square takes the place of imageRect in contains, getBounds and
	 * getImageRect.
	 */
	private Rect tempRect = null;

	private Area area = null;
                                                                            
	//============================================================================================
	// コンストラクタ
	//============================================================================================
    public static Class<? extends Region> prototype = Region.class;

	@SuppressWarnings("unchecked")
    public static <T extends Region> T newInstance(String attachPath) {
		return (T)createInstance(Region.prototype, attachPath);
	}

	@Deprecated
	public Region(String attachPath) {
		super(attachPath, "floornavi");
	}
	
	
	//============================================================================================
	// DatabaseModel インターフェースの実装
	//============================================================================================
	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getTableName()
	 */
	@Override
	public String getTableName() {
		return "regions";
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#initWithRecord(com.zalsavel.db.Row)
	 */
	@Override
	public void initWithRecord(Row r) {
		areaId = r.getInt("area_id");
		position.x = r.getInt("x");
		position.y = r.getInt("y");
		Integer ioX = r.getInteger("image_origin_x");
		Integer ioY = r.getInteger("image_origin_y");
		Integer iw = r.getInteger("image_width");
		Integer ih = r.getInteger("image_height");
		imagePath = r.getString("image_path");
		polygonRegion = convertPolygonRegion(r.getString("polygon_region"));
		
		// The rectangle is built as origin plus size; for example, origin (10,20) with size 30x40
		// gives Rect(10,20,40,60).
		imageRect.set(ioX, ioY, ioX + iw, ioY + ih);

		// The square is created only when there is no polygon and both the width and height are
		// zero. For example, position (500,300) gives Rect(450,250,550,350).
		if (polygonRegion == null && (iw == 0 && ih == 0)) {
			tempRect = new Rect(
					position.x - TEMPORARY_REGION_SIZE / 2, 
					position.y - TEMPORARY_REGION_SIZE / 2,
					position.x + TEMPORARY_REGION_SIZE / 2,
					position.y + TEMPORARY_REGION_SIZE / 2);
		}
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getValues()
	 */
    @Override
	public Values getValues() {
		Values values = new Values();
		values.put("area_id", areaId);
		values.put("x", position.x);
		values.put("y", position.y);
		values.put("image_origin_x", imageRect.left);
		values.put("image_origin_y", imageRect.top);
		values.put("image_width", imageRect.right - imageRect.left);
		values.put("image_height", imageRect.bottom - imageRect.top);
		values.put("image_path", imagePath);
        // Points are joined as x,y pairs, for example 0,0,10,0,10,10, and null entries are
        // skipped; a null or empty polygon is stored as an empty string.
        if( polygonRegion != null && polygonRegion.length > 0){
        	StringBuffer sb = new StringBuffer();
        	
            for(int i = 0;i < polygonRegion.length;i++) {
           		if( polygonRegion[i] != null ) {
           			sb.append(String.format("%d,%d", polygonRegion[i].x, polygonRegion[i].y));
               		if( i+1 < polygonRegion.length ){
               			sb.append(",");
               		}
           		}
            }
            values.put("polygon_region", sb.toString());
        }
        else {
            values.put("polygon_region", "");
        }
		return values;
	}

	
	//============================================================================================
	// データアクセスAPI
	//============================================================================================
	public List<Region> findAllByAreaId(int aid) {
		String sql = "SELECT * FROM " + getTableName() + " WHERE area_id=" + aid;
		return findAllWithSQL(sql);
	}
	
	public List<Region> findAllByArea(Area area) {
		return findAllByAreaId(area.getId());
	}

	
	
	//============================================================================================
	// 公開API
	//============================================================================================
	public boolean contains(int px, int py) {
    	// Ray casting: the loop counts polygon edges that cross the horizontal line y=py to the
    	// right of px, and an odd count means inside. For the square (0,0),(10,0),(10,10),(0,10)
    	// and the point (5,5), only the edge at x=10 counts, so count is 1 and the point is
    	// inside.
    	if (polygonRegion != null) {
    		int count = 0;
    		PointD cp = new PointD();
    		for (int i = 0; i < polygonRegion.length; i++) {
    			// Wraps around, so the last vertex is joined back to the first.
    			int j = (i + 1) % polygonRegion.length;
    			if (isCross(py, polygonRegion[i], polygonRegion[j], cp) && cp.x > px) {
    				count++;
    			}
    		}
    		return (count % 2 == 1);
    	}
    	else if (tempRect != null) {
    		return tempRect.contains(px, py);
    	}
    	else if (imageRect != null) {
    		return imageRect.contains(px, py);
    	}
    	else {
    		return false;
    	}
	}
	
	/**
	 * The endpoints are swapped so that p1 has the lower y. cp.x is the edge's x value at height
	 * y, found by linear interpolation. The half-open range p1.y <= y < p2.y counts a vertex
	 * shared by two edges only once. A horizontal edge divides by zero in double arithmetic, which
	 * gives infinity or NaN rather than an exception, and the range check then rejects that edge.
	 */
	private static boolean isCross(int y, Point p1, Point p2, PointD cp) {
		if (p1.y > p2.y) {
			Point p = p1;
			p1 = p2;
			p2 = p;
		}
		cp.x = (p1.x * (p2.y - y) + p2.x * (y - p1.y)) / (double)(p2.y - p1.y);
		cp.y = y;
		return (p1.y <= y && y < p2.y);
	}

	public PointD getLocation() {
        Area area = getArea();
        // Converts the position through the area; returns null when no area is found for areaId.
        return (area != null) ? area.pointToLocation(position) : null;
	}

	public double getDistance(double latitude, double longitude) {
		PointD loc = getLocation();
		// The location stores longitude in x and latitude in y, so loc.y is passed as the
		// latitude; the result is NaN when there is no location.
		return (loc != null) ? GeoUtils.geoDist(loc.y, loc.x, latitude, longitude) : Double.NaN;
	}
	
	public double getDistance(PointD location) {
		return getDistance(location.y, location.x);
	}

	/**
	 * A non-empty string needs at least 6 numbers, or three points, to give a result; otherwise
	 * the result is null. With an odd count the last number is ignored. A non-integer entry,
	 * including one padded with spaces such as " 10", makes parseInt throw, and then the result is
	 * null.
	 */
	public static Point[] convertPolygonRegion(String polygonRegionStr){
		Point[] ret = null;
    	try{
    		if( polygonRegionStr != null && polygonRegionStr.length() > 0 ){
	    		String[] sPolygonRegion = polygonRegionStr.split(",");
	    		if( sPolygonRegion != null && sPolygonRegion.length >= 6 ){
	    			ret = new Point[sPolygonRegion.length/2];
	    			for(int i = 0,j = 0;i < ret.length && j < sPolygonRegion.length;i++) {
	    				if( ret[i] == null ) {
	    					ret[i] = new Point();
	    				}
	    				ret[i].x = Integer.parseInt(sPolygonRegion[j++]);
	    				ret[i].y = Integer.parseInt(sPolygonRegion[j++]);
                    }
                }
    		}
    	}
    	catch(NumberFormatException e) {
    		Log.w(TAG, "\"polygon_region\" has no number content.");
    		ret = null;
    	}
		catch (ArrayIndexOutOfBoundsException e) {
			Log.w(TAG, "exception.", e);
			ret = null;
		}
    	return ret;
    }
	
	
	//============================================================================================
	// ゲッター／セッター
	//============================================================================================
	public int getAreaId() {
		return areaId;
	}
	
	public void setAreaId(int areaId) {
		this.areaId = areaId;
		area = null;
	}

	public Area getArea() {
		if (area == null) {
			area = (Area)Area.newInstance(attachPath).findById(areaId);
		}
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public Point getPosition() {
		// Returns the stored Point itself, so changing its coordinates moves the region.
		return position;
	}
	
	public void setPosition(Point position) {
		// Keeps the caller's Point object, and a square already built from the old position is not
		// moved.
		this.position = position;
	}

	public Rect getImageRect() {
		if (tempRect != null) {
			return tempRect;
		} else {
			return imageRect;
		}
	}

	/**
	 * The square is rebuilt only when the new rectangle has zero width and zero height, and it is
	 * centred on the position as it is at the time of the call.
	 */
	public void setImageRect(Rect r) {
		this.imageRect = r;
    	tempRect = null;
		if (r.left == r.right && r.top == r.bottom) {
			tempRect = new Rect(
					position.x - TEMPORARY_REGION_SIZE / 2, 
					position.y - TEMPORARY_REGION_SIZE / 2,
					position.x + TEMPORARY_REGION_SIZE / 2,
					position.y + TEMPORARY_REGION_SIZE / 2);
		}
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
    public Point[] getPolygonRegion() {
        return polygonRegion;
    }
    
    public void setPolygonRegion(Point[] polygonRegion) {
    	this.polygonRegion = polygonRegion;
    }

    /**
     * For a polygon, returns its min/max box; for example, the points (0,0),(10,5),(3,12) give
     * Rect(0,0,10,12). Otherwise it returns the square or the image rectangle object itself, so
     * changing the result changes the region.
     */
    public Rect getBounds() {
        Rect rect = null;
        if (polygonRegion != null && polygonRegion.length > 0) {
            rect = new Rect();
            rect.left = rect.right = polygonRegion[0].x;
            rect.top = rect.bottom = polygonRegion[0].y;
            for (int i = 1; i < polygonRegion.length; i++) {
                rect.left = Math.min(rect.left, polygonRegion[i].x);
                rect.right = Math.max(rect.right, polygonRegion[i].x);
                rect.top = Math.min(rect.top, polygonRegion[i].y);
                rect.bottom = Math.max(rect.bottom, polygonRegion[i].y);
            }
        }
        else if (tempRect != null) {
            rect = tempRect;
        }
        else if (imageRect != null) {
            rect = imageRect;
        }
        return rect;
    }
}

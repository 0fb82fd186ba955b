/*
 * Models the nodes table used for route search. Each node holds an area id and a
 * longitude/latitude pair as doubles. Derived values are cached: an integer Point and the Area
 * object, and each setter that changes their source clears them. The outgoing edge list exists
 * only in memory, since initWithRecord and getValues never touch it.
 */
package com.zalsavel.pochi.floornavi.models;

import android.graphics.Point;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.floornavi.MapPlacement;
import com.zalsavel.util.PointD;

import java.util.ArrayList;
import java.util.List;

/**
 * テーブル nodes のモデルクラス.<br>
 * 経路探索用ノードに対応するクラス.
 * 
 *
 */
public class Node extends DatabaseModel {

	private static final long serialVersionUID = -6394627217149848530L;
	
	private int	areaId	= 0;
	/**
	 * Holds x = longitude and y = latitude; both stay NaN until a row is loaded or a setter runs.
	 */
	private PointD posD	= new PointD(Double.NaN, Double.NaN);
	private Point pos = null;
	private Area area = null;
	private List<Edge> edgesTo = new ArrayList<Edge>();
	
	
	//============================================================================================
	// コンストラクタ
	//============================================================================================
	public Node(String attachPath) {
		super(attachPath, "floornavi_extra");
	}
	/**
	 * The position objects and the edge list are new, but the Area and the Edge objects themselves
	 * are shared with other.
	 */
	public Node(Node other) {
		super.copyMetadata(other);
		areaId = other.areaId;
		posD = new PointD(other.posD.x, other.posD.y);
		pos = other.pos == null ? null : new Point(other.pos);
		area = other.area;
		edgesTo = new ArrayList<Edge>(other.edgesTo);
	}

	
	//============================================================================================
	// DatabaseModel インターフェースの実装
	//============================================================================================
	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getTableName()
	 */
	@Override
	public String getTableName() {
		return "nodes";
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#initWithRecord(com.zalsavel.db.Row)
	 */
	@Override
	public void initWithRecord(Row r) {
		areaId = r.getInt("area_id");
		posD.x = r.getDouble("longitude");
		posD.y = r.getDouble("latitude");
	}

	/* (非 Javadoc)
	 * @see com.zalsavel.db.DatabaseModel#getValues()
	 */
	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("area_id", areaId);
		values.put("longitude", posD.x);
		values.put("latitude", posD.y);
		return values;
	}

	
	//============================================================================================
	// ゲッター／セッター
	//============================================================================================
	public int getAreaId() {
		return areaId;
	}
	
	public void setAreaId(int areaId) {
		this.areaId = areaId;
		// Clearing the cached area makes the next getArea load the area for the new id.
		area = null;
	}
	
	public Area getArea() {
		if (area == null) {
			// If findById yields null, area stays null and the lookup runs again on the next call.
			area = (Area)Area.newInstance(attachPath).findById(areaId);
		}
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public double getLongitude() {
		return posD.x;
	}
	
	public void setLongitude(double longitude) {
		this.posD.x = longitude;
		// The cached integer Point is cleared so that getPos rebuilds it from the new coordinate.
		pos = null;
	}

	public double getLatitude() {
		return posD.y;
	}
	
	public void setLatitude(double latitude) {
		this.posD.y = latitude;
		pos = null;
	}
	
	public void setLocation(double latitude, double longitude) {
		// Latitude is the first parameter, but PointD takes longitude first, as x.
		this.posD = new PointD(longitude, latitude);
		pos = null;
	}

    public MapPlacement getPlacement() {
        // Reads the area field directly without loading it, so getArea or setArea must have
        // supplied a MapPlacement first.
        if (!(area instanceof MapPlacement)) {
            throw new UnsupportedOperationException();
        }
        return (MapPlacement)area;
    }

	public void setPos(Point pos) {
		this.posD.x = pos.x;
		this.posD.y = pos.y;
		this.pos = new Point(pos);
	}
	
	public Point getPos() {
		if (pos == null) {
			pos = new Point();
			// The casts truncate toward zero: 139.9 becomes 139, and -3.7 becomes -3.
			pos.x = (int)posD.x;
			pos.y = (int)posD.y;
		}
		return pos;
	}
	
	public List<Edge> getEdgesTo() {
		// Returns the live list; changes made to it alter this node's edges.
		return edgesTo;
	}
	
	public void addEdgeTo(Edge edgeTo) {
		edgesTo.add(edgeTo);
	}
}

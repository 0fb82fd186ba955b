/*
 * Loads a building's floors, floor groups, routing graph and spot regions from the navigation
 * databases into in-memory lookup tables, and answers queries over them. create() opens the shared
 * Database and runs createImpl(), which fills the tables in a fixed order. That order is area
 * groups, then areas (also indexed by floor and arranged into the floor list), then nodes linked
 * to their areas, then costed edges linked into their from nodes, then regions and their events
 * grouped per spot, and last each area's center. Most lookups return null or empty results until
 * create() has run. Each constructor also records the new instance as the one getBuildingMap()
 * returns.
 */
package com.zalsavel.pochi.floornavi;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalsavel.db.Database;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.pochi.floornavi.models.Edge;
import com.zalsavel.pochi.floornavi.models.Node;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.floornavi.models.RegionEvent;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.GeoUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.PointD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 建物データ
 * <p/>
 * <p>
 * 複数フロアの情報を一括して扱うためのクラス。
 * </p>
 *
 */
public class BuildingMap {
    private static final String TAG = BuildingMap.class.getSimpleName();

    private String siteId;
    /**
     * ナビのフルDBのパス
     */
    private String dbPath;
    /**
     * NodeとEdgeのみ持つDB
     */
    private String dbPathForNodesAndEdgesOnly;

    /**
     * Most recently constructed instance; each constructor overwrites it, whether or not create()
     * has been called on that instance.
     */
    private static BuildingMap buildingMap;

    /**
     * Not filled by create(); it stays null until setBuildingInfo is called.
     */
    private BuildingInfo buildingInfo;
    /**
     * ノード ID ごとのノード
     */
    private final SparseArray<Node> nodes = new SparseArray<Node>();
    /**
     * ノード間のつながり
     */
    private final SparseArray<Edge> edges = new SparseArray<Edge>();
    /**
     * エリア ID ごとのマップデータ
     */
    private final SparseArray<Area> areas = new SparseArray<Area>();
    /**
     * フロア (peFloor) ごとのマップデータ
     */
    private final SparseArray<Area> floors = new SparseArray<Area>();

    /**
     * エリアグループ
     */
    private final SparseArray<AreaGroup> areaGroups = new SparseArray<AreaGroup>();

    /**
     * 可視領域
     */
    private final SparseArray<Region> visibleRegions = new SparseArray<Region>();
    /**
     * Map<spot_id, List<RegionEvent>> 優先度順
     */
    private final Map<String, List<RegionEvent>> spotRegionEvents = new HashMap<String, List<RegionEvent>>();

    /**
     * フロア一覧
     */
    private final List<Object> floorList = new ArrayList<Object>();

    /**
     * エリア中心
     * <ul>
     * <li>Key: エリア ID (Area.id)</li>
     * <li>Value: エリアの中心 (%)</li>
     * </ul>
     */
    private final SparseArray<PointF> areaCenters = new SparseArray<PointF>();

    /**
     * コンストラクタ
     *
     * @param dbPath デフォルトのナビデータベースパス
     * @param siteId 現在アクティブな建物のサイト ID
     */
    public BuildingMap(String dbPath, String siteId) {
        // With this constructor the nodes-and-edges path stays null, and createImpl still passes
        // that field when it loads nodes and edges.
        this.dbPath = dbPath;
        this.siteId = siteId;
        // Publishing the instance here makes getBuildingMap() return it at once, before create()
        // has filled any table.
        buildingMap = this;
    }

    /**
     * コンストラクタ
     *
     * @param dbPath     デフォルトのナビデータベースパス
     * @param dbPathNE   NodeとEdgeのみ持つDBのパス
     * @param siteId  現在アクティブな建物のサイト ID
     */
    public BuildingMap(String dbPath, String dbPathNE, String siteId) {
        this.dbPath = dbPath;
        this.dbPathForNodesAndEdgesOnly = dbPathNE;
        this.siteId = siteId;
        buildingMap = this;
    }

    /**
     * Node と Edge のみ持つDBのパスを返す
     */
    public String getDbPathForNodesAndEdgesOnly() {
        return dbPathForNodesAndEdgesOnly;
    }

    /**
     * 最後に作成した建物マップデータを取得します
     *
     * @return 最後に作成した建物マップデータ
     */
    public static BuildingMap getBuildingMap() {
        // Returns null until a BuildingMap has been constructed; a later construction replaces the
        // earlier one.
        return buildingMap;
    }

    /**
     * ナビ用 DB のパスを取得します
     *
     * @return ナビ用 DB のパス
     */
    protected String getNaviDbPath() {
        // Areas, area groups, regions and region events are read from this path, while nodes and
        // edges come from the nodes-and-edges path.
        return dbPath;
    }

    /**
     * サイト ID を取得します
     *
     * @return サイト ID
     */
    public String getSiteId() {
        return this.siteId;
    }

    /**
     * 建物情報を取得します
     *
     * @return 建物情報
     */
    public BuildingInfo getBuildingInfo() {
        return this.buildingInfo;
    }

    /**
     * 建物情報を設定します
     *
     * @param buildingInfo 建物情報
     */
    public void setBuildingInfo(BuildingInfo buildingInfo) {
        this.buildingInfo = buildingInfo;
    }

    /**
     * ノードを取得します
     *
     * @param id ノード ID
     * @return 対応するノード、存在しない場合は null
     */
    public Node getNode(int id) {
        return this.nodes.get(id);
    }

    /**
     * 全ノードを取得します
     *
     * @return 全ノード
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Node> getAllNodes() {
        // Copies the sparse array into a new HashMap on each call, so a caller can change the
        // returned map without touching the stored index; the Node objects themselves are shared.
        Map<Integer, Node> ret = new HashMap<Integer, Node>();
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.valueAt(i);
            ret.put(node.getId(), node);
        }
        return ret;
    }

    /**
     * フロアの一覧を取得します
     */
    public List<Object> getFloorList() {
        // Returns the live list built by createImpl, which mixes Area and AreaGroup entries; a
        // caller's changes alter the stored list.
        return floorList;
    }

    /**
     * 全エリアグループを取得します
     */
    public List<AreaGroup> getAllAreaGroups() {
        List<AreaGroup> ret = new ArrayList<AreaGroup>();
        // Entries come out in ascending numeric group id, the key order SparseArray keeps.
        for (int i = 0; i < areaGroups.size(); i++) {
            ret.add(areaGroups.valueAt(i));
        }
        return ret;
    }

    /**
     * エリアグループ ID からエリアグループを取得します
     *
     * @param id ID
     * @return 対応するエリアグループ、存在しない場合は null
     */
    public AreaGroup getAreaGroup(int id) {
        return areaGroups.get(id);
    }

    /**
     * 指定した名前 (areaGroupId) に一致するエリアグループを取得します。
     *
     * @param areaGroupId 名前 (areaGroupId)
     * @return 対応するエリアグループ、存在しない場合は null
     */
    public AreaGroup getAreaGroup(String areaGroupId) {
        AreaGroup ret = null;
        // Linear scan in ascending numeric id; the first group whose string id equals the argument
        // wins.
        for (int i = 0; i < areaGroups.size(); i++) {
            AreaGroup areaGroup = areaGroups.valueAt(i);
            if (areaGroup.getAreaGroupId().equals(areaGroupId) ) {
                ret = areaGroup;
                break;
            }
        }
        return ret;
    }

    /**
     * 指定したエリアグループ ID に属するエリアを全て取得します
     *
     * @param areaGroupId エリアグループ ID
     * @return 属するエリアの一覧
     */
    public List<Area> getAreasByAreaGroupId(int areaGroupId) {
        List<Area> ret = new ArrayList<Area>();
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.valueAt(i);
            // Areas whose group was not found during createImpl have a null group and are skipped.
            if (area.getAreaGroup() != null && area.getAreaGroup().getId() == areaGroupId) {
                ret.add(area);
            }
        }
        return ret;
    }

    /**
     * エリア ID からエリアを取得します
     *
     * @param id エリア ID
     * @return 対応するマップ、存在しない場合は null
     */
    public Area getArea(int id) {
        return areas.get(id);
    }

    /**
     * 最初のエリアを取得します
     *
     * @return 最初のエリア
     */
    public Area getFirstArea() {
        // SparseArray keeps keys ascending, so this is the area with the smallest numeric id, not
        // necessarily the lowest floor.
        if (areas != null && areas.size() > 0) {
            return areas.valueAt(0);
        }
        return null;
    }

    /**
     * areaId からエリアを取得します。
     *
     * @param areaId エリアの areaId
     * @return 対応するマップ、存在しない場合は null
     */
    public Area getArea(String areaId) {
        Area ret = null;
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.valueAt(i);
            // Matches the string areaId, not the numeric id; the first match in ascending numeric
            // id order wins.
            if (area.getAreaId().equals(areaId) ) {
                ret = area;
                break;
            }
        }
        return ret;
    }

    /**
     * フロアからエリアを取得します
     *
     * @param peFloor フロア
     * @return 対応するマップ、存在しない場合は null
     */
    public Area getAreaByFloor(int peFloor) {
        // Floors are keyed by peFloor. If two areas share a peFloor, the one stored later in
        // createImpl has replaced the earlier one here.
        return floors.get(peFloor);
    }

    /**
     * 位置情報からエリアを取得します
     *
     * @param loc 位置情報
     * @return 対応するマップ、存在しない場合は null
     */
    public Area getAreaByLocation(Location loc) {
        // Invalid locations, and locations without a floor number, give null rather than a guessed
        // area.
        if (loc != null && loc.isValid()) {
            Integer peFloor = loc.getPeFloor();
            if (peFloor != null) {
                return floors.get(peFloor);
            }
        }
        return null;
    }

    /**
     * エリアIDに対としてエリアの中心を取得します。
     *
     * @param areaId エリアID
     * @return エリアの中心
     */
    public PointF getAreaCenter(int areaId) {
        return areaCenters.get(areaId);
    }

    /**
     * エリアの初期ズームサイズを取得します
     *
     * @param areaId エリア ID
     * @return 初期ズームサイズ (常に 1.0)
     */
    public float getDefaultZoom(int areaId) {
        // The area id is ignored.
        return 1.0f;
    }

    /**
     * 指定したフロアと同じ "グループ" の中で最も高いフロアを取得します
     *
     * @param area エリア
     * @return {@code area} と同じグループの中で最も高いエリア、存在しない場合は null
     */
    public Area getTopFloorOf(Area area) {
        if (area != null) {
            Area ret = null;
            // Scans every area and keeps the one in the same group with the highest peFloor; the
            // strict comparison keeps the earlier-scanned area on ties. Example: same-group areas
            // on floors 1, 3 and 2 leave the floor-3 area.
            for (int i = 0; i < areas.size(); i++) {
                Area a = areas.valueAt(i);
                if (area.isSameGroup(a)) {
                    if (ret == null || ret.getPeFloor() < a.getPeFloor()) {
                        ret = a;
                    }
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * 指定したフロアと同じ "グループ" の中で最も低いフロアを取得します
     *
     * @param area エリア
     * @return {@code area} と同じグループの中で最も低いエリア、存在しない場合は null
     */
    public Area getBottomFloorOf(Area area) {
        if (area != null) {
            Area ret = null;
            // Mirror of getTopFloorOf with the comparison reversed; ties again keep the area with
            // the smaller numeric id.
            for (int i = 0; i < areas.size(); i++) {
                Area a = areas.valueAt(i);
                if (area.isSameGroup(a)) {
                    if (ret == null || ret.getPeFloor() > a.getPeFloor()) {
                        ret = a;
                    }
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * 1 つ上のフロアを取得します
     * <p>
     * 1 つ上のフロアが同じグループに属さない場合は null を返します。
     * </p>
     *
     * @param area エリア
     * @return 1 つ上のエリア、存在しない場合は null
     */
    public Area getUpperFloorOf(Area area) {
        if (area != null) {
            // Looks up peFloor + 1 in the floor index, so a gap in floor numbers (for example,
            // only floors 1 and 3) gives floor 1 no upper floor. The candidate may be null and is
            // returned only if isSameGroup accepts it.
            Area ret = floors.get(area.getPeFloor() + 1);
            if (area.isSameGroup(ret)) {
                return ret;
            }
        }
        return null;
    }

    /**
     * 1 つ下のフロアを取得します
     * <p>
     * 1 つ下のフロアが同じグループに属さない場合は null を返します。
     * </p>
     *
     * @param area エリア
     * @return 1 つ下のエリア、存在しない場合は null
     */
    public Area getLowerFloorOf(Area area) {
        if (area != null) {
            // Same lookup as getUpperFloorOf, at peFloor - 1.
            Area ret = floors.get(area.getPeFloor() - 1);
            if (area.isSameGroup(ret)) {
                return ret;
            }
        }
        return null;
    }

    /**
     * エリア ID に対応するノード一覧を取得します
     *
     * @param areaId エリア ID
     * @return 対応するノード一覧
     */
    public List<Node> getNodesByAreaId(int areaId) {
        List<Node> ret = new ArrayList<Node>();
        // Linear scan over all nodes, in ascending node id.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.valueAt(i);
            if (areaId == n.getAreaId()) {
                ret.add(n);
            }
        }
        return ret;
    }

    /**
     * エリア ID に対応するエッジ一覧を取得します。
     *
     * @param areaId エリア ID
     * @return 対応するエッジ一覧
     */
    public List<Edge> getEdgesByAreaId(int areaId) {
        List<Edge> ret = new ArrayList<Edge>();
        for (int i = 0; i < edges.size(); i++) {
            Edge e = edges.valueAt(i);
            // Only edges with both endpoints resolved and inside the given area count, so edges
            // linking two floors are left out.
            if (e.getFromNode() != null && e.getToNode() != null
                    && e.getFromNode().getAreaId() == areaId
                    && e.getToNode().getAreaId() == areaId) {
                ret.add(e);
            }
        }
        return ret;
    }

    /**
     * 指定したエリアに対応する可視領域のリストを取得します
     * <p>
     * エリアが指定されない場合、空のリストを返します。
     * </p>
     *
     * @param area エリア
     * @return region リスト
     */
    public List<Region> getVisibleRegionsByArea(Area area) {
        // An area whose id is 0 makes the filter below pass every visible region from any area; a
        // null area gives an empty list.
        int areaId = (area != null)? area.getId(): 0;
        List<Region> ret = new ArrayList<Region>();
        if (area != null) {
            for (int i = 0; i < visibleRegions.size(); i++) {
                Region r = visibleRegions.valueAt(i);
                if (areaId == 0 || r.getAreaId() == areaId) {
                    ret.add(r);
                }
            }
        }
        return ret;
    }

    /**
     * 指定した位置を含む可視領域を取得します
     *
     * @param loc 位置
     * @return 可視領域、存在しない場合は null
     */
    public Region getVisibleRegionByLocation(Location loc) {
        Area area = getAreaByLocation(loc);
        if (area != null) {
            Location.Coordinate coord = loc.getCoordinate();
            // The location is converted into the area's map point so it can be tested against
            // region shapes. The first region, in ascending region id, that contains the point is
            // returned.
            Point pt = area.locationToPoint(coord.getLatitude(), coord.getLongitude());
            for (Region r : getVisibleRegionsByArea(area)) {
                if (r.contains(pt.x, pt.y)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * 指定したスポットに対応する領域イベントのリストを取得します
     *
     * @param spotId スポット ID
     * @return スポットの領域イベントの一覧、存在しない場合は {@code null}
     */
    public List<RegionEvent> getRegionEventsBySpotId(String spotId) {
        // Returns the stored list, in priority order. It is null for an unknown spot; a list, once
        // created, always holds at least one event.
        return (spotId != null)? this.spotRegionEvents.get(spotId): null;
    }

    /**
     * 指定したスポットに対応する可視領域のリストを取得します
     *
     * @param spotId スポット ID
     * @param area エリア
     * @return スポットの可視領域一覧、見つからない場合はからのリスト
     */
    public List<Region> getVisibleRegionsBySpotId(String spotId, Area area) {
        List<Region> ret = new ArrayList<Region>();
        if (spotId != null) {
            List<RegionEvent> re = getRegionEventsBySpotId(spotId);
            if (re != null) {
                for (RegionEvent regionEvent : re) {
                    // Events not flagged visible are dropped, and a null area keeps regions from
                    // every area; the priority order is kept.
                    if (regionEvent.isVisible()) {
                        Region r = regionEvent.getRegion();
                        if (area == null || r.getAreaId() == area.getId()) {
                            ret.add(r);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 指定したスポットに対応する可視領域のリストを取得します
     *
     * @param spotId スポット ID
     * @return スポットの可視領域一覧、見つからない場合はからのリスト
     */
    public List<Region> getVisibleRegionsBySpotId(String spotId) {
        return getVisibleRegionsBySpotId(spotId, null);
    }

    /**
     * 指定したスポットに対応する可視領域のリストを取得します
     * <p>
     * エリアが指定された場合、そのエリアの領域のみを返します。
     * エリアが指定されない場合、スポットの全ての可視領域を返します。
     * </p>
     *
     * @param spot スポット
     * @param area エリア
     * @return 優先度順にソートされたスポットの可視領域一覧、見つからない場合はからのリスト。
     * 引数 {@code spot} が null の場合は {@code null} を返します。
     */
    public List<Region> getVisibleRegionsBySpot(Spot spot, Area area) {
        return (spot != null)? getVisibleRegionsBySpotId(spot.getSpotId(), area): null;
    }

    /**
     * 指定したスポットに対応する可視領域のリストを取得します
     *
     * @param spot スポット
     * @return 優先度順にソートされたスポットの可視領域一覧、見つからない場合はからのリスト。
     * 引数 {@code spot} が null の場合は {@code null} を返します。
     */
    public List<Region> getVisibleRegionsBySpot(Spot spot) {
        return getVisibleRegionsBySpot(spot, null);
    }

    /**
     * スポットの代表となる領域を取得します．
     * 指定したエリアの領域があればそれを返し，なければ優先度の最も高い領域を返します．
     *
     * @param spotId スポットID
     * @param area エリア (null の場合はエリアを問わない)
     * @return 領域
     */
    public Region getTypicalRegionBySpotId(String spotId, Area area) {
        List<RegionEvent> re;
        // The assignment inside the condition fetches the priority-ordered events only when spotId
        // is non-null.
        if (spotId != null && (re = getRegionEventsBySpotId(spotId)) != null) {
            // Returns the highest-priority region on the requested area; with a null area this is
            // simply the first event's region.
            for (RegionEvent regionEvent : re) {
                Region r = regionEvent.getRegion();
                if (area == null || r.getAreaId() == area.getId()) {
                    return r;
                }
            }
            // When no event is on the requested area, falls back to the top-priority region
            // regardless of area.
            if (re.size() > 0) {
                return re.get(0).getRegion();
            }
        }
        return null;
    }

    /**
     * {@link #getTypicalRegionBySpotId(String, com.zalsavel.pochi.floornavi.models.Area)} の引数にSpotをとる場合
     *
     * @param spot スポット
     * @param area エリア
     * @return 領域
     */
    public Region getTypicalRegionBySpot(Spot spot, Area area) {
        return (spot != null)? getTypicalRegionBySpotId(spot.getSpotId(), area): null;
    }

    /**
     * ピンを表示するのに適した領域を取得します。
     * <p>
     * 適切な領域が全く存在しない場合は null を返します。
     * ピンを表示する必要がない場合は {@link #getTypicalRegionBySpotId(String, com.zalsavel.pochi.floornavi.models.Area)} を使用してください。
     * </p>
     *
     * @param spotId スポット ID
     * @param area エリア (null の場合はフロア非特定)
     * @return ピンを表示するのに適した領域、全く存在しない場合は null
     */
    public Region getDisplayPinRegionBySpotId(String spotId, Area area) {
        Region ret = getTypicalRegionBySpotId(spotId, area);
        if (ret != null) {
            Rect bounds = ret.getBounds();
            // Regions whose bounds are at most one unit wide and one unit tall count as having no
            // place for a pin. Example: bounds of 1x1 or 0x1 give null, while 2x1 is kept. No
            // other region is tried after a rejection.
            if (bounds.width() <= 1 && bounds.height() <= 1) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * {@link #getDisplayPinRegionBySpotId(String, com.zalsavel.pochi.floornavi.models.Area)} の引数にSpotをとる場合
     *
     * @param spot スポットオブジェクト
     * @param area エリア
     * @return ピンを表示するのに適した領域、全く存在しない場合は null
     */
    public Region getDisplayPinRegionBySpot(Spot spot, Area area) {
        return (spot != null)? getDisplayPinRegionBySpotId(spot.getSpotId(), area): null;
    }

    /**
     * 指定したスポットに対応するナビ遷移先領域を取得します
     *
     * @param spot スポット
     * @return ナビ遷移先領域、存在しない場合は空リスト
     */
    public List<Region> getNavigableRegionsBySpot(Spot spot) {
        List<Region> ret = new ArrayList<Region>();
        if (spot != null) {
            // Unlike the visible-region lookups, this one filters events by their navigable flag
            // and keeps priority order; a null spot id just finds no list.
            List<RegionEvent> re = spotRegionEvents.get(spot.getSpotId());
            if (re != null) {
                for (RegionEvent regionEvent : re) {
                    if (regionEvent.isNavigable()) {
                        ret.add(regionEvent.getRegion());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 指定した位置と同じフロア／最も近いフロアにある指定したスポットのナビ遷移先領域を取得します
     *
     * @param spot スポット，遷移先領域が求めらるスポット
     * @param pt 位置
     * @param area エリア
     * @return エリアに近いナビ遷移先領域、存在しない場合は null
     */
    public Region getFittestRegionBySpot(Spot spot, Point pt, Area area) {
        Region ret = null;

        List<Region> regions = getNavigableRegionsBySpot(spot);
        // Having no navigable regions gives null. Otherwise a region is always returned, falling
        // back to the first, highest-priority one when neither pass below finds a match.
        if (!regions.isEmpty()) {
            if (area != null) {
                // 指定したフロアと同じ領域を見つけた場合はその位置に一番近いものを採用
                long minDist = Long.MAX_VALUE;
                for (Region r : regions) {
                    // Only regions on the requested area compete in this pass, and pt is read only
                    // in this loop.
                    if (r.getAreaId() == area.getId()) {
                        Point r_pt = r.getPosition();
                        int dx = r_pt.x - pt.x;
                        int dy = r_pt.y - pt.y;
                        // Squared distance is enough for comparing. Example: a region at (10,20)
                        // and pt at (13,24) give 9 + 16 = 25; the strict > keeps the earlier
                        // region on ties.
                        long dist = dx * dx + dy * dy;
                        if (minDist > dist) {
                            minDist = dist;
                            ret = r;
                        }
                    }
                }

                if (ret != null) {
                    return ret;
                }

                // 指定したフロアと同じフロアの領域がなかった場合は、
                // 指定したフロアとの差が一番近い同じグループに属するフロアを採用
                // 同じグループが一つもなかった場合は {@code regions} の先頭を返す。
                int minFloorDiff = Integer.MAX_VALUE;
                for (Region r : regions) {
                    Area regionArea = r.getArea();
                    // TextUtils.equals treats two null group ids as equal, so ungrouped areas
                    // match each other here. This relies on the region's area having been attached
                    // in createImpl.
                    if (TextUtils.equals(regionArea.getAreaGroupId(), area.getAreaGroupId())) {
                        // Example: requested floor 3 with regions on floors 1 and 5 gives a
                        // difference of 2 for both; the first in priority order wins.
                        int floorDiff = Math.abs(regionArea.getPeFloor() - area.getPeFloor());
                        if (minFloorDiff > floorDiff) {
                            minFloorDiff = floorDiff;
                            ret = r;
                        }
                    }
                }

                if (ret != null) {
                    return ret;
                }
            }

            // 指定したフロアが無かった、またはフロア指定が無い場合は regions の先頭を返す
            ret = regions.get(0);
        }
        return ret;
    }

    /**
     * 指定した領域に対応するスポット ID を取得します
     *
     * @param regionId 領域 ID
     * @return 対応するスポット ID、見つからない場合は null
     */
    public String getSpotIdByRegionId(int regionId) {
        // HashMap iteration order is unspecified, so when several spots share the region, this
        // code does not fix which spot id is returned.
        for (List<RegionEvent> regionEvent : spotRegionEvents.values()) {
            for (RegionEvent model : regionEvent) {
                if (model.getRegionId() == regionId) {
                    return model.getSpotId();
                }
            }
        }
        return null;
    }

    /**
     * 指定した領域に対応するスポット ID を取得します
     *
     * @param region 領域
     * @return 対応するスポット ID、見つからない場合は null
     */
    public String getSpotIdByRegion(Region region) {
        return (region != null)? getSpotIdByRegionId(region.getId()): null;
    }

    /**
     * 建物データを構築します
     */
    public void create() {
        long t = System.currentTimeMillis();
        Database db = Database.getInstance();
        // The shared Database is opened around createImpl and closed in finally, so it is closed
        // even when loading throws.
        db.open();
        try {
            createImpl();
        } finally {
            db.close();
        }
        // Logs the elapsed build time in milliseconds; the log is skipped if createImpl throws.
        Log.v(TAG, String.format("Time for creation: %d [ms]", System.currentTimeMillis() - t));
    }

    /**
     * {@link #create()} の実装詳細
     */
    protected void createImpl() {
        // The subclass hooks may return null; both lists are then replaced by immutable empty
        // lists, so the loops below run zero times.
        List<Area> areaList = createAreaList();
        if (areaList == null) {
            areaList = Collections.emptyList();
        }
        List<AreaGroup> areaGroupList = createAreaGroupList();
        if (areaGroupList == null) {
            areaGroupList = Collections.emptyList();
        }

        // Local index from string group id to group, used only to attach groups to areas and to
        // decide which areas are ungrouped.
        Map<String, AreaGroup> areaGroupMap = new HashMap<String, AreaGroup>();
        for (AreaGroup areaGroup : areaGroupList) {
            // The stored table is keyed by numeric id, while areas refer to their group by string
            // id.
            areaGroups.put(areaGroup.getId(), areaGroup);

            areaGroupMap.put(areaGroup.getAreaGroupId(), areaGroup);
        }

        for (Area area : areaList) {
            // Each area is initialized before it is stored, so the point and location conversions
            // used later in this method run on initialized areas.
            area.initGeoSpace();
            // An unknown or missing group id leaves the area with a null group.
            area.setAreaGroup(areaGroupMap.get(area.getAreaGroupId()));

            areas.put(area.getId(), area);
            // Same-floor areas overwrite each other in the floor index; the last one in
            // peFloor-sorted order remains.
            floors.put(area.getPeFloor(), area);
        }

        // フロアリストを生成
        // グループに属さないエリアを先頭に追加し，その後に各エリアグループとそれに属するエリアを続ける

        // 非グループ化エリアの追加
        for (Area area : areaList) {
            // Ungrouped areas go first, in the order createAreaList returned. Example: area B1
            // with no group, plus areas 1 and 2 in group G, give the list [B1, G, 1, 2].
            if (!areaGroupMap.containsKey(area.getAreaGroupId())) {
                floorList.add(area);
            }
        }

        for (AreaGroup areaGroup : areaGroupList) {
            // Each group is followed by its areas; a group with no areas still appears on its own.
            floorList.add(areaGroup);

            for (Area area : areaList) {
                if (areaGroup.getAreaGroupId().equals(area.getAreaGroupId())) {
                    floorList.add(area);
                }
            }
        }

        // ノードデータの読み込みとエリアの設定
        List<Node> nodeList = new Node(dbPathForNodesAndEdgesOnly).findAll();
        // Nodes come from the nodes-and-edges database; a node whose area id is unknown gets a
        // null area.
        if (nodeList != null) {
            for (Node node : nodeList) {
                Area area = areas.get(node.getAreaId());
                node.setArea(area);
                nodes.put(node.getId(), node);
            }
        }

        // エッジデータの読み込みとノード間の接続
        List<Edge> edgeList = new Edge(dbPathForNodesAndEdgesOnly).findAll();
        if (edgeList != null) {
            for (Edge edge : edgeList) {
                edges.put(edge.getId(), edge);

                Node fromNode = nodes.get(edge.getFromNodeId());
                Node toNode = nodes.get(edge.getToNodeId());
                // エッジのコストの設定
                float cost = WARP_EDGE_COST;
                // Only walking edges between two resolved nodes, on resolved areas of the same
                // group, get their geographic length in meters. Every other edge keeps
                // WARP_EDGE_COST, including edges between groups, edges with missing nodes and
                // edges of other types.
                if (fromNode != null && toNode != null) {
                    if (edge.getEdgeType() == RoutePriority.Walk) {
                        Area fromArea = fromNode.getArea();
                        Area toArea = toNode.getArea();
                        if (fromArea != null && toArea != null) {
                            if (fromArea.isSameGroup(toArea)) {
                                // 普通のエッジの場合はノード間の距離をコストとして扱う
                                cost = distance(fromNode, toNode, fromArea, toArea);
                            }
                        }
                    }
                }
                edge.setCost(cost);

                // fromNode の隣接リストに追加
                if (fromNode != null) {
                    // Only the from node's adjacency list receives the edge; the to node does not
                    // list it.
                    fromNode.addEdgeTo(edge);
                }

                // Endpoints are attached even when null, which is why getEdgesByAreaId checks
                // them.
                edge.setFromNode(fromNode);
                edge.setToNode(toNode);
            }
        }

        // Local lookup used only to attach regions to their events.
        SparseArray<Region> regionMap = new SparseArray<Region>();
        // Regions and events come from the full navigation database, not the nodes-and-edges one.
        List<Region> regionList = Region.newInstance(dbPath).findAll();
        if (regionList != null) {
            for (Region region : regionList) {
                region.setArea(areas.get(region.getAreaId()));
                regionMap.put(region.getId(), region);
            }
        }

        // Events arrive sorted by priority and are appended in that order, which is what keeps
        // each spot's list in priority order.
        List<RegionEvent> regionEventList = RegionEvent.newInstance(dbPath).findAllSortedByPriority();
        if (regionEventList != null) {
            for (RegionEvent regionEvent : regionEventList) {
                Region region = regionMap.get(regionEvent.getRegionId());
                regionEvent.setRegion(region);
                if (regionEvent.isVisible()) {
                    // Keyed by region id, so a region shown by several events is stored once.
                    visibleRegions.put(region.getId(), region);
                }
                List<RegionEvent> regionEvents = spotRegionEvents.get(regionEvent.getSpotId());
                if (regionEvents == null) {
                    regionEvents = new ArrayList<RegionEvent>();
                    spotRegionEvents.put(regionEvent.getSpotId(), regionEvents);
                }
                regionEvents.add(regionEvent);
            }
        }

        // Must run after the visible regions are collected, since the centers are derived from
        // them.
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.valueAt(i);

            List<Region> vr = getVisibleRegionsByArea(area);
            if (vr.size() != 0) {
                // The first bounds are copied because Rect.union modifies its receiver; unioning
                // into the region's own rect would change that region.
                Rect b = new Rect(vr.get(0).getBounds());
                for (int j = 1; j < vr.size(); j++) {
                    b.union(vr.get(j).getBounds());
                }
                // The center of the union, divided by the map size, gives a fraction of the map.
                // Example: a union of (100,200)-(300,400) on a 1000x800 map has center (200,300),
                // stored as (0.2, 0.375).
                areaCenters.put(
                        area.getId(),
                        new PointF((float) b.centerX() / area.getMapWidth(),
                                (float) b.centerY() / area.getMapHeight())
                );
            } else {
                // Areas without visible regions default to the middle of the map.
                areaCenters.put(area.getId(), new PointF(0.5f, 0.5f));
            }
        }
    }

    /**
     * エリアリストを作成・取得します
     *
     * @return フロア順にソートされたエリア一覧
     */
    protected List<Area> createAreaList() {
        // Override point; its peFloor order drives both the floor list and which area wins in the
        // floor index.
        return Area.newInstance(dbPath).findAllSortedByPeFloor();
    }

    /**
     * エリアグループリストを作成・取得します
     *
     * @return 昇順のエリアグループ一覧
     */
    protected List<AreaGroup> createAreaGroupList() {
        // Override point; the group order returned here becomes the group order in the floor list.
        return AreaGroup.newInstance(dbPath).findAllAscending();
    }

    /**
     * ワープエッジのコスト
     */
    private static final float WARP_EDGE_COST = 1000;

    /**
     * 指定した2つの頂点間の距離を計算します
     *
     * @param from  始点となる頂点
     * @param to    終点となる頂点
     * @param fromArea 始点のエリア
     * @param toArea   終点のエリア
     * @return 頂点間の距離 (メートル)
     */
    private static float distance(Node from, Node to, Area fromArea, Area toArea) {
        // Each node is converted through its own area, so nodes on different areas of one group
        // are measured in one geographic space.
        PointD fromLtude = fromArea.pointToLocation(from.getPos());
        PointD toLtude = toArea.pointToLocation(to.getPos());
        // The y components are passed before the x components, and the result is taken as meters.
        double meters = GeoUtils.geoDist(fromLtude.y, fromLtude.x, toLtude.y, toLtude.x);
        return (float) meters;
    }

}

/*
 * Represents one row of the region_events table in the floornavi database, linking a numeric
 * region id to a string spot id with an action text, a priority and two on/off flags (visibility
 * and navigable). Rows are read through initWithRecord and written back through getValues, with
 * the same six columns in both. Every finder builds SQL on this table ordered by ascending
 * priority, and the single-row finders keep only the first row. The Region and Spot behind the two
 * ids are loaded on first access and cached, and a setter that changes an id drops that cache.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

public class RegionEvent extends DatabaseModel {

	private static final long serialVersionUID = -8507017831934621004L;
	
	/**
	 * newInstance passes this class object to createInstance, so pointing it at a subclass changes
	 * what newInstance builds.
	 */
	public static Class<? extends RegionEvent> prototype = RegionEvent.class;
	
	@SuppressWarnings("unchecked")
	public static <T extends RegionEvent> T newInstance(String path) {
		// The cast is unchecked, so a caller that asks for a T that does not match the built class
		// gets a ClassCastException where the result is assigned.
		return (T) createInstance(prototype, path);
	}
	
	private int regionId = 0;
	private String spotId = null;
	private String action = null;
	private int priority = 0;
	/**
	 * Visibility and navigable default to 1, so a new event passes the != 0 filters until they are
	 * cleared.
	 */
	private int visibility = 1;
	private int navigable = 1;
	
	/**
	 * Cached related objects, where null means not loaded yet.
	 */
	private Region region = null;
	private Spot spot = null;

	
	/* Constructors */
	@Deprecated
	public RegionEvent(String dbPath) {
		super(dbPath, "floornavi");
	}
	
	/* Override methods */
	@Override
	public String getTableName() {
		return "region_events";
	}

	@Override
	public void initWithRecord(Row record) {
		regionId = record.getInt("region_id");
		spotId = record.getString("spot_id");
		action = record.getString("action");
		priority = record.getInt("priority");
		// The fallback of 1 matches the field defaults.
		visibility = record.getInt("visibility", 1);
		navigable = record.getInt("navigable", 1);
		// Clears the caches so that an instance refilled from another row does not keep the region
		// or spot of the previous row.
		region = null;
		spot = null;
	}

	@Override
	public Values getValues() {
		Values values = new Values();
		values.put("region_id", regionId);
		values.put("spot_id", spotId);
		values.put("action", action);
		values.put("priority", priority);
		values.put("visibility", visibility);
		values.put("navigable", navigable);
		return values;
	}
	
	/* Escapes single quotes for use inside a quoted SQL string literal */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil and stays inside the quoted
		// literal; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/* Find methods */
	public List<RegionEvent> findAllSortedByPriority()
	{
		return this.findAllWithSQL("SELECT * FROM " + this.getTableName() + " ORDER BY priority");
	}
	
	public RegionEvent findBySpotId(String srcSpotId)
	{
		// When several rows share the spot id, the one with the smallest priority value wins; a
		// null id is joined into the SQL as the text null.
		return (RegionEvent) this.findWithSQL("SELECT * FROM " + this.getTableName() + " WHERE spot_id='" + escapeSql(srcSpotId) + "' ORDER BY priority LIMIT 1");
	}
	
	public List<RegionEvent> findVisibleBySpotId(String spotId)
	{
		return this.findAllWithSQL("SELECT * FROM " + this.getTableName() + " WHERE spot_id='" + escapeSql(spotId) + "' AND visibility != 0 ORDER BY priority");
	}
	
	public List<RegionEvent> findNavigableBySpotId(String spotId)
	{
		return this.findAllWithSQL("SELECT * FROM " + this.getTableName() + " WHERE spot_id='" + escapeSql(spotId) + "' AND navigable != 0 ORDER BY priority");
	}
	
	public RegionEvent findByRegionId(int id)
	{
		return (RegionEvent) this.findWithSQL("SELECT * FROM " + this.getTableName() + " WHERE region_id=" + id + " ORDER BY priority LIMIT 1");
	}
	
	public Region findRegionBySpotId(String srcSpotId)
	{
		RegionEvent re = this.findBySpotId(srcSpotId);
		// Gives null when no event row has this spot id.
		return re == null ? null : re.getRegion();
	}
	
	public Region findRegionBySpot(Spot srcSpot)
	{
		// srcSpot must not be null.
		return this.findRegionBySpotId(srcSpot.getSpotId());
	}
	
	public Spot findSpotByRegionId(int id)
	{
		RegionEvent re = this.findByRegionId(id);
		return re == null ? null : re.getSpot();
	}
	
	public Spot findSpotByRegion(Region region)
	{
		return this.findSpotByRegionId(region.getId());
	}
	
	/* Accessors */
	public int getRegionId() {
		return regionId;
	}
	
	public void setRegionId(int id) {
		this.regionId = id;
		this.region = null;
	}
	
	public Region getRegion() {
		if (region == null) {
			// Uses the inherited attachPath so the region is read from the same database path; if
			// the lookup gives null, the next call tries again.
			region = (Region) Region.newInstance(attachPath).findById(regionId);
		}
		return region;
	}
	public void setRegion(Region region) {
		this.region = region;
	}
	
	public String getSpotId() {
		return spotId;
	}
	
	public void setSpotId(String id) {
		this.spotId = id;
		this.spot = null;
	}
	
	public Spot getSpot() {
		if (spot == null) {
			// Unlike getRegion, this builds the Spot finder without a database path.
			spot = Spot.<Spot>newInstance().findBySpotId(spotId);
		}
		return spot;
	}
	public void setSpot(Spot spot) {
		this.spot = spot;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getVisibility() {
		return visibility;
	}
	
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	public boolean isVisible() {
		// Any nonzero value counts as visible, which matches the visibility != 0 filter in
		// findVisibleBySpotId.
		return visibility != 0;
	}
	
	public int getNavigable() {
		return navigable;
	}
	
	public void setNavigable(int navigable) {
		this.navigable = navigable;
	}
	public boolean isNavigable() {
		return navigable != 0;
	}
}

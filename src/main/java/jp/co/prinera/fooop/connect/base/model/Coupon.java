/*
 * Holds one coupon and maps it between JSON input, a database row and the value map for the
 * coupons table. Setters with a JSONHint name take their JSON values under those keys.
 * initWithRecord fills every field from a Row after the superclass, and getValues adds the same
 * columns on top of the superclass map. Two columns, content_type and usage_type, hold enums
 * stored by id and are converted with EnumUtils in both directions.
 */
package jp.co.prinera.fooop.connect.base.model;

import com.zalsavel.db.Row;
import com.zalsavel.db.Values;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.common.StaticTables.UsageType;
import jp.co.prinera.fooop.connect.common.util.EnumUtils;

import net.arnx.jsonic.JSONHint;

/**
 * Every field is a wrapper or reference type, so counts and flags read from null columns stay null
 * rather than 0 or false.
 */
public class Coupon extends FocoDatabaseModel {

	private static final long serialVersionUID = -7794955380265891786L;

	private String couponId;

	private String spotId;

	private ContentType contentType;

	private String name;

	private String description;

	private Date acquisitionPeriodStart;

	private Date acquisitionPeriodEnd;

	private Date availablePeriodStart;

	private Date availablePeriodEnd;

	private UsageType usageType;

	private String imageUrl1;

	private String imageUrl2;

	private String imageUrl3;

	/**
	 * maxUsageCount, usageCount and remainingUsageCount are each stored separately; nothing here
	 * derives the remaining count from the other two, so a change to one does not update the
	 * others.
	 */
	private Integer maxUsageCount;

	private Integer usageCount;

	private Integer remainingUsageCount;

	/**
	 * The recommendedFlg and recommendOrder setters carry no JSONHint; the values come from the
	 * recommended_flg and recommend_order columns.
	 */
	private Boolean recommendedFlg;

	private Integer recommendOrder;

	/**
	 * contentStartAt is filled from the JSON key contentStart and saved in content_start_at.
	 */
	private Date contentStartAt;

	public String getCouponId() {
		return couponId;
	}

	@JSONHint(name = "contentId")
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getSpotId() {
		return spotId;
	}

	/**
	 * The JSON key shop fills spotId, which is saved to spot_id.
	 */
	@JSONHint(name = "shop")
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * This setter has no JSONHint, unlike the contentType setter in CommunityActivity.
	 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public String getName() {
		return name;
	}

	@JSONHint(name = "couponName")
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	@JSONHint(name = "couponDescription")
	public void setDescription(String description) {
		this.description = description;
	}

	public Date getAcquisitionPeriodStart() {
		return acquisitionPeriodStart;
	}

	public void setAcquisitionPeriodStart(Date acquisitionPeriodStart) {
		this.acquisitionPeriodStart = acquisitionPeriodStart;
	}

	public Date getAcquisitionPeriodEnd() {
		return acquisitionPeriodEnd;
	}

	public void setAcquisitionPeriodEnd(Date acquisitionPeriodEnd) {
		this.acquisitionPeriodEnd = acquisitionPeriodEnd;
	}

	public Date getAvailablePeriodStart() {
		return availablePeriodStart;
	}

	public void setAvailablePeriodStart(Date availablePeriodStart) {
		this.availablePeriodStart = availablePeriodStart;
	}

	public Date getAvailablePeriodEnd() {
		return availablePeriodEnd;
	}

	public void setAvailablePeriodEnd(Date availablePeriodEnd) {
		this.availablePeriodEnd = availablePeriodEnd;
	}

	public UsageType getUsageType() {
		return usageType;
	}

	public void setUsageType(UsageType usageType) {
		this.usageType = usageType;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	@JSONHint(name = "pubBinUrlCouponImage1")
	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	@JSONHint(name = "pubBinUrlCouponImage2")
	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getImageUrl3() {
		return imageUrl3;
	}

	@JSONHint(name = "pubBinUrlCouponImage3")
	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
	}

	public Integer getMaxUsageCount() {
		return maxUsageCount;
	}

	public void setMaxUsageCount(Integer maxUsageCount) {
		this.maxUsageCount = maxUsageCount;
	}

	public Integer getUsageCount() {
		return usageCount;
	}

	public void setUsageCount(Integer usageCount) {
		this.usageCount = usageCount;
	}

	public Integer getRemainingUsageCount() {
		return remainingUsageCount;
	}

	public void setRemainingUsageCount(Integer remainingUsageCount) {
		this.remainingUsageCount = remainingUsageCount;
	}

	public Boolean getRecommendedFlg() {
		return recommendedFlg;
	}

	public void setRecommendedFlg(Boolean recommendedFlg) {
		this.recommendedFlg = recommendedFlg;
	}

	public Integer getRecommendOrder() {
		return recommendOrder;
	}

	public void setRecommendOrder(Integer recommendOrder) {
		this.recommendOrder = recommendOrder;
	}

	public Date getContentStartAt() {
		return contentStartAt;
	}

	@JSONHint(name = "contentStart")
	public void setContentStartAt(Date contentStartAt) {
		this.contentStartAt = contentStartAt;
	}

	/**
	 * データーベースに保存する際のテーブル名を取得
	 */
	@Override
	public String getTableName() {
		// Must name the table whose columns initWithRecord and getValues use.
		return "coupons";
	}

	@Override
	public void initWithRecord(Row row) {
		// Base-model fields load first; each line below reads one coupon column.
		super.initWithRecord(row);

		couponId = row.getString("coupon_id");
		spotId = row.getString("spot_id");
		// content_type is read as a string id while usage_type is read as an integer id; both go
		// through EnumUtils.findValueById to get the enum.
		contentType = EnumUtils.findValueById(ContentType.class, row.getString("content_type"));
		name = row.getString("name");
		description = row.getString("description");
		acquisitionPeriodStart = row.getDate("acquisition_period_start");
		acquisitionPeriodEnd = row.getDate("acquisition_period_end");
		availablePeriodStart = row.getDate("available_period_start");
		availablePeriodEnd = row.getDate("available_period_end");
		usageType = EnumUtils.findValueById(UsageType.class, row.getInteger("usage_type"));
		// Image URLs live in picture_url1 to picture_url3, the same column names
		// CommunityInformation uses for its images.
		imageUrl1 = row.getString("picture_url1");
		imageUrl2 = row.getString("picture_url2");
		imageUrl3 = row.getString("picture_url3");
		maxUsageCount = row.getInteger("max_usage_count");
		usageCount = row.getInteger("usage_count");
		remainingUsageCount = row.getInteger("remaining_usage_count");
		recommendedFlg = row.getBoolean("recommended_flg");
		recommendOrder = row.getInteger("recommend_order");
		contentStartAt = row.getDate("content_start_at");
	}

	@Override
	public Values getValues() {
		// Starts from the superclass map so base columns are saved too.
		Values values = super.getValues();

		values.put("coupon_id", couponId);
		values.put("spot_id", spotId);
		values.put("content_type", EnumUtils.getId(contentType));
		values.put("name", name);
		values.put("description", description);
		values.put("acquisition_period_start", acquisitionPeriodStart);
		values.put("acquisition_period_end", acquisitionPeriodEnd);
		values.put("available_period_start", availablePeriodStart);
		values.put("available_period_end", availablePeriodEnd);
		// Enums are written back as their ids with EnumUtils.getId, matching the lookups in
		// initWithRecord.
		values.put("usage_type", EnumUtils.getId(usageType));
		values.put("picture_url1", imageUrl1);
		values.put("picture_url2", imageUrl2);
		values.put("picture_url3", imageUrl3);
		values.put("max_usage_count", maxUsageCount);
		values.put("usage_count", usageCount);
		values.put("remaining_usage_count", remainingUsageCount);
		values.put("recommended_flg", recommendedFlg);
		values.put("recommend_order", recommendOrder);
		values.put("content_start_at", contentStartAt);

		return values;
	}
}

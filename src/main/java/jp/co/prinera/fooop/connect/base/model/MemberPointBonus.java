/*
 * Holds a point bonus: an id, name, summary, an icon and three image URLs, a point cost and an
 * issuing period. It extends FocoDatabaseModel but overrides neither getTableName, initWithRecord
 * nor getValues. It therefore adds no column mapping of its own, and its fields are filled through
 * setters, mainly from JSON.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.util.Date;

import net.arnx.jsonic.JSONHint;

/**
 * ポイントボーナスDTOクラス
 *
 */
public class MemberPointBonus extends FocoDatabaseModel{

	private static final long serialVersionUID = 5749141622862886549L;

	/** ポイントボーナスID */
	private String pointBonusId;

	/** ポイントボーナス名 */
	private String name;

	/** ポイントボーナス概要 */
	private String summary;

	/** アイコンURL */
	private String iconUrl;

	/** 画像URL(1) */
	private String imageUrl1;

	/** 画像URL(2) */
	private String imageUrl2;

	/** 画像URL(3) */
	private String imageUrl3;

	/** 消費ポイント */
	private Integer costPoint;

	/** 発行期間(開始) */
	private Date availablePeriodStart;

	/** 発行期間(終了) */
	private Date availablePeriodEnd;

	/**
	 * ポイントボーナスIDを取得します。
	 */
	public String getPointBonusId() {
		return pointBonusId;
	}

	public void setPointBonusId(String pointBonusId) {
		this.pointBonusId = pointBonusId;
	}

	/**
	 * ポイントボーナス名を取得します。
	 */
	public String getName() {
		return name;
	}

	/**
	 * The JSON key is pointBonusName. The setters for summary, icon and images are likewise bound
	 * to pointBonus-prefixed keys.
	 */
	@JSONHint(name="pointBonusName")
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * ポイントボーナス概要を取得します。
	 */
	public String getSummary() {
		return summary;
	}

	@JSONHint(name="pointBonusDescription")
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * アイコンURLを取得します。
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Icon and image URLs arrive under pubBinUrl-prefixed keys, the same naming the Member profile
	 * image setter uses.
	 */
	@JSONHint(name="pubBinUrlPointBonusIcon")
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * 画像URL(1)を取得します。
	 */
	public String getImageUrl1() {
		return imageUrl1;
	}

	@JSONHint(name="pubBinUrlPointBonusImage1")
	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	/**
	 * 画像URL(2)を取得します。
	 */
	public String getImageUrl2() {
		return imageUrl2;
	}

	@JSONHint(name="pubBinUrlPointBonusImage2")
	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	/**
	 * 画像URL(3)を取得します。
	 */
	public String getImageUrl3() {
		return imageUrl3;
	}

	@JSONHint(name="pubBinUrlPointBonusImage3")
	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
	}

	/**
	 * 消費ポイントを取得します。
	 */
	public Integer getCostPoint() {
		return costPoint;
	}

	/**
	 * costPoint and the two period dates use their property names as JSON keys, since they have no
	 * JSONHint.
	 */
	public void setCostPoint(Integer costPoint) {
		this.costPoint = costPoint;
	}

	/**
	 * 発行期間(開始)を取得します。
	 */
	public Date getAvailablePeriodStart() {
		return availablePeriodStart;
	}

	public void setAvailablePeriodStart(Date availablePeriodStart) {
		this.availablePeriodStart = availablePeriodStart;
	}

	/**
	 * 発行期間(終了)を取得します。
	 */
	public Date getAvailablePeriodEnd() {
		return availablePeriodEnd;
	}

	public void setAvailablePeriodEnd(Date availablePeriodEnd) {
		this.availablePeriodEnd = availablePeriodEnd;
	}

}

/*
 * Serializable holder for a member's point summary, filled through its setters. It covers the rank
 * and next rank names, the rank icon URL, total and available points, the earning period, the
 * points needed for the next rank and the end of the available-point period. It has no database
 * mapping, and only pointsToNextRank uses a JSON key that differs from its property name.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

/**
 *
 * ユーザポイント情報DTOクラス
 *
 */
public class MemberPoint implements Serializable{

	private static final long serialVersionUID = -4506874277349819940L;

	/** ランク名 */
	private String rankName;

	/** 次ランク名 */
	private String nextRankName;

	/** アイコンURL */
	private String rankIconUrl;

	/** ポイント累計 */
	private Integer totalPoint;

	/** 有効ポイント */
	private Integer availablePoint;

	/** 有効付与期間(開始) */
	private Date availableGetPeriodStart;

	/** 有効付与期間(終了) */
	private Date availableGetPeriodEnd;

	/** 次ランクまでのポイント */
	private Integer pointsToNextRank;

	/** 有効ポイント期間終了日 */
	private Date availablePeriodEnd;

	/**
	 * ランク名を取得します。
	 */
	public String getRankName() {
		// Plain accessors with no validation. Point counts are Integer objects, so an unset value
		// stays null rather than zero.
		return rankName;
	}
	public void setRankName(String rankName) {
		this.rankName = rankName;
	}


	/**
	 * アイコンURLを取得します。
	 */
	public String getRankIconUrl() {
		return rankIconUrl;
	}

	public void setRankIconUrl(String rankIconUrl) {
		this.rankIconUrl = rankIconUrl;
	}

	/**
	 * ポイント累計を取得します。
	 */
	public Integer getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(Integer totalPoint) {
		this.totalPoint = totalPoint;
	}

	/**
	 * 有効ポイントを取得します。
	 */
	public Integer getAvailablePoint() {
		return availablePoint;
	}

	public void setAvailablePoint(Integer availablePoint) {
		this.availablePoint = availablePoint;
	}

	/**
	 * 有効付与期間(開始)を取得します。
	 */
	public Date getAvailableGetPeriodStart() {
		return availableGetPeriodStart;
	}

	public void setAvailableGetPeriodStart(Date availableGetPeriodStart) {
		this.availableGetPeriodStart = availableGetPeriodStart;
	}

	/**
	 * 有効付与期間(終了)を取得します。
	 */
	public Date getAvailableGetPeriodEnd() {
		return availableGetPeriodEnd;
	}

	public void setAvailableGetPeriodEnd(Date availableGetPeriodEnd) {
		this.availableGetPeriodEnd = availableGetPeriodEnd;
	}

	/**
	 * 次ランク名を取得します。
	 */
	public String getNextRankName() {
		return nextRankName;
	}

	public void setNextRankName(String nextRankName) {
		this.nextRankName = nextRankName;
	}

	/**
	 * 有効ポイント期間終了日を取得します。
	 */
	public Date getAvailablePeriodEnd() {
		return availablePeriodEnd;
	}

	public void setAvailablePeriodEnd(Date availablePeriodEnd) {
		this.availablePeriodEnd = availablePeriodEnd;
	}

	/**
	 * 次ランクまでのポイントを取得します。
	 */
	public Integer getPointsToNextRank() {
		return pointsToNextRank;
	}

	/**
	 * JSONIC binds the JSON key diffPoint to this property. A payload that uses pointsToNextRank
	 * as its key would not be matched through this setter.
	 */
	@JSONHint(name="diffPoint")
	public void setPointsToNextRank(Integer pointsToNextRank) {
		this.pointsToNextRank = pointsToNextRank;
	}

}

/*
 * Holds one point history entry: an id, a process type typed as StaticTables.ProcessType, a point
 * count, a detail text and a date. The point fields are filled from JSON keys prefixed with
 * "point", such as pointProcessType for processType. Like MemberPointBonus, it extends
 * FocoDatabaseModel without adding any column mapping.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.util.Date;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * ポイント履歴DTOクラス
 *
 */
public class MemberPointHistory extends FocoDatabaseModel{

	private static final long serialVersionUID = 8169791793901874181L;

	/** ポイント履歴ID */
	private String pointHistoryId;

	/** ポイント処理種別 */
	private StaticTables.ProcessType processType;

	/** ポイント処理数 */
	private Integer processNumber;

	/** ポイント処理詳細 */
	private String processDetail;

	/** ポイント処理日時 */
	private Date processDate;

	/**
	 * ポイント履歴IDを取得します。
	 */
	public String getPointHistoryId() {
		return pointHistoryId;
	}

	public void setPointHistoryId(String pointHistoryId) {
		this.pointHistoryId = pointHistoryId;
	}

	/**
	 * ポイント処理数を取得します。
	 */
	public Integer getProcessNumber() {
		return processNumber;
	}

	/**
	 * The JSON key pointProcessNumber fills processNumber. The detail, date and type setters
	 * follow the same point prefix.
	 */
	@JSONHint(name="pointProcessNumber")
	public void setProcessNumber(Integer processNumber) {
		this.processNumber = processNumber;
	}

	/**
	 * ポイント処理詳細を取得します。
	 */
	public String getProcessDetail() {
		return processDetail;
	}

	@JSONHint(name="pointProcessDetail")
	public void setProcessDetail(String processDetail) {
		this.processDetail = processDetail;
	}

	/**
	 * ポイント処理日時を取得します。
	 */
	public Date getProcessDate() {
		return processDate;
	}

	@JSONHint(name="pointProcessDate")
	public void setProcessDate(Date processDate) {
		this.processDate = processDate;
	}

	/**
	 * ポイント処理種別を取得します。
	 */
	public StaticTables.ProcessType getProcessType() {
		return processType;
	}

	/**
	 * JSONIC converts the pointProcessType value to a StaticTables.ProcessType constant. How that
	 * value is matched depends on the enum and JSONIC, not on this class.
	 */
	@JSONHint(name="pointProcessType")
	public void setProcessType(StaticTables.ProcessType processType) {
		this.processType = processType;
	}

}

package jp.co.prinera.fooop.connect.base.model;

import java.io.Serializable;

/**
 * QRコード読み取りで付与されたポイントの結果.
 */
public class Qr implements Serializable {

	private static final long serialVersionUID = 6080417209916409117L;

	/** 付与ポイント */
	private Integer point;

	/** 利用金額 */
	private Integer money;

	/** 店舗名 */
	private String shopName;

	/** 利用日時（エポックミリ秒） */
	private long shopTime;

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public Integer getMoney() {
		return money;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public long getShopTime() {
		return shopTime;
	}

	public void setShopTime(long shopTime) {
		this.shopTime = shopTime;
	}
}

package com.zalsavel.util;

/**
 * DEM地理情報ユーティリティクラス
 */
public class GeoUtils {

	/**	地球半径(m): Re	 */
	private static final double	RADIUS	= 6372795.0;

	/**
	 * 地理距離の算出.
	 * A点とB点の緯度経度から距離を計算
	 * @param latA A点の緯度
	 * @param lonA A点の経度
	 * @param latB B点の緯度
	 * @param lonB B点の経度
	 * @return 距離(m)
	 */
	public static double geoDist(double latA, double lonA, double latB, double lonB) {

		// (１）球面三角法による中心角(ラジアン)の算出
		//            arclen = arccos(cos(lat_1)*cos(lat_2)*cos(lng_1-lng_2)+sin(lat_1)*sin(lat_2))
		final double latA_rad = latA * Math.PI / 180.0;
		final double latB_rad = latB * Math.PI / 180.0;
		final double lonA_rad = lonA * Math.PI / 180.0;
		final double lonB_rad = lonB * Math.PI / 180.0;

		// Central angle in radians, 0..π, from the spherical law of cosines.
		final double dleng = Math.acos ( Math.max( -1.0, Math.min( 1.0, Math.cos( latA_rad )* Math.cos( latB_rad )* Math.cos( lonA_rad - lonB_rad ) + Math.sin( latA_rad )*Math.sin( latB_rad ))));

		// (２）経路長(m)の変換(１）の円弧ラジアンから: radian -> m)
		return RADIUS * dleng;
	}

	/**
	 * 平均座標算出.
	 * 複数の緯度経度から平均座標を計算
	 * @param latlons 緯度経度の複数格納した2次元配列（[0]:緯度、[1]:経度）
	 * @return 平均緯度経度（[0]:緯度平均、[1]:経度平均）
	 */
	public static double [] geoAverage(double [][] latlons) {
		
		double[] ret = new double[2];
		// Null or empty input gives NaN for both values; each row must hold at least two elements.
		if( latlons == null || latlons.length == 0 ){
			ret[0] = Double.NaN;
			ret[1] = Double.NaN;
		}else{
			
			int len = latlons.length;
			double sumOfLat = 0.0;
			double sumOfLon = 0.0;
			
			// 緯度、経度の積算
			for(int i=0; i<len; i++){
				sumOfLat += latlons[i][0];
				sumOfLon += latlons[i][1];
			}
			// Plain arithmetic mean of degrees; longitudes 179 and -179 average to 0.
			ret[0] = sumOfLat / len;	// 平均緯度
			ret[1] = sumOfLon / len;	// 平均経度
		}

		return ret;
	}

	/** 中央座標算出.
	 * 複数の緯度経度から中央座標を計算
	 * @param latlons 緯度経度の複数格納した2次元配列（[0]:緯度、[1]:経度）
	 * @return 中央緯度経度（[0]:中央緯度、[1]:中央経度）
	 */
	public static double [] geoMedian(double [][] latlons) {
	
		double[] ret = new double[2];
		if( (latlons == null) || (latlons.length == 0) ){
			ret[0] = Double.NaN;
			ret[1] = Double.NaN;
		}else{
			
			// Midpoint of the bounding box, not a median of the points: latitudes 1, 2, 10 give
			// 5.5.
			int len = latlons.length;
			double maxLat	= latlons[0][0];
			double minLat	= latlons[0][0];
			double maxLon	= latlons[0][1];
			double minLon	= latlons[0][1];
			
			// 各座標の最大値・最小値の探索
			for(int i=1; i<len; i++){
				if( latlons[i][0] > maxLat ){
					// 最大北緯
					maxLat = latlons[i][0];
				}
				if( latlons[i][0] < minLat ){
					// 最小北緯 
					minLat = latlons[i][0];
				}
				
				if( latlons[i][1] > maxLon ){
					// 最大東経 
					maxLon = latlons[i][1];
				}
				if( latlons[i][1] < minLon ){
					// 最小東経 
					minLon = latlons[i][1];
				}
			}
			// 中央座標算出
			ret[0] = 0.5*(maxLat+minLat);	// 中央緯度
			ret[1] = 0.5*(maxLon+minLon);	// 中央経度
			
		}
		
		return ret;
	}
	
	/**
	 * 最大矩形サイズ取得.
	 * 複数の緯度経度から最大矩形座標を計算
	 * @param latlons 緯度経度の複数格納した2次元配列（[0]:緯度、[1]:経度）
	 * @return マイクロ単位の絶対座標（[0]:緯度サイズ、[1]:経度サイズ）
	 */
	public static int [] geoGetSpan(double [][] latlons){

		int[] ret = new int[2];
		
		if( (latlons == null) || (latlons.length == 0) ){
			// Empty input is reported as Integer.MAX_VALUE because the result is int and cannot
			// hold NaN.
			ret[0] = Integer.MAX_VALUE;
			ret[1] = Integer.MAX_VALUE;
		}else{
			int len = latlons.length;
			double maxLat = latlons[0][0];
			double maxLon = latlons[0][1];
			double minLat = latlons[0][0];
			double minLon = latlons[0][1];
			
			// 座標の最大値・最小値の探索
			for(int i=0; i<len; i++){
				if( maxLat < latlons[i][0] )
					maxLat = latlons[i][0];	// 最大北緯
				else if( minLat > latlons[i][0] )
					minLat = latlons[i][0];	// 最小北緯 
				
				if( maxLon < latlons[i][1] )
					maxLon = latlons[i][1];	// 最大東経 
				else if( minLon > latlons[i][1] )
					minLon = latlons[i][1];	// 最小東経 
			}
			
			// 輪郭線の作成
			ret[0] = (int)((maxLat - minLat) * 1000000);	// 最大北緯 - 最小北緯(microdeg)
			ret[1] = (int)((maxLon - minLon) * 1000000);	// 最大東経 - 最小東経(microdeg)
		}
		
		return ret;
	}

}

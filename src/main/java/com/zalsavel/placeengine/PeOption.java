package com.zalsavel.placeengine;

/**
 * 各種オプションパラメータを管理するためのクラス。
 * 
 * <br/>
 * 設定項目
 * <pre>
 * 1. useAndroidLocationManager 
 *      AndroidLocationManager を使用するか
 * 2. updateTick
 *      設定された間隔(msec)ごとに端末を測位する
 * 3. updateDistance
 *      設定された値以上端末が移動した時のみ測位する 
 * </pre>
 */
/** android location の挙動設定パラメータクラス
 */
public class PeOption
{
	private boolean useLocationManager;
	private int updateTick;
	private int updateDistance;
	
	/** AndroidManagerを使うかどうかを含めて各種オプションを設定する場合に使う
	 *  * <pre>
	 * デフォルトでは上記設定は以下の通りです。
	 * <ol>
	 *   <li> useLocationManager用パラメータ
	 *   <ul>
	 *		<li> updateTick : 1分(60000ms)
	 *		<li> updateDistance : 500m
	 *	 </ul>
	 * </ol>
	 * </pre>
	 * 
	 * 
	 * 
	 * @param useAMenabled <code>PeLocationManager</code>内で <code>AndroidLocationManager</code>を使用する
	 */
	public PeOption(boolean useAMenabled)
	{
		useLocationManager = useAMenabled;
		// Same defaults as the no-argument constructor: 60000 ms and 500 m.
		updateTick = 60000;
		updateDistance = 500;
	}
	/** デフォルトの設定パラメータでインスタンスを作る
	 * <pre>
	 * デフォルトでは上記設定は以下の通りです。
	 * 1. AndroidLocationManagerを使用する
	 * <ol>
	 *   <li> useLocationManager用パラメータ
	 *   <ul>
	 *		<li> updateTick : 1分(60000ms)
	 *		<li> updateDistance : 500m
	 *	 </ul>
	 * </ol>
	 * </pre>
	 * 
	 */
	public PeOption()
	{
		// The no-argument form always enables the location manager.
		useLocationManager = true;
		updateTick = 60000;
		updateDistance = 500;
	}
	/**
	 * 
	 * @return AndroidLocationManager を使うかどうか
	 */
	public boolean getUseAndroidLocationManager()
	{
		return useLocationManager;
	}
	/**
	 * AndroidLocationManager の update trigger  の時間間隔(msec)を取得する(update trigger1)
	 * @return 時間間隔(msec)
	 */
	public int getUpdateTick()
	{
		return updateTick;
	}
	/**
	 * AndroidLocationManager の update trigger  の距離間隔(m)を取得する(update trigger2)
	 * @return 距離間隔(m)
	 */
	public int getUpdateDistance()
	{
		return updateDistance;
	}

	/**
	 * AndroidLocationManager を使うかどうかを設定する
	 * @param useLM
	 */
	public void setUseLocationManager(boolean useLM)
	{
		useLocationManager = useLM;
	}
	/**
	 * AndroidLocationManager の update trigger  の時間間隔(msec)を設定する(update trigger1)
	 * <p>
	 * 無効値が指定された場合は、無視する。   
	 * @param updateTick 時間間隔(msec)
	 */
	public void setUpdateTick(int updateTick)
	{
		// Negative values are ignored and the previous value is kept; 0 is accepted.
		if ( updateTick >= 0 )  {
			this.updateTick = updateTick;
		}
	}
	/**
	 * AndroidLocationManager の update trigger  の距離間隔(m)を設定する(update trigger2)
	 * <p>
	 * 無効値が指定された場合は、無視する。   
	 * @param updateDistance 距離間隔(m)
	 */
	public void setUpdateDistance(int updateDistance)
	{
		// Negative distances are ignored and the previous value is kept; 0 is accepted.
		if ( updateDistance >= 0 )  {
			this.updateDistance = updateDistance;
		}
	}

}

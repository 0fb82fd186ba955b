/*
 * Collects location fixes from a given list of Android providers into a bounded queue that callers
 * drain with poll. start() first stops any earlier worker and resets the provider state and the
 * queue. It then launches LocationThread, which prepares a Looper, records whether each provider
 * is enabled, registers the shared listener with the current tick and distance, and runs the loop.
 * start() blocks until that registration is finished. The listener queues fixes and tracks
 * providers being enabled or disabled. abort() quits the looper and waits until the thread has
 * removed its updates, so setUpdateTrigger only affects the next start().
 */
package com.zalsavel.placeengine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 複数の実装プロバイダ から送られてくるもの(穴あきになることもある)を
 * ，そのまま送る．
 */
class PeOsLocationManager{
	final static boolean DEBUG = false;
	final static String TAG = "PELib OsLocationManager";
	final static int PROVIDER_ENABLED = 1;
	final static int PROVIDER_NONE = 0;


	int updateTick = 60000; 
	int updateDistance = 500;

	String[] locProviderName;
	LocationManager locManager;
	LocationThread locThread;
	MyLocationListener locListener = new MyLocationListener();

	// 受け取ったLocationをためておくキュー
	LinkedBlockingQueue<Location> locQueue;

	/* HashMap<String, Integer> provider2stateMap は
	 * キーを，地理座標に関する操作を行う可能性がある provider 名とし，
	 * その値は 現在そのプロバイダが enable か否かを表す bit で表す．
	 * 今後，enable 以外で追跡対象とな得るものがあれば，
	 * それは，値の bit に表してもらうようにする．
	 *
	 * 値の bit は，name と id の対応表を作った後に，
	 * 実際の処理はid にしておく．
	 */
	HashMap<String, Integer> providerStateMap = new HashMap<String, Integer>();
	
	// enable なプロバイダの数
	int numEnabledProvider = 0;
	
	// providerStateMap, numEnabledProvider で共有される．
	// 二つ同時に扱う時に検査する．
	Object lock = new Object();
	
	// 受け取る最大数 <0 は無制限
	// 0 はどんなに来ても受け取らない
	int maxNum;

	PeOsLocationManager(Context ctx, String[] proName, int num)
	{
		locManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		locProviderName = proName;
		// A negative num means unlimited (Integer.MAX_VALUE), while 0 means every fix is dropped
		// by the listener.
		maxNum = (num <0)?Integer.MAX_VALUE:num;
		int qcap = maxNum;
		// LinkedBlockingQueue rejects a capacity of 0 with IllegalArgumentException, so 1 is used
		// and the listener's maxNum check keeps the queue empty.
		if (qcap == 0) qcap = 1; // 意味のない1
		locQueue = new LinkedBlockingQueue<Location>(qcap);
	}
	
	
	void setUpdateTrigger(int tick, int distance)
	{
		updateTick = tick;
		updateDistance = distance;
	}

	void abort() {
		// lock is taken first and the thread's monitor second, the same order start() uses, so
		// abort and start never hold the monitors in reverse.
		synchronized (lock)
		{
			if ( locThread != null )
			{
				synchronized (locThread)
				{
					locThread.abort();
				}
			}
			
			locThread = null;
		}
		

	}
	void start() {
		// Stopping the old thread first keeps at most one registered listener thread.
		abort();

		// 以下は1体のみ動く
		synchronized (lock)
		{
			locThread = new LocationThread( "PeOsLocationManagerThread");
			// Clearing keeps enabled flags from the previous run from counting. LocationThread
			// fills the map again during registration.
			providerStateMap.clear();
			numEnabledProvider = 0;
			// キューのクリア
			locQueue.clear();
			
			locThread.start();
			// This returns only after the registration block releases the thread's monitor, so
			// every provider is registered before start() returns.
			locThread.waitRun();
		}


	}	
	Location poll()
	{
		// locThread が動いているか確認する必要がある？
		return locQueue.poll();
		
	}
	
	void addProviderState(String pname, int state)
	{
		Integer state0;
		
		synchronized (providerStateMap)
		{
			state0 = providerStateMap.get(pname);
			if ( state0 != null )
			{
				// The bits are OR-merged into any existing state. Adding PROVIDER_NONE (0) only
				// makes sure the provider has an entry.
				state |= state0;
			}
			providerStateMap.put(pname, state);
		}
	}
	void removeProviderState(String pname, int state)
	{
		Integer state0;
		int newState = PROVIDER_NONE;
		
		
		synchronized (providerStateMap)
		{
			state0 = providerStateMap.get(pname);
			if ( state0 != null )
			{
				// Only the given bits are cleared. A provider with no entry is stored as
				// PROVIDER_NONE.
				newState = state0 & ~state;
			}
			
			providerStateMap.put(pname, newState);
		}
	}
	public boolean existEnableProvider()
	{
		Integer state;
		String pname;

		synchronized (providerStateMap)
		{
			// Only providers in locProviderName count, and map entries for other names reported by
			// callbacks are ignored.
			for ( int i=0; i<locProviderName.length; i++)
			{
				pname = locProviderName[i];
				state = providerStateMap.get(pname);
				
				if ( state != null )
				{
					if  ( (state & PROVIDER_ENABLED) == PROVIDER_ENABLED )
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	// 各プロバイダの最終位置のうち最も新しいものを返す
	Location getLastLocation()
	{
		Location last_loc = null;
		for ( String provider : locProviderName)
		{
			Location loc = locManager.getLastKnownLocation(provider);
			if ( loc != null )
			{
				// The newest fix is chosen by getTime across providers. The result is null when no
				// provider has a last known location.
				if ( last_loc == null || last_loc.getTime() < loc.getTime() )
					last_loc = loc;
			}
		}
		return last_loc;
	}

	Location poll(int timeoutMillis)
	{

		Location ret;
		
		try {
			// locThread が動いていなければ，何にもしない．
			ret = null;
			// With no thread or no enabled provider, this returns null at once instead of waiting
			// the full timeout.
			if ( ( locThread != null ) && (existEnableProvider() == true) ) {
				ret = locQueue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			// An interrupt is swallowed and reported as null, the same as a timeout.
			ret = null;
		}

		return ret;
	}

	boolean isAlive() 
	{
		boolean b;
		synchronized (lock)
		{
			b = (locThread == null)?false:locThread.isAlive();
		}
		
		return b;
		
	}

	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if ( maxNum ==0 )
				return;
			
			// When the queue is full the oldest fix is discarded, so the newest maxNum remain.
			// With maxNum 3 and A, B, C queued, the arrival of D leaves B, C, D.
			if ( locQueue.size() == maxNum)
			{
				locQueue.poll(); // 古いものから捨てる．
			}
			locQueue.add(location);  
		}
		@Override
		public void onProviderDisabled(String provider) {
			removeProviderState(provider, PROVIDER_ENABLED);
		}
		@Override
		public void onProviderEnabled(String provider) {
			addProviderState(provider, PROVIDER_ENABLED);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	class LocationThread extends Thread {
		Looper looper = null;
		boolean isAborting = false;
		LocationThread( String name) {
			super(name);
		}
		@Override
		public void run() {

			try {
				Looper.prepare();
				// Registering inside the monitor keeps getLooper waiters blocked until every
				// provider is registered, even though looper is set first.
				synchronized (this) {
					looper = Looper.myLooper();
					for (String provider : locProviderName) {
						// An abort that starts during registration stops the remaining providers
						// from being registered.
						if ( isAborting == true ) break;
						boolean isProviderEnabled = locManager.isProviderEnabled(provider);

						if ( isProviderEnabled )
						{
							addProviderState(provider, PROVIDER_ENABLED);
						}
						else
						{
							addProviderState(provider, PROVIDER_NONE);
						}
						// The listener's callbacks run on this thread's looper, because
						// requestLocationUpdates is called from a thread that has called
						// Looper.prepare.
						locManager.requestLocationUpdates(provider, updateTick, updateDistance, locListener);
					}
					// 登録が終わったので待機中のスレッドを起こす
					notifyAll();
				}
				// Blocks here until the looper is quit.
				Looper.loop();

			} catch (Exception e) {
				Log.e(TAG, "location update registration or loop failed", e);
			}
			// 終了したので待機中のスレッドを起こす
			synchronized (this) {
				// Runs after the loop ends or fails. Removing the updates before notifyAll ensures
				// a waiting abort returns only once the listener is detached.
				locManager.removeUpdates(locListener); 
				looper = null;
				notifyAll();
			}			
		}
		
		// looper を取得する．
		// isAlive なら取得できるはず．内部で検査する必要があるかも．
		public Looper getLooper() {
			Looper l;

			// A thread that has not started or has already ended returns null without waiting.
			if (isAlive() == false) {
				l = null;
			} else {
				synchronized (this) {
					// Waits in one-second slices while the thread is alive and has no looper yet.
					// Interrupts are ignored, so this keeps waiting until one of those conditions
					// changes.
					while (isAlive() && looper == null) {
						try {
							wait(1000);
						} catch (InterruptedException e) {
						}
					}
					l = looper;
				}
			}
			return l;
		}
		
		public void abort() {
			try {
				isAborting = true;
				// getLooper may block until registration completes. The looper is quit inside the
				// monitor, and wait() releases the monitor so run() can clean up and notify.
				Looper lp = getLooper();
				if ( lp != null )
				{
					synchronized (this)
					{
						lp.quit();
						wait();
					}
				}
			} catch (InterruptedException e) {
			}
		}
		
		public void waitRun() {
			getLooper();
		}
	}
}

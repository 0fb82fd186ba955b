/*
 * Runs a thread with its own Looper and exposes a Handler bound to that Looper. startAndWait
 * starts the thread and then polls until run has created the Handler, so getHandler returns it
 * afterwards. quit ends Looper.loop, letting run log and finish.
 */
package com.zalsavel.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 自前のLooperを持つスレッド。
 * 自スレッドの起動・破棄処理総括。
 */
public class LooperThread extends Thread {
	
	private static final String TAG = "LooperThread";

	/**
	 * このHandlerを使って自スレッド処理への受け渡しを行う。
	 */
	public Handler mHandler=null;

	/**
	 * 自スレッドのLooper。
	 */
	public Looper mLooper = null;

	/**
	 * 自スレッド用のHandler。
	 */
	private static class InnerHandler extends Handler {
		public void handleMessage(Message msg) {
		}
	}

//-------------------------------------------------------------------
// LooperThreadの起動
//-------------------------------------------------------------------
	@Override
	public void run() {

		// ここでループ処理を起動
		Looper.prepare();
		mLooper = Looper.myLooper();
		// HandlerはLooperが生成された後に作る。
		mHandler = new InnerHandler();
		//メインループ
		Looper.loop();

		// ループ終了後の処理。
		Log.v(TAG, "LooperThread ended!");
	}

	public void waitStart() {
		// Polls every 10 ms; an interrupt ends the wait early, and mHandler may then still be
		// null.
		while ( mHandler==null ) {
			try {
				Thread.sleep(10);
			} catch ( InterruptedException e ) {
				break;
			}
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void quit() {
		// mLooper stays null until run has called Looper.prepare, so the thread must have started
		// first.
		mLooper.quit();
	}

	public void startAndWait() {
		Log.v(TAG, "startAndWait started");
		start();
		waitStart();
		Log.v(TAG, "startAndWait ended");
	}
}

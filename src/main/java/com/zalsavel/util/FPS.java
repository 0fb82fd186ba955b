/*
 * Measures frame intervals and derives a per-frame sleep time that steers toward a target rate.
 * Each snapshot call records the time since the previous one in an eight-slot ring buffer and
 * nudges the wait value; waitTime, deltaTime and get read that state afterwards.
 */
package com.zalsavel.util;

import android.os.SystemClock;

// フレーム更新タイマー.
public class FPS {
    private long[] fpsBuff;

    private int pos = 0;
    private long last;
    private float wait;

    /** フレーム更新タイマー */
    private long fps = 30;

    /** コンストラクタ.
     *
     */
    public FPS() {
        pos = 0;
        fpsBuff = new long[8];
        last = SystemClock.uptimeMillis();
        wait = 0.0f;
    }

    /** コンストラクタ.
     *  @param fps フレーム更新タイマー(FPS)
     */
    public FPS(long fps) {
        this();
        this.fps = fps;
    }

    /** 時間経過のスナップショットを取ります.
     *
     */
    public void snapshot(){
        long now = SystemClock.uptimeMillis();
        // pos advances before the write, so it always indexes the newest interval; the first
        // interval is measured from construction.
        pos = (pos + 1) % fpsBuff.length;
        fpsBuff[pos] = now - last;
        last = now;

        calcWaitTime();
   }

    /** 直近の更新タイマーを取得します.
     *  フレーム/秒
     */
    public float get(){
        long sum = 0;
        for (long f : fpsBuff)
            sum += f;
        // sum / length is long division: eight 33 ms intervals give 1000/33 ≈ 30.3, and an integer
        // average of 0 gives Infinity.
        return (float)(1000.0 / (sum / fpsBuff.length));
    }

    /** 次の待ち時間の計算を行います.
     */
    private void calcWaitTime() {
        float delta = fpsBuff[pos];
        float mspf = 1000f / fps;
        if (Math.abs(mspf - delta) >= 0.5) {
            // Steps of 1 ms: at 30 fps the target is 33.3 ms, so a 20 ms frame adds 1 and a 40 ms
            // frame removes 1; wait never drops below 0.
            wait += (float)((mspf - delta > 0) ? 1 : -1);
        }
        if (wait < 0.0f) {
            wait = 0.0f;
        }
    }

    /** 今回の待ち時間を求めます.
     *
     * @return 待ち時間
     */
    public long waitTime() {
        return Math.round(wait);
    }

    public long deltaTime() {
        return fpsBuff[pos];
    }

}

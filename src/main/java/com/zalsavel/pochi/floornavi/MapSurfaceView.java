/*
 * Redraws the surface on a Handler loop at about 30 frames per second. surfaceCreated builds the
 * Handler on the calling thread's Looper and schedules drawRunnable. The runnable takes an FPS
 * snapshot, draws, and reposts itself after fps.waitTime. pause and surfaceDestroyed remove the
 * pending run and resume reschedules it. Each frame clears to black and then hands the canvas to
 * the OnDrawListener, if one is set.
 */
package com.zalsavel.pochi.floornavi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalsavel.util.FPS;
import com.zalsavel.util.Log;

public class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public interface OnDrawListener {
        void onDraw(Canvas canvas);
    }

    static final private String TAG = "MapSurfaceView";

    static final private int FRAME_PER_SECOND = 30;
    /**
     * Integer division: 1000 / 30 gives 33 ms, the delay before the first frame and after resume.
     */
    static final private int FRAME_INTEAVAL = 1000 / FRAME_PER_SECOND;

    private final Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            fps.snapshot();
            draw();
            if (handler != null) {
                // Removing before posting keeps at most one pending draw, so a resume during a run
                // cannot start a second loop.
                handler.removeCallbacks(drawRunnable);
                handler.postDelayed(drawRunnable, fps.waitTime());
            }
        }
    };

    private Handler handler = null;
    private SurfaceHolder mHolder = getHolder();
    private OnDrawListener drawListener;
    private FPS fps;

    public MapSurfaceView(Context context) {
        this(context, null);
    }

    public MapSurfaceView(Context context, AttributeSet set) {
        super(context, set);

        mHolder.addCallback(this);
        mHolder.setFixedSize(getWidth(), getHeight());

        drawListener = null;
        fps = new FPS(FRAME_PER_SECOND);
    }

    public void setOnDrawListener(OnDrawListener listener) {
        drawListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated");
        handler = new Handler();
        handler.postDelayed(drawRunnable, FRAME_INTEAVAL);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");

        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
        }
    }

    public void resume() {
        // Does nothing before surfaceCreated, because handler is still null then.
        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
            handler.postDelayed(drawRunnable, FRAME_INTEAVAL);
        }
    }

    public void pause() {
        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
        }
    }

    public void draw() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);

            if (drawListener != null) {
                drawListener.onDraw(canvas);
            }
        }

        // When lockCanvas returns null, such as with no valid surface, painting is skipped but
        // unlocking is still attempted. An IllegalArgumentException from that is logged and
        // ignored.
        try {
            getHolder().unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException exception) {
            // 例外はログに残して無視する
            Log.w(TAG, "IllegalArgumentException", exception);
        }
    }

}

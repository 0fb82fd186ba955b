/*
 * Draws an LED-style bar that sweeps across the view and back, dragging a gradient trailer behind
 * it. While visible, onDraw keeps it animating by posting an invalidate every 10 ms. Each draw
 * advances a position counter by elapsed uptime times speed and folds it into one out-and-back
 * trip over the canvas width. The direction decides which side the trailer sits on and which
 * gradient it uses. show and hide fade the view in and out, and show resets the clock.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zalsavel.util.ScreenUtils;

public class PendulumView extends View {

    private static final int DEFAULT_COLOR = 0xff0000ff;
    private static final float DEFAULT_SPEED_DIP_PER_SEC = 246.0f;
    /**
     * ライン幅
     */
    private static final float DEFAULT_LED_WIDTH_DIP = 15.0f;

    /**
     * 尾の幅
     */
    private static final float DEFAULT_TRAILER_WIDTH_DIP = 40.0f;

    private float speed;

    private int ledWidth;

    private int trailerWidth;

    /**
     * 色
     */
    private Paint paint;

    /**
     * 尾の描画用(左→右)
     */
    private Paint paintLR;

    /**
     * 尾の描画用(右→左)
     */
    private Paint paintRL;

    /**
     * 端終点からの位置
     */
    private int pos;

    /**
     * 未反映の端数移動量
     */
    private float fraction;

    /**
     * 最終更新時間
     */
    private long lastTime;

    /**
     * メインスレッドのハンドラ
     */
    private Handler handler = new Handler();

    /**
     * 再描画用ランナー
     */
    private Runnable invalidateRunner = new Runnable() {

        @Override
        public void run() {
            invalidate();
        }
    };

    public PendulumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.ledWidth = ScreenUtils.dipToPixel(getContext(), DEFAULT_LED_WIDTH_DIP);
        this.trailerWidth = ScreenUtils.dipToPixel(getContext(), DEFAULT_TRAILER_WIDTH_DIP);
        // speed is in pixels per millisecond: the pixel value of 246 dip divided by 1000, so for
        // example 492 px gives 0.492 px/ms.
        this.speed = ScreenUtils.dipToPixel(getContext(), DEFAULT_SPEED_DIP_PER_SEC) / 1000.0f;
        this.pos = 0;
        this.lastTime = SystemClock.uptimeMillis();

        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] {
                android.R.attr.color
        });
        int color = a.getColor(0, DEFAULT_COLOR);
        a.recycle();

        String lineWidthAttrValue = attrs.getAttributeValue(null, "ledWidth");
        if (lineWidthAttrValue != null) {
            ledWidth = ScreenUtils.parseDipAndToPixel(context, lineWidthAttrValue);
        }

        String trailerWidthAttrValue = attrs.getAttributeValue(null, "trailerWidth");
        if (trailerWidthAttrValue != null) {
            trailerWidth = ScreenUtils.parseDipAndToPixel(context, trailerWidthAttrValue);
        }

        // setLedColor runs last because its gradients span trailerWidth, which the trailerWidth
        // attribute above may have replaced.
        setLedColor(color);
    }

    public void setLedColor(int color) {
        paint = new Paint();
        paint.setColor(color);

        paintLR = new Paint();
        // color & 0xffffff keeps the RGB but zeroes alpha, so this gradient runs from full color
        // at x=0 to transparent at trailerWidth, and paintRL is the reverse; the gradient is in
        // local coordinates, which is why drawLed translates the canvas rather than offsetting the
        // rectangle.
        paintLR.setShader(new LinearGradient(0, 0, trailerWidth, 0,
                color, color & 0xffffff, Shader.TileMode.CLAMP));

        paintRL = new Paint();
        paintRL.setShader(new LinearGradient(0, 0, trailerWidth, 0,
                color & 0xffffff, color, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLed(canvas);

        if (getVisibility() == View.VISIBLE) {
            // The loop lasts only while onDraw keeps being called; a GONE view is not drawn, so
            // posting stops until show makes it visible again.
            handler.postDelayed(invalidateRunner, 10);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handler.removeCallbacks(invalidateRunner);
    }

    public void show() {
        // Resetting lastTime keeps the time spent hidden out of the next step, so the bar resumes
        // where it stopped instead of jumping.
        lastTime = SystemClock.uptimeMillis();

        if (getVisibility() != View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            startAnimation(anim);
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }
            });
            startAnimation(anim);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * LEDを描画する
     * @param canvas キャンバス
     */
    public void drawLed(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long diff = now - lastTime;

        int cw = canvas.getWidth();

        if (diff > 0.0f) {
            // Whole pixels are applied to pos and the fractional part is carried to the next frame.
            float move = diff * speed + fraction;
            int step = (int) move;
            fraction = move - step;
            pos += step;
        }
        // pos stays in [0, 2*cw): 0..cw is the rightward sweep and cw..2*cw the way back; a canvas
        // width of 0 makes this modulo throw ArithmeticException.
        pos = pos % (cw * 2);

        int p = pos;
        int tl;
        Paint pf;
        Paint pb;
        // Example with cw=1000, trailerWidth=40: pos=1300 folds to p=700 moving left, so the
        // trailer starts at the head (tl=700) with paintLR, bright at the head and fading right;
        // pos=300 moves right, giving tl=260 and paintRL, fading toward the left.
        if (p > cw) {
            p = cw * 2 - p;

            tl = p;
            pf = paintLR;
            pb = paintRL;
        } else {
            tl = p - trailerWidth;

            pf = paintRL;
            pb = paintLR;
        }
        // l centres the ledWidth-wide bar on p, so at either end half of it lies outside the
        // canvas.
        int l = p - ledWidth / 2;

        // 尾を描画
        canvas.save();
        canvas.translate(tl, 0);
        canvas.drawRect(0, 0, trailerWidth, getHeight(), pf);
        canvas.restore();

        // Trailer pixels past an edge are drawn again folded inside with the other gradient;
        // example cw=1000, trailerWidth=40, p=980 moving left gives tl=980, ttw=20, ttl=980, so
        // the second rectangle spans 980..1020 and only 20 pixels show, while p=10 moving right
        // gives tl=-30, ttw=30, ttl=-10, visible over 0..30.
        if (trailerWidth + tl > cw) {
            int ttw = trailerWidth + tl - cw;
            int ttl = cw - ttw;

            canvas.save();
            canvas.translate(ttl, 0);
            canvas.drawRect(0, 0, trailerWidth, getHeight(), pb);
            canvas.restore();
        } else if (tl < 0) {
            int ttw = -tl;
            int ttl = -(trailerWidth - ttw);

            canvas.save();
            canvas.translate(ttl, 0);
            canvas.drawRect(0, 0, trailerWidth, getHeight(), pb);
            canvas.restore();
        }

        // 本体を描画
        canvas.drawRect(l, 0, l + ledWidth, getHeight(), paint);

        // 最終更新時間を保存
        lastTime = now;
    }

}

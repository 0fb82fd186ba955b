package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.zalsavel.pochi.models.Notification;

/**
 * おしらせ未表示の数がわかる吹き出し.
 */
public class NotificationBalloonView extends TextView {

    /**
     * コンストラクタ.
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public NotificationBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting GONE means the first count above zero plays the grow-in animation.
        setVisibility(GONE);
        refresh();
    }

    /**
     * 吹き出しの数をリフレッシュする.
     */
    public void refresh() {
        // The Handler binds to the calling thread, so refresh must run on a thread with a Looper.
        // The count is read on a background thread and applied back on the calling thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final int count = new Notification().countUnReadedNormalRecord();
                handler.post(new Runnable() {
                    public void run() {
                        innerRefresh(count);
                    }
                });
            }
        }).start();
    }

    private void innerRefresh(int count) {
        // The text is updated on every refresh, even when visibility does not change.
        setText(String.valueOf(count));

        if (getVisibility() != VISIBLE && count > 0) {
            // 非表示なのに未読あるなら表示させる.
            setVisibility(VISIBLE);
            // Scales from nothing to full size, pivoting on the left edge at mid-height.
            ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(500);
            // fillAfter keeps the final scale after the animation ends.
            animation.setFillAfter(true);
            startAnimation(animation);
        } else if (getVisibility() == VISIBLE && count == 0) {
            // 表示しているのに未読なくなったら非表示にする.
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                    ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation arg0) {
                    // do nothing
                }
                
                @Override
                public void onAnimationRepeat(Animation arg0) {
                    // do nothing
                }
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Hiding only after the shrink ends lets a later count above zero play the
                    // grow-in again.
                    setVisibility(GONE);
                }
            });
            startAnimation(animation);
        }
    }

    public void shake() {
        // do nothing
    }
    
    public void stop() {
        // do nothing
    }
}
